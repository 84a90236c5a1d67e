/**
 * Loads groups of indexed sprite frames from a cache archive.
 * <p>
 * All frames of a decoded file share one palette and one canvas size. The
 * decoded data is kept in static fields until it is released, and can be
 * handed out either as raw indexed frames ({@link IndexedBitmap}) or as
 * frames converted to RGB ({@link CacheModel}).
 * </p>
 */
public class ModelLoader2 {
	static final int HEADER_SIZE = 24;

	public static final int TILE_SIZE = 208;

	static int spareCount = 0;

	/**
	 * Number of frames in the decoded file.
	 * Read from the last 2 bytes of the file data.
	 */
	static int frameCount;

	/**
	 * Shared color palette for the decoded frames.
	 * Each entry is an RGB value (0xRRGGBB). Index 0 is left as 0.
	 * Pixel data references colors by index into this palette.
	 */
	public static int[] palette;

	/**
	 * Width of the canvas shared by all frames.
	 */
	public static int revision;

	/**
	 * Height of the canvas shared by all frames.
	 */
	public static int subRevision;

	/**
	 * X offset of each frame on the shared canvas.
	 */
	public static int[] xCoords;

	/**
	 * Y offset of each frame on the shared canvas.
	 */
	public static int[] yCoords;

	/**
	 * Width of each frame (in pixels).
	 */
	public static int[] zCoords;

	/**
	 * Raw pixel data for each frame.
	 * Each entry contains one byte per pixel, indexing into the palette.
	 */
	public static byte[][] pixelData;

	/**
	 * Releases the decoded frame offsets, sizes, palette and pixel data.
	 */
	public static void clearCache() {
		// All six decode outputs, including the heights held in Minimap, are dropped together so
		// that no loader mixes arrays from two different files. Frames handed out earlier keep
		// their own references to the palette and pixel arrays.
		xCoords = null;
		yCoords = null;
		zCoords = null;
		Minimap.spriteHeights = null;
		palette = null;
		pixelData = null;
	}

	/**
	 * Loads all frames of a file from the given archive
	 * as an array of {@code IndexedBitmap} instances.
	 * <p>
	 * Each frame has its own width, height, offsets and pixel data,
	 * but all share the decoded palette.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group index
	 * @param file    the file index
	 * @return array of frames, or {@code null} if loading failed
	 */
	static IndexedBitmap[] loadInfos(FileArchive archive, int group, int file) {
		// Every read below depends on this call having filled the static fields for this group and
		// file. On false, nothing is built and null is returned.
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		// One IndexedBitmap per decoded frame. The loop bound is computed with the same expression
		// as the array length.
		IndexedBitmap[] infos = new IndexedBitmap[1109720037 * frameCount];
		for (int i = 0; i < 1109720037 * frameCount; i++) {
			IndexedBitmap info = infos[i] = new IndexedBitmap();
			info.targetWidth = revision * -505975127;
			info.targetHeight = -2055112345 * subRevision;
			info.offsetX = xCoords[i];
			info.offsetY = yCoords[i];
			info.width = zCoords[i];
			info.height = Minimap.spriteHeights[i];
			// The palette and pixel arrays are shared by reference, not copied. All frames point
			// at one palette, and writes through info.pixels reach the decoded array.
			info.palette = palette;
			info.pixels = pixelData[i];
		}
		// This runs only after every frame holds its references, so the returned frames stay
		// usable even once the static fields are released.
		SpriteBuffer.clearCaches(1754448828);
		return infos;
	}

	/**
	 * Loads the first frame of a file named within a named group as an {@code IndexedBitmap}.
	 *
	 * @param archive    the file archive to load from
	 * @param group      the group name
	 * @param frameName  the file name
	 * @return the frame, or {@code null} if loading failed
	 */
	public static IndexedBitmap loadInfoByName(FileArchive archive, String group, String frameName) {
		// The file name is resolved inside the group found here, so the same name can map to
		// different files in different groups.
		int groupIndex = archive.getGroupId(group, 566503337);
		int fileIndex = archive.getChildIdByName(groupIndex, frameName, -1291100581);
		if (!ModelLoader2.prefetchModel(archive, groupIndex, fileIndex))
			return null;
		IndexedBitmap info = new IndexedBitmap();
		info.targetWidth = revision * -505975127;
		info.targetHeight = -2055112345 * subRevision;
		// Only frame 0 is used. If the decoded file has no frames, the arrays are empty and this
		// read throws ArrayIndexOutOfBoundsException.
		info.offsetX = xCoords[0];
		info.offsetY = yCoords[0];
		info.width = zCoords[0];
		info.height = Minimap.spriteHeights[0];
		info.palette = palette;
		info.pixels = pixelData[0];
		SpriteBuffer.clearCaches(1629391324);
		return info;
	}

