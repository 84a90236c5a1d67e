class ViewportOverlay {
}
