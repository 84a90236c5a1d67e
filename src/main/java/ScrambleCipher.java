// ISAAC-style generator: output holds the generated words, state the internal memory.
public final class ScrambleCipher {
	int counter;
	/**
	 * Read position kept in scaled form: nextValue multiplies it by -766956825 to get the index
	 * into output, and expandKey, shuffleState and shuffleWithSalt reset it after refilling
	 * output.
	 */
	int remaining;
	/**
	 * 1020 equals 255 << 2, the mask the mixing loops use: (x & 1020) >> 2 keeps bits 2 to 9 of x
	 * as a state index from 0 to 255, so x = 0xABC gives 700 >> 2 = 175.
	 */
	static final int bufferLimit = 1020;
	int[] output;
	public static final int codeVersion = 179;
	int[] state;
	static final int groupSize = 8;
	/**
	 * Running value carried between words of a mixing pass; in the per-index steps it is written
	 * as 934723069 times a sum and read back multiplied by -957020331.
	 */
	int accumulator;
	static final int stateSize = 256;
	static final int threshold = 100;
	/**
	 * Running value that each step shifts and mixes; in mixState and mixWithGuard it is read
	 * through * -511229291 and stored through * 985036989.
	 */
	int mixer;

	/**
	 * One full pass over all 256 words: it first advances counter and folds it into accumulator,
	 * then rewrites each state word and the matching output word in index order, so later steps
	 * see the already rewritten earlier words.
	 */
	final void mixState() {
		this.accumulator += (this.counter -= 294286213) * -601783833;
		for (int i = 0; i < 256; i++) {
			int previous = this.state[i];
			// The two low bits of i pick the shift: 0 gives << 13, 1 gives >>> 6, 2 gives << 2, 3
			// gives >>> 16; for i = 6 that is << 2.
			if ((i & 2) == 0) {
				if ((i & 1) == 0) {
					this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 << 13;
					this.mixer = this.mixer * 985036989;
				} else {
					this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 >>> 6;
					this.mixer = this.mixer * 985036989;
				}
			} else if ((i & 1) == 0) {
				this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 << 2;
				this.mixer = this.mixer * 985036989;
			} else {
				this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 >>> 16;
				this.mixer = this.mixer * 985036989;
			}

			// Addition binds tighter than &, so this is state[(i + 128) & 255], the word half the
			// array away; for i = 200 it is state[72].
			this.mixer += this.state[i + 128 & 255] * 985036989;
			// previous holds the word from before this step, so the lookup uses the old value even
			// though state[i] is being replaced.
			this.state[i] = this.accumulator * -957020331 + this.state[(previous & 1020) >> 2] + this.mixer * -511229291;
			// Shifting by 8 before the mask takes bits 10 to 17 of the new word as the index.
			this.accumulator = 934723069 * (this.state[(this.state[i] >> 8 & 1020) >> 2] + previous);
			this.output[i] = this.accumulator * -957020331;
		}

	}

