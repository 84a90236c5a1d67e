/**
 * One tile of the scene graph: its ground paint and everything placed on it. After a bridge link
 * the tile that was on plane 0 hangs under the new plane-0 tile as below.
 */
final class SceneTile {

	int plane;
	final int x;
	final int y;
	/** The level the tile is drawn with (Scene.setTileLevel). */
	int level;
	TilePaint paint;
	SceneTile below;
	TileLocation wall;
	WallObject wallDecoration;
	LoginLoader floorDecoration;
	Widget itemBottom;
	Widget itemMiddle;
	Widget itemTop;
	int itemTag;
	int itemHeight;
	/** Game objects and this frame's entities whose footprint covers the tile. */
	ConfigLookup[] objects = new ConfigLookup[4];
	int objectCount;

	SceneTile(int plane, int x, int y) {
		this.plane = plane;
		this.level = plane;
		this.x = x;
		this.y = y;
	}

	void addObject(ConfigLookup object) {
		if (objectCount == objects.length) {
			ConfigLookup[] grown = new ConfigLookup[objectCount * 2];
			System.arraycopy(objects, 0, grown, 0, objectCount);
			objects = grown;
		}
		objects[objectCount++] = object;
	}

	void removeObject(ConfigLookup object) {
		for (int i = 0; i < objectCount; i++) {
			if (objects[i] == object) {
				System.arraycopy(objects, i + 1, objects, i, objectCount - i - 1);
				objects[--objectCount] = null;
				return;
			}
		}
	}
}
