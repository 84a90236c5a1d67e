class FileAccess {
}
