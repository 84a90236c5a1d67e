/**
 * Gathers facts about the host operating system and Java runtime into fields, bounds its text
 * fields, and writes everything to a PacketBuffer in one fixed order. The constructor fills the
 * numeric fields only when asked to detect. It then replaces any null string with an empty one and
 * truncates by length, so every string is non-null before the size or write methods run. The three
 * write methods emit the same field sequence, and the four size methods compute its byte count as
 * a fixed 38 plus one term per string.
 */
public class ConfigBlock extends ListNode {
	int mode;
	boolean is64Bit;
	int sequence;
	static final int CONSTANT_4 = 4;
	int osType;
	String machineName;
	static final int CONSTANT_2 = 2;
	static final int CONSTANT_6 = 6;
	static final int CONSTANT_7 = 7;
	int osVersion;
	int vendorId;
	int javaMajor;
	static final int CONSTANT_3 = 3;
	int javaUpdate;
	boolean hasExtra;
	int maxMemoryMb;
	int cpuCount;
	public static final int CONSTANT_176 = 176;
	int javaMinor;
	String name;
	public static final int CONSTANT_67 = 67;
	static final int CONSTANT_6_ALT = 6;
	String region;
	int screenHeight;
	int screenWidth;
	int colorDepth;
	int flags2;
	String vendor;
	String language;
	int[] extraValues;
	int checksum;
	static final int CONSTANT_59 = 59;
	String locale;
	public static final int CONSTANT_184 = 184;
	static final int CONSTANT_2_ALT = 2;