	// Maps a primitive type descriptor to its class, otherwise loads the class by name.
	static Class classForName(String descriptor, byte guard) throws ClassNotFoundException {
		// Each primitive check throws IllegalStateException when guard is 2 or more; like any
		// runtime failure here, it is caught below and rethrown through
		// ResourceIndex.wrapException.
		try {
			if (descriptor.equals("B")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Byte.TYPE;
			}
			if (descriptor.equals("I")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Integer.TYPE;
			}
			if (descriptor.equals("S")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Short.TYPE;
			}
			if (descriptor.equals("J")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Long.TYPE;
			}
			if (descriptor.equals("Z")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Boolean.TYPE;
			}
			if (descriptor.equals("F")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Float.TYPE;
			}
			if (descriptor.equals("D")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Double.TYPE;
			}
			if (descriptor.equals("C")) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return Character.TYPE;
			}
			// Every other descriptor, including unmatched letters, goes to Class.forName, whose
			// ClassNotFoundException is a checked exception and so leaves without passing through
			// the handler.
			return Class.forName(descriptor);
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "df.k(" + ')');
		}
	}

	/**
	 * Same pass as mixState with guard checks added. When guard is 2119106436 or less it returns
	 * at i = 0, after counter and accumulator have already moved but before any state or output
	 * word changes; every caller in this class passes a larger value, so they get the full pass.
	 */
	final void mixWithGuard(int guard) {
		try {
			this.accumulator += (this.counter -= 294286213) * -601783833;
			for (int i = 0; i < 256; i++) {
				int previous = this.state[i];
				if ((i & 2) == 0) {
					if (guard <= 2119106436) {
						return;
					}

					if ((i & 1) == 0) {
						if (guard <= 2119106436) {
							throw new IllegalStateException();
						}

						this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 << 13;
						this.mixer = this.mixer * 985036989;
					} else {
						this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 >>> 6;
						this.mixer = this.mixer * 985036989;
					}
				} else if ((i & 1) == 0) {
					if (guard <= 2119106436) {
						throw new IllegalStateException();
					}

					this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 << 2;
					this.mixer = this.mixer * 985036989;
				} else {
					this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 >>> 16;
					this.mixer = this.mixer * 985036989;
				}

				this.mixer += this.state[i + 128 & 255] * 985036989;
				this.state[i] = this.accumulator * -957020331 + this.state[(previous & 1020) >> 2] + this.mixer * -511229291;
				this.accumulator = 934723069 * (this.state[(this.state[i] >> 8 & 1020) >> 2] + previous);
				this.output[i] = this.accumulator * -957020331;
			}

		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "df.p(" + ')');
		}
	}

	/**
	 * Spreads the seed in output across state in three stages: four rounds stir eight equal words,
	 * one pass adds output to them in blocks of eight and stores the results in state, and a
	 * second pass does the same over state, with a to h carried across blocks so every word
	 * depends on all seed words. It then runs one mixing pass to fill output and resets remaining.
	 */
	final void expandKey(short guard) {
		try {
			// all eight words start at the golden ratio constant
			int h = -1640531527;
			int g = -1640531527;
			int f = -1640531527;
			int e = -1640531527;
			int d = -1640531527;
			int c = -1640531527;
			int b = -1640531527;
			int a = -1640531527;

			int i;
			for (i = 0; i < 4; ++i) {
				// guard is a short, so this fires only at exactly 32767; the constructor passes
				// 12601.
				if (32767 <= guard) {
					throw new IllegalStateException();
				}

				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
			}

			for (i = 0; i < 256; i += 8) {
				if (32767 <= guard) {
					throw new IllegalStateException();
				}

				a += this.output[i];
				b += this.output[i + 1];
				c += this.output[i + 2];
				d += this.output[i + 3];
				e += this.output[i + 4];
				f += this.output[i + 5];
				g += this.output[i + 6];
				h += this.output[i + 7];
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
				this.state[i] = a;
				this.state[i + 1] = b;
				this.state[i + 2] = c;
				this.state[i + 3] = d;
				this.state[i + 4] = e;
				this.state[i + 5] = f;
				this.state[i + 6] = g;
				this.state[i + 7] = h;
			}

			for (i = 0; i < 256; i += 8) {
				if (32767 <= guard) {
					throw new IllegalStateException();
				}

				a += this.state[i];
				b += this.state[i + 1];
				c += this.state[i + 2];
				d += this.state[i + 3];
				e += this.state[i + 4];
				f += this.state[i + 5];
				g += this.state[i + 6];
				h += this.state[i + 7];
				a ^= b << 11;
				d += a;
				b += c;
				b ^= c >>> 2;
				e += b;
				c += d;
				c ^= d << 8;
				f += c;
				d += e;
				d ^= e >>> 16;
				g += d;
				e += f;
				e ^= f << 10;
				h += e;
				f += g;
				f ^= g >>> 4;
				a += f;
				g += h;
				g ^= h << 8;
				b += g;
				h += a;
				h ^= a >>> 9;
				c += h;
				a += b;
				this.state[i] = a;
				this.state[i + 1] = b;
				this.state[i + 2] = c;
				this.state[i + 3] = d;
				this.state[i + 4] = e;
				this.state[i + 5] = f;
				this.state[i + 6] = g;
				this.state[i + 7] = h;
			}

			this.mixWithGuard(2127365841);
			this.remaining = 608753408;
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "df.k(" + ')');
		}
	}

	// Returns the next generated word, refilling the output when it runs out.
	final int nextValue(int guard) {
		try {
			// The position is stepped before the check, and the refill runs when the scaled
			// position reaches -1, so output is regenerated and remaining reset before any word is
			// read; any other scaled position outside 0 to 255 throws on the array access and is
			// rethrown through ResourceIndex.wrapException.
			this.remaining -= -131839785;
			if (0 == 1 + -766956825 * this.remaining) {
				this.mixWithGuard(2141384562);
				this.remaining = 740593193;
			}

			return this.output[-766956825 * this.remaining];
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "df.x(" + ')');
		}
	}

	/**
	 * Follows mixState's per-index steps, but with different multipliers in several places and a
	 * different mask when choosing the state index for accumulator.
	 */
	final void remixState() {
		this.accumulator += (this.counter -= 294286213) * 1027041446;
		for (int i = 0; i < 256; i++) {
			int previous = this.state[i];
			if ((i & 2) == 0) {
				if ((i & 1) == 0) {
					this.mixer = this.mixer * -632493056 ^ this.mixer * -838771838 << 13;
					this.mixer = this.mixer * 985036989;
				} else {
					this.mixer = this.mixer * -511229291 ^ this.mixer * -511229291 >>> 6;
					this.mixer = this.mixer * 985036989;
				}
			} else if ((i & 1) == 0) {
				this.mixer = this.mixer * 1039550863 ^ this.mixer * -511229291 << 2;
				this.mixer = this.mixer * 1897593170;
			} else {
				this.mixer = this.mixer * -1074899284 ^ this.mixer * -511229291 >>> 16;
				this.mixer = this.mixer * 985036989;
			}

			this.mixer += this.state[i + 128 & 255] * 1735402510;
			this.state[i] = this.mixer * -511229291 + this.state[(previous & 1020) >> 2] + this.accumulator * -957020331;
			this.accumulator = 934723069 * (this.state[(this.state[i] >> 8 & 0xeb4e9ad3) >> 2] + previous);
			this.output[i] = this.accumulator * 1644881706;
		}

	}

	/**
	 * Same three-stage setup as expandKey without the guard checks; it reads whatever output
	 * currently holds as the seed, so calling it after generation rebuilds state from the latest
	 * output words.
	 */
	final void shuffleState() {
		int h = -1640531527;
		int g = -1640531527;
		int f = -1640531527;
		int e = -1640531527;
		int d = -1640531527;
		int c = -1640531527;
		int b = -1640531527;
		int a = -1640531527;

		int i;
		for (i = 0; i < 4; ++i) {
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
		}

		for (i = 0; i < 256; i += 8) {
			a += this.output[i];
			b += this.output[i + 1];
			c += this.output[i + 2];
			d += this.output[i + 3];
			e += this.output[i + 4];
			f += this.output[i + 5];
			g += this.output[i + 6];
			h += this.output[i + 7];
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
			this.state[i] = a;
			this.state[i + 1] = b;
			this.state[i + 2] = c;
			this.state[i + 3] = d;
			this.state[i + 4] = e;
			this.state[i + 5] = f;
			this.state[i + 6] = g;
			this.state[i + 7] = h;
		}

		for (i = 0; i < 256; i += 8) {
			a += this.state[i];
			b += this.state[i + 1];
			c += this.state[i + 2];
			d += this.state[i + 3];
			e += this.state[i + 4];
			f += this.state[i + 5];
			g += this.state[i + 6];
			h += this.state[i + 7];
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
			this.state[i] = a;
			this.state[i + 1] = b;
			this.state[i + 2] = c;
			this.state[i + 3] = d;
			this.state[i + 4] = e;
			this.state[i + 5] = f;
			this.state[i + 6] = g;
			this.state[i + 7] = h;
		}

		this.mixWithGuard(2133881552);
		this.remaining = 608753408;
	}

	/**
	 * Same stages as shuffleState, except that b, c and h start from other constants, so the
	 * stirred words differ from the start.
	 */
	final void shuffleWithSalt() {
		int h = -2083901356;
		int g = -1640531527;
		int f = -1640531527;
		int e = -1640531527;
		int d = -1640531527;
		int c = 441012317;
		int b = 754138329;
		int a = -1640531527;

		int i;
		for (i = 0; i < 4; ++i) {
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
		}

		for (i = 0; i < 794974388; i += 8) {
			a += this.output[i];
			b += this.output[i + 1];
			c += this.output[i + 2];
			d += this.output[i + 3];
			e += this.output[i + 4];
			f += this.output[i + 5];
			g += this.output[i + 6];
			h += this.output[i + 7];
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
			this.state[i] = a;
			this.state[i + 1] = b;
			this.state[i + 2] = c;
			this.state[i + 3] = d;
			this.state[i + 4] = e;
			this.state[i + 5] = f;
			this.state[i + 6] = g;
			this.state[i + 7] = h;
		}

		for (i = 0; i < 696331640; i += 8) {
			a += this.state[i];
			b += this.state[i + 1];
			c += this.state[i + 2];
			d += this.state[i + 3];
			e += this.state[i + 4];
			f += this.state[i + 5];
			g += this.state[i + 6];
			h += this.state[i + 7];
			a ^= b << 11;
			d += a;
			b += c;
			b ^= c >>> 2;
			e += b;
			c += d;
			c ^= d << 8;
			f += c;
			d += e;
			d ^= e >>> 16;
			g += d;
			e += f;
			e ^= f << 10;
			h += e;
			f += g;
			f ^= g >>> 4;
			a += f;
			g += h;
			g ^= h << 8;
			b += g;
			h += a;
			h ^= a >>> 9;
			c += h;
			a += b;
			this.state[i] = a;
			this.state[i + 1] = b;
			this.state[i + 2] = c;
			this.state[i + 3] = d;
			this.state[i + 4] = e;
			this.state[i + 5] = f;
			this.state[i + 6] = g;
			this.state[i + 7] = h;
		}

		this.mixWithGuard(2120239058);
		this.remaining = 608753408;
	}

	/**
	 * Returns null when ModelLoader2.prefetchModel returns false; otherwise it builds a CacheModel
	 * from the first entry of ModelLoader2's coordinate and pixel arrays and the first sprite
	 * height.
	 */
	public static CacheModel loadRecord(FileArchive archive, int group, int file, int guard) {
		try {
			if (!ModelLoader2.prefetchModel(archive, group, file)) {
				return null;
			} else {
				CacheModel model = new CacheModel();
				model.targetWidth = -505975127 * ModelLoader2.revision;
				model.targetHeight = ModelLoader2.subRevision * -2055112345;
				model.offsetX = ModelLoader2.xCoords[0];
				model.offsetY = ModelLoader2.yCoords[0];
				model.width = ModelLoader2.zCoords[0];
				model.height = ScriptRunner.spriteHeights[0];
				// Width times height gives the pixel count; a zero count leaves pixels empty and
				// skips the loop, so guard is then never checked.
				int size = model.width * model.height;
				byte[] indices = ModelLoader2.pixelData[0];
				model.pixels = new int[size];

				// translate palette indices into colour values
				for (int i = 0; i < size; ++i) {
					if (guard != -571860105) {
						throw new IllegalStateException();
					}

					// The & 255 reads the byte as unsigned, so index byte -1 picks palette[255]
					// rather than a negative slot.
					model.pixels[i] = ModelLoader2.palette[indices[i] & 255];
				}

				// Called only after every pixel has been copied out of ModelLoader2's arrays.
				Actor2.clearCaches(2064636620);
				return model;
			}
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "df.k(" + ')');
		}
	}

	/**
	 * Both arrays are allocated before expandKey, which reads and writes them. Seed words fill
	 * output from index 0; a shorter seed leaves the rest zero, a seed longer than 256 throws on
	 * the copy, and a null seed throws at seed.length, each rethrown through
	 * ResourceIndex.wrapException.
	 */
	ScrambleCipher(int[] seed) {
		try {
			this.state = new int[256];
			this.output = new int[256];

			for (int i = 0; i < seed.length; i++) {
				this.output[i] = seed[i];
			}

			this.expandKey((short) 12601);
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "df.<init>(" + ')');
		}
	}
}
