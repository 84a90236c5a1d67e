/*
 * Stores numbered records in two files: an index file of 6-byte entries, each holding a record's
 * 3-byte length and 3-byte first sector, and a data file of 520-byte sectors, each an 8-byte
 * header (2-byte record id, 2-byte chunk number, 3-byte next sector, 1-byte store tag) followed by
 * up to 512 data bytes. Writers first rewrite the index entry, then walk the record's old sector
 * chain or extend the file. Readers follow the chain from the index entry, check every header, and
 * return null on any mismatch. Every method that touches the files locks on dataFile and works
 * through the static scratchBuffer. Sector 0 is never written and serves as the end-of-chain
 * marker.
 */
import java.awt.Graphics;
import java.io.EOFException;
import java.io.IOException;

public final class SectorStore {
	static final int indexMagic = 43;
	static final int dataMagic = 16 - 1;
	// Shared buffer for a 6-byte index entry or an 8-byte sector header plus up to 512 data bytes
	static byte[] scratchBuffer = new byte[520];
	/**
	 * Stored as the constructor argument times a multiplier. The low byte of storeId * -1108659737
	 * is written as byte 7 of each sector header, and readers compare that byte against the full
	 * int product.
	 */
	int storeId;
	/**
	 * The entry for record id sits at byte 6 * id. An id whose entry would run past the end of
	 * this stream counts as absent.
	 */
	BufferedSeekStream indexFile = null;
	/**
	 * Stored as the constructor argument times a multiplier. maxEntries * -1479308561 is the
	 * largest record length that the read and put methods accept.
	 */
	int maxEntries = -1778286440;
	static final int defaultPriority = 11;
	static final int reservedCode = 27;
	/**
	 * Sector n starts at byte 520 * n. This stream is also the lock object, so on one instance a
	 * call's seek and its following read or write are not interleaved with another such call.
	 */
	BufferedSeekStream dataFile = null;

	/**
	 * Writes length bytes of data as record id and returns true on success. With useIndex it
	 * reuses the record's existing chain, overwriting each sector whose header still names this
	 * id, chunk and tag. It returns false if the index entry is missing or any header disagrees.
	 * Without useIndex the chain starts at the first whole sector past the end of the data file.
	 * Once the old chain ends, further sectors are appended at end of file. Any IOException gives
	 * false.
	 */
	boolean writeRecord(int id, byte[] data, int length, boolean useIndex) {
		synchronized (this.dataFile) {
			try {
				int sector;
				if (useIndex) {
					// The entry spans bytes 6*id to 6*id+5, so id 3 needs an index at least 24
					// bytes long.
					if (this.indexFile.getLength((byte) -105) < 6 * id + 6) {
						return false;
					}
					this.indexFile.setPosition(id * 6);
					this.indexFile.readInternal(scratchBuffer, 0, 6, 860002896);
					// Bytes 3-5 of the entry hold the first sector, big-endian. The stored length
					// is ignored because the new length replaces it.
					sector = (scratchBuffer[5] & 0xFF)
							+ (((scratchBuffer[4] & 0xFF) << 8) + ((scratchBuffer[3] & 0xFF) << 16));

					// A first sector of 0 means there is no chain to reuse. A value above
					// floor(data length / 520) points past the file.
					if (sector <= 0 || sector > this.dataFile.getLength((byte) -48) / 520L) {
						return false;
					}
				} else {
					// Rounds the data length up to whole sectors, so a partly filled last sector
					// is not reused: a 1040-byte file gives (1040+519)/520 = 2, and a 1041-byte
					// file gives 3.
					sector = (int) ((this.dataFile.getLength((byte) 5) + 519L) / 520L);
					// An empty file would give sector 0, which readers treat as end of chain, so
					// the first sector used is 1.
					if (0 == sector) {
						sector = 1;
					}
				}
				// The index entry is rewritten before any data is written. If a later step fails,
				// the entry already points at the new length and first sector.
				scratchBuffer[0] = (byte) (length >> 16);
				scratchBuffer[1] = (byte) (length >> 8);
				scratchBuffer[2] = (byte) length;
				scratchBuffer[3] = (byte) (sector >> 16);
				scratchBuffer[4] = (byte) (sector >> 8);
				scratchBuffer[5] = (byte) sector;
				this.indexFile.setPosition(6 * id);
				this.indexFile.write(scratchBuffer, 0, 6, (byte) -103);
				int offset = 0;
				int chunkIndex = 0;

				// Each pass writes one sector: the header, then up to 512 data bytes. For length
				// 1000, chunk 0 carries 512 bytes and chunk 1 carries 488 bytes with next sector
				// 0.
				while (offset < length) {
					int nextSector = 0;
					if (useIndex) {
						this.dataFile.setPosition(520 * sector);
						try {
							// If the file ends where an old header should be, the method returns
							// true with the remaining bytes unwritten.
							this.dataFile.readInternal(scratchBuffer, 0, 8, 1084417401);
						} catch (EOFException localEOFException) {
							return true;
						}
						int chunkId = (scratchBuffer[1] & 0xFF) + ((scratchBuffer[0] & 0xFF) << 8);
						int chunkNum = ((scratchBuffer[2] & 0xFF) << 8) + (scratchBuffer[3] & 0xFF);
						nextSector = ((scratchBuffer[5] & 0xFF) << 8) + ((scratchBuffer[4] & 0xFF) << 16)
								+ (scratchBuffer[6] & 0xFF);
						int magic = scratchBuffer[7] & 0xFF;
						// Reuse continues only while the sector still belongs to this record at
						// the expected chunk position with this store's tag.
						if (chunkId != id || chunkIndex != chunkNum || this.storeId * -1108659737 != magic) {
							return false;
						}
						if (nextSector < 0 || nextSector > this.dataFile.getLength((byte) -114) / 520L) {
							return false;
						}
					}
					// The old chain has ended, or there was none, so the method switches to
					// appending. Clearing useIndex stops later passes from reading headers of
					// sectors that are not in the chain. The current sector is not written yet, so
					// end of file can still round to it; in that case it is bumped. For example, a
					// 1040-byte file and sector 2 give (1040+519)/520 = 2, which equals the
					// sector, so 3 is used.
					if (0 == nextSector) {
						useIndex = false;
						nextSector = (int) ((this.dataFile.getLength((byte) -16) + 519L) / 520L);
						if (nextSector == 0) {
							nextSector++;
						}
						if (sector == nextSector) {
							nextSector++;
						}
					}
					// The final chunk stores next sector 0 so readers stop there, even if an old
					// chain continued further.
					if (length - offset <= 512) {
						nextSector = 0;
					}
					scratchBuffer[0] = (byte) (id >> 8);
					scratchBuffer[1] = (byte) id;
					scratchBuffer[2] = (byte) (chunkIndex >> 8);
					scratchBuffer[3] = (byte) chunkIndex;
					scratchBuffer[4] = (byte) (nextSector >> 16);
					scratchBuffer[5] = (byte) (nextSector >> 8);
					scratchBuffer[6] = (byte) nextSector;
					// Byte 7 of the header: the low 8 bits of the store tag product.
					scratchBuffer[7] = (byte) (this.storeId * -1108659737L);
					this.dataFile.setPosition(sector * 520);
					this.dataFile.write(scratchBuffer, 0, 8, (byte) -75);
					int chunkSize = length - offset;
					if (chunkSize > 512) {
						chunkSize = 512;
					}
					// There is no seek before this write, so the data lands wherever the header
					// write left the position.
					this.dataFile.write(data, offset, chunkSize, (byte) -103);
					offset += chunkSize;
					sector = nextSector;
					chunkIndex++;
				}
				return true;
			} catch (IOException localIOException) {
				return false;
			}
		}
	}

