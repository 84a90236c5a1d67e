/**
 * The collision flags of one plane of the scene, as the path finder reads them.
 *
 * Bits of a tile: a wall on its side 0x80 W, 0x02 N, 0x08 E, 0x20 S; a corner piece 0x01 NW,
 * 0x04 NE, 0x10 SE, 0x40 SW; 0x100 an object; 0x40000 a blocking floor decoration; 0x200000 a
 * blocked floor; 0x1000000 not loaded. The same wall and object bits shifted left by 9 (and
 * 0x20000 for objects) mark what also stops projectiles.
 */
public final class CollisionMap {

	final int width;
	final int length;
	int[][] flags;

	CollisionMap(int width, int length) {
		this.width = width;
		this.length = length;
		flags = new int[width][length];
		reset(0);
	}

	/** Blocks the border and marks every other tile not loaded. */
	void reset(int guard) {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < length; y++) {
				flags[x][y] = x == 0 || y == 0 || x >= width - 1 || y >= length - 1 ? 0xffffff : 0x1000000;
			}
		}
	}

	private void set(int x, int y, int bits, boolean on) {
		if (x >= 0 && y >= 0 && x < width && y < length) {
			if (on) {
				flags[x][y] |= bits;
			} else {
				flags[x][y] &= ~bits;
			}
		}
	}

	/** Side wall bits by orientation 0 W, 1 N, 2 E, 3 S, and the neighbour's opposite bit. */
	private static final int[] SIDE = { 0x80, 0x02, 0x08, 0x20 };
	private static final int[] SIDE_DX = { -1, 0, 1, 0 };
	private static final int[] SIDE_DY = { 0, 1, 0, -1 };
	/** Corner bits by orientation 0 NW, 1 NE, 2 SE, 3 SW. */
	private static final int[] CORNER = { 0x01, 0x04, 0x10, 0x40 };
	private static final int[] CORNER_DX = { -1, 1, 1, -1 };
	private static final int[] CORNER_DY = { 1, 1, -1, -1 };

	private void wall(int x, int y, int type, int orientation, boolean blocksProjectiles, boolean on) {
		int shift = 0;
		do {
			if (type == 0 || type == 2) {
				int o = orientation & 3;
				set(x, y, SIDE[o] << shift, on);
				set(x + SIDE_DX[o], y + SIDE_DY[o], SIDE[o + 2 & 3] << shift, on);
				if (type == 2) {
					o = orientation + 1 & 3;
					set(x, y, SIDE[o] << shift, on);
					set(x + SIDE_DX[o], y + SIDE_DY[o], SIDE[o + 2 & 3] << shift, on);
				}
			} else if (type == 1 || type == 3) {
				int o = orientation & 3;
				set(x, y, CORNER[o] << shift, on);
				set(x + CORNER_DX[o], y + CORNER_DY[o], CORNER[o + 2 & 3] << shift, on);
			}
			shift += 9;
		} while (blocksProjectiles && shift == 9);
	}

	/** A wall of loc type 0-3 at an orientation 0 W, 1 N, 2 E, 3 S. */
	void addWall(int x, int y, int type, int orientation, boolean blocksProjectiles, int guard) {
		wall(x, y, type, orientation, blocksProjectiles, true);
	}

	void removeWall(int x, int y, int type, int orientation, boolean blocksProjectiles) {
		wall(x, y, type, orientation, blocksProjectiles, false);
	}

	private void object(int x, int y, int sizeX, int sizeY, boolean blocksProjectiles, boolean on) {
		int bits = blocksProjectiles ? 0x20100 : 0x100;
		for (int tx = x; tx < x + sizeX; tx++) {
			for (int ty = y; ty < y + sizeY; ty++) {
				set(tx, ty, bits, on);
			}
		}
	}

	void addObject(int x, int y, int sizeX, int sizeY, boolean blocksProjectiles, byte guard) {
		object(x, y, sizeX, sizeY, blocksProjectiles, true);
	}

	void removeObject(int x, int y, int sizeX, int sizeY, boolean blocksProjectiles) {
		object(x, y, sizeX, sizeY, blocksProjectiles, false);
	}

	void blockFloorDecoration(int x, int y, int guard) {
		set(x, y, 0x40000, true);
	}

	void unblockFloorDecoration(int x, int y) {
		set(x, y, 0x40000, false);
	}

	/** Blocks a tile whose floor cannot be walked on. */
	void applyFlags(int x, int y, int guard) {
		set(x, y, 0x200000, true);
	}

	/**
	 * The side (0 W, 1 N, 2 E, 3 S) of (destX, destY) that its orthogonal neighbour (x, y) lies
	 * on; -1 - side when a wall of the neighbour faces the destination; -5 when not a neighbour.
	 */
	private int sideOf(int x, int y, int destX, int destY) {
		for (int o = 0; o < 4; o++) {
			if (x == destX + SIDE_DX[o] && y == destY + SIDE_DY[o]) {
				return (flags[x][y] & SIDE[o + 2 & 3]) == 0 ? o : -1 - o;
			}
		}
		return -5;
	}

	/**
	 * Whether a mover on (x, y) can work the wall of type wallType (0-3, or 9 for a diagonal) at
	 * rotation on (destX, destY): from that tile, from the tile across a straight or L-shaped
	 * wall, or from an open side with no wall in between.
	 */
	boolean reachedWall(int x, int y, int destX, int destY, int wallType, int rotation, int guard) {
		if (x == destX && y == destY) {
			return true;
		}
		int side = sideOf(x, y, destX, destY);
		if (side == -5) {
			return false;
		}
		int o = side < 0 ? -1 - side : side;
		if (wallType == 0 || wallType == 2) {
			if (o == (rotation & 3) || wallType == 2 && o == (rotation + 1 & 3)) {
				return true;
			}
		}
		return side >= 0;
	}

	/** The same for a wall decoration of type decoType (loc type 4-8) hung on the wall. */
	boolean reachedDecoration(int x, int y, int destX, int destY, int decoType, int rotation, int guard) {
		if (x == destX && y == destY) {
			return true;
		}
		int side = sideOf(x, y, destX, destY);
		if (side < 0) {
			return false;
		}
		return decoType >= 6 || side != (rotation & 3);
	}

	/**
	 * Whether a mover on (x, y) stands next to the sizeX by sizeY object at (destX, destY), on a
	 * side that accessFlags (1 N, 2 E, 4 S, 8 W: blocked) leaves open and with no wall between.
	 */
	boolean reachedObject(int x, int y, int destX, int destY, int sizeX, int sizeY, int accessFlags, int guard) {
		int maxX = destX + sizeX - 1;
		int maxY = destY + sizeY - 1;
		if (x >= destX && x <= maxX && y >= destY && y <= maxY) {
			return true;
		}
		if (y >= destY && y <= maxY) {
			if (x == destX - 1) {
				return (accessFlags & 8) == 0 && (flags[x][y] & 0x08) == 0;
			}
			if (x == maxX + 1) {
				return (accessFlags & 2) == 0 && (flags[x][y] & 0x80) == 0;
			}
		}
		if (x >= destX && x <= maxX) {
			if (y == destY - 1) {
				return (accessFlags & 4) == 0 && (flags[x][y] & 0x02) == 0;
			}
			if (y == maxY + 1) {
				return (accessFlags & 1) == 0 && (flags[x][y] & 0x20) == 0;
			}
		}
		return false;
	}
}
