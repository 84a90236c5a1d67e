/**
 * A music track: a standard MIDI file (format 0 or 1, ticks per quarter note), its tracks merged
 * into one time-ordered list of channel messages and tempo changes.
 */
public class MusicTrack {

	static final int TEMPO = 0xFF;

	int division;
	/** Event times in ticks, ascending. */
	int[] ticks;
	/**
	 * Channel messages as status | data1 << 8 | data2 << 16; a tempo change as TEMPO | micros
	 * per quarter note << 8.
	 */
	int[] messages;

	MusicTrack(byte[] data) {
		int pos = 0;
		java.util.ArrayList<long[]> events = new java.util.ArrayList<>();
		int count = 0;
		while (pos + 8 <= data.length) {
			int id = readInt(data, pos);
			int length = readInt(data, pos + 4);
			pos += 8;
			int end = Math.min(data.length, pos + length);
			if (id == 0x4d546864) {
				this.division = (data[pos + 4] & 255) << 8 | data[pos + 5] & 255;
			} else if (id == 0x4d54726b) {
				int tick = 0;
				int status = 0;
				while (pos < end) {
					int delta = 0;
					int b;
					do {
						b = data[pos++] & 255;
						delta = delta << 7 | b & 127;
					} while ((b & 128) != 0);
					tick += delta;
					b = data[pos] & 255;
					if (b >= 128) {
						status = b;
						++pos;
					}
					int message = -1;
					if (status == 0xFF) {
						int type = data[pos++] & 255;
						int size = 0;
						do {
							b = data[pos++] & 255;
							size = size << 7 | b & 127;
						} while ((b & 128) != 0);
						if (type == 0x51 && size == 3) {
							message = TEMPO | ((data[pos] & 255) << 16 | (data[pos + 1] & 255) << 8 | data[pos + 2] & 255) << 8;
						}
						pos += size;
					} else if (status == 0xF0 || status == 0xF7) {
						int size = 0;
						do {
							b = data[pos++] & 255;
							size = size << 7 | b & 127;
						} while ((b & 128) != 0);
						pos += size;
					} else {
						int kind = status & 0xF0;
						message = status | (data[pos++] & 255) << 8;
						if (kind != 0xC0 && kind != 0xD0) {
							message |= (data[pos++] & 255) << 16;
						}
					}
					if (message != -1) {
						// Time in the high half and file order in the low half keep events of
						// equal time in file order once the tracks are merged.
						events.add(new long[] {(long) tick << 32 | count++, message});
					}
				}
			}
			pos = end;
		}
		long[][] all = events.toArray(new long[0][]);
		java.util.Arrays.sort(all, (a, b) -> Long.compare(a[0], b[0]));
		this.ticks = new int[all.length];
		this.messages = new int[all.length];
		for (int i = 0; i < all.length; ++i) {
			this.ticks[i] = (int) (all[i][0] >>> 32);
			this.messages[i] = (int) all[i][1];
		}
		if (this.division <= 0 || this.division >= 0x8000) {
			this.division = 480;
		}
	}

	static int readInt(byte[] data, int pos) {
		return (data[pos] & 255) << 24 | (data[pos + 1] & 255) << 16 | (data[pos + 2] & 255) << 8 | data[pos + 3] & 255;
	}

	/**
	 * Null while the file is not available yet.
	 */
	static MusicTrack load(FileArchive archive, int group, int file) {
		byte[] data = archive.getFile(group, file, 481502748);
		return data == null ? null : new MusicTrack(data);
	}
}