	/**
	 * Reads record id and returns its bytes, or null when the index entry is missing, the length
	 * exceeds the limit, the first sector is out of range, a header names another record, chunk or
	 * tag, or an IOException occurs. Passing 1 as dummy turns most steps into an
	 * IllegalStateException. Any RuntimeException leaves through ResourceIndex.wrapException.
	 */
	public byte[] readRecordChecked(int id, byte dummy) {
		try {
			synchronized (this.dataFile) {
				try {
					if (this.indexFile.getLength((byte) -104) < 6 * id + 6) {
						if (dummy == 1) {
							throw new IllegalStateException();
						}
						return null;
					}
					this.indexFile.setPosition(id * 6);
					this.indexFile.readInternal(scratchBuffer, 0, 6, -1511997878);
					// The length is bytes 0-2 of the entry, big-endian; bytes 00 03 E8 give 1000.
					int totalLen = (scratchBuffer[2] & 0xFF)
							+ (((scratchBuffer[0] & 0xFF) << 16) + ((scratchBuffer[1] & 0xFF) << 8));

					int sector = ((scratchBuffer[3] & 0xFF) << 16) + ((scratchBuffer[4] & 0xFF) << 8)
							+ (scratchBuffer[5] & 0xFF);
					// A 24-bit value built from masked bytes is never negative, so this branch is
					// always taken.
					if (totalLen >= 0) {
						if (dummy == 1) {
							throw new IllegalStateException();
						}
						if (totalLen > this.maxEntries * -1479308561) {
							if (dummy == 1) {
								throw new IllegalStateException();
							}
							return null;
						}
						if (sector > 0) {
							if (dummy == 1) {
								throw new IllegalStateException();
							}
							if (sector > this.dataFile.getLength((byte) -101) / 520L) {
								if (dummy == 1) {
									throw new IllegalStateException();
								}
								return null;
							}
						} else {
							return null;
						}
					} else {
						return null;
					}

					byte[] data = new byte[totalLen];
					int bytesRead = 0;
					int seq = 0;

					while (bytesRead < totalLen) {

						// nextSector is 0 at this point, so the test asks whether the chain
						// reached sector 0 before all totalLen bytes arrived. A chain that ends
						// early gives null.
						int nextSector = 0;
						if (sector == nextSector) {
							if (dummy == 1) {
								throw new IllegalStateException();
							}
							return null;
						}
						this.dataFile.setPosition(sector * 520);
						int chunkSize = totalLen - bytesRead;
						if (chunkSize > 512) {
							if (dummy == 1) {
								throw new IllegalStateException();
							}
							chunkSize = 512;
						}
						// Reads the header and this chunk's data in one call. The data bytes start
						// at scratchBuffer offset 8.
						this.dataFile.readInternal(scratchBuffer, 0, 8 + chunkSize, -156192450);

						int recId = (scratchBuffer[1] & 0xFF) + ((scratchBuffer[0] & 0xFF) << 8);
						int fileIndex = (scratchBuffer[3] & 0xFF) + ((scratchBuffer[2] & 0xFF) << 8);
						nextSector = (scratchBuffer[6] & 0xFF)
								+ (((scratchBuffer[5] & 0xFF) << 8) + ((scratchBuffer[4] & 0xFF) << 16));

						int dataType = scratchBuffer[7] & 0xFF;
						if (recId != id || fileIndex != seq) {
							return null;
						}
						if (dummy == 1) {
							throw new IllegalStateException();
						}
						if (dataType != this.storeId * -1108659737) {
							if (dummy == 1) {
								throw new IllegalStateException();
							}
							return null;
						}
						if (nextSector < 0) {
							return null;
						}
						if (dummy == 1) {
							throw new IllegalStateException();
						}
						if (nextSector > this.dataFile.getLength((byte) -26) / 520L) {
							if (dummy == 1) {
								throw new IllegalStateException();
							}
							return null;
						}

						for (int i = 0; i < chunkSize; i++) {
							if (dummy == 1) {
								throw new IllegalStateException();
							}
							// Copies only chunkSize bytes, so a shorter final chunk does not
							// overrun data.
							data[bytesRead++] = scratchBuffer[i + 8];
						}
						sector = nextSector;
						seq++;
					}
					return data;
				} catch (IOException localIOException1) {
					return null;
				}
			}
		} catch (RuntimeException localRuntimeException) {
			// Any runtime failure, including the dummy checks, is rethrown through
			// ResourceIndex.wrapException.
			throw ResourceIndex.wrapException(localRuntimeException, "bt.x(" + ')');
		}
	}

