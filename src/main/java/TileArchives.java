class TileArchives {
}
