/**
 * A player in the scene: name, icons, appearance and the model built from it.
 *
 * Appearance block (decodeAppearance): u8 female flag, s8 skull icon, s8 prayer icon; 12 slots,
 * each u8 0 for empty or two bytes (256 + kit, 512 + item; 65535 in slot 0 is followed by a u16
 * NPC id and ends the slots); 5 u8 colours; 8 u16 sequences (stand, turn left, turn right,
 * walk, walk back, walk left, walk right, run; 65535 none); name; u8 combat level.
 */
public class Player extends Mob {

	String name;
	PuzzleState composition;
	int combatLevel;
	int skullIcon = 366789695 * -1;
	int prayerIcon = -125041403 * -1;
	int team;
	boolean reducedDetail;
	int sceneHeight;
	/** A loc model carried for a time (zone packet 245): cycles, position, height, tile bounds. */
	Model objectModel;
	int objectStartCycle;
	int objectEndCycle;
	int objectX;
	int objectY;
	int objectHeight;
	int objectMinX;
	int objectMaxX;
	int objectMinY;
	int objectMaxY;

	final void decodeAppearance(PacketBuffer buf, int guard) {
		buf.position = 0;
		boolean female = buf.readUByteSimple(-1) == 1;
		skullIcon = 366789695 * buf.readByte((byte) 0);
		prayerIcon = -125041403 * buf.readByte((byte) 0);
		int npcId = -1;
		int team = 0;
		int[] slots = new int[12];
		for (int i = 0; i < 12; ++i) {
			int high = buf.readUByteSimple(-1);
			if (high == 0) {
				continue;
			}
			slots[i] = (high << 8) + buf.readUByteSimple(-1);
			if (i == 0 && slots[0] == 65535) {
				npcId = buf.readUShortSmartB((byte) 1);
				break;
			}
			if (slots[i] >= 512 && ItemDefinition.get(slots[i] - 512, 0).team != 0) {
				team = ItemDefinition.get(slots[i] - 512, 0).team;
			}
		}
		int[] colours = new int[5];
		for (int i = 0; i < 5; ++i) {
			int colour = buf.readUByteSimple(-1);
			colours[i] = colour < PuzzleState.modelOptions[i].length ? colour : 0;
		}
		int[] seq = new int[8];
		for (int i = 0; i < 8; ++i) {
			seq[i] = buf.readUShortSmartB((byte) 1);
			if (seq[i] == 65535) {
				seq[i] = -1;
			}
		}
		defaultDirection = -401422633 * seq[0];
		moveSpeed = 1456285301 * seq[1];
		runSpeed = 2014808053 * seq[2];
		dirForward = 67240171 * seq[3];
		dirBack = -1306331291 * seq[4];
		dirLeft = -1887697389 * seq[5];
		dirRight = 1485911763 * seq[6];
		fallbackDirection = 1248152401 * seq[7];
		name = buf.readStringNullable();
		combatLevel = 825570375 * buf.readUByteSimple(-1);
		this.team = 584731243 * team;
		if (composition == null) {
			composition = new PuzzleState();
		}
		composition.initialize(slots, colours, female, npcId, 0);
	}

	/** The body posed by the current sequence and movement sequence. */
	@Override
	protected final Model getModel(int guard) {
		if (composition == null) {
			return null;
		}
		int seqId = interactingIndex * 1417467497;
		Animation action = seqId != -1 && blockedSteps * -137382897 == 0 ? client.getAnimation(seqId, 0) : null;
		int moveId = targetDirection * -1096261947;
		Animation move = moveId == -1 || moveId == defaultDirection * -1827173145 && action != null ? null : client.getAnimation(moveId, 0);
		Model model = addSpotAnimation(composition.getModel(action, targetIndex * 702536209, move, animCounter, 0));
		int cycle = client.cycle * -1852805527;
		if (model != null && objectModel != null && cycle >= objectStartCycle * -1693708595 && cycle < objectEndCycle * -274827541) {
			// The loc keeps its place while the player's model is drawn turned by facing.
			Model loc = objectModel.copy(true);
			loc.translate(objectX * 689620665 - fineX * 463876355, objectHeight * -227183473 - sceneHeight * -1045992261, objectY * -525236049 - fineY * 1716044407);
			for (int turn = (4 - (facing * 1658294243 >> 9)) & 3; turn > 0; --turn) {
				loc.rotate90();
			}
			model = new Model(new Model[] {model, loc}, 2);
		}
		return model;
	}

	@Override
	final boolean canAttack(int guard) {
		return composition != null;
	}

	/**
	 * Decodes a sprite file into the ModelLoader2 statics. The file ends with the header: u16
	 * frame width and height, u8 palette size - 1, then u16 x offsets, y offsets, widths and
	 * heights of each frame, then u16 frame count; the palette (u24 colours) sits before it;
	 * the frames' pixels come first, each as an order byte (0 rows, 1 columns) and w*h indices.
	 */
	static void decodeSpriteData(byte[] data, int guard) {
		PacketBuffer buf = new PacketBuffer(data);
		buf.position = (data.length - 2) * -367282635;
		int count = buf.readUShortSmartB((byte) 1);
		ModelLoader2.frameCount = 172804589 * count;
		ModelLoader2.xCoords = new int[count];
		ModelLoader2.yCoords = new int[count];
		ModelLoader2.zCoords = new int[count];
		ScriptRunner.spriteHeights = new int[count];
		ModelLoader2.pixelData = new byte[count][];
		buf.position = (data.length - 7 - count * 8) * -367282635;
		ModelLoader2.revision = 1790121369 * buf.readUShortSmartB((byte) 1);
		ModelLoader2.subRevision = -951741865 * buf.readUShortSmartB((byte) 1);
		int paletteSize = buf.readUByteSimple(-1) + 1;
		for (int i = 0; i < count; ++i) {
			ModelLoader2.xCoords[i] = buf.readUShortSmartB((byte) 1);
		}
		for (int i = 0; i < count; ++i) {
			ModelLoader2.yCoords[i] = buf.readUShortSmartB((byte) 1);
		}
		for (int i = 0; i < count; ++i) {
			ModelLoader2.zCoords[i] = buf.readUShortSmartB((byte) 1);
		}
		for (int i = 0; i < count; ++i) {
			ScriptRunner.spriteHeights[i] = buf.readUShortSmartB((byte) 1);
		}
		buf.position = (data.length - 7 - count * 8 - (paletteSize - 1) * 3) * -367282635;
		ModelLoader2.palette = new int[paletteSize];
		for (int i = 1; i < paletteSize; ++i) {
			ModelLoader2.palette[i] = buf.readMedium((byte) 0);
			if (ModelLoader2.palette[i] == 0) {
				ModelLoader2.palette[i] = 1;
			}
		}
		buf.position = 0;
		for (int i = 0; i < count; ++i) {
			int width = ModelLoader2.zCoords[i];
			int height = ScriptRunner.spriteHeights[i];
			byte[] pixels = ModelLoader2.pixelData[i] = new byte[width * height];
			if (buf.readUByteSimple(-1) == 0) {
				for (int p = 0; p < pixels.length; ++p) {
					pixels[p] = buf.readByte((byte) 0);
				}
			} else {
				for (int x = 0; x < width; ++x) {
					for (int y = 0; y < height; ++y) {
						pixels[x + y * width] = buf.readByte((byte) 0);
					}
				}
			}
		}
	}
}
