/*
 * Tests how server packets fill inventories and set varps, and how scripts and interface
 * components react to them; the last test covers the hidden-roof preference saved to, and read
 * from, a file in the cache folder. Every test changes static client state: archives, the
 * inventory cache, the varp tables and the change counters. The fields capture starting values
 * when the test instance is built, and restore() puts them back after each test, so the tests do
 * not depend on their order. The inventory tests read container INV through items() and amounts().
 */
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

/** Inventories and variables set by the server, and the preferences kept in the cache folder. */
class VariablesTest {
	/**
	 * The first container and first varp the tests write. restore() clears only INV and INV + 1
	 * and zeroes only VARP and VARP + 1, so new tests must stay inside those ranges.
	 */
	static final int INV = 93, VARP = 100;

	/**
	 * Built along with the test instance. JUnit makes a fresh instance for each test method by
	 * default, so each restore() returns to the state from before that test.
	 */
	private final GameFixture.Statics saved = new GameFixture.Statics();
	/**
	 * Copied raw, without the multiplication the tests apply when they read these counters, so
	 * restore() can write them back unchanged.
	 */
	private final int itemChanges = client.itemChangeCount, varChanges = client.varChangeCount;
	private final FileArchive configs = CharFolding.sharedStream;

	@AfterEach
	void restore() {
		saved.restore();
		client.activeGroupId = -1 * 259305723;
		for (int id = INV; id < INV + 2; id++) {
			// Unlinks any container a test created (INV + 1 comes from the listener test), so a
			// later test's packets build a fresh one instead of seeing old items.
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
		// Cleared so entries cached during this test are not reused by the next one.
		MapPathFinder.cache.clear();
	}

	/**
	 * Item ids of container INV. The cast holds only after an inventory packet has created INV in
	 * the cache.
	 */
	static int[] items() {
		return ((ScriptRunner) ScriptRunner.instanceCache.get(INV)).intLocals;
	}

	static int[] amounts() {
		return ((ScriptRunner) ScriptRunner.instanceCache.get(INV)).intArgs;
	}

	@Test
	void aContainerUpdateRunsTheListenersWatchingThatContainer() {
		// A text whose inventory listener (list 5), watching container 93, shows slot 0's amount.
		int text = 6 << 16;
		byte[] show = GameFixture.script(0, 0, 0, 0, 0, INV, 0, 0, 3302, 0, 3, "", 4100, 0, 0, text, 2112, 0, 21, 0);
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(2, new byte[][] {show}));
		byte[] plain = GameFixture.text(0, 0, 0, 100, 20, 65535, "", new int[] {5, 2});
		// Drops the plain text's last 3 bytes and appends a watch list of one container (INV)
		// followed by two zero bytes.
		byte[] watching = new GameFixture.Packet().b(Arrays.copyOf(plain, plain.length - 3)).b(1).i(INV).b(0).b(0).bytes();
		GameFixture.interfaces(Map.of(6, new byte[][] {watching}));
		client.itemChangeCount = 0;
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(6));
		// An update to INV + 1, which the text does not watch, leaves the text empty. Only the
		// later update to INV sets it to slot 0's amount, 5.
		GameFixture.receive(client.PACKET_INVENTORY, new GameFixture.Packet().i(-1).s(INV + 1).s(2).b(7));
		client.processInterfaces();
		assertEquals("", SceneObjectDef.getDefinition(text).textBv);
		GameFixture.receive(client.PACKET_INVENTORY, new GameFixture.Packet().i(-1).s(INV).s(2).b(5));
		client.processInterfaces();
		assertEquals("5", SceneObjectDef.getDefinition(text).textBv);
	}

	@Test
	void inventoryPacketsFillReplaceUpdateAndClearAContainerAndTheGridTheyName() {
		// The packets name an old-style grid of 5 slots (component 6:0), which keeps item ids + 1.
		int component = 6 << 16;
		GameFixture.interfaces(Map.of(6, new byte[][] {InterfaceTest.grid(5, 1)}));
		// Three items, then a whole update that replaces them: 995 x 300 (an amount of 255 or
		// more follows as an int) and an empty slot; the third slot is emptied.
		GameFixture.receive(client.PACKET_INVENTORY, new GameFixture.Packet().i(component).s(INV).s(2).b(1).s(3).b(1).s(4).b(1));
		// Items arrive as id + 1, so 996 is item 995. Amount byte 255 is followed by the int 300.
		// The pair s(0) b(0) is an empty slot, kept as -1 with amount 0.
		GameFixture.receive(client.PACKET_INVENTORY, new GameFixture.Packet().i(component).s(INV).s(996).b(255).i(300).s(0).b(0));
		assertArrayEquals(new int[] {995, -1, -1}, items());
		assertArrayEquals(new int[] {300, 0, 0}, amounts());
		// Slot 1 becomes 7 x 2; a slot past the end grows the container, the slots between stay empty.
		GameFixture.receive(client.PACKET_INVENTORY_SLOTS, new GameFixture.Packet().i(component).s(INV).s(1).s(8).b(2).s(4).s(6).b(1));
		assertArrayEquals(new int[] {995, 7, -1, -1, 5}, items());
		assertArrayEquals(new int[] {300, 2, 0, 0, 1}, amounts());
		// changedItems is a ring of 32 entries; the last one written is at (count - 1) & 31.
		assertEquals(INV, client.changedItems[(client.itemChangeCount * 34939371 - 1) & 31]);
		SceneObjectDef grid = SceneObjectDef.getDefinition(component);
		// The grid keeps ids + 1 (996, 8, 6) and marks empty slots with 0, unlike the container's
		// -1.
		assertArrayEquals(new int[] {996, 8, 0, 0, 6}, grid.swapDa);
		assertArrayEquals(new int[] {300, 2, 0, 0, 1}, grid.swapDu);
		GameFixture.receive(client.PACKET_INVENTORY_CLEAR, new GameFixture.Packet().s(INV));
		assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, items());
	}

	/** Varbit 5 is bits 4..7 of varp 101. */
	static void varbits() {
		byte[][] varbits = new byte[6][];
		for (int i = 0; i < 6; i++) {
			// Only group 5 has a real record; the other five are a single zero byte.
			varbits[i] = i == 5 ? new byte[] {1, 0, (byte) (VARP + 1), 4, 7, 0} : new byte[] {0};
		}
		CharFolding.sharedStream = GameFixture.archive(2, Map.of(14, varbits));
	}

	@Test
	void varpPacketsSetVariablesThatScriptsReadAsVarbits() {
		varbits();
		// The small packet's byte -2 is stored sign-extended in both tables.
		GameFixture.receive(client.PACKET_VARP_SMALL, new GameFixture.Packet().s(VARP).b(-2));
		GameFixture.receive(client.PACKET_VARP_LARGE, new GameFixture.Packet().s(VARP + 1).i(0x12345));
		assertEquals(-2, PackedBits.secondaryTable[VARP]);
		assertEquals(-2, PackedBits.primaryTable[VARP]);
		assertEquals(VARP + 1, client.changedVars[(client.varChangeCount * -1533764573 - 1) & 31]);
		// A script reads varbit 5 into varp 100.
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(1, new byte[][] {GameFixture.script(0, 0, 0, 0, 25, 5, 2, VARP, 21, 0)}));
		ModelConfig event = new ModelConfig();
		event.args = new Object[] {1};
		ScriptRunner.execute(event, 0);
		// Bits 4..7 of 0x12345: 0x12345 >> 4 is 0x1234, and 0x1234 & 0xF is 4.
		assertEquals(4, PackedBits.secondaryTable[VARP]);
	}

	@Test
	void aScriptSetsAVarbitLeavingTheOtherBitsAndStoresTooLargeValuesAsZero() {
		varbits();
		PackedBits.secondaryTable[VARP + 1] = 0x12345;
		AppCanvas.mediaArchive = GameFixture.archive(12, Map.of(1, new byte[][] {GameFixture.script(0, 0, 0, 0, 0, 9, 27, 5, 21, 0)},
				2, new byte[][] {GameFixture.script(0, 0, 0, 0, 0, 16, 27, 5, 21, 0)}));
		ModelConfig event = new ModelConfig();
		event.args = new Object[] {1};
		ScriptRunner.execute(event, 0);
		// 9 written to bits 4..7: 0x12345 with 0xF0 cleared is 0x12305, and 0x12305 | 0x90 gives
		// 0x12395.
		assertEquals(0x12395, PackedBits.secondaryTable[VARP + 1]);
		event.args = new Object[] {2};
		ScriptRunner.execute(event, 0);
		// 16 does not fit in 4 bits, so the field becomes 0, giving 0x12305 while the other bits
		// stay.
		assertEquals(0x12305, PackedBits.secondaryTable[VARP + 1]);
	}

	@Test
	void aVarpSentAgainUnchangedIsNotReportedAsChanged() {
		GameFixture.receive(client.PACKET_VARP_SMALL, new GameFixture.Packet().s(VARP).b(3));
		// Read after the first send, so a resend of the same value 3 must leave the count
		// unchanged.
		int changes = client.varChangeCount * -1533764573;
		GameFixture.receive(client.PACKET_VARP_SMALL, new GameFixture.Packet().s(VARP).b(3));
		assertEquals(changes, client.varChangeCount * -1533764573);
	}

	@Test
	void aLegacyComponentShowsItsActiveColourWhileItsVarpTestHolds() {
		// Basic layout: a filled 10x10 rectangle whose one value test is varp 100 == 1.
		byte[] rect = GameFixture.basic(3, 0, 0, 10, 10, 65535).b(1).b(0).s(1).b(1).s(3).s(5).s(VARP).s(0)
				.b(1).i(0x111111).i(0x222222).i(0).i(0).bytes();
		GameFixture.interfaces(Map.of(5, new byte[][] {rect}));
		GameFixture.receive(client.PACKET_ROOT_INTERFACE, new GameFixture.Packet().s(5));
		// The pixel at x 5, y 5 in a frame 765 wide, inside the 10x10 rectangle. It shows the
		// first colour until varp 100 becomes 1.
		assertEquals(0x111111, GameFixture.drawInterfaces()[5 * 765 + 5]);
		GameFixture.receive(client.PACKET_VARP_SMALL, new GameFixture.Packet().s(VARP).b(1));
		assertEquals(0x222222, GameFixture.drawInterfaces()[5 * 765 + 5]);
	}

	@Test
	void hiddenRoofsAreSavedInTheCacheFolderAndReadAtStart(@TempDir Path folder) throws Exception {
		File dir = CacheSession.cacheDir;
		Environment environment = EventPump.environment;
		StoredPreferences preferences = ClientConfig.settings;
		// Copied so finally can put back whatever the chat command writes to chat.
		String[] messages = client.chatMessages.clone(), senders = client.chatSenders.clone(), colours = client.chatColors.clone();
		int[] types = client.chatTypes.clone();
		int count = client.chatMessageCount, chatCycle = client.chatUpdateCycle;
		try {
			CacheSession.cacheDir = folder.toFile();
			EventPump.environment = new Environment();
			// Resolved inside cacheDir, which here is the temporary folder, so the real
			// preferences file is untouched.
			EventPump.environment.path = "preferences.dat";
			ClientConfig.settings = new StoredPreferences();
			GameFixture.outgoing();
			// Flips hideRoofs from the default false and saves it; loadFile reads the saved value
			// back.
			ClientCommands.handleCommand("::toggleroof", -134273463);
			assertTrue(EntityDef.loadFile((byte) 1).hideRoofs);
			// A record of an unknown version, or none, gives the defaults.
			Files.write(folder.resolve("preferences.dat"), new byte[] {2, 1});
			assertFalse(EntityDef.loadFile((byte) 1).hideRoofs);
			// With no file at all, loading also gives the default, false.
			Files.delete(folder.resolve("preferences.dat"));
			assertFalse(EntityDef.loadFile((byte) 1).hideRoofs);
		} finally {
			CacheSession.cacheDir = dir;
			EventPump.environment = environment;
			ClientConfig.settings = preferences;
			// Copied back into the same arrays instead of assigning new ones, so code holding
			// these array references sees the restored chat.
			System.arraycopy(messages, 0, client.chatMessages, 0, messages.length);
			System.arraycopy(senders, 0, client.chatSenders, 0, senders.length);
			System.arraycopy(colours, 0, client.chatColors, 0, colours.length);
			System.arraycopy(types, 0, client.chatTypes, 0, types.length);
			client.chatMessageCount = count;
			client.chatUpdateCycle = chatCycle;
		}
	}
}
