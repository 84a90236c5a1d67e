import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A socket stream: reads block on the socket, writes are copied into a ring buffer that a
 * writer thread, started on the task manager, sends. A write error is kept and thrown by the
 * next call.
 */
public final class BufferedConnection implements Runnable {
	/** Camera easing speed. */
	static int rate;
	/** Address of the world list. */
	static String tableUrl;

	/**
	 * Draws the walls of scene tile (x, y) into the minimap image, the current 2D target (the
	 * tile's 4 by 4 block at 48 + 4x, 48 + 4 * (103 - y)): a line on each walled side, a dot for a
	 * corner post, a diagonal for a diagonal wall; interactive walls (doors) in doorRgb. Then the
	 * mapscene sprite of the tile's wall, object and floor decoration, where the loc has one.
	 */
	static void addSprite(int plane, int x, int y, int wallRgb, int doorRgb, short guard) {
		Scene scene = WorldScene.sceneRenderer;
		int left = 48 + 4 * x;
		int top = 48 + 4 * (103 - y);
		int tag = scene.getWallTag(plane, x, y);
		if (tag != 0) {
			int config = scene.getObjectConfig(plane, x, y, tag);
			int type = config & 0x1f;
			int orientation = config >> 6 & 3;
			int rgb = tag > 0 ? doorRgb : wallRgb;
			if (type == 0 || type == 2) {
				minimapEdge(left, top, orientation, rgb);
				if (type == 2) {
					minimapEdge(left, top, orientation + 1 & 3, rgb);
				}
			} else if (type == 3) {
				int corner = orientation == 0 ? 0 : orientation == 1 ? 3 : orientation == 2 ? 15 : 12;
				DrawingUtils.pixels[(top + corner / 4) * DrawingUtils.stride + left + corner % 4] = rgb;
			}
			minimapScene(tag, config, left, top);
		}
		tag = scene.getObjectTag(plane, x, y);
		if (tag != 0) {
			int config = scene.getObjectConfig(plane, x, y, tag);
			if ((config & 0x1f) == 9) {
				int rgb = tag > 0 ? doorRgb : wallRgb;
				boolean rising = (config >> 6 & 1) == 0;
				for (int i = 0; i < 4; i++) {
					DrawingUtils.pixels[(top + (rising ? 3 - i : i)) * DrawingUtils.stride + left + i] = rgb;
				}
			}
			minimapScene(tag, config, left, top);
		}
		tag = scene.getFloorDecorTag(plane, x, y);
		if (tag != 0) {
			minimapScene(tag, scene.getObjectConfig(plane, x, y, tag), left, top);
		}
	}

	/**
	 * The mapscene sprite of the loc with tag, if it has one, centred on the loc's footprint,
	 * whose south-west tile block is at (left, top).
	 */
	private static void minimapScene(int tag, int config, int left, int top) {
		AppCanvas def = SoundMixer.loadRecord(tag >> 14 & 0x7fff, (byte) -92);
		if (def.mapScene == -1) {
			return;
		}
		IndexedBitmap sprite = MapRegionLoader.sceneCollisionData[def.mapScene];
		int sizeX = def.sizeX * -1086063037;
		int sizeY = def.sizeY * 534565237;
		if ((config >> 6 & 1) == 1) {
			sizeX = def.sizeY * 534565237;
			sizeY = def.sizeX * -1086063037;
		}
		sprite.draw(left + 2 * sizeX - sprite.targetWidth / 2, top + 4 - 2 * sizeY - sprite.targetHeight / 2);
	}

	/** One side (0 W, 1 N, 2 E, 3 S) of a minimap tile block. */
	private static void minimapEdge(int left, int top, int side, int rgb) {
		for (int i = 0; i < 4; i++) {
			int px = side == 0 ? 0 : side == 2 ? 3 : i;
			int py = side == 1 ? 0 : side == 3 ? 3 : i;
			DrawingUtils.pixels[(top + py) * DrawingUtils.stride + left + px] = rgb;
		}
	}

	static final int BUFFER_SIZE = 5000;

	Socket socket;
	InputStream input;
	OutputStream output;
	AsyncLoader taskManager;
	SharedState writerTask;
	byte[] buffer;
	int readIndex;
	int writeIndex;
	boolean closed;
	volatile boolean failed;

	BufferedConnection(Socket socket, AsyncLoader taskManager) throws IOException {
		this.socket = socket;
		this.taskManager = taskManager;
		socket.setSoTimeout(30000);
		socket.setTcpNoDelay(true);
		input = socket.getInputStream();
		output = socket.getOutputStream();
	}

	int read(int guard) throws IOException {
		if (closed) {
			return 0;
		}
		int value = input.read();
		if (value < 0) {
			throw new EOFException();
		}
		return value;
	}

	int available(int guard) throws IOException {
		return closed ? 0 : input.available();
	}

	/** Fills exactly length bytes. */
	void read(byte[] dest, int offset, int length, byte guard) throws IOException {
		if (closed) {
			return;
		}
		while (length > 0) {
			int count = input.read(dest, offset, length);
			if (count <= 0) {
				throw new EOFException();
			}
			offset += count;
			length -= count;
		}
	}

	void write(byte[] src, int offset, int length, byte guard) throws IOException {
		if (closed) {
			return;
		}
		if (failed) {
			failed = false;
			throw new IOException();
		}
		if (buffer == null) {
			buffer = new byte[BUFFER_SIZE];
		}
		synchronized (this) {
			for (int i = 0; i < length; ++i) {
				buffer[writeIndex] = src[offset + i];
				writeIndex = (writeIndex + 1) % BUFFER_SIZE;
				if (writeIndex == readIndex) {
					throw new IOException();
				}
			}
			if (writerTask == null) {
				writerTask = taskManager.submitThread(this, 3, 0);
			}
			notifyAll();
		}
	}

	void close(int guard) {
		if (closed) {
			return;
		}
		synchronized (this) {
			closed = true;
			notifyAll();
		}
		if (writerTask != null) {
			while (writerTask.status == 0) {
				try {
					Thread.sleep(1L);
				} catch (InterruptedException e) {
				}
			}
			if (writerTask.status == 1) {
				try {
					((Thread) writerTask.result).join();
				} catch (InterruptedException e) {
				}
			}
		}
		writerTask = null;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public void run() {
		try {
			while (true) {
				int start;
				int count;
				synchronized (this) {
					if (readIndex == writeIndex) {
						if (closed) {
							break;
						}
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					start = readIndex;
					count = writeIndex >= readIndex ? writeIndex - readIndex : BUFFER_SIZE - readIndex;
				}
				if (count > 0) {
					try {
						output.write(buffer, start, count);
					} catch (IOException e) {
						failed = true;
					}
					boolean drained;
					synchronized (this) {
						readIndex = (readIndex + count) % BUFFER_SIZE;
						drained = readIndex == writeIndex;
					}
					try {
						if (drained) {
							output.flush();
						}
					} catch (IOException e) {
						failed = true;
					}
				}
			}
			try {
				input.close();
				output.close();
			} catch (IOException e) {
			}
			buffer = null;
		} catch (Exception e) {
			CutsceneRunner.reportError(null, e, (byte) 0);
		}
	}
}
