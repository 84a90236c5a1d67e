/*
 * Holds a table read from a byte array and carries two static routines that work on global client
 * state. The constructor reads a count, one value per slot, one length per slot, and then each
 * slot's list of bytes into values and entries. writeFilePaths puts one or two file paths into a
 * small packet and writes it to the cache file. setGameState moves client.gameState to a new
 * state, resetting login counters and closing or clearing caches. The first time it moves into
 * state 5, 10 or 20, it also loads and draws the title screen assets before storing the state.
 */
import java.awt.Canvas;
import java.io.File;
import java.io.IOException;

public class ByteBlockWriter extends ListNode {

	static ResourceRequest cache;
	int size;
	/**
	 * One value per slot, filled by the constructor from the bytes that follow the count.
	 */
	int[] values;
	/**
	 * One inner array per slot; the length of each inner array comes from that slot's own length
	 * byte.
	 */
	int[][] entries;
	static final int bufferSize = 32768;
	public static final int tagA = 123;
	public static final int tagB = 153;
	static String label;
	int index;
	public static final int tagC = 38;
	public static final int tagD = 243;
	static final int tagE = 38;

	/**
	 * Writes a marker byte 3, then a flag that is 1 when file2 is given and 0 otherwise, then the
	 * path of file and, if present, the path of file2 as UTF-8 strings. When file2 is given and n
	 * is 128 or more, it returns before anything is sent, and the finally block still closes the
	 * sender. An IOException is printed and swallowed, so callers get no sign of failure.
	 */
	static void writeFilePaths(final File file, final File file2, final short n) {
		try {
			try {
				final ActionSender sender = new ActionSender(CameraZoom.cacheFile, "rw", 10000L);
				try {
				final PacketBuffer buffer = new PacketBuffer(500);
				buffer.writeByte(3, (byte) 12);
				int n2;
				if (file2 != null) {
					if (n >= 128) {
						return;
					}
					n2 = 1;
				} else {
					n2 = 0;
				}
				buffer.writeByte(n2, (byte) 36);
				buffer.writeUtf8(file.getPath(), (byte) -88);
				if (file2 != null) {
					if (n >= 128) {
						return;
					}
					buffer.writeUtf8(file2.getPath(), (byte) 15);
				}
				// Only the bytes written so far, up to the buffer position, go to the file.
				sender.write(buffer.data, 0, buffer.position * 163998749, (byte) -41);
				} finally {
					sender.close((byte) -12);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dk.k(" + ')');
		}
	}

	/**
	 * Switching to the current state does nothing. Leaving state 0 first resets the SincResampler
	 * caches. States 20 and 40 zero the login step, load phase and retry count, and any other
	 * state closes and drops SincResampler.cacheHolder. A state outside 5, 10 and 20 only clears
	 * caches and is stored. Those three states fall through to the title screen setup.
	 */
	static void setGameState(final int new_state, final byte b) {
		try {
			if (new_state == 70031595 * client.gameState) {
				if (b != 62) {
					throw new IllegalStateException();
				}
				return;
			} else {
				if (0 == 70031595 * client.gameState) {
					if (b != 62) {
						throw new IllegalStateException();
					}
					SincResampler.resetCaches(-490170426);
				}
				if (20 != new_state) {
					if (40 == new_state) {
						if (b != 62) {
							return;
						}
						client.loginStep = 0;
						client.loadPhase = 0;
						client.loginRetries = 0;
					}
				} else {
					client.loginStep = 0;
					client.loadPhase = 0;
					client.loginRetries = 0;
				}
				if (new_state != 20) {
					if (b != 62) {
						return;
					}
					if (40 != new_state) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						if (SincResampler.cacheHolder != null) {
							SincResampler.cacheHolder.close(-252652363);
							SincResampler.cacheHolder = null;
						}
					}
				}
				// This test reads the old state, because gameState has not changed yet, so leaving
				// state 25 resets the language and login timing fields.
				if (client.gameState * 70031595 == 25) {
					if (b != 62) {
						throw new IllegalStateException();
					}
					client.language = 0;
					client.loginTicks = 0;
					client.loginWait = -358729927;
					client.loginRetry = 0;
					client.loginBackoff = -786247613;
				}
				if (5 != new_state) {
					if (b != 62) {
						throw new IllegalStateException();
					}
					if (new_state != 10) {
						if (b != 62) {
							return;
						}
						if (20 != new_state) {
							BufferedSeekStream.clearCaches((byte) 102);
							client.gameState = new_state * -1497018429;
							return;
						}
						if (b != 62) {
							throw new IllegalStateException();
						}
					}
				}
				final Canvas ch = AppCanvas.canvas;
				final FileArchive archive = TitleArchives.titleArchive;
				final ResourceRequest cache = WindowSupport.sharedState;
				// titleReady stays true after the first load, so later moves into 5, 10 or 20 skip
				// the asset load and only store the new state.
				if (GameState.titleReady) {
					if (b != 62) {
						throw new IllegalStateException();
					}
				} else {
					DrawingUtils.prepare();
					// The background comes from title.jpg in the title archive. Its sprite, the
					// logo, title box, buttons, runes and mute icons then come from the shared
					// sprite cache.
					final byte[] archivedData = archive.getFileByName("title.jpg", "", -1001043696);
					GameState.titleImage = new CacheModel(archivedData, ch);
					ResourceEntry.loader = GameState.titleImage.getSprite();
					GameUtils.cacheState = LoaderUtils.loadSpriteInfo(cache, "logo", "", 1318628177);
					GameState.titleBox = LoaderUtils.loadSpriteInfo(cache, "titlebox", "", 1698066205);
					GameState.titleButton = LoaderUtils.loadSpriteInfo(cache, "titlebutton", "", 2072447907);
					GameState.runes = ModelLoader2.loadInfoArrayByName(cache, "runes", "");
					GameState.titleMute = HslColour.findSprites(cache, "title_mute", "", 220925843);
					// Each of the three 256-entry tables is built as four 64-entry bands. For
					// example, colorTable[63] = 262144 * 63 = 16515072 and colorTable[64] =
					// 16711680, and the last band is 16777215 throughout.
					HuffmanCodec.colorTable = new int[256];
					for (int i = 0; i < 64; ++i) {
						HuffmanCodec.colorTable[i] = 262144 * i;
					}
					for (int j = 0; j < 64; ++j) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						HuffmanCodec.colorTable[j + 64] = 1024 * j + 16711680;
					}
					for (int k = 0; k < 64; ++k) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						HuffmanCodec.colorTable[128 + k] = 16776960 + k * 4;
					}
					for (int l = 0; l < 64; ++l) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						HuffmanCodec.colorTable[l + 192] = 16777215;
					}
					// Same band layout: indexTable[64 + n2] starts at 65280 and rises by 4, and
					// indexTable[128 + n3] starts at 65535 and rises by 262144.
					DefinitionLoader.indexTable = new int[256];
					for (int n = 0; n < 64; ++n) {
						DefinitionLoader.indexTable[n] = n * 1024;
					}
					for (int n2 = 0; n2 < 64; ++n2) {
						DefinitionLoader.indexTable[n2 + 64] = 4 * n2 + 65280;
					}
					for (int n3 = 0; n3 < 64; ++n3) {
						DefinitionLoader.indexTable[128 + n3] = 65535 + 262144 * n3;
					}
					for (int n4 = 0; n4 < 64; ++n4) {
						DefinitionLoader.indexTable[192 + n4] = 16777215;
					}
					ChannelSound.gradient = new int[256];
					for (int i2 = 0; i2 < 64; ++i2) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						ChannelSound.gradient[i2] = i2 * 4;
					}
					for (int i3 = 0; i3 < 64; ++i3) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						ChannelSound.gradient[64 + i3] = 255 + i3 * 262144;
					}
					for (int i4 = 0; i4 < 64; ++i4) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						ChannelSound.gradient[i4 + 128] = i4 * 1024 + 16711935;
					}
					for (int i5 = 0; i5 < 64; ++i5) {
						ChannelSound.gradient[i5 + 192] = 16777215;
					}
					// Work arrays for the title screen; the four 32768-int buffers are the same
					// size as the class constant bufferSize.
					ClientBootstrap.entityIds = new int[256];
					ResourceIndex.sizes = new int[32768];
					ModelConfig.lengths = new int[32768];
					ChunkStreamReader.blendHeights(null, -1165663458);
					GameState.flameBuffer = new int[32768];
					CameraZoom.blurBuffer = new int[32768];
					GameState.menuIndex = 0;
					GameState.statusLine = "";
					GameState.hintLine = "";
					GameState.sceneReady = false;
					// skipMain (no title music) is true only when the music volume is zero.
					if (0 != client.musicVolume * 1400592053) {
						GameState.skipMain = false;
					} else {
						GameState.skipMain = true;
					}
					if (!GameState.skipMain) {
						if (b != 62) {
							throw new IllegalStateException();
						}
						// With music on, the track named scape main is looked up by group and
						// child and passed to EntityDefinition.configure; with music off,
						// BlobCodec.resetStatics runs instead.
						final FileArchive gameArchive = client.musicArchive;
						final int groupId = gameArchive.getGroupId("scape main", 461880000);
						final int childIdByName = gameArchive.getChildIdByName(groupId, "", -1291100581);
						EntityDefinition.configure(2, gameArchive, groupId, childIdByName, 255, false, (byte) -21);
					} else {
						BlobCodec.resetStatics(2, 1634532294);
					}
					if (null == ResourcePump.connection) {
						if (b != 62) {
							return;
						}
					} else {
						try {
							// A 4-byte message, byte 3 followed by a zero written with
							// writeMedium, goes to the open connection. On IOException the
							// connection is closed with any close error ignored, failCount is
							// adjusted and connection is cleared, so later code sees no
							// connection.
							final PacketBuffer buffer = new PacketBuffer(4);
							buffer.writeByte(3, (byte) -89);
							buffer.writeMedium(0, (short) 6621);
							ResourcePump.connection.write(buffer.data, 0, 4, (byte) -24);
						} catch (IOException ex) {
							try {
								ResourcePump.connection.close(-1099436628);
							} catch (Exception ex2) {
							}
							ResourcePump.failCount -= 1372463089;
							ResourcePump.connection = null;
						}
					}
					// The background is drawn at 0,0 and its sprite at x 382. The logo is centred
					// on x 382 at y 18 by subtracting half its width.
					GameState.titleReady = true;
					GameState.titleImage.draw(0, 0);
					ResourceEntry.loader.draw(382, 0);
					GameUtils.cacheState.drawClippedAt(382 - GameUtils.cacheState.width / 2, 18);
				}
				// The state is stored only after setup finishes, so an exception during loading
				// leaves gameState unchanged.
				client.gameState = new_state * -1497018429;
			}
		} catch (RuntimeException ex3) {
			throw ResourceIndex.wrapException(ex3, "dk.l(" + ')');
		}
	}

	/**
	 * index is stored scaled by its multiplier, and each field is one byte read through
	 * readUByteSimple. For example, the bytes 2, 7, 9, 1, 2, 5, 6, 8 give size 2, values {7, 9},
	 * entries[0] = {5} and entries[1] = {6, 8}.
	 */
	ByteBlockWriter(final int index, final byte[] array) {
		try {
			this.index = -1716188351 * index;
			final PacketBuffer buffer = new PacketBuffer(array);
			size = buffer.readUByteSimple(1457228984) * -312003259;
			values = new int[size * -105572979];
			entries = new int[-105572979 * size][];
			for (int i = 0; i < -105572979 * size; ++i) {
				values[i] = buffer.readUByteSimple(-1209614779);
			}
			for (int j = 0; j < size * -105572979; ++j) {
				entries[j] = new int[buffer.readUByteSimple(444280984)];
			}
			for (int k = 0; k < -105572979 * size; ++k) {
				for (int l = 0; l < entries[k].length; ++l) {
					entries[k][l] = buffer.readUByteSimple(813163799);
				}
			}
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dk.<init>(" + ')');
		}
	}
}
