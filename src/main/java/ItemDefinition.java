/**
 * Item definition, config group 10 (ActiveHandler.handler), with its ground, worn and chat-head
 * models from the models archive.
 *
 * Opcodes (0 ends): 1 u16 model; 2 name; 4 u16 zoom; 5 u16 rotationX; 6 u16 rotationY;
 * 7 s16 offsetX; 8 s16 offsetY; 11 stackable; 12 int price; 16 members; 23/24 u16 male worn
 * models; 25/26 u16 female worn models; 30-34 ground actions; 35-39 inventory actions;
 * 40 u8 n, n (u16 from, u16 to) recolours; 41 the same for textures; 90/92 u16 male head models;
 * 91/93 u16 female head models; 95 u16 rotationZ; 97 u16 noteId; 98 u16 noteTemplate;
 * 100-109 u16 item, u16 count (stack variants); 113 s8 ambient; 114 s8 contrast; 115 u8 team.
 */
public class ItemDefinition extends ChainNode {

	/** The models archive. */
	static FileArchive archive;
	/** The config archive that the inventory definitions (group 5) are read from. */
	static FileArchive loader;
	static LruCache primaryCache = new LruCache(64);
	static LruCache secondaryCache = new LruCache(50);
	/** Inventory icons (SlugSpriteUtil.buildItemSprite). */
	static LruCache cache = new LruCache(200);
	static int selectedWidgetId;
	/** The slot of the selected item (not on Actor: it would hide Mob.interactId there). */
	static int selectedSlot;
	static int focusY;

	int id;
	String name = "null";
	int model;
	int zoom = -1003112199 * 2000;
	int rotationX;
	int rotationY;
	int rotationZ;
	int offsetX;
	int offsetY;
	int stackable;
	int price = 1229315365;
	boolean members;
	String[] groundActions = new String[5];
	String[] inventoryActions = new String[5];
	short[] recolorFrom;
	short[] recolorTo;
	short[] retextureFrom;
	short[] retextureTo;
	int maleModel0 = -1;
	int maleModel1 = -1;
	int femaleModel0 = -1;
	int femaleModel1 = -1;
	int maleHead0 = -1;
	int maleHead1 = -1;
	int femaleHead0 = -1;
	int femaleHead1 = -1;
	int noteId = 16544631 * -1;
	int noteTemplate = -719668891 * -1;
	int[] levelTargets;
	int[] levelThresholds;
	int ambient;
	int contrast;
	/** The team of a player wearing it, 0 for none. */
	int team;

	/** The definition of item id, cached. */
	static ItemDefinition get(int id, int guard) {
		ItemDefinition def = (ItemDefinition) primaryCache.get(id);
		if (def != null) {
			return def;
		}
		byte[] data = ActiveHandler.handler.getFile(10, id, 481502748);
		def = new ItemDefinition();
		def.id = 1242388891 * id;
		if (data != null) {
			def.decode(new PacketBuffer(data));
		}
		if (def.noteTemplate * -1749430163 != -1) {
			def.toNote(get(def.noteTemplate * -1749430163, 0), get(def.noteId * 115234375, 0));
		}
		primaryCache.put(def, id);
		return def;
	}

	void decode(PacketBuffer buf) {
		for (int op = buf.readUByteSimple(-1); op != 0; op = buf.readUByteSimple(-1)) {
			if (op == 1) {
				model = buf.readUShortSmartB((byte) 1);
			} else if (op == 2) {
				name = buf.readStringNullable();
			} else if (op == 4) {
				zoom = -1003112199 * buf.readUShortSmartB((byte) 1);
			} else if (op == 5) {
				rotationX = 516214063 * buf.readUShortSmartB((byte) 1);
			} else if (op == 6) {
				rotationY = -1511429623 * buf.readUShortSmartB((byte) 1);
			} else if (op == 7) {
				offsetX = -1471684887 * buf.readShortSignedB((byte) 1);
			} else if (op == 8) {
				offsetY = 1281967485 * buf.readShortSignedB((byte) 1);
			} else if (op == 11) {
				stackable = -1376685611;
			} else if (op == 12) {
				price = 1229315365 * buf.readInt(0);
			} else if (op == 16) {
				members = true;
			} else if (op == 23) {
				maleModel0 = buf.readUShortSmartB((byte) 1);
			} else if (op == 24) {
				maleModel1 = buf.readUShortSmartB((byte) 1);
			} else if (op == 25) {
				femaleModel0 = buf.readUShortSmartB((byte) 1);
			} else if (op == 26) {
				femaleModel1 = buf.readUShortSmartB((byte) 1);
			} else if (op >= 30 && op < 35) {
				groundActions[op - 30] = buf.readStringNullable();
				if (groundActions[op - 30].equalsIgnoreCase(Clock.HIDDEN_ACTION)) {
					groundActions[op - 30] = null;
				}
			} else if (op >= 35 && op < 40) {
				inventoryActions[op - 35] = buf.readStringNullable();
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
			} else if (op == 90) {
				maleHead0 = buf.readUShortSmartB((byte) 1);
			} else if (op == 91) {
				femaleHead0 = buf.readUShortSmartB((byte) 1);
			} else if (op == 92) {
				maleHead1 = buf.readUShortSmartB((byte) 1);
			} else if (op == 93) {
				femaleHead1 = buf.readUShortSmartB((byte) 1);
			} else if (op == 95) {
				rotationZ = 1131099463 * buf.readUShortSmartB((byte) 1);
			} else if (op == 97) {
				noteId = 16544631 * buf.readUShortSmartB((byte) 1);
			} else if (op == 98) {
				noteTemplate = -719668891 * buf.readUShortSmartB((byte) 1);
			} else if (op >= 100 && op < 110) {
				if (levelTargets == null) {
					levelTargets = new int[10];
					levelThresholds = new int[10];
				}
				levelTargets[op - 100] = buf.readUShortSmartB((byte) 1);
				levelThresholds[op - 100] = buf.readUShortSmartB((byte) 1);
			} else if (op == 113) {
				ambient = 1284221413 * buf.readByte((byte) 0);
			} else if (op == 114) {
				// Read back times 5.
				contrast = 135481297 * buf.readByte((byte) 0);
			} else if (op == 115) {
				team = buf.readUByteSimple(-1);
			}
		}
	}

