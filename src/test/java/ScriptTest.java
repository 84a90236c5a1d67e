/*
 * Runs scripts through ScriptRunner.execute and checks what they leave behind: values stored in
 * the varp table (PackedBits.secondaryTable) and text set on component TEXT. run() installs
 * interface 1 with one text component, serves the scripts from a temporary archive keyed by id,
 * and passes args whose first value picks the script to run. Tests that feed server packets first,
 * or swap other archives, save that client state and put it back in finally. A GameFixture.Statics
 * snapshot taken when the test is created is restored after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Client scripts run by ScriptRunner.execute, read from the script archive. */
class ScriptTest {
	/** The text component 1:0 that the scripts write to. */
	static final int TEXT = 1 << 16;
	static final int VARP = 100;

	/**
	 * Taken when each test instance is created, so it holds the statics as they were before that
	 * test ran.
	 */
	private final GameFixture.Statics saved = new GameFixture.Statics();

	@AfterEach
	void restore() {
		saved.restore();
		// The snapshot does not cover the varp table, so the varp is cleared here; tests that use
		// VARP + 1 clear it themselves.
		PackedBits.secondaryTable[VARP] = 0;
	}

	/** Loads the scripts by id and runs the first one with args. */
	static void run(Map<Integer, byte[][]> scripts, Object... args) {
		GameFixture.interfaces(Map.of(1, new byte[][] {GameFixture.text(0, 0, 0, 765, 503, 65535, "")}));
		AppCanvas.mediaArchive = GameFixture.archive(12, scripts);
		ModelConfig event = new ModelConfig();
		event.args = args;
		// args[0] is the script id; the values after it become the script's arguments, such as 5
		// and "x" in the first test.
		ScriptRunner.execute(event, 0);
	}

	@Test
	void runsArithmeticVariableStringAndComponentOps() {
		byte[] script = GameFixture.script(1, 1, 0, 0,
				33, 0, 0, 7, 4000, 0, 2, VARP, // varp = arg + 7
				35, 0, 1, VARP, 4100, 0, // the string arg + varp
				0, TEXT, 2112, 0, 21, 0); // into component 1:0's text
		// Worked through: the int argument 5 plus 7 stores 12 in the varp, then "x" joined with 12
		// gives "x12".
		run(Map.of(5, new byte[][] {script}), 5, 5, "x");
		assertEquals(12, PackedBits.secondaryTable[VARP]);
		assertEquals("x12", SceneObjectDef.getDefinition(TEXT).textBv);
	}

	@Test
	void callPassesArgumentsAndReturnsValues() {
		// 6 calls 7 with 20 and 3; 7 pushes their difference and returns; 6 stores it.
		byte[] caller = GameFixture.script(0, 0, 0, 0, 0, 20, 0, 3, 40, 7, 2, VARP, 21, 0);
		// The caller pushes 20 and then 3, and these arrive as locals 0 and 1 in push order, so
		// the callee computes 20 − 3 = 17.
		byte[] callee = GameFixture.script(2, 0, 2, 0, 33, 0, 33, 1, 4001, 0, 21, 0);
		run(Map.of(6, new byte[][] {caller}, 7, new byte[][] {callee}), 6);
		assertEquals(17, PackedBits.secondaryTable[VARP]);
	}

	@Test
	void branchesCompareTheFirstPushedValueWithTheSecond() {
		// i = 0; while (i < 4) { varp += i; i++ }: a loop of branch 32 and jump 6.
		byte[] loop = GameFixture.script(1, 0, 0, 0,
				33, 0, 0, 4, 32, 9, // 0: if i >= 4 goto 12
				1, VARP, 33, 0, 4000, 0, 2, VARP, // 3: varp += i
				33, 0, 0, 1, 4000, 0, 34, 0, // 7: i++
				6, -12, 21, 0); // 11: goto 0; 12: return
		// Each branch offset counts from the instruction after it: the branch at index 2 with
		// offset 9 lands on 12, and the jump at 11 with −12 lands on 0. The varp goes 0, 1, 3, 6
		// before i reaches 4.
		run(Map.of(8, new byte[][] {loop}), 8);
		assertEquals(6, PackedBits.secondaryTable[VARP]);
	}

