class MenuState {
}
