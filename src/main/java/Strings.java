/**
 * Text of the friend and ignore list messages and the chat colour and effect prefixes. The
 * translated prefixes are tried only when the language is not 0; no other language's text is
 * held here, so they repeat the plain prefixes.
 */
class Strings {
	/**
	 * Ends in a space so a name can follow it directly.
	 */
	static String unableToFind = "Unable to find ";
	/**
	 * Starts with a space, so it reads as a suffix placed after a name; the next one is its
	 * ignore-list twin.
	 */
	static String alreadyOnFriendList = " is already on your friend list";
	static String alreadyOnIgnoreList = " is already on your ignore list";
	/**
	 * This prefix and the friend-list prefix below hold the same text but stay separate fields,
	 * each paired with its own suffix.
	 */
	static String removeFromIgnorePrefix = "Please remove ";
	static String removeFromIgnoreSuffix = " from your ignore list first";
	static String removeFromFriendsPrefix = "Please remove ";
	static String removeFromFriendsSuffix = " from your friend list first";
	/**
	 * The self-add and full-list messages carry no name slot, so they stand as whole sentences.
	 */
	static String cannotAddSelf = "You can't add yourself to your own friend list";
	static String cannotIgnoreSelf = "You can't add yourself to your own ignore list";
	static String friendListFull = "Your friend list is full";
	static String ignoreListFull = "Your ignore list is full";

	/**
	 * Every colour and effect prefix ends in a colon.
	 */
	static String colourYellow = "yellow:";
	static String colourRed = "red:";
	static String colourGreen = "green:";
	static String colourCyan = "cyan:";
	static String colourPurple = "purple:";
	static String colourWhite = "white:";
	/**
	 * Flash and glow each come in three numbered variants.
	 */
	static String colourFlash1 = "flash1:";
	static String colourFlash2 = "flash2:";
	static String colourFlash3 = "flash3:";
	static String colourGlow1 = "glow1:";
	static String colourGlow2 = "glow2:";
	static String colourGlow3 = "glow3:";
	static String effectWave = "wave:";
	static String effectWave2 = "wave2:";
	static String effectShake = "shake:";
	static String effectScroll = "scroll:";
	static String effectSlide = "slide:";

	/**
	 * Each translated field copies its plain field's value at class initialisation, which works
	 * because the plain fields are declared above; reassigning a plain field later leaves its
	 * translated copy unchanged.
	 */
	static String colourYellowTranslated = colourYellow;
	static String colourRedTranslated = colourRed;
	static String colourGreenTranslated = colourGreen;
	static String colourCyanTranslated = colourCyan;
	static String colourPurpleTranslated = colourPurple;
	static String colourWhiteTranslated = colourWhite;
	static String colourFlash1Translated = colourFlash1;
	static String colourFlash2Translated = colourFlash2;
	static String colourFlash3Translated = colourFlash3;
	static String colourGlow1Translated = colourGlow1;
	static String colourGlow2Translated = colourGlow2;
	static String colourGlow3Translated = colourGlow3;
	static String effectWaveTranslated = effectWave;
	static String effectWave2Translated = effectWave2;
	static String effectShakeTranslated = effectShake;
	static String effectScrollTranslated = effectScroll;
	static String effectSlideTranslated = effectSlide;
}
