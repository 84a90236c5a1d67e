/**
 * A Vorbis-coded sample, decoded to a SoundPatch when first needed.
 *
 * File layout (big-endian): i32 sample rate, i32 sample count, i32 loop start, i32 loop end
 * (equal: no loop region), u8 log2 short block size, u8 log2 long block size, i32 length and
 * the bytes of a standard Vorbis I setup header packet (type 5, "vorbis", mono), then the audio
 * packets of one mono stream, each as u16 length and its bytes. Floors must be type 1.
 */
public class BundleLoader extends ListNode {

	static final float[] INVERSE_DB = new float[256];

	static {
		for (int i = 0; i < 256; ++i) {
			// 1.0649863e-07 at 0 up to 1.0 at 255, a constant ratio apart.
			INVERSE_DB[i] = (float) Math.exp((i - 255) * 0.0629609);
		}
	}

	byte[] data;

	// The setup being decoded (shared by every sample, as the bit reader is).
	static int blockSize0;
	static int blockSize1;
	static Floor[] floors;
	static Residue[] residues;
	static PaletteReader[] mappings;
	static boolean[] modeLong;
	static int[] modeMappings;

	BundleLoader(byte[] data) {
		this.data = data;
	}

	/**
	 * Null while the file is not available yet.
	 */
	static BundleLoader open(FileArchive archive, int group, int file) {
		byte[] data = archive.getFile(group, file, 481502748);
		return data == null ? null : new BundleLoader(data);
	}

	static int readInt(byte[] data, int pos) {
		return (data[pos] & 255) << 24 | (data[pos + 1] & 255) << 16 | (data[pos + 2] & 255) << 8 | data[pos + 3] & 255;
	}

	/**
	 * Decodes the whole sample; the budget is charged with its length.
	 */
	SoundPatch toPatch(int[] budget) {
		byte[] data = this.data;
		int rate = readInt(data, 0);
		int count = readInt(data, 4);
		int loopStart = readInt(data, 8);
		int loopEnd = readInt(data, 12);
		blockSize0 = 1 << (data[16] & 255);
		blockSize1 = 1 << (data[17] & 255);
		int setupLength = readInt(data, 18);
		readSetup(data, 22 + 7, 22 + setupLength);
		byte[] samples = new byte[count];
		float[] previous = null;
		int written = 0;
		for (int pos = 22 + setupLength; pos + 2 <= data.length && written < count;) {
			int length = (data[pos] & 255) << 8 | data[pos + 1] & 255;
			pos += 2;
			BitReader.init(data, pos, pos + length);
			pos += length;
			float[] block = decodePacket();
			if (block == null) {
				continue;
			}
			if (previous != null) {
				// From the centre of the previous block to the centre of this one; the previous
				// block's 3/4 point lies on this block's 1/4 point.
				int shift = block.length / 4 - previous.length / 4;
				int span = previous.length / 4 + block.length / 4;
				for (int j = 0; j < span && written < count; ++j) {
					int p = previous.length / 2 + j;
					int c = j + shift;
					float value = (p < previous.length ? previous[p] : 0.0F) + (c >= 0 && c < block.length ? block[c] : 0.0F);
					int pcm = (int) (value * 128.0F);
					samples[written++] = (byte) (pcm < -128 ? -128 : pcm > 127 ? 127 : pcm);
				}
			}
			previous = block;
		}
		if (budget != null) {
			budget[0] -= count;
		}
		BitReader.codebooks = null;
		return new SoundPatch(rate, samples, loopStart, loopEnd);
	}