	/**
	 * Loads all frames of a file from the given archive
	 * as an array of {@code CacheModel} instances.
	 * <p>
	 * Each frame is converted from 8-bit palette indices to RGB colors
	 * using the shared palette. The resulting pixels are stored in
	 * {@code CacheModel.pixels}.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group index
	 * @param file    the file index
	 * @return array of converted frames, or {@code null} if loading failed
	 */
	static CacheModel[] loadModelsWithPalette(FileArchive archive, int group, int file) {
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		CacheModel[] models = new CacheModel[frameCount * 1109720037];
		for (int i = 0; i < frameCount * 1109720037; i++) {
			CacheModel model = models[i] = new CacheModel();
			model.targetWidth = -505975127 * revision;
			model.targetHeight = -2055112345 * subRevision;
			model.offsetX = xCoords[i];
			model.offsetY = yCoords[i];
			model.width = zCoords[i];
			model.height = Minimap.spriteHeights[i];
			// The converted array has width * height entries, matching the length decode gave
			// pixelData[i]. For example, a 4 by 3 frame gives 12 RGB ints.
			int pixelCount = model.width * model.height;
			byte[] pixelBytes = pixelData[i];
			model.pixels = new int[pixelCount];
			// & 0xff turns the signed byte into an index from 0 to 255, so byte -1 gives 255.
			// Index 0 maps to palette slot 0, which holds 0. An index at or beyond the palette
			// length throws.
			for (int px = 0; px < pixelCount; px++)
				model.pixels[px] = palette[pixelBytes[px] & 0xff];
		}
		SpriteBuffer.clearCaches(1785865896);
		return models;
	}

	/**
	 * Loads all frames of a file from the given archive
	 * as an array of {@code CacheModel} instances.
	 * <p>
	 * Same as {@link #loadModelsWithPalette(FileArchive, int, int)} apart from
	 * the constants passed to the loader.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group index
	 * @param file    the file index
	 * @return array of converted frames, or {@code null} if loading failed
	 */
	static CacheModel[] loadModelsWithPaletteAlt(FileArchive archive, int group, int file) {
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		CacheModel[] models = new CacheModel[frameCount * 1109720037];
		for (int i = 0; i < frameCount * 1109720037; i++) {
			CacheModel model = models[i] = new CacheModel();
			model.targetWidth = -505975127 * revision;
			model.targetHeight = -2055112345 * subRevision;
			model.offsetX = xCoords[i];
			model.offsetY = yCoords[i];
			model.width = zCoords[i];
			model.height = Minimap.spriteHeights[i];
			int pixelCount = model.width * model.height;
			byte[] pixelBytes = pixelData[i];
			model.pixels = new int[pixelCount];
			for (int px = 0; px < pixelCount; px++)
				model.pixels[px] = palette[pixelBytes[px] & 0xff];
		}
		SpriteBuffer.clearCaches(1926930081);
		return models;
	}

	/**
	 * Loads the first frame of a file from the given archive
	 * as a {@code CacheModel} instance, converted to RGB using the shared palette.
	 *
	 * @param archive the file archive to load from
	 * @param group   the group index
	 * @param file    the file index
	 * @return the first frame as a {@code CacheModel}, or {@code null} if loading failed
	 */
	public static CacheModel loadModelWithPalette(FileArchive archive, int group, int file) {
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		CacheModel model = new CacheModel();
		model.targetWidth = -505975127 * revision;
		model.targetHeight = subRevision * -2055112345;
		model.offsetX = xCoords[0];
		model.offsetY = yCoords[0];
		model.width = zCoords[0];
		model.height = Minimap.spriteHeights[0];
		int pixelCount = model.width * model.height;
		byte[] pixelBytes = pixelData[0];
		model.pixels = new int[pixelCount];
		// Only frame 0 is converted. The other decoded frames stay in the static fields until they
		// are released.
		for (int px = 0; px < pixelCount; px++)
			model.pixels[px] = palette[pixelBytes[px] & 0xff];
		SpriteBuffer.clearCaches(1494595447);
		return model;
	}

