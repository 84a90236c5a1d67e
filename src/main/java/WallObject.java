/**
 * The wall decoration of a scene tile: loc types 4-8, pushed out from the wall by an offset.
 */
public final class WallObject {

	/** The loc tag, stored times -399572127. */
	int hash;
	Widget renderable;
	Widget secondaryRenderable;
	int height;
	/** Edge bit of the wall it hangs on, or 256 for a diagonal decoration. */
	int orientation;
	int orientation2;
	int offsetX;
	int offsetY;
	int config;
}
