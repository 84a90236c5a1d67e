/**
 * Builds a model for one scene object placed on the tile grid, which may be animated. The
 * constructor records the model id, plane, shape, level and tile origin. It can also start an
 * animation, either continuing a parent TerrainModel's frame or starting at a random frame. Each
 * of createModel, computeModel, buildModel and getModel steps the animation by the client cycles
 * elapsed, loads the record, averages the four tile-corner heights under the footprint centre and
 * returns canvas.toModel. The static helpers loadTexture, releaseTextures and setProviders work on
 * shared resource sources and archives.
 */
public class TerrainModel extends Widget {

	int walkIndex;
	public static final int FLAG_SHADE = 0x100;
	public static final int FLAG_VISIBLE = 0x1;
	int plane;
	int shape;
	int level;
	int sampleOffset;
	int originY;
	int originX;
	static final int ROTATE_MODE_A = 39;
	int modelId;
	static final int ROTATE_MODE_B = 57;
	Animation terrainData;
	static final int FLAG_BLEND = 0x10000;
	
	// Uses the data of a finished pending request when there is one, otherwise reads it from the store.
	static void loadTexture(int textureId, SectorStore store, ResourceRequest request, int guard) {
	    try {
	        byte[] data = null;
	        // The list is scanned while holding its own monitor, so other code that locks
	        // RequestWorker.requests cannot change it during the walk.
	        synchronized (RequestWorker.requests) {
	            for (ResourceEntry entry = (ResourceEntry) RequestWorker.requests.first(); null != entry; entry = (ResourceEntry) RequestWorker.requests.next()) {
					// With a guard at or below 1171888249, the first entry visited throws
					// IllegalStateException.
					if (guard <= 1171888249) {
	                    throw new IllegalStateException();
					}
	                if (entry.key == textureId) {
						if (guard <= 1171888249) {
                            throw new IllegalStateException();
                        }
	                    // An entry matches only when its key, its store (by identity) and a zero
	                    // offset all agree. The first match wins and ends the scan.
	                    if (entry.header == store) {
                            if (guard <= 1171888249) {
                                throw new IllegalStateException();
                            }
	                        if (entry.offset * 1958980761 == 0) {
                                if (guard <= 1171888249) {
                                    throw new IllegalStateException();
                                }
	                            data = entry.data;
	                            break;
	                        }
	                    }
	                }
	            }
	        }
	        if (null != data) {
				if (guard <= 1171888249) {
                    throw new IllegalStateException();
                }
	            request.handleSegmentResponse(store, textureId, data, true, -1104298199);
	        } else {
	            // With no finished entry, the record is read straight from the store. Both
	            // branches pass true as the fourth argument.
	            request.handleSegmentResponse(store, textureId, store.readRecordChecked(textureId, (byte) 40), true, -94370487);
	        }
	    } catch (RuntimeException exception) {
			throw ResourceIndex.wrapException(exception, "u.a(" + ')');
	    }
	}

