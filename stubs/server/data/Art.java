// Part of the stand-in server's data maker: sprites, fonts, the title picture, textures and
// models, as blank or simple placeholders in the formats the client's decoders read.
package server.data;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.imageio.ImageIO;

final class Art {
	/** Frames of one sprite group: RGB pixels, 0 for see-through. */
	static final class Frame {
		final int width;
		final int height;
		final int[] rgb;
		int x;
		int y;

		Frame(int width, int height) {
			this.width = width;
			this.height = height;
			this.rgb = new int[width * height];
		}
	}

	/**
	 * The sprite file (Player.decodeSpriteData): each frame's order byte 0 and palette indices,
	 * the palette (u24 each, index 0 is see-through), then u16 width, u16 height, u8 palette
	 * size - 1, the frames' x offsets, y offsets, widths and heights (u16 each), u16 frame count.
	 */
	static byte[] sprite(Frame... frames) {
		Map<Integer, Integer> palette = new LinkedHashMap<>();
		for (Frame f : frames) {
			for (int i = 0; i < f.rgb.length; i++) {
				if (f.rgb[i] != 0 && !palette.containsKey(f.rgb[i] & 0xffffff)) {
					if (palette.size() == 255) {
						f.rgb[i] = palette.keySet().iterator().next();
					} else {
						palette.put(f.rgb[i] & 0xffffff, palette.size() + 1);
					}
				}
			}
		}
		Out out = new Out();
		int width = 0;
		int height = 0;
		for (Frame f : frames) {
			out.u8(0);
			for (int p : f.rgb) {
				out.u8(p == 0 ? 0 : palette.get(p & 0xffffff));
			}
			width = Math.max(width, f.x + f.width);
			height = Math.max(height, f.y + f.height);
		}
		for (int rgb : palette.keySet()) {
			out.u24(rgb == 0 ? 1 : rgb);
		}
		out.u16(width).u16(height).u8(palette.size());
		for (Frame f : frames) {
			out.u16(f.x);
		}
		for (Frame f : frames) {
			out.u16(f.y);
		}
		for (Frame f : frames) {
			out.u16(f.width);
		}
		for (Frame f : frames) {
			out.u16(f.height);
		}
		return out.u16(frames.length).done();
	}