	/**
	 * Loads the first frame of a file from the given archive
	 * as a {@code CacheModel} instance.
	 * <p>
	 * Same as {@link #loadModelWithPalette(FileArchive, int, int)} apart from
	 * the constants passed to the loader.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group index
	 * @param file    the file index
	 * @return the first frame as a {@code CacheModel}, or {@code null} if loading failed
	 */
	public static CacheModel loadTexturedModel(FileArchive archive, int group, int file) {
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		CacheModel model = new CacheModel();
		model.targetWidth = -505975127 * revision;
		model.targetHeight = subRevision * -2055112345;
		model.offsetX = xCoords[0];
		model.offsetY = yCoords[0];
		model.width = zCoords[0];
		model.height = Minimap.spriteHeights[0];
		int pixelCount = model.width * model.height;
		byte[] pixelBytes = pixelData[0];
		model.pixels = new int[pixelCount];
		for (int px = 0; px < pixelCount; px++)
			model.pixels[px] = palette[pixelBytes[px] & 0xff];
		SpriteBuffer.clearCaches(2138301846);
		return model;
	}

	/**
	 * Loads the first frame of a file as a CacheModel, converted through the shared palette.
	 */
	public static CacheModel loadTexturedModelMasked(FileArchive archive, int group, int file) {
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		CacheModel model = new CacheModel();
		model.targetWidth = -505975127 * revision;
		model.targetHeight = subRevision * -2055112345;
		model.offsetX = xCoords[0];
		model.offsetY = yCoords[0];
		model.width = zCoords[0];
		model.height = Minimap.spriteHeights[0];
		int pixelCount = model.width * model.height;
		byte[] pixelBytes = pixelData[0];
		model.pixels = new int[pixelCount];
		for (int px = 0; px < pixelCount; px++)
			model.pixels[px] = palette[pixelBytes[px] & 0xff];
		SpriteBuffer.clearCaches(1869803656);
		return model;
	}

	/**
	 * Loads all frames of a file as an array of {@code IndexedBitmap}
	 * instances by looking up the group and file by name.
	 * <p>
	 * Delegates to {@link CameraZoom#loadIndexedBitmaps}.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group name
	 * @param name    the file name
	 * @return array of frames, or {@code null} if loading failed
	 */
	public static IndexedBitmap[] loadInfoArrayByName(FileArchive archive, String group, String name) {
		int groupIndex = archive.getGroupId(group, 2005528724);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		// Only the name lookup happens here. Loading and frame building are done by loadInfos.
		return loadInfos(archive, groupIndex, fileIndex);
	}

	/**
	 * Loads the first frame of a file as an {@code IndexedBitmap}
	 * instance by looking up the group and file by name.
	 *
	 * @param archive the file archive to load from
	 * @param group   the group name
	 * @param name    the file name
	 * @return the first frame, or {@code null} if loading failed
	 */
	public static IndexedBitmap loadFirstInfo(FileArchive archive, String group, String name) {
		int groupIndex = archive.getGroupId(group, -629911467);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		if (!ModelLoader2.prefetchModel(archive, groupIndex, fileIndex))
			return null;
		IndexedBitmap info = new IndexedBitmap();
		info.targetWidth = revision * -505975127;
		info.targetHeight = -2055112345 * subRevision;
		info.offsetX = xCoords[0];
		info.offsetY = yCoords[0];
		info.width = zCoords[0];
		info.height = Minimap.spriteHeights[0];
		info.palette = palette;
		info.pixels = pixelData[0];
		SpriteBuffer.clearCaches(1813554385);
		return info;
	}

	/**
	 * Loads all frames of a file as an array of {@code IndexedBitmap}
	 * instances by looking up the group and file by name.
	 * <p>
	 * Same as {@link #loadInfoArrayByName(FileArchive, String, String)} apart from
	 * the constants passed along.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group name
	 * @param name    the file name
	 * @return array of frames, or {@code null} if loading failed
	 */
	public static IndexedBitmap[] loadInfoArrayAlt(FileArchive archive, String group, String name) {
		int groupIndex = archive.getGroupId(group, -313655382);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		return loadInfos(archive, groupIndex, fileIndex);
	}

