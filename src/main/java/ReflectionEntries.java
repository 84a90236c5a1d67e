class ReflectionEntries {
}
