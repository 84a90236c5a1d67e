class SceneState {
}
