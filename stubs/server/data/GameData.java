// Part of the stand-in server's data maker: GameData.build fills the server's cache with the
// least data that lets each job of the client run. Archives: 0 frames, 1 skeletons, 2 config,
// 3 interfaces, 4 sound effects, 5 maps, 6 music, 7 models, 8 sprites, 9 textures, 10 binary,
// 11 jingles, 12 client scripts, 13 font metrics, 14 Vorbis instruments, 15 patches.
package server.data;

import server.Cache;

public final class GameData {
	// The ids that the server's packets may use (more in Ui, World and Audio).
	/** Body kits: 0..6 the male head, jaw, torso, arms, hands, legs, feet; 7..13 the female. */
	public static final int KIT_MALE = 0, KIT_FEMALE = 7;
	/**
	 * Sequences: a two-frame bob, one still frame (for standing, turning and walking), and a
	 * two-frame slide along the model's own x.
	 */
	public static final int SEQ_BOB = 0, SEQ_STILL = 1, SEQ_SLIDE = 2;
	/** Spot animation 0 (a small box over the head, playing SEQ_BOB). */
	public static final int SPOT_ANIM = 0;
	public static final int ITEM_COINS = 0, ITEM_SWORD = 1, ITEM_BREAD = 2;
	/** The note template (a sheet of paper) and the sword as a note. */
	public static final int ITEM_NOTE = 3, ITEM_SWORD_NOTE = 4;
	public static final int NPC_GUIDE = 0, NPC_GOBLIN = 1;
	/**
	 * Locs; the fountain bobs (SEQ_BOB) and now and then beeps (an ambient sound); the tree has a
	 * mapscene. The wall has a corner model (type 2) with a post at its south end, the plaque a
	 * wall decoration model (type 4), and the signpost's arm points along x and slides along it
	 * (SEQ_SLIDE).
	 */
	public static final int LOC_CRATE = 0, LOC_TREE = 1, LOC_FOUNTAIN = 2, LOC_WALL = 3, LOC_PLAQUE = 4, LOC_SIGN = 5;
	/** Varbit 0 is bits 0..7 of varp 1; varps 0..1999 exist; enum 0 maps 0..2 to text. */
	public static final int VARBIT = 0, VARP_COUNT = 2000, ENUM = 0;

	// Models (archive 7).
	static final int CRATE = 0, TREE = 1, NPC_BODY = 2, SPOT = 3, COIN = 4, SWORD = 5, FOUNTAIN = 6, WALL = 7, PLAQUE = 8,
			SIGN = 9, KIT_BASE = 10, PAPER = 17;

	private GameData() {
	}

	public static void build(Cache cache) {
		sprites(cache);
		cache.putNamed(10, "huffman", "", huffman());
		models(cache);
		configs(cache);
		animations(cache);
		World.build(cache);
		Ui.build(cache);
		Audio.build(cache);
	}

