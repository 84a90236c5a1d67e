/**
 * Defines three constant Phase values, NONE, ACTIVE and IDLE, each holding a code scaled by a
 * fixed constant, and lookups that scan the array from ConfigTable.getModes for a matching scaled
 * code. The largest method, handleMenuAction, reads the x, y, type and argument stored for one
 * slot in parallel arrays on client, folds types of 2000 and above onto a base type, and runs the
 * block for that type. Those blocks request paths from Game.fileStore.pathX[0], pathY[0] toward a
 * tile, player or npc, record the click destination, and write an opcode plus fields to
 * client.outBuffer. Types 25 and 38 store a spell or item selection in static fields that later
 * types send in their packets. A closing step, run after most types, zeroes the item selection
 * flag and calls LoginLoader.reloadLocalState when spellSelected is set. clearAll empties three
 * caches held on SceneObjectDef.
 */
public class Phase {

	/**
	 * Holds the constructor argument multiplied by -2077245277 in wrapping int arithmetic, never
	 * the argument itself; byId and byCode compare against this stored value scaled again, each by
	 * its own constant.
	 */
	public final int code;

	public static final Phase ACTIVE;
	static final Phase IDLE;
	static final int BUFFER_SIZE = 32768;
	static ReleaseChannel current;
	/**
	 * Static initializers run in text order, so NONE is built here before the static block builds
	 * ACTIVE and IDLE; its stored code is 0 because 0 times any constant is 0.
	 */
	static final Phase NONE = new Phase(0);
	public static final int MAX_ATTEMPTS = 50;
	public static final int RETRY_LIMIT = 5;

	static {
		ACTIVE = new Phase(1);
		IDLE = new Phase(2);
	}

	/**
	 * Builds a new array on each call, so a caller may reorder or overwrite it without touching
	 * the shared constants; values and allPhases return the same three entries in the same order,
	 * NONE, ACTIVE, IDLE, so an index means the same phase in all three.
	 */
	public static Phase[] valuesCopy() {
		return new Phase[]{NONE, ACTIVE, IDLE};
	}

	public static Phase[] values()
	{
		return new Phase[]{NONE, ACTIVE, IDLE};
	}

	/**
	 * Scans the array returned by ConfigTable.getModes and returns the first phase whose code
	 * times -1291259125 equals id, or null when nothing matches or the array is empty. Because
	 * NONE's code is 0, an id of 0 matches NONE whenever getModes includes it; if two entries
	 * match, the earlier one in the array wins.
	 */
	public static Phase byId(int id) {
		Phase[] phases = ConfigTable.getModes((byte) 70);
		for (int index = 0; index < phases.length; index++) {
			Phase phase = phases[index];
			if (id == -1291259125 * phase.code)
				return phase;
		}
		return null;
	}

	/**
	 * Same scan as byId but with its own multiplier, so one argument can match a different phase
	 * here than in byId.
	 */
	public static Phase byCode(int value) {
		Phase[] phases = ConfigTable.getModes((byte) 48);
		for (int index = 0; index < phases.length; index++) {
			Phase phase = phases[index];
			if (value == -1764610725 * phase.code)
				return phase;
		}
		return null;
	}

