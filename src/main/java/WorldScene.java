/**
 * Draws one frame of the 3D world into a viewport, then draws markers over the characters in it.
 * drawScene adds projectiles and spot graphics to the shared Scene and places the camera. It then
 * picks the highest plane to show by tracing roof-flagged tiles between the camera tile and the
 * player tile. Next it applies temporary camera shake, sets up mouse picking and renders. Head
 * icons, hint arrows, health bars, hit markers and overhead chat are drawn on top, and the shaken
 * camera values are written back at the end of a completed pass. interpolateHeight separately
 * blends four corner heights bilinearly.
 */
public class WorldScene extends ListNode {
	int flags;
	/**
	 * Camera yaw, kept in 0..2047 when shake channel 3 changes it. Saved before the shake loop and
	 * written back after rendering.
	 */
	static int yaw;
	/**
	 * Passed to the renderer as a camera coordinate, and shifted right by 7 to give the camera
	 * tile Y for the roof trace. Shake channel 2 changes it, and it is restored after rendering.
	 */
	static int pitch;
	static int frameCounter;
	/**
	 * Shared scene. drawScene adds entities to it, renders it, then clears its entities in the
	 * same pass.
	 */
	static Scene sceneRenderer;
	static int[] tileHeights;
	public static final int fogDistance = 42;
	public static final int viewDistance = 198;
	static int seed;
	byte layer;
	String title;
	static final int tileShift = 8;
	String subtitle;

	WorldScene() {
	}

