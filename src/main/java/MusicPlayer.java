class MusicPlayer {
}
