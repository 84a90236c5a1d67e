import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared set-up of the tests: the world as the loader leaves it (scene, open collision maps, the
 * local player at tile 50,50), config files served from memory, archives, interfaces and scripts
 * in the formats the decoders read, packets handed to the client's dispatcher, the outgoing
 * buffer read back, and the reset of every static set.
 */
final class GameFixture {
	static final int[] SEEDS = { 11, 22, 33, 44 };
	static final Map<Long, byte[]> files = new HashMap<>();
	/** The config archive: group 6 locs, 9 NPCs, 10 items, 12 sequences, 13 spot animations (absent files give defaults). */
	static final FileArchive ARCHIVE = new FileArchive(false, false) {
		@Override
		public byte[] getFile(int group, int file, int check) {
			return files.get((long) group << 32 | file);
		}
	};

	static void enterGame() {
		reset();
		WorldScene.sceneRenderer = new Scene(4, 104, 104, MapRegionLoader.tileHeights);
		for (int plane = 0; plane < 4; plane++) {
			client.collisionMaps[plane] = new CollisionMap(104, 104);
			for (int x = 1; x < 103; x++) {
				Arrays.fill(client.collisionMaps[plane].flags[x], 1, 103, 0);
			}
		}
		Game.fileStore = client.players[2047] = new Player();
		Game.fileStore.moveToChecked(50, 50, true, (byte) -1);
		outgoing();
		EntityDef.spriteArchive = ActiveHandler.handler = ActiveHandler.source = ModelDefinition.definitionArchive = ARCHIVE;
		Animation.primaryArchive = ARCHIVE;
		setCycle(1);
	}

	static void reset() {
		Arrays.fill(client.players, null);
		Arrays.fill(client.npcs, null);
		Arrays.fill(client.cachedAppearances, null);
		for (NodeList[][] plane : client.groundItems) {
			for (NodeList[] column : plane) {
				Arrays.fill(column, null);
			}
		}
		Arrays.fill(client.collisionMaps, null);
		Arrays.fill(client.chatMessages, null);
		Arrays.fill(client.chatSenders, null);
		Arrays.fill(client.chatTypes, 0);
		Arrays.fill(client.playerActions, null);
		Arrays.fill(client.friends, null);
		Arrays.fill(client.playerActionPriority, false);
		Game.fileStore = null;
		WorldScene.sceneRenderer = null;
		EntityDef.spriteArchive = ActiveHandler.handler = ActiveHandler.source = ModelDefinition.definitionArchive = null;
		Animation.primaryArchive = null;
		Animation.cache.clear();
		files.clear();
		AppCanvas.cache.clear();
		EntityDef.instanceCache.clear();
		ItemDefinition.primaryCache.clear();
		ModelDefinition.definitionCache.clear();
		client.pendingSpawns = new NodeList();
		client.projectiles.clear();
		client.graphicsObjects.clear();
		client.playerCount = client.npcCount = client.updateCount = client.removedNpcCount = 0;
		client.chatMessageCount = client.menuOptionCount = client.itemSelectionState = 0;
		client.accountRank = client.areaFlag = client.ignoreCount = client.friendCount = client.friendListState = client.cycle = 0;
		client.regionBaseX = ModelDef.loadCount = MenuEntryBuilder.zoneX = SceneRenderer.zoneY = 0;
		client.localPlayerIndex = client.packetSize = client.destinationX = client.destinationY = 0;
		client.destX = client.destY = client.clickTime = client.moveStep = client.approximatePath = AsyncLoader.instanceCount = 0;
		client.packetOpcode = 478789593;
		client.selectedItemName = null;
		ItemDefinition.selectedSlot = ItemDefinition.selectedWidgetId = MapRegionLoader.pendingIndex = 0;
		client.ignores[0] = null;
		client.spellSelected = client.showFps = client.connectionLost = client.menuOpen = client.labelPrefixEnabled = false;
		ClientConfig.settings.hideRoofs = false;
		client.outBuffer.position = client.inBuffer.position = 0;
		client.outBuffer.cipher = null;
		StringCodec.source = null;
		Model.pickedCount = client.shownMenuCount = InputTracker.snapModifier = 0;
	}

	static void setCycle(int cycle) {
		client.cycle = cycle * 1854144985;
	}

