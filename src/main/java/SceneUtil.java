class SceneUtil {
}
