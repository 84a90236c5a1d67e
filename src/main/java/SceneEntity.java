/*
 * Tracks a list of area sound emitters and, on each update pass, measures the player's distance to
 * each emitter's box to start, re-level or stop its looping and one-shot streams in
 * Game.sharedBuffer. The refresh methods re-read an emitter's sound settings from its definition
 * and stop the looping stream when its sound id changes, so the next update pass loads the new
 * one. The class also reads the tracked-player movement section of an update packet from
 * client.inBuffer and writes encoded settings to a stream. It also renders either the world-select
 * list or the title screen, with its animated flame columns, into EntityDef.spritePool and then
 * copies that buffer to the canvas. The static loops walk instances with takeFirst followed by
 * cursorForward until null.
 */
import java.awt.Graphics;

/**
 * Each instance is a sound emitter covering the box minX..maxX, minY..maxY on one level. It holds
 * at most one looping sound (primarySprite) and one one-shot ambient sound (secondarySprite) in
 * Game.sharedBuffer. The class's static methods also decode the player update packet and draw the
 * title and world-select screens.
 */
public final class SceneEntity extends ListNode {

	/**
	 * Every emitter visited by the update and refresh loops; only SceneEntity nodes are expected,
	 * since each loop casts what it takes.
	 */
	static NodeList instances = new NodeList();
	static int instanceCount;
	public static final int DESPAWN_RANGE = 45;
	public static final int ICON_SIZE = 28;
	static final int PATROL_RADIUS = 20;
	static final int FULL_TURN = 512;
	static final int SPRITE_SIZE = 47;

	/**
	 * Upper bound of the random one-shot delay; it is written from ambientMaxDelay times
	 * -2135758107 and read back times -1980337541.
	 */
	int maxRespawnDelay;
	/**
	 * Box edges are read through multipliers (minX times -201252463, minY times 651821517, maxX
	 * times -1809707437, maxY times -1184969607) wherever distance is measured.
	 */
	int minX;
	int minY;
	/**
	 * Audible range past the fixed 64-unit margin; written as ambientSoundRange times 306990720
	 * and read times -842344993, and also used as the divisor of the volume formula.
	 */
	int radius;
	/**
	 * Compared against the player's level after multiplying by 1707835583; an emitter on another
	 * level is silenced.
	 */
	int level;
	/**
	 * Id of the looping sound resource, read times -2058707039; a negative read value means no
	 * looping sound is loaded, and -1 with no ambient pool makes the update passes skip the
	 * emitter.
	 */
	int spawnId;
	/**
	 * One-shot stream currently playing, or null; it is cleared once it stops being active so the
	 * cooldown can run again.
	 */
	AnimatedSprite secondarySprite;
	/**
	 * Pool of resource ids from which one one-shot sound is picked at random; null disables
	 * one-shot sounds.
	 */
	int ambientSoundIds[];
	/**
	 * Source of the sound settings; its transform result supplies them, and a null transform
	 * result silences the emitter.
	 */
	AppCanvas definition;
	int maxY;
	int maxX;
	/**
	 * Looping stream, or null until its resource loads; it is stopped and cleared when the player
	 * leaves range or the id changes.
	 */
	AnimatedSprite primarySprite;
	int minRespawnDelay;
	/**
	 * Countdown until the next one-shot sound; it drops by cycleCycle on each update pass where
	 * the emitter is audible and no one-shot is playing, read times -1032983231.
	 */
	int soundCooldown;

	SceneEntity() {
	}

