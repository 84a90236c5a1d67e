class Launcher {
}
