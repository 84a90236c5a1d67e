import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 11: interfaces opened by the server, decoded from the interface archive, and clicked. */
class InterfaceTest {
	static final int ROOT = 2, SUB = 3, VARP = 100;
	static final int OPENED = 21, PRESSED = 20;

	private final TestSupportB.Statics saved = new TestSupportB.Statics();

	@AfterEach
	void restore() {
		mouse(MouseEvent.MOUSE_RELEASED, 0, 0);
		mouse(MouseEvent.MOUSE_EXITED, 0, 0);
		InputTracker.snapshotPress();
		client.openInterfaces = new EntryTable(8);
		client.draggedWidget = null;
		client.dragParent = null;
		client.dragStarted = false;
		client.scrollDelta = 0;
		client.activeGroupId = -1 * 259305723;
		saved.restore();
		PackedBits.secondaryTable[VARP] = 0;
		PackedBits.secondaryTable[VARP + 1] = 0;
		PackedBits.secondaryTable[VARP + 2] = 0;
		ActiveHandler.handler = configs;
		ItemDefinition.archive = models;
		ItemDefinition.primaryCache.clear();
		ItemDefinition.secondaryCache.clear();
		ItemDefinition.cache.clear();
		ListNode inventory = ScriptRunner.instanceCache.get(INV);
		if (inventory != null) {
			inventory.unlink();
		}
		client.itemDragWidget = null;
		HoverState.hoveredWidget = null;
		client.shownMenuCount = 0;
	}

	static final int INV = 95, ITEM = 5;
	private final FileArchive configs = ActiveHandler.handler, models = ItemDefinition.archive;

	/** Item ITEM's model (model 0): a 40x40 square facing the camera; other items have no model. */
	static void items() {
		// The colours, as the start-up sets them.
		Rasterizer.setScale(0.8);
		TestSupportB.Bytes square = new TestSupportB.Bytes().u16(4).u16(4).u8(0)
				.u16(-20).u16(-40).u16(0).u16(20).u16(-40).u16(0).u16(-20).u16(0).u16(0).u16(20).u16(0).u16(0)
				.u16(0).u16(1).u16(3).u16(0).u16(3).u16(2).u16(0).u16(3).u16(1).u16(0).u16(2).u16(3);
		for (int face = 0; face < 4; face++) {
			square.u16(40 << 10 | 4 << 7 | 64);
		}
		byte[] model = square.u8(1).u8(1).u8(1).u8(1).done();
		byte[] item = new TestSupportB.Bytes().u8(1).u16(0).u8(0).done();
		ActiveHandler.handler = new FileArchive(false, false) {
			@Override
			public byte[] getFile(int group, int file, int check) {
				return group == 10 && file == ITEM ? item : null;
			}
		};
		ItemDefinition.archive = new FileArchive(false, false) {
			@Override
			public byte[] getFile(int group, int file, int check) {
				return group == 0 ? model : null;
			}
		};
	}

	/** A basic-layout item grid (type 2) of columns x rows slots 32 px apart: items move (flag bit 28), have options (bit 30). */
	static byte[] grid(int columns, int rows) {
		TestSupportB.Bytes grid = TestSupportB.basic(2, 0, 0, columns, rows, 65535).u8(0).u8(0).u8(1).u8(1).u8(0).u8(0).u8(0).u8(0);
		for (int slot = 0; slot < 20; slot++) {
			grid.u8(0);
		}
		for (int option = 0; option < 5; option++) {
			grid.str("");
		}
		return grid.str("").str("").u16(0).done();
	}

	/** A mouse event at (x, 10), then a cycle's menu clicks and a frame. */
	static void step(int id, int x) {
		mouse(id, x, 10);
		InputTracker.snapshotPress();
		client.processMenu();
		frame();
	}

	/** A frame: the interfaces with their menu entries, then the menu that the next cycles' clicks choose from. */
	static void frame() {
		int[] target = DrawingUtils.pixels;
		int stride = DrawingUtils.stride, height = DrawingUtils.height;
		new FrameBuffer(765, 503);
		client.drawInterfaces();
		client.drawMenu();
		DrawingUtils.setTarget(target, stride, height);
	}

	/** A mouse event on the canvas, then the cycle's input snapshot and interface pass. */
	static void cycle(int id, int x, int y) {
		mouse(id, x, y);
		InputTracker.snapshotPress();
		client.processInterfaces();
	}

