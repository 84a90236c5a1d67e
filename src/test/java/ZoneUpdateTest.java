import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The zone packets (client.handlePacket to SoundMixer.handleServerPacket) in the zone at 48,48. */
class ZoneUpdateTest {

	@BeforeEach
	void setUp() {
		GameFixture.enterGame();
		GameFixture.setZone(48, 48);
	}

	@AfterEach
	void tearDown() {
		GameFixture.reset();
	}

	private static void zone(int opcode, GameFixture.Packet body) {
		GameFixture.receive(opcode, body);
		assertEquals(body.bytes().length, GameFixture.inPosition(), "the whole packet is read");
	}

	private static SceneTile tile(int x, int y) {
		return WorldScene.sceneRenderer.tiles[0][x][y];
	}

	@Test
	void groundItemsAreAddedChangedAndRemoved() {
		// 100 of item 700 at zone offset 3,5.
		zone(33, new GameFixture.Packet().b(700 + 128 & 255, 700 >> 8).s(100).b(0x35 + 128));
		NodeList pile = client.groundItems[0][51][53];
		MenuEntryBuilder item = (MenuEntryBuilder) pile.first();
		assertEquals(700, item.sceneIndex * 1807704225);
		assertEquals(100, item.slotIndex * 176152957);
		assertSame(item, tile(51, 53).itemTop);

		zone(192, new GameFixture.Packet().b(0x35).s(700).s(100).s(250));
		assertEquals(250, item.slotIndex * 176152957);

		zone(123, new GameFixture.Packet().b(128 - 0x35).b(700 + 128 & 255, 700 >> 8));
		assertNull(client.groundItems[0][51][53]);
		assertNull(tile(51, 53).itemTop);
	}

