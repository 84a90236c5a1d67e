class Rasterizer {
}
