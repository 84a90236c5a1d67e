class CameraZoom {
}
