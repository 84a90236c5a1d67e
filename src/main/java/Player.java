class Player {
}
