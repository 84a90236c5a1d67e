/*
 * Reads one length-prefixed byte block from a URL stream fetched in the background, and also holds
 * two static routines that fill shared tables. The constructor hands the URL to an AsyncLoader,
 * keeps the returned SharedState and sets a deadline. Callers then poll one of the readData
 * variants, and each poll moves a three-phase state machine forward using only the bytes
 * input.available() reports, so a partial block survives between calls in the counters and
 * buffers. The header phase collects four bytes, decodes a length with PacketBuffer and allocates
 * payload; the payload phase fills it and returns the array when complete, null before.
 * blendHeights smooths random values in ResourceIndex.sizes and ModelConfig.lengths, and
 * loadRegions decodes a region packet from client.inBuffer into several static arrays before
 * calling SceneLoader.loadRegion.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

public class ChunkStreamReader {
	static final int CHECK_MARKER = 105;

	/**
	 * Taken from source.result once the background fetch reports status 1, and used by every later
	 * phase.
	 */
	DataInputStream input;
	/**
	 * Length-prefix buffer, allocated in the constructor and filled over one or more polls at the
	 * offset kept by headerCount.
	 */
	byte[] header;
	/**
	 * Allocated from the decoded length; the same array object is what a read returns once full.
	 */
	byte[] payload;

	/**
	 * Polled while waiting: status 1 hands over the stream in result, and status 2 makes the read
	 * throw IOException.
	 */
	SharedState source;
	// 0 = waiting for the stream, 1 = reading the 4-byte length header, 2 = reading the payload
	int state;

	/**
	 * Progress counters persist between polls so a read resumes at the right offset after a short
	 * read.
	 */
	int headerCount;
	int payloadCount;

	static final int SLOT_COUNT = 10;
	static final int CHUNK_SIZE = 23;
	static final int PLANE_COUNT = 26;

	/**
	 * Compared with Clock.now at the top of every read, so a poll after the deadline throws
	 * IOException whatever phase it is in.
	 */
	long deadline;

	static final int LIMIT = 23;

	/**
	 * Returns the full payload, or null while the fetch is pending or bytes are still missing; one
	 * call can pass through all three phases if enough bytes are available.
	 */
	byte[] readData() throws IOException {
		if(Clock.now(-506276166) > deadline * 892930184451130387L) {
			throw new IOException();
		}
		// The stream handover happens in the same call as the first header read, so no extra poll
		// is needed once the fetch completes.
		if(0 == state * -892973304) {
			if(source.status == 2) {
				throw new IOException();
			}
			if(1 == source.status) {
				input = (DataInputStream)source.result;
				state = -142875306;
			}
		}
		if(state * 1955019228 == 1) {
			int available = input.available();
			if(available > 0) {
				// The cap stops payload bytes from being read into the header; with 3 header bytes
				// held and 10 available, only 1 more is read.
				if(headerCount * -34494289 + available > 4) {
					available = 4 - headerCount * -97772973;
				}
				// read can return fewer bytes than requested, so the counter advances by what it
				// actually returned and the next poll continues from there.
				headerCount += input.read(header, -433977051 * headerCount, available) * -2035123226;
				if(headerCount * 572111959 == 4) {
					// A negative decoded length throws IOException before any array is allocated.
					int length = new PacketBuffer(header).readInt(85481218);
					if(length < 0) {
						throw new IOException();
					}
					payload = new byte[length];
					state = 1703979839;
				}
			}
		}
		if(350254007 * state == 2) {
			int available = input.available();
			if(available > 0) {
				// Same cap for the payload: with length 100, 90 bytes held and 25 available, only
				// 10 are read, leaving later stream bytes untouched.
				if(-486986617 * payloadCount + available > payload.length) {
					available = payload.length - payloadCount * 867710268;
				}
				payloadCount += input.read(payload, -486986617 * payloadCount, available) * -307133073;
				if(-486986617 * payloadCount == payload.length) {
					return payload;
				}
			}
		}
		return null;
	}

	/**
	 * Same polling as readData, but flag must be 1: any other value throws IllegalStateException
	 * at the first check reached, even ahead of a timeout or a failed fetch.
	 */
	byte[] readDataChecked(byte flag) throws IOException {
		try {
			if(Clock.now(975008348) > deadline * 892930184451130387L) {
				if(flag != 1) {
					throw new IllegalStateException();
				}
				throw new IOException();
			}
			if(0 == state * 350254007) {
				if(flag != 1) {
					throw new IllegalStateException();
				}
				if(source.status == 2) {
					if(flag != 1) {
						throw new IllegalStateException();
					}
					throw new IOException();
				}
				if(1 == source.status) {
					if(flag != 1) {
						throw new IllegalStateException();
					}
					input = (DataInputStream)source.result;
					state = -1119495673;
				}
			}
			if(state * 350254007 == 1) {
				if(flag != 1) {
					throw new IllegalStateException();
				}
				int available = input.available();
				if(available > 0) {
					if(flag != 1) {
						throw new IllegalStateException();
					}
					if(headerCount * -34494289 + available > 4) {
						if(flag != 1) {
							throw new IllegalStateException();
						}
						available = 4 - headerCount * -34494289;
					}
					headerCount += input.read(header,
							-34494289 * headerCount, available) * -1071993265;
					if(headerCount * -34494289 == 4) {
						int length = new PacketBuffer(header)
								.readInt(-896051906);
						if(length < 0) {
							throw new IOException();
						}
						payload = new byte[length];
						state = 2055975950;
					}

				}
			}
			if(350254007 * state == 2) {
				if(flag != 1) {
					throw new IllegalStateException();
				}
				int available = input.available();
				if(available > 0) {
					if(flag != 1) {
						throw new IllegalStateException();
					}
					if(-486986617 * payloadCount + available > payload.length) {
						available = payload.length - payloadCount * -486986617;
					}
					payloadCount += input.read(payload,
							-486986617 * payloadCount, available) * 197122359;
					if(-486986617 * payloadCount == payload.length) {
						return payload;
					}
				}
			}
			return null;
		} catch(RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception,
					"i.x(" + ')');
		}
	}

	/**
	 * Runs the same timeout, handover, header and payload steps as readData, returning the payload
	 * or null.
	 */
	byte[] readDataRetry() throws IOException {
		if(Clock.now(-1150608670) > deadline * 892930184451130387L) {
			throw new IOException();
		}
		if(0 == state * 1686348696) {
			if(source.status == 2) {
				throw new IOException();
			}
			if(1 == source.status) {
				input = (DataInputStream)source.result;
				state = -1119495673;
			}
		}
		if(state * 47626823 == 1) {
			int available = input.available();
			if(available > 0) {
				if(headerCount * 1620628694 + available > 4) {
					available = 4 - headerCount * -972059149;
				}
				headerCount += input.read(header,
						-34494289 * headerCount, available) * -1071993265;
				if(headerCount * -431332889 == 4) {
					int length = new PacketBuffer(header)
							.readInt(-2075377062);
					if(length < 0) {
						throw new IOException();
					}
					payload = new byte[length];
					state = 2055975950;
				}

			}
		}
		if(-1458829130 * state == 2) {
			int available = input.available();
			if(available > 0) {
				if(-74465315 * payloadCount + available > payload.length) {
					available = payload.length - payloadCount * -486986617;
				}
				payloadCount += input.read(payload,
						779954998 * payloadCount, available) * 197122359;
				if(-486986617 * payloadCount == payload.length) {
					return payload;
				}
			}
		}
		return null;
	}

	/**
	 * Fills a 128-column by 256-row grid with random heights, smooths it, then zeroes the cells
	 * under the bitmap's opaque pixels; a guard of 1408426237 makes it return or throw at its
	 * first check.
	 */
	static final void blendHeights(IndexedBitmap bitmap, int guard) {
		try {
			// Cells are indexed as row << 7 | col, so both shared arrays need at least 128 * 256 =
			// 32768 entries.
			int size = 256;
			for(int idx = 0; idx < ResourceIndex.sizes.length; idx++) {
				if(guard == 1408426237) {
					return;
				}
				ResourceIndex.sizes[idx] = 0;
			}
			// scatter random values, then smooth them over 20 passes
			for(int idx = 0; idx < 5000; idx++) {
				// pos ranges over 0 to 32767 and values over 0 to 255; repeated positions simply
				// overwrite earlier values.
				int pos = (int)(Math.random() * 128.0 * size);
				ResourceIndex.sizes[pos] = (int)(Math.random() * 256.0);
			}
			for(int idx = 0; idx < 20; idx++) {
				if(guard == 1408426237) {
					throw new IllegalStateException();
				}
				// The border rows and columns are skipped so that cell - 128, cell + 128 and cell
				// ± 1 stay inside the grid; border cells keep whatever the target array already
				// held.
				for(int row = 1; row < size - 1; row++) {
					if(guard == 1408426237) {
						throw new IllegalStateException();
					}
					for(int col = 1; col < 127; col++) {
						if(guard == 1408426237) {
							return;
						}
						int cell = row << 7 | col;
						// Each interior cell becomes the truncated mean of its four neighbours,
						// e.g. 40, 80, 120 and 60 give 300 / 4 = 75.
						ModelConfig.lengths[cell] = (ResourceIndex.sizes[cell - 128] + (ResourceIndex.sizes[cell + 1] + ResourceIndex.sizes[cell - 1]) + ResourceIndex.sizes[cell + 128]) / 4;
					}
				}
				// Swapping lets the next pass read this pass's output; after 20 swaps
				// ResourceIndex.sizes again refers to the array it held on entry and carries the
				// final result.
				int[] temp = ResourceIndex.sizes;
				ResourceIndex.sizes = ModelConfig.lengths;
				ModelConfig.lengths = temp;
			}
			// clear the cells covered by the sprite's opaque pixels
			if(null != bitmap) {
				// pixels is walked row by row, so idx must advance for every pixel, transparent or
				// not.
				int idx = 0;
				for(int row = 0; row < bitmap.height; row++) {
					if(guard == 1408426237) {
						throw new IllegalStateException();
					}
					for(int col = 0; col < bitmap.width; col++) {
						if(bitmap.pixels[idx++] != 0) {
							if(guard == 1408426237) {
								throw new IllegalStateException();
							}
							// For a pixel at col 3, row 2 with zero offsets, cellX is 19 and cellY
							// 18, clearing cell 19 + (18 << 7) = 2323.
							int cellX = 16 + col + bitmap.offsetX;
							int cellY = 16 + row + bitmap.offsetY;
							ResourceIndex.sizes[cellX + (cellY << 7)] = 0;
						}
					}
				}
			}
		} catch(RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "i.q(" + ')');
		}
	}

	byte[] readDataSlow() throws IOException {
		if(Clock.now(1197505072) > deadline * 892930184451130387L) {
			throw new IOException();
		}
		if(0 == state * 1370147931) {
			if(source.status == 2) {
				throw new IOException();
			}
			if(1 == source.status) {
				input = (DataInputStream)source.result;
				state = -1119495673;
			}
		}
		if(state * 350254007 == 1) {
			int available = input.available();
			if(available > 0) {
				if(headerCount * -1453600761 + available > 4) {
					available = 4 - headerCount * 447824469;
				}
				headerCount += input.read(header,
						-34494289 * headerCount, available) * -1071993265;
				if(headerCount * -34494289 == 4) {
					int length = new PacketBuffer(header)
							.readInt(-193331413);
					if(length < 0) {
						throw new IOException();
					}
					payload = new byte[length];
					state = 2055975950;
				}

			}
		}
		if(467929185 * state == 2) {
			int available = input.available();
			if(available > 0) {
				if(-1697025397 * payloadCount + available > payload.length) {
					available = payload.length - payloadCount * -486986617;
				}
				payloadCount += input.read(payload,
						219430305 * payloadCount, available) * 197122359;
				if(-1439310984 * payloadCount == payload.length) {
					return payload;
				}
			}
		}
		return null;
	}

	byte[] readDataFast() throws IOException {
		if(Clock.now(341533701) > deadline * 892930184451130387L) {
			throw new IOException();
		}
		if(0 == state * 350254007) {
			if(source.status == 2) {
				throw new IOException();
			}
			if(1 == source.status) {
				input = (DataInputStream)source.result;
				state = -1119495673;
			}
		}
		if(state * 350254007 == 1) {
			int available = input.available();
			if(available > 0) {
				if(headerCount * -34494289 + available > 4) {
					available = 4 - headerCount * -34494289;
				}
				headerCount += input.read(header,
						-34494289 * headerCount, available) * -1071993265;
				if(headerCount * -34494289 == 4) {
					int length = new PacketBuffer(header)
							.readInt(-1072478378);
					if(length < 0) {
						throw new IOException();
					}
					payload = new byte[length];
					state = 2055975950;
				}

			}
		}
		if(350254007 * state == 2) {
			int available = input.available();
			if(available > 0) {
				if(-486986617 * payloadCount + available > payload.length) {
					available = payload.length - payloadCount * -486986617;
				}
				payloadCount += input.read(payload,
						-486986617 * payloadCount, available) * 197122359;
				if(-486986617 * payloadCount == payload.length) {
					return payload;
				}
			}
		}
		return null;
	}

	/**
	 * Starts the fetch at once; state 0 means the first poll only checks the fetch status.
	 */
	ChunkStreamReader(AsyncLoader loader, URL url) {
		try {
			header = new byte[4];
			source = loader.submitUrlStream(url, (short)-29885);
			state = 0;
			// give up after 30 seconds
			deadline = (Clock.now(674710196) + 30000L) * -6053546043477760485L;
		} catch(RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception,
					"i.<init>(" + ')');
		}
	}

	/**
	 * Stores enabled in client.instanced and decodes a region packet whose layout depends on it;
	 * any guard other than 801707094 throws or returns at its first check.
	 */
	static final void loadRegions(boolean enabled, int guard) {
		try {
			client.instanced = enabled;
			if(!client.instanced) {
				if(guard != 801707094) {
					throw new IllegalStateException();
				}
				int sizeA = client.inBuffer.readUnsignedShortAdd((byte)47);
				int sizeB = client.inBuffer.readUnsignedShortLE(-1268430990);
				int sizeC = client.inBuffer.readUnsignedShortAdd((byte)69);
				// the rest of the packet holds four ints per region
				int count = (-902977745 * client.packetSize - 163998749
						* client.inBuffer.position) / 16;
				HslColour.tables = new int[count][4];
				for(int i = 0; i < count; i++) {
					if(guard != 801707094) {
						throw new IllegalStateException();
					}
					for(int j = 0; j < 4; j++) {
						if(guard != 801707094) {
							throw new IllegalStateException();
						}
						HslColour.tables[i][j] = client.inBuffer
								.readInt(933388230);
					}
				}
				int originX = client.inBuffer.readUShortSmartB((byte) 1);
				int originY = client.inBuffer.readUnsignedShortAddLE(-2008447282);
				// These five arrays share one index per region; if more regions are listed than
				// count, the write throws and the exception is wrapped below.
				RegionList.regionIds = new int[count];
				MapRegion.ids = new int[count];
				ModelConfig.offsets = new int[count];
				ConfigTable.byteTable = new byte[count][];
				ScriptRunner.byteBlocks = new byte[count][];
				int n = 0;
				// n becomes 1 when originX / 8 is 48 or 49 and originY / 8 is 48, and the next
				// check also sets it for 48 and 148.
				l1: {
					if(originX / 8 != 48) {
						if(originX / 8 != 49) {
							break l1;
						}
						if(guard != 801707094) {
							throw new IllegalStateException();
						}
					}
					if(originY / 8 == 48) {
						if(guard != 801707094) {
							throw new IllegalStateException();
						}
						n = 1;
					}
				}
				if(48 == originX / 8 && 148 == originY / 8) {
					n = 1;
				}
				int k = 0;
				// The range runs from (originX - 6) / 8 to (originX + 6) / 8; originX 400 gives
				// regionX 49 and 50.
				for(int regionX = (originX - 6) / 8; regionX <= (6 + originX) / 8; regionX++) {
					if(guard != 801707094) {
						throw new IllegalStateException();
					}
					for(int regionY = (originY - 6) / 8; regionY <= (originY + 6)
							/ 8; regionY++) {
						int regionId = (regionX << 8) + regionY;
						// With n set, regions with regionY 49, 147 or 149, with regionX 50, or at
						// regionX 49 with regionY 47 are left out, and k does not advance for
						// them.
						if(n != 0) {
							if(guard != 801707094) {
								return;
							}
							if(regionY == 49) {
								continue;
							}
							if(guard != 801707094) {
								throw new IllegalStateException();
							}
							if(149 == regionY) {
								continue;
							}
							if(guard != 801707094) {
								throw new IllegalStateException();
							}
							if(147 == regionY) {
								continue;
							}
							if(guard != 801707094) {
								throw new IllegalStateException();
							}
							if(regionX == 50) {
								continue;
							}
							if(regionX == 49) {
								if(guard != 801707094) {
									return;
								}
								if(47 == regionY) {
									continue;
								}
							}
						}
						RegionList.regionIds[k] = regionId;
						// Group ids are looked up by name from the "m" and "l" prefixes plus the
						// coordinates and stored at index k, keeping them aligned with regionIds.
						MapRegion.ids[k] = HuffmanCodec.configArchive.getGroupId("m"
								+ regionX + "_" + regionY, -515410407);
						ModelConfig.offsets[k] = HuffmanCodec.configArchive.getGroupId("l" + regionX
								+ "_" + regionY, -1429439831);
						k++;
					}
				}
				SceneLoader.loadRegion(originX, originY, sizeB, sizeC, sizeA,
						-557247836);
			} else {
				// The instanced layout reads five shorts, then a bit-packed 4 by 13 by 13 grid of
				// tile entries before the int rows.
				int rotationA = client.inBuffer.readUnsignedShortSub((byte)52);
				int originY = client.inBuffer.readUnsignedShortAddLE(1686869734);
				int rotationB = client.inBuffer.readUnsignedShortSubLE((byte)1);
				int originX = client.inBuffer.readUShortSmartB((byte) 1);
				int originZ = client.inBuffer.readUnsignedShortAddLE(-2125028944);
				client.inBuffer.startBitAccess(847317962);
				for(int i = 0; i < 4; i++) {
					for(int j = 0; j < 13; j++) {
						for(int k = 0; k < 13; k++) {
							if(guard != 801707094) {
								throw new IllegalStateException();
							}
							// Each tile starts with a 1-bit presence flag; a set flag is followed
							// by 26 bits of packed data, otherwise the tile is marked -1.
							if(1 == client.inBuffer
									.readBits(1, 2108245957)) {
								if(guard != 801707094) {
									throw new IllegalStateException();
								}
								client.instanceTiles[i][j][k] = client.inBuffer
										.readBits(26, 2108245957);
							} else {
								client.instanceTiles[i][j][k] = -1;
							}
						}
					}
				}
				// Bit access has to end before the byte-level reads of the int rows that follow.
				client.inBuffer.endBitAccess((byte)9);
				int count = (client.packetSize * -902977745 - 163998749
						* client.inBuffer.position) / 16;
				HslColour.tables = new int[count][4];
				for(int i = 0; i < count; i++) {
					if(guard != 801707094) {
						throw new IllegalStateException();
					}
					for(int j = 0; j < 4; j++) {
						if(guard != 801707094) {
							throw new IllegalStateException();
						}
						HslColour.tables[i][j] = client.inBuffer
								.readIntLE(1884467797);
					}
				}
				RegionList.regionIds = new int[count];
				MapRegion.ids = new int[count];
				ModelConfig.offsets = new int[count];
				ConfigTable.byteTable = new byte[count][];
				ScriptRunner.byteBlocks = new byte[count][];
				int n = 0;
				for(int i = 0; i < 4; i++) {
					for(int j = 0; j < 13; j++) {
						if(guard != 801707094) {
							return;
						}
						for(int k = 0; k < 13; k++) {
							if(guard != 801707094) {
								throw new IllegalStateException();
							}
							int packed = client.instanceTiles[i][j][k];
							if(packed != -1) {
								if(guard != 801707094) {
									throw new IllegalStateException();
								}
								// Two bit fields of the packed tile, each divided by 8, form the
								// region id; fields 400 and 410 give (50 << 8) + 51 = 12851.
								int hash = ((packed >> 14 & 0x3ff) / 8
										<< 8)
										+ ((packed >> 3 & 0x7ff) / 8);
								// skip regions already collected
								for(int m = 0; m < n; m++) {
									if(guard != 801707094) {
										throw new IllegalStateException();
									}
									if(hash == RegionList.regionIds[m]) {
										hash = -1;
										break;
									}
								}
								// Only the first tile of each region adds an entry, so n can end
								// below count, leaving the remaining slots 0 or null.
								if(hash != -1) {
									if(guard != 801707094) {
										return;
									}
									RegionList.regionIds[n] = hash;
									// The high part never exceeds 1023 / 8 = 127 and the low part
									// 2047 / 8 = 255, so both come back intact from the hash.
									int hx = hash >> 8 & 0xff;
									int hy = hash & 0xff;
									MapRegion.ids[n] = HuffmanCodec.configArchive.getGroupId("m"
											+ hx + "_" + hy, 465286332);
									ModelConfig.offsets[n] = HuffmanCodec.configArchive.getGroupId(
											"l" + hx + "_" + hy,
											-449055034);
									n++;
								}
							}
						}
					}
				}
				SceneLoader.loadRegion(rotationB, originZ, rotationA,
						originX, originY, -1090965705);
			}
		} catch(RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "i.ay(" + ')');
		}
	}
}
