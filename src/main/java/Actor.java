import java.io.File;

/**
 * An NPC in the scene: its definition and the model built from it. Also holds the cache
 * directory lookup used at start-up and the sequence cache clear.
 */
public class Actor extends Mob {

	EntityDef definition;

	/** The body posed by the current sequence and movement sequence. */
	@Override
	protected final Model getModel(int guard) {
		if (definition == null) {
			return null;
		}
		int seqId = interactingIndex * 1417467497;
		Animation action = seqId != -1 && blockedSteps * -137382897 == 0 ? client.getAnimation(seqId, 0) : null;
		int moveId = targetDirection * -1096261947;
		Animation move = moveId == -1 || moveId == defaultDirection * -1827173145 && action != null ? null : client.getAnimation(moveId, 0);
		return addSpotAnimation(definition.buildAnimatedModel(action, targetIndex * 702536209, move, animCounter, (byte) 0));
	}

	@Override
	final boolean canAttack(int guard) {
		return definition != null;
	}

	/**
	 * The cache directory of a start-up attempt: root/sub under the first of the known cache
	 * locations (with the cache labels, the attempt number appended after the first) that
	 * exists, or else under a new one in the home directory.
	 */
	static File getCacheDirectory(String root, String sub, int attempt, int guard) {
		String suffix = attempt == 0 ? "" : "" + attempt;
		for (String location : CameraZoom.cacheLocations) {
			for (String label : Platform.labels) {
				File dir = new File(location + label + suffix);
				if (dir.isDirectory()) {
					return new File(dir, root + File.separatorChar + sub);
				}
			}
		}
		return new File(ByteBlockWriter.label + Platform.labels[0] + suffix, root + File.separatorChar + sub);
	}

	/** Empties the sequence and frame set caches. */
	static void resetState(int guard) {
		Animation.cache.clear();
		Animation.bundleCache.clear();
	}

	/**
	 * Reads the update blocks of the NPCs on the update list from client.inBuffer, after the
	 * NPC update's bit access has ended. Each is a u8 mask, then, in this order: 1 sequence
	 * (u16 id, 65535 none; u8 delay); 2 face entity (u16, 65535 none); 4 hit (u8 damage, u8 type,
	 * u8 health, u8 maximum health); 8 spot animation (u16 id, 65535 none; int height << 16 |
	 * delay); 16 forced chat (string); 32 transform (u16 NPC id); 64 face tile (u16 x, u16 y,
	 * twice the tile plus the size).
	 */
	static void readUpdateMasks(int guard) {
		PacketBuffer in = client.inBuffer;
		for (int i = 0; i < client.updateCount * -1959926593; ++i) {
			Actor npc = client.npcs[client.updateIndexes[i]];
			int mask = in.readUByteSimple(-1);
			if ((mask & 1) != 0) {
				int seq = in.readUShortSmartB((byte) 1);
				ActionSender.updateInteraction(npc, seq == 65535 ? -1 : seq, in.readUByteSimple(-1), 0);
			}
			if ((mask & 2) != 0) {
				int target = in.readUShortSmartB((byte) 1);
				npc.interactId = -329907873 * (target == 65535 ? -1 : target);
			}
			if ((mask & 4) != 0) {
				npc.queueSpot(in.readUByteSimple(-1), in.readUByteSimple(-1), client.cycle * -1852805527, (byte) 0);
				npc.baseHealth = 1831213525 * client.cycle - 945382084;
				npc.animFrame = in.readUByteSimple(-1) * 70966057;
				npc.animOffset = in.readUByteSimple(-1) * -1822640021;
			}
			if ((mask & 8) != 0) {
				int spot = in.readUShortSmartB((byte) 1);
				int packed = in.readInt(0);
				npc.lastPathCursor = 139839183 * (spot == 65535 ? -1 : spot);
				npc.reservedA = -296034931 * (packed >> 16);
				npc.reservedC = 1461539215 * ((packed & 65535) + client.cycle * -1852805527);
				npc.combatState = npc.reservedC * -988500625 > client.cycle * -1852805527 ? 447825607 : 0;
				npc.stance = 0;
			}
			if ((mask & 16) != 0) {
				npc.label = in.readStringNullable();
				npc.idleFrames = 0;
				npc.animBase = 0;
				npc.wanderRange = -1886624758;
			}
			if ((mask & 32) != 0) {
				npc.definition = CacheSession.loadConfig(in.readUShortSmartB((byte) 1), 0);
				npc.originOffset = npc.definition.size * 471352941;
				npc.moveFlag = npc.definition.animation * -968257739;
				npc.dirForward = npc.definition.sizeY * 2009697567;
				npc.dirBack = npc.definition.ambient * 23796819;
				npc.dirLeft = 2135859833 * npc.definition.sizeRatio;
				npc.dirRight = -1266073911 * npc.definition.ambientSpread;
				npc.defaultDirection = -1075280153 * npc.definition.mapSizeX;
				npc.moveSpeed = npc.definition.height * -568917279;
				npc.runSpeed = 1130088353 * npc.definition.clipType;
			}
			if ((mask & 64) != 0) {
				npc.queuedSteps = in.readUShortSmartB((byte) 1) * 1087327683;
				npc.hitCooldown = in.readUShortSmartB((byte) 1) * 1548996185;
			}
		}
	}
}
