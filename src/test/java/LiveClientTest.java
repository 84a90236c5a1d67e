import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The steps that need the server, run as a user runs them: the stand-in server on this machine,
 * then client.main with its window (under Xvfb), driven by mouse and key events on its canvas.
 * The steps share one client, so they run in order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LiveClientTest {

	static File home;

	@BeforeAll
	static void start() throws Exception {
		home = Files.createTempDirectory("client-home").toFile();
		int port = freePort(), port2 = freePort(), http = freePort();
		server.Server.main(new String[] {"-port", "" + port, "-port2", "" + port2, "-http", "" + http, "-password", "secret"});
		System.setProperty("user.home", home.getPath());
		System.setProperty("client.port", "" + port);
		System.setProperty("client.port2", "" + port2);
		System.setProperty("client.worldlist", "http://127.0.0.1:" + http + "/worldlist");
		System.setProperty("client.loginkey", server.LoginKey.MODULUS.toString(16));
		Thread shell = new Thread(() -> {
			try {
				client.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		shell.setDaemon(true);
		shell.start();
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static int state() {
		return client.gameState * 70031595;
	}

	static void await(String what, int seconds, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (game state " + state() + ")");
			}
			Thread.sleep(20);
		}
	}

	static void click(int x, int y) throws InterruptedException {
		Component c = AppCanvas.canvas;
		long now = System.currentTimeMillis();
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		Thread.sleep(100);
		c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now + 100, 0, x, y, 1, false, MouseEvent.BUTTON1));
		Thread.sleep(100);
	}

	static void type(String text) throws InterruptedException {
		for (char ch : text.toCharArray()) {
			key(ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch), ch);
		}
	}

	static void key(int code, char ch) throws InterruptedException {
		Component c = AppCanvas.canvas;
		long now = System.currentTimeMillis();
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, now, 0, code, ch));
		c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, now, 0, code, ch));
		Thread.sleep(40);
	}

	@Test
	@Order(1)
	void startLoadsThroughTheStagesToTheTitle() throws Exception {
		await("the window", 10, () -> AppCanvas.canvas != null && AppCanvas.canvas.isShowing());
		await("the title screen", 60, () -> state() == 10);
		assertEquals(100, LoadingScreen.statusCode * 1652098817);
		assertTrue(findCacheFiles(home).length > 0, "no cache folder under " + home);
	}

	static File[] findCacheFiles(File dir) {
		java.util.List<File> found = new java.util.ArrayList<>();
		java.util.ArrayDeque<File> todo = new java.util.ArrayDeque<>();
		todo.add(dir);
		while (!todo.isEmpty()) {
			File d = todo.poll();
			File[] list = d.listFiles();
			if (list == null) {
				continue;
			}
			for (File f : list) {
				if (f.isDirectory()) {
					todo.add(f);
				} else if (f.getName().startsWith("main_file_cache")) {
					found.add(f);
				}
			}
		}
		return found.toArray(new File[0]);
	}

	@Test
	@Order(3)
	void titleTakesUsernameAndPassword() throws Exception {
		// the world-list button fetches the list from the server and shows it; Cancel closes it
		click(50, 475);
		await("the world list", 10, () -> GameState.worldSelectOpen);
		assertEquals(1, GameState.entryCount * -1275836147);
		click(733, 11);
		await("the world list to close", 5, () -> !GameState.worldSelectOpen);
		click(462, 291);
		await("the login box", 5, () -> GameState.loginIndex * -69301989 == 2);
		type("tester");
		await("the username", 5, () -> "tester".equals(GameState.username));
		type("\n");
		type("wrong");
		await("the password", 5, () -> "wrong".equals(GameState.password));
	}

	@Test
	@Order(4)
	void loginRefusesAWrongPasswordThenSucceeds() throws Exception {
		type("\n");
		// the server refuses a wrong password with reply 3, and the login box shows its message
		await("the refusal", 20, () -> state() == 10 && GameState.secondResponseLine == Clock.opcode3SecondName);
		type("\n");
		for (int i = 0; i < 10 && !GameState.password.isEmpty(); i++) {
			key(KeyEvent.VK_BACK_SPACE, '\b');
		}
		await("the password cleared", 5, () -> GameState.password.isEmpty());
		type("secret\n");
		await("the game", 30, () -> state() == 25 || state() == 30);
	}

	@Test
	@Order(5)
	void theRegionLoadsIntoTheGame() throws Exception {
		await("the map", 30, () -> state() == 30);
		// The stand-in's region 50,50 has a crate (loc 0, an object) at its tile 18,18: in the
		// scene and blocking in the collision map; two tiles east, past the second crate, none.
		int x = 50 * 64 + 18 - client.regionBaseX * -134273463, y = 50 * 64 + 18 - ModelDef.loadCount * 1099401101;
		assertNotEquals(0, WorldScene.sceneRenderer.getObjectTag(0, x, y), "no loc on the crate's tile");
		assertEquals(0x100, client.collisionMaps[0].flags[x][y] & 0x100, "the crate does not block");
		assertEquals(0, client.collisionMaps[0].flags[x + 2][y] & 0x100);
	}

	@Test
	@Order(6)
	void theGameViewIsDrawn() throws Exception {
		// The 3D view (512x334 at 4,4) shows the region's grass, which nothing else draws there;
		// the minimap (its centre at 648,84) the grass around the local player's white dot.
		await("grass in the 3D view", 10, () -> grass(10, 10, 510, 330, 8) > 1 / 2.0);
		await("grass on the minimap", 10, () -> grass(618, 54, 678, 114, 4) > 3 / 4.0);
		await("the player's dot on the minimap", 10, () -> (frame()[648 + 83 * 765] & 0xffffff) == 0xffffff);
		assertEquals(30, state());
	}

	/**
	 * The window's frame (DrawingUtils.pixels is the frame only while no sprite, such as an item
	 * icon, is drawn into its own pixels).
	 */
	static int[] frame() {
		return EntityDef.spritePool.pixels;
	}

	/** The share of green pixels in a grid of step px over the frame's rectangle. */
	static double grass(int left, int top, int right, int bottom, int step) {
		int[] pixels = frame();
		int grass = 0, samples = 0;
		for (int y = top; y <= bottom; y += step) {
			for (int x = left; x <= right; x += step, samples++) {
				grass += green(pixels[x + y * 765]) ? 1 : 0;
			}
		}
		return grass / (double) samples;
	}

	static boolean green(int rgb) {
		int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
		return g > r + 16 && g > b + 16;
	}

	@Test
	@Order(7)
	void aDroppedConnectionReconnects() throws Exception {
		type("::drop\n");
		// While it reconnects (the stand-in answers after a second), a box at the top left says
		// so: a white frame at 6,6 around black.
		await("the lost-connection box", 20, () -> {
			int[] pixels = frame();
			for (int x = 6; x < 100; x++) {
				if ((pixels[x + 6 * 765] & 0xffffff) != 0xffffff || (pixels[x + 1 + 7 * 765] & 0xffffff) != 0) {
					return false;
				}
			}
			return state() == 40;
		});
		await("the reconnect", 30, () -> state() == 30);
	}

	@Test
	@Order(8)
	void theSystemUpdateTimerCountsDownAndTheCameraShakeMoves() throws Exception {
		type("::reboot 500\n");
		await("the timer", 10, () -> client.rebootTimer * -2080338131 > 0);
		int timer = client.rebootTimer * -2080338131;
		await("the countdown", 5, () -> client.rebootTimer * -2080338131 < timer);
		type("::shake\n");
		await("the shake", 10, () -> client.cameraShaking[0] && client.shakeCycle[0] > 1);
	}
}
