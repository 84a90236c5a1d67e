import java.awt.Canvas;
import java.awt.Font;

/**
 * Loc (map object) definition, config group 6 (ActiveHandler.source), with a model for each
 * placement type from the models archive (Checksum.source). SoundMixer.loadRecord loads it.
 * Also holds the shell's canvas and font, the interface group flags and archive 12.
 *
 * Opcodes (0 ends): 1 u8 n, n (u16 model, u8 type); 2 name; 5 u8 n, n u16 models (type 10);
 * 14 u8 sizeX; 15 u8 sizeY; 17 no collision, projectiles pass; 18 projectiles pass;
 * 19 u8 interactType; 22 renderMode 1; 23 occludes; 24 u16 animation (65535 none);
 * 27 collision of floor decorations; 28 u8 decorOffset; 29 s8 ambient; 39 s8 contrast;
 * 30-34 actions; 40 u8 n, n (u16 from, u16 to) recolours; 41 the same for textures;
 * 64 casts no shadow; 69 u8 accessMask; 73 alwaysShown; 74 nonInteractive;
 * 77 u16 varbit, u16 varp, u8 n, n + 1 u16 transforms (65535 none); 78 u16 ambient sound,
 * u8 range; 79 u16 min delay, u16 max delay, u8 range, u8 n, n u16 sounds; 82 u16 map function.
 * 83 u16 mapscene (the minimap sprite drawn on the loc's tiles).
 */
public class AppCanvas extends ChainNode {

	static Canvas canvas;
	static Font font;
	static boolean[] loadedGroups;
	static boolean membersWorld;
	/** Archive 12, opened at start-up stage 30. */
	static ResourceRequest mediaArchive;
	static LruCache cache = new LruCache(64);
	/** Model files by id. */
	static LruCache secondaryCache = new LruCache(500);
	/** Lit models by id, type and orientation. */
	static LruCache tertiaryCache = new LruCache(30);
	/** Merged model data by id and type. */
	static LruCache auxiliaryCache = new LruCache(30);

	int id;
	String name = "null";
	int[] models;
	int[] modelTypes;
	int sizeX = -63586709;
	int sizeY = -1495353635;
	int clipType = 592608429 * 2;
	boolean blocksProjectiles = true;
	int interactType = -1278157405 * -1;
	int renderMode;
	boolean occludes;
	int animationId = -1603208917 * -1;
	int decorOffset = 1127655289 * 16;
	int ambient;
	int contrast;
	String[] actions = new String[5];
	short[] recolorFrom;
	short[] recolorTo;
	short[] retextureFrom;
	short[] retextureTo;
	boolean castsShadow = true;
	int accessMask;
	boolean alwaysShown;
	boolean nonInteractive;
	/** Index in the "mapscene" sprites (MapRegionLoader.sceneCollisionData), -1 for none. */
	int mapScene = -1;
	int varbitId = -1;
	int varpId = -1;
	int[] transforms;
	int ambientSoundId = -1042570549 * -1;
	int ambientSoundRange;
	int ambientMinDelay;
	int ambientMaxDelay;
	int[] ambientSoundIds;
	int typeId = -1400445559 * -1;

	/**
	 * The login block's 24 bytes from random.dat (the machine's identifier file), or 24 zero
	 * bytes when the file is missing or short.
	 */
	static void writeDetails(PacketBuffer packet, int guard) {
		byte[] id = new byte[24];
		try {
			CameraZoom.randomDat.setPosition(0L);
			CameraZoom.randomDat.read(id, (byte) 0);
		} catch (Exception e) {
			id = new byte[24];
		}
		packet.writeBytes(id, 0, 24, -1754579903);
	}

