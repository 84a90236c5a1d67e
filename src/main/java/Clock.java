/*
 * Keeps a millisecond clock that never goes backwards, projects scene points onto the viewport,
 * and holds the fixed texts the client shows. The clock's two fields carry state from one call to
 * the next, and now is synchronized so that concurrent callers share one consistent offset.
 * worldToScreen reads the camera position, yaw and pitch from other classes' statics. It rotates
 * the point by yaw about the vertical axis, then by pitch, then divides by depth. It returns
 * nothing and writes its result into client.screenX and client.screenY. The strings are the
 * start-up stage lines, the title and login box labels, the login failure messages in three lines
 * each, and the in-game menu and status texts.
 */
import java.awt.Image;

/** The millisecond clock, the camera projection helper and the client's fixed texts. */
final class Clock {

	/**
	 * The raw system time from the previous call; a later reading below it means the system clock
	 * was set back.
	 */
	private static long last;
	/**
	 * The sum of every backward jump seen so far, added to each reading; it only grows, so the
	 * results never decrease.
	 */
	private static long offset;

	/** Milliseconds that never run backwards, even when the system clock is set back. */
	static synchronized long now(int guard) {
		long time = System.currentTimeMillis();
		if (time < last) {
			// Example: with offset 0, last 10000 and time 9400, offset becomes 600 and the result
			// is 9400 + 600 = 10000, the same as the previous result rather than 600 lower.
			offset += last - time;
		}
		// The raw time is stored here, not time + offset, so that the next call compares against
		// the system clock itself.
		last = time;
		return time + offset;
	}

	/**
	 * Projects the ground point (x, y), raised by height, with the current camera into
	 * client.screenX/screenY (viewport pixels), or -1 for both when it is outside the scene or
	 * behind the camera.
	 */
	static void worldToScreen(int x, int y, int height, int guard) {
		// Points in the outermost 128-unit band on any side, or beyond it, skip the projection
		// entirely.
		if (x < 128 || y < 128 || x > 13056 || y > 13056) {
			client.screenX = 1453738079;
			client.screenY = -1550430971;
			return;
		}
		// dx, dy and dz are the point relative to the camera; dy takes the ground height sampled
		// at (x, y) and subtracts the raise and a camera value, so a larger height gives a smaller
		// dy and a smaller screen Y.
		int dx = x - ModelDefinition.flags * 2086499079;
		int dy = GameCanvas.sampleHeight(x, y, AsyncLoader.instanceCount * 2108245957, -1662454482) - height - ModelLoader2.spareCount * 875087083;
		int dz = y - WorldScene.pitch * 2062512597;
		// Yaw and pitch are used directly as indexes into Rasterizer's sine and cosine tables, so
		// they must lie within those tables' range.
		int yaw = WorldScene.yaw * -1235805465;
		int pitch = CameraZoom.zoomLevel * -374871147;
		int sin = Rasterizer.sinTable[yaw];
		int cos = Rasterizer.cosTable[yaw];
		// Rotation about the vertical axis by yaw, with >> 16 removing the tables' fixed-point
		// scale; t holds the new x so that the old dx is still there for the new dz.
		int t = dz * sin + dx * cos >> 16;
		dz = dz * cos - dx * sin >> 16;
		dx = t;
		sin = Rasterizer.sinTable[pitch];
		cos = Rasterizer.cosTable[pitch];
		// Rotation about the horizontal axis by pitch, which mixes height and depth in the same
		// way.
		t = dy * cos - dz * sin >> 16;
		dz = dy * sin + dz * cos >> 16;
		dy = t;
		// Points less than 50 units in front of the camera, or behind it, are not projected; this
		// also keeps the divide away from zero and very small depths.
		if (dz >= 50) {
			// Perspective divide with a factor of 512 (<< 9), measured from the viewport centre.
			// Example: dx 256 and dz 512 give (256 << 9) / 512 = 256 pixels right of centerX.
			client.screenX = (Rasterizer.centerX + (dx << 9) / dz) * -1453738079;
			client.screenY = (Rasterizer.centerY + (dy << 9) / dz) * 1550430971;
		} else {
			client.screenX = 1453738079;
			client.screenY = -1550430971;
		}
	}

	/** The loading bar's offscreen image. */
	static Image image;

