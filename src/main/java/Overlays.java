/** Overlay id (1-based) of each tile, [plane][x][y], while the scene is rebuilt. */
class Overlays {
	static byte[][][] ids;
}
