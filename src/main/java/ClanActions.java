/** Clan channel requests sent to the server. */
class ClanActions {
	/**
	 * Asks the server to kick a member from the channel: SoundMixer.sendMessage's packet 8,
	 * [length + 1][name], sent only while in a channel.
	 */
	static void kickMember(String name, int guard) {
		SoundMixer.sendMessage(name, guard);
	}
}
