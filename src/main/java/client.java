/**
 * The main class: the game shell with the window, the loop, the game states and the client's
 * global state. Each area keeps its fields and methods in its own section below.
 */
public final class client {

	// ---- section: shell ----

	// ---- section: net ----

	// ---- section: cache ----

	// ---- section: render ----

	// ---- section: scene ----

	// ---- section: defs ----

	/** The sequence definition by id (config group 12), cached. */
	static Animation getAnimation(int id, int guard) {
		Animation anim = (Animation) Animation.cache.get(id);
		if (anim != null) {
			return anim;
		}
		byte[] data = Animation.primaryArchive.getFile(12, id, 481502748);
		anim = new Animation();
		if (data != null) {
			anim.decode(new PacketBuffer(data));
		}
		if (anim.runMode * 1718778913 == -1) {
			anim.runMode = 880543713 * (anim.interleave != null ? 2 : 0);
		}
		if (anim.walkMode * -1640039595 == -1) {
			anim.walkMode = -1719850499 * (anim.interleave != null ? 2 : 0);
		}
		Animation.cache.put(anim, id);
		return anim;
	}


	// ---- section: entities ----

	// ---- section: ui ----

	// ---- section: audio ----

}
