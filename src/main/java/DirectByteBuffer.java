/*
 * Keeps a byte array in a direct ByteBuffer. Every storing method replaces the buffer with a new
 * one sized to the array, and every reading method copies out the whole capacity.
 */
import java.nio.ByteBuffer;

public class DirectByteBuffer extends BlobCodec {

	ByteBuffer buffer;

	@Override
	byte[] exportBytes(final int n) {
		try {
			// position(0) is needed because put leaves the position at the end, where get would
			// underflow. Something must be stored before any read, because buffer starts out null.
			final byte[] array = new byte[buffer.capacity()];
			buffer.position(0);
			buffer.get(array);
			return array;
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dl.a(" + ')');
		}
	}

	@Override
	void restore(final byte[] array) {
		buffer = ByteBuffer.allocateDirect(array.length);
		buffer.position(0);
		buffer.put(array);
	}

	@Override
	void load(final byte[] array, final byte b) {
		try {
			buffer = ByteBuffer.allocateDirect(array.length);
			buffer.position(0);
			buffer.put(array);
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dl.q(" + ')');
		}
	}

	@Override
	byte[] toBytes() {
		final byte[] array = new byte[buffer.capacity()];
		buffer.position(0);
		buffer.get(array);
		return array;
	}

	@Override
	byte[] snapshot() {
		final byte[] array = new byte[buffer.capacity()];
		buffer.position(0);
		buffer.get(array);
		return array;
	}

	@Override
	void fillFrom(final byte[] array) {
		buffer = ByteBuffer.allocateDirect(array.length);
		buffer.position(0);
		buffer.put(array);
	}

	DirectByteBuffer() {
		try {
		} catch (RuntimeException ex) {
			throw ResourceIndex.wrapException(ex, "dl.<init>(" + ')');
		}
	}

	@Override
	void store(final byte[] array) {
		buffer = ByteBuffer.allocateDirect(array.length);
		buffer.position(0);
		buffer.put(array);
	}
}
