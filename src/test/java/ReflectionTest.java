/*
 * Sends a reflection-check packet that holds a request id and a list of typed checks naming this
 * class and its members, runs client.processReflectionChecks, and compares the reply packet byte
 * for byte. probe and twice are the targets the checks read, write, call and inspect.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Reflection checks requested by the server are answered with their reply packet. */
class ReflectionTest {
	static int probe = 1234;

	static int twice(int value) {
		return value * 2;
	}

	private final GameFixture.Statics saved = new GameFixture.Statics();

	@AfterEach
	void restore() {
		saved.restore();
		probe = 1234;
		// Drains any checks left in ReflectionLoader2.pending so they do not run during a later
		// test.
		for (ListNode left = ReflectionLoader2.pending.takeFirst(); left != null; left = ReflectionLoader2.pending.takeFirst()) {
			left.unlink();
		}
	}

	/** The reply after its opcode: size, then the rest. */
	static byte[] reply(BitBuffer out) {
		assertEquals(client.PACKET_REFLECTION_REPLY, GameFixture.sent().readOpcode());
		return Arrays.copyOfRange(out.data, 1, out.position * 163998749);
	}

	@Test
	void aFieldCheckIsAnsweredWithTheFieldsValue() {
		BitBuffer out = GameFixture.outgoing();
		GameFixture.receive(client.PACKET_REFLECTION_CHECK, new GameFixture.Packet().b(1).i(77)
				.b(0).str("ReflectionTest").str("probe"));
		client.processReflectionChecks();
		// The size 9 counts what follows it: a 4-byte id, a status byte and the 4-byte value.
		assertArrayEquals(new GameFixture.Packet().s(9).i(77).b(0).i(1234).bytes(), reply(out));
	}

	@Test
	void failedChecksAnswerTheirErrorCodesAndTheOthersStillRun() throws Exception {
		ByteArrayOutputStream argument = new ByteArrayOutputStream();
		try (ObjectOutputStream stream = new ObjectOutputStream(argument)) {
			// A call's arguments are sent as Java-serialised objects; the int 21 is boxed to an
			// Integer here.
			stream.writeObject(21);
		}
		byte[] serialised = argument.toByteArray();
		BitBuffer out = GameFixture.outgoing();
		GameFixture.receive(client.PACKET_REFLECTION_CHECK, new GameFixture.Packet().b(6).i(5)
				.b(0).str("NoSuchClass").str("x") // class not found: -1
				.b(0).str("ReflectionTest").str("noSuchField") // other failure: -4
				.b(1).str("ReflectionTest").str("probe").i(99) // a field write: status only
				.b(3).str("ReflectionTest").str("twice").b(1).str("I").i(serialised.length).b(serialised) // a call: its result
				.b(2).str("ReflectionTest").str("probe") // a field's modifiers (static)
				.b(4).str("ReflectionTest").str("twice").b(1).str("I")); // a method's modifiers
		client.processReflectionChecks();
		// Size 22 is 4 (id), plus 1 for each of the three status-only checks, plus 5 for each of
		// three checks that carry a status and an int: twice(21) gives 42, and the static modifier
		// bit of both members is 8.
		assertArrayEquals(new GameFixture.Packet().s(22).i(5).b(-1).b(-4).b(0).b(0).i(42).b(0).i(8).b(0).i(8).bytes(),
				reply(out));
		assertEquals(99, probe);
	}
}
