/**
 * bzip2 decoder for containers whose 4-byte stream header was left out (the block size is then
 * always 900k). Blocks are decoded one after another into the output until the end-of-stream
 * marker or until the output is full. Randomised blocks are not supported.
 */
public final class BzipDecoder {
	static final Bzip2State state = new Bzip2State();
	/** The inverse-BWT table: each entry holds a byte value in its low 8 bits and a link above. */
	static int[] links;

	public static int decompress(byte[] out, int outLength, byte[] in, int inLength, int inOffset) {
		synchronized (state) {
			Bzip2State s = state;
			s.unseqMap = in;
			s.nextIn = inOffset;
			s.bitBuffer = 0;
			s.bitCount = 0;
			s.outputBlock = out;
			s.count = 0;
			s.ends = outLength;
			while (s.count < outLength) {
				int magicHigh = bits(s, 24);
				int magicLow = bits(s, 24);
				bits(s, 16);
				bits(s, 16);
				if (magicHigh != 0x314159 || magicLow != 0x265359) {
					break;
				}
				decodeBlock(s);
			}
			s.unseqMap = null;
			s.outputBlock = null;
			return s.count;
		}
	}

	static int bits(Bzip2State s, int count) {
		while (s.bitCount < count) {
			s.bitBuffer = s.bitBuffer << 8 | s.unseqMap[s.nextIn++] & 255;
			s.bitCount += 8;
		}
		s.bitCount -= count;
		return s.bitBuffer >> s.bitCount & (1 << count) - 1;
	}

	static void decodeBlock(Bzip2State s) {
		if (bits(s, 1) != 0) {
			throw new RuntimeException();
		}
		s.origPointer = bits(s, 24);
		s.lastChar = -1;
		s.runLength = 0;

		s.inUseCount = 0;
		int used16 = bits(s, 16);
		for (int i = 0; i < 16; ++i) {
			s.inUseMap[i] = (used16 & 0x8000 >> i) != 0;
		}
		for (int i = 0; i < 256; ++i) {
			s.inUse[i] = s.inUseMap[i >> 4] && bits(s, 1) == 1;
			if (s.inUse[i]) {
				s.seqToUnseq[s.inUseCount++] = (byte) i;
			}
		}
		int alphabet = s.inUseCount + 2;

		s.tableCount = bits(s, 3);
		int selectors = bits(s, 15);
		for (int i = 0; i < selectors; ++i) {
			int j = 0;
			while (bits(s, 1) == 1) {
				++j;
			}
			s.tt[i] = (byte) j;
		}
		byte[] order = new byte[s.tableCount];
		for (int i = 0; i < s.tableCount; ++i) {
			order[i] = (byte) i;
		}
		for (int i = 0; i < selectors; ++i) {
			int j = s.tt[i];
			byte table = order[j];
			for (; j > 0; --j) {
				order[j] = order[j - 1];
			}
			order[0] = table;
			s.blockData[i] = table;
		}

		for (int t = 0; t < s.tableCount; ++t) {
			int length = bits(s, 5);
			for (int i = 0; i < alphabet; ++i) {
				while (bits(s, 1) == 1) {
					length += bits(s, 1) == 0 ? 1 : -1;
				}
				s.lenTable[t][i] = (byte) length;
			}
			makeTable(s, t, alphabet);
		}

		if (links == null) {
			links = new int[900000];
		}
		for (int i = 0; i < 256; ++i) {
			s.byteCounts[i] = 0;
			s.outputBuffer[i] = (byte) i;
		}
		int endOfBlock = s.inUseCount + 1;
		int size = 0;
		s.blockCount = 0;
		s.bitState = 0;
		int symbol = nextSymbol(s);
		while (symbol != endOfBlock) {
			if (symbol <= 1) {
				int run = 0;
				for (int weight = 1; symbol <= 1; weight <<= 1) {
					run += weight << symbol;
					symbol = nextSymbol(s);
				}
				int value = s.seqToUnseq[s.outputBuffer[0] & 255] & 255;
				s.byteCounts[value] += run;
				while (run-- > 0) {
					links[size++] = value;
				}
			} else {
				int index = symbol - 1;
				byte front = s.outputBuffer[index];
				System.arraycopy(s.outputBuffer, 0, s.outputBuffer, 1, index);
				s.outputBuffer[0] = front;
				int value = s.seqToUnseq[front & 255] & 255;
				s.byteCounts[value]++;
				links[size++] = value;
				symbol = nextSymbol(s);
			}
		}

		s.cumulativeFreq[0] = 0;
		for (int i = 0; i < 256; ++i) {
			s.cumulativeFreq[i + 1] = s.cumulativeFreq[i] + s.byteCounts[i];
		}
		for (int i = 0; i < size; ++i) {
			int value = links[i] & 255;
			links[s.cumulativeFreq[value]++] |= i << 8;
		}
		int at = links[s.origPointer] >> 8;
		for (int i = 0; i < size && s.count < s.ends; ++i) {
			at = links[at];
			emit(s, at & 255);
			at >>= 8;
		}
	}

	/** Undoes the first run-length stage: four equal bytes are followed by a repeat count. */
	static void emit(Bzip2State s, int value) {
		if (s.runLength == 4) {
			for (int i = 0; i < value && s.count < s.ends; ++i) {
				s.outputBlock[s.count++] = (byte) s.lastChar;
			}
			s.runLength = 0;
			s.lastChar = -1;
			return;
		}
		if (value == s.lastChar) {
			++s.runLength;
		} else {
			s.lastChar = value;
			s.runLength = 1;
		}
		s.outputBlock[s.count++] = (byte) value;
	}

	/** Canonical code tables of one group: limit[n] is the last code of length n, base[n] maps a code of length n to its index in codeLengths (the values in code order). */
	static void makeTable(Bzip2State s, int t, int alphabet) {
		int shortest = 32;
		int longest = 0;
		for (int i = 0; i < alphabet; ++i) {
			shortest = Math.min(shortest, s.lenTable[t][i]);
			longest = Math.max(longest, s.lenTable[t][i]);
		}
		s.groupSizes[t] = shortest;
		int index = 0;
		int code = 0;
		for (int length = shortest; length <= longest; ++length) {
			s.base[t][length] = index - code;
			for (int i = 0; i < alphabet; ++i) {
				if (s.lenTable[t][i] == length) {
					s.codeLengths[t][index++] = i;
					++code;
				}
			}
			s.limit[t][length] = code - 1;
			code <<= 1;
		}
	}

	static int nextSymbol(Bzip2State s) {
		if (s.bitState == 0) {
			s.state = s.blockData[s.blockCount++];
			s.bitState = 50;
		}
		--s.bitState;
		int t = s.state;
		int length = s.groupSizes[t];
		int code = bits(s, length);
		while (code > s.limit[t][length]) {
			code = code << 1 | bits(s, 1);
			++length;
		}
		return s.codeLengths[t][s.base[t][length] + code];
	}
}
