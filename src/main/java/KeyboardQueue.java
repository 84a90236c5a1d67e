class KeyboardQueue {
}
