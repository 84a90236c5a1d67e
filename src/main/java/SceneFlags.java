/**
 * Whether the queued music track plays once (a jingle); a song (false) loops.
 */
class SceneFlags {
	static boolean active;
}
