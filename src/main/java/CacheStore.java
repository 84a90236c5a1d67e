class CacheStore {
}