	@Override
	protected final Model createModel() {
		// A null terrainData means a still model, so frame stepping is skipped and only placement
		// runs.
		if (terrainData != null) {
			// advance the animation by the cycles elapsed since the last frame
			int delta = client.cycle * -1852805527 - 569431921 * sampleOffset;
			// The gap is capped at 100 cycles only when loopLength is positive. A looping
			// animation then jumps at most 100 cycles ahead after a long pause, while any other
			// animation may run past its end and be dropped.
			if (delta > 100 && 1165221165 * terrainData.loopLength > 0) {
				delta = 100;
			}
			// Each pass spends one frame's delay. For example, delays {5,5,5} and a delta of 12
			// step to frame 2 with 2 cycles left over.
			while (delta > terrainData.frameDelays[-774325099 * walkIndex]) {
				delta -= terrainData.frameDelays[walkIndex * -774325099];
				walkIndex += 473050813;
				if (walkIndex * -774325099 < terrainData.frames.length) {
					continue;
				}
				// Past the last frame, the index moves back loopLength frames: with 10 frames and
				// loopLength 4 it goes from 10 to 6. A loopLength of 0 or -1 leaves the index out
				// of range, so the animation is dropped.
				walkIndex -= terrainData.loopLength * 923951161;
				if (walkIndex * -774325099 < 0 || walkIndex * -774325099 >= terrainData.frames.length) {
					terrainData = null;
					break;
				}
			}
			// sampleOffset now marks the cycle where the current frame began (now minus the
			// leftover delta), so the next call counts only time spent in this frame.
			sampleOffset = -609023599 * (client.cycle * -1852805527 - delta);
		}
		AppCanvas canvas = SoundMixer.loadRecord(-1754003685 * modelId, (byte) 205);
		// A record with transforms is swapped for the variant that transform returns. A null
		// variant makes the method return null.
		if (canvas.transforms != null) {
			canvas = canvas.transform(-582927917);
		}
		if (canvas == null) {
			return null;
		}
		int width;
		int depth;
		// Shapes 1 and 3 swap sizeX and sizeY, so a record with sizeX 1 and sizeY 2 spans 2 along
		// x and 1 along y.
		if (1 == shape * 585635811 || 3 == shape * 585635811) {
			width = 534565237 * canvas.sizeY;
			depth = canvas.sizeX * -1086063037;
		} else {
			width = -1086063037 * canvas.sizeX;
			depth = 534565237 * canvas.sizeY;
		}
		// xB and xA are the corners around the footprint centre. At originX 10, width 1 gives xB
		// 10 and xA 11, while width 2 gives 11 for both.
		int xB = originX * -1293296897 + (width >> 1);
		int xA = (1 + width >> 1) + -1293296897 * originX;
		int yB = originY * -1568810883 + (depth >> 1);
		int yA = (1 + depth >> 1) + originY * -1568810883;
		int[][] heights = MapRegionLoader.tileHeights[level * -1002040031];
		// Addition binds tighter than the shift, so the four heights are summed and then divided
		// by 4. For example, 100, 104, 108 and 112 give 424 >> 2 = 106.
		int avgHeight = heights[xA][yA] + (heights[xB][yA] + (heights[xA][yB] + heights[xB][yB])) >> 2;
		// Each origin step is 128 units and each half extent is 64, which puts drawX at the
		// footprint centre. For example, originX 10 and width 2 give 1280 + 128 = 1408.
		int drawX = (originX * -1293296897 << 7) + (width << 6);
		int drawY = (originY * -1568810883 << 7) + (depth << 6);
		// terrainData may have become null in the stepping loop above. In that case the frame
		// index passed here no longer belongs to an animation.
		return canvas.toModel(168251673 * plane, shape * 585635811, heights, drawX, avgHeight, drawY, terrainData, walkIndex * -774325099, -1773097045);
	}

	static final void releaseTextures(int guard) {
	    try {
	        // Each source is processed only when it is present. A guard other than -553959209
	        // throws only while pendingSource exists.
	        if (null != SettingsLoader.pendingSource) {
				if (guard != -553959209) {
                    throw new IllegalStateException();
				}
	            SettingsLoader.pendingSource.processBuffer(-978455066);
	        }
	        if (null != AudioOutputs.musicOutput) {
	            AudioOutputs.musicOutput.processBuffer(-1446399226);
	        }
	    } catch (RuntimeException exception) {
			throw ResourceIndex.wrapException(exception, "u.e(" + ')');
	    }
	}

	@Override
	protected final Model computeModel() {
		// The frame stepping and the 100-cycle cap work the same way as in createModel.
		if (terrainData != null) {
			int delta = client.cycle * -1852805527 - 569431921 * sampleOffset;
			if (delta > 100 && 1165221165 * terrainData.loopLength > 0) {
				delta = 100;
			}
			while (delta > terrainData.frameDelays[-774325099 * walkIndex]) {
				delta -= terrainData.frameDelays[walkIndex * -774325099];
				walkIndex += 473050813;
				if (walkIndex * -774325099 < terrainData.frames.length) {
					continue;
				}
				walkIndex -= terrainData.loopLength * 923951161;
				if (walkIndex * -774325099 < 0 || walkIndex * -774325099 >= terrainData.frames.length) {
					terrainData = null;
					break;
				}
			}
			sampleOffset = -609023599 * (client.cycle * -1852805527 - delta);
		}
		AppCanvas canvas = SoundMixer.loadRecord(-1754003685 * modelId, (byte) 141);
		if (canvas.transforms != null) {
			canvas = canvas.transform(1878550074);
		}
		if (canvas == null) {
			return null;
		}
		// Here depth holds the extent used along x and width the extent used along y. The
		// placement results are the same as in createModel.
		int depth;
		int width;
		if (1 == shape * 585635811 || 3 == shape * 585635811) {
			depth = 534565237 * canvas.sizeY;
			width = canvas.sizeX * -1086063037;
		} else {
			depth = -1086063037 * canvas.sizeX;
			width = 534565237 * canvas.sizeY;
		}
		int xB = originX * -1293296897 + (depth >> 1);
		int xA = (1 + depth >> 1) + -1293296897 * originX;
		int yB = originY * -1568810883 + (width >> 1);
		int yA = (1 + width >> 1) + originY * -1568810883;
		int[][] heights = MapRegionLoader.tileHeights[level * -1002040031];
		int avgHeight = heights[xA][yA] + (heights[xB][yA] + (heights[xA][yB] + heights[xB][yB])) >> 2;
		int drawX = (originX * -1293296897 << 7) + (depth << 6);
		int drawY = (originY * -1568810883 << 7) + (width << 6);
		return canvas.toModel(168251673 * plane, shape * 585635811, heights, drawX, avgHeight, drawY, terrainData, walkIndex * -774325099, -1773097045);
	}

