import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 17: inventories and variables set by the server, and the preferences kept in the cache folder. */
class VariablesTest {
	static final int INV = 93, VARP = 100;

	private final TestSupportB.Statics saved = new TestSupportB.Statics();
	private final int itemChanges = client.itemChangeCount, varChanges = client.varChangeCount;
	private final FileArchive configs = CharFolding.sharedStream;

	@AfterEach
	void restore() {
		saved.restore();
		client.activeGroupId = -1 * 259305723;
		for (int id = INV; id < INV + 2; id++) {
			ListNode inventory = ScriptRunner.instanceCache.get(id);
			if (inventory != null) {
				inventory.unlink();
			}
		}
		client.itemChangeCount = itemChanges;
		client.varChangeCount = varChanges;
		for (int varp = VARP; varp < VARP + 2; varp++) {
			PackedBits.primaryTable[varp] = 0;
			PackedBits.secondaryTable[varp] = 0;
		}
		CharFolding.sharedStream = configs;
		MapPathFinder.cache.clear();
	}

	static int[] items() {
		return ((ScriptRunner) ScriptRunner.instanceCache.get(INV)).intLocals;
	}

	static int[] amounts() {
		return ((ScriptRunner) ScriptRunner.instanceCache.get(INV)).intArgs;
	}

