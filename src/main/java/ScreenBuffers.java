class ScreenBuffers {
}
