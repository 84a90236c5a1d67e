// Part of the stand-in server's data maker: the interfaces (archive 3, group = interface, file
// = component) and client scripts (archive 12, group = script, file 0), in the layouts that
// SceneObjectDef's decoders and EventPump.loadConfig read.
package server.data;

import java.util.ArrayList;
import java.util.List;
import server.Cache;

public final class Ui {
	/** The root interface: the frame with the game view, minimap, chat box and inventory. */
	public static final int ROOT = 0;
	/** Root components: the layer where sub-interfaces open over the game view; the backpack grid. */
	public static final int MODAL = 3, CHAT_TEXT = 6, INVENTORY = 8;
	/** The appearance designer, opened into ROOT's MODAL layer. */
	public static final int DESIGNER = 1;
	/**
	 * Root components under the minimap: run energy and weight (shown on transmit listener 4),
	 * the system-update timer (shown each cycle) and the clan channel with its "Kick" op; under the
	 * backpack, the "Ignore Stranger" text.
	 */
	public static final int STATUS = 9, UPDATE = 10, CLAN = 11, IGNORE_TEXT = 12;
	/** Drawing as set: see-through sprites, rolled and orthographic models; its LABEL has an op that only the server enables. */
	public static final int SHOWCASE = 6, LABEL = 3;
	/** The backpack inventory that the root's grid shows. */
	public static final int BACKPACK = 93;
	// Fonts are the first three sprite groups (GameData.sprites).
	static final int P11 = 0, P12 = 1, B12 = 2;
	// Scripts.
	static final int CHAT_LOAD = 1, CHAT_DRAW = 2, STATUS_LOAD = 4, STATUS_DRAW = 5, UPDATE_DRAW = 6, CLAN_DRAW = 7,
			CLAN_KICK = 8, IGNORE = 9;

	private Ui() {
	}

	static void build(Cache cache) {
		root(cache);
		designer(cache);
		showcase(cache);
		scripts(cache);
	}

	static int id(int group, int component) {
		return group << 16 | component;
	}

	// ---- the full layout (first byte 0xFF) ----

	/** Header of a full-layout component: type, content type, x, y, width, height, parent. */
	private static Out full(int type, int content, int x, int y, int w, int h, int parent) {
		return new Out().u8(255).u8(type).u16(content).u16(x).u16(y).u16(w).u16(h).u16(parent).u8(0);
	}

	/**
	 * The common tail: u24 flags, name, actions, drag fields, target verb, then 18 listener
	 * lists (the 1st runs on load, the 6th on an inventory change) and the 3 watch lists (the 1st
	 * holds the inventories of the 6th listener).
	 */
	private static byte[] tail(Out out, int onLoad, int onInv, int watchInv) {
		return afterActions(out.u24(0).str("").u8(0), onLoad, onInv, watchInv);
	}

	/** The tail after the flags, name and actions (ops are enabled by flag bits 1 up); target verb "Use". */
	private static byte[] afterActions(Out out, int onLoad, int onInv, int watchInv) {
		return afterActions(out, watchInv, onLoad, -1, -1, -1, -1, onInv);
	}

	/** The same with scripts[n] on listener list n (9th: each cycle, 10th: an op clicked), -1 none. */
	private static byte[] afterActions(Out out, int watchInv, int... scripts) {
		out.u8(0).u8(0).u8(0).str("Use");
		for (int list = 0; list < 18; list++) {
			int script = list < scripts.length ? scripts[list] : -1;
			if (script < 0) {
				out.u8(0);
			} else {
				out.u8(1).u8(0).i32(script);
			}
		}
		if (watchInv < 0) {
			out.u8(0);
		} else {
			out.u8(1).i32(watchInv);
		}
		return out.u8(0).u8(0).done();
	}

	private static byte[] layer(int content, int x, int y, int w, int h, int parent, int onInv, int watch) {
		return tail(full(0, content, x, y, w, h, parent).u16(0).u16(0), -1, onInv, watch);
	}

	private static byte[] rect(int x, int y, int w, int h, int parent, int colour) {
		return tail(full(3, 0, x, y, w, h, parent).i32(colour).u8(1).u8(0), -1, -1, -1);
	}

