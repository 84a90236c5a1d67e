class ClientConfig {
}
