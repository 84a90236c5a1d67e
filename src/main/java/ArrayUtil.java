public final class ArrayUtil {

	/**
	 * Sets length entries from offset to zero.
	 */
	static void clear(int[] array, int offset, int length) {
		java.util.Arrays.fill(array, offset, offset + length, 0);
	}
}
