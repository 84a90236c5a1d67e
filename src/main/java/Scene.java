/**
 * The scene graph: 4 planes of 104 by 104 tiles with their ground paint, walls, wall decorations,
 * floor decorations, ground items and game objects, the entities added for one frame, and the
 * occluders of each viewing level. It draws itself for a camera and finds the tile under a click.
 *
 * World units: 128 per tile, heights negative upwards. A tag is x | y << 7 | id << 14 | kind << 29
 * (0 player, 1 npc, 2 loc, 3 item pile), bit 31 set when not interactive; a config is
 * type | orientation << 6 (+ 256).
 *
 * Renderables draw through Widget.propagateBounds(orientation, pitchSin, pitchCos, yawSin,
 * yawCos, x, height, y, tag), with x, height and y relative to the camera. A point relative to
 * the camera turns into camera space as x' = y * yawSin + x * yawCos >> 16, y1 = y * yawCos -
 * x * yawSin >> 16, then y' = height * pitchCos - y1 * pitchSin >> 16, z' = height * pitchSin +
 * y1 * pitchCos >> 16, and projects as Rasterizer describes.
 *
 * Drawing is back to front: level by level, tiles from the farthest to the nearest; on each tile
 * the ground, floor decoration and items, then walls and wall decorations on its far side, its
 * objects and entities (a large one on the tile of its footprint nearest the camera), and last
 * the walls and decorations on its near side.
 */
public class Scene {

	static final int HIDDEN = TilePaint.HIDDEN;

	final int planes;
	final int width;
	final int length;
	final int[][][] heights;
	SceneTile[][][] tiles;
	int minPlane;
	int lightX = -50;
	int lightY = -10;
	int lightZ = -50;

	/** Occluders by viewing level: { type (1 x-wall, 2 y-wall, 4 floor), x1, x2, y1, y2, zTop, zBottom }. */
	static int[][][] occluders = new int[4][64][];
	static int[] occluderCount = new int[4];

	static int viewportWidth = 512;
	static int viewportHeight = 334;
	/** Tiles drawn around the camera tile, and their offsets, farthest first. */
	static int drawRadius = 25;
	static int[] tileOrder;

	/** A "Walk here" click waiting for the next render, and the tile it found (-1: none). */
	static boolean clickPending;
	static int clickX;
	static int clickY;
	static int clickedTileX = -1;
	static int clickedTileY = -1;

	/** This frame's entities; the records are reused from frame to frame. */
	ConfigLookup[] entities = new ConfigLookup[128];
	int entityCount;

	private int cycle;
	private int camX;
	private int camHeight;
	private int camY;
	private int camTileX;
	private int camTileY;
	private int pitchSin;
	private int pitchCos;
	private int yawSin;
	private int yawCos;
	private int vx;
	private int vy;
	private int vz;
	private boolean clicking;
	private final int[] px = new int[9];
	private final int[] py = new int[9];
	private final int[] pz = new int[9];
	private final int[] sx = new int[9];
	private final int[] sy = new int[9];
	private int[][] active = new int[64][];
	private int activeCount;
	private ConfigLookup[] drawList = new ConfigLookup[16];

	Scene(int planes, int width, int length, int[][][] heights) {
		this.planes = planes;
		this.width = width;
		this.length = length;
		this.heights = heights;
		clear();
		if (tileOrder == null) {
			configureViewport(null, 500, 800, viewportWidth, viewportHeight);
		}
	}

	/**
	 * Sets the viewport the scene is drawn in and orders the tile offsets around the camera by
	 * distance. pitchDistances holds the camera distance for pitch 128 + 32i + 15 (i = 0..8).
	 */
	static void configureViewport(int[] pitchDistances, int zNear, int zFar, int width, int height) {
		viewportWidth = width;
		viewportHeight = height;
		int r = drawRadius;
		int side = 2 * r + 1;
		Integer[] order = new Integer[side * side];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		java.util.Arrays.sort(order, (a, b) -> {
			int ax = a % side - r, ay = a / side - r, bx = b % side - r, by = b / side - r;
			return (bx * bx + by * by) - (ax * ax + ay * ay);
		});
		tileOrder = new int[order.length];
		for (int i = 0; i < order.length; i++) {
			tileOrder[i] = (order[i] % side - r) << 16 | (order[i] / side - r) & 0xffff;
		}
	}

