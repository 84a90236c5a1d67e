class IndexEntry {
}
