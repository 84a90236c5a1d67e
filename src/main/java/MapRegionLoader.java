/**
 * Builds the client's 104x104 map region from packed terrain and location streams. readTileData
 * decodes per-tile records into the static height, shape, flag and overlay arrays. The
 * checkLocPlacement variants scan a location stream to see whether the needed models are ready,
 * and the spawnLocsFromBuffer variants decode one 8x8 chunk of that stream and hand each location
 * to SceneObjectLoader.addLocation. addLocToScene turns one location into scene walls, decorations
 * or objects, and marks shadow, occlusion and collision data in arrays shared with other classes.
 * resetCachedMaps nulls most of those shared arrays, so they must be allocated again before the
 * readers run; the noise, interpolation and colour helpers supply procedural heights and scaled
 * HSL values.
 */
public final class MapRegionLoader {

	static final int DEFAULT_WALL_COLOR = 69;
	public static final int defaultShadeLevel = 111;
	/**
	 * Twice TILE_SCALE (2 x 1170).
	 */
	static final int DOUBLE_TILE_SCALE = 2340;
	/**
	 * Half TILE_SCALE (1170 / 2).
	 */
	static final int HALF_TILE_SCALE = 585;
	static final int[] cornerDeltaX;
	static final int[] cornerDeltaY;
	static final int[] directionBits;
	static final int[] directionDeltaX;
	static final int[] directionDeltaY;
	static final int[] directionMasks;
	/**
	 * Indexed [plane][x][y]. The extra row and column (105, not 104) let addLocToScene read corner
	 * heights at x+1 and y+1 for a tile at 103. Heights are stored negated (-byte * 8), so higher
	 * ground holds a more negative value.
	 */
	static int[][][] tileHeights = new int[4][105][105];
	/**
	 * Holds op - 81 from readTileData for tile ops 82..255, so values run 1..174.
	 */
	static byte[][][] overlayIds;
	/**
	 * Holds (op - 2) / 4 for overlay ops 2..49, so values run 0..11.
	 */
	static byte[][][] tileShape;
	/**
	 * Bits read elsewhere in this class: 2 on plane 1 moves collision and the low-memory plane
	 * test down one plane, 8 forces the low-memory plane test to 0, and 0x10 hides a tile's
	 * locations in low-memory mode.
	 */
	static byte[][][] tileFlags;
	static int lowestPlane;
	static int[] regionBuffer;

	static {
		// Allocated once here; resetCachedMaps leaves it in place, so flags persist across resets
		// until readTileData clears each tile it reads.
		tileFlags = new byte[4][104][104];
		lowestPlane = 1015958239;

		// One low bit per orientation 0..3 (orientation 2 gives 4). addLocToScene passes it as the
		// wall direction for kinds 0 and 2 and as the direction of kinds 4 and 5 decorations.
		directionBits = new int[] { 1, 2, 4, 8 };
		// High bits per orientation for kinds 1 and 3 walls; orientation 3 gives 128.
		directionMasks = new int[] { 16, 32, 64, 128 };
		// Unit step per orientation, read with directionDeltaY: 0 gives (+1,0), 1 gives (0,-1), 2
		// gives (-1,0), 3 gives (0,+1). Kind 5 decorations multiply it by the host wall's offset.
		directionDeltaX = new int[] { 1, 0, -1, 0 };
		directionDeltaY = new int[] { 0, -1, 0, 1 };
		// Diagonal step per orientation, read with cornerDeltaY: 0 gives (+1,-1), 1 gives (-1,-1),
		// 2 gives (-1,+1), 3 gives (+1,+1). Kinds 6 and 8 use it.
		cornerDeltaX = new int[] { 1, -1, -1, 1 };
		cornerDeltaY = new int[] { -1, -1, 1, 1 };
	}

	/**
	 * Integer hash of x and seed: n = x + 57*seed, then n is mixed with n << 13 and a cubic
	 * polynomial. Overflow wraps silently. Masking the sign bit, shifting right 19 and masking
	 * 0xff keeps the result in 0..255. Example: x=0, seed=0 gives 1376312589, >> 19 = 2625, & 0xff
	 * = 65.
	 */
	static final int noiseSeeded(int x, int seed) {
		int n = x + seed * 57;
		int n2 = n << 13 ^ n;
		return ((n2 * n2 * 15731 + 789221) * n2 + 1376312589 & 0x7fffffff) >> 19 & 0xff;
	}

