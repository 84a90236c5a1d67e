class LoadingScreen {
}
