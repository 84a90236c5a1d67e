class LoadState {
}