	static void mouse(int id, int x, int y) {
		MouseEvent event = new MouseEvent(new Canvas(), id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1);
		if (id == MouseEvent.MOUSE_DRAGGED) {
			InputTracker.instance.mouseDragged(event);
		} else if (id == MouseEvent.MOUSE_PRESSED) {
			InputTracker.instance.mousePressed(event);
		} else if (id == MouseEvent.MOUSE_RELEASED) {
			InputTracker.instance.mouseReleased(event);
		} else if (id == MouseEvent.MOUSE_MOVED) {
			InputTracker.instance.mouseMoved(event);
		} else {
			InputTracker.instance.mouseExited(event);
		}
	}

	@Test
	void subInterfaceOpensRunsItsScriptsOnLoadAndPressAndCloses() {
		// The root: one layer over the screen. The sub-interface: a text at 10,10 whose load
		// script sets varp 101 and whose press script stores the press x within the text
		// and the text's id (event markers MIN + 1 and MIN + 3).
		byte[] store = TestSupportB.script(2, 0, 2, 0, 33, 0, 2, VARP, 33, 1, 2, VARP + 2, 21, 0);
		byte[] set = TestSupportB.script(0, 0, 0, 0, 0, 1, 2, VARP + 1, 21, 0);
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(PRESSED, new byte[][] {store}, OPENED, new byte[][] {set}));
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {TestSupportB.layer(0, 0, 765, 503, 65535)},
				SUB, new byte[][] {TestSupportB.text(0, 10, 10, 100, 20, 65535, "Hi", new int[] {0, OPENED},
						new int[] {11, PRESSED, Integer.MIN_VALUE + 1, Integer.MIN_VALUE + 3})}));

		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
		TestSupportB.receive(client.PACKET_OPEN_INTERFACE, new TestSupportB.Bytes().i32(ROOT << 16).u16(SUB).u8(0));
		assertEquals(1, PackedBits.secondaryTable[VARP + 1]);

		mouse(MouseEvent.MOUSE_MOVED, 25, 14);
		cycle(MouseEvent.MOUSE_PRESSED, 25, 14);
		assertEquals(15, PackedBits.secondaryTable[VARP]);
		assertEquals(SUB << 16, PackedBits.secondaryTable[VARP + 2]);

		TestSupportB.receive(client.PACKET_CLOSE_INTERFACE, new TestSupportB.Bytes().i32(ROOT << 16));
		assertNull(client.openInterfaces.get(ROOT << 16));
	}

	@Test
	void aClosedSubInterfaceOpensAgainWithItsScripts() {
		// The sub-interface's load script counts its loads in varp 101.
		byte[] count = TestSupportB.script(0, 0, 0, 0, 1, VARP + 1, 0, 1, 4000, 0, 2, VARP + 1, 21, 0);
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(OPENED, new byte[][] {count}));
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {TestSupportB.layer(0, 0, 765, 503, 65535)},
				SUB, new byte[][] {TestSupportB.text(0, 10, 10, 100, 20, 65535, "Hi", new int[] {0, OPENED})}));
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
		for (int open = 1; open <= 2; open++) {
			TestSupportB.receive(client.PACKET_OPEN_INTERFACE, new TestSupportB.Bytes().i32(ROOT << 16).u16(SUB).u8(0));
			assertEquals(open, PackedBits.secondaryTable[VARP + 1]);
			assertEquals("Hi", SceneObjectDef.getDefinition(SUB << 16).textBv);
			TestSupportB.receive(client.PACKET_CLOSE_INTERFACE, new TestSupportB.Bytes().i32(ROOT << 16));
		}
	}

	@Test
	void childrenAreDrawnAtTheirPlaceWithinTheirLayer() {
		byte[] fill = new TestSupportB.Bytes().i32(0x3b3024).u8(1).u8(0).done();
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {TestSupportB.layer(100, 50, 200, 200, 65535),
				TestSupportB.component(3, 0, 20, 30, 40, 10, 0, fill, 0)}));
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
		int[] pixels = TestSupportB.drawInterfaces();
		assertEquals(0x3b3024, pixels[80 * 765 + 120]);
		assertEquals(0x3b3024, pixels[85 * 765 + 140]);
		assertEquals(0x3b3024, pixels[89 * 765 + 159]);
		assertEquals(0, pixels[80 * 765 + 119]);
		assertEquals(0, pixels[90 * 765 + 159]);
	}

	@Test
	void aDraggedComponentReportsWhereItIsAndWhereItWasDropped() {
		// A text inside a layer at 100,100, draggable one level up (flag bits 17-19 = 1): its
		// drag script stores the x within the layer; its drop script sets varp 101.
		byte[] store = TestSupportB.script(1, 0, 1, 0, 33, 0, 2, VARP, 21, 0);
		byte[] set = TestSupportB.script(0, 0, 0, 0, 0, 1, 2, VARP + 1, 21, 0);
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(PRESSED, new byte[][] {store}, OPENED, new byte[][] {set}));
		byte[] fields = new TestSupportB.Bytes().u16(65535).str("Drag").u8(0).u8(0).u8(0).u8(0).i32(0).done();
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {TestSupportB.layer(100, 100, 300, 300, 65535),
				TestSupportB.component(4, 0, 10, 10, 50, 20, 0, fields, 1 << 17, new int[] {15, PRESSED, Integer.MIN_VALUE + 1},
						new int[] {16, OPENED})}));
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
		mouse(MouseEvent.MOUSE_MOVED, 120, 115);
		cycle(MouseEvent.MOUSE_PRESSED, 120, 115);
		cycle(MouseEvent.MOUSE_DRAGGED, 170, 140);
		assertEquals(70, PackedBits.secondaryTable[VARP]);
		assertEquals(0, PackedBits.secondaryTable[VARP + 1]);
		cycle(MouseEvent.MOUSE_RELEASED, 170, 140);
		assertEquals(1, PackedBits.secondaryTable[VARP + 1]);
		assertNull(client.draggedWidget);
	}

	@Test
	void theWheelOverALayerRunsItsScriptWhichScrollsItWithinItsContent() {
		// A 100x100 layer with 300 px of content and two rectangles in it at y 150 and 290; its
		// wheel script scrolls it down 100 px a notch (script op 2100).
		int layer = ROOT << 16;
		byte[] wheel = TestSupportB.script(1, 0, 1, 0, 0, 0, 33, 0, 0, 100, 4002, 0, 0, layer, 2100, 0, 21, 0);
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(PRESSED, new byte[][] {wheel}));
		byte[] fill = new TestSupportB.Bytes().i32(0x3b3024).u8(1).u8(0).done();
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {
				TestSupportB.component(0, 0, 0, 0, 100, 100, 65535, new TestSupportB.Bytes().u16(0).u16(300).done(), 0,
						new int[] {17, PRESSED, Integer.MIN_VALUE + 2}),
				TestSupportB.component(3, 0, 0, 150, 100, 10, 0, fill, 0), TestSupportB.component(3, 0, 0, 290, 50, 10, 0, fill, 0)}));
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
		mouse(MouseEvent.MOUSE_MOVED, 50, 50);
		client.scrollDelta = 1 * -1530421829;
		cycle(MouseEvent.MOUSE_MOVED, 50, 50);
		assertEquals(0x3b3024, TestSupportB.drawInterfaces()[55 * 765 + 5]);
		// Five notches more stop at the end of the content: the second rectangle shows at 90.
		client.scrollDelta = 5 * -1530421829;
		cycle(MouseEvent.MOUSE_MOVED, 50, 50);
		assertEquals(0x3b3024, TestSupportB.drawInterfaces()[95 * 765 + 5]);
	}

	@Test
	void aSpriteIsDrawnMirroredWithItsOutlineAndShadow() {
		// Sprite 4: a green and a red pixel at 1,1 in a 4x4 frame, palette 1 green, 2 red.
		byte[] sprite = new TestSupportB.Bytes().u8(0).u8(1).u8(2).u24(0x00ff00).u24(0xff0000)
				.u16(4).u16(4).u8(2).u16(1).u16(1).u16(2).u16(1).u16(1).done();
		FileArchive sprites = NameHash.sharedNameStream;
		NameHash.sharedNameStream = TestSupportB.archive(8, Map.of(4, new byte[][] {sprite}));
		try {
			// A sprite component at 100,100: sprite 4, no angle or tiling, outline (variant 1),
			// blue shadow, not flipped up-down, flipped left-right.
			byte[] fields = new TestSupportB.Bytes().i32(4).u16(0).u8(0).u8(0).u8(1).i32(0x0000ff).u8(0).u8(1).done();
			TestSupportB.interfaces(Map.of(ROOT, new byte[][] {TestSupportB.component(5, 0, 100, 100, 10, 10, 65535, fields, 0)}));
			TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
			int[] pixels = TestSupportB.drawInterfaces();
			// Mirrored in its frame: red at 1,1 and green at 2,1; the outline around them, the
			// shadow below right.
			int[][] expected = {{0, 1, 1, 0}, {1, 0xff0000, 0x00ff00, 1}, {0, 1, 1, 0x0000ff}};
			for (int y = 0; y < 3; y++) {
				for (int x = 0; x < 4; x++) {
					assertEquals(expected[y][x], pixels[(100 + y) * 765 + 100 + x], "pixel " + x + "," + y);
				}
			}
		} finally {
			NameHash.sharedNameStream = sprites;
			SceneObjectDef.objectCache.clear();
		}
	}

	@Test
	void itemsShowAsIconsInAGridAndInASpriteComponentGivenAnItemByScript() {
		// The grid holds ITEM in slot 0 (the inventory packet names it); the sprite component at
		// 100,100 (no sprite, outlined) gets ITEM from its load script (op 2200).
		items();
		byte[] give = TestSupportB.script(0, 0, 0, 0, 0, ITEM, 0, 1, 0, ROOT << 16 | 1, 2200, 0, 21, 0);
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(OPENED, new byte[][] {give}));
		byte[] fields = new TestSupportB.Bytes().i32(-1).u16(0).u8(0).u8(0).u8(1).i32(0).u8(0).u8(0).done();
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {grid(1, 1), TestSupportB.component(5, 0, 100, 100, 36, 32, 65535, fields, 0, new int[] {0, OPENED})}));
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(ROOT << 16).u16(INV).u16(ITEM + 1).u8(1));
		int[] pixels = TestSupportB.drawInterfaces();
		// Each icon has its outline (colour 1), which a bare model has not.
		int inSlot = 0, inComponent = 0;
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 36; x++) {
				inSlot += pixels[y * 765 + x] == 1 ? 1 : 0;
				inComponent += pixels[(100 + y) * 765 + 100 + x] == 1 ? 1 : 0;
			}
		}
		assertTrue(inSlot > 10, "outline pixels in the slot: " + inSlot);
		assertTrue(inComponent > 10, "outline pixels in the component: " + inComponent);
	}

	@Test
	void anItemDraggedToAnotherSlotSwapsThemAndTellsTheServerAndAClickRunsItsOption() {
		// A 2x1 grid holding item 6 in slot 0 and item 7 in slot 1.
		items();
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {grid(2, 1)}));
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(ROOT << 16).u16(INV).u16(7).u8(1).u16(8).u8(1));
		BitBuffer out = TestSupportB.outgoing();
		step(MouseEvent.MOUSE_MOVED, 10);
		step(MouseEvent.MOUSE_PRESSED, 10);
		step(MouseEvent.MOUSE_DRAGGED, 45);
		step(MouseEvent.MOUSE_RELEASED, 45);
		// Dropped on slot 1: the two swap, and packet 214 tells the server (component, from, to).
		assertArrayEquals(new int[] {8, 7}, SceneObjectDef.getDefinition(ROOT << 16).swapDa);
		assertEquals(214, TestSupportB.opcode(out, 0, 0));
		out.position = 1 * -367282635;
		assertEquals(ROOT << 16, out.readInt(0));
		assertEquals(0, out.readUShortSmartB((byte) 1));
		assertEquals(1, out.readUShortSmartB((byte) 1));
		assertEquals(9, GameFixture.pos(out));
		// Pressed and let go on slot 1: its top option, Drop (opcode 171), runs on the release, not the press.
		step(MouseEvent.MOUSE_PRESSED, 45);
		assertEquals(9, GameFixture.pos(out));
		step(MouseEvent.MOUSE_RELEASED, 45);
		assertEquals(171, TestSupportB.opcode(out, 9, 1));
		// A press away from the grid holds no item.
		step(MouseEvent.MOUSE_MOVED, 300);
		step(MouseEvent.MOUSE_PRESSED, 300);
		assertNull(client.itemDragWidget);
	}

	@Test
	void textIsDrawnWithItsFontAlignedInItsBox() {
		// Font 6: 256 glyphs, of which only 'A' has pixels (2x3, 7 below the top); every
		// character 4 wide; ascent 10, descent 2.
		TestSupportB.Bytes glyphs = new TestSupportB.Bytes();
		for (int c = 0; c < 256; c++) {
			glyphs.u8(0).bytes(c == 'A' ? new byte[] {1, 1, 1, 1, 1, 1} : new byte[0]);
		}
		glyphs.u24(0xffffff).u16(8).u16(12).u8(1);
		for (int table = 0; table < 4; table++) {
			for (int c = 0; c < 256; c++) {
				glyphs.u16(c != 'A' ? 0 : table == 0 ? 0 : table == 1 ? 7 : table == 2 ? 2 : 3);
			}
		}
		byte[] metrics = new byte[258];
		Arrays.fill(metrics, (byte) 4);
		metrics[256] = 10;
		metrics[257] = 2;
		FileArchive sprites = NameHash.sharedNameStream, sizes = SettingsLoader.activeSource;
		NameHash.sharedNameStream = TestSupportB.archive(8, Map.of(6, new byte[][] {glyphs.u16(256).done()}));
		SettingsLoader.activeSource = TestSupportB.archive(13, Map.of(6, new byte[][] {metrics}));
		try {
			// "AA" in red, centred both ways in a 20x20 box at 200,200; no shadow.
			byte[] fields = new TestSupportB.Bytes().u16(6).str("AA").u8(0).u8(1).u8(1).u8(0).i32(0xff0000).done();
			TestSupportB.interfaces(Map.of(ROOT, new byte[][] {TestSupportB.component(4, 0, 200, 200, 20, 20, 65535, fields, 0)}));
			TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
			int[] pixels = TestSupportB.drawInterfaces();
			// 8 px of text from x 206; 12 px of line from y 204, so each glyph's top is at 211.
			for (int y = 210; y <= 214; y++) {
				for (int x = 205; x <= 212; x++) {
					boolean glyph = y >= 211 && y <= 213 && (x == 206 || x == 207 || x == 210 || x == 211);
					assertEquals(glyph ? 0xff0000 : 0, pixels[y * 765 + x], "pixel " + x + "," + y);
				}
			}
		} finally {
			NameHash.sharedNameStream = sprites;
			SettingsLoader.activeSource = sizes;
			SceneObjectDef.itemCache.clear();
		}
	}

	@Test
	void aLegacyScrollBarsArrowsScrollOnlyWithinTheContent() {
		// Basic layout: a 100x100 layer with 300 px of content, and rectangles in it at y 0 and
		// 290. Its scroll bar's arrows are at x 100: up at y 0..15, down at y 84..99.
		TestSupportB.Bytes layer = TestSupportB.basic(0, 0, 0, 100, 100, 65535).u8(0).u8(0).u16(300).u8(0);
		byte[] top = TestSupportB.basic(3, 0, 0, 100, 10, 0).u8(0).u8(0).u8(1).i32(0x3b3024).i32(0).i32(0).i32(0).done();
		byte[] bottom = TestSupportB.basic(3, 0, 290, 100, 10, 0).u8(0).u8(0).u8(1).i32(0x3b3024).i32(0).i32(0).i32(0).done();
		TestSupportB.interfaces(Map.of(ROOT, new byte[][] {layer.done(), top, bottom}));
		IndexedBitmap[] arrows = EntityDef.scrollbarSprites;
		EntityDef.scrollbarSprites = new IndexedBitmap[] {new IndexedBitmap(), new IndexedBitmap()};
		try {
			TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(ROOT));
			mouse(MouseEvent.MOUSE_MOVED, 105, 5);
			cycle(MouseEvent.MOUSE_PRESSED, 105, 5);
			int[] pixels = TestSupportB.drawInterfaces();
			assertEquals(0x3b3024, pixels[5]);
			assertEquals(0, pixels[12 * 765 + 5]);
			// Held on the down arrow for 60 cycles, 4 px each: it stops at 200.
			for (int i = 0; i < 60; i++) {
				cycle(MouseEvent.MOUSE_DRAGGED, 105, 95);
				TestSupportB.drawInterfaces();
			}
			pixels = TestSupportB.drawInterfaces();
			assertEquals(0x3b3024, pixels[90 * 765 + 5]);
			assertEquals(0, pixels[88 * 765 + 5]);
		} finally {
			EntityDef.scrollbarSprites = arrows;
		}
	}
}
