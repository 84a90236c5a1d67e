/*
 * Turns AWT key and focus events into entries in two 128-slot ring buffers. keyPressed maps the
 * virtual key through CODES and strips non-printing characters. push then feeds eventQueue under
 * lock, while the (code, character) pair goes to KeyboardQueue under its own lock. Index fields
 * are kept scaled by one constant and multiplied by a second constant where they are read.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The keyboard listener. A press queues the key's code (0..111) for the held-key flags and the
 * (code, character) pair for text input; a release queues the complement of the code. Losing
 * the focus releases every key. BufferedSeekStream.resetBookkeeping drains the flag queue once
 * a cycle.
 */
final class InputEvents implements KeyListener, FocusListener {

	static InputEvents instance = new InputEvents();
	static final Object lock = new Object();
	/**
	 * A press holds a code 0..111 and a release holds its complement; push drops an event when the
	 * next write would meet the read index.
	 */
	static int[] eventQueue = new int[128];
	static int queueReadIndex;
	static int queueWriteIndex;
	static boolean[] heldFlags = new boolean[112];
	static int[] pressedCodes = new int[128];
	static int pressedCount;
	static int cycleCounter;
	static int currentMark;
	static int lastMark;
	static int previousMark;

	/** Key code of each AWT virtual key, or -1. */
	static final int[] CODES = new int[256];

	static {
		// Unmapped keys stay -1, so a press queues only its character and a release queues
		// nothing.
		java.util.Arrays.fill(CODES, -1);
		for (int i = 0; i < 12; i++) {
			CODES[KeyEvent.VK_F1 + i] = 1 + i;
		}
		CODES[KeyEvent.VK_ESCAPE] = 13;
		for (int i = 0; i < 10; i++) {
			CODES[KeyEvent.VK_0 + i] = 16 + i;
		}
		for (int i = 0; i < 26; i++) {
			CODES[KeyEvent.VK_A + i] = 26 + i;
		}
		// These get 52..62 in list order, so VK_COMMA, the seventh, maps to 58.
		int[] marks = {KeyEvent.VK_MINUS, KeyEvent.VK_EQUALS, KeyEvent.VK_OPEN_BRACKET, KeyEvent.VK_CLOSE_BRACKET,
				KeyEvent.VK_SEMICOLON, KeyEvent.VK_QUOTE, KeyEvent.VK_COMMA, KeyEvent.VK_PERIOD, KeyEvent.VK_SLASH,
				KeyEvent.VK_BACK_SLASH, KeyEvent.VK_BACK_QUOTE};
		for (int i = 0; i < marks.length; i++) {
			CODES[marks[i]] = 52 + i;
		}
		CODES[KeyEvent.VK_TAB] = 80;
		CODES[KeyEvent.VK_SHIFT] = 81;
		CODES[KeyEvent.VK_CONTROL] = 82;
		CODES[KeyEvent.VK_SPACE] = 83;
		CODES[KeyEvent.VK_ENTER] = 84;
		CODES[KeyEvent.VK_BACK_SPACE] = 85;
		CODES[KeyEvent.VK_ALT] = 86;
		int[] moves = {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_INSERT,
				KeyEvent.VK_DELETE, KeyEvent.VK_HOME, KeyEvent.VK_END, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN};
		for (int i = 0; i < moves.length; i++) {
			CODES[moves[i]] = 96 + i;
		}
	}

	public void keyPressed(KeyEvent e) {
		int vk = e.getKeyCode();
		int code = vk >= 0 && vk < CODES.length ? CODES[vk] : -1;
		char ch = e.getKeyChar();
		// Enter, for instance, arrives as '\n', so it queues code 84 with character 0.
		if (ch < 32 || ch == 127 || ch == KeyEvent.CHAR_UNDEFINED) {
			ch = 0;
		}
		if (code >= 0) {
			push(code);
		}
		if (code >= 0 || ch != 0) {
			synchronized (KeyboardQueue.lock) {
				int write = KeyboardQueue.writeIndex * -42657045;
				if ((write + 1 & 127) != KeyboardQueue.readIndex * -1179606549) {
					KeyboardQueue.keyCodes[write] = code;
					KeyboardQueue.keyChars[write] = ch;
					KeyboardQueue.writeIndex = (write + 1 & 127) * -1685602877;
				}
			}
		}
		e.consume();
	}

	public void keyReleased(KeyEvent e) {
		int vk = e.getKeyCode();
		if (vk >= 0 && vk < CODES.length && CODES[vk] >= 0) {
			// Releasing A (code 26) pushes ~26, which is -27.
			push(~CODES[vk]);
		}
		e.consume();
	}

	public void keyTyped(KeyEvent e) {
		e.consume();
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		synchronized (lock) {
			// Stores -1 in the same scaled form; push skips every event while the decoded index is
			// below 0.
			queueWriteIndex = -1247007083;
		}
	}

	private static void push(int entry) {
		synchronized (lock) {
			// Runs for every event, even one that the full or closed ring drops.
			cycleCounter = 0;
			currentMark++;
			int write = queueWriteIndex * 1872745283;
			if (write >= 0 && (write + 1 & 127) != queueReadIndex * 32582815) {
				eventQueue[write] = entry;
				queueWriteIndex = (write + 1 & 127) * 1247007083;
			}
		}
	}
}
