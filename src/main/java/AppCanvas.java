class AppCanvas {
}