	@Test
	void aFailingScriptIsReportedAndTheNextOneRuns() {
		// 9 calls 10, which runs an opcode that does not exist; then 11 runs as usual.
		byte[] caller = GameFixture.script(0, 0, 0, 0, 40, 10, 21, 0);
		// Stores 1 before reaching the unknown opcode 99, so the varp shows how far the script
		// got.
		byte[] failing = GameFixture.script(0, 0, 0, 0, 0, 1, 2, VARP, 99, 0, 21, 0);
		byte[] next = GameFixture.script(0, 0, 0, 0, 0, 2, 2, VARP, 21, 0);
		PrintStream err = System.err;
		ByteArrayOutputStream report = new ByteArrayOutputStream();
		// Captures System.err to read the error report; the finally block puts the real stream
		// back even if the run throws.
		System.setErr(new PrintStream(report, true));
		try {
			run(Map.of(9, new byte[][] {caller}, 10, new byte[][] {failing}, 11, new byte[][] {next}), 9);
		} finally {
			System.setErr(err);
		}
		// Still 1: the value stored before the failure stays, and nothing after opcode 99 runs.
		assertEquals(1, PackedBits.secondaryTable[VARP]);
		// The report names the failing script, its caller and the opcode.
		assertTrue(report.toString().startsWith("Error: 10 9 99"), report.toString());
		// A fresh execute of script 11 storing 2 shows the interpreter still runs after a failure.
		ModelConfig event = new ModelConfig();
		event.args = new Object[] {11};
		ScriptRunner.execute(event, 0);
		assertEquals(2, PackedBits.secondaryTable[VARP]);
	}

	@Test
	void enumLookupsGiveTheValueOfTheKeyOrTheDefault() {
		// Enum 3, int keys to int values: 20 -> 200, 30 -> 300, else -1.
		byte[] map = new GameFixture.Packet().b(1).b('i').b(2).b('i').b(4).i(-1)
				.b(6).s(2).i(20).i(200).i(30).i(300).b(0).bytes();
		FileArchive enums = StructDef.archive;
		// Enum 3 is the fourth file of group 8, so the first three are filler entries.
		StructDef.archive = GameFixture.archive(2, Map.of(8, new byte[][] {{0}, {0}, {0}, map}));
		try {
			byte[] script = GameFixture.script(0, 0, 0, 0, 0, (int) 'i', 0, (int) 'i', 0, 3, 0, 20, 3408, 0,
					0, (int) 'i', 0, (int) 'i', 0, 3, 0, 21, 3408, 0, 4000, 0, 2, VARP, 21, 0);
			run(Map.of(12, new byte[][] {script}), 12);
			// Key 20 finds 200 and the missing key 21 falls back to the default −1, which sum to
			// 199.
			assertEquals(199, PackedBits.secondaryTable[VARP]);
		} finally {
			StructDef.archive = enums;
			// Clears the cached lookups so enum 3 built from this archive is not reused by later
			// tests.
			StructDef.recentCache.clear();
		}
	}

	@Test
	void textIsMeasuredWithTheFontMetricsWrappedAtWordsAndLineBreaks() {
		// Font 0: every character 6 px wide, a space 3; ascent 10, descent 2.
		byte[] metrics = new byte[258];
		// Indexes 0 to 255 hold character widths; 256 and 257 hold the ascent and descent.
		java.util.Arrays.fill(metrics, (byte) 6);
		metrics[' '] = 3;
		metrics[256] = 10;
		metrics[257] = 2;
		ResourceRequest fonts = ClientBootstrap.playerRef;
		ClientBootstrap.playerRef = GameFixture.archive(13, Map.of(0, new byte[][] {metrics}));
		try {
			// Lines of "aaa aaa aaa" within 30 px; width of the widest line of a coloured
			// "aaa aaa" over "a" (tags take no room).
			byte[] script = GameFixture.script(0, 0, 0, 0, 3, "aaa aaa aaa", 0, 30, 0, 0, 4108, 0, 2, VARP,
					3, "<col=ff0000>aaa aaa</col><br>a", 0, 100, 0, 0, 4109, 0, 2, VARP + 1, 21, 0);
			run(Map.of(13, new byte[][] {script}), 13);
			// At 6 px a letter, "aaa" is 18 px and "aaa aaa" is 18 + 3 + 18 = 39 px, which is over
			// 30, so each word gets its own line: 3 lines.
			assertEquals(3, PackedBits.secondaryTable[VARP]);
			// The widest line is "aaa aaa" at 39 px; the colour tags add nothing, and the "a"
			// after the break is only 6 px.
			assertEquals(39, PackedBits.secondaryTable[VARP + 1]);
		} finally {
			ClientBootstrap.playerRef = fonts;
			PackedBits.secondaryTable[VARP + 1] = 0;
		}
	}

