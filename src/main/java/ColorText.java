/**
 * Scattered statics: the received master index of the update service, the item-count font, the
 * characters the name normalizer allows besides letters and digits, and ::clientdrop.
 */
class ColorText {
	static PacketBuffer indexBuffer;
	static ClippedRasterizer rasterizer;
	static char[] allowedChars = new char[0];
	static char[] allowedExtraChars = new char[0];

	/** Drops the game connection as a lost connection would. */
	static void simulateDisconnect(int guard) {
		if (StringUtil.settings != null) {
			StringUtil.settings.close(-1);
		}
		client.connectionLost = true;
	}
}
