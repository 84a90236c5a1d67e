class ClientWindow {
}
