class SceneRenderer {
}
