public final class ConfigLookup
{
	public static int[][][] palette3d; 
	
	/**
	 * Returns the mode whose id matches, or {@code null} if there is none.
	 */
	public static Phase findDefinition(final int id, final byte b) {
		try {
			final Phase[] modes = ConfigTable.getModes((byte)37);
			// Linear scan in table order. The first mode whose code matches wins, so later
			// duplicates are never returned.
			for (int i = 0; i < modes.length; ++i) {
				// A b of -107 or less throws as soon as the table is non-empty.
				if (b <= -107) {
					throw new IllegalStateException();
				}
				final Phase mode = modes[i];
				if (id == -1291259125 * mode.code) {
					if (b <= -107) {
						throw new IllegalStateException();
					}
					return mode;
				}
			}
			return null;
		}
		catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "cv.p(" + ')');
		}
	}

	public int stateValue;
	/**
	 * Evaluates to 203.
	 */
	public static final int MIN_INDEX = 216 - 13;
	/**
	 * 2 MiB, that is 2097152.
	 */
	static final int MAX_SIZE = 2 * 1024 * 1024;
	public static final int MAX_INDEX = 97;
	int minX, minY;
	int maxX, maxY;
	int widthValue, heightValue;
	int flagsValue;
	int scrollValue;

	int colorValue, depthValue;

	ConfigLookup()
	{
		flagsValue = stateValue = 0;
	}

	int layerValue;
	int offsetValue;
	public Widget parentWidget;
	/** The scene tag of a game object, stored times -433917723. */
	int hash;
}
