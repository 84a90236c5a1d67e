/** Overlay rotation of each tile, [plane][x][y], while the scene is rebuilt. */
class OverlayRotations {
	static byte[][][] values;
}