	@Override
	protected final Model buildModel() {
		// The stepping, loading and placement repeat createModel step for step.
		if (terrainData != null) {
			int delta = client.cycle * -1852805527 - 569431921 * sampleOffset;
			if (delta > 100 && 1165221165 * terrainData.loopLength > 0) {
				delta = 100;
			}
			while (delta > terrainData.frameDelays[-774325099 * walkIndex]) {
				delta -= terrainData.frameDelays[walkIndex * -774325099];
				walkIndex += 473050813;
				if (walkIndex * -774325099 < terrainData.frames.length) {
					continue;
				}
				walkIndex -= terrainData.loopLength * 923951161;
				if (walkIndex * -774325099 < 0 || walkIndex * -774325099 >= terrainData.frames.length) {
					terrainData = null;
					break;
				}
			}
			sampleOffset = -609023599 * (client.cycle * -1852805527 - delta);
		}
		AppCanvas canvas = SoundMixer.loadRecord(-1754003685 * modelId, (byte) -122);
		if (canvas.transforms != null) {
			canvas = canvas.transform(2029347055);
		}
		if (canvas == null) {
			return null;
		}
		int width;
		int depth;
		if (1 == shape * 585635811 || 3 == shape * 585635811) {
			width = 534565237 * canvas.sizeY;
			depth = canvas.sizeX * -1086063037;
		} else {
			width = -1086063037 * canvas.sizeX;
			depth = 534565237 * canvas.sizeY;
		}
		int xB = originX * -1293296897 + (width >> 1);
		int xA = (1 + width >> 1) + -1293296897 * originX;
		int yB = originY * -1568810883 + (depth >> 1);
		int yA = (1 + depth >> 1) + originY * -1568810883;
		int[][] heights = MapRegionLoader.tileHeights[level * -1002040031];
		int avgHeight = heights[xA][yA] + (heights[xB][yA] + (heights[xA][yB] + heights[xB][yB])) >> 2;
		int drawX = (originX * -1293296897 << 7) + (width << 6);
		int drawY = (originY * -1568810883 << 7) + (depth << 6);
		return canvas.toModel(168251673 * plane, shape * 585635811, heights, drawX, avgHeight, drawY, terrainData, walkIndex * -774325099, -1773097045);
	}

