/**
 * Whether the queued music track loops.
 */
class SceneFlags {
	static boolean active;
}
