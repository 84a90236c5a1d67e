/** Title screen, login box and world list state. */
final class GameState {

	/** Characters that the login box accepts from the keyboard. */
	static String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"$%^&*()-_=+[{]};:'@#~,<.>/?\\| ";

	// login box
	static int loginIndex;
	static int loginFocus;
	static String username = "";
	static String password = "";
	static String firstResponseLine = "";
	static String secondResponseLine = "";
	static String thirdResponseLine = "";
	static int menuIndex;
	static String statusLine = "";
	static String hintLine = "";
	static boolean sceneReady;
	static boolean skipMain;
	/** Title music mute switch (bottom-right button). */
	static boolean toggleOn;

	// loading bar drawn over the title
	static int loadingPercent;
	static String loadingText = "";

	// world list
	static boolean worldSelectOpen;
	static boolean tableLoaded;
	static ClientBootstrap[] entries;
	static int entryCount;
	/** Sort columns by priority; every column id 0..3 appears once. */
	static int[] primarySort = {0, 1, 2, 3};
	static int[] secondarySort = {0, 0, 0, 0};
	static int hoveredWorld = 1152945097;
	static CacheModel[] flagSprites;

	// title art, loaded once by ByteBlockWriter.setGameState
	static boolean titleReady;
	static CacheModel titleImage;
	static IndexedBitmap titleBox;
	static IndexedBitmap titleButton;
	static IndexedBitmap[] runes;
	static CacheModel[] titleMute;

	// title flames
	static int[] flameBuffer;
	static int[] flameOffsets = new int[256];
	static int flameOffset;
	static int firstFlameFade;
	static int secondFlameFade;
	static int pendingFlameTicks;
	static int sparkCount;
	static int wavePhase;

	/** Height subtracted from the ground under the camera target. */
	static int heightOffset;
}
