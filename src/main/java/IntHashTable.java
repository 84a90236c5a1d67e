class IntHashTable {
}