	/** A note: the template's look with the noted item's name, members flag and price. */
	void toNote(ItemDefinition template, ItemDefinition item) {
		model = template.model;
		zoom = template.zoom;
		rotationX = template.rotationX;
		rotationY = template.rotationY;
		rotationZ = template.rotationZ;
		offsetX = template.offsetX;
		offsetY = template.offsetY;
		recolorFrom = template.recolorFrom;
		recolorTo = template.recolorTo;
		retextureFrom = template.retextureFrom;
		retextureTo = template.retextureTo;
		name = item.name;
		members = item.members;
		price = item.price;
		stackable = -1376685611;
	}

	/** The stack variant shown for quantity, or this. */
	ItemDefinition forQuantity(int quantity) {
		if (levelTargets != null && quantity > 1) {
			int target = -1;
			for (int i = 0; i < 10; ++i) {
				if (quantity >= levelThresholds[i] && levelThresholds[i] != 0) {
					target = levelTargets[i];
				}
			}
			if (target != -1) {
				return get(target, 0);
			}
		}
		return this;
	}

	/** The unlit model for quantity, recoloured; null while not loaded. */
	ModelBuilder getModel(int quantity, int guard) {
		ItemDefinition def = forQuantity(quantity);
		ModelBuilder builder = ModelBuilder.load(archive, def.model, 0);
		if (builder != null) {
			def.recolor(builder);
		}
		return builder;
	}

	/** The lit model for quantity (ground item, icon), cached; null while not loaded. */
	Model getStackModel(int quantity, byte guard) {
		ItemDefinition def = forQuantity(quantity);
		int key = def.id * -573610861;
		Model model = (Model) secondaryCache.get(key);
		if (model == null) {
			ModelBuilder builder = def.getModel(1, 0);
			if (builder == null) {
				return null;
			}
			model = builder.light(64 + def.ambient * 954035181, 768 + def.contrast * -2041694731, -50, -10, -50);
			secondaryCache.put(model, key);
		}
		return model;
	}

	void recolor(ModelBuilder builder) {
		if (recolorFrom != null) {
			for (int i = 0; i < recolorFrom.length; ++i) {
				builder.recolor(recolorFrom[i], recolorTo[i]);
			}
		}
		if (retextureFrom != null) {
			for (int i = 0; i < retextureFrom.length; ++i) {
				builder.retexture(retextureFrom[i], retextureTo[i]);
			}
		}
	}

	boolean isWornModelLoaded(boolean female, int guard) {
		return ready(female ? femaleModel0 : maleModel0) & ready(female ? femaleModel1 : maleModel1);
	}

	ModelBuilder loadWornModel(boolean female, byte guard) {
		return build(female ? femaleModel0 : maleModel0, female ? femaleModel1 : maleModel1);
	}

	boolean isWornCompositeLoaded(boolean female, byte guard) {
		return ready(female ? femaleHead0 : maleHead0) & ready(female ? femaleHead1 : maleHead1);
	}

	ModelBuilder loadWornComposite(boolean female, byte guard) {
		return build(female ? femaleHead0 : maleHead0, female ? femaleHead1 : maleHead1);
	}

	static boolean ready(int model) {
		return model == -1 || archive.isFileAvailable(model, 0, (byte) 122);
	}

	/** The merge of up to two models, recoloured; null when the first is -1. */
	ModelBuilder build(int first, int second) {
		if (first == -1) {
			return null;
		}
		ModelBuilder builder = ModelBuilder.load(archive, first, 0);
		if (second != -1) {
			builder = new ModelBuilder(new ModelBuilder[] {builder, ModelBuilder.load(archive, second, 0)}, 2);
		}
		recolor(builder);
		return builder;
	}
}