	@Test
	void friendAndClanOpsReadTheListsTheServerSent() {
		Friend[] friends = client.friends.clone();
		int count = client.friendCount, state = client.friendListState, clanCount = ScriptInterpreter.clanMemberCount;
		int friendCycle = client.friendListUpdateCycle, clanCycle = client.clanChatUpdateCycle;
		String channel = client.clanChannelName, owner = client.clanOwnerName;
		ClanChat.Member[] members = ClanChat.members;
		Player local = Game.fileStore;
		int kickRank = SceneObjectLoader.minKickRank, ownRank = ClanSettings.localRank;
		Object session = CounterHolder.activeSession;
		try {
			// Emptying the list makes Bob friend 0 and the count 1.
			client.friendCount = 0;
			// The local player's name "ann" matches the member "Ann" in the clan packet, so the
			// own-rank op finds rank 7.
			Game.fileStore = new Player();
			Game.fileStore.name = "ann";
			GameFixture.receive(client.PACKET_FRIEND, new GameFixture.Packet().str("Bob").s(3).b(1));
			GameFixture.receive(client.PACKET_CLAN_CHANNEL, new GameFixture.Packet().str("Ann").str("club").b(3)
					.b(2).str("Ann").s(1).b(7).str("Cy").s(2).b(0));
			// varp 100 = friend count * 10 + friend 0's world, varp 101 = clan size * 100 + own
			// rank (the local player's, found by name) * 10 + kick rank; the text gets friend 0's
			// name, the channel and clan member 1's name.
			byte[] script = GameFixture.script(0, 0, 0, 0, 3600, 0, 0, 10, 4002, 0, 0, 0, 3602, 0, 4000, 0, 2, VARP,
					3612, 0, 0, 100, 4002, 0, 3618, 0, 0, 10, 4002, 0, 4000, 0, 3616, 0, 4000, 0, 2, VARP + 1,
					0, 0, 3601, 0, 3611, 0, 0, 1, 3613, 0, 37, 3, 0, TEXT, 2112, 0, 21, 0);
			run(Map.of(14, new byte[][] {script}), 14);
			// One friend times 10, plus Bob's world 3, gives 13.
			assertEquals(13, PackedBits.secondaryTable[VARP]);
			// Two members times 100, plus own rank 7 times 10, plus kick rank 3, gives 273.
			assertEquals(273, PackedBits.secondaryTable[VARP + 1]);
			// The channel, sent as "club", comes back from the op as "Club".
			assertEquals("BobClubCy", SceneObjectDef.getDefinition(TEXT).textBv);
		} finally {
			Game.fileStore = local;
			SceneObjectLoader.minKickRank = kickRank;
			ClanSettings.localRank = ownRank;
			CounterHolder.activeSession = session;
			System.arraycopy(friends, 0, client.friends, 0, friends.length);
			client.friendCount = count;
			client.friendListState = state;
			client.friendListUpdateCycle = friendCycle;
			client.clanChatUpdateCycle = clanCycle;
			ScriptInterpreter.clanMemberCount = clanCount;
			client.clanChannelName = channel;
			client.clanOwnerName = owner;
			ClanChat.members = members;
			PackedBits.secondaryTable[VARP + 1] = 0;
		}
	}

	@Test
	void theFriendListStatusAndTheIgnoresTheServerSentReachTheOps() {
		int count = client.friendCount, state = client.friendListState, ignoreCount = client.ignoreCount;
		int friendCycle = client.friendListUpdateCycle;
		try {
			client.friendCount = client.friendListState = client.ignoreCount = 0;
			// While the friend list status is 1, the friend-count op gives −1 instead of the
			// count.
			GameFixture.receive(client.PACKET_FRIEND_LIST_STATUS, new GameFixture.Packet().b(1));
			GameFixture.receive(client.PACKET_IGNORE, new GameFixture.Packet().str("Bob"));
			// varp 100 = 3600 (-1 in status 1), varp 101 = the ignore count; the text gets ignore 0's name.
			byte[] script = GameFixture.script(0, 0, 0, 0, 3600, 0, 2, VARP, 3621, 0, 2, VARP + 1, 0, 0, 3622, 0, 0, TEXT, 2112, 0, 21, 0);
			run(Map.of(16, new byte[][] {script}), 16);
			assertEquals(-1, PackedBits.secondaryTable[VARP]);
			assertEquals(1, PackedBits.secondaryTable[VARP + 1]);
			assertEquals("Bob", SceneObjectDef.getDefinition(TEXT).textBv);
		} finally {
			client.ignores[0] = null;
			client.friendCount = count;
			client.friendListState = state;
			client.ignoreCount = ignoreCount;
			client.friendListUpdateCycle = friendCycle;
			PackedBits.secondaryTable[VARP + 1] = 0;
		}
	}

