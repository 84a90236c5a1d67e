/*
 * Tests run the client's chat paths through GameFixture, with the Huffman table installed so that
 * text is compressed going out and expanded coming in. A message typed with client.sendChat is
 * read back from the outgoing buffer, and its compressed bytes are fed into a player update or
 * private message packet, so one text checks both directions. Assertions read the chat history
 * arrays, where index 0 holds the newest entry, plus player labels and the friend list.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Public chat sent and read through the Huffman codec, game and private messages. */
class ChatTest {

	@BeforeEach
	void setUp() {
		GameFixture.enterGame();
		// Sending and reading chat both go through this table, so it must be set before sendChat
		// or any chat packet is received.
		StringCodec.source = GameFixture.huffman();
	}

	@AfterEach
	void tearDown() {
		// The client keeps its state in static fields, so each test resets them to keep the next
		// one independent.
		GameFixture.reset();
	}

	/** A tracked player with a name and a body, as its appearance block leaves it. */
	private static Player player(int index, String name) {
		// The player goes into both the players array and the index list, so that the update
		// packet can address it.
		Player player = client.players[index] = new Player();
		player.name = name;
		player.composition = new PuzzleState();
		player.moveToChecked(50, 50, true, (byte) -1);
		client.playerIndices[client.playerCount * -1145726133] = index;
		client.playerCount -= 2081057181;
		return player;
	}

	/** A chat block (mask 1) for the update packet: colour and effect 0, rights 0, then the text. */
	private static GameFixture.Packet chat(GameFixture.Packet p, byte[] text) {
		// The length byte comes before the compressed text so the reader knows how many bytes to
		// expand.
		return p.b(1).b(0, 128).b(128).b(text.length).b(text);
	}

	/** The text part of the public chat packet that the client sent (opcode 228). */
	private static byte[] sentChatText() {
		BitBuffer out = GameFixture.sent();
		assertEquals(228, out.readOpcode());
		int size = out.readUByteSimple(0);
		// The size byte counts every byte after the opcode and itself, so it equals the sent
		// length minus 2.
		assertEquals(GameFixture.sentLength() - 2, size);
		assertEquals(0, out.readUByteSimple(0));
		assertEquals(0, out.readUByteSimple(0));
		// Text starts after the two zero bytes at offset 4; for size 10 this copies offsets 4 to
		// 11, that is 8 bytes of text.
		return Arrays.copyOfRange(out.data, 4, 2 + size);
	}

	@Test
	void publicChatTypedHereIsReadBackAsAnotherPlayersChat() {
		client.sendChat("hello there");
		byte[] text = sentChatText();
		assertTrue(text.length < 1 + "hello there".length(), "the text is compressed");

		Player bob = player(5, "Bob");
		GameFixture.receive(client.PACKET_PLAYER_UPDATE, chat(new GameFixture.Packet().bits(1, 0).bits(8, 1).bits(1, 1).bits(2, 0)
				.bits(11, 2047).endBits(), text));
		// The text comes back capitalised and appears both as Bob's overhead label and as a type 2
		// history entry.
		assertEquals("Hello there", bob.label);
		assertEquals(2, client.chatTypes[0]);
		assertEquals("Bob", client.chatSenders[0]);
		assertEquals("Hello there", client.chatMessages[0]);
	}

	@Test
	void chatFromAnIgnoredPlayerOrWithPublicChatOffIsDroppedButSkipped() {
		client.sendChat("hi");
		byte[] text = sentChatText();
		player(5, "Bob");
		Player ann = player(6, "Ann");
		client.ignores[0] = new Friend();
		// The lowercase name still matches the player named Bob.
		client.ignores[0].name = "bob";
		client.ignoreCount = -1225582823;
		GameFixture.Packet p = new GameFixture.Packet().bits(1, 0).bits(8, 2).bits(1, 1).bits(2, 0).bits(1, 1).bits(2, 0)
				.bits(11, 2047).endBits();
		// Bob's chat block is dropped because he is ignored, but its bytes must still be skipped:
		// Ann's following mask 2 block is only read right if the offset stays aligned, and
		// interactId 9 shows it did.
		GameFixture.receive(client.PACKET_PLAYER_UPDATE, chat(p, text).b(2).b(0, 9 + 128));
		assertEquals(9, ann.interactId * 1400806047);
		assertNull(client.chatMessages[0]);

		client.areaFlag = -1757732435; // public chat off
		GameFixture.setCycle(2);
		GameFixture.receive(client.PACKET_PLAYER_UPDATE, chat(new GameFixture.Packet().bits(1, 0).bits(8, 2).bits(1, 0).bits(1, 1).bits(2, 0)
				.bits(11, 2047).endBits(), text));
		// With public chat off, Ann's block is read, but neither her label nor the history is set.
		assertNull(ann.label);
		assertNull(client.chatMessages[0]);
	}

	/** Texts carry Windows-1252 bytes, 0x80-0x9f included (here the ellipsis and the euro sign). */
	@Test
	void gameAndPrivateMessagesReachTheHistory() {
		// A game message is read up to its terminating 0 byte.
		GameFixture.receive(client.PACKET_GAME_MESSAGE, new GameFixture.Packet().b(0x57, 0x65, 0x6c, 0x6c, 0x85, 0));
		assertEquals(0, client.chatTypes[0]);
		assertEquals("Well\u2026", client.chatMessages[0]);

		client.sendChat("psst \u20ac5");
		// A private message is the sender's name followed by the same compressed bytes a public
		// chat carries.
		GameFixture.receive(client.PACKET_PRIVATE_MESSAGE, new GameFixture.Packet().str("Ann").b(sentChatText()));
		assertEquals(3, client.chatTypes[0]);
		assertEquals("Ann", client.chatSenders[0]);
		assertEquals("psst \u20ac5", client.chatMessages[0]);
		// The older game message moves down to index 1.
		assertEquals("Well\u2026", client.chatMessages[1]);
		assertEquals(2, client.chatMessageCount * -676340747);
	}

	@Test
	void theServerFillsTheFriendListAndUpdatesAFriendInPlace() {
		String[] names = { "Ann", "Bob", "Ann" };
		int[] worlds = { 5, 0, 0 };
		for (int i = 0; i < 3; i++) {
			// The second Ann packet updates her existing entry with world 0 rather than adding a
			// third friend.
			GameFixture.receive(client.PACKET_FRIEND, new GameFixture.Packet().str(names[i]).s(worlds[i]).b(0));
		}
		assertEquals(2, client.friendCount * -1145453023);
		assertEquals("Ann", client.friends[0].name);
		assertEquals(0, client.friends[0].world * 1125162527, "Ann logged out");
		assertEquals(2, client.friendListState * 1022136431, "loaded");
	}
}
