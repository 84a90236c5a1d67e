class SystemInfo {
}