	private static void root(Cache cache) {
		cache.put(3, ROOT, 0, layer(0, 0, 0, 765, 503, 65535, -1, -1));
		cache.put(3, ROOT, 1, rect(0, 0, 765, 503, 0, 0x3b3024));
		cache.put(3, ROOT, 2, layer(1337, 4, 4, 512, 334, 0, -1, -1));
		cache.put(3, ROOT, MODAL, layer(0, 4, 4, 512, 334, 0, -1, -1));
		cache.put(3, ROOT, 4, layer(1338, 550, 4, 172, 156, 0, -1, -1));
		cache.put(3, ROOT, 5, rect(7, 345, 506, 130, 0, 0xc8b88c));
		// Chat text: p12, left and bottom aligned; its load script hooks the chat redraw.
		cache.put(3, ROOT, CHAT_TEXT, tail(full(4, 0, 12, 348, 496, 124, 0).u16(P12).str("").u8(0).u8(0).u8(2).u8(0).i32(0),
				CHAT_LOAD, -1, -1));
		cache.put(3, ROOT, 7, rect(553, 205, 190, 261, 0, 0x3e3529));
		// The backpack: an old-style grid (basic layout, type 2) of 4 x 7 slots, 10 and 4 px apart,
		// in the root layer; the server's inventory packets name it. Its items move by drag,
		// have their options and "Use" (flags: bits 28, 30, 31); no slot sprites, no options of
		// its own, no target fields.
		Out grid = new Out().u8(2).u8(0).u16(0).u16(563).u16(213).u16(4).u16(7).u8(0).u16(0).u16(65535).u8(0).u8(0)
				.u8(1).u8(1).u8(1).u8(0).u8(10).u8(4);
		for (int slot = 0; slot < 20; slot++) {
			grid.u8(0);
		}
		for (int option = 0; option < 5; option++) {
			grid.str("");
		}
		cache.put(3, ROOT, INVENTORY, grid.str("").str("").u16(0).done());
		// A press on this text adds the stranger (server.Session.STRANGER) to the ignore list (the 12th list runs on a press).
		cache.put(3, ROOT, IGNORE_TEXT, afterActions(full(4, 0, 560, 472, 170, 20, 0).u16(P12).str("Ignore Stranger").u8(0).u8(0).u8(2)
				.u8(0).i32(0xffff00).u24(0).str("").u8(0), -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, IGNORE));
		cache.put(3, ROOT, STATUS, tail(line(163), STATUS_LOAD, -1, -1));
		cache.put(3, ROOT, UPDATE, afterActions(line(176).u24(0).str("").u8(0), -1, -1, -1, -1, -1, -1, -1, -1, -1, UPDATE_DRAW));
		// Op 0 "Kick" (flag bit 1).
		cache.put(3, ROOT, CLAN, afterActions(line(189).u24(2).str("Clan").u8(1).str("Kick"), -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, CLAN_KICK));
	}

	/** A line of p11 text, yellow with a shadow, under the minimap. */
	private static Out line(int y) {
		return full(4, 0, 553, y, 190, 13, 0).u16(P11).str("").u8(0).u8(0).u8(0).u8(1).i32(0xffff00);
	}

	/** A sprite (type 5): sprite group, no angle or tiling, opacity (0 opaque .. 255), no outline, shadow or flips. */
	private static byte[] sprite(int x, int y, int w, int h, int group, int opacity) {
		return tail(full(5, 0, x, y, w, h, 65535).i32(group).u16(0).u8(0).u8(opacity).u8(0).i32(0).u8(0).u8(0), -1, -1, -1);
	}

	/** A model (type 6): model id, offsets, pitch, yaw, roll, zoom, no animation, orthographic flag. */
	private static byte[] model(int x, int y, int id, int offsetX, int offsetY, int pitch, int yaw, int roll, int zoom, boolean ortho) {
		return tail(full(6, 0, x, y, 100, 150, 65535).u16(id).u16(offsetX).u16(offsetY).u16(pitch).u16(yaw).u16(roll).u16(zoom)
				.u16(65535).u8(ortho ? 1 : 0), -1, -1, -1);
	}

	private static void showcase(Cache cache) {
		// A yellow bar behind two copies of the logo sprite (group 3): opaque, then see-through.
		cache.put(3, SHOWCASE, 0, tail(full(3, 0, 130, 10, 12, 150, 65535).i32(0xffff00).u8(1).u8(0), -1, -1, -1));
		cache.put(3, SHOWCASE, 1, sprite(20, 20, 240, 56, 3, 0));
		cache.put(3, SHOWCASE, 2, sprite(20, 90, 240, 56, 3, 160));
		// Op 1 "Inspect" is not in its own click mask (flags 0): ::ifevents enables it.
		Out label = full(4, 0, 20, 170, 240, 20, 65535).u16(P12).str("Right-click me").u8(0).u8(1).u8(1).u8(1).i32(0xffffff);
		cache.put(3, SHOWCASE, LABEL, afterActions(label.u24(0).str("Label").u8(1).str("Inspect"), -1, -1, -1));
		// The sword upright and rolled a quarter turn; the crate in perspective and orthographic.
		cache.put(3, SHOWCASE, 4, model(290, 10, GameData.SWORD, 0, 0, 0, 0, 0, 500, false));
		cache.put(3, SHOWCASE, 5, model(400, 10, GameData.SWORD, 60, -60, 0, 0, 512, 500, false));
		cache.put(3, SHOWCASE, 6, model(290, 170, GameData.CRATE, 0, 0, 400, 256, 0, 500, false));
		cache.put(3, SHOWCASE, 7, model(400, 170, GameData.CRATE, 0, 0, 400, 256, 0, 500, true));
	}

