import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The appearance designer's buttons change the kits and colours, and Accept sends them. */
class DesignerTest {
	static final int GROUP = 4;

	private final GameFixture.Statics saved = new GameFixture.Statics();
	private final FileArchive kits = ModelDef.modelArchive, models = ModelDef.modelStore;
	private final int kitCount = ModelDef.seed;
	private final PuzzleState appearance = client.playerAppearance;

	@BeforeEach
	void setUp() {
		// Kits 0..11 of the body kinds 0, 0 (blocked), 1, 0, 2, 3, 4, 5, 6; 7, 8, 8 (female).
		int[] kinds = {0, 0, 1, 0, 2, 3, 4, 5, 6, 7, 8, 8};
		byte[][] files = new byte[kinds.length][];
		for (int kit = 0; kit < kinds.length; kit++) {
			files[kit] = kit == 1 ? new byte[] {1, 0, 3, 0} : new byte[] {1, (byte) kinds[kit], 0};
		}
		MapRegionLoader.initContexts(GameFixture.archive(2, Map.of(3, files)), null, 0);
		client.playerAppearance = new PuzzleState();
		client.playerAppearance.initialize(null, new int[] {0, 0, 0, 0, 0}, false, -1, 0);
		GameFixture.interfaces(Map.of(GROUP, new byte[][] {GameFixture.text(301, 0, 0, 20, 20, 65535, ">"),
				GameFixture.text(315, 0, 30, 20, 20, 65535, ">"), GameFixture.text(326, 0, 60, 80, 20, 65535, "Accept"),
				GameFixture.text(300, 0, 90, 20, 20, 65535, "<"), GameFixture.text(314, 0, 120, 20, 20, 65535, "<"),
				GameFixture.text(325, 0, 150, 80, 20, 65535, "Female"), GameFixture.text(303, 0, 180, 20, 20, 65535, ">")}));
	}

	@AfterEach
	void restore() {
		saved.restore();
		ModelDef.modelArchive = kits;
		ModelDef.modelStore = models;
		ModelDef.seed = kitCount;
		ModelDef.definitionCache.clear();
		client.playerAppearance = appearance;
		client.types[0] = 0;
		client.ys[0] = 0;
	}

	/** Clicks a designer button as its menu entry (type 24) does. */
	static void click(int file) {
		client.types[0] = 24;
		client.ys[0] = GROUP << 16 | file;
		Phase.handleMenuAction(0, (short) 0);
	}

	@Test
	void changedKitAndColourAreSentOnAccept() {
		BitBuffer out = GameFixture.outgoing();
		click(0);
		click(1);
		assertEquals(0, GameFixture.sentLength());
		click(2);
		BitBuffer sent = GameFixture.sent();
		assertEquals(211, sent.readOpcode());
		// Not mirrored, the kits of the 7 kinds, the 5 colours; then the button's own packet.
		assertArrayEquals(new byte[] {0, 3, 2, 4, 5, 6, 7, 8, 1, 0, 0, 0, 0}, Arrays.copyOfRange(out.data, 1, 14));
		sent.position = 14 * -367282635;
		assertEquals(52, sent.readOpcode());
	}

	@Test
	void aColourWheelAlsoChangesItsSecondShadeOnTheBody() {
		// The one kit, of the torso, wears model 5: one flat face in the torso colour's second
		// shade (0x2e1e). The torso colour's ">" (317) steps wheel 1 to its second colour: the
		// shade goes to hue 4 (0x121e), lit.
		byte[] face = new GameFixture.Packet().s(3).s(1).b(0).s(0).s(0).s(0).s(10).s(0).s(0).s(0).s(10).s(0)
				.s(0).s(1).s(2).s(0x2e1e).b(1).bytes();
		MapRegionLoader.initContexts(GameFixture.archive(2, Map.of(3, new byte[][] {{1, 1, 2, 1, 0, 5, 0}})),
				GameFixture.archive(7, Map.of(5, new byte[][] {face})), 0);
		ModelDef.definitionCache.clear();
		client.playerAppearance = new PuzzleState();
		client.playerAppearance.initialize(null, new int[] {0, 0, 0, 0, 0}, false, -1, 0);
		GameFixture.interfaces(Map.of(GROUP, new byte[][] {GameFixture.text(317, 0, 0, 20, 20, 65535, ">")}));
		click(0);
		int colour = client.playerAppearance.getModel(null, 0, null, -1, 0).colors1[0];
		assertEquals(0x121e & ~127, colour & ~127);
	}

	@Test
	void backwardStepsWrapAroundSkippingBlockedAndOtherKits() {
		BitBuffer out = GameFixture.outgoing();
		click(3);
		click(4);
		click(2);
		assertArrayEquals(new byte[] {0, 3, 2, 4, 5, 6, 7, 8, 15, 0, 0, 0, 0}, Arrays.copyOfRange(out.data, 1, 14));
	}

	@Test
	void femaleTakesTheFemaleKitsAndKeepsTheJawFixed() {
		BitBuffer out = GameFixture.outgoing();
		click(5);
		click(6);
		click(2);
		assertArrayEquals(new byte[] {1, 9, 10, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0}, Arrays.copyOfRange(out.data, 1, 14));
	}
}
