import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap font: one glyph per character code 0..255, and the text drawn with it. Text may hold the
 * tags that TextFormat builds: <col=rrggbb> and </col> change the colour, <img=n> draws
 * spriteList[n], <br> breaks the line, <lt> and <gt> stand for the brackets. y is the baseline.
 *
 * The metrics file holds 256 advance widths (one unsigned byte each), then the ascent and the
 * descent (one byte each).
 */
public abstract class RasterBase extends DrawingUtils {

	// The mod icons that <img=n> draws.
	static IndexedBitmap[] spriteList;

	int[] advances = new int[256];
	// The ascent: from the top of the tallest glyph to the baseline.
	int height;
	int descent;
	int[] glyphX;
	int[] glyphY;
	int[] glyphWidths;
	int[] glyphHeights;
	byte[][] glyphs;

	RasterBase(byte[] metrics) {
		for (int c = 0; c < 256; c++) {
			advances[c] = metrics[c] & 255;
		}
		height = metrics[256] & 255;
		descent = metrics[257] & 255;
	}

	RasterBase(byte[] metrics, int[] xOffsets, int[] yOffsets, int[] widths, int[] heights, int[] palette, byte[][] glyphPixels) {
		this(metrics);
		glyphX = xOffsets;
		glyphY = yOffsets;
		glyphWidths = widths;
		glyphHeights = heights;
		glyphs = glyphPixels;
	}

	abstract void drawPlainClippedA(byte[] glyph, int x, int y, int w, int h, int colour);

	abstract void drawPlainClippedB(byte[] glyph, int x, int y, int w, int h, int colour);

	abstract void drawPlainClippedC(byte[] glyph, int x, int y, int w, int h, int colour);

	abstract void drawPlainClippedD(byte[] glyph, int x, int y, int w, int h, int colour);

	abstract void drawMaskedClippedA(byte[] glyph, int x, int y, int w, int h, int colour, int alpha);

	abstract void drawMaskedClippedB(byte[] glyph, int x, int y, int w, int h, int colour, int alpha);

	abstract void drawMaskedClippedC(byte[] glyph, int x, int y, int w, int h, int colour, int alpha);

	abstract void drawMaskedClippedD(byte[] glyph, int x, int y, int w, int h, int colour, int alpha);

	// Writes colour wherever the glyph is set.
	static void blitPlain(int[] dst, byte[] glyph, int colour, int srcIndex, int dstIndex, int w, int h, int dstStep, int srcStep) {
		for (int row = 0; row < h; row++, srcIndex += srcStep, dstIndex += dstStep) {
			for (int col = 0; col < w; col++, srcIndex++, dstIndex++) {
				if (glyph[srcIndex] != 0) {
					dst[dstIndex] = colour;
				}
			}
		}
	}

	// Blends colour over the target wherever the glyph is set, alpha out of 256.
	static void blitMasked(int[] dst, byte[] glyph, int colour, int srcIndex, int dstIndex, int w, int h, int dstStep, int srcStep, int alpha) {
		int rb = (colour & 0xff00ff) * alpha;
		int g = (colour & 0xff00) * alpha;
		int keep = 256 - alpha;
		for (int row = 0; row < h; row++, srcIndex += srcStep, dstIndex += dstStep) {
			for (int col = 0; col < w; col++, srcIndex++, dstIndex++) {
				if (glyph[srcIndex] != 0) {
					int old = dst[dstIndex];
					dst[dstIndex] = ((old & 0xff00ff) * keep + rb & 0xff00ff00) + ((old & 0xff00) * keep + g & 0xff0000) >>> 8;
				}
			}
		}
	}

