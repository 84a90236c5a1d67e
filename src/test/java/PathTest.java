/*
 * Checks that MapPathFinder.findPath routes the player from tile 50,50 around walls and objects
 * added to collision map 0, and that the walk packet it sends decodes to that route. Each test
 * enters a fresh game with the region based at 1600,1600, and tearDown resets the fixture. walk()
 * runs the search, and route() reads back the one packet it sent and expands it into single-tile
 * steps, which the tests check for wall crossings, corner cuts, truncation and the end tile.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The path over the collision map (MapPathFinder.findPath) and the walk packet. */
class PathTest {

	@BeforeEach
	void setUp() {
		GameFixture.enterGame();
		GameFixture.setRegionBase(1600, 1600);
	}

	@AfterEach
	void tearDown() {
		GameFixture.reset();
	}

	/** A "Walk here" to a tile, as the game view sends it once the scene has picked the tile. */
	private static boolean walk(int x, int y) {
		// The fifth argument true lets the search fall back to a nearby reachable tile; the
		// enclosed-target test passes false to show that the exact search fails.
		return MapPathFinder.findPath(50, 50, x, y, true, 0, 0, 0, 0, 0, 0, 0);
	}

	/** The tiles the walk packet (opcode 67) passes through, from the tile after the start. */
	private static List<int[]> route() {
		BitBuffer out = GameFixture.sent();
		assertEquals(67, out.readOpcode());
		// The size byte counts 2 bytes per waypoint after the first, 1 more byte and two 2-byte
		// coordinates, so it is 2 * waypoints + 3; for 25 waypoints it is 53.
		int waypoints = (out.readUByteSimple(0) - 3) / 2;
		int[][] offsets = new int[waypoints][2];
		// Starting at 1 leaves offsets[0] at 0,0, because the first waypoint is sent as the
		// absolute coordinates read below.
		for (int i = 1; i < waypoints; i++) {
			offsets[i][0] = out.readByte((byte) 0);
			offsets[i][1] = 128 - out.readUByteSimple(0);
		}
		out.readUByteSimple(0);
		// The coordinates are absolute, so the region base of 1600 is subtracted to get scene
		// tiles.
		int firstX = out.readUnsignedShortAdd((byte) 0) - 1600;
		int firstY = out.readUnsignedShortAdd((byte) 0) - 1600;
		// Fails if any byte of the packet is left unread after the last coordinate.
		assertEquals(GameFixture.sentLength(), GameFixture.pos(out));
		List<int[]> tiles = new ArrayList<>();
		int x = 50;
		int y = 50;
		for (int[] offset : offsets) {
			int tx = firstX + offset[0];
			int ty = firstY + offset[1];
			// Steps one tile at a time, moving diagonally while both axes differ; from 50,50 to
			// 53,51 this gives 51,51, then 52,51, then 53,51.
			while (x != tx || y != ty) {
				x += Integer.signum(tx - x);
				y += Integer.signum(ty - y);
				tiles.add(new int[] { x, y });
			}
		}
		return tiles;
	}

	@Test
	void theWalkGoesAroundAWall() {
		// A wall on the east side of tiles 51,47 to 51,53.
		for (int y = 47; y <= 53; y++) {
			client.collisionMaps[0].addWall(51, y, 0, 2, false, 0);
		}
		assertTrue(walk(53, 50));
		int[] from = { 50, 50 };
		for (int[] to : route()) {
			// A step crosses the wall when it moves between x 51 and x 52 and either end has a y
			// in the wall's range of 47 to 53.
			boolean crosses = Math.min(from[0], to[0]) == 51 && Math.max(from[0], to[0]) == 52;
			assertFalse(crosses && (from[1] >= 47 && from[1] <= 53 || to[1] >= 47 && to[1] <= 53),
					"step " + from[0] + "," + from[1] + " -> " + to[0] + "," + to[1] + " goes through the wall");
			from = to;
		}
		assertArrayEquals(new int[] { 53, 50 }, from);
		assertEquals(53, client.destinationX * -530391043);
		assertEquals(50, client.destinationY * 1406918663);
	}

	@Test
	void aBlockedCornerIsNotCutDiagonally() {
		// Blocking both orthogonal neighbours means the one diagonal step to 51,51 would slip past
		// two blocked corners, so the route must be longer than one step.
		client.collisionMaps[0].addObject(51, 50, 1, 1, false, (byte) 0);
		client.collisionMaps[0].addObject(50, 51, 1, 1, false, (byte) 0);
		assertTrue(walk(51, 51));
		List<int[]> tiles = route();
		assertTrue(tiles.size() > 1, "not the single diagonal step");
		assertArrayEquals(new int[] { 51, 51 }, tiles.get(tiles.size() - 1));
	}

	@Test
	void aLongWindingWalkSendsItsFirst25WaypointsAndKeepsTheRealDestination() {
		// Walls across the map at x = 51, 53, .. 79, each with one gap, alternately at y 60 and 40.
		for (int x = 51; x <= 79; x += 2) {
			for (int y = 1; y < 103; y++) {
				// For x = 51, 55, 59, … the gap is at y 60, and for x = 53, 57, … it is at y 40,
				// which forces the route to zigzag.
				if (y != ((x - 51) % 4 == 0 ? 60 : 40)) {
					client.collisionMaps[0].addObject(x, y, 1, 1, false, (byte) 0);
				}
			}
		}
		assertTrue(walk(80, 50));
		List<int[]> tiles = route();
		assertEquals(2 * 25 + 3, client.outBuffer.data[1] & 255, "25 waypoints");
		assertTrue(tiles.get(tiles.size() - 1)[0] < 80, "the waypoints nearest the end are dropped");
		assertEquals(80, client.destinationX * -530391043);
	}

	@Test
	void anEnclosedTargetFailsExactlyAndIsApproachedApproximately() {
		for (int y = 55; y <= 57; y++) {
			for (int x = 55; x <= 57; x++) {
				client.collisionMaps[0].addObject(x, y, 1, 1, false, (byte) 0);
			}
		}
		// Each tile of the 3x3 box around 56,56 is blocked, so no exact path exists.
		assertFalse(MapPathFinder.findPath(50, 50, 56, 56, false, 0, 0, 0, 0, 0, 0, 0));
		assertEquals(0, GameFixture.sentLength(), "a failed search sends nothing");

		assertTrue(walk(56, 56));
		List<int[]> tiles = route();
		// With the fallback on, the route ends on an open tile beside the box and approximatePath
		// is set.
		assertArrayEquals(new int[] { 54, 55 }, tiles.get(tiles.size() - 1), "the nearest open tile beside the box");
		assertNotEquals(0, client.approximatePath);
	}
}
