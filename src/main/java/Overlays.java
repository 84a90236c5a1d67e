class Overlays {
}
