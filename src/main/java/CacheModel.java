import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * RGB sprite: width x height pixels, 0 transparent, placed at (offsetX, offsetY) inside a frame of
 * targetWidth x targetHeight. Draws into the current 2D target within its clip.
 */
public final class CacheModel extends DrawingUtils {

	public int[] pixels;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int targetWidth;
	public int targetHeight;

	public CacheModel() {
	}

	public CacheModel(int w, int h) {
		pixels = new int[w * h];
		width = targetWidth = w;
		height = targetHeight = h;
	}

	// Decodes an image file (the title JPEG).
	public CacheModel(byte[] data, Component component) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			width = targetWidth = image.getWidth();
			height = targetHeight = image.getHeight();
			pixels = image.getRGB(0, 0, width, height, null, 0, width);
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] &= 0xffffff;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// Makes this sprite the 2D target.
	public void reset() {
		setTarget(pixels, width, height);
	}

	public void draw(int x, int y) {
		blit(x, y, false, 0, 0, null);
	}

	public void drawAt(int x, int y) {
		draw(x, y);
	}

	public void drawOpaque(int x, int y) {
		blit(x, y, true, 0, 0, null);
	}

	// Draws the sprite mixed with colour, alpha out of 256 (the hover highlight).
	public void drawBlended(int x, int y, int alpha, int colour) {
		blit(x, y, false, alpha, colour, null);
	}

	// Draws the sprite see-through: opacity 0 is opaque, 255 almost invisible.
	public void drawTransparent(int x, int y, int opacity) {
		blit(x, y, false, opacity, -1, null);
	}

	// Draws only where the mask, placed at the clip origin, is transparent.
	public void drawMasked(IndexedBitmap mask, int x, int y) {
		blit(x, y, false, 0, 0, mask);
	}

	// colour -1 mixes with the target's own pixel instead (see-through).
	private void blit(int x, int y, boolean opaque, int alpha, int colour, IndexedBitmap mask) {
		x += offsetX;
		y += offsetY;
		int right = Math.min(x + width, clipRight);
		int bottom = Math.min(y + height, clipBottom);
		for (int py = Math.max(y, clipTop); py < bottom; py++) {
			for (int px = Math.max(x, clipLeft); px < right; px++) {
				int pixel = pixels[(py - y) * width + px - x];
				if (pixel == 0 && !opaque) {
					continue;
				}
				if (mask != null) {
					int mx = px - clipLeft - mask.offsetX;
					int my = py - clipTop - mask.offsetY;
					if (mx >= 0 && my >= 0 && mx < mask.width && my < mask.height && mask.pixels[my * mask.width + mx] != 0) {
						continue;
					}
				}
				if (alpha != 0) {
					pixel = mix(pixel, colour == -1 ? DrawingUtils.pixels[py * stride + px] : colour, alpha);
				}
				DrawingUtils.pixels[py * stride + px] = pixel;
			}
		}
	}

	// The colour mixed with another, alpha out of 256 of the other.
	private static int mix(int pixel, int colour, int alpha) {
		return ((pixel & 0xff00ff) * (256 - alpha) + (colour & 0xff00ff) * alpha & 0xff00ff00)
				+ ((pixel & 0xff00) * (256 - alpha) + (colour & 0xff00) * alpha & 0xff0000) >>> 8;
	}

	/**
	 * Draws the sprite turned by angle (2048 a turn) and scaled by 256/zoom into the area (x, y, w,
	 * h), with the frame point (anchorX, anchorY) at the area's centre. Row r covers rowWidth[r]
	 * pixels from x + rowStart[r].
	 */
	public void drawRotated(int x, int y, int w, int h, int anchorX, int anchorY, int angle, int zoom, int[] rowStart, int[] rowWidth) {
		drawRotated(x, y, w, h, anchorX, anchorY, angle, zoom, rowStart, rowWidth, 0);
	}

	// As above, see-through by opacity (0 opaque, 255 almost invisible).
	public void drawRotated(int x, int y, int w, int h, int anchorX, int anchorY, int angle, int zoom, int[] rowStart, int[] rowWidth, int opacity) {
		rotate(x, y, w, h, anchorX, anchorY, Rasterizer.sinTable[angle] * zoom >> 8, Rasterizer.cosTable[angle] * zoom >> 8, rowStart, rowWidth, opacity);
	}

	// Draws the sprite turned by angle (radians, clockwise) over the whole area, transparent at 0.
	public void drawRotated(int x, int y, int w, int h, int anchorX, int anchorY, double angle, int zoom) {
		rotate(x, y, w, h, anchorX, anchorY, (int) (Math.sin(angle) * 65536.0) * zoom >> 8, (int) (Math.cos(angle) * 65536.0) * zoom >> 8, null, null, 0);
	}

	private void rotate(int x, int y, int w, int h, int anchorX, int anchorY, int sin, int cos, int[] rowStart, int[] rowWidth, int opacity) {
		for (int row = 0; row < h; row++) {
			int py = y + row;
			int start = rowStart == null ? 0 : rowStart[row];
			int end = rowStart == null ? w : start + rowWidth[row];
			for (int col = start; col < end; col++) {
				int px = x + col;
				if (py < clipTop || py >= clipBottom || px < clipLeft || px >= clipRight) {
					continue;
				}
				int dx = col - w / 2;
				int dy = row - h / 2;
				int sx = anchorX - offsetX + (cos * dx + sin * dy >> 16);
				int sy = anchorY - offsetY + (cos * dy - sin * dx >> 16);
				if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
					int pixel = pixels[sy * width + sx];
					if (pixel != 0 || rowStart != null) {
						DrawingUtils.pixels[py * stride + px] = opacity == 0 ? pixel : mix(pixel, DrawingUtils.pixels[py * stride + px], opacity);
					}
				}
			}
		}
	}

	// A copy turned left to right.
	public CacheModel getSprite() {
		CacheModel copy = new CacheModel();
		copy.pixels = pixels.clone();
		copy.width = width;
		copy.height = height;
		copy.offsetX = offsetX;
		copy.offsetY = offsetY;
		copy.targetWidth = targetWidth;
		copy.targetHeight = targetHeight;
		copy.applyShadow();
		return copy;
	}

	// Expands the pixels to the full frame and zeroes the offsets.
	public void initialize() {
		if (width != targetWidth || height != targetHeight) {
			int[] full = new int[targetWidth * targetHeight];
			for (int row = 0; row < height; row++) {
				System.arraycopy(pixels, row * width, full, (row + offsetY) * targetWidth + offsetX, width);
			}
			pixels = full;
			width = targetWidth;
			height = targetHeight;
			offsetX = 0;
			offsetY = 0;
		}
	}

	// Adds the deltas to each channel of every opaque pixel, clamped to 0..255.
	public void shiftColors(int red, int green, int blue) {
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			if (pixel != 0) {
				int r = Math.max(0, Math.min(255, (pixel >> 16 & 255) + red));
				int g = Math.max(0, Math.min(255, (pixel >> 8 & 255) + green));
				int b = Math.max(0, Math.min(255, (pixel & 255) + blue));
				pixels[i] = r << 16 | g << 8 | b;
			}
		}
	}

	// Turns the sprite upside down within its frame (the first flag of an interface sprite).
	public void brighten() {
		int[] flipped = new int[pixels.length];
		for (int row = 0; row < height; row++) {
			System.arraycopy(pixels, row * width, flipped, (height - 1 - row) * width, width);
		}
		pixels = flipped;
		offsetY = targetHeight - height - offsetY;
	}

	// Turns the sprite left to right within its frame (the second flag of an interface sprite).
	public void applyShadow() {
		for (int row = 0; row < height; row++) {
			for (int left = row * width, right = left + width - 1; left < right; left++, right--) {
				int pixel = pixels[left];
				pixels[left] = pixels[right];
				pixels[right] = pixel;
			}
		}
		offsetX = targetWidth - width - offsetX;
	}

	// Pads the pixels by n on every side, so a border has room; the image keeps its place.
	public void setBorderWidth(int n) {
		int w = width + n * 2;
		int[] padded = new int[w * (height + n * 2)];
		for (int row = 0; row < height; row++) {
			System.arraycopy(pixels, row * width, padded, (row + n) * w + n, width);
		}
		pixels = padded;
		width = w;
		height += n * 2;
		offsetX -= n;
		offsetY -= n;
	}

	// Paints colour on every transparent pixel next to an opaque one (a one-pixel outline).
	public void addBorder(int colour) {
		int[] out = pixels.clone();
		for (int y = 0, i = 0; y < height; y++) {
			for (int x = 0; x < width; x++, i++) {
				if (pixels[i] == 0 && (x > 0 && pixels[i - 1] != 0 || x < width - 1 && pixels[i + 1] != 0
						|| y > 0 && pixels[i - width] != 0 || y < height - 1 && pixels[i + width] != 0)) {
					out[i] = colour;
				}
			}
		}
		pixels = out;
	}

	// Paints colour on every transparent pixel whose upper-left neighbour is opaque (a drop shadow).
	public void setShadowColor(int colour) {
		for (int y = height - 1; y > 0; y--) {
			for (int x = width - 1; x > 0; x--) {
				int i = y * width + x;
				if (pixels[i] == 0 && pixels[i - width - 1] != 0) {
					pixels[i] = colour;
				}
			}
		}
	}
}
