class AudioStore {
}
