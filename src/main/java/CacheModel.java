class CacheModel {
}
