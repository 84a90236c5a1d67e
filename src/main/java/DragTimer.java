class DragTimer {
}
