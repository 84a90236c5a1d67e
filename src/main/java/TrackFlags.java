class TrackFlags {
}