	@Test
	void packetsFromTheConnectionAreFramedByTheSizeTableAndTheOpcodeCipher() throws Exception {
		// A zone base (2 bytes), an empty player update (size in 2 bytes) and a ground item (5
		// bytes), each opcode enciphered as the server sends it.
		ScrambleCipher server = new ScrambleCipher(GameFixture.SEEDS.clone());
		GameFixture.Packet stream = new GameFixture.Packet()
				.b(23 + server.nextValue(0)).b(40, 40)
				.b(44 + server.nextValue(0)).s(3).bits(1, 0).bits(8, 0).bits(11, 2047).endBits()
				.b(33 + server.nextValue(0)).b(700 + 128 & 255, 700 >> 8).s(100).b(0x35 + 128);
		BufferedConnection connection = StringUtil.settings;
		client.inBuffer.seedCipher(GameFixture.SEEDS.clone(), 0);
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
				Socket far = listener.accept()) {
			StringUtil.settings = new BufferedConnection(socket, null);
			OutputStream out = far.getOutputStream();
			out.write(stream.bytes());
			out.flush();
			long end = System.currentTimeMillis() + 5000;
			for (int read = 0; read < 3;) {
				read += client.readPacket() ? 1 : 0;
				assertTrue(System.currentTimeMillis() < end, "read only " + read + " packets");
			}
			assertEquals(0, socket.getInputStream().available());
		} finally {
			StringUtil.settings = connection;
			client.inBuffer.cipher = null;
		}
		assertEquals(700, ((MenuEntryBuilder) client.groundItems[0][43][45].first()).sceneIndex * 1807704225);
	}

	@Test
	void anItemDroppedForOthersIsNotAddedForItsOwner() {
		client.localPlayerIndex = 9 * 545596403;
		GameFixture.Packet fromOwner9 = new GameFixture.Packet().b(700 >> 8, 700 + 128 & 255).b(0x35 + 128).b(1 + 128, 0).s(9);
		zone(204, fromOwner9);
		assertNull(client.groundItems[0][51][53]);
		zone(204, new GameFixture.Packet().b(700 >> 8, 700 + 128 & 255).b(0x35 + 128).b(1 + 128, 0).s(10));
		assertEquals(700, ((MenuEntryBuilder) client.groundItems[0][51][53].first()).sceneIndex * 1807704225);
	}

	@Test
	void locsAddedAndRemovedArePlacedInTheSceneAndTheCollisionMap() {
		// Loc 1234 (animated, so it needs no model), type 10 (an object), rotation 3 at offset
		// 2,4; then its removal.
		GameFixture.files.put(6L << 32 | 1234, new GameFixture.Packet().b(24).s(5).b(0).bytes());
		zone(17, new GameFixture.Packet().s(1234).b(-0x24 & 255).b(128 - (10 << 2 | 3)));
		client.applyPendingSpawns();
		int tag = WorldScene.sceneRenderer.getObjectTag(0, 50, 52);
		assertEquals(1234, tag >> 14 & 0x7fff);
		assertEquals(10 | 3 << 6, WorldScene.sceneRenderer.getObjectConfig(0, 50, 52, tag) & 0xff);
		assertNotEquals(0, client.collisionMaps[0].flags[50][52] & 0x100);

		// It is made to play sequence 7.
		zone(163, new GameFixture.Packet().b((10 << 2 | 3) + 128).b(7 + 128, 0).b(0x24 + 128));
		TerrainModel animated = (TerrainModel) WorldScene.sceneRenderer.getConfigLookup(0, 50, 52).parentWidget;
		assertSame(client.getAnimation(7, 0), animated.terrainData);
		assertEquals(1234 * -653985005, animated.modelId);

		zone(107, new GameFixture.Packet().b(0x24 + 128).b(-(10 << 2 | 3) & 255));
		client.applyPendingSpawns();
		assertEquals(0, WorldScene.sceneRenderer.getObjectTag(0, 50, 52));
		assertEquals(0, client.collisionMaps[0].flags[50][52]);
	}

	/**
	 * Loc id with one model (id model, placement type modelType) whose vertices are given as x, y,
	 * z triples, added by the zone packet at offset 2,4 (tile 50,52) as type and rotation 0.
	 */
	private static void addLoc(int id, int model, int modelType, int type, int... vertices) {
		GameFixture.files.put(6L << 32 | id, new GameFixture.Packet().b(1, 1).s(model).b(modelType, 0).bytes());
		GameFixture.Packet file = new GameFixture.Packet().s(vertices.length / 3).s(1).b(0);
		for (int v : vertices) {
			file.s(v);
		}
		byte[] data = file.s(0).s(1).s(2).s(0).b(0).bytes();
		FileArchive models = Checksum.source;
		Checksum.source = new FileArchive(false, false) {
			@Override
			public byte[] getFile(int group, int file, int check) {
				return group == model ? data : null;
			}

			@Override
			public boolean isFileAvailable(int group, int file, byte check) {
				return group == model;
			}
		};
		try {
			zone(17, new GameFixture.Packet().s(id).b(-0x24 & 255).b(128 - (type << 2)));
			client.applyPendingSpawns();
		} finally {
			Checksum.source = models;
		}
	}

	@Test
	void theFirstPieceOfACornerWallIsTheMirroredModel() {
		// A corner (type 2) at rotation 0 is its model at 4 + 0 and at 1: mirrored north to south
		// and not turned, then turned a quarter (x, z to z, -x); both meet in the north-west corner.
		addLoc(1235, 900, 2, 2, -64, 0, -40, -64, -100, -60, -56, 0, -60);
		TileLocation wall = tile(50, 52).wall;
		assertArrayEquals(new int[] {-64, -64, -56}, ((Model) wall.renderable).verticesX);
		assertArrayEquals(new int[] {40, 60, 60}, ((Model) wall.renderable).verticesZ);
		assertArrayEquals(new int[] {-40, -60, -60}, ((Model) wall.secondaryRenderable).verticesX);
		assertArrayEquals(new int[] {64, 64, 56}, ((Model) wall.secondaryRenderable).verticesZ);
	}

	@Test
	void aLocOnASlopeIsFittedToTheGround() {
		// The tile's east corners are 64 higher (-64): the loc stands at their mean (-32), and a
		// vertex 16 in from the west edge is lowered by 24 to the ground, 16 in from the east
		// edge raised by 24; the top at the centre keeps its height.
		int[][] heights = MapRegionLoader.tileHeights[0];
		heights[51][52] = heights[51][53] = -64;
		try {
			addLoc(1236, 901, 10, 10, -48, 0, 0, 48, 0, 0, 0, -100, 0);
			assertEquals(-32, WorldScene.sceneRenderer.getConfigLookup(0, 50, 52).heightValue);
			Model model = (Model) WorldScene.sceneRenderer.getConfigLookup(0, 50, 52).parentWidget;
			assertArrayEquals(new int[] {24, -24, -100}, model.verticesY);
		} finally {
			heights[51][52] = heights[51][53] = 0;
		}
	}

	@Test
	void projectilesAndSpotAnimationsAreSpawnedOnlyWithinTheMap() {
		// Projectile 88 from offset 1,1 to 3 east, 2 south; then one aimed off the map.
		zone(138, new GameFixture.Packet().b(0x11).b(3, -2 & 255).s(0).s(88).b(10, 9).s(5).s(40).b(16, 64));
		zone(138, new GameFixture.Packet().b(0x11).b(100, 0).s(0).s(88).b(10, 9).s(5).s(40).b(16, 64));
		Actor2 projectile = (Actor2) client.projectiles.first();
		assertNull(client.projectiles.next());
		assertEquals(88 * 1937563623, projectile.modelKey);
		assertEquals((49 * 128 + 64) * 1850042023, projectile.startX);
		assertEquals((49 * 128 + 64) * -1633521531, projectile.startY);

		zone(159, new GameFixture.Packet().b(0x77).s(77).b(0).s(3));
		SceneLoader spot = (SceneLoader) client.graphicsObjects.first();
		assertEquals(77 * -1233595955, spot.groupId);
	}
}
