/*
 * Checks how the client decodes player and NPC update packets into its player and NPC tables, chat
 * log and hint-arrow fields. Each test builds a packet with GameFixture.Packet (a bit section of
 * counts, ids and moves, then byte blocks for each updated entity) and hands it to the client's
 * dispatcher through GameFixture.receive. enterGame puts the local player at tile 50,50 in slot
 * 2047, so movement is checked against that start. Later packets in a test run after
 * GameFixture.setCycle moves the cycle on, so each one is handled as a new update.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player and NPC update packets. */
class EntityUpdateTest {

	@BeforeEach
	void setUp() {
		// Resets every static, builds the scene and open collision maps, places the local player
		// and points the config readers at the in-memory files map.
		GameFixture.enterGame();
	}

	@AfterEach
	void tearDown() {
		// Empties the player and NPC tables and the caches, so no entity or definition carries
		// over to the next test.
		GameFixture.reset();
	}

	/** The appearance block as the server writes it: length + 128, then the bytes reversed, each + 128. */
	private static GameFixture.Packet appearance(GameFixture.Packet p, String name) {
		// Appearance body: 3 zero bytes, 17 zero bytes, eight 65535 shorts, the name and a final
		// 3. For "Bob" that is 3 + 17 + 16 + 4 + 1 = 41 bytes.
		GameFixture.Packet a = new GameFixture.Packet().b(0, 0, 0).b(new byte[12 + 5]);
		for (int i = 0; i < 8; i++) {
			a.s(65535);
		}
		byte[] bytes = a.str(name).b(3).bytes();
		// The length goes first with 128 added: 41 is written as 169.
		p.b(bytes.length + 128);
		for (int i = bytes.length - 1; i >= 0; i--) {
			p.b(bytes[i] + 128);
		}
		return p;
	}

	private static void playerUpdate(GameFixture.Packet p) {
		GameFixture.receive(client.PACKET_PLAYER_UPDATE, p);
	}

	@Test
	void playersAreAddedMovedAndRemovedWithTheirMasks() {
		// The local player teleports to 60,61; player 5 is added 3 east and 2 south of it, with its
		// appearance (name) and facing blocks.
		GameFixture.Packet p = new GameFixture.Packet()
				.bits(1, 1).bits(2, 3).bits(2, 0).bits(1, 1).bits(1, 0).bits(7, 60).bits(7, 61)
				.bits(8, 0)
				.bits(11, 5).bits(1, 1).bits(5, 32 - 2).bits(3, 1).bits(5, 3).bits(1, 1)
				.bits(11, 2047).endBits()
				.b(32 | 2).b(0x01, 0x02 + 128);
		// Mask byte 32 | 2 selects the facing block (bytes 0x01 and 0x02 + 128) and the appearance
		// block, which follows it.
		playerUpdate(appearance(p, "Bob"));
		Player bob = client.players[5];
		assertEquals(60, Game.fileStore.pathX[0]);
		assertEquals(61, Game.fileStore.pathY[0]);
		assertNotNull(bob);
		// Bob's first 5-bit delta (30, which is -2) moves y and the second (3) moves x from the
		// local player's 60,61, giving 63,59.
		assertEquals(63, bob.pathX[0]);
		assertEquals(59, bob.pathY[0]);
		assertEquals("Bob", bob.name);
		// The second facing byte carries +128, so 0x01 and 0x82 read back as entity 0x0102.
		assertEquals(0x0102, bob.interactId * 1400806047);
		assertEquals(1, client.playerCount * -1145726133);

		// Next cycle it runs east then north, with a chat label that starts with '~'.
		GameFixture.setCycle(2);
		// Move type 2 is a run with two 3-bit directions, 4 then 1: one step east and one north,
		// from 63,59 to 64,60.
		playerUpdate(new GameFixture.Packet().bits(1, 0).bits(8, 1)
				.bits(1, 1).bits(2, 2).bits(3, 4).bits(3, 1).bits(1, 1).bits(11, 2047).endBits()
				.b(16).str("~Hi"));
		assertEquals(64, bob.pathX[0]);
		assertEquals(60, bob.pathY[0]);
		assertTrue(bob.pathRun[0]);
		// The leading '~' is dropped from the label, and the text is logged as a chat line with
		// Bob as its sender.
		assertEquals("Hi", bob.label);
		assertEquals("Bob", client.chatSenders[0]);
		assertEquals("Hi", client.chatMessages[0]);

		// Then it is removed.
		GameFixture.setCycle(3);
		// Move type 3 removes player 5, so its slot empties and the count drops to 0.
		playerUpdate(new GameFixture.Packet().bits(1, 0).bits(8, 1).bits(1, 1).bits(2, 3).bits(11, 2047).endBits());
		assertNull(client.players[5]);
		assertEquals(0, client.playerCount * -1145726133);
	}