	void decode(PacketBuffer buf, byte guard) {
		for (int op = buf.readUByteSimple(-1); op != 0; op = buf.readUByteSimple(-1)) {
			if (op == 1) {
				int n = buf.readUByteSimple(-1);
				models = new int[n];
				modelTypes = new int[n];
				for (int i = 0; i < n; ++i) {
					models[i] = buf.readUShortSmartB((byte) 1);
					modelTypes[i] = buf.readUByteSimple(-1);
				}
			} else if (op == 2) {
				name = buf.readStringNullable();
			} else if (op == 5) {
				int n = buf.readUByteSimple(-1);
				models = new int[n];
				modelTypes = null;
				for (int i = 0; i < n; ++i) {
					models[i] = buf.readUShortSmartB((byte) 1);
				}
			} else if (op == 14) {
				sizeX = -63586709 * buf.readUByteSimple(-1);
			} else if (op == 15) {
				sizeY = -1495353635 * buf.readUByteSimple(-1);
			} else if (op == 17) {
				clipType = 0;
				blocksProjectiles = false;
			} else if (op == 18) {
				blocksProjectiles = false;
			} else if (op == 19) {
				interactType = -1278157405 * buf.readUByteSimple(-1);
			} else if (op == 22) {
				renderMode = -2031032951;
			} else if (op == 23) {
				occludes = true;
			} else if (op == 24) {
				int anim = buf.readUShortSmartB((byte) 1);
				animationId = -1603208917 * (anim == 65535 ? -1 : anim);
			} else if (op == 27) {
				clipType = 592608429;
			} else if (op == 28) {
				decorOffset = 1127655289 * buf.readUByteSimple(-1);
			} else if (op == 29) {
				ambient = buf.readByte((byte) 0);
			} else if (op == 39) {
				contrast = buf.readByte((byte) 0);
			} else if (op >= 30 && op < 35) {
				actions[op - 30] = buf.readStringNullable();
				if (actions[op - 30].equalsIgnoreCase(Clock.HIDDEN_ACTION)) {
					actions[op - 30] = null;
				}
			} else if (op == 40 || op == 41) {
				int n = buf.readUByteSimple(-1);
				short[] from = new short[n];
				short[] to = new short[n];
				for (int i = 0; i < n; ++i) {
					from[i] = (short) buf.readUShortSmartB((byte) 1);
					to[i] = (short) buf.readUShortSmartB((byte) 1);
				}
				if (op == 40) {
					recolorFrom = from;
					recolorTo = to;
				} else {
					retextureFrom = from;
					retextureTo = to;
				}
			} else if (op == 64) {
				castsShadow = false;
			} else if (op == 69) {
				accessMask = 1669492421 * buf.readUByteSimple(-1);
			} else if (op == 73) {
				alwaysShown = true;
			} else if (op == 74) {
				nonInteractive = true;
			} else if (op == 77) {
				varbitId = buf.readUShortSmartB((byte) 1);
				if (varbitId == 65535) {
					varbitId = -1;
				}
				varpId = buf.readUShortSmartB((byte) 1);
				if (varpId == 65535) {
					varpId = -1;
				}
				int n = buf.readUByteSimple(-1);
				transforms = new int[n + 1];
				for (int i = 0; i <= n; ++i) {
					transforms[i] = buf.readUShortSmartB((byte) 1);
					if (transforms[i] == 65535) {
						transforms[i] = -1;
					}
				}
			} else if (op == 78) {
				ambientSoundId = -1042570549 * buf.readUShortSmartB((byte) 1);
				ambientSoundRange = -1685920021 * buf.readUByteSimple(-1);
			} else if (op == 79) {
				ambientMinDelay = -1513568725 * buf.readUShortSmartB((byte) 1);
				ambientMaxDelay = 1549449143 * buf.readUShortSmartB((byte) 1);
				ambientSoundRange = -1685920021 * buf.readUByteSimple(-1);
				int n = buf.readUByteSimple(-1);
				ambientSoundIds = new int[n];
				for (int i = 0; i < n; ++i) {
					ambientSoundIds[i] = buf.readUShortSmartB((byte) 1);
				}
			} else if (op == 82) {
				typeId = -1400445559 * buf.readUShortSmartB((byte) 1);
			} else if (op == 83) {
				mapScene = buf.readUShortSmartB((byte) 1);
			}
		}
	}

	/** An interact type left unset is 1 for a loc with a type-10 model or an action. */
	void postDecode(int guard) {
		if (interactType * 567492107 == -1) {
			boolean interactive = models != null && (modelTypes == null || modelTypes[0] == 10);
			for (int i = 0; i < 5; ++i) {
				interactive |= actions[i] != null;
			}
			interactType = interactive ? -1278157405 : 0;
		}
	}

	/** The loc this multiloc currently shows, by its varbit or varp; null for none. */
	AppCanvas transform(int guard) {
		int index = -1;
		if (varbitId != -1) {
			index = VarpLoader.lookup(varbitId, -459429479);
		} else if (varpId != -1) {
			index = PackedBits.secondaryTable[varpId];
		}
		if (index < 0 || index >= transforms.length || transforms[index] == -1) {
			return null;
		}
		return SoundMixer.loadRecord(transforms[index], (byte) 0);
	}