	/**
	 * Loads the first frame of a file as an {@code IndexedBitmap}
	 * instance by looking up the group and file by name.
	 * <p>
	 * Same as {@link #loadFirstInfo(FileArchive, String, String)} apart from
	 * the constants passed along.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group name
	 * @param name    the file name
	 * @return the first frame, or {@code null} if loading failed
	 */
	public static IndexedBitmap loadInfoByNameBit(FileArchive archive, String group, String name) {
		int groupIndex = archive.getGroupId(group, 2036747246);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		if (!ModelLoader2.prefetchModel(archive, groupIndex, fileIndex))
			return null;
		IndexedBitmap info = new IndexedBitmap();
		info.targetWidth = revision * -505975127;
		info.targetHeight = -2055112345 * subRevision;
		info.offsetX = xCoords[0];
		info.offsetY = yCoords[0];
		info.width = zCoords[0];
		info.height = Minimap.spriteHeights[0];
		info.palette = palette;
		info.pixels = pixelData[0];
		SpriteBuffer.clearCaches(2075539029);
		return info;
	}

	/**
	 * Loads the first frame of a file from the given archive
	 * as a {@code CacheModel} instance, converted to RGB using the shared palette.
	 *
	 * @param archive the file archive to load from
	 * @param group   the group index
	 * @param file    the file index
	 * @return the first frame as a {@code CacheModel}, or {@code null} if loading failed
	 */
	public static CacheModel loadModelFrames(FileArchive archive, int group, int file) {
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		CacheModel model = new CacheModel();
		model.targetWidth = -505975127 * revision;
		model.targetHeight = subRevision * -2055112345;
		model.offsetX = xCoords[0];
		model.offsetY = yCoords[0];
		model.width = zCoords[0];
		model.height = Minimap.spriteHeights[0];
		int pixelCount = model.width * model.height;
		byte[] pixelBytes = pixelData[0];
		model.pixels = new int[pixelCount];
		for (int px = 0; px < pixelCount; px++)
			model.pixels[px] = palette[pixelBytes[px] & 0xff];
		SpriteBuffer.clearCaches(1857073826);
		return model;
	}

