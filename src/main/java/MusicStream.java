class MusicStream {
}
