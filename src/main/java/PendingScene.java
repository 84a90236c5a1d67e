class PendingScene {
}
