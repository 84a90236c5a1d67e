class LruCache {
}
