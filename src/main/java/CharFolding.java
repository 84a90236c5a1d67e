public class CharFolding {

	public static final int MODE_COUNT = 3;
	public static String sharedText;
	public static final int BUFFER_SIZE = 1024;
	static byte flagByte;
	public static FileArchive sharedStream;

	CharFolding() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("en.<init>(").append(')').toString());
		}
	}

	public static char foldToBaseLetter(char ch, int guard) {
		if (ch >= 192 && ch <= 255) {
			if (ch >= 192 && ch <= 198) {
				return 'A';
			}

			if (ch == 199) {
				return 'C';
			}

			if (ch >= 200 && ch <= 203) {
				return 'E';
			}

			if (ch >= 204 && ch <= 207) {
				return 'I';
			}

			if (ch >= 210 && ch <= 214) {
				return 'O';
			}

			if (ch >= 217 && ch <= 220) {
				return 'U';
			}

			if (ch == 221) {
				return 'Y';
			}

			if (ch == 223) {
				return 's';
			}

			if (ch >= 224 && ch <= 230) {
				return 'a';
			}

			if (ch == 231) {
				return 'c';
			}

			if (ch >= 232 && ch <= 235) {
				return 'e';
			}

			if (ch >= 236 && ch <= 239) {
				return 'i';
			}

			if (ch >= 242 && ch <= 246) {
				return 'o';
			}

			if (ch >= 249 && ch <= 252) {
				return 'u';
			}

			if (ch == 253 || ch == 255) {
				return 'y';
			}
		}

		if (ch == 338) {
			return 'O';
		} else if (ch == 339) {
			return 'o';
		} else if (ch == 376) {
			return 'Y';
		} else {
			return ch;
		}
	}

	public static char stripDiacritics(char ch, int guard) {
		if (ch >= 192 && ch <= 255) {
			if (ch >= 192 && ch <= 198) {
				return 'A';
			}

			if (ch == 199) {
				return 'C';
			}

			if (ch >= 200 && ch <= 203) {
				return 'E';
			}

			if (ch >= 204 && ch <= 207) {
				return 'I';
			}

			if (ch >= 210 && ch <= 214) {
				return 'O';
			}

			if (ch >= 217 && ch <= 220) {
				return 'U';
			}

			if (ch == 221) {
				return 'Y';
			}

			if (ch == 223) {
				return 's';
			}

			if (ch >= 224 && ch <= 230) {
				return 'a';
			}

			if (ch == 231) {
				return 'c';
			}

			if (ch >= 232 && ch <= 235) {
				return 'e';
			}

			if (ch >= 236 && ch <= 239) {
				return 'i';
			}

			if (ch >= 242 && ch <= 246) {
				return 'o';
			}

			if (ch >= 249 && ch <= 252) {
				return 'u';
			}

			if (ch == 253 || ch == 255) {
				return 'y';
			}
		}

		if (ch == 338) {
			return 'O';
		} else if (ch == 339) {
			return 'o';
		} else if (ch == 376) {
			return 'Y';
		} else {
			return ch;
		}
	}

	public static char foldLatinExtended(char ch, int guard) {
		if (ch >= 192 && ch <= 255) {
			if (ch >= 192 && ch <= 198) {
				return 'A';
			}

			if (ch == 199) {
				return 'C';
			}

			if (ch >= 200 && ch <= 203) {
				return 'E';
			}

			if (ch >= 204 && ch <= 207) {
				return 'I';
			}

			if (ch >= 210 && ch <= 214) {
				return 'O';
			}

			if (ch >= 217 && ch <= 220) {
				return 'U';
			}

			if (ch == 221) {
				return 'Y';
			}

			if (ch == 223) {
				return 's';
			}

			if (ch >= 224 && ch <= 230) {
				return 'a';
			}

			if (ch == 231) {
				return 'c';
			}

			if (ch >= 232 && ch <= 235) {
				return 'e';
			}

			if (ch >= 236 && ch <= 239) {
				return 'i';
			}

			if (ch >= 242 && ch <= 246) {
				return 'o';
			}

			if (ch >= 249 && ch <= 252) {
				return 'u';
			}

			if (ch == 253 || ch == 255) {
				return 'y';
			}
		}

		if (ch == 338) {
			return 'O';
		} else if (ch == 339) {
			return 'o';
		} else if (ch == 376) {
			return 'Y';
		} else {
			return ch;
		}
	}

	// Case-insensitive ordering key: lower-case letters sort just before their upper-case forms.
	public static int charHashCode(char ch, int guard) {
		int key = ch << 4;
		if (Character.isUpperCase(ch) || Character.isTitleCase(ch)) {
			ch = Character.toLowerCase(ch);
			key = (ch << 4) + 1;
		}

		return key;
	}

	public static char expandLigatureHigh(char ch) {
		return ch == 198 ? 'E' : (ch == 230 ? 'e' : (ch == 223 ? 's' : (ch == 338 ? 'E' : (ch == 339 ? 'e' : '\u0000'))));
	}

	public static char expandLigatureLow(char ch) {
		return ch == 198 ? 'E' : (ch == 230 ? 'e' : (ch == 223 ? 's' : (ch == 338 ? 'E' : (ch == 339 ? 'e' : '\u0000'))));
	}
}
