/**
 * The wall (boundary) of a scene tile: loc types 0-3. A corner or L-shaped wall has a second
 * part. The class also keeps two statics that belong elsewhere: the minimap edge-arrow sprite and
 * the interface-component hidden test.
 */
public final class TileLocation {

	/** The loc tag (x | y << 7 | id << 14 | kind << 29), stored times 1059064611. */
	int hash;
	Widget renderable;
	Widget secondaryRenderable;
	int height;
	/** Edge (1 W, 2 N, 4 E, 8 S) or corner (16 NW, 32 NE, 64 SE, 128 SW) bits of each part. */
	int orientation;
	int orientation2;
	int config;

	/** The "mapedge" sprite: the arrow drawn on the minimap rim towards a far hint target. */
	static CacheModel minimapSprite;

	/** Whether a script has hidden the interface component. */
	static boolean isHidden(SceneObjectDef component, byte guard) {
		return component.solid;
	}
}