	@Test
	void everyMaskBlockIsReadInOrderSoTheNextPlayersBlockLinesUp() {
		// Adds players 5 and 6, the second one a tile north, with their block flags set so each
		// block must be read in full before player 6's block.
		GameFixture.Packet p = new GameFixture.Packet().bits(1, 0).bits(8, 0)
				.bits(11, 5).bits(1, 1).bits(5, 0).bits(3, 0).bits(5, 0).bits(1, 1)
				.bits(11, 6).bits(1, 1).bits(5, 1).bits(3, 0).bits(5, 0).bits(1, 1)
				.bits(11, 2047).endBits()
				// player 5: two mask bytes (bit 4), blocks 1024, 512, 2, 16, 128, 256, 64, 8
				.b(2 | 4 | 8 | 16 | 64 | 128, 7)
				.b(341 + 128 & 255, 341 >> 8).b(0, 0, 5, 0) // spot animation 341 after 5 cycles
				.b(12 + 128, -1 & 255, 30, -100 & 255) // hit 12, type 1
				.b(0, 77 + 128) // facing entity 77
				.b(0x59, 0x65, 0x73, 0) // label
				.b(-7 & 255, 128 - 2, 128 - 40, -50 & 255) // second hit 7, type 2
				.b(129, 130, 3, 124).b(10 + 128, 0).s(20).b(2) // forced movement
				.b(0, 3 + 128).s(9) // facing tile
				.b(412 + 128 & 255, 412 >> 8).b(128) // animation 412, no delay
				// player 6: facing entity 99
				.b(2).b(0, 99 + 128);
		playerUpdate(p);
		Player five = client.players[5];
		assertEquals(341, five.lastPathCursor * -740851665);
		assertEquals(-1, five.combatState * -1301781239, "a delayed spot animation waits before frame 0");
		// spotX holds the damage of each hit and spotY its type, in the order the two hit blocks
		// arrive.
		assertArrayEquals(new int[] { 12, 7 }, new int[] { five.spotX[0], five.spotX[1] });
		assertArrayEquals(new int[] { 1, 2 }, new int[] { five.spotY[0], five.spotY[1] });
		assertEquals(77, five.interactId * 1400806047);
		assertEquals("Yes", five.label);
		assertEquals(412, five.interactingIndex * 1417467497);
		assertEquals(99, client.players[6].interactId * 1400806047);
	}

	@Test
	void packetsThatDoNotMatchTheTrackedPlayersAreRejected() {
		// More players covered than are tracked: the reader's own failure, wrapped with its tag.
		SlotLookup more = assertThrows(SlotLookup.class,
				() -> playerUpdate(new GameFixture.Packet().bits(1, 0).bits(8, 1).bits(1, 0).endBits()));
		assertEquals(RuntimeException.class, more.getCause().getClass());
		assertEquals("", more.getCause().getMessage());
		// A byte left unread: the failure gives the bytes read and the packet's size.
		GameFixture.setCycle(2);
		// 1 + 8 + 11 bits fill 3 bytes, and the extra zero byte makes 4, hence the message "3,4".
		SlotLookup left = assertThrows(SlotLookup.class,
				() -> playerUpdate(new GameFixture.Packet().bits(1, 0).bits(8, 0).bits(11, 2047).endBits().b(0)));
		assertEquals(RuntimeException.class, left.getCause().getClass());
		assertEquals("3,4", left.getCause().getMessage());
	}

	@Test
	void aPlayerDroppedFromTheListButAddedAgainInTheSamePacketIsKept() {
		// Adds player 5 at 50,50. The next packet covers no players, then adds 5 again one tile
		// north.
		playerUpdate(new GameFixture.Packet().bits(1, 0).bits(8, 0)
				.bits(11, 5).bits(1, 1).bits(5, 0).bits(3, 0).bits(5, 0).bits(1, 0).bits(11, 2047).endBits());
		Player five = client.players[5];
		GameFixture.setCycle(2);
		playerUpdate(new GameFixture.Packet().bits(1, 0).bits(8, 0)
				.bits(11, 5).bits(1, 0).bits(5, 1).bits(3, 0).bits(5, 0).bits(1, 0).bits(11, 2047).endBits());
		// The same object is reused rather than rebuilt, its path is moved to y 51 and the count
		// stays 1.
		assertSame(five, client.players[5]);
		assertEquals(51, five.pathY[0]);
		assertEquals(1, client.playerCount * -1145726133);
	}

	/** The hint arrow's fields as WorldScene and the minimap read them. */
	@Test
	void theHintArrowPacketSetsATileOrAnNpcAsTheArrowsReadersReadThem() {
		try {
			GameFixture.receive(client.PACKET_HINT_ARROW, new GameFixture.Packet().b(2).s(3224).s(3221).b(64, 32, 50));
			assertEquals(2, client.hintArrowType * 2100537427);
			// The height byte 50 reads back as 100, twice the value sent.
			assertArrayEquals(new int[] { 3224, 3221, 64, 32, 100 }, new int[] { client.hintArrowX * -75818057,
					client.hintArrowY * -1134990447, client.hintArrowOffsetX * -711372981, client.hintArrowOffsetY * 524768931,
					client.hintArrowHeight * -39874206 });
			// Type 1 points the arrow at an NPC, here index 7.
			GameFixture.receive(client.PACKET_HINT_ARROW, new GameFixture.Packet().b(1).s(7).s(0).b(0, 0, 0));
			assertEquals(1, client.hintArrowType * 2100537427);
			assertEquals(7, client.hintArrowNpc * 1879288187);
		} finally {
			// The arrow type is cleared even when an assertion fails, so later tests start with no
			// arrow.
			client.hintArrowType = 0;
		}
	}

