/**
 * The queued music track's group in PendingScene.archive.
 */
class SceneConfig {
	static int value;
}