	static void readSetup(byte[] data, int offset, int limit) {
		BitReader.init(data, offset, limit);
		BitReader.codebooks = new VqCodebook[BitReader.readBits(8) + 1];
		for (int i = 0; i < BitReader.codebooks.length; ++i) {
			BitReader.codebooks[i] = new VqCodebook();
		}
		for (int i = BitReader.readBits(6) + 1; i > 0; --i) {
			BitReader.readBits(16);
		}
		floors = new Floor[BitReader.readBits(6) + 1];
		for (int i = 0; i < floors.length; ++i) {
			if (BitReader.readBits(16) != 1) {
				throw new RuntimeException();
			}
			floors[i] = new Floor();
		}
		residues = new Residue[BitReader.readBits(6) + 1];
		for (int i = 0; i < residues.length; ++i) {
			residues[i] = new Residue();
		}
		mappings = new PaletteReader[BitReader.readBits(6) + 1];
		for (int i = 0; i < mappings.length; ++i) {
			mappings[i] = new PaletteReader();
		}
		int modes = BitReader.readBits(6) + 1;
		modeLong = new boolean[modes];
		modeMappings = new int[modes];
		for (int i = 0; i < modes; ++i) {
			modeLong[i] = BitReader.readBit() != 0;
			BitReader.readBits(16);
			BitReader.readBits(16);
			modeMappings[i] = BitReader.readBits(8);
		}
	}

	/**
	 * Decodes one audio packet to its windowed block of samples; null for a packet that is not
	 * audio.
	 */
	static float[] decodePacket() {
		if (BitReader.readBit() != 0) {
			return null;
		}
		int mode = BitReader.readBits(BitMath.bitLength(modeLong.length - 1, 0));
		boolean longBlock = modeLong[mode];
		int n = longBlock ? blockSize1 : blockSize0;
		boolean previousLong = false;
		boolean nextLong = false;
		if (longBlock) {
			previousLong = BitReader.readBit() != 0;
			nextLong = BitReader.readBit() != 0;
		}
		PaletteReader mapping = mappings[modeMappings[mode]];
		int submap = mapping.count > 1 ? mapping.extra : 0;
		Floor floor = floors[mapping.codes[submap]];
		float[] curve = floor.decode(n / 2);
		float[] spectrum = new float[n / 2];
		residues[mapping.values[submap]].decodeFull(spectrum, n / 2, curve == null);
		if (curve == null) {
			return new float[n];
		}
		for (int i = 0; i < n / 2; ++i) {
			spectrum[i] *= curve[i];
		}
		float[] block = inverseMdct(spectrum);
		// The window: rising over the left overlap, 1 between, falling over the right overlap;
		// an overlap with a short block spans a short block's half, centred on the quarter point.
		int leftStart = 0;
		int leftLength = n / 2;
		if (longBlock && !previousLong) {
			leftStart = n / 4 - blockSize0 / 4;
			leftLength = blockSize0 / 2;
		}
		int rightStart = n / 2;
		int rightLength = n / 2;
		if (longBlock && !nextLong) {
			rightStart = n * 3 / 4 - blockSize0 / 4;
			rightLength = blockSize0 / 2;
		}
		for (int i = 0; i < n; ++i) {
			double w;
			if (i < leftStart || i >= rightStart + rightLength) {
				w = 0.0;
			} else if (i < leftStart + leftLength) {
				double s = Math.sin((i - leftStart + 0.5) / leftLength * Math.PI / 2.0);
				w = Math.sin(Math.PI / 2.0 * s * s);
			} else if (i >= rightStart) {
				double s = Math.sin((rightLength - (i - rightStart) - 0.5) / rightLength * Math.PI / 2.0);
				w = Math.sin(Math.PI / 2.0 * s * s);
			} else {
				w = 1.0;
			}
			block[i] *= (float) w;
		}
		return block;
	}