	/**
	 * First tries to rewrite the record in place along its existing chain. If that returns false,
	 * it writes a fresh chain at end of file and points the index entry there. A negative length
	 * gives IllegalArgumentException. A length above the limit gives IllegalStateException when
	 * dummy is 1 and IllegalArgumentException otherwise.
	 */
	public boolean putRecord(int id, byte[] data, int length, byte dummy) {
		try {
			synchronized (this.dataFile) {
				if (length < 0 || length > this.maxEntries * -1479308561) {
					if (length >= 0 && dummy == 1) {
						throw new IllegalStateException();
					}
					throw new IllegalArgumentException();
				}
				// The values passed are below -1939315695, which putRecordInternal requires to get
				// past its IllegalStateException checks.
				boolean success = putRecordInternal(id, data, length, true, -2108304832);
				if (!success) {
					if (dummy == 1) {
						throw new IllegalStateException();
					}
					// The retry ignores the old chain. Those sectors stay in the data file, but
					// the index entry no longer points to them.
					success = putRecordInternal(id, data, length, false, -2026361601);
				}
				return success;
			}
		} catch (RuntimeException localRuntimeException) {
			throw ResourceIndex.wrapException(localRuntimeException, "bt.p(" + ')');
		}
	}

	/**
	 * Performs the same sector-chain write as writeRecord. Every guarded step throws
	 * IllegalStateException unless dummy is below -1939315695; the call sites here all pass such
	 * values.
	 */
	boolean putRecordInternal(int id, byte[] data, int length, boolean useIndex, int dummy) {
		try {
			synchronized (this.dataFile) {
				try {
					int sector;
					if (useIndex) {
						if (dummy >= -1939315695) {
							throw new IllegalStateException();
						}
						if (this.indexFile.getLength((byte) 11) < 6 * id + 6) {
							return false;
						}
						this.indexFile.setPosition(id * 6);
						this.indexFile.readInternal(scratchBuffer, 0, 6, -857839263);
						sector = (scratchBuffer[5] & 0xFF)
								+ (((scratchBuffer[4] & 0xFF) << 8) + ((scratchBuffer[3] & 0xFF) << 16));

						if (sector <= 0) {
							return false;
						}
						if (dummy >= -1939315695) {
							throw new IllegalStateException();
						}
						if (sector > this.dataFile.getLength((byte) -29) / 520L) {
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							return false;
						}
					} else {
						// With an empty data file this rounds to 0, and the branch below moves the
						// first sector to 1.
						sector = (int) ((this.dataFile.getLength((byte) 8) + 519L) / 520L);
						if (0 == sector) {
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							sector = 1;
						}
					}
					scratchBuffer[0] = (byte) (length >> 16);
					scratchBuffer[1] = (byte) (length >> 8);
					scratchBuffer[2] = (byte) length;
					scratchBuffer[3] = (byte) (sector >> 16);
					scratchBuffer[4] = (byte) (sector >> 8);
					scratchBuffer[5] = (byte) sector;
					this.indexFile.setPosition(6 * id);
					this.indexFile.write(scratchBuffer, 0, 6, (byte) -125);
					int offset = 0;
					int chunkIndex = 0;

					while (offset < length) {
						if (dummy >= -1939315695) {
							throw new IllegalStateException();
						}
						int nextSector = 0;
						if (useIndex) {
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							this.dataFile.setPosition(520 * sector);
							try {
								// Only the 8-byte header is read here; the old data bytes are
								// overwritten without being read.
								this.dataFile.readInternal(scratchBuffer, 0, 8, 675134839);
							} catch (EOFException localEOFException) {
								return true;
							}
							int chunkId = (scratchBuffer[1] & 0xFF) + ((scratchBuffer[0] & 0xFF) << 8);
							int chunk = ((scratchBuffer[2] & 0xFF) << 8) + (scratchBuffer[3] & 0xFF);

							nextSector = ((scratchBuffer[5] & 0xFF) << 8) + ((scratchBuffer[4] & 0xFF) << 16)
									+ (scratchBuffer[6] & 0xFF);

							int magic = scratchBuffer[7] & 0xFF;
							if (chunkId != id) {
								return false;
							}
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							if (chunkIndex != chunk) {
								return false;
							}
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							if (this.storeId * -1108659737 != magic) {
								if (dummy >= -1939315695) {
									throw new IllegalStateException();
								}
								return false;
							}
							if (nextSector < 0) {
								return false;
							}
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							if (nextSector > this.dataFile.getLength((byte) -40) / 520L) {
								if (dummy >= -1939315695) {
									throw new IllegalStateException();
								}
								return false;
							}
						}
						// Trace for an empty data file: sector 1 was chosen, end of file rounds to
						// 0, which is raised to 1, equal to the sector, so 2 is used.
						if (0 == nextSector) {
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							useIndex = false;
							nextSector = (int) ((this.dataFile.getLength((byte) -36) + 519L) / 520L);
							if (nextSector == 0) {
								if (dummy >= -1939315695) {
									throw new IllegalStateException();
								}
								nextSector++;
							}
							if (sector == nextSector) {
								if (dummy >= -1939315695) {
									throw new IllegalStateException();
								}
								nextSector++;
							}
						}
						if (length - offset <= 512) {
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							nextSector = 0;
						}
						scratchBuffer[0] = (byte) (id >> 8);
						scratchBuffer[1] = (byte) id;
						scratchBuffer[2] = (byte) (chunkIndex >> 8);
						scratchBuffer[3] = (byte) chunkIndex;
						scratchBuffer[4] = (byte) (nextSector >> 16);
						scratchBuffer[5] = (byte) (nextSector >> 8);
						scratchBuffer[6] = (byte) nextSector;
						scratchBuffer[7] = (byte) (this.storeId * -1108659737L);
						this.dataFile.setPosition(sector * 520);
						this.dataFile.write(scratchBuffer, 0, 8, (byte) -118);

						int chunkSize = length - offset;
						if (chunkSize > 512) {
							if (dummy >= -1939315695) {
								throw new IllegalStateException();
							}
							chunkSize = 512;
						}
						// Once chunkSize bytes are written, offset advances by the same amount, so
						// the loop ends exactly at length.
						this.dataFile.write(data, offset, chunkSize, (byte) -67);
						offset += chunkSize;
						sector = nextSector;
						chunkIndex++;
					}
					return true;
				} catch (IOException localIOException1) {
					return false;
				}
			}
		} catch (RuntimeException localRuntimeException) {
			throw ResourceIndex.wrapException(localRuntimeException, "bt.k(" + ')');
		}
	}

