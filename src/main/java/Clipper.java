// The font under another name.
class Clipper extends ClippedRasterizer {

	Clipper(byte[] metrics, int[] xOffsets, int[] yOffsets, int[] widths, int[] heights, int[] palette, byte[][] glyphs) {
		super(metrics, xOffsets, yOffsets, widths, heights, palette, glyphs);
	}
}