	@Test
	void inventoryPacketsFillAndUpdateAContainer() {
		// The whole container: 995 x 300 (an amount of 255 or more follows as an int), an empty
		// slot, 4151 x 1. Then slot 1 becomes 7 x 2.
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(-1).u16(INV)
				.u16(996).u8(255).i32(300).u16(0).u8(0).u16(4152).u8(1));
		TestSupportB.receive(client.PACKET_INVENTORY_SLOTS, new TestSupportB.Bytes().i32(-1).u16(INV).u16(1).u16(8).u8(2));
		assertArrayEquals(new int[] {995, 7, 4151}, items());
		assertArrayEquals(new int[] {300, 2, 1}, amounts());
		assertEquals(INV, client.changedItems[(client.itemChangeCount * 34939371 - 1) & 31]);
	}

	@Test
	void aContainerUpdateRunsTheListenersWatchingThatContainer() {
		// A text whose inventory listener (list 5), watching container 93, shows slot 0's amount.
		int text = 6 << 16;
		byte[] show = TestSupportB.script(0, 0, 0, 0, 0, INV, 0, 0, 3302, 0, 3, "", 4100, 0, 0, text, 2112, 0, 21, 0);
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(2, new byte[][] {show}));
		byte[] plain = TestSupportB.text(0, 0, 0, 100, 20, 65535, "", new int[] {5, 2});
		byte[] watching = new TestSupportB.Bytes().bytes(Arrays.copyOf(plain, plain.length - 3)).u8(1).i32(INV).u8(0).u8(0).done();
		TestSupportB.interfaces(Map.of(6, new byte[][] {watching}));
		client.itemChangeCount = 0;
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(6));
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(-1).u16(INV + 1).u16(2).u8(7));
		client.processInterfaces();
		assertEquals("", SceneObjectDef.getDefinition(text).textBv);
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(-1).u16(INV).u16(2).u8(5));
		client.processInterfaces();
		assertEquals("5", SceneObjectDef.getDefinition(text).textBv);
	}

	@Test
	void aWholeUpdateReplacesTheOldContentsAndAClearEmptiesThem() {
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(-1).u16(INV).u16(2).u8(1).u16(3).u8(1).u16(4).u8(1));
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(-1).u16(INV).u16(5).u8(9));
		assertArrayEquals(new int[] {4, -1, -1}, items());
		assertArrayEquals(new int[] {9, 0, 0}, amounts());
		// A slot past the end grows the container; the slots between stay empty.
		TestSupportB.receive(client.PACKET_INVENTORY_SLOTS, new TestSupportB.Bytes().i32(-1).u16(INV).u16(4).u16(6).u8(1));
		assertArrayEquals(new int[] {4, -1, -1, -1, 5}, items());
		TestSupportB.receive(client.PACKET_INVENTORY_CLEAR, new TestSupportB.Bytes().u16(INV));
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, items());
	}

	@Test
	void inventoryPacketsFillTheOldStyleGridTheyName() {
		// A grid of 4 slots (component 6:0), which keeps item ids + 1.
		TestSupportB.interfaces(Map.of(6, new byte[][] {InterfaceTest.grid(4, 1)}));
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(6 << 16).u16(INV)
				.u16(996).u8(255).i32(300).u16(0).u8(0).u16(4152).u8(1));
		TestSupportB.receive(client.PACKET_INVENTORY_SLOTS, new TestSupportB.Bytes().i32(6 << 16).u16(INV).u16(1).u16(8).u8(2));
		SceneObjectDef grid = SceneObjectDef.getDefinition(6 << 16);
		assertArrayEquals(new int[] {996, 8, 4152, 0}, grid.swapDa);
		assertArrayEquals(new int[] {300, 2, 1, 0}, grid.swapDu);
		// A whole update empties the slots that it does not fill.
		TestSupportB.receive(client.PACKET_INVENTORY, new TestSupportB.Bytes().i32(6 << 16).u16(INV).u16(5).u8(9));
		assertArrayEquals(new int[] {5, 0, 0, 0}, grid.swapDa);
		assertArrayEquals(new int[] {9, 0, 0, 0}, grid.swapDu);
	}

	/** Varbit 5 is bits 4..7 of varp 101. */
	static void varbits() {
		byte[][] varbits = new byte[6][];
		for (int i = 0; i < 6; i++) {
			varbits[i] = i == 5 ? new byte[] {1, 0, (byte) (VARP + 1), 4, 7, 0} : new byte[] {0};
		}
		CharFolding.sharedStream = TestSupportB.archive(2, Map.of(14, varbits));
	}

	@Test
	void varpPacketsSetVariablesThatScriptsReadAsVarbits() {
		varbits();
		TestSupportB.receive(client.PACKET_VARP_SMALL, new TestSupportB.Bytes().u16(VARP).u8(-2));
		TestSupportB.receive(client.PACKET_VARP_LARGE, new TestSupportB.Bytes().u16(VARP + 1).i32(0x12345));
		assertEquals(-2, PackedBits.secondaryTable[VARP]);
		assertEquals(-2, PackedBits.primaryTable[VARP]);
		assertEquals(VARP + 1, client.changedVars[(client.varChangeCount * -1533764573 - 1) & 31]);
		// A script reads varbit 5 into varp 100.
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(1, new byte[][] {TestSupportB.script(0, 0, 0, 0, 25, 5, 2, VARP, 21, 0)}));
		ModelConfig event = new ModelConfig();
		event.args = new Object[] {1};
		ScriptRunner.execute(event, 0);
		assertEquals(4, PackedBits.secondaryTable[VARP]);
	}

	@Test
	void aScriptSetsAVarbitLeavingTheOtherBitsAndStoresTooLargeValuesAsZero() {
		varbits();
		PackedBits.secondaryTable[VARP + 1] = 0x12345;
		AppCanvas.mediaArchive = TestSupportB.archive(12, Map.of(1, new byte[][] {TestSupportB.script(0, 0, 0, 0, 0, 9, 27, 5, 21, 0)},
				2, new byte[][] {TestSupportB.script(0, 0, 0, 0, 0, 16, 27, 5, 21, 0)}));
		ModelConfig event = new ModelConfig();
		event.args = new Object[] {1};
		ScriptRunner.execute(event, 0);
		assertEquals(0x12395, PackedBits.secondaryTable[VARP + 1]);
		event.args = new Object[] {2};
		ScriptRunner.execute(event, 0);
		assertEquals(0x12305, PackedBits.secondaryTable[VARP + 1]);
	}

	@Test
	void aVarpSentAgainUnchangedIsNotReportedAsChanged() {
		TestSupportB.receive(client.PACKET_VARP_SMALL, new TestSupportB.Bytes().u16(VARP).u8(3));
		int changes = client.varChangeCount * -1533764573;
		TestSupportB.receive(client.PACKET_VARP_SMALL, new TestSupportB.Bytes().u16(VARP).u8(3));
		assertEquals(changes, client.varChangeCount * -1533764573);
	}

	@Test
	void aLegacyComponentShowsItsActiveColourWhileItsVarpTestHolds() {
		// Basic layout: a filled 10x10 rectangle whose one value test is varp 100 == 1.
		byte[] rect = TestSupportB.basic(3, 0, 0, 10, 10, 65535).u8(1).u8(0).u16(1).u8(1).u16(3).u16(5).u16(VARP).u16(0)
				.u8(1).i32(0x111111).i32(0x222222).i32(0).i32(0).done();
		TestSupportB.interfaces(Map.of(5, new byte[][] {rect}));
		TestSupportB.receive(client.PACKET_ROOT_INTERFACE, new TestSupportB.Bytes().u16(5));
		assertEquals(0x111111, TestSupportB.drawInterfaces()[5 * 765 + 5]);
		TestSupportB.receive(client.PACKET_VARP_SMALL, new TestSupportB.Bytes().u16(VARP).u8(1));
		assertEquals(0x222222, TestSupportB.drawInterfaces()[5 * 765 + 5]);
	}

	@Test
	void hiddenRoofsAreSavedInTheCacheFolderAndReadAtStart(@TempDir Path folder) throws Exception {
		File dir = CacheSession.cacheDir;
		Environment environment = EventPump.environment;
		StoredPreferences preferences = ClientConfig.settings;
		String[] messages = client.chatMessages.clone(), senders = client.chatSenders.clone(), colours = client.chatColors.clone();
		int[] types = client.chatTypes.clone();
		int count = client.chatMessageCount, chatCycle = client.chatUpdateCycle;
		try {
			CacheSession.cacheDir = folder.toFile();
			EventPump.environment = new Environment();
			EventPump.environment.path = "preferences.dat";
			ClientConfig.settings = new StoredPreferences();
			TestSupportB.outgoing();
			ClientCommands.handleCommand("::toggleroof", -134273463);
			assertTrue(EntityDef.loadFile((byte) 1).hideRoofs);
			// A record of an unknown version, or none, gives the defaults.
			Files.write(folder.resolve("preferences.dat"), new byte[] {2, 1});
			assertFalse(EntityDef.loadFile((byte) 1).hideRoofs);
			Files.delete(folder.resolve("preferences.dat"));
			assertFalse(EntityDef.loadFile((byte) 1).hideRoofs);
		} finally {
			CacheSession.cacheDir = dir;
			EventPump.environment = environment;
			ClientConfig.settings = preferences;
			System.arraycopy(messages, 0, client.chatMessages, 0, messages.length);
			System.arraycopy(senders, 0, client.chatSenders, 0, senders.length);
			System.arraycopy(colours, 0, client.chatColors, 0, colours.length);
			System.arraycopy(types, 0, client.chatTypes, 0, types.length);
			client.chatMessageCount = count;
			client.chatUpdateCycle = chatCycle;
		}
	}
}
