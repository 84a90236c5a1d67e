final class Launcher {

	/** Set when the canvas needs one full black clear before the next loading bar. */
	static boolean needsClear;
}
