import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared set-up for the in-game tests: the world as the loader leaves it (scene, open collision
 * maps, the local player at tile 50,50), config files served from memory, packets built in the
 * formats the decoders read, the outgoing buffer read back, and the reset of every static set.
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
		client.outBuffer.seedCipher(SEEDS.clone(), 0);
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

	/** Puts a packet body in inBuffer as the packet reader leaves it before dispatching. */
	static void receive(int opcode, Packet body) {
		byte[] bytes = body.bytes();
		System.arraycopy(bytes, 0, client.inBuffer.data, 0, bytes.length);
		client.inBuffer.position = 0;
		client.packetSize = bytes.length * -908918833;
		client.packetOpcode = opcode * -478789593;
	}

	static int inPosition() {
		return client.inBuffer.position * 163998749;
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

		/** Text and a 0 terminator. */
		Packet str(String text) {
			return b(text.getBytes(StandardCharsets.ISO_8859_1)).b(0);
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
