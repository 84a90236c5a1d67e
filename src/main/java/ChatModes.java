class ChatModes {
}
