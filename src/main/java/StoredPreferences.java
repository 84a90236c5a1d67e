/** The client preferences kept in the cache folder: a version byte, then the hidden-roofs flag. */
final class StoredPreferences {

	boolean hideRoofs;

	StoredPreferences() {
	}

	/** Reads a saved record. An unknown version keeps the defaults. */
	StoredPreferences(PacketBuffer buffer) {
		if (buffer.data.length > 0 && buffer.readUByteSimple(0) == 1) {
			hideRoofs = buffer.readUByteSimple(0) == 1;
		}
	}

	PacketBuffer encode(byte guard) {
		PacketBuffer buffer = new PacketBuffer(2);
		buffer.writeByte(1, (byte) 0);
		buffer.writeByte(hideRoofs ? 1 : 0, (byte) 0);
		return buffer;
	}
}
