/*
 * Static client helpers: dropping InputTracker.instance under its own lock, applying an NPC
 * movement update read bit by bit from client.inBuffer, copying a byte array and reversing the low
 * bits of an int. The NPC update rewrites client.npcIndices, npcCount, removedNpcIndices and
 * updateIndexes in place.
 */
import java.awt.Frame;

public class WindowSupport {
	String label;
	protected static Frame frame;
	int count;
	int index;
	boolean active;
	boolean dirty;
	static ResourceRequest sharedState;
	static final int MAX_LAYERS = 8;
	String text;
	static final int FLAG_LIMIT = 15;
	protected static int pendingCount;

	public static void clearHandle(byte flag) {
		try {
			// Checked first because synchronizing on null would throw NullPointerException.
			if (InputTracker.instance != null) {
				synchronized (InputTracker.instance) {
					InputTracker.instance = null;
				}
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "f.p(" + ')');
		}
	}

	/**
	 * Reads an 8-bit count, so at most 255 NPCs stay listed, and a count above the current one is
	 * rejected. For each listed index, a 0 bit keeps it unchanged. Otherwise a 2-bit kind follows:
	 * 0 keeps it and queues an update, 1 reads one 3-bit step and 2 reads two, each then reading a
	 * 1-bit update flag, and 3 removes it.
	 */
	static final void syncActorFlags(int guard) {
		try {
			client.inBuffer.startBitAccess(1132257737);
			int count = client.inBuffer.readBits(8, 2108245957);
			// Actors beyond the new count are queued for removal
			if (count < -1132629115 * client.npcCount) {
				for (int idx = count; idx < -1132629115 * client.npcCount; ++idx) {
					if (guard >= 376916192) {
						throw new IllegalStateException();
					}

					client.removedNpcIndices[(client.removedNpcCount -= 1706479699) * 1072696357 - 1] = client.npcIndices[idx];
				}
			}

			if (count > client.npcCount * -1132629115) {
				if (guard >= 376916192) {
					return;
				}

				throw new RuntimeException("");
			}

			// The list is rebuilt from zero while reading it, which works because kept indices are
			// only written at or before position idx, after slot idx has been read.
			client.npcCount = 0;

			for (int idx = 0; idx < count; ++idx) {
				if (guard >= 376916192) {
					throw new IllegalStateException();
				}

				int actorIndex = client.npcIndices[idx];
				Actor actor = client.npcs[actorIndex];
				if (client.inBuffer.readBits(1, 2108245957) == 0) {
					if (guard >= 376916192) {
						return;
					}

					client.npcIndices[(client.npcCount += 1985252685) * -1132629115 - 1] = actorIndex;
					actor.lastUpdateCycle = -1426049637 * client.cycle;
				} else {
					int kind = client.inBuffer.readBits(2, 2108245957);
					if (0 == kind) {
						if (guard >= 376916192) {
							return;
						}

						client.npcIndices[(client.npcCount += 1985252685) * -1132629115 - 1] = actorIndex;
						actor.lastUpdateCycle = client.cycle * -1426049637;
						client.updateIndexes[(client.updateCount += 1455393599) * -1959926593 - 1] = actorIndex;
					} else if (kind == 1) {
						if (guard >= 376916192) {
							return;
						}

						client.npcIndices[(client.npcCount += 1985252685) * -1132629115 - 1] = actorIndex;
						actor.lastUpdateCycle = client.cycle * -1426049637;
						actor.pushStepChecked(client.inBuffer.readBits(3, 2108245957), false, -39570150);
						if (1 == client.inBuffer.readBits(1, 2108245957)) {
							client.updateIndexes[(client.updateCount += 1455393599) * -1959926593 - 1] = actorIndex;
						}
					} else if (kind == 2) {
						if (guard >= 376916192) {
							throw new IllegalStateException();
						}

						client.npcIndices[(client.npcCount += 1985252685) * -1132629115 - 1] = actorIndex;
						actor.lastUpdateCycle = client.cycle * -1426049637;
						actor.pushStepChecked(client.inBuffer.readBits(3, 2108245957), true, -759259127);
						actor.pushStepChecked(client.inBuffer.readBits(3, 2108245957), true, -369242382);
						if (1 == client.inBuffer.readBits(1, 2108245957)) {
							if (guard >= 376916192) {
								throw new IllegalStateException();
							}

							client.updateIndexes[(client.updateCount += 1455393599) * -1959926593 - 1] = actorIndex;
						}
					} else if (3 == kind) {
						if (guard >= 376916192) {
							throw new IllegalStateException();
						}

						client.removedNpcIndices[(client.removedNpcCount -= 1706479699) * 1072696357 - 1] = actorIndex;
					}
				}
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "f.bj(" + ')');
		}
	}

	WindowSupport() {
	}

	/**
	 * Returns a new array of the same length and contents; a null source throws, and the exception
	 * is wrapped.
	 */
	static byte[] copyBytes(byte[] source, byte flag) {
		try {
			int length = source.length;
			byte[] copy = new byte[length];
			System.arraycopy(source, 0, copy, 0, length);

			return copy;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "f.k(" + ')');
		}
	}

	/**
	 * Reverses the lowest bits of value, taking as many as the bits argument gives: for value 6
	 * (110) and bits 3 the result is 3 (011). Higher bits are ignored, and a bits argument of 0 or
	 * less returns 0.
	 */
	public static int reverseBits(int value, int bits, byte flag) {
		try {
			int result = 0;

			for (; bits > 0; --bits) {
				if (flag == 1) {
					throw new IllegalStateException();
				}

				result = result << 1 | value & 1;
				value >>>= 1;
			}

			return result;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "f.a(" + ')');
		}
	}
}
