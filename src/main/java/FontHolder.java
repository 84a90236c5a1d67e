class FontHolder {

	// The p11 font.
	static ClippedRasterizer p11Sprites;
}
