class WallObject {
}
