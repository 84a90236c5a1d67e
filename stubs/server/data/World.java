// Part of the stand-in server's data maker: one map region (50,50, id 12850) with grass terrain
// (flat but for a hill east of the start), a short path and a few locs, in the formats TileLoader
// and SceneUtil read. No XTEA keys: the loc file is stored plain.
package server.data;

import server.Cache;

public final class World {
	static final int REGION_X = 50, REGION_Y = 50;
	/** The region id that the region packet carries (x << 8 | y); locs stand at local 16..30. */
	public static final int REGION = REGION_X << 8 | REGION_Y;

	private World() {
	}

	static void build(Cache cache) {
		cache.putNamed(5, "m" + REGION_X + "_" + REGION_Y, "", terrain());
		cache.putNamed(5, "l" + REGION_X + "_" + REGION_Y, "", locs());
	}

	/**
	 * Per tile (plane, then x, then y): opcodes until 0 or 1. 2..49 overlay (shape and rotation
	 * in the opcode, then a byte: overlay id + 1); 82.. underlay id + 1 as opcode - 81; 1 ends
	 * with a height byte (1 reads as 0); 0 ends with the default height.
	 */
	private static byte[] terrain() {
		Out out = new Out();
		for (int plane = 0; plane < 4; plane++) {
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					if (plane > 0) {
						out.u8(0);
						continue;
					}
					if (y == 26 && x >= 18 && x <= 30) {
						out.u8(2).u8(1);
					}
					// A hill over x 24..30, y 18..28: 48 units up a tile, flat along its ridge.
					int hill = Math.max(0, Math.min(Math.min(x - 24, 30 - x), Math.min(y - 18, 28 - y)));
					out.u8(82).u8(1).u8(hill == 0 ? 1 : hill * 6);
				}
			}
		}
		return out.done();
	}

	/**
	 * Locs: per loc id (smart delta from the last id + 1), positions (smart delta + 1 of
	 * plane << 12 | x << 6 | y, then u8 type << 2 | rotation), each list ended by smart 0. Each
	 * entry: id, x, y, and type and rotation when not 10 and 0. A crate stands on the hill's
	 * slope; the wall is a corner (type 2) with a diagonal decoration (type 6) on its tile; the
	 * signpost is turned (rotation 3).
	 */
	private static byte[] locs() {
		int[][] placed = {{0, 18, 18}, {0, 19, 18}, {0, 26, 23}, {0, 28, 30}, {1, 16, 24}, {1, 30, 20}, {2, 24, 29},
				{3, 20, 24, 2, 0}, {4, 20, 24, 6, 0}, {5, 22, 25, 10, 3}};
		Out out = new Out();
		int lastId = -1;
		for (int id = 0; id <= 5; id++) {
			out.smart(id - lastId);
			lastId = id;
			int lastPos = 0;
			for (int[] p : placed) {
				if (p[0] != id) {
					continue;
				}
				int pos = p[1] << 6 | p[2];
				out.smart(pos - lastPos + 1).u8(p.length > 3 ? p[3] << 2 | p[4] : 10 << 2);
				lastPos = pos;
			}
			out.smart(0);
		}
		return out.smart(0).done();
	}
}
