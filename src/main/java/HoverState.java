class HoverState {
}
