/**
 * Declares an abstract back end whose subclasses implement flush, writeByte and three
 * int-combining operations, with static factories that each try DefaultPlatform and fall back to
 * RateEstimator. The class also hosts static helpers that share no instance state. dispatchOpcode
 * picks a name triple from Clock by opcode for SampleRecorder and then sets game state 10 through
 * ByteBlockWriter. prefixLabels numbers five strings, and initHost hands an archive to
 * SettingsLoader. The helpers rethrow any RuntimeException through ResourceIndex.wrapException
 * with a label.
 */
public abstract class Platform {
	public static final int QUAD_FLAG = 4;
	static long seed;

	static String[] labels;

	Platform() {
	}
	
	/**
	 * Catching Throwable rather than Exception means even an Error while building DefaultPlatform,
	 * such as a class that fails to load or link, yields a RateEstimator instead. The same holds
	 * for every create method in this class.
	 */
	static Platform createAlternate() {
		try {
			return new DefaultPlatform();
		} catch (Throwable e) {
			return new RateEstimator();
		}
	}
	
	static Platform createStreamed() {
		try {
			return new DefaultPlatform();
		} catch (Throwable e) {
			return new RateEstimator();
		}
	}
	static Platform createBuffered() {
		try {
			return new DefaultPlatform();
		} catch (Throwable e) {
			return new RateEstimator();
		}
	}
	
	static Platform createPooled() {
		try {
			return new DefaultPlatform();
		} catch (Throwable e) {
			return new RateEstimator();
		}
	}
	
	public abstract void flush();

	abstract int combineAll(int first, int second, int third);

	abstract int combineMid(int first, int second);

	abstract int combineLow(int first, int second);

	abstract int combineHigh(int first, int second);

	public abstract void writeByte(byte value);

