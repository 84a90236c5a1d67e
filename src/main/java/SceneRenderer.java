/** Zone-packet base tile Y (pairs with MenuEntryBuilder.zoneX). */
class SceneRenderer {
	static int zoneY;
}
