class ClientHooksB {
}
