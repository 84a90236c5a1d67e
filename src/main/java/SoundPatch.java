class SoundPatch {
}