	/**
	 * Follows record id's chain from its index entry and returns the bytes. It returns null if the
	 * entry is missing, the length exceeds the limit, a sector is out of range or 0 before all
	 * bytes are read, a header names another record, chunk or tag, or an IOException occurs.
	 */
	public byte[] readRecord(int id) {
		synchronized (this.dataFile) {
			try {
				if (this.indexFile.getLength((byte) -62) < 6 * id + 6) {
					return null;
				}
				this.indexFile.setPosition(id * 6);
				this.indexFile.readInternal(scratchBuffer, 0, 6, -805160376);
				int totalLen = (scratchBuffer[2] & 0xFF)
						+ (((scratchBuffer[0] & 0xFF) << 16) + ((scratchBuffer[1] & 0xFF) << 8));

				int sector = ((scratchBuffer[3] & 0xFF) << 16) + ((scratchBuffer[4] & 0xFF) << 8)
						+ (scratchBuffer[5] & 0xFF);
				// The first sector must be between 1 and floor(data length / 520). The length
				// limit is checked before the array is allocated.
				if ((totalLen < 0 || totalLen > this.maxEntries * -1479308561) || (sector <= 0
						|| sector > this.dataFile.getLength((byte) -76) / 520L)) {
					return null;
				}
				byte[] data = new byte[totalLen];
				int bytesRead = 0;
				int seq = 0;

				while (bytesRead < totalLen) {

					if (sector == 0) {
						return null;
					}
					this.dataFile.setPosition(sector * 520);
					int chunkSize = totalLen - bytesRead;
					if (chunkSize > 512) {
						chunkSize = 512;
					}
					this.dataFile.readInternal(scratchBuffer, 0, 8 + chunkSize, -26527153);
					int recId = (scratchBuffer[1] & 0xFF) + ((scratchBuffer[0] & 0xFF) << 8);
					int fileIndex = (scratchBuffer[3] & 0xFF) + ((scratchBuffer[2] & 0xFF) << 8);

					int nextSector = (scratchBuffer[6] & 0xFF)
							+ (((scratchBuffer[5] & 0xFF) << 8) + ((scratchBuffer[4] & 0xFF) << 16));

					int dataType = scratchBuffer[7] & 0xFF;
					// Chunks must appear numbered 0, 1, 2 and so on along the chain. seq counts
					// the chunks already read.
					if (recId != id || fileIndex != seq || dataType != this.storeId * -1108659737) {
						return null;
					}
					// The last chunk's next sector of 0 is not followed, because bytesRead then
					// equals totalLen and the loop exits.
					if (nextSector < 0 || nextSector > this.dataFile.getLength((byte) -27) / 520L) {
						return null;
					}
					for (int i = 0; i < chunkSize; i++) {
						data[bytesRead++] = scratchBuffer[i + 8];
					}
					sector = nextSector;
					seq++;
				}
				return data;
			} catch (IOException localIOException1) {
			}
			// Reached only after an IOException.
			return null;
		}
	}

