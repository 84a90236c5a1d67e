/**
 * One animation frame: the transforms it applies to the groups of its skeleton.
 * Layout: u16 skeleton id, u8 count, count attribute bytes (bit 1 x, 2 y, 4 z present),
 * then the present values as signed smarts.
 * Transform i is of type skeleton.values[groups[i]] (0 origin, 1 translate, 2 rotate, 3 scale,
 * 5 alpha) over the vertex labels skeleton.entries[groups[i]], with dx[i], dy[i], dz[i]
 * (Model.animate applies them in order).
 */
public class IndexEntry {

	ByteBlockWriter skeleton;
	int count;
	int[] groups;
	int[] dx;
	int[] dy;
	int[] dz;
	/** The frame holds an alpha transform (skeleton type 5). */
	boolean loaded;

	IndexEntry(byte[] data, ByteBlockWriter skeleton) {
		this.skeleton = skeleton;
		PacketBuffer header = new PacketBuffer(data);
		PacketBuffer body = new PacketBuffer(data);
		header.position = 2 * -367282635;
		int n = header.readUByteSimple(-1);
		body.position = (3 + n) * -367282635;
		int[] groups = new int[500];
		int[] dx = new int[500];
		int[] dy = new int[500];
		int[] dz = new int[500];
		int last = -1;
		int count = 0;
		int[] types = skeleton.values;
		for (int i = 0; i < n; ++i) {
			int attr = header.readUByteSimple(-1);
			if (attr <= 0) {
				continue;
			}
			// A transform other than an origin one needs the origin group before it.
			if (types[i] != 0) {
				for (int j = i - 1; j > last; --j) {
					if (types[j] == 0) {
						groups[count] = j;
						dx[count] = 0;
						dy[count] = 0;
						dz[count] = 0;
						++count;
						break;
					}
				}
			}
			groups[count] = i;
			int base = types[i] == 3 ? 128 : 0;
			dx[count] = (attr & 1) != 0 ? readSmart(body) : base;
			dy[count] = (attr & 2) != 0 ? readSmart(body) : base;
			dz[count] = (attr & 4) != 0 ? readSmart(body) : base;
			last = i;
			++count;
			if (types[i] == 5) {
				this.loaded = true;
			}
		}
		this.count = count;
		this.groups = new int[count];
		this.dx = new int[count];
		this.dy = new int[count];
		this.dz = new int[count];
		System.arraycopy(groups, 0, this.groups, 0, count);
		System.arraycopy(dx, 0, this.dx, 0, count);
		System.arraycopy(dy, 0, this.dy, 0, count);
		System.arraycopy(dz, 0, this.dz, 0, count);
	}

	/** Signed smart: one byte less 64 below 128, else two bytes less 49152. */
	static int readSmart(PacketBuffer buf) {
		int peek = buf.data[buf.position * 163998749] & 255;
		return peek < 128 ? buf.readUByteSimple(-1) - 64 : buf.readUShortSmartB((byte) 1) - 49152;
	}
}
