/**
 * Holds one definition decoded from a PacketBuffer as a run of one-byte opcodes ended by 0,
 * alongside unrelated static helpers. readAll, decodeFields, decodeData and decodeStream each loop
 * over opcodes and pass every non-zero one to readOpcode. readOpcode sets modelId, separator,
 * name, cost and one of two keyed lists, while readField and readFieldLegacy decode the same six
 * opcodes with no guard checks. The static helpers build a Clipper from two FileArchives, draw a
 * 16-pixel-wide scrollbar and report a flag from SceneController.
 */
public class StructDef extends ChainNode {

	public static LruCache recentCache = new LruCache(64);
	static final int MAX_LEVEL = 35;
	public static final int ITEM_TYPE_COUNT = 26;
	public static final int MAX_PRIORITY = 121;
	public static FileArchive archive;
	/**
	 * Opcode 5 fills this paired by position with paramStrings, and opcode 6 paired with
	 * secondaryKeys. A later 5 or 6 replaces this array and count, so after both appear paramKeys
	 * matches whichever came last while the other partner array keeps its old length.
	 */
	public int[] paramKeys;
	public int count;
	public String[] paramStrings;
	/**
	 * Defaults to the four-character string "null", not a null reference; opcode 3 replaces it
	 * with whatever readStringNullable returns.
	 */
	public String name = "null";
	public char separator;
	public int[] secondaryKeys;
	public int cost;
	public int modelId;

	/**
	 * Opcodes 1 and 2 read one unsigned byte each, 3 a string and 4 an int. Opcodes 5 and 6 read a
	 * count and then that many pairs. Any opcode above 6 is ignored without consuming bytes.
	 */
	void readField(PacketBuffer packetBuffer, int opcode) {
		if (opcode == 1) {
			this.modelId = packetBuffer.readUByteSimple(-597499889) * 157165363;
		} else if (opcode == 2) {
			this.separator = (char)packetBuffer.readUByteSimple(485296323);
		} else if (3 == opcode) {
			this.name = packetBuffer.readStringNullable();
		} else if (4 == opcode) {
			this.cost = packetBuffer.readInt(-1500228488) * 1339091261;
		} else if (opcode == 5) {
			this.count = packetBuffer.readUShortSmartB((byte)1) * 1790880155;
			this.paramKeys = new int[this.count * 508925075];
			this.paramStrings = new String[this.count * 508925075];

			for (int i = 0; i < this.count * 508925075; ++i) {
				this.paramKeys[i] = packetBuffer.readInt(-1332065978);
				this.paramStrings[i] = packetBuffer.readStringNullable();
			}
		} else if (6 == opcode) {
			this.count = packetBuffer.readUShortSmartB((byte)1) * 1790880155;
			this.paramKeys = new int[this.count * 508925075];
			this.secondaryKeys = new int[this.count * 508925075];

			for (int i = 0; i < this.count * 508925075; ++i) {
				this.paramKeys[i] = packetBuffer.readInt(276172197);
				this.secondaryKeys[i] = packetBuffer.readInt(914846070);
			}
		}

	}

