class SceneExtras {
}
