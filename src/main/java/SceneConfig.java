class SceneConfig {
}
