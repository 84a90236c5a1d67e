import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Map;

/** Shared set-up of the interface, script, sound, designer, variable and reflection tests. */
final class TestSupportB {
	private TestSupportB() {
	}

	/** The archives and interface tables that the tests replace, put back by restore. */
	static final class Statics {
		private final ResourceRequest host = GameCanvas.host;
		private final ResourceRequest scripts = AppCanvas.mediaArchive;
		private final SceneObjectDef[][] components = SceneObjectDef.definitionsByIndex;
		private final boolean[] loaded = AppCanvas.loadedGroups;
		private final BitBuffer out = client.outBuffer;

		void restore() {
			GameCanvas.host = host;
			AppCanvas.mediaArchive = scripts;
			SceneObjectDef.definitionsByIndex = components;
			AppCanvas.loadedGroups = loaded;
			client.outBuffer = out;
			EntityDefinition.definitionCache.clear();
		}
	}

	/** Installs the interface archive (3) with the given groups, as the start-up loader does. */
	static void interfaces(Map<Integer, byte[][]> groups) {
		GameCanvas.host = archive(3, groups);
		SceneObjectDef.definitionsByIndex = new SceneObjectDef[GameCanvas.host.getGroupCount(0)][];
		AppCanvas.loadedGroups = new boolean[GameCanvas.host.getGroupCount(0)];
	}

	/** Gives the client a fresh outgoing buffer whose opcode cipher is seeded with zeros. */
	static BitBuffer outgoing() {
		client.outBuffer = new BitBuffer(5000);
		client.outBuffer.seedCipher(new int[4], 0);
		return client.outBuffer;
	}

	/** The opcode at offset of the nth packet (0 the first) sent since outgoing(), deciphered. */
	static int opcode(BitBuffer out, int offset, int nth) {
		ScrambleCipher cipher = new ScrambleCipher(new int[4]);
		int key = 0;
		for (int i = 0; i <= nth; i++) {
			key = cipher.nextValue(0);
		}
		return out.data[offset] - key & 255;
	}

	/** Draws the open interfaces (client.drawInterfaces) into a new 765x503 frame and returns its pixels. */
	static int[] drawInterfaces() {
		int[] target = DrawingUtils.pixels;
		int stride = DrawingUtils.stride, height = DrawingUtils.height;
		FrameBuffer frame = new FrameBuffer(765, 503);
		client.drawInterfaces();
		client.menuOptionCount = 0;
		DrawingUtils.setTarget(target, stride, height);
		return frame.pixels;
	}

	/** Hands a server packet to its handler, as client.readPacket does once the body is in. */
	static void receive(int opcode, Bytes payload) {
		byte[] body = payload.done();
		System.arraycopy(body, 0, client.inBuffer.data, 0, body.length);
		client.inBuffer.position = 0;
		client.packetSize = body.length * -908918833;
		client.handlePacket(opcode);
	}

	/**
	 * The packets of the first logical stream of an Ogg file (pages "OggS", version, type,
	 * granule, serial, sequence, CRC, segment count and lacing table; a lacing value below 255
	 * ends a packet).
	 */
	static java.util.List<byte[]> oggPackets(byte[] ogg) {
		java.util.List<byte[]> packets = new java.util.ArrayList<>();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		for (int page = 0; page + 27 <= ogg.length;) {
			int segments = ogg[page + 26] & 255;
			int body = page + 27 + segments;
			for (int i = 0; i < segments; i++) {
				int lace = ogg[page + 27 + i] & 255;
				packet.write(ogg, body, lace);
				body += lace;
				if (lace < 255) {
					packets.add(packet.toByteArray());
					packet.reset();
				}
			}
			page = body;
		}
		return packets;
	}

	/** A big-endian writer for test input. */
	static final class Bytes {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Bytes u8(int v) {
			out.write(v);
			return this;
		}

		Bytes u16(int v) {
			return u8(v >> 8).u8(v);
		}

		Bytes u24(int v) {
			return u8(v >> 16).u16(v);
		}

		Bytes i32(int v) {
			return u16(v >>> 16).u16(v);
		}

		/** cp1252 text ended by a 0 byte. */
		Bytes str(String s) {
			return bytes(s.getBytes(Charset.forName("windows-1252"))).u8(0);
		}

		Bytes bytes(byte[] b) {
			out.write(b, 0, b.length);
			return this;
		}

		byte[] done() {
			return out.toByteArray();
		}
	}

	/** An uncompressed container: type 0, length, data. */
	static byte[] container(byte[] data) {
		return new Bytes().u8(0).i32(data.length).bytes(data).done();
	}