	@Test
	void theChatModesTheServerSentReachTheOps() {
		int publicMode = client.publicChatMode, trade = client.tradeMode;
		Phase privateMode = TextUtils.privateChatMode;
		try {
			GameFixture.receive(client.PACKET_CHAT_MODES, new GameFixture.Packet().b(1).b(2).b(3));
			// varp 100 = public * 100 + private * 10 + trade (5000, 5005, 5016).
			byte[] script = GameFixture.script(0, 0, 0, 0, 5000, 0, 0, 10, 4002, 0, 5005, 0, 4000, 0, 0, 10, 4002, 0, 5016, 0, 4000, 0,
					2, VARP, 21, 0);
			run(Map.of(17, new byte[][] {script}), 17);
			// Modes 1, 2 and 3 combine as 1 * 100 + 2 * 10 + 3 = 123.
			assertEquals(123, PackedBits.secondaryTable[VARP]);
		} finally {
			client.publicChatMode = publicMode;
			client.tradeMode = trade;
			TextUtils.privateChatMode = privateMode;
		}
	}

	@Test
	void aKickIsSentAsPacket8WhileInAChannelAndNotAfterLeavingIt() {
		String channel = client.clanChannelName, owner = client.clanOwnerName;
		ClanChat.Member[] members = ClanChat.members;
		int clanCount = ScriptInterpreter.clanMemberCount, clanCycle = client.clanChatUpdateCycle;
		Player local = Game.fileStore;
		int kickRank = SceneObjectLoader.minKickRank, ownRank = ClanSettings.localRank;
		Object session = CounterHolder.activeSession;
		try {
			Game.fileStore = new Player();
			BitBuffer out = GameFixture.outgoing();
			GameFixture.receive(client.PACKET_CLAN_CHANNEL, new GameFixture.Packet().str("Ann").str("club").b(0).b(1).str("Cy").s(1).b(0));
			byte[] kick = GameFixture.script(0, 0, 0, 0, 3, "Cy", 3617, 0, 21, 0);
			run(Map.of(16, new byte[][] {kick}), 16);
			// [opcode 8][length + 1][name]
			assertEquals(8, GameFixture.sent().readOpcode());
			// The length byte is the name's length 2 plus 1.
			assertEquals(3, out.data[1]);
			assertEquals("Cy", new String(out.data, 2, 2));
			// A 5-byte packet: opcode, length, the two name bytes and one more byte.
			assertEquals(5, out.position * 163998749);
			// An empty owner and channel with no members leaves the channel, so running the kick
			// again must send nothing and the position stays at 5.
			GameFixture.receive(client.PACKET_CLAN_CHANNEL, new GameFixture.Packet().str("").str("").b(0).b(0));
			ModelConfig event = new ModelConfig();
			event.args = new Object[] {16};
			ScriptRunner.execute(event, 0);
			assertEquals(5, out.position * 163998749);
		} finally {
			client.clanChannelName = channel;
			client.clanOwnerName = owner;
			ClanChat.members = members;
			ScriptInterpreter.clanMemberCount = clanCount;
			client.clanChatUpdateCycle = clanCycle;
			Game.fileStore = local;
			SceneObjectLoader.minKickRank = kickRank;
			ClanSettings.localRank = ownRank;
			CounterHolder.activeSession = session;
		}
	}

	@Test
	void skillOpsReadTheLevelsTheServerSentWithTheBaseLevelFromTheExperience() {
		int level = client.skillLevels[3], base = client.skillBaseLevels[3], xp = client.skillExperience[3];
		int changes = client.statChangeCount;
		try {
			// Skill 3 at level 15 with 1153 and then 1154 experience (level 10 starts at 1154);
			// varp 100 = base level * 100 + level, varp 101 = the experience.
			byte[] script = GameFixture.script(0, 0, 0, 0, 0, 3, 3306, 0, 0, 100, 4002, 0, 0, 3, 3305, 0, 4000, 0, 2, VARP,
					0, 3, 3307, 0, 2, VARP + 1, 21, 0);
			// 1153 experience is one short of level 10, so the base level is 9 and the varp reads
			// 9 * 100 + 15 = 915.
			GameFixture.receive(client.PACKET_SKILL, new GameFixture.Packet().b(3).b(15).i(1153));
			run(Map.of(15, new byte[][] {script}), 15);
			assertEquals(915, PackedBits.secondaryTable[VARP]);
			GameFixture.receive(client.PACKET_SKILL, new GameFixture.Packet().b(3).b(15).i(1154));
			ModelConfig event = new ModelConfig();
			event.args = new Object[] {15};
			ScriptRunner.execute(event, 0);
			// One more point of experience lifts the base level to 10, giving 1015.
			assertEquals(1015, PackedBits.secondaryTable[VARP]);
			assertEquals(1154, PackedBits.secondaryTable[VARP + 1]);
		} finally {
			client.skillLevels[3] = level;
			client.skillBaseLevels[3] = base;
			client.skillExperience[3] = xp;
			client.statChangeCount = changes;
			PackedBits.secondaryTable[VARP + 1] = 0;
		}
	}
}
