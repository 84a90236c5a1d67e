/*
 * Forwards every paint and update on this AWT Canvas to a wrapped Component. It also holds static
 * scene helpers that share no state with the instance: ground-height sampling over the
 * MapRegionLoader arrays (which must be filled first), an integer hash noise, and creation of
 * SceneEntity records appended to SceneEntity.instances. Methods with a try block rethrow any
 * RuntimeException through ResourceIndex.wrapException with a label.
 */
import java.awt.Canvas;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

public final class GameCanvas extends Canvas {
	public static final int PANEL_WIDTH = 132;
	public static final int PANEL_HEIGHT = 51;
	static final int SHIFT = 12;
	static final int MAX_SIZE = 4096;
	static FontMetrics fontMetrics;
	public static ResourceRequest host;
	static ResourceRequest scene;
	Component component;

	/**
	 * The four view and frame methods call the component directly, without the exception wrapping
	 * that the update and paint overrides add.
	 */
	public final void refreshView(Graphics graphics) {
		component.update(graphics);
	}

	public final void paintView(Graphics graphics) {
		component.paint(graphics);
	}

	public final void paintFrame(Graphics graphics) {
		component.paint(graphics);
	}

	public final void refreshFrame(Graphics graphics) {
		component.update(graphics);
	}

	/**
	 * Bilinearly interpolates the four corner heights of the tile under a point given in units of
	 * 128 per tile, and tiles outside 0..103 on either axis give 0. A guard that differs from the
	 * fixed value compared throughout throws IllegalStateException.
	 */
	static final int sampleHeight(int localX, int localY, int plane, int guard) {
		try {
			int tileX = localX >> 7;
			int tileY = localY >> 7;
			if (tileX >= 0) {
				if (guard != -1662454482) {
					throw new IllegalStateException();
				}

				if (tileY >= 0) {
					if (guard != -1662454482) {
						throw new IllegalStateException();
					}

					if (tileX <= 103) {
						if (guard != -1662454482) {
							throw new IllegalStateException();
						}

						if (tileY <= 103) {
							int level = plane;
							// Below plane 3, bit 2 of the tile's level-1 flag moves sampling up
							// one level.
							if (plane < 3) {
								if (guard != -1662454482) {
									throw new IllegalStateException();
								}

								if (2 == (MapRegionLoader.tileFlags[1][tileX][tileY] & 2)) {
									if (guard != -1662454482) {
										throw new IllegalStateException();
									}

									++level;
								}
							}

							// Example: localX 300, localY 200 is tile (2, 1) with fractions 44 and
							// 72. Corner heights 100 and 200 along x give (44*200 + 84*100) >> 7 =
							// 134 for the south edge, and then both edges blend by fracY.
							int fracX = localX & 127;
							int fracY = localY & 127;
							int southHeight = (fracX * MapRegionLoader.tileHeights[level][tileX + 1][tileY] + (128 - fracX) * MapRegionLoader.tileHeights[level][tileX][tileY]) >> 7;
							int northHeight = (fracX * MapRegionLoader.tileHeights[level][tileX + 1][tileY + 1] + (128 - fracX) * MapRegionLoader.tileHeights[level][tileX][tileY + 1]) >> 7;
							return (southHeight * (128 - fracY) + northHeight * fracY) >> 7;
						}

						if (guard != -1662454482) {
							throw new IllegalStateException();
						}
					}
				}
			}

			return 0;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "by.af(" + ')');
		}
	}

	@Override
	public final void update(Graphics graphics) {
		try {
			component.update(graphics);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "by.update(" + ')');
		}
	}

	GameCanvas(Component component) {
		super();
		try {
			this.component = component;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "by.<init>(" + ')');
		}
	}

	/**
	 * Mixes x + 57y with a shift-xor and a cubic polynomial whose int overflow wraps, clears the
	 * sign bit and keeps bits 19..26, so the result is 0..255 and fixed per input; (0, 0) gives
	 * (1376312589 >> 19) & 255 = 65.
	 */
	static final int noise(int x, int y, byte guard) {
		try {
			int hash = x + y * 57;
			hash ^= hash << 13;
			int value = hash * (hash * hash * 15731 + 789221) + 1376312589 & Integer.MAX_VALUE;
			return (value >> 19) & 255;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "by.n(" + ')');
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		try {
			component.paint(graphics);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "by.paint(" + ')');
		}
	}

	static void enqueueEntity(int plane, int x, int y, AppCanvas definition, int orientation, byte guard) {
		try {
			SceneEntity entity = new SceneEntity();
			entity.level = 797437759 * plane;
			entity.minX = x * -757090176;
			entity.minY = -1519811968 * y;
			int width = -1086063037 * definition.sizeX;
			int length = definition.sizeY * 534565237;
			// Orientations 1 and 3 swap sizeX and sizeY, so a 2 by 1 object spans 1 along x and 2
			// along y.
			if (1 != orientation) {
				if (guard >= 1) {
					throw new IllegalStateException();
				}

				if (orientation == 3) {
					if (guard >= 1) {
						throw new IllegalStateException();
					}

					width = definition.sizeY * 534565237;
					length = -1086063037 * definition.sizeX;
				}
			} else {
				width = definition.sizeY * 534565237;
				length = -1086063037 * definition.sizeX;
			}

			entity.maxX = (width + x) * -2035094144;
			entity.maxY = -1695619968 * (y + length);
			entity.spawnId = definition.ambientSoundId * -1293364221;
			entity.radius = definition.ambientSoundRange * 306990720;
			entity.minRespawnDelay = definition.ambientMinDelay * 628869515;
			entity.maxRespawnDelay = definition.ambientMaxDelay * -2135758107;
			entity.ambientSoundIds = definition.ambientSoundIds;
			if (definition.transforms != null) {
				if (guard >= 1) {
					throw new IllegalStateException();
				}

				entity.definition = definition;
				entity.refreshDefinition((byte) -115);
			}

			// The entity joins the list before its cooldown is set. When it has sound ids, the
			// cooldown is drawn with Math.random between its minimum and maximum delays.
			SceneEntity.instances.append(entity);
			if (null != entity.ambientSoundIds) {
				if (guard >= 1) {
					return;
				}

				entity.soundCooldown = (entity.minRespawnDelay * 650980329 + (int) (Math.random() * (entity.maxRespawnDelay * -1980337541 - entity.minRespawnDelay * 650980329))) * 851288769;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "by.k(" + ')');
		}
	}
}
