/** The game server of the selected world. */
class ServerConfig {
	/** Host name or address of the game server. */
	static String hostLabel;
}
