class ResourceLoader {
}