	/**
	 * Decodes a sprite file from raw byte data into the static fields of this class.
	 * <p>
	 * The frame count is stored at the end of the file. Before it come the
	 * canvas size, the palette size and the per-frame offsets and sizes,
	 * preceded by the palette. Pixel data starts at the beginning of the file;
	 * each frame is stored either row by row (encoding 0) or column by column
	 * (encoding 1).
	 * </p>
	 * <p>
	 * Palette colors that read as 0 are stored as 1.
	 * </p>
	 *
	 * @param data the raw file data
	 */
	public static void decodeModels(byte[] data) {
		// Parsing starts from the end of the data, so the frame count, which sizes every per-frame
		// array, is known before anything else is read.
		PacketBuffer buffer = new PacketBuffer(data);

		// Read frame count from the last 2 bytes of the file
		buffer.position = (data.length - 2) * -367282635;
		// frameCount must be set before the arrays below are allocated, because every per-frame
		// array length and loop bound is derived from it.
		frameCount = buffer.readUShortSmartB((byte) 1) * 172804589;

		// Allocate arrays for per-frame coordinate and size data
		xCoords = new int[frameCount * 1381884598];
		yCoords = new int[1109720037 * frameCount];
		zCoords = new int[1509288518 * frameCount];
		Minimap.spriteHeights = new int[frameCount * 1109720037];
		// Allocate pixel data arrays (one per frame)
		pixelData = new byte[1109720037 * frameCount][];
		// Move back to the header that precedes the per-frame tables
		buffer.position = 1590699598 * (data.length - 7 - 287825704 * frameCount);

		// Read the shared canvas size
		revision = buffer.readUShortSmartB((byte) 1) * 1790121369;
		subRevision = buffer.readUShortSmartB((byte) 1) * 965852133;
		// The stored palette size does not count index 0
		int paletteSize = (buffer.readUByteSimple(510253194) & 0x739f25a8) + 1;

		// Read per-frame x-offsets, y-offsets, widths, and heights
		for (int i = 0; i < frameCount * -765031469; i++)
			xCoords[i] = buffer.readUShortSmartB((byte) 1);
		// The four tables are stored one after another: all x offsets, then all y offsets, then
		// widths, then heights. The loop order must match that file order.
		for (int i = 0; i < 1109720037 * frameCount; i++)
			yCoords[i] = buffer.readUShortSmartB((byte) 1);
		for (int i = 0; i < frameCount * 58151660; i++)
			zCoords[i] = buffer.readUShortSmartB((byte) 1);
		for (int i = 0; i < frameCount * 1109720037; i++)
			Minimap.spriteHeights[i] = buffer.readUShortSmartB((byte) 1);
		// The palette precedes the header, three bytes per color
		buffer.position = -367282635 * (data.length - 7 - 287825704 * frameCount - 3 * (paletteSize - 1));
		// The array has paletteSize slots, but only paletteSize - 1 colors are read, starting at
		// slot 1. Slot 0 keeps Java's default of 0.
		palette = new int[paletteSize];
		for (int i = 1; i < paletteSize; i++) {
			// Read 3-byte RGB color values
			palette[i] = buffer.readMedium((byte) -9);
			// Black is stored as 1, leaving 0 for palette index 0
			if (0 == palette[i])
				palette[i] = 1;
		}
		// Pixel data starts at the beginning of the buffer
		buffer.position = 0;
		// Frames are read back to back from the start of the buffer. Each frame is one encoding
		// byte followed by width * height index bytes. A frame starts where the previous one
		// ended, so no frame can be skipped.
		for (int i = 0; i < -1046811023 * frameCount; i++) {
			int width = zCoords[i];
			int height = Minimap.spriteHeights[i];
			// For example, a 10 by 4 frame takes 40 bytes after its encoding byte. A zero width or
			// height gives an empty array, but the encoding byte is still read.
			int pixelCount = width * height;
			byte[] pixels = new byte[pixelCount];
			pixelData[i] = pixels;
			// An encoding other than 0 or 1 reads no pixel bytes and leaves the frame all index 0.
			int encoding = buffer.readUByteSimple(1746230209);
			// Both encodings store into row-major order. In encoding 1 the second byte read lands
			// at column 0, row 1, which is index width, for example 3 for a 3-wide frame.
			if (0 == encoding) {
				// Row-major pixel data
				for (int px = 0; px < pixelCount; px++)
					pixels[px] = buffer.readByte((byte) 2);
			} else if (1 == encoding) {
				// Column-major pixel data: read each column of the sprite
				for (int x = 0; x < width; x++)
					for (int y = 0; y < height; y++)
						pixels[x + y * width] = buffer.readByte((byte) -63);
			}
		}
	}

	/**
	 * Loads all frames of a file as {@code CacheModel} instances by looking up
	 * the group and file by name.
	 * <p>
	 * Delegates to {@link ModelDefinition#loadModelParts}.
	 * </p>
	 *
	 * @param archive the archive to load from
	 * @param group   the group name
	 * @param name    the file name
	 * @return the loaded frames, or {@code null} if loading failed
	 */
	public static CacheModel[] loadModelsByName(FileArchive archive, String group, String name) {
		// Resolves the names, then hands loading and conversion to ModelDefinition.loadModelParts.
		int groupIndex = archive.getGroupId(group, 1445745338);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		return ModelDefinition.loadModelParts(archive, groupIndex, fileIndex, -1340065424);
	}

	/**
	 * Loads all frames of a file as {@code CacheModel} instances by looking up
	 * the group and file by name.
	 * <p>
	 * Same as {@link #loadModelsByName} apart from the constants passed along.
	 * </p>
	 *
	 * @param archive the archive to load from
	 * @param group   the group name
	 * @param name    the file name
	 * @return the loaded frames, or {@code null} if loading failed
	 */
	public static CacheModel[] loadModelsByNameAlt(FileArchive archive, String group, String name) {
		int groupIndex = archive.getGroupId(group, 404671871);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		return ModelDefinition.loadModelParts(archive, groupIndex, fileIndex, -1425967765);
	}

