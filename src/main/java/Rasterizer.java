/**
 * The static 3D rasterizer. It fills flat, gouraud-shaded and textured triangles into the 2D
 * target of DrawingUtils, inside the viewport that resetScene takes from the 2D clip rectangle.
 *
 * Screen coordinates given to the fill methods are relative to the viewport's top-left corner;
 * centerX/centerY is the projection centre in the same coordinates. A camera-space point
 * (x, y, z), y pointing down and z into the screen, projects to (centerX + (x << 9) / z,
 * centerY + (y << 9) / z); nothing nearer than NEAR_Z is drawn.
 *
 * Gouraud and textured colours are 16-bit HSL values: hue in bits 10-15, saturation in bits 7-9
 * and lightness in bits 0-6. shadeTable turns them into RGB at the brightness of setScale.
 * Angles are in 2048ths of a turn; sinTable and cosTable hold sin and cos times 65536.
 */
public class Rasterizer {

	static final int NEAR_Z = 50;

	static int[] sinTable = new int[2048];

	static int[] cosTable = new int[2048];

	/** HSL to RGB at the current brightness; black comes out as 1, so it stays opaque in sprites. */
	static int[] shadeTable = new int[65536];

	/** The texture provider (a SlotCache), set by setPending. */
	static ConfigLookup2 textureCache;

	/** False while item icons are drawn: no mouse picking then. */
	static boolean sceneLock = true;

	static int centerX;

	static int centerY;

	static int viewWidth;

	static int viewHeight;

	/** Pixel index in DrawingUtils.pixels of the first pixel of each viewport row. */
	static int[] rowOffsets = new int[0];

	/** Transparency of the next triangles: 0 opaque, 255 almost invisible. */
	static int alpha;

	static {
		for (int i = 0; i < 2048; i++) {
			sinTable[i] = (int) (65536.0 * Math.sin(i * Math.PI / 1024.0));
			cosTable[i] = (int) (65536.0 * Math.cos(i * Math.PI / 1024.0));
		}
	}

	/**
	 * Makes the current 2D clip rectangle the viewport and centres the projection in it.
	 */
	static void resetScene() {
		viewWidth = DrawingUtils.clipRight - DrawingUtils.clipLeft;
		viewHeight = DrawingUtils.clipBottom - DrawingUtils.clipTop;
		if (rowOffsets.length < viewHeight) {
			rowOffsets = new int[viewHeight];
		}
		for (int y = 0; y < viewHeight; y++) {
			rowOffsets[y] = (DrawingUtils.clipTop + y) * DrawingUtils.stride + DrawingUtils.clipLeft;
		}
		centerX = viewWidth / 2;
		centerY = viewHeight / 2;
	}

	/** Moves the projection centre. */
	static void setSize(int x, int y) {
		centerX = x;
		centerY = y;
	}

	static void setPending(ConfigLookup2 provider) {
		textureCache = provider;
	}

	/**
	 * Rebuilds shadeTable; each RGB channel in 0..1 is raised to the power brightness (0.6 to 1.0
	 * in practice: smaller is brighter).
	 */
	static void setScale(double brightness) {
		for (int hsl = 0; hsl < 65536; hsl++) {
			double hue = (hsl >> 10 & 63) / 64.0 + 1.0 / 128.0;
			double sat = (hsl >> 7 & 7) / 8.0 + 1.0 / 16.0;
			double light = (hsl & 127) / 128.0;
			double r = light, g = light, b = light;
			if (sat != 0.0) {
				double q = light < 0.5 ? light * (1.0 + sat) : light + sat - light * sat;
				double p = 2.0 * light - q;
				r = hueToChannel(p, q, hue + 1.0 / 3.0);
				g = hueToChannel(p, q, hue);
				b = hueToChannel(p, q, hue - 1.0 / 3.0);
			}
			int rgb = (int) (Math.pow(r, brightness) * 256.0) << 16 | (int) (Math.pow(g, brightness) * 256.0) << 8
					| (int) (Math.pow(b, brightness) * 256.0);
			shadeTable[hsl] = rgb == 0 ? 1 : rgb;
		}
	}

