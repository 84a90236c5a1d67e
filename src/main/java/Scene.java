class Scene {
}