	/**
	 * Loads a file from the second archive as a {@code ClippedRasterizer}, using the
	 * frame data decoded from the same group and file of the first archive.
	 *
	 * @param archive      the archive holding the sprite data
	 * @param otherArchive the archive holding the rasterizer data
	 * @param group        the group name
	 * @param name         the file name
	 * @return the {@code ClippedRasterizer} instance, or {@code null} if loading failed
	 */
	public static ClippedRasterizer loadModelDataByName(FileArchive archive, FileArchive otherArchive, String group, String name) {
		// Both archives are addressed with the group and file indices resolved by name in the
		// first archive, so the two must number their files alike.
		int groupIndex = archive.getGroupId(group, -1062581768);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		if (!ModelLoader2.prefetchModel(archive, groupIndex, fileIndex))
			return null;
		// Sprite data is decoded before this file is fetched. When this file is missing, null is
		// returned without calling SpriteBuffer.clearCaches, and the decoded data stays in the
		// static fields.
		byte[] data = otherArchive.getFile(groupIndex, fileIndex, 481502748);
		if (data == null)
			return null;
		else {
			// The rasterizer receives the decoded arrays themselves, so it still holds them after
			// the static fields are set to null.
			ClippedRasterizer result = new ClippedRasterizer(data, xCoords, yCoords, zCoords, Minimap.spriteHeights, palette, pixelData);
			SpriteBuffer.clearCaches(1371888380);
			return result;
		}
	}

	/**
	 * Reads a file from the given archive and decodes it.
	 * <p>
	 * Delegates to {@link Player#decodeSpriteData(byte[], int)}.
	 * </p>
	 *
	 * @param archive the archive to load from
	 * @param group   the group index
	 * @param frame   the file index
	 * @return {@code true} if the file was found
	 */
	public static boolean prefetchModel(FileArchive archive, int group, int frame) {
		// Returns false only when the archive has no data. Whatever decoding does, the return
		// value is true once data exists.
		byte[] data = archive.getFile(group, frame, 481502748);
		if (null == data)
			return false;
		else {
			Player.decodeSpriteData(data, -2043501729);
			return true;
		}
	}

	/**
	 * Loads a file as a {@code ClippedRasterizer} instance.
	 * <p>
	 * Same as {@link #loadModelDataByName} apart from the constants passed along.
	 * </p>
	 *
	 * @param archive      the archive holding the sprite data
	 * @param otherArchive the archive holding the rasterizer data
	 * @param group        the group name
	 * @param name         the file name
	 * @return the {@code ClippedRasterizer} instance, or {@code null} if loading failed
	 */
	public static ClippedRasterizer loadModelDataByNameAlt(FileArchive archive, FileArchive otherArchive, String group, String name) {
		int groupIndex = archive.getGroupId(group, -1162410290);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		if (!ModelLoader2.prefetchModel(archive, groupIndex, fileIndex))
			return null;
		byte[] data = otherArchive.getFile(groupIndex, fileIndex, 481502748);
		if (data == null)
			return null;
		else {
			ClippedRasterizer result = new ClippedRasterizer(data, xCoords, yCoords, zCoords, Minimap.spriteHeights, palette, pixelData);
			SpriteBuffer.clearCaches(1990941393);
			return result;
		}
	}

	/**
	 * Loads a file as a {@code ClippedRasterizer} instance.
	 * <p>
	 * Same as {@link #loadModelDataByName} apart from the constants passed along.
	 * </p>
	 *
	 * @param archive      the archive holding the sprite data
	 * @param otherArchive the archive holding the rasterizer data
	 * @param group        the group name
	 * @param name         the file name
	 * @return the {@code ClippedRasterizer} instance, or {@code null} if loading failed
	 */
	public static ClippedRasterizer loadModelDataByNameB(FileArchive archive, FileArchive otherArchive, String group, String name) {
		int groupIndex = archive.getGroupId(group, -653031789);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		if (!ModelLoader2.prefetchModel(archive, groupIndex, fileIndex))
			return null;
		byte[] data = otherArchive.getFile(groupIndex, fileIndex, 481502748);
		if (data == null)
			return null;
		else {
			ClippedRasterizer result = new ClippedRasterizer(data, xCoords, yCoords, zCoords, Minimap.spriteHeights, palette, pixelData);
			SpriteBuffer.clearCaches(1782367987);
			return result;
		}
	}

	/**
	 * Loads the first frame of a named file as an {@code IndexedBitmap}.
	 * <p>
	 * Like {@link #loadInfoByName}, but with a different width multiplier.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group name
	 * @param name    the file name
	 * @return the frame, or {@code null} if loading failed
	 */
	public static IndexedBitmap loadInfoByNameC(FileArchive archive, String group, String name) {
		int groupIndex = archive.getGroupId(group, -1228865996);
		int fileIndex = archive.getChildIdByName(groupIndex, name, -1291100581);
		if (!ModelLoader2.prefetchModel(archive, groupIndex, fileIndex))
			return null;
		IndexedBitmap info = new IndexedBitmap();
		info.targetWidth = revision * 1338620635;
		info.targetHeight = -2055112345 * subRevision;
		info.offsetX = xCoords[0];
		info.offsetY = yCoords[0];
		info.width = zCoords[0];
		info.height = Minimap.spriteHeights[0];
		info.palette = palette;
		info.pixels = pixelData[0];
		SpriteBuffer.clearCaches(1792228740);
		return info;
	}