	/** A filled box with a one-pixel border of another colour. */
	static Frame box(int width, int height, int fill, int border) {
		Frame f = new Frame(width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean edge = x == 0 || y == 0 || x == width - 1 || y == height - 1;
				f.rgb[y * width + x] = edge ? border : fill;
			}
		}
		return f;
	}

	static Frame[] boxes(int count, int width, int height, int fill, int border) {
		Frame[] frames = new Frame[count];
		for (int i = 0; i < count; i++) {
			// Each frame a little different so that they can be told apart.
			frames[i] = box(width, height, fill + i * 0x0a0a0a & 0xffffff, border);
		}
		return frames;
	}

	/** Draws text into a frame (white on its fill), with a font this machine has. */
	static Frame label(int width, int height, int fill, int border, String text) {
		Frame f = box(width, height, fill, border);
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 2)));
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.WHITE);
		g.drawString(text, (width - fm.stringWidth(text)) / 2, (height + fm.getAscent() - fm.getDescent()) / 2);
		g.dispose();
		for (int i = 0; i < f.rgb.length; i++) {
			if ((img.getRGB(i % width, i / width) & 0xffffff) == 0xffffff) {
				f.rgb[i] = 0xffffff;
			}
		}
		return f;
	}

	/** The map background: see-through where the minimap (rows 5..155) and compass show. */
	static Frame mapback() {
		Frame f = new Frame(172, 156);
		for (int y = 0; y < 156; y++) {
			for (int x = 0; x < 172; x++) {
				double mx = (x - 98) / 73.0;
				double my = (y - 80) / 75.0;
				double cx = (x - 16) / 16.0;
				double cy = (y - 16) / 16.0;
				boolean clear = y >= 5 && mx * mx + my * my < 1 || cx * cx + cy * cy < 1;
				f.rgb[y * 172 + x] = clear ? 0 : 0x3b3024;
			}
		}
		return f;
	}

	/**
	 * A font: group name in the sprite archive with 256 glyph frames (one per cp1252 code) and the
	 * same group in the font metrics archive: 256 advance widths, then ascent, then descent.
	 */
	static byte[][] font(int style, int size) {
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D pg = probe.createGraphics();
		Font font = new Font(Font.SANS_SERIF, style, size);
		FontMetrics fm = pg.getFontMetrics(font);
		pg.dispose();
		int ascent = fm.getAscent();
		int descent = fm.getDescent();
		Charset cp1252 = Charset.forName("windows-1252");
		Frame[] frames = new Frame[256];
		byte[] metrics = new byte[258];
		for (int code = 0; code < 256; code++) {
			String s = new String(new byte[] {(byte) code}, cp1252);
			char ch = s.charAt(0);
			boolean drawable = code >= 32 && code != 127 && ch != '\ufffd' && font.canDisplay(ch);
			frames[code] = new Frame(0, 0);
			if (!drawable) {
				continue;
			}
			metrics[code] = (byte) fm.charWidth(ch);
			int w = fm.charWidth(ch) + 8;
			int h = ascent + descent + 4;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g.setFont(font);
			g.setColor(Color.WHITE);
			g.drawString(s, 4, ascent);
			g.dispose();
			int minX = w, minY = h, maxX = -1, maxY = -1;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					if ((img.getRGB(x, y) & 0xff) > 128) {
						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
						minY = Math.min(minY, y);
						maxY = Math.max(maxY, y);
					}
				}
			}
			if (maxX < 0) {
				continue;
			}
			Frame f = new Frame(maxX - minX + 1, maxY - minY + 1);
			f.x = Math.max(0, minX - 4);
			f.y = minY;
			for (int y = 0; y < f.height; y++) {
				for (int x = 0; x < f.width; x++) {
					if ((img.getRGB(minX + x, minY + y) & 0xff) > 128) {
						f.rgb[y * f.width + x] = 0xffffff;
					}
				}
			}
			frames[code] = f;
		}
		metrics[256] = (byte) ascent;
		metrics[257] = (byte) descent;
		return new byte[][] {sprite(frames), metrics};
	}

	/** The title picture: a plain JPEG of the window's size. */
	static byte[] titleJpeg() {
		BufferedImage img = new BufferedImage(765, 503, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 503; y++) {
			for (int x = 0; x < 765; x++) {
				img.setRGB(x, y, (y * 40 / 503) << 8 | (20 + y * 60 / 503));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * A model (ModelBuilder's format) made of axis-aligned boxes. Each box: x0, x1, y0, y1, z0,
	 * z1 (y points down, 0 is the ground) and a 16-bit HSL colour. Every side is written in both
	 * windings so that it shows from outside whichever way the rasterizer culls. All vertices
	 * carry label 0, so that a frame's transform of label 0 moves the whole model.
	 */
	static byte[] model(int[]... boxes) {
		int vertices = boxes.length * 8;
		int faces = boxes.length * 24;
		Out out = new Out().u16(vertices).u16(faces).u8(4);
		for (int[] b : boxes) {
			for (int i = 0; i < 8; i++) {
				out.u16(b[(i & 1) == 0 ? 0 : 1]).u16(b[(i & 2) == 0 ? 2 : 3]).u16(b[(i & 4) == 0 ? 4 : 5]);
			}
		}
		// The six sides of a box, as corner quads (corner bit 1 = x1, 2 = y1, 4 = z1).
		int[][] sides = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}};
		for (int k = 0; k < boxes.length; k++) {
			int base = k * 8;
			for (int[] q : sides) {
				out.u16(base + q[0]).u16(base + q[1]).u16(base + q[2]);
				out.u16(base + q[0]).u16(base + q[2]).u16(base + q[3]);
				out.u16(base + q[0]).u16(base + q[2]).u16(base + q[1]);
				out.u16(base + q[0]).u16(base + q[3]).u16(base + q[2]);
			}
		}
		for (int[] b : boxes) {
			for (int i = 0; i < 24; i++) {
				out.u16(b[6]);
			}
		}
		for (int i = 0; i < faces; i++) {
			out.u8(1);
		}
		for (int i = 0; i < vertices; i++) {
			out.u8(0);
		}
		return out.done();
	}

	/** 16-bit HSL: hue 0..63, saturation 0..7, lightness 0..127. */
	static int hsl(int hue, int saturation, int lightness) {
		return hue << 10 | saturation << 7 | lightness;
	}
}
