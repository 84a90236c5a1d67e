/**
 * The start of the player update (the local player's movement), the friend-list test and the
 * scene plane seen from a placed camera.
 */
class CacheLoader {

	/**
	 * Starts bit access on the player update and reads the local player's movement: 1 bit
	 * changed; then 2 bits mode: 0 an update block follows; 1 a 3-bit walk step; 2 two 3-bit run
	 * steps; 3 a placement (2 bits plane, 1 bit teleport, 7 bits x, 7 bits y). Modes 1 to 3 then
	 * give 1 bit for an update block.
	 */
	static void beginNpcUpdate(int guard) {
		BitBuffer in = client.inBuffer;
		in.startBitAccess(0);
		if (in.readBits(1, 2108245957) == 0) {
			return;
		}
		Player local = Game.fileStore;
		int mode = in.readBits(2, 2108245957);
		boolean update = mode == 0;
		if (mode == 1) {
			local.pushStepChecked(in.readBits(3, 2108245957), false, 0);
			update = in.readBits(1, 2108245957) == 1;
		} else if (mode == 2) {
			local.pushStepChecked(in.readBits(3, 2108245957), true, 0);
			local.pushStepChecked(in.readBits(3, 2108245957), true, 0);
			update = in.readBits(1, 2108245957) == 1;
		} else if (mode == 3) {
			AsyncLoader.instanceCount = -389767411 * in.readBits(2, 2108245957);
			boolean teleport = in.readBits(1, 2108245957) == 1;
			update = in.readBits(1, 2108245957) == 1;
			int x = in.readBits(7, 2108245957);
			local.moveToChecked(x, in.readBits(7, 2108245957), teleport, (byte) -1);
		}
		if (update) {
			client.updateIndexes[(client.updateCount += 1455393599) * -1959926593 - 1] = 2047;
		}
	}

	/** Whether name is on the friend list. */
	static boolean isFriend(String name, int guard) {
		for (int i = 0; i < client.friendCount * -1145453023; ++i) {
			if (name.equalsIgnoreCase(client.friends[i].name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The highest plane drawn for a placed camera: the current plane when the camera is under
	 * a roof within 800 units above the ground, else 3.
	 */
	static int getRenderPlane(int guard) {
		int plane = AsyncLoader.instanceCount * 2108245957;
		int x = ModelDefinition.flags * 2086499079;
		int y = WorldScene.pitch * 2062512597;
		if (x < 0 || y < 0 || x >> 7 >= 104 || y >> 7 >= 104) {
			return 3;
		}
		int ground = GameCanvas.sampleHeight(x, y, plane, -1662454482);
		if (ground - ModelLoader2.spareCount * 875087083 < 800 && (MapRegionLoader.tileFlags[plane][x >> 7][y >> 7] & 4) != 0) {
			return plane;
		}
		return 3;
	}
}
