/**
 * Holds a small decoded record of three integer fields, and a static grid pathfinder that writes a
 * movement packet. Records are fetched by file id from archive 14 of a shared stream, decoded by
 * decodeOps, which hands each opcode to decodeOp until a zero opcode, and kept in a 64-entry LRU
 * cache shared by the three loaders. findPath clears the client-wide direction and distance grids
 * and runs a breadth-first search over the current collision map. It may fall back to the nearest
 * reachable tile, then walks back through the direction grid to collect turn points and writes
 * them to client.outBuffer. The grids and queue arrays on client are shared state, so each
 * findPath call overwrites whatever an earlier search left there.
 */
public class MapPathFinder extends ChainNode {

	public int baseX;
	public int baseY;
	public int variant;
	public static final int revision = 19661070;
	static final int minLevel = 0;
	static final int maxCost = 100;
	/**
	 * Shared by loadFromArchive and its two variants and keyed by file id; a decoded record is
	 * cached whether or not its file held any data.
	 */
	public static LruCache cache = new LruCache(64);
	static final int cacheSize = 91;
	public static final int searchRadius = 10;

	void readPosition(PacketBuffer buffer, int opcode) {
		if(opcode == 1) {
			// Opcode 1 layout: a smart-encoded unsigned short followed by two unsigned bytes.
			int newBaseX = buffer.readUShortSmartB((byte)1);
			int newBaseY = buffer.readUByteSimple(-127961225);
			int newVariant = buffer.readUByteSimple(-236277021);
			// The fields keep each value multiplied by a constant rather than the raw value; the
			// multipliers for baseX and baseY here differ from the ones decodeOp uses, while
			// variant uses the same one.
			this.baseX = newBaseX * 423368544;
			this.baseY = newBaseY * -1966626239;
			this.variant = newVariant * -1412320845;
		}
	}

	// Reads opcodes until the terminating zero.
	void decodeOps(PacketBuffer buffer, int guard) {
		// Any nonzero opcode other than 1 reads no payload in decodeOp, so the byte after it is
		// taken as the next opcode. The guard argument reaches only an empty statement, so every
		// value gives the same result.
		try {
			int opcode;
			while(true) {
				opcode = buffer.readUByteSimple(1951449028);
				if(0 == opcode) {
					break;
				}

				this.decodeOp(buffer, opcode, -733877929);
			}

			if(guard >= 671145771) {
				;
			}
		} catch (RuntimeException e) {
			// A runtime failure while decoding is rethrown through ResourceIndex.wrapException,
			// tagged with this method's label.
			throw ResourceIndex.wrapException(e, "az.p(" + ')');
		}
	}

	// Breadth-first search over the 104x104 region from the start tile; on success the route is written to the outgoing buffer.
	static final boolean findPath(int startX, int startY, int targetX, int targetY, boolean approximate,
	                              int targetType, int targetRotation, int sizeX, int sizeY, int accessFlags, int movementType,
	                              int guard) {
		// The guard argument only feeds the repeated checks that throw IllegalStateException when
		// it is at or below -962511819; for other values the search runs unaffected. Returns true
		// after writing the route, and false when neither an exact route nor an acceptable
		// fallback tile is found.
		try {
			int currentX = startX;
			int currentY = startY;

			// Reset both grids. A direction of 0 marks a tile as unvisited, and 99999999 marks it
			// unreached, which also keeps unreached tiles out of the fallback scan's below-100
			// test.
			for(int gridX = 0; gridX < 104; ++gridX) {
				if(guard <= -962511819) {
					throw new IllegalStateException();
				}

				for(int gridY = 0; gridY < 104; ++gridY) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					client.pathDirections[gridX][gridY] = 0;
					client.pathDistances[gridX][gridY] = 99999999;
				}
			}

			// The start gets the nonzero marker 99 so it counts as visited and is never queued
			// again; the walk-back stops on reaching startX,startY before it would read this value
			// as a move.
			client.pathDirections[startX][startY] = 99;
			client.pathDistances[startX][startY] = 0;
			// currentDirection is the queue tail (next write slot) and off is the head. The queue
			// wraps at length counter, and the search ends when head meets tail, that is, when
			// every reachable tile has been expanded.
			int currentDirection = 0;
			int off = 0;
			client.pathQueueX[currentDirection] = startX;
			client.pathQueueY[currentDirection++] = startY;
			boolean completed = false;
			int counter = client.pathQueueX.length;
			// Collision flags come from the map selected by a scaled AsyncLoader.instanceCount,
			// the same map whose reached helpers are queried below.
			int[][] collisionFlags = client.collisionMaps[2108245957 * AsyncLoader.instanceCount].flags;

			while(off != currentDirection) {
				if(guard <= -962511819) {
					throw new IllegalStateException();
				}

				currentX = client.pathQueueX[off];
				currentY = client.pathQueueY[off];
				off = (off + 1) % counter;
				// An exact arrival on targetX,targetY ends the search before any shape-based test.
				if(currentX == targetX) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(currentY == targetY) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						completed = true;
						break;
					}
				}

