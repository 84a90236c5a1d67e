class GameState {
}