	/**
	 * y[i] = sum over k of x[k] cos(2 pi / n (i + 1/2 + n/4)(k + 1/2)), with n = 2 x.length,
	 * through a DCT-IV of size m = x.length done as a complex FFT of size m/2.
	 */
	static float[] inverseMdct(float[] x) {
		int m = x.length;
		int h = m / 2;
		double[] re = new double[h];
		double[] im = new double[h];
		for (int j = 0; j < h; ++j) {
			double a = x[2 * j];
			double b = x[m - 1 - 2 * j];
			double angle = -Math.PI * (4 * j + 1) / (4.0 * m);
			double c = Math.cos(angle);
			double s = Math.sin(angle);
			re[j] = a * c - b * s;
			im[j] = a * s + b * c;
		}
		fft(re, im);
		double[] u = new double[m];
		for (int p = 0; p < h; ++p) {
			double angle = -Math.PI * p / m;
			double c = Math.cos(angle);
			double s = Math.sin(angle);
			u[2 * p] = re[p] * c - im[p] * s;
			u[m - 1 - 2 * p] = -(re[p] * s + im[p] * c);
		}
		float[] y = new float[2 * m];
		for (int i = 0; i < 2 * m; ++i) {
			int k = i + m / 2;
			double value;
			if (k < m) {
				value = u[k];
			} else if (k < 2 * m) {
				value = -u[2 * m - 1 - k];
			} else {
				value = -u[k - 2 * m];
			}
			y[i] = (float) value;
		}
		return y;
	}

