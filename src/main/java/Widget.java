/**
 * Abstract base for nodes that draw through the model returned by
 * {@link #getModel(int)}.
 */
public abstract class Widget extends ChainNode {

	/**
	 * Sets the starting value of flags, which stays until one of the propagate methods finds a
	 * non-null model.
	 */
	protected Widget() {
		flags = 441473544;
	}

	/**
	 * Does nothing when getModel returns null, as the base class always does, so only subclasses
	 * that override getModel pass bounds on; otherwise flags is first copied from the model, then
	 * all nine arguments go unchanged to the model's propagateBounds.
	 */
	void propagateBounds(int mode, int outline, int x, int y, int width, int height, int maxY, int fill, int dx) {
		try {
			Model model = getModel(712028154);
			if (model != null) {
				flags = 1 * model.flags;
				model.propagateBounds(mode, outline, x, y, width, height, maxY, fill, dx);
			}
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "ct.ai(" + ')');
		}
	}

	/**
	 * The base version ignores its argument and returns null.
	 */
	protected Model getModel(int i) {
		try {
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "ct.p(" + ')');
		}
	}

	protected Model getParentWidget() {
		return null;
	}

	public int flags;

	/**
	 * Follows the same steps as propagateBounds, without wrapping runtime exceptions.
	 */
	void propagateBoundsAlt(int mode, int outline, int x, int y, int width, int height, int maxY, int fill, int dx) {
		Model model = getModel(18763546);
		if (model != null) {
			flags = 1 * model.flags;
			model.propagateBounds(mode, outline, x, y, width, height, maxY, fill, dx);
		}
	}

	protected Model getSecondaryModel() {
		return null;
	}

	/**
	 * Follows the same steps as propagateBounds, without wrapping runtime exceptions.
	 */
	void propagateLayout(int mode, int outline, int x, int y, int width, int height, int maxY, int fill, int dx) {
		Model model = getModel(-77836249);
		if (model != null) {
			flags = 1 * model.flags;
			model.propagateBounds(mode, outline, x, y, width, height, maxY, fill, dx);
		}
	}

	/**
	 * Forwards every argument unchanged to drawMinimapDot.
	 */
	static final void drawHintIcon(int minimapX, int minimapY, int dx, int dy, CacheModel sprite, int stateCount) {
		drawMinimapDot(minimapX, minimapY, dx, dy, sprite, stateCount);
	}

	static final void drawMinimapDot(int minimapX, int minimapY, int dx, int dy, CacheModel sprite, int stateCount) {
		try {
			// The squared distance avoids a square root: 4225 is 65 squared and 90000 is 300
			// squared, so dx=30, dy=60 gives 4500 and takes the arrow path, while dx=40, dy=40
			// gives 3200 and draws the marker directly.
			int distSq = dx * dx + dy * dy;
			if (distSq > 4225) {
				// Beyond distance 65, any stateCount other than 24673477 returns without drawing
				// anything.
				if (stateCount != 24673477) {
					return;
				}
				if (distSq < 90000) {
					if (stateCount != 24673477) {
						throw new IllegalStateException();
					}
					// Far targets get an arrow on the minimap edge pointing towards them
					int renderDir = -1510850841 * client.minimapRotation + client.cameraYaw * -163016373 & 2047;
					int sinVal = Rasterizer.sinTable[renderDir];
					int cosVal = Rasterizer.cosTable[renderDir];
					// Both table values are scaled by 256/(zoom term + 256), and the rotated
					// products are shifted right by 16, so a larger zoom term shrinks the rotated
					// offsets.
					sinVal = sinVal * 256 / (client.minimapZoom * 1488738391 + 256);
					cosVal = cosVal * 256 / (client.minimapZoom * 1488738391 + 256);
					int rotatedX = dy * sinVal + dx * cosVal >> 16;
					int rotatedY = dy * cosVal - dx * sinVal >> 16;
					double angle = Math.atan2(rotatedX, rotatedY);
					// The arrow lies on an ellipse with radii 63 across and 57 down, in the
					// direction atan2 gives for the rotated offsets.
					int markerX = (int) ((double) 63 * Math.sin(angle));
					int markerY = (int) (Math.cos(angle) * (double) 57);
					TileLocation.minimapSprite.drawRotated((minimapX + 94 + markerX + 4 - 10), (minimapY + 83 - markerY - 20), 20, 20, 15, 15, angle, 256);
					return;
				}
			}
			// Reached for distances up to 65 and for distances of 300 or more.
			Minimap.drawMinimapMarker(minimapX, minimapY, dx, dy, sprite, 1320446846);
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "ct.ce(" + ')');
		}
	}

	protected Model getDefaultModel() {
		return null;
	}

	// Unused copies of getModel that subclasses override; only getModel(int) is drawn.
	protected Model buildModel() { return null; }
	protected Model createModel() { return null; }
	protected Model loadModel() { return null; }
	protected Model computeModel() { return null; }
	protected Model currentModel() { return null; }
	protected Model frameModel() { return null; }
	
	/**
	 * Returns null when the archive has no file for spriteId; otherwise it wraps the bytes in a
	 * new ChannelSound. On the missing-file path, a mode other than 559536138 throws instead of
	 * returning null.
	 */
	static ChannelSound loadSprite(FileArchive spriteArchive, int spriteId, int mode) {
		try {
			byte[] data = spriteArchive.getFileByIndex(spriteId, (byte) -119);
			if (null == data) {
				if (mode != 559536138) {
					throw new IllegalStateException();
				}	
				return null;
			}		
			else
				return new ChannelSound(data);
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "ct.x(" + ')');
		}
	}

	static ConfigBlock sceneCache;

	static CacheModel[] cachedModels;

	public static final int MAX_LAYER = 214;

}