	static final void drawTextBox(String text, boolean topRight, byte dummy) {
		try {
			int padding = 4;
			int boxX = padding + 6;
			int boxY = padding + 6;
			int xOffset = GameClient.cacheLoader.getTextWidth(text, 250);
			// Each line counts as 13 pixels high.
			int yOffset = GameClient.cacheLoader.getLineCount(text, 250) * 13;
			PixelCanvas.fillRect(boxX - padding, boxY - padding, xOffset + padding + padding, padding + (padding + yOffset), 0);
			PixelCanvas.drawRect(boxX - padding, boxY - padding, padding + xOffset + padding, padding + (yOffset + padding),
					16777215);
			GameClient.cacheLoader.drawTextBlock(text, boxX, boxY, xOffset, yOffset, 16777215, -1, 1, 1, 0);
			ScriptRunner.markIntersections(boxX - padding, boxY - padding, padding + xOffset + padding, padding + yOffset + padding, (byte) 77);
			if (topRight) {
				if (dummy >= 8) {
					throw new IllegalStateException();
				}
				try {
					Graphics graphics = AppCanvas.canvas.getGraphics();
					EntityDef.spritePool.drawTo(graphics, 0, 0, -1243155614);
					graphics.dispose();
				} catch (Exception localException) {
					// Any exception while getting or drawing to the canvas graphics is swallowed,
					// and a repaint is requested instead.
					AppCanvas.canvas.repaint();
				}
			} else {
				// Refreshes only the text area starting at (10,10) with the measured width and
				// height; the 4-pixel margin is not included.
				ScreenRefresher.refreshArea(boxX, boxY, xOffset, yOffset, 22592075);

			}
		} catch (RuntimeException localRuntimeException) {
			throw ResourceIndex.wrapException(localRuntimeException, "bt.az(" + ')');
		}
	}

	/**
	 * Follows the same validate-then-fallback sequence as putRecord, without the dummy checks. It
	 * rewrites along the old chain first and writes a fresh chain at end of file if that returns
	 * false.
	 */
	public boolean saveRecord(int id, byte[] data, int length) {
		synchronized (this.dataFile) {
			if (length < 0 || length > this.maxEntries * -1479308561) {
				throw new IllegalArgumentException();
			}
			boolean success = putRecordInternal(id, data, length, true, -2006535173);
			if (!success) {
				success = putRecordInternal(id, data, length, false, -2120273641);
			}
			return success;
		}
	}

	/**
	 * Same in effect as saveRecord. The limit check throws IllegalArgumentException before any
	 * file access.
	 */
	public boolean updateRecord(int id, byte[] data, int length) {
		synchronized (this.dataFile) {
			if (length < 0 || length > this.maxEntries * -1479308561) {
				throw new IllegalArgumentException();
			}
			boolean success = putRecordInternal(id, data, length, true, -2051984858);
			if (!success) {
				success = putRecordInternal(id, data, length, false, -2101887700);
			}
			return success;
		}
	}

	/**
	 * Same as saveRecord. The lock on dataFile is taken here and again inside putRecordInternal,
	 * which Java permits because monitors are reentrant.
	 */
	public boolean replaceRecord(int id, byte[] data, int length) {
		synchronized (this.dataFile) {
			if (length < 0 || length > this.maxEntries * -1479308561) {
				throw new IllegalArgumentException();
			}
			boolean success = putRecordInternal(id, data, length, true, -2058832661);
			if (!success) {
				success = putRecordInternal(id, data, length, false, -1975077123);
			}
			return success;
		}
	}

