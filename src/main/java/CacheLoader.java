class CacheLoader {
}