	public ConfigBlock(boolean detect) {
		try {
			// Allocated before the detect branch, so extraValues always has three slots; the write
			// loops and the fixed 38-byte count in the size methods rely on that length.
			this.extraValues = new int[3];
			// Platform and Java runtime details are only collected when detect is set
			if (detect) {
				// The OS kind comes from prefix tests on SystemInfo.osName, checked in the order
				// win, mac, linux; any other name takes the final catch-all value.
				if (SystemInfo.osName.startsWith("win")) {
					this.osType = -1826913711;
				} else if (SystemInfo.osName.startsWith("mac")) {
					this.osType = 641139874;
				} else if (SystemInfo.osName.startsWith("linux")) {
					this.osType = -1185773837;
				} else {
					this.osType = 1282279748;
				}

				String osArch;
				try {
					// A missing property makes getProperty return null and toLowerCase throw,
					// which the catch turns into an empty string, so the later prefix and
					// substring tests simply find no match.
					osArch = System.getProperty("os.arch").toLowerCase();
				} catch (Exception e) {
					osArch = "";
				}

				String osVersionText;
				try {
					osVersionText = System.getProperty("os.version").toLowerCase();
				} catch (Exception e) {
					osVersionText = "";
				}
				// These defaults are kept only if a property read throws, for example a
				// SecurityException from System.getProperty.
				String vendorName = "Unknown";
				String javaVersion = "1.1";

				try {
					vendorName = System.getProperty("java.vendor");
					javaVersion = System.getProperty("java.version");
				} catch (Exception e) {
				}

				// Only arch strings starting with amd64 or x86_64 count as 64-bit; aarch64, or the
				// empty string from a failed read, gives false.
				if (!osArch.startsWith("amd64") && !osArch.startsWith("x86_64")) {
					this.is64Bit = false;
				} else {
					this.is64Bit = true;
				}

				// Version patterns are matched by substring in the listed order and the first hit
				// wins, so 6.1 is reached only after 4.0 through 6.0 fail; with no match, or when
				// neither osType test passes, osVersion keeps its default of zero.
				if (1 == -1780676943 * this.osType) {
					if (osVersionText.indexOf("4.0") != -1) {
						this.osVersion = -291743973;
					} else if (osVersionText.indexOf("4.1") != -1) {
						this.osVersion = -583487946;
					} else if (osVersionText.indexOf("4.9") != -1) {
						this.osVersion = -875231919;
					} else if (osVersionText.indexOf("5.0") != -1) {
						this.osVersion = -1166975892;
					} else if (osVersionText.indexOf("5.1") != -1) {
						this.osVersion = -1458719865;
					} else if (osVersionText.indexOf("5.2") != -1) {
						this.osVersion = 1961015512;
					} else if (osVersionText.indexOf("6.0") != -1) {
						this.osVersion = -1750463838;
					} else if (osVersionText.indexOf("6.1") != -1) {
						this.osVersion = -2042207811;
					} else if (osVersionText.indexOf("6.2") != -1) {
						this.osVersion = 1669271539;
					}
				} else if (2 == this.osType * -1780676943) {
					if (osVersionText.indexOf("10.4") != -1) {
						this.osVersion = -1539912164;
					} else if (osVersionText.indexOf("10.5") != -1) {
						this.osVersion = -1831656137;
					} else if (osVersionText.indexOf("10.6") != -1) {
						this.osVersion = -2123400110;
					} else if (osVersionText.indexOf("10.7") != -1) {
						this.osVersion = 1879823213;
					}
				}

				// The vendor is classified by lower-cased substring, first match among sun,
				// microsoft and apple, with a fallback value for every other vendor.
				if (vendorName.toLowerCase().indexOf("sun") != -1) {
					this.vendorId = 659683065;
				} else if (vendorName.toLowerCase().indexOf("microsoft") != -1) {
					this.vendorId = 1319366130;
				} else if (vendorName.toLowerCase().indexOf("apple") != -1) {
					this.vendorId = 1979049195;
				} else {
					this.vendorId = -1656235036;
				}

				// Digits are read from index 2 until the first non-digit, which suits a 1.x
				// string: for 1.6.0_45, index 2 holds 6 and index 3 a dot, so major is 6.
				int pos = 2;
				int major = 0;

				try {
					for (; pos < javaVersion.length(); ++pos) {
						char charAt = javaVersion.charAt(pos);
						if (charAt < '0' || charAt > '9') {
							break;
						}

						major = 10 * major + (charAt - 48);
					}
				} catch (Exception e) {
				}

				this.javaMajor = -1127341901 * major;
				// Minor starts after the first dot at or past index 2; for 1.6.0_45 that dot is at
				// 3, so reading from 4 gives minor 0. With no such dot, indexOf returns -1 and
				// parsing starts at 0, so 1.6 yields minor 1 from its leading digit.
				int minorStart = javaVersion.indexOf('.', 2) + 1;
				int minor = 0;

				try {
					for (; minorStart < javaVersion.length(); ++minorStart) {
						char charAt = javaVersion.charAt(minorStart);
						if (charAt < '0' || charAt > '9') {
							break;
						}

						minor = charAt - 48 + minor * 10;
					}
				} catch (Exception e) {
				}

				this.javaMinor = 1005261159 * minor;
				// Update digits follow the first underscore at or past index 4; for 1.6.0_45 the
				// underscore is at 5, so update is 45. Without an underscore, parsing starts at
				// index 0, as for minor.
				int updateStart = javaVersion.indexOf('_', 4) + 1;
				int update = 0;

				try {
					for (; updateStart < javaVersion.length(); ++updateStart) {
						char charAt = javaVersion.charAt(updateStart);
						if (charAt < '0' || charAt > '9') {
							break;
						}

						update = charAt - 48 + update * 10;
					}
				} catch (Exception e) {
				}

				this.javaUpdate = update * 834258895;
				this.hasExtra = false;
				// Max heap in whole MiB plus one: a 268435456-byte limit gives 256, then 257. The
				// int cast truncates before the one is added.
				this.maxMemoryMb = ((int) (Runtime.getRuntime().maxMemory() / 1048576L) + 1) * -1987560949;
				// availableProcessors is queried only in this branch, so cpuCount stays 0 when the
				// javaMajor test fails.
				if (this.javaMajor * -1251897733 > 3) {
					this.cpuCount = Runtime.getRuntime().availableProcessors() * 1024669169;
				} else {
					this.cpuCount = 0;
				}

				this.mode = 0;
			}

			// Null strings become empty whether or not detection ran, because clampFields and the
			// size methods call length() on them without null checks.
			if (this.name == null) {
				this.name = "";
			}

			if (null == this.machineName) {
				this.machineName = "";
			}

			if (this.locale == null) {
				this.locale = "";
			}

			if (null == this.language) {
				this.language = "";
			}

			if (null == this.vendor) {
				this.vendor = "";
			}

			if (this.region == null) {
				this.region = "";
			}

			// Bounds name and machineName to 40 characters and locale and language to 10; vendor
			// and region are left at any length.
			this.clampFields(-629655990);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ez.<init>(" + ')');
		}
	}

	/**
	 * Truncates with substring, so a 50-character name keeps its first 40 characters; shorter
	 * strings are left as they are. Any of the four strings being null throws, and the exception
	 * is wrapped.
	 */
	void clampFields(int guard) {
		try {
			if (this.name.length() > 40) {
				this.name = this.name.substring(0, 40);
			}

			if (this.machineName.length() > 40) {
				this.machineName = this.machineName.substring(0, 40);
			}

			if (this.locale.length() > 10) {
				if (guard <= -743804775) {
					throw new IllegalStateException();
				}

				this.locale = this.locale.substring(0, 10);
			}

			if (this.language.length() > 10) {
				if (guard <= -743804775) {
					throw new IllegalStateException();
				}

				this.language = this.language.substring(0, 10);
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ez.x(" + ')');
		}
	}

	/**
	 * Writes a leading byte 6, then single bytes for the OS, arch, version, vendor, the three Java
	 * version parts and hasExtra, a short for memory, a byte for CPUs, a three-byte mode and a
	 * short sequence. Four strings follow, then a width byte and a height short, two more strings,
	 * two bytes, the three extra ints and the checksum int. The fixed parts total 38 bytes, so
	 * changing a fixed field's width means changing the 38 in the size methods.
	 */
	public void writeDetails(PacketBuffer buf, int guard) {
		try {
			buf.writeByte(6, (byte) 23);
			buf.writeByte(-1780676943 * this.osType, (byte) -45);
			int i1;
			if (this.is64Bit) {
				if (guard <= 462688896) {
					return;
				}

				i1 = 1;
			} else {
				i1 = 0;
			}

			buf.writeByte(i1, (byte) -2);
			buf.writeByte(2139892499 * this.osVersion, (byte) 49);
			buf.writeByte(-1279595703 * this.vendorId, (byte) -110);
			buf.writeByte(this.javaMajor * -1251897733, (byte) 37);
			buf.writeByte(1600027223 * this.javaMinor, (byte) -51);
			buf.writeByte(393862959 * this.javaUpdate, (byte) -26);
			int i2;
			if (this.hasExtra) {
				if (guard <= 462688896) {
					throw new IllegalStateException();
				}

				i2 = 1;
			} else {
				i2 = 0;
			}

			buf.writeByte(i2, (byte) -24);
			buf.writeShort(this.maxMemoryMb * -2135227997, (byte) 119);
			buf.writeByte(this.cpuCount * -1902568687, (byte) -83);
			buf.writeMedium(1020856819 * this.mode, (short) -11093);
			buf.writeShort(this.sequence * -1395701321, (byte) 127);
			buf.writeCStringSafe(this.name, (byte) 71);
			buf.writeCStringSafe(this.machineName, (byte) 53);
			buf.writeCStringSafe(this.locale, (byte) 97);
			buf.writeCStringSafe(this.language, (byte) 121);
			buf.writeByte(this.screenWidth * -1912560641, (byte) -64);
			buf.writeShort(this.screenHeight * -1699825295, (byte) 87);
			buf.writeCStringSafe(this.vendor, (byte) 31);
			buf.writeCStringSafe(this.region, (byte) 104);
			buf.writeByte(2044888733 * this.colorDepth, (byte) -61);
			buf.writeByte(933674677 * this.flags2, (byte) -80);

			// One four-byte int per extraValues slot, 12 bytes for the constructor's three slots.
			for (int i3 = 0; i3 < this.extraValues.length; ++i3) {
				if (guard <= 462688896) {
					throw new IllegalStateException();
				}

				buf.writeIntBE(this.extraValues[i3], (byte) 16);
			}

			buf.writeIntBE(this.checksum * 1195274739, (byte) 11);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ez.p(" + ')');
		}
	}

	/**
	 * Adds the 38 fixed bytes to one term per string: name, machineName, locale and vendor go
	 * through BufferedSeekStream.encodedLength, while language and region count as their length
	 * plus 2, so a language of de adds 4.
	 */
	public int computeSizeWithFlag(int guard) {
		try {
			return 38 + BufferedSeekStream.encodedLength(this.name, (byte) -52) + BufferedSeekStream.encodedLength(this.machineName, (byte) -53) + BufferedSeekStream.encodedLength(this.locale, (byte) -72) + (this.language.length() + 2)
					+ BufferedSeekStream.encodedLength(this.vendor, (byte) -49) + (this.region.length() + 2);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ez.k(" + ')');
		}
	}

	/**
	 * Same truncation as clampFields, without its exception wrapping; clampFieldLengths and
	 * clampLengths repeat it.
	 */
	void clampStrings() {
		if (this.name.length() > 40) {
			this.name = this.name.substring(0, 40);
		}

		if (this.machineName.length() > 40) {
			this.machineName = this.machineName.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			this.locale = this.locale.substring(0, 10);
		}

		if (this.language.length() > 10) {
			this.language = this.language.substring(0, 10);
		}
	}

	/**
	 * Same formula as computeSizeWithFlag; getCompactSize and getFullSize repeat it.
	 */
	public int getSize() {
		return 38 + BufferedSeekStream.encodedLength(this.name, (byte) -36) + BufferedSeekStream.encodedLength(this.machineName, (byte) -69) + BufferedSeekStream.encodedLength(this.locale, (byte) -110) + (this.language.length() + 2)
				+ BufferedSeekStream.encodedLength(this.vendor, (byte) -119) + (this.region.length() + 2);
	}

	void clampFieldLengths() {
		if (this.name.length() > 40) {
			this.name = this.name.substring(0, 40);
		}

		if (this.machineName.length() > 40) {
			this.machineName = this.machineName.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			this.locale = this.locale.substring(0, 10);
		}

		if (this.language.length() > 10) {
			this.language = this.language.substring(0, 10);
		}
	}

	/**
	 * Emits the same field sequence and widths as writeDetails, so the size methods give its byte
	 * count too.
	 */
	public void writeSummary(PacketBuffer buf) {
		buf.writeByte(6, (byte) -65);
		buf.writeByte(-1319969813 * this.osType, (byte) 40);
		buf.writeByte(this.is64Bit ? 1 : 0, (byte) 15);
		buf.writeByte(2139892499 * this.osVersion, (byte) -50);
		buf.writeByte(-851285462 * this.vendorId, (byte) -107);
		buf.writeByte(this.javaMajor * -1251897733, (byte) -90);
		buf.writeByte(-1701676938 * this.javaMinor, (byte) -94);
		buf.writeByte(1362351585 * this.javaUpdate, (byte) -72);
		buf.writeByte(this.hasExtra ? 1 : 0, (byte) -17);
		buf.writeShort(this.maxMemoryMb * -2135227997, (byte) 7);
		buf.writeByte(this.cpuCount * -1902568687, (byte) 47);
		buf.writeMedium(1020856819 * this.mode, (short) -3031);
		buf.writeShort(this.sequence * -1395701321, (byte) 40);
		buf.writeCStringSafe(this.name, (byte) 100);
		buf.writeCStringSafe(this.machineName, (byte) 105);
		buf.writeCStringSafe(this.locale, (byte) 31);
		buf.writeCStringSafe(this.language, (byte) 72);
		buf.writeByte(this.screenWidth * -1912560641, (byte) -74);
		buf.writeShort(this.screenHeight * -1699825295, (byte) 5);
		buf.writeCStringSafe(this.vendor, (byte) 42);
		buf.writeCStringSafe(this.region, (byte) 117);
		buf.writeByte(1960980229 * this.colorDepth, (byte) -100);
		buf.writeByte(933674677 * this.flags2, (byte) -50);

		for (int i = 0; i < this.extraValues.length; ++i) {
			buf.writeIntBE(this.extraValues[i], (byte) 114);
		}

		buf.writeIntBE(this.checksum * 1195274739, (byte) 52);
	}

	void clampLengths() {
		if (this.name.length() > 40) {
			this.name = this.name.substring(0, 40);
		}

		if (this.machineName.length() > 40) {
			this.machineName = this.machineName.substring(0, 40);
		}

		if (this.locale.length() > 10) {
			this.locale = this.locale.substring(0, 10);
		}

		if (this.language.length() > 10) {
			this.language = this.language.substring(0, 10);
		}
	}

	public int getCompactSize() {
		return 38 + BufferedSeekStream.encodedLength(this.name, (byte) -82) + BufferedSeekStream.encodedLength(this.machineName, (byte) -113) + BufferedSeekStream.encodedLength(this.locale, (byte) -126) + (this.language.length() + 2)
				+ BufferedSeekStream.encodedLength(this.vendor, (byte) -37) + (this.region.length() + 2);
	}

	/**
	 * Same field order and widths again, so its output length also matches getSize.
	 */
	public void writeRecord(PacketBuffer buf) {
		buf.writeByte(6, (byte) -67);
		buf.writeByte(-1780676943 * this.osType, (byte) 33);
		buf.writeByte(this.is64Bit ? 1 : 0, (byte) -18);
		buf.writeByte(2139892499 * this.osVersion, (byte) -77);
		buf.writeByte(-2124513466 * this.vendorId, (byte) 46);
		buf.writeByte(this.javaMajor * 2036265690, (byte) 0);
		buf.writeByte(1931518250 * this.javaMinor, (byte) -63);
		buf.writeByte(-2010375650 * this.javaUpdate, (byte) -2);
		buf.writeByte(this.hasExtra ? 1 : 0, (byte) -43);
		buf.writeShort(this.maxMemoryMb * -2135227997, (byte) 102);
		buf.writeByte(this.cpuCount * -1902568687, (byte) -49);
		buf.writeMedium(1128526073 * this.mode, (short) 14754);
		buf.writeShort(this.sequence * -1395701321, (byte) 66);
		buf.writeCStringSafe(this.name, (byte) 76);
		buf.writeCStringSafe(this.machineName, (byte) 109);
		buf.writeCStringSafe(this.locale, (byte) 127);
		buf.writeCStringSafe(this.language, (byte) 126);
		buf.writeByte(this.screenWidth * -158992449, (byte) 15);
		buf.writeShort(this.screenHeight * -1699825295, (byte) 112);
		buf.writeCStringSafe(this.vendor, (byte) 109);
		buf.writeCStringSafe(this.region, (byte) 120);
		buf.writeByte(2044888733 * this.colorDepth, (byte) -39);
		buf.writeByte(933674677 * this.flags2, (byte) 42);

		for (int i = 0; i < this.extraValues.length; ++i) {
			buf.writeIntBE(this.extraValues[i], (byte) 106);
		}

		buf.writeIntBE(this.checksum * 1195274739, (byte) 43);
	}

	public int getFullSize() {
		return 38 + BufferedSeekStream.encodedLength(this.name, (byte) -37) + BufferedSeekStream.encodedLength(this.machineName, (byte) -118) + BufferedSeekStream.encodedLength(this.locale, (byte) -125) + (this.language.length() + 2)
				+ BufferedSeekStream.encodedLength(this.vendor, (byte) -80) + (this.region.length() + 2);
	}

	/**
	 * Stores the archive in the static HslColour.loader, replacing any earlier one; guard is not
	 * read.
	 */
	public static void setHandler(FileArchive loader, int guard) {
		try {
			HslColour.loader = loader;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ez.x(" + ')');
		}
	}
}
