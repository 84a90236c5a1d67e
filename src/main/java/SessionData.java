class SessionData {
}
