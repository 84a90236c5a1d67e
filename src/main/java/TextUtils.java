/**
 * The private chat mode, and the number parser of the "enter amount" reply.
 */
class TextUtils {
	static Phase privateChatMode;

	/**
	 * Parses text in the given radix (2..36), with an optional leading '-', or '+' when plus is
	 * set. Throws NumberFormatException on a bad character, a digit not below radix, overflow or
	 * no digits.
	 */
	static int parseInt(CharSequence text, int radix, boolean plus, int guard) {
		if (radix < 2 || radix > 36) {
			throw new IllegalArgumentException("" + radix);
		}
		boolean negative = false;
		boolean digits = false;
		int result = 0;
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i);
			if (i == 0) {
				if (c == '-') {
					negative = true;
					continue;
				}
				if (c == '+' && plus) {
					continue;
				}
			}
			if (c >= '0' && c <= '9') {
				c -= '0';
			} else if (c >= 'A' && c <= 'Z') {
				c -= 'A' - 10;
			} else if (c >= 'a' && c <= 'z') {
				c -= 'a' - 10;
			} else {
				throw new NumberFormatException();
			}
			if (c >= radix) {
				throw new NumberFormatException();
			}
			if (negative) {
				c = -c;
			}
			int next = result * radix + c;
			if (next / radix != result) {
				throw new NumberFormatException();
			}
			result = next;
			digits = true;
		}
		if (!digits) {
			throw new NumberFormatException();
		}
		return result;
	}
}
