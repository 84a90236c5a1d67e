/*
 * Reads a table of class-member lookups from a PacketBuffer, resolves each through Java reflection
 * and queues the result in ReflectionLoader2.pending. Each entry names a class and a member. Field
 * entries are resolved with getDeclaredField. Method entries also carry parameter type names,
 * resolved to classes for getDeclaredMethod. Kind 3 adds raw argument bytes per parameter. A
 * failure is stored per entry as a negative code instead of aborting the table.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionLoader {
	public static final int[] argSizes = { 0, 0, 0, 0, 0, 0, -1, 4, 6, -1, 4, 0, 0, 12, 0, 0, 4, 4, 10, 0, 0, 0, 0, 2, 0, 0, 0, 0, 4, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, -2, 0, 5, -2, -2, -2, -2, 0, 0, 0, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, -1, -2, 0, 0, 0, -2, 0, 0, 2, 0, 0, 0, 0, 0, 6, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, -1, 0, 3, 0, 6, -2, 0, 0, 28, 0, 0, 6, -2, 0, 8, 0, 0, 15, 0, 0, 0, 0, 0, 0, 5, 0, 0, 2, 0,
			0, 0, 6, -2, 0, 0, 0, 2, 8, 6, 0, 0, 6, 4, 0, 0, -2, 0, 0, 0, 0, -2, 0, 0, 2, 0, 4, 0, 0, 0, 6, 0, 0, 0, 0, 0, 3, 6, 0, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, 5, 7, 0, 0, 0, 6, 0, 6, 0, 0, 2, 3, 0, 1, 0, 5, 0, 2, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 14, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0 };
	public static final int CONSTANT_8 = 8;
	public static final int CONSTANT_130 = 130;
	public static final int CONSTANT_16 = 16;
	public static final int CONSTANT_128 = 128;
	public static final int CONSTANT_64 = 64;
	public static final int CONSTANT_17 = 17;
	public static final int CONSTANT_32 = 32;
	public static final int CONSTANT_4 = 4;
	public static final int CONSTANT_128_ALT = 128;
	public static final int CONSTANT_232 = 232;
	public static final int CONSTANT_2 = 2;
	public static final int CONSTANT_220 = 220;
	public static final int CONSTANT_512 = 512;
	public static final int CONSTANT_163 = 163;
	public static final int CONSTANT_16_ALT = 16;
	public static final int CONSTANT_86 = 86;
	public static final int CONSTANT_94 = 94;
	public static final int CONSTANT_32_ALT = 32;
	public static final int CONSTANT_234 = 234;
	public static final int CONSTANT_144 = 144;
	public static final int CONSTANT_253 = 253;
	public static final int CONSTANT_204 = 204;
	public static final int CONSTANT_182 = 182;
	public static final int CONSTANT_21 = 21;

	/**
	 * Always throws an Error, so no instance can be made; the class is used only through its
	 * static method.
	 */
	ReflectionLoader() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "fb.<init>(" + ')');
		}
	}

	/**
	 * Builds one ReflectionEntries: an unsigned byte entry count and an int requestId, then that
	 * many entries, and finally appends it to the pending list. Every per-entry array is sized
	 * from the same count, so one entryIndex refers to the same entry in all of them.
	 */
	public static void readReflectionTable(PacketBuffer buf, int guard, byte flag) {
		try {
			ReflectionEntries entries = new ReflectionEntries();
			entries.count = buf.readUByteSimple(1739569439) * -1179448607;
			entries.requestId = buf.readInt(779097483) * -626141929;
			entries.kinds = new int[636467489 * entries.count];
			entries.errorCodes = new int[entries.count * 636467489];
			entries.fields = new Field[entries.count * 636467489];
			entries.fieldValues = new int[entries.count * 636467489];
			entries.methods = new Method[636467489 * entries.count];
			entries.methodArguments = new byte[entries.count * 636467489][][];

			for (int entryIndex = 0; entryIndex < 636467489 * entries.count; ++entryIndex) {
				// Each entry has its own try, so a failed lookup records a code and the loop moves
				// on to the next entry.
				try {
					// Kinds 0 to 2 name a field, kinds 3 and 4 name a method
					int kind = buf.readUByteSimple(-1866788967);
					if (kind != 0) {
						if (flag != 15) {
							return;
						}

						if (1 != kind) {
							if (flag != 15) {
								throw new IllegalStateException();
							}

							if (kind != 2) {
								if (kind != 3) {
									if (flag != 15) {
										return;
									}

									// Kinds above 4 read nothing more, so that entry's array slots
									// keep their defaults.
									if (kind != 4) {
										continue;
									}

									if (flag != 15) {
										return;
									}
								}

								String name = new String(buf.readStringNullable());
								String memberName = new String(buf.readStringNullable());
								int count = buf.readUByteSimple(-115757878);
								String[] paramTypeNames = new String[count];

								for (int idx = 0; idx < count; ++idx) {
									if (flag != 15) {
										throw new IllegalStateException();
									}

									paramTypeNames[idx] = new String(buf.readStringNullable());
								}

								byte[][] paramData = new byte[count][];
								// Only kind 3 carries argument data, each item an int length
								// followed by that many raw bytes; for kind 4, paramData stays an
								// array of nulls.
								if (kind == 3) {
									if (flag != 15) {
										throw new IllegalStateException();
									}

									for (int idx = 0; idx < count; ++idx) {
										if (flag != 15) {
											return;
										}

										int length = buf.readInt(-1140340174);
										paramData[idx] = new byte[length];
										buf.readBytesRaw(paramData[idx], 0, length, -884576285);
									}
								}

								entries.kinds[entryIndex] = kind;
								// Class lookups happen after every byte of the entry is read, so a
								// failed lookup still leaves the buffer at the start of the next
								// entry.
								Class[] paramClasses = new Class[count];

								for (int idx = 0; idx < count; ++idx) {
									if (flag != 15) {
										throw new IllegalStateException();
									}

									paramClasses[idx] = ScrambleCipher.classForName(paramTypeNames[idx], (byte) -35);
								}

								// getDeclaredMethod finds only a method declared on that class
								// itself with exactly these parameter types, not an inherited one.
								entries.methods[entryIndex] = ScrambleCipher.classForName(name, (byte) -22).getDeclaredMethod(memberName, paramClasses);
								entries.methodArguments[entryIndex] = paramData;
								continue;
							}

							if (flag != 15) {
								return;
							}
						}
					}

					String name = new String(buf.readStringNullable());
					String memberName = new String(buf.readStringNullable());
					int fieldOffset = 0;
					// Only kind 1 carries an extra int; kinds 0 and 2 store 0 in fieldValues.
					if (kind == 1) {
						if (flag != 15) {
							throw new IllegalStateException();
						}

						fieldOffset = buf.readInt(-1315383300);
					}

					entries.kinds[entryIndex] = kind;
					entries.fieldValues[entryIndex] = fieldOffset;
					entries.fields[entryIndex] = ScrambleCipher.classForName(name, (byte) -111).getDeclaredField(memberName);
				} catch (ClassNotFoundException e) {
					entries.errorCodes[entryIndex] = -1;
				} catch (SecurityException e) {
					entries.errorCodes[entryIndex] = -2;
				} catch (NullPointerException e) {
					entries.errorCodes[entryIndex] = -3;
				} catch (Exception e) {
					entries.errorCodes[entryIndex] = -4;
				} catch (Throwable e) {
					entries.errorCodes[entryIndex] = -5;
				}
			}

			ReflectionLoader2.pending.append(entries);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "fb.p(" + ')');
		}
	}
}
