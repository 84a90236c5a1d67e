// A stand-in for the game's server: a growing byte writer for the game packets, with the
// transformed forms that the client's readers undo (PacketBuffer / BitBuffer):
// add = low byte + 128, neg = 0 - v, inv = 128 - v, le = little-endian; bits are written most
// significant first, as BitBuffer.readBits reads them.
package server;

import java.nio.charset.Charset;

final class Packet {
	private static final Charset CP1252 = Charset.forName("windows-1252");
	byte[] buf = new byte[256];
	int len;
	private int bitPos;

	Packet u8(int v) {
		if (len == buf.length) {
			buf = java.util.Arrays.copyOf(buf, len * 2);
		}
		buf[len++] = (byte) v;
		return this;
	}

	Packet u16(int v) {
		return u8(v >> 8).u8(v);
	}

	Packet i32(int v) {
		return u16(v >>> 16).u16(v);
	}

	/** readUByteSub128 */
	Packet u8add(int v) {
		return u8(v + 128);
	}

	/** readUByteNeg */
	Packet u8neg(int v) {
		return u8(-v);
	}

	/** readUByteInverse */
	Packet u8inv(int v) {
		return u8(128 - v);
	}

	/** readUnsignedShortAdd / readShortLEAlt: big-endian, low byte + 128. */
	Packet u16add(int v) {
		return u8(v >> 8).u8(v + 128);
	}

	/** readUnsignedShortLE */
	Packet u16le(int v) {
		return u8(v).u8(v >> 8);
	}

	/** readUnsignedShortAddLE / readShortLE2: low byte + 128 first, then the high byte. */
	Packet u16addle(int v) {
		return u8(v + 128).u8(v >> 8);
	}

	/** readIntMixed3: bytes 16..23, 24..31, 0..7, 8..15. */
	Packet i32mixed(int v) {
		return u8(v >> 16).u8(v >> 24).u8(v).u8(v >> 8);
	}

	Packet str(String s) {
		for (byte b : s.getBytes(CP1252)) {
			u8(b);
		}
		return u8(0);
	}

	Packet bytes(byte[] b, int off, int n) {
		for (int i = 0; i < n; i++) {
			u8(b[off + i]);
		}
		return this;
	}

	Packet startBits() {
		bitPos = len * 8;
		return this;
	}

	Packet bits(int count, int value) {
		for (int i = count - 1; i >= 0; i--) {
			int at = bitPos >> 3;
			while (at >= len) {
				u8(0);
			}
			if ((value >> i & 1) != 0) {
				buf[at] |= (byte) (0x80 >> (bitPos & 7));
			}
			bitPos++;
		}
		return this;
	}

	Packet endBits() {
		len = (bitPos + 7) / 8;
		while (buf.length < len) {
			buf = java.util.Arrays.copyOf(buf, buf.length * 2);
		}
		return this;
	}
}