	/**
	 * The sprite archive (8) and, for the fonts, the font metrics archive (13). A font's metrics
	 * are read with the group id of its sprite group, so the fonts go first into both archives,
	 * in the same order, and get the same ids.
	 */
	private static void sprites(Cache cache) {
		String[] fonts = {"p11_full", "p12_full", "b12_full"};
		int[][] styles = {{java.awt.Font.PLAIN, 11}, {java.awt.Font.PLAIN, 12}, {java.awt.Font.BOLD, 12}};
		for (int i = 0; i < fonts.length; i++) {
			byte[][] font = Art.font(styles[i][0], styles[i][1]);
			cache.putNamed(8, fonts[i], "", font[0]);
			cache.putNamed(13, fonts[i], "", font[1]);
		}
		cache.putNamed(10, "title.jpg", "", Art.titleJpeg());
		put(cache, "logo", Art.label(240, 56, 0x5a4a1c, 0xc8a040, "Stand-in"));
		put(cache, "titlebox", Art.box(360, 200, 0x262626, 0x6e6e6e));
		put(cache, "titlebutton", Art.box(147, 41, 0x3c3c3c, 0x8c8c8c));
		put(cache, "runes", Art.boxes(12, 12, 12, 0x303030, 0x404040));
		put(cache, "title_mute", Art.label(32, 32, 0x3c3c3c, 0x8c8c8c, "On"), Art.label(32, 32, 0x3c3c3c, 0x8c8c8c, "Off"));
		put(cache, "sl_back", Art.boxes(8, 64, 16, 0x404040, 0x606060));
		put(cache, "sl_flags", Art.boxes(32, 16, 11, 0x2040a0, 0x102050));
		put(cache, "sl_arrows", Art.boxes(4, 11, 11, 0xa0a0a0, 0x606060));
		put(cache, "sl_stars", Art.boxes(2, 11, 11, 0xe0c000, 0x806000));
		put(cache, "sl_button", Art.box(90, 20, 0x3c3c3c, 0x8c8c8c));
		put(cache, "compass", Art.label(33, 33, 0x202020, 0x808080, "N"));
		put(cache, "mapedge", Art.box(33, 33, 0x303030, 0x505050));
		put(cache, "mapscene", Art.boxes(4, 8, 8, 0x505050, 0x303030));
		put(cache, "mapfunction", Art.boxes(64, 15, 15, 0xc0a000, 0x604000));
		put(cache, "hitmarks", Art.boxes(8, 20, 20, 0xc00000, 0x600000));
		put(cache, "headicons_pk", Art.boxes(8, 25, 25, 0xa0a0a0, 0x404040));
		put(cache, "headicons_prayer", Art.boxes(16, 25, 25, 0xc0c0ff, 0x404080));
		// Fills that stay bright in every frame (Art.boxes adds 0x0a0a0a per frame): the hint arrows are frame 0 and 1.
		put(cache, "headicons_hint", Art.boxes(4, 25, 25, 0xe0e000, 0x808000));
		put(cache, "mapmarker", Art.boxes(2, 15, 20, 0xf00000, 0x800000));
		put(cache, "cross", Art.boxes(8, 16, 16, 0xffff00, 0xff0000));
		put(cache, "mapdots", Art.box(4, 4, 0xff0000, 0xff0000), Art.box(4, 4, 0xffff00, 0xffff00),
				Art.box(4, 4, 0xffffff, 0xffffff), Art.box(4, 4, 0x00ff00, 0x00ff00), Art.box(4, 4, 0x0000ff, 0x0000ff));
		put(cache, "scrollbar", Art.boxes(2, 16, 16, 0x504030, 0x302010));
		put(cache, "mod_icons", Art.boxes(2, 13, 13, 0xc0c0c0, 0xffff00));
		put(cache, "mapback", Art.mapback());
		// Texture 0 (archive 9, group 0): u16 average colour, u8 see-through, u16 sprite group,
		// u8 scroll direction, u8 scroll speed.
		int sprite = put(cache, "texture0", Art.boxes(1, 64, 64, 0x707070, 0x505050));
		cache.put(9, 0, 0, new Out().u16(Art.hsl(0, 0, 56)).u8(0).u16(sprite).u8(0).u8(0).done());
	}

	/** Group ids handed out by putNamed in the sprite archive, in call order. */
	static int spriteGroups = 0;

	static int put(Cache cache, String name, Art.Frame... frames) {
		cache.putNamed(8, name, "", Art.sprite(frames));
		return spriteGroups++ + 3;
	}

	/** Huffman code lengths of the 256 byte values: a plain 8-bit code. */
	private static byte[] huffman() {
		byte[] lengths = new byte[256];
		java.util.Arrays.fill(lengths, (byte) 8);
		return lengths;
	}

