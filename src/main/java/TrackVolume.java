class TrackVolume {
}
