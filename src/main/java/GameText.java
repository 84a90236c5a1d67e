class GameText {
}
