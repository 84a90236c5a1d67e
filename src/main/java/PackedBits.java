/**
 * The varps: secondaryTable is the client's copy that scripts, menus and multi-locs read, and
 * primaryTable the values last sent by the server. bitMasks[n] is the mask of n + 1 low bits.
 */
class PackedBits {
	static int[] secondaryTable = new int[4000];
	static int[] primaryTable = new int[4000];
	static final int[] bitMasks = new int[32];

	static {
		int mask = 2;
		for (int i = 0; i < 32; i++) {
			bitMasks[i] = mask - 1;
			mask += mask;
		}
	}
}
