class CompassMask {
}
