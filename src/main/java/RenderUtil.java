/**
 * Static helpers: drawSprite hands the definition for typeId to ActionSender.processWidgetTree
 * once its region has loaded, and updatePlayers advances movement for the local player and then
 * each listed player.
 */
public class RenderUtil {

	static final int TYPE_PLAYER = 2;
	static final int TYPE_UNUSED = 14;
	static final int TYPE_KIND = 3;
	static final int TYPE_QUEUE = 5;
	static final int TYPE_JOB = 6;
	static final int TYPE_VIEW = 7;
	static final int TYPE_LINK = 9;
	static final int TYPE_SEQ = 10;
	static final int TYPE_EXTRA = 22;
	static CacheModel[] sprites;
	static final int TYPE_ZONE = 26;
	static final int TYPE_ALPHA = 31;
	static final int TYPE_ADD = 49;
	static final int TYPE_BASE = 1;
	static final int TYPE_LARGE = 1001;
	static final int TYPE_HIGH = 81;
	static final int TYPE_COPY = 5;
	static int counter;

	RenderUtil() {
	    // Throwing Error here means no instance can ever be built, so only the static members are
	    // usable.
	    throw new Error();
	}

	static final void drawSprite(int typeId, int x, int y, int width, int height, int paletteId, int spriteId, int guard) {
	    try {
	        // If EventPump.loadRegion reports typeId as not ready, nothing is drawn. A guard other
	        // than -1456822792 throws IllegalStateException instead of returning quietly.
	        if (!EventPump.loadRegion(typeId, 951641115)) {
				if (guard != -1456822792) {
                    throw new IllegalStateException();
				}
	            return;
	        }
	        // This is reached only after loadRegion returned true for the same typeId.
	        ActionSender.processWidgetTree(SceneObjectDef.definitionsByIndex[typeId], -1, x, y, width, height, paletteId, spriteId, -72912609);
	    } catch (RuntimeException exception) {
			throw ResourceIndex.wrapException(exception, "y.cm(" + ')');
	    }
	}

	static final void updatePlayers(byte guard) {
	    try {
	        // index -1 stands for the local player slot 2047
	        for (int t = -1; t < client.playerCount * -1145726133; t++) {
				if (guard >= -15) {
                    throw new IllegalStateException();
				}
	            int v;
	            if (-1 == t) {
					if (guard >= -15) {
                        throw new IllegalStateException();
                    }
                    v = 2047;
	            } else {
	                // Every other pass reads the slot from playerIndices, so the loop visits the
	                // local slot first and then playerCount listed players.
	                v = client.playerIndices[t];
	            }
	            Player player = client.players[v];
	            // Empty player slots are skipped, so a listed index with no player is harmless.
	            if (null != player) {
					if (guard >= -15) {
                        throw new IllegalStateException();
                    }
                    Mob.updateMovement(player, 1, 1313093759);
	            }
	        }
	    } catch (RuntimeException exception) {
			throw ResourceIndex.wrapException(exception, "y.aj(" + ')');
	    }
	}
}
