// Part of the stand-in server's data maker: a growing big-endian byte writer.
package server.data;

import java.nio.charset.Charset;

final class Out {
	private static final Charset CP1252 = Charset.forName("windows-1252");
	private byte[] buf = new byte[64];
	private int len;

	Out u8(int v) {
		if (len == buf.length) {
			buf = java.util.Arrays.copyOf(buf, len * 2);
		}
		buf[len++] = (byte) v;
		return this;
	}

	Out u16(int v) {
		return u8(v >> 8).u8(v);
	}

	Out u24(int v) {
		return u8(v >> 16).u16(v);
	}

	Out i32(int v) {
		return u16(v >>> 16).u16(v);
	}

	/** cp1252 text ended by a 0 byte. */
	Out str(String s) {
		return bytes(s.getBytes(CP1252)).u8(0);
	}

	/** Signed smart: one byte v + 64 for -64..63, else two bytes v + 49152. */
	Out ssmart(int v) {
		return v >= -64 && v < 64 ? u8(v + 64) : u16(v + 49152);
	}

	/** Unsigned smart: one byte below 128, else two bytes v + 32768. */
	Out smart(int v) {
		return v < 128 ? u8(v) : u16(v + 32768);
	}

	Out bytes(byte[] b) {
		for (byte x : b) {
			u8(x);
		}
		return this;
	}

	byte[] done() {
		return java.util.Arrays.copyOf(buf, len);
	}
}