	private static void models(Cache cache) {
		int brown = Art.hsl(7, 4, 40), green = Art.hsl(20, 5, 45), blue = Art.hsl(43, 5, 50);
		int red = Art.hsl(0, 6, 55), skin = Art.hsl(6, 3, 85), yellow = Art.hsl(10, 7, 80), grey = Art.hsl(0, 0, 90);
		cache.put(7, CRATE, 0, Art.model(new int[] {-48, 48, -96, 0, -48, 48, brown}));
		cache.put(7, TREE, 0, Art.model(new int[] {-16, 16, -160, 0, -16, 16, brown}, new int[] {-64, 64, -320, -160, -64, 64, green}));
		cache.put(7, NPC_BODY, 0, Art.model(new int[] {-30, 30, -190, 0, -20, 20, green}, new int[] {-20, 20, -230, -190, -20, 20, skin}));
		cache.put(7, SPOT, 0, Art.model(new int[] {-20, 20, -260, -220, -20, 20, yellow}));
		cache.put(7, COIN, 0, Art.model(new int[] {-30, 30, -10, 0, -30, 30, yellow}));
		cache.put(7, FOUNTAIN, 0, Art.model(new int[] {-56, 56, -40, 0, -56, 56, grey}, new int[] {-16, 16, -120, -40, -16, 16, blue}));
		cache.put(7, SWORD, 0, Art.model(new int[] {-8, 8, -120, 0, -8, 8, grey}, new int[] {-20, 20, -24, -16, -8, 8, brown}));
		// Along the west edge (x -64), as a loc at orientation 0 stands.
		cache.put(7, WALL, 0, Art.model(new int[] {-64, -52, -160, 0, -64, 64, grey}, new int[] {-68, -48, -220, 0, -68, -48, red}));
		cache.put(7, PLAQUE, 0, Art.model(new int[] {-52, -46, -130, -70, -28, 28, red}));
		cache.put(7, SIGN, 0, Art.model(new int[] {-6, 6, -150, 0, -6, 6, brown}, new int[] {6, 70, -150, -126, -4, 4, yellow}));
		cache.put(7, PAPER, 0, Art.model(new int[] {-40, 40, -100, 0, -2, 0, Art.hsl(8, 3, 80)}));
		// Body kits 0..6: head, jaw, torso, arms, hands, legs, feet.
		// They are made in the client's body colours (torso, legs, feet, skin), which the designer's
		// colour wheels change.
		red = 0x2e2c; blue = 0x62ac; brown = 0x1212; skin = 0x11c8;
		cache.put(7, KIT_BASE, 0, Art.model(new int[] {-20, 20, -210, -170, -20, 20, skin}));
		cache.put(7, KIT_BASE + 1, 0, Art.model(new int[] {-12, 12, -175, -165, -14, 14, skin}));
		// The torso's belt is in its second shade (0x2e1e), which the designer's second recolour changes.
		cache.put(7, KIT_BASE + 2, 0, Art.model(new int[] {-30, 30, -165, -110, -18, 18, red}, new int[] {-30, 30, -110, -95, -18, 18, 0x2e1e}));
		cache.put(7, KIT_BASE + 3, 0, Art.model(new int[] {-42, -30, -160, -105, -10, 10, red}, new int[] {30, 42, -160, -105, -10, 10, red}));
		cache.put(7, KIT_BASE + 4, 0, Art.model(new int[] {-42, -30, -105, -90, -10, 10, skin}, new int[] {30, 42, -105, -90, -10, 10, skin}));
		cache.put(7, KIT_BASE + 5, 0, Art.model(new int[] {-25, -3, -95, -10, -12, 12, blue}, new int[] {3, 25, -95, -10, -12, 12, blue}));
		cache.put(7, KIT_BASE + 6, 0, Art.model(new int[] {-25, -3, -10, 0, -12, 16, brown}, new int[] {3, 25, -10, 0, -12, 16, brown}));
	}