	// ---- the basic layout ----

	/**
	 * A basic-layout component: type, button type, content type, x, y, width, height, opacity,
	 * parent, hover redirect, no value tests, no old scripts, then the type's fields.
	 */
	private static Out basic(int type, int button, int content, int x, int y, int w, int h) {
		return new Out().u8(type).u8(button).u16(content).u16(x).u16(y).u16(w).u16(h).u8(0).u16(65535).u16(65535).u8(0).u8(0);
	}

	/** A text (type 4): align, valign, line height, font, shadow, text, alt text, 4 colours. */
	private static Out text(int button, int content, int x, int y, int w, int h, int font, String text, int colour) {
		return basic(4, button, content, x, y, w, h).u8(1).u8(1).u8(0).u16(font).u8(1).str(text).str("")
				.i32(colour).i32(colour).i32(0xffffff).i32(0xffffff);
	}

	private static void designer(Cache cache) {
		List<byte[]> parts = new ArrayList<>();
		parts.add(basic(3, 0, 0, 0, 0, 512, 334).u8(1).i32(0x3b3024).i32(0).i32(0).i32(0).done());
		parts.add(text(0, 0, 0, 8, 512, 20, B12, "Character design", 0xff981f).done());
		String[] names = {"Head", "Jaw", "Torso", "Arms", "Hands", "Legs", "Feet"};
		for (int part = 0; part < 7; part++) {
			int y = 40 + part * 30;
			parts.add(text(0, 0, 60, y, 80, 20, P12, names[part], 0xff981f).done());
			parts.add(text(1, 300 + part * 2, 30, y, 20, 20, B12, "<", 0xffffff).str("Change").done());
			parts.add(text(1, 301 + part * 2, 150, y, 20, 20, B12, ">", 0xffffff).str("Change").done());
		}
		String[] colours = {"Hair", "Torso", "Legs", "Feet", "Skin"};
		for (int slot = 0; slot < 5; slot++) {
			int y = 40 + slot * 30;
			parts.add(text(0, 0, 380, y, 80, 20, P12, colours[slot], 0xff981f).done());
			parts.add(text(1, 314 + slot * 2, 350, y, 20, 20, B12, "<", 0xffffff).str("Recolour").done());
			parts.add(text(1, 315 + slot * 2, 470, y, 20, 20, B12, ">", 0xffffff).str("Recolour").done());
		}
		parts.add(text(1, 324, 30, 260, 80, 20, B12, "Male", 0xffffff).str("Select").done());
		parts.add(text(1, 325, 120, 260, 80, 20, B12, "Female", 0xffffff).str("Select").done());
		parts.add(text(1, 326, 216, 290, 80, 24, B12, "Accept", 0x00ff00).str("Accept").done());
		// The player's model, turning (content 327).
		parts.add(basic(6, 0, 327, 200, 40, 110, 220).u16(0).u16(65535).u16(65535).u16(65535).u16(400).u16(0).u16(0).done());
		for (int i = 0; i < parts.size(); i++) {
			cache.put(3, DESIGNER, i, parts.get(i));
		}
	}

	// ---- client scripts ----

	/** A script being assembled: opcodes with an int or string operand each. */
	private static final class Script {
		final List<Integer> ops = new ArrayList<>();
		final List<Object> operands = new ArrayList<>();

		Script op(int op, Object operand) {
			ops.add(op);
			operands.add(operand);
			return this;
		}

		Script push(int v) {
			return op(0, v);
		}

		Script push(String s) {
			return op(3, s);
		}

		int here() {
			return ops.size();
		}

		/** Points the jump at index from to the instruction at index to. */
		void target(int from, int to) {
			operands.set(from, to - from - 1);
		}

