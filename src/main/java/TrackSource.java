class TrackSource {
}
