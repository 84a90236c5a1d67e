class SoundPlayer {
}
