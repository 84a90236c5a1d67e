/** Keys typed since the last drain: a ring of 128 (key code, character) pairs. */
final class KeyboardQueue {

	static final Object lock = new Object();
	static int[] keyCodes = new int[128];
	static char[] keyChars = new char[128];
	static int readIndex;
	static int writeIndex;
}
