/**
 * The path of the preference file (EventPump.environment), and the static that puts a tile's
 * ground items into the scene.
 */
class Environment {

	String path;

	/**
	 * Rebuilds the ground-item pile of the tile (x, y) of the current plane from
	 * client.groundItems: up to three items of different kinds, the first of the list on top.
	 */
	static void refreshTile(int x, int y, int guard) {
		int plane = AsyncLoader.instanceCount * 2108245957;
		NodeList items = client.groundItems[plane][x][y];
		Scene scene = WorldScene.sceneRenderer;
		if (items == null) {
			scene.removeItemPile(plane, x, y);
			return;
		}
		MenuEntryBuilder top = null;
		MenuEntryBuilder middle = null;
		MenuEntryBuilder bottom = null;
		for (MenuEntryBuilder item = (MenuEntryBuilder) items.first(); item != null; item = (MenuEntryBuilder) items.next()) {
			if (top == null) {
				top = item;
			} else if (middle == null && item.sceneIndex != top.sceneIndex) {
				middle = item;
			} else if (middle != null && bottom == null && item.sceneIndex != top.sceneIndex
					&& item.sceneIndex != middle.sceneIndex) {
				bottom = item;
			}
		}
		if (top == null) {
			scene.removeItemPile(plane, x, y);
			return;
		}
		int height = GameCanvas.sampleHeight(x * 128 + 64, y * 128 + 64, plane, -1662454482);
		scene.addItemPile(plane, x, y, height, bottom, middle, top, x + (y << 7) + 0x60000000);
	}
}
