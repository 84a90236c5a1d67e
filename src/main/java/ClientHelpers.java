class ClientHelpers {
}
