// The 2D rasterizer under another name.
class PixelCanvas extends DrawingUtils {
}
