/**
 * The queued music track's volume.
 */
class SceneExtras {
	static int extra;
}