	/**
	 * Uses the same chain-writing steps as writeRecord. False means the index entry or a header
	 * did not match. True means every chunk was written, or the file ended while an old header was
	 * being read.
	 */
	boolean appendRecord(int id, byte[] data, int length, boolean useIndex) {
		synchronized (this.dataFile) {
			try {
				int sector;
				if (useIndex) {
					if (this.indexFile.getLength((byte) -27) < 6 * id + 6) {
						return false;
					}
					this.indexFile.setPosition(id * 6);
					this.indexFile.readInternal(scratchBuffer, 0, 6, -554395380);
					sector = (scratchBuffer[5] & 0xFF)
							+ (((scratchBuffer[4] & 0xFF) << 8) + ((scratchBuffer[3] & 0xFF) << 16));

					if (sector <= 0 || sector > this.dataFile.getLength((byte) 10) / 520L) {
						return false;
					}
				} else {
					// The fresh chain starts at the first whole sector past the current end of the
					// data file.
					sector = (int) ((this.dataFile.getLength((byte) -105) + 519L) / 520L);
					if (0 == sector) {
						sector = 1;
					}
				}
				scratchBuffer[0] = (byte) (length >> 16);
				scratchBuffer[1] = (byte) (length >> 8);
				scratchBuffer[2] = (byte) length;
				scratchBuffer[3] = (byte) (sector >> 16);
				scratchBuffer[4] = (byte) (sector >> 8);
				scratchBuffer[5] = (byte) sector;
				this.indexFile.setPosition(6 * id);
				this.indexFile.write(scratchBuffer, 0, 6, (byte) 1);
				int offset = 0;
				int chunkIndex = 0;

				while (offset < length) {
					int nextSector = 0;
					if (useIndex) {
						this.dataFile.setPosition(520 * sector);
						try {
							this.dataFile.readInternal(scratchBuffer, 0, 8, 1749679331);
						} catch (EOFException localEOFException) {
							return true;
						}
						int recId = (scratchBuffer[1] & 0xFF) + ((scratchBuffer[0] & 0xFF) << 8);
						int chunk = ((scratchBuffer[2] & 0xFF) << 8) + (scratchBuffer[3] & 0xFF);

						nextSector = ((scratchBuffer[5] & 0xFF) << 8) + ((scratchBuffer[4] & 0xFF) << 16)
								+ (scratchBuffer[6] & 0xFF);

						int magic = scratchBuffer[7] & 0xFF;
						if (recId != id || chunkIndex != chunk || this.storeId * -1108659737 != magic) {
							return false;
						}
						if (nextSector < 0 || nextSector > this.dataFile.getLength((byte) -75) / 520L) {
							return false;
						}
					}
					// When appending, each new sector is placed at the rounded-up end of file,
					// which grows after each write.
					if (0 == nextSector) {
						useIndex = false;
						nextSector = (int) ((this.dataFile.getLength((byte) -84) + 519L) / 520L);
						if (nextSector == 0) {
							nextSector++;
						}
						if (sector == nextSector) {
							nextSector++;
						}
					}
					if (length - offset <= 512) {
						nextSector = 0;
					}
					scratchBuffer[0] = (byte) (id >> 8);
					scratchBuffer[1] = (byte) id;
					scratchBuffer[2] = (byte) (chunkIndex >> 8);
					scratchBuffer[3] = (byte) chunkIndex;
					scratchBuffer[4] = (byte) (nextSector >> 16);
					scratchBuffer[5] = (byte) (nextSector >> 8);
					scratchBuffer[6] = (byte) nextSector;
					scratchBuffer[7] = (byte) (this.storeId * -1108659737L);
					this.dataFile.setPosition(sector * 520);
					this.dataFile.write(scratchBuffer, 0, 8, (byte) 12);
					int chunkSize = length - offset;
					if (chunkSize > 512) {
						chunkSize = 512;
					}
					this.dataFile.write(data, offset, chunkSize, (byte) -63);
					offset += chunkSize;
					sector = nextSector;
					chunkIndex++;
				}
				return true;
			} catch (IOException localIOException) {
				return false;
			}
		}
	}