		/**
		 * No name, then per instruction u16 opcode and its operand (a string for 3, a byte for
		 * 21, 38, 39 and opcodes from 100, else an int), then i32 instruction count, u16 int
		 * locals, u16 string locals, u16 int arguments, u16 string arguments.
		 */
		byte[] done(int intLocals, int stringLocals) {
			Out out = new Out().u8(0);
			for (int i = 0; i < ops.size(); i++) {
				int op = ops.get(i);
				out.u16(op);
				if (op == 3) {
					out.str((String) operands.get(i));
				} else if (op < 100 && op != 21 && op != 38 && op != 39) {
					out.i32((Integer) operands.get(i));
				} else {
					out.u8((Integer) operands.get(i));
				}
			}
			return out.i32(ops.size()).u16(intLocals).u16(stringLocals).u16(0).u16(0).done();
		}
	}

	private static void scripts(Cache cache) {
		// 1: on the chat text's load, hook the chat redraw (2418: listener 1418 of a component
		// by id: script id, signature, component) and draw once (40: call).
		Script load = new Script().push(CHAT_DRAW).push("").push(id(ROOT, CHAT_TEXT)).op(2418, 0).op(40, CHAT_DRAW).op(21, 0);
		cache.put(12, CHAT_LOAD, 0, load.done(0, 0));
		// 2: the last 8 chat lines (5003 text, 5004 type, 5010 sender; index 0 the newest),
		// oldest first, into the chat text (2112: set text of a component by id).
		Script chat = new Script().push("").op(36, 0);
		for (int line = 7; line >= 0; line--) {
			chat.push(line).op(5004, 0).push(-1);
			int skip = chat.here();
			chat.op(8, 0);
			chat.push(line).op(5004, 0).push(0);
			int game = chat.here();
			chat.op(8, 0);
			chat.op(35, 0).push("<br>").push(line).op(5010, 0).push(": ").push(line).op(5003, 0).op(37, 5).op(36, 0);
			int end = chat.here();
			chat.op(6, 0);
			chat.target(game, chat.here());
			chat.op(35, 0).push("<br>").push(line).op(5003, 0).op(37, 3).op(36, 0);
			chat.target(skip, chat.here());
			chat.target(end, chat.here());
		}
		chat.op(35, 0).push(id(ROOT, CHAT_TEXT)).op(2112, 0).op(21, 0);
		cache.put(12, CHAT_DRAW, 0, chat.done(0, 1));
		// 4: on the status line's load, hook transmit listeners 4 (2422, run energy, weight and
		// system update) and 3 (2421, clan channel), and draw both lines once.
		Script status = new Script().push(STATUS_DRAW).push("").push(id(ROOT, STATUS)).op(2422, 0)
				.push(CLAN_DRAW).push("").push(id(ROOT, CLAN)).op(2421, 0).op(40, STATUS_DRAW).op(40, CLAN_DRAW).op(21, 0);
		cache.put(12, STATUS_LOAD, 0, status.done(0, 0));
		// 5: "Run energy N, weight N kg" (3321, 3322; 4100: text + number; 37: join).
		Script energy = new Script().push("Run energy ").op(3321, 0).op(4100, 0).push(", weight ").op(3322, 0).op(4100, 0)
				.push(" kg").op(37, 3).push(id(ROOT, STATUS)).op(2112, 0).op(21, 0);
		cache.put(12, STATUS_DRAW, 0, energy.done(0, 0));
		// 6: "System update in N" (3317).
		Script update = new Script().push("System update in ").op(3317, 0).op(4100, 0).push(id(ROOT, UPDATE)).op(2112, 0).op(21, 0);
		cache.put(12, UPDATE_DRAW, 0, update.done(0, 0));
		// 7: "Clan C: rank R, kick rank K" (3611 channel, 3618 own rank, 3616 kick rank).
		Script clan = new Script().push("Clan ").op(3611, 0).push(": rank ").op(3618, 0).op(4100, 0)
				.push(", kick rank ").op(3616, 0).op(4100, 0).op(37, 4).push(id(ROOT, CLAN)).op(2112, 0).op(21, 0);
		cache.put(12, CLAN_DRAW, 0, clan.done(0, 0));
		// 8: kick the channel's member 1 (3613: member name; 3617: kick).
		cache.put(12, CLAN_KICK, 0, new Script().push(1).op(3613, 0).op(3617, 0).op(21, 0).done(0, 0));
		// 9: add "Stranger" to the ignore list (3607 sends client packet 188).
		cache.put(12, IGNORE, 0, new Script().push("Stranger").op(3607, 0).op(21, 0).done(0, 0));
	}
}
