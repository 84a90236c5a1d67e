/**
 * Keeps byte payloads either as plain arrays or as BlobCodec objects, with static helpers that
 * move data between the two forms. The wrap methods hand arrays longer than 136 bytes to a new
 * DirectByteBuffer through load, and otherwise return the array, copied through
 * WindowSupport.copyBytes only when asked. The unwrap methods accept either form, turn a codec
 * back into bytes through exportBytes, and reject any other type. The static initFailed flag is
 * shared by both wrap methods, while resetStatics assigns static fields in several other classes.
 */
public abstract class BlobCodec {
	static int sharedCount;
	/**
	 * Set by either wrap method when building or loading a codec throws; nothing in this class
	 * clears it, so after the first failure every later wrap returns the array form.
	 */
	static boolean initFailed = false;
	static int[] sharedTable;

	BlobCodec() {
		try {
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dh.<init>(" + ')');
		}
	}

	abstract void load(byte[] data, byte guard);

	abstract void store(byte[] data);

	// Large arrays go into a DirectByteBuffer; once that fails, raw arrays are used from then on.
	public static Object wrapBlob(byte[] data, boolean copy) {
		if (data == null) {
			return null;
		} else {
			// The test is strict: a 136-byte array stays an array, while a 137-byte array goes to
			// a codec.
			if (data.length > 136 && !initFailed) {
				try {
					BlobCodec codec = new DirectByteBuffer();
					codec.load(data, (byte) 63);
					return codec;
				} catch (Throwable error) {
					initFailed = true;
				}
			}

			// With copy false the caller's own array is returned, so later writes to it show
			// through the result.
			return copy ? WindowSupport.copyBytes(data, (byte) 76) : data;
		}
	}

	public static Object wrapBlobFlagged(byte[] data, boolean copy) {
		if (data == null) {
			return null;
		} else {
			if (data.length > 136 && !initFailed) {
				try {
					BlobCodec codec = new DirectByteBuffer();
					codec.load(data, (byte) -53);
					return codec;
				} catch (Throwable error) {
					initFailed = true;
				}
			}

			return copy ? WindowSupport.copyBytes(data, (byte) -7) : data;
		}
	}

	public static byte[] unwrapBytes(Object value, boolean copy) {
		if (null == value) {
			return null;
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			return copy ? WindowSupport.copyBytes(bytes, (byte) -94) : bytes;
		} else if (value instanceof BlobCodec) {
			// For a codec the copy flag is not consulted; the bytes come only from exportBytes.
			return ((BlobCodec) value).exportBytes(1677428879);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static byte[] unwrapPayload(Object value, boolean copy) {
		if (null == value) {
			return null;
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			return copy ? WindowSupport.copyBytes(bytes, (byte) 5) : bytes;
		} else if (value instanceof BlobCodec) {
			return ((BlobCodec) value).exportBytes(688294888);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static byte[] unwrapData(Object value, boolean copy) {
		if (null == value) {
			return null;
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			return copy ? WindowSupport.copyBytes(bytes, (byte) 0) : bytes;
		} else if (value instanceof BlobCodec) {
			return ((BlobCodec) value).exportBytes(1431009735);
		} else {
			throw new IllegalArgumentException();
		}
	}

	public static byte[] unwrapBlock(Object value, boolean copy) {
		if (null == value) {
			return null;
		} else if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			return copy ? WindowSupport.copyBytes(bytes, (byte) -20) : bytes;
		} else if (value instanceof BlobCodec) {
			return ((BlobCodec) value).exportBytes(1146858492);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * A null source throws NullPointerException at source.length, and an empty source yields a new
	 * empty array.
	 */
	static byte[] cloneBytes(byte[] source) {
		int length = source.length;
		byte[] copy = new byte[length];
		System.arraycopy(source, 0, copy, 0, length);
		return copy;
	}

	static byte[] duplicateBytes(byte[] source) {
		int length = source.length;
		byte[] copy = new byte[length];
		System.arraycopy(source, 0, copy, 0, length);
		return copy;
	}

	static byte[] copyBytes(byte[] source) {
		int length = source.length;
		byte[] copy = new byte[length];
		System.arraycopy(source, 0, copy, 0, length);
		return copy;
	}

	abstract byte[] toBytes();

	abstract byte[] snapshot();

	abstract byte[] exportBytes(int guard);

	abstract void restore(byte[] data);

	abstract void fillFrom(byte[] data);

	public static void resetStatics(int value, int guard) {
		try {
			SceneController.stage = -1362899965;
			PendingScene.archive = null;
			SceneConfig.value = 953434727;
			SceneController.delayTicks = 1610642119;
			SceneExtras.extra = 0;
			SceneFlags.active = false;
			// Every other static is reset to a fixed value; only the fade step depends on the argument.
			SceneController.timerBase = value * 750404467;
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dh.a(" + ')');
		}
	}
}