	/** Empties every tile and drops the occluders. */
	void clear() {
		tiles = new SceneTile[planes][width][length];
		for (int p = 0; p < planes; p++) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < length; y++) {
					tiles[p][x][y] = new SceneTile(p, x, y);
				}
			}
		}
		for (int level = 0; level < 4; level++) {
			occluderCount[level] = 0;
		}
		minPlane = 0;
		entityCount = 0;
	}

	void setMinPlane(int plane) {
		minPlane = plane;
	}

	private SceneTile tile(int plane, int x, int y) {
		if (plane < 0 || plane >= planes || x < 0 || y < 0 || x >= width || y >= length) {
			return null;
		}
		return tiles[plane][x][y];
	}

	/** Paints the ground of a tile (shape 0: plain underlay; else overlay shape, rotation, texture). */
	void addTile(int plane, int x, int y, int shape, int rotation, int texture, int heightSw, int heightSe,
			int heightNe, int heightNw, int underlaySw, int underlaySe, int underlayNe, int underlayNw, int overlaySw,
			int overlaySe, int overlayNe, int overlayNw, int underlayRgb, int overlayRgb) {
		SceneTile tile = tile(plane, x, y);
		if (tile == null) {
			return;
		}
		TilePaint paint = new TilePaint();
		paint.shape = shape;
		paint.rotation = rotation & 3;
		paint.texture = texture;
		paint.heights[0] = heightSw;
		paint.heights[1] = heightSe;
		paint.heights[2] = heightNe;
		paint.heights[3] = heightNw;
		paint.underlay[0] = underlaySw;
		paint.underlay[1] = underlaySe;
		paint.underlay[2] = underlayNe;
		paint.underlay[3] = underlayNw;
		paint.overlay[0] = overlaySw;
		paint.overlay[1] = overlaySe;
		paint.overlay[2] = overlayNe;
		paint.overlay[3] = overlayNw;
		paint.underlayRgb = underlayRgb;
		paint.overlayRgb = overlayRgb;
		tile.paint = paint;
	}

	void setTileLevel(int plane, int x, int y, int level) {
		SceneTile tile = tile(plane, x, y);
		if (tile != null) {
			tile.level = level;
		}
	}

	/**
	 * Links a bridge: the tiles of planes 1..3 at (x, y) move down one plane, and the old plane-0
	 * tile is drawn under the new one.
	 */
	void markBlocked(int x, int y) {
		SceneTile under = tiles[0][x][y];
		for (int p = 0; p < planes - 1; p++) {
			SceneTile moved = tiles[p + 1][x][y];
			moved.plane = p;
			for (int i = 0; i < moved.objectCount; i++) {
				moved.objects[i].layerValue = p;
			}
			tiles[p][x][y] = moved;
		}
		tiles[planes - 1][x][y] = new SceneTile(planes - 1, x, y);
		tiles[0][x][y].below = under;
	}

	/** The light vector of the scene. Loc models arrive lit by their definitions. */
	void setLightDirection(int x, int y, int z) {
		lightX = x;
		lightY = y;
		lightZ = z;
	}

	/** Adds an occluder for viewing level: type 1 a wall at x = x1, 2 a wall at y = y1, 4 a floor. */
	static void drawWallSlab(int level, int type, int x1, int x2, int y1, int y2, int zTop, int zBottom) {
		if (occluderCount[level] == occluders[level].length) {
			occluders[level] = java.util.Arrays.copyOf(occluders[level], occluderCount[level] * 2);
		}
		occluders[level][occluderCount[level]++] = new int[] { type, x1, x2, y1, y2, zTop, zBottom };
	}

	void addGroundDecoration(int plane, int x, int y, int height, Widget renderable, int tag, int config) {
		SceneTile tile = tile(plane, x, y);
		if (tile == null || renderable == null) {
			return;
		}
		LoginLoader decoration = new LoginLoader();
		decoration.hash = tag * -1999535045;
		decoration.callback = renderable;
		decoration.mode = height;
		decoration.loadState = config;
		tile.floorDecoration = decoration;
	}

	void addWall(int plane, int x, int y, int height, Widget renderable, Widget secondary, int orientation,
			int orientation2, int tag, int config) {
		SceneTile tile = tile(plane, x, y);
		if (tile == null || renderable == null && secondary == null) {
			return;
		}
		TileLocation wall = new TileLocation();
		wall.hash = tag * 1059064611;
		wall.renderable = renderable;
		wall.secondaryRenderable = secondary;
		wall.height = height;
		wall.orientation = orientation;
		wall.orientation2 = orientation2;
		wall.config = config;
		tile.wall = wall;
	}

	void addWallDecoration(int plane, int x, int y, int height, Widget renderable, Widget secondary,
			int orientation, int orientation2, int offsetX, int offsetY, int tag, int config) {
		SceneTile tile = tile(plane, x, y);
		if (tile == null || renderable == null) {
			return;
		}
		WallObject decoration = new WallObject();
		decoration.hash = tag * -399572127;
		decoration.renderable = renderable;
		decoration.secondaryRenderable = secondary;
		decoration.height = height;
		decoration.orientation = orientation;
		decoration.orientation2 = orientation2;
		decoration.offsetX = offsetX;
		decoration.offsetY = offsetY;
		decoration.config = config;
		tile.wallDecoration = decoration;
	}

	/** Scales the decoration's push-out from the wall by offset / 16 (16 is the default depth). */
	void setWallDecorationOffset(int plane, int x, int y, int offset) {
		SceneTile tile = tile(plane, x, y);
		if (tile != null && tile.wallDecoration != null) {
			tile.wallDecoration.offsetX = tile.wallDecoration.offsetX * offset / 16;
			tile.wallDecoration.offsetY = tile.wallDecoration.offsetY * offset / 16;
		}
	}

	/** Places a game object over sizeX by sizeY tiles from (x, y); false when it does not fit. */
	boolean addGameObject(int plane, int x, int y, int height, int sizeX, int sizeY, Widget renderable,
			int orientation, int tag, int config) {
		if (renderable == null || x < 0 || y < 0 || x + sizeX > width || y + sizeY > length) {
			return false;
		}
		ConfigLookup object = new ConfigLookup();
		place(object, plane, (x << 7) + (sizeX << 6), (y << 7) + (sizeY << 6), height, x, y, x + sizeX - 1,
				y + sizeY - 1, renderable, orientation, tag, config);
		return true;
	}

	private void place(ConfigLookup object, int plane, int centreX, int centreY, int height, int minX, int minY,
			int maxX, int maxY, Widget renderable, int orientation, int tag, int config) {
		object.layerValue = plane;
		object.colorValue = centreX;
		object.depthValue = centreY;
		object.heightValue = height;
		object.minX = minX;
		object.minY = minY;
		object.maxX = maxX;
		object.maxY = maxY;
		object.parentWidget = renderable;
		object.scrollValue = orientation;
		object.hash = tag * -433917723;
		object.flagsValue = config;
		for (int tx = minX; tx <= maxX; tx++) {
			for (int ty = minY; ty <= maxY; ty++) {
				tiles[plane][tx][ty].addObject(object);
			}
		}
	}

	/**
	 * Adds an entity for this frame at fine (x, y), size units around it; wide widens the
	 * footprint by half a tile.
	 */
	boolean addEntity(int plane, int x, int y, int height, int size, Widget renderable, int yaw, int tag,
			boolean wide) {
		int extent = wide ? size + 64 : size;
		return addEntityWithBounds(plane, x, y, height, size, renderable, yaw, tag, x - extent >> 7, y - extent >> 7,
				x + extent >> 7, y + extent >> 7);
	}

	/** Adds an entity for this frame with an explicit tile footprint. */
	boolean addEntityWithBounds(int plane, int x, int y, int height, int size, Widget renderable, int yaw, int tag,
			int minX, int minY, int maxX, int maxY) {
		if (renderable == null || plane < 0 || plane >= planes) {
			return false;
		}
		minX = Math.max(minX, 0);
		minY = Math.max(minY, 0);
		maxX = Math.min(maxX, width - 1);
		maxY = Math.min(maxY, length - 1);
		if (minX > maxX || minY > maxY) {
			return false;
		}
		if (entityCount == entities.length) {
			entities = java.util.Arrays.copyOf(entities, entityCount * 2);
		}
		ConfigLookup entity = entities[entityCount];
		if (entity == null) {
			entity = entities[entityCount] = new ConfigLookup();
		}
		entityCount++;
		place(entity, plane, x, y, height, minX, minY, maxX, maxY, renderable, yaw, tag, 0);
		return true;
	}

	/** Removes this frame's entities. */
	void clearEntities() {
		for (int i = 0; i < entityCount; i++) {
			unplace(entities[i]);
			entities[i].parentWidget = null;
		}
		entityCount = 0;
	}

	private void unplace(ConfigLookup object) {
		for (int tx = object.minX; tx <= object.maxX; tx++) {
			for (int ty = object.minY; ty <= object.maxY; ty++) {
				tiles[object.layerValue][tx][ty].removeObject(object);
			}
		}
	}

	void removeWall(int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		if (tile != null) {
			tile.wall = null;
		}
	}

	void removeWallDecoration(int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		if (tile != null) {
			tile.wallDecoration = null;
		}
	}

	void removeGroundDecoration(int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		if (tile != null) {
			tile.floorDecoration = null;
		}
	}

	/** Removes the loc object whose footprint starts at (x, y). */
	void removeGameObject(int plane, int x, int y) {
		ConfigLookup object = getConfigLookup(plane, x, y);
		if (object != null) {
			unplace(object);
		}
	}

	/** Sets the ground-item pile of a tile: up to three item renderables stacked at height. */
	void addItemPile(int plane, int x, int y, int height, Widget bottom, Widget middle, Widget top, int tag) {
		SceneTile tile = tile(plane, x, y);
		if (tile != null) {
			tile.itemBottom = bottom;
			tile.itemMiddle = middle;
			tile.itemTop = top;
			tile.itemHeight = height;
			tile.itemTag = tag;
		}
	}

	void removeItemPile(int plane, int x, int y) {
		addItemPile(plane, x, y, 0, null, null, null, 0);
	}

	TileLocation getTileLocation(int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		return tile == null ? null : tile.wall;
	}

	WallObject getWallObject(int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		return tile == null ? null : tile.wallDecoration;
	}

	LoginLoader getLoginLoader(int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		return tile == null ? null : tile.floorDecoration;
	}

	/** The loc object whose footprint starts at (x, y), or null. */
	ConfigLookup getConfigLookup(int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		if (tile != null) {
			for (int i = 0; i < tile.objectCount; i++) {
				ConfigLookup object = tile.objects[i];
				if ((object.hash * -1368961811 >> 29 & 3) == 2 && object.minX == x && object.minY == y) {
					return object;
				}
			}
		}
		return null;
	}

	int getWallTag(int plane, int x, int y) {
		TileLocation wall = getTileLocation(plane, x, y);
		return wall == null ? 0 : wall.hash * 80182411;
	}

	int getBoundaryDecorTag(int plane, int x, int y) {
		WallObject decoration = getWallObject(plane, x, y);
		return decoration == null ? 0 : decoration.hash * 1136320673;
	}

	int getFloorDecorTag(int plane, int x, int y) {
		LoginLoader decoration = getLoginLoader(plane, x, y);
		return decoration == null ? 0 : decoration.hash * 1276294387;
	}

	int getObjectTag(int plane, int x, int y) {
		ConfigLookup object = getConfigLookup(plane, x, y);
		return object == null ? 0 : object.hash * -1368961811;
	}

	/** The config of the loc with this tag on the tile, or -1. */
	int getObjectConfig(int plane, int x, int y, int tag) {
		SceneTile tile = tile(plane, x, y);
		if (tile == null) {
			return -1;
		}
		if (tile.wall != null && tile.wall.hash * 80182411 == tag) {
			return tile.wall.config & 0xff;
		}
		if (tile.wallDecoration != null && tile.wallDecoration.hash * 1136320673 == tag) {
			return tile.wallDecoration.config & 0xff;
		}
		if (tile.floorDecoration != null && tile.floorDecoration.hash * 1276294387 == tag) {
			return tile.floorDecoration.loadState & 0xff;
		}
		for (int i = 0; i < tile.objectCount; i++) {
			if (tile.objects[i].hash * -1368961811 == tag) {
				return tile.objects[i].flagsValue & 0xff;
			}
		}
		return -1;
	}

	/** Asks the next render for the tile under the viewport point (x, y). */
	void updateScene(int plane, int x, int y) {
		clickPending = true;
		clickX = x;
		clickY = y;
		clickedTileX = -1;
		clickedTileY = -1;
	}

	/**
	 * Paints the 4 by 4 minimap block of a tile at offset in pixels (rows stride apart, north at
	 * the top). Colour 0 leaves a pixel as it is.
	 */
	void addTile(int[] pixels, int offset, int stride, int plane, int x, int y) {
		SceneTile tile = tile(plane, x, y);
		if (tile == null || tile.paint == null) {
			return;
		}
		TilePaint paint = tile.paint;
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++) {
				int rgb = paint.onOverlay(column * 32 + 16, (3 - row) * 32 + 16) ? paint.overlayRgb : paint.underlayRgb;
				if (rgb != 0) {
					pixels[offset + row * stride + column] = rgb;
				}
			}
		}
	}

	/**
	 * Draws planes minPlane and up, tiles of level topPlane and below, for a camera at (camX,
	 * camY), height camHeight, with pitch and yaw in 2048ths of a turn.
	 */
	void render(int camX, int camHeight, int camY, int pitch, int yaw, int topPlane) {
		cycle++;
		this.camX = camX;
		this.camHeight = camHeight;
		this.camY = camY;
		camTileX = camX >> 7;
		camTileY = camY >> 7;
		pitchSin = Rasterizer.sinTable[pitch & 2047];
		pitchCos = Rasterizer.cosTable[pitch & 2047];
		yawSin = Rasterizer.sinTable[yaw & 2047];
		yawCos = Rasterizer.cosTable[yaw & 2047];
		clicking = clickPending;
		clickPending = false;
		activeCount = 0;
		if (topPlane >= 0 && topPlane < 4) {
			int reach = (drawRadius + 2) << 7;
			for (int i = 0; i < occluderCount[topPlane]; i++) {
				int[] o = occluders[topPlane][i];
				if (o[1] - reach < camX && o[2] + reach > camX && o[3] - reach < camY && o[4] + reach > camY) {
					if (activeCount == active.length) {
						active = java.util.Arrays.copyOf(active, activeCount * 2);
					}
					active[activeCount++] = o;
				}
			}
		}
		for (int level = 0; level <= topPlane && level < 4; level++) {
			for (int i = 0; i < tileOrder.length; i++) {
				int x = camTileX + (tileOrder[i] >> 16);
				int y = camTileY + (short) tileOrder[i];
				if (x < 0 || y < 0 || x >= width || y >= length) {
					continue;
				}
				for (int p = minPlane; p < planes; p++) {
					SceneTile tile = tiles[p][x][y];
					if (tile.level == level) {
						drawTile(tile);
					}
				}
			}
		}
		clicking = false;
	}

	private void toCamera(int x, int height, int y) {
		x -= camX;
		height -= camHeight;
		y -= camY;
		int turned = y * yawSin + x * yawCos >> 16;
		y = y * yawCos - x * yawSin >> 16;
		vx = turned;
		vy = height * pitchCos - y * pitchSin >> 16;
		vz = height * pitchSin + y * pitchCos >> 16;
	}

	private int distance(int x, int y) {
		int dx = x - camX;
		int dy = y - camY;
		return dx * dx + dy * dy;
	}

	private void draw(Widget renderable, int orientation, int x, int height, int y, int tag) {
		if (renderable != null) {
			renderable.propagateBounds(orientation, pitchSin, pitchCos, yawSin, yawCos, x - camX, height - camHeight,
					y - camY, tag);
		}
	}

	private void drawTile(SceneTile tile) {
		if (tile.below != null) {
			drawTile(tile.below);
		}
		int centreX = (tile.x << 7) + 64;
		int centreY = (tile.y << 7) + 64;
		int ground = tile.paint != null ? TilePaint.at(tile.paint.heights, 8) : heights[Math.min(tile.plane, 3)][tile.x][tile.y];
		toCamera(centreX, ground, centreY);
		if (vz < -384) {
			return;
		}
		int half = (Rasterizer.viewWidth >> 1) + 128;
		if (Math.abs(vx) > ((vz + 768) * half >> 9) + 768) {
			return;
		}
		if (!occluded(tile)) {
			if (tile.paint != null) {
				drawPaint(tile, tile.paint);
			}
			LoginLoader decoration = tile.floorDecoration;
			if (decoration != null) {
				draw(decoration.callback, 0, centreX, decoration.mode, centreY, decoration.hash * 1276294387);
			}
			draw(tile.itemBottom, 0, centreX, tile.itemHeight, centreY, tile.itemTag);
			draw(tile.itemMiddle, 0, centreX, tile.itemHeight, centreY, tile.itemTag);
			draw(tile.itemTop, 0, centreX, tile.itemHeight, centreY, tile.itemTag);
		}
		int centreDistance = distance(centreX, centreY);
		boolean wallBehind = tile.wall != null && distance(centreX + edgeX(tile.wall.orientation | tile.wall.orientation2),
				centreY + edgeY(tile.wall.orientation | tile.wall.orientation2)) >= centreDistance;
		WallObject decoration = tile.wallDecoration;
		boolean decorationBehind = decoration != null
				&& distance(centreX + decoration.offsetX, centreY + decoration.offsetY) >= centreDistance;
		if (wallBehind) {
			drawWall(tile, centreX, centreY);
		}
		if (decorationBehind) {
			drawDecoration(decoration, centreX, centreY);
		}
		int count = 0;
		for (int i = 0; i < tile.objectCount; i++) {
			ConfigLookup object = tile.objects[i];
			int anchorX = Math.max(object.minX, Math.min(object.maxX, camTileX));
			int anchorY = Math.max(object.minY, Math.min(object.maxY, camTileY));
			if (anchorX != tile.x || anchorY != tile.y || object.offsetValue == cycle) {
				continue;
			}
			object.offsetValue = cycle;
			object.widthValue = distance(object.colorValue, object.depthValue);
			if (count == drawList.length) {
				drawList = java.util.Arrays.copyOf(drawList, count * 2);
			}
			int at = count++;
			while (at > 0 && drawList[at - 1].widthValue < object.widthValue) {
				drawList[at] = drawList[at - 1];
				at--;
			}
			drawList[at] = object;
		}
		for (int i = 0; i < count; i++) {
			ConfigLookup object = drawList[i];
			draw(object.parentWidget, object.scrollValue, object.colorValue, object.heightValue, object.depthValue,
					object.hash * -1368961811);
			drawList[i] = null;
		}
		if (tile.wall != null && !wallBehind) {
			drawWall(tile, centreX, centreY);
		}
		if (decoration != null && !decorationBehind) {
			drawDecoration(decoration, centreX, centreY);
		}
	}

	private void drawWall(SceneTile tile, int centreX, int centreY) {
		TileLocation wall = tile.wall;
		int tag = wall.hash * 80182411;
		draw(wall.renderable, 0, centreX, wall.height, centreY, tag);
		draw(wall.secondaryRenderable, 0, centreX, wall.height, centreY, tag);
	}

	private void drawDecoration(WallObject decoration, int centreX, int centreY) {
		int tag = decoration.hash * 1136320673;
		int x = centreX + decoration.offsetX;
		int y = centreY + decoration.offsetY;
		// The diagonal form (orientation 256) is turned by an eighth of a turn (256 of 2048).
		draw(decoration.renderable, decoration.orientation & 256, x, decoration.height, y, tag);
		draw(decoration.secondaryRenderable, decoration.orientation & 256, x, decoration.height, y, tag);
	}

	/** Offset towards the edge or corner of the wall bits (1 W, 2 N, 4 E, 8 S, 16 NW, 32 NE, 64 SE, 128 SW). */
	private static int edgeX(int bits) {
		return ((bits & (4 | 32 | 64)) != 0 ? 56 : 0) - ((bits & (1 | 16 | 128)) != 0 ? 56 : 0);
	}

	private static int edgeY(int bits) {
		return ((bits & (2 | 16 | 32)) != 0 ? 56 : 0) - ((bits & (8 | 64 | 128)) != 0 ? 56 : 0);
	}

	private void drawPaint(SceneTile tile, TilePaint paint) {
		int baseX = tile.x << 7;
		int baseY = tile.y << 7;
		for (int p = 0; p < 9; p++) {
			toCamera(baseX + TilePaint.POINT_X[p], TilePaint.at(paint.heights, p), baseY + TilePaint.POINT_Y[p]);
			px[p] = vx;
			py[p] = vy;
			pz[p] = vz;
			if (vz >= Rasterizer.NEAR_Z) {
				sx[p] = Rasterizer.centerX + (vx << 9) / vz;
				sy[p] = Rasterizer.centerY + (vy << 9) / vz;
			}
		}
		if (paint.shape != 1 && paint.underlay[0] != HIDDEN) {
			drawTriangles(tile, TilePaint.QUAD, 0, paint.underlay, -1);
		}
		if (paint.shape > 0 && paint.overlay[0] != HIDDEN) {
			drawTriangles(tile, TilePaint.SHAPES[paint.shape], paint.rotation, paint.overlay, paint.texture);
		}
	}

	private void drawTriangles(SceneTile tile, int[] triangles, int rotation, int[] colours, int texture) {
		for (int i = 0; i < triangles.length; i += 3) {
			int a = TilePaint.turn(triangles[i], rotation);
			int b = TilePaint.turn(triangles[i + 1], rotation);
			int c = TilePaint.turn(triangles[i + 2], rotation);
			if (pz[a] < Rasterizer.NEAR_Z || pz[b] < Rasterizer.NEAR_Z || pz[c] < Rasterizer.NEAR_Z) {
				continue;
			}
			if (clicking && inTriangle(clickX, clickY, sx[a], sy[a], sx[b], sy[b], sx[c], sy[c])) {
				clickedTileX = tile.x;
				clickedTileY = tile.y;
			}
			int ca = TilePaint.at(colours, a);
			int cb = TilePaint.at(colours, b);
			int cc = TilePaint.at(colours, c);
			if (texture >= 0) {
				Rasterizer.drawTexturedTriangle(sx[a], sy[a], sx[b], sy[b], sx[c], sy[c], ca, cb, cc, px[6], py[6], pz[6],
						px[4], py[4], pz[4], px[0], py[0], pz[0], texture);
			} else {
				Rasterizer.drawShadedTriangle(sx[a], sy[a], sx[b], sy[b], sx[c], sy[c], ca, cb, cc);
			}
		}
	}

	/** Whether (x, y) lies in the triangle, edges included. */
	static boolean inTriangle(int x, int y, int x1, int y1, int x2, int y2, int x3, int y3) {
		long d1 = (long) (x - x2) * (y1 - y2) - (long) (x1 - x2) * (y - y2);
		long d2 = (long) (x - x3) * (y2 - y3) - (long) (x2 - x3) * (y - y3);
		long d3 = (long) (x - x1) * (y3 - y1) - (long) (x3 - x1) * (y - y1);
		boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
		boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
		return !(negative && positive);
	}

	/** Whether one occluder hides all four ground corners of the tile from the camera. */
	private boolean occluded(SceneTile tile) {
		if (activeCount == 0) {
			return false;
		}
		int x0 = tile.x << 7;
		int y0 = tile.y << 7;
		int[] h = tile.paint != null ? tile.paint.heights : null;
		for (int i = 0; i < activeCount; i++) {
			int[] o = active[i];
			if (hides(o, x0, h == null ? 0 : h[0], y0) && hides(o, x0 + 128, h == null ? 0 : h[1], y0)
					&& hides(o, x0 + 128, h == null ? 0 : h[2], y0 + 128) && hides(o, x0, h == null ? 0 : h[3], y0 + 128)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the line from the camera to the point crosses the occluder strictly between them. */
	private boolean hides(int[] o, int x, int height, int y) {
		double t;
		double qx;
		double qy;
		double qh;
		if (o[0] == 4) {
			if ((camHeight - o[5]) * (long) (height - o[5]) >= 0) {
				return false;
			}
			t = (double) (o[5] - camHeight) / (height - camHeight);
			qx = camX + t * (x - camX);
			qy = camY + t * (y - camY);
			return qx >= o[1] && qx <= o[2] && qy >= o[3] && qy <= o[4];
		}
		if (o[0] == 1) {
			if ((camX - o[1]) * (long) (x - o[1]) >= 0) {
				return false;
			}
			t = (double) (o[1] - camX) / (x - camX);
			qy = camY + t * (y - camY);
			qh = camHeight + t * (height - camHeight);
			return qy >= o[3] && qy <= o[4] && qh >= o[5] && qh <= o[6];
		}
		if ((camY - o[3]) * (long) (y - o[3]) >= 0) {
			return false;
		}
		t = (double) (o[3] - camY) / (y - camY);
		qx = camX + t * (x - camX);
		qh = camHeight + t * (height - camHeight);
		return qx >= o[1] && qx <= o[2] && qh >= o[5] && qh <= o[6];
	}
}
