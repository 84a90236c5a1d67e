/**
 * Holds static client routines that act on other classes' static state: emptying definition caches
 * and archive stores in a fixed order, encoding a character range into bytes, placing the camera
 * by rotating a fixed-length offset around a target, and blocking once on a worker monitor. Each
 * catches RuntimeException and throws what ResourceIndex.wrapException returns for it and a short
 * tag.
 */
public class ClientBootstrap {

	static int id;
	public static final int PLAYER_SLOT = 145;
	static ResourceRequest playerRef;
	static IndexedBitmap[] entityList;
	static int[] entityIds;
	static final int ACTION_A = 52;
	public static final int ACTION_B = 114;
	public static final int ACTION_C = 213;
	boolean active;
	int posX;
	int posY;
	String label;
	int offsetA;
	int offsetB;

	ClientBootstrap() {
	}

	static final void resetSubsystems(byte guard) {
		try {
			// Steps run strictly in sequence with no per-step handling, so an exception from any
			// clear stops the pass and leaves every later cache and archive still filled.
			Actor.resetState(-382007404);
			AnimationDefinition.clearCache();
			Actor2.flushStore(1739393740);
			AppCanvas.cache.clear();
			AppCanvas.secondaryCache.clear();
			AppCanvas.tertiaryCache.clear();
			AppCanvas.auxiliaryCache.clear();
			ActionSender.flushCaches(-68629368);
			ItemDefinition.primaryCache.clear();
			ItemDefinition.secondaryCache.clear();
			ItemDefinition.cache.clear();
			HslColour.clearCache();
			SceneLoader.clearAllCaches(-1273318555);
			MapPathFinder.cache.clear();
			EntityDef.clearCache((byte) -126);
			SampleRecorder.flush(1935896553);
			Phase.clearAll(233796317);
			((SlotCache) Rasterizer.textureCache).reset((byte) 5);
			EntityDefinition.definitionCache.clear();
			SlotCache.defaultSource.clearAllFiles(-445934392);
			GameCanvas.scene.clearAllFiles(1996816738);
			GameCanvas.host.clearAllFiles(487842875);
			ByteBlockWriter.cache.clearAllFiles(-1285763559);
			HuffmanCodec.configArchive.clearAllFiles(214999002);
			client.musicArchive.clearAllFiles(1730415121);
			Game.lock.clearAllFiles(987688032);
			WindowSupport.sharedState.clearAllFiles(1624515649);
			Animation.iconArchive.clearAllFiles(1766388676);
			TitleArchives.titleArchive.clearAllFiles(26339842);
			TradeView.archive.clearAllFiles(-864919611);
			AppCanvas.mediaArchive.clearAllFiles(1335192605);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("h.m(").append(')').toString());
		}
	}

	// Encodes characters as Windows-1252 bytes; unmappable characters become '?'.
	public static int encodeCp1252(CharSequence text, int start, int end, byte[] out, int outOffset, int check) {
		try {
			// Returns end - start; out needs room for outOffset plus that count, or the index
			// exception is wrapped and thrown. If end < start the loop never runs and a negative
			// count comes back.
			int length = end - start;

			for (int index = 0; index < length; ++index) {
				// Tested inside the loop, so a check of this value throws only for a non-empty
				// range.
				if (check == 1500684241) {
					throw new IllegalStateException();
				}
				char ch = text.charAt(index + start);
				// Chars 1 to 127 skip to the direct copy; char 0 lands in the lookup chain,
				// matches no case and becomes 63. For example 'A' (65) stays 65.
				if (ch <= 0 || ch >= 128) {
					if (ch < 160 || ch > 255) {
						if (ch == 8364) {
							out[outOffset + index] = -128;
						} else if (8218 == ch) {
							out[index + outOffset] = -126;
						} else if (402 == ch) {
							out[index + outOffset] = -125;
						} else if (8222 == ch) {
							out[index + outOffset] = -124;
						} else if (ch == 8230) {
							out[index + outOffset] = -123;
						} else if (ch == 8224) {
							out[index + outOffset] = -122;
						} else if (8225 == ch) {
							out[index + outOffset] = -121;
						} else if (710 == ch) {
							out[index + outOffset] = -120;
						} else if (ch == 8240) {
							out[index + outOffset] = -119;
						} else if (352 == ch) {
							out[index + outOffset] = -118;
						} else if (8249 == ch) {
							out[index + outOffset] = -117;
						} else if (338 == ch) {
							out[index + outOffset] = -116;
						} else if (381 == ch) {
							out[index + outOffset] = -114;
						} else if (8216 == ch) {
							out[index + outOffset] = -111;
						} else if (8217 == ch) {
							out[outOffset + index] = -110;
						} else if (ch == 8220) {
							out[index + outOffset] = -109;
						} else if (8221 == ch) {
							out[index + outOffset] = -108;
						} else if (ch == 8226) {
							out[index + outOffset] = -107;
						} else if (8211 == ch) {
							out[outOffset + index] = -106;
						} else if (ch == 8212) {
							out[index + outOffset] = -105;
						} else if (732 == ch) {
							out[index + outOffset] = -104;
						} else if (8482 == ch) {
							out[index + outOffset] = -103;
						} else if (353 == ch) {
							out[outOffset + index] = -102;
						} else if (ch == 8250) {
							out[outOffset + index] = -101;
						} else if (ch == 339) {
							out[index + outOffset] = -100;
						} else if (382 == ch) {
							out[outOffset + index] = -98;
						} else if (376 == ch) {
							out[index + outOffset] = -97;
						} else {
							out[outOffset + index] = 63;
						}
					} else {
						// Chars 160 to 255 are copied by a narrowing cast, so 233 is stored as the
						// signed byte -23.
						out[index + outOffset] = (byte) ch;
					}
				} else {
					out[index + outOffset] = (byte) ch;
				}
			}

			return length;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("h.k(").append(')').toString());
		}
	}

	// Rotates the offset (0, 0, distance) by pitch and yaw and places the camera that far from the target.
	static final void adjustCameraOffset(int targetX, int targetY, int targetZ, int pitch, int yaw, int distance, byte guard) {
		try {
			// Subtraction binds tighter than &, so this is (2048 - pitch) & 2047, the negated
			// angle wrapped to 0..2047; pitch 512 gives 1536, and pitch 0 gives 0, which skips the
			// rotation.
			int pitchAngle = 2048 - pitch & 2047;
			int yawAngle = 2048 - yaw & 2047;
			int offsetX = 0;
			int offsetY = 0;
			int offsetZ = distance;
			int sin;
			int cos;
			int rotated;
			if (0 != pitchAngle) {
				if (guard >= 8) {
					throw new IllegalStateException();
				}
				sin = Rasterizer.sinTable[pitchAngle];
				cos = Rasterizer.cosTable[pitchAngle];
				// offsetY starts at 0, so the pitch step leaves offsetY = -sin*distance >> 16 and
				// offsetZ = cos*distance >> 16; with no pitch rotation offsetZ stays at distance.
				rotated = cos * offsetY - sin * distance >> 16;
				offsetZ = offsetY * sin + distance * cos >> 16;
				offsetY = rotated;
			}

			if (yawAngle != 0) {
				if (guard >= 8) {
					throw new IllegalStateException();
				}
				sin = Rasterizer.sinTable[yawAngle];
				cos = Rasterizer.cosTable[yawAngle];
				// Yaw turns the X/Z pair using the already pitched offsetZ, so the order of the
				// two steps matters.
				rotated = offsetX * cos + sin * offsetZ >> 16;
				offsetZ = cos * offsetZ - sin * offsetX >> 16;
				offsetX = rotated;
			}

			// Each camera coordinate is target minus rotated offset; every stored value is first
			// multiplied by its own constant.
			ModelDefinition.flags = -871920969 * (targetX - offsetX);
			ModelLoader2.spareCount = -199638077 * (targetY - offsetY);
			WorldScene.pitch = 1388986237 * (targetZ - offsetZ);
			CameraZoom.zoomLevel = 331220925 * pitch;
			WorldScene.yaw = yaw * 1971280087;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("h.ar(").append(')').toString());
		}
	}

	// Waits once on the shared monitor while its state is set, after updating the state.
	public static void awaitSignal(byte guard) {
		try {
			// wait() needs the monitor held, so both the test and the wait sit inside this block;
			// the state is changed before waiting.
			synchronized (RequestWorker.monitor) {
				if (RequestWorker.activeCount * 1949986975 != 0) {
					RequestWorker.activeCount = -987059361;
					try {
						// Waits just once with no re-check loop, so any wakeup, interrupt
						// included, returns to the caller; the InterruptedException is swallowed.
						RequestWorker.monitor.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("h.q(").append(')').toString());
		}
	}
}
