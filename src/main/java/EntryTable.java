class EntryTable {
}