	/** The region's south-west corner in world tiles, as the region packet sets it. */
	static void setRegionBase(int x, int y) {
		client.regionBaseX = x * 876194809;
		ModelDef.loadCount = y * 172823365;
	}

	/** A zone base packet (its tile, in the 104-tile scene). */
	static void setZone(int x, int y) {
		MenuEntryBuilder.zoneX = x * -332219723;
		SceneRenderer.zoneY = y * -1533186597;
	}

	/** Hands a server packet to client.handlePacket as client.readPacket does once the body is in. */
	static void receive(int opcode, Packet body) {
		byte[] bytes = body.bytes();
		System.arraycopy(bytes, 0, client.inBuffer.data, 0, bytes.length);
		client.inBuffer.position = 0;
		client.packetSize = bytes.length * -908918833;
		client.packetOpcode = opcode * -478789593;
		client.handlePacket(opcode);
		client.packetOpcode = 478789593;
	}

	static int inPosition() {
		return client.inBuffer.position * 163998749;
	}

	/** Empties outBuffer and seeds its opcode cipher, so that sent() reads what follows. */
	static BitBuffer outgoing() {
		client.outBuffer.position = 0;
		client.outBuffer.seedCipher(SEEDS.clone(), 0);
		return client.outBuffer;
	}

	/** What the client has written to outBuffer, readable with the same opcode cipher. */
	static BitBuffer sent() {
		BitBuffer reader = new BitBuffer(5000);
		System.arraycopy(client.outBuffer.data, 0, reader.data, 0, 5000);
		reader.seedCipher(SEEDS.clone(), 0);
		return reader;
	}

	static int sentLength() {
		return client.outBuffer.position * 163998749;
	}

	static int pos(PacketBuffer buffer) {
		return buffer.position * 163998749;
	}

	/** A canonical code: 6 bits for a-z, space and five more, 9 bits for every other byte value. */
	static HuffmanCodec huffman() {
		byte[] lengths = new byte[256];
		Arrays.fill(lengths, (byte) 9);
		for (char c : "abcdefghijklmnopqrstuvwxyz .,!?'".toCharArray()) {
			lengths[c] = 6;
		}
		return new HuffmanCodec(lengths);
	}

