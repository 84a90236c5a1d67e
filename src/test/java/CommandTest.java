/*
 * Tests send "::" commands through client.sendChat or ClientCommands.handleCommand and check both
 * the local effect and the opcode 89 packet each command sends, read back in order from
 * GameFixture.sent(). Staff effects depend on client.accountRank, but the packet is sent either
 * way.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Typed commands (ClientCommands.handleCommand), as Enter in the chat box gives them. */
class CommandTest {

	@BeforeEach
	void setUp() {
		GameFixture.enterGame();
	}

	@AfterEach
	void tearDown() {
		GameFixture.reset();
	}

	/** Reads one command packet (opcode 89) from out. */
	private static String command(BitBuffer out) {
		assertEquals(89, out.readOpcode());
		int length = out.readUByteSimple(0);
		String text = out.readCString2(0);
		// The length byte counts the text plus its terminator, so "noclip" gives 7.
		assertEquals(text.length() + 1, length);
		return text;
	}

	@Test
	void toggleroofWorksForAnyoneAndIsSentToTheServer() {
		client.sendChat("::toggleroof");
		assertTrue(ClientConfig.settings.hideRoofs);
		assertEquals("Roofs are now all hidden", client.chatMessages[0]);
		client.sendChat("::toggleroof");
		assertFalse(ClientConfig.settings.hideRoofs);
		assertEquals("Roofs will only be removed selectively", client.chatMessages[0]);

		BitBuffer out = GameFixture.sent();
		assertEquals("toggleroof", command(out));
		assertEquals("toggleroof", command(out));
		// The read position reaching the sent length shows nothing else was sent after the two
		// commands.
		assertEquals(GameFixture.sentLength(), GameFixture.pos(out));
	}

	@Test
	void staffCommandsWorkOnlyForStaffButAreAlwaysSent() {
		client.collisionMaps[0].addObject(51, 50, 1, 1, false, (byte) 0);
		// These objects set collision flags, so that noclip clearing them can be seen.
		client.collisionMaps[3].addObject(102, 1, 1, 1, false, (byte) 0);
		ClientCommands.handleCommand("::fpson", -134273463);
		ClientCommands.handleCommand("::noclip", -134273463);
		assertFalse(client.showFps);
		// Without staff rank neither command changes anything.
		assertNotEquals(0, client.collisionMaps[0].flags[51][50]);

		client.accountRank = -2021812293 * 2;
		ClientCommands.handleCommand("::fpson", -134273463);
		ClientCommands.handleCommand("::noclip", -134273463);
		assertTrue(client.showFps);
		assertEquals(0, client.collisionMaps[3].flags[102][1]);
		assertEquals(0, client.collisionMaps[0].flags[51][50]);
		// The tile at the map edge stays flagged while the inner tiles are cleared.
		assertNotEquals(0, client.collisionMaps[0].flags[0][50], "the edge keeps its flags");
		ClientCommands.handleCommand("::fpsoff", -134273463);
		assertFalse(client.showFps);
		ClientCommands.handleCommand("::clientdrop", -134273463);
		assertTrue(client.connectionLost);

		BitBuffer out = GameFixture.sent();
		// All six commands, including the two refused before the rank change, were sent in the
		// order typed.
		for (String sent : new String[] { "fpson", "noclip", "fpson", "noclip", "fpsoff", "clientdrop" }) {
			assertEquals(sent, command(out));
		}
	}
}
