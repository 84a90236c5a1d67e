/**
 * The 2D target: a pixel buffer with its size and clip rectangle (left/top inclusive, right/bottom
 * exclusive), and the plain fills drawn into it. Sprites and fonts extend it to reach the statics.
 */
public class DrawingUtils extends ChainNode {

	static int[] pixels;
	static int stride;
	static int height;
	static int clipLeft;
	static int clipTop;
	static int clipRight;
	static int clipBottom;

	static void setGameState(int state, byte guard) {
		ByteBlockWriter.setGameState(state, guard);
	}

	static void setTarget(int[] target, int w, int h) {
		pixels = target;
		stride = w;
		height = h;
		resetClip();
	}

	static void saveState(int[] state) {
		state[0] = clipLeft;
		state[1] = clipTop;
		state[2] = clipRight;
		state[3] = clipBottom;
	}

	static void restoreState(int[] state) {
		clipLeft = state[0];
		clipTop = state[1];
		clipRight = state[2];
		clipBottom = state[3];
	}

	// Clears the whole target to 0.
	static void prepare() {
		java.util.Arrays.fill(pixels, 0, stride * height, 0);
	}

	static void resetClip() {
		clipLeft = 0;
		clipTop = 0;
		clipRight = stride;
		clipBottom = height;
	}

	static void setClip(int left, int top, int right, int bottom) {
		clipLeft = Math.max(left, 0);
		clipTop = Math.max(top, 0);
		clipRight = Math.min(right, stride);
		clipBottom = Math.min(bottom, height);
	}

	// Narrows the clip to its intersection with the given rectangle.
	static void restrictClip(int left, int top, int right, int bottom) {
		clipLeft = Math.max(clipLeft, left);
		clipTop = Math.max(clipTop, top);
		clipRight = Math.min(clipRight, right);
		clipBottom = Math.min(clipBottom, bottom);
	}

	static void fillRect(int x, int y, int w, int h, int colour) {
		int right = Math.min(x + w, clipRight);
		int bottom = Math.min(y + h, clipBottom);
		x = Math.max(x, clipLeft);
		y = Math.max(y, clipTop);
		for (; y < bottom; y++) {
			for (int i = y * stride + x, end = y * stride + right; i < end; i++) {
				pixels[i] = colour;
			}
		}
	}

	static void drawRect(int x, int y, int w, int h, int colour) {
		drawHorizontalLine(x, y, w, colour);
		drawHorizontalLine(x, y + h - 1, w, colour);
		drawVerticalLine(x, y, h, colour);
		drawVerticalLine(x + w - 1, y, h, colour);
	}

	static void drawHorizontalLine(int x, int y, int length, int colour) {
		fillRect(x, y, length, 1, colour);
	}

	static void drawVerticalLine(int x, int y, int length, int colour) {
		fillRect(x, y, 1, length, colour);
	}

	// Fills rows from the top colour to the bottom colour, each channel stepped in 16.16 fixed point.
	static void fillGradient(int x, int y, int w, int h, int top, int bottom) {
		for (int row = 0; row < h; row++) {
			int step = (row << 16) / h;
			int colour = 0;
			for (int shift = 0; shift <= 16; shift += 8) {
				int from = top >> shift & 255;
				int to = bottom >> shift & 255;
				colour |= (from + ((to - from) * step >> 16)) << shift;
			}
			fillRect(x, y + row, w, 1, colour);
		}
	}

	// Fills row i from x + rowStart[i], rowWidth[i] wide, at y + i: the open area of a mask.
	static void fillMasked(int x, int y, int colour, int[] rowStart, int[] rowWidth) {
		for (int row = 0; row < rowStart.length; row++) {
			fillRect(x + rowStart[row], y + row, rowWidth[row], 1, colour);
		}
	}
}