	TerrainModel(int modelId, int plane, int shape, int level, int originX, int originY, int terrainId, boolean randomize, Widget parent) {
	    try {
	        this.modelId = modelId * -653985005;
	        this.plane = plane * 845511465;
	        this.shape = 1186850251 * shape;
	        this.level = level * -542396703;
	        this.originX = -927128321 * originX;
	        this.originY = 1665949909 * originY;
	        // A terrainId of -1 leaves terrainData null, and every builder then returns a still
	        // model.
	        if (-1 != terrainId) {
	            terrainData = client.getAnimation(terrainId, -628954054);
	            walkIndex = 0;
	            sampleOffset = client.cycle * -1927595399 - -609023599;
	            // continue the parent's frame state when it plays the same animation
	            if (0 == 1238619251 * terrainData.replayMode && (null != parent && parent instanceof TerrainModel)) {
	                final TerrainModel src = (TerrainModel) parent;
	                // The parent's frame and timing are taken over only when it holds the very
	                // same Animation object. Returning here also skips the random start below.
	                if (terrainData == src.terrainData) {
	                    walkIndex = src.walkIndex * 1;
	                    sampleOffset = src.sampleOffset * 1;
	                    return;
	                }
	            }
	            // When randomize is set and loopLength is not -1, a random start frame is picked.
	            // The start time is also pulled back by a random share of that frame's delay, so
	            // copies of one object run out of step.
	            if (randomize && -1 != terrainData.loopLength * 1165221165) {
	                walkIndex = (int) (Math.random() * terrainData.frames.length) * 473050813;
	                sampleOffset -= (int) (Math.random() * terrainData.frameDelays[-774325099 * walkIndex]) * -609023599;
	            }
	        }
		} catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "u.<init>(" + ')');
		}
	}

	@Override
	protected final Model getModel(int guard) {
	    try {
	        if (terrainData != null) {
				// A guard at or below -290545271 makes each of these checks throw
				// IllegalStateException.
				if (guard <= -290545271) {
                    throw new IllegalStateException();
				}
	            int delta = client.cycle * -1852805527 - 569431921 * sampleOffset;
	            // This applies the same 100-cycle cap as the other builders, split into nested
	            // tests.
	            if (delta > 100) {
					if (guard <= -290545271) {
                        throw new IllegalStateException();
					}
	                if (1165221165 * terrainData.loopLength > 0) {
						if (guard <= -290545271) {
                            throw new IllegalStateException();
						}
	                    delta = 100;
	                }
	            }
	            while (delta > terrainData.frameDelays[-774325099 * walkIndex]) {
					if (guard <= -290545271) {
                        throw new IllegalStateException();
                    }
                    delta -= terrainData.frameDelays[walkIndex * -774325099];
	                walkIndex += 473050813;
	                if (walkIndex * -774325099 < terrainData.frames.length) {
	                    continue;
	                }
					if (guard <= -290545271) {
                        throw new IllegalStateException();
                    }
                    walkIndex -= terrainData.loopLength * 923951161;
	                // After the wrap, an index inside 0 to frames.length - 1 keeps stepping. Any
	                // other value falls through and drops the animation.
	                if (walkIndex * -774325099 >= 0) {
	                    if (walkIndex * -774325099 < terrainData.frames.length) {
	                        continue;
	                    }
						if (guard <= -290545271) {
                            throw new IllegalStateException();
                        }
	                }
                    terrainData = null;
	                break;
	            }
	            sampleOffset = -609023599 * (client.cycle * -1852805527 - delta);
	        }
	        AppCanvas canvas = SoundMixer.loadRecord(-1754003685 * modelId, (byte) -58);
	        if (canvas.transforms != null) {
				if (guard <= -290545271) {
                    throw new IllegalStateException();
				}
	            canvas = canvas.transform(-353093511);
	        }
	        if (canvas == null) {
				if (guard <= -290545271) {
                    throw new IllegalStateException();
				}
	            return null;
	        }
	        int width;
	        int depth;
	        // Shapes 1 and 3 swap sizeX and sizeY, as in the combined test used by the other
	        // builders.
	        if (1 != shape * 585635811) {
				if (guard <= -290545271) {
                    throw new IllegalStateException();
				}
	            if (3 != shape * 585635811) {
	                width = -1086063037 * canvas.sizeX;
	                depth = 534565237 * canvas.sizeY;
	            } else {
					if (guard <= -290545271) {
                        throw new IllegalStateException();
					}
	                width = 534565237 * canvas.sizeY;
	                depth = canvas.sizeX * -1086063037;
	            }
	        } else {
	            width = 534565237 * canvas.sizeY;
	            depth = canvas.sizeX * -1086063037;
	        }
	        int xB = originX * -1293296897 + (width >> 1);
	        // xA and yA round the half extent up, while xB and yB round it down. For odd sizes
	        // they are adjacent corners, and for even sizes they are the same corner.
	        int xA = originX * -1293296897 + (1 + width >> 1);
	        int yA = (1 + depth >> 1) + originY * -1568810883;
	        int yB = originY * -1568810883 + (depth >> 1);
	        int[][] heights = MapRegionLoader.tileHeights[level * -1002040031];
	        int avgHeight = heights[xA][yA] + (heights[xB][yA] + (heights[xA][yB] + heights[xB][yB])) >> 2;
	        int drawX = (originX * -1293296897 << 7) + (width << 6);
	        int drawY = (originY * -1568810883 << 7) + (depth << 6);
	        return canvas.toModel(168251673 * plane, shape * 585635811, heights, drawX, avgHeight, drawY, terrainData, walkIndex * -774325099, -1773097045);
		} catch (RuntimeException exception) {
			throw ResourceIndex.wrapException(exception, "u.p(" + ')');
		}
	}

	public static void setProviders(FileArchive providerA, FileArchive providerB, FileArchive providerC, int guard) {
	    try {
	        // providerA and providerC go into Animation's static fields, while providerB goes to
	        // NameHash.sharedCodeStream. All three replace any earlier value.
	        Animation.primaryArchive = providerA;
	        NameHash.sharedCodeStream = providerB;
	        Animation.secondaryArchive = providerC;
	    } catch (RuntimeException e) {
			throw ResourceIndex.wrapException(e, "u.x(" + ')');
	    }
	}
}
