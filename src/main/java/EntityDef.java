/*
 * Holds one entity definition decoded from an opcode stream and turns it into models. Each decode
 * loop reads opcode bytes until a zero and hands each one to decodeOpcode, which fills the fields
 * below. The ModelBuilder methods assemble alternateModelIds, and the animated getters assemble
 * modelIds, through the static modelArchive, applying recolour and retexture pairs on the way. The
 * animated getters also cache the scaled result in modelCache. When configIds is set, every build
 * method first redirects to another definition chosen by a varbit or varp lookup. The static
 * updateLoadingState routine, which steps client.loadStage through the startup sequence, calls
 * setArchives once the config archive is ready, and that call must precede any model building.
 */
import java.io.IOException;

/**
 * Instances start from the field defaults below and change only through the decode methods.
 * CacheSession.loadConfig returns this type when a definition redirects to another one.
 */
public class EntityDef extends ChainNode {

	/**
	 * Created with capacity 64 in the static block. In this file it is only ever cleared, always
	 * together with modelCache.
	 */
	static LruCache instanceCache;
	/**
	 * Created with capacity 50. It holds scaled but unanimated models built from modelIds, keyed
	 * by the cacheKey product. Each animated getter reads it before touching the archive and puts
	 * its result after scaleBuild.
	 */
	static LruCache modelCache;

	public String name = "null";
	/**
	 * Five slots, filled by opcodes 30 to 34 at index opcode - 30. A slot is reset to null when
	 * its decoded string equals Clock.HIDDEN_ACTION, ignoring case.
	 */
	public String[] actions = new String[5];
	public int size = -1209278493;
	public int clipType = -1862799317;
	public boolean clipped = true;
	public int mapSizeX = 1469517167;
	public int sizeY = -1174242997;
	public boolean solid = true;
	public int height = 1752094187;
	public int ambient = 1240930713;
	int contrast = 1652842624;
	int shadow = -1113164160;
	public int sizeRatio = 2036094485;
	public int ambientSpread = -2092468923;
	public int mapIcon = 1884843351;
	/**
	 * Filled by opcode 60 and read only by the methods that return a ModelBuilder. The animated
	 * getters use modelIds instead.
	 */
	int[] alternateModelIds;
	/**
	 * Filled by opcode 106 with count + 1 entries, where a stream value of 65535 is stored as -1.
	 * When it is non-null, every build method redirects through resolveMultiLoc instead of
	 * building this definition's own models.
	 */
	public int[] configIds;
	/**
	 * Reset to this initial value when opcode 106 reads 65535 for it. The resolve methods consult
	 * it first and fall back to varpId only when its product equals -1.
	 */
	int varbitId = 2049037697;
	int varpId = 631639025;
	/**
	 * Parallel to recolorTo, and opcode 40 allocates both with the same count. The build loops run
	 * over recolorFrom.length and index recolorTo with the same counter, so the two arrays must
	 * stay the same length.
	 */
	short[] recolorFrom;
	short[] recolorTo;
	/**
	 * Parallel to retextureTo, allocated together by opcode 41 and walked with one index in the
	 * same way as the recolour pair.
	 */
	short[] retextureFrom;
	short[] retextureTo;
	public boolean occludes = true;
	public int mapFunction = -1051784961;
	public int animation = 1744420064;
	public boolean castsShadow = false;
	/**
	 * Signed bytes read by opcodes 100 and 101, defaulting to 0. They are added to the base values
	 * 64 and 850 passed to scaleBuild when a model is cached.
	 */
	int scaleX = 0;
	int scaleZ = 0;
	/**
	 * Source of the modelCache key, which is this value times a constant. Definitions whose
	 * products match share one cached model.
	 */
	public int cacheKey;
	static FileArchive spriteArchive;
	/**
	 * Every build method calls isFileAvailable and loadModel on this archive, so one of the
	 * setArchives variants must run before any model is built.
	 */
	static FileArchive modelArchive;
	/**
	 * Filled by opcode 1. The animated getters read its length without a null check whenever
	 * modelCache has no entry for this definition.
	 */
	int[] modelIds;
	/**
	 * 151 entries, filled during loading stage 80 with each row's first transparent column of the
	 * map background, measured from column 25.
	 */
	static int[] mapEdgeOffsets;
	/**
	 * Loaded by name "scrollbar" during loading stage 80 and counted as one of the 14 sprite sets
	 * there.
	 */
	static IndexedBitmap[] scrollbarSprites;
	static FrameBuffer spritePool;
	public static ClientContext clientContext;
	/**
	 * 150 is the highest index stage 80 writes into mapEdgeOffsets, since the rows it scans run
	 * from 5 to 155 and are stored at row - 5.
	 */
	public static final int MAP_EDGE_LIMIT = 150;

	static {
		instanceCache = new LruCache(64);
		modelCache = new LruCache(50);
	}

	/**
	 * Leaves every field at its default. Callers then fill the definition through one of the
	 * decode loops.
	 */
	EntityDef() {
	}

