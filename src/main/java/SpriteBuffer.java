/**
 * Forwards a cache-clear request, guard value included, straight to Actor2.clearCaches.
 */
class SpriteBuffer {

	static void clearCaches(int guard) {
		Actor2.clearCaches(guard);
	}
}
