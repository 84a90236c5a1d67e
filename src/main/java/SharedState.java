class SharedState {
}
