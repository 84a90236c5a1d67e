import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 9: the scene menu (GameUtils.addMenuEntries) and the action packets (Phase.handleMenuAction). */
class MenuTest {

	@BeforeEach
	void setUp() {
		GameFixture.enterGame();
		GameFixture.setRegionBase(3200, 3200);
	}

	@AfterEach
	void tearDown() {
		GameFixture.reset();
		client.selectedItemName = null;
	}

	/** The scene menu with the mouse over one thing, tagged as the scene tags it. */
	private static int[] menuFor(int type, int index, int x, int y) {
		Model.pickedCount = 1;
		Model.hoveredTags[0] = x | y << 7 | index << 14 | type << 29;
		GameUtils.addMenuEntries(300, 200, 4, 4, 1555573287);
		return Arrays.copyOf(client.types, client.menuOptionCount * -1887226901);
	}

	/** Reads the walk packet that precedes an action (opcode 6): returns its destination tile. */
	private static int[] walkTo(BitBuffer out) {
		assertEquals(6, out.readOpcode());
		int size = out.readUByteSimple(0);
		int x = 0;
		int y = 0;
		for (int i = 0; i < (size - 3) / 2 - 1; i++) {
			x = out.readByte((byte) 0);
			y = 128 - out.readUByteSimple(0);
		}
		out.readUByteSimple(0);
		return new int[] { out.readUnsignedShortAdd((byte) 0) + x, out.readUnsignedShortAdd((byte) 0) + y };
	}

	@Test
	void aGroundItemOffersTakeAndTakingItWalksThereAndSendsTheTake() {
		GameFixture.files.put(10L << 32 | 995, GameFixture.definition("Coins"));
		GameFixture.setZone(48, 48);
		GameFixture.receive(33, new GameFixture.Packet().b(995 + 128 & 255, 995 >> 8).s(7).b(0x42 + 128));
		SoundMixer.handleServerPacket(0);

		assertArrayEquals(new int[] { 23, 20, 1004 }, menuFor(3, 0, 52, 50));
		assertEquals("Take", client.namePrefixes[1]);
		assertTrue(client.actionStrings[1].endsWith("Coins"));

		Phase.handleMenuAction(1, (short) 0);
		BitBuffer out = GameFixture.sent();
		assertArrayEquals(new int[] { 3252, 3250 }, walkTo(out));
		assertEquals(64, out.readOpcode());
		assertEquals(995, out.readUnsignedShortAddLE(0));
		assertEquals(3252, out.readUShortSmartB((byte) 1));
		assertEquals(3250, out.readUnsignedShortAdd((byte) 0));
		assertEquals(GameFixture.sentLength(), GameFixture.pos(out));
	}

	@Test
	void anNpcOffersItsActionsThenExamineAndTalkingWalksToItAndSendsTheTalk() {
		GameFixture.files.put(9L << 32 | 3, GameFixture.definition("Guard", "Talk-to", null, "Attack"));
		client.npcs[7] = new Actor();
		client.npcs[7].definition = CacheSession.loadConfig(3, 0);
		client.npcs[7].moveToChecked(54, 50, true, (byte) -1);

		assertArrayEquals(new int[] { 23, 9, 11, 1003 }, menuFor(1, 7, 54, 50));
		assertEquals("Attack", client.namePrefixes[2]);

		Phase.handleMenuAction(1, (short) 0);
		BitBuffer out = GameFixture.sent();
		assertArrayEquals(new int[] { 3253, 3250 }, walkTo(out));
		assertEquals(203, out.readOpcode());
		assertEquals(7, out.readUnsignedShortAdd((byte) 0));
	}

	@Test
	void aLocOffersItsActionsAndUsingItWalksBesideItAndSendsTheAction() {
		GameFixture.files.put(6L << 32 | 1234, new GameFixture.Packet().b(2).str("Crate").b(30).str("Search").b(24).s(5).b(0).bytes());
		client.placeLoc(0, 52, 50, 2, 1234, 10, 0);
		int tag = WorldScene.sceneRenderer.getObjectTag(0, 52, 50);

		Model.pickedCount = 1;
		Model.hoveredTags[0] = tag;
		GameUtils.addMenuEntries(300, 200, 4, 4, 1555573287);
		assertArrayEquals(new int[] { 23, 3, 1002 }, Arrays.copyOf(client.types, client.menuOptionCount * -1887226901));
		assertEquals("Search", client.namePrefixes[1]);

		Phase.handleMenuAction(1, (short) 0);
		BitBuffer out = GameFixture.sent();
		assertArrayEquals(new int[] { 3251, 3250 }, walkTo(out));
		assertEquals(155, out.readOpcode());
		assertEquals(3252, out.readUnsignedShortLE(0));
		assertEquals(3250, out.readUnsignedShortLE(0));
		assertEquals(1234, out.readUnsignedShortLE(0));
	}

	@Test
	void withAnItemSelectedTheMenuOffersOnlyToUseItOnTheTarget() {
		GameFixture.files.put(10L << 32 | 995, GameFixture.definition("Coins"));
		MenuEntryBuilder coins = new MenuEntryBuilder();
		coins.sceneIndex = 995 * -1614118047;
		client.groundItems[0][52][50] = new NodeList();
		client.groundItems[0][52][50].append(coins);
		client.itemSelectionState = -201664835;
		client.selectedItemName = "Knife";

		assertArrayEquals(new int[] { 16 }, menuFor(3, 0, 52, 50));
		assertEquals("Use", client.namePrefixes[0]);
		assertTrue(client.actionStrings[0].startsWith("Knife"));
	}
}
