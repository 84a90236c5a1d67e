/**
 * The per-cycle frame step of a player's or NPC's sequences, and the top-level error report.
 */
class CutsceneRunner {

	/** Prints an error that ended a thread or a task, with its context trail. */
	static void reportError(String message, Throwable error, byte guard) {
		String trail = error instanceof SlotLookup ? ((SlotLookup) error).message : "";
		System.err.println("Error: " + (message != null ? message + " " : "") + trail);
		(error instanceof SlotLookup && error.getCause() != null ? error.getCause() : error).printStackTrace();
	}

	/**
	 * Steps the movement sequence (frame animCounter, cycle emoteTimer), the spot animation
	 * (lastPathCursor, frame combatState, cycle stance, start cycle reservedC) and the sequence
	 * (interactingIndex, frame targetIndex, cycle stepsSinceTurn, delay blockedSteps, loop count
	 * pathBlocked) of mob by one client cycle, with the frame sounds, and counts down its overhead text.
	 */
	static void processMob(Mob mob, byte guard) {
		int x = mob.fineX * 463876355;
		int y = mob.fineY * 1716044407;
		int moveId = mob.targetDirection * -1096261947;
		if (moveId != -1) {
			Animation move = client.getAnimation(moveId, 0);
			if (move.frames != null) {
				++mob.emoteTimer;
				if (mob.animCounter < move.frames.length && mob.emoteTimer > move.frameDelays[mob.animCounter]) {
					mob.emoteTimer = 1;
					++mob.animCounter;
					ResourceIndex.addMinimapMarker(move, mob.animCounter, x, y, -1589046559);
				}
				if (mob.animCounter >= move.frames.length) {
					mob.emoteTimer = 0;
					mob.animCounter = 0;
					ResourceIndex.addMinimapMarker(move, 0, x, y, -1589046559);
				}
			} else {
				mob.targetDirection = -1 * 936996877;
			}
		}
		int spotId = mob.lastPathCursor * -740851665;
		if (spotId != -1 && client.cycle * -1852805527 >= mob.reservedC * -988500625) {
			if (mob.combatState * -1301781239 < 0) {
				mob.combatState = 0;
			}
			int seqId = ModelDefinition.getDefinition(spotId).animationIndex * -240018951;
			Animation spot = seqId != -1 ? client.getAnimation(seqId, 0) : null;
			if (spot != null && spot.frames != null) {
				++mob.stance;
				int frame = mob.combatState * -1301781239;
				if (frame < spot.frames.length && mob.stance > spot.frameDelays[frame]) {
					mob.stance = 1;
					mob.combatState = -447825607 * ++frame;
					ResourceIndex.addMinimapMarker(spot, frame, x, y, -1589046559);
				}
				if (frame >= spot.frames.length) {
					mob.lastPathCursor = -1 * 139839183;
				}
			} else {
				mob.lastPathCursor = -1 * 139839183;
			}
		}
		int seqId = mob.interactingIndex * 1417467497;
		if (seqId != -1 && mob.blockedSteps * -137382897 == 0) {
			Animation seq = client.getAnimation(seqId, 0);
			if (seq.frames != null) {
				mob.stepsSinceTurn += 1032129311;
				int frame = mob.targetIndex * 702536209;
				if (frame < seq.frames.length && mob.stepsSinceTurn * 1976217823 > seq.frameDelays[frame]) {
					mob.stepsSinceTurn = 1032129311;
					mob.targetIndex = -18721039 * ++frame;
					ResourceIndex.addMinimapMarker(seq, frame, x, y, -1589046559);
				}
				if (frame >= seq.frames.length) {
					frame -= seq.loopLength * 1165221165;
					mob.targetIndex = -18721039 * frame;
					++mob.pathBlocked;
					if (mob.pathBlocked >= seq.maxLoops || frame < 0 || frame >= seq.frames.length) {
						mob.interactingIndex = -1 * -879879719;
					} else {
						ResourceIndex.addMinimapMarker(seq, frame, x, y, -1589046559);
					}
				}
			} else {
				mob.interactingIndex = -1 * -879879719;
			}
		}
		if (mob.blockedSteps * -137382897 > 0) {
			mob.blockedSteps -= 729594607;
		}
		// The overhead text's cycles left (150 from the chat masks) count down; at 0 it goes.
		if (mob.wanderRange * 2122934799 > 0) {
			mob.wanderRange -= -69843729;
			if (mob.wanderRange == 0) {
				mob.label = null;
			}
		}
	}
}
