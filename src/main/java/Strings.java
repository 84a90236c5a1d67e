class Strings {
}