	/**
	 * Opcodes -3 to -1, 3 to 14, 16 to 20, 22 to 27, 31, 32, 37, 38 and 55 each have their own
	 * Clock name triple. Any other value, such as 0, 15 or 21, falls to the default triple.
	 */
	static void dispatchOpcode(int opcode, int guard) {
		try {
			if (opcode == -3) {
				// Most branches throw IllegalStateException when guard is 408947874 or less.
				// Opcodes -2, 13, 16, 23, 25 and the default branch check nothing.
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcodeMinus3FirstName, Clock.opcodeMinus3SecondName, Clock.opcodeMinus3ThirdName, 1354998602);
			} else if (opcode == -2) {
				SampleRecorder.setNames(Clock.opcodeMinus2FirstName, Clock.opcodeMinus2SecondName, Clock.opcodeMinus2ThirdName, 1354998602);
			} else if (-1 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcodeMinus1FirstName, Clock.opcodeMinus1SecondName, Clock.opcodeMinus1ThirdName, 1354998602);
			} else if (3 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode3FirstName, Clock.opcode3SecondName, Clock.opcode3ThirdName, 1354998602);
			} else if (opcode == 4) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode4FirstName, Clock.opcode4SecondName, Clock.opcode4ThirdName, 1354998602);
			} else if (5 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode5FirstName, Clock.opcode5SecondName, Clock.opcode5ThirdName, 1354998602);
			} else if (6 == opcode) {
				// For opcodes 6, 10, 18 and 32, a low guard returns quietly instead, setting no
				// names and skipping the game state change below.
				if (guard <= 408947874) {
					return;
				}

				SampleRecorder.setNames(Clock.opcode6FirstName, Clock.opcode6SecondName, Clock.opcode6ThirdName, 1354998602);
			} else if (7 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode7FirstName, Clock.opcode7SecondName, Clock.opcode7ThirdName, 1354998602);
			} else if (8 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode8FirstName, Clock.opcode8SecondName, Clock.opcode8ThirdName, 1354998602);
			} else if (opcode == 9) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode9FirstName, Clock.opcode9SecondName, Clock.opcode9ThirdName, 1354998602);
			} else if (opcode == 10) {
				if (guard <= 408947874) {
					return;
				}

				SampleRecorder.setNames(Clock.opcode10FirstName, Clock.opcode10SecondName, Clock.opcode10ThirdName, 1354998602);
			} else if (11 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode11FirstName, Clock.opcode11SecondName, Clock.opcode11ThirdName, 1354998602);
			} else if (opcode == 12) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode12FirstName, Clock.opcode12SecondName, Clock.opcode12ThirdName, 1354998602);
			} else if (13 == opcode) {
				SampleRecorder.setNames(Clock.opcode13FirstName, Clock.opcode13SecondName, Clock.opcode13ThirdName, 1354998602);
			} else if (opcode == 14) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode14FirstName, Clock.opcode14SecondName, Clock.opcode14ThirdName, 1354998602);
			} else if (opcode == 16) {
				SampleRecorder.setNames(Clock.opcode16FirstName, Clock.opcode16SecondName, Clock.opcode16ThirdName, 1354998602);
			} else if (17 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode17FirstName, Clock.opcode17SecondName, Clock.opcode17ThirdName, 1354998602);
			} else if (opcode == 18) {
				if (guard <= 408947874) {
					return;
				}

				SampleRecorder.setNames(Clock.opcode18FirstName, Clock.opcode18SecondName, Clock.opcode18ThirdName, 1354998602);
			} else if (opcode == 19) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode19FirstName, Clock.opcode19SecondName, Clock.opcode19ThirdName, 1354998602);
			} else if (20 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode20FirstName, Clock.opcode20SecondName, Clock.opcode20ThirdName, 1354998602);
			} else if (22 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode22FirstName, Clock.opcode22SecondName, Clock.opcode22ThirdName, 1354998602);
			} else if (23 == opcode) {
				SampleRecorder.setNames(Clock.opcode23FirstName, Clock.opcode23SecondName, Clock.opcode23ThirdName, 1354998602);
			} else if (opcode == 24) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode24FirstName, Clock.opcode24SecondName, Clock.opcode24ThirdName, 1354998602);
			} else if (opcode == 25) {
				SampleRecorder.setNames(Clock.opcode25FirstName, Clock.opcode25SecondName, Clock.opcode25ThirdName, 1354998602);
			} else if (opcode == 26) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode26FirstName, Clock.opcode26SecondName, Clock.opcode26ThirdName, 1354998602);
			} else if (opcode == 27) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode27FirstName, Clock.opcode27SecondName, Clock.opcode27ThirdName, 1354998602);
			} else if (31 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode31FirstName, Clock.opcode31SecondName, Clock.opcode31ThirdName, 1354998602);
			} else if (32 == opcode) {
				if (guard <= 408947874) {
					return;
				}

				SampleRecorder.setNames(Clock.opcode32FirstName, Clock.opcode32SecondName, Clock.opcode32ThirdName, 1354998602);
			} else if (opcode == 37) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode37FirstName, Clock.opcode37SecondName, Clock.opcode37ThirdName, 1354998602);
			} else if (38 == opcode) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode38FirstName, Clock.opcode38SecondName, Clock.opcode38ThirdName, 1354998602);
			} else if (opcode == 55) {
				if (guard <= 408947874) {
					throw new IllegalStateException();
				}

				SampleRecorder.setNames(Clock.opcode55FirstName, Clock.opcode55SecondName, Clock.opcode55ThirdName, 1354998602);
			} else {
				SampleRecorder.setNames(Clock.defaultFirstName, Clock.defaultSecondName, Clock.defaultThirdName, 1354998602);
			}

			// Reached only after a branch has set names, so the state change always follows the
			// SampleRecorder update.
			ByteBlockWriter.setGameState(10, (byte) 62);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "bw.r(" + ')');
		}
	}

	/**
	 * Returns five strings "0: " to "4: ", each followed by source[index] when source and that
	 * entry are non-null. Example: {"a", null, "c", "d", "e"} gives "0: a", "1: ", "2: c" and so
	 * on. A null source gives bare prefixes, while a source shorter than five throws
	 * ArrayIndexOutOfBoundsException, rethrown wrapped. A guard of -2007931807 or more throws on
	 * the first iteration.
	 */
	static final String[] prefixLabels(String[] source, int guard) {
		try {
			String[] prefixed = new String[5];

			for (int index = 0; index < 5; ++index) {
				if (guard >= -2007931807) {
					throw new IllegalStateException();
				}

				prefixed[index] = index + ": ";
				if (null != source) {
					if (guard >= -2007931807) {
						throw new IllegalStateException();
					}

					if (null != source[index]) {
						prefixed[index] = prefixed[index] + source[index];
					}
				}
			}

			return prefixed;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "bw.ch(" + ')');
		}
	}

	public static void initHost(FileArchive archive, int guard) {
		try {
			// The archive is stored before loadedCount is computed from it, so a null archive
			// fails on that read and the NullPointerException is rethrown wrapped.
			SettingsLoader.configSource = archive;
			SettingsLoader.loadedCount = SettingsLoader.configSource.getFileCount(16, 1442892921) * -1466313283;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "bw.x(" + ')');
		}
	}

	static Platform createDefault() {
		try {
			return new DefaultPlatform();
		} catch (Throwable e) {
			return new RateEstimator();
		}
	}

}