	// start-up stages
	static String STATUS_SCENE_CREATED = "Created the scene";
	static String STATUS_VIEWPORT_SET = "Set up the view";
	static String STATUS_ARCHIVES_OPENED = "Opened the data files";
	/**
	 * Each stage that shows progress has a form ending in "- " for while it runs and a past-tense
	 * form for when it ends.
	 */
	static String STATUS_ARCHIVES_PROGRESS = "Fetching data files - ";
	static String STATUS_ARCHIVES_LOADED = "Fetched the data files";
	static String STATUS_AUDIO_READY = "Started the sound";
	static String STATUS_FONTS_PROGRESS = "Loading fonts - ";
	static String STATUS_FONTS_LOADED = "Loaded the fonts";
	static String STATUS_TITLE_PROGRESS = "Loading the title screen - ";
	static String STATUS_TITLE_LOADED = "Loaded the title screen";
	static String STATUS_CONFIG_PROGRESS = "Loading settings - ";
	static String STATUS_CONFIG_LOADED = "Loaded the settings";
	static String STATUS_SPRITES_PROGRESS = "Loading images - ";
	static String STATUS_SPRITES_LOADED = "Loaded the images";
	static String STATUS_TEXTURES_PROGRESS = "Loading textures - ";
	static String STATUS_TEXTURES_LOADED = "Loaded the textures";
	static String STATUS_INPUT_READY = "Started the mouse recorder";
	static String STATUS_HUFFMAN_PROGRESS = "Loading the chat codec - ";
	static String STATUS_HUFFMAN_LOADED = "Loaded the chat codec";
	static String STATUS_INTERFACES_PROGRESS = "Loading interfaces - ";
	static String STATUS_INTERFACES_LOADED = "Loaded the interfaces";

	// title screen, login box and world list
	static String loadingTitle = "Loading";
	static String welcomeText = "Welcome";
	static String firstButtonLabel = "New user";
	static String secondButtonLabel = "Existing user";
	static String usernameLabel = "Login: ";
	static String passwordLabel = "Password: ";
	static String confirmLabel = "Login";
	static String cancelLabel = "Cancel";
	/**
	 * The four info lines read as one sentence split across four lines below this heading.
	 */
	static String infoTitle = "New users";
	static String firstInfoLine = "Accounts are made on the server.";
	static String secondInfoLine = "Ask the server's keeper";
	static String thirdInfoLine = "for a username and password,";
	static String fourthInfoLine = "then log in here.";
	static String worldLabel = "World";
	static String activeHint = "Loading...";
	static String inactiveHint = "Click to switch";
	static String selectWorldTitle = "Select a world";
	static String starLegendTop = "Members only";
	static String starLegendBottom = "Free";
	static String firstColumnLabel = "World";
	static String secondColumnLabel = "Players";
	static String thirdColumnLabel = "Order";
	static String fourthColumnLabel = "Type";
	static String offlineLabel = "OFFLINE";
	static String fullLabel = "FULL";

