/*
 * Models a projectile that flies from a start point to a target along a parabolic arc, and also
 * holds several static client helpers. The constructor stores the launch settings and looks up an
 * optional animation. A trajectory method then sets the launch point, the horizontal velocities
 * and a constant vertical acceleration. The step methods (moveAlong, move, step) advance position,
 * yaw, pitch and the animation frame, and the model methods build the current frame tilted by
 * pitch. The first step sets started, so later trajectory calls re-aim from the current position
 * and keep the current vertical velocity. The static helpers approach scene objects, turn mobs
 * toward targets, send menu-action packets, open random.dat, queue resource requests, count
 * pending requests and clear caches.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class Actor2 extends Widget {

	/**
	 * Stores every argument in its field and clears the motion state. The animation comes from the
	 * model definition's animation index: an index of -1 leaves path null, and the step methods
	 * then skip frame advancing.
	 */
	Actor2(int key, int group, int originX, int originY, int originHeight, int variantId, int durationTicks, int angle, int velocity, int size, int frames) {
		try {
			started = false;
			waypointIndex = 0;
			timeAccumulator = 0;
			modelKey = 1937563623 * key;
			groupId = 2129874231 * group;
			startX = 1850042023 * originX;
			startY = -1633521531 * originY;
			startHeight = 6955325 * originHeight;
			variant = -353565639 * variantId;
			duration = 242576003 * durationTicks;
			pitchAngle = -488371583 * angle;
			speed = 1897665437 * velocity;
			sizeFlag = -607600355 * size;
			frameCount = -1319132539 * frames;
			started = false;
			int animationId = ModelDefinition.getDefinition(427148247 * modelKey).animationIndex * -240018951;
			if (-1 != animationId)
				path = client.getAnimation(animationId, -628954054);
			else {
				path = null;
			}
		} catch (RuntimeException runtimeexception) {
			// Any runtime failure is passed to ResourceIndex.wrapException with a short method
			// label, and whatever that returns is thrown.
			throw ResourceIndex.wrapException(runtimeexception, "s.<init>(" + ')');
		}
	}

	/**
	 * Stays false until the first step. While false, each trajectory method recomputes the launch
	 * point from the start fields and derives the starting vertical velocity from pitchAngle.
	 * After that, re-aiming keeps the current position and zVelocity.
	 */
	boolean started;

	@Override
	protected final Model getModel(int guard) {
		try {
			Model model = ModelDefinition.getDefinition(modelKey * 427148247).buildModel(2141622337 * waypointIndex, (byte) 14);
			if (model == null) {
				if (guard <= -290545271)
					throw new IllegalStateException();
				return null;
			}
			model.rotate(1524193967 * pitch);
			return model;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.p(" + ')');
		}
	}

	int sizeFlag;

	/**
	 * Looks up the scene object at (variant, y) tagged by x and asks the path finder for a route
	 * to it. A config of -1 means no such object, and the method returns false. Otherwise it
	 * records the press point as the destination, resets moveStep and returns true.
	 */
	static final boolean tryWalk(int variant, int y, int x, byte dummy) {
		try {
			// Bits 14 and up of x, masked to 15 bits, select the object definition record. For
			// example, x = (5 << 14) | 3 gives record 5.
			int height = x >> 14 & 0x7fff;
			int tileFlags = WorldScene.sceneRenderer.getObjectConfig(AsyncLoader.instanceCount * 2108245957, variant, y, x);
			if (-1 == tileFlags) {
				if (dummy == -1)
					throw new IllegalStateException();
				return false;
			}
			// The low 5 bits give the object type and bits 6-7 give the rotation. For example,
			// flags 74 give type 74 & 31 = 10 and rotation (74 >> 6) & 3 = 1.
			int objectType = tileFlags & 0x1f;
			int rotation = tileFlags >> 6 & 3;
			walk: {
				// Types 10, 11 and 22 fall through to the footprint route below; every other type
				// is routed by type and rotation.
				if (objectType != 10) {
					if (dummy == -1)
						throw new IllegalStateException();
					if (11 != objectType) {
						if (dummy == -1)
							throw new IllegalStateException();
						if (objectType != 22) {
							// walls and other objects are approached by type and rotation
							MapPathFinder.findPath(Game.fileStore.pathX[0], Game.fileStore.pathY[0], variant, y, true, objectType + 1, rotation, 0, 0, 0, 2, 1924355030);
							break walk;
						}
						if (dummy == -1)
							throw new IllegalStateException();
					}
				}
				// sized objects are approached by their rotated footprint
				AppCanvas landscapetype = SoundMixer.loadRecord(height, (byte) -116);
				int sizeX;
				int sizeY;
				// Rotations 1 and 3 turn the object a quarter turn, so its width and length swap;
				// rotations 0 and 2 keep them.
				if (rotation != 0) {
					if (dummy == -1)
						throw new IllegalStateException();
					if (rotation != 2) {
						sizeX = landscapetype.sizeY * 534565237;
						sizeY = landscapetype.sizeX * -1086063037;
					} else {
						sizeX = landscapetype.sizeX * -1086063037;
						sizeY = landscapetype.sizeY * 534565237;
					}
				} else {
					sizeX = landscapetype.sizeX * -1086063037;
					sizeY = landscapetype.sizeY * 534565237;
				}
				int accessMask = 585424909 * landscapetype.accessMask;
				if (0 != rotation) {
					if (dummy == -1)
						throw new IllegalStateException();
					// Rotates the 4-bit access mask left by the rotation, with the top bits
					// wrapping to the bottom. For example, mask 8 with rotation 1 gives (16 & 15)
					// + (8 >> 3) = 1, and mask 1 gives 2 + 0 = 2.
					accessMask = (accessMask << rotation & 0xf) + (accessMask >> 4 - rotation);
				}
				MapPathFinder.findPath(Game.fileStore.pathX[0], Game.fileStore.pathY[0], variant, y, true, 0, 0, sizeX, sizeY, accessMask, 2, 1822582230);
			}
			// Both branches lead here. The destination becomes the snapped press point, and the
			// step counter restarts from zero.
			client.destX = 1872549719 * InputTracker.snapPressX;
			client.destY = -1421600435 * InputTracker.snapPressY;
			client.clickTime = 804029862;
			client.moveStep = 0;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.ah(" + ')');
		}
	}

	/**
	 * Aims the projectile so that it reaches the target point and height when its duration ends,
	 * with lookAhead ticks already elapsed.
	 */
	final void planTrajectory(int targetX, int targetY, int targetHeight, int lookAhead, int dummy) {
		try {
			if (!started) {
				// launch point lies at the given offset from the start toward the target
				double deltaX = targetX - startX * 1602085143;
				// The launch point sits speed units along the line from the start toward the
				// target. For example, start (0,0), target (300,400) and speed 50 give distance
				// 500 and launch point (30,40).
				double deltaY = targetY - 555747405 * startY;
				double distance = Math.sqrt(deltaY * deltaY + deltaX * deltaX);
				x = speed * 1598687925 * deltaX / distance + startX * 1602085143;
				y = speed * 1598687925 * deltaY / distance + startY * 555747405;
				height = startHeight * -417284587;
			}
			// Ticks still to fly. For example, duration 30 with lookAhead 10 leaves 21.
			double remainingTime = 1 + duration * 765572139 - lookAhead;
			// The horizontal velocity stays constant, so the target is reached in exactly
			// remainingTime ticks.
			xVelocity = (targetX - x) / remainingTime;
			yVelocity = (targetY - y) / remainingTime;
			horizontalSpeed = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
			// The starting vertical velocity is minus the horizontal speed times the launch slope.
			// An angle of 32 units is about 0.785 rad, whose tangent is 1, so zVelocity =
			// -horizontalSpeed.
			if (!started)
				zVelocity = -horizontalSpeed * Math.tan(pitchAngle * 1542075777 * 0.02454369);
			// constant acceleration that lands the arc at the target height
			acceleration = (targetHeight - height - remainingTime * zVelocity) * 2.0 / (remainingTime * remainingTime);
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.x(" + ')');
		}
	}

	/**
	 * Advances the flight by ticks, then refreshes yaw, pitch and the animation frame. Height uses
	 * constant-acceleration motion over the whole step, so one call of n ticks lands at the same
	 * height as n calls of one tick.
	 */
	final void moveAlong(int ticks, byte dummy) {
		try {
			started = true;
			x += xVelocity * ticks;
			y += ticks * yVelocity;
			height += ticks * zVelocity + 0.5 * acceleration * ticks * ticks;
			zVelocity += ticks * acceleration;
			// atan2 radians times 325.949 give 2048-unit angles. A half turn (1024) is added and
			// the result wrapped to 0..2047. For example, xVelocity 0 and a positive yVelocity
			// give yaw 1024.
			yaw = ((int) (Math.atan2(xVelocity, yVelocity) * 325.949) + 1024 & 2047) * 235949755;
			// Pitch follows the current climb angle, the vertical velocity against the constant
			// horizontal speed, wrapped to 0..2047.
			pitch = ((int) (Math.atan2(zVelocity, horizontalSpeed) * 325.949) & 2047) * 269761615;
			if (path != null && dummy < 1) {
				timeAccumulator += -553858587 * ticks;
				// Spends accumulated ticks on frames: each frame whose delay is exceeded moves the
				// index on by one. Past the last frame the index steps back by loopLength, and an
				// out-of-range result restarts at frame 0. For example, 4 frames and loopLength 2
				// go from index 4 back to 2.
				while (timeAccumulator * 341265389 > path.frameDelays[2141622337 * waypointIndex]) {
					timeAccumulator -= -553858587 * path.frameDelays[2141622337 * waypointIndex];
					waypointIndex += 714964929;
					if (2141622337 * waypointIndex >= path.frames.length) {
						waypointIndex -= -575925779 * path.loopLength;
						if (waypointIndex * 2141622337 < 0 || waypointIndex * 2141622337 >= path.frames.length) {
							if (dummy >= 1)
								throw new IllegalStateException();
							waypointIndex = 0;
						}
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.k(" + ')');
		}
	}

	/**
	 * Sets the launch point before the start, then the velocities for the ticks left after
	 * travelTime, the starting vertical velocity before the start, and the acceleration that meets
	 * targetHeight. The steps follow planTrajectory.
	 */
	final void setTrajectory(int targetX, int targetY, int targetHeight, int travelTime) {
		if (!started) {
			double t = targetX - 1602085143 * startX;
			double deltaY = targetY - 555747405 * startY;
			double distance = Math.sqrt(deltaY * deltaY + t * t);
			x = speed * 1598687925 * t / distance + startX * 1602085143;
			y = speed * 1598687925 * deltaY / distance + 555747405 * startY;
			height = startHeight * -417284587;
		}
		double remainingTime = 1 + duration * 765572139 - travelTime;
		xVelocity = (targetX - x) / remainingTime;
		yVelocity = (targetY - y) / remainingTime;
		horizontalSpeed = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
		if (!started)
			zVelocity = -horizontalSpeed * Math.tan(pitchAngle * 1542075777 * 0.02454369);
		acceleration = (targetHeight - height - remainingTime * zVelocity) * 2.0 / (remainingTime * remainingTime);
	}

	static final int MAX_LEVEL = 51;

	@Override
	protected final Model buildModel() {
		// Builds the definition's model from a frame derived from waypointIndex and tilts it by
		// pitch. Null means the model is not ready.
		Model model = ModelDefinition.getDefinition(modelKey * 427148247).buildModel(-159783950 * waypointIndex, (byte) -28);
		if (model == null)
			return null;
		model.rotate(1524193967 * pitch);
		return model;
	}

	/**
	 * Heading in 2048-unit angles, set by the step methods from the horizontal velocity.
	 */
	int yaw;

	/**
	 * Current height, moved by zVelocity and acceleration on each step.
	 */
	double height;

	double x;

	double y;

	double acceleration;

	int groupId;

	public static final int DEFAULT_SIZE = 247;

	static final int STEP_MASK = 14;

	/**
	 * Optional animation driving the frame index; null when the definition has none.
	 */
	Animation path;

	double yVelocity;

	@Override
	protected final Model createModel() {
		// Same pattern as getModel: current frame, tilted by pitch, or null when not ready.
		Model model = ModelDefinition.getDefinition(427148247 * modelKey).buildModel(2141622337 * waypointIndex, (byte) 48);
		if (model == null)
			return null;
		model.rotate(1524193967 * pitch);
		return model;
	}

	@Override
	protected final Model loadModel() {
		// Builds from a frame derived from waypointIndex, tilts the model and returns null when
		// none is available.
		Model model = ModelDefinition.getDefinition(modelKey * 427148247).buildModel(1292387592 * waypointIndex, (byte) -33);
		if (model == null)
			return null;
		model.rotate(677525698 * pitch);
		return model;
	}

	/**
	 * Drops the shared coordinate, height, palette and pixel arrays by setting each static
	 * reference to null.
	 */
	public static void clearCaches(int i) {
		try {
			ModelLoader2.xCoords = null;
			ModelLoader2.yCoords = null;
			ModelLoader2.zCoords = null;
			ScriptRunner.spriteHeights = null;
			ModelLoader2.palette = null;
			ModelLoader2.pixelData = (byte[][]) null;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.s(" + ')');
		}
	}

	double xVelocity;

	int frameCount;

	/**
	 * Sets the launch point, velocities and acceleration toward the target with travelTime ticks
	 * already elapsed, the same structure as planTrajectory.
	 */
	final void resetTrajectory(int targetX, int targetY, int targetHeight, int travelTime) {
		if (!started) {
			double t = targetX - 1602085143 * startX;
			double deltaY = targetY - 555747405 * startY;
			double distance = Math.sqrt(deltaY * deltaY + t * t);
			x = speed * -1103459508 * t / distance + startX * -1860895078;
			y = speed * -827971823 * deltaY / distance + startY * -485187952;
			height = startHeight * 593857911;
		}
		double remainingTime = 1 + duration * 765572139 - travelTime;
		xVelocity = (targetX - x) / remainingTime;
		yVelocity = (targetY - y) / remainingTime;
		horizontalSpeed = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
		if (!started)
			zVelocity = -horizontalSpeed * Math.tan(pitchAngle * 1587713958 * 0.02454369);
		acceleration = (targetHeight - height - remainingTime * zVelocity) * 2.0 / (remainingTime * remainingTime);
	}

	/**
	 * Advances position, yaw, pitch and the animation frame by ticks in the same way as moveAlong.
	 */
	final void move(int ticks) {
		started = true;
		x += xVelocity * ticks;
		y += ticks * yVelocity;
		height += ticks * zVelocity + 0.5 * acceleration * ticks * ticks;
		zVelocity += ticks * acceleration;
		yaw = ((int) (Math.atan2(xVelocity, yVelocity) * 325.949) + 1024 & 2047) * 235949755;
		pitch = ((int) (Math.atan2(zVelocity, horizontalSpeed) * 325.949) & 2047) * 269761615;
		if (path != null) {
			timeAccumulator += -553858587 * ticks;
			while (timeAccumulator * 341265389 > path.frameDelays[2141622337 * waypointIndex]) {
				timeAccumulator -= -553858587 * path.frameDelays[2141622337 * waypointIndex];
				waypointIndex += 714964929;
				if (2141622337 * waypointIndex >= path.frames.length) {
					waypointIndex -= -575925779 * path.loopLength;
					if (waypointIndex * 2141622337 < 0 || waypointIndex * 2141622337 >= path.frames.length)
						waypointIndex = 0;
				}
			}
		}
	}

	int modelKey;

	int startX;

	int startHeight;

	int variant;

	/**
	 * Builds a sort key in which a letter and its case variants sit together, with case as the
	 * lowest bit. For example, 'a' (97) gives 97·16 = 1552 and 'A' gives 1553. Title-case
	 * characters are folded like upper case.
	 */
	public static int caseFoldKey(char c, int i, int guard) {
		try {
			int key = c << 4;
			if (!Character.isUpperCase(c)) {
				if (guard <= -722669836)
					throw new IllegalStateException();
				if (!Character.isTitleCase(c)) {
					return key;
				}
				if (guard <= -722669836)
					throw new IllegalStateException();
			}
			key = (Character.toLowerCase(c) << 4) + 1;
			return key;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.k(" + ')');
		}
	}

	/**
	 * Length of the horizontal velocity, kept fixed between aimings so that pitch reflects only
	 * the vertical change.
	 */
	double horizontalSpeed;

	int speed;
	/** The launch slope (256 units per turn). */
	int pitchAngle;

	/**
	 * Re-aims toward the target with travelTime ticks elapsed; the launch point and starting
	 * vertical velocity are set only before the first step.
	 */
	final void aimTrajectory(int targetX, int targetY, int targetHeight, int travelTime) {
		if (!started) {
			double t = targetX - 1602085143 * startX;
			double deltaY = targetY - 555747405 * startY;
			double distance = Math.sqrt(deltaY * deltaY + t * t);
			x = speed * 1598687925 * t / distance + startX * 1602085143;
			y = speed * 1598687925 * deltaY / distance + 555747405 * startY;
			height = startHeight * -417284587;
		}
		double remainingTime = 1 + duration * 765572139 - travelTime;
		xVelocity = (targetX - x) / remainingTime;
		yVelocity = (targetY - y) / remainingTime;
		horizontalSpeed = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
		if (!started)
			zVelocity = -horizontalSpeed * Math.tan(pitchAngle * 1542075777 * 0.02454369);
		acceleration = (targetHeight - height - remainingTime * zVelocity) * 2.0 / (remainingTime * remainingTime);
	}

	/**
	 * Re-aims toward the target point and height for the ticks left after travelTime. The launch
	 * point and vertical start are set only while not started.
	 */
	final void adjustTrajectory(int targetX, int targetY, int targetHeight, int travelTime) {
		if (!started) {
			double deltaX = targetX - -1129029854 * startX;
			double deltaY = targetY - 555747405 * startY;
			double distance = Math.sqrt(deltaY * deltaY + deltaX * deltaX);
			x = deltaX * (1598687925 * speed) / distance + 1602085143 * startX;
			y = speed * 1598687925 * deltaY / distance + -48203148 * startY;
			height = startHeight * -2035201770;
		}
		double remainingTime = duration * 765572139 + 1 - travelTime;
		xVelocity = (targetX - x) / remainingTime;
		yVelocity = (targetY - y) / remainingTime;
		horizontalSpeed = Math.sqrt(yVelocity * yVelocity + xVelocity * xVelocity);
		if (!started)
			zVelocity = -horizontalSpeed * Math.tan(-318378244 * pitchAngle * 0.02454369);
		acceleration = (targetHeight - height - remainingTime * zVelocity) * 2.0 / (remainingTime * remainingTime);
	}

	/**
	 * Empties the shared definition cache, so the next lookup has to load again.
	 */
	public static void flushStore(int i) {
		try {
			ModelDef.definitionCache.clear();
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.l(" + ')');
		}
	}

	/**
	 * Performs the same tick update as move, including animation frame wrapping.
	 */
	final void step(int ticks) {
		started = true;
		x += xVelocity * ticks;
		y += ticks * yVelocity;
		height += ticks * zVelocity + 0.5 * acceleration * ticks * ticks;
		zVelocity += ticks * acceleration;
		yaw = ((int) (Math.atan2(xVelocity, yVelocity) * 325.949) + 1024 & 2047) * 235949755;
		pitch = ((int) (Math.atan2(zVelocity, horizontalSpeed) * 325.949) & 2047) * 269761615;
		if (path != null) {
			timeAccumulator += -553858587 * ticks;
			while (timeAccumulator * 341265389 > path.frameDelays[2141622337 * waypointIndex]) {
				timeAccumulator -= -553858587 * path.frameDelays[2141622337 * waypointIndex];
				waypointIndex += 714964929;
				if (2141622337 * waypointIndex >= path.frames.length) {
					waypointIndex -= -575925779 * path.loopLength;
					if (waypointIndex * 2141622337 < 0 || waypointIndex * 2141622337 >= path.frames.length)
						waypointIndex = 0;
				}
			}
		}
	}

	int pitch;

	int duration;

	/**
	 * Ticks spent in the current animation frame, compared against that frame's delay.
	 */
	int timeAccumulator;

	/**
	 * Turns a mob toward its interaction target or a queued tile by at most moveFlag angle units
	 * per call. A moveFlag of zero leaves the mob as it is. Interaction ids below 32768 index
	 * npcs; higher ids index players, offset by 32768.
	 */
	static final void updateFacing(Mob mob, int dummy) {
		try {
			if (0 == mob.moveFlag * 1444845147) {
				if (dummy != 1668583461)
					throw new IllegalStateException();
				return;
			}
			if (-1 != 1400806047 * mob.interactId) {
				if (dummy != 1668583461)
					throw new IllegalStateException();
				if (1400806047 * mob.interactId < 32768) {
					if (dummy != 1668583461)
						throw new IllegalStateException();
					Actor actor = client.npcs[mob.interactId * 1400806047];
					if (actor != null) {
						if (dummy != 1668583461)
							throw new IllegalStateException();
						int dx = 463876355 * mob.fineX - 463876355 * actor.fineX;
						int dy = mob.fineY * 1716044407 - actor.fineY * 1716044407;
						// The direction is set only when the offset is non-zero. When the target
						// shares the mob's exact position, the old direction target is kept.
						if (0 == dx) {
							if (dummy != 1668583461)
								throw new IllegalStateException();
							if (0 != dy) {
								if (dummy != 1668583461)
									throw new IllegalStateException();
								mob.dirTarget = ((int) (325.949 * Math.atan2(dx, dy)) & 2047) * 571236749;
							}
						} else
							mob.dirTarget = ((int) (Math.atan2(dx, dy) * 325.949) & 2047) * 571236749;
					}
				}
			}
			if (1400806047 * mob.interactId >= 32768) {
				if (dummy != 1668583461)
					throw new IllegalStateException();
				int targetId = 1400806047 * mob.interactId - 32768;
				// the local player is kept in the last slot
				if (client.localPlayerIndex * -792384197 == targetId) {
					if (dummy != 1668583461)
						throw new IllegalStateException();
					// The target index equal to the local player's index is redirected to slot
					// 2047.
					targetId = 2047;
				}
				Player player = client.players[targetId];
				if (null != player) {
					if (dummy != 1668583461)
						throw new IllegalStateException();
					int dx = mob.fineX * 463876355 - 463876355 * player.fineX;
					int dy = 1716044407 * mob.fineY - 1716044407 * player.fineY;
					if (0 == dx) {
						if (dummy != 1668583461)
							return;
						if (dy != 0) {
							if (dummy != 1668583461)
								throw new IllegalStateException();
							mob.dirTarget = 571236749 * ((int) (Math.atan2(dx, dy) * 325.949) & 2047);
						}
					} else
						mob.dirTarget = ((int) (325.949 * Math.atan2(dx, dy)) & 2047) * 571236749;
				}
			}
			// A queued tile is faced only when one is set and the mob is not walking, meaning no
			// path or a path still waiting.
			faceTile: {
				if (mob.queuedSteps * -1207039253 == 0) {
					if (dummy != 1668583461)
						throw new IllegalStateException();
					if (mob.hitCooldown * 467048937 == 0)
						break faceTile;
					if (dummy != 1668583461)
						return;
				}
				if (2119181861 * mob.pathLen != 0) {
					if (dummy != 1668583461)
						return;
					if (mob.pathWait * -1866597365 <= 0)
						break faceTile;
					if (dummy != 1668583461)
						throw new IllegalStateException();
				}
				// Offset from the mob to the queued point, built from the stored tile values and
				// the region base.
				int dx = 463876355 * mob.fineX - (mob.queuedSteps * 58899136 - client.regionBaseX * -3567040 - -3567040 * client.regionBaseX);
				int dy = 1716044407 * mob.fineY - (-173639104 * mob.hitCooldown - 1642193728 * ModelDef.loadCount - 1642193728 * ModelDef.loadCount);
				if (dx == 0) {
					if (dummy != 1668583461)
						return;
					if (dy != 0)
						mob.dirTarget = ((int) (Math.atan2(dx, dy) * 325.949) & 2047) * 571236749;
				} else
					mob.dirTarget = ((int) (Math.atan2(dx, dy) * 325.949) & 2047) * 571236749;
				// Clearing both values makes the tile facing one-shot, so the next call does not
				// recompute it.
				mob.queuedSteps = 0;
				mob.hitCooldown = 0;
			}
			// The difference wraps to 0..2047. Above 1024 the shorter way round is to decrease the
			// facing, otherwise to increase it.
			int angleDelta = mob.dirTarget * 685427013 - mob.facing * 1658294243 & 2047;
			if (0 != angleDelta) {
				if (dummy != 1668583461)
					throw new IllegalStateException();
				mob.spawnFlag += 570044337;
				turn: {
					if (angleDelta > 1024) {
						if (dummy != 1668583461)
							throw new IllegalStateException();
						mob.facing -= -1436206807 * mob.moveFlag;
						int turning = 1;
						// Snaps straight to the target when the remaining gap is smaller than one
						// step on either side. For example, with step 32, facing 0 and target
						// 2040, the gap of 2040 exceeds 2048 - 32, so the facing becomes 2040.
						if (angleDelta >= 1444845147 * mob.moveFlag) {
							if (dummy != 1668583461)
								return;
							if (angleDelta > 2048 - mob.moveFlag * 1444845147) {
								if (dummy != 1668583461)
									throw new IllegalStateException();
								mob.facing = mob.dirTarget * 979942071;
								turning = 0;
							}
						} else {
							mob.facing = mob.dirTarget * 979942071;
							turning = 0;
						}
						// While the idle animation is showing, a turning animation is chosen once
						// the turn has lasted over 25 calls or is still unfinished; dirForward is
						// used when the turn animation is -1.
						if (mob.targetDirection * -1096261947 == mob.defaultDirection * -1827173145) {
							if (dummy != 1668583461)
								throw new IllegalStateException();
							if (-513754799 * mob.spawnFlag <= 25) {
								if (dummy != 1668583461)
									throw new IllegalStateException();
								if (turning == 0)
									break turn;
								if (dummy != 1668583461)
									throw new IllegalStateException();
							}
							if (mob.moveSpeed * -1463354915 != -1) {
								if (dummy != 1668583461)
									throw new IllegalStateException();
								mob.targetDirection = -423600071 * mob.moveSpeed;
							} else
								mob.targetDirection = -1042754329 * mob.dirForward;
						}
					} else {
						mob.facing += mob.moveFlag * -1436206807;
						int turning = 1;
						if (angleDelta >= mob.moveFlag * 1444845147) {
							if (dummy != 1668583461)
								throw new IllegalStateException();
							if (angleDelta > 2048 - 1444845147 * mob.moveFlag) {
								if (dummy != 1668583461)
									throw new IllegalStateException();
								mob.facing = mob.dirTarget * 979942071;
								turning = 0;
							}
						} else {
							mob.facing = mob.dirTarget * 979942071;
							turning = 0;
						}
						if (-1096261947 * mob.targetDirection == -1827173145 * mob.defaultDirection) {
							if (dummy != 1668583461)
								return;
							if (mob.spawnFlag * -513754799 <= 25) {
								if (dummy != 1668583461)
									throw new IllegalStateException();
								if (turning == 0)
									break turn;
								if (dummy != 1668583461)
									return;
							}
							if (-1 != mob.runSpeed * 2110762077) {
								if (dummy != 1668583461)
									throw new IllegalStateException();
								mob.targetDirection = 1422487737 * mob.runSpeed;
							} else
								mob.targetDirection = -1042754329 * mob.dirForward;
						}
					}
				}
				// Wraps the stepped facing back into 0..2047.
				mob.facing = -385733173 * (mob.facing * 1658294243 & 2047);
			} else
				mob.spawnFlag = 0;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.ac(" + ')');
		}
	}

	int waypointIndex;

	int startY;

	final void prepareTrajectory(int targetX, int targetY, int targetHeight, int ignoreHeight) {
		if (!started) {
			double dx = targetX - 754171014 * startX;
			double dy = targetY - -1277466063 * startY;
			double distXY = Math.sqrt(dx * dx + dy * dy);
			x = speed * 1598687925 * dx / distXY + 1602085143 * startX;
			y = speed * 1928045255 * dy / distXY + -409156882 * startY;
			height = startHeight * -2020844519;
		}
		double travelTicks = 1 + duration * 527505879 - ignoreHeight;
		xVelocity = (targetX - x) / travelTicks;
		yVelocity = (targetY - y) / travelTicks;
		horizontalSpeed = Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
		if (!started)
			zVelocity = -horizontalSpeed * Math.tan(pitchAngle * 1542075777 * 0.02454369);
		acceleration = (targetHeight - height - travelTicks * zVelocity) * 2.0 / (travelTicks * travelTicks);
	}

	double zVelocity;

	/**
	 * Handles a menu option on a sub-definition. A script carrying the option and label runs first
	 * when the definition has params. A positive rotation count adds a server-side check. A packet
	 * is sent only when the flag bit option - 1 is set.
	 */
	static void sendMenuAction(int option, int parentId, int childId, String label, byte dummy) {
		try {
			SceneObjectDef def = GameUtils.getSubDefinition(parentId, childId, -11324095);
			if (null == def) {
				if (dummy != 0)
					throw new IllegalStateException();
			} else {
				if (def.paramsX != null) {
					if (dummy != 0)
						throw new IllegalStateException();
					ModelConfig evt = new ModelConfig();
					evt.loaderB = def;
					evt.valueC = 637323281 * option;
					evt.label = label;
					evt.args = def.paramsX;
					ScriptRunner.execute(evt, 1470492341);
				}
				boolean allowed = true;
				if (0 < 2092438449 * def.rotationCount) {
					if (dummy != 0)
						throw new IllegalStateException();
					allowed = MapRegionLoader.handleServerOpcode(def, 1461539215);
				}
				if (!allowed) {
					if (dummy != 0)
						throw new IllegalStateException();
				} else {
					if (!ClientCommands.isBitSet(WidgetConfig.getFlags(def, (byte) 1), option - 1)) {
					} else {
						// Each option from 1 to 10 has its own opcode, followed by the parent id
						// as an int and the child id as a short. For example, option 3 checks bit
						// 2 and sends opcode 247; other options send nothing.
						if (1 == option) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(38, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 83);
							client.outBuffer.writeShort(childId, (byte) 105);
						}
						if (2 == option) {
							client.outBuffer.writeOpcode(144, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 52);
							client.outBuffer.writeShort(childId, (byte) 89);
						}
						if (3 == option) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(247, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 71);
							client.outBuffer.writeShort(childId, (byte) 68);
						}
						if (option == 4) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(148, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 20);
							client.outBuffer.writeShort(childId, (byte) 10);
						}
						if (5 == option) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(208, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 101);
							client.outBuffer.writeShort(childId, (byte) 110);
						}
						if (6 == option) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(162, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 75);
							client.outBuffer.writeShort(childId, (byte) 99);
						}
						if (7 == option) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(161, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 15);
							client.outBuffer.writeShort(childId, (byte) 105);
						}
						if (option == 8) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(125, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 111);
							client.outBuffer.writeShort(childId, (byte) 95);
						}
						if (9 == option) {
							if (dummy != 0)
								throw new IllegalStateException();
							client.outBuffer.writeOpcode(40, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 59);
							client.outBuffer.writeShort(childId, (byte) 4);
						}
						if (option == 10) {
							client.outBuffer.writeOpcode(158, (byte) 0);
							client.outBuffer.writeIntBE(parentId, (byte) 71);
							client.outBuffer.writeShort(childId, (byte) 44);
						}
					}
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.ba(" + ')');
		}
	}

	/**
	 * Opens random.dat, preferring the primary directory. Otherwise it searches each cache
	 * location under each label and stops at the first hit. If none exists, the file is created in
	 * the primary directory.
	 */
	static void openRandomDataFile(int guard) {
		try {
			try {
				File file = new File(ByteBlockWriter.label, "random.dat");
				if (!file.exists()) {
				outer_loop: for (int i = 0; i < Platform.labels.length; i++) {
						if (guard >= -76373866) {
							throw new IllegalStateException();
						}
						for (int j = 0; j < CameraZoom.cacheLocations.length; j++) {
							File file1 = new File(CameraZoom.cacheLocations[j] + Platform.labels[i] + File.separatorChar + "random.dat");
							if (file1.exists()) {
								if (guard >= -76373866) {
									throw new IllegalStateException();
								}
								CameraZoom.randomDat = new BufferedSeekStream(new ActionSender(file1, "rw", 25L), 24, 0);
								break outer_loop;
							}
						}

					}

				} else
					CameraZoom.randomDat = new BufferedSeekStream(new ActionSender(file, "rw", 25L), 24, 0);
				if (CameraZoom.randomDat == null) {
					if (guard >= -76373866) {
						throw new IllegalStateException();
					}
					// touch the file so that it exists before it is opened
					RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
					try {
					// On an empty file read returns -1, and write keeps its low 8 bits, so the
					// file ends up one byte long.
					int j = randomaccessfile.read();
					randomaccessfile.seek(0L);
					randomaccessfile.write(j);
					randomaccessfile.seek(0L);
					} finally {
						randomaccessfile.close();
					}
					CameraZoom.randomDat = new BufferedSeekStream(new ActionSender(file, "rw", 25L), 24, 0);
				}
			} catch (IOException ioexception) {
			}
			// An IOException is ignored, so randomDat may still be null after this call.
			return;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.j(" + ')');
		}
	}

	/**
	 * Queues a request for one group of an archive. The key is (index << 16) + group; for example,
	 * index 2 and group 5 give key 131077. Requests already queued as urgent or already active are
	 * ignored.
	 */
	static void requestFile(ResourceRequest archive, int index, int group, int crc, byte padding, boolean urgent, int guard) {
		try {
			long key = (index << 16) + group;
			if ((TileLoader) ResourcePump.requestQueue.get(key) != null) {
				if (guard <= 1367982896)
					return;
				return;
			}
			if (null != (TileLoader) ResourcePump.activeEntries.get(key))
				return;
			TileLoader request = (TileLoader) ResourcePump.lowQueue.get(key);
			if (null != request) {
				if (guard <= 1367982896)
					throw new IllegalStateException();
				// a waiting prefetch is promoted to an urgent request
				if (urgent) {
					if (guard <= 1367982896)
						throw new IllegalStateException();
					request.removeNode();
					ResourcePump.requestQueue.put(request, key);
					ResourcePump.secondaryPending -= -846991433;
					ResourcePump.primaryPending -= 1710608001;
				}
				return;
			}
			// A prefetch is skipped when the same key already sits in the high queue.
			if (!urgent) {
				if (guard <= 1367982896)
					throw new IllegalStateException();
				if (null != (TileLoader) ResourcePump.highQueue.get(key)) {
					if (guard <= 1367982896)
						throw new IllegalStateException();
					return;
				}
			}
			// A new entry goes either to the urgent queue or to the end of the wait queue plus the
			// low-priority table, and the matching pending counter is updated.
			TileLoader newRequest = new TileLoader();
			newRequest.tileOwner = archive;
			newRequest.tileIndex = crc * 738575113;
			newRequest.tileFlags = padding;
			if (urgent) {
				if (guard <= 1367982896)
					return;
				ResourcePump.requestQueue.put(newRequest, key);
				ResourcePump.primaryPending -= 1710608001;
			} else {
				ResourcePump.waitQueue.addLast(newRequest);
				ResourcePump.lowQueue.put(newRequest, key);
				ResourcePump.secondaryPending -= 846991433;
			}
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.k(" + ')');
		}
	}

	/**
	 * Sums the pending and sent counts for urgent requests, prefetches or both. Passing false for
	 * both gives 0.
	 */
	public static int pendingCount(boolean urgent, boolean prefetch, int guard) {
		try {
			int count = 0;
			if (urgent) {
				count += ResourcePump.primaryPending * 654544511 + ResourcePump.primarySent * -2048119835;
			}
			if (prefetch) {
				if (guard <= 1888732742)
					throw new IllegalStateException();
				count += ResourcePump.secondaryPending * 1964711431 + 1555858341 * ResourcePump.secondarySent;
			}
			return count;
		} catch (RuntimeException runtimeexception) {
			throw ResourceIndex.wrapException(runtimeexception, "s.q(" + ')');
		}
	}

}