	/**
	 * Reads a file from the given archive and decodes it.
	 * <p>
	 * Same as {@link #prefetchModel} apart from the constant passed along.
	 * </p>
	 *
	 * @param archive the archive to load from
	 * @param group   the group index
	 * @param frame   the file index
	 * @return {@code true} if the file was found
	 */
	public static boolean prefetchModelAlt(FileArchive archive, int group, int frame) {
		byte[] data = archive.getFile(group, frame, 481502748);
		if (null == data)
			return false;
		else {
			Player.decodeSpriteData(data, -1899820013);
			return true;
		}
	}

	/**
	 * Always throws, so no instance is ever constructed and the class is used only through its
	 * static members.
	 */
	ModelLoader2() throws Throwable {
		try {
			throw new Error();
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "cs.<init>(" + ')');
		}
	}

	/**
	 * Decodes a sprite file into the static fields of this class.
	 * <p>
	 * Follows the same steps as {@link #decodeModels} with different constants.
	 * </p>
	 *
	 * @param data the raw file data
	 */
	public static void decodeModelsAlt(byte[] data) {
		// Same read order as decodeModels: frame count from the end, then canvas size and palette
		// size, the per-frame tables, the palette, and finally pixel data from position 0.
		PacketBuffer buffer = new PacketBuffer(data);
		buffer.position = (data.length - 2) * 54903099;
		frameCount = buffer.readUShortSmartB((byte) 1) * 516646403;
		xCoords = new int[frameCount * 2048241460];
		yCoords = new int[1109720037 * frameCount];
		zCoords = new int[720366214 * frameCount];
		Minimap.spriteHeights = new int[frameCount * -568202142];
		pixelData = new byte[1109720037 * frameCount][];
		buffer.position = -367282635 * (data.length - 7 - -213004329 * frameCount);
		revision = buffer.readUShortSmartB((byte) 1) * 2016524651;
		subRevision = buffer.readUShortSmartB((byte) 1) * 1136605319;
		int paletteSize = (buffer.readUByteSimple(431307465) & 0x4c95f876) + 1;
		for (int i = 0; i < frameCount * 885387312; i++)
			xCoords[i] = buffer.readUShortSmartB((byte) 1);
		for (int i = 0; i < 1109720037 * frameCount; i++)
			yCoords[i] = buffer.readUShortSmartB((byte) 1);
		for (int i = 0; i < frameCount * 1109720037; i++)
			zCoords[i] = buffer.readUShortSmartB((byte) 1);
		for (int i = 0; i < frameCount * 343015513; i++)
			Minimap.spriteHeights[i] = buffer.readUShortSmartB((byte) 1);
		buffer.position = -512088701 * (data.length - 7 - 287825704 * frameCount - 3 * (paletteSize - 1));
		palette = new int[paletteSize];
		for (int i = 1; i < paletteSize; i++) {
			palette[i] = buffer.readMedium((byte) -114);
			if (0 == palette[i])
				palette[i] = 1;
		}
		buffer.position = 0;
		for (int i = 0; i < 332951656 * frameCount; i++) {
			int width = zCoords[i];
			int height = Minimap.spriteHeights[i];
			int pixelCount = width * height;
			byte[] pixels = new byte[pixelCount];
			pixelData[i] = pixels;
			int encoding = buffer.readUByteSimple(-2033245011);
			if (0 == encoding) {
				for (int px = 0; px < pixelCount; px++)
					pixels[px] = buffer.readByte((byte) -117);
			} else if (1 == encoding) {
				for (int x = 0; x < width; x++)
					for (int y = 0; y < height; y++)
						pixels[x + y * width] = buffer.readByte((byte) -16);
			}
		}
	}

	/**
	 * Releases the decoded frame data.
	 * <p>
	 * Identical to {@link #clearCache}.
	 * </p>
	 */
	public static void clearBuffers() {
		xCoords = null;
		yCoords = null;
		zCoords = null;
		Minimap.spriteHeights = null;
		palette = null;
		pixelData = null;
	}

	/**
	 * Releases the decoded frame data.
	 * <p>
	 * Identical to {@link #clearCache}.
	 * </p>
	 */
	public static void resetArrays() {
		xCoords = null;
		yCoords = null;
		zCoords = null;
		Minimap.spriteHeights = null;
		palette = null;
		pixelData = null;
	}

	/**
	 * Loads all frames of a file as an array of {@code CacheModel}
	 * instances, converting palette indices to RGB colors.
	 * <p>
	 * Same as {@link #loadModelsWithPalette} apart from the constants passed to the loader.
	 * </p>
	 *
	 * @param archive the file archive to load from
	 * @param group   the group index
	 * @param file    the file index
	 * @return array of converted frames, or {@code null} if loading failed
	 */
	static CacheModel[] loadModelsPaletteC(FileArchive archive, int group, int file) {
		if (!ModelLoader2.prefetchModel(archive, group, file))
			return null;
		CacheModel[] models = new CacheModel[frameCount * 1109720037];
		for (int i = 0; i < frameCount * 1109720037; i++) {
			CacheModel model = models[i] = new CacheModel();
			model.targetWidth = -505975127 * revision;
			model.targetHeight = -2055112345 * subRevision;
			model.offsetX = xCoords[i];
			model.offsetY = yCoords[i];
			model.width = zCoords[i];
			model.height = Minimap.spriteHeights[i];
			int pixelCount = model.width * model.height;
			byte[] pixelBytes = pixelData[i];
			model.pixels = new int[pixelCount];
			for (int px = 0; px < pixelCount; px++)
				model.pixels[px] = palette[pixelBytes[px] & 0xff];
		}
		SpriteBuffer.clearCaches(1924704546);
		return models;
	}

	/**
	 * Resets all 6 decoded data fields to null.
	 * <p>
	 * Identical to {@link #clearCache}.
	 * </p>
	 */
	public static void releaseData() {
		xCoords = null;
		yCoords = null;
		zCoords = null;
		Minimap.spriteHeights = null;
		palette = null;
		pixelData = null;
	}

	/**
	 * Rotates a position inside an 8x8 block by the given number of
	 * quarter turns and returns the new x.
	 */
	public static int rotateX(int x, int y, int index, byte b) {
		try {
			// Only the low two bits count, so index 4 acts as 0 and index 5 as 1.
			int rotated = index & 0x3;
			if (rotated == 0) {
				// For turns 0 to 2, a b of 0 or less throws IllegalStateException, which the catch
				// below rethrows wrapped. Turn 3 makes no such check.
				if (b <= 0) {
					throw new IllegalStateException();
				}	
				return x;
			} else if (1 == rotated) {
				if (b <= 0) {
					throw new IllegalStateException();
				}
				return y;
			} else if (2 == rotated) {
				if (b <= 0) {
					throw new IllegalStateException();
				}
				// For example, x = 2 turned twice gives 5. A value in 0..7 stays in 0..7.
				return 7 - x;
			} else {
				return 7 - y;
			}
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "cs.x(" + ')');
		}
	}

	/**
	 * Rotates a position inside an 8x8 block by the given number of
	 * quarter turns and returns the new y, taking the object's size
	 * into account (the sizes are swapped when {@code d} is odd).
	 */
	public static int rotateY(int x, int y, int index, int b, int c, int d, byte e) {
		try {
			// An odd d swaps the object's two side lengths before the offset is computed. On this
			// path an e of 1 or more throws.
			if (1 == (d & 0x1)) {
				if (e >= 1) {
					throw new IllegalStateException();
				}
				int temp = b;
				b = c;
				c = temp;
			}
			index &= 0x3;
			if (index == 0) {
				return y;
			} else if (index == 1) {
				// Subtracting size - 1 keeps the far edge inside the block. With x = 2 and b = 3
				// the object spans 2..4, and the result is 3, so it spans 3..5.
				return 7 - x - (b - 1);
			} else {
				if (2 == index) {
					if (e >= 1) {
						throw new IllegalStateException();
					}
					return 7 - y - (c - 1);
				}
				// Turn 3 returns x unchanged.
				return x;
			}
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "cs.k(" + ')');
		}
	}
}
