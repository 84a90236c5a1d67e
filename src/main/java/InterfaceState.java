class InterfaceState {
}