	/**
	 * drawWidth and paddingX act as the viewport's left and top, drawHeight as its width and
	 * paddingY as its height, as the clip and mouse tests show. Each inertia check returns or
	 * throws IllegalStateException when inertia equals -662499149, so a caller must pass any other
	 * value for the frame to finish.
	 */
	static final void drawScene(int drawWidth, int paddingX, int drawHeight, int paddingY, int inertia) {
		try {
			// Clips x to drawWidth..drawWidth+drawHeight and y to paddingX..paddingX+paddingY.
			// Overhead effects 4 and 5 narrow this clip and then set it back to the same
			// rectangle.
			DrawingUtils.setClip(drawWidth, paddingX, drawWidth + drawHeight, paddingY + paddingX);
			Rasterizer.resetScene();
			// drawCycle changes once per pass. Its value later drives the flashing colours and
			// wave, shake and scroll effects of overhead text.
			client.drawCycle -= 360589557;
			ActionSender.renderEntities(true, -1105449335);
			NpcSceneBuilder.addNpcsToScene(true, 1224374849);
			ActionSender.renderEntities(false, -1105449335);
			NpcSceneBuilder.addNpcsToScene(false, -997837966);

			// A projectile on another plane, or past its end cycle (duration), is unlinked. A
			// projectile before its start cycle (variant) is kept but neither aimed nor drawn.
			for (Actor2 projectile = (Actor2) client.projectiles.first(); projectile != null; projectile = (Actor2) client.projectiles.next()) {
				if (inertia == -662499149) {
					return;
				}
				if (-960235385 * projectile.groupId == AsyncLoader.instanceCount * 2108245957) {
					// Both bounds are inclusive, so a projectile is drawn on its start cycle and
					// on its end cycle.
					if (-1852805527 * client.cycle <= projectile.duration * 765572139) {
						if (-1852805527 * client.cycle >= projectile.variant * -507139575) {
							if (inertia == -662499149) {
								return;
							}
							// A positive sizeFlag targets npcs[sizeFlag-1]. A negative one targets
							// players[-sizeFlag-1], so -1 means player 0. The local player index
							// maps to Game.fileStore. The aim point is the target's ground height
							// minus the end height (frameCount).
							if (projectile.sizeFlag * 677251381 > 0) {
								if (inertia == -662499149) {
									return;
								}
								Actor npc = client.npcs[677251381 * projectile.sizeFlag - 1];
								// The target is re-aimed only while it lies inside 0..13311 fine
								// units on both axes. At 128 fine units per tile (the >>7
								// conversions below) that is 104 tiles.
								if (null != npc && npc.fineX * 463876355 >= 0) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									if (463876355 * npc.fineX < 13312) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										if (1716044407 * npc.fineY >= 0) {
											if (inertia == -662499149) {
												return;
											}
											if (1716044407 * npc.fineY < 13312) {
												if (inertia == -662499149) {
													throw new IllegalStateException();
												}
												// Runs on every frame the projectile is active,
												// using the target's current position, so the aim
												// point changes as the target moves.
												projectile.planTrajectory(npc.fineX * 463876355, npc.fineY * 1716044407,
														GameCanvas.sampleHeight(463876355 * npc.fineX, npc.fineY * 1716044407, -960235385 * projectile.groupId,
														-1662454482) - -154597811 * projectile.frameCount, -1852805527 * client.cycle,
														1169292149);
											}
										}
									}
								}
							}

							if (677251381 * projectile.sizeFlag < 0) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								// Example: sizeFlag -3 gives player index 2.
								int fineX1 = -(projectile.sizeFlag * 677251381) - 1;
								Player fineY;
								if (-792384197 * client.localPlayerIndex == fineX1) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									fineY = Game.fileStore;
								} else {
									fineY = client.players[fineX1];
								}

								if (null != fineY) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									if (463876355 * fineY.fineX >= 0) {
										if (inertia == -662499149) {
											return;
										}
										if (463876355 * fineY.fineX < 13312) {
											if (inertia == -662499149) {
												throw new IllegalStateException();
											}
											if (1716044407 * fineY.fineY >= 0) {
												if (inertia == -662499149) {
													throw new IllegalStateException();
												}
												if (1716044407 * fineY.fineY < 13312) {
													if (inertia == -662499149) {
														throw new IllegalStateException();
													}
													projectile.planTrajectory(fineY.fineX * 463876355, fineY.fineY * 1716044407,
															GameCanvas.sampleHeight(463876355 * fineY.fineX, 1716044407 * fineY.fineY,
															-960235385 * projectile.groupId, -1662454482) - projectile.frameCount * -154597811,
															client.cycle * -1852805527, 992887753);
												}
											}
										}
									}
								}
							}

							// Advances by the cycles elapsed since the last frame, then adds the
							// projectile at its new x, y and height with size 60 and its own yaw.
							projectile.moveAlong(1977623291 * client.elapsedCycles, (byte) -15);
							sceneRenderer.addEntity(2108245957 * AsyncLoader.instanceCount, (int) projectile.x, (int) projectile.y, (int) projectile.height, 60, projectile, projectile.yaw * -1395079565,
									-1, false);
						}
						continue;
					}
					if (inertia == -662499149) {
						return;
					}
				}
				// Reached by projectiles on another plane or past their end cycle. Unlinking
				// removes them from client.projectiles.
				projectile.unlink();
			}

			// Spot graphics on the current plane stay listed while the cycle is below their start
			// value (capacity). Once started they are advanced and drawn. They are unlinked when
			// they finish or when they are on another plane.
			for (SceneLoader graphic = (SceneLoader) client.graphicsObjects.first(); graphic != null; graphic = (SceneLoader) client.graphicsObjects.next()) {
				if (graphic.fileId * -1919156541 == 2108245957 * AsyncLoader.instanceCount && !graphic.finished) {
					if (client.cycle * -1852805527 >= graphic.capacity * 29324607) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						graphic.advance(1977623291 * client.elapsedCycles, -1160080287);
						// Checked after advance, so a graphic that finishes during this step is
						// unlinked instead of drawn.
						if (graphic.finished) {
							graphic.unlink();
						} else {
							sceneRenderer.addEntity(-1919156541 * graphic.fileId, 892556697 * graphic.level, -2086548431 * graphic.flags3, graphic.slot * -1164467763, 60,
									graphic, 0, -1, false);
						}
					}
				} else {
					graphic.unlink();
				}
			}

			if (!client.cinematicCamera) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				// renderPlane holds the camera pitch here, raised to a floor of
				// terrainPitchLimit/256. Example: a limit of 76800 gives a floor of 300.
				int renderPlane = client.cameraPitchTarget * -1277987701;
				if (client.terrainPitchLimit * 724601611 / 256 > renderPlane) {
					if (inertia == -662499149) {
						throw new IllegalStateException();
					}
					renderPlane = client.terrainPitchLimit * 724601611 / 256;
				}

				// Shake channel 4, which later moves CameraZoom.zoomLevel, raises the floor to 128
				// plus its amplitude.
				if (client.cameraShaking[4]) {
					if (inertia == -662499149) {
						return;
					}
					if (client.shakeAmplitude[4] + 128 > renderPlane) {
						renderPlane = 128 + client.shakeAmplitude[4];
					}
				}

				// Camera yaw plus its offset, wrapped by the mask into 0..2047. Example: 2000 +
				// 100 gives 52.
				int heightForCollision = 1337001679 * client.cameraAngleOffset + client.cameraYaw * -163016373 & 2047;
				// Focus height is the local player's ground height minus 50. The last value grows
				// with the pitch as 600 + 3 × pitch, so a pitch of 128 gives 984.
				ClientBootstrap.adjustCameraOffset(AnimationDefinition.loadedCount * 1537556889,
						GameCanvas.sampleHeight(463876355 * Game.fileStore.fineX, 1716044407 * Game.fileStore.fineY, AsyncLoader.instanceCount * 2108245957, -1662454482) - 50,
						-227801757 * ItemDefinition.focusY, renderPlane, heightForCollision, 600 + renderPlane * 3, (byte) -25);
			}

			int scenePlane;
			if (!client.cinematicCamera) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				int cameraPlane;
				// With hideRoofs set, only planes up to the current one are drawn, and no tile
				// trace runs.
				if (ClientConfig.settings.hideRoofs) {
					cameraPlane = 2108245957 * AsyncLoader.instanceCount;
				} else {
					// Starts at 3 (all planes). It drops to the current plane as soon as any
					// checked tile has flag bit 4 set.
					int visiblePlane = 3;
					// The line trace runs only while zoomLevel is below 310. At 310 or more, only
					// the player's own tile is checked, further down.
					if (-374871147 * CameraZoom.zoomLevel < 310) {
						if (inertia == -662499149) {
							return;
						}
						// Shifting fine coordinates right by 7 gives tile indices, at 128 fine
						// units per tile.
						int cameraTileX = 2086499079 * ModelDefinition.flags >> 7;
						int cameraTileY = 2062512597 * pitch >> 7;
						int playerTileX = Game.fileStore.fineX * 463876355 >> 7;
						int playerTileY = 1716044407 * Game.fileStore.fineY >> 7;
						if ((MapRegionLoader.tileFlags[2108245957 * AsyncLoader.instanceCount][cameraTileX][cameraTileY] & 4) != 0) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							visiblePlane = 2108245957 * AsyncLoader.instanceCount;
						}

						int deltaX;
						if (playerTileX > cameraTileX) {
							if (inertia == -662499149) {
								return;
							}
							deltaX = playerTileX - cameraTileX;
						} else {
							deltaX = cameraTileX - playerTileX;
						}

						int deltaY;
						if (playerTileY > cameraTileY) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							deltaY = playerTileY - cameraTileY;
						} else {
							deltaY = cameraTileY - playerTileY;
						}

						// Step along the line from the camera tile to the player tile, looking for roofed tiles
						if (deltaX > deltaY) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							// Fixed-point slope with 65536 as one tile. fraction starts at 32768
							// (half a tile) so the minor axis steps at rounded points. Example:
							// deltaX 4 and deltaY 1 give 16384; fraction reaches 65536 on the
							// second X step, so Y moves once there.
							int accData = 65536 * deltaY / deltaX;
							int fraction = 32768;
							// Moves along the major axis one tile per step until it reaches the
							// player's column, testing each tile it enters.
							while (cameraTileX != playerTileX) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								if (cameraTileX < playerTileX) {
									if (inertia == -662499149) {
										return;
									}
									cameraTileX++;
								} else if (cameraTileX > playerTileX) {
									if (inertia == -662499149) {
										return;
									}
									cameraTileX--;
								}

								if (0 != (MapRegionLoader.tileFlags[2108245957 * AsyncLoader.instanceCount][cameraTileX][cameraTileY] & 4)) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									visiblePlane = 2108245957 * AsyncLoader.instanceCount;
								}

								fraction += accData;
								// Crossing 65536 means the minor axis has drifted a full tile. It
								// steps once, and that tile is tested too, so the path has no
								// gaps.
								if (fraction >= 65536) {
									if (inertia == -662499149) {
										return;
									}
									fraction -= 65536;
									if (cameraTileY < playerTileY) {
										cameraTileY++;
									} else if (cameraTileY > playerTileY) {
										if (inertia == -662499149) {
											return;
										}
										cameraTileY--;
									}

									if ((MapRegionLoader.tileFlags[2108245957 * AsyncLoader.instanceCount][cameraTileX][cameraTileY] & 4) != 0) {
										if (inertia == -662499149) {
											return;
										}
										visiblePlane = AsyncLoader.instanceCount * 2108245957;
									}
								}
							}
						} else {
							// Same trace with the axes swapped, used when Y changes at least as
							// much as X.
							int accData = 65536 * deltaX / deltaY;
							int fraction = 32768;
							while (cameraTileY != playerTileY) {
								if (inertia == -662499149) {
									return;
								}
								if (cameraTileY < playerTileY) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									cameraTileY++;
								} else if (cameraTileY > playerTileY) {
									if (inertia == -662499149) {
										return;
									}
									cameraTileY--;
								}

								if (0 != (MapRegionLoader.tileFlags[AsyncLoader.instanceCount * 2108245957][cameraTileX][cameraTileY] & 4)) {
									visiblePlane = 2108245957 * AsyncLoader.instanceCount;
								}

								fraction += accData;
								if (fraction >= 65536) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									fraction -= 65536;
									if (cameraTileX < playerTileX) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										cameraTileX++;
									} else if (cameraTileX > playerTileX) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										cameraTileX--;
									}

									if (0 != (MapRegionLoader.tileFlags[AsyncLoader.instanceCount * 2108245957][cameraTileX][cameraTileY] & 4)) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										visiblePlane = 2108245957 * AsyncLoader.instanceCount;
									}
								}
							}
						}
					}

					// The player's own tile is tested whenever roofs are not hidden, including
					// zoomLevel of 310 or more.
					if (0 != (MapRegionLoader.tileFlags[2108245957 * AsyncLoader.instanceCount][Game.fileStore.fineX * 463876355 >> 7][Game.fileStore.fineY * 1716044407 >> 7] & 4)) {
						visiblePlane = AsyncLoader.instanceCount * 2108245957;
					}

					cameraPlane = visiblePlane;
				}

				scenePlane = cameraPlane;
			} else {
				// A cinematic camera takes its plane from CacheLoader.getRenderPlane instead of
				// the roof trace.
				scenePlane = CacheLoader.getRenderPlane(-433827821);
			}

			// Saves the five camera values the shake loop changes. They are written back after
			// rendering, so shake affects only this frame.
			int xOff = ModelDefinition.flags * 2086499079;
			int zOff = ModelLoader2.spareCount * 875087083;
			int savedCameraZ = 2062512597 * pitch;
			int savedPitch = CameraZoom.zoomLevel * -374871147;
			int eyePitch = -1235805465 * yaw;

			// Shake channels 0 to 4 change, in order, ModelDefinition.flags,
			// ModelLoader2.spareCount, pitch, yaw and CameraZoom.zoomLevel.
			for (int i = 0; i < 5; i++) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				if (client.cameraShaking[i]) {
					if (inertia == -662499149) {
						return;
					}
					// Offset is a uniform jitter in [-j, j+1) plus sin(shakeCycle × speed/100) ×
					// amplitude, truncated to int. Example: jitter 0, amplitude 10 and a sine of
					// 0.5 give 5.
					int shake = (int) (Math.random() * (1 + client.shakeJitter[i] * 2) - client.shakeJitter[i]
							+ Math.sin(client.shakeCycle[i] * (client.shakeSpeed[i] / 100.0)) * client.shakeAmplitude[i]);
					if (i == 0) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						ModelDefinition.flags += shake * -871920969;
					}

					if (i == 1) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						ModelLoader2.spareCount += shake * -199638077;
					}

					if (2 == i) {
						if (inertia == -662499149) {
							return;
						}
						pitch += 1388986237 * shake;
					}

					if (i == 3) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						// Yaw stays in 0..2047 after the offset, so 2040 + 20 gives 12.
						yaw = 1971280087 * (-1235805465 * yaw + shake & 2047);
					}

					if (4 == i) {
						CameraZoom.zoomLevel += shake * 331220925;
						// zoomLevel is reset to a fixed value when the shake takes it below 128 or
						// above 383.
						if (CameraZoom.zoomLevel * -374871147 < 128) {
							if (inertia == -662499149) {
								return;
							}
							CameraZoom.zoomLevel = -553394560;
						}

						if (-374871147 * CameraZoom.zoomLevel > 383) {
							CameraZoom.zoomLevel = -1991404605;
						}
					}
				}
			}

			// The mouse position is read once here and reused for menu entries at the end of the
			// pass.
			int mouseX = 2004795535 * InputTracker.snapMoveX;
			int mouseY = InputTracker.snapMoveY * -18868483;
			// Inside the viewport, picking is turned on with coordinates relative to its top-left
			// corner. Example: mouse 300,200 with the viewport at 4,4 gives 296,196. Every branch
			// zeroes pickedCount, so no picks from an earlier frame remain.
			if (mouseX >= drawWidth) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				if (mouseX < drawHeight + drawWidth) {
					if (inertia == -662499149) {
						return;
					}
					if (mouseY >= paddingX && mouseY < paddingX + paddingY) {
						if (inertia == -662499149) {
							return;
						}
						Model.checkMouse = true;
						Model.pickedCount = 0;
						Model.mouseX = 2004795535 * InputTracker.snapMoveX - drawWidth;
						Model.mouseY = InputTracker.snapMoveY * -18868483 - paddingX;
					} else {
						Model.checkMouse = false;
						Model.pickedCount = 0;
					}
				} else {
					Model.checkMouse = false;
					Model.pickedCount = 0;
				}
			} else {
				Model.checkMouse = false;
				Model.pickedCount = 0;
			}

			TerrainModel.releaseTextures(-553959209);
			// Clears the viewport to 0 before the scene is rendered over it.
			DrawingUtils.fillRect(drawWidth, paddingX, drawHeight, paddingY, 0);
			TerrainModel.releaseTextures(-553959209);
			// Renders with the shaken camera values and the plane chosen above.
			sceneRenderer.render(ModelDefinition.flags * 2086499079, ModelLoader2.spareCount * 875087083, pitch * 2062512597, CameraZoom.zoomLevel * -374871147, -1235805465 * yaw, scenePlane);
			TerrainModel.releaseTextures(-553959209);
			// Entities are cleared right after rendering, so each frame must add them again.
			sceneRenderer.clearEntities();
			// The mob loop below refills the overhead text slots from zero.
			client.overheadTextCount = 0;

			// index -1 is the local player, 0..playerCount-1 go through playerIndices, and the
			// rest go through npcIndices. Example: 3 players and 2 NPCs give -1, players 0..2,
			// then NPCs at npcIndices[0] and [1] for indices 3 and 4.
			for (int index = -1; index < client.npcCount * -1132629115 + client.playerCount * -1145726133; index++) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				Mob mob;
				if (index == -1) {
					if (inertia == -662499149) {
						throw new IllegalStateException();
					}
					mob = Game.fileStore;
				} else if (index < -1145726133 * client.playerCount) {
					if (inertia == -662499149) {
						throw new IllegalStateException();
					}
					mob = client.players[client.playerIndices[index]];
				} else {
					mob = client.npcs[client.npcIndices[index - client.playerCount * -1145726133]];
				}

				if (null != mob) {
					if (inertia == -662499149) {
						throw new IllegalStateException();
					}
					// A mob for which canAttack is false gets no icons, chat, health bar or hit
					// markers.
					if (!mob.canAttack(-712139224)) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
					} else {
						// An NPC whose definition resolves to null through its configIds is
						// skipped entirely.
						if (mob instanceof Actor) {
							if (inertia == -662499149) {
								return;
							}
							EntityDef cacheName = ((Actor) mob).definition;
							if (cacheName.configIds != null) {
								cacheName = cacheName.resolveMultiLoc((byte) 32);
							}

							if (null == cacheName) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								continue;
							}
						}

						if (index < client.playerCount * -1145726133) {
							if (inertia == -662499149) {
								return;
							}
							// Icons stack upward from 30 px above the head point. Each drawn icon
							// adds 25, so with a skull and a prayer icon the prayer icon sits at
							// 55.
							int iconOffset = 30;
							Player player = (Player) mob;
							icons: {
								// When both icons are -1, the block is left without projecting the
								// head point.
								if (player.skullIcon * -739431489 == -1) {
									if (inertia == -662499149) {
										return;
									}
									if (-1 == player.prayerIcon * -1184825395) {
										break icons;
									}
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
								}

								// The head point is the mob's height plus 15. This is also used
								// for hint arrows, NPC icons and health bars.
								int headHeight = 2014501541 * mob.worldId + 15;
								Clock.worldToScreen(mob.fineX * 463876355, mob.fineY * 1716044407, headHeight, 485273640);
								// Nothing is drawn when projection leaves screenX negative, which
								// the same check guards at every projection below.
								if (client.screenX * -1860572063 > -1) {
									if (inertia == -662499149) {
										return;
									}
									if (-739431489 * player.skullIcon != -1) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										SampleRecorder.pendingTasks[-739431489 * player.skullIcon]
												.draw(drawWidth + -1860572063 * client.screenX - 12, paddingX + client.screenY * 685017139 - iconOffset);
										iconOffset += 25;
									}

									if (player.prayerIcon * -1184825395 != -1) {
										Widget.cachedModels[-1184825395 * player.prayerIcon]
												.draw(drawWidth + -1860572063 * client.screenX - 12, paddingX + client.screenY * 685017139 - iconOffset);
										iconOffset += 25;
									}
								}
							}

							// The local player at index -1 has no playerIndices entry, so the
							// player hint arrow is never checked for it.
							if (index >= 0) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								// Hint type 10 marks one player. Its arrow goes above any icons at
								// the current iconOffset and does not blink.
								if (10 == client.hintArrowType * 2100537427 && 1977900879 * client.hintArrowPlayer == client.playerIndices[index]) {
									if (inertia == -662499149) {
										return;
									}
									int headHeight = 2014501541 * mob.worldId + 15;
									Clock.worldToScreen(mob.fineX * 463876355, 1716044407 * mob.fineY, headHeight, 485273640);
									if (client.screenX * -1860572063 > -1) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										TileLoader.tileSprites[1]
												.draw(-1860572063 * client.screenX + drawWidth - 12, paddingX + client.screenY * 685017139 - iconOffset);
									}
								}
							}
						} else {
							EntityDef definition = ((Actor) mob).definition;
							if (null != definition.configIds) {
								if (inertia == -662499149) {
									return;
								}
								definition = definition.resolveMultiLoc((byte) 5);
							}

							// The NPC icon is drawn only when mapIcon indexes inside
							// Widget.cachedModels, at a fixed 30 px above the head point.
							if (definition.mapIcon * -1225838183 >= 0) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								if (definition.mapIcon * -1225838183 < Widget.cachedModels.length) {
									int headHeight = 2014501541 * mob.worldId + 15;
									Clock.worldToScreen(mob.fineX * 463876355, 1716044407 * mob.fineY, headHeight, 485273640);
									if (client.screenX * -1860572063 > -1) {
										Widget.cachedModels[-1225838183 * definition.mapIcon]
												.draw(drawWidth + -1860572063 * client.screenX - 12, paddingX + client.screenY * 685017139 - 30);
									}
								}
							}

							// Hint type 1 marks one NPC. Its arrow blinks, shown while cycle % 20
							// < 10, so it is on for 10 cycles and off for 10.
							if (client.hintArrowType * 2100537427 == 1) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								if (client.hintArrowNpc * 1879288187 == client.npcIndices[index - -1145726133 * client.playerCount]) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									if (client.cycle * -1852805527 % 20 < 10) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										int headHeight = 15 + mob.worldId * 2014501541;
										Clock.worldToScreen(mob.fineX * 463876355, 1716044407 * mob.fineY, headHeight, 485273640);
										if (-1860572063 * client.screenX > -1) {
											TileLoader.tileSprites[0]
													.draw(drawWidth + client.screenX * -1860572063 - 12,
													685017139 * client.screenY + paddingX - 28);
										}
									}
								}
							}
						}

						// Player chat is filtered by publicChatMode. Modes 0 and 3 show everyone,
						// mode 1 shows friends only, and other modes hide player chat. NPC text is
						// never filtered.
						overheadText: {
							if (mob.label != null) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								if (index < -1145726133 * client.playerCount && 0 != 1479918351 * client.publicChatMode
										&& 1479918351 * client.publicChatMode != 3) {
									if (inertia == -662499149) {
										return;
									}
									if (client.publicChatMode * 1479918351 != 1 || !CacheLoader.isFriend(((Player) mob).name, -1405144355)) {
										break overheadText;
									}
								}

								// Chat is anchored at the mob's height, without the +15 used for
								// icons.
								int headHeight = mob.worldId * 2014501541;
								Clock.worldToScreen(mob.fineX * 463876355, mob.fineY * 1716044407, headHeight, 485273640);
								if (-1860572063 * client.screenX > -1) {
									if (inertia == -662499149) {
										return;
									}
									// Texts beyond overheadTextLimit are dropped for this frame.
									if (client.overheadTextCount * -1786011931 < 707207877 * client.overheadTextLimit) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										// Stored in parallel arrays under the same slot. The half
										// width lets the overlap pass below test horizontal
										// extents around the text's centre.
										client.overheadTextHalfWidths[client.overheadTextCount * -1786011931] = DefinitionLoader.boldFont.getTextWidth(mob.label) / 2;
										client.overheadTextHeights[-1786011931 * client.overheadTextCount] = DefinitionLoader.boldFont.height;
										client.overheadTextX[-1786011931 * client.overheadTextCount] = client.screenX * -1860572063;
										client.overheadTextY[client.overheadTextCount * -1786011931] = 685017139 * client.screenY;
										client.overheadTextColours[client.overheadTextCount * -1786011931] = mob.idleFrames * -1625008713;
										client.overheadTextEffects[client.overheadTextCount * -1786011931] = -1173785835 * mob.animBase;
										client.overheadTextCycles[-1786011931 * client.overheadTextCount] = 2122934799 * mob.wanderRange;
										client.overheadTexts[-1786011931 * client.overheadTextCount] = mob.label;
										client.overheadTextCount += 1788997357;
									}
								}
							}
						}

						// The health bar is shown while baseHealth is ahead of the current cycle.
						if (681678917 * mob.baseHealth > client.cycle * -1852805527) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							int headHeight = mob.worldId * 2014501541 + 15;
							Clock.worldToScreen(mob.fineX * 463876355, 1716044407 * mob.fineY, headHeight, 485273640);
							if (-1860572063 * client.screenX > -1) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								// The green width comes from animFrame over animOffset and is
								// capped at 30, the full bar width.
								int barWidth = mob.animFrame * 1951285486 / (mob.animOffset * 1431450691);
								if (barWidth > 30) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									barWidth = 30;
								}

								// The 30×5 bar starts 15 px left of centre: a green part of
								// barWidth, then a red remainder. Example: barWidth 20 gives 20
								// green and 10 red.
								DrawingUtils.fillRect(-1860572063 * client.screenX + drawWidth - 15, client.screenY * 685017139 + paddingX - 3, barWidth, 5, 65280);
								DrawingUtils.fillRect(-1860572063 * client.screenX + drawWidth - 15 + barWidth, client.screenY * 685017139 + paddingX - 3,
										30 - barWidth, 5, 16711680);
							}
						}

						// Each of the 4 hit-marker slots is drawn while its spotExpiry is ahead of
						// the current cycle.
						for (int spot = 0; spot < 4; spot++) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							if (mob.spotExpiry[spot] > -1852805527 * client.cycle) {
								// Hit markers are anchored at half the mob's height, lower than
								// the icons.
								int heightMap = mob.worldId * 2014501541 / 2;
								Clock.worldToScreen(463876355 * mob.fineX, 1716044407 * mob.fineY, heightMap, 485273640);
								if (-1860572063 * client.screenX > -1) {
									if (inertia == -662499149) {
										throw new IllegalStateException();
									}
									// Slots 1 to 3 shift the shared screenX and screenY so the
									// markers fan out instead of stacking. The shift is applied to
									// the freshly projected point for each slot.
									if (spot == 1) {
										if (inertia == -662499149) {
											return;
										}
										client.screenY -= 943848348;
									}

									if (2 == spot) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										client.screenX -= -331234705;
										client.screenY -= -1675559474;
									}

									if (3 == spot) {
										client.screenX -= 331234705;
										client.screenY -= -1675559474;
									}

									// The sprite is chosen by spotY and the number spotX is drawn
									// over it, centred, in 16777215.
									SlotCache.sharedBuffers[mob.spotY[spot]]
											.draw(client.screenX * -1860572063 + drawWidth - 12, paddingX + 685017139 * client.screenY - 12);
									FontHolder.p11Sprites.drawCentered(Integer.toString(mob.spotX[spot]), drawWidth + -1860572063 * client.screenX - 1,
											3 + (client.screenY * 685017139 + paddingX), 16777215, 0);
								}
							}
						}
					}
				}
			}

			// Each text is compared only against texts already placed. An earlier text never
			// moves, so the first text keeps its spot.
			for (int y2 = 0; y2 < -1786011931 * client.overheadTextCount; y2++) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				int textX = client.overheadTextX[y2];
				int textY = client.overheadTextY[y2];
				int halfWidth = client.overheadTextHalfWidths[y2];
				int textHeight = client.overheadTextHeights[y2];
				int moved = 1;
				// Push this text above any earlier text it overlaps
				while (moved != 0) {
					if (inertia == -662499149) {
						throw new IllegalStateException();
					}
					moved = 0;
					for (int other = 0; other < y2; other++) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						// Vertical overlap with a 2 px margin: [textY-height, textY+2) is tested
						// against the other's [otherY-otherHeight, otherY+2).
						if (2 + textY > client.overheadTextY[other] - client.overheadTextHeights[other]) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							if (textY - textHeight < client.overheadTextY[other] + 2) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								if (textX - halfWidth < client.overheadTextHalfWidths[other] + client.overheadTextX[other]
										&& halfWidth + textX > client.overheadTextX[other] - client.overheadTextHalfWidths[other]) {
									if (inertia == -662499149) {
										return;
									}
									// Moves up to the other text's top edge, and the outer loop
									// repeats because the new spot may hit another earlier text.
									// Example: another text at y 100 with height 12 moves this one
									// to 88. At 88 the < test fails, which ends the loop.
									if (client.overheadTextY[other] - client.overheadTextHeights[other] < textY) {
										if (inertia == -662499149) {
											throw new IllegalStateException();
										}
										textY = client.overheadTextY[other] - client.overheadTextHeights[other];
										moved = 1;
									}
								}
							}
						}
					}
				}

				// The adjusted y is saved back so later texts avoid this one, and screenX and
				// screenY are set for drawing.
				client.screenX = -1453738079 * client.overheadTextX[y2];
				client.overheadTextY[y2] = textY;
				client.screenY = textY * 1550430971;
				String nameText = client.overheadTexts[y2];
				// Colour and motion effects apply only when chatEffectsMode is 0.
				if (0 == -2107960429 * client.chatEffectsMode) {
					if (inertia == -662499149) {
						return;
					}
					int colour = 16776960;
					// Codes below 6 take their colour from the chatColours palette.
					if (client.overheadTextColours[y2] < 6) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						colour = client.chatColours[client.overheadTextColours[y2]];
					}

					if (6 == client.overheadTextColours[y2]) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						int flash;
						// Codes 6, 7 and 8 switch between two colours every 10 draw cycles.
						if (client.drawCycle * -1053246301 % 20 < 10) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							flash = 16711680;
						} else {
							flash = 16776960;
						}
						colour = flash;
					}

					if (client.overheadTextColours[y2] == 7) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						int flash;
						if (client.drawCycle * -1053246301 % 20 < 10) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							flash = 255;
						} else {
							flash = 65535;
						}
						colour = flash;
					}

					if (8 == client.overheadTextColours[y2]) {
						int flash;
						if (-1053246301 * client.drawCycle % 20 < 10) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							flash = 45056;
						} else {
							flash = 8454016;
						}
						colour = flash;
					}

					if (9 == client.overheadTextColours[y2]) {
						if (inertia == -662499149) {
							return;
						}
						// shift counts up as overheadTextCycles counts down. Code 9 starts at
						// 0xFF0000 and adds 5 to green per step (1280 = 5<<8), reaching 0xFFFA00
						// at 49. It then removes red in steps of 5 (327680 = 5<<16), then adds
						// blue 5 per step.
						int shift = 150 - client.overheadTextCycles[y2];
						if (shift < 50) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							colour = shift * 1280 + 16711680;
						} else if (shift < 100) {
							if (inertia == -662499149) {
								return;
							}
							colour = 16776960 - (shift - 50) * 327680;
						} else if (shift < 150) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							colour = 65280 + (shift - 100) * 5;
						}
					}

					if (10 == client.overheadTextColours[y2]) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						// Code 10 uses the same three 50-step stages as code 9, but with different
						// channels and starting colours.
						int shift = 150 - client.overheadTextCycles[y2];
						if (shift < 50) {
							if (inertia == -662499149) {
								return;
							}
							colour = 5 * shift + 16711680;
						} else if (shift < 100) {
							colour = 16711935 - (shift - 50) * 327680;
						} else if (shift < 150) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							colour = 255 + 327680 * (shift - 100) - 5 * (shift - 100);
						}
					}

					if (11 == client.overheadTextColours[y2]) {
						if (inertia == -662499149) {
							return;
						}
						// Code 11: 327685 is 5 on both red and blue, so the first stage darkens
						// those channels from white and the second raises them from 0x00FF00.
						int shift = 150 - client.overheadTextCycles[y2];
						if (shift < 50) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							colour = 16777215 - 327685 * shift;
						} else if (shift < 100) {
							colour = 327685 * (shift - 50) + 65280;
						} else if (shift < 150) {
							colour = 16777215 - (shift - 100) * 327680;
						}
					}

					if (0 == client.overheadTextEffects[y2]) {
						if (inertia == -662499149) {
							return;
						}
						DefinitionLoader.boldFont.drawCentered(nameText, client.screenX * -1860572063 + drawWidth, paddingX + client.screenY * 685017139, colour, 0);
					}

					if (1 == client.overheadTextEffects[y2]) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						DefinitionLoader.boldFont.drawCenteredWave(nameText, client.screenX * -1860572063 + drawWidth, client.screenY * 685017139 + paddingX, colour, 0,
								client.drawCycle * -1053246301);
					}

					if (client.overheadTextEffects[y2] == 2) {
						DefinitionLoader.boldFont.drawCenteredWave2(nameText, -1860572063 * client.screenX + drawWidth, client.screenY * 685017139 + paddingX, colour, 0,
								client.drawCycle * -1053246301);
					}

					if (client.overheadTextEffects[y2] == 3) {
						if (inertia == -662499149) {
							return;
						}
						DefinitionLoader.boldFont.drawCenteredShake(nameText, client.screenX * -1860572063 + drawWidth, client.screenY * 685017139 + paddingX, colour, 0,
								client.drawCycle * -1053246301, 150 - client.overheadTextCycles[y2]);
					}

					if (client.overheadTextEffects[y2] == 4) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						// Scrolls the text across a 100 px window around the anchor. Example: text
						// width 100 and shift 75 give 75×200/150 = 100, so the text starts 50 px
						// left of centre.
						int scroll = (150 - client.overheadTextCycles[y2]) * (DefinitionLoader.boldFont.getTextWidth(nameText) + 100) / 150;
						DrawingUtils.restrictClip(drawWidth + client.screenX * -1860572063 - 50, paddingX, -1860572063 * client.screenX + drawWidth + 50, paddingX + paddingY);
						DefinitionLoader.boldFont.drawLeft(nameText, client.screenX * -1860572063 + drawWidth + 50 - scroll, 685017139 * client.screenY + paddingX, colour, 0);
						// Restores the full viewport clip that restrictClip narrowed. Without it,
						// later drawing would stay clipped to the scroll window.
						DrawingUtils.setClip(drawWidth, paddingX, drawWidth + drawHeight, paddingX + paddingY);
					}

					if (5 == client.overheadTextEffects[y2]) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						// Code 5 slides the text in from 25 px above during the first 25 steps,
						// holds it still, and slides it down after step 125. The clip hides the
						// part outside the line.
						int shift = 150 - client.overheadTextCycles[y2];
						int offsetY = 0;
						if (shift < 25) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							offsetY = shift - 25;
						} else if (shift > 125) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							offsetY = shift - 125;
						}

						DrawingUtils.restrictClip(drawWidth, paddingX + 685017139 * client.screenY - DefinitionLoader.boldFont.height - 1, drawHeight + drawWidth, paddingX + client.screenY * 685017139 + 5);
						DefinitionLoader.boldFont.drawCentered(nameText, drawWidth + client.screenX * -1860572063, client.screenY * 685017139 + paddingX + offsetY, colour, 0);
						DrawingUtils.setClip(drawWidth, paddingX, drawHeight + drawWidth, paddingX + paddingY);
					}
				} else {
					// With effects off, every text is drawn plain in 16776960, whatever its colour
					// code.
					DefinitionLoader.boldFont.drawCentered(nameText, drawWidth + client.screenX * -1860572063, paddingX + client.screenY * 685017139, 16776960, 0);
				}
			}

			// Hint type 2 marks a tile rather than a mob.
			if (2100537427 * client.hintArrowType != 2) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
			} else {
				// The hint tile is converted to fine units relative to the region base (<<7 is 128
				// per tile), plus the fine offsets. Example: tile 3205 with base 3200 and no
				// offset gives 640. The arrow blinks like the NPC arrow.
				Clock.worldToScreen(-711372981 * client.hintArrowOffsetX + (client.hintArrowX * -75818057 - client.regionBaseX * -134273463 << 7),
						(client.hintArrowY * -1134990447 - ModelDef.loadCount * 1099401101 << 7) + client.hintArrowOffsetY * 524768931,
						-39874206 * client.hintArrowHeight, 485273640);
				if (-1860572063 * client.screenX > -1) {
					if (inertia == -662499149) {
						throw new IllegalStateException();
					}
					if (client.cycle * -1852805527 % 20 < 10) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						TileLoader.tileSprites[0].draw(client.screenX * -1860572063 + drawWidth - 12, client.screenY * 685017139 + paddingX - 28);
					}
				}
			}

			((SlotCache) Rasterizer.textureCache).release(1977623291 * client.elapsedCycles, -1533341892);
			ScriptRunner.drawDebugOverlay(drawWidth, paddingX, drawHeight, paddingY, -106101449);
			// Writes back the camera values saved before the shake loop.
			ModelDefinition.flags = -871920969 * xOff;
			ModelLoader2.spareCount = zOff * -199638077;
			pitch = savedCameraZ * 1388986237;
			CameraZoom.zoomLevel = 331220925 * savedPitch;
			yaw = eyePitch * 1971280087;
			if (client.showLoading) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				// The loading overlay is turned off once pendingCount reports 0.
				if (Actor2.pendingCount(true, false, 2099052721) == 0) {
					client.showLoading = false;
				}
			}

			if (client.showLoading) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				// While loading, the rendered frame is blacked out and replaced by the loading
				// message.
				DrawingUtils.fillRect(drawWidth, paddingX, drawHeight, paddingY, 0);
				SectorStore.drawTextBox(Clock.loadingMessage, false, (byte) -47);
			}

			// Menu entries are added only when nothing is loading, no menu is open and the mouse
			// read at the start lies inside the viewport.
			if (!client.showLoading) {
				if (inertia == -662499149) {
					throw new IllegalStateException();
				}
				if (!client.menuOpen) {
					if (inertia == -662499149) {
						throw new IllegalStateException();
					}
					if (mouseX >= drawWidth) {
						if (inertia == -662499149) {
							throw new IllegalStateException();
						}
						if (mouseX < drawHeight + drawWidth) {
							if (inertia == -662499149) {
								throw new IllegalStateException();
							}
							if (mouseY >= paddingX) {
								if (inertia == -662499149) {
									throw new IllegalStateException();
								}
								if (mouseY < paddingX + paddingY) {
									if (inertia == -662499149) {
										return;
									}
									GameUtils.addMenuEntries(mouseX, mouseY, drawWidth, paddingX, 1555573287);
								}
							}
						}
					}
				}
			}
			return;
		} catch (RuntimeException e) {
			// Any RuntimeException is rethrown through ResourceIndex.wrapException with a fixed
			// tag string.
			throw ResourceIndex.wrapException(e, new StringBuilder().append("w.ae(").append(')').toString());
		}
	}

	/**
	 * Bilinear height at fine position (x, y) from the four surrounding tile-corner sums. len must
	 * be a power of two, because x & (len - 1) is used as the remainder. Example: len 128 and x
	 * 300 give tile 2 with 44 left over.
	 */
	static final int interpolateHeight(int x, int y, int len, int plane) {
		try {
			int tx = x / len;
			int left = x & len - 1;
			int baseZ = y / len;
			int bottom = y & len - 1;
			// Corner values are read at (tx, baseZ), one tile east, one north, and both.
			int southwest = TileCell.weightedNeighborSum(tx, baseZ, -900404052);
			int southeast = TileCell.weightedNeighborSum(tx + 1, baseZ, -1405936729);
			int northwest = TileCell.weightedNeighborSum(tx, baseZ + 1, -1225818391);
			int northeast = TileCell.weightedNeighborSum(1 + tx, baseZ + 1, -1505198594);
			// Blends along x on the south and north edges, then between those two results along y,
			// using the leftover fine offsets.
			int interpolatedZ0 = MapRegionLoader.interpolateHeight(southwest, southeast, left, len);
			int interpolatedZ1 = MapRegionLoader.interpolateHeight(northwest, northeast, left, len);
			return MapRegionLoader.interpolateHeight(interpolatedZ0, interpolatedZ1, bottom, len);
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, new StringBuilder().append("w.w(").append(')').toString());
		}
	}
}
