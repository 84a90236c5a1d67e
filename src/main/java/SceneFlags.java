class SceneFlags {
}
