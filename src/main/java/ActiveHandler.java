class ActiveHandler {
}
