/*
 * Each test starts a fixture game, puts one thing (ground item, NPC, player or loc) at a tile near
 * the region base, builds the scene menu as if the mouse hovered it, checks the entry types and
 * labels, then runs one entry and decodes the bytes sent: a walk packet first, then the action's
 * own packet. Client state is static, so every test rebuilds it in setUp and clears it in
 * tearDown.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The scene menu (GameUtils.addMenuEntries) and the action packets (Phase.handleMenuAction). */
class MenuTest {

	@BeforeEach
	void setUp() {
		// With the region base at 1600,1600, local tile 52,50 is world tile 1652,1650, the numbers
		// the packet checks below expect.
		GameFixture.enterGame();
		GameFixture.setRegionBase(1600, 1600);
	}

	@AfterEach
	void tearDown() {
		// Clears the static state set here so no test sees another's things, menu or sent bytes.
		GameFixture.reset();
	}

	/** The scene menu with the mouse over one thing, tagged as the scene tags it. */
	private static int[] menuFor(int type, int index, int x, int y) {
		// One hovered tag, so the menu holds only this thing's entries besides the fixed ones.
		Model.pickedCount = 1;
		// The tag packs x into bits 0 to 6, y from bit 7, index from bit 14 and type from bit 29,
		// so x must stay below 128; menuFor(3, 0, 52, 50) gives 52 | 50 << 7 | 3 << 29.
		Model.hoveredTags[0] = x | y << 7 | index << 14 | type << 29;
		GameUtils.addMenuEntries(300, 200, 4, 4, 1555573287);
		return Arrays.copyOf(client.types, client.menuOptionCount * -1887226901);
	}

	/** Reads the walk packet that precedes an action (opcode 6): returns its destination tile. */
	private static int[] walkTo(BitBuffer out) {
		assertEquals(6, out.readOpcode());
		// The walk packet's size byte fixes how many offset pairs follow: (size - 3) / 2 - 1, so a
		// size of 5 gives none.
		int size = out.readUByteSimple(0);
		int x = 0;
		int y = 0;
		// Only the last pair is kept; x is a signed byte and y is 128 minus an unsigned byte.
		for (int i = 0; i < (size - 3) / 2 - 1; i++) {
			x = out.readByte((byte) 0);
			y = 128 - out.readUByteSimple(0);
		}
		// This byte is skipped; the base tile follows it.
		out.readUByteSimple(0);
		// Java evaluates the two reads left to right, so the first short is the base x and the
		// second the base y; with no pairs the destination is the base itself.
		return new int[] { out.readUnsignedShortAdd((byte) 0) + x, out.readUnsignedShortAdd((byte) 0) + y };
	}

	@Test
	void aGroundItemOffersTakeAndTakingItWalksThereAndSendsTheTake() {
		// Keys pack a table number in the high half and an id in the low half: 10 for item 700
		// here, 9 for NPC 3, 6 for loc 1234.
		GameFixture.files.put(10L << 32 | 700, GameFixture.definition("Coins"));
		GameFixture.setZone(48, 48);
		// The id goes in as its low byte plus 128, then its high byte; with the zone at 48,48 the
		// item turns up at tile 52,50, where the menu looks.
		GameFixture.receive(33, new GameFixture.Packet().b(700 + 128 & 255, 700 >> 8).s(7).b(0x42 + 128));

		assertArrayEquals(new int[] { 23, 20, 1004 }, menuFor(3, 0, 52, 50));
		assertEquals("Take", client.namePrefixes[1]);
		assertTrue(client.actionStrings[1].endsWith("Coins"));

		// Runs entry 1, which the checks above show is Take.
		Phase.handleMenuAction(1, (short) 0);
		BitBuffer out = GameFixture.sent();
		assertArrayEquals(new int[] { 1652, 1650 }, walkTo(out));
		assertEquals(64, out.readOpcode());
		assertEquals(700, out.readUnsignedShortAddLE(0));
		assertEquals(1652, out.readUShortSmartB((byte) 1));
		assertEquals(1650, out.readUnsignedShortAdd((byte) 0));
		// The reader ends exactly at the sent length, so nothing follows the Take packet.
		assertEquals(GameFixture.sentLength(), GameFixture.pos(out));
	}

	@Test
	void aLeftClickRunsTheTopEntryOfTheLastFramesMenu() {
		GameFixture.files.put(10L << 32 | 700, GameFixture.definition("Coins"));
		MenuEntryBuilder coins = new MenuEntryBuilder();
		coins.sceneIndex = 700 * -1614118047;
		client.groundItems[0][52][50] = new NodeList();
		client.groundItems[0][52][50].append(coins);
		menuFor(3, 0, 52, 50);
		client.drawMenu();
		InputTracker.snapModifier = 999285179; // button 1
		// Acts on the menu drawn just before, so its top entry, Take, runs rather than Walk here
		// or Examine.
		client.processMenu();
		BitBuffer out = GameFixture.sent();
		walkTo(out);
		assertEquals(64, out.readOpcode(), "Take, not Walk here or Examine");
	}

