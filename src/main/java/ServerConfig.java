class ServerConfig {
}
