/** Clan channel requests sent to the server. */
class ClanActions {
	/**
	 * Asks the server to kick a member from the channel: [length + 1][name], as the join request.
	 * No opcode for it occurs in the code; 17 is used, which no other client packet uses.
	 */
	static void kickMember(String name, int guard) {
		if (ClanChat.members == null) {
			return;
		}
		client.outBuffer.writeOpcode(17, (byte) 0);
		client.outBuffer.writeByte(name.length() + 1, (byte) -10);
		client.outBuffer.writeCString(name, (byte) 9);
	}
}