	@Test
	void anNpcOffersItsActionsThenExamineAndTalkingWalksToItAndSendsTheTalk() {
		GameFixture.files.put(9L << 32 | 3, GameFixture.definition("Guard", "Talk-to", null, "Attack"));
		client.npcs[7] = new Actor();
		client.npcs[7].definition = CacheSession.loadConfig(3, 0);
		client.npcs[7].moveToChecked(54, 50, true, (byte) -1);

		// One entry per non-null action of the Guard: Talk-to and Attack, then Examine.
		assertArrayEquals(new int[] { 23, 9, 11, 1003 }, menuFor(1, 7, 54, 50));
		assertEquals("Attack", client.namePrefixes[2]);

		Phase.handleMenuAction(1, (short) 0);
		BitBuffer out = GameFixture.sent();
		assertArrayEquals(new int[] { 1653, 1650 }, walkTo(out));
		assertEquals(203, out.readOpcode());
		assertEquals(7, out.readUnsignedShortAdd((byte) 0));
	}

	@Test
	void aPlayerOffersTheOptionsTheServerSetAndFollowingWalksAndSendsIt() {
		GameFixture.receive(client.PACKET_PLAYER_OPTION, new GameFixture.Packet().b(2, 0).str("Follow"));
		GameFixture.receive(client.PACKET_PLAYER_OPTION, new GameFixture.Packet().b(3, 0).str("Trade with"));
		Player bob = client.players[5] = new Player();
		bob.name = "Bob";
		bob.moveToChecked(54, 50, true, (byte) -1);

		// Entry 2 carries the name and, run below, sends opcode 77 with player index 5.
		assertArrayEquals(new int[] { 23, 47, 46 }, menuFor(0, 5, 54, 50));
		assertTrue(client.actionStrings[2].contains("Bob"));

		Phase.handleMenuAction(2, (short) 0);
		BitBuffer out = GameFixture.sent();
		assertArrayEquals(new int[] { 1653, 1650 }, walkTo(out));
		assertEquals(77, out.readOpcode());
		assertEquals(5, out.readUnsignedShortAdd((byte) 0));
	}

	@Test
	void aLocOffersItsActionsAndUsingItWalksBesideItAndSendsTheAction() {
		GameFixture.files.put(6L << 32 | 1234, new GameFixture.Packet().b(2).str("Crate").b(30).str("Search").b(24).s(5).b(0).bytes());
		// The loc's tag is read back from the scene rather than built by hand, so it matches what
		// the scene stores.
		client.placeLoc(0, 52, 50, 2, 1234, 10, 0);
		int tag = WorldScene.sceneRenderer.getObjectTag(0, 52, 50);

		Model.pickedCount = 1;
		Model.hoveredTags[0] = tag;
		GameUtils.addMenuEntries(300, 200, 4, 4, 1555573287);
		assertArrayEquals(new int[] { 23, 3, 1002 }, Arrays.copyOf(client.types, client.menuOptionCount * -1887226901));
		assertEquals("Search", client.namePrefixes[1]);

		Phase.handleMenuAction(1, (short) 0);
		BitBuffer out = GameFixture.sent();
		// The walk stops at 1651,1650 beside the crate, while the action packet names the crate's
		// own tile 1652,1650.
		assertArrayEquals(new int[] { 1651, 1650 }, walkTo(out));
		assertEquals(155, out.readOpcode());
		assertEquals(1652, out.readUnsignedShortLE(0));
		assertEquals(1650, out.readUnsignedShortLE(0));
		assertEquals(1234, out.readUnsignedShortLE(0));
	}

	@Test
	void anItemSelectedWithUseIsUsedOnAGroundItemAndTheSelectionEnds() {
		GameFixture.files.put(10L << 32 | 310, GameFixture.definition("Knife"));
		GameFixture.files.put(10L << 32 | 700, GameFixture.definition("Coins"));
		MenuEntryBuilder coins = new MenuEntryBuilder();
		coins.sceneIndex = 700 * -1614118047;
		client.groundItems[0][52][50] = new NodeList();
		client.groundItems[0][52][50].append(coins);
		SceneObjectDef[][] interfaces = SceneObjectDef.definitionsByIndex;
		// A table with only interface 50 holding one component; the finally block restores the
		// real one for later tests.
		SceneObjectDef.definitionsByIndex = new SceneObjectDef[51][];
		SceneObjectDef.definitionsByIndex[50] = new SceneObjectDef[] { new SceneObjectDef() };
		try {
			// "Use" on the knife in slot 3 of the inventory (component 50:0).
			HslColour.queueMessage("Use", "Knife", 38, 310, 3, 50 << 16, 936013636);
			Phase.handleMenuAction(0, (short) 0);
			// Clearing the count makes menuFor build a fresh menu while the selection stays
			// active.
			client.menuOptionCount = 0;

			assertArrayEquals(new int[] { 16 }, menuFor(3, 0, 52, 50), "only Use, no Walk here or Take");
			assertTrue(client.actionStrings[0].contains("Knife") && client.actionStrings[0].endsWith("Coins"));
			Phase.handleMenuAction(0, (short) 0);
		} finally {
			SceneObjectDef.definitionsByIndex = interfaces;
		}
		BitBuffer out = GameFixture.sent();
		walkTo(out);
		assertEquals(230, out.readOpcode());
		assertEquals(700, out.readUShortSmartB((byte) 1));
		assertEquals(1650, out.readUnsignedShortAddLE(0));
		assertEquals(1652, out.readUnsignedShortAdd((byte) 0));
		assertEquals(3, out.readUnsignedShortAdd((byte) 0));
		assertEquals(310, out.readUnsignedShortAdd((byte) 0));
		assertEquals(50 << 16, out.readIntMixed3(0));
		// Using the item ends the selection.
		assertEquals(0, client.itemSelectionState);
	}
}