	/**
	 * An archive as the update service hands it over (ResourceRequest.writeBlockHeader): its
	 * index (format 5, no names), then each group's container with its two version bytes. groups
	 * maps a group id to its files, file ids 0 up. The requests the archive queues on creation are
	 * dropped, so nothing is left for the transfer pump.
	 */
	static ResourceRequest archive(int id, Map<Integer, byte[][]> unsorted) {
		Map<Integer, byte[][]> groups = new java.util.TreeMap<>(unsorted);
		EntryTable queue = ResourcePump.requestQueue;
		int pending = ResourcePump.primaryPending;
		ResourceRequest sink = ResourcePump.sinks[id];
		ResourcePump.requestQueue = new EntryTable(4096);
		// With the flags that the start-up loader opens archive id with (EntityDef).
		boolean configs = id == 2 || id == 13;
		ResourceRequest archive = new ResourceRequest(null, null, id, configs || id == 5 || id == 6, !configs, false);
		ResourcePump.requestQueue = queue;
		ResourcePump.primaryPending = pending;
		ResourcePump.sinks[id] = sink;

		Bytes index = new Bytes().u8(5).u8(0).u16(groups.size());
		int last = 0;
		for (int group : groups.keySet()) {
			index.u16(group - last);
			last = group;
		}
		for (int i = 0; i < groups.size() * 2; i++) {
			index.i32(0);
		}
		for (byte[][] files : groups.values()) {
			index.u16(files.length);
		}
		for (byte[][] files : groups.values()) {
			for (int file = 0; file < files.length; file++) {
				index.u16(file == 0 ? 0 : 1);
			}
		}
		archive.writeBlockHeader(id, container(index.done()), true, false, (byte) -60);
		for (Map.Entry<Integer, byte[][]> group : groups.entrySet()) {
			byte[][] files = group.getValue();
			Bytes data = new Bytes();
			for (byte[] file : files) {
				data.bytes(file);
			}
			if (files.length > 1) {
				int previous = 0;
				for (byte[] file : files) {
					data.i32(file.length - previous);
					previous = file.length;
				}
				data.u8(1);
			}
			byte[] stored = new Bytes().bytes(container(data.done())).u16(0).done();
			archive.writeBlockHeader(group.getKey(), stored, false, true, (byte) -60);
		}
		return archive;
	}

	/**
	 * A full-layout interface component (first byte 0xFF): type, content type, x, y, width,
	 * height, parent file (65535 none), the type's own fields, the flags, no name or actions, then
	 * the 18 listener lists and no watch lists. Each listener is {list number (0 load, 11
	 * press), script id, int arguments...}.
	 */
	static byte[] component(int type, int content, int x, int y, int w, int h, int parent, byte[] fields, int flags, int[]... listeners) {
		Bytes out = new Bytes().u8(255).u8(type).u16(content).u16(x).u16(y).u16(w).u16(h).u16(parent).u8(0).bytes(fields);
		out.u24(flags).str("").u8(0).u8(0).u8(0).u8(0).str("");
		for (int list = 0; list < 18; list++) {
			int[] listener = null;
			for (int[] l : listeners) {
				listener = l[0] == list ? l : listener;
			}
			out.u8(listener == null ? 0 : listener.length - 1);
			for (int i = 1; listener != null && i < listener.length; i++) {
				out.u8(0).i32(listener[i]);
			}
		}
		return out.u8(0).u8(0).u8(0).done();
	}

	/** A layer (type 0) with no scrolling. */
	static byte[] layer(int x, int y, int w, int h, int parent, int[]... listeners) {
		return component(0, 0, x, y, w, h, parent, new Bytes().u16(0).u16(0).done(), 0, listeners);
	}

	/** A text component (type 4) with no font. */
	static byte[] text(int content, int x, int y, int w, int h, int parent, String text, int[]... listeners) {
		byte[] fields = new Bytes().u16(65535).str(text).u8(0).u8(0).u8(0).u8(0).i32(0xffffff).done();
		return component(4, content, x, y, w, h, parent, fields, 0, listeners);
	}

	/**
	 * The head of a basic-layout component (first byte its type): no button type or content
	 * type, x, y, width, height, opaque, parent file (65535 none), no hover redirect; the value
	 * tests and legacy scripts follow.
	 */
	static Bytes basic(int type, int x, int y, int w, int h, int parent) {
		return new Bytes().u8(type).u8(0).u16(0).u16(x).u16(y).u16(w).u16(h).u8(0).u16(parent).u16(65535);
	}

	/**
	 * A client script in the layout that EventPump.loadConfig reads: no name, then per
	 * instruction a u16 opcode and its operand (a string for 3; a byte for 21, 38, 39 and
	 * opcodes from 100; else an int), then the trailer: instruction count, int locals, string
	 * locals, int arguments, string arguments. code holds opcode, operand pairs.
	 */
	static byte[] script(int intLocals, int stringLocals, int intArgs, int stringArgs, Object... code) {
		Bytes out = new Bytes().u8(0);
		for (int i = 0; i < code.length; i += 2) {
			int op = (Integer) code[i];
			out.u16(op);
			if (op == 3) {
				out.str((String) code[i + 1]);
			} else if (op < 100 && op != 21 && op != 38 && op != 39) {
				out.i32((Integer) code[i + 1]);
			} else {
				out.u8((Integer) code[i + 1]);
			}
		}
		return out.i32(code.length / 2).u16(intLocals).u16(stringLocals).u16(intArgs).u16(stringArgs).done();
	}
}
