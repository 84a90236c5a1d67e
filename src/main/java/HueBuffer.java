class HueBuffer {
}