	private static double hueToChannel(double p, double q, double t) {
		if (t < 0.0) {
			t += 1.0;
		}
		if (t > 1.0) {
			t -= 1.0;
		}
		if (6.0 * t < 1.0) {
			return p + (q - p) * 6.0 * t;
		}
		if (2.0 * t < 1.0) {
			return q;
		}
		if (3.0 * t < 2.0) {
			return p + (q - p) * (2.0 / 3.0 - t) * 6.0;
		}
		return p;
	}

	/** Scales an RGB colour by shade/128 (shade 0..255), keeping it opaque. */
	static int shade(int rgb, int shade) {
		int r = (rgb >> 16 & 255) * shade >> 7;
		int g = (rgb >> 8 & 255) * shade >> 7;
		int b = (rgb & 255) * shade >> 7;
		rgb = (r > 255 ? 255 : r) << 16 | (g > 255 ? 255 : g) << 8 | (b > 255 ? 255 : b);
		return rgb == 0 ? 1 : rgb;
	}

	private static void plot(int[] pixels, int index, int rgb) {
		if (alpha == 0) {
			pixels[index] = rgb;
		} else {
			int dst = pixels[index];
			int keep = alpha, put = 256 - alpha;
			pixels[index] = ((rgb & 0xff00ff) * put + (dst & 0xff00ff) * keep & 0xff00ff00)
					+ ((rgb & 0xff00) * put + (dst & 0xff00) * keep & 0xff0000) >>> 8;
		}
	}

