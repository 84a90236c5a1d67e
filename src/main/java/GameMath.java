/*
 * Holds shared numeric tables and two static helpers. A static initializer fills a 99-entry
 * cumulative experience table, and skillEnabled marks which of 25 slots are on. updateCamera moves
 * a set of position and angle fields toward targets taken from scene counters and terrain height;
 * each step covers a base amount plus a share of the remaining gap. probeFile tests whether a file
 * can be opened, read and rewritten in place, and can delete it afterwards.
 */
import java.io.File;
import java.io.RandomAccessFile;

public class GameMath {

	public static final int maxLevelExtra = 70;
	/**
	 * 23 true entries followed by two false ones.
	 */
	public static final boolean[] skillEnabled = {
			true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, false, false };
	public static final int maxLevel = 25;
	static final int menuRows = 48;
	static final int slots = 24;
	public static int[] experienceTable;

	static {
		// Each level n adds floor(n + 300 * 2^(n/7)) to a running sum, and the entry stores a
		// quarter of that sum. For example, n = 1 adds 332, so experienceTable[0] = 83; n = 2 adds
		// 367, so experienceTable[1] = 699 / 4 = 174.
		experienceTable = new int[99];
		int skillXp = 0;
		for (int i = 0; i < 99; ++i) {
			final int n = 1 + i;
			skillXp += (int) (n + 300.0 * Math.pow(2.0, n / 7.0));
			experienceTable[i] = skillXp / 4;
		}
	}

