/**
 * Sequence (animation) definition, config group 12, and the frame sets it applies to models.
 *
 * Opcodes (0 ends): 1 u16 n, n u16 frame delays, n u16 frame files, n u16 frame groups;
 * 2 u16 loopLength (frames stepped back at the end, 65535 none); 3 u8 n, n u8 interleaved
 * skeleton groups; 5 u8 priority; 6 u16 slot 5 (shield) override; 7 u16 slot 3 (weapon)
 * override; 8 u8 maxLoops; 9 u8 runMode; 10 u8 walkMode; 11 u8 replayMode; 13 u8 n, n medium
 * frame sounds (id << 8 | loops << 4 | range).
 */
public class Animation extends ChainNode {

	static FileArchive primaryArchive;
	static FileArchive secondaryArchive;
	/** Archive 9, opened at start-up stage 30. */
	static ResourceRequest iconArchive;
	static LruCache cache = new LruCache(64);
	static LruCache bundleCache = new LruCache(100);

	int[] frames;
	int[] frameDelays;
	int[] interleave;
	int[] frameSounds;
	int loopLength = 695696037 * -1;
	int priority = -826064133 * 5;
	int slot5Override = 1893114501 * -1;
	int slot3Override = -758311393 * -1;
	int maxLoops = 99;
	int runMode = 880543713 * -1;
	int walkMode = -1719850499 * -1;
	int replayMode = 1787359419 * 2;

	void decode(PacketBuffer buf) {
		for (int op = buf.readUByteSimple(-1); op != 0; op = buf.readUByteSimple(-1)) {
			if (op == 1) {
				int n = buf.readUShortSmartB((byte) 1);
				frameDelays = new int[n];
				frames = new int[n];
				for (int i = 0; i < n; ++i) {
					frameDelays[i] = buf.readUShortSmartB((byte) 1);
				}
				for (int i = 0; i < n; ++i) {
					frames[i] = buf.readUShortSmartB((byte) 1);
				}
				for (int i = 0; i < n; ++i) {
					frames[i] += buf.readUShortSmartB((byte) 1) << 16;
				}
			} else if (op == 2) {
				int v = buf.readUShortSmartB((byte) 1);
				loopLength = 695696037 * (v == 65535 ? -1 : v);
			} else if (op == 3) {
				int n = buf.readUByteSimple(-1);
				interleave = new int[n + 1];
				for (int i = 0; i < n; ++i) {
					interleave[i] = buf.readUByteSimple(-1);
				}
				interleave[n] = 9999999;
			} else if (op == 5) {
				priority = -826064133 * buf.readUByteSimple(-1);
			} else if (op == 6) {
				slot5Override = 1893114501 * buf.readUShortSmartB((byte) 1);
			} else if (op == 7) {
				slot3Override = -758311393 * buf.readUShortSmartB((byte) 1);
			} else if (op == 8) {
				maxLoops = buf.readUByteSimple(-1);
			} else if (op == 9) {
				runMode = 880543713 * buf.readUByteSimple(-1);
			} else if (op == 10) {
				walkMode = -1719850499 * buf.readUByteSimple(-1);
			} else if (op == 11) {
				replayMode = 1787359419 * buf.readUByteSimple(-1);
			} else if (op == 13) {
				int n = buf.readUByteSimple(-1);
				frameSounds = new int[n];
				for (int i = 0; i < n; ++i) {
					frameSounds[i] = buf.readMedium((byte) 0);
				}
			}
		}
	}

	/** A copy of model posed at the given frame of this sequence. */
	Model apply(Model model, int frame, int guard) {
		int id = frames[frame];
		ResourceIndex set = LoaderUtils.loadBundle(id >> 16, 277180600);
		if (set == null) {
			return model.copy(true);
		}
		id &= 0xffff;
		Model posed = model.copy(!set.isLoaded(id));
		posed.animate(set.entries[id]);
		return posed;
	}

	/**
	 * A copy of model posed by this sequence outside its interleaved groups and by other (the
	 * movement sequence) inside them.
	 */
	Model applyWith(Model model, int frame, Animation other, int otherFrame, byte guard) {
		int id = frames[frame];
		ResourceIndex set = LoaderUtils.loadBundle(id >> 16, 277180600);
		if (set == null) {
			return other.apply(model, otherFrame, 0);
		}
		id &= 0xffff;
		int otherId = other.frames[otherFrame];
		ResourceIndex otherSet = LoaderUtils.loadBundle(otherId >> 16, 277180600);
		if (otherSet == null) {
			Model posed = model.copy(!set.isLoaded(id));
			posed.animate(set.entries[id]);
			return posed;
		}
		otherId &= 0xffff;
		Model posed = model.copy(!set.isLoaded(id) & !otherSet.isLoaded(otherId));
		posed.animate(set.entries[id], otherSet.entries[otherId], interleave);
		return posed;
	}

	/** Whether name is on the ignore list. */
	static boolean matchesName(String name, int guard) {
		String normalized = SlugSpriteUtil.slugify(name, client.nameFormat, 1269579065);
		for (int i = 0; i < client.ignoreCount * 1247171881; ++i) {
			String ignored = client.ignores[i].name;
			if (name.equalsIgnoreCase(ignored)
					|| normalized != null && normalized.equals(SlugSpriteUtil.slugify(ignored, client.nameFormat, 1269579065))) {
				return true;
			}
		}
		return false;
	}
}
