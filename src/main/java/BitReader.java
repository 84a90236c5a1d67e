/**
 * The static bit reader of the Vorbis decoder: bits are taken least significant first, and a
 * read past the end gives zero bits. Also holds the codebooks of the setup being decoded.
 */
class BitReader {

	static byte[] data;
	static int position;
	static int bit;
	static int end;
	static VqCodebook[] codebooks;

	static void init(byte[] bytes, int offset, int limit) {
		data = bytes;
		position = offset;
		bit = 0;
		end = limit;
	}

	static int readBit() {
		int value = position < end ? data[position] >> bit & 1 : 0;
		if (++bit == 8) {
			bit = 0;
			++position;
		}
		return value;
	}

	static int readBits(int count) {
		int value = 0;
		for (int shift = 0; count > 0;) {
			int take = Math.min(count, 8 - bit);
			int b = position < end ? data[position] : 0;
			value |= (b >> bit & (1 << take) - 1) << shift;
			shift += take;
			count -= take;
			bit += take;
			if (bit == 8) {
				bit = 0;
				++position;
			}
		}
		return value;
	}

	/**
	 * The codebook float: 21-bit mantissa, 10-bit exponent biased by 788, sign in the top bit.
	 */
	static float unpackFloat(int value) {
		int mantissa = value & 0x1fffff;
		if (value < 0) {
			mantissa = -mantissa;
		}
		return (float) (mantissa * Math.pow(2.0, ((value & 0x7fe00000) >>> 21) - 788));
	}
}
