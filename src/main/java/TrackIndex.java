class TrackIndex {
}