	/**
	 * Loads the record for recordId and asks it whether it supports the folded type: 11 becomes
	 * 10, and 5 through 8 become 4, so 7 is tested as 4 while 9 and 10 pass unchanged. When a fold
	 * applies, guard must not be -2122683177 or the method throws. Any RuntimeException, including
	 * one from the record lookup, is rethrown wrapped by ResourceIndex.wrapException with a short
	 * tag.
	 */
	static final boolean isValidTarget(int recordId, int targetType, int guard) {
		try {
			AppCanvas node = SoundMixer.loadRecord(recordId, (byte) -81);
			if (targetType == 11) {
				if (guard == -2122683177) {
					throw new IllegalStateException();
				}
				// Type 11 falls through to the range check, but as 10 it is above 8 and stays 10.
				targetType = 10;
			}
			if (targetType >= 5) {
				if (guard == -2122683177) {
					throw new IllegalStateException();
				}
				if (targetType <= 8) {
					if (guard == -2122683177) {
						throw new IllegalStateException();
					}
					targetType = 4;
				}
			}
			// The fixed second argument is passed through unchanged; only targetType varies.
			return node.supportsType(targetType, 2038880914);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e,
					(new StringBuilder()).append("v.y(").append(')').toString());
		}
	}

	/**
	 * Re-resolves settings for each emitter that has a definition; emitters with a null definition
	 * keep their current fields and streams. The byte passed is below -1, which refreshDefinition
	 * requires.
	 */
	static void refreshAllPositions() {
		for (SceneEntity entity = (SceneEntity) instances.takeFirst(); entity != null; entity = (SceneEntity) instances
				.cursorForward()) {
			if (entity.definition != null) {
				// The loop variable advances through the shared list, so refreshDefinition must
				// not add or remove emitters from instances.
				entity.refreshDefinition((byte) -37);
			}
		}

	}

	/**
	 * Resolves the definition and copies range, delays, ambient pool and looping id onto the
	 * emitter, or zeroes them when transform returns null. guard must be below -1, or the method
	 * throws once it reaches either guarded step. The one-shot stream is left alone and ends by
	 * itself.
	 */
	void refreshDefinition(byte guard) {
		try {
			// Captured before the fields are overwritten, so the change test below compares old
			// and new ids.
			int prevSpawnId = spawnId * -2058707039;
			AppCanvas resolved = definition.transform(-1005979208);
			if (resolved != null) {
				if (guard >= -1) {
					throw new IllegalStateException();
				}
				// The source values are scaled into the stored form that the update passes later
				// read back.
				spawnId = resolved.ambientSoundId * -1293364221;
				radius = 306990720 * resolved.ambientSoundRange;
				minRespawnDelay = resolved.ambientMinDelay * 628869515;
				maxRespawnDelay = resolved.ambientMaxDelay * -2135758107;
				ambientSoundIds = resolved.ambientSoundIds;
			} else {
				// Null transform result: no looping sound, zero range and delays, and no ambient
				// pool, so update passes skip this emitter as long as the id read back is -1.
				spawnId = 698678175;
				radius = 0;
				minRespawnDelay = 0;
				maxRespawnDelay = 0;
				ambientSoundIds = null;
			}
			// The looping stream stops only when the id really changed; a refresh with the same id
			// keeps the sound playing without a restart.
			if (prevSpawnId != spawnId * -2058707039 && null != primarySprite) {
				if (guard >= -1) {
					throw new IllegalStateException();
				}
				Game.sharedBuffer.stopStream(primarySprite);
				// Clearing the reference lets the next update pass load and start the stream for
				// the new id.
				primarySprite = null;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e,
					(new StringBuilder()).append("v.p(").append(')').toString());
		}
	}

	/**
	 * Same refresh pass as refreshAllPositions with a different guard byte, also below -1.
	 */
	static void reloadAllDefinitions() {
		for (SceneEntity entity = (SceneEntity) instances.takeFirst(); entity != null; entity = (SceneEntity) instances
				.cursorForward()) {
			if (entity.definition != null) {
				entity.refreshDefinition((byte) -95);
			}
		}

	}

	/**
	 * Same refresh pass again; the guard byte -111 keeps refreshDefinition from throwing.
	 */
	static void resetAllDefinitions() {
		for (SceneEntity entity = (SceneEntity) instances.takeFirst(); entity != null; entity = (SceneEntity) instances
				.cursorForward()) {
			if (entity.definition != null) {
				entity.refreshDefinition((byte) -111);
			}
		}

	}

	/**
	 * Masks rotation to 0..3, so 5 acts as 1 and -1 as 3, then returns localY for 0, 7 - localX
	 * for 1, 7 - localY for 2, and localX for 3. Example: localX 2, localY 5, rotation 1 returns
	 * 5; rotation 2 returns 2. The 7 assumes coordinates 0..7. guard must be below 2 for rotations
	 * 0 and 2 or it throws.
	 */
	public static int rotateCoordinate(int localX, int localY, int rotation, byte guard) {
		try {
			rotation &= 3;
			if (0 == rotation) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return localY;
			}
			if (rotation == 1) {
				return 7 - localX;
			}
			if (rotation == 2) {
				if (guard >= 2) {
					throw new IllegalStateException();
				}
				return 7 - localY;
			}
			return localX;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e,
					(new StringBuilder()).append("v.p(").append(')').toString());
		}
	}

	/**
	 * Does the same work as refreshDefinition without the guard checks or exception wrapping, so
	 * errors such as a null definition propagate unwrapped.
	 */
	void syncDefinition() {
		int prevSpawnId = spawnId * -2058707039;
		AppCanvas resolved = definition.transform(699937230);
		if (resolved != null) {
			spawnId = resolved.ambientSoundId * -1293364221;
			radius = 306990720 * resolved.ambientSoundRange;
			minRespawnDelay = resolved.ambientMinDelay * 628869515;
			maxRespawnDelay = resolved.ambientMaxDelay * -2135758107;
			ambientSoundIds = resolved.ambientSoundIds;
		} else {
			spawnId = 698678175;
			radius = 0;
			minRespawnDelay = 0;
			maxRespawnDelay = 0;
			ambientSoundIds = null;
		}
		// As in refreshDefinition, only a changed looping id stops the current stream.
		if (prevSpawnId != spawnId * -2058707039 && null != primarySprite) {
			Game.sharedBuffer.stopStream(primarySprite);
			primarySprite = null;
		}
	}

	/**
	 * Identical to syncDefinition except for the constant passed to transform.
	 */
	void resyncDefinition() {
		int prevSpawnId = spawnId * -2058707039;
		AppCanvas resolved = definition.transform(-879532444);
		if (resolved != null) {
			spawnId = resolved.ambientSoundId * -1293364221;
			radius = 306990720 * resolved.ambientSoundRange;
			minRespawnDelay = resolved.ambientMinDelay * 628869515;
			maxRespawnDelay = resolved.ambientMaxDelay * -2135758107;
			ambientSoundIds = resolved.ambientSoundIds;
		} else {
			spawnId = 698678175;
			radius = 0;
			minRespawnDelay = 0;
			maxRespawnDelay = 0;
			ambientSoundIds = null;
		}
		if (prevSpawnId != spawnId * -2058707039 && null != primarySprite) {
			Game.sharedBuffer.stopStream(primarySprite);
			primarySprite = null;
		}
	}

	/**
	 * For each emitter with a looping id or ambient pool, sums the horizontal and vertical gaps
	 * from the player to the box, which is zero inside it. Example: box x 100..200, y 300..400,
	 * player at (250, 280) gives 50 + 20 = 70. With a read radius of 128, 70 - 64 = 6 is in range,
	 * and with area volume 255 the volume is (128 - 6) * 255 / 128 = 243. Otherwise both streams
	 * are stopped.
	 */
	static void updateLoopingSounds(int level, int playerX, int playerY, int cycleCycle) {
		for (SceneEntity entity = (SceneEntity) instances.takeFirst(); entity != null; entity = (SceneEntity) instances
				.cursorForward()) {
			if (-1 != entity.spawnId * -2058707039 || entity.ambientSoundIds != null) {
				int distance = 0;
				// Only one of the two x cases can apply, so a point between the edges adds nothing
				// for that axis.
				if (playerX > entity.maxX * -1809707437) {
					distance += playerX - entity.maxX * -1809707437;
				} else if (playerX < entity.minX * -201252463) {
					distance += entity.minX * -201252463 - playerX;
				}
				if (playerY > entity.maxY * -1184969607) {
					distance += playerY - -1184969607 * entity.maxY;
				} else if (playerY < entity.minY * 651821517) {
					distance += entity.minY * 651821517 - playerY;
				}
				// Three conditions must all hold: within radius plus the 64-unit margin, area
				// sound volume not muted, and the emitter on the player's level.
				if (distance - 64 <= entity.radius * -842344993 && -2011153733 * client.areaSoundVolume != 0
						&& level == entity.level * 1707835583) {
					// The first 64 units past the box count as full volume, so distances up to 64
					// become zero.
					distance -= 64;
					if (distance < 0) {
						distance = 0;
					}
					// Volume falls linearly from the full area volume at zero distance to 0 at the
					// radius.
					int volume = (entity.radius * -842344993 - distance) * (client.areaSoundVolume * -2011153733)
							/ (-842344993 * entity.radius);
					if (entity.primarySprite == null) {
						// A negative id means no looping sound; if the loader returns null,
						// primarySprite stays null and loading is retried on the next pass.
						if (entity.spawnId * -2058707039 >= 0) {
							ResourceLoader resourceLoader = ResourceLoader
									.load(ByteBlockWriter.cache, entity.spawnId * -2058707039, 0);
							if (resourceLoader != null) {
								AnimatedSprite sound = AnimatedSprite
										.create(resourceLoader.decode().resample(GameSession.resampler), 100, volume);
								// -1 is used for the looping stream and 0 for the one-shot stream
								// below; that value is the only difference in how the two are set
								// up.
								sound.setLoops(-1);
								Game.sharedBuffer.addStream(sound);
								entity.primarySprite = sound;
							}
						}
					} else {
						// An existing stream only has its volume updated, so moving inside range
						// never restarts it.
						entity.primarySprite.setVolume(volume);
					}
					if (null == entity.secondarySprite) {
						// The cooldown counts down only while no one-shot stream is playing and
						// the emitter is audible; time spent out of range does not count.
						if (entity.ambientSoundIds != null && (entity.soundCooldown -= cycleCycle * 851288769)
								* -1032983231 <= 0) {
							// Math.random is below 1, so the index falls in 0..length-1.
							int ambientIndex = (int) (Math.random() * (double) entity.ambientSoundIds.length);
							ResourceLoader ambientLoader = ResourceLoader
									.load(ByteBlockWriter.cache, entity.ambientSoundIds[ambientIndex], 0);
							if (null != ambientLoader) {
								AnimatedSprite sound = AnimatedSprite
										.create(ambientLoader.decode().resample(GameSession.resampler), 100, volume);
								sound.setLoops(0);
								Game.sharedBuffer.addStream(sound);
								entity.secondarySprite = sound;
								// Next delay is min plus a random part of (max - min), so it lands
								// in [min, max); example min 100, max 300 gives 100..299. If the
								// loader failed, the cooldown stays at or below zero and a new
								// pick is tried next pass.
								entity.soundCooldown = (650980329 * entity.minRespawnDelay + (int) (Math.random()
										* (double) (entity.maxRespawnDelay * -1980337541
												- 650980329 * entity.minRespawnDelay))) * 851288769;
							}
						}
					} else {
						entity.secondarySprite.setVolume(volume);
						// Once the one-shot finishes, the reference is dropped so the cooldown
						// resumes on the next pass.
						if (!entity.secondarySprite.isActive()) {
							entity.secondarySprite = null;
						}
					}
				} else {
					// Out of range, wrong level or muted: both streams are stopped and cleared so
					// they are recreated on re-entry.
					if (entity.primarySprite != null) {
						Game.sharedBuffer.stopStream(entity.primarySprite);
						entity.primarySprite = null;
					}
					if (entity.secondarySprite != null) {
						Game.sharedBuffer.stopStream(entity.secondarySprite);
						entity.secondarySprite = null;
					}
				}
			}
		}

	}

	/**
	 * Runs the same per-emitter pass as updateLoopingSounds with identical distance, volume, start
	 * and stop rules; the two must be kept in step if either changes.
	 */
	static void updateSpatialSounds(int level, int playerX, int playerY, int cycleCycle) {
		for (SceneEntity entity = (SceneEntity) instances.takeFirst(); entity != null; entity = (SceneEntity) instances
				.cursorForward()) {
			if (-1 != entity.spawnId * -2058707039 || entity.ambientSoundIds != null) {
				int distance = 0;
				if (playerX > entity.maxX * -1809707437) {
					distance += playerX - entity.maxX * -1809707437;
				} else if (playerX < entity.minX * -201252463) {
					distance += entity.minX * -201252463 - playerX;
				}
				if (playerY > entity.maxY * -1184969607) {
					distance += playerY - -1184969607 * entity.maxY;
				} else if (playerY < entity.minY * 651821517) {
					distance += entity.minY * 651821517 - playerY;
				}
				// Same three range conditions as the looping pass.
				if (distance - 64 <= entity.radius * -842344993 && -2011153733 * client.areaSoundVolume != 0
						&& level == entity.level * 1707835583) {
					distance -= 64;
					if (distance < 0) {
						distance = 0;
					}
					int volume = (entity.radius * -842344993 - distance) * (client.areaSoundVolume * -2011153733)
							/ (-842344993 * entity.radius);
					if (entity.primarySprite == null) {
						if (entity.spawnId * -2058707039 >= 0) {
							ResourceLoader resourceLoader = ResourceLoader
									.load(ByteBlockWriter.cache, entity.spawnId * -2058707039, 0);
							if (resourceLoader != null) {
								AnimatedSprite sound = AnimatedSprite
										.create(resourceLoader.decode().resample(GameSession.resampler), 100, volume);
								sound.setLoops(-1);
								Game.sharedBuffer.addStream(sound);
								entity.primarySprite = sound;
							}
						}
					} else {
						entity.primarySprite.setVolume(volume);
					}
					if (null == entity.secondarySprite) {
						// Same cooldown rule: it decrements only while audible and idle.
						if (entity.ambientSoundIds != null && (entity.soundCooldown -= cycleCycle * 851288769)
								* -1032983231 <= 0) {
							int ambientIndex = (int) (Math.random() * (double) entity.ambientSoundIds.length);
							ResourceLoader ambientLoader = ResourceLoader
									.load(ByteBlockWriter.cache, entity.ambientSoundIds[ambientIndex], 0);
							if (null != ambientLoader) {
								AnimatedSprite sound = AnimatedSprite
										.create(ambientLoader.decode().resample(GameSession.resampler), 100, volume);
								sound.setLoops(0);
								Game.sharedBuffer.addStream(sound);
								entity.secondarySprite = sound;
								// Same [min, max) random delay as in updateLoopingSounds.
								entity.soundCooldown = (650980329 * entity.minRespawnDelay + (int) (Math.random()
										* (double) (entity.maxRespawnDelay * -1980337541
												- 650980329 * entity.minRespawnDelay))) * 851288769;
							}
						}
					} else {
						entity.secondarySprite.setVolume(volume);
						if (!entity.secondarySprite.isActive()) {
							entity.secondarySprite = null;
						}
					}
				} else {
					if (entity.primarySprite != null) {
						Game.sharedBuffer.stopStream(entity.primarySprite);
						entity.primarySprite = null;
					}
					if (entity.secondarySprite != null) {
						Game.sharedBuffer.stopStream(entity.secondarySprite);
						entity.secondarySprite = null;
					}
				}
			}
		}

	}

	/**
	 * Reads a player update from client.inBuffer as a bit stream. It rebuilds playerIndices from the
	 * players already tracked, then hands off to the add and update readers, and finally checks that
	 * the packet was consumed exactly. guard must not be 231, or the method throws or returns part
	 * way through.
	 */
	static final void processUpdatePacket(short guard) {
		try {
			// Both counters restart at zero because the removal and update lists are rebuilt from
			// scratch for each packet.
			client.removedNpcCount = 0;
			client.updateCount = 0;
			CacheLoader.beginNpcUpdate(1232665663);
			// 8 bits: how many of the currently tracked players this packet still covers, in
			// playerIndices order.
			int count = client.inBuffer.readBits(8, 2108245957);
			if (count < client.playerCount * -1145726133) {
				if (guard == 231) {
					throw new IllegalStateException();
				}
				// Tracked players past that count are queued for removal.
				for (int i = count; i < client.playerCount * -1145726133; i++) {
					if (guard == 231) {
						return;
					}
					// Same append idiom as for playerCount: the stored count is bumped first and
					// the slot just below the new count is written.
					client.removedNpcIndices[(client.removedNpcCount -= 1706479699) * 1072696357
							- 1] = client.playerIndices[i];
				}
			}
			// The server can't cover more players than are tracked, so the packet is rejected.
			if (count > client.playerCount * -1145726133) {
				if (guard == 231) {
					throw new IllegalStateException();
				}
				// The empty message is wrapped with the method tag on the way out.
				throw new RuntimeException("");
			}
			// playerCount is rebuilt from zero below. Each write increments the stored count and uses
			// the slot just below it, so the list is appended to in order.
			client.playerCount = 0;
			for (int i = 0; i < count; i++) {
				if (guard == 231) {
					throw new IllegalStateException();
				}
				// Compacting playerIndices in place works because the write slot, the new count
				// minus one, never passes i, so unread entries are not overwritten.
				int index = client.playerIndices[i];
				Player player = client.players[index];
				// One flag bit: 0 means unchanged, so the player is kept and stamped with this cycle.
				if (0 == client.inBuffer.readBits(1, 2108245957)) {
					client.playerIndices[(client.playerCount -= 2081057181) * -1145726133 - 1] = index;
					player.lastUpdateCycle = client.cycle * -1426049637;
				} else {
					// Two-bit mode: 0 keeps the player and flags an update block, 1 is one step, 2 is
					// two steps, and 3 removes it. Modes 1 and 2 read a 3-bit direction per step,
					// then one bit saying whether an update block follows.
					int updateMode = client.inBuffer.readBits(2, 2108245957);
					if (updateMode == 0) {
						if (guard == 231) {
							return;
						}
						client.playerIndices[(client.playerCount -= 2081057181) * -1145726133 - 1] = index;
						player.lastUpdateCycle = client.cycle * -1426049637;
						client.updateIndexes[(client.updateCount += 1455393599) * -1959926593 - 1] = index;
					} else if (updateMode == 1) {
						if (guard == 231) {
							throw new IllegalStateException();
						}
						client.playerIndices[(client.playerCount -= 2081057181) * -1145726133 - 1] = index;
						player.lastUpdateCycle = -1426049637 * client.cycle;
						// Single-step moves pass false and two-step moves pass true as the second
						// argument; the 3-bit value is the direction.
						player.pushStepChecked(client.inBuffer.readBits(3, 2108245957), false, -108351554);
						if (client.inBuffer.readBits(1, 2108245957) == 1) {
							client.updateIndexes[(client.updateCount += 1455393599) * -1959926593
									- 1] = index;
						}
					} else if (updateMode == 2) {
						if (guard == 231) {
							return;
						}
						client.playerIndices[(client.playerCount -= 2081057181) * -1145726133 - 1] = index;
						player.lastUpdateCycle = client.cycle * -1426049637;
						player.pushStepChecked(client.inBuffer.readBits(3, 2108245957), true, -2015442760);
						player.pushStepChecked(client.inBuffer.readBits(3, 2108245957), true, 1118224647);
						if (1 == client.inBuffer.readBits(1, 2108245957)) {
							if (guard == 231) {
								return;
							}
							client.updateIndexes[(client.updateCount += 1455393599) * -1959926593
									- 1] = index;
						}
					} else if (updateMode == 3) {
						if (guard == 231) {
							throw new IllegalStateException();
						}
						// Mode 3 doesn't re-add the index, so the player drops out of playerIndices.
						client.removedNpcIndices[(client.removedNpcCount -= 1706479699) * 1072696357 - 1] = index;
					}
				}
			}
			// Order matters: new players and update blocks are read from the same buffer right after
			// the movement bits.
			EntityDefinition.updateNpcs((byte) -58);
			DefinitionLoader.readEntityUpdates(-890010315);
			// Removal is deferred until after the add and update readers, so a queued player that
			// was touched again during this packet can survive.
			for (int i = 0; i < 1072696357 * client.removedNpcCount; i++) {
				if (guard == 231) {
					throw new IllegalStateException();
				}
				int npcIndex = client.removedNpcIndices[i];
				// A player stamped with the current cycle during this packet is kept even though it
				// was queued for removal.
				if (486198859 * client.players[npcIndex].lastUpdateCycle != -1852805527 * client.cycle) {
					client.players[npcIndex] = null;
				}
			}
			// The read position, times 163998749, must equal the packet size exactly; a mismatch
			// throws with position, separator and size in the message.
			if (client.packetSize * -902977745 != 163998749 * client.inBuffer.position) {
				if (guard == 231) {
					throw new IllegalStateException();
				}
				throw new RuntimeException((new StringBuilder()).append(163998749 * client.inBuffer.position)
						.append(TextFormat.separator).append(client.packetSize * -902977745).toString());
			}
			// Every kept index must still point at a live player.
			for (int i = 0; i < -1145726133 * client.playerCount; i++) {
				if (guard == 231) {
					return;
				}
				if (null == client.players[client.playerIndices[i]]) {
					if (guard == 231) {
						throw new IllegalStateException();
					}
					throw new RuntimeException((new StringBuilder()).append(i).append(TextFormat.separator)
							.append(-1145726133 * client.playerCount).toString());
				}
			}

		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e,
					(new StringBuilder()).append("v.bv(").append(')').toString());
		}

	}

	/**
	 * Opens a stream on EventPump.environment.path, writes the bytes that ClientConfig.settings
	 * encodes, and then closes it. A failure in opening, encoding or writing is swallowed and
	 * leaves the method normally; a null stream skips the close. The close is reached only when
	 * guard is -1487475589, and a failure there is swallowed as well.
	 */
	static void loadArchive(int guard) {
		try {
			ActionSender actionSender = null;

			try {
				actionSender = FileAccess.openStream("", EventPump.environment.path, true, (byte) -90);
				PacketBuffer opCode = ClientConfig.settings.encode((byte) 2);
				// The buffer's position times 163998749 is the number of encoded bytes, written
				// from offset 0.
				actionSender.write(opCode.data, 0, opCode.position * 163998749, (byte) -110);
			} catch (Exception ignored) {
				;
			}

			try {
				if (actionSender != null) {
					if (guard != -1487475589) {
						throw new IllegalStateException();
					}
					actionSender.close((byte) -23);
				}
			} catch (Exception ignored) {
				;
			}

		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e,
					(new StringBuilder()).append("v.a(").append(')').toString());
		}
	}

	// Draws the world list when it is open, otherwise the title screen with its flames.
	static void drawInterface(ClippedRasterizer primaryRaster, ClippedRasterizer secondaryRaster, int guard) {
		// guard must be below -1791008829, or the method throws or returns early at many steps.
		// With the world list open, it draws the list and blits it, then returns; otherwise it
		// draws the loading bar, the login panels for the current state, the flames, and the world
		// button, then blits the frame.
		try {
			if (GameState.worldSelectOpen) {
				// Each sprite set is loaded on first use and cached in a static; a null result is
				// retried on the next frame, and the draws below test for null.
				if (RenderUtil.sprites == null) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					RenderUtil.sprites = EntityDef.loadSprites(WindowSupport.sharedState, "sl_back", "",
							1099401101);
				}
				if (GameState.flagSprites == null) {
					GameState.flagSprites = HslColour.findSprites(WindowSupport.sharedState, "sl_flags", "",
							1538526103);
				}
				if (GraphicsUtil.cacheEntries == null) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					GraphicsUtil.cacheEntries = HslColour.findSprites(WindowSupport.sharedState, "sl_arrows", "",
							1660549012);
				}
				if (ComponentBridge.entries == null) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					ComponentBridge.entries = HslColour.findSprites(WindowSupport.sharedState, "sl_stars", "",
							-1866105015);
				}
				// Black fills below the 23-pixel header; two gradients then fill the header, the
				// first 125 pixels wide and the next 640.
				DrawingUtils.fillRect(0, 23, 765, 480, 0);
				DrawingUtils.fillGradient(0, 0, 125, 23, 12425273, 9135624);
				DrawingUtils.fillGradient(125, 0, 640, 23, 5197647, 2697513);
				primaryRaster.drawCentered(Clock.selectWorldTitle, 62, 15, 0, -1);
				if (null != ComponentBridge.entries) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					// Star sprites 1 and 0 sit beside the two legend lines at x 140.
					ComponentBridge.entries[1].draw(140, 1);
					secondaryRaster.drawLeft(Clock.starLegendTop, 152, 10, 16777215, -1);
					ComponentBridge.entries[0].draw(140, 12);
					secondaryRaster.drawLeft(Clock.starLegendBottom, 152, 21, 16777215, -1);
				}
				if (null != GraphicsUtil.cacheEntries) {
					if (guard >= -1791008829) {
						return;
					}
					// The char literal is 280, the x of the first sortable column; the later
					// columns sit at 390, 500 and 610.
					int cacheRows = '\u0118';
					// Each column draws two arrows at x and x + 15. When this column is the
					// primary sort, sprite 2 marks secondarySort 0 and sprite 3 marks
					// secondarySort 1; otherwise sprites 0 and 1 are drawn.
					if (GameState.primarySort[0] == 0) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						if (0 == GameState.secondarySort[0]) {
							if (guard >= -1791008829) {
								throw new IllegalStateException();
							}
							GraphicsUtil.cacheEntries[2].draw(cacheRows, 4);
						} else {
							GraphicsUtil.cacheEntries[0].draw(cacheRows, 4);
						}
					} else {
						GraphicsUtil.cacheEntries[0].draw(cacheRows, 4);
					}
					if (GameState.primarySort[0] == 0) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						if (GameState.secondarySort[0] == 1) {
							GraphicsUtil.cacheEntries[3].draw(15 + cacheRows, 4);
						} else {
							GraphicsUtil.cacheEntries[1].draw(15 + cacheRows, 4);
						}
					} else {
						GraphicsUtil.cacheEntries[1].draw(15 + cacheRows, 4);
					}
					// The column label sits 32 pixels right of the column's x, after both arrows.
					primaryRaster.drawLeft(Clock.firstColumnLabel, cacheRows + 32, 17, 16777215, -1);
					cacheRows = 390;
					if (GameState.primarySort[0] == 1 && GameState.secondarySort[0] == 0) {
						GraphicsUtil.cacheEntries[2].draw(cacheRows, 4);
					} else {
						GraphicsUtil.cacheEntries[0].draw(cacheRows, 4);
					}
					if (GameState.primarySort[0] == 1 && 1 == GameState.secondarySort[0]) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						GraphicsUtil.cacheEntries[3].draw(cacheRows + 15, 4);
					} else {
						GraphicsUtil.cacheEntries[1].draw(15 + cacheRows, 4);
					}
					primaryRaster.drawLeft(Clock.secondColumnLabel, cacheRows + 32, 17, 16777215, -1);
					cacheRows = 500;
					if (2 == GameState.primarySort[0]) {
						if (guard >= -1791008829) {
							return;
						}
						if (GameState.secondarySort[0] == 0) {
							if (guard >= -1791008829) {
								return;
							}
							GraphicsUtil.cacheEntries[2].draw(cacheRows, 4);
						} else {
							GraphicsUtil.cacheEntries[0].draw(cacheRows, 4);
						}
					} else {
						GraphicsUtil.cacheEntries[0].draw(cacheRows, 4);
					}
					if (GameState.primarySort[0] == 2) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						if (GameState.secondarySort[0] == 1) {
							if (guard >= -1791008829) {
								return;
							}
							GraphicsUtil.cacheEntries[3].draw(15 + cacheRows, 4);
						} else {
							GraphicsUtil.cacheEntries[1].draw(15 + cacheRows, 4);
						}
					} else {
						GraphicsUtil.cacheEntries[1].draw(15 + cacheRows, 4);
					}
					primaryRaster.drawLeft(Clock.thirdColumnLabel, cacheRows + 32, 17, 16777215, -1);
					cacheRows = 610;
					if (GameState.primarySort[0] == 3) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						if (0 == GameState.secondarySort[0]) {
							GraphicsUtil.cacheEntries[2].draw(cacheRows, 4);
						} else {
							GraphicsUtil.cacheEntries[0].draw(cacheRows, 4);
						}
					} else {
						GraphicsUtil.cacheEntries[0].draw(cacheRows, 4);
					}
					if (GameState.primarySort[0] == 3) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						if (GameState.secondarySort[0] == 1) {
							GraphicsUtil.cacheEntries[3].draw(cacheRows + 15, 4);
						} else {
							GraphicsUtil.cacheEntries[1].draw(15 + cacheRows, 4);
						}
					} else {
						GraphicsUtil.cacheEntries[1].draw(15 + cacheRows, 4);
					}
					primaryRaster.drawLeft(Clock.fourthColumnLabel, cacheRows + 32, 17, 16777215, -1);
				}
				// Cancel box in the top-right corner, with its label centred at 733.
				DrawingUtils.fillRect(708, 4, 50, 16, 0);
				secondaryRaster.drawCentered(Clock.cancelLabel, 733, 16, 16777215, -1);
				// hoveredWorld is reset on each frame, before hit-testing, so it is only set while
				// the mouse is over an online world.
				GameState.hoveredWorld = 1152945097;
				if (RenderUtil.sprites != null) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					// Each entry is 88 by 19; starting from the most cells that fit at 765 by 480
					// (8 by 24), columns and rows are trimmed while the remaining cells still hold
					// every world.
					int iconWidth = 88;
					int iconHeight = 19;
					int gridCols = 765 / (iconWidth + 1);
					int gridRows = 480 / (iconHeight + 1);
					int lastCols;
					int lastRows;
					// shrink the grid while it still holds every world
					do {
						lastCols = gridCols;
						lastRows = gridRows;
						if ((gridCols - 1) * gridRows >= -1275836147 * GameState.entryCount) {
							if (guard >= -1791008829) {
								return;
							}
							--gridCols;
						}
						if (gridCols * (gridRows - 1) >= GameState.entryCount * -1275836147) {
							if (guard >= -1791008829) {
								throw new IllegalStateException();
							}
							--gridRows;
						}
						if ((gridRows - 1) * gridCols >= -1275836147 * GameState.entryCount) {
							if (guard >= -1791008829) {
								throw new IllegalStateException();
							}
							--gridRows;
						}
					} while (lastCols != gridCols || gridRows != lastRows);
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					// Gaps are the leftover space spread over cols + 1 slots, capped at 5; with 2
					// columns (765 - 176) / 3 = 196 becomes 5.
					int spacingX = (765 - iconWidth * gridCols) / (gridCols + 1);
					if (spacingX > 5) {
						spacingX = 5;
					}
					int spacingY = (480 - gridRows * iconHeight) / (gridRows + 1);
					if (spacingY > 5) {
						if (guard >= -1791008829) {
							return;
						}
						spacingY = 5;
					}
					// Centres the grid; for 2 by 10 with 5-pixel gaps, startX = (765 - 176 - 5) /
					// 2 = 292 and startY = (480 - 190 - 45) / 2 = 122, then 23 is added below the
					// header.
					int startX = (765 - gridCols * iconWidth - spacingX * (gridCols - 1)) / 2;
					int startY = (480 - iconHeight * gridRows - (gridRows - 1) * spacingY) / 2;
					int yOffset = 23 + startY;
					int xOffset = startX;
					int colCounter = 0;
					// Worlds fill top to bottom: after gridRows entries, y returns to the top and
					// x moves one entry width plus a gap right.
					for (int serverIndex = 0; serverIndex < -1275836147 * GameState.entryCount; serverIndex++) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						ClientBootstrap entry = GameState.entries[serverIndex];
						boolean online = true;
						// The posY value is shown as text; -1 shows the offline label and values
						// above 1980 show the full label, and both cases make the entry not
						// hoverable.
						String title = Integer.toString(entry.posY * 1642696851);
						if (entry.posY * 1642696851 == -1) {
							if (guard >= -1791008829) {
								throw new IllegalStateException();
							}
							title = Clock.offlineLabel;
							online = false;
						} else if (1642696851 * entry.posY > 1980) {
							if (guard >= -1791008829) {
								throw new IllegalStateException();
							}
							title = Clock.fullLabel;
							online = false;
						}
						// highlight the entry under the mouse, otherwise draw it plain
						hoverCheck: {
							// Hover needs the mouse in [x, x + 88) by [y, y + 19) and an online
							// world; then the sprite is drawn blended at 128 and the block is
							// left, otherwise control falls through to the opaque draw.
							if (2004795535 * InputTracker.snapMoveX >= xOffset) {
								if (guard >= -1791008829) {
									return;
								}
								if (-18868483 * InputTracker.snapMoveY >= yOffset) {
									if (guard >= -1791008829) {
										throw new IllegalStateException();
									}
									if (2004795535 * InputTracker.snapMoveX < xOffset + iconWidth) {
										if (guard >= -1791008829) {
											throw new IllegalStateException();
										}
										if (InputTracker.snapMoveY * -18868483 < yOffset + iconHeight) {
											if (guard >= -1791008829) {
												throw new IllegalStateException();
											}
											if (online) {
												if (guard >= -1791008829) {
													throw new IllegalStateException();
												}
												// The index is stored scaled, in the same form that
												// the reset above uses.
												GameState.hoveredWorld = serverIndex * -1152945097;
												int spriteIndex;
												if (entry.active) {
													if (guard >= -1791008829) {
														return;
													}
													spriteIndex = 1;
												} else {
													spriteIndex = 0;
												}
												RenderUtil.sprites[spriteIndex].drawBlended(xOffset, yOffset, 128,
														16777215);
												break hoverCheck;
											}
										}
									}
								}
							}
							int spriteIndex;
							if (entry.active) {
								if (guard >= -1791008829) {
									throw new IllegalStateException();
								}
								spriteIndex = 1;
							} else {
								spriteIndex = 0;
							}
							RenderUtil.sprites[spriteIndex].drawOpaque(xOffset, yOffset);
						}
						if (null != GameState.flagSprites) {
							// Flag sprite index is offsetA (times -534355011), plus 8 for active
							// entries.
							GameState.flagSprites[(entry.active ? 8 : 0) + -534355011 * entry.offsetA]
									.draw(xOffset + 29, yOffset);
						}
						// The posX value is centred 15 pixels in and the status text 60 pixels in,
						// both at the entry's vertical middle plus 5.
						primaryRaster.drawCentered(Integer.toString(entry.posX * 575813359), xOffset + 15,
								yOffset + iconHeight / 2 + 5, 0, -1);
						secondaryRaster.drawCentered(title, xOffset + 60, yOffset
								+ iconHeight / 2 + 5, 268435455, -1);
						yOffset += iconHeight + spacingY;
						++colCounter;
						if (colCounter >= gridRows) {
							if (guard >= -1791008829) {
								return;
							}
							yOffset = startY + 23;
							xOffset += spacingX + iconWidth;
							colCounter = 0;
						}
					}
				}
				// If getting or drawing through the canvas Graphics fails, a repaint is requested
				// instead; the list path then returns without drawing the title screen.
				try {
					Graphics g = AppCanvas.canvas.getGraphics();
					EntityDef.spritePool.drawTo(g, 0, 0, 1576376090);
					g.dispose();
				} catch (Exception e) {
					AppCanvas.canvas.repaint();
				}
				return;
			}
			loadingBar: {
				// The loading bar shows only in game states 0 and 5.
				if (client.gameState * 70031595 != 0) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					if (client.gameState * 70031595 != 5) {
						break loadingBar;
					}
				}
				int loginOffset = 20;
				primaryRaster.drawCentered(Clock.loadingTitle, 382, 245 - loginOffset, 16777215, -1);
				int barY = 253 - loginOffset;
				// A 304 by 34 outline, a black inner frame, and a fill of loadingPercent * 3 out
				// of 300 pixels; 50 percent gives 150 filled and 150 black.
				DrawingUtils.drawRect(230, barY, 304, 34, 9179409);
				DrawingUtils.drawRect(231, barY + 1, 302, 32, 0);
				DrawingUtils.fillRect(232, barY
						+ 2, 661329155 * GameState.loadingPercent * 3, 30, 9179409);
				DrawingUtils.fillRect(232 + GameState.loadingPercent * 661329155 * 3, barY + 2,
						300 - 661329155 * GameState.loadingPercent * 3, 30, 0);
				primaryRaster.drawCentered(GameState.loadingText, 382, 276 - loginOffset, 16777215, -1);
			}
			// State 20 shows the three response lines and the stored credentials, with no caret.
			if (20 == client.gameState * 70031595) {
				GameState.titleBox.draw(382 - (GameState.titleBox.width / 2), 271 - (GameState.titleBox.height / 2));
				int textY = 211;
				primaryRaster.drawCentered(GameState.firstResponseLine, 382, textY, 16776960, 0);
				textY += 15;
				primaryRaster.drawCentered(GameState.secondResponseLine, 382, textY, 16776960, 0);
				textY += 15;
				primaryRaster.drawCentered(GameState.thirdResponseLine, 382, textY, 16776960, 0);
				textY += 15;
				textY += 10;
				primaryRaster.drawLeft(Clock.usernameLabel, 272, textY, 16777215, 0);
				short maxWidth = 200;
				String username = GameState.username;
				// Characters are cut from the end until the name fits in 200 pixels, so the start
				// of the name stays visible.
				while (primaryRaster.textWidth(username) > maxWidth) {
					username = username.substring(0, username.length() - 1);
					if (guard >= -1791008829) {
						return;
					}
				}
				primaryRaster.drawLeft(RasterBase.escapeTags(username), 312, textY, 16777215,
						0);
				textY += 15;
				primaryRaster.drawLeft(Clock.passwordLabel + ModelDef.toAsterisks(GameState.password, (byte) 0), 274,
						textY, 16777215, 0);
				textY += 15;
			}
			if (client.gameState * 70031595 == 10) {
				if (guard >= -1791008829) {
					throw new IllegalStateException();
				}
				// State 10 draws a panel chosen by loginIndex: 0 for two choice buttons, 2 for the
				// login form, and 3 for an information page; other values draw only the box.
				GameState.titleBox.draw(202, 171);
				if (0 == GameState.loginIndex * -69301989)
				{
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					int welcomeY = 251;
					primaryRaster.drawCentered(Clock.welcomeText, 382, welcomeY, 16776960, 0);
					welcomeY += 30;
					int loginCenterX = 302;
					int loginCenterY = 291;
					// Buttons are drawn at centre minus (73, 20), and the wrapped label fills a
					// 144 by 40 area at the same corner.
					GameState.titleButton.draw(loginCenterX - 73, loginCenterY - 20);
					primaryRaster.drawWrapped(Clock.firstButtonLabel, loginCenterX - 73, loginCenterY - 20, 144, 40,
							16777215, 0, 1, 1, 0);
					loginCenterX = 462;
					GameState.titleButton.draw(loginCenterX - 73, loginCenterY - 20);
					primaryRaster.drawWrapped(Clock.secondButtonLabel, loginCenterX - 73, loginCenterY - 20, 144, 40,
							16777215, 0, 1, 1, 0);
				} else if (GameState.loginIndex * -69301989 == 2) {
					if (guard >= -1791008829) {
						return;
					}
					int welcomeY = 211;
					primaryRaster.drawCentered(GameState.firstResponseLine, 382, welcomeY, 16776960, 0);
					welcomeY += 15;
					primaryRaster.drawCentered(GameState.secondResponseLine, 382, welcomeY, 16776960, 0);
					welcomeY += 15;
					primaryRaster.drawCentered(GameState.thirdResponseLine, 382, welcomeY, 16776960, 0);
					welcomeY += 15;
					welcomeY += 10;
					primaryRaster.drawLeft(Clock.usernameLabel, 272, welcomeY, 16777215, 0);
					short maxDisplayWidth = 200;
					String displayCenterX = GameState.username;
					while (primaryRaster.textWidth(displayCenterX) > maxDisplayWidth) {
						// Unlike state 20, the form trims from the front, so the most recently
						// typed characters stay visible while typing.
						displayCenterX = displayCenterX.substring(1);
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
					}
					String usernameDisplay = RasterBase.escapeTags(displayCenterX);
					int showCaretUsername;
					// loginFocus read value 0 is the username field and 1 the password field; only
					// the focused field gets a caret.
					if (0 == -250799971 * GameState.loginFocus) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						showCaretUsername = 1;
					} else {
						showCaretUsername = 0;
					}
					int showBlinkingUsername;
					// The caret shows for 20 cycles out of every 40, giving a blink.
					if (client.cycle * -1852805527 % 40 < 20)
					{
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						showBlinkingUsername = 1;
					} else {
						showBlinkingUsername = 0;
					}
					// Bitwise AND of the two 0-or-1 flags is non-zero only when the field is
					// focused and in the visible half of the blink.
					if ((showCaretUsername & showBlinkingUsername) != 0) {
						usernameDisplay = (new StringBuilder()).append(usernameDisplay)
								.append(TextFormat.colTag(16776960)).append(TextFormat.pipe).toString();
					}
					primaryRaster.drawLeft(usernameDisplay, 312, welcomeY, 16777215, 0);
					welcomeY += 15;
					String passwordDisplay = (new StringBuilder()).append(Clock.passwordLabel)
							.append(ModelDef.toAsterisks(GameState.password, (byte) 0)).toString();
					int showCaretPassword;
					if (1 == -250799971 * GameState.loginFocus)
					{
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						showCaretPassword = 1;
					} else {
						showCaretPassword = 0;
					}
					int showBlinkingPassword;
					if (client.cycle * -1852805527 % 40 < 20)
					{
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						showBlinkingPassword = 1;
					} else {
						showBlinkingPassword = 0;
					}
					if ((showCaretPassword & showBlinkingPassword) != 0) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						passwordDisplay = (new StringBuilder()).append(passwordDisplay)
								.append(TextFormat.colTag(16776960)).append(TextFormat.pipe).toString();
					}
					primaryRaster.drawLeft(passwordDisplay, 274, welcomeY, 16777215, 0);
					welcomeY += 15;
					int execCenterX = 302;
					int execCenterY = 321;
					GameState.titleButton.draw(execCenterX - 73, execCenterY - 20);
					primaryRaster.drawCentered(Clock.confirmLabel, execCenterX, 5 + execCenterY, 16777215, 0);
					execCenterX = 462;
					GameState.titleButton.draw(execCenterX - 73, execCenterY - 20);
					primaryRaster.drawCentered(Clock.cancelLabel, execCenterX, 5 + execCenterY, 16777215, 0);
				} else if (3 == -69301989 * GameState.loginIndex) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					primaryRaster.drawCentered(Clock.infoTitle, 382, 211, 16776960, 0);
					int statusY = 236;
					primaryRaster.drawCentered(Clock.firstInfoLine, 382, statusY, 16777215, 0);
					statusY += 15;
					primaryRaster.drawCentered(Clock.secondInfoLine, 382, statusY, 16777215, 0);
					statusY += 15;
					primaryRaster.drawCentered(Clock.thirdInfoLine, 382, statusY, 16777215, 0);
					statusY += 15;
					primaryRaster.drawCentered(Clock.fourthInfoLine, 382, statusY, 16777215, 0);
					statusY += 15;
					int statusCenterX = 382;
					int statusCenterY = 321;
					GameState.titleButton.draw(statusCenterX - 73, statusCenterY - 20);
					primaryRaster.drawCentered(Clock.cancelLabel, statusCenterX, 5 + statusCenterY, 16777215, 0);
				}
			}
			// advance the flame animation by the ticks that have passed
			if (-1296828807 * GameState.pendingFlameTicks > 0) {
				if (guard >= -1791008829) {
					return;
				}
				// Each pending tick scrolls the 128-wide, 256-row flameBuffer up by one row, so
				// layerCount rows are scrolled in this frame.
				int layerCount = -1296828807 * GameState.pendingFlameTicks;
				int layerHeight = 256;
				GameState.flameOffset += -2053224832 * layerCount;
				// When the offset passes the length of sizes it wraps, and one of 12 rune sets
				// chosen at random is blended into the cooling values.
				if (-1839536571 * GameState.flameOffset > ResourceIndex.sizes.length) {
					GameState.flameOffset -= ResourceIndex.sizes.length * -49595251;
					int cloudLayer = (int) (Math.random() * 12.0);
					ChunkStreamReader.blendHeights(GameState.runes[cloudLayer], -760934612);
				}
				int sampleIndex = 0;
				int layerBaseOffset = 128 * layerCount;
				int shiftedPixels = (layerHeight - layerCount) * 128;
				// Moves each remaining row up by layerCount and subtracts a cooling sample scaled
				// by layerCount / 6, clamped at 0. The mask wraps the sample index only if
				// sizes.length is a power of two.
				for (int i = 0; i < shiftedPixels; i++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					int pixel = GameState.flameBuffer[sampleIndex + layerBaseOffset]
							- ResourceIndex.sizes[GameState.flameOffset * -1839536571 + sampleIndex
									& ResourceIndex.sizes.length - 1] * layerCount / 6;
					if (pixel < 0) {
						pixel = 0;
					}
					GameState.flameBuffer[sampleIndex++] = pixel;
				}
				// New bottom rows: columns 11..117 are each lit to 255 with a 50 percent chance,
				// and columns 0..10 and 118..127 are always 0, which keeps the flame off the
				// edges.
				for (int row = layerHeight - layerCount; row < layerHeight; row++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					int rowOffset = row * 128;
					for (int col = 0; col < 128; col++) {
						if ((int) (Math.random() * 100.0) < 50) {
							if (guard >= -1791008829) {
								throw new IllegalStateException();
							}
							if (col > 10) {
								if (guard >= -1791008829) {
									throw new IllegalStateException();
								}
								if (col < 118) {
									if (guard >= -1791008829) {
										return;
									}
									GameState.flameBuffer[col + rowOffset] = 255;
									continue;
								}
							}
						}
						GameState.flameBuffer[col + rowOffset] = 0;
					}
				}
				// Both fades count down by layerCount ticks, scaled in the same stored form as the
				// counters.
				if (-1204708047 * GameState.firstFlameFade > 0)
				{
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					GameState.firstFlameFade -= layerCount * 936013636;
				}
				if (-326306261 * GameState.secondFlameFade > 0) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					GameState.secondFlameFade -= layerCount * 762864140;
				}
				// A new flash can start only when neither fade is running; the roll spans 2000 /
				// layerCount values, so with layerCount 2 each fade has a 1 in 1000 chance per
				// frame.
				if (-1204708047 * GameState.firstFlameFade == 0 && 0 == -326306261 * GameState.secondFlameFade) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					int flashRoll = (int) (Math.random() * (double) (2000 / layerCount));
					if (flashRoll == 0) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						GameState.firstFlameFade = -898677760;
					}
					if (1 == flashRoll) {
						if (guard >= -1791008829) {
							return;
						}
						GameState.secondFlameFade = 2019691520;
					}
				}
				// flameOffsets scroll in step with the buffer rows, so each row keeps its sway as
				// it rises.
				for (int shift = 0; shift < layerHeight - layerCount; shift++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					GameState.flameOffsets[shift] = GameState.flameOffsets[layerCount + shift];
				}
				for (int fill = layerHeight - layerCount; fill < layerHeight; fill++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					// New sway is a sum of three sines of the wave phase with amplitudes 16, 14
					// and 12, so its magnitude stays within 42.
					GameState.flameOffsets[fill] = (int) (Math.sin((double) (-9482993 * GameState.wavePhase) / 14.0)
							* 16.0
							+ Math.sin((double) (GameState.wavePhase * -9482993) / 15.0) * 14.0
							+ Math.sin((double) (GameState.wavePhase * -9482993) / 16.0) * 12.0);
					GameState.wavePhase -= 6946321;
				}
				GameState.sparkCount += layerCount * -1197217371;
				// With one pending tick, (1 + cycle parity) / 2 alternates between 0 and 1, so
				// blur and sparks run on every other frame, and sparkCount keeps accumulating
				// until they do.
				int kernelRadius = (layerCount + (client.cycle * -1852805527 & 1)) / 2;
				if (kernelRadius > 0) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					for (int i = 0; i < 1171499412 * GameState.sparkCount; i++) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						// Sparks land at x 2..125 in the lower half, rows 128..255, at value 192.
						int px = (int) (Math.random() * 124.0) + 2;
						int py = (int) (Math.random() * 128.0) + 128;
						GameState.flameBuffer[(py << 7) + px] = 192;
					}
					GameState.sparkCount = 0;
					// box blur: horizontal pass into the blur buffer, then vertical pass back
					for (int row = 0; row < layerHeight; row++) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						// Sliding box sum: each step adds the sample entering the window and drops
						// the one leaving, and the total is always divided by the full width 2r +
						// 1, so values near the edges come out darker.
						int boxSum = 0;
						int rowStart = 128 * row;
						for (int horizontal = -kernelRadius; horizontal < 128; horizontal++) {
							if (guard >= -1791008829) {
								return;
							}
							if (horizontal + kernelRadius < 128) {
								boxSum += GameState.flameBuffer[rowStart + horizontal + kernelRadius];
							}
							if (horizontal - (kernelRadius + 1) >= 0) {
								boxSum -= GameState.flameBuffer[horizontal + rowStart
										- (1 + kernelRadius)];
							}
							if (horizontal >= 0) {
								if (guard >= -1791008829) {
									throw new IllegalStateException();
								}
								CameraZoom.blurBuffer[horizontal + rowStart] = boxSum / (1 + 2 * kernelRadius);
							}
						}
					}

					for (int col = 0; col < 128; col++) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						int boxSum = 0;
						for (int vertical = -kernelRadius; vertical < layerHeight; vertical++) {
							if (guard >= -1791008829) {
								return;
							}
							int verticalBase = vertical * 128;
							if (vertical + kernelRadius < layerHeight) {
								// Same sliding sum down each column, reading the horizontal result
								// from blurBuffer and writing back into flameBuffer.
								boxSum += CameraZoom.blurBuffer[verticalBase + col + kernelRadius * 128];
							}
							if (vertical - (1 + kernelRadius) >= 0) {
								if (guard >= -1791008829) {
									throw new IllegalStateException();
								}
								boxSum -= CameraZoom.blurBuffer[col + verticalBase - 128 * (1 + kernelRadius)];
							}
							if (vertical >= 0) {
								if (guard >= -1791008829) {
									throw new IllegalStateException();
								}
								GameState.flameBuffer[col + verticalBase] = boxSum / (2 * kernelRadius + 1);
							}
						}
					}
				}
				// Cleared so the same ticks are not applied again on the next frame.
				GameState.pendingFlameTicks = 0;
			}
			int gradientHeight = 256;
			// Fade read above 768 blends the base colorTable toward indexTable with weight 1024 -
			// fade; between 256 and 768 it holds indexTable; at 256 or less it blends back with
			// weight 256 - fade. The second fade does the same with ChannelSound.gradient.
			if (-1204708047 * GameState.firstFlameFade > 0) {
				if (guard >= -1791008829) {
					return;
				}
				for (int i = 0; i < gradientHeight; i++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					if (-1204708047 * GameState.firstFlameFade > 768) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						ClientBootstrap.entityIds[i] = SlotCache.blendPixels(HuffmanCodec.colorTable[i],
								DefinitionLoader.indexTable[i], 1024 - GameState.firstFlameFade * -1204708047,
								-1528686065);
					} else if (GameState.firstFlameFade * -1204708047 > 256) {
						if (guard >= -1791008829) {
							return;
						}
						ClientBootstrap.entityIds[i] = DefinitionLoader.indexTable[i];
					} else {
						ClientBootstrap.entityIds[i] = SlotCache.blendPixels(DefinitionLoader.indexTable[i],
								HuffmanCodec.colorTable[i], 256 - -1204708047 * GameState.firstFlameFade,
								-1638288981);
					}
				}
			} else if (-326306261 * GameState.secondFlameFade > 0) {
				if (guard >= -1791008829) {
					throw new IllegalStateException();
				}
				for (int i = 0; i < gradientHeight; i++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					if (GameState.secondFlameFade * -326306261 > 768) {
						ClientBootstrap.entityIds[i] = SlotCache.blendPixels(HuffmanCodec.colorTable[i],
								ChannelSound.gradient[i], 1024 - GameState.secondFlameFade * -326306261,
								-1580952205);
					} else if (-326306261 * GameState.secondFlameFade > 256) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						ClientBootstrap.entityIds[i] = ChannelSound.gradient[i];
					} else {
						ClientBootstrap.entityIds[i] = SlotCache.blendPixels(ChannelSound.gradient[i],
								HuffmanCodec.colorTable[i], 256 - GameState.secondFlameFade * -326306261, 30342016);
					}
				}
			} else {
				// With no fade running, the palette is the base colorTable.
				for (int i = 0; i < gradientHeight; i++) {
					ClientBootstrap.entityIds[i] = HuffmanCodec.colorTable[i];
				}
			}
			DrawingUtils.setClip(0, 9, 128, 7 + gradientHeight);
			GameState.titleImage.drawOpaque(0, 0);
			DrawingUtils.resetClip();
			int leftColIdx = 0;
			// 6885 equals 9 * 765, column 0 of row 9 in the 765-wide pixel array, which matches
			// the clip top.
			int leftFbIdx = 6885;
			// alpha-blend the left flame column onto the frame buffer
			for (int row = 1; row < gradientHeight - 1; row++) {
				// Sway is scaled by (256 - row) / 256, so it fades toward the bottom; the left
				// column is also offset by 22 and clamped at 0.
				int shearX = 22 + (gradientHeight - row) * GameState.flameOffsets[row] / gradientHeight;
				if (shearX < 0) {
					shearX = 0;
				}
				leftColIdx += shearX;
				// Each row reads 128 - shearX samples and writes that many pixels; the index steps
				// below make the source advance 128 and the frame advance 765 per row.
				for (int col = shearX; col < 128; col++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					int sampleValue = GameState.flameBuffer[leftColIdx++];
					if (0 != sampleValue) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						int blend = sampleValue;
						int invBlend = 256 - sampleValue;
						int colorRef = ClientBootstrap.entityIds[sampleValue];
						int existingPixel = EntityDef.spritePool.pixels[leftFbIdx];
						// Red and blue are blended together under the 0xFF00FF mask and green
						// alone under 0xFF00, each weighted by sample / 256; the shift applies to
						// the sum of both masked parts.
						EntityDef.spritePool.pixels[leftFbIdx++] = ((existingPixel & 0xFF00FF) * invBlend
								+ (colorRef & 0xFF00FF) * blend & -16711936)
								+ ((existingPixel & 0xFF00) * invBlend + (colorRef & 0xFF00) * blend
										& 16711680) >> 8;
					} else {
						++leftFbIdx;
					}
				}
				leftFbIdx += 765 + shearX - 128;
			}
			DrawingUtils.setClip(637, 9, 765, 7 + gradientHeight);
			ResourceEntry.loader.drawOpaque(382, 0);
			DrawingUtils.resetClip();
			int rightColIdx = 0;
			// 7546 is 6885 + 661, row 9 at column 661 of the 765-wide array, the start of the
			// right flame area.
			int rightFbIdx = 7546;
			// alpha-blend the right flame column onto the frame buffer
			for (int row = 1; row < gradientHeight - 1; row++) {
				// The right column has no fixed offset; it draws 103 - shearX pixels starting
				// shearX pixels to the right.
				int shearX = (gradientHeight - row) * GameState.flameOffsets[row] / gradientHeight;
				int drawWidth = 103 - shearX;
				int fbIdx = rightFbIdx + shearX;
				for (int col = 0; col < drawWidth; col++) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					int sampleValue = GameState.flameBuffer[rightColIdx++];
					if (0 != sampleValue) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						int blend = sampleValue;
						int invBlend = 256 - sampleValue;
						int colorRef = ClientBootstrap.entityIds[sampleValue];
						int existingPixel = EntityDef.spritePool.pixels[fbIdx];
						EntityDef.spritePool.pixels[fbIdx++] = ((existingPixel & 0xFF00) * invBlend
								+ (colorRef & 0xFF00) * blend & 16711680)
								+ ((existingPixel & 0xFF00FF) * invBlend + (colorRef & 0xFF00FF) * blend
										& -16711936) >> 8;
					} else {
						++fbIdx;
					}
				}
				// Skips the unused tail of the 128-sample source row, and the frame index moves to
				// the same start column on the next row.
				rightColIdx += 128 - drawWidth;
				rightFbIdx = fbIdx + (765 - drawWidth - shearX);
			}
			// Mute toggle icon: index 1 when toggleOn is set, otherwise 0.
			GameState.titleMute[GameState.toggleOn ? 1 : 0].draw(725, 463);
			if (70031595 * client.gameState > 5) {
				if (guard >= -1791008829) {
					throw new IllegalStateException();
				}
				if (client.language * -515771763 == 0) {
					if (guard >= -1791008829) {
						throw new IllegalStateException();
					}
					// The world button sprite is loaded on the first frame it is needed and drawn
					// from the next frame on.
					if (null != ModelLoader.modelSource) {
						if (guard >= -1791008829) {
							throw new IllegalStateException();
						}
						int barX = 5;
						int barY = 463;
						int barW = 100;
						int barH = 35;
						ModelLoader.modelSource.draw(barX, barY);
						// Label with worldId (times -364486209), centred in the 100 by 35 button;
						// the hint below depends on whether SceneLoader.instance exists.
						primaryRaster.drawCentered(Clock.worldLabel + " " + -364486209 * client.worldId,
								barX + barW / 2, barY + barH / 2 - 2, 16777215, 0);
						String saveText;
						if (SceneLoader.instance != null) {
							if (guard >= -1791008829) {
								return;
							}
							saveText = Clock.activeHint;
						} else {
							saveText = Clock.inactiveHint;
						}
						secondaryRaster.drawCentered(saveText, barX + barW / 2, barY + barH / 2 + 12, 16777215, 0);
					} else {
						ModelLoader.modelSource = LoaderUtils.loadSpriteInfo(WindowSupport.sharedState, "sl_button",
								"", 1458171346);
					}
				}
			}
			try {
				// Same blit as the world-list path, falling back to a repaint request if drawing
				// fails.
				Graphics g = AppCanvas.canvas.getGraphics();
				EntityDef.spritePool.drawTo(g, 0, 0, -817350181);
				g.dispose();
			} catch (Exception e) {
				AppCanvas.canvas.repaint();
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e,
					(new StringBuilder()).append("v.k(").append(')').toString());
		}
	}

	/**
	 * Another refresh pass over all emitters with definitions, passing guard byte -100.
	 */
	static void updateAllEntities() {
		for (SceneEntity entity = (SceneEntity) instances.takeFirst(); entity != null; entity = (SceneEntity) instances
				.cursorForward()) {
			if (entity.definition != null) {
				entity.refreshDefinition((byte) -100);
			}
		}

	}

}
