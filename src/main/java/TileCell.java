/**
 * Carries per-cell integers and four object references (parent, cache, state, group) on a
 * ListNode. Each of the four clearing methods nulls exactly those references and leaves every int
 * field untouched. The static weightedNeighborSum smooths GameCanvas.noise over the 3x3
 * neighbourhood of a point.
 */
public class TileCell extends ListNode {

	int seed;
	ChannelSound parent;

	int rowIndex;

	int columnIndex;

	int flags;

	SoundPatch cache;

	int minValue;
	int maxValue;
	int count;
	int level;
	int offsetX;
	ClientHooksB state;
	int height;
	int unitCount;
	int colorIndex;
	int bonus;
	int timer;
	int radius;
	int mode;
	AnimatedSprite group;
	int extra;
	public static final int MAX_LEVEL = 72;
	public static final int MAX_DEPTH_LIMIT = 118;
	static final int MIN_DEPTH = 2;

	// Weights the 3x3 neighbourhood: center 1/4, edges 1/8, corners 1/16.
	static final int weightedNeighborSum(int centerX, int centerY, int unused) {
		try {
			int cornerSum = GameCanvas.noise(centerX - 1, centerY - 1, (byte) 20)
					+ GameCanvas.noise(1 + centerX, centerY - 1, (byte) 87)
					+ GameCanvas.noise(centerX - 1, 1 + centerY, (byte) 104)
					+ GameCanvas.noise(centerX + 1, centerY + 1, (byte) 15);
			int edgeSum = GameCanvas.noise(centerX - 1, centerY, (byte) 16)
					+ GameCanvas.noise(centerX + 1, centerY, (byte) 20)
					+ GameCanvas.noise(centerX, centerY - 1, (byte) 122)
					+ GameCanvas.noise(centerX, centerY + 1, (byte) 35);

			int localValue = GameCanvas.noise(centerX, centerY, (byte) 112);
			// Each group is divided once, so rounding happens per group; with every noise value at
			// 100 the result is 25 + 50 + 25 = 100, since the weights sum to one.
			return localValue / 4 + edgeSum / 8 + cornerSum / 16;

		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, (new StringBuilder())
					.append("ef.s(").append(')').toString());
		}
	}

	void resetFields() {
		parent = null;
		cache = null;
		state = null;
		group = null;
	}

	void clearFields() {
		parent = null;
		cache = null;
		state = null;
		group = null;
	}

	void clearFieldsShort(short unused) {
		try {
			parent = null;
			cache = null;
			state = null;
			group = null;
		} catch (RuntimeException runtimeexception) {
			// A RuntimeException is rethrown through ResourceIndex.wrapException with a short tag
			// string, as weightedNeighborSum does.
			throw ResourceIndex.wrapException(runtimeexception, (new StringBuilder())
					.append("ef.x(").append(')').toString());
		}
	}

	void clearRefs() {
		parent = null;
		cache = null;
		state = null;
		group = null;
	}

	TileCell() {
	}

}