	// login replies (Platform.dispatchOpcode)
	static String opcodeMinus3FirstName = "Login timed out.";
	static String opcodeMinus3SecondName = "No reply came from the server.";
	static String opcodeMinus3ThirdName = "Please try again.";
	/**
	 * Each login reply has a first, second and third line. The negative codes cover a timeout, a
	 * failed connection and a refused session rather than a numbered reply.
	 */
	static String opcodeMinus2FirstName = "Could not reach the server.";
	static String opcodeMinus2SecondName = "The connection failed.";
	static String opcodeMinus2ThirdName = "Please try again.";
	static String opcodeMinus1FirstName = "The server refused the session.";
	static String opcodeMinus1SecondName = "";
	static String opcodeMinus1ThirdName = "Please try again.";
	/**
	 * Codes 3 to 55 share the same first and third lines, and only the second line names the code.
	 * Codes 15, 21, 28 to 30, 33 to 36 and 39 to 54 have no texts in this class.
	 */
	static String opcode3FirstName = "Login failed.";
	static String opcode3SecondName = "The server replied with code 3.";
	static String opcode3ThirdName = "Please try again.";
	static String opcode4FirstName = "Login failed.";
	static String opcode4SecondName = "The server replied with code 4.";
	static String opcode4ThirdName = "Please try again.";
	static String opcode5FirstName = "Login failed.";
	static String opcode5SecondName = "The server replied with code 5.";
	static String opcode5ThirdName = "Please try again.";
	static String opcode6FirstName = "Login failed.";
	static String opcode6SecondName = "The server replied with code 6.";
	static String opcode6ThirdName = "Please try again.";
	static String opcode7FirstName = "Login failed.";
	static String opcode7SecondName = "The server replied with code 7.";
	static String opcode7ThirdName = "Please try again.";
	static String opcode8FirstName = "Login failed.";
	static String opcode8SecondName = "The server replied with code 8.";
	static String opcode8ThirdName = "Please try again.";
	static String opcode9FirstName = "Login failed.";
	static String opcode9SecondName = "The server replied with code 9.";
	static String opcode9ThirdName = "Please try again.";
	static String opcode10FirstName = "Login failed.";
	static String opcode10SecondName = "The server replied with code 10.";
	static String opcode10ThirdName = "Please try again.";
	static String opcode11FirstName = "Login failed.";
	static String opcode11SecondName = "The server replied with code 11.";
	static String opcode11ThirdName = "Please try again.";
	static String opcode12FirstName = "Login failed.";
	static String opcode12SecondName = "The server replied with code 12.";
	static String opcode12ThirdName = "Please try again.";
	static String opcode13FirstName = "Login failed.";
	static String opcode13SecondName = "The server replied with code 13.";
	static String opcode13ThirdName = "Please try again.";
	static String opcode14FirstName = "Login failed.";
	static String opcode14SecondName = "The server replied with code 14.";
	static String opcode14ThirdName = "Please try again.";
	static String opcode16FirstName = "Login failed.";
	static String opcode16SecondName = "The server replied with code 16.";
	static String opcode16ThirdName = "Please try again.";
	static String opcode17FirstName = "Login failed.";
	static String opcode17SecondName = "The server replied with code 17.";
	static String opcode17ThirdName = "Please try again.";
	static String opcode18FirstName = "Login failed.";
	static String opcode18SecondName = "The server replied with code 18.";
	static String opcode18ThirdName = "Please try again.";
	static String opcode19FirstName = "Login failed.";
	static String opcode19SecondName = "The server replied with code 19.";
	static String opcode19ThirdName = "Please try again.";
	static String opcode20FirstName = "Login failed.";
	static String opcode20SecondName = "The server replied with code 20.";
	static String opcode20ThirdName = "Please try again.";
	static String opcode22FirstName = "Login failed.";
	static String opcode22SecondName = "The server replied with code 22.";
	static String opcode22ThirdName = "Please try again.";
	static String opcode23FirstName = "Login failed.";
	static String opcode23SecondName = "The server replied with code 23.";
	static String opcode23ThirdName = "Please try again.";
	static String opcode24FirstName = "Login failed.";
	static String opcode24SecondName = "The server replied with code 24.";
	static String opcode24ThirdName = "Please try again.";
	static String opcode25FirstName = "Login failed.";
	static String opcode25SecondName = "The server replied with code 25.";
	static String opcode25ThirdName = "Please try again.";
	static String opcode26FirstName = "Login failed.";
	static String opcode26SecondName = "The server replied with code 26.";
	static String opcode26ThirdName = "Please try again.";
	static String opcode27FirstName = "Login failed.";
	static String opcode27SecondName = "The server replied with code 27.";
	static String opcode27ThirdName = "Please try again.";
	static String opcode31FirstName = "Login failed.";
	static String opcode31SecondName = "The server replied with code 31.";
	static String opcode31ThirdName = "Please try again.";
	static String opcode32FirstName = "Login failed.";
	static String opcode32SecondName = "The server replied with code 32.";
	static String opcode32ThirdName = "Please try again.";
	static String opcode37FirstName = "Login failed.";
	static String opcode37SecondName = "The server replied with code 37.";
	static String opcode37ThirdName = "Please try again.";
	static String opcode38FirstName = "Login failed.";
	static String opcode38SecondName = "The server replied with code 38.";
	static String opcode38ThirdName = "Please try again.";
	static String opcode55FirstName = "Login failed.";
	static String opcode55SecondName = "The server replied with code 55.";
	static String opcode55ThirdName = "Please try again.";
	static String defaultFirstName = "Unexpected server reply.";
	static String defaultSecondName = "The login did not succeed.";
	static String defaultThirdName = "Please try again.";

	// game texts
	static String loadingMessage = "Loading - please wait.";
	/**
	 * The only text here that carries a <br> tag, which splits it into two parts.
	 */
	static String connectionLostMessage = "Connection lost.<br>Reconnecting - please wait.";
	static String headerText = "Choose Option";
	static String separator = " ";
	static String HIDDEN_ACTION = "hidden";
	static String walkLabel = "Walk here";
	static String useLabel = "Use";
	static String takeLabel = "Take";
	static String examineLabel = "Examine";
	static String attackLabel = "Attack";
	static String levelLabel = "level-";
	static String defaultActionText = "Ok";
	static String selectActionText = "Select";
	static String continueActionText = "Continue";
	static String thousandsSuffix = "K";
	static String millionsSuffix = "M";
}
