class Actor {
}