	@Test
	void everyNpcMaskBlockIsReadInOrderSoTheNextNpcsBlockLinesUp() {
		// Group 9 holds NPC definitions, and file 4 is the one that NPC 7 turns into.
		GameFixture.files.put(9L << 32 | 4, GameFixture.definition("Guard"));
		GameFixture.Packet p = new GameFixture.Packet().bits(8, 0)
				.bits(15, 7).bits(1, 1).bits(5, 0).bits(14, 3).bits(5, 0).bits(1, 1).bits(3, 0)
				.bits(15, 8).bits(1, 1).bits(5, 1).bits(14, 3).bits(5, 0).bits(1, 1).bits(3, 0)
				.bits(15, 32767).endBits()
				.b(127).s(412).b(0) // animation
				.s(32768 + 5) // facing player 5
				.b(12, 1, 30, 100) // hit
				.s(65535).i(0) // no spot animation
				.str("Grr") // label
				.s(4) // turns into NPC 4
				.s(20).s(30) // facing tile
				.b(2).s(99);
		GameFixture.receive(client.PACKET_NPC_UPDATE, p);
		Actor npc = client.npcs[7];
		assertEquals(412, npc.interactingIndex * 1417467497);
		assertEquals(32768 + 5, npc.interactId * 1400806047);
		assertEquals(12, npc.spotX[0]);
		assertEquals(-1, npc.lastPathCursor * -740851665);
		assertEquals("Grr", npc.label);
		assertEquals("Guard", npc.definition.name);
		assertEquals(99, client.npcs[8].interactId * 1400806047);
		// The whole packet is consumed, so every block of both NPCs was read in full.
		assertEquals(p.bytes().length, GameFixture.inPosition());
	}

	/** The chat mask's text shows for 150 cycles of the per-cycle NPC step that client.tick runs, then goes. */
	@Test
	void overheadTextGoesAfter150Cycles() {
		GameFixture.receive(client.PACKET_NPC_UPDATE, new GameFixture.Packet().bits(8, 0)
				.bits(15, 7).bits(1, 1).bits(5, 2).bits(14, 3).bits(5, 0).bits(1, 1).bits(3, 0)
				.bits(15, 32767).endBits().b(16).str("Grr"));
		// 149 steps leave the label shown, and the 150th clears it.
		for (int i = 0; i < 149; i++) {
			AnimationDefinition.refreshModels(-63241859);
		}
		assertEquals("Grr", client.npcs[7].label);
		AnimationDefinition.refreshModels(-63241859);
		assertNull(client.npcs[7].label);
	}

	@Test
	void npcsAreAddedMovedAndRemovedWithTheirMasks() {
		// NPC type 3 is "Guard" with a Talk-to action; the 14-bit field in the bit section selects
		// it.
		GameFixture.files.put(9L << 32 | 3, GameFixture.definition("Guard", "Talk-to"));
		GameFixture.receive(client.PACKET_NPC_UPDATE, new GameFixture.Packet().bits(8, 0)
				.bits(15, 7).bits(1, 1).bits(5, 2).bits(14, 3).bits(5, 32 - 1).bits(1, 1).bits(3, 0)
				.bits(15, 32767).endBits()
				.b(8 | 16).s(341).i(5).str("Grr"));
		Actor npc = client.npcs[7];
		assertNotNull(npc);
		assertEquals("Guard", npc.definition.name);
		// The deltas 2 and 32 - 1 (-1) place NPC 7 at 52,49 from the local player's 50,50.
		assertEquals(52, npc.pathX[0]);
		assertEquals(49, npc.pathY[0]);
		assertEquals("Grr", npc.label);
		assertEquals(341, npc.lastPathCursor * -740851665);
		assertEquals(-1, npc.combatState * -1301781239, "a delayed spot animation waits before frame 0");

		GameFixture.setCycle(2);
		// A walk step in direction 6 moves the NPC one tile south, from y 49 to 48.
		GameFixture.receive(client.PACKET_NPC_UPDATE, new GameFixture.Packet().bits(8, 1).bits(1, 1).bits(2, 1).bits(3, 6).bits(1, 0).endBits());
		assertEquals(48, npc.pathY[0]);

		GameFixture.setCycle(3);
		// Move type 3 removes the NPC, so its slot empties and the NPC count drops to 0.
		GameFixture.receive(client.PACKET_NPC_UPDATE, new GameFixture.Packet().bits(8, 1).bits(1, 1).bits(2, 3).endBits());
		assertNull(client.npcs[7]);
		assertEquals(0, client.npcCount * -1132629115);
	}
}