	/**
	 * Clears objectCache, modelCache and itemCache in that order; if one clear throws, the caches
	 * after it keep their entries and the exception is rethrown through
	 * ResourceIndex.wrapException with a label naming this method.
	 */
	public static void clearAll(int i) {
		try {
			SceneObjectDef.objectCache.clear();
			SceneObjectDef.modelCache.clear();
			SceneObjectDef.itemCache.clear();
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("ee.h(").append(')').toString());
		}
	}

	/**
	 * The try block covers only the field store; any RuntimeException is passed to
	 * ResourceIndex.wrapException and whatever that returns is thrown, so construction either
	 * stores code or fails.
	 */
	Phase(int i) {
		try {
			this.code = (-2077245277 * i);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("ee.<init>(").append(')').toString());
		}
	}

	public static Phase[] allPhases() {
		return new Phase[]{NONE, ACTIVE, IDLE};
	}

	/*
	 * Runs the menu entry in the given slot: walks toward the target where
	 * needed and writes the packet that belongs to the entry's action type.
	 */
	static final void handleMenuAction(int slot, short mode)
	{
		try {
			// A negative slot ends the call before the arrays are indexed, where a negative index
			// would throw ArrayIndexOutOfBoundsException; no packet is written and the closing
			// cleanup does not run.
			if (slot < 0) {
				if (mode == 999)
					return;
				return;
			}
			// xs, ys, types and args are parallel arrays read at the same slot, so they must be
			// filled together; walking types treat tx and ty as a tile, while other types pass ty
			// to SceneObjectDef.getDefinition and use tx as an index.
			int tx = client.xs[slot];
			int ty = client.ys[slot];
			int rawId = client.types[slot];
			int itemId = client.args[slot];

			// action types of 2000 and above map back onto the base type
			if (rawId >= 2000) {
				if (mode == 999)
					return;
				// For example a stored type of 2013 becomes 13 and runs the npc block for 13; only
				// one subtraction is done, so 4013 becomes 2013, matches no block, and only the
				// closing cleanup runs.
				rawId = rawId - 2000;
			}
			// Type 2 writes its packet only when tryWalk returns true, and the && keeps tryWalk
			// from being called for any other type. Its packet carries Bzip2State.instanceCount
			// and client.selectedId, which type 25 stores when a spell is chosen.
			if (2 == rawId && Actor2.tryWalk(tx, ty, itemId, (byte) 51)) {
				client.outBuffer.writeOpcode(65, (byte) 0);
				client.outBuffer
						.writeIntA(
								Bzip2State.instanceCount
										* 1790321383,
								280645740);
				client.outBuffer.writeShortA(
						-1955521799 * client.selectedId, 1912035571);
				client.outBuffer.writeShortC(
						ty + ModelDef.loadCount * 1099401101, 1387681104);
				client.outBuffer.writeShortB(
						client.regionBaseX * -134273463 + tx, -1184651535);
				// The high bits of the argument become the sent value: with itemId 81923 (5 times
				// 16384 plus 3), shifting right by 14 gives 5 and the mask keeps 15 bits, so 5 is
				// written and the low 3 is dropped.
				client.outBuffer.writeShortB(
						itemId >> 14 & 32767, -1454189653);
			}

			// Tile-target types 19, 21, 20, 22, 16, 18 and 17 share one shape: a first findPath to
			// tx, ty and, when it returns false, a second call that passes 1 and 1 where the first
			// passes 0 and 0; the packet is written whichever way the path search ends.
			if (rawId == 19) {
				if (!MapPathFinder.findPath(
						Game.fileStore.pathX[0],
						Game.fileStore.pathY[0],
						tx, ty, false, 0, 0, 0, 0, 0, 2, -575512682)) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							tx, ty, false, 0, 0, 1, 1, 0, 2, 1836269485);
				}
				// The click destination comes from InputTracker.snapPressX and snapPressY, each
				// scaled by its own constant, and clickTime and moveStep are reset; every findPath
				// block, and types 1002, 1003 and 1004, repeat these four stores in this order.
				client.destX = 1872549719 * InputTracker.snapPressX;
				client.destY = InputTracker.snapPressY * -1421600435;
				client.clickTime = 804029862;
				client.moveStep = 0;

				client.outBuffer.writeOpcode(199, (byte) 0);
				// The sent coordinates are tx plus a scaled regionBaseX and ty plus a scaled
				// ModelDef.loadCount; in this file those two fields are read only through
				// -134273463 and 1099401101, so a new use must copy the same constants.
				client.outBuffer.writeShortC(
						ty + ModelDef.loadCount * 1099401101, -519854815);
				client.outBuffer.writeShortC(
						tx + -134273463 * client.regionBaseX, -80536170);
				client.outBuffer.writeByteA(itemId, (byte) 14);
			}

			if (rawId == 45) {
				if (mode == 999) {
					return;
				}

				// Player types 45, 48, 51, 44, 49, 47, 46, 15, 14 and 50 index client.players with
				// the argument; an empty entry means no path and no packet, though the closing
				// cleanup still runs.
				Player player = client.players[itemId];
				if (null != player) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							player.pathX[0], player.pathY[0],
							false, 0, 0, 1, 1, 0, 2, -80437938);
					client.destX = InputTracker.snapPressX * 1872549719;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(57, (byte) 0);
					client.outBuffer.writeByteA(itemId, (byte) 37);
				}
			}

			if (12 == rawId) {
				// Npc types 12, 13, 11, 9, 7, 10 and 8 work the same way against client.npcs,
				// walking to the npc's pathX[0], pathY[0] with 1 and 1 where tile searches first
				// pass 0 and 0.
				Actor entity = client.npcs[itemId];
				if (null != entity) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							entity.pathX[0],
							entity.pathY[0],
							false, 0, 0, 1, 1, 0, 2, 1714858999);
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(46, (byte) 0);
					client.outBuffer.writeShortC(itemId, -233097534);
				}
			}

			if (21 == rawId) {
				if (mode == 999)
					return;
				if (!MapPathFinder.findPath(
						Game.fileStore.pathX[0],
						Game.fileStore.pathY[0],
						tx, ty, false, 0, 0, 0, 0, 0, 2, 443866619)) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							tx, ty, false, 0, 0, 1, 1, 0, 2, 61037033);
				}
				client.destX = 1872549719 * InputTracker.snapPressX;
				client.destY = InputTracker.snapPressY * -1421600435;
				client.clickTime = 804029862;
				client.moveStep = 0;
				client.outBuffer.writeOpcode(109, (byte) 0);
				client.outBuffer.writeShortC(
						ty + 1099401101 * ModelDef.loadCount, -466790855);
				client.outBuffer.writeByteA(itemId, (byte) 81);
				client.outBuffer.writeShortB(
						tx + -134273463 * client.regionBaseX, -1896621412);
			}

			if (rawId == 13) {
				if (mode == 999)
					throw new IllegalStateException();
				Actor entity = client.npcs[itemId];
				if (entity != null) {
					if (mode == 999)
						return;
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							entity.pathX[0],
							entity.pathY[0],
							false, 0, 0, 1, 1, 0, 2, 2085823096);
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = InputTracker.snapPressY * -1421600435;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(108, (byte) 0);
					client.outBuffer.writeShortA(itemId, 65204012);
				}
			}

			if (rawId == 48) {
				if (mode == 999)
					return;

				Player player = client.players[itemId];
				if (null != player) {
					if (mode == 999)
						return;
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							player.pathX[0],
							player.pathY[0],
							false, 0, 0, 1, 1, 0, 2, -756327212);
					client.destX = InputTracker.snapPressX * 1872549719;
					client.destY = InputTracker.snapPressY * -1421600435;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(116, (byte) 0);
					client.outBuffer.writeByteA(itemId, (byte) 82);
				}
			}

			if (37 == rawId) {
				if (mode == 999)
					throw new IllegalStateException();
				// Types 37, 39, 41, 42, 34, 33, 31, 40, 1005, 32, 43, 36 and 35 each write their
				// packet, set lastOption to 0, load SceneObjectDef.getDefinition(ty) into
				// LoaderUtils.tableCache and store tx scaled into lastSelectedSlot; the closing
				// check then reads lastOption as 0 and passes tableCache to markDirty.
				client.outBuffer.writeOpcode(171, (byte) 0);
				client.outBuffer.writeShortC(itemId, 73058853);
				client.outBuffer.writeIntA(ty, -1046879304);
				client.outBuffer.writeByteA(tx, (byte) 79);
				client.lastOption = 0;
				LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
				client.lastSelectedSlot = tx * -1901423695;
			}

			if (rawId == 11) {
				if (mode == 999)
					return;
				Actor entity = client.npcs[itemId];
				if (null != entity) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							entity.pathX[0],
							entity.pathY[0],
							false, 0, 0, 1, 1, 0, 2, 2021110565);
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = InputTracker.snapPressY * -1421600435;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(88, (byte) 0);
					client.outBuffer.writeByteA(itemId, (byte) 76);
				}
			}

			if (rawId == 51) {
				if (mode == 999)
					throw new IllegalStateException();
				Player player = client.players[itemId];
				if (player != null) {
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							player.pathX[0],
							player.pathY[0],
							false, 0, 0, 1, 1, 0, 2, 696090078);
					client.destX = InputTracker.snapPressX * 1872549719;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(243, (byte) 0);
					client.outBuffer.writeByteA(itemId, (byte) 104);
				}
			}

			if (20 == rawId) {
				if (!MapPathFinder.findPath(
						Game.fileStore.pathX[0],
						Game.fileStore.pathY[0],
						tx, ty, false, 0, 0, 0, 0, 0, 2, 1201989794)) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							tx, ty, false, 0, 0, 1, 1, 0, 2, 608912677);
				}
				client.destX = 1872549719 * InputTracker.snapPressX;
				client.destY = InputTracker.snapPressY * -1421600435;
				client.clickTime = 804029862;
				client.moveStep = 0;
				client.outBuffer.writeOpcode(64, (byte) 0);
				client.outBuffer.writeShortB(itemId, -1936844546);
				client.outBuffer.writeByteA(
						tx + client.regionBaseX * -134273463, (byte) 121);
				client.outBuffer.writeShortA(
						ty + ModelDef.loadCount * 1099401101, -30568451);
			}

			if (1002 == rawId) {
				// Type 1002 sends only the high bits of the argument, as the object types do,
				// after recording the click destination, and does not walk.
				client.destX = InputTracker.snapPressX * 1872549719;
				client.destY = -1421600435 * InputTracker.snapPressY;
				client.clickTime = 804029862;
				client.moveStep = 0;
				client.outBuffer.writeOpcode(66, (byte) 0);
				client.outBuffer.writeShortA(itemId >> 14 & 32767, 989167911);
			}

			if (rawId == 39) {
				client.outBuffer.writeOpcode(39, (byte) 0);
				client.outBuffer.writeIntA(ty, -1414689983);
				client.outBuffer.writeShortA(tx, 1027245908);
				client.outBuffer.writeShortA(itemId, 1273815061);
				client.lastOption = 0;
				LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
				client.lastSelectedSlot = tx * -1901423695;
			}

			if (9 == rawId) {
				if (mode == 999)
					throw new IllegalStateException();
				Actor entity = client.npcs[itemId];
				if (null != entity) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							entity.pathX[0],
							entity.pathY[0],
							false, 0, 0, 1, 1, 0, 2, 915495282);
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(203, (byte) 0);
					client.outBuffer.writeShortA(itemId, 1404419905);
				}
			}

			// Unlike types 1 and 2, types 6, 4, 5, 3 and 1001 ignore what tryWalk returns and
			// always write their packet.
			if (6 == rawId) {
				Actor2.tryWalk(tx, ty, itemId, (byte) 67);
				client.outBuffer.writeOpcode(130, (byte) 0);
				client.outBuffer.writeShortA(
						tx + -134273463 * client.regionBaseX, -706304469);
				client.outBuffer.writeShortC(
						ty + 1099401101 * ModelDef.loadCount, -299755590);
				client.outBuffer.writeByteA(
						itemId >> 14 & 32767, (byte) 55);
			}

			if (30 == rawId) {
				if (mode == 999)
					throw new IllegalStateException();
				// Nothing is sent while continueWidget is set, so a second click before it is set
				// back to null is dropped; the first click stores the sub-definition for ty, tx
				// and passes it to markDirty.
				if (client.continueWidget == null) {
					if (mode == 999)
						throw new IllegalStateException();
					client.outBuffer.writeOpcode(133, (byte) 0);
					client.outBuffer.writeByteB(ty, (byte) 18);
					client.outBuffer.writeShortA(tx, 1364917051);
					client.continueWidget = GameUtils.getSubDefinition(
							ty, tx, -297608935);
					Bzip2State.markDirty(
							client.continueWidget, (byte) 0);
				}
			}

			// Type 1 sends the item selection made by type 38: ItemDefinition.selectedSlot,
			// MapRegionLoader.pendingIndex and selectedWidgetId, each read through the multiplier
			// used at every read of that field in this file. Types 16, 7, 14 and 31 send the same
			// three fields.
			if (1 == rawId && Actor2.tryWalk(tx, ty, itemId, (byte) 41)) {
				if (mode == 999)
					return;
				client.outBuffer.writeOpcode(5, (byte) 0);
				client.outBuffer.writeShortA(
						ty + 1099401101 * ModelDef.loadCount, 1569229393);
				client.outBuffer.writeShortB(
						1195535845 * ItemDefinition.selectedSlot, -1080098724);
				client.outBuffer.writeShortA(
						tx + -134273463 * client.regionBaseX, 361886520);
				client.outBuffer.writeShortA(
						itemId >> 14 & 32767, 1843630562);
				client.outBuffer.writeShortB(
						-972962597 * MapRegionLoader.pendingIndex, -2080985313);
				client.outBuffer.writeIntA(
						1605010591 * ItemDefinition.selectedWidgetId, -21622215);
			}

			if (41 == rawId) {
				if (mode == 999)
					throw new IllegalStateException();
				client.outBuffer.writeOpcode(141, (byte) 0);
				client.outBuffer.writeIntA(ty, -513778137);
				client.outBuffer.writeShortC(tx, -130547150);
				client.outBuffer.writeByteA(itemId, (byte) 110);
				client.lastOption = 0;
				LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
				client.lastSelectedSlot = tx * -1901423695;
			}

			if (rawId == 28) {
				if (mode == 999)
					throw new IllegalStateException();
				client.outBuffer.writeOpcode(52, (byte) 0);
				client.outBuffer.writeByteB(ty, (byte) 65);
				SceneObjectDef def = SceneObjectDef.getDefinition(ty);
				// A definition whose tileFlags row 0 starts with 5 flips the entry of
				// PackedBits.secondaryTable named by tileFlags[0][1] and then calls applyVarp for
				// it; the packet above is written whether or not this happens.
				if (null != def.tileFlags) {
					if (mode == 999)
						throw new IllegalStateException();
					if (5 == def.tileFlags[0][0]) {
						int var = def.tileFlags[0][1];
						// The flip is 1 minus the current value: 0 becomes 1 and 1 becomes 0,
						// while any other value such as 3 becomes -2.
						PackedBits.secondaryTable[var] = (1
								- PackedBits.secondaryTable[var]);
						ScriptInterpreter.applyVarp(var, 2063268810);
					}
				}
			}

			if (58 == rawId) {
				// Type 58 sends the spell selection with tx and ty without walking and without
				// touching lastOption or tableCache.
				client.outBuffer.writeOpcode(229, (byte) 0);
				client.outBuffer.writeIntC(
						1790321383 * Bzip2State.instanceCount, -45092625);
				client.outBuffer.writeIntB(ty, 558224226);
				client.outBuffer.writeByteA(tx, (byte) 74);
				client.outBuffer.writeByteA(
						-1955521799 * client.selectedId, (byte) 13);
			}

			if (rawId == 22) {
				if (!MapPathFinder.findPath(
						Game.fileStore.pathX[0],
						Game.fileStore.pathY[0],
						tx, ty, false, 0, 0, 0, 0, 0, 2, -645904092)) {
					if (mode == 999)
						throw new IllegalStateException();
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							tx, ty, false, 0, 0, 1, 1, 0, 2, -519692609);
				}
				client.destX = InputTracker.snapPressX * 1872549719;
				client.destY = InputTracker.snapPressY * -1421600435;
				client.clickTime = 804029862;
				client.moveStep = 0;
				client.outBuffer.writeOpcode(197, (byte) 0);
				client.outBuffer.writeShortB(itemId, -1125603177);
				client.outBuffer.writeShortA(
						ty + 1099401101 * ModelDef.loadCount, 1853660756);
				client.outBuffer.writeShortA(
						tx + -134273463 * client.regionBaseX, 1967548376);
			}

			if (42 == rawId) {
				if (mode == 999)
					throw new IllegalStateException();
				client.outBuffer.writeOpcode(48, (byte) 0);
				client.outBuffer.writeIntA(ty, 548247682);
				client.outBuffer.writeShortA(itemId, 317633055);
				client.outBuffer.writeShortC(tx, 976809135);
				client.lastOption = 0;
				LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
				client.lastSelectedSlot = tx * -1901423695;
			}

			if (44 == rawId) {
				if (mode == 999)
					throw new IllegalStateException();
				Player player = client.players[itemId];
				if (player != null) {
					MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							player.pathX[0],
							player.pathY[0],
							false, 0, 0, 1, 1, 0, 2, 2141555100);
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = InputTracker.snapPressY * -1421600435;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(96, (byte) 0);
					client.outBuffer.writeShortA(itemId, 635041174);
				}
			}

			if (34 == rawId) {
				if (mode == 999)
					return;
				client.outBuffer.writeOpcode(248, (byte) 0);
				client.outBuffer.writeShortC(tx, -28506123);
				client.outBuffer.writeByteA(itemId, (byte) 117);
				client.outBuffer.writeIntC(ty, -45092625);
				client.lastOption = 0;
				LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
				client.lastSelectedSlot = tx * -1901423695;
			}

			// Types 57 and 1007 make the same sendMenuAction call with the slot's action string;
			// the else only means 1007 is tested when the type is not 57.
			if (rawId == 57) {
				Actor2.sendMenuAction(itemId, ty, tx,
						client.actionStrings[slot], (byte) 0);
			} else {
				if (mode == 999)
					throw new IllegalStateException();
				if (rawId == 1007) {
					if (mode == 999)
						throw new IllegalStateException();
					Actor2.sendMenuAction(itemId, ty, tx,
							client.actionStrings[slot], (byte) 0);
				}
			}
			// Type 25 takes the if branch and every other type takes the else branch, so the
			// closing cleanup at the end of the else runs for every type except 25 and those that
			// return early. When getSubDefinition yields null, type 25 changes nothing.
			if (rawId == 25) {
				SceneObjectDef component = GameUtils.getSubDefinition(
						ty, tx, -140413899);
				if (component != null) {
					if (mode == 999)
						throw new IllegalStateException();
					// reloadLocalState is called before the new selection fields are stored, so
					// nothing it changes can overwrite them.
					LoginLoader.reloadLocalState((byte) 0);
					// Bits 11 to 16 of the flags become the target mask: flags of 6144 give 6144
					// >> 11 = 3, and & 63 keeps 3; flags of 2048 plus 131072 give 65 before the
					// mask and 1 after it.
					int targetMask = (WidgetConfig.getFlags(component, (byte) 1)
							>> 11 & 63);
					SceneObjectDef child = GameUtils.getSubDefinition(
							ty, tx, -866518631);
					if (child != null) {
						if (mode == 999)
							throw new IllegalStateException();
						// When the second lookup has paramsP, a ModelConfig carrying that
						// definition and its params is handed to ScriptRunner.execute before any
						// selection field below is written.
						if (child.paramsP != null) {
							if (mode == 999)
								throw new IllegalStateException();
							ModelConfig config = new ModelConfig();
							config.loaderB = child;
							config.args = child.paramsP;
							ScriptRunner.execute(config, -440756567);
						}
					}
					// These stores are what spell-on-target types 2, 17, 8, 15, 58 and 32 later
					// send: instanceCount from ty and selectedId from tx, each scaled;
					// itemSelectionState is zeroed here because this branch never reaches the
					// closing cleanup that zeroes it for other types.
					client.spellSelected = true;
					Bzip2State.instanceCount = 491507927 * ty;
					client.selectedId = tx * -550074551;
					ClientBootstrap.id = targetMask * 1852281927;
					Bzip2State.markDirty(child, (byte) 0);
					client.itemSelectionState = 0;
					String text = null;
					// The action text is nameBq only when the flag bits give a nonzero mask and
					// nameBq has non-blank content; a null name, an all-blank name or a zero mask
					// each leave it null.
					if ((WidgetConfig.getFlags(component, (byte) 1)
							>> 11 & 63) != 0) {
						if (component.nameBq == null)
							text = null;
						else {
							if (mode == 999)
								throw new IllegalStateException();
							if ((component.nameBq.trim().length()) != 0)
								text = component.nameBq;
							else {
								if (mode == 999)
									throw new IllegalStateException();
								text = null;
							}
						}
					}
					client.selectedSpellAction = text;
					if (client.selectedSpellAction == null) {
						if (mode == 999)
							return;
						// A null action text is replaced with the literal "Null", so
						// selectedSpellAction is not left null past this block.
						client.selectedSpellAction = "Null";
					}
					// The shown name comes from textBa when the dirty flag is set and from textDi
					// otherwise, with the colTag strings placed around it as built here.
					if (component.dirty) {
						if (mode == 999)
							throw new IllegalStateException();
						client.selectedSpellName = (component.textBa
								+ TextFormat.colTag(16777215));
					} else {
						client.selectedSpellName = (TextFormat.colTag(65280)
								+ component.textDi
								+ TextFormat.colTag(16777215));
					}
				}
			} else {
				if (rawId == 23) {
					if (mode == 999)
						throw new IllegalStateException();
					// Type 23 passes the scaled AsyncLoader.instanceCount with tx and ty to
					// updateScene and sends nothing.
					WorldScene.sceneRenderer.updateScene(
							2108245957 * AsyncLoader.instanceCount, tx, ty);
				}
				if (rawId == 33) {
					if (mode == 999)
						return;
					client.outBuffer.writeOpcode(118, (byte) 0);
					client.outBuffer.writeIntA(ty, 1866221592);
					client.outBuffer.writeShortA(itemId, 1419821540);
					client.outBuffer.writeShortA(tx, 885104693);
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (rawId == 16) {
					if (mode == 999)
						throw new IllegalStateException();
					// Type 16 combines the tile pattern with the item selection from type 38,
					// sending the target tile along with selectedSlot, pendingIndex and
					// selectedWidgetId.
					if (!MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							tx, ty, false, 0, 0, 0, 0, 0, 2, 1942908949)) {
						if (mode == 999)
							return;
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								tx, ty, false, 0, 0, 1, 1, 0, 2, 1382618694);
					}
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = InputTracker.snapPressY * -1421600435;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(230, (byte) 0);
					client.outBuffer.writeByteA(itemId, (byte) 61);
					client.outBuffer.writeShortB(
							ty + 1099401101 * ModelDef.loadCount, -1517210261);
					client.outBuffer.writeShortA(
							(tx + client.regionBaseX * -134273463),
							1217187116);
					client.outBuffer.writeShortA(
							1195535845 * ItemDefinition.selectedSlot, 1864345334);
					client.outBuffer.writeShortA(
							-972962597 * MapRegionLoader.pendingIndex,
							2014536245);
					client.outBuffer.writeIntB(
							ItemDefinition.selectedWidgetId * 1605010591,
							1389903163);
				}
				if (rawId == 4) {
					if (mode == 999)
						throw new IllegalStateException();
					Actor2.tryWalk(tx, ty, itemId, (byte) 23);
					client.outBuffer.writeOpcode(90, (byte) 0);
					client.outBuffer
							.writeByteA(itemId >> 14 & 32767, (byte) 14);
					client.outBuffer.writeShortC(
							ty + 1099401101 * ModelDef.loadCount, -38890392);
					client.outBuffer.writeShortA(
							tx + client.regionBaseX * -134273463, 1150145589);
				}
				if (rawId == 49) {
					if (mode == 999)
						throw new IllegalStateException();
					Player player = client.players[itemId];
					if (player != null) {
						if (mode == 999)
							throw new IllegalStateException();
						MapPathFinder
								.findPath(Game.fileStore.pathX[0],
										Game.fileStore.pathY[0],
										player.pathX[0],
										player.pathY[0],
										false, 0, 0, 1, 1, 0, 2, 1498289686);
						client.destX = 1872549719 * InputTracker.snapPressX;
						client.destY = InputTracker.snapPressY * -1421600435;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(128, (byte) 0);
						client.outBuffer.writeByteA(itemId, (byte) 48);
					}
				}
				if (rawId == 31) {
					if (mode == 999)
						throw new IllegalStateException();
					client.outBuffer.writeOpcode(62, (byte) 0);
					client.outBuffer.writeShortB(
							1195535845 * ItemDefinition.selectedSlot, -1963772709);
					client.outBuffer.writeByteA(
							MapRegionLoader.pendingIndex * -972962597,
							(byte) 28);
					client.outBuffer.writeByteA(tx, (byte) 26);
					client.outBuffer.writeByteB(
							ItemDefinition.selectedWidgetId * 1605010591, (byte) 32);
					client.outBuffer.writeIntA(ty, 716270023);
					client.outBuffer.writeShortB(itemId, -1623586905);
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (40 == rawId) {
					if (mode == 999)
						return;
					client.outBuffer.writeOpcode(254, (byte) 0);
					client.outBuffer.writeByteA(itemId, (byte) 99);
					client.outBuffer.writeIntA(ty, 2042310985);
					client.outBuffer.writeByteA(tx, (byte) 13);
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (rawId == 1005) {
					if (mode == 999)
						throw new IllegalStateException();
					// Type 1005 chooses between a local message and packet 47: a null definition
					// sends the packet, and otherwise swapDu[tx] decides.
					SceneObjectDef def = SceneObjectDef.getDefinition(ty);
					if (def != null) {
						if (mode == 999)
							throw new IllegalStateException();
						// A count of at least 100000 is shown through ResourceEntry.sendAction as
						// the count, " x " and the item name, so 250000 gives "250000 x " followed
						// by the name and nothing is written to the buffer; 99999 sends packet 47
						// instead.
						if (def.swapDu[tx] >= 100000) {
							if (mode == 999)
								throw new IllegalStateException();
							ResourceEntry
									.sendAction(
											0,
											"",
											(def.swapDu[tx] + " x "
													+ ItemDefinition
															.get(
																	itemId,
																	-1950964914).name),
											(byte) -82);
						} else {
							client.outBuffer.writeOpcode(47, (byte) 0);
							client.outBuffer.writeShortB(itemId, -2037799747);
						}
					} else {
						client.outBuffer.writeOpcode(47, (byte) 0);
						client.outBuffer.writeShortB(itemId, -2037799747);
					}
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (rawId == 47) {
					if (mode == 999)
						throw new IllegalStateException();
					Player player = client.players[itemId];
					if (null != player) {
						if (mode == 999)
							throw new IllegalStateException();
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								player.pathX[0],
								player.pathY[0],
								false, 0, 0, 1, 1, 0, 2, 1663492392);
						client.destX = 1872549719 * InputTracker.snapPressX;
						client.destY = InputTracker.snapPressY * -1421600435;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(180, (byte) 0);
						client.outBuffer.writeShortB(itemId, -1940194440);
					}
				}
				if (18 == rawId) {
					if (!MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							tx, ty, false, 0, 0, 0, 0, 0, 2, 2044442796)) {
						if (mode == 999)
							throw new IllegalStateException();
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								tx, ty, false, 0, 0, 1, 1, 0, 2, 1128422322);
					}
					client.destX = InputTracker.snapPressX * 1872549719;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(41, (byte) 0);
					client.outBuffer.writeShortC(itemId, 246136430);
					client.outBuffer.writeShortC(
							tx + -134273463 * client.regionBaseX, 894916562);
					client.outBuffer.writeShortC(
							ty + 1099401101 * ModelDef.loadCount, 1735373539);
				}
				if (5 == rawId) {
					if (mode == 999)
						throw new IllegalStateException();
					Actor2.tryWalk(tx, ty, itemId, (byte) 22);
					client.outBuffer.writeOpcode(150, (byte) 0);
					client.outBuffer
							.writeShortB(itemId >> 14 & 32767, -1489269767);
					client.outBuffer.writeShortA(
							1099401101 * ModelDef.loadCount + ty,
							-101958151);
					client.outBuffer.writeByteA(
							-134273463 * client.regionBaseX + tx,
							(byte) 103);
				}
				if (rawId == 32) {
					if (mode == 999)
						throw new IllegalStateException();
					client.outBuffer.writeOpcode(75, (byte) 0);
					client.outBuffer.writeShortB(
							-1955521799 * client.selectedId, -1714355566);
					client.outBuffer.writeIntC(
							1790321383 * Bzip2State.instanceCount, -45092625);
					client.outBuffer.writeIntC(ty, -45092625);
					client.outBuffer.writeShortB(itemId, -1974526541);
					client.outBuffer.writeShortA(tx, 1076544765);
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (7 == rawId) {
					if (mode == 999)
						return;
					Actor entity = client.npcs[itemId];
					if (null != entity) {
						if (mode == 999)
							throw new IllegalStateException();
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								entity.pathX[0],
								entity.pathY[0],
								false, 0, 0, 1, 1, 0, 2, 1664431742);
						client.destX = InputTracker.snapPressX * 1872549719;
						client.destY = -1421600435 * InputTracker.snapPressY;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(252, (byte) 0);
						client.outBuffer.writeShortC(itemId, 1760720280);
						client.outBuffer.writeByteA(
								ItemDefinition.selectedSlot * 1195535845, (byte) 126);
						client.outBuffer.writeByteA(
								-972962597 * MapRegionLoader.pendingIndex,
								(byte) 40);
						// Type 7 is the npc form of the item-on-target packets and ends with the
						// scaled selectedWidgetId written as an int.
						client.outBuffer.writeIntC(
								1605010591 * ItemDefinition.selectedWidgetId,
								-45092625);
					}
				}
				if (3 == rawId) {
					if (mode == 999)
						throw new IllegalStateException();
					Actor2.tryWalk(tx, ty, itemId, (byte) -41);
					client.outBuffer.writeOpcode(155, (byte) 0);
					client.outBuffer.writeShortC(
							tx + -134273463 * client.regionBaseX, -491131599);
					client.outBuffer.writeShortC(
							ty + 1099401101 * ModelDef.loadCount, 1980222674);
					client.outBuffer.writeShortC(
							itemId >> 14 & 32767, 1874370146);
				}
				if (rawId == 46) {
					if (mode == 999)
						throw new IllegalStateException();
					Player player = client.players[itemId];
					if (null != player) {
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								player.pathX[0],
								player.pathY[0],
								false, 0, 0, 1, 1, 0, 2, -344858731);
						client.destX = 1872549719 * InputTracker.snapPressX;
						client.destY = InputTracker.snapPressY * -1421600435;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(77, (byte) 0);
						client.outBuffer.writeShortA(itemId, 102008219);
					}
				}
				if (rawId == 15) {
					if (mode == 999)
						throw new IllegalStateException();
					Player player = client.players[itemId];
					if (player != null) {
						if (mode == 999)
							return;
						MapPathFinder
								.findPath(Game.fileStore.pathX[0],
										Game.fileStore.pathY[0],
										player.pathX[0],
										player.pathY[0],
										false, 0, 0, 1, 1, 0, 2, 327047600);
						client.destX = 1872549719 * InputTracker.snapPressX;
						client.destY = InputTracker.snapPressY * -1421600435;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(51, (byte) 0);
						client.outBuffer
								.writeIntB(1790321383 * (Bzip2State.instanceCount),
										1315283512);
						client.outBuffer.writeShortB(
								-1955521799 * client.selectedId, -1464650456);
						client.outBuffer.writeByteA(itemId, (byte) 110);
					}
				}
				if (rawId == 29) {
					if (mode == 999)
						throw new IllegalStateException();
					client.outBuffer.writeOpcode(52, (byte) 0);
					client.outBuffer.writeByteB(ty, (byte) 121);
					SceneObjectDef def = (SceneObjectDef.getDefinition(ty));
					if (null != def.tileFlags) {
						if (mode == 999)
							throw new IllegalStateException();
						if (def.tileFlags[0][0] == 5) {
							if (mode == 999)
								throw new IllegalStateException();
							int var = def.tileFlags[0][1];
							// The table entry is written and applyVarp called only when colorDn[0]
							// differs from it, so repeating the action with the value already set
							// makes no call.
							if (def.colorDn[0]
									!= PackedBits.secondaryTable[var]) {
								if (mode == 999)
									throw new IllegalStateException();
								PackedBits.secondaryTable[var] = (def.colorDn[0]);
								ScriptInterpreter.applyVarp(var, 200220986);
							}
						}
					}
				}
				if (rawId == 1003) {
					if (mode == 999)
						return;
					// Type 1003 records the click destination even when the npc entry is empty and
					// no packet follows.
					client.destX = InputTracker.snapPressX * 1872549719;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					Actor entity = client.npcs[itemId];
					if (null != entity) {
						if (mode == 999)
							throw new IllegalStateException();
						EntityDef def = entity.definition;
						// A definition with configIds is replaced by what resolveMultiLoc returns,
						// and the null test below covers a null result, in which case nothing is
						// sent.
						if (null != def.configIds) {
							if (mode == 999)
								return;
							def = def.resolveMultiLoc((byte) 79);
						}
						if (null != def) {
							if (mode == 999)
								throw new IllegalStateException();
							// The sent key is the resolved definition's scaled cacheKey, so for a
							// definition with configIds the key of the resolved form goes out, not
							// the npc's own.
							client.outBuffer.writeOpcode(217, (byte) 0);
							client.outBuffer.writeShortC(
									1495791355 * def.cacheKey,
									1013211366);
						}
					}
				}
				if (43 == rawId) {
					client.outBuffer.writeOpcode(204, (byte) 0);
					client.outBuffer.writeShortA(itemId, 1201021401);
					client.outBuffer.writeIntB(ty, 521828452);
					client.outBuffer.writeShortB(tx, -1810902199);
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (rawId == 26) {
					if (mode == 999)
						return;
					HslColour.flushClientQueue((byte) 0);
				}
				if (36 == rawId) {
					client.outBuffer.writeOpcode(80, (byte) 0);
					client.outBuffer.writeByteA(itemId, (byte) 49);
					client.outBuffer.writeShortB(tx, -1117133816);
					client.outBuffer.writeIntA(ty, -1825973344);
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (10 == rawId) {
					if (mode == 999)
						throw new IllegalStateException();
					Actor entity = client.npcs[itemId];
					if (null != entity) {
						if (mode == 999)
							return;
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								entity.pathX[0],
								entity.pathY[0],
								false, 0, 0, 1, 1, 0, 2, 1130975082);
						client.destX = InputTracker.snapPressX * 1872549719;
						client.destY = InputTracker.snapPressY * -1421600435;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(198, (byte) 0);
						client.outBuffer.writeByteA(itemId, (byte) 82);
					}
				}
				if (rawId == 14) {
					if (mode == 999)
						throw new IllegalStateException();
					Player player = client.players[itemId];
					if (player != null) {
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								player.pathX[0],
								player.pathY[0],
								false, 0, 0, 1, 1, 0, 2, -609397470);
						client.destX = 1872549719 * InputTracker.snapPressX;
						client.destY = InputTracker.snapPressY * -1421600435;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(76, (byte) 0);
						client.outBuffer.writeIntB(
								(1605010591 * ItemDefinition.selectedWidgetId),
								1638634982);
						client.outBuffer.writeShortA(itemId, 500752691);
						client.outBuffer.writeByteA(
								ItemDefinition.selectedSlot * 1195535845, (byte) 59);
						client.outBuffer.writeShortC(
								-972962597 * MapRegionLoader.pendingIndex,
								-575604444);
					}
				}
				if (rawId == 35) {
					client.outBuffer.writeOpcode(131, (byte) 0);
					client.outBuffer.writeShortB(tx, -1341045832);
					client.outBuffer.writeIntA(ty, -1455020612);
					client.outBuffer.writeByteA(itemId, (byte) 116);
					client.lastOption = 0;
					LoaderUtils.tableCache = SceneObjectDef.getDefinition(ty);
					client.lastSelectedSlot = tx * -1901423695;
				}
				if (rawId == 17) {
					if (mode == 999)
						return;
					if (!MapPathFinder.findPath(
							Game.fileStore.pathX[0],
							Game.fileStore.pathY[0],
							tx, ty, false, 0, 0, 0, 0, 0, 2, 1215407227)) {
						if (mode == 999)
							throw new IllegalStateException();
						MapPathFinder
								.findPath(Game.fileStore.pathX[0],
										Game.fileStore.pathY[0],
										tx, ty, false, 0, 0, 1, 1, 0, 2, 1823817296);
					}
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(253, (byte) 0);
					client.outBuffer.writeByteA(
							ty + 1099401101 * ModelDef.loadCount,
							(byte) 100);
					client.outBuffer.writeShortA(
							-1955521799 * client.selectedId, 1998275780);
					client.outBuffer.writeIntC(
							1790321383 * Bzip2State.instanceCount, -45092625);
					client.outBuffer.writeByteA(
							tx + -134273463 * client.regionBaseX, (byte) 53);
					client.outBuffer.writeShortA(itemId, 710056370);
				}
				if (50 == rawId) {
					if (mode == 999)
						return;
					Player player = client.players[itemId];
					if (player != null) {
						if (mode == 999)
							throw new IllegalStateException();
						MapPathFinder
								.findPath(Game.fileStore.pathX[0],
										Game.fileStore.pathY[0],
										player.pathX[0],
										player.pathY[0],
										false, 0, 0, 1, 1, 0, 2, 1014476620);
						client.destX = InputTracker.snapPressX * 1872549719;
						client.destY = -1421600435 * InputTracker.snapPressY;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(111, (byte) 0);
						client.outBuffer.writeShortC(itemId, -198726527);
					}
				}
				if (rawId == 8) {
					if (mode == 999)
						throw new IllegalStateException();
					Actor entity = client.npcs[itemId];
					if (entity != null) {
						if (mode == 999)
							throw new IllegalStateException();
						MapPathFinder.findPath(
								Game.fileStore.pathX[0],
								Game.fileStore.pathY[0],
								entity.pathX[0],
								entity.pathY[0],
								false, 0, 0, 1, 1, 0, 2, -581662891);
						client.destX = 1872549719 * InputTracker.snapPressX;
						client.destY = InputTracker.snapPressY * -1421600435;
						client.clickTime = 804029862;
						client.moveStep = 0;
						client.outBuffer.writeOpcode(107, (byte) 0);
						client.outBuffer.writeByteA(itemId, (byte) 22);
						// Type 8 is the npc form of the spell-on-target packets: it carries
						// instanceCount and selectedId from type 25 after the npc index.
						client.outBuffer.writeIntA(
								Bzip2State.instanceCount * 1790321383,
								73059095);
						client.outBuffer.writeShortB(
								client.selectedId * -1955521799, -2081230801);
					}
				}
				if (rawId == 24) {
					if (mode == 999)
						throw new IllegalStateException();
					SceneObjectDef def = (SceneObjectDef.getDefinition(ty));
					boolean visible = true;
					// The rotation count is read through its multiplier; only a positive result
					// lets handleServerOpcode decide, otherwise visible stays true and the packet
					// is sent.
					if (def.rotationCount * 2092438449 > 0) {
						if (mode == 999)
							throw new IllegalStateException();
						visible = MapRegionLoader
								.handleServerOpcode(def, 1461539215);
					}
					if (visible) {
						if (mode == 999)
							throw new IllegalStateException();
						// Types 28, 29 and 24 all send opcode 52 with ty through writeByteB; 28
						// and 29 send it before any test, while 24 sends it only when visible is
						// true.
						client.outBuffer.writeOpcode(52, (byte) 0);
						client.outBuffer.writeByteB(ty, (byte) 44);
					}
				}
				if (rawId == 1004) {
					if (mode == 999)
						return;
					client.destX = 1872549719 * InputTracker.snapPressX;
					client.destY = -1421600435 * InputTracker.snapPressY;
					client.clickTime = 804029862;
					client.moveStep = 0;
					client.outBuffer.writeOpcode(47, (byte) 0);
					client.outBuffer.writeShortB(itemId, -2016515529);
				}
				if (rawId == 38) {
					// Type 38 stores an item selection: tx, ty and the argument go scaled into
					// selectedSlot, selectedWidgetId and pendingIndex, which types 1, 16, 7, 14
					// and 31 read back.
					LoginLoader.reloadLocalState((byte) 0);
					SceneObjectDef def = SceneObjectDef.getDefinition(ty);
					client.itemSelectionState = -201664835;
					ItemDefinition.selectedSlot = -325908499 * tx;
					ItemDefinition.selectedWidgetId = 1294047071 * ty;
					MapRegionLoader.pendingIndex = 804296531 * itemId;
					Bzip2State.markDirty(def, (byte) 0);
					client.selectedItemName = TextFormat.colTag(16748608)
							+ ItemDefinition.get(itemId, -1870570054).name
							+ TextFormat.colTag(16777215);
					if (client.selectedItemName == null) {
						client.selectedItemName = "null";
					}
					// Returning here skips the closing cleanup, whose first test would zero
					// itemSelectionState and drop the selection made just above.
					return;
				}
				if (1001 == rawId) {
					if (mode == 999)
						throw new IllegalStateException();
					Actor2.tryWalk(tx, ty, itemId, (byte) 28);
					client.outBuffer.writeOpcode(87, (byte) 0);
					client.outBuffer.writeByteA(itemId >> 14 & 32767, (byte) 124);
					client.outBuffer.writeShortA(
							tx + -134273463 * client.regionBaseX, 1174060648);
					client.outBuffer.writeShortB(
							ty + 1099401101 * ModelDef.loadCount, -1096840282);
				}
				// The flag is tested as itemSelectionState times 1558664341. The value stored at 1158 is
				// odd, and an odd times an odd stays odd, so the product is nonzero and the test
				// sees the flag as set.
				if (1558664341 * client.itemSelectionState != 0) {
					if (mode == 999)
						throw new IllegalStateException();
					// Any item selection still set when another type runs ends here, and the
					// definition for the stored widget id is passed to markDirty.
					client.itemSelectionState = 0;
					Bzip2State
							.markDirty(SceneObjectDef.getDefinition((1605010591 * ItemDefinition.selectedWidgetId)),
									(byte) 0);
				}
				// A selected spell is deselected here: LoginLoader.reloadLocalState runs its
				// target-leave script and clears spellSelected.
				if (client.spellSelected) {
					if (mode == 999)
						throw new IllegalStateException();
					LoginLoader.reloadLocalState((byte) 0);
				}
				// tableCache persists across calls, so a value left by an earlier widget type is
				// passed to markDirty again whenever lastOption reads 0, even when this call's
				// type did not set it.
				if (null != LoaderUtils.tableCache
						&& 0 == -746661361 * client.lastOption) {
					if (mode == 999)
						throw new IllegalStateException();
					Bzip2State.markDirty(LoaderUtils.tableCache, (byte) 0);
				}
			}
		} catch (RuntimeException e) {
			// Any RuntimeException from the blocks above is rethrown through wrapException with a
			// label naming this method, so a failing lookup or array index surfaces from here
			// rather than being ignored.
			throw ResourceIndex.wrapException(e, new StringBuilder().append("ee.bx(").append(')').toString());
		}
	}
}
