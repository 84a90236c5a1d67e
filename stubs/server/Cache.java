// A stand-in for the game's server: the archives it serves over the file-update service.
//
// Formats, as the client's FileArchive / ResourceRequest / ResourcePump read them:
// - Container: [compression u8: 0 none, 1 bzip2, 2 gzip][length i32][uncompressed length i32,
//   only when compressed][length bytes]. Gzip is a plain 10-byte-header gzip member. The client
//   checks a group's CRC-32 over the container as sent, then appends a 2-byte version trailer
//   itself (the server never sends it), so group versions must fit in 16 bits.
// - Archive index (archive 255, group = archive id): a container holding [format 6][version i32]
//   [named u8][group count u16][group id deltas u16...][if named: group name hashes i32...]
//   [group CRCs i32...][group versions i32...][file counts u16...][per group: file id deltas
//   u16...][if named: per group, file name hashes i32...].
// - Master index (archive 255 group 255): an uncompressed container holding, per archive
//   0..15, the CRC-32 of that archive's index container and the index version (i32 each).
// - A group of several files: the files one after another, then per file its size (i32, as a
//   delta from the previous file's size in the chunk), then the chunk count byte (1).
// - Names: lower-cased, hash = hash * 31 + the cp1252 byte (signed) of each char.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

public final class Cache {
	/** Archives 0..15 are listed in the master index (the login block sends 16 index CRCs). */
	static final int ARCHIVES = 16;
	static final int VERSION = 1;
	private static final Charset CP1252 = Charset.forName("windows-1252");

	private static final class Group {
		int nameHash;
		final TreeMap<Integer, byte[]> files = new TreeMap<>();
		final TreeMap<Integer, Integer> fileNames = new TreeMap<>();
	}

	private final Map<Integer, TreeMap<Integer, Group>> archives = new TreeMap<>();
	private final boolean[] named = new boolean[256];
	private final boolean gzip;
	/** Built containers by archive << 16 | group; archive 255 holds the indexes. */
	private final Map<Integer, byte[]> served = new HashMap<>();

	public Cache(boolean gzip) {
		this.gzip = gzip;
	}

	public static int hash(String name) {
		int h = 0;
		for (byte b : name.toLowerCase().getBytes(CP1252)) {
			h = h * 31 + b;
		}
		return h;
	}

	private TreeMap<Integer, Group> archive(int archive) {
		return archives.computeIfAbsent(archive, k -> new TreeMap<>());
	}

	public void put(int archive, int group, int file, byte[] data) {
		Group g = archive(archive).computeIfAbsent(group, k -> new Group());
		g.files.put(file, data);
		g.fileNames.putIfAbsent(file, 0);
	}

	public void putNamed(int archive, String groupName, String fileName, byte[] data) {
		TreeMap<Integer, Group> groups = archive(archive);
		named[archive] = true;
		int groupHash = hash(groupName);
		int fileHash = hash(fileName);
		int groupId = -1;
		for (Map.Entry<Integer, Group> e : groups.entrySet()) {
			if (e.getValue().nameHash == groupHash) {
				groupId = e.getKey();
			}
		}
		if (groupId < 0) {
			groupId = groups.isEmpty() ? 0 : groups.lastKey() + 1;
		}
		Group g = groups.computeIfAbsent(groupId, k -> new Group());
		g.nameHash = groupHash;
		int fileId = -1;
		for (Map.Entry<Integer, Integer> e : g.fileNames.entrySet()) {
			if (e.getValue() == fileHash) {
				fileId = e.getKey();
			}
		}
		if (fileId < 0) {
			fileId = g.files.isEmpty() ? 0 : g.files.lastKey() + 1;
		}
		g.files.put(fileId, data);
		g.fileNames.put(fileId, fileHash);
	}

	/** The container for a request, or null when there is no such group. */
	public byte[] get(int archive, int group) {
		return served.get(archive << 16 | group);
	}

	/** Builds every group container, each archive's index and the master index. */
	public void finish() throws IOException {
		ByteArrayOutputStream master = new ByteArrayOutputStream();
		DataOutputStream m = new DataOutputStream(master);
		for (int a = 0; a < ARCHIVES; a++) {
			TreeMap<Integer, Group> groups = archive(a);
			Map<Integer, Integer> crcs = new HashMap<>();
			for (Map.Entry<Integer, Group> e : groups.entrySet()) {
				byte[] c = container(pack(e.getValue()), gzip);
				served.put(a << 16 | e.getKey(), c);
				crcs.put(e.getKey(), crc(c));
			}
			byte[] index = container(index(groups, crcs, named[a]), gzip);
			served.put(255 << 16 | a, index);
			m.writeInt(crc(index));
			m.writeInt(VERSION);
		}
		served.put(255 << 16 | 255, container(master.toByteArray(), false));
	}

	private static byte[] pack(Group g) throws IOException {
		if (g.files.size() == 1) {
			return g.files.firstEntry().getValue();
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (byte[] f : g.files.values()) {
			out.write(f);
		}
		int last = 0;
		for (byte[] f : g.files.values()) {
			out.writeInt(f.length - last);
			last = f.length;
		}
		out.writeByte(1);
		return bytes.toByteArray();
	}

	private static byte[] index(TreeMap<Integer, Group> groups, Map<Integer, Integer> crcs, boolean named) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(6);
		out.writeInt(VERSION);
		out.writeByte(named ? 1 : 0);
		out.writeShort(groups.size());
		int last = 0;
		for (int id : groups.keySet()) {
			out.writeShort(id - last);
			last = id;
		}
		if (named) {
			for (Group g : groups.values()) {
				out.writeInt(g.nameHash);
			}
		}
		for (int id : groups.keySet()) {
			out.writeInt(crcs.get(id));
		}
		for (int i = 0; i < groups.size(); i++) {
			out.writeInt(VERSION);
		}
		for (Group g : groups.values()) {
			out.writeShort(g.files.size());
		}
		for (Group g : groups.values()) {
			last = 0;
			for (int id : g.files.keySet()) {
				out.writeShort(id - last);
				last = id;
			}
		}
		if (named) {
			for (Group g : groups.values()) {
				for (int h : g.fileNames.values()) {
					out.writeInt(h);
				}
			}
		}
		return bytes.toByteArray();
	}

	static byte[] container(byte[] data, boolean gzip) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (gzip && data.length > 64) {
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (GZIPOutputStream g = new GZIPOutputStream(z)) {
				g.write(data);
			}
			out.writeByte(2);
			out.writeInt(z.size());
			out.writeInt(data.length);
			out.write(z.toByteArray());
		} else {
			out.writeByte(0);
			out.writeInt(data.length);
			out.write(data);
		}
		return bytes.toByteArray();
	}

	static int crc(byte[] b) {
		CRC32 c = new CRC32();
		c.update(b, 0, b.length);
		return (int) c.getValue();
	}
}