	/**
	 * Uses the same steps as writeRecord and appendRecord. It returns false on a missing index
	 * entry, a mismatched header or an IOException.
	 */
	boolean overwriteRecord(int id, byte[] data, int length, boolean useIndex) {
		synchronized (this.dataFile) {
			try {
				int sector;
				if (useIndex) {
					if (this.indexFile.getLength((byte) -26) < 6 * id + 6) {
						return false;
					}
					this.indexFile.setPosition(id * 6);
					this.indexFile.readInternal(scratchBuffer, 0, 6, -2081387344);
					sector = (scratchBuffer[5] & 0xFF)
							+ (((scratchBuffer[4] & 0xFF) << 8) + ((scratchBuffer[3] & 0xFF) << 16));

					if (sector <= 0 || sector > this.dataFile.getLength((byte) -43) / 520L) {
						return false;
					}
				} else {
					sector = (int) ((this.dataFile.getLength((byte) -10) + 519L) / 520L);
					if (0 == sector) {
						sector = 1;
					}
				}
				scratchBuffer[0] = (byte) (length >> 16);
				scratchBuffer[1] = (byte) (length >> 8);
				scratchBuffer[2] = (byte) length;
				scratchBuffer[3] = (byte) (sector >> 16);
				scratchBuffer[4] = (byte) (sector >> 8);
				scratchBuffer[5] = (byte) sector;
				this.indexFile.setPosition(6 * id);
				this.indexFile.write(scratchBuffer, 0, 6, (byte) -107);
				int offset = 0;
				int chunkIndex = 0;

				while (offset < length) {
					int nextSector = 0;
					if (useIndex) {
						this.dataFile.setPosition(520 * sector);
						try {
							this.dataFile.readInternal(scratchBuffer, 0, 8, 1754252119);
						} catch (EOFException localEOFException) {
							return true;
						}
						int recId = (scratchBuffer[1] & 0xFF) + ((scratchBuffer[0] & 0xFF) << 8);
						int chunk = ((scratchBuffer[2] & 0xFF) << 8) + (scratchBuffer[3] & 0xFF);

						nextSector = ((scratchBuffer[5] & 0xFF) << 8) + ((scratchBuffer[4] & 0xFF) << 16)
								+ (scratchBuffer[6] & 0xFF);

						int magic = scratchBuffer[7] & 0xFF;
						if (recId != id || chunkIndex != chunk || this.storeId * -1108659737 != magic) {
							return false;
						}
						if (nextSector < 0 || nextSector > this.dataFile.getLength((byte) -9) / 520L) {
							return false;
						}
					}
					if (0 == nextSector) {
						useIndex = false;
						// For current sector 5 in a 2600-byte file, (2600+519)/520 = 5 equals the
						// sector about to be written, so 6 is used.
						nextSector = (int) ((this.dataFile.getLength((byte) -96) + 519L) / 520L);
						if (nextSector == 0) {
							nextSector++;
						}
						if (sector == nextSector) {
							nextSector++;
						}
					}
					if (length - offset <= 512) {
						nextSector = 0;
					}
					scratchBuffer[0] = (byte) (id >> 8);
					scratchBuffer[1] = (byte) id;
					scratchBuffer[2] = (byte) (chunkIndex >> 8);
					scratchBuffer[3] = (byte) chunkIndex;
					scratchBuffer[4] = (byte) (nextSector >> 16);
					scratchBuffer[5] = (byte) (nextSector >> 8);
					scratchBuffer[6] = (byte) nextSector;
					scratchBuffer[7] = (byte) (this.storeId * -1108659737L);
					this.dataFile.setPosition(sector * 520);
					this.dataFile.write(scratchBuffer, 0, 8, (byte) 6);
					int chunkSize = length - offset;
					if (chunkSize > 512) {
						chunkSize = 512;
					}
					this.dataFile.write(data, offset, chunkSize, (byte) -43);
					offset += chunkSize;
					sector = nextSector;
					chunkIndex++;
				}
				return true;
			} catch (IOException localIOException) {
				return false;
			}
		}
	}

	/**
	 * Performs the same chain read as readRecord. The length and first-sector checks are split but
	 * reject the same cases.
	 */
	public byte[] readEntry(int id) {
		synchronized (this.dataFile) {
			try {
				if (this.indexFile.getLength((byte) -71) < 6 * id + 6) {
					return null;
				}
				this.indexFile.setPosition(id * 6);
				this.indexFile.readInternal(scratchBuffer, 0, 6, -1376364428);
				int totalLen = (scratchBuffer[2] & 0xFF)
						+ (((scratchBuffer[0] & 0xFF) << 16)
								+ ((scratchBuffer[1] & 0xFF) << 8));

				int sector = ((scratchBuffer[3] & 0xFF) << 16)
						+ ((scratchBuffer[4] & 0xFF) << 8)
						+ (scratchBuffer[5] & 0xFF);
				// Checked before allocating, so the array is never larger than the configured
				// maximum.
				if ((totalLen < 0 || totalLen > this.maxEntries * -1479308561)) {
					return null;
				}
				if ((sector <= 0
						|| sector > this.dataFile.getLength((byte) -127) / 520L)) {
					return null;
				}

				byte[] data = new byte[totalLen];
				int bytesRead = 0;
				int seq = 0;

				while (bytesRead < totalLen) {

					// Reaching sector 0 before all bytes arrive means the chain is shorter than
					// the indexed length, and null is returned.
					if (sector == 0) {
						return null;
					}
					this.dataFile.setPosition(sector * 520);
					int chunkSize = totalLen - bytesRead;
					if (chunkSize > 512) {
						chunkSize = 512;
					}
					this.dataFile.readInternal(scratchBuffer, 0, 8 + chunkSize, -1648622070);
					int recId = (scratchBuffer[1] & 0xFF) + ((scratchBuffer[0] & 0xFF) << 8);
					int fileIndex = (scratchBuffer[3] & 0xFF) + ((scratchBuffer[2] & 0xFF) << 8);

					int nextSector = (scratchBuffer[6] & 0xFF)
							+ (((scratchBuffer[5] & 0xFF) << 8) + ((scratchBuffer[4] & 0xFF) << 16));

					int dataType = scratchBuffer[7] & 0xFF;
					if (recId != id || fileIndex != seq || dataType != this.storeId * -1108659737) {
						return null;
					}
					if (nextSector < 0 || nextSector > this.dataFile.getLength((byte) 2) / 520L) {
						return null;
					}
					for (int i = 0; i < chunkSize; i++) {
						data[bytesRead++] = scratchBuffer[i + 8];
					}
					sector = nextSector;
					seq++;
				}
				return data;
			} catch (IOException localIOException2) {
				return null;
			}
		}
	}

