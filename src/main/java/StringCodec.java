/*
 * Decodes packet text: a smart-read length capped at 32767, bytes decompressed by the static
 * HuffmanCodec source, then decodeCp1252.
 */
import java.io.File;

public class StringCodec {
	static final int CHUNK_SIZE = 104;
	public static HuffmanCodec source;
	static File cacheFile;

	StringCodec() throws Throwable {
		throw new Error();
	}

	// Reads a length-prefixed compressed string; any failure yields "Cabbage".
	public static String readString(PacketBuffer buffer) {
		// A null source or bad buffer throws inside the try, so the fallback string is returned
		// instead.
		try {
			int length = buffer.readUShortSmart(-1129589511);
			if (length > Short.MAX_VALUE) {
				length = 32767;
			}

			byte[] bytes = new byte[length];
			buffer.position += source.decompress(buffer.data, 163998749 * buffer.position, bytes, 0, length, -284446015) * -367282635;
			return InputTracker.decodeCp1252(bytes, 0, length, -165712164);
		} catch (Exception e) {
			return "Cabbage";
		}
	}

}