	static final void updateCamera(final int n) {
		try {
			// The target x and z are the counters scaled and offset by 64; the target height is
			// the terrain height there minus an offset.
			int pitch = 64 + -1107565440 * ReleaseChannel.registryCount;
			int pitch2 = 64 + -1468226176 * SceneObjectLoader.frameCounter;
			int pitch3 = GameCanvas.sampleHeight(pitch, pitch2, AsyncLoader.instanceCount * 2108245957, -1662454482) - GameState.heightOffset * -32066959;
			if (2086499079 * ModelDefinition.flags < pitch) {
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
				// Each field moves toward its target by baseStep plus rate thousandths of the gap,
				// then is clamped so it never passes the target. With a gap of 200, a base term of
				// 2 and a rate term of 50, the step is 2 + 50 * 200 / 1000 = 12. The same pattern
				// repeats for each axis below.
				ModelDefinition.flags += (854360125 * CacheSession.baseStep + BufferedConnection.rate * 580736683 * (pitch - 2086499079 * ModelDefinition.flags) / 1000) * -871920969;
				if (2086499079 * ModelDefinition.flags > pitch) {
					if (n == -1656796631) {
						throw new IllegalStateException();
					}
					ModelDefinition.flags = pitch * -871920969;
				}
			}
			if (2086499079 * ModelDefinition.flags > pitch) {
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
				ModelDefinition.flags -= -871920969 * (854360125 * CacheSession.baseStep + BufferedConnection.rate * 580736683 * (2086499079 * ModelDefinition.flags - pitch) / 1000);
				if (2086499079 * ModelDefinition.flags < pitch) {
					if (n == -1656796631) {
						return;
					}
					ModelDefinition.flags = pitch * -871920969;
				}
			}
			if (875087083 * ModelLoader2.spareCount < pitch3) {
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
				ModelLoader2.spareCount += (580736683 * BufferedConnection.rate * (pitch3 - 875087083 * ModelLoader2.spareCount) / 1000 + CacheSession.baseStep * 854360125) * -199638077;
				if (ModelLoader2.spareCount * 875087083 > pitch3) {
					ModelLoader2.spareCount = pitch3 * -199638077;
				}
			}
			if (ModelLoader2.spareCount * 875087083 > pitch3) {
				ModelLoader2.spareCount -= (580736683 * BufferedConnection.rate * (ModelLoader2.spareCount * 875087083 - pitch3) / 1000 + 854360125 * CacheSession.baseStep) * -199638077;
				if (875087083 * ModelLoader2.spareCount < pitch3) {
					ModelLoader2.spareCount = pitch3 * -199638077;
				}
			}
			if (2062512597 * WorldScene.pitch < pitch2) {
				if (n == -1656796631) {
					return;
				}
				WorldScene.pitch += (BufferedConnection.rate * 580736683 * (pitch2 - 2062512597 * WorldScene.pitch) / 1000 + 854360125 * CacheSession.baseStep) * 1388986237;
				if (WorldScene.pitch * 2062512597 > pitch2) {
					if (n == -1656796631) {
						throw new IllegalStateException();
					}
					WorldScene.pitch = 1388986237 * pitch2;
				}
			}
			if (WorldScene.pitch * 2062512597 > pitch2) {
				if (n == -1656796631) {
					return;
				}
				WorldScene.pitch -= 1388986237 * (854360125 * CacheSession.baseStep + (WorldScene.pitch * 2062512597 - pitch2) * (BufferedConnection.rate * 580736683) / 1000);
				if (WorldScene.pitch * 2062512597 < pitch2) {
					WorldScene.pitch = pitch2 * 1388986237;
				}
			}
			// The look-at point is built the same way from the focus counters, and n5, n6 and n7
			// are its offsets from the eased position.
			final int n2 = ClientHooksB.focusX * 400708224 + 64;
			final int n3 = 64 + AnimationDefinition.nextId * 732993920;
			final int n4 = GameCanvas.sampleHeight(n2, n3, 2108245957 * AsyncLoader.instanceCount, -1662454482) - Mob.sequenceCounter * -30274443;
			final int n5 = n2 - 2086499079 * ModelDefinition.flags;
			final int n6 = n4 - ModelLoader2.spareCount * 875087083;
			final int n7 = n3 - WorldScene.pitch * 2062512597;
			// The mask keeps both angles in 0..2047. The vertical angle is then clamped to
			// 128..383 before zoomLevel moves toward it.
			int n8 = (int) (Math.atan2(n6, (int) Math.sqrt(n5 * n5 + n7 * n7)) * 325.949) & 0x7FF;
			int n9 = (int) (Math.atan2(n5, n7) * -325.949) & 0x7FF;
			if (n8 < 128) {
				n8 = 128;
			}
			if (n8 > 383) {
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
				n8 = 383;
			}
			if (CameraZoom.zoomLevel * -374871147 < n8) {
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
				CameraZoom.zoomLevel += 331220925 * ((n8 - -374871147 * CameraZoom.zoomLevel) * (SlugSpriteUtil.nyCounter * -315977201) / 1000 + WorldScene.seed * 1012207);
				if (-374871147 * CameraZoom.zoomLevel > n8) {
					if (n == -1656796631) {
						throw new IllegalStateException();
					}
					CameraZoom.zoomLevel = 331220925 * n8;
				}
			}
			if (CameraZoom.zoomLevel * -374871147 > n8) {
				CameraZoom.zoomLevel -= (WorldScene.seed * 1012207 + (CameraZoom.zoomLevel * -374871147 - n8) * (SlugSpriteUtil.nyCounter * -315977201) / 1000) * 331220925;
				if (-374871147 * CameraZoom.zoomLevel < n8) {
					if (n == -1656796631) {
						throw new IllegalStateException();
					}
					CameraZoom.zoomLevel = 331220925 * n8;
				}
			}
			// n10 is the yaw gap wrapped into -1024..1024, so yaw turns the shorter way round. For
			// example, target 100 and yaw 2000 give -1900 + 2048 = 148.
			int n10 = n9 - WorldScene.yaw * -1235805465;
			if (n10 > 1024) {
				if (n == -1656796631) {
					return;
				}
				n10 -= 2048;
			}
			if (n10 < -1024) {
				n10 += 2048;
			}
			if (n10 > 0) {
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
				WorldScene.yaw += (n10 * (-315977201 * SlugSpriteUtil.nyCounter) / 1000 + 1012207 * WorldScene.seed) * 1971280087;
				WorldScene.yaw = 1971280087 * (WorldScene.yaw * -1235805465 & 0x7FF);
			}
			if (n10 < 0) {
				WorldScene.yaw -= 1971280087 * (1012207 * WorldScene.seed + -315977201 * SlugSpriteUtil.nyCounter * -n10 / 1000);
				WorldScene.yaw = (WorldScene.yaw * -1235805465 & 0x7FF) * 1971280087;
			}
			// The gap is recomputed after the step; if its sign has flipped, the step passed the
			// target and yaw snaps to n9.
			int n11 = n9 - -1235805465 * WorldScene.yaw;
			if (n11 > 1024) {
				if (n == -1656796631) {
					return;
				}
				n11 -= 2048;
			}
			if (n11 < -1024) {
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
				n11 += 2048;
			}
			if (n11 < 0) {
				if (n == -1656796631) {
					return;
				}
				if (n10 > 0) {
					WorldScene.yaw = 1971280087 * n9;
					return;
				}
				if (n == -1656796631) {
					throw new IllegalStateException();
				}
			}
			if (n11 <= 0 || n10 >= 0) {
				return;
			}
			if (n == -1656796631) {
				throw new IllegalStateException();
			}
			WorldScene.yaw = 1971280087 * n9;
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dm.as(" + ')');
		}
	}

	/**
	 * Construction always throws, so the class is used only through its static members.
	 */
	GameMath() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dm.<init>(" + ')');
		}
	}

	/**
	 * Opens the file for reading and writing, reads its first byte and writes it back at offset 0,
	 * so a readable file is left unchanged. An empty file reads -1, and write keeps its low eight
	 * bits, so the file gains one byte of 255. When b is set, the file is then deleted. Any
	 * exception, including a failed open, returns false; otherwise the method returns true.
	 */
	static boolean probeFile(final File file, final boolean b, final int n) {
		try {
			try {
				final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
				try {
				final int read = randomAccessFile.read();
				randomAccessFile.seek(0L);
				randomAccessFile.write(read);
				randomAccessFile.seek(0L);
				} finally {
					randomAccessFile.close();
				}
				if (b) {
					if (n <= 1671405178) {
						throw new IllegalStateException();
					}
					file.delete();
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dm.a(" + ')');
		}
	}
}
