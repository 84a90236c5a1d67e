class TileLocation {
}