	/**
	 * Unpacks a container made of a type byte and a four-byte length. Type 0 means that many
	 * stored bytes follow and are copied out. Other types read a second four-byte value as the
	 * output size, then decode with BzipDecoder for type 1 or FileArchive.hasher.inflateChecked
	 * otherwise. Negative sizes end in a RuntimeException wrapped by ResourceIndex.wrapException.
	 * Unless dummy exceeds 2004795535, a non-negative first length makes the method throw
	 * IllegalStateException.
	 */
	static final byte[] decompress(byte[] data, int dummy) {
		try {
			PacketBuffer buffer = new PacketBuffer(data);
			int compressedLen = buffer.readUByteSimple(-1090202596);
			int uncompressedLen = buffer.readInt(-244681504);
			lengthCheck: {
				if (uncompressedLen >= 0) {
					if (dummy <= 2004795535) {
						throw new IllegalStateException();
					}
					// A nonzero FileArchive.decodeMode caps the lengths that are accepted.
					// Negative or over-cap lengths end in a RuntimeException.
					if (0 != FileArchive.decodeMode * 1619496377) {
						if (dummy <= 2004795535) {
							throw new IllegalStateException();
						}
						if (uncompressedLen > FileArchive.decodeMode * 1619496377) {
							if (dummy <= 2004795535) {
								throw new IllegalStateException();
							}
							break lengthCheck;
						}
					}
					// For type 0 the four-byte value is the stored byte count, and the bytes
					// follow directly.
					if (compressedLen == 0) {
						byte[] uncompressed = new byte[uncompressedLen];
						buffer.readBytesRaw(uncompressed, 0, uncompressedLen, -884576285);
						return uncompressed;
					}
					// For compressed types the first four-byte value is the compressed length, and
					// this value is the output size.
					int headerSize = buffer.readInt(-1243204704);
					sizeCheck: {
						if (headerSize >= 0) {
							if (dummy <= 2004795535) {
								throw new IllegalStateException();
							}
							if (0 != 1619496377 * FileArchive.decodeMode) {
								if (dummy <= 2004795535) {
									throw new IllegalStateException();
								}
								if (headerSize > FileArchive.decodeMode * 1619496377) {
									if (dummy <= 2004795535) {
										throw new IllegalStateException();
									}
									break sizeCheck;
								}
							}

							byte[] uncompressed = new byte[headerSize];
							if (compressedLen == 1) {
								if (dummy <= 2004795535) {
									throw new IllegalStateException();
								}
								// The offset 9 skips the type byte and both four-byte values.
								// uncompressedLen is passed as the compressed input length and
								// headerSize as the output length.
								BzipDecoder.decompress(uncompressed, headerSize, data, uncompressedLen, 9);
							} else {
								// Other types pass the buffer, now positioned after both lengths,
								// to the hasher's inflate routine.
								FileArchive.hasher.inflateChecked(buffer, uncompressed, 1950942620);
							}
							return uncompressed;
						}
					}
					// Reached when the output size is negative or above the nonzero cap.
					throw new RuntimeException();
				}
			}
			// Reached when the first length is negative or above the nonzero cap.
			throw new RuntimeException();
		} catch (RuntimeException localRuntimeException) {
			throw ResourceIndex.wrapException(localRuntimeException, "bt.f(" + ')');
		}
	}

	/**
	 * Keeps the id and the length limit in multiplied form; the methods above multiply them by
	 * other constants before use. The streams are stored as given, and dataFile also serves as the
	 * lock for every file method.
	 */
	public SectorStore(int storeId, BufferedSeekStream dataFile, BufferedSeekStream indexFile, int maxEntries) {
		try {
			this.dataFile = null;
			this.indexFile = null;
			this.maxEntries = -1778286440;
			this.storeId = storeId * -1107734057;
			this.dataFile = dataFile;
			this.indexFile = indexFile;
			this.maxEntries = 587392015 * maxEntries;
		} catch (RuntimeException localRuntimeException) {
			throw ResourceIndex.wrapException(localRuntimeException, "bt.<init>(" + ')');
		}
	}
}