	/**
	 * Reads opcodes until a 0 byte, which is consumed. A guard at or below -1599092665 throws on
	 * reaching the terminator, after all fields are already set.
	 */
	public void readAll(PacketBuffer packetBuffer, int guard) {
		try {
			while (true) {
				int opcode = packetBuffer.readUByteSimple(171324311);
				if (opcode == 0) {
					if (guard <= -1599092665) {
						throw new IllegalStateException();
					}

					break;
				}

				this.readOpcode(packetBuffer, opcode, -471612410);
			}

		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ae.x(" + ')');
		}
	}

	// guard is a check value; values at or above 313905195 abort the read
	void readOpcode(PacketBuffer packetBuffer, int opcode, int guard) {
		// Each branch reads exactly its opcode's bytes; for opcode 5 with a count of 2 the stream
		// holds the count, then int, string, int, string. readAll and the three decode methods
		// pass guards below 313905195, so no check fires. With a larger guard, opcode 2 returns
		// without reading its byte, while the other checked opcodes throw.
		try {
			if (opcode == 1) {
				if (guard >= 313905195) {
					throw new IllegalStateException();
				}

				this.modelId = packetBuffer.readUByteSimple(-1352112750) * 157165363;
			} else if (opcode == 2) {
				if (guard >= 313905195) {
					return;
				}

				this.separator = (char)packetBuffer.readUByteSimple(1357141227);
			} else if (3 == opcode) {
				this.name = packetBuffer.readStringNullable();
			} else if (4 == opcode) {
				if (guard >= 313905195) {
					throw new IllegalStateException();
				}

				this.cost = packetBuffer.readInt(-1587128426) * 1339091261;
			} else if (opcode == 5) {
				// count is stored multiplied by 1790880155, and each use multiplies it by
				// 508925075 for the length, so any new reader must apply that same factor.
				this.count = packetBuffer.readUShortSmartB((byte)1) * 1790880155;
				this.paramKeys = new int[this.count * 508925075];
				this.paramStrings = new String[this.count * 508925075];

				for (int i = 0; i < this.count * 508925075; ++i) {
					if (guard >= 313905195) {
						throw new IllegalStateException();
					}

					this.paramKeys[i] = packetBuffer.readInt(111452516);
					this.paramStrings[i] = packetBuffer.readStringNullable();
				}
			} else if (6 == opcode) {
				this.count = packetBuffer.readUShortSmartB((byte)1) * 1790880155;
				this.paramKeys = new int[this.count * 508925075];
				this.secondaryKeys = new int[this.count * 508925075];

				for (int i = 0; i < this.count * 508925075; ++i) {
					if (guard >= 313905195) {
						throw new IllegalStateException();
					}

					this.paramKeys[i] = packetBuffer.readInt(-1863062595);
					this.secondaryKeys[i] = packetBuffer.readInt(-1567014545);
				}
			}

		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ae.p(" + ')');
		}
	}

	/**
	 * Same loop as readAll but with no check at the terminator; decodeData and decodeStream below
	 * differ only in the guard passed on.
	 */
	public void decodeFields(PacketBuffer packetBuffer) {
		while (true) {
			int opcode = packetBuffer.readUByteSimple(-398883234);
			if (opcode == 0) {
				return;
			}

			this.readOpcode(packetBuffer, opcode, -1901900138);
		}
	}

	public void decodeData(PacketBuffer packetBuffer) {
		while (true) {
			int opcode = packetBuffer.readUByteSimple(598317372);
			if (opcode == 0) {
				return;
			}

			this.readOpcode(packetBuffer, opcode, -148653859);
		}
	}

	void readFieldLegacy(PacketBuffer packetBuffer, int opcode) {
		if (opcode == 1) {
			this.modelId = packetBuffer.readUByteSimple(-128095878) * 157165363;
		} else if (opcode == 2) {
			this.separator = (char)packetBuffer.readUByteSimple(672028215);
		} else if (3 == opcode) {
			this.name = packetBuffer.readStringNullable();
		} else if (4 == opcode) {
			this.cost = packetBuffer.readInt(-1628163337) * 1339091261;
		} else if (opcode == 5) {
			this.count = packetBuffer.readUShortSmartB((byte)1) * 1790880155;
			this.paramKeys = new int[this.count * 508925075];
			this.paramStrings = new String[this.count * 508925075];

			for (int i = 0; i < this.count * 508925075; ++i) {
				this.paramKeys[i] = packetBuffer.readInt(93890909);
				this.paramStrings[i] = packetBuffer.readStringNullable();
			}
		} else if (6 == opcode) {
			this.count = packetBuffer.readUShortSmartB((byte)1) * 1790880155;
			this.paramKeys = new int[this.count * 508925075];
			this.secondaryKeys = new int[this.count * 508925075];

			for (int i = 0; i < this.count * 508925075; ++i) {
				this.paramKeys[i] = packetBuffer.readInt(-1845474640);
				this.secondaryKeys[i] = packetBuffer.readInt(-1797899413);
			}
		}

	}

	public void decodeStream(PacketBuffer packetBuffer) {
		while (true) {
			int opcode = packetBuffer.readUByteSimple(1081787587);

			if (opcode == 0) {
				return;
			}

			this.readOpcode(packetBuffer, opcode, -344864868);
		}
	}

	/**
	 * The arrays stay null until opcode 5 or 6 is read.
	 */
	public StructDef() {
		this.count = 0;
	}

	/**
	 * Resolves the group and file ids by name in metaArchive, and requires
	 * ModelLoader2.prefetchModel to succeed for them before reading those ids from dataArchive.
	 * Returns null if the prefetch fails or dataArchive has no bytes. A guard of -2090012182 turns
	 * either null case into an exception.
	 */
	public static Clipper loadArchiveEntry(FileArchive metaArchive, FileArchive dataArchive, String groupName, String fileName, int guard) {
		try {
			int groupId = metaArchive.getGroupId(groupName, -117586964);
			int fileId = metaArchive.getChildIdByName(groupId, fileName, -1291100581);
			Clipper result;
			if (!ModelLoader2.prefetchModel(metaArchive, groupId, fileId)) {
				if (guard == -2090012182) {
					throw new IllegalStateException();
				}

				result = null;
			} else {
				byte[] data = dataArchive.getFile(groupId, fileId, 481502748);
				if (data == null) {
					if (guard == -2090012182) {
						throw new IllegalStateException();
					}

					return null;
				}

				// The Clipper is built from ModelLoader2's static arrays and
				// ScriptRunner.spriteHeights before Actor2.clearCaches runs, so construction must
				// stay ahead of that call.
				Clipper clipper = new Clipper(data, ModelLoader2.xCoords, ModelLoader2.yCoords, ModelLoader2.zCoords, ScriptRunner.spriteHeights, ModelLoader2.palette, ModelLoader2.pixelData);
				Actor2.clearCaches(1897501905);
				result = clipper;
			}

			return result;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ae.v(" + ')');
		}
	}

	/**
	 * Draws arrow sprites in the top and bottom 16 pixels, a track between them, and a thumb sized
	 * and placed by height against contentHeight. contentHeight must be non-zero and differ from
	 * height, since both are divisors. The guard is checked only when the thumb is clamped.
	 */
	static final void drawScrollbar(int x, int y, int scrollPosition, int height, int contentHeight, int guard) {
		try {
			EntityDef.scrollbarSprites[0].drawClippedAt(x, y);
			EntityDef.scrollbarSprites[1].drawClippedAt(x, y + height - 16);
			DrawingUtils.fillRect(x, y + 16, 16, height - 32, -130537645 * client.scrollbarTrackColor);
			// Example: height 100 and contentHeight 400 give a 68-pixel track and a thumb of 68 *
			// 100 / 400 = 17 pixels; anything under 8 is raised to 8.
			int thumbHeight = (height - 32) * height / contentHeight;
			if (thumbHeight < 8) {
				if (guard != -886639689) {
					throw new IllegalStateException();
				}

				thumbHeight = 8;
			}

			// Continuing the example, scrollPosition 150 gives (68 - 17) * 150 / 300 = 25 pixels
			// below the top arrow.
			int thumbOffset = (height - 32 - thumbHeight) * scrollPosition / (contentHeight - height);
			DrawingUtils.fillRect(x, y + 16 + thumbOffset, 16, thumbHeight, -1492736495 * client.scrollbarThumbColor);
			// Highlight lines cover the thumb's two left columns and two top rows, and shadow
			// lines its two right columns and two bottom rows.
			DrawingUtils.drawVerticalLine(x, y + 16 + thumbOffset, thumbHeight, -1045530533 * client.scrollbarHighlightColor);
			DrawingUtils.drawVerticalLine(x + 1, y + 16 + thumbOffset, thumbHeight, -1045530533 * client.scrollbarHighlightColor);
			DrawingUtils.drawHorizontalLine(x, y + 16 + thumbOffset, 16, -1045530533 * client.scrollbarHighlightColor);
			DrawingUtils.drawHorizontalLine(x, y + 16 + thumbOffset + 1, 16, -1045530533 * client.scrollbarHighlightColor);
			DrawingUtils.drawVerticalLine(x + 15, y + 16 + thumbOffset, thumbHeight, -122752565 * client.scrollbarShadowColor);
			DrawingUtils.drawVerticalLine(x + 14, y + 16 + thumbOffset + 1, thumbHeight - 1, -122752565 * client.scrollbarShadowColor);
			DrawingUtils.drawHorizontalLine(x, y + 16 + thumbOffset + thumbHeight - 1, 16, client.scrollbarShadowColor * -122752565);
			DrawingUtils.drawHorizontalLine(x + 1, y + 16 + thumbOffset + thumbHeight - 2, 15, client.scrollbarShadowColor * -122752565);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ae.ck(" + ')');
		}
	}

	/**
	 * Returns true at once when the scaled SceneController.stage is non-zero, and otherwise
	 * whatever connection.isActive reports. A guard at or below -1065887152 throws on the first
	 * path only.
	 */
	public static boolean hasMembersAccess(int guard) {
		try {
			if (SceneController.stage * 177880747 != 0) {
				if (guard <= -1065887152) {
					throw new IllegalStateException();
				}

				return true;
			} else {
				return SceneController.connection.isActive(1566429965);
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ae.q(" + ')');
		}
	}
}