	/** Whether this loc or one of its transforms has an ambient sound. */
	boolean hasEffects(byte guard) {
		if (transforms == null) {
			return ambientSoundId * -134663453 != -1 || ambientSoundIds != null;
		}
		for (int i = 0; i < transforms.length; ++i) {
			if (transforms[i] != -1) {
				AppCanvas other = SoundMixer.loadRecord(transforms[i], (byte) 0);
				if (other.ambientSoundId * -134663453 != -1 || other.ambientSoundIds != null) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether every model of this loc is in the models archive. */
	boolean modelsReady(short guard) {
		boolean ready = true;
		for (int i = 0; models != null && i < models.length; ++i) {
			ready &= Checksum.source.isFileAvailable(models[i], 0, (byte) 122);
		}
		return ready;
	}

	/** Whether the models of placement type are in the models archive. */
	boolean supportsType(int type, int guard) {
		if (modelTypes == null) {
			return type == 10 && modelsReady((short) 0);
		}
		boolean ready = true;
		for (int i = 0; i < models.length; ++i) {
			if (modelTypes[i] == type) {
				ready &= Checksum.source.isFileAvailable(models[i], 0, (byte) 122);
			}
		}
		return ready;
	}

	/**
	 * The model data of placement type, merged and recoloured; null if not loaded or none. Models
	 * given without types (opcode 5) are of type 10.
	 */
	ModelBuilder getModelData(int type) {
		long key = ((long) (id * -1936464861) << 10) + (modelTypes == null ? 10 : type);
		ModelBuilder data = (ModelBuilder) auxiliaryCache.get(key);
		if (data != null || models == null || modelTypes == null && type != 10) {
			return data;
		}
		ModelBuilder[] parts = new ModelBuilder[models.length];
		int count = 0;
		for (int i = 0; i < models.length; ++i) {
			if (modelTypes != null && modelTypes[i] != type) {
				continue;
			}
			ModelBuilder part = (ModelBuilder) secondaryCache.get(models[i]);
			if (part == null) {
				part = ModelBuilder.load(Checksum.source, models[i], 0);
				if (part == null) {
					return null;
				}
				secondaryCache.put(part, models[i]);
			}
			parts[count++] = part;
		}
		if (count == 0) {
			return null;
		}
		data = count == 1 ? parts[0].copy() : new ModelBuilder(parts, count);
		if (recolorFrom != null) {
			for (int i = 0; i < recolorFrom.length; ++i) {
				data.recolor(recolorFrom[i], recolorTo[i]);
			}
		}
		if (retextureFrom != null) {
			for (int i = 0; i < retextureFrom.length; ++i) {
				data.retexture(retextureFrom[i], retextureTo[i]);
			}
		}
		auxiliaryCache.put(data, key);
		return data;
	}

	/**
	 * The lit model of placement type at orientation, cached; null if none. Orientation 4 + o is
	 * the mirrored model (ModelBuilder.mirror) and o the quarter turns after it.
	 */
	private Model lit(int type, int orientation) {
		long key = ((long) (id * -1936464861) << 10) + ((modelTypes == null ? 10 : type) << 3) + (orientation & 7);
		Model model = (Model) tertiaryCache.get(key);
		if (model == null) {
			ModelBuilder data = getModelData(type);
			if (data == null) {
				return null;
			}
			if ((orientation & 4) != 0) {
				data = data.copy();
				data.mirror();
			}
			model = data.light(64 + ambient, 768 + contrast * 5, -50, -10, -50);
			if ((orientation & 3) != 0) {
				model = model.copy(true);
				for (int turn = 0; turn < (orientation & 3); ++turn) {
					model.rotate90();
				}
			}
			tertiaryCache.put(model, key);
		}
		return model;
	}

	/**
	 * The model placed at (x, y) in the scene at height: each vertex is moved up or down by the
	 * ground under it (heights at the tile corners, interpolated) less height. A shared model is
	 * copied before a vertex moves.
	 */
	private static Model fit(Model model, boolean shared, int[][] heights, int x, int height, int y) {
		for (int v = 0; v < model.vertexCount; ++v) {
			int groundX = x + model.verticesX[v];
			int groundY = y + model.verticesZ[v];
			int tileX = groundX >> 7;
			int tileY = groundY >> 7;
			if (groundX < 0 || groundY < 0 || tileX + 1 >= heights.length || tileY + 1 >= heights[tileX].length) {
				continue;
			}
			int fracX = groundX & 127;
			int fracY = groundY & 127;
			int south = heights[tileX][tileY] * (128 - fracX) + heights[tileX + 1][tileY] * fracX >> 7;
			int north = heights[tileX][tileY + 1] * (128 - fracX) + heights[tileX + 1][tileY + 1] * fracX >> 7;
			int rise = (south * (128 - fracY) + north * fracY >> 7) - height;
			if (rise != 0) {
				if (shared) {
					model = model.copy(true);
					shared = false;
				}
				model.verticesY[v] += rise;
			}
		}
		return model;
	}

	/** The lit model of placement type at orientation, fitted to heights around (x, y). */
	Model getModel(int type, int orientation, int[][] heights, int x, int height, int y, int guard) {
		Model model = lit(type, orientation);
		return model == null ? null : fit(model, true, heights, x, height, y);
	}

	/**
	 * The model as getModel gives it, posed at frame of seq when seq is not null: the lit
	 * (mirrored) model is posed before its quarter turns, then fitted to the ground.
	 */
	Model toModel(int type, int orientation, int[][] heights, int x, int height, int y, Animation seq, int frame, int guard) {
		if (seq == null) {
			return getModel(type, orientation, heights, x, height, y, guard);
		}
		Model model = lit(type, orientation & 4);
		if (model == null) {
			return null;
		}
		model = seq.apply(model, frame, 0);
		for (int turn = 0; turn < (orientation & 3); ++turn) {
			model.rotate90();
		}
		return fit(model, false, heights, x, height, y);
	}
}
