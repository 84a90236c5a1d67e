/*
 * Locates and opens the on-disk cache, and supplies two text helpers. initCache reads the OS name
 * and home directory from system properties and the environment. It then tries up to four
 * candidate directories from Actor.getCacheDirectory until one has files that all pass
 * GameMath.probeFile. Finally it opens the main data file, the idx255 reference file and one index
 * file per configured index into shared static fields. expandPlaceholders fills %1–%5 and %dns
 * markers in a string, isPrintableChar tests a character against the accepted set, and each
 * instance records a directory, a short index and a creation time.
 */
import java.io.File;
import java.io.IOException;

public class Game extends LinkNode {

	static SoundMixer2 sharedBuffer;
	static Player fileStore;
	 static final int MAX_FILES = 31;
	 String directory;
	short index;
	 static ResourceRequest lock;
	 int creationTime;
	public static final int MIN_LEVEL = 65;
	public static final int MAX_LEVEL_ALT = 47;

	/**
	 * The mode argument gates most steps. At 733 or below, the home-directory lookups throw inside
	 * their own try blocks and are ignored. A missing home directory or a missing cache directory
	 * then makes the method return before any file is opened, and a non-empty cache directory
	 * makes the file loop throw. Only RuntimeExceptions are wrapped by
	 * ResourceIndex.wrapException; an IOException from opening a file propagates as it is.
	 */
	public static void initCache(String rootPath, String subPath, int zoom, int instanceId, short mode) throws IOException {
		try {
			StringUtil.index = -83967483 * instanceId;
			CameraZoom.cacheId = zoom * 600535391;

			// Any exception while reading os.name leaves "Unknown" in place of the name.
			try {
				ResourceIndex.lastError = System.getProperty("os.name");
			} catch (Exception e) {
				ResourceIndex.lastError = "Unknown";
			}

			SystemInfo.osName = ResourceIndex.lastError.toLowerCase();

			try {
				ByteBlockWriter.label = System.getProperty("user.home");
				if (null != ByteBlockWriter.label) {
					if (mode <= 733) {
						throw new IllegalStateException();
					}

					ByteBlockWriter.label = ByteBlockWriter.label + "/";
				}
			} catch (Exception e) {
				;
			}

			// On Windows the USERPROFILE variable is used only when user.home gave nothing;
			// elsewhere HOME is used under the same condition. Any exception here is swallowed,
			// leaving label as it stood.
			try {
				if (SystemInfo.osName.startsWith("win")) {
					if (ByteBlockWriter.label == null) {
						ByteBlockWriter.label = System.getenv("USERPROFILE");
					}
				} else if (ByteBlockWriter.label == null) {
					if (mode <= 733) {
						throw new IllegalStateException();
					}

					ByteBlockWriter.label = System.getenv("HOME");
				}

				if (ByteBlockWriter.label != null) {
					if (mode <= 733) {
						throw new IllegalStateException();
					}

					ByteBlockWriter.label = ByteBlockWriter.label + "/";
				}
			} catch (Exception e) {
				;
			}

			// With mode above 733 and no home directory found, "~/" is used, so position 5 of
			// cacheLocations is never null.
			if (null == ByteBlockWriter.label) {
				if (mode <= 733) {
					return;
				}

				ByteBlockWriter.label = "~/";
			}

			CameraZoom.cacheLocations = new String[]{"c:/rscache/", "/rscache/", "c:/windows/", "c:/winnt/", "c:/", ByteBlockWriter.label, "/tmp/", ""};
			Platform.labels = new String[]{".jagex_cache_" + CameraZoom.cacheId * -254465377, ".file_store_" + -254465377 * CameraZoom.cacheId};
			// Each attempt asks Actor.getCacheDirectory for a candidate and creates it when
			// absent. A single file failing GameMath.probeFile moves on to the next attempt. An
			// empty directory is accepted at once, and a null listing stops the search. If all
			// four attempts fail, the fourth candidate stays in StringCodec.cacheFile and is used
			// anyway.
			attempts:
			for (int attempt = 0; attempt < 4; ++attempt) {
				StringCodec.cacheFile = Actor.getCacheDirectory(rootPath, subPath, attempt, 1911595091);
				if (!StringCodec.cacheFile.exists()) {
					if (mode <= 733) {
						return;
					}

					StringCodec.cacheFile.mkdirs();
				}

				File[] files = StringCodec.cacheFile.listFiles();
				if (files == null) {
					break;
				}

				File[] fileList = files;

				for (int i = 0; i < fileList.length; ++i) {
					if (mode <= 733) {
						throw new IllegalStateException();
					}

					File file = fileList[i];
					if (!GameMath.probeFile(file, false, 1720620971)) {
						continue attempts;
					}
				}
				break;
			}

			TextFormat.setCacheDirectory(StringCodec.cacheFile, (byte)125);
			Actor2.openRandomDataFile(-1660176357);
			// ActionSender receives 1048576000L as its third argument for the data file and
			// 1048576L for idx255 and each numbered index file.
			CameraZoom.dataFile = new BufferedSeekStream(new ActionSender(CacheSession.openCacheFile("main_file_cache.dat2"), "rw", 1048576000L), 5200, 0);
			CameraZoom.referenceIndexFile = new BufferedSeekStream(new ActionSender(CacheSession.openCacheFile("main_file_cache.idx255"), "rw", 1048576L), 6000, 0);
			// One file per index count derived from instanceId, named main_file_cache.idx0, idx1
			// and so on, and stored in CacheStore.indexFiles at the same position.
			CacheStore.indexFiles = new BufferedSeekStream[StringUtil.index * -1331971379];

			for (int index = 0; index < -1331971379 * StringUtil.index; ++index) {
				if (mode <= 733) {
					throw new IllegalStateException();
				}

				CacheStore.indexFiles[index] = new BufferedSeekStream(new ActionSender(CacheSession.openCacheFile("main_file_cache.idx" + index), "rw", 1048576L), 6000, 0);
			}

		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ag.x(" + ')');
		}
	}

	/**
	 * index is narrowed to short, so values outside -32768..32767 wrap; for example, 40000 is
	 * stored as -25536.
	 */
	Game(String directory, int index) {
		try {
			this.creationTime = (int)(Clock.now(1885926844) / 1000L) * 578212311;
			this.directory = directory;
			this.index = (short)index;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ag.<init>(" + ')');
		}
	}

	/**
	 * Replaces every %1 through %5, lowest number first, with BufferPool.evaluateScriptOps for
	 * argument argIndex - 1 on objectDef; results of 999999999 or more become "*". For example,
	 * "Level %1" with a value of 42 becomes "Level 42", since the two marker characters are cut.
	 * Text without % comes back unchanged. When text contains %, a guard of 1169120094 always ends
	 * in a wrapped IllegalStateException.
	 */
	static String expandPlaceholders(String text, SceneObjectDef objectDef, int guard) {
		try {
			if (text.indexOf("%") != -1) {
				int argIndex = 1;

				while (argIndex <= 5) {
					while (true) {
						int position = text.indexOf("%" + argIndex);
						if (position == -1) {
							++argIndex;
							break;
						}

						String prefix = text.substring(0, position);
						int value = BufferPool.evaluateScriptOps(objectDef, argIndex - 1, 1422029938);
						String replacement;
						if (value < 999999999) {
							if (guard == 1169120094) {
								throw new IllegalStateException();
							}

							replacement = Integer.toString(value);
						} else {
							replacement = "*";
						}

						text = prefix + replacement + text.substring(position + 2);
					}
				}

				while (true) {
					int dnsPosition = text.indexOf("%dns");
					if (dnsPosition == -1) {
						if (guard == 1169120094) {
							throw new IllegalStateException();
						}

						break;
					}

					String host = "";
					if (GameUtils.cacheOverride != null) {
						if (guard == 1169120094) {
							throw new IllegalStateException();
						}

						int address = GameUtils.cacheOverride.argument;
						host = (address >> 24 & 255) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
						if (GameUtils.cacheOverride.result != null) {
							if (guard == 1169120094) {
								throw new IllegalStateException();
							}

							host = (String)GameUtils.cacheOverride.result;
						}
					}

					text = text.substring(0, dnsPosition) + host + text.substring(dnsPosition + 4);
				}
			}

			return text;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ag.cq(" + ')');
		}
	}

	/**
	 * Accepts 32..126 and 160..255, and outside those ranges only the code points 8364, 338, 8212,
	 * 339 and 376; every other character gives false. Outside the two ranges, a guard other than
	 * -327570532 throws before any answer. The 160..255 range also reaches the guard check in the
	 * else branch.
	 */
	public static boolean isPrintableChar(char c, int guard) {
		try {
			if ((c < ' ' || c > '~') && (c < 160 || c > 255)) {
				if (guard != -327570532) {
					throw new IllegalStateException();
				} else if (8364 == c) {
					return true;
				} else if (c != 338 && c != 8212) {
					if (guard != -327570532) {
						throw new IllegalStateException();
					} else if (c != 339 && c != 376) {
						return false;
					} else if (guard != -327570532) {
						throw new IllegalStateException();
					} else {
						return true;
					}
				} else {
					if (guard != -327570532) {
						throw new IllegalStateException();
					}

					return true;
				}
			} else {
				// printable ASCII is accepted without checking the guard
				if ((c < ' ' || c > '~') && guard != -327570532) {
					throw new IllegalStateException();
				}

				return true;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "ag.s(" + ')');
		}
	}

}
