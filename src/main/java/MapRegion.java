/** Terrain ("m x_y") group id of each region of the loaded area, -1 when absent. */
class MapRegion {
	static int[] ids;
}
