class RasterBase {
}