	/** Fills a triangle in one RGB colour. */
	static void drawFlatTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int rgb) {
		fill(x1, y1, x2, y2, x3, y3, 0, 0, 0, rgb, null);
	}

	/** Fills a triangle, interpolating the HSL colours of its corners (they differ in lightness). */
	static void drawShadedTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int hsl1, int hsl2, int hsl3) {
		fill(x1, y1, x2, y2, x3, y3, hsl1, hsl2, hsl3, -1, null);
	}

	/**
	 * Fills a triangle with texture textureId, shaded by the lightness of the HSL corner colours
	 * (64 leaves the texels as they are). The texture lies on the plane through the camera-space
	 * points P (texel 0,0), M (the texture's right edge) and N (its bottom edge) and repeats
	 * beyond them. Without the texture (not loaded, or no provider) the triangle is shaded in the
	 * texture's average colour.
	 */
	static void drawTexturedTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int hsl1, int hsl2, int hsl3,
			int px, int py, int pz, int mx, int my, int mz, int nx, int ny, int nz, int textureId) {
		int[] texels = textureCache == null ? null : textureCache.getQueue(textureId);
		if (texels == null) {
			int average = textureCache == null ? 0 : textureCache.getPair(textureId, -612965405);
			fill(x1, y1, x2, y2, x3, y3, average & ~127 | hsl1 & 127, average & ~127 | hsl2 & 127,
					average & ~127 | hsl3 & 127, -1, null);
			return;
		}
		// u = d.A / d.C and v = d.B / d.C for the view ray d = (sx - centerX, sy - centerY, 512),
		// with U = M - P, V = N - P, A = V x P, B = P x U and C = U x V.
		double ux = mx - px, uy = my - py, uz = mz - pz;
		double vx = nx - px, vy = ny - py, vz = nz - pz;
		texA[0] = vy * pz - vz * py;
		texA[1] = vz * px - vx * pz;
		texA[2] = vx * py - vy * px;
		texB[0] = py * uz - pz * uy;
		texB[1] = pz * ux - px * uz;
		texB[2] = px * uy - py * ux;
		texC[0] = uy * vz - uz * vy;
		texC[1] = uz * vx - ux * vz;
		texC[2] = ux * vy - uy * vx;
		transparentTexels = textureCache.isCached(textureId);
		fill(x1, y1, x2, y2, x3, y3, hsl1, hsl2, hsl3, -1, texels);
	}

	private static final double[] texA = new double[3];
	private static final double[] texB = new double[3];
	private static final double[] texC = new double[3];
	private static boolean transparentTexels;

	/**
	 * The scanline filler behind the three public fills: rgb >= 0 is a flat colour; otherwise the
	 * corner values c1..c3 are interpolated, as HSL colours or, with texels, as lightness.
	 */
	private static void fill(int x1, int y1, int x2, int y2, int x3, int y3, int c1, int c2, int c3, int rgb,
			int[] texels) {
		int t;
		if (y2 < y1) {
			t = x1; x1 = x2; x2 = t;
			t = y1; y1 = y2; y2 = t;
			t = c1; c1 = c2; c2 = t;
		}
		if (y3 < y1) {
			t = x1; x1 = x3; x3 = t;
			t = y1; y1 = y3; y3 = t;
			t = c1; c1 = c3; c3 = t;
		}
		if (y3 < y2) {
			t = x2; x2 = x3; x3 = t;
			t = y2; y2 = y3; y3 = t;
			t = c2; c2 = c3; c3 = t;
		}
		if (y1 == y3 || y3 < 0 || y1 >= viewHeight) {
			return;
		}
		if (x1 < 0 && x2 < 0 && x3 < 0 || x1 >= viewWidth && x2 >= viewWidth && x3 >= viewWidth) {
			return;
		}
		int[] pixels = DrawingUtils.pixels;
		int size = 0;
		if (texels != null) {
			size = texels.length == 16384 ? 128 : 64;
		}
		int yStart = y1 < 0 ? 0 : y1;
		int yEnd = y3 > viewHeight ? viewHeight : y3;
		for (int y = yStart; y < yEnd; y++) {
			double along = (double) (y - y1) / (y3 - y1);
			double xa = x1 + (x3 - x1) * along;
			double ca = c1 + (c3 - c1) * along;
			double xb, cb;
			if (y < y2) {
				double part = (double) (y - y1) / (y2 - y1);
				xb = x1 + (x2 - x1) * part;
				cb = c1 + (c2 - c1) * part;
			} else {
				double part = y3 == y2 ? 1.0 : (double) (y - y2) / (y3 - y2);
				xb = x2 + (x3 - x2) * part;
				cb = c2 + (c3 - c2) * part;
			}
			if (xb < xa) {
				double s = xa; xa = xb; xb = s;
				s = ca; ca = cb; cb = s;
			}
			int left = (int) Math.ceil(xa);
			int right = (int) Math.ceil(xb);
			if (left < 0) {
				left = 0;
			}
			if (right > viewWidth) {
				right = viewWidth;
			}
			if (left >= right) {
				continue;
			}
			int row = rowOffsets[y];
			if (rgb >= 0) {
				for (int x = left; x < right; x++) {
					plot(pixels, row + x, rgb);
				}
				continue;
			}
			double step = xb > xa ? (cb - ca) / (xb - xa) : 0.0;
			double c = ca + (left - xa) * step;
			if (texels == null) {
				for (int x = left; x < right; x++, c += step) {
					plot(pixels, row + x, shadeTable[(int) c & 0xffff]);
				}
				continue;
			}
			double dy = y - centerY;
			double baseA = texA[1] * dy + texA[2] * 512.0;
			double baseB = texB[1] * dy + texB[2] * 512.0;
			double baseC = texC[1] * dy + texC[2] * 512.0;
			for (int x = left; x < right; x++, c += step) {
				double dx = x - centerX;
				double denominator = texC[0] * dx + baseC;
				if (denominator == 0.0) {
					continue;
				}
				int u = (int) Math.floor((texA[0] * dx + baseA) / denominator * size) & size - 1;
				int v = (int) Math.floor((texB[0] * dx + baseB) / denominator * size) & size - 1;
				int texel = texels[v * size + u];
				if (texel == 0 && transparentTexels) {
					continue;
				}
				plot(pixels, row + x, shade(texel, ((int) c & 127) << 1));
			}
		}
	}
}
