public final class Utf8Decoder {

	/**
	 * Decodes length bytes of UTF-8 from offset: the inverse of PacketBuffer.writeUtf8, which
	 * writes each char as one to three bytes. A four-byte sequence gives a surrogate pair; a
	 * malformed or overlong sequence gives U+FFFD.
	 */
	static String decode(byte[] bytes, int offset, int length, int guard) {
		char[] chars = new char[length];
		int count = 0;
		int end = offset + length;
		int i = offset;
		while (i < end) {
			int b = bytes[i++] & 255;
			int extra;
			int value;
			int min;
			if (b < 0x80) {
				chars[count++] = (char) b;
				continue;
			} else if (b >= 0xC2 && b < 0xE0) {
				extra = 1;
				value = b & 0x1F;
				min = 0x80;
			} else if (b >= 0xE0 && b < 0xF0) {
				extra = 2;
				value = b & 0x0F;
				min = 0x800;
			} else if (b >= 0xF0 && b < 0xF5) {
				extra = 3;
				value = b & 0x07;
				min = 0x10000;
			} else {
				chars[count++] = '\uFFFD';
				continue;
			}

			while (extra > 0 && i < end && (bytes[i] & 0xC0) == 0x80) {
				value = value << 6 | bytes[i++] & 0x3F;
				--extra;
			}

			if (extra > 0 || value < min || value > 0x10FFFF) {
				chars[count++] = '\uFFFD';
			} else if (value >= 0x10000) {
				chars[count++] = Character.highSurrogate(value);
				chars[count++] = Character.lowSurrogate(value);
			} else {
				chars[count++] = (char) value;
			}
		}

		return new String(chars, 0, count);
	}
}
