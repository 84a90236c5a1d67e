class FrameState {
}
