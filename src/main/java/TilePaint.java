/**
 * The ground of a scene tile: its four corner heights, the underlay colours and, for a shaped
 * tile, the overlay shape, rotation, texture and colours, plus the two minimap colours.
 *
 * Colours are 16-bit HSL values (Rasterizer.shadeTable); HIDDEN marks a part that is not drawn.
 * A tile is cut at its corners, edge midpoints and centre (points 0 SW, 1 S, 2 SE, 3 E, 4 NE,
 * 5 N, 6 NW, 7 W, 8 centre); each overlay shape is a list of triangles over these points, turned
 * a quarter for each step of rotation.
 */
final class TilePaint {

	static final int HIDDEN = 12345678;

	/** Tile-local x and y (0..128) of the nine points. */
	static final int[] POINT_X = { 0, 64, 128, 128, 128, 64, 0, 0, 64 };
	static final int[] POINT_Y = { 0, 0, 0, 64, 128, 128, 128, 64, 64 };

	/** Overlay triangles of shapes 1..12 (shape 0 is a plain tile). */
	static final int[][] SHAPES = {
		null,
		{ 0, 2, 4, 0, 4, 6 },
		{ 0, 2, 6 },
		{ 0, 1, 7 },
		{ 0, 2, 3, 0, 3, 5, 0, 5, 6 },
		{ 0, 2, 3, 0, 3, 7 },
		{ 0, 1, 8, 0, 8, 7 },
		{ 0, 2, 3, 0, 3, 8, 0, 8, 5, 0, 5, 6 },
		{ 1, 3, 5, 1, 5, 7 },
		{ 0, 2, 5 },
		{ 0, 2, 8, 0, 8, 6 },
		{ 0, 1, 5, 0, 5, 6 },
		{ 0, 2, 4 },
	};

	/** The underlay as two triangles over the corners. */
	static final int[] QUAD = { 0, 2, 4, 0, 4, 6 };

	int shape;
	int rotation;
	int texture;
	/** Corner values in the order SW, SE, NE, NW. */
	final int[] heights = new int[4];
	final int[] underlay = new int[4];
	final int[] overlay = new int[4];
	int underlayRgb;
	int overlayRgb;

	/** Point index after turning the tile by rotation quarters. */
	static int turn(int point, int rotation) {
		return point == 8 ? 8 : point + 2 * rotation & 7;
	}

	/** The value at a point from the four corner values. */
	static int at(int[] corners, int point) {
		switch (point) {
		case 0: return corners[0];
		case 2: return corners[1];
		case 4: return corners[2];
		case 6: return corners[3];
		case 1: return corners[0] + corners[1] >> 1;
		case 3: return corners[1] + corners[2] >> 1;
		case 5: return corners[2] + corners[3] >> 1;
		case 7: return corners[3] + corners[0] >> 1;
		default: return corners[0] + corners[1] + corners[2] + corners[3] >> 2;
		}
	}

	/** Whether the tile-local point (px, py) lies on the overlay. */
	boolean onOverlay(int px, int py) {
		if (shape == 0) {
			return false;
		}
		int[] triangles = SHAPES[shape];
		for (int i = 0; i < triangles.length; i += 3) {
			int a = turn(triangles[i], rotation), b = turn(triangles[i + 1], rotation), c = turn(triangles[i + 2], rotation);
			if (Scene.inTriangle(px, py, POINT_X[a], POINT_Y[a], POINT_X[b], POINT_Y[b], POINT_X[c], POINT_Y[c])) {
				return true;
			}
		}
		return false;
	}
}
