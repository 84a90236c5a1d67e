/**
 * Chat-text codec: a canonical prefix code built from one code length per byte value (0 = the
 * value has no code). Codes are given in order of length, then of value; bits are packed most
 * significant first.
 */
public class HuffmanCodec {
	/** The archive that holds the maps (archive 5). */
	static ResourceRequest configArchive;
	/** Stereo output. */
	static boolean enabled;
	/** Title flame palette (black, red, yellow, white). */
	static int[] colorTable;

	int[] codes;
	byte[] lengths;
	/** Decoding tree: node n has children next[2n] (bit 0) and next[2n + 1] (bit 1); a child below 0 is the leaf ~value, 0 is none. */
	int[] next;

	public HuffmanCodec(byte[] lengths) {
		this.lengths = lengths;
		codes = new int[lengths.length];
		next = new int[4 * lengths.length + 2];
		int nodes = 1;
		int code = 0;
		for (int length = 1; length <= 32; ++length) {
			for (int value = 0; value < lengths.length; ++value) {
				if (lengths[value] != length) {
					continue;
				}
				codes[value] = code++;
				int node = 0;
				for (int bit = length - 1; bit > 0; --bit) {
					int slot = 2 * node + (code - 1 >>> bit & 1);
					if (next[slot] <= 0) {
						next[slot] = nodes++;
					}
					node = next[slot];
				}
				next[2 * node + (code - 1 & 1)] = ~value;
			}
			code <<= 1;
		}
	}

	/** Returns the number of bytes written to dest. */
	public int compress(byte[] src, int offset, int length, byte[] dest, int destOffset, int guard) {
		int bit = destOffset * 8;
		for (int i = offset; i < offset + length; ++i) {
			int value = src[i] & 255;
			int code = codes[value];
			for (int b = lengths[value] - 1; b >= 0; --b, ++bit) {
				if ((bit & 7) == 0) {
					dest[bit >> 3] = 0;
				}
				if ((code >>> b & 1) != 0) {
					dest[bit >> 3] |= (byte) (128 >> (bit & 7));
				}
			}
		}
		return (bit + 7 >> 3) - destOffset;
	}

	/** Decodes count values into dest; returns the number of source bytes used. */
	public int decompress(byte[] src, int offset, byte[] dest, int destOffset, int count, int guard) {
		if (count == 0) {
			return 0;
		}
		int bit = offset * 8;
		int node = 0;
		for (int done = 0; done < count; ++bit) {
			int child = next[2 * node + (src[bit >> 3] >> 7 - (bit & 7) & 1)];
			if (child < 0) {
				dest[destOffset + done++] = (byte) ~child;
				node = 0;
			} else {
				node = child;
			}
		}
		return (bit + 7 >> 3) - offset;
	}
}
