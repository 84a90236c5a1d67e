class DefaultComponentBridge {
}
