class GameSession {
}
