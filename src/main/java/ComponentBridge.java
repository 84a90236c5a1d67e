/*
 * Declares an abstract bridge for cursor and listener operations on an AWT Component, with
 * factories that return a DefaultComponentBridge or null. It also holds two static helpers. One
 * queues a resource request for RequestWorker threads and starts a worker when none is counted as
 * active. The other removes a name from the client's friends list and writes an outgoing message
 * about it.
 */
import java.awt.Component;

public abstract class ComponentBridge {

	public static final int MAX_RETRY = 6;
	static int pendingWidth = 0;
	static CacheModel[] entries;


	/**
	 * Wraps the arguments in a ResourceEntry with offset 0; the check argument is not read.
	 */
	static void enqueueMessage(int messageType, byte[] data, SectorStore target, byte check) {
		try {
			ResourceEntry request = new ResourceEntry();
			request.offset = 0;
			request.key = messageType;
			request.data = data;
			request.header = target;
			// The request is queued before the worker check, so a worker that is already running
			// or newly started can find it in the job list.
			synchronized(RequestWorker.requests) {
				RequestWorker.requests.append(request);
			}

			// The activeCount test and update share one lock, so two callers cannot both see no
			// worker and each start one. activeCount is overwritten whether or not a thread was
			// submitted.
			synchronized(RequestWorker.monitor) {
				if (0 == 1949986975 * RequestWorker.activeCount) {
					client.canvasHost.submitThread(new RequestWorker(), 5, 858749409);
				}

				RequestWorker.activeCount = 469870248;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bg.k(").append(')').toString());
		}
	}

	public abstract void setCursorState(Component component, int value);

	public abstract void applyCursor(Component component);

	public abstract int queryState(short value);

	ComponentBridge() {
		try {
			return;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bg.<init>(").append(')').toString());
		}
	}

	/**
	 * Every factory catches any Throwable and returns null, so callers must handle a null bridge.
	 */
	public static ComponentBridge createBridge() {
		try {
			return new DefaultComponentBridge();
		} catch (Throwable e) {
			return null;
		}
	}

	public static ComponentBridge createDefaultBridge() {
		try {
			return new DefaultComponentBridge();
		} catch (Throwable e) {
			return null;
		}
	}

	public abstract void attachHandlers(Component component);

	public abstract void detachHandlers(Component component);

	public abstract void resetCursor(Component component);

	public static ComponentBridge createPlatformBridge() {
		try {
			return new DefaultComponentBridge();
		} catch (Throwable e) {
			return null;
		}
	}

	public abstract void showCursor(Component component);

	public abstract int getCursorX();

	public abstract int getCursorY();

	/**
	 * A null name, or one that slugify turns into null, leaves the list unchanged.
	 */
	static final void removeEntry(String name, byte check) {
		try {
			if(null == name) {
				if(check != 0) {
					return;
				}

			} else {
				String normalized = SlugSpriteUtil.slugify(name, client.nameFormat, 1286035973);
				if(normalized == null) {
					if(check != 0) {
						throw new IllegalStateException();
					}

				} else {
					for(int index = 0; index < -1145453023 * client.friendCount; ++index) {
						if(check != 0) {
							throw new IllegalStateException();
						}

						String entryName = client.friends[index].name;
						String entryNormalized = SlugSpriteUtil.slugify(entryName, client.nameFormat, 1942369659);
						// matchesKey compares raw names when either starts with "#", and
						// normalized names otherwise; only the first match is removed.
						if(InputTracker.matchesKey(name, normalized, entryName, entryNormalized, -1609217196)) {
							if(check != 0) {
								throw new IllegalStateException();
							}

							client.friendCount -= -953991711;

							// The count drops before the shift, so with five friends and a match
							// at index 1, entries 2 to 4 move down to slots 1 to 3.
							for(int shift = index; shift < -1145453023 * client.friendCount; ++shift) {
								if(check != 0) {
									throw new IllegalStateException();
								}

								client.friends[shift] = client.friends[shift + 1];
							}

							client.friendListUpdateCycle = 1474447337 * client.cycleCounter;
							// The message is opcode 143, then the name length plus one, then the
							// name itself.
							client.outBuffer.writeOpcode(143, (byte)0);
							client.outBuffer.writeByte(name.length() + 1, (byte)-28);
							client.outBuffer.writeCString(name, (byte)9);
							return;
						}
					}

				}
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("bg.dd(").append(')').toString());
		}
	}

	public abstract void refreshComponent(Component component, byte flag);
}