	/**
	 * Always throws Error. The catch takes only RuntimeException, so the Error propagates; the
	 * class is used only through its static members.
	 */
	MapRegionLoader() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e1) {
			throw ResourceIndex.wrapException(e1, "l.<init>(" + ')');
		}
	}

	/**
	 * Releases the per-region arrays; tileHeights and tileFlags stay allocated. Code that writes
	 * Overlays.ids, tileShape or EventPump.regionData throws NullPointerException until those
	 * arrays are allocated again.
	 */
	static void resetCachedMaps() {
		// The array fields nulled here are also what readTileData, spawnLocsFromBuffer and
		// addLocToScene write through, so a load after this call needs fresh allocations first.
		overlayIds = (byte[][][]) null;
		Overlays.ids = (byte[][][]) null;
		tileShape = (byte[][][]) null;
		OverlayRotations.values = (byte[][][]) null;
		ConfigLookup.palette3d = (int[][][]) null;
		EventPump.regionData = (byte[][][]) null;
		GraphicsUtil.sortKeys = (int[][]) null;
		HueBuffer.sumHue = null;
		regionBuffer = null;
		LightnessBuffer.sumLightness = null;
		BufferPool.sharedBuf = null;
		BlobCodec.sharedTable = null;
	}

	/**
	 * Walks the inclusive rectangle baseX..baseX+sizeX by baseY..baseY+sizeY, so it covers
	 * (sizeX+1) x (sizeY+1) tiles, and skips tiles outside 0..103.
	 */
	static final void softenRegionEdges(int baseX, int baseY, int sizeX, int sizeY) {
		for (int y = baseY; y <= baseY + sizeY; y++)
			for (int x = baseX; x <= sizeX + baseX; x++)
				if (x >= 0 && x < 104 && y >= 0 && y < 104) {
					EventPump.regionData[0][x][y] = (byte) 1627996172;
					// Each border tile copies the height of its outside neighbour. The four checks
					// run in order (left, right, bottom, top), so on a corner the Y copy
					// overwrites the X copy. Example: baseX=10, sizeX=3 copies x=9 into x=10 and
					// x=14 into x=13. The x > 0 and x < 103 tests keep the neighbour index inside
					// the array.
					if (baseX == x && x > 0)
						tileHeights[0][x][y] = tileHeights[0][x - 1][y];
					if (sizeX + baseX == x && x < 103)
						tileHeights[0][x][y] = tileHeights[0][x + 1][y];
					if (baseY == y && y > 0)
						tileHeights[0][x][y] = tileHeights[0][x][y - 1];
					if (sizeY + baseY == y && y < 103)
						tileHeights[0][x][y] = tileHeights[0][x][y + 1];
				}
	}

	/**
	 * Nulls the same set of arrays as resetCachedMaps.
	 */
	static void resetCachedMapsAlt() {
		overlayIds = (byte[][][]) null;
		Overlays.ids = (byte[][][]) null;
		tileShape = (byte[][][]) null;
		OverlayRotations.values = (byte[][][]) null;
		ConfigLookup.palette3d = (int[][][]) null;
		EventPump.regionData = (byte[][][]) null;
		GraphicsUtil.sortKeys = (int[][]) null;
		HueBuffer.sumHue = null;
		regionBuffer = null;
		LightnessBuffer.sumLightness = null;
		BufferPool.sharedBuf = null;
		BlobCodec.sharedTable = null;
	}

	/**
	 * Same hash shape as noiseSeeded with other multipliers and mask. The closing & 0xff still
	 * limits the result to 0..255, even when the shifted value is negative.
	 */
	static final int noiseSeededAlt(int x, int seed) {
		int n = x + seed * -1174082532;
		int n2 = n << 13 ^ n;
		return ((n2 * n2 * 515849182 - 2084775831) * n2 + 1376312589 & 0xe93732d1) >> 19 & 0xff;
	}

	static final int interpolateShade(int a, int b, int index, int range) {
		// Shift binds looser than minus, so t = (65536 - cosTable[index * 1024 / range]) >> 1.
		// index * 1024 / range maps index 0..range onto table slots 0..1024, and range 0 throws
		// ArithmeticException.
		int t = 65536 - Rasterizer.cosTable[index * 1024 / range] >> 1;
		// Blends the inputs in 16.16 fixed point: t = 0 returns a, and t = 65536 returns b.
		return (a * (65536 - t) >> 16) + (t * b >> 16);
	}

	static int randomOffsetX;
	static int randomOffsetY;

	static final void softenRegionEdgesLow(int baseX, int baseY, int sizeX, int sizeY) {
		for (int y = baseY; y <= baseY + sizeY; y++)
			for (int x = baseX; x <= sizeX + baseX; x++)
				if (x >= 0 && x < 104 && y >= 0 && y < 104) {
					EventPump.regionData[0][x][y] = 127;
					if (baseX == x && x > 0)
						tileHeights[0][x][y] = tileHeights[0][x - 1][y];
					if (sizeX + baseX == x && x < 103)
						tileHeights[0][x][y] = tileHeights[0][x + 1][y];
					if (baseY == y && y > 0)
						tileHeights[0][x][y] = tileHeights[0][x][y - 1];
					if (sizeY + baseY == y && y < 103)
						tileHeights[0][x][y] = tileHeights[0][x][y + 1];
				}
	}

	static {
		// Base offsets are drawn once at class load: X from -8..8 (17 values) and Y from -16..16
		// (33 values), each before its multiplication.
		randomOffsetX = ((int) (Math.random() * 17.0) - 8) * -778395819;
		randomOffsetY = ((int) (Math.random() * 33.0) - 16) * -1021959477;
	}

	static final int TILE_SCALE = 1170;

	static IndexedBitmap[] sceneCollisionData;

	// Reads one tile record; records for tiles outside the region are consumed and dropped.
	static final void readTileData(PacketBuffer packet, int plane, int tileX, int tileY, int baseX, int baseY, int rotation) {
		// Only in-region tiles store anything. Clearing the flags first means a record without a
		// flag op leaves the tile at 0, and with several flag ops the last one wins.
		if (tileX >= 0 && tileX < 104 && tileY >= 0 && tileY < 104) {
			tileFlags[plane][tileX][tileY] = 0;
			do {
				int op = packet.readUByteSimple(-1319314397);
				// Op 0 ends the record without a height byte. Plane 0 samples procedural terrain,
				// and higher planes sit a fixed 240 (a height byte of 30 x 8) above the plane
				// below.
				if (0 == op) {
					if (0 == plane) {
						// Plane 0 without a height byte samples the terrain noise at world coordinates
						// offset by fixed constants, scaled by -8 like stored heights.
						tileHeights[0][tileX][tileY] = -EntityDefinition.sampleLevel((932731 + tileX) + baseX,
								556238 + tileY + baseY, 1941614092) * 8;
						return;
					}

					// Reads the finished height of plane - 1, so lower planes of a tile must be
					// decoded before higher ones.
					tileHeights[plane][tileX][tileY] = tileHeights[-1 + plane][tileX][tileY] - 240;
					return;
				}
				// Op 1 ends the record with one height byte, and a byte of 1 counts as 0. Example:
				// on plane 1 with plane 0 at -80, byte 30 gives -80 - 240 = -320.
				if (1 == op) {
					int height = packet.readUByteSimple(417152878);
					if (1 == height)
						height = 0;

					if (0 == plane) {
						tileHeights[0][tileX][tileY] = -height * 8;
						return;
					}

					tileHeights[plane][tileX][tileY] = tileHeights[-1 + plane][tileX][tileY] - height * 8;
					return;
				}
				// Ops 2..49 carry one overlay byte. (op - 2) / 4 picks the shape, and the low two
				// bits plus the region rotation pick the rotation. Example: op 7, rotation 1 gives
				// shape 1 and rotation (5 + 1) & 3 = 2. Ops 50..81 store flags 1..32, and ops
				// 82..255 store 1..174 in overlayIds; none of these carry a payload.
				if (op <= 49) {
					Overlays.ids[plane][tileX][tileY] = packet.readByte((byte) -82);
					tileShape[plane][tileX][tileY] = (byte) ((op - 2) / 4);
					OverlayRotations.values[plane][tileX][tileY] = (byte) (op - 2 + rotation & 3);
				} else if (op <= 81)
					tileFlags[plane][tileX][tileY] = (byte) (op - 49);
				else
					overlayIds[plane][tileX][tileY] = (byte) (op - 81);
			} while (true);
		}
		// Skips a record for a tile outside the region. It consumes the same payload bytes as the
		// path above (one extra byte after op 1 and after ops 2..49, none after higher ops), so
		// the stream stays aligned for the next tile.
		do {
			int op = packet.readUByteSimple(-434790835);
			if (0 == op)
				break;
			if (op == 1) {
				packet.readUByteSimple(1575087133);
				break;
			}
			if (op <= 49)
				packet.readUByteSimple(666327753);
		} while (true);
	}

	/**
	 * Returns false if any checked location's models are not ready, yet it keeps scanning the
	 * whole stream so that each missing one adjusts client.pendingModelCount.
	 */
	static final boolean checkLocPlacement(byte[] data, int offsetX, int offsetY) {
		boolean valid = true;
		PacketBuffer packet = new PacketBuffer(data);
		// Location ids are delta-coded from -1, so a first delta of 1 means id 0. A delta of 0
		// ends the stream.
		int locId = -1;
		do {
			int delta = packet.readUShortSmart(-100369136);
			if (0 == delta)
				return valid;
			locId += delta;
			int packedPos = 0;
			boolean inLoop = false;
			do {
				if (inLoop) {
					int delta1 = packet.readUShortSmart(-1237873698);
					if (0 == delta1)
						break;
					packet.readUByteSimple(-1127069112);
					continue;
				}
				int delta1 = packet.readUShortSmart(-357050458);
				if (0 == delta1)
					break;
				// Positions are delta-coded with a bias of 1, so a zero delta can end the list.
				// Example: delta 131 gives packedPos 130, which is y = 2 and x = 2. One info byte
				// follows, and its top six bits are the type.
				packedPos += delta1 - 1;
				int localY = packedPos & 0x3f;
				int localX = packedPos >> 6 & 0x3f;
				int type = packet.readUByteSimple(1017034055) >> 2;
				int tileX = localX + offsetX;
				int tileY = localY + offsetY;
				// Only tiles 1..102 are checked, so locations on the region's outer ring never
				// block loading.
				if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
					AppCanvas locDef = SoundMixer.loadRecord(locId, (byte) -5);
					// Type-22 locations are skipped in low-memory mode unless the definition's
					// interactType, clipType or alwaysShown field lets them through, the same test
					// addLocToScene uses before placing them.
					if (22 != type || !client.lowMemory || 0 != locDef.interactType * 567492107
							|| 1 == 645941029 * locDef.clipType || locDef.alwaysShown) {
						if (!locDef.modelsReady((short) -12419)) {
							client.pendingModelCount -= 1541716291;
							valid = false;
						}
						// Once one position of an id has passed the filter, the id's remaining
						// positions are read only to stay aligned, since they share the same
						// definition and models.
						inLoop = true;
					}
				}
			} while (true);
		} while (true);
	}

	static final boolean isLocTypeAllowed(int id, int type) {
		AppCanvas locDef = SoundMixer.loadRecord(id, (byte) -57);
		// Asks about a representative type: 11 is queried as 10, and 5..8 as 4. Example: type 7 is
		// tested with supportsType(4).
		if (type == 11)
			type = 10;
		if (type >= 5 && type <= 8)
			type = 4;
		return locDef.supportsType(type, 1743650083);
	}

	/**
	 * Decodes the same tile record layout as readTileData, with the same plane-ordering
	 * requirement and the same skip path for out-of-region tiles.
	 */
	static final void readTileDataSecond(PacketBuffer packet, int plane, int tileX, int tileY, int baseX, int baseY,
			int rotation) {
		if (tileX >= 0 && tileX < 104 && tileY >= 0 && tileY < 104) {
			tileFlags[plane][tileX][tileY] = 0;
			do {
				int op = packet.readUByteSimple(-326802596);
				if (0 == op) {
					if (0 == plane) {
						tileHeights[0][tileX][tileY] = -EntityDefinition.sampleLevel((932731 + tileX) + baseX,
								556238 + tileY + baseY, 1613903433) * 8;
						return;
					}

					tileHeights[plane][tileX][tileY] = tileHeights[-1 + plane][tileX][tileY] - 240;
					return;
				}
				if (1 == op) {
					int height = packet.readUByteSimple(1242023068);
					if (1 == height)
						height = 0;

					if (0 == plane) {
						tileHeights[0][tileX][tileY] = -height * 8;
						return;
					}

					tileHeights[plane][tileX][tileY] = tileHeights[-1 + plane][tileX][tileY] - height * 8;
					return;
				}
				if (op <= 49) {
					Overlays.ids[plane][tileX][tileY] = packet.readByte((byte) -31);
					tileShape[plane][tileX][tileY] = (byte) ((op - 2) / 4);
					OverlayRotations.values[plane][tileX][tileY] = (byte) (op - 2 + rotation & 3);
				} else if (op <= 81)
					tileFlags[plane][tileX][tileY] = (byte) (op - 49);
				else
					overlayIds[plane][tileX][tileY] = (byte) (op - 81);
			} while (true);
		}
		do {
			int op = packet.readUByteSimple(696924128);
			if (0 == op)
				break;
			if (op == 1) {
				packet.readUByteSimple(888006967);
				break;
			}
			if (op <= 49)
				packet.readUByteSimple(-1781967605);
		} while (true);
	}

	/**
	 * Scans the same stream layout as checkLocPlacement, returning false when any checked
	 * location's models are not ready.
	 */
	static final boolean checkLocPlacementAlt(byte[] data, int offsetX, int offsetY) {
		boolean valid = true;
		PacketBuffer packet = new PacketBuffer(data);
		int locId = -1;
		do {
			int delta = packet.readUShortSmart(-852138454);
			if (0 == delta)
				return valid;
			locId += delta;
			int packedPos = 0;
			boolean inLoop = false;
			do {
				if (inLoop) {
					int delta1 = packet.readUShortSmart(-2111566192);
					if (0 == delta1)
						break;
					packet.readUByteSimple(-641199215);
					continue;
				}
				int delta1 = packet.readUShortSmart(-647121139);
				if (0 == delta1)
					break;
				packedPos += delta1 - 1;
				int localY = packedPos & 0x3f;
				int localX = packedPos >> 6 & 0x3f;
				int type = packet.readUByteSimple(-470180709) >> 2;
				int tileX = localX + offsetX;
				int tileY = localY + offsetY;
				if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 1961024273) {
					AppCanvas locDef = SoundMixer.loadRecord(locId, (byte) -100);
					if (22 != type || !client.lowMemory || 0 != locDef.interactType * 1221094228
							|| 1 == 645941029 * locDef.clipType || locDef.alwaysShown) {
						if (!locDef.modelsReady((short) -10921)) {
							client.pendingModelCount -= 1541716291;
							valid = false;
						}
						inLoop = true;
					}
				}
			} while (true);
		} while (true);
	}

	// Positions are packed as level << 12 | x << 6 | y; only locs inside the given 8x8 chunk are placed.
	static final void spawnLocsFromBuffer(byte[] data, int plane, int baseX, int baseY, int level, int chunkX,
			int chunkY, int rotation, Scene rasterizer, CollisionMap[] listeners) {
		// Each call re-decodes the whole stream and places only the locations whose packed level
		// equals level and whose local position lies in [chunkX, chunkX+8) x [chunkY, chunkY+8).
		PacketBuffer packet = new PacketBuffer(data);
		int locId = -1;
		do {
			int delta = packet.readUShortSmart(-1183726534);
			if (0 == delta)
				return;
			locId += delta;
			int packedPos = 0;
			do {
				int delta1 = packet.readUShortSmart(-714161975);
				if (0 == delta1)
					break;
				packedPos += delta1 - 1;
				int localY = packedPos & 0x3f;
				int localX = packedPos >> 6 & 0x3f;
				// The bits above the 6-bit X and Y fields hold the level.
				int packedLevel = packedPos >> 12;
				int info = packet.readUByteSimple(-1609579866);
				int type = info >> 2;
				int orient = info & 3;
				if (packedLevel == level && localX >= chunkX && localX < 8 + chunkX && localY >= chunkY
						&& localY < 8 + chunkY) {
					AppCanvas locDef = SoundMixer.loadRecord(locId, (byte) -103);
					int chunkLocalX = localX & 7;
					int chunkLocalY = localY & 7;
					int width = -1086063037 * locDef.sizeX;
					int length = locDef.sizeY * 534565237;
					// An odd orientation turns the footprint a quarter, so width and length swap
					// before rotation.
					if ((orient & 1) == 1) {
						int swap = width;
						width = length;
						length = swap;
					}
					// Rotates the chunk-local X into the destination chunk. Quarters 2 and 3
					// mirror it and subtract the footprint so that the far edge stays inside.
					// Example: quarter 2, local X 1, width 2 gives 7 - 1 - 1 = 5.
					int quarter = rotation & 3;
					int rotatedX;
					if (0 == quarter)
						rotatedX = chunkLocalX;
					else if (1 == quarter)
						rotatedX = chunkLocalY;
					else if (2 == quarter)
						rotatedX = 7 - chunkLocalX - (width - 1);
					else
						rotatedX = 7 - chunkLocalY - (length - 1);
					int tileX = baseX + rotatedX;
					int tileY = baseY + ModelLoader2.rotateY(localX & 7, localY & 7, rotation, -1086063037 * locDef.sizeX,
							534565237 * locDef.sizeY, orient, (byte) -123);
					// Placement is limited to tiles 1..102.
					if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
						int lvl = plane;
						// Bit 2 of the plane-1 flags moves collision one plane down. On plane 0
						// this gives -1, so no collision map is passed.
						if ((tileFlags[1][tileX][tileY] & 2) == 2)
							lvl--;
						CollisionMap listener = null;
						if (lvl >= 0)
							listener = listeners[lvl];
						// The location's own orientation is added to the chunk rotation and
						// wrapped to 0..3.
						SceneObjectLoader.addLocation(plane, tileX, tileY, locId, rotation + orient & 3, type, rasterizer,
								listener, -1575428110);
					}
				}
			} while (true);
		} while (true);
	}

	/**
	 * Decodes and places one chunk's locations exactly as spawnLocsFromBuffer does.
	 */
	static final void spawnLocsFromBufferB(byte[] data, int plane, int baseX, int baseY, int level, int chunkX,
			int chunkY, int rotation, Scene rasterizer, CollisionMap[] listeners) {
		PacketBuffer packet = new PacketBuffer(data);
		int locId = -1;
		do {
			int delta = packet.readUShortSmart(-704073655);
			if (0 == delta)
				return;
			locId += delta;
			int packedPos = 0;
			do {
				int delta1 = packet.readUShortSmart(-1092378841);
				if (0 == delta1)
					break;
				packedPos += delta1 - 1;
				int localY = packedPos & 0x3f;
				int localX = packedPos >> 6 & 0x3f;
				int packedLevel = packedPos >> 12;
				int info = packet.readUByteSimple(-440216977);
				int type = info >> 2;
				int orient = info & 3;
				if (packedLevel == level && localX >= chunkX && localX < 8 + chunkX && localY >= chunkY
						&& localY < 8 + chunkY) {
					AppCanvas locDef = SoundMixer.loadRecord(locId, (byte) -48);
					int chunkLocalX = localX & 7;
					int chunkLocalY = localY & 7;
					int width = -1086063037 * locDef.sizeX;
					int length = locDef.sizeY * 534565237;
					if ((orient & 1) == 1) {
						int swap = width;
						width = length;
						length = swap;
					}
					int quarter = rotation & 3;
					int rotatedX;
					if (0 == quarter)
						rotatedX = chunkLocalX;
					else if (1 == quarter)
						rotatedX = chunkLocalY;
					else if (2 == quarter)
						rotatedX = 7 - chunkLocalX - (width - 1);
					else
						rotatedX = 7 - chunkLocalY - (length - 1);
					int tileX = baseX + rotatedX;
					int tileY = baseY + ModelLoader2.rotateY(localX & 7, localY & 7, rotation, -1086063037 * locDef.sizeX,
							534565237 * locDef.sizeY, orient, (byte) -54);
					if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
						int lvl = plane;
						if ((tileFlags[1][tileX][tileY] & 2) == 2)
							lvl--;
						CollisionMap listener = null;
						if (lvl >= 0)
							listener = listeners[lvl];
						SceneObjectLoader.addLocation(plane, tileX, tileY, locId, rotation + orient & 3, type, rasterizer,
								listener, -2086789245);
					}
				}
			} while (true);
		} while (true);
	}

	/**
	 * Decodes and places one chunk's locations exactly as spawnLocsFromBuffer does.
	 */
	static final void spawnLocsFromBufferC(byte[] data, int plane, int baseX, int baseY, int level, int chunkX,
			int chunkY, int rotation, Scene rasterizer, CollisionMap[] listeners) {
		PacketBuffer packet = new PacketBuffer(data);
		int locId = -1;
		do {
			int delta = packet.readUShortSmart(-1617187727);
			if (0 == delta)
				return;
			locId += delta;
			int packedPos = 0;
			do {
				int delta1 = packet.readUShortSmart(-308324182);
				if (0 == delta1)
					break;
				packedPos += delta1 - 1;
				int localY = packedPos & 0x3f;
				int localX = packedPos >> 6 & 0x3f;
				int packedLevel = packedPos >> 12;
				int info = packet.readUByteSimple(1836735114);
				int type = info >> 2;
				int orient = info & 3;
				if (packedLevel == level && localX >= chunkX && localX < 8 + chunkX && localY >= chunkY
						&& localY < 8 + chunkY) {
					AppCanvas locDef = SoundMixer.loadRecord(locId, (byte) -53);
					int chunkLocalX = localX & 7;
					int chunkLocalY = localY & 7;
					int width = -1086063037 * locDef.sizeX;
					int length = locDef.sizeY * 534565237;
					if ((orient & 1) == 1) {
						int swap = width;
						width = length;
						length = swap;
					}
					int quarter = rotation & 3;
					int rotatedX;
					if (0 == quarter)
						rotatedX = chunkLocalX;
					else if (1 == quarter)
						rotatedX = chunkLocalY;
					else if (2 == quarter)
						rotatedX = 7 - chunkLocalX - (width - 1);
					else
						rotatedX = 7 - chunkLocalY - (length - 1);
					int tileX = baseX + rotatedX;
					int tileY = baseY + ModelLoader2.rotateY(localX & 7, localY & 7, rotation, -1086063037 * locDef.sizeX,
							534565237 * locDef.sizeY, orient, (byte) -111);
					if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
						int lvl = plane;
						if ((tileFlags[1][tileX][tileY] & 2) == 2)
							lvl--;
						CollisionMap listener = null;
						if (lvl >= 0)
							listener = listeners[lvl];
						SceneObjectLoader.addLocation(plane, tileX, tileY, locId, rotation + orient & 3, type, rasterizer,
								listener, -2021090552);
					}
				}
			} while (true);
		} while (true);
	}

	/**
	 * Same border pass as softenRegionEdges, storing 127 in regionData plane 0 for each covered
	 * tile.
	 */
	static final void fillRegionEdges(int baseX, int baseY, int sizeX, int sizeY) {
		for (int y = baseY; y <= baseY + sizeY; y++)
			for (int x = baseX; x <= sizeX + baseX; x++)
				if (x >= 0 && x < 104 && y >= 0 && y < 104) {
					EventPump.regionData[0][x][y] = 127;
					if (baseX == x && x > 0)
						tileHeights[0][x][y] = tileHeights[0][x - 1][y];
					if (sizeX + baseX == x && x < 103)
						tileHeights[0][x][y] = tileHeights[0][x + 1][y];
					if (baseY == y && y > 0)
						tileHeights[0][x][y] = tileHeights[0][x][y - 1];
					if (sizeY + baseY == y && y < 103)
						tileHeights[0][x][y] = tileHeights[0][x][y + 1];
				}
	}

	static final int computeTerrainNoise(int x, int y) {
		// Sums three WorldScene.interpolateHeight samples, each centred by subtracting 128, taken
		// with third arguments 4, 2 and 1 at shifted coordinates and weighted 1, 1/2 and 1/4. It
		// then scales the sum by 0.3 and adds 35. Example: all three at 128 give 35, and the first
		// at 228 with the others at 128 gives 65, which is clamped to 60.
		int h = 35 + (int) (((WorldScene.interpolateHeight(45365 + x, y + 91923, 4, -1955838239) - 128
				+ (WorldScene.interpolateHeight(x + 10294, 37821 + y, 2, -1955838239) - 128 >> 1))
				+ (WorldScene.interpolateHeight(x, y, 1, -1955838239) - 128 >> 2)) * 0.3);
		if (h < 10)
			h = 10;
		else if (h > 60)
			h = 60;
		return h;
	}

	/**
	 * Another variant of the noiseSeeded hash. The 0x7fffffff mask keeps the value non-negative
	 * before the shift, so the result is 0..255.
	 */
	static final int noiseSeededB(int x, int seed) {
		int n = x + 737570689 * seed;
		int n2 = n << 13 ^ n;
		return ((n2 * n2 * 15731 - 509463449) * n2 + 1376312589 & 0x7fffffff) >> 19 & 0xff;
	}

	static final boolean checkLocPlacementB(byte[] data, int offsetX, int offsetY) {
		boolean valid = true;
		PacketBuffer packet = new PacketBuffer(data);
		int locId = -1;
		do {
			int delta = packet.readUShortSmart(-1116229887);
			if (0 == delta)
				return valid;
			locId += delta;
			int packedPos = 0;
			boolean inLoop = false;
			do {
				if (inLoop) {
					int delta1 = packet.readUShortSmart(-1616949205);
					if (0 == delta1)
						break;
					packet.readUByteSimple(-900414328);
					continue;
				}
				int delta1 = packet.readUShortSmart(-1449719947);
				if (0 == delta1)
					break;
				packedPos += delta1 - 1;
				int localY = packedPos & 0x3f;
				int localX = packedPos >> 6 & 0x3f;
				int type = packet.readUByteSimple(-427217578) >> 2;
				int tileX = localX + offsetX;
				int tileY = localY + offsetY;
				if (tileX > 0 && tileY > 0 && tileX < 103 && tileY < 103) {
					AppCanvas locDef = SoundMixer.loadRecord(locId, (byte) -124);
					if (22 != type || !client.lowMemory || 0 != locDef.interactType * 567492107
							|| 1 == 645941029 * locDef.clipType || locDef.alwaysShown) {
						if (!locDef.modelsReady((short) -19388)) {
							client.pendingModelCount -= 1541716291;
							valid = false;
						}
						inLoop = true;
					}
				}
			} while (true);
		} while (true);
	}

	/**
	 * Same cosine blend as interpolateShade; interpolatedNoise calls it with the fraction as index
	 * and the scale as range.
	 */
	static final int interpolateHeight(int a, int b, int index, int range) {
		int t = 65536 - Rasterizer.cosTable[index * 1024 / range] >> 1;
		return (a * (65536 - t) >> 16) + (t * b >> 16);
	}

	/**
	 * Applies a 3x3 filter to GameCanvas.noise: the centre weighs 1/4, each side 1/8 and each
	 * corner 1/16, which sums to 1. Each group is divided after summing. Example: all samples 100
	 * give 50 + 25 + 25 = 100.
	 */
	static final int smoothedHeight(int x, int y) {
		int corners = GameCanvas.noise(x - 1, y - 1, (byte) 75) + GameCanvas.noise(x + 1, y - 1, (byte) 7)
				+ GameCanvas.noise(x - 1, y + 1, (byte) 47) + GameCanvas.noise(1 + x, 1 + y, (byte) 109);
		int sides = GameCanvas.noise(x - 1, y, (byte) 103) + GameCanvas.noise(1 + x, y, (byte) 42)
				+ GameCanvas.noise(x, y - 1, (byte) 83) + GameCanvas.noise(x, y + 1, (byte) 61);
		int center = GameCanvas.noise(x, y, (byte) 73);
		return sides / 8 + corners / 16 + center / 4;
	}

	/**
	 * Applies the same 3x3 filter as smoothedHeight.
	 */
	static final int smoothedHeightB(int x, int y) {
		int corners = GameCanvas.noise(x - 1, y - 1, (byte) 27) + GameCanvas.noise(x + 1, y - 1, (byte) 64)
				+ GameCanvas.noise(x - 1, y + 1, (byte) 64) + GameCanvas.noise(1 + x, 1 + y, (byte) 95);
		int sides = GameCanvas.noise(x - 1, y, (byte) 98) + GameCanvas.noise(1 + x, y, (byte) 50)
				+ GameCanvas.noise(x, y - 1, (byte) 85) + GameCanvas.noise(x, y + 1, (byte) 84);
		int center = GameCanvas.noise(x, y, (byte) 3);
		return sides / 8 + corners / 16 + center / 4;
	}

	/**
	 * Applies the same 3x3 filter as smoothedHeight.
	 */
	static final int smoothedHeightC(int x, int y) {
		int corners = GameCanvas.noise(x - 1, y - 1, (byte) 24) + GameCanvas.noise(x + 1, y - 1, (byte) 1)
				+ GameCanvas.noise(x - 1, y + 1, (byte) 121) + GameCanvas.noise(1 + x, 1 + y, (byte) 57);
		int sides = GameCanvas.noise(x - 1, y, (byte) 18) + GameCanvas.noise(1 + x, y, (byte) 76)
				+ GameCanvas.noise(x, y - 1, (byte) 91) + GameCanvas.noise(x, y + 1, (byte) 24);
		int center = GameCanvas.noise(x, y, (byte) 109);
		return sides / 8 + corners / 16 + center / 4;
	}

	/**
	 * -2 returns a fixed value, and -1 returns the lightness clamped to 2..126. Otherwise the low
	 * 7 lightness bits of hsl are scaled by lightness/128, clamped to 2..126 and put back beside
	 * the hue and saturation bits (hsl & 0xff80). Example: hsl 0x1234 (lightness 52), lightness 64
	 * gives 26, so 0x1200 + 26 = 0x121A.
	 */
	static final int scaleColorE(int hsl, int lightness) {
		if (hsl == -2)
			return 1183218747;
		if (-1 == hsl) {
			if (lightness < 2)
				lightness = 2;
			else if (lightness > 126)
				lightness = 126;
			return lightness;
		}
		int l2 = lightness * (hsl & 0x7f) / 128;
		if (l2 < 2)
			l2 = 2;
		else if (l2 > 126)
			l2 = 126;
		return l2 + (hsl & 0xff80);
	}

	/**
	 * level is the definition id passed to SoundMixer.loadRecord and packed into the key, type is
	 * the 0..3 orientation that indexes the direction tables, and packedId selects the branch
	 * below. The tile arrays and EventPump.regionData and ConfigLookup.palette3d must be
	 * allocated.
	 */
	static final void addLocToScene(int plane, int tileX, int tileY, int level, int type, int packedId,
			Scene rasterizer, CollisionMap listener) {
		// In low-memory mode, unless plane-0 flag bit 2 is set, a location is dropped when its
		// tile has bit 0x10, or when its effective plane differs from the client's current plane.
		// Bit 8 makes the effective plane 0, and plane-1 bit 2 lowers it by one.
		if (client.lowMemory) {
			if (0 == (tileFlags[0][tileX][tileY] & 2)) {
				if ((tileFlags[plane][tileX][tileY] & 0x10) != 0)
					return;

				int effective;
				if ((tileFlags[plane][tileX][tileY] & 8) != 0)
					effective = 0;
				else if (plane > 0 && 0 != (tileFlags[1][tileX][tileY] & 2))
					effective = plane - 1;
				else
					effective = plane;

				if (effective != -288497491 * client.currentPlane)
					return;
			}
		}
		if (plane < -729661699 * lowestPlane)
			lowestPlane = plane * 617631317;
		AppCanvas locDef = SoundMixer.loadRecord(level, (byte) -12);
		int sizeA;
		int sizeB;
		// Orientations 1 and 3 turn the footprint, so sizeA and sizeB take the definition's Y and
		// X sizes.
		if (type == 1 || type == 3) {
			sizeA = 534565237 * locDef.sizeY;
			sizeB = -1086063037 * locDef.sizeX;
		} else {
			sizeA = -1086063037 * locDef.sizeX;
			sizeB = 534565237 * locDef.sizeY;
		}
		int x0;
		int x1;
		// x0 and x1 straddle the footprint's centre: floor and ceiling of sizeA/2 past tileX.
		// Example: tileX 10, sizeA 3 gives 11 and 12. A footprint running past 104 falls back to
		// the tile and its neighbour.
		if (sizeA + tileX <= 104) {
			x0 = (sizeA >> 1) + tileX;
			x1 = tileX + (1 + sizeA >> 1);
		} else {
			x0 = tileX;
			x1 = 1 + tileX;
		}

		int y0;
		int y1;
		if (tileY + sizeB <= 104) {
			y0 = (sizeB >> 1) + tileY;
			y1 = (sizeB + 1 >> 1) + tileY;
		} else {
			y0 = tileY;
			y1 = 1 + tileY;
		}
		int[][] heights = tileHeights[plane];
		// Averages the four sampled corner heights; the shift by 2 applies to the whole sum.
		int avgHeight = heights[x1][y1] + (heights[x0][y1] + (heights[x0][y0] + heights[x1][y0])) >> 2;
		// Footprint centre in 1/128-tile units. Example: tileX 10, sizeA 1 gives 1280 + 64 = 1344.
		int cx = (tileX << 7) + (sizeA << 6);
		int cy = (tileY << 7) + (sizeB << 6);
		// Packs tileX in bits 0..6, tileY from bit 7 and the id from bit 14 above a bit-30 marker.
		// The getWallTag reads in kinds 5, 6 and 8 recover the id with >> 14 & 0x7fff.
		int key = 1073741824 + (level << 14) + (tileY << 7) + tileX;
		// Subtracting MIN_VALUE wraps and flips bit 31 of the key.
		if (0 == 567492107 * locDef.interactType)
			key -= Integer.MIN_VALUE;
		// Packs the orientation above the kind. Example: orientation 2, kind 10 gives 138, and 256
		// is added for the definition's render mode 1.
		int flags = (type << 6) + packedId;
		if (1 == -265215815 * locDef.renderMode)
			flags += 256;
		if (locDef.hasEffects((byte) 1))
			GameCanvas.enqueueEntity(plane, tileX, tileY, locDef, type, (byte) -26);
		// Kind 22 is a ground decoration; in low-memory mode the same definition test as the
		// checkLocPlacement scans drops it. Each branch uses a static model from getModel only
		// when there is no animation and no transforms, and a TerrainModel otherwise.
		if (22 == packedId) {
			if (client.lowMemory) {
				if (0 == locDef.interactType * 567492107 && 1 != 645941029 * locDef.clipType && !locDef.alwaysShown)
					return;
			}
			Widget renderable;
			if (-1 == locDef.animationId * -447480445 && locDef.transforms == null)
				renderable = locDef.getModel(22, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, 22, type, plane, tileX, tileY, locDef.animationId * -447480445,
						true, null);
			rasterizer.addGroundDecoration(plane, tileX, tileY, avgHeight, renderable, key, flags);
			if (1 == 645941029 * locDef.clipType && listener != null)
				listener.blockFloorDecoration(tileX, tileY, -1140803253);
			return;
		}
		// Kinds 10 and 11 are multi-tile objects covering sizeA x sizeB tiles, and kind 11 passes
		// 256 as the extra argument.
		if (10 == packedId || 11 == packedId) {
			Widget renderable;
			if (-1 == locDef.animationId * -447480445 && locDef.transforms == null)
				renderable = locDef.getModel(10, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, 10, type, plane, tileX, tileY, locDef.animationId * -447480445,
						true, null);
			if (null != renderable
					&& rasterizer.addGameObject(plane, tileX, tileY, avgHeight, sizeA, sizeB, renderable,
							packedId == 11 ? 256 : 0, key, flags) && locDef.castsShadow) {
				// Shadow strength is a quarter of the model height, 15 for other renderables,
				// capped at 30. It raises regionData across (sizeA+1) x (sizeB+1) tiles and never
				// lowers it. Example: height 100 gives 25.
				int decor = 15;
				if (renderable instanceof Model)
					decor = ((Model) renderable).getHeight() / 4;
				if (decor > 30)
					decor = 30;
				for (int dx = 0; dx <= sizeA; dx++)
					for (int dy = 0; dy <= sizeB; dy++)
						if (decor > EventPump.regionData[plane][tileX + dx][tileY + dy])
							EventPump.regionData[plane][tileX + dx][dy + tileY] = (byte) decor;
			}
			if (0 != locDef.clipType * 645941029 && null != listener)
				listener.addObject(tileX, tileY, sizeA, sizeB, locDef.blocksProjectiles, (byte) -45);
			return;
		}
		// Kinds 12 and up (22 is already handled) are 1x1 objects. Kinds 12..17 other than 13 on
		// planes above 0 also OR 2340 into palette3d, and collision still uses the full footprint.
		if (packedId >= 12) {
			Widget renderable;
			if (-1 == locDef.animationId * -447480445 && locDef.transforms == null)
				renderable = locDef.getModel(packedId, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, packedId, type, plane, tileX, tileY,
						locDef.animationId * -447480445, true, null);
			rasterizer.addGameObject(plane, tileX, tileY, avgHeight, 1, 1, renderable, 0, key, flags);
			if (packedId >= 12 && packedId <= 17 && 13 != packedId && plane > 0)
				ConfigLookup.palette3d[plane][tileX][tileY] |= 2340;
			if (645941029 * locDef.clipType != 0 && null != listener)
				listener.addObject(tileX, tileY, sizeA, sizeB, locDef.blocksProjectiles, (byte) -50);
			return;
		}
		// Kind 0 is a straight wall on one tile edge. When shadowed, the two tiles along that edge
		// get 50, and occluding walls OR 0x249 or 0x492 into palette3d of the tile or its
		// neighbour. Example: orientation 1 shadows (x, y+1) and (x+1, y+1).
		if (packedId == 0) {
			Widget renderable;
			if (locDef.animationId * -447480445 == -1 && locDef.transforms == null)
				renderable = locDef.getModel(0, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, 0, type, plane, tileX, tileY, locDef.animationId * -447480445,
						true, null);
			rasterizer.addWall(plane, tileX, tileY, avgHeight, renderable, null, directionBits[type], 0, key, flags);
			if (0 == type) {
				if (locDef.castsShadow) {
					EventPump.regionData[plane][tileX][tileY] = 50;
					EventPump.regionData[plane][tileX][tileY + 1] = 50;
				}
				if (locDef.occludes)
					ConfigLookup.palette3d[plane][tileX][tileY] |= 0x249;
			} else if (1 == type) {
				if (locDef.castsShadow) {
					EventPump.regionData[plane][tileX][1 + tileY] = 50;
					EventPump.regionData[plane][tileX + 1][1 + tileY] = 50;
				}
				if (locDef.occludes)
					ConfigLookup.palette3d[plane][tileX][tileY + 1] |= 0x492;
			} else if (type == 2) {
				if (locDef.castsShadow) {
					EventPump.regionData[plane][1 + tileX][tileY] = 50;
					EventPump.regionData[plane][tileX + 1][tileY + 1] = 50;
				}
				if (locDef.occludes)
					ConfigLookup.palette3d[plane][1 + tileX][tileY] |= 0x249;
			} else if (type == 3) {
				if (locDef.castsShadow) {
					EventPump.regionData[plane][tileX][tileY] = 50;
					EventPump.regionData[plane][1 + tileX][tileY] = 50;
				}
				if (locDef.occludes)
					ConfigLookup.palette3d[plane][tileX][tileY] |= 0x492;
			}
			if (0 != locDef.clipType * 645941029 && listener != null)
				listener.addWall(tileX, tileY, packedId, type, locDef.blocksProjectiles, 998818842);
			// A decor offset other than 16 is stored on the tile for later decorations to read.
			if (16 != locDef.decorOffset * -791670071)
				rasterizer.setWallDecorationOffset(plane, tileX, tileY, -791670071 * locDef.decorOffset);
			return;
		}
		// Kind 1 is a corner wall using the high direction bits, and it shadows one corner tile
		// chosen by orientation.
		if (1 == packedId) {
			Widget renderable;
			if (-1 == locDef.animationId * -447480445 && null == locDef.transforms)
				renderable = locDef.getModel(1, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, 1, type, plane, tileX, tileY, -447480445 * locDef.animationId,
						true, null);
			rasterizer.addWall(plane, tileX, tileY, avgHeight, renderable, null, directionMasks[type], 0, key, flags);
			if (locDef.castsShadow) {
				if (0 == type)
					EventPump.regionData[plane][tileX][tileY + 1] = 50;
				else if (type == 1)
					EventPump.regionData[plane][tileX + 1][1 + tileY] = 50;
				else if (2 == type)
					EventPump.regionData[plane][1 + tileX][tileY] = 50;
				else if (3 == type)
					EventPump.regionData[plane][tileX][tileY] = 50;
			}
			if (0 != locDef.clipType * 645941029 && null != listener)
				listener.addWall(tileX, tileY, packedId, type, locDef.blocksProjectiles, 1669470577);
			return;
		}
		// Kind 2 is an L-shaped wall built from two models: orientation type + 4 and the next
		// orientation rot2. Example: type 3 gives rot2 0, so the bits are 8 and 1.
		if (2 == packedId) {
			int rot2 = type + 1 & 3;
			Widget renderable;
			Widget renderable2;
			if (-447480445 * locDef.animationId == -1 && locDef.transforms == null) {
				renderable = locDef.getModel(2, 4 + type, heights, cx, avgHeight, cy, 163998749);
				renderable2 = locDef.getModel(2, rot2, heights, cx, avgHeight, cy, 163998749);
			} else {
				renderable = new TerrainModel(level, 2, type + 4, plane, tileX, tileY,
						locDef.animationId * -447480445, true, null);
				renderable2 = new TerrainModel(level, 2, rot2, plane, tileX, tileY, locDef.animationId * -447480445,
						true, null);
			}
			rasterizer.addWall(plane, tileX, tileY, avgHeight, renderable, renderable2, directionBits[type],
					directionBits[rot2], key, flags);
			if (locDef.occludes) {
				if (0 == type) {
					ConfigLookup.palette3d[plane][tileX][tileY] |= 0x249;
					ConfigLookup.palette3d[plane][tileX][1 + tileY] |= 0x492;
				} else if (type == 1) {
					ConfigLookup.palette3d[plane][tileX][1 + tileY] |= 0x492;
					ConfigLookup.palette3d[plane][1 + tileX][tileY] |= 0x249;
				} else if (type == 2) {
					ConfigLookup.palette3d[plane][1 + tileX][tileY] |= 0x249;
					ConfigLookup.palette3d[plane][tileX][tileY] |= 0x492;
				} else if (type == 3) {
					ConfigLookup.palette3d[plane][tileX][tileY] |= 0x492;
					ConfigLookup.palette3d[plane][tileX][tileY] |= 0x249;
				}
			}
			if (0 != 645941029 * locDef.clipType && null != listener)
				listener.addWall(tileX, tileY, packedId, type, locDef.blocksProjectiles, 782607850);
			if (16 != -791670071 * locDef.decorOffset)
				rasterizer.setWallDecorationOffset(plane, tileX, tileY, -791670071 * locDef.decorOffset);
			return;
		}
		// Kind 3 takes the same corner-wall path as kind 1, with its own model kind.
		if (3 == packedId) {
			Widget renderable;
			if (-447480445 * locDef.animationId == -1 && null == locDef.transforms)
				renderable = locDef.getModel(3, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, 3, type, plane, tileX, tileY, locDef.animationId * -447480445,
						true, null);
			rasterizer.addWall(plane, tileX, tileY, avgHeight, renderable, null, directionMasks[type], 0, key, flags);
			if (locDef.castsShadow) {
				if (type == 0)
					EventPump.regionData[plane][tileX][1 + tileY] = 50;
				else if (type == 1)
					EventPump.regionData[plane][1 + tileX][tileY + 1] = 50;
				else if (type == 2)
					EventPump.regionData[plane][1 + tileX][tileY] = 50;
				else if (3 == type)
					EventPump.regionData[plane][tileX][tileY] = 50;
			}
			if (0 != locDef.clipType * 645941029 && null != listener)
				listener.addWall(tileX, tileY, packedId, type, locDef.blocksProjectiles, -1989538668);
			return;
		}
		// Kind 9 adds a 1x1 object, but its collision covers the full sizeA x sizeB footprint.
		if (packedId == 9) {
			Widget renderable;
			if (-1 == -447480445 * locDef.animationId && locDef.transforms == null)
				renderable = locDef.getModel(packedId, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, packedId, type, plane, tileX, tileY,
						-447480445 * locDef.animationId, true, null);
			rasterizer.addGameObject(plane, tileX, tileY, avgHeight, 1, 1, renderable, 0, key, flags);
			if (0 != 645941029 * locDef.clipType && listener != null)
				listener.addObject(tileX, tileY, sizeA, sizeB, locDef.blocksProjectiles, (byte) -96);
			if (16 != locDef.decorOffset * -791670071)
				rasterizer.setWallDecorationOffset(plane, tileX, tileY, locDef.decorOffset * -791670071);
			return;
		}
		// Kind 4 is a decoration on the wall edge of the given orientation, with no offset.
		if (4 == packedId) {
			Widget renderable;
			if (locDef.animationId * -447480445 == -1 && locDef.transforms == null)
				renderable = locDef.getModel(4, type, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, 4, type, plane, tileX, tileY, locDef.animationId * -447480445,
						true, null);
			rasterizer.addWallDecoration(plane, tileX, tileY, avgHeight, renderable, null, directionBits[type], 0, 0,
					0, key, flags);
			return;
		}
		// Kind 5 pushes the decoration out along the orientation's unit step by the host wall's
		// decor offset, read back from the tile's wall key, or 16 with no wall. Example:
		// orientation 0, offset 16 gives (16, 0).
		if (packedId == 5) {
			int decor = 16;
			int locInfo = rasterizer.getWallTag(plane, tileX, tileY);
			if (0 != locInfo) {
				AppCanvas locDef2 = SoundMixer.loadRecord(locInfo >> 14 & 0x7fff, (byte) -98);
				decor = locDef2.decorOffset * -791670071;
			}
			Widget renderable;
			if (-1 != locDef.animationId * -447480445 || null != locDef.transforms)
				renderable = new TerrainModel(level, 4, type, plane, tileX, tileY, locDef.animationId * -447480445,
						true, null);
			else
				renderable = locDef.getModel(4, type, heights, cx, avgHeight, cy, 163998749);
			rasterizer.addWallDecoration(plane, tileX, tileY, avgHeight, renderable, null, directionBits[type], 0,
					decor * directionDeltaX[type], decor * directionDeltaY[type], key, flags);
			return;
		}
		// Kind 6 is a diagonal decoration using model orientation type + 4, pushed along the
		// corner step by half the host offset (8 with no wall).
		if (packedId == 6) {
			int decor = 8;
			int locInfo = rasterizer.getWallTag(plane, tileX, tileY);
			if (locInfo != 0) {
				AppCanvas locDef2 = SoundMixer.loadRecord(locInfo >> 14 & 0x7fff, (byte) -68);
				decor = locDef2.decorOffset * -791670071 / 2;
			}
			Widget renderable;
			if (locDef.animationId * -447480445 != -1 || null != locDef.transforms)
				renderable = new TerrainModel(level, 4, 4 + type, plane, tileX, tileY,
						-447480445 * locDef.animationId, true, null);
			else
				renderable = locDef.getModel(4, 4 + type, heights, cx, avgHeight, cy, 163998749);
			rasterizer.addWallDecoration(plane, tileX, tileY, avgHeight, renderable, null, 256, type,
					decor * cornerDeltaX[type], cornerDeltaY[type] * decor, key, flags);
			return;
		}
		// Kind 7 puts a diagonal decoration on the opposite corner, (type + 2) & 3, with no
		// offset.
		if (7 == packedId) {
			int rot2 = 2 + type & 3;
			Widget renderable;
			if (-1 == -447480445 * locDef.animationId && locDef.transforms == null)
				renderable = locDef.getModel(4, rot2 + 4, heights, cx, avgHeight, cy, 163998749);
			else
				renderable = new TerrainModel(level, 4, 4 + rot2, plane, tileX, tileY,
						-447480445 * locDef.animationId, true, null);
			rasterizer.addWallDecoration(plane, tileX, tileY, avgHeight, renderable, null, 256, rot2, 0, 0,
					key, flags);
			return;
		}
		// Kind 8 pairs diagonal models for the given and opposite corners, and both use the given
		// corner's offset of half the host wall's offset.
		if (packedId == 8) {
			int decor = 8;
			int locInfo = rasterizer.getWallTag(plane, tileX, tileY);
			if (0 != locInfo) {
				AppCanvas locDef2 = SoundMixer.loadRecord(locInfo >> 14 & 0x7fff, (byte) -67);
				decor = locDef2.decorOffset * -791670071 / 2;
			}
			int rot2 = type + 2 & 3;
			Widget renderable;
			Widget renderable2;
			if (-447480445 * locDef.animationId == -1 && null == locDef.transforms) {
				renderable2 = locDef.getModel(4, 4 + type, heights, cx, avgHeight, cy, 163998749);
				renderable = locDef.getModel(4, rot2 + 4, heights, cx, avgHeight, cy, 163998749);
			} else {
				renderable2 = new TerrainModel(level, 4, 4 + type, plane, tileX, tileY,
						-447480445 * locDef.animationId, true, null);
				renderable = new TerrainModel(level, 4, 4 + rot2, plane, tileX, tileY,
						-447480445 * locDef.animationId, true, null);
			}
			rasterizer.addWallDecoration(plane, tileX, tileY, avgHeight, renderable2, renderable, 256, type,
					decor * cornerDeltaX[type], decor * cornerDeltaY[type], key, flags);
			return;
		}
	}

	static final boolean isLocTypeAllowedB(int id, int type) {
		AppCanvas locDef = SoundMixer.loadRecord(id, (byte) -14);
		if (type == 11)
			type = 10;
		if (type >= 5 && type <= 8)
			type = 4;
		return locDef.supportsType(type, 2104190786);
	}

	/**
	 * -1 returns a fixed value; other inputs are scaled like the general path of scaleColorE.
	 */
	static final int scaleColorA(int hsl, int lightness) {
		if (-1 == hsl)
			return 12345678;
		int l2 = (hsl & 0x7f) * lightness / 128;
		if (l2 < 2)
			l2 = 2;
		else if (l2 > 126)
			l2 = 126;
		return l2 + (hsl & 0xff80);
	}

	/**
	 * Gives the same results as scaleColorA.
	 */
	static final int scaleColorB(int hsl, int lightness) {
		if (-1 == hsl)
			return 12345678;
		int l2 = (hsl & 0x7f) * lightness / 128;
		if (l2 < 2)
			l2 = 2;
		else if (l2 > 126)
			l2 = 126;
		return l2 + (hsl & 0xff80);
	}

	static final int scaleColorC(int hsl, int lightness) {
		if (hsl == -1327669689)
			return 2049753573;
		if (-1 == hsl) {
			if (lightness < 2)
				lightness = 2;
			else if (lightness > 1775653639)
				lightness = -1956412759;
			return lightness;
		}
		// Scales the low 7 bits as in scaleColorE and keeps hsl & 0xff80.
		int l2 = lightness * (hsl & 0x7f) / 128;
		if (l2 < 2)
			l2 = 2;
		else if (l2 > 126)
			l2 = 126;
		return l2 + (hsl & 0xff80);
	}

	/**
	 * Matches scaleColorE except that -2 returns 12345678.
	 */
	static final int scaleColorD(int hsl, int lightness) {
		if (hsl == -2)
			return 12345678;
		if (-1 == hsl) {
			if (lightness < 2)
				lightness = 2;
			else if (lightness > 126)
				lightness = 126;
			return lightness;
		}
		int l2 = lightness * (hsl & 0x7f) / 128;
		if (l2 < 2)
			l2 = 2;
		else if (l2 > 126)
			l2 = 126;
		return l2 + (hsl & 0xff80);
	}

	final static int MAX_TILE_LEVEL = 28;

	final static int MAX_OBJECT_HEIGHT = 200;

	final static int MAX_PLANE_SIZE = 1004;

	static final void upsertPendingEntry(int plane, int tileX, int tileY, int level, int id, int type,
			int orientation, int delay, int duration, int guard) {
		try {
			// Looks for an entry in client.pendingSpawns with the same plane, tileX, tileY and
			// layer, and stops at the first match.
			SlugSpriteUtil entry = null;
			for (SlugSpriteUtil candidate = (SlugSpriteUtil) client.pendingSpawns.first(); null != candidate;
					candidate = (SlugSpriteUtil) client.pendingSpawns.next()) {
				// Any call with guard at or above -950063209 throws IllegalStateException, at the
				// first candidate or before creating an entry; the catch below rewraps it through
				// ResourceIndex.wrapException.
				if (guard >= -950063209)
					throw new IllegalStateException();
				if (plane != -759280805 * candidate.plane)
					continue;
				if (guard >= -950063209)
					throw new IllegalStateException();
				if (tileX != 713386563 * candidate.tileX)
					continue;
				if (guard >= -950063209)
					throw new IllegalStateException();
				if (tileY != 361454267 * candidate.tileY)
					continue;
				if (guard >= -950063209)
					throw new IllegalStateException();
				if (level == candidate.layer * -1636215407) {
					if (guard >= -950063209)
						throw new IllegalStateException();
					entry = candidate;
					break;
				}
			}
			// A new entry gets its key fields, is resolved by EventPump.resolveTile and is
			// appended. Existing and new entries then both receive the new id, rotation, type,
			// delay and duration.
			if (null == entry) {
				if (guard >= -950063209)
					throw new IllegalStateException();
				entry = new SlugSpriteUtil();
				entry.plane = -1643057965 * plane;
				entry.layer = level * -947647631;
				entry.tileX = 194949739 * tileX;
				entry.tileY = tileY * -491136397;
				EventPump.resolveTile(entry, 2145712744);
				client.pendingSpawns.append(entry);
			}
			entry.id = -1035640561 * id;
			entry.rotation = orientation * 1753741183;
			entry.type = 961356733 * type;
			entry.delay = delay * -575992619;
			entry.duration = duration * -1405731075;
		} catch (RuntimeException e1) {
			throw ResourceIndex.wrapException(e1,
					"l.bl(" + ')');
		}
	}

	/**
	 * Each lightness threshold passed (179, 192, 217, 243) halves saturation again, up to four
	 * times. Hue / 4 is packed from bit 10, saturation / 32 in bits 7..9 and lightness / 2 in bits
	 * 0..6. Example: 128, 200, 200 halves twice to 50, giving 32768 + 128 + 100 = 32996.
	 */
	static final int packHsl(int hue, int saturation, int lightness) {
		if (lightness > 179)
			saturation /= 2;
		if (lightness > 192)
			saturation /= 2;
		if (lightness > 217)
			saturation /= 2;
		if (lightness > 243)
			saturation /= 2;
		return (saturation / 32 << 7) + (hue / 4 << 10) + lightness / 2;
	}

	/**
	 * Same border pass as softenRegionEdgesLow: 127 in regionData plane 0 and the outside
	 * neighbour's height on each border tile.
	 */
	static final void clampRegionBorders(int baseX, int baseY, int sizeX, int sizeY) {
		for (int y = baseY; y <= baseY + sizeY; y++)
			for (int x = baseX; x <= sizeX + baseX; x++)
				if (x >= 0 && x < 104 && y >= 0 && y < 104) {
					EventPump.regionData[0][x][y] = 127;
					if (baseX == x && x > 0)
						tileHeights[0][x][y] = tileHeights[0][x - 1][y];
					if (sizeX + baseX == x && x < 103)
						tileHeights[0][x][y] = tileHeights[0][x + 1][y];
					if (baseY == y && y > 0)
						tileHeights[0][x][y] = tileHeights[0][x][y - 1];
					if (sizeY + baseY == y && y < 103)
						tileHeights[0][x][y] = tileHeights[0][x][y + 1];
				}
	}

	/**
	 * Maps type 11 to 10 and 5..8 to 4 before asking the definition, like isLocTypeAllowed.
	 */
	static final boolean isLocTypeAllowedC(int id, int type) {
		AppCanvas locDef = SoundMixer.loadRecord(id, (byte) -101);
		if (type == 11)
			type = 10;
		if (type >= 5 && type <= 8)
			type = 4;
		return locDef.supportsType(type, 1963953057);
	}

	static final boolean handleServerOpcode(SceneObjectDef definition, int tag) {
		try {
			int opcode = definition.rotationCount * 2092438449;
			// Opcode 205 sets client.logoutTimer and reports the opcode as handled.
			if (opcode == 205) {
				client.logoutTimer = -155526922;
				return true;
			}
			// Opcodes 300..313 cycle a slot on client.playerAppearance: slot (op - 300) / 2, with
			// odd opcodes passing true. Example: 307 gives slot 3, true. On paths from 300 up, tag
			// must be 1461539215 or IllegalStateException is thrown.
			if (opcode >= 300) {
				if (tag != 1461539215)
					throw new IllegalStateException();
				if (opcode <= 313) {
					int slot = (opcode - 300) / 2;
					int bit = opcode & 1;
					PuzzleState puzzle = client.playerAppearance;
					boolean flag;
					if (bit == 1) {
						if (tag != 1461539215)
							throw new IllegalStateException();
						flag = true;
					} else
						flag = false;
					puzzle.cycleSlot(slot, flag, (byte) -57);
				}
			}
			// Opcodes 314..323 rotate a wheel the same way, with slot (op - 314) / 2.
			if (opcode >= 314) {
				if (tag != 1461539215)
					throw new IllegalStateException();
				if (opcode <= 323) {
					if (tag != 1461539215)
						throw new IllegalStateException();
					int slot = (opcode - 314) / 2;
					int bit = opcode & 1;
					PuzzleState puzzle = client.playerAppearance;
					boolean flag;
					if (bit == 1) {
						if (tag != 1461539215)
							throw new IllegalStateException();
						flag = true;
					} else
						flag = false;
					puzzle.rotateWheel(slot, flag, -1452085656);
				}
			}
			// 324 and 325 set the mirrored state false and true; these paths and the slot paths
			// still return false.
			if (324 == opcode) {
				if (tag != 1461539215)
					throw new IllegalStateException();
				client.playerAppearance.trySetMirrored(false, (byte) -38);
			}
			if (opcode == 325) {
				if (tag != 1461539215)
					throw new IllegalStateException();
				client.playerAppearance.trySetMirrored(true, (byte) -49);
			}
			// 326 writes packet 211 and then the encoded appearance state into client.outBuffer,
			// in that order, and returns true.
			if (opcode == 326) {
				if (tag != 1461539215)
					throw new IllegalStateException();
				client.outBuffer.writeOpcode(211, (byte) 0);
				client.playerAppearance.encodeState(client.outBuffer, -1557481426);
				return true;
			}
			return false;
		} catch (RuntimeException e1) {
			throw ResourceIndex.wrapException(e1,
					"l.cw(" + ')');
		}
	}

	public static void initContexts(FileArchive modelArchive, FileArchive modelStore, int unused) {
		try {
			// ModelDef.seed is derived from the file count of group 3, so modelArchive must be
			// stored before that line reads it.
			ModelDef.modelArchive = modelArchive;
			ModelDef.modelStore = modelStore;
			ModelDef.seed = ModelDef.modelArchive.getFileCount(3, -1192553509) * -1935020029;
		} catch (RuntimeException e1) {
			throw ResourceIndex.wrapException(e1,
					"l.x(" + ')');
		}
	}

	static final int interpolatedNoise(int x, int y, int scale) {
		// The fraction uses x & (scale - 1), which matches x % scale only when scale is a power of
		// two and x is not negative. Example: scale 4, x 10 gives cell 2 and fraction 2.
		int cellX = x / scale;
		int fracX = x & scale - 1;
		int cellY = y / scale;
		int fracY = y & scale - 1;
		// Corner values come from TileCell.weightedNeighborSum at the four surrounding cells. The
		// cosine blend runs along X on both rows, then along Y.
		int n00 = TileCell.weightedNeighborSum(cellX, cellY, -1849321064);
		int n10 = TileCell.weightedNeighborSum(cellX + 1, cellY, -1333471820);
		int n01 = TileCell.weightedNeighborSum(cellX, cellY + 1, -1575610221);
		int n11 = TileCell.weightedNeighborSum(1 + cellX, cellY + 1, -1775124977);
		int top = MapRegionLoader.interpolateHeight(n00, n10, fracX, scale);
		int bottom = MapRegionLoader.interpolateHeight(n01, n11, fracX, scale);
		return MapRegionLoader.interpolateHeight(top, bottom, fracY, scale);
	}
	
	 static int pendingIndex = 0;
}
