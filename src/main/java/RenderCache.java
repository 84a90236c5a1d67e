class RenderCache {
}
