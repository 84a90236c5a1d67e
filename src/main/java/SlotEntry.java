/**
 * One texture of the SlotCache. Its definition is file `id` of group 0 in the textures archive,
 * big-endian:
 *   u16 average colour (16-bit HSL, used for the minimap and while the texels are not loaded);
 *   u8  1 when texel colour 0 is see-through, else 0;
 *   u16 sprite id: the texels are frame 0 of that group in the sprites archive, scaled to the
 *       texture size;
 *   u8  scroll direction: 0 none, 1 up, 2 down, 3 left, 4 right;
 *   u8  scroll speed in texels per 64 cycles.
 */
public class SlotEntry extends ListNode {

	int size;

	boolean cached;

	int spriteId;

	int direction;

	int updateRate;

	int[] data;

	boolean used;

	/** Sub-texel part of the scroll, in 64ths. */
	int scroll;

	SlotEntry(PacketBuffer buffer) {
		size = buffer.readUShort();
		cached = buffer.readUByteSimple(0) == 1;
		spriteId = buffer.readUShort();
		direction = buffer.readUByteSimple(0);
		int speed = buffer.readUByteSimple(0);
		updateRate = direction == 0 ? 0 : speed;
	}

	/**
	 * Builds the texels (edge x edge, edge 64 or 128) with each channel raised to the power
	 * brightness. False while the sprite is not available.
	 */
	boolean load(double brightness, int edge, FileArchive sprites) {
		IndexedBitmap[] frames = ModelLoader2.loadInfos(sprites, spriteId, 0);
		if (frames == null) {
			return false;
		}
		IndexedBitmap sprite = frames[0];
		int[] palette = new int[sprite.palette.length];
		for (int i = 1; i < palette.length; i++) {
			int rgb = sprite.palette[i];
			int r = (int) (Math.pow((rgb >> 16 & 255) / 256.0, brightness) * 256.0);
			int g = (int) (Math.pow((rgb >> 8 & 255) / 256.0, brightness) * 256.0);
			int b = (int) (Math.pow((rgb & 255) / 256.0, brightness) * 256.0);
			rgb = r << 16 | g << 8 | b;
			palette[i] = rgb == 0 ? 1 : rgb;
		}
		data = new int[edge * edge];
		int fullWidth = sprite.targetWidth > 0 ? sprite.targetWidth : sprite.width;
		int fullHeight = sprite.targetHeight > 0 ? sprite.targetHeight : sprite.height;
		for (int y = 0; y < edge; y++) {
			int sy = y * fullHeight / edge - sprite.offsetY;
			for (int x = 0; x < edge; x++) {
				int sx = x * fullWidth / edge - sprite.offsetX;
				if (sx >= 0 && sy >= 0 && sx < sprite.width && sy < sprite.height) {
					data[y * edge + x] = palette[sprite.pixels[sy * sprite.width + sx] & 255];
				}
			}
		}
		return true;
	}

	void clear() {
		data = null;
	}

	/** Scrolls the texels by updateRate/64 texels per cycle for the cycles passed. */
	void advance(int cycles) {
		if (data == null) {
			return;
		}
		scroll += cycles * updateRate;
		int steps = scroll >> 6;
		scroll &= 63;
		int edge = data.length == 16384 ? 128 : 64;
		steps %= edge;
		if (steps == 0) {
			return;
		}
		int[] moved = new int[data.length];
		for (int y = 0; y < edge; y++) {
			for (int x = 0; x < edge; x++) {
				int from;
				if (direction == 1) {
					from = (y + steps) % edge * edge + x;
				} else if (direction == 2) {
					from = (y - steps + edge) % edge * edge + x;
				} else if (direction == 3) {
					from = y * edge + (x + steps) % edge;
				} else {
					from = y * edge + (x - steps + edge) % edge;
				}
				moved[y * edge + x] = data[from];
			}
		}
		data = moved;
	}
}
