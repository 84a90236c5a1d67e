class ScreenRefresher {
}