	/** A definition file: opcode 2 name, then opcodes 30.. for each action (null skips one). */
	static byte[] definition(String name, String... actions) {
		Packet p = new Packet().b(2).str(name);
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] != null) {
				p.b(30 + i).str(actions[i]);
			}
		}
		return p.b(0).bytes();
	}

	/** The archives and interface tables that the tests replace, put back by restore (with outBuffer emptied). */
	static final class Statics {
		private final ResourceRequest host = GameCanvas.host;
		private final ResourceRequest scripts = AppCanvas.mediaArchive;
		private final SceneObjectDef[][] components = SceneObjectDef.definitionsByIndex;
		private final boolean[] loaded = AppCanvas.loadedGroups;

		void restore() {
			GameCanvas.host = host;
			AppCanvas.mediaArchive = scripts;
			SceneObjectDef.definitionsByIndex = components;
			AppCanvas.loadedGroups = loaded;
			client.outBuffer.position = 0;
			client.outBuffer.cipher = null;
			EntityDefinition.definitionCache.clear();
		}
	}

	/** Installs the interface archive (3) with the given groups, as the start-up loader does. */
	static void interfaces(Map<Integer, byte[][]> groups) {
		GameCanvas.host = archive(3, groups);
		SceneObjectDef.definitionsByIndex = new SceneObjectDef[GameCanvas.host.getGroupCount(0)][];
		AppCanvas.loadedGroups = new boolean[GameCanvas.host.getGroupCount(0)];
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

	/** An uncompressed container: type 0, length, data. */
	static byte[] container(byte[] data) {
		return new Packet().b(0).i(data.length).b(data).bytes();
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

		Packet index = new Packet().b(5).b(0).s(groups.size());
		int last = 0;
		for (int group : groups.keySet()) {
			index.s(group - last);
			last = group;
		}
		for (int i = 0; i < groups.size() * 2; i++) {
			index.i(0);
		}
		for (byte[][] files : groups.values()) {
			index.s(files.length);
		}
		for (byte[][] files : groups.values()) {
			for (int file = 0; file < files.length; file++) {
				index.s(file == 0 ? 0 : 1);
			}
		}
		archive.writeBlockHeader(id, container(index.bytes()), true, false, (byte) -60);
		for (Map.Entry<Integer, byte[][]> group : groups.entrySet()) {
			byte[][] files = group.getValue();
			Packet data = new Packet();
			for (byte[] file : files) {
				data.b(file);
			}
			if (files.length > 1) {
				int previous = 0;
				for (byte[] file : files) {
					data.i(file.length - previous);
					previous = file.length;
				}
				data.b(1);
			}
			byte[] stored = new Packet().b(container(data.bytes())).s(0).bytes();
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
		Packet out = new Packet().b(255).b(type).s(content).s(x).s(y).s(w).s(h).s(parent).b(0).b(fields);
		out.u24(flags).str("").b(0).b(0).b(0).b(0).str("");
		for (int list = 0; list < 18; list++) {
			int[] listener = null;
			for (int[] l : listeners) {
				listener = l[0] == list ? l : listener;
			}
			out.b(listener == null ? 0 : listener.length - 1);
			for (int i = 1; listener != null && i < listener.length; i++) {
				out.b(0).i(listener[i]);
			}
		}
		return out.b(0).b(0).b(0).bytes();
	}

	/** A layer (type 0) with no scrolling. */
	static byte[] layer(int x, int y, int w, int h, int parent, int[]... listeners) {
		return component(0, 0, x, y, w, h, parent, new Packet().s(0).s(0).bytes(), 0, listeners);
	}

	/** A text component (type 4) with no font. */
	static byte[] text(int content, int x, int y, int w, int h, int parent, String text, int[]... listeners) {
		byte[] fields = new Packet().s(65535).str(text).b(0).b(0).b(0).b(0).i(0xffffff).bytes();
		return component(4, content, x, y, w, h, parent, fields, 0, listeners);
	}

	/**
	 * The head of a basic-layout component (first byte its type): no button type or content
	 * type, x, y, width, height, opaque, parent file (65535 none), no hover redirect; the value
	 * tests and legacy scripts follow.
	 */
	static Packet basic(int type, int x, int y, int w, int h, int parent) {
		return new Packet().b(type).b(0).s(0).s(x).s(y).s(w).s(h).b(0).s(parent).s(65535);
	}

	/**
	 * A client script in the layout that EventPump.loadConfig reads: no name, then per
	 * instruction a u16 opcode and its operand (a string for 3; a byte for 21, 38, 39 and
	 * opcodes from 100; else an int), then the trailer: instruction count, int locals, string
	 * locals, int arguments, string arguments. code holds opcode, operand pairs.
	 */
	static byte[] script(int intLocals, int stringLocals, int intArgs, int stringArgs, Object... code) {
		Packet out = new Packet().b(0);
		for (int i = 0; i < code.length; i += 2) {
			int op = (Integer) code[i];
			out.s(op);
			if (op == 3) {
				out.str((String) code[i + 1]);
			} else if (op < 100 && op != 21 && op != 38 && op != 39) {
				out.i((Integer) code[i + 1]);
			} else {
				out.b((Integer) code[i + 1]);
			}
		}
		return out.i(code.length / 2).s(intLocals).s(stringLocals).s(intArgs).s(stringArgs).bytes();
	}

	/** Packet bytes: a bit section (most significant bit first) and plain or transformed bytes. */
	static final class Packet {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();
		private int bitValue;
		private int bitCount;

		Packet bits(int count, int value) {
			for (int i = count - 1; i >= 0; i--) {
				bitValue = bitValue << 1 | value >>> i & 1;
				if (++bitCount == 8) {
					out.write(bitValue);
					bitValue = bitCount = 0;
				}
			}
			return this;
		}

		Packet endBits() {
			while (bitCount != 0) {
				bits(1, 0);
			}
			return this;
		}

		Packet b(int... values) {
			for (int v : values) {
				out.write(v);
			}
			return this;
		}

		/** Big-endian short. */
		Packet s(int v) {
			return b(v >> 8, v);
		}

		/** Big-endian int. */
		Packet i(int v) {
			return s(v >> 16).s(v);
		}

		/** Big-endian 24-bit value. */
		Packet u24(int v) {
			return b(v >> 16).s(v);
		}

		/** cp1252 text and a 0 terminator. */
		Packet str(String text) {
			return b(text.getBytes(Charset.forName("windows-1252"))).b(0);
		}

		Packet b(byte[] bytes) {
			out.write(bytes, 0, bytes.length);
			return this;
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
