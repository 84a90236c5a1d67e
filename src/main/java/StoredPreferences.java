class StoredPreferences {
}