	/**
	 * In-place radix-2 FFT (forward, e^-2 pi i jk/n), n a power of two.
	 */
	static void fft(double[] re, double[] im) {
		int n = re.length;
		for (int i = 1, j = 0; i < n; ++i) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1) {
				j ^= bit;
			}
			j ^= bit;
			if (i < j) {
				double t = re[i];
				re[i] = re[j];
				re[j] = t;
				t = im[i];
				im[i] = im[j];
				im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			double angle = -2.0 * Math.PI / len;
			double wr = Math.cos(angle);
			double wi = Math.sin(angle);
			for (int i = 0; i < n; i += len) {
				double cr = 1.0;
				double ci = 0.0;
				for (int j = 0; j < len / 2; ++j) {
					int a = i + j;
					int b = a + len / 2;
					double tr = re[b] * cr - im[b] * ci;
					double ti = re[b] * ci + im[b] * cr;
					re[b] = re[a] - tr;
					im[b] = im[a] - ti;
					re[a] += tr;
					im[a] += ti;
					double t = cr * wr - ci * wi;
					ci = cr * wi + ci * wr;
					cr = t;
				}
			}
		}
	}

	/**
	 * A type 1 floor: a piecewise-linear curve in the log domain through points whose heights
	 * are coded per packet.
	 */
	static final class Floor {

		int[] partitionClasses;
		int[] dimensions;
		int[] subclassBits;
		int[] masterBooks;
		int[][] subclassBooks;
		int multiplier;
		int[] xs;

		Floor() {
			this.partitionClasses = new int[BitReader.readBits(5)];
			int classes = 0;
			for (int i = 0; i < this.partitionClasses.length; ++i) {
				this.partitionClasses[i] = BitReader.readBits(4);
				classes = Math.max(classes, this.partitionClasses[i] + 1);
			}
			this.dimensions = new int[classes];
			this.subclassBits = new int[classes];
			this.masterBooks = new int[classes];
			this.subclassBooks = new int[classes][];
			for (int i = 0; i < classes; ++i) {
				this.dimensions[i] = BitReader.readBits(3) + 1;
				this.subclassBits[i] = BitReader.readBits(2);
				if (this.subclassBits[i] != 0) {
					this.masterBooks[i] = BitReader.readBits(8);
				}
				this.subclassBooks[i] = new int[1 << this.subclassBits[i]];
				for (int j = 0; j < this.subclassBooks[i].length; ++j) {
					this.subclassBooks[i][j] = BitReader.readBits(8) - 1;
				}
			}
			this.multiplier = BitReader.readBits(2) + 1;
			int rangeBits = BitReader.readBits(4);
			int count = 2;
			for (int i = 0; i < this.partitionClasses.length; ++i) {
				count += this.dimensions[this.partitionClasses[i]];
			}
			this.xs = new int[count];
			this.xs[1] = 1 << rangeBits;
			for (int i = 0, k = 2; i < this.partitionClasses.length; ++i) {
				for (int j = this.dimensions[this.partitionClasses[i]]; j > 0; --j) {
					this.xs[k++] = BitReader.readBits(rangeBits);
				}
			}
		}

		/**
		 * The curve of n values, or null when the packet leaves this floor unused.
		 */
		float[] decode(int n) {
			if (BitReader.readBit() == 0) {
				return null;
			}
			int range = new int[] {256, 128, 86, 64}[this.multiplier - 1];
			int count = this.xs.length;
			int[] ys = new int[count];
			int bits = BitMath.bitLength(range - 1, 0);
			ys[0] = BitReader.readBits(bits);
			ys[1] = BitReader.readBits(bits);
			for (int i = 0, k = 2; i < this.partitionClasses.length; ++i) {
				int c = this.partitionClasses[i];
				int cbits = this.subclassBits[c];
				int value = cbits > 0 ? BitReader.codebooks[this.masterBooks[c]].readSymbol() : 0;
				for (int j = 0; j < this.dimensions[c]; ++j) {
					int book = this.subclassBooks[c][value & (1 << cbits) - 1];
					value >>>= cbits;
					ys[k++] = book >= 0 ? BitReader.codebooks[book].readSymbol() : 0;
				}
			}
			// Each point is predicted from its neighbours already placed, and its coded value
			// moves it off that line.
			boolean[] used = new boolean[count];
			used[0] = used[1] = true;
			for (int i = 2; i < count; ++i) {
				int low = 0;
				int high = 1;
				for (int j = 0; j < i; ++j) {
					if (this.xs[j] < this.xs[i] && this.xs[j] > this.xs[low]) {
						low = j;
					}
					if (this.xs[j] > this.xs[i] && this.xs[j] < this.xs[high]) {
						high = j;
					}
				}
				int predicted = point(this.xs[low], ys[low], this.xs[high], ys[high], this.xs[i]);
				int value = ys[i];
				int highRoom = range - predicted;
				int lowRoom = predicted;
				int room = Math.min(highRoom, lowRoom) * 2;
				if (value != 0) {
					used[low] = used[high] = used[i] = true;
					if (value >= room) {
						ys[i] = highRoom > lowRoom ? value - lowRoom + predicted : predicted - value + highRoom - 1;
					} else {
						ys[i] = (value & 1) != 0 ? predicted - (value + 1) / 2 : predicted + value / 2;
					}
				} else {
					ys[i] = predicted;
				}
			}
			Integer[] order = new Integer[count];
			for (int i = 0; i < count; ++i) {
				order[i] = i;
			}
			java.util.Arrays.sort(order, (a, b) -> this.xs[a] - this.xs[b]);
			float[] curve = new float[n];
			int lx = 0;
			int ly = ys[0] * this.multiplier;
			for (int i = 1; i < count; ++i) {
				int j = order[i];
				if (used[j]) {
					int hy = ys[j] * this.multiplier;
					line(lx, ly, this.xs[j], hy, curve);
					lx = this.xs[j];
					ly = hy;
				}
			}
			line(lx, ly, n, ly, curve);
			return curve;
		}

		static int point(int x0, int y0, int x1, int y1, int x) {
			int dy = y1 - y0;
			int offset = Math.abs(dy) * (x - x0) / (x1 - x0);
			return dy < 0 ? y0 - offset : y0 + offset;
		}

		/**
		 * Fills curve[x0..x1) with the dB-table values along the line, clipped to the curve.
		 */
		static void line(int x0, int y0, int x1, int y1, float[] curve) {
			int dy = y1 - y0;
			int adx = x1 - x0;
			if (adx <= 0) {
				return;
			}
			int base = dy / adx;
			int step = dy < 0 ? base - 1 : base + 1;
			int ady = Math.abs(dy) - Math.abs(base) * adx;
			int y = y0;
			int error = 0;
			for (int x = x0; x < x1 && x < curve.length; ++x) {
				if (x > x0) {
					error += ady;
					if (error >= adx) {
						error -= adx;
						y += step;
					} else {
						y += base;
					}
				}
				curve[x] = INVERSE_DB[y & 255];
			}
		}
	}
}