	static String escapeTags(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			out.append(c == '<' ? "<lt>" : c == '>' ? "<gt>" : String.valueOf(c));
		}
		return out.toString();
	}

	int textWidth(String text) {
		return render(text, 0, 0, 0, false, 0, 0, 0, false);
	}

	int getTextWidth(String text) {
		return textWidth(text);
	}

	void drawLeft(String text, int x, int y, int colour, int shadow) {
		draw(text, x, y, colour, shadow, 0, 0, 0);
	}

	void drawCentered(String text, int x, int y, int colour, int shadow) {
		draw(text, x - textWidth(text) / 2, y, colour, shadow, 0, 0, 0);
	}

	void drawRightAligned(String text, int x, int y, int colour, int shadow) {
		draw(text, x - textWidth(text), y, colour, shadow, 0, 0, 0);
	}

	// Each character bobs up and down on a wave that moves with the cycle.
	void drawCenteredWave(String text, int x, int y, int colour, int shadow, int cycle) {
		draw(text, x - textWidth(text) / 2, y, colour, shadow, 1, cycle, 0);
	}

	// The wave also sways the characters sideways.
	void drawCenteredWave2(String text, int x, int y, int colour, int shadow, int cycle) {
		draw(text, x - textWidth(text) / 2, y, colour, shadow, 2, cycle, 0);
	}

	// The characters shake, less as elapsed grows, and stand still from 20 on.
	void drawCenteredShake(String text, int x, int y, int colour, int shadow, int cycle, int elapsed) {
		draw(text, x - textWidth(text) / 2, y, colour, shadow, 3, cycle, elapsed);
	}

	/**
	 * Draws the text wrapped to w inside the box (x, y, w, h). hAlign and vAlign are 0 left/top,
	 * 1 centre, 2 right/bottom; lineHeight 0 means ascent plus descent.
	 */
	void drawWrapped(String text, int x, int y, int w, int h, int colour, int shadow, int hAlign, int vAlign, int lineHeight) {
		if (text == null) {
			return;
		}
		if (lineHeight == 0) {
			lineHeight = height + descent;
		}
		List<String> lines = splitLines(text, w);
		int top = y + (h - lines.size() * lineHeight) * vAlign / 2;
		for (String line : lines) {
			draw(line, x + (w - textWidth(line)) * hAlign / 2, top + height, colour, shadow, 0, 0, 0);
			top += lineHeight;
		}
	}

	void drawTextBlock(String text, int x, int y, int w, int h, int colour, int shadow, int hAlign, int vAlign, int lineHeight) {
		drawWrapped(text, x, y, w, h, colour, shadow, hAlign, vAlign, lineHeight);
	}

	int getLineCount(String text, int maxWidth) {
		return splitLines(text, maxWidth).size();
	}

	// The width of the widest line once the text is wrapped to maxWidth.
	int getLineWidth(String text, int maxWidth) {
		int widest = 0;
		for (String line : splitLines(text, maxWidth)) {
			widest = Math.max(widest, textWidth(line));
		}
		return widest;
	}

	int getTextWidth(String text, int maxWidth) {
		return getLineWidth(text, maxWidth);
	}

	// Splits at <br>, then between words wherever a line would pass maxWidth (0: no wrapping).
	List<String> splitLines(String text, int maxWidth) {
		List<String> lines = new ArrayList<>();
		for (String part : text.split("<br>", -1)) {
			String line = null;
			for (String word : part.split(" ", -1)) {
				String longer = line == null ? word : line + " " + word;
				if (line != null && maxWidth > 0 && textWidth(longer) > maxWidth) {
					lines.add(line);
					longer = word;
				}
				line = longer;
			}
			lines.add(line);
		}
		return lines;
	}

	void draw(String text, int x, int y, int colour, int shadow, int effect, int cycle, int elapsed) {
		if (text == null) {
			return;
		}
		if (shadow != -1) {
			render(text, x + 1, y + 1, shadow, true, effect, cycle, elapsed, true);
		}
		render(text, x, y, colour, false, effect, cycle, elapsed, true);
	}

	// Walks the text, drawing it when paint is set, and returns its width.
	int render(String text, int x, int y, int colour, boolean shadow, int effect, int cycle, int elapsed, boolean paint) {
		int start = x;
		int base = colour;
		int index = 0;
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i);
			int end = c == '<' ? text.indexOf('>', i) : -1;
			if (end != -1) {
				String tag = text.substring(i + 1, end);
				i = end;
				if (tag.equals("lt")) {
					c = '<';
				} else if (tag.equals("gt")) {
					c = '>';
				} else {
					if (tag.startsWith("col=") && !shadow) {
						colour = Integer.parseInt(tag.substring(4), 16);
					} else if (tag.equals("/col") && !shadow) {
						colour = base;
					} else if (tag.startsWith("img=") && spriteList != null) {
						IndexedBitmap icon = spriteList[Integer.parseInt(tag.substring(4))];
						if (paint && !shadow) {
							icon.drawClippedAt(x, y - height);
						}
						x += icon.targetWidth;
					}
					continue;
				}
			}
			if (c > 255) {
				c = '?';
			}
			if (paint && glyphs != null) {
				int dx = 0;
				int dy = 0;
				if (effect == 1) {
					dy = (int) (Math.sin(index / 2.0 + cycle / 5.0) * 5.0);
				} else if (effect == 2) {
					dx = (int) (Math.sin(index / 5.0 + cycle / 5.0) * 5.0);
					dy = (int) (Math.sin(index / 3.0 + cycle / 5.0) * 5.0);
				} else if (effect == 3 && elapsed < 20) {
					dy = (int) (Math.sin(index / 1.5 + cycle) * (20 - elapsed) / 4.0);
				}
				drawPlainClippedA(glyphs[c], x + glyphX[c] + dx, y - height + glyphY[c] + dy, glyphWidths[c], glyphHeights[c], colour);
			}
			x += advances[c];
			index++;
		}
		return x - start;
	}
}
