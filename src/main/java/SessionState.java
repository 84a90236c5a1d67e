class SessionState {
}
