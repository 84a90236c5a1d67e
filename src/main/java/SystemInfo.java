final class SystemInfo {

	/** os.name in lower case, or "unknown". */
	static String osName;
}