	/**
	 * Reads the payload of one opcode and stores it. Opcodes it does not recognise read nothing,
	 * so the next byte in the stream is taken as the next opcode. The guard checks throw
	 * IllegalStateException, or return early, only when guard is 639549395 or less. The decode
	 * loops in this file pass 894646015, 651277917, 1682340785 and 1614253963, all above that
	 * bound, so none of these checks fires on those paths. Any RuntimeException is rethrown
	 * through ResourceIndex.wrapException.
	 */
	void decodeOpcode(PacketBuffer buffer, int opcode, int guard) {
		try {
			if (1 == opcode) {
				// The count is one unsigned byte, so a model list holds at most 255 ids. Each id
				// is then read with readUShortSmartB.
				int count = buffer.readUByteSimple(-1582219867);
				this.modelIds = new int[count];
				for (int index = 0; index < count; ++index) {
					// An early return here would leave the rest of modelIds at 0, because the
					// array is allocated before the loop.
					if (guard <= 639549395) {
						return;
					}
					this.modelIds[index] = buffer.readUShortSmartB((byte) 1);
				}

			} else if (2 == opcode) {
				if (guard <= 639549395) {
					throw new IllegalStateException();
				}
				this.name = buffer.readStringNullable();

			} else if (opcode == 12) {
				if (guard <= 639549395) {
					throw new IllegalStateException();
				}
				this.size = buffer.readUByteSimple(-280835601) * -1209278493;

			} else if (opcode == 13) {
				if (guard <= 639549395) {
					throw new IllegalStateException();
				}
				this.mapSizeX = buffer.readUShortSmartB((byte) 1) * -1469517167;

			} else if (14 == opcode) {
				if (guard <= 639549395) {
					throw new IllegalStateException();
				}
				this.sizeY = buffer.readUShortSmartB((byte) 1) * 1174242997;

			} else if (15 == opcode) {
				if (guard <= 639549395) {
					return;
				}
				this.height = buffer.readUShortSmartB((byte) 1) * -1752094187;

			} else if (opcode == 16) {
				if (guard <= 639549395) {
					throw new IllegalStateException();
				}
				this.clipType = buffer.readUShortSmartB((byte) 1) * 1862799317;

			} else if (17 == opcode) {
				if (guard <= 639549395) {
					throw new IllegalStateException();
				}
				// Opcode 17 reads four values in a fixed order. Its first value overwrites sizeY
				// just as opcode 14 does, so whichever of the two opcodes comes later in the
				// stream wins.
				this.sizeY = buffer.readUShortSmartB((byte) 1) * 1174242997;
				this.ambient = buffer.readUShortSmartB((byte) 1) * -1240930713;
				this.sizeRatio = buffer.readUShortSmartB((byte) 1) * -2036094485;
				this.ambientSpread = buffer.readUShortSmartB((byte) 1) * 2092468923;

			} else {
				// Opcodes 30 to 34 are handled here and return at once. Opcodes 35 to 39 fall
				// through to the checks below, match none of them and consume no bytes.
				if (opcode >= 30) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					if (opcode < 35) {
						if (guard <= 639549395) {
							throw new IllegalStateException();
						}
						this.actions[opcode - 30] = buffer.readStringNullable();
						if (this.actions[opcode - 30].equalsIgnoreCase(Clock.HIDDEN_ACTION)) {
							if (guard <= 639549395) {
								throw new IllegalStateException();
							}
							this.actions[opcode - 30] = null;
						}
						// This return skips the rest of the opcode chain, which is only reached
						// for opcodes outside 30 to 34.
						return;
					}
				}

				if (40 == opcode) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					int count = buffer.readUByteSimple(-871590270);
					// Both arrays are allocated from the same count before any pair is read, so
					// the two lengths always agree.
					this.recolorFrom = new short[count];
					this.recolorTo = new short[count];
					for (int index = 0; index < count; ++index) {
						this.recolorFrom[index] = (short) buffer.readUShortSmartB((byte) 1);
						this.recolorTo[index] = (short) buffer.readUShortSmartB((byte) 1);
					}

				} else if (opcode == 41) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					int count = buffer.readUByteSimple(1954452286);
					this.retextureFrom = new short[count];
					this.retextureTo = new short[count];
					for (int index = 0; index < count; ++index) {
						if (guard <= 639549395) {
							return;
						}
						this.retextureFrom[index] = (short) buffer.readUShortSmartB((byte) 1);
						this.retextureTo[index] = (short) buffer.readUShortSmartB((byte) 1);
					}

				} else if (opcode == 60) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					int count = buffer.readUByteSimple(-817523516);
					this.alternateModelIds = new int[count];
					for (int index = 0; index < count; ++index) {
						if (guard <= 639549395) {
							throw new IllegalStateException();
						}
						this.alternateModelIds[index] = buffer.readUShortSmartB((byte) 1);
					}

				} else if (93 == opcode) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					// Opcodes 93, 99, 107 and 109 carry no payload and only flip a flag away from
					// its default.
					this.solid = false;

				} else if (opcode == 95) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					this.mapFunction = buffer.readUShortSmartB((byte) 1) * 1051784961;

				} else if (opcode == 97) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					this.contrast = buffer.readUShortSmartB((byte) 1) * 516229313;

				} else if (98 == opcode) {
					this.shadow = buffer.readUShortSmartB((byte) 1) * 1232817389;

				} else if (opcode == 99) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					this.castsShadow = true;

				} else if (100 == opcode) {
					// Opcodes 100 and 101 read a signed byte, so the scale offsets can be
					// negative.
					this.scaleX = buffer.readByte((byte) -31) * -2033970013;

				} else if (opcode == 101) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					this.scaleZ = buffer.readByte((byte) -1) * 1757456639;

				} else if (opcode == 102) {
					if (guard <= 639549395) {
						throw new IllegalStateException();
					}
					this.mapIcon = buffer.readUShortSmartB((byte) 1) * -1884843351;

				} else if (103 == opcode) {
					if (guard <= 639549395) {
						return;
					}
					this.animation = buffer.readUShortSmartB((byte) 1) * -1287664153;

				} else if (106 == opcode) {
					// The opcode 106 layout is a varbit short, a varp short, a count byte and then
					// count + 1 config shorts. For example, a count of 2 gives three entries, and
					// any entry read as 65535 is stored as -1.
					this.varbitId = buffer.readUShortSmartB((byte) 1) * -2049037697;
					// The product 1332974975 * varbitId is the same one that resolveMultiLoc tests
					// against -1. When the raw value matches 65535, the field is reset to its
					// initial value instead.
					if (65535 == 1332974975 * this.varbitId) {
						if (guard <= 639549395) {
							throw new IllegalStateException();
						}
						this.varbitId = 2049037697;
					}

					this.varpId = buffer.readUShortSmartB((byte) 1) * -631639025;
					if (65535 == -1360364817 * this.varpId) {
						if (guard <= 639549395) {
							throw new IllegalStateException();
						}
						this.varpId = 631639025;
					}

					int count = buffer.readUByteSimple(-681181442);
					// The array is one longer than the count byte, and the loop bound uses <=, so
					// a count of 0 still reads one entry.
					this.configIds = new int[count + 1];
					for (int index = 0; index <= count; ++index) {
						if (guard <= 639549395) {
							throw new IllegalStateException();
						}
						this.configIds[index] = buffer.readUShortSmartB((byte) 1);
						if (this.configIds[index] == 65535) {
							if (guard <= 639549395) {
								throw new IllegalStateException();
							}
							this.configIds[index] = -1;
						}
					}

				} else if (opcode == 107) {
					if (guard <= 639549395) {
						return;
					}
					this.occludes = false;

				} else if (opcode == 109) {
					if (guard <= 639549395) {
						return;
					}
					this.clipped = false;
				}
			}
		} catch (RuntimeException e) {
			// Only RuntimeException is wrapped, tagged with a fixed label string; checked
			// exceptions cannot arise in this method.
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.q(").append(')').toString());
		}
	}

	/**
	 * Stage 70 of updateLoadingState calls this with ClientCommands.pendingSink and Game.lock, so
	 * models are then read from Game.lock.
	 */
	public static void setArchives(FileArchive spriteArchive, FileArchive modelArchive) {
		EntityDef.spriteArchive = spriteArchive;
		EntityDef.modelArchive = modelArchive;
	}

	/**
	 * Builds the untransformed model from alternateModelIds, returning null when a part file is
	 * not yet available. Redirecting definitions delegate to the resolved target, and the result
	 * is not cached. The guard checks fire only when guard is 939529838.
	 */
	public final ModelBuilder buildModel(int guard) {
		try {
			if (this.configIds != null) {
				if (guard == 939529838) {
					throw new IllegalStateException();
				}
				// The target's own buildModel runs in turn, so a target that itself has configIds
				// redirects again.
				EntityDef other = this.resolveMultiLoc((byte) -99);
				if (null == other) {
					if (guard == 939529838) {
						throw new IllegalStateException();
					}
					return null;
				} else {
					return other.buildModel(-688409471);
				}
			} else if (this.alternateModelIds == null) {
				if (guard == 939529838) {
					throw new IllegalStateException();
				}
				return null;
			} else {
				boolean missing = false;
				int ix;
				// The loop does not stop at the first missing file, so isFileAvailable is called for
				// every id before deciding.
				for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
					if (guard == 939529838) {
						throw new IllegalStateException();
					}
					if (!modelArchive.isFileAvailable(this.alternateModelIds[ix], 0, (byte) 19)) {
						if (guard == 939529838) {
							throw new IllegalStateException();
						}
						missing = true;
					}
				}

				if (missing) {
					if (guard == 939529838) {
						throw new IllegalStateException();
					}
					return null;
				} else {
					// Parts are loaded only after every id has passed the availability check, so
					// no partial model is ever assembled.
					ModelBuilder[] parts = new ModelBuilder[this.alternateModelIds.length];

					for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
						if (guard == 939529838) {
							throw new IllegalStateException();
						}
						parts[ix] = ModelBuilder.loadModel(modelArchive, this.alternateModelIds[ix], 0);
					}

					ModelBuilder model;
					// A single part is returned as loaded, and anything else goes through the
					// merging constructor. An empty id list, from opcode 60 with count 0, also
					// takes the merging path with length 0.
					if (1 == parts.length) {
						if (guard == 939529838) {
							throw new IllegalStateException();
						}
						model = parts[0];
					} else {
						model = new ModelBuilder(parts, parts.length);
					}

					// Recolouring runs before retexturing, and both act on the merged builder
					// rather than on each part.
					if (null != this.recolorFrom) {
						if (guard == 939529838) {
							throw new IllegalStateException();
						}
						for (ix = 0; ix < this.recolorFrom.length; ++ix) {
							if (guard == 939529838) {
								throw new IllegalStateException();
							}
							model.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
						}
					}

					if (this.retextureFrom != null) {
						if (guard == 939529838) {
							throw new IllegalStateException();
						}
						for (ix = 0; ix < this.retextureFrom.length; ++ix) {
							if (guard == 939529838) {
								throw new IllegalStateException();
							}
							model.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
						}
					}

					return model;
				}
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.v(").append(')').toString());
		}
	}

	/**
	 * Picks the redirect target. The index comes from VarpLoader.lookup when varbitId is set,
	 * otherwise from PackedBits.secondaryTable when varpId is set, and otherwise stays -1, which
	 * yields null. An index of 0 or more dereferences configIds, so this should only be called
	 * when configIds is non-null, as every caller in this file checks first. The guard checks fire
	 * only for guard 14.
	 */
	public final EntityDef resolveMultiLoc(byte guard) {
		try {
			int index = -1;
			if (-1 != this.varbitId * 1332974975) {
				index = VarpLoader.lookup(this.varbitId * 1332974975, -459429479);
			} else if (this.varpId * -1360364817 != -1) {
				if (guard == 14) {
					throw new IllegalStateException();
				}
				index = PackedBits.secondaryTable[-1360364817 * this.varpId];
			}

			if (index >= 0) {
				if (guard == 14) {
					throw new IllegalStateException();
				}
				// An index past the end of the list returns null instead of throwing.
				if (index < this.configIds.length) {
					if (guard == 14) {
						throw new IllegalStateException();
					}
					// Entries stored as -1, from 65535 in the stream, mean that no definition
					// applies for this state, so the method returns null.
					if (this.configIds[index] != -1) {
						return CacheSession.loadConfig(this.configIds[index], 1678583848);
					}
					if (guard == 14) {
						throw new IllegalStateException();
					}
				}
			}
			return null;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.w(").append(')').toString());
		}
	}

	/**
	 * Returns true when the definition does not redirect at all. Otherwise it returns true only
	 * when the current varbit or varp index selects a real config entry. The guard checks fire
	 * when guard is 96389673 or more.
	 */
	public boolean hasMultiLocModel(int guard) {
		try {
			if (this.configIds == null) {
				if (guard >= 96389673) {
					throw new IllegalStateException();
				}
				return true;
			} else {
				int index = -1;
				if (1332974975 * this.varbitId != -1) {
					if (guard >= 96389673) {
						throw new IllegalStateException();
					}
					index = VarpLoader.lookup(1332974975 * this.varbitId, 1140954398);
				} else if (-1 != this.varpId * -1360364817) {
					if (guard >= 96389673) {
						throw new IllegalStateException();
					}
					index = PackedBits.secondaryTable[this.varpId * -1360364817];
				}

				if (index >= 0) {
					if (guard >= 96389673) {
						throw new IllegalStateException();
					}
					if (index < this.configIds.length) {
						if (guard >= 96389673) {
							throw new IllegalStateException();
						}
						if (-1 != this.configIds[index]) {
							return true;
						}
						if (guard >= 96389673) {
							throw new IllegalStateException();
						}
					}
				}
				return false;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.l(").append(')').toString());
		}
	}

	/**
	 * Makes the same two assignments as setArchives.
	 */
	public static void setArchivesBackup(FileArchive spriteArchive, FileArchive modelArchive) {
		EntityDef.spriteArchive = spriteArchive;
		EntityDef.modelArchive = modelArchive;
	}

	/**
	 * Runs the same steps as buildModel without the guard checks. A redirect still calls
	 * buildModel on the target, with a guard other than 939529838.
	 */
	public final ModelBuilder buildUnshiftedModel() {
		if (this.configIds != null) {
			EntityDef other = this.resolveMultiLoc((byte) 41);
			if (null == other) {
				return null;
			} else {
				return other.buildModel(-1698653683);
			}
		} else if (this.alternateModelIds == null) {
			return null;
		} else {
			boolean missing = false;
			int ix;
			for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
				if (!modelArchive.isFileAvailable(this.alternateModelIds[ix], 0, (byte) 18)) {
					missing = true;
				}
			}

			if (missing) {
				return null;
			} else {
				ModelBuilder[] parts = new ModelBuilder[this.alternateModelIds.length];

				for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.alternateModelIds[ix], 0);
				}

				ModelBuilder model;
				if (1 == parts.length) {
					model = parts[0];
				} else {
					model = new ModelBuilder(parts, parts.length);
				}

				if (null != this.recolorFrom) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						model.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						model.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				return model;
			}
		}
	}

	/**
	 * Has the same shape as resolveMultiLoc in one expression, with no exception wrapping.
	 * configIds is read whenever the computed index is 0 or more.
	 */
	public final EntityDef findMultiLocA() {
		int index = -1;

		if (-1 != this.varbitId * 445644835) {
			index = VarpLoader.lookup(this.varbitId * -1413208795, 490255402);
		} else if (this.varpId * 654272516 != -1) {
			index = PackedBits.secondaryTable[-1360364817 * this.varpId];
		}

		return index >= 0 && index < this.configIds.length && this.configIds[index] != -1 ? CacheSession.loadConfig(this.configIds[index], 1409240644)
		                                                                                  : null;
	}

	void hookOne() {
	}

	/**
	 * Makes the same two assignments as setArchives.
	 */
	public static void setArchivesRetry(FileArchive spriteArchive, FileArchive modelArchive) {
		EntityDef.spriteArchive = spriteArchive;
		EntityDef.modelArchive = modelArchive;
	}

	void hookTwo() {
	}

	/**
	 * Returns an animated, lit model built from modelIds. The scaled base model is taken from
	 * modelCache or built and cached first. It returns null when the definition redirects to
	 * nothing or a part file is not yet available. The guard checks fire only when guard is 1.
	 */
	public final Model buildAnimatedModel(Animation primary, int primaryFrame, Animation secondary, int secondaryFrame,
			byte guard) {
		try {
			if (null != this.configIds) {
				EntityDef other = this.resolveMultiLoc((byte) 19);
				if (null == other) {
					if (guard == 1) {
						throw new IllegalStateException();
					}
					return null;
				} else {
					// The redirect passes -32, which is not 1, so the guard checks inside the
					// target's call never fire.
					return other.buildAnimatedModel(primary, primaryFrame, secondary, secondaryFrame, (byte) -32);
				}
			} else {
				// A cache hit skips all archive access, and the scaleX, scaleZ and recolour
				// settings are not re-applied.
				Model model = (Model) modelCache.get(this.cacheKey * 1495791355);
				if (null == model) {
					if (guard == 1) {
						throw new IllegalStateException();
					}
					boolean missing = false;
					int ix;
					for (ix = 0; ix < this.modelIds.length; ++ix) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						if (!modelArchive.isFileAvailable(this.modelIds[ix], 0, (byte) 45)) {
							if (guard == 1) {
								throw new IllegalStateException();
							}
							missing = true;
						}
					}

					if (missing) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						return null;
					}

					ModelBuilder[] parts = new ModelBuilder[this.modelIds.length];

					for (ix = 0; ix < this.modelIds.length; ++ix) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						parts[ix] = ModelBuilder.loadModel(modelArchive, this.modelIds[ix], 0);
					}

					ModelBuilder builder;
					if (1 == parts.length) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						builder = parts[0];
					} else {
						builder = new ModelBuilder(parts, parts.length);
					}

					if (this.recolorFrom != null) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						for (ix = 0; ix < this.recolorFrom.length; ++ix) {
							if (guard == 1) {
								throw new IllegalStateException();
							}
							builder.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
						}
					}

					if (this.retextureFrom != null) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						for (ix = 0; ix < this.retextureFrom.length; ++ix) {
							builder.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
						}
					}

					// For example, a definition with scaleX 0 passes 64 as the first argument. The
					// three trailing arguments are fixed.
					model = builder.scaleBuild(64 + -1032503541 * this.scaleX, 850 + -1452821765 * this.scaleZ, -30, -50, -30);
					// The cached entry is neither animated nor lit. Animation and lighting are
					// applied below on every call.
					modelCache.put(model, this.cacheKey * 1495791355);
				}

				Model animated;
				// Both animations together go through applyWith. With only one, that animation's
				// apply is used. With neither, the cached model is copied rather than returned, so
				// the lighting step below works on the result of copy and not on the cached
				// instance itself.
				blend: {
					if (primary != null) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						if (secondary != null) {
							if (guard == 1) {
								throw new IllegalStateException();
							}
							animated = primary.applyWith(model, primaryFrame, secondary, secondaryFrame, (byte) 3);
							break blend;
						}
					}

					if (primary != null) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						animated = primary.apply(model, primaryFrame, -1683152369);
					} else if (null != secondary) {
						if (guard == 1) {
							throw new IllegalStateException();
						}
						animated = secondary.apply(model, secondaryFrame, -2001557803);
					} else {
						animated = model.copy(true);
					}
				}

				// Lighting is skipped only when both the contrast and shadow products equal 128.
				// If either differs, applyLighting runs.
				if (128 == this.contrast * 1545307969) {
					if (guard == 1) {
						throw new IllegalStateException();
					}
					if (36630757 * this.shadow == 128) {
						return animated;
					}
					if (guard == 1) {
						throw new IllegalStateException();
					}
				}

				// The contrast product is passed as both the first and the third argument.
				animated.applyLighting(this.contrast * 1545307969, this.shadow * 36630757, 1545307969 * this.contrast);
				return animated;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.j(").append(')').toString());
		}
	}

	/**
	 * Reads opcodes until a zero byte, which ends the definition and is never passed to
	 * decodeOpcode.
	 */
	void decodeAll(PacketBuffer buffer) {
		while (true) {
			int opcode = buffer.readUByteSimple(-1534816476);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, 894646015);
		}
	}

	/**
	 * Has the same loop as decodeAll, but it returns normally at the terminating zero only when
	 * guard is -1. Any other guard throws there.
	 */
	void decode(PacketBuffer buffer, byte guard) {
		try {
			while (true) {
				int opcode = buffer.readUByteSimple(-190094206);
				if (0 == opcode) {
					if (guard != -1) {
						throw new IllegalStateException();
					}
					return;
				}

				this.decodeOpcode(buffer, opcode, 651277917);
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.a(").append(')').toString());
		}
	}

	/**
	 * Has the same terminator rule as decodeAll, with a different guard passed through to
	 * decodeOpcode.
	 */
	void decodeLoop(PacketBuffer buffer) {
		while (true) {
			int opcode = buffer.readUByteSimple(148234632);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, 1682340785);
		}
	}

	/**
	 * Has the same terminator rule as decodeAll, with a different guard passed through to
	 * decodeOpcode.
	 */
	void decodeLoopAlt(PacketBuffer buffer) {
		while (true) {
			int opcode = buffer.readUByteSimple(122027050);
			if (0 == opcode) {
				return;
			}

			this.decodeOpcode(buffer, opcode, 1614253963);
		}
	}

	/**
	 * Decodes one opcode into the same fields as decodeOpcode, without guard checks or exception
	 * wrapping. Unrecognised opcodes, including 35 to 39, read nothing.
	 */
	void decodeValue(PacketBuffer buffer, int opcode) {
		if (1 == opcode) {
			int count = buffer.readUByteSimple(139074631);
			this.modelIds = new int[count];
			for (int index = 0; index < count; ++index) {
				this.modelIds[index] = buffer.readUShortSmartB((byte) 1);
			}

		} else if (2 == opcode) {
			this.name = buffer.readStringNullable();

		} else if (opcode == 12) {
			this.size = buffer.readUByteSimple(-1801092616) * -1209278493;

		} else if (opcode == 13) {
			this.mapSizeX = buffer.readUShortSmartB((byte) 1) * -1469517167;

		} else if (14 == opcode) {
			this.sizeY = buffer.readUShortSmartB((byte) 1) * 1174242997;

		} else if (15 == opcode) {
			this.height = buffer.readUShortSmartB((byte) 1) * -1752094187;

		} else if (opcode == 16) {
			this.clipType = buffer.readUShortSmartB((byte) 1) * 1862799317;

		} else if (17 == opcode) {
			this.sizeY = buffer.readUShortSmartB((byte) 1) * 1174242997;
			this.ambient = buffer.readUShortSmartB((byte) 1) * -1240930713;
			this.sizeRatio = buffer.readUShortSmartB((byte) 1) * -2036094485;
			this.ambientSpread = buffer.readUShortSmartB((byte) 1) * 2092468923;

		} else if (opcode >= 30 && opcode < 35) {
			this.actions[opcode - 30] = buffer.readStringNullable();
			if (this.actions[opcode - 30].equalsIgnoreCase(Clock.HIDDEN_ACTION)) {
				this.actions[opcode - 30] = null;
			}

		} else if (40 == opcode) {
			int count = buffer.readUByteSimple(-700106230);
			this.recolorFrom = new short[count];
			this.recolorTo = new short[count];
			for (int index = 0; index < count; ++index) {
				this.recolorFrom[index] = (short) buffer.readUShortSmartB((byte) 1);
				this.recolorTo[index] = (short) buffer.readUShortSmartB((byte) 1);
			}

		} else if (opcode == 41) {
			int count = buffer.readUByteSimple(569914144);
			this.retextureFrom = new short[count];
			this.retextureTo = new short[count];
			for (int index = 0; index < count; ++index) {
				this.retextureFrom[index] = (short) buffer.readUShortSmartB((byte) 1);
				this.retextureTo[index] = (short) buffer.readUShortSmartB((byte) 1);
			}

		} else if (opcode == 60) {
			int count = buffer.readUByteSimple(234061911);
			this.alternateModelIds = new int[count];
			for (int index = 0; index < count; ++index) {
				this.alternateModelIds[index] = buffer.readUShortSmartB((byte) 1);
			}

		} else if (93 == opcode) {
			this.solid = false;

		} else if (opcode == 95) {
			this.mapFunction = buffer.readUShortSmartB((byte) 1) * 1051784961;

		} else if (opcode == 97) {
			this.contrast = buffer.readUShortSmartB((byte) 1) * 516229313;

		} else if (98 == opcode) {
			this.shadow = buffer.readUShortSmartB((byte) 1) * 1232817389;

		} else if (opcode == 99) {
			this.castsShadow = true;

		} else if (100 == opcode) {
			this.scaleX = buffer.readByte((byte) 0) * -2033970013;

		} else if (opcode == 101) {
			this.scaleZ = buffer.readByte((byte) -3) * 1757456639;

		} else if (opcode == 102) {
			this.mapIcon = buffer.readUShortSmartB((byte) 1) * -1884843351;

		} else if (103 == opcode) {
			this.animation = buffer.readUShortSmartB((byte) 1) * -1287664153;

		} else if (106 == opcode) {
			this.varbitId = buffer.readUShortSmartB((byte) 1) * -2049037697;
			if (65535 == 1332974975 * this.varbitId) {
				this.varbitId = 2049037697;
			}

			this.varpId = buffer.readUShortSmartB((byte) 1) * -631639025;
			if (65535 == -1360364817 * this.varpId) {
				this.varpId = 631639025;
			}

			int count = buffer.readUByteSimple(-581187473);
			this.configIds = new int[count + 1];
			for (int index = 0; index <= count; ++index) {
				this.configIds[index] = buffer.readUShortSmartB((byte) 1);
				if (this.configIds[index] == 65535) {
					this.configIds[index] = -1;
				}
			}

		} else if (opcode == 107) {
			this.occludes = false;

		} else if (opcode == 109) {
			this.clipped = false;
		}

	}

	void decodeValueAlt(PacketBuffer buffer, int opcode) {
		if (1 == opcode) {
			int count = buffer.readUByteSimple(-970209864);
			this.modelIds = new int[count];
			for (int index = 0; index < count; ++index) {
				this.modelIds[index] = buffer.readUShortSmartB((byte) 1);
			}

		} else if (2 == opcode) {
			this.name = buffer.readStringNullable();

		} else if (opcode == 12) {
			this.size = buffer.readUByteSimple(1030596545) * -1108870698;

		} else if (opcode == 13) {
			this.mapSizeX = buffer.readUShortSmartB((byte) 1) * 383875847;

		} else if (14 == opcode) {
			this.sizeY = buffer.readUShortSmartB((byte) 1) * 1174242997;

		} else if (15 == opcode) {
			this.height = buffer.readUShortSmartB((byte) 1) * -1752094187;

		} else if (opcode == 16) {
			this.clipType = buffer.readUShortSmartB((byte) 1) * 1862799317;

		} else if (17 == opcode) {
			this.sizeY = buffer.readUShortSmartB((byte) 1) * 1174242997;
			this.ambient = buffer.readUShortSmartB((byte) 1) * 962070757;
			this.sizeRatio = buffer.readUShortSmartB((byte) 1) * 2092720366;
			this.ambientSpread = buffer.readUShortSmartB((byte) 1) * 2092468923;

		} else if (opcode >= 30 && opcode < 1373003802) {
			this.actions[opcode - 30] = buffer.readStringNullable();
			if (this.actions[opcode - 30].equalsIgnoreCase(Clock.HIDDEN_ACTION)) {
				this.actions[opcode - 30] = null;
			}

		} else if (-1415920537 == opcode) {
			int count = buffer.readUByteSimple(-674931443);
			this.recolorFrom = new short[count];
			this.recolorTo = new short[count];
			for (int index = 0; index < count; ++index) {
				this.recolorFrom[index] = (short) buffer.readUShortSmartB((byte) 1);
				this.recolorTo[index] = (short) buffer.readUShortSmartB((byte) 1);
			}

		} else if (opcode == 41) {
			int count = buffer.readUByteSimple(-1279686707);
			this.retextureFrom = new short[count];
			this.retextureTo = new short[count];
			for (int index = 0; index < count; ++index) {
				this.retextureFrom[index] = (short) buffer.readUShortSmartB((byte) 1);
				this.retextureTo[index] = (short) buffer.readUShortSmartB((byte) 1);
			}

		} else if (opcode == -1761857146) {
			int count = buffer.readUByteSimple(224355801);
			this.alternateModelIds = new int[count];
			for (int index = 0; index < count; ++index) {
				this.alternateModelIds[index] = buffer.readUShortSmartB((byte) 1);
			}

		} else if (93 == opcode) {
			this.solid = false;

		} else if (opcode == 95) {
			this.mapFunction = buffer.readUShortSmartB((byte) 1) * 1051784961;

		} else if (opcode == 1412348172) {
			this.contrast = buffer.readUShortSmartB((byte) 1) * 516229313;

		} else if (1609050660 == opcode) {
			this.shadow = buffer.readUShortSmartB((byte) 1) * -2024597613;

		} else if (opcode == 99) {
			this.castsShadow = true;

		} else if (-2114848279 == opcode) {
			this.scaleX = buffer.readByte((byte) -86) * 1795219308;

		} else if (opcode == 697249383) {
			this.scaleZ = buffer.readByte((byte) -23) * -1810140970;

		} else if (opcode == 102) {
			this.mapIcon = buffer.readUShortSmartB((byte) 1) * -1884843351;

		} else if (103 == opcode) {
			this.animation = buffer.readUShortSmartB((byte) 1) * -627242334;

		} else if (463794303 == opcode) {
			this.varbitId = buffer.readUShortSmartB((byte) 1) * -2049037697;
			if (-443890550 == 1332974975 * this.varbitId) {
				this.varbitId = 2049037697;
			}

			this.varpId = buffer.readUShortSmartB((byte) 1) * -281919147;
			if (161361375 == -1989301505 * this.varpId) {
				this.varpId = 631639025;
			}

			int count = buffer.readUByteSimple(1822195960);
			this.configIds = new int[count + 1];
			for (int index = 0; index <= count; ++index) {
				this.configIds[index] = buffer.readUShortSmartB((byte) 1);
				if (this.configIds[index] == 65535) {
					this.configIds[index] = -1;
				}
			}

		} else if (opcode == 110439252) {
			this.occludes = false;

		} else if (opcode == 109) {
			this.clipped = false;
		}

	}

	/**
	 * Runs the same steps as buildAnimatedModel without the guard checks. The redirect passes 54,
	 * so the target's guard checks, which require 1, do not fire.
	 */
	public final Model getAnimatedModel(Animation primary, int primaryFrame, Animation secondary,
			int secondaryFrame) {
		if (null != this.configIds) {
			EntityDef other = this.resolveMultiLoc((byte) 0);
			if (null == other) {
				return null;
			} else {
				return other.buildAnimatedModel(primary, primaryFrame, secondary, secondaryFrame, (byte) 54);
			}
		} else {
			Model model = (Model) modelCache.get(this.cacheKey * 1495791355);
			if (null == model) {
				boolean missing = false;
				int ix;
				for (ix = 0; ix < this.modelIds.length; ++ix) {
					if (!modelArchive.isFileAvailable(this.modelIds[ix], 0, (byte) 121)) {
						missing = true;
					}
				}

				if (missing) {
					return null;
				}

				ModelBuilder[] parts = new ModelBuilder[this.modelIds.length];

				for (ix = 0; ix < this.modelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.modelIds[ix], 0);
				}

				ModelBuilder builder;
				if (1 == parts.length) {
					builder = parts[0];
				} else {
					builder = new ModelBuilder(parts, parts.length);
				}

				if (this.recolorFrom != null) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						builder.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						builder.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				model = builder.scaleBuild(64 + -1032503541 * this.scaleX, 850 + -1452821765 * this.scaleZ, -30, -50, -30);
				modelCache.put(model, this.cacheKey * 1495791355);
			}

			Model animated;
			if (primary != null && secondary != null) {
				animated = primary.applyWith(model, primaryFrame, secondary, secondaryFrame, (byte) 3);
			} else if (primary != null) {
				animated = primary.apply(model, primaryFrame, -1850038144);
			} else if (null != secondary) {
				animated = secondary.apply(model, secondaryFrame, -1926883304);
			} else {
				animated = model.copy(true);
			}

			// The same rule applies as in buildAnimatedModel: lighting runs unless both products
			// equal 128.
			if (128 != this.contrast * 1545307969 || 36630757 * this.shadow != 128) {
				animated.applyLighting(this.contrast * 1545307969, this.shadow * 36630757, 1545307969 * this.contrast);
			}

			return animated;
		}
	}

	void decodeStub() {
	}

	/**
	 * Follows getAnimatedModel step for step, with the scaleBuild, cache-key and lighting
	 * expressions written as shown below.
	 */
	public final Model getAnimatedModelWithOffset(Animation primary, int primaryFrame, Animation secondary,
			int secondaryFrame) {
		if (null != this.configIds) {
			EntityDef other = this.resolveMultiLoc((byte) 38);
			if (null == other) {
				return null;
			} else {
				return other.buildAnimatedModel(primary, primaryFrame, secondary, secondaryFrame, (byte) -89);
			}
		} else {
			Model model = (Model) modelCache.get(this.cacheKey * 1495791355);
			if (null == model) {
				boolean missing = false;
				int ix;
				for (ix = 0; ix < this.modelIds.length; ++ix) {
					if (!modelArchive.isFileAvailable(this.modelIds[ix], 0, (byte) 50)) {
						missing = true;
					}
				}

				if (missing) {
					return null;
				}

				ModelBuilder[] parts = new ModelBuilder[this.modelIds.length];

				for (ix = 0; ix < this.modelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.modelIds[ix], 0);
				}

				ModelBuilder builder;
				if (1 == parts.length) {
					builder = parts[0];
				} else {
					builder = new ModelBuilder(parts, parts.length);
				}

				if (this.recolorFrom != null) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						builder.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						builder.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				model = builder.scaleBuild(64 + -1032503541 * this.scaleX, 543959714 + -1452821765 * this.scaleZ, -30, -50, -30);
				modelCache.put(model, this.cacheKey * 599578688);
			}

			Model animated;
			if (primary != null && secondary != null) {
				animated = primary.applyWith(model, primaryFrame, secondary, secondaryFrame, (byte) 3);
			} else if (primary != null) {
				animated = primary.apply(model, primaryFrame, -1942584736);
			} else if (null != secondary) {
				animated = secondary.apply(model, secondaryFrame, -2074795257);
			} else {
				animated = model.copy(true);
			}

			if (128 != this.contrast * -1659801861 || 36630757 * this.shadow != 128) {
				animated.applyLighting(this.contrast * 1545307969, this.shadow * 36630757, -507341140 * this.contrast);
			}

			return animated;
		}
	}

	/**
	 * Repeats buildUnshiftedModel's steps on alternateModelIds and delegates redirects to the
	 * target's buildModel.
	 */
	public final ModelBuilder buildBaseModel() {
		if (this.configIds != null) {
			EntityDef other = this.resolveMultiLoc((byte) 2);
			if (null == other) {
				return null;
			} else {
				return other.buildModel(-1059561785);
			}
		} else if (this.alternateModelIds == null) {
			return null;
		} else {
			boolean missing = false;
			int ix;
			for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
				if (!modelArchive.isFileAvailable(this.alternateModelIds[ix], 0, (byte) 35)) {
					missing = true;
				}
			}

			if (missing) {
				return null;
			} else {
				ModelBuilder[] parts = new ModelBuilder[this.alternateModelIds.length];

				for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.alternateModelIds[ix], 0);
				}

				ModelBuilder model;
				if (1 == parts.length) {
					model = parts[0];
				} else {
					model = new ModelBuilder(parts, parts.length);
				}

				if (null != this.recolorFrom) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						model.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						model.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				return model;
			}
		}
	}

	/**
	 * Repeats buildUnshiftedModel's steps on alternateModelIds and delegates redirects to the
	 * target's buildModel.
	 */
	public final ModelBuilder buildMinimalModel() {
		if (this.configIds != null) {
			EntityDef other = this.resolveMultiLoc((byte) -31);
			if (null == other) {
				return null;
			} else {
				return other.buildModel(-746374084);
			}
		} else if (this.alternateModelIds == null) {
			return null;
		} else {
			boolean missing = false;
			int ix;
			for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
				if (!modelArchive.isFileAvailable(this.alternateModelIds[ix], 0, (byte) 102)) {
					missing = true;
				}
			}

			if (missing) {
				return null;
			} else {
				ModelBuilder[] parts = new ModelBuilder[this.alternateModelIds.length];

				for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.alternateModelIds[ix], 0);
				}

				ModelBuilder model;
				if (1 == parts.length) {
					model = parts[0];
				} else {
					model = new ModelBuilder(parts, parts.length);
				}

				if (null != this.recolorFrom) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						model.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						model.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				return model;
			}
		}
	}

	/**
	 * Repeats buildUnshiftedModel's steps on alternateModelIds and delegates redirects to the
	 * target's buildModel.
	 */
	public final ModelBuilder buildRawModel() {
		if (this.configIds != null) {
			EntityDef other = this.resolveMultiLoc((byte) -25);
			if (null == other) {
				return null;
			} else {
				return other.buildModel(-531011341);
			}
		} else if (this.alternateModelIds == null) {
			return null;
		} else {
			boolean missing = false;
			int ix;
			for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
				if (!modelArchive.isFileAvailable(this.alternateModelIds[ix], 0, (byte) 80)) {
					missing = true;
				}
			}

			if (missing) {
				return null;
			} else {
				ModelBuilder[] parts = new ModelBuilder[this.alternateModelIds.length];

				for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.alternateModelIds[ix], 0);
				}

				ModelBuilder model;
				if (1 == parts.length) {
					model = parts[0];
				} else {
					model = new ModelBuilder(parts, parts.length);
				}

				if (null != this.recolorFrom) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						model.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						model.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				return model;
			}
		}
	}

	/**
	 * Repeats buildUnshiftedModel's steps on alternateModelIds and delegates redirects to the
	 * target's buildModel.
	 */
	public final ModelBuilder buildPlainModel() {
		if (this.configIds != null) {
			EntityDef other = this.resolveMultiLoc((byte) -30);
			if (null == other) {
				return null;
			} else {
				return other.buildModel(814276348);
			}
		} else if (this.alternateModelIds == null) {
			return null;
		} else {
			boolean missing = false;
			int ix;
			for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
				if (!modelArchive.isFileAvailable(this.alternateModelIds[ix], 0, (byte) 15)) {
					missing = true;
				}
			}

			if (missing) {
				return null;
			} else {
				ModelBuilder[] parts = new ModelBuilder[this.alternateModelIds.length];

				for (ix = 0; ix < this.alternateModelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.alternateModelIds[ix], 0);
				}

				ModelBuilder model;
				if (1 == parts.length) {
					model = parts[0];
				} else {
					model = new ModelBuilder(parts, parts.length);
				}

				if (null != this.recolorFrom) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						model.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						model.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				return model;
			}
		}
	}

	void hook(int dummy) {
	}

	/**
	 * Computes the redirect target in one expression, in the same way as findMultiLocA.
	 */
	public final EntityDef findMultiLocC() {
		int index = -1;
		if (-1 != this.varbitId * -2096246802) {
			index = VarpLoader.lookup(this.varbitId * 197432777, 1504776610);
		} else if (this.varpId * 703477047 != -1) {
			index = PackedBits.secondaryTable[-1360364817 * this.varpId];
		}

		return index >= 0 && index < this.configIds.length && this.configIds[index] != -1 ? CacheSession.loadConfig(this.configIds[index],
				788557737)
		                                                                                  : null;
	}

	/**
	 * Computes the same lookup, bound check and -1 test as resolveMultiLoc, without guard checks
	 * or exception wrapping.
	 */
	public final EntityDef findMultiLocB() {
		int index = -1;
		if (-1 != this.varbitId * 1332974975) {
			index = VarpLoader.lookup(this.varbitId * 1332974975, 1418233433);
		} else if (this.varpId * -1360364817 != -1) {
			index = PackedBits.secondaryTable[-1360364817 * this.varpId];
		}

		return index >= 0 && index < this.configIds.length && this.configIds[index] != -1 ? CacheSession.loadConfig(this.configIds[index], 51504690)
		                                                                                  : null;
	}

	/**
	 * Computes the redirect target in one expression, in the same way as findMultiLocB.
	 */
	public final EntityDef findMultiLocD() {
		int index = -1;
		if (-1 != this.varbitId * 375000442) {
			index = VarpLoader.lookup(this.varbitId * 1332974975, 1870279405);
		} else if (this.varpId * -1360364817 != -1) {
			index = PackedBits.secondaryTable[-1360364817 * this.varpId];
		}

		return index >= 0 && index < this.configIds.length && this.configIds[index] != -1 ? CacheSession.loadConfig(this.configIds[index], 175785845)
		                                                                                  : null;
	}

	/**
	 * Runs one step of startup per call, dispatching on the client.loadStage product. Stages 0,
	 * 20, 30, 45 and 110 finish in a single call. Stages 40, 50, 60, 70, 80, 90, 120 and 130 may
	 * stay put, only refreshing LoadingScreen.statusText and statusCode, until their resources are
	 * ready. Each completed stage writes a new client.loadStage value. The guard checks fire only
	 * for guard -902977745.
	 */
	static void updateLoadingState(int guard) {
		try {
			if (client.loadStage * -463738097 == 0) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				// Creates a scene of 4 planes of 104 by 104 tiles over
				// MapRegionLoader.tileHeights, plus one collision map of the same size per plane.
				WorldScene.sceneRenderer = new Scene(4, 104, 104, MapRegionLoader.tileHeights);
				for (int plane = 0; plane < 4; ++plane) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					client.collisionMaps[plane] = new CollisionMap(104, 104);
				}
				EventPump.clientState = new CacheModel(512, 512);
				LoadingScreen.statusText = Clock.STATUS_SCENE_CREATED;
				LoadingScreen.statusCode = 2006441221;
				client.loadStage = 325635756;
			} else if (-463738097 * client.loadStage == 20) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				// For each of 9 steps, angle = 143 + 32 * step, so step 0 gives 143 and step 8
				// gives 399. Each distance is (angle * 3 + 600) times the sine table entry,
				// shifted right by 16. Step 8, for instance, multiplies 1797 by sinTable[399].
				int[] distances = new int[9];
				for (int step = 0; step < 9; ++step) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					int angle = 128 + step * 32 + 15;
					distances[step] = (angle * 3 + 600) * Rasterizer.sinTable[angle] >> 16;
				}
				// The nine distances go to the viewport together with the fixed values 500, 800,
				// 512 and 334.
				Scene.configureViewport(distances, 500, 800, 512, 334);
				LoadingScreen.statusText = Clock.STATUS_VIEWPORT_SET;
				LoadingScreen.statusCode = -282084854;
				client.loadStage = -1659030014;
			} else if (-463738097 * client.loadStage == 30) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				// Opens archives 0 to 15 into shared static fields. Stage 40 polls the progress of
				// exactly these sixteen, and later stages read them from the same fields.
				SlotCache.defaultSource = ArchiveOpener.openArchive(0, false, true, true, (byte) 1);
				GameCanvas.scene = ArchiveOpener.openArchive(1, false, true, true, (byte) 54);
				ClientCommands.pendingSink = ArchiveOpener.openArchive(2, true, false, true, (byte) -44);
				GameCanvas.host = ArchiveOpener.openArchive(3, false, true, true, (byte) -1);
				ByteBlockWriter.cache = ArchiveOpener.openArchive(4, false, true, true, (byte) -70);
				HuffmanCodec.configArchive = ArchiveOpener.openArchive(5, true, true, true, (byte) 70);
				client.musicArchive = ArchiveOpener.openArchive(6, true, true, false, (byte) -64);
				Game.lock = ArchiveOpener.openArchive(7, false, true, true, (byte) 6);
				WindowSupport.sharedState = ArchiveOpener.openArchive(8, false, true, true, (byte) -84);
				Animation.iconArchive = ArchiveOpener.openArchive(9, false, true, true, (byte) 52);
				TitleArchives.titleArchive = ArchiveOpener.openArchive(10, false, true, true, (byte) 62);
				TradeView.archive = ArchiveOpener.openArchive(11, false, true, true, (byte) -83);
				AppCanvas.mediaArchive = ArchiveOpener.openArchive(12, false, true, true, (byte) -60);
				ClientBootstrap.playerRef = ArchiveOpener.openArchive(13, true, false, true, (byte) -9);
				ActionSender.pendingRequest = ArchiveOpener.openArchive(14, false, true, false, (byte) -21);
				EntityDefinition.pendingRequest = ArchiveOpener.openArchive(15, false, true, true, (byte) 76);
				LoadingScreen.statusText = Clock.STATUS_ARCHIVES_OPENED;
				LoadingScreen.statusCode = -564169708;
				client.loadStage = 651271512;
			} else if (40 == -463738097 * client.loadStage) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				// Weighted download progress over all archives.
				int progress = 0;
				// The sixteen weights add up to exactly 100, so the total reaches 100 only when
				// every archive reports 100. Each term is truncated separately. For example, an
				// archive of weight 2 at 99% adds only 1.
				progress += SlotCache.defaultSource.getProgressChecked(-185141729) * 4 / 100;
				progress += GameCanvas.scene.getProgressChecked(-1322386386) * 4 / 100;
				progress += ClientCommands.pendingSink.getProgressChecked(-1807876097) * 2 / 100;
				progress += GameCanvas.host.getProgressChecked(1051334448) * 2 / 100;
				progress += ByteBlockWriter.cache.getProgressChecked(2062673131) * 6 / 100;
				progress += HuffmanCodec.configArchive.getProgressChecked(-205991451) * 4 / 100;
				progress += client.musicArchive.getProgressChecked(-1065639561) * 2 / 100;
				progress += Game.lock.getProgressChecked(-1077042567) * 60 / 100;
				progress += WindowSupport.sharedState.getProgressChecked(-1010144374) * 2 / 100;
				progress += Animation.iconArchive.getProgressChecked(-1727616175) * 2 / 100;
				progress += TitleArchives.titleArchive.getProgressChecked(-202877331) * 2 / 100;
				progress += TradeView.archive.getProgressChecked(1435280797) * 2 / 100;
				progress += AppCanvas.mediaArchive.getProgressChecked(-310695976) * 2 / 100;
				progress += ClientBootstrap.playerRef.getProgressChecked(-205724445) * 2 / 100;
				progress += ActionSender.pendingRequest.getProgressChecked(1310944775) * 2 / 100;
				progress += EntityDefinition.pendingRequest.getProgressChecked(-1996094572) * 2 / 100;
				if (100 != progress) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					// A total of 0 leaves the previous status text in place and updates only the
					// status code.
					if (0 != progress) {
						if (guard == -902977745) {
							throw new IllegalStateException();
						}
						LoadingScreen.statusText = Clock.STATUS_ARCHIVES_PROGRESS + progress + "%";
					}
					LoadingScreen.statusCode = -846254562;
				} else {
					LoadingScreen.statusText = Clock.STATUS_ARCHIVES_LOADED;
					LoadingScreen.statusCode = -846254562;
					client.loadStage = 1806422275;
				}
			} else if (45 == -463738097 * client.loadStage) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				boolean hasModel;
				// hasModel, and therefore HuffmanCodec.enabled, is true exactly when the world is
				// not a members world.
				if (!client.membersWorld) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					hasModel = true;
				} else {
					hasModel = false;
				}

				boolean enabled = hasModel;
				SoundMixer.timeScale = 1030197850;
				HuffmanCodec.enabled = enabled;
				SoundMixer.groupSize = 1367593894;
				MusicStream music = new MusicStream();
				music.setControl(9, 128, (short) 257);
				// The music mixer is built with channel argument 0 and rate 22050 and drives the
				// MusicStream. A second mixer with arguments 1 and 2048 drives Game.sharedBuffer.
				AudioOutputs.musicOutput = GameUtils.createSoundMixer(client.canvasHost, AppCanvas.canvas, 0, 22050, 2062781806);
				AudioOutputs.musicOutput.attachTarget(music, -2026721916);
				ResourceRequest widgets = EntityDefinition.pendingRequest;
				ResourceRequest entities = ActionSender.pendingRequest;
				ResourceRequest cache = ByteBlockWriter.cache;
				SceneController.pendingSession = widgets;
				SceneController.activeSession = entities;
				SceneController.session = cache;
				SceneController.connection = music;
				SettingsLoader.pendingSource = GameUtils.createSoundMixer(client.canvasHost, AppCanvas.canvas, 1, 2048, 1423944662);
				Game.sharedBuffer = new SoundMixer2();
				SettingsLoader.pendingSource.attachTarget(Game.sharedBuffer, -1934742640);
				// Built from 22050, the rate also passed to the music output, and from
				// SoundMixer.timeScale as read back.
				GameSession.resampler = new SincResampler(22050, SoundMixer.timeScale * 1680019445);
				LoadingScreen.statusText = Clock.STATUS_AUDIO_READY;
				LoadingScreen.statusCode = 1160186659;
				client.loadStage = -1333394258;
			} else if (client.loadStage * -463738097 == 50) {
				// Each font that is still null is loaded on this call, but loaded counts only
				// fonts already present on entry. A font fetched now is therefore counted on a
				// later call, and the stage completes one call after the last font arrives.
				int loaded = 0;
				if (FontHolder.p11Sprites == null) {
					if (guard == -902977745) {
						return;
					}
					FontHolder.p11Sprites = StructDef.loadArchiveEntry(WindowSupport.sharedState, ClientBootstrap.playerRef, "p11_full", "", -1102280652);
				} else {
					++loaded;
				}

				if (null == EntityDefinition.cacheLoader) {
					if (guard == -902977745) {
						return;
					}
					EntityDefinition.cacheLoader = StructDef.loadArchiveEntry(WindowSupport.sharedState, ClientBootstrap.playerRef, "p12_full", "", 1683502392);
				} else {
					++loaded;
				}

				if (null == DefinitionLoader.boldFont) {
					DefinitionLoader.boldFont = StructDef.loadArchiveEntry(WindowSupport.sharedState, ClientBootstrap.playerRef, "b12_full", "", -1735346730);
				} else {
					++loaded;
				}

				if (loaded < 3) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					// For example, two fonts present gives 2 * 100 / 3 = 66%.
					LoadingScreen.statusText = Clock.STATUS_FONTS_PROGRESS + loaded * 100 / 3 + "%";
					LoadingScreen.statusCode = -1128339416;
				} else {
					Widget.sceneCache = new ConfigBlock(true);
					LoadingScreen.statusText = Clock.STATUS_FONTS_LOADED;
					LoadingScreen.statusCode = -1128339416;
					client.loadStage = 976907268;
				}
			} else if (60 == client.loadStage * -463738097) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				FileArchive titleArchive = TitleArchives.titleArchive;
				FileArchive uiArchive = WindowSupport.sharedState;
				int loaded = 0;
				// Six title files count toward completion: title.jpg from the title archive and
				// five images from the UI archive.
				if (titleArchive.hasFileIn("title.jpg", "", 1311551667)) {
					if (guard == -902977745) {
						return;
					}
					++loaded;
				}

				if (uiArchive.hasFileIn("logo", "", 185691925)) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					++loaded;
				}

				if (uiArchive.hasFileIn("titlebox", "", 37265971)) {
					++loaded;
				}

				if (uiArchive.hasFileIn("titlebutton", "", -1312653296)) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					++loaded;
				}

				if (uiArchive.hasFileIn("runes", "", -1887641740)) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					++loaded;
				}

				if (uiArchive.hasFileIn("title_mute", "", 930775932)) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					++loaded;
				}

				// The results of these five checks are discarded, so they never affect the count
				// or the percentage.
				uiArchive.hasFileIn("sl_back", "", 1434736323);
				uiArchive.hasFileIn("sl_flags", "", -490055472);
				uiArchive.hasFileIn("sl_arrows", "", 405492068);
				uiArchive.hasFileIn("sl_stars", "", -611412390);
				uiArchive.hasFileIn("sl_button", "", 501256600);
				int count = loaded;
				int total = 6;
				// For example, four of six files present gives 400 / 6 = 66%. All six present
				// moves the game state to 5 and advances the stage.
				if (count < total) {
					if (guard == -902977745) {
						return;
					}
					LoadingScreen.statusText = Clock.STATUS_TITLE_PROGRESS + count * 100 / total + "%";
					LoadingScreen.statusCode = -1410424270;
				} else {
					LoadingScreen.statusText = Clock.STATUS_TITLE_LOADED;
					LoadingScreen.statusCode = -1410424270;
					DrawingUtils.setGameState(5, (byte) 62);
					client.loadStage = -1007758502;
				}
			} else if (-463738097 * client.loadStage == 70) {
				// Everything in the else branch reads from ClientCommands.pendingSink, so nothing
				// runs until that archive is fully loaded.
				if (!ClientCommands.pendingSink.checkAllLoaded(-1823511002)) {
					if (guard == -902977745) {
						return;
					}
					LoadingScreen.statusText = Clock.STATUS_CONFIG_PROGRESS + ClientCommands.pendingSink.getAverageProgressFor(-230488014) + "%";
					LoadingScreen.statusCode = -1692509124;
				} else {
					GraphicsUtil.setHandler(ClientCommands.pendingSink, (byte) 0);
					ConfigBlock.setHandler(ClientCommands.pendingSink, 595388302);
					MapRegionLoader.initContexts(ClientCommands.pendingSink, Game.lock, 65535);
					ResourceRequest configs = ClientCommands.pendingSink;
					ResourceRequest models = Game.lock;
					boolean members = client.membersWorld;
					ActiveHandler.source = configs;
					Checksum.source = models;
					AppCanvas.membersWorld = members;
					// From here on, every model build in this class reads its parts from
					// Game.lock.
					EntityDef.setArchives(ClientCommands.pendingSink, Game.lock);
					GraphicsUtil.initialize(ClientCommands.pendingSink, Game.lock, client.membersWorld, FontHolder.p11Sprites, -1948997826);
					TerrainModel.setProviders(ClientCommands.pendingSink, SlotCache.defaultSource, GameCanvas.scene, -642544595);
					ResourceRequest definitions = ClientCommands.pendingSink;
					ResourceRequest definitionModels = Game.lock;
					ModelDefinition.definitionArchive = definitions;
					ModelDefinition.modelArchive = definitionModels;
					CharFolding.sharedStream = ClientCommands.pendingSink;
					Platform.initHost(ClientCommands.pendingSink, 1609154519);
					ResourceRequest tiles = GameCanvas.host;
					ResourceRequest lockArchive = Game.lock;
					ResourceRequest shared = WindowSupport.sharedState;
					ResourceRequest players = ClientBootstrap.playerRef;
					GameCanvas.host = tiles;
					GameSession.modelArchive = lockArchive;
					NameHash.sharedNameStream = shared;
					SettingsLoader.activeSource = players;
					// GameCanvas.host is assigned a few lines above, and both arrays are sized
					// from its group count. That assignment must stay ahead of these two lines.
					SceneObjectDef.definitionsByIndex = new SceneObjectDef[GameCanvas.host.getGroupCount(2005093110)][];
					AppCanvas.loadedGroups = new boolean[GameCanvas.host.getGroupCount(640622781)];
					TextFormat.setLoginHandler(ClientCommands.pendingSink, -1836433380);
					StructDef.archive = ClientCommands.pendingSink;
					LoadingScreen.statusText = Clock.STATUS_CONFIG_LOADED;
					LoadingScreen.statusCode = -1692509124;
					client.loadStage = 1302543024;
				}
			} else if (80 == -463738097 * client.loadStage) {
				// Loads 14 sprite sets one by one, using the same counting rule as the font stage:
				// an entry counts only if it was already loaded on entry, so completion is seen
				// one call after the last load.
				int loaded = 0;
				FileArchive sprites;
				int groupId;
				if (GraphicsUtil.session == null) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					sprites = WindowSupport.sharedState;
					groupId = sprites.getGroupId("compass", -1801630594);
					GraphicsUtil.session = ScrambleCipher.loadRecord(sprites, groupId, sprites.getChildIdByName(groupId, "", -1291100581), -571860105);
				} else {
					++loaded;
				}

				if (null == TileLocation.minimapSprite) {
					if (guard == -902977745) {
						return;
					}
					sprites = WindowSupport.sharedState;
					groupId = sprites.getGroupId("mapedge", 722260303);
					TileLocation.minimapSprite = ScrambleCipher.loadRecord(sprites, groupId, sprites.getChildIdByName(groupId, "", -1291100581), -571860105);
				} else {
					++loaded;
				}

				if (MapRegionLoader.sceneCollisionData == null) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					MapRegionLoader.sceneCollisionData = ModelLoader2.loadInfoArrayByName(WindowSupport.sharedState, "mapscene", "");
				} else {
					++loaded;
				}

				if (null == ResourceRequest.cachedRequests) {
					if (guard == -902977745) {
						return;
					}
					ResourceRequest.cachedRequests = loadSprites(WindowSupport.sharedState, "mapfunction", "", 1099401101);
				} else {
					++loaded;
				}

				if (SlotCache.sharedBuffers == null) {
					if (guard == -902977745) {
						return;
					}
					SlotCache.sharedBuffers = loadSprites(WindowSupport.sharedState, "hitmarks", "", 1099401101);
				} else {
					++loaded;
				}

				if (null == SampleRecorder.pendingTasks) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					SampleRecorder.pendingTasks = loadSprites(WindowSupport.sharedState, "headicons_pk", "", 1099401101);
				} else {
					++loaded;
				}

				if (null == Widget.cachedModels) {
					Widget.cachedModels = loadSprites(WindowSupport.sharedState, "headicons_prayer", "", 1099401101);
				} else {
					++loaded;
				}

				if (null == TileLoader.tileSprites) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					TileLoader.tileSprites = loadSprites(WindowSupport.sharedState, "headicons_hint", "", 1099401101);
				} else {
					++loaded;
				}

				if (null == CacheSession.markerSprites) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					CacheSession.markerSprites = loadSprites(WindowSupport.sharedState, "mapmarker", "", 1099401101);
				} else {
					++loaded;
				}

				if (null == FileArchive.pool) {
					FileArchive.pool = loadSprites(WindowSupport.sharedState, "cross", "", 1099401101);
				} else {
					++loaded;
				}

				if (BufferedSeekStream.sharedPool == null) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					BufferedSeekStream.sharedPool = loadSprites(WindowSupport.sharedState, "mapdots", "", 1099401101);
				} else {
					++loaded;
				}

				if (null == scrollbarSprites) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					scrollbarSprites = ModelLoader2.loadInfoArrayByName(WindowSupport.sharedState, "scrollbar", "");
				} else {
					++loaded;
				}

				if (ClientBootstrap.entityList == null) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					ClientBootstrap.entityList = ModelLoader2.loadInfoArrayByName(WindowSupport.sharedState, "mod_icons", "");
				} else {
					++loaded;
				}

				if (null == ModelConfig.sceneCache) {
					if (guard == -902977745) {
						return;
					}
					ModelConfig.sceneCache = LoaderUtils.loadSpriteInfo(WindowSupport.sharedState, "mapback", "", 1383654860);
				} else {
					++loaded;
				}

				// For example, nine of fourteen sets gives 900 / 14 = 64%.
				if (loaded < 14) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					LoadingScreen.statusText = Clock.STATUS_SPRITES_PROGRESS + 100 * loaded / 14 + "%";
					LoadingScreen.statusCode = -1974593978;
				} else {
					RasterBase.spriteList = ClientBootstrap.entityList;
					TileLocation.minimapSprite.initialize();
					// Each colour offset is a random integer from -10 to 10, and shift is one from
					// -20 to 20. A draw of 0.5, for example, gives (int) 10.5 - 10 = 0.
					int red = (int) (Math.random() * 21.0) - 10;
					int green = (int) (Math.random() * 21.0) - 10;
					int blue = (int) (Math.random() * 21.0) - 10;
					int shift = (int) (Math.random() * 41.0) - 20;

					for (int index = 0; index < ResourceRequest.cachedRequests.length; ++index) {
						if (guard == -902977745) {
							throw new IllegalStateException();
						}
						// Each channel receives shift plus its own offset, a value from -30 to 30,
						// applied to every mapfunction sprite.
						ResourceRequest.cachedRequests[index].shiftColors(shift + red, shift + green, blue + shift);
					}

					// Only the first mapscene entry receives the same palette adjustment.
					MapRegionLoader.sceneCollisionData[0].adjustPalette(shift + red, shift + green, blue + shift);
					// The first scan fills 33 rows, and the second scan fills the 151-entry
					// arrays.
					ConfigTable.intTable = new int[33];
					CompassMask.lineWidths = new int[33];
					mapEdgeOffsets = new int[151];
					SampleRecorder.pendingIds = new int[151];

					// Per row of the map background, record where the transparent area starts and how wide it is.
					for (int row = 0; row < 33; ++row) {
						// The value 999 means no transparent pixel has been seen yet. A row with
						// none keeps start 999 and end 0, giving a width of -999. A run that is
						// still open at column 33 also leaves end at 0, so its width is negative.
						int start = 999;
						int end = 0;

						for (int column = 0; column < 34; ++column) {
							if (guard == -902977745) {
								throw new IllegalStateException();
							}
							if (0 == ModelConfig.sceneCache.pixels[row * ModelConfig.sceneCache.width + column]) {
								if (guard == -902977745) {
									throw new IllegalStateException();
								}
								if (999 == start) {
									if (guard == -902977745) {
										throw new IllegalStateException();
									}
									start = column;
								}
							} else if (start != 999) {
								if (guard == -902977745) {
									throw new IllegalStateException();
								}
								end = column;
								break;
							}
						}

						ConfigTable.intTable[row] = start;
						CompassMask.lineWidths[row] = end - start;
					}

					// Scans rows 5 to 155 over columns 25 to 171 and stores results at row - 5,
					// giving indices 0 to 150.
					for (int row = 5; row < 156; ++row) {
						if (guard == -902977745) {
							throw new IllegalStateException();
						}
						int start = 999;
						int end = 0;

						for (int column = 25; column < 172; ++column) {
							if (guard == -902977745) {
								throw new IllegalStateException();
							}
							transparent: {
								if (0 == ModelConfig.sceneCache.pixels[column + row * ModelConfig.sceneCache.width]) {
									if (column <= 34) {
										if (guard == -902977745) {
											throw new IllegalStateException();
										}
										// The top-left corner is treated as opaque.
										if (row <= 34) {
											break transparent;
										}
										if (guard == -902977745) {
											return;
										}
									}

									if (start == 999) {
										if (guard == -902977745) {
											throw new IllegalStateException();
										}
										start = column;
									}
									continue;
								}
							}

							// The first opaque pixel after a run starts, or a pixel in the
							// top-left corner region, ends the run and the scan of this row.
							if (999 != start) {
								if (guard == -902977745) {
									throw new IllegalStateException();
								}
								end = column;
								break;
							}
						}

						// For example, if row 40's first transparent column is 30, index 35 of
						// mapEdgeOffsets receives 5.
						mapEdgeOffsets[row - 5] = start - 25;
						SampleRecorder.pendingIds[row - 5] = end - start;
					}

					LoadingScreen.statusText = Clock.STATUS_SPRITES_LOADED;
					LoadingScreen.statusCode = -1974593978;
					client.loadStage = -682122746;
				}
			} else if (90 == -463738097 * client.loadStage) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				// Builds the texture cache only once the icon archive is fully loaded, and shows
				// its average progress until then.
				if (!Animation.iconArchive.checkAllLoaded(-1823511002)) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					LoadingScreen.statusText = Clock.STATUS_TEXTURES_PROGRESS + Animation.iconArchive.getAverageProgressFor(-230488014) + "%";
					LoadingScreen.statusCode = 1756203610;
				} else {
					ResourceRequest icons = Animation.iconArchive;
					ResourceRequest shared = WindowSupport.sharedState;
					int textureSize;
					// Low memory gets a texture size of 64, otherwise 128.
					if (client.lowMemory) {
						if (guard == -902977745) {
							throw new IllegalStateException();
						}
						textureSize = 64;
					} else {
						textureSize = 128;
					}

					// The same factor, 0.8, goes both to the SlotCache constructor and to
					// Rasterizer.setScale.
					Rasterizer.setPending(new SlotCache(icons, shared, 20, 0.8, textureSize));
					Rasterizer.setScale(0.8);
					LoadingScreen.statusText = Clock.STATUS_TEXTURES_LOADED;
					LoadingScreen.statusCode = 1756203610;
					client.loadStage = -356486990;
				}
			} else if (client.loadStage * -463738097 == 110) {
				// Creates the SampleRecorder and hands it to the canvas host, passing 10 as the
				// second argument.
				DigitEnum.registry = new SampleRecorder();
				client.canvasHost.submitThread(DigitEnum.registry, 10, 1429886830);
				LoadingScreen.statusText = Clock.STATUS_INPUT_READY;
				LoadingScreen.statusCode = -74617250;
				client.loadStage = 1953814536;
			} else if (120 == -463738097 * client.loadStage) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				// Reports 0% until the huffman file is present, then builds the codec from its
				// bytes.
				if (!TitleArchives.titleArchive.hasFileIn("huffman", "", -1529774635)) {
					LoadingScreen.statusText = Clock.STATUS_HUFFMAN_PROGRESS + 0 + "%";
					LoadingScreen.statusCode = -990027680;
				} else {
					StringCodec.source = new HuffmanCodec(TitleArchives.titleArchive.getFileByName("huffman", "", -1291130206));
					LoadingScreen.statusText = Clock.STATUS_HUFFMAN_LOADED;
					LoadingScreen.statusCode = -990027680;
					client.loadStage = -30851234;
				}
			} else if (-463738097 * client.loadStage == 130) {
				if (guard == -902977745) {
					throw new IllegalStateException();
				}
				// The three archives share one percentage: the first maps to 0 to 80 (average * 4
				// / 5), the second starts at 80 plus average / 6, and the third starts at 96 plus
				// average / 20. For example, an average of 50 shows 40%, 88% and 98% respectively.
				if (!GameCanvas.host.checkAllLoaded(-1823511002)) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					LoadingScreen.statusText = Clock.STATUS_INTERFACES_PROGRESS + GameCanvas.host.getAverageProgressFor(-230488014) * 4 / 5 + "%";
					LoadingScreen.statusCode = 1474118756;
				} else if (!AppCanvas.mediaArchive.checkAllLoaded(-1823511002)) {
					if (guard == -902977745) {
						return;
					}
					LoadingScreen.statusText = Clock.STATUS_INTERFACES_PROGRESS + (80 + AppCanvas.mediaArchive.getAverageProgressFor(-230488014) / 6) + "%";
					LoadingScreen.statusCode = 1474118756;
				} else if (!ClientBootstrap.playerRef.checkAllLoaded(-1823511002)) {
					if (guard == -902977745) {
						throw new IllegalStateException();
					}
					LoadingScreen.statusText = Clock.STATUS_INTERFACES_PROGRESS + (96 + ClientBootstrap.playerRef.getAverageProgressFor(-230488014) / 20) + "%";
					LoadingScreen.statusCode = 1474118756;
				} else {
					LoadingScreen.statusText = Clock.STATUS_INTERFACES_LOADED;
					LoadingScreen.statusCode = 1474118756;
					client.loadStage = -2015517004;
				}
			} else if (-463738097 * client.loadStage == 140) {
				if (guard == -902977745) {
					return;
				}
				// This stage writes no new loadStage, so every later call reaching it sets the
				// game state to 10 again.
				DrawingUtils.setGameState(10, (byte) 62);
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.h(").append(')').toString());
		}
	}

	/**
	 * Returns true for definitions without configIds. Otherwise it uses the same index lookup as
	 * resolveMultiLoc and returns true only for an in-range entry that is not -1.
	 */
	public boolean isModelReady() {
		if (this.configIds == null) {
			return true;
		} else {
			int index = -1;
			if (1332974975 * this.varbitId != -1) {
				index = VarpLoader.lookup(-506401845 * this.varbitId, 84542044);
			} else if (-1 != this.varpId * -283540157) {
				index = PackedBits.secondaryTable[this.varpId * -1360364817];
			}

			return index >= 0 && index < this.configIds.length && -1 != this.configIds[index];
		}
	}

	/**
	 * Has the same logic as hasMultiLocModel, without guard checks or exception wrapping.
	 */
	public boolean hasModelDataAlt() {
		if (this.configIds == null) {
			return true;
		} else {
			int index = -1;
			if (1332974975 * this.varbitId != -1) {
				index = VarpLoader.lookup(1332974975 * this.varbitId, 331776336);
			} else if (-1 != this.varpId * -1360364817) {
				index = PackedBits.secondaryTable[this.varpId * -1360364817];
			}

			return index >= 0 && index < this.configIds.length && -1 != this.configIds[index];
		}
	}

	/**
	 * Empties both caches, so the animated getters rebuild from the archive on their next call.
	 */
	public static void clearCaches() {
		instanceCache.clear();
		modelCache.clear();
	}

	/**
	 * Reads the whole preferences file into a PacketBuffer and decodes it. Any failure along the
	 * way, whether opening, reading a short file or decoding, falls back to a StoredPreferences
	 * built by the no-argument constructor.
	 */
	static StoredPreferences loadFile(byte guard) {
		try {
			ActionSender stream = null;
			StoredPreferences holder = new StoredPreferences();

			try {
				stream = FileAccess.openStream("", EventPump.environment.path, false, (byte) -45);
				byte[] data = new byte[(int) stream.lengthOf(-1877814173)];

				int read;
				// stream.read may return fewer bytes than asked for, so the offset advances by
				// each result until the array is full. A result of -1 before then raises
				// IOException.
				for (int offset = 0; offset < data.length; offset += read) {
					// This throw happens inside the inner try, so for a guard other than 1 and a
					// non-empty file the caller receives the default preferences instead of an
					// exception.
					if (guard != 1) {
						throw new IllegalStateException();
					}
					read = stream.read(data, offset, data.length - offset, -310210128);
					if (-1 == read) {
						throw new IOException();
					}
				}

				// The holder is replaced only after the whole array has been read.
				holder = new StoredPreferences(new PacketBuffer(data));
			} catch (Exception ignored) {
				// falls back to the default preferences
			}

			// Closing happens in its own try after the read, on both success and failure, and any
			// close error is ignored.
			try {
				if (null != stream) {
					stream.close((byte) -6);
				}
			} catch (Exception ignored) {
			}

			return holder;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.k(").append(')').toString());
		}
	}

	/**
	 * Clears SettingsLoader.cache. A RuntimeException is wrapped with a fixed label.
	 */
	public static void clearCache(byte dummy) {
		try {
			SettingsLoader.cache.clear();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.a(").append(')').toString());
		}
	}

	/**
	 * Resolves the group by groupName, then the child by fileName within that group, and loads the
	 * parts through ModelDefinition.loadModelParts. Stage 80 calls this for each sprite set loaded
	 * by name.
	 */
	public static CacheModel[] loadSprites(FileArchive archive, String groupName, String fileName, int dummy) {
		try {
			int groupId = archive.getGroupId(groupName, 1638300888);
			return ModelDefinition.loadModelParts(archive, groupId, archive.getChildIdByName(groupId, fileName, -1291100581), -988732826);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("aj.j(").append(')').toString());
		}
	}

	/**
	 * Makes the same two clear calls as clearCaches.
	 */
	public static void clearCachesAlt() {
		instanceCache.clear();
		modelCache.clear();
	}

	/**
	 * Follows getAnimatedModel step for step, with the cache-key, scaleBuild and lighting
	 * expressions written as shown below.
	 */
	public final Model getAnimatedModelScaled(Animation primary, int primaryFrame, Animation secondary,
			int secondaryFrame) {
		if (null != this.configIds) {
			EntityDef other = this.resolveMultiLoc((byte) -5);
			if (null == other) {
				return null;
			} else {
				return other.buildAnimatedModel(primary, primaryFrame, secondary, secondaryFrame, (byte) -7);
			}
		} else {
			Model model = (Model) modelCache.get(this.cacheKey * 759766875);
			if (null == model) {
				boolean missing = false;
				int ix;
				for (ix = 0; ix < this.modelIds.length; ++ix) {
					if (!modelArchive.isFileAvailable(this.modelIds[ix], 0, (byte) 21)) {
						missing = true;
					}
				}

				if (missing) {
					return null;
				}

				ModelBuilder[] parts = new ModelBuilder[this.modelIds.length];

				for (ix = 0; ix < this.modelIds.length; ++ix) {
					parts[ix] = ModelBuilder.loadModel(modelArchive, this.modelIds[ix], 0);
				}

				ModelBuilder builder;
				if (1 == parts.length) {
					builder = parts[0];
				} else {
					builder = new ModelBuilder(parts, parts.length);
				}

				if (this.recolorFrom != null) {
					for (ix = 0; ix < this.recolorFrom.length; ++ix) {
						builder.recolor(this.recolorFrom[ix], this.recolorTo[ix]);
					}
				}

				if (this.retextureFrom != null) {
					for (ix = 0; ix < this.retextureFrom.length; ++ix) {
						builder.retexture(this.retextureFrom[ix], this.retextureTo[ix]);
					}
				}

				model = builder.scaleBuild(64 + 223564923 * this.scaleX, -323497354 + 582131835 * this.scaleZ, 222995463, -1705424866, -30);
				modelCache.put(model, this.cacheKey * -104825163);
			}

			Model animated;
			if (primary != null && secondary != null) {
				animated = primary.applyWith(model, primaryFrame, secondary, secondaryFrame, (byte) 3);
			} else if (primary != null) {
				animated = primary.apply(model, primaryFrame, -1849966271);
			} else if (null != secondary) {
				animated = secondary.apply(model, secondaryFrame, -1760096454);
			} else {
				animated = model.copy(true);
			}

			if (128 != this.contrast * 1498069730 || -38408488 * this.shadow != 128) {
				animated.applyLighting(this.contrast * 585643048, this.shadow * 36630757, 1545307969 * this.contrast);
			}

			return animated;
		}
	}

}