	/** The config archive (2): one group per definition type, one file per definition. */
	private static void configs(Cache cache) {
		// Group 1 underlays (op 1: u24 rgb), group 4 overlays (op 1: u24 rgb).
		cache.put(2, 1, 0, new Out().u8(1).u24(0x3c8c28).u8(0).done());
		cache.put(2, 4, 0, new Out().u8(1).u24(0x8c7c5c).u8(0).done());
		// Group 3 body kits: op 1 u8 body part, op 2 u8 n + n u16 models, op 60.. head models.
		// Kits 0..6 are the male body parts 0..6, kits 7..13 the female ones.
		for (int kit = 0; kit < 14; kit++) {
			int part = kit % 7;
			Out out = new Out().u8(1).u8(kit).u8(2).u8(1).u16(KIT_BASE + part);
			if (part == 0) {
				out.u8(60).u16(KIT_BASE);
			}
			cache.put(2, 3, kit, out.u8(0).done());
		}
		// Group 5 inventories: op 2 u16 size. 93 the backpack, 94 the worn items.
		cache.put(2, 5, 93, new Out().u8(2).u16(28).u8(0).done());
		cache.put(2, 5, 94, new Out().u8(2).u16(14).u8(0).done());
		// Group 6 locs.
		cache.put(2, 6, 0, new Out().u8(1).u8(1).u16(CRATE).u8(10).u8(2).str("Crate").u8(30).str("Search").u8(0).done());
		// op 83 u16 mapscene.
		cache.put(2, 6, 1, new Out().u8(1).u8(1).u16(TREE).u8(10).u8(2).str("Tree").u8(30).str("Chop down").u8(83).u16(1).u8(0).done());
		// op 24 u16 sequence; op 79 u16 min and max delay, u8 range, u8 n, n u16 sounds.
		cache.put(2, 6, 2, new Out().u8(1).u8(1).u16(FOUNTAIN).u8(10).u8(2).str("Fountain").u8(24).u16(SEQ_BOB)
				.u8(79).u16(100).u16(300).u8(5).u8(1).u16(Audio.BEEP).u8(0).done());
		cache.put(2, 6, 3, new Out().u8(1).u8(1).u16(WALL).u8(2).u8(2).str("Wall").u8(0).done());
		cache.put(2, 6, 4, new Out().u8(1).u8(1).u16(PLAQUE).u8(4).u8(2).str("Plaque").u8(0).done());
		cache.put(2, 6, 5, new Out().u8(1).u8(1).u16(SIGN).u8(10).u8(2).str("Signpost").u8(24).u16(SEQ_SLIDE).u8(0).done());
		// Group 8 enums: op 1 key type, 2 value type, 3 default string, 5 u16 n (i32 key, string).
		cache.put(2, 8, 0, new Out().u8(1).u8('i').u8(2).u8('s').u8(3).str("").u8(5).u16(3)
				.i32(0).str("Zero").i32(1).str("One").i32(2).str("Two").u8(0).done());
		// Group 9 NPCs: op 1 models, 2 name, 12 size, 30.. actions, 95 combat level.
		cache.put(2, 9, 0, new Out().u8(1).u8(1).u16(NPC_BODY).u8(2).str("Guide").u8(12).u8(1).u8(30).str("Talk-to").u8(95).u16(0).u8(0).done());
		cache.put(2, 9, 1, new Out().u8(1).u8(1).u16(NPC_BODY).u8(2).str("Goblin").u8(12).u8(1).u8(31).str("Attack").u8(95).u16(2).u8(0).done());
		// Group 10 items.
		cache.put(2, 10, 0, new Out().u8(1).u16(COIN).u8(2).str("Coins").u8(4).u16(1200).u8(11).u8(12).i32(1).u8(0).done());
		cache.put(2, 10, 1, new Out().u8(1).u16(SWORD).u8(2).str("Sword").u8(4).u16(1600).u8(12).i32(50)
				.u8(23).u16(SWORD).u8(25).u16(SWORD).u8(36).str("Wield").u8(0).done());
		cache.put(2, 10, 2, new Out().u8(1).u16(COIN).u8(2).str("Bread").u8(4).u16(1200).u8(35).str("Eat").u8(0).done());
		// The note template, and the sword as a note (op 97 the item, 98 the template).
		cache.put(2, 10, ITEM_NOTE, new Out().u8(1).u16(PAPER).u8(2).str("Note").u8(4).u16(1200).u8(0).done());
		cache.put(2, 10, ITEM_SWORD_NOTE, new Out().u8(97).u16(ITEM_SWORD).u8(98).u16(ITEM_NOTE).u8(0).done());
		// Group 12 sequences: 0 a two-frame bob, 1 one still frame (for standing and walking).
		cache.put(2, 12, 0, new Out().u8(1).u16(2).u16(10).u16(10).u16(0).u16(1).u16(0).u16(0).u8(0).done());
		cache.put(2, 12, 1, new Out().u8(1).u16(1).u16(20).u16(0).u16(0).u8(0).done());
		// 2 the slide, looping (op 2: u16 frames stepped back at the end).
		cache.put(2, 12, 2, new Out().u8(1).u16(2).u16(25).u16(25).u16(2).u16(3).u16(0).u16(0).u8(2).u16(2).u8(0).done());
		// Group 13 spot animations: op 1 u16 model, 2 u16 sequence.
		cache.put(2, 13, 0, new Out().u8(1).u16(SPOT).u8(2).u16(0).u8(0).done());
		// Group 14 varbits: op 1 u16 varp, u8 low bit, u8 high bit.
		cache.put(2, 14, 0, new Out().u8(1).u16(1).u8(0).u8(7).u8(0).done());
		// Group 16 varps: op 5 u16 type; most have nothing.
		for (int varp = 0; varp < VARP_COUNT; varp++) {
			cache.put(2, 16, varp, new byte[] {0});
		}
	}

	/**
	 * Frames (archive 0, group = frame set, file = frame) and skeletons (archive 1, group =
	 * skeleton id, file 0). Skeleton 0: group 0 an origin, group 1 a translation, both over
	 * label 0. Frame: u16 skeleton, u8 count, count attribute bytes, then signed smarts.
	 */
	private static void animations(Cache cache) {
		cache.put(1, 0, 0, new Out().u8(2).u8(0).u8(1).u8(1).u8(1).u8(0).u8(0).done());
		cache.put(0, 0, 0, new Out().u16(0).u8(2).u8(0).u8(2).ssmart(0).done());
		cache.put(0, 0, 1, new Out().u16(0).u8(2).u8(0).u8(2).ssmart(-16).done());
		// Frames 2 and 3 (SEQ_SLIDE): label 0 at x 0, then moved by 40 along x.
		cache.put(0, 0, 2, new Out().u16(0).u8(2).u8(0).u8(0).done());
		cache.put(0, 0, 3, new Out().u16(0).u8(2).u8(0).u8(1).ssmart(40).done());
	}
}
