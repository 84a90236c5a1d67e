class BufferedConnection {
}
