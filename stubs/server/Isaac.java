// A stand-in for the game's server: the opcode cipher, the same generator as the client's
// ScrambleCipher (an ISAAC generator: 256 words of state, the seed words placed at the start of
// the result array, the golden-ratio mix, values handed out from the last result word down,
// refilled by a new pass when used up). The client adds it to its opcodes with the login seeds;
// the server adds it to its own opcodes with each seed + 50.
package server;

final class Isaac {
	private final int[] mem = new int[256];
	private final int[] rsl = new int[256];
	private int a, b, c, count;

	Isaac(int[] seed) {
		System.arraycopy(seed, 0, rsl, 0, seed.length);
		int[] s = new int[8];
		java.util.Arrays.fill(s, 0x9e3779b9);
		for (int i = 0; i < 4; i++) {
			mix(s);
		}
		for (int pass = 0; pass < 2; pass++) {
			int[] src = pass == 0 ? rsl : mem;
			for (int i = 0; i < 256; i += 8) {
				for (int j = 0; j < 8; j++) {
					s[j] += src[i + j];
				}
				mix(s);
				System.arraycopy(s, 0, mem, i, 8);
			}
		}
		generate();
		count = 256;
	}

	private static void mix(int[] s) {
		s[0] ^= s[1] << 11; s[3] += s[0]; s[1] += s[2];
		s[1] ^= s[2] >>> 2; s[4] += s[1]; s[2] += s[3];
		s[2] ^= s[3] << 8; s[5] += s[2]; s[3] += s[4];
		s[3] ^= s[4] >>> 16; s[6] += s[3]; s[4] += s[5];
		s[4] ^= s[5] << 10; s[7] += s[4]; s[5] += s[6];
		s[5] ^= s[6] >>> 4; s[0] += s[5]; s[6] += s[7];
		s[6] ^= s[7] << 8; s[1] += s[6]; s[7] += s[0];
		s[7] ^= s[0] >>> 9; s[2] += s[7]; s[0] += s[1];
	}

	private void generate() {
		b += ++c;
		for (int i = 0; i < 256; i++) {
			int x = mem[i];
			switch (i & 3) {
				case 0: a ^= a << 13; break;
				case 1: a ^= a >>> 6; break;
				case 2: a ^= a << 2; break;
				default: a ^= a >>> 16; break;
			}
			a += mem[(i + 128) & 255];
			int y = mem[(x >> 2) & 255] + a + b;
			mem[i] = y;
			b = mem[(y >> 10) & 255] + x;
			rsl[i] = b;
		}
	}

	int next() {
		if (--count < 0) {
			generate();
			count = 255;
		}
		return rsl[count];
	}
}
