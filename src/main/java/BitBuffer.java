/**
 * The packet buffer: a PacketBuffer with the opcode cipher, bit access and the transformed
 * writers and readers that the outgoing and incoming game packets use.
 */
public class BitBuffer extends PacketBuffer {
	ScrambleCipher cipher;
	int bitPosition;

	public BitBuffer(int size) {
		super(size);
	}

	public void seedCipher(int[] seeds, int guard) {
		cipher = new ScrambleCipher(seeds);
	}

	public void writeOpcode(int opcode, byte guard) {
		writeByte(opcode + cipher.nextValue(0), (byte) 0);
	}

	public int readOpcode() {
		return readUByteSimple(0) - cipher.nextValue(0) & 255;
	}

	public void startBitAccess(int guard) {
		bitPosition = position * 163998749 * 8;
	}

	/** Reads count bits (1..32), most significant bit first. */
	public int readBits(int count, int guard) {
		int index = bitPosition >> 3;
		int free = 8 - (bitPosition & 7);
		int value = 0;
		bitPosition += count;
		for (; count > free; free = 8) {
			value += (data[index++] & (1 << free) - 1) << count - free;
			count -= free;
		}
		if (count == free) {
			value += data[index] & (1 << free) - 1;
		} else {
			value += data[index] >> free - count & (1 << count) - 1;
		}
		return value;
	}

	public void endBitAccess(byte guard) {
		position = (bitPosition + 7) / 8 * -367282635;
	}

	public void finishBitAccess(byte guard) {
		endBitAccess(guard);
	}

	public int bitsAvailable(int length, byte guard) {
		return length * 8 - bitPosition;
	}

	public int bitsRemaining(int length, byte guard) {
		return bitsAvailable(length, guard);
	}

	/** Two bytes, big-endian. */
	public void writeByteA(int value, byte guard) {
		writeShort(value, (byte) 0);
	}

	/** Four bytes, big-endian. */
	public void writeByteB(int value, byte guard) {
		writeIntBE(value, (byte) 0);
	}

	/** One byte, negated. */
	public void writeByteNegated(int value, byte guard) {
		writeByte(-value, (byte) 0);
	}

	/** Two bytes, big-endian with 128 added to the low byte. */
	public void writeShortA(int value, int guard) {
		writeShortAdd128(value, 0);
	}

	/** Two bytes, little-endian with 128 added to the low byte. */
	public void writeShortB(int value, int guard) {
		writeShortLE2(value, 0);
	}

	public void writeIntA(int value, int guard) {
		writeIntLE3(value, 0);
	}

	public void writeIntB(int value, int guard) {
		writeIntMix(value, 0);
	}

	public void writeIntC(int value, int guard) {
		writeShortShuffle(value, 0);
	}

	/** Four bytes, little-endian. */
	public int readIntLE(int guard) {
		return readIntMixed((short) 0);
	}

	/** Big-endian, 128 taken from the low byte. */
	public int readUnsignedShortAdd(byte guard) {
		position -= 734565270;
		int at = position * 163998749;
		return (data[at - 2] & 255) << 8 | data[at - 1] - 128 & 255;
	}

	public int readUnsignedShortLE(int guard) {
		position -= 734565270;
		int at = position * 163998749;
		return (data[at - 1] & 255) << 8 | data[at - 2] & 255;
	}

	/** Little-endian, 128 taken from the low byte. */
	public int readUnsignedShortAddLE(int guard) {
		position -= 734565270;
		int at = position * 163998749;
		return (data[at - 1] & 255) << 8 | data[at - 2] - 128 & 255;
	}

	/** Big-endian, the low byte stored as 128 minus it. */
	public int readUnsignedShortSub(byte guard) {
		position -= 734565270;
		int at = position * 163998749;
		return (data[at - 2] & 255) << 8 | 128 - data[at - 1] & 255;
	}

	/** Little-endian, the low byte stored as 128 minus it. */
	public int readUnsignedShortSubLE(byte guard) {
		position -= 734565270;
		int at = position * 163998749;
		return (data[at - 1] & 255) << 8 | 128 - data[at - 2] & 255;
	}
}
