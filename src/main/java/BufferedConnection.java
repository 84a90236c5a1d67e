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
	boolean failed;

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
					readIndex = (readIndex + count) % BUFFER_SIZE;
					try {
						if (readIndex == writeIndex) {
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
