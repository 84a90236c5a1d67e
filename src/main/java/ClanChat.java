/**
 * The members of the joined clan channel; ScriptInterpreter.clanMemberCount of them are valid.
 */
class ClanChat {
	static Member[] members;

	static final class Member {
		String name;
		int world;
		byte rank;
	}
}
