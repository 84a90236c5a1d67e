import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Canvas;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Interfaces opened by the server, decoded from the interface archive, and clicked. */
class InterfaceTest {
	static final int ROOT = 2, SUB = 3, VARP = 100;
	static final int OPENED = 21, PRESSED = 20;

	private final GameFixture.Statics saved = new GameFixture.Statics();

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
		GameFixture.Packet square = new GameFixture.Packet().s(4).s(4).b(0)
				.s(-20).s(-40).s(0).s(20).s(-40).s(0).s(-20).s(0).s(0).s(20).s(0).s(0)
				.s(0).s(1).s(3).s(0).s(3).s(2).s(0).s(3).s(1).s(0).s(2).s(3);
		for (int face = 0; face < 4; face++) {
			square.s(40 << 10 | 4 << 7 | 64);
		}
		byte[] model = square.b(1).b(1).b(1).b(1).bytes();
		byte[] item = new GameFixture.Packet().b(1).s(0).b(0).bytes();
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
		GameFixture.Packet grid = GameFixture.basic(2, 0, 0, columns, rows, 65535).b(0).b(0).b(1).b(1).b(0).b(0).b(0).b(0);
		for (int slot = 0; slot < 20; slot++) {
			grid.b(0);
		}
		for (int option = 0; option < 5; option++) {
			grid.str("");
		}
		return grid.str("").str("").s(0).bytes();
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
		byte[] store = GameFixture.script(2, 0, 2, 0, 33, 0, 2, VARP, 33, 1, 2, VARP + 2, 21, 0);
		byte[] set = GameFixture.script(0, 0, 0, 0, 0, 1, 2, VARP + 1, 21, 0);
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(PRESSED, new byte[][] {store}, OPENED, new byte[][] {set}));
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.layer(0, 0, 765, 503, 65535)},
				SUB, new byte[][] {GameFixture.text(0, 10, 10, 100, 20, 65535, "Hi", new int[] {0, OPENED},
						new int[] {11, PRESSED, Integer.MIN_VALUE + 1, Integer.MIN_VALUE + 3})}));

		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
		GameFixture.receive(client.PACKET_OPEN_INTERFACE, new GameFixture.Packet().i(ROOT << 16).s(SUB).b(0));
		assertEquals(1, PackedBits.secondaryTable[VARP + 1]);

		mouse(MouseEvent.MOUSE_MOVED, 25, 14);
		cycle(MouseEvent.MOUSE_PRESSED, 25, 14);
		assertEquals(15, PackedBits.secondaryTable[VARP]);
		assertEquals(SUB << 16, PackedBits.secondaryTable[VARP + 2]);

		assertTrue(AppCanvas.loadedGroups[SUB]);
		GameFixture.receive(client.PACKET_CLOSE_INTERFACE, new GameFixture.Packet().i(ROOT << 16));
		assertNull(client.openInterfaces.get(ROOT << 16));
		// Closed, its group is unloaded: it is read anew when it opens again.
		assertFalse(AppCanvas.loadedGroups[SUB]);
		assertNull(SceneObjectDef.definitionsByIndex[SUB]);
	}

	/** The menu types that a component adds (MenuEntryBuilder.addMenuEntries). */
	static int[] menuOf(int id) {
		client.menuOptionCount = 0;
		MenuEntryBuilder.addMenuEntries(SceneObjectDef.getDefinition(id), 0, 0, (byte) 0);
		int[] types = Arrays.copyOf(client.types, client.menuOptionCount * -1887226901);
		client.menuOptionCount = 0;
		return types;
	}

	@Test
	void theServerSetsAComponentsClickMaskUntilItsInterfaceCloses() {
		// A text whose own click mask offers nothing; bit 0 of a mask adds Continue (type 30).
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.layer(0, 0, 765, 503, 65535)},
				SUB, new byte[][] {GameFixture.text(0, 10, 10, 100, 20, 65535, "Hi")}));
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
		GameFixture.receive(client.PACKET_OPEN_INTERFACE, new GameFixture.Packet().i(ROOT << 16).s(SUB).b(0));
		assertArrayEquals(new int[0], menuOf(SUB << 16));
		// Children -1..-1: the component itself.
		GameFixture.receive(client.PACKET_COMPONENT_FLAGS, new GameFixture.Packet().i(SUB << 16).s(65535).s(65535).i(1));
		assertArrayEquals(new int[] {30}, menuOf(SUB << 16));
		GameFixture.receive(client.PACKET_CLOSE_INTERFACE, new GameFixture.Packet().i(ROOT << 16));
		GameFixture.receive(client.PACKET_OPEN_INTERFACE, new GameFixture.Packet().i(ROOT << 16).s(SUB).b(0));
		assertArrayEquals(new int[0], menuOf(SUB << 16));
	}

	/** The minimap (content type 1338) takes a click in the states 0 and 3 that the server sets, and not in 2. */
	@Test
	void aMinimapClickWalksOnlyInTheMinimapStatesThatAllowIt() {
		GameFixture.enterGame();
		try {
			GameFixture.interfaces(Map.of(ROOT, new byte[][] {
					GameFixture.component(0, 1338, 0, 0, 200, 200, 65535, new GameFixture.Packet().s(0).s(0).bytes(), 0)}));
			GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
			GameFixture.receive(client.PACKET_MINIMAP_STATE, new GameFixture.Packet().b(2));
			cycle(MouseEvent.MOUSE_PRESSED, 25 + 73 + 20, 5 + 75);
			assertEquals(0, GameFixture.sentLength());
			cycle(MouseEvent.MOUSE_RELEASED, 25 + 73 + 20, 5 + 75);
			GameFixture.receive(client.PACKET_MINIMAP_STATE, new GameFixture.Packet().b(3));
			cycle(MouseEvent.MOUSE_PRESSED, 25 + 73 + 20, 5 + 75);
			assertEquals(137, GameFixture.sent().readOpcode());
		} finally {
			client.minimapState = 0;
			GameFixture.reset();
		}
	}

	@Test
	void childrenAreDrawnAtTheirPlaceWithinTheirLayer() {
		byte[] fill = new GameFixture.Packet().i(0x3b3024).b(1).b(0).bytes();
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.layer(100, 50, 200, 200, 65535),
				GameFixture.component(3, 0, 20, 30, 40, 10, 0, fill, 0)}));
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
		int[] pixels = GameFixture.drawInterfaces();
		assertEquals(0x3b3024, pixels[80 * 765 + 120]);
		assertEquals(0x3b3024, pixels[85 * 765 + 140]);
		assertEquals(0x3b3024, pixels[89 * 765 + 159]);
		assertEquals(0, pixels[80 * 765 + 119]);
		assertEquals(0, pixels[90 * 765 + 159]);
	}

	@Test
	void runEnergyWeightAndSystemUpdateRunTransmitListener4() {
		// The root layer's load script hooks its listener 4 (op 2422), which counts its runs in varp 101.
		byte[] hook = GameFixture.script(0, 0, 0, 0, 0, PRESSED, 3, "", 0, ROOT << 16, 2422, 0, 21, 0);
		byte[] count = GameFixture.script(0, 0, 0, 0, 1, VARP + 1, 0, 1, 4000, 0, 2, VARP + 1, 21, 0);
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(OPENED, new byte[][] {hook}, PRESSED, new byte[][] {count}));
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.layer(0, 0, 765, 503, 65535, new int[] {0, OPENED})}));
		int energy = client.runEnergy, weight = client.weight, reboot = client.rebootTimer, transmit = client.tradeUpdateCycle;
		try {
			GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
			client.processInterfaces();
			PackedBits.secondaryTable[VARP + 1] = 0;
			int[] packets = {client.PACKET_RUN_ENERGY, client.PACKET_WEIGHT, client.PACKET_REBOOT_TIMER};
			for (int i = 0; i < 3; i++) {
				client.cycleCounter += 1080603383;
				GameFixture.receive(packets[i], new GameFixture.Packet().b(0).b(50));
				client.processInterfaces();
				assertEquals(i + 1, PackedBits.secondaryTable[VARP + 1]);
			}
		} finally {
			client.runEnergy = energy;
			client.weight = weight;
			client.rebootTimer = reboot;
			client.tradeUpdateCycle = transmit;
		}
	}

	@Test
	void aDraggedComponentReportsWhereItIsAndWhereItWasDropped() {
		// A text inside a layer at 100,100, draggable one level up (flag bits 17-19 = 1): its
		// drag script stores the x within the layer; its drop script sets varp 101.
		byte[] store = GameFixture.script(1, 0, 1, 0, 33, 0, 2, VARP, 21, 0);
		byte[] set = GameFixture.script(0, 0, 0, 0, 0, 1, 2, VARP + 1, 21, 0);
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(PRESSED, new byte[][] {store}, OPENED, new byte[][] {set}));
		byte[] fields = new GameFixture.Packet().s(65535).str("Drag").b(0).b(0).b(0).b(0).i(0).bytes();
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.layer(100, 100, 300, 300, 65535),
				GameFixture.component(4, 0, 10, 10, 50, 20, 0, fields, 1 << 17, new int[] {15, PRESSED, Integer.MIN_VALUE + 1},
						new int[] {16, OPENED})}));
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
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
		byte[] wheel = GameFixture.script(1, 0, 1, 0, 0, 0, 33, 0, 0, 100, 4002, 0, 0, layer, 2100, 0, 21, 0);
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(PRESSED, new byte[][] {wheel}));
		byte[] fill = new GameFixture.Packet().i(0x3b3024).b(1).b(0).bytes();
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {
				GameFixture.component(0, 0, 0, 0, 100, 100, 65535, new GameFixture.Packet().s(0).s(300).bytes(), 0,
						new int[] {17, PRESSED, Integer.MIN_VALUE + 2}),
				GameFixture.component(3, 0, 0, 150, 100, 10, 0, fill, 0), GameFixture.component(3, 0, 0, 290, 50, 10, 0, fill, 0)}));
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
		mouse(MouseEvent.MOUSE_MOVED, 50, 50);
		client.scrollDelta = 1 * -1530421829;
		cycle(MouseEvent.MOUSE_MOVED, 50, 50);
		assertEquals(0x3b3024, GameFixture.drawInterfaces()[55 * 765 + 5]);
		// Five notches more stop at the end of the content: the second rectangle shows at 90.
		client.scrollDelta = 5 * -1530421829;
		cycle(MouseEvent.MOUSE_MOVED, 50, 50);
		assertEquals(0x3b3024, GameFixture.drawInterfaces()[95 * 765 + 5]);
	}

	@Test
	void aSpriteIsDrawnMirroredWithItsOutlineAndShadow() {
		// Sprite 4: a green and a red pixel at 1,1 in a 4x4 frame, palette 1 green, 2 red.
		byte[] sprite = new GameFixture.Packet().b(0).b(1).b(2).u24(0x00ff00).u24(0xff0000)
				.s(4).s(4).b(2).s(1).s(1).s(2).s(1).s(1).bytes();
		FileArchive sprites = NameHash.sharedNameStream;
		NameHash.sharedNameStream = GameFixture.archive(8, Map.of(4, new byte[][] {sprite}));
		try {
			// A sprite component at 100,100: sprite 4, no angle or tiling, outline (variant 1),
			// blue shadow, not flipped up-down, flipped left-right.
			byte[] fields = new GameFixture.Packet().i(4).s(0).b(0).b(0).b(1).i(0x0000ff).b(0).b(1).bytes();
			GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.component(5, 0, 100, 100, 10, 10, 65535, fields, 0)}));
			GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
			int[] pixels = GameFixture.drawInterfaces();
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
	void aSpriteIsDrawnSeeThroughByItsOpacity() {
		// The green and red sprite of the test above, half see-through over a blue rectangle.
		byte[] sprite = new GameFixture.Packet().b(0).b(1).b(2).u24(0x00ff00).u24(0xff0000)
				.s(4).s(4).b(2).s(1).s(1).s(2).s(1).s(1).bytes();
		FileArchive sprites = NameHash.sharedNameStream;
		NameHash.sharedNameStream = GameFixture.archive(8, Map.of(4, new byte[][] {sprite}));
		try {
			byte[] fill = new GameFixture.Packet().i(0x0000ff).b(1).b(0).bytes();
			byte[] fields = new GameFixture.Packet().i(4).s(0).b(0).b(128).b(0).i(0).b(0).b(0).bytes();
			GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.component(3, 0, 100, 100, 10, 10, 65535, fill, 0),
					GameFixture.component(5, 0, 100, 100, 10, 10, 65535, fields, 0)}));
			GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
			int[] pixels = GameFixture.drawInterfaces();
			assertEquals(0x0000ff, pixels[101 * 765 + 100]);
			assertEquals(0x007f7f, pixels[101 * 765 + 101]);
			assertEquals(0x7f007f, pixels[101 * 765 + 102]);
		} finally {
			NameHash.sharedNameStream = sprites;
			SceneObjectDef.objectCache.clear();
		}
	}

	/** A model file of one flat two-sided quad (corners x0,y0 x1,y0 x1,y1 x0,y1 at depth z). */
	static byte[] quad(int x0, int x1, int y0, int y1, int z) {
		GameFixture.Packet out = new GameFixture.Packet().s(4).s(4).b(0);
		out.s(x0).s(y0).s(z).s(x1).s(y0).s(z).s(x1).s(y1).s(z).s(x0).s(y1).s(z);
		out.s(0).s(1).s(2).s(0).s(2).s(3).s(0).s(2).s(1).s(0).s(3).s(2);
		return out.s(0x2e2c).s(0x2e2c).s(0x2e2c).s(0x2e2c).b(1).b(1).b(1).b(1).bytes();
	}

	@Test
	void modelsAreDrawnRolledAndOrthographicAsSet() {
		// Model 7, an upright bar 100 high, rolled a quarter turn: it lies to the left of the
		// centre of its 200x200 box at 0,0. Model 8, a square 100 wide 512 behind its origin,
		// drawn at zoom 512 without perspective: as wide as at the origin's depth (100 px, where
		// perspective halves it), in its box at 300,0.
		Rasterizer.setScale(0.8);
		ResourceRequest models = GameSession.modelArchive;
		GameSession.modelArchive = GameFixture.archive(7, Map.of(7, new byte[][] {quad(-2, 2, -100, 0, 0)}, 8, new byte[][] {quad(-50, 50, -50, 0, 512)}));
		try {
			byte[] rolled = new GameFixture.Packet().s(7).s(0).s(0).s(0).s(0).s(512).s(512).s(65535).b(0).bytes();
			byte[] flat = new GameFixture.Packet().s(8).s(0).s(0).s(0).s(0).s(0).s(512).s(65535).b(1).bytes();
			GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.component(6, 0, 0, 0, 200, 200, 65535, rolled, 0),
					GameFixture.component(6, 0, 300, 0, 200, 200, 65535, flat, 0)}));
			GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
			int[] pixels = GameFixture.drawInterfaces();
			assertNotEquals(0, pixels[150 * 765 + 50]);
			assertEquals(0, pixels[70 * 765 + 100]);
			assertNotEquals(0, pixels[100 * 765 + 440]);
		} finally {
			GameSession.modelArchive = models;
			SceneObjectDef.modelCache.clear();
		}
	}

	@Test
	void itemsShowAsIconsInAGridAndInASpriteComponentGivenAnItemByScript() {
		// The grid holds ITEM in slot 0 (the inventory packet names it); the sprite component at
		// 100,100 (no sprite, outlined) gets ITEM from its load script (op 2200).
		items();
		byte[] give = GameFixture.script(0, 0, 0, 0, 0, ITEM, 0, 1, 0, ROOT << 16 | 1, 2200, 0, 21, 0);
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(OPENED, new byte[][] {give}));
		byte[] fields = new GameFixture.Packet().i(-1).s(0).b(0).b(0).b(1).i(0).b(0).b(0).bytes();
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {grid(1, 1), GameFixture.component(5, 0, 100, 100, 36, 32, 65535, fields, 0, new int[] {0, OPENED})}));
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
		GameFixture.receive(client.PACKET_INVENTORY, new GameFixture.Packet().i(ROOT << 16).s(INV).s(ITEM + 1).b(1));
		int[] pixels = GameFixture.drawInterfaces();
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
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {grid(2, 1)}));
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
		GameFixture.receive(client.PACKET_INVENTORY, new GameFixture.Packet().i(ROOT << 16).s(INV).s(7).b(1).s(8).b(1));
		GameFixture.outgoing();
		step(MouseEvent.MOUSE_MOVED, 10);
		step(MouseEvent.MOUSE_PRESSED, 10);
		step(MouseEvent.MOUSE_DRAGGED, 45);
		step(MouseEvent.MOUSE_RELEASED, 45);
		// Dropped on slot 1: the two swap, and packet 214 tells the server (component, from, to).
		assertArrayEquals(new int[] {8, 7}, SceneObjectDef.getDefinition(ROOT << 16).swapDa);
		BitBuffer sent = GameFixture.sent();
		assertEquals(214, sent.readOpcode());
		assertEquals(ROOT << 16, sent.readInt(0));
		assertEquals(0, sent.readUShortSmartB((byte) 1));
		assertEquals(1, sent.readUShortSmartB((byte) 1));
		assertEquals(9, GameFixture.sentLength());
		// Pressed and let go on slot 1: its top option, Drop (opcode 171), runs on the release, not the press.
		step(MouseEvent.MOUSE_PRESSED, 45);
		assertEquals(9, GameFixture.sentLength());
		step(MouseEvent.MOUSE_RELEASED, 45);
		sent = GameFixture.sent();
		sent.readOpcode();
		sent.position = 9 * -367282635;
		assertEquals(171, sent.readOpcode());
		// A press away from the grid holds no item.
		step(MouseEvent.MOUSE_MOVED, 300);
		step(MouseEvent.MOUSE_PRESSED, 300);
		assertNull(client.itemDragWidget);
	}

	@Test
	void textIsDrawnWithItsFontAlignedInItsBox() {
		// Font 6: 256 glyphs, of which only 'A' has pixels (2x3, 7 below the top); every
		// character 4 wide; ascent 10, descent 2.
		GameFixture.Packet glyphs = new GameFixture.Packet();
		for (int c = 0; c < 256; c++) {
			glyphs.b(0).b(c == 'A' ? new byte[] {1, 1, 1, 1, 1, 1} : new byte[0]);
		}
		glyphs.u24(0xffffff).s(8).s(12).b(1);
		for (int table = 0; table < 4; table++) {
			for (int c = 0; c < 256; c++) {
				glyphs.s(c != 'A' ? 0 : table == 0 ? 0 : table == 1 ? 7 : table == 2 ? 2 : 3);
			}
		}
		byte[] metrics = new byte[258];
		Arrays.fill(metrics, (byte) 4);
		metrics[256] = 10;
		metrics[257] = 2;
		FileArchive sprites = NameHash.sharedNameStream, sizes = SettingsLoader.activeSource;
		NameHash.sharedNameStream = GameFixture.archive(8, Map.of(6, new byte[][] {glyphs.s(256).bytes()}));
		SettingsLoader.activeSource = GameFixture.archive(13, Map.of(6, new byte[][] {metrics}));
		try {
			// "AA" in red, centred both ways in a 20x20 box at 200,200; no shadow.
			byte[] fields = new GameFixture.Packet().s(6).str("AA").b(0).b(1).b(1).b(0).i(0xff0000).bytes();
			GameFixture.interfaces(Map.of(ROOT, new byte[][] {GameFixture.component(4, 0, 200, 200, 20, 20, 65535, fields, 0)}));
			GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
			int[] pixels = GameFixture.drawInterfaces();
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
		GameFixture.Packet layer = GameFixture.basic(0, 0, 0, 100, 100, 65535).b(0).b(0).s(300).b(0);
		byte[] top = GameFixture.basic(3, 0, 0, 100, 10, 0).b(0).b(0).b(1).i(0x3b3024).i(0).i(0).i(0).bytes();
		byte[] bottom = GameFixture.basic(3, 0, 290, 100, 10, 0).b(0).b(0).b(1).i(0x3b3024).i(0).i(0).i(0).bytes();
		GameFixture.interfaces(Map.of(ROOT, new byte[][] {layer.bytes(), top, bottom}));
		IndexedBitmap[] arrows = EntityDef.scrollbarSprites;
		EntityDef.scrollbarSprites = new IndexedBitmap[] {new IndexedBitmap(), new IndexedBitmap()};
		try {
			GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(ROOT));
			mouse(MouseEvent.MOUSE_MOVED, 105, 5);
			cycle(MouseEvent.MOUSE_PRESSED, 105, 5);
			int[] pixels = GameFixture.drawInterfaces();
			assertEquals(0x3b3024, pixels[5]);
			assertEquals(0, pixels[12 * 765 + 5]);
			// Held on the down arrow for 60 cycles, 4 px each: it stops at 200.
			for (int i = 0; i < 60; i++) {
				cycle(MouseEvent.MOUSE_DRAGGED, 105, 95);
				GameFixture.drawInterfaces();
			}
			pixels = GameFixture.drawInterfaces();
			assertEquals(0x3b3024, pixels[90 * 765 + 5]);
			assertEquals(0, pixels[88 * 765 + 5]);
		} finally {
			EntityDef.scrollbarSprites = arrows;
		}
	}
}
