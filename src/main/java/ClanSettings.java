/** The local player's rank in the joined clan channel. */
class ClanSettings {
	static int localRank;
}