				// targetType picks the arrival test and is passed to the map as targetType - 1.
				// Types 1 to 4 try the wall test and then the decoration test, 5 to 9 only the
				// decoration test, 10 only the wall test, and 0 or anything above 10 neither.
				if(0 != targetType) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					label407: {
						if(targetType >= 5) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							if(10 != targetType) {
								break label407;
							}
						}

						if(client.collisionMaps[AsyncLoader.instanceCount * 2108245957].reachedWall(currentX, currentY, targetX, targetY, targetType - 1, targetRotation, -2045905819)) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							completed = true;
							break;
						}
					}

					if(targetType < 10) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(client.collisionMaps[AsyncLoader.instanceCount * 2108245957].reachedDecoration(currentX, currentY, targetX, targetY, targetType - 1, targetRotation, -1836670962)) {
							completed = true;
							break;
						}
					}
				}

				// When both sizeX and sizeY are nonzero, the target is also tested as a sizeX by
				// sizeY object, with accessFlags passed along; this runs even after a failed wall
				// or decoration test.
				if(0 != sizeX) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(0 != sizeY) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(client.collisionMaps[2108245957 * AsyncLoader.instanceCount].reachedObject(currentX, currentY, targetX, targetY, sizeX, sizeY, accessFlags, 707021536)) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							completed = true;
							break;
						}
					}
				}

				// Each neighbour found from this tile is one step further away. Because tiles are
				// expanded in queue order, the first time a tile is reached is along a route with
				// the fewest steps.
				int cost = client.pathDistances[currentX][currentY] + 1;
				// A neighbour is queued only if it is still unvisited and its collision flags,
				// masked with a direction-specific mask, are zero. The value stored in
				// pathDirections points back to the parent: 2 means step +x, 8 means -x, 1 means
				// +y and 4 means -y, so the west neighbour gets 2.
				if(currentX > 0) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(0 == client.pathDirections[currentX - 1][currentY]) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(0 == (collisionFlags[currentX - 1][currentY] & 0x12c0108)) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							client.pathQueueX[currentDirection] = currentX - 1;
							client.pathQueueY[currentDirection] = currentY;
							currentDirection = (1 + currentDirection) % counter;
							client.pathDirections[currentX - 1][currentY] = 2;
							client.pathDistances[currentX - 1][currentY] = cost;
						}
					}
				}

				if(currentX < 103 && 0 == client.pathDirections[currentX + 1][currentY]) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(0 == (collisionFlags[1 + currentX][currentY] & 0x12c0180)) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						client.pathQueueX[currentDirection] = currentX + 1;
						client.pathQueueY[currentDirection] = currentY;
						currentDirection = (currentDirection + 1) % counter;
						client.pathDirections[currentX + 1][currentY] = 8;
						client.pathDistances[currentX + 1][currentY] = cost;
					}
				}

				if(currentY > 0) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(client.pathDirections[currentX][currentY - 1] == 0) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(0 == (collisionFlags[currentX][currentY - 1] & 0x12c0102)) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							client.pathQueueX[currentDirection] = currentX;
							client.pathQueueY[currentDirection] = currentY - 1;
							currentDirection = (1 + currentDirection) % counter;
							client.pathDirections[currentX][currentY - 1] = 1;
							client.pathDistances[currentX][currentY - 1] = cost;
						}
					}
				}

				if(currentY < 103) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(0 == client.pathDirections[currentX][1 + currentY]) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if((collisionFlags[currentX][currentY + 1] & 0x12c0120) == 0) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							client.pathQueueX[currentDirection] = currentX;
							client.pathQueueY[currentDirection] = currentY + 1;
							currentDirection = (1 + currentDirection) % counter;
							client.pathDirections[currentX][1 + currentY] = 4;
							client.pathDistances[currentX][currentY + 1] = cost;
						}
					}
				}

				// A diagonal move also requires both orthogonal neighbours it passes between to
				// clear the masks used for straight moves, so a route can't cut a blocked corner.
				// The stored value joins two back-step bits: 3 = 2 | 1 leads back by +x and +y.
				if(currentX > 0) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(currentY > 0) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(client.pathDirections[currentX - 1][currentY - 1] == 0 && (collisionFlags[currentX - 1][currentY - 1] & 0x12c010e) == 0) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							if((collisionFlags[currentX - 1][currentY] & 0x12c0108) == 0) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								if((collisionFlags[currentX][currentY - 1] & 0x12c0102) == 0) {
									if(guard <= -962511819) {
										throw new IllegalStateException();
									}

									client.pathQueueX[currentDirection] = currentX - 1;
									client.pathQueueY[currentDirection] = currentY - 1;
									currentDirection = (currentDirection + 1) % counter;
									client.pathDirections[currentX - 1][currentY - 1] = 3;
									client.pathDistances[currentX - 1][currentY - 1] = cost;
								}
							}
						}
					}
				}

				// 9 = 8 | 1 leads back by -x and +y.
				if(currentX < 103) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(currentY > 0) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(0 == client.pathDirections[currentX + 1][currentY - 1]) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							if(0 == (collisionFlags[currentX + 1][currentY - 1] & 0x12c0183)) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								if((collisionFlags[currentX + 1][currentY] & 0x12c0180) == 0) {
									if(guard <= -962511819) {
										throw new IllegalStateException();
									}

									if((collisionFlags[currentX][currentY - 1] & 0x12c0102) == 0) {
										if(guard <= -962511819) {
											throw new IllegalStateException();
										}

										client.pathQueueX[currentDirection] = currentX + 1;
										client.pathQueueY[currentDirection] = currentY - 1;
										currentDirection = (1 + currentDirection) % counter;
										client.pathDirections[1 + currentX][currentY - 1] = 9;
										client.pathDistances[currentX + 1][currentY - 1] = cost;
									}
								}
							}
						}
					}
				}

				// 6 = 2 | 4 leads back by +x and -y.
				if(currentX > 0 && currentY < 103) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(0 == client.pathDirections[currentX - 1][currentY + 1]) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(0 == (collisionFlags[currentX - 1][1 + currentY] & 0x12c0138)) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							if(0 == (collisionFlags[currentX - 1][currentY] & 0x12c0108)) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								if(0 == (collisionFlags[currentX][1 + currentY] & 0x12c0120)) {
									client.pathQueueX[currentDirection] = currentX - 1;
									client.pathQueueY[currentDirection] = currentY + 1;
									currentDirection = (1 + currentDirection) % counter;
									client.pathDirections[currentX - 1][currentY + 1] = 6;
									client.pathDistances[currentX - 1][1 + currentY] = cost;
								}
							}
						}
					}
				}

				// 12 = 8 | 4 leads back by -x and -y.
				if(currentX < 103 && currentY < 103) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					if(client.pathDirections[currentX + 1][1 + currentY] == 0) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if((collisionFlags[currentX + 1][currentY + 1] & 0x12c01e0) == 0) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							if((collisionFlags[1 + currentX][currentY] & 0x12c0180) == 0) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								if((collisionFlags[currentX][1 + currentY] & 0x12c0120) == 0) {
									if(guard <= -962511819) {
										throw new IllegalStateException();
									}

									client.pathQueueX[currentDirection] = 1 + currentX;
									client.pathQueueY[currentDirection] = 1 + currentY;
									currentDirection = (currentDirection + 1) % counter;
									client.pathDirections[currentX + 1][currentY + 1] = 12;
									client.pathDistances[1 + currentX][1 + currentY] = cost;
								}
							}
						}
					}
				}
			}

			// approximatePath is cleared on every call and set to a nonzero constant only when the
			// fallback tile is used.
			client.approximatePath = 0;
			if(!completed) {
				if(guard <= -962511819) {
					throw new IllegalStateException();
				}

				// Without the approximate option, an unreached target fails outright.
				if(!approximate) {
					return false;
				}

				if(guard <= -962511819) {
					throw new IllegalStateException();
				}

				// Fall back to the reachable tile nearest to the target area.
				int lowestCost = 1000;
				// lowestCost starts at 1000, above the largest squared distance this scan can
				// produce (10*10 + 10*10 = 200), so any qualifying tile replaces it and 1000
				// afterwards means none qualified. lowestCostRemaining holds the path distance of
				// the current best tile for breaking ties.
				int lowestCostRemaining = 100;
				int att = 10;

				// Scans tiles within att (10) of targetX,targetY on each axis. It skips tiles
				// outside the 0..103 grid and tiles reached in 100 or more steps, which covers
				// every unreached tile.
				for(int x = targetX - att; x <= targetX + att; ++x) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					for(int y = targetY - att; y <= att + targetY; ++y) {
						if(guard <= -962511819) {
							throw new IllegalStateException();
						}

						if(x >= 0) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							if(y >= 0) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								if(x < 104) {
									if(guard <= -962511819) {
										throw new IllegalStateException();
									}

									if(y < 104 && client.pathDistances[x][y] < 100) {
										if(guard <= -962511819) {
											throw new IllegalStateException();
										}

										// deltaX and deltaY measure the gap to the target
										// rectangle spanning targetX..targetX+sizeX-1 by
										// targetY..targetY+sizeY-1, and are zero on an axis where
										// the tile lies inside it. For a 2 by 2 target at (50,50),
										// tile (47,53) gives deltaX 3 and deltaY 53 - 51 = 2, so
										// distance 13.
										int deltaX = 0;
										if(x < targetX) {
											if(guard <= -962511819) {
												throw new IllegalStateException();
											}

											deltaX = targetX - x;
										} else if(x > targetX + sizeX - 1) {
											deltaX = x - (targetX + sizeX - 1);
										}

										int deltaY = 0;
										if(y < targetY) {
											if(guard <= -962511819) {
												throw new IllegalStateException();
											}

											deltaY = targetY - y;
										} else if(y > targetY + sizeY - 1) {
											deltaY = y - (targetY + sizeY - 1);
										}

										int distance = deltaY * deltaY + deltaX * deltaX;
										// A farther tile is skipped. A tile at the same distance
										// wins only with a strictly smaller path distance, so ties
										// keep the shorter walk and, among equal walks, the first
										// tile in scan order (x outer, y inner).
										if(distance >= lowestCost) {
											if(guard <= -962511819) {
												throw new IllegalStateException();
											}

											if(lowestCost != distance || client.pathDistances[x][y] >= lowestCostRemaining) {
												continue;
											}
										}

										lowestCost = distance;
										lowestCostRemaining = client.pathDistances[x][y];
										currentX = x;
										currentY = y;
									}
								}
							}
						}
					}
				}

				if(1000 == lowestCost) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					return false;
				}

				// A fallback onto the tile already occupied would produce no movement, so it also
				// counts as failure.
				if(startX == currentX && currentY == startY) {
					return false;
				}

				client.approximatePath = 1468831977;
			}

			// Walk back from the end tile, recording each turn.
			currentDirection = 0;
			// The end tile is the first waypoint, and later waypoints are pushed whenever the
			// back-step direction changes. The queue therefore holds turn points ordered from the
			// end toward the start, and the start itself is never pushed.
			client.pathQueueX[currentDirection] = currentX;
			client.pathQueueY[currentDirection++] = currentY;
			int previousDirection;
			int direction = previousDirection = client.pathDirections[currentX][currentY];

			while(true) {
				if(currentX == startX) {
					if(currentY == startY) {
						// The highest queued index is the waypoint nearest the start and serves as
						// the absolute anchor; later waypoints follow as offsets from it. At most
						// 25 waypoints are sent, and the ones nearest the end are dropped when
						// there are more.
						if(currentDirection > 0) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							int stepCount = currentDirection;
							if(stepCount > 25) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								stepCount = 25;
							}

							--currentDirection;
							int firstX = client.pathQueueX[currentDirection];
							int firstY = client.pathQueueY[currentDirection];
							// The length byte counts the offset pairs (2 * (stepCount - 1)), the
							// run-flag byte and two 2-byte coordinates, giving 2 * stepCount + 3;
							// for example, 4 waypoints give 11. Movement types 0, 1 and 2 choose
							// opcodes 67, 137 and 6, and type 1 declares 14 bytes more than this
							// method writes.
							if(0 == movementType) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								client.outBuffer.writeOpcode(67, (byte)0);
								client.outBuffer.writeByte(stepCount + stepCount + 3, (byte)31);
							}

							if(movementType == 1) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								client.outBuffer.writeOpcode(137, (byte)0);
								client.outBuffer.writeByte(stepCount + stepCount + 3 + 14, (byte)-98);
							}

							if(2 == movementType) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								client.outBuffer.writeOpcode(6, (byte)0);
								client.outBuffer.writeByte(3 + (stepCount + stepCount), (byte)-6);
							}

							// The destination is taken from index 0, the end tile of the route,
							// even when the waypoint list sent was cut at 25; both values are
							// stored scaled by a constant.
							client.destinationX = -619612843 * client.pathQueueX[0];
							client.destinationY = client.pathQueueY[0] * 660180407;

							for(int step = 1; step < stepCount; ++step) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								--currentDirection;
								// X offsets go out as plain bytes and Y offsets through
								// writeByteNeg, each measured from the anchor waypoint.
								client.outBuffer.writeByte(client.pathQueueX[currentDirection] - firstX, (byte)36);
								client.outBuffer.writeByteNeg(client.pathQueueY[currentDirection] - firstY, -1667197879);
							}

							BitBuffer out = client.outBuffer;
							byte runFlag = 0;
							if(InputEvents.heldFlags[82]) {
								if(guard <= -962511819) {
									throw new IllegalStateException();
								}

								runFlag = 1;
							}

							out.writeByte(runFlag, (byte)-121);
							// The anchor goes last as absolute coordinates, made by adding scaled
							// client.regionBaseX and ModelDef.loadCount.
							client.outBuffer.writeShortAdd128(firstX + -134273463 * client.regionBaseX, 1390484774);
							client.outBuffer.writeShortAdd128(firstY + 1099401101 * ModelDef.loadCount, 235148110);
							return true;
						}

						if(movementType == 1) {
							if(guard <= -962511819) {
								throw new IllegalStateException();
							}

							return false;
						}

						return true;
					}

					if(guard <= -962511819) {
						throw new IllegalStateException();
					}
				}

				// A change of back-step direction marks a turn, so the tile where it happens
				// becomes a waypoint; straight stretches add nothing.
				if(previousDirection != direction) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					previousDirection = direction;
					client.pathQueueX[currentDirection] = currentX;
					client.pathQueueY[currentDirection++] = currentY;
				}

				// Apply the stored back-step bits; a diagonal value has one x bit and one y bit
				// set, so both coordinates move.
				if(0 != (direction & 2)) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					++currentX;
				} else if((direction & 8) != 0) {
					--currentX;
				}

				if((direction & 1) != 0) {
					++currentY;
				} else if(0 != (direction & 4)) {
					if(guard <= -962511819) {
						throw new IllegalStateException();
					}

					--currentY;
				}

				direction = client.pathDirections[currentX][currentY];
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "az.bb(" + ')');
		}
	}

	public static MapPathFinder loadFromArchive(int fileId) {
		MapPathFinder definition = (MapPathFinder)cache.get(fileId);
		if(null != definition) {
			return definition;
		} else {
			// On a cache miss the record is read from archive 14 of CharFolding.sharedStream. A
			// missing file (null data) still yields a record with every field zero, and that
			// record is cached too.
			byte[] data = CharFolding.sharedStream.getFile(14, fileId, 481502748);
			definition = new MapPathFinder();
			if(data != null) {
				PacketBuffer buf = new PacketBuffer(data);
				definition.decodeOps(buf, -1398630819);
			}

			cache.put(definition, fileId);
			return definition;
		}
	}

	public static MapPathFinder loadFromArchiveAlt(int fileId) {
		MapPathFinder definition = (MapPathFinder)cache.get(fileId);
		if(null != definition) {
			return definition;
		} else {
			// Same lookup, read and caching as loadFromArchive; only the guard passed to decodeOps
			// differs, and decodeOps doesn't act on it.
			byte[] data = CharFolding.sharedStream.getFile(14, fileId, 481502748);
			definition = new MapPathFinder();
			if(data != null) {
				PacketBuffer buf = new PacketBuffer(data);
				definition.decodeOps(buf, 355536656);
			}

			cache.put(definition, fileId);
			return definition;
		}
	}

	public static MapPathFinder loadFromArchiveBackup(int fileId) {
		MapPathFinder definition = (MapPathFinder)cache.get(fileId);
		if(null != definition) {
			return definition;
		} else {
			// Behaves like loadFromArchive; the different guard value has no effect in decodeOps.
			byte[] data = CharFolding.sharedStream.getFile(14, fileId, 481502748);
			definition = new MapPathFinder();
			if(data != null) {
				PacketBuffer buf = new PacketBuffer(data);
				definition.decodeOps(buf, 183503233);
			}

			cache.put(definition, fileId);
			return definition;
		}
	}

	/**
	 * Same opcode loop as decodeOps, without the exception wrapping; decodeOp gets a guard that
	 * doesn't trigger its throw.
	 */
	void readOps(PacketBuffer buffer) {
		while(true) {
			int opcode = buffer.readUByteSimple(-1983831004);
			if(0 == opcode) {
				return;
			}

			this.decodeOp(buffer, opcode, -1921132790);
		}
	}

	/**
	 * Reads the same opcode-1 layout as decodeOp, but stores baseX and baseY with other
	 * multipliers; variant uses the same one.
	 */
	void readPositionB(PacketBuffer buffer, int opcode) {
		if(opcode == 1) {
			int newBaseX = buffer.readUShortSmartB((byte)1);
			int newBaseY = buffer.readUByteSimple(-1753352323);
			int newVariant = buffer.readUByteSimple(-1091122476);
			this.baseX = newBaseX * 1071574966;
			this.baseY = newBaseY * 463963568;
			this.variant = newVariant * -1412320845;
		}
	}

	/**
	 * Same layout as opcode 1 in decodeOp, but all three multipliers differ from decodeOp's.
	 */
	void readPositionC(PacketBuffer buffer, int opcode) {
		if(opcode == 1) {
			int newBaseX = buffer.readUShortSmartB((byte)1);
			int newBaseY = buffer.readUByteSimple(-1966361981);
			int newVariant = buffer.readUByteSimple(-474520676);
			this.baseX = newBaseX * 1563783690;
			this.baseY = newBaseY * -1028288464;
			this.variant = newVariant * -1498492390;
		}
	}

	/**
	 * Only opcode 1 is handled; any other opcode is accepted without reading bytes. A guard of
	 * exactly -1343300618 throws before reading, and the callers shown pass other values.
	 */
	void decodeOp(PacketBuffer buffer, int opcode, int guard) {
		try {
			if(opcode == 1) {
				if(guard == -1343300618) {
					throw new IllegalStateException();
				}

				int newBaseX = buffer.readUShortSmartB((byte)1);
				int newBaseY = buffer.readUByteSimple(2107308025);
				int newVariant = buffer.readUByteSimple(-523334997);
				this.baseX = 414661837 * newBaseX;
				this.baseY = 1773631113 * newBaseY;
				this.variant = newVariant * -1412320845;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "az.k(" + ')');
		}
	}

	/**
	 * Reads and stores exactly as decodeOp does for opcode 1, without the guard check or the
	 * exception wrapping.
	 */
	void readPositionD(PacketBuffer buffer, int opcode) {
		if(opcode == 1) {
			int newBaseX = buffer.readUShortSmartB((byte)1);
			int newBaseY = buffer.readUByteSimple(367366832);
			int newVariant = buffer.readUByteSimple(-431773433);
			this.baseX = 414661837 * newBaseX;
			this.baseY = 1773631113 * newBaseY;
			this.variant = newVariant * -1412320845;
		}
	}

	MapPathFinder() {
	}
}
