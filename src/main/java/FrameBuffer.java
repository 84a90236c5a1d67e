import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;

/**
 * The frame buffer: the pixels the client draws into, shown on the game canvas as an image that
 * reads those same pixels (EntityDef.spritePool).
 */
public final class FrameBuffer {

	int[] pixels;
	int width;
	int height;
	BufferedImage image;

	FrameBuffer(int width, int height) {
		this.width = width;
		this.height = height;
		pixels = new int[width * height];
		image = new BufferedImage(new DirectColorModel(24, 0xff0000, 0xff00, 0xff),
				Raster.createPackedRaster(new DataBufferInt(pixels, pixels.length), width, height, width, new int[] {0xff0000, 0xff00, 0xff}, null),
				false, null);
		flush((byte) 0);
	}

	// Makes the frame buffer the 2D target.
	void flush(byte guard) {
		DrawingUtils.setTarget(pixels, width, height);
	}

	void drawTo(Graphics g, int x, int y, int guard) {
		g.drawImage(image, x, y, null);
	}
}
