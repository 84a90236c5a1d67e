class CacheKeys {
}
