/**
 * Builds the client's four-plane, 104 by 104 tile world scene from per-region map data, and looks
 * up cached definitions read from an archive. rebuildScene first makes sure a terrain buffer and a
 * location buffer is present for every listed region id. If any is still missing it records a load
 * status and returns early, keeping what it has so far for a later call. After that it resets
 * collision maps and scratch arrays and decodes terrain and locations, either region by region or
 * as 8 by 8 chunks for an instanced map. It then computes lighting and blended colours, hands each
 * tile to the shared Scene, merges flagged faces into slabs and finishes with map-group, cache and
 * packet housekeeping. All work goes through static arrays shared with other classes, so each
 * stage relies on the ones before it having filled those arrays.
 */
public class SceneLoader2 {
	String archiveName;
	String mapName;

	SceneLoader2() {
		try {
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "n.<init>(" + ')');
		}
	}

	/**
	 * Runs the whole rebuild in place on static state and returns nothing. Any sceneFlag other
	 * than 399595397 lets it run; with that value, the first guard reached throws
	 * IllegalStateException or returns. Every RuntimeException is rethrown through
	 * ResourceIndex.wrapException with the tag "n.aa()".
	 */
	static final void rebuildScene(final int sceneFlag) {
		try {
			// Called here with false, and with true between each of the later stages.
			Bzip2State.flushClient(false, (byte) -83);
			// Reset so that the fixed step added below counts only the files still missing on this
			// call.
			client.loadCounter = 0;
			boolean hasAll = true;
			// The region arrays are parallel: index i in MapRegion.ids, ModelConfig.offsets,
			// HslColour.tables and RegionList.regionIds describes the same region. They are
			// assumed to be at least as long as ConfigTable.byteTable. An id of -1 means the
			// region has no file of that kind. A slot that is already filled is kept, so a
			// repeated call only fetches what is still missing.
			for (int i = 0; i < ConfigTable.byteTable.length; i++) {
				if (-1 != MapRegion.ids[i]) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					if (ConfigTable.byteTable[i] == null) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						// ConfigTable.byteTable ends up holding the data that the terrain passes
						// feed to TileLoader.loadTileData. A null result means the file is not yet
						// available.
						ConfigTable.byteTable[i] = HuffmanCodec.configArchive.getFile(MapRegion.ids[i], 0,
								481502748);
						if (null == ConfigTable.byteTable[i]) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							hasAll = false;
							client.loadCounter += 1870544475;
						}
					}
				}

				if (ModelConfig.offsets[i] != -1) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					if (ScriptRunner.byteBlocks[i] == null) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						// ScriptRunner.byteBlocks holds the data that is later decoded as location
						// records. HslColour.tables[i] is passed along with the id for that
						// region.
						ScriptRunner.byteBlocks[i] = HuffmanCodec.configArchive.loadFile(ModelConfig.offsets[i],
								0, HslColour.tables[i], -1853957499);
						if (ScriptRunner.byteBlocks[i] == null) {
							if (sceneFlag == 399595397) {
								return;
							}
							hasAll = false;
							client.loadCounter += 1870544475;
						}
					}
				}
			}
			// Leaves before any scene state is touched, so the old scene stays intact until every
			// file is present.
			if (!hasAll) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				client.loadStatus = -1698954637;
				return;
			}
			client.loadPhase = 0;
			hasAll = true;
			// Each location buffer is first checked by SceneUtil.applyRegion. Because the results
			// are combined with &=, a single false result makes the method return with loadStatus
			// set before anything is torn down.
			for (int i = 0; i < ConfigTable.byteTable.length; i++) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				byte[] bb = ScriptRunner.byteBlocks[i];
				if (null != bb) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					// The high byte of a region id is its region x and the low byte is its region
					// y; each region is 64 tiles wide. For example, id 12850 gives 12850 >> 8 = 50
					// and 12850 & 255 = 50, so 3200 on both axes, less the scene base.
					int x = (RegionList.regionIds[i] >> 8) * 64 - -134273463
							* client.regionBaseX;
					int y = (RegionList.regionIds[i] & 255) * 64 - ModelDef.loadCount
							* 1099401101;
					// An instanced map has no fixed region origin, so the fixed pair 10,10 is
					// checked instead.
					if (client.instanced) {
						x = 10;
						y = 10;
					}
					hasAll &= SceneUtil.applyRegion(bb, x, y, 1646700123);
				}
			}
			if (!hasAll) {
				client.loadStatus = 897058022;
				return;
			}
			// While a load status is pending, the loading message is redrawn with "100%" in
			// parentheses on a new line.
			if (0 != -429821253 * client.loadStatus) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				SectorStore.drawTextBox(new StringBuilder().append(Clock.loadingMessage)
						.append(TextFormat.lineBreak).append(TextFormat.openParen).append(100)
						.append("%").append(TextFormat.closeParen).toString(),
						true, (byte) -118);
			}
			// Texture release, subsystem reset and scene clearing come before System.gc() so that
			// the old scene's memory can be reclaimed before the large arrays below are allocated.
			TerrainModel.releaseTextures(-553959209);
			ClientBootstrap.resetSubsystems((byte) 56);
			TerrainModel.releaseTextures(-553959209);
			WorldScene.sceneRenderer.clear();
			TerrainModel.releaseTextures(-553959209);
			System.gc();
			// One collision map per plane, so client.collisionMaps must hold at least four
			// entries.
			for (int i = 0; i < 4; i++) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				client.collisionMaps[i].reset(2040504043);
			}
			// Clears every tile flag: i is the plane and the two inner indices are the x and y
			// tile.
			for (int i = 0; i < 4; i++) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				for (int plane = 0; plane < 104; plane++) {
					if (sceneFlag == 399595397) {
						return;
					}
					for (int sx = 0; sx < 104; sx++) {
						if (sceneFlag == 399595397) {
							return;
						}
						MapRegionLoader.tileFlags[i][plane][sx] = 0;
					}
				}
			}
			TerrainModel.releaseTextures(-553959209);
			// Reset so that the tile pass can lower it to the smallest plane it reaches.
			MapRegionLoader.lowestPlane = 1015958239;
			// Tile-indexed arrays are 104 wide. palette3d and regionData are 105 wide because the
			// slab merge scans indices up to 104 and reads one past a run.
			MapRegionLoader.overlayIds = new byte[4][104][104];
			Overlays.ids = new byte[4][104][104];
			MapRegionLoader.tileShape = new byte[4][104][104];
			OverlayRotations.values = new byte[4][104][104];
			ConfigLookup.palette3d = new int[4][105][105];
			EventPump.regionData = new byte[4][105][105];
			// Lighting values are written for tiles 1 to 102 only. Since the array is allocated
			// once and reused for every plane, its border entries stay zero.
			GraphicsUtil.sortKeys = new int[105][105];
			// These five per-column accumulators carry the sliding-window colour sums; they are
			// zeroed again for each plane.
			HueBuffer.sumHue = new int[104];
			MapRegionLoader.regionBuffer = new int[104];
			LightnessBuffer.sumLightness = new int[104];
			BufferPool.sharedBuf = new int[104];
			BlobCodec.sharedTable = new int[104];
			int length = ConfigTable.byteTable.length;
			// Stops any stream still attached to either sprite of each entity before the list is
			// cleared, so no entity keeps a stream from the old scene.
			for (SceneEntity sprite = (SceneEntity) SceneEntity.instances.first(); sprite != null; sprite = (SceneEntity) SceneEntity.instances
					.next()) {
				if (sprite.primarySprite != null) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					Game.sharedBuffer.stopStream(sprite.primarySprite);
					sprite.primarySprite = null;
				}

				if (null != sprite.secondarySprite) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					Game.sharedBuffer.stopStream(sprite.secondarySprite);
					sprite.secondarySprite = null;
				}
			}
			SceneEntity.instances.clear();
			Bzip2State.flushClient(true, (byte) -29);
			if (!client.instanced) {
				if (sceneFlag == 399595397) {
					return;
				}
				for (int plane = 0; plane < length; plane++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					// Origin of this region in scene tiles, computed in the same way as in the
					// check pass.
					int sx = 64 * (RegionList.regionIds[plane] >> 8) - client.regionBaseX
							* -134273463;
					int sy = 64 * (RegionList.regionIds[plane] & 255) - ModelDef.loadCount
							* 1099401101;
					byte[] bb = ConfigTable.byteTable[plane];
					if (bb != null) {
						TerrainModel.releaseTextures(-553959209);
						// Offsets handed to every loadTileData call for this region, each taken
						// from a shared counter minus 48.
						int dx = SessionState.sessionCount * 1424787432 - 48;
						int dy = SceneEntity.instanceCount * 1647641704 - 48;
						CollisionMap[] locPlanes = client.collisionMaps;
						// The mask 0xfeffffff clears only bit 0x01000000. It is cleared on the
						// region's tiles that fall strictly inside 1 to 102 on every plane, before
						// the terrain is read again.
						for (int level = 0; level < 4; level++) {
							if (sceneFlag == 399595397) {
								return;
							}
							for (int cx = 0; cx < 64; cx++) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								for (int cy = 0; cy < 64; cy++) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (sx + cx > 0 && sx + cx < 103
											&& sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (sx + cx > 0 && sx + cx < 103
											&& sy + cy > 0) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										if (sy + cy < 103) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											locPlanes[level].flags[sx + cx][sy
													+ cy] &= 0xfeffffff;
										}
									}
								}
							}
						}
						// The buffer is read in order: four levels, then 64 x values, then 64 y
						// values. Every tile is passed through even when it falls outside the
						// scene, because each call reads its data from nd, and skipping one would
						// misalign all later tiles.
						PacketBuffer nd = new PacketBuffer(bb);
						for (int tz = 0; tz < 4; tz++) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							for (int dz = 0; dz < 64; dz++) {
								for (int tx = 0; tx < 64; tx++) {
									if (sceneFlag == 399595397) {
										return;
									}
									TileLoader.loadTileData(nd, tz, dz + sx, tx + sy,
											dx, dy, 0, -158694935);
								}
							}
						}
					}
				}
				// Regions with no terrain file are filled by MapRegionLoader.softenRegionEdgesLow, but only while
				// the scaled instanceCount is below 800.
				for (int i = 0; i < length; i++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					int sx = 64 * (RegionList.regionIds[i] >> 8) - -134273463
							* client.regionBaseX;
					int sy = (RegionList.regionIds[i] & 255) * 64 - 1099401101
							* ModelDef.loadCount;
					if (null == ConfigTable.byteTable[i]
							&& 1279697037 * SceneEntity.instanceCount < 800) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						TerrainModel.releaseTextures(-553959209);
						MapRegionLoader.softenRegionEdgesLow(sx, sy, 64, 64);
					}
				}
				Bzip2State.flushClient(true, (byte) -122);
				for (int i = 0; i < length; i++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					// Location data is decoded only after every region's terrain is in place,
					// because the plane adjustment below reads tileFlags written by terrain
					// loading.
					byte[] decor = ScriptRunner.byteBlocks[i];
					if (null != decor) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						int sx = (RegionList.regionIds[i] >> 8) * 64 - -134273463
								* client.regionBaseX;
						int sy = (RegionList.regionIds[i] & 255) * 64 - 1099401101
								* ModelDef.loadCount;
						TerrainModel.releaseTextures(-553959209);
						Scene sceneHandle = WorldScene.sceneRenderer;
						CollisionMap[] locPlanes = client.collisionMaps;
						PacketBuffer nd = new PacketBuffer(decor);
						// Location ids are delta coded and start from -1, so a first delta of 1
						// gives id 0. Deltas 1 then 5 give ids 0 and 5. A zero delta ends the
						// whole list.
						int pos = -1;
						while (true) {
							int posDelta = nd.readUShortSmart(-581054856);
							if (0 == posDelta) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								break;
							}
							pos += posDelta;
							// Within one id, positions are also delta coded. The offset starts at
							// 0 and each delta adds delta minus 1, and a zero delta ends that id's
							// positions.
							int offset = 0;
							while (true) {
								int posDelta2 = nd
										.readUShortSmart(-1861573587);
								if (posDelta2 == 0) {
									if (sceneFlag == 399595397) {
										return;
									}
									break;
								}

								// Packed location offset: 6 bits y, 6 bits x, rest plane
								offset += posDelta2 - 1;
								// For example, offset 4161 gives cy = 4161 & 63 = 1, cx = (4161 >>
								// 6) & 63 = 1 and tz = 4161 >> 12 = 1.
								int cy = offset & 63;
								int cx = offset >> 6 & 63;
								int tz = offset >> 12;
								// The info byte is read before the bounds check, so records that
								// fall outside the scene are still consumed. Info 41 gives type 41
								// >> 2 = 10 and orientation 41 & 3 = 1.
								int info = nd.readUByteSimple(-919398088);
								int type = info >> 2;
								int orientation = info & 3;
								int dx = cx + sx;
								int dy = cy + sy;
								if (0 < dx && 0 < dy && dx < 103 && dy < 103) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									int drawZ = tz;
									// When plane 1's tile has bit 2 set, the collision map used is
									// one plane lower. On plane 0 this gives -1, so a null
									// collision map is passed while the location is still added.
									if ((MapRegionLoader.tileFlags[1][dx][dy] & 2) == 2) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										drawZ = tz - 1;
									}
									CollisionMap groundPlane = null;
									if (drawZ >= 0) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										groundPlane = locPlanes[drawZ];
									}
									// The location is placed on its own plane tz, but collision
									// goes to the adjusted plane.
									SceneObjectLoader.addLocation(tz, dx, dy, pos,
											orientation, type, sceneHandle,
											groundPlane, -2049581371);
								}
							}
						}
					}
				}
			}
			if (client.instanced) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				for (int plane = 0; plane < 4; plane++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					TerrainModel.releaseTextures(-553959209);
					for (int cx = 0; cx < 13; cx++) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						for (int cy = 0; cy < 13; cy++) {
							int found = 0;
							// Each entry describes one 8 by 8 destination chunk; -1 marks an empty
							// chunk.
							int chunk = client.instanceTiles[plane][cx][cy];
							if (chunk != -1) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								// Packed fields: source level in bits 24 and 25, source x in bits
								// 14 to 23, source y in bits 3 to 13 and orientation in bits 1 and
								// 2. For example, srcX 403 and srcY 410 give region (50 << 8) + 51
								// = 12851, with block offsets 3 * 8 = 24 and 2 * 8 = 16.
								int tz = chunk >> 24 & 3;
								int orientation = chunk >> 1 & 3;
								int srcX = chunk >> 14 & 1023;
								int srcY = chunk >> 3 & 2047;
								int regionId = (srcX / 8 << 8) + srcY / 8;
								// A linear search; the first region whose id matches and whose
								// terrain is loaded is used, and found then stops the search.
								for (int keyId = 0; keyId < RegionList.regionIds.length; keyId++) {
									if (sceneFlag == 399595397) {
										return;
									}
									if (regionId == RegionList.regionIds[keyId]
											&& null != ConfigTable.byteTable[keyId]) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										byte[] terrain = ConfigTable.byteTable[keyId];
										int chunkX = cx * 8;
										int chunkY = cy * 8;
										int srcOffsetX = (srcX & 7) * 8;
										int srcOffsetY = (srcY & 7) * 8;
										CollisionMap[] locPlanes = client.collisionMaps;
										// Clears bit 0x01000000 in the destination chunk on the
										// destination plane, for tiles strictly inside 1 to 102.
										for (int cz = 0; cz < 8; cz++) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											for (int cxx = 0; cxx < 8; cxx++) {
												if (sceneFlag == 399595397) {
													throw new IllegalStateException();
												}
												if (chunkX + cz > 0) {
													if (sceneFlag == 399595397) {
														throw new IllegalStateException();
													}
													if (cz + chunkX < 103) {
														if (sceneFlag == 399595397) {
															throw new IllegalStateException();
														}
														if (cxx + chunkY > 0) {
															if (sceneFlag == 399595397) {
																throw new IllegalStateException();
															}
															if (cxx + chunkY < 103) {
																if (sceneFlag == 399595397) {
																	return;
																}
																locPlanes[plane].flags[chunkX
																		+ cz][chunkY
																		+ cxx] &= 0xfeffffff;
															}
														}
													}
												}
											}
										}
										// The whole source region is decoded in file order. Only
										// tiles on level tz inside the 8 by 8 source block are
										// placed, at a rotated position in the destination chunk.
										// Every other tile is still passed through, with
										// coordinates -1, so that nd keeps advancing.
										PacketBuffer nd = new PacketBuffer(terrain);
										for (int level = 0; level < 4; level++) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											for (int crossZ = 0; crossZ < 64; crossZ++) {
												if (sceneFlag == 399595397) {
													return;
												}
												for (int crossX = 0; crossX < 64; crossX++) {
													if (sceneFlag == 399595397) {
														throw new IllegalStateException();
													}
													if (level == tz
															&& crossZ >= srcOffsetX
															&& crossZ < srcOffsetX + 8
															&& sceneFlag == 399595397) {
														throw new IllegalStateException();
													}
													if (level == tz
															&& crossZ >= srcOffsetX
															&& crossZ < srcOffsetX + 8
															&& crossX >= srcOffsetY
															&& crossX < srcOffsetY + 8) {
														if (sceneFlag == 399595397) {
															throw new IllegalStateException();
														}
														// The tile's position inside its block (both & 7) is
														// rotated by the chunk orientation. The result is
														// then added to the destination chunk origin.
														int rotatedX = ModelLoader2
																.rotateX(
																		crossZ
																				& 7,
																		crossX
																				& 7,
																		orientation,
																		(byte) 18);
														int rotatedY = SceneEntity
																.rotateCoordinate(
																		crossZ
																				& 7,
																		crossX
																				& 7,
																		orientation,
																		(byte) -37);
														TileLoader.loadTileData(nd,
																plane,
																chunkX + rotatedX,
																chunkY + rotatedY, 0, 0,
																orientation,
																-1166962528);
													} else {
														TileLoader.loadTileData(nd,
																0, -1, -1, 0, 0,
																0, -2075221189);
													}
												}
											}
										}
										found = 1;
										break;
									}
								}
							}
							// The chunk's heights are set to zero first. Its west column and south
							// row (rows 1 to 7) then copy their neighbours, so the chunk meets
							// surrounding terrain without a step. The corner tile takes the west
							// neighbour if that is nonzero, otherwise the south one, otherwise the
							// diagonal one.
							if (found == 0) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								// No source terrain: flatten the chunk and copy edge heights from neighbours
								int i = plane;
								int regionX = cx * 8;
								int regionY = cy * 8;
								for (int tileY = 0; tileY < 8; tileY++) {
									for (int tileX = 0; tileX < 8; tileX++) {
										if (sceneFlag == 399595397) {
											return;
										}
										MapRegionLoader.tileHeights[i][tileY + regionX][regionY
												+ tileX] = 0;
									}
								}
								if (regionX > 0) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									for (int tileX = 1; tileX < 8; tileX++) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										MapRegionLoader.tileHeights[i][regionX][tileX
												+ regionY] = MapRegionLoader.tileHeights[i][regionX - 1][regionY + tileX];
									}
								}
								if (regionY > 0) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									for (int tileY = 1; tileY < 8; tileY++) {
										MapRegionLoader.tileHeights[i][regionX + tileY][regionY] = MapRegionLoader.tileHeights[i][tileY
												+ regionX][regionY - 1];
									}
								}
								if (regionX > 0) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (0 != MapRegionLoader.tileHeights[i][regionX - 1][regionY]) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										MapRegionLoader.tileHeights[i][regionX][regionY] = MapRegionLoader.tileHeights[i][regionX - 1][regionY];
										// The corner is settled from the west neighbour, so the
										// south and diagonal checks are skipped.
										continue;
									}
								}
								if (regionY > 0
										&& MapRegionLoader.tileHeights[i][regionX][regionY - 1] != 0) {
									if (sceneFlag == 399595397) {
										return;
									}
									MapRegionLoader.tileHeights[i][regionX][regionY] = MapRegionLoader.tileHeights[i][regionX][regionY - 1];
								} else if (regionX > 0) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (regionY > 0) {
										if (sceneFlag == 399595397) {
											return;
										}
										if (MapRegionLoader.tileHeights[i][regionX - 1][regionY
												- 1] != 0) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											MapRegionLoader.tileHeights[i][regionX][regionY] = MapRegionLoader.tileHeights[i][regionX - 1][regionY - 1];
										}
									}
								}
							}
						}
					}
				}
				// Here plane is the chunk x index and cx the chunk y index. For each chunk that is
				// empty on plane 0, that 8 by 8 area is softened; chunk (2,3) softens from tile
				// (16,24).
				for (int plane = 0; plane < 13; plane++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					for (int cx = 0; cx < 13; cx++) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						if (client.instanceTiles[0][plane][cx] == -1) {
							MapRegionLoader.softenRegionEdgesLow(8 * plane, cx * 8, 8, 8);
						}
					}
				}
				Bzip2State.flushClient(true, (byte) -10);
				// Locations for instanced chunks are added only after every chunk's terrain is in
				// place. Each chunk looks up its source region again and passes that region's
				// location buffer, source level, block offsets and orientation. A matching id with
				// no buffer keeps the search going.
				for (int plane = 0; plane < 4; plane++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					TerrainModel.releaseTextures(-553959209);
					for (int cx = 0; cx < 13; cx++) {
						if (sceneFlag == 399595397) {
							return;
						}
						for (int cy = 0; cy < 13; cy++) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							int chunk = client.instanceTiles[plane][cx][cy];
							if (chunk != -1) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								int tz = chunk >> 24 & 3;
								int orientation = chunk >> 1 & 3;
								int srcX = chunk >> 14 & 1023;
								int srcY = chunk >> 3 & 2047;
								int regionId = (srcX / 8 << 8) + srcY / 8;
								for (int keyId = 0; keyId < RegionList.regionIds.length; keyId++) {
									if (sceneFlag == 399595397) {
										return;
									}
									if (RegionList.regionIds[keyId] == regionId) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										if (ScriptRunner.byteBlocks[keyId] != null) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											ModelDefinition.addTileDecorations(
													ScriptRunner.byteBlocks[keyId], plane,
													cx * 8, cy * 8, tz,
													(srcX & 7) * 8,
													(srcY & 7) * 8,
													orientation,
													WorldScene.sceneRenderer,
													client.collisionMaps,
													(byte) -11);
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			Bzip2State.flushClient(true, (byte) -25);
			ClientBootstrap.resetSubsystems((byte) 7);
			TerrainModel.releaseTextures(-553959209);
			Scene sceneHandle = WorldScene.sceneRenderer;
			CollisionMap[] lp = client.collisionMaps;
			// Each tile with flag bit 1 is applied to the collision map of its adjusted plane. A
			// flagged tile on plane 0 under plane 1's bit 2 gives -1 and is skipped.
			for (int plane = 0; plane < 4; plane++) {
				for (int sx = 0; sx < 104; sx++) {
					if (sceneFlag == 399595397) {
						return;
					}
					for (int sy = 0; sy < 104; sy++) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						if ((MapRegionLoader.tileFlags[plane][sx][sy] & 1) == 1) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							int drawZ = plane;
							if (2 == (MapRegionLoader.tileFlags[1][sx][sy] & 2)) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								--drawZ;
							}
							if (drawZ >= 0) {
								if (sceneFlag == 399595397) {
									return;
								}
								lp[drawZ].applyFlags(sx, sy, -1471297810);
							}
						}
					}
				}
			}
			// The hue offset used for minimap colours drifts by a random step of -2 to 2 on each
			// rebuild. If its decoded value leaves -8 to 8, it is reset to a fixed value.
			MapRegionLoader.randomOffsetX += ((int) (Math.random() * 5.0D) - 2) * -778395819;
			if (-335256067 * MapRegionLoader.randomOffsetX < -8) {
				if (sceneFlag == 399595397) {
					return;
				}
				MapRegionLoader.randomOffsetX = 1932199256;
			}
			if (MapRegionLoader.randomOffsetX * -335256067 > 8) {
				if (sceneFlag == 399595397) {
					return;
				}
				MapRegionLoader.randomOffsetX = -1932199256;
			}
			// The lightness offset drifts in the same way, with a -16 to 16 range.
			MapRegionLoader.randomOffsetY += ((int) (Math.random() * 5.0D) - 2) * -1021959477;
			if (MapRegionLoader.randomOffsetY * 566932195 < -16) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				MapRegionLoader.randomOffsetY = -828517552;
			}
			if (MapRegionLoader.randomOffsetY * 566932195 > 16) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				MapRegionLoader.randomOffsetY = 828517552;
			}
			for (int plane = 0; plane < 4; plane++) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				byte[][] rd = EventPump.regionData[plane];
				// root is (int) sqrt(5100) = 71 and light is 768 * 71 >> 8 = 213. 5100 is the
				// squared length of the (-50, -10, -50) direction later passed to
				// setLightDirection.
				int root = (int) Math.sqrt(5100.0D);
				int light = 768 * root >> 8;
				// Per-tile lighting from the height slopes, minus the smoothed region data
				for (int sy = 1; sy < 103; sy++) {
					if (sceneFlag == 399595397) {
						return;
					}
					for (int sx = 1; sx < 103; sx++) {
						// Central differences of the neighbouring heights give the slopes. The
						// normal is scaled by 256, with 256 as its up component before
						// normalising. On flat ground magnitude is 256, normalY is 256 and the
						// rest are zero, so intensity is -2560 / 213 + 96 = -12 + 96 = 84.
						int slopeX = MapRegionLoader.tileHeights[plane][1 + sx][sy]
								- MapRegionLoader.tileHeights[plane][sx - 1][sy];
						int slopeY = MapRegionLoader.tileHeights[plane][sx][sy + 1]
								- MapRegionLoader.tileHeights[plane][sx][sy - 1];
						int magnitude = (int) Math.sqrt((double) (65536 + slopeX
								* slopeX + slopeY * slopeY));
						int normalX = (slopeX << 8) / magnitude;
						int normalY = 65536 / magnitude;
						int normalZ = (slopeY << 8) / magnitude;
						int intensity = (-10 * normalY - 50 * normalZ + -50 * normalX)
								/ light + 96;
						// The shadow term weights regionData as 1/4 for the lower neighbours, 1/8
						// for the upper ones and 1/2 for the tile itself.
						int shadow = (rd[sx - 1][sy] >> 2)
								+ (rd[1 + sx][sy] >> 3)
								+ (rd[sx][sy - 1] >> 2)
								+ (rd[sx][sy + 1] >> 3)
								+ (rd[sx][sy] >> 1);
						GraphicsUtil.sortKeys[sx][sy] = intensity - shadow;
					}
				}
				for (int sy = 0; sy < 104; sy++) {
					if (sceneFlag == 399595397) {
						return;
					}
					HueBuffer.sumHue[sy] = 0;
					MapRegionLoader.regionBuffer[sy] = 0;
					LightnessBuffer.sumLightness[sy] = 0;
					BufferPool.sharedBuf[sy] = 0;
					BlobCodec.sharedTable[sy] = 0;
				}
				// Sliding-window sums of the colour components over neighbouring tiles
				for (int sy = -5; sy < 109; sy++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					for (int sx = 0; sx < 104; sx++) {
						if (sceneFlag == 399595397) {
							return;
						}
						int column = sy + 5;
						if (column >= 0) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							if (column < 104) {
								// An overlay id of 0 means no colour; other ids are stored plus
								// one.
								int addId = MapRegionLoader.overlayIds[plane][column][sx] & 255;
								if (addId > 0) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									int overlayId = addId - 1;
									HslColour hslTable = (HslColour) HslColour.cache
											.get(overlayId);
									if (null != hslTable) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
									} else {
										// On a cache miss, group 1 of HslColour.loader is read. A
										// missing file still produces a default HslColour, which
										// is cached, so later lookups for that id skip the loader.
										byte[] data = HslColour.loader.getFile(1,
												overlayId, 481502748);
										hslTable = new HslColour();
										if (data != null) {
											hslTable.decodeAll(new PacketBuffer(
													data), overlayId, (short) 255);
										}
										hslTable.applyCurrent(-669253465);
										HslColour.cache.put(hslTable, overlayId);
									}
									HslColour colour = hslTable;
									HueBuffer.sumHue[sx] += colour.hue * 272950813;
									MapRegionLoader.regionBuffer[sx] += colour.saturation
											* 1523679221;
									LightnessBuffer.sumLightness[sx] += colour.lightness
											* -937211151;
									BufferPool.sharedBuf[sx] += colour.chroma
											* -1058891571;
									++BlobCodec.sharedTable[sx];
								}
							}
						}

						column = sy - 5;
						if (column >= 0) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							if (column < 104) {
								int removedId = MapRegionLoader.overlayIds[plane][column][sx] & 255;
								if (removedId > 0) {
									int rd2 = removedId - 1;
									HslColour hTable = (HslColour) HslColour.cache
											.get(rd2);
									if (null != hTable) {
										if (sceneFlag == 399595397) {
											return;
										}
									} else {
										byte[] b4out = HslColour.loader.getFile(1,
												rd2, 481502748);
										hTable = new HslColour();
										if (null != b4out) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											hTable.decodeAll(new PacketBuffer(
													b4out), rd2, (short) 255);
										}
										hTable.applyCurrent(-669253465);
										HslColour.cache.put(hTable, rd2);
									}
									HslColour colour = hTable;
									HueBuffer.sumHue[sx] -= colour.hue * 272950813;
									MapRegionLoader.regionBuffer[sx] -= 1523679221
											* colour.saturation;
									LightnessBuffer.sumLightness[sx] -= -937211151
											* colour.lightness;
									BufferPool.sharedBuf[sx] -= colour.chroma
											* -1058891571;
									--BlobCodec.sharedTable[sx];
								}
							}
						}
					}
					// Pass two runs the same window along the second index over the column sums.
					// This gives area sums of up to 10 by 10 tiles for interior tiles. Here sx, sz
					// and ch are reused as the saturation, lightness and chroma sums.
					if (sy >= 1 && sy < 103) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						int hueSum = 0;
						int sx = 0;
						int sz = 0;
						int ch = 0;
						int count = 0;
						for (int ssx = -5; ssx < 109; ssx++) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							int row = ssx + 5;
							if (row >= 0) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								if (row < 104) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									hueSum += HueBuffer.sumHue[row];
									sx += MapRegionLoader.regionBuffer[row];
									sz += LightnessBuffer.sumLightness[row];
									ch += BufferPool.sharedBuf[row];
									count += BlobCodec.sharedTable[row];
								}
							}
							row = ssx - 5;
							if (row >= 0) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								if (row < 104) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									hueSum -= HueBuffer.sumHue[row];
									sx -= MapRegionLoader.regionBuffer[row];
									sz -= LightnessBuffer.sumLightness[row];
									ch -= BufferPool.sharedBuf[row];
									count -= BlobCodec.sharedTable[row];
								}
							}
							if (ssx >= 1 && ssx < 103) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								// With smoothing on, tiles not under a bridge are skipped when
								// flag bit 16 is set or when their render level differs from the
								// scaled currentPlane.
								if (client.lowMemory) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if ((MapRegionLoader.tileFlags[0][sy][ssx] & 2) == 0) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										if ((MapRegionLoader.tileFlags[plane][sy][ssx] & 16) != 0) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											continue;
										}

										int lvl;
										if (0 != (MapRegionLoader.tileFlags[plane][sy][ssx] & 8)) {
											if (sceneFlag == 399595397) {
												return;
											}
											lvl = 0;
										} else if (plane > 0) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											if (0 != (MapRegionLoader.tileFlags[1][sy][ssx] & 2)) {
												if (sceneFlag == 399595397) {
													throw new IllegalStateException();
												}
												lvl = plane - 1;
											} else {
												lvl = plane;
											}
										} else {
											lvl = plane;
										}
										if (lvl != client.currentPlane
												* -288497491) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											continue;
										}
									}
								}
								// Tracks the smallest plane that gets past the skip above; it is
								// later used as the renderer's minimum plane in low-memory mode.
								if (plane < MapRegionLoader.lowestPlane * -729661699) {
									if (sceneFlag == 399595397) {
										return;
									}
									MapRegionLoader.lowestPlane = 617631317 * plane;
								}
								// A tile is added when either byte is nonzero; tiles with both
								// bytes zero get no scene tile.
								int overlay = MapRegionLoader.overlayIds[plane][sy][ssx] & 255;
								int underlay = Overlays.ids[plane][sy][ssx] & 255;
								if (overlay > 0 || underlay > 0) {
									// Corners are named with the first index as x: sw is (x,y), se
									// is (x+1,y), ne is (x+1,y+1) and nw is (x,y+1). The lighting
									// keys are read at the same four corners.
									int heightSw = MapRegionLoader.tileHeights[plane][sy][ssx];
									int heightSe = MapRegionLoader.tileHeights[plane][sy + 1][ssx];
									int heightNe = MapRegionLoader.tileHeights[plane][sy + 1][1 + ssx];
									int heightNw = MapRegionLoader.tileHeights[plane][sy][ssx + 1];
									int lightSw = GraphicsUtil.sortKeys[sy][ssx];
									int lightSe = GraphicsUtil.sortKeys[sy + 1][ssx];
									int lightNe = GraphicsUtil.sortKeys[sy + 1][1 + ssx];
									int lightNw = GraphicsUtil.sortKeys[sy][ssx + 1];
									int baseHsl = -1;
									int minimapHsl = -1;
									if (overlay > 0) {
										// The windowed hue is weighted by the chroma sum, while
										// saturation and lightness are plain means over count.
										// Count is at least 1 here, because the tile's own nonzero
										// overlay lies inside both windows.
										int hue = hueSum * 256 / ch;
										int saturation = sx / count;
										int lightness = sz / count;
										baseHsl = MapRegionLoader.packHsl(hue, saturation, lightness);
										// The hue wraps through & 255, so hue 250 with an offset
										// of 8 becomes 2. Lightness is clamped instead, so 250
										// with an offset of 10 becomes 255.
										int adjustedHue = 255 & -335256067
												* MapRegionLoader.randomOffsetX + hue;
										int adjustedLightness = 566932195
												* MapRegionLoader.randomOffsetY + lightness;
										if (adjustedLightness < 0) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											adjustedLightness = 0;
										} else if (adjustedLightness > 255) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											adjustedLightness = 255;
										}
										minimapHsl = MapRegionLoader.packHsl(adjustedHue, saturation, adjustedLightness);
									}
									// Above plane 0, a tile stays marked flat only if no shape
									// forbids it and the underlay's definition has loop set. With
									// all four corner heights equal it ORs in 2340, which is 4 |
									// 32 | 256 | 2048: the third slab mask for every level from 0
									// to 3.
									if (plane > 0) {
										int flat = 1;
										if (0 == overlay) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											if (0 != MapRegionLoader.tileShape[plane][sy][ssx]) {
												flat = 0;
											}
										}
										if (underlay > 0) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											int underlayIndex = underlay - 1;
											AnimationDefinition sequence = SceneLoader.loadSequence(underlayIndex, (byte) -45);
											if (!sequence.loop) {
												if (sceneFlag == 399595397) {
													return;
												}
												flat = 0;
											}
										}
										if (flat != 0 && heightNe == heightSw
												&& heightSw == heightSe) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											if (heightSw == heightNw) {
												ConfigLookup.palette3d[plane][sy][ssx] |= 2340;
											}
										}
									}
									// Stays 0 when the tile has no overlay colour; otherwise the
									// packed HSL is scaled with 96 and looked up in the shade
									// table.
									int minimapColour = 0;
									if (minimapHsl != -1) {
										if (sceneFlag == 399595397) {
											return;
										}
										int packedHslColor = minimapHsl;
										int multi = 96;
										int centerIndex = MenuEntryBuilder.scaleAndClamp(packedHslColor, multi, 29570870);
										minimapColour = Rasterizer.shadeTable[centerIndex];
									}
									if (underlay == 0) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										// With no underlay the tile is plain: shape 0, rotation 0,
										// texture -1. Each corner colour is the base HSL scaled by
										// that corner's lighting key.
										sceneHandle.addTile(plane, sy, ssx, 0, 0, -1, heightSw, heightSe, heightNe, heightNw, MenuEntryBuilder.scaleAndClamp(baseHsl, lightSw, 29570870), MenuEntryBuilder.scaleAndClamp(baseHsl, lightSe, 29570870), MenuEntryBuilder.scaleAndClamp(baseHsl, lightNe, 29570870), MenuEntryBuilder.scaleAndClamp(baseHsl, lightNw, 29570870), 0, 0, 0, 0, minimapColour, 0);
									} else {
										// The shape is stored as one less than the value passed,
										// so a stored 0 becomes shape 1.
										int shape = MapRegionLoader.tileShape[plane][sy][ssx] + 1;
										byte rotation = OverlayRotations.values[plane][sy][ssx];
										int definitionId = underlay - 1;
										AnimationDefinition definition = SceneLoader.loadSequence(definitionId, (byte) 13);
										int textureId = 413068715 * definition.count;
										int overlayMinimapHsl;
										int overlayColour;
										// There are three cases. A texture id of 0 or more takes
										// its minimap value from the texture cache and uses colour
										// -1. The rgb value 16711935 gives the marker -2 with no
										// texture. Anything else packs the definition's own HSL
										// and a minimap HSL offset by the random drift.
										if (textureId >= 0) {
											overlayMinimapHsl = Rasterizer.textureCache.getPair(textureId, -612965405);
											overlayColour = -1;
										} else if (947757527 * definition.rgb == 16711935) {
											overlayColour = -2;
											textureId = -1;
											overlayMinimapHsl = -2;
										} else {
											overlayColour = MapRegionLoader.packHsl(definition.hue * -1129154273, 95547597 * definition.saturation, definition.lightness * 6051703);
											int adjustedHue = 255 & -1129154273
													* definition.hue
													+ -335256067
													* MapRegionLoader.randomOffsetX;
											int adjustedLightness = definition.lightness
													* 6051703 + 566932195
													* MapRegionLoader.randomOffsetY;
											if (adjustedLightness < 0) {
												adjustedLightness = 0;
											} else if (adjustedLightness > 255) {
												if (sceneFlag == 399595397) {
													return;
												}
												adjustedLightness = 255;
											}
											overlayMinimapHsl = MapRegionLoader.packHsl(
													adjustedHue,
													definition.saturation * 95547597,
													adjustedLightness);
										}
										int overlayMinimapColour = 0;
										// The -2 marker leaves the overlay minimap colour at 0.
										if (overlayMinimapHsl != -2) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											int packedHslColor = overlayMinimapHsl;
											int multi = 96;
											int centerIndex = MapRegionLoader.scaleColorD(packedHslColor, multi);
											overlayMinimapColour = Rasterizer.shadeTable[centerIndex];
										}
										// When hueSource is not -1, the overlay minimap colour is
										// replaced by one built from the shifted hue, saturation
										// and lightness. Its lightness is clamped to 0 to 255 and
										// its hue wrapped with & 255.
										if (-1 != 1744595421
												* definition.hueSource) {
											int blendHue = MapRegionLoader.randomOffsetX
													* -335256067
													+ -679218817
													* definition.shiftedHue;
											int blendLightness = definition.shiftedLightness
													* -79547065
													+ 566932195
													* MapRegionLoader.randomOffsetY;
											if (blendLightness < 0) {
												if (sceneFlag == 399595397) {
													throw new IllegalStateException();
												}
												blendLightness = 0;
											} else if (blendLightness > 255) {
												if (sceneFlag == 399595397) {
													throw new IllegalStateException();
												}
												blendLightness = 255;
											}
											int blendHsl = MapRegionLoader.packHsl(
															blendHue & 255,
															87097695
																	* definition.shiftedSaturation,
															blendLightness);
											int packedHslColor = blendHsl;
											int multi = 96;
											int centerIndex = MapRegionLoader.scaleColorD(packedHslColor, multi);
											overlayMinimapColour = Rasterizer.shadeTable[centerIndex];
										}
										sceneHandle.addTile(plane, sy, ssx, shape, rotation, textureId, heightSw, heightSe, heightNe, heightNw, MenuEntryBuilder.scaleAndClamp(baseHsl, lightSw, 29570870), MenuEntryBuilder.scaleAndClamp(baseHsl, lightSe, 29570870), MenuEntryBuilder.scaleAndClamp(baseHsl, lightNe, 29570870), MenuEntryBuilder.scaleAndClamp(baseHsl, lightNw, 29570870), MapRegionLoader.scaleColorD(overlayColour, lightSw), MapRegionLoader.scaleColorD(overlayColour, lightSe), MapRegionLoader.scaleColorD(overlayColour, lightNe), MapRegionLoader.scaleColorD(overlayColour, lightNw), minimapColour, overlayMinimapColour);
									}
								}
							}
						}
					}
				}
				// Render level: tiles with flag bit 8 draw on level 0. Tiles above plane 0 whose
				// plane 1 flag has bit 2 set draw one level lower, and all others draw on their
				// own plane. This is the same rule as the low-memory filter, applied to interior
				// tiles only.
				for (int sy = 1; sy < 103; sy++) {
					if (sceneFlag == 399595397) {
						return;
					}
					for (int sx = 1; sx < 103; sx++) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						Scene scene = sceneHandle;
						int tilePlane = plane;
						int tileX = sx;
						int tileY = sy;
						int renderLevel;
						if (0 != (MapRegionLoader.tileFlags[plane][sx][sy] & 8)) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							renderLevel = 0;
						} else if (plane > 0) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							if ((MapRegionLoader.tileFlags[1][sx][sy] & 2) != 0) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								renderLevel = plane - 1;
							} else {
								renderLevel = plane;
							}
						} else {
							renderLevel = plane;
						}
						scene.setTileLevel(tilePlane, tileX, tileY, renderLevel);
					}
				}
				// These slices are read only for the current plane, so they are released as soon
				// as the plane is done. tileFlags and palette3d are kept for the later stages.
				MapRegionLoader.overlayIds[plane] = (byte[][]) null;
				Overlays.ids[plane] = (byte[][]) null;
				MapRegionLoader.tileShape[plane] = (byte[][]) null;
				OverlayRotations.values[plane] = (byte[][]) null;
				EventPump.regionData[plane] = (byte[][]) null;
			}
			// This is the same direction as the one whose squared length 5100 set the lighting
			// divisor above.
			sceneHandle.setLightDirection(-50, -10, -50);
			for (int tx = 0; tx < 104; tx++) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				for (int ty = 0; ty < 104; ty++) {
					if (sceneFlag == 399595397) {
						return;
					}
					// Every tile whose plane 1 flag has bit 2 set is marked in the scene.
					if (2 == (MapRegionLoader.tileFlags[1][tx][ty] & 2)) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						sceneHandle.markBlocked(tx, ty);
					}
				}
			}
			// Merge runs of flagged tiles across planes and pass them to Scene.drawWallSlab
			int firstMask = 1;
			int secondMask = 2;
			int thirdMask = 4;
			// Each pass widens the mask set by three bits: level 0 uses 1, 2 and 4; level 1 uses
			// 8, 16 and 32; level 3 uses 512, 1024 and 2048. Within a pass, ssx runs over planes 0
			// to maxLevel, and ssy and tileX cover 0 to 104.
			for (int maxLevel = 0; maxLevel < 4; maxLevel++) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				if (maxLevel > 0) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					firstMask <<= 3;
					secondMask <<= 3;
					thirdMask <<= 3;
				}
				for (int ssx = 0; ssx <= maxLevel; ssx++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					for (int ssy = 0; ssy <= 104; ssy++) {
						if (sceneFlag == 399595397) {
							throw new IllegalStateException();
						}
						for (int tileX = 0; tileX <= 104; tileX++) {
							if ((ConfigLookup.palette3d[ssx][tileX][ssy] & firstMask) != 0) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								// First mask: a run along the second index at fixed tileX is grown
								// across adjacent planes while every tile in the run has the bit.
								// It is drawn as a type 1 slab when planes times length is at
								// least 8, so 4 tiles over 2 planes qualify but 7 tiles on one
								// plane do not. The top height is 240 above the highest plane's
								// first tile.
								int low = ssy;
								int high = ssy;
								int minPlane = ssx;
								int maxPlane = ssx;
								for (; low > 0; --low) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (0 == (ConfigLookup.palette3d[ssx][tileX][low - 1] & firstMask)) {
										break;
									}
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
								}

								for (; high < 104; ++high) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (0 == (ConfigLookup.palette3d[ssx][tileX][1 + high] & firstMask)) {
										break;
									}
								}

								scanBelow: {
									while (minPlane > 0) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										for (int index = low; index <= high; ++index) {
											if (sceneFlag == 399595397) {
												return;
											}
											if (0 == (ConfigLookup.palette3d[minPlane - 1][tileX][index] & firstMask)) {
												if (sceneFlag == 399595397) {
													throw new IllegalStateException();
												}
												break scanBelow;
											}
										}

										--minPlane;
									}
								}

								scanAbove: {
									while (maxPlane < maxLevel) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										for (int index = low; index <= high; ++index) {
											if (0 == (ConfigLookup.palette3d[1 + maxPlane][tileX][index] & firstMask)) {
												if (sceneFlag == 399595397) {
													return;
												}
												break scanAbove;
											}
										}

										++maxPlane;
									}
								}
								if ((1 + maxPlane - minPlane) * (1 + (high - low)) >= 8) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}

									Scene.drawWallSlab(maxLevel, 1, tileX * 128, tileX * 128, low * 128, 128 + 128 * high, MapRegionLoader.tileHeights[maxPlane][tileX][low] - 240, MapRegionLoader.tileHeights[minPlane][tileX][low]);
									// Clearing the bits on every merged tile keeps later scan
									// positions from building a second slab out of the same tiles.
									for (int planeIndex = minPlane; planeIndex <= maxPlane; ++planeIndex) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}

										for (int yIndex = low; yIndex <= high; ++yIndex) {
											ConfigLookup.palette3d[planeIndex][tileX][yIndex] &= ~firstMask;
										}
									}
								}
							}

							if ((ConfigLookup.palette3d[ssx][tileX][ssy] & secondMask) != 0) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}

								// Second mask: the same merge along the first index at fixed ssy,
								// drawn as a type 2 slab between x edges low * 128 and high * 128
								// + 128.
								int low = tileX;
								int high = tileX;
								int minPlane = ssx;
								int maxPlane = ssx;
								for (; low > 0; --low) {
									if (sceneFlag == 399595397) {
										return;
									}
									if (0 == (ConfigLookup.palette3d[ssx][low - 1][ssy] & secondMask)) {
										break;
									}
								}

								for (; high < 104 && (ConfigLookup.palette3d[ssx][high + 1][ssy] & secondMask) != 0; ++high) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
								}

								scanBelow: {
									while (minPlane > 0) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}

										for (int index = low; index <= high; ++index) {
											if (sceneFlag == 399595397) {
												return;
											}
											if (secondMask != (ConfigLookup.palette3d[minPlane - 1][index][ssy] & secondMask)) {
												break scanBelow;
											}
										}
										--minPlane;
									}
								}

								scanAbove: {
									while (maxPlane < maxLevel) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										for (int index = low; index <= high; ++index) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											if (secondMask != (ConfigLookup.palette3d[1 + maxPlane][index][ssy] & secondMask)) {
												break scanAbove;
											}
										}
										++maxPlane;
									}
								}

								if ((maxPlane + 1 - minPlane) * (1 + (high - low)) >= 8) {
									Scene.drawWallSlab(maxLevel, 2, low * 128, 128 + 128 * high, 128 * ssy, 128 * ssy, MapRegionLoader.tileHeights[maxPlane][low][ssy] - 240, MapRegionLoader.tileHeights[minPlane][low][ssy]);

									for (int planeIndex = minPlane; planeIndex <= maxPlane; ++planeIndex) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										for (int xIndex = low; xIndex <= high; ++xIndex) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											ConfigLookup.palette3d[planeIndex][xIndex][ssy] &= ~secondMask;
										}
									}
								}
							}
							if ((ConfigLookup.palette3d[ssx][tileX][ssy] & thirdMask) != 0) {
								if (sceneFlag == 399595397) {
									throw new IllegalStateException();
								}
								// Third mask: a rectangle on the single plane ssx. The run along
								// the second index is widened along the first index while every
								// tile in the run has the bit. At least 4 tiles are needed, and
								// the slab is flat at the first corner's height. Here planeIndex
								// and xIndex are the first and second tile indices.
								int minX = tileX;
								int maxX = tileX;
								int minY = ssy;
								int maxY = ssy;
								for (; minY > 0; --minY) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (0 == (ConfigLookup.palette3d[ssx][tileX][minY - 1] & thirdMask)) {
										break;
									}
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
								}
								for (; maxY < 104; ++maxY) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									if (0 == (ConfigLookup.palette3d[ssx][tileX][1 + maxY] & thirdMask)) {
										break;
									}
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
								}
								scanBelow: {
									while (minX > 0) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										for (int index = minY; index <= maxY; ++index) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											if (0 == (ConfigLookup.palette3d[ssx][minX - 1][index] & thirdMask)) {
												if (sceneFlag == 399595397) {
													return;
												}
												break scanBelow;
											}
										}

										--minX;
									}
								}

								scanAbove: {
									while (maxX < 104) {
										if (sceneFlag == 399595397) {
											return;
										}
										for (int index = minY; index <= maxY; ++index) {
											if (sceneFlag == 399595397) {
												throw new IllegalStateException();
											}
											if (0 == (ConfigLookup.palette3d[ssx][1 + maxX][index] & thirdMask)) {
												break scanAbove;
											}
										}

										++maxX;
									}
								}

								if ((1 + (maxY - minY)) * (1 + (maxX - minX)) >= 4) {
									if (sceneFlag == 399595397) {
										throw new IllegalStateException();
									}
									int height = MapRegionLoader.tileHeights[ssx][minX][minY];
									Scene.drawWallSlab(maxLevel, 4, 128 * minX, maxX * 128 + 128, 128 * minY, 128 + 128 * maxY, height, height);
									for (int planeIndex = minX; planeIndex <= maxX; ++planeIndex) {
										if (sceneFlag == 399595397) {
											throw new IllegalStateException();
										}
										for (int xIndex = minY; xIndex <= maxY; ++xIndex) {
											if (sceneFlag == 399595397) {
												return;
											}
											ConfigLookup.palette3d[ssx][planeIndex][xIndex] &= ~thirdMask;
										}
									}
								}
							}
						}
					}
				}
			}
			Bzip2State.flushClient(true, (byte) -78);
			int lowestPlane = -729661699 * MapRegionLoader.lowestPlane;
			if (lowestPlane > 2108245957 * AsyncLoader.instanceCount) {
				lowestPlane = AsyncLoader.instanceCount * 2108245957;
			}
			if (lowestPlane < 2108245957 * AsyncLoader.instanceCount - 1) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				lowestPlane = AsyncLoader.instanceCount * 2108245957 - 1;
			}
			// Only low-memory mode uses the tracked lowest plane as the renderer's minimum;
			// otherwise drawing starts from plane 0.
			if (client.lowMemory) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				WorldScene.sceneRenderer.setMinPlane(MapRegionLoader.lowestPlane * -729661699);
			} else {
				WorldScene.sceneRenderer.setMinPlane(0);
			}
			// Refreshes every one of the 104 by 104 tile positions; here plane and zone are the
			// two tile coordinates.
			for (int plane = 0; plane < 104; plane++) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				for (int zone = 0; zone < 104; zone++) {
					if (sceneFlag == 399595397) {
						return;
					}
					Environment.refreshTile(plane, zone, 249368456);
				}
			}
			TerrainModel.releaseTextures(-553959209);
			// Pending entries whose decoded duration is -1 are reset to delay 0 and resolved
			// against the new scene; every other entry is unlinked from the list.
			for (SlugSpriteUtil entry = (SlugSpriteUtil) client.pendingSpawns
					.first(); null != entry; entry = (SlugSpriteUtil) client.pendingSpawns
					.next()) {
				if (-37990827 * entry.duration == -1) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					entry.delay = 0;
					EventPump.resolveTile(entry, 2126080875);
				} else {
					entry.unlink();
				}
			}
			DisplayHolder.display.clearAll();
			// Opcode 26 is sent with a fixed int only while a frame exists.
			if (FrameState.frame != null) {
				if (sceneFlag == 399595397) {
					return;
				}
				client.outBuffer.writeOpcode(26, (byte) 0);
				client.outBuffer.writeIntBE(1057001181, (byte) 46);
			}
			if (!client.instanced) {
				if (sceneFlag == 399595397) {
					throw new IllegalStateException();
				}
				// Region bounds 6 tiles either side of the centre, divided by 8. A centre of 400
				// gives (394) / 8 = 49 and (406) / 8 = 50. The loop below then covers 48 to 51 and
				// skips the inner 49 to 50, so only the ring one step outside is visited.
				int minRegionX = (178098429 * SessionState.sessionCount - 6) / 8;
				int maxRegionX = (6 + 178098429 * SessionState.sessionCount) / 8;
				int minRegionY = (SceneEntity.instanceCount * 1279697037 - 6) / 8;
				int maxRegionY = (SceneEntity.instanceCount * 1279697037 + 6) / 8;
				// Release map files of the regions just outside the loaded area
				for (int sx = minRegionX - 1; sx <= maxRegionX + 1; sx++) {
					if (sceneFlag == 399595397) {
						throw new IllegalStateException();
					}
					for (int sy = minRegionY - 1; sy <= maxRegionY + 1; sy++) {
						if (sceneFlag == 399595397) {
							return;
						}
						if (sx >= minRegionX) {
							if (sceneFlag == 399595397) {
								throw new IllegalStateException();
							}
							if (sx <= maxRegionX && (sy >= minRegionY && sy <= maxRegionY)) {
								if (sceneFlag == 399595397) {
									return;
								}
								continue;
							}
						}
						// Group names are built from the ring coordinates, for example "m48_49"
						// and "l48_49".
						HuffmanCodec.configArchive.prefetchGroup("m" + sx + "_" + sy,
								1969162479);
						HuffmanCodec.configArchive
								.prefetchGroup("l" + sx + "_" + sy, -695807657);
					}
				}
			}
			// Switches the game state to 30, clears the shared caches and sends opcode 139 once
			// the scene is complete.
			ByteBlockWriter.setGameState(30, (byte) 62);
			TerrainModel.releaseTextures(-553959209);
			SceneLoader.clearCaches(1091907282);
			client.outBuffer.writeOpcode(139, (byte) 0);
			ReleaseChannel.dispatcher.writeByte((byte) -58);
			// The 32 entries of both press-time arrays are zeroed so that no timing from before
			// the rebuild carries over.
			for (int i = 0; i < 32; i++) {
				client.lastPressA[i] = 0L;
			}
			for (int i = 0; i < 32; i++) {
				if (sceneFlag == 399595397) {
					return;
				}
				client.lastPressB[i] = 0L;
			}
			FrameState.pendingCount = 0;
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "n.aa(" + ')');
		}
	}

	static final int sceneWidthCode = 1002;

	static final int sceneHeightCode = 66;

	/**
	 * Returns the cached object for id, or reads file id of group 5 from ItemDefinition.loader,
	 * decodes it when present and caches it. A missing file still caches a default object, so
	 * later calls return it. A guard of 2 throws IllegalStateException, and every RuntimeException
	 * is rethrown tagged "n.p()".
	 */
	public static DefinitionLoader getOverlayDefinition(int id, byte guard) {
		try {
			DefinitionLoader law = (DefinitionLoader) DefinitionLoader.cache.get(id);
			if (null != law) {
				if (guard == 2) {
					throw new IllegalStateException();
				}
				return law;
			} else {
				byte[] buf = ItemDefinition.loader.getFile(5, id, 481502748);
				law = new DefinitionLoader();
				if (buf != null) {
					if (guard == 2) {
						throw new IllegalStateException();
					}
					law.decodeOpcodes(new PacketBuffer(buf), (byte) 64);
				}

				DefinitionLoader.cache.put(law, id);
				return law;
			}
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "n.p(" + ')');
		}
	}

	/**
	 * Same value as the 13 by 13 chunk grid walked during instanced loading.
	 */
	public static final int regionSize = 13;

	static SceneObjectDef sharedCache;
}
