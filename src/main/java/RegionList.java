/** Region ids (x << 8 | y) of the loaded area. */
class RegionList {
	static int[] regionIds;
}
