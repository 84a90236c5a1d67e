import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 18: reflection checks requested by the server are answered with their reply packet. */
class ReflectionTest {
	static int probe = 1234;

	static int twice(int value) {
		return value * 2;
	}

	private final TestSupportB.Statics saved = new TestSupportB.Statics();

	@AfterEach
	void restore() {
		saved.restore();
		probe = 1234;
		for (ListNode left = ReflectionLoader2.pending.takeFirst(); left != null; left = ReflectionLoader2.pending.takeFirst()) {
			left.unlink();
		}
	}

	/** The reply after its opcode: size, then the rest. */
	static byte[] reply(BitBuffer out) {
		assertEquals(client.PACKET_REFLECTION_REPLY, TestSupportB.opcode(out, 0, 0));
		return Arrays.copyOfRange(out.data, 1, out.position * 163998749);
	}

	@Test
	void aFieldCheckIsAnsweredWithTheFieldsValue() {
		BitBuffer out = TestSupportB.outgoing();
		TestSupportB.receive(client.PACKET_REFLECTION_CHECK, new TestSupportB.Bytes().u8(1).i32(77)
				.u8(0).str("ReflectionTest").str("probe"));
		client.processReflectionChecks();
		assertArrayEquals(new TestSupportB.Bytes().u16(9).i32(77).u8(0).i32(1234).done(), reply(out));
	}

	@Test
	void failedChecksAnswerTheirErrorCodesAndTheOthersStillRun() throws Exception {
		ByteArrayOutputStream argument = new ByteArrayOutputStream();
		try (ObjectOutputStream stream = new ObjectOutputStream(argument)) {
			stream.writeObject(21);
		}
		byte[] serialised = argument.toByteArray();
		BitBuffer out = TestSupportB.outgoing();
		TestSupportB.receive(client.PACKET_REFLECTION_CHECK, new TestSupportB.Bytes().u8(6).i32(5)
				.u8(0).str("NoSuchClass").str("x") // class not found: -1
				.u8(0).str("ReflectionTest").str("noSuchField") // other failure: -4
				.u8(1).str("ReflectionTest").str("probe").i32(99) // a field write: status only
				.u8(3).str("ReflectionTest").str("twice").u8(1).str("I").i32(serialised.length).bytes(serialised) // a call: its result
				.u8(2).str("ReflectionTest").str("probe") // a field's modifiers (static)
				.u8(4).str("ReflectionTest").str("twice").u8(1).str("I")); // a method's modifiers
		client.processReflectionChecks();
		assertArrayEquals(new TestSupportB.Bytes().u16(22).i32(5).u8(-1).u8(-4).u8(0).u8(0).i32(42).u8(0).i32(8).u8(0).i32(8).done(),
				reply(out));
		assertEquals(99, probe);
	}
}
