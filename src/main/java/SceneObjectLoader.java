/*
 * Places map locations into a scene and runs a socket file-transfer pump; it also tests one bit of
 * a location tag. addLocation looks up a location record, works out its footprint, centre and
 * averaged ground height, and packs a tag. It then dispatches on the location type to add walls,
 * wall decorations, ground decorations or game objects to the Scene, and writes shadow values,
 * occlusion bits and collision into shared static grids. processQueue is called repeatedly: each
 * call sends queued requests, reads what is available, and keeps partial progress in ResourcePump
 * and ScriptInterpreter statics so the next call resumes mid-header or mid-block. isFlagSet reads
 * bit 30, which addLocation sets in every tag whose fields stay in range. Every method rewraps a
 * RuntimeException through ResourceIndex.wrapException with a short method tag.
 */
import java.io.IOException;

public class SceneObjectLoader extends ListNode {
    int counter;
    boolean ready;
    int pending;
    static ComponentBridge loader;
    static final int PLANE_COUNT = 28;
    static byte mode;
    static int frameCounter;
    static int minKickRank;
    public static final int MAX_LOC_ID = 158;
    static final int MAX_REGION_SIZE = 34;
    /**
     * A flag for bit 24.
     */
    public static final int FLAG_BIT_24 = 0x1000000;

    /**
     * Only sets ready to false. Like the other methods here, it rewraps any RuntimeException
     * through ResourceIndex.wrapException with a fixed tag string.
     */
    SceneObjectLoader() {
        try {
            this.ready = false;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("a.<init>(").append(')').toString());
        }
    }

    /**
     * Adds one location to builder and, when listener is non-null, to the collision map. Each
     * token check throws IllegalStateException or returns when token is at least -894097149, so
     * only smaller values let the method do its work. Stored fields such as clipType, animationId
     * and decorOffset are read through one fixed multiplier per field (clipType always with
     * 645941029, animationId with -447480445). Reuse the same multiplier when adding a read. The
     * type branches are tested in order, so type 22 must stay ahead of the type >= 12 branch.
     */
    static final void addLocation(int plane, int tileX, int tileY, int locId, int orientation, int type, Scene builder, CollisionMap listener, int token) {
        try {
            // This is a low-memory filter. When the plane-0 tile flags have bit 0x2 set, the whole
            // filter is skipped. Otherwise the location is dropped if its own tile has bit 0x10,
            // or if its resolved level differs from the client's current plane.
            if (client.lowMemory) {
                if (token >= -894097149) {
                    throw new IllegalStateException();
                }
                if (0 == (MapRegionLoader.tileFlags[0][tileX][tileY] & 0x2)) {
                    if (token >= -894097149) {
                        throw new IllegalStateException();
                    }
                    if ((MapRegionLoader.tileFlags[plane][tileX][tileY] & 0x10) != 0) {
                        if (token >= -894097149) {
                            throw new IllegalStateException();
                        }
                        return;
                    }

                    int lvl;
                    // Resolves the level. Bit 0x8 forces level 0. Otherwise, on planes above 0,
                    // the level drops by one when the plane-1 flags for this tile have bit 0x2.
                    // For example, plane 2 with that bit and no 0x8 gives level 1, so the location
                    // is kept only while plane 1 is current.
                    if ((MapRegionLoader.tileFlags[plane][tileX][tileY] & 0x8) != 0) {
                        lvl = 0;
                    } else if (plane > 0) {
                        if (token >= -894097149) {
                            throw new IllegalStateException();
                        }
                        if (0 != (MapRegionLoader.tileFlags[1][tileX][tileY] & 0x2)) {
                            lvl = plane - 1;
                        } else {
                            lvl = plane;
                        }
                    } else {
                        lvl = plane;
                    }
                    if (lvl != client.currentPlane * -288497491) {
                        if (token >= -894097149) {
                            throw new IllegalStateException();
                        }
                        return;
                    }
                }
            }

            // Tracks the lowest plane that has received any location. Both the comparison and the
            // store go through multipliers, so they must stay paired.
            if (plane < MapRegionLoader.lowestPlane * -729661699) {
                MapRegionLoader.lowestPlane = plane * 617631317;
            }

            // The record supplies sizes, interaction and clip settings, model lookup and animation
            // data for everything below. Every branch dereferences def.
            AppCanvas def = SoundMixer.loadRecord(locId, (byte) -93);
            int lengthX;
            int lengthY;
            // Orientations 1 and 3 turn the footprint a quarter turn, so the sizes swap. For
            // example, a record 2 wide and 3 deep placed at orientation 1 gives lengthX 3 and
            // lengthY 2. Orientations 0 and 2 keep them.
            if (orientation != 1) {
                if (token >= -894097149) {
                    throw new IllegalStateException();
                }
                if (orientation == 3) {
                    if (token >= -894097149) {
                        return;
                    }
                    lengthX = def.sizeY * 534565237;
                    lengthY = def.sizeX * -1086063037;
                } else {
                    lengthX = def.sizeX * -1086063037;
                    lengthY = def.sizeY * 534565237;
                }
            } else {
                lengthX = def.sizeY * 534565237;
                lengthY = def.sizeX * -1086063037;
            }

            int xHi;
            int xLo;
            // When the footprint ends within 104 tiles, xLo and xHi straddle its centre. For
            // example, tileX 10 and lengthX 3 give xLo 11 and xHi 12, while lengthX 2 gives 11 for
            // both. Otherwise the sample falls back to tileX and tileX + 1.
            if (tileX + lengthX <= 104) {
                xLo = tileX + (lengthX >> 1);
                xHi = tileX + (1 + lengthX >> 1);
            } else {
                xLo = tileX;
                xHi = tileX + 1;
            }

            int yLo;
            int yHi;
            // Same rule as for x. For example, tileY 20 and lengthY 1 give yLo 20 and yHi 21.
            if (tileY + lengthY <= 104) {
                yLo = tileY + (lengthY >> 1);
                yHi = (lengthY + 1 >> 1) + tileY;
            } else {
                yLo = tileY;
                yHi = tileY + 1;
            }

            int[][] heights = MapRegionLoader.tileHeights[plane];
            // Addition binds tighter than the shift, so this is the mean of the four sampled
            // corner heights. For example, 100, 104, 108 and 112 sum to 424, and shifting right by
            // 2 gives 106.
            int centerHeight = heights[xHi][yHi] + (heights[xLo][yHi] + (heights[xLo][yLo] + heights[xHi][yLo])) >> 2;
            // Each tile spans 128 units, so the centre sits at the tile origin plus half the
            // footprint. For example, tileX 10 and lengthX 3 give 1280 + 192 = 1472.
            int centerX = (tileX << 7) + (lengthX << 6);
            int centerY = (tileY << 7) + (lengthY << 6);
            // Tag packs the tile position and location id; the sign bit marks non-interactive locations.
            int packedBits = tileX + (tileY << 7) + (locId << 14) + 0x40000000;
            if (0 == 567492107 * def.interactType) {
                if (token >= -894097149) {
                    throw new IllegalStateException();
                }
                packedBits += Integer.MIN_VALUE;
            }

            // Packs the type into the low six bits and the orientation above them, and adds 256
            // for render mode 1. For example, type 10 at orientation 2 gives 10 + 128 = 138.
            int flags = type + (orientation << 6);
            if (1 == -265215815 * def.renderMode) {
                if (token >= -894097149) {
                    return;
                }
                flags += 256;
            }

            // Records with effects are also queued through GameCanvas.enqueueEntity, whatever
            // their type.
            if (def.hasEffects((byte) 1)) {
                GameCanvas.enqueueEntity(plane, tileX, tileY, def, orientation, (byte) -86);
            }

            // Type 22 goes to the ground-decoration slot.
            if (22 == type) {
                if (token >= -894097149) {
                    throw new IllegalStateException();
                }
                // In low-memory mode, a non-interactive type-22 location is skipped unless its
                // clip type is 1 or the record is marked alwaysShown.
                if (client.lowMemory) {
                    if (token >= -894097149) {
                        throw new IllegalStateException();
                    }
                    if (def.interactType * 567492107 == 0) {
                        if (token >= -894097149) {
                            throw new IllegalStateException();
                        }
                        if (1 != def.clipType * 645941029) {
                            if (token >= -894097149) {
                                return;
                            }
                            if (!def.alwaysShown) {
                                return;
                            }
                        }
                    }
                }

                Widget widget;
                // Without an animation (-1) and without transforms, a model is built once from the
                // record at the averaged height. Otherwise a TerrainModel is created that carries
                // the location id, plane and tile so it can change later. Every branch below
                // repeats this choice.
                if (def.animationId * -447480445 == -1 && def.transforms == null) {
                    if (token >= -894097149) {
                        return;
                    }
                    widget = def.getModel(22, orientation, heights, centerX, centerHeight, centerY, 163998749);
                } else {
                    widget = new TerrainModel(locId, 22, orientation, plane, tileX, tileY, def.animationId * -447480445, true, null);
                }

                builder.addGroundDecoration(plane, tileX, tileY, centerHeight, widget, packedBits, flags);
                // For ground decorations, only clip type 1 blocks the floor tile. Other nonzero
                // clip types add no collision here.
                if (645941029 * def.clipType == 1 && listener != null) {
                    if (token >= -894097149) {
                        throw new IllegalStateException();
                    }
                    listener.blockFloorDecoration(tileX, tileY, -1200737630);
                }
            } else {
                // Types 10 and 11 fall through past this block to the game-object code at the end.
                // Every other type is handled inside it and returns.
                if (10 != type) {
                    if (token >= -894097149) {
                        throw new IllegalStateException();
                    }
                    if (type != 11) {
                        // Types 12 and above, other than 22, are added as a 1x1 game object.
                        // Collision, however, uses the full swapped footprint.
                        if (type >= 12) {
                            if (token >= -894097149) {
                                return;
                            }
                            Widget widget;
                            if (-447480445 * def.animationId == -1) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                            }
                            if (-447480445 * def.animationId == -1 && def.transforms == null) {
                                widget = def.getModel(type, orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, type, orientation, plane, tileX, tileY, def.animationId * -447480445, true, null);
                            }

                            builder.addGameObject(plane, tileX, tileY, centerHeight, 1, 1, widget, 0, packedBits, flags);
                            if (type >= 12) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (type <= 17) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    // For types 12 to 17, except 13, on planes above 0, the bits
                                    // 2340 are ORed into palette3d for the tile. Type 13 and plane
                                    // 0 leave palette3d unchanged.
                                    if (13 != type && plane > 0) {
                                        if (token >= -894097149) {
                                            throw new IllegalStateException();
                                        }
                                        ConfigLookup.palette3d[plane][tileX][tileY] |= 2340;
                                    }
                                }
                            }

                            // Collision is added only when the record has a nonzero clip type and
                            // a collision map was supplied. The same gate appears in each branch
                            // below.
                            if (0 != 645941029 * def.clipType) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (null != listener) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    listener.addObject(tileX, tileY, lengthX, lengthY, def.blocksProjectiles, (byte) -111);
                                }
                            }

                            return;
                        }

                        // Type 0 is a single straight wall. Its edge comes from
                        // MapRegionLoader.directionBits indexed by orientation.
                        if (type == 0) {
                            Widget widget;
                            if (-447480445 * def.animationId == -1) {
                                if (token >= -894097149) {
                                    return;
                                }
                            }
                            if (-447480445 * def.animationId == -1 && def.transforms == null) {
                                widget = def.getModel(0, orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 0, orientation, plane, tileX, tileY, def.animationId * -447480445, true, null);
                            }

                            builder.addWall(plane, tileX, tileY, centerHeight, widget, null, MapRegionLoader.directionBits[orientation], 0, packedBits, flags);
                            // Each orientation writes the value 50 into regionData at the two
                            // corner entries along that wall's edge, and ORs occlusion bits into
                            // palette3d. For example, orientation 0 writes (x, y) and (x, y + 1).
                            // Orientations 1 to 3 touch tileX + 1 or tileY + 1, so those indices
                            // must exist in the grid.
                            if (0 == orientation) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (def.castsShadow) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][tileX][tileY] = 50;
                                    EventPump.regionData[plane][tileX][tileY + 1] = 50;
                                }

                                if (def.occludes) {
                                    ConfigLookup.palette3d[plane][tileX][tileY] |= 0x249;
                                }
                            } else if (1 == orientation) {
                                if (token >= -894097149) {
                                    return;
                                }
                                if (def.castsShadow) {
                                    EventPump.regionData[plane][tileX][1 + tileY] = 50;
                                    EventPump.regionData[plane][tileX + 1][1 + tileY] = 50;
                                }

                                if (def.occludes) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    ConfigLookup.palette3d[plane][tileX][tileY + 1] |= 0x492;
                                }
                            } else if (orientation == 2) {
                                if (def.castsShadow) {
                                    if (token >= -894097149) {
                                        return;
                                    }
                                    EventPump.regionData[plane][1 + tileX][tileY] = 50;
                                    EventPump.regionData[plane][tileX + 1][tileY + 1] = 50;
                                }

                                if (def.occludes) {
                                    if (token >= -894097149) {
                                        return;
                                    }
                                    ConfigLookup.palette3d[plane][1 + tileX][tileY] |= 0x249;
                                }
                            } else if (orientation == 3) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (def.castsShadow) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][tileX][tileY] = 50;
                                    EventPump.regionData[plane][1 + tileX][tileY] = 50;
                                }

                                if (def.occludes) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    ConfigLookup.palette3d[plane][tileX][tileY] |= 0x492;
                                }
                            }

                            if (0 != def.clipType * 645941029) {
                                if (token >= -894097149) {
                                    return;
                                }
                                if (listener != null) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    listener.addWall(tileX, tileY, type, orientation, def.blocksProjectiles, -608740076);
                                }
                            }

                            // A decorOffset other than 16 is stored on the tile, so decorations
                            // placed later on this wall use it.
                            if (16 != def.decorOffset * -791670071) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                builder.setWallDecorationOffset(plane, tileX, tileY, -791670071 * def.decorOffset);
                            }

                            return;
                        }

                        // Type 1 is a single wall piece whose edge comes from directionMasks. Its
                        // shadow writes only one corner entry, chosen by orientation.
                        if (1 == type) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            Widget widget;
                            if (-1 == def.animationId * -447480445 && null == def.transforms) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                widget = def.getModel(1, orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 1, orientation, plane, tileX, tileY, -447480445 * def.animationId, true, null);
                            }

                            builder.addWall(plane, tileX, tileY, centerHeight, widget, null, MapRegionLoader.directionMasks[orientation], 0, packedBits, flags);
                            if (def.castsShadow) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (0 == orientation) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][tileX][tileY + 1] = 50;
                                } else if (orientation == 1) {
                                    EventPump.regionData[plane][tileX + 1][1 + tileY] = 50;
                                } else if (2 == orientation) {
                                    EventPump.regionData[plane][1 + tileX][tileY] = 50;
                                } else if (3 == orientation) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][tileX][tileY] = 50;
                                }
                            }

                            if (0 != def.clipType * 645941029) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (null != listener) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    listener.addWall(tileX, tileY, type, orientation, def.blocksProjectiles, 1853154519);
                                }
                            }

                            return;
                        }

                        // Type 2 builds two wall pieces on one tile: one at orientation + 4 with
                        // directionBits[orientation], and one at rot with directionBits[rot].
                        if (2 == type) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            // rot is the next orientation clockwise, wrapped to 0..3. For example,
                            // orientation 3 gives rot 0.
                            int rot = orientation + 1 & 3;
                            Widget widget;
                            Widget widget1;
                            if (-447480445 * def.animationId == -1) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                            }
                            if (-447480445 * def.animationId == -1 && def.transforms == null) {
                                widget = def.getModel(2, 4 + orientation, heights, centerX, centerHeight, centerY, 163998749);
                                widget1 = def.getModel(2, rot, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 2, orientation + 4, plane, tileX, tileY, def.animationId * -447480445, true, null);
                                widget1 = new TerrainModel(locId, 2, rot, plane, tileX, tileY, def.animationId * -447480445, true, null);
                            }

                            builder.addWall(plane, tileX, tileY, centerHeight, widget, widget1, MapRegionLoader.directionBits[orientation], MapRegionLoader.directionBits[rot], packedBits, flags);
                            // Occlusion bits for type 2 cover both edges of the wall, so each
                            // orientation ORs into two palette3d entries.
                            if (def.occludes) {
                                if (token >= -894097149) {
                                    return;
                                }
                                if (0 == orientation) {
                                    if (token >= -894097149) {
                                        return;
                                    }
                                    ConfigLookup.palette3d[plane][tileX][tileY] |= 0x249;
                                    ConfigLookup.palette3d[plane][tileX][1 + tileY] |= 0x492;
                                } else if (orientation == 1) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    ConfigLookup.palette3d[plane][tileX][1 + tileY] |= 0x492;
                                    ConfigLookup.palette3d[plane][1 + tileX][tileY] |= 0x249;
                                } else if (orientation == 2) {
                                    if (token >= -894097149) {
                                        return;
                                    }
                                    ConfigLookup.palette3d[plane][1 + tileX][tileY] |= 0x249;
                                    ConfigLookup.palette3d[plane][tileX][tileY] |= 0x492;
                                } else if (orientation == 3) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    ConfigLookup.palette3d[plane][tileX][tileY] |= 0x492;
                                    ConfigLookup.palette3d[plane][tileX][tileY] |= 0x249;
                                }
                            }

                            if (0 != 645941029 * def.clipType) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (null != listener) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    listener.addWall(tileX, tileY, type, orientation, def.blocksProjectiles, 707585369);
                                }
                            }

                            if (16 != -791670071 * def.decorOffset) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                builder.setWallDecorationOffset(plane, tileX, tileY, -791670071 * def.decorOffset);
                            }

                            return;
                        }

                        // Type 3 is handled like type 1 (directionMasks, one shadow corner per
                        // orientation). It adds collision but sets no decoration offset.
                        if (3 == type) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            Widget widget;
                            if (-447480445 * def.animationId == -1) {
                                if (token >= -894097149) {
                                    return;
                                }
                            }
                            if (-447480445 * def.animationId == -1 && def.transforms == null) {
                                widget = def.getModel(3, orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 3, orientation, plane, tileX, tileY, def.animationId * -447480445, true, null);
                            }

                            builder.addWall(plane, tileX, tileY, centerHeight, widget, null, MapRegionLoader.directionMasks[orientation], 0, packedBits, flags);
                            if (def.castsShadow) {
                                if (orientation == 0) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][tileX][1 + tileY] = 50;
                                } else if (orientation == 1) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][1 + tileX][tileY + 1] = 50;
                                } else if (orientation == 2) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][1 + tileX][tileY] = 50;
                                } else if (3 == orientation) {
                                    EventPump.regionData[plane][tileX][tileY] = 50;
                                }
                            }

                            if (0 != def.clipType * 645941029 && null != listener) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                listener.addWall(tileX, tileY, type, orientation, def.blocksProjectiles, 1295640178);
                            }

                            return;
                        }

                        // Type 9 goes in as a 1x1 game object but registers collision over the
                        // full footprint. Like walls, it can also set a decoration offset.
                        if (type == 9) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            Widget widget;
                            if (-1 == -447480445 * def.animationId) {
                                if (token >= -894097149) {
                                    return;
                                }
                            }
                            if (-1 == -447480445 * def.animationId && def.transforms == null) {
                                widget = def.getModel(type, orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, type, orientation, plane, tileX, tileY, -447480445 * def.animationId, true, null);
                            }

                            builder.addGameObject(plane, tileX, tileY, centerHeight, 1, 1, widget, 0, packedBits, flags);
                            if (0 != 645941029 * def.clipType) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (listener != null) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    listener.addObject(tileX, tileY, lengthX, lengthY, def.blocksProjectiles, (byte) 2);
                                }
                            }

                            if (16 != def.decorOffset * -791670071) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                builder.setWallDecorationOffset(plane, tileX, tileY, def.decorOffset * -791670071);
                            }

                            return;
                        }

                        // Type 4 is a wall decoration with no offset. It uses model type 4 at the
                        // plain orientation.
                        if (4 == type) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            Widget widget;
                            if (def.animationId * -447480445 == -1 && def.transforms == null) {
                                if (token >= -894097149) {
                                    return;
                                }
                                widget = def.getModel(4, orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 4, orientation, plane, tileX, tileY, def.animationId * -447480445, true, null);
                            }

                            builder.addWallDecoration(plane, tileX, tileY, centerHeight, widget, null, MapRegionLoader.directionBits[orientation], 0, 0, 0, packedBits, flags);
                            return;
                        }

                        // Type 5 pushes the decoration out from an existing wall. The push uses
                        // the wall's decorOffset, or 16 when no wall is present, scaled by the
                        // per-orientation directionDeltaX and directionDeltaY.
                        if (type == 5) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            int offset = 16;
                            // A tag of 0 means no wall is present on this tile, so the default
                            // offset of 16 stays.
                            int packed = builder.getWallTag(plane, tileX, tileY);
                            if (0 != packed) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                // Recovers the wall's location id from bits 14 to 28 of its tag.
                                // For example, tag 5 + 768 + 32768 + 0x40000000 shifted right by
                                // 14 is 2 + 0x10000, and the mask leaves 2. The mask also removes
                                // bit 30 and any sign bits.
                                offset = SoundMixer.loadRecord(packed >> 14 & 0x7FFF, (byte) -15).decorOffset * -791670071;
                            }

                            Widget widget;
                            if (-1 == -447480445 * def.animationId) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                            }
                            if (-1 == -447480445 * def.animationId && null == def.transforms) {
                                widget = def.getModel(4, orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 4, orientation, plane, tileX, tileY, def.animationId * -447480445, true, null);
                            }

                            builder.addWallDecoration(plane, tileX, tileY, centerHeight, widget, null, MapRegionLoader.directionBits[orientation], 0, offset * MapRegionLoader.directionDeltaX[orientation], offset * MapRegionLoader.directionDeltaY[orientation], packedBits, flags);
                            return;
                        }

                        // Type 6 is a diagonal decoration. It uses model orientation 4 +
                        // orientation, the fixed edge value 256, and corner deltas in place of
                        // edge deltas.
                        if (type == 6) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            int offset = 8;
                            int packed = builder.getWallTag(plane, tileX, tileY);
                            if (packed != 0) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                // Half of the wall's offset is used. For example, a decorOffset of
                                // 16 gives 8, the same as the default used when no wall is
                                // present.
                                offset = SoundMixer.loadRecord(packed >> 14 & 0x7FFF, (byte) 0).decorOffset * -791670071 / 2;
                            }

                            Widget widget;
                            if (def.animationId * -447480445 == -1) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                            }
                            if (def.animationId * -447480445 == -1 && null == def.transforms) {
                                widget = def.getModel(4, 4 + orientation, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 4, 4 + orientation, plane, tileX, tileY, -447480445 * def.animationId, true, null);
                            }

                            builder.addWallDecoration(plane, tileX, tileY, centerHeight, widget, null, 256, orientation, offset * MapRegionLoader.cornerDeltaX[orientation], MapRegionLoader.cornerDeltaY[orientation] * offset, packedBits, flags);
                            return;
                        }

                        // Type 7 places a diagonal decoration on the opposite corner with no
                        // offset.
                        if (7 == type) {
                            if (token >= -894097149) {
                                return;
                            }
                            // Adds two and wraps to give the opposite orientation. For example,
                            // orientation 3 gives 1.
                            int rot = 2 + orientation & 3;
                            Widget widget;
                            if (-1 == -447480445 * def.animationId) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                            }
                            if (-1 == -447480445 * def.animationId && def.transforms == null) {
                                widget = def.getModel(4, rot + 4, heights, centerX, centerHeight, centerY, 163998749);
                                builder.addWallDecoration(plane, tileX, tileY, centerHeight, widget, null, 256, rot, 0, 0, packedBits, flags);
                                return;
                            }

                            widget = new TerrainModel(locId, 4, 4 + rot, plane, tileX, tileY, -447480445 * def.animationId, true, null);
                            builder.addWallDecoration(plane, tileX, tileY, centerHeight, widget, null, 256, rot, 0, 0, packedBits, flags);
                            return;
                        }

                        // Type 8 places two diagonal decoration models: one at the orientation and
                        // one at the opposite corner. Both share the halved offset taken from the
                        // wall.
                        if (type == 8) {
                            if (token >= -894097149) {
                                return;
                            }
                            int offset = 8;
                            int packed = builder.getWallTag(plane, tileX, tileY);
                            if (0 != packed) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                offset = SoundMixer.loadRecord(packed >> 14 & 0x7FFF, (byte) -122).decorOffset * -791670071 / 2;
                            }

                            // Example: orientation 1 gives rot2 3.
                            int rot2 = orientation + 2 & 3;
                            Widget widget;
                            Widget widget1;
                            if (-447480445 * def.animationId == -1 && null == def.transforms) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                widget = def.getModel(4, 4 + orientation, heights, centerX, centerHeight, centerY, 163998749);
                                widget1 = def.getModel(4, rot2 + 4, heights, centerX, centerHeight, centerY, 163998749);
                            } else {
                                widget = new TerrainModel(locId, 4, 4 + orientation, plane, tileX, tileY, -447480445 * def.animationId, true, null);
                                widget1 = new TerrainModel(locId, 4, 4 + rot2, plane, tileX, tileY, -447480445 * def.animationId, true, null);
                            }

                            // Only the first model's orientation selects the corner deltas. The
                            // second model is passed alongside it in the same call.
                            builder.addWallDecoration(plane, tileX, tileY, centerHeight, widget, widget1, 256, orientation, offset * MapRegionLoader.cornerDeltaX[orientation], offset * MapRegionLoader.cornerDeltaY[orientation], packedBits, flags);
                            return;
                        }

                        // Any type not matched above, such as a negative one, ends here. It adds
                        // nothing to the scene.
                        return;
                    }
                    if (token >= -894097149) {
                        throw new IllegalStateException();
                    }
                }

                // Types 10 and 11 are multi-tile game objects placed over the full footprint. Type
                // 11 passes 256 in place of 0 to addGameObject.
                Widget widget;
                if (-1 == -447480445 * def.animationId) {
                    if (token >= -894097149) {
                        throw new IllegalStateException();
                    }
                }
                if (-1 == -447480445 * def.animationId && def.transforms == null) {
                    widget = def.getModel(10, orientation, heights, centerX, centerHeight, centerY, 163998749);
                } else {
                    widget = new TerrainModel(locId, 10, orientation, plane, tileX, tileY, -447480445 * def.animationId, true, null);
                }

                if (widget != null) {
                    int spanX = lengthX;
                    int spanY = lengthY;
                    Widget widget1 = widget;
                    int sub;
                    if (type == 11) {
                        if (token >= -894097149) {
                            throw new IllegalStateException();
                        }
                        sub = 256;
                    } else {
                        sub = 0;
                    }

                    // Shadow values are written only when addGameObject returns true and the
                    // record casts a shadow.
                    if (builder.addGameObject(plane, tileX, tileY, centerHeight, spanX, spanY, widget1, sub, packedBits, flags) && def.castsShadow) {
                        if (token >= -894097149) {
                            throw new IllegalStateException();
                        }
                        int level = 15;
                        if (widget instanceof Model) {
                            // The shadow strength is a quarter of the model height, capped at 30.
                            // Widgets that are not Models keep 15. For example, height 80 gives
                            // 20, and height 200 gives 50, which is capped to 30.
                            level = ((Model) widget).getHeight() / 4;
                            if (level > 30) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                level = 30;
                            }
                        }

                        // Both loops are inclusive, so a 2x2 object touches 3 by 3 entries. An
                        // entry is raised only where its current value is lower, so overlapping
                        // objects keep the stronger shadow.
                        for (int dx = 0; dx <= lengthX; dx++) {
                            if (token >= -894097149) {
                                throw new IllegalStateException();
                            }
                            for (int dz = 0; dz <= lengthY; dz++) {
                                if (token >= -894097149) {
                                    throw new IllegalStateException();
                                }
                                if (level > EventPump.regionData[plane][tileX + dx][tileY + dz]) {
                                    if (token >= -894097149) {
                                        throw new IllegalStateException();
                                    }
                                    EventPump.regionData[plane][tileX + dx][dz + tileY] = (byte) level;
                                }
                            }
                        }
                    }
                }

                // Collision for types 10 and 11 covers the full footprint, as in the other
                // game-object branches.
                if (0 != def.clipType * 645941029) {
                    if (token >= -894097149) {
                        throw new IllegalStateException();
                    }
                    if (null != listener) {
                        if (token >= -894097149) {
                            throw new IllegalStateException();
                        }
                        listener.addObject(tileX, tileY, lengthX, lengthY, def.blocksProjectiles, (byte) -110);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("a.j(").append(')').toString());
        }
    }

    /**
     * Runs one step of the transfer pump and returns false when the connection is missing or has
     * just been dropped. Otherwise it returns true. Each token check throws when token is at or
     * below -868091463, so callers must pass a larger value.
     */
    public static boolean processQueue(int token) {
        try {
            long now = Clock.now(1393449775);
            // delta is the clock difference since the last call, and lastTime is moved to now. The
            // cap of 200 stops one long pause from adding more than 200 to the idle counter.
            int delta = (int) (now - ResourcePump.lastTime * 7115044977576023219L);
            ResourcePump.lastTime = now * 7148522855859239547L;
            if (delta > 200) {
                if (token <= -868091463) {
                    throw new IllegalStateException();
                }
                delta = 200;
            }

            ResourcePump.idleTicks += -703304901 * delta;
            // When nothing is in flight or pending on either queue, the method returns true before
            // it looks at the connection. A missing connection is therefore not an error while
            // idle.
            if (1555858341 * ResourcePump.secondarySent == 0) {
                if (token <= -868091463) {
                    throw new IllegalStateException();
                }
                if (-2048119835 * ResourcePump.primarySent == 0) {
                    if (token <= -868091463) {
                        throw new IllegalStateException();
                    }
                    if (1964711431 * ResourcePump.secondaryPending == 0) {
                        if (token <= -868091463) {
                            throw new IllegalStateException();
                        }
                        if (654544511 * ResourcePump.primaryPending == 0) {
                            return true;
                        }
                    }
                }
            }

            // Work is waiting but there is no connection, so the caller is told the pump cannot
            // proceed.
            if (null == ResourcePump.connection) {
                if (token <= -868091463) {
                    throw new IllegalStateException();
                }
                return false;
            }

            try {
                // Too long without received data is turned into an IOException. The catch at the
                // end then closes and drops the connection.
                if (1016149491 * ResourcePump.idleTicks > 30000) {
                    if (token <= -868091463) {
                        throw new IllegalStateException();
                    }
                    throw new IOException();
                }

                // At most 20 primary requests are kept in flight. Each loop pass sends one request
                // from requestQueue and records it in activeEntries under its key.
                while (-2048119835 * ResourcePump.primarySent < 20) {
                    if (token <= -868091463) {
                        throw new IllegalStateException();
                    }
                    if (654544511 * ResourcePump.primaryPending <= 0) {
                        break;
                    }
                    TileLoader tile = (TileLoader) ResourcePump.requestQueue.first();
                    // The four-byte request is one opcode byte (1 here, 0 on the secondary queue)
                    // followed by the key as the remaining three bytes.
                    PacketBuffer buffer = new PacketBuffer(4);
                    buffer.writeByte(1, (byte) -81);
                    buffer.writeMedium((int) tile.key, (short) -8346);
                    ResourcePump.connection.write(buffer.data, 0, 4, (byte) -1);
                    ResourcePump.activeEntries.put(tile, tile.key);
                    // The pending and sent counters change through multipliers. The completion
                    // branch applies the opposite adjustment to primarySent.
                    ResourcePump.primaryPending -= -1710608001;
                    ResourcePump.primarySent -= 1230366227;
                }

                // The secondary queue has its own limit of 20. Here the request is unlinked from
                // waitQueue and moved into highQueue, so responses can be matched there.
                while (1555858341 * ResourcePump.secondarySent < 20) {
                    if (token <= -868091463) {
                        throw new IllegalStateException();
                    }
                    if (1964711431 * ResourcePump.secondaryPending <= 0) {
                        break;
                    }
                    if (token <= -868091463) {
                        throw new IllegalStateException();
                    }
                    TileLoader tile = (TileLoader) ResourcePump.waitQueue.getFirst();
                    PacketBuffer buffer = new PacketBuffer(4);
                    buffer.writeByte(0, (byte) -68);
                    buffer.writeMedium((int) tile.key, (short) 5114);
                    ResourcePump.connection.write(buffer.data, 0, 4, (byte) 36);
                    tile.removeNode();
                    ResourcePump.highQueue.put(tile, tile.key);
                    ResourcePump.secondaryPending -= -846991433;
                    // This increment is undone by the matching decrement when a transfer from this
                    // queue completes.
                    ResourcePump.secondarySent += 211987501;
                }

                // At most 100 read steps run per call, so a busy stream cannot hold the caller
                // indefinitely.
                for (int attempt = 0; attempt < 100; attempt++) {
                    if (token <= -868091463) {
                        throw new IllegalStateException();
                    }
                    // A negative count means the stream has ended, and it is treated as an
                    // IOException. A count of 0 ends the call with true.
                    int available = ResourcePump.connection.available(-1901930943);
                    if (available < 0) {
                        if (token <= -868091463) {
                            throw new IllegalStateException();
                        }
                        throw new IOException();
                    }

                    if (available == 0) {
                        if (token <= -868091463) {
                            throw new IllegalStateException();
                        }
                        return true;
                    }

                    // Any received data resets the idle counter that the 30000 check reads.
                    ResourcePump.idleTicks = 0;
                    // With no transfer active, an eight-byte response header is needed. At a block
                    // boundary, with transferPos at 0, a one-byte marker is needed. Otherwise
                    // headerNeed stays 0 and body bytes are read.
                    int headerNeed = 0;
                    if (ScriptInterpreter.scriptState == null) {
                        if (token <= -868091463) {
                            throw new IllegalStateException();
                        }
                        headerNeed = 8;
                    } else if (0 == 1748702731 * ResourcePump.transferPos) {
                        if (token <= -868091463) {
                            throw new IllegalStateException();
                        }
                        headerNeed = 1;
                    }

                    if (headerNeed > 0) {
                        if (token <= -868091463) {
                            throw new IllegalStateException();
                        }
                        // Only the bytes still missing from the header are read, capped by what is
                        // available. receiveBuffer.position keeps a partial header across calls.
                        int chunk = headerNeed - ResourcePump.receiveBuffer.position * 163998749;
                        if (chunk > available) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            chunk = available;
                        }

                        ResourcePump.connection.read(ResourcePump.receiveBuffer.data, 163998749 * ResourcePump.receiveBuffer.position, chunk, (byte) 10);
                        // A nonzero xorKey is XORed into every received byte before parsing. The
                        // body path below does the same.
                        if (0 != ResourcePump.xorKey) {
                            for (int idx = 0; idx < chunk; idx++) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                ResourcePump.receiveBuffer.data[idx + ResourcePump.receiveBuffer.position * 163998749] ^= ResourcePump.xorKey;
                            }
                        }

                        ResourcePump.receiveBuffer.position += chunk * -367282635;
                        // The header is still incomplete, so the method returns and the next call
                        // resumes filling it.
                        if (163998749 * ResourcePump.receiveBuffer.position < headerNeed) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            return true;
                        }

                        if (null == ScriptInterpreter.scriptState) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            ResourcePump.receiveBuffer.position = 0;
                            // These four reads parse the eight-byte header into group, file, flag
                            // and body length.
                            int groupId = ResourcePump.receiveBuffer.readUByteSimple(-1966648491);
                            int fileNum = ResourcePump.receiveBuffer.readUShortSmartB((byte) 1);
                            int flag = ResourcePump.receiveBuffer.readUByteSimple(-249320215);
                            int expectedLen = ResourcePump.receiveBuffer.readInt(-994661010);
                            // Rebuilds the request key. For example, group 3 and file 10 give (3
                            // << 16) + 10 = 196618. The shift is done in int and then widened.
                            long key = (groupId << 16) + fileNum;
                            // The response is matched against primary requests first, then
                            // secondary ones. fromPrimary records which queue owns it, so the
                            // right sent counter is adjusted on completion.
                            TileLoader tile = (TileLoader) ResourcePump.activeEntries.get(key);
                            ResourcePump.fromPrimary = true;
                            if (tile == null) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                tile = (TileLoader) ResourcePump.highQueue.get(key);
                                ResourcePump.fromPrimary = false;
                            }

                            // A response for a key that was never requested is treated as a stream
                            // error and drops the connection.
                            if (tile == null) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                throw new IOException();
                            }

                            int headerSize;
                            // A zero flag means a five-byte header inside the stored data. Any
                            // other flag means nine, and the four bytes beyond the five written
                            // below arrive with the body.
                            if (0 == flag) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                headerSize = 5;
                            } else {
                                headerSize = 9;
                            }

                            int hdrLen = headerSize;
                            // Rejects negative lengths and any size whose sum with hdrLen and
                            // tileFlags would overflow the int allocation.
                            if (expectedLen < 0 || expectedLen > Integer.MAX_VALUE - hdrLen - tile.tileFlags) {
                                throw new IOException();
                            }

                            ScriptInterpreter.scriptState = tile;
                            // The buffer has room for the header, the body and tileFlags trailing
                            // bytes that reads never fill. For example, flag 1, length 100 and
                            // tileFlags 2 give 111 bytes, of which 109 are read.
                            ResourcePump.pendingBuffer = new PacketBuffer(hdrLen + expectedLen + ScriptInterpreter.scriptState.tileFlags);
                            ResourcePump.pendingBuffer.writeByte(flag, (byte) -7);
                            ResourcePump.pendingBuffer.writeIntBE(expectedLen, (byte) 16);
                            // Starts the first block's position counter and clears receiveBuffer
                            // for the next header or marker.
                            ResourcePump.transferPos = -1300091624;
                            ResourcePump.receiveBuffer.position = 0;
                        } else if (1748702731 * ResourcePump.transferPos == 0) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            // A marker of -1 continues the transfer into the next block. Any other
                            // byte abandons the active transfer.
                            if (-1 == ResourcePump.receiveBuffer.data[0]) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                ResourcePump.transferPos = -1236253277;
                                ResourcePump.receiveBuffer.position = 0;
                            } else {
                                ScriptInterpreter.scriptState = null;
                            }
                        }
                    } else {
                        // remaining is the number of bytes that reads fill: the buffer length
                        // minus the trailing tileFlags bytes.
                        int remaining = ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags;
                        // A read never crosses the 512-byte block boundary and never passes the
                        // end of the data. For example, transferPos 400, remaining 109 and
                        // position 5 limit blockLen to 104, then to the bytes available.
                        int blockLen = 512 - 1748702731 * ResourcePump.transferPos;
                        if (blockLen > remaining - ResourcePump.pendingBuffer.position * 163998749) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            blockLen = remaining - ResourcePump.pendingBuffer.position * 163998749;
                        }

                        if (blockLen > available) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            blockLen = available;
                        }

                        ResourcePump.connection.read(ResourcePump.pendingBuffer.data, 163998749 * ResourcePump.pendingBuffer.position, blockLen, (byte) -18);
                        if (ResourcePump.xorKey != 0) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            for (int idx = 0; idx < blockLen; idx++) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                ResourcePump.pendingBuffer.data[idx + ResourcePump.pendingBuffer.position * 163998749] ^= ResourcePump.xorKey;
                            }
                        }

                        ResourcePump.pendingBuffer.position += blockLen * -367282635;
                        ResourcePump.transferPos += -1236253277 * blockLen;
                        // Once position reaches remaining, the whole file has arrived and is
                        // either dispatched or rejected.
                        if (remaining == ResourcePump.pendingBuffer.position * 163998749) {
                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            // One reserved key carries a table that is kept in
                            // ColorText.indexBuffer. It is not checksummed; instead it re-arms the
                            // sinks.
                            if (16711935L == ScriptInterpreter.scriptState.key) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                ColorText.indexBuffer = ResourcePump.pendingBuffer;

                                for (int slot = 0; slot < 256; slot++) {
                                    if (token <= -868091463) {
                                        throw new IllegalStateException();
                                    }
                                    ResourceRequest req = ResourcePump.sinks[slot];
                                    if (null != req) {
                                        // Each non-null sink of the 256 slots reads two ints from
                                        // its own slot's position in the table and passes them to
                                        // resetAndRequest.
                                        ColorText.indexBuffer.position = slot * 1356706216 - 1836413175;
                                        req.resetAndRequest(ColorText.indexBuffer.readInt(1012600392), ColorText.indexBuffer.readInt(-629180767), (byte) 120);
                                    }
                                }
                            } else {
                                // Every other file is checksummed over its filled bytes and
                                // compared with the value stored on the request.
                                ResourcePump.checksum.reset();
                                ResourcePump.checksum.update(ResourcePump.pendingBuffer.data, 0, remaining);
                                // On a mismatch, the connection is closed, failStreak is adjusted
                                // and the connection is dropped. The request stays in its queue
                                // structures.
                                if ((int) ResourcePump.checksum.getValue() != 591444793 * ScriptInterpreter.scriptState.tileIndex) {
                                    if (token <= -868091463) {
                                        throw new IllegalStateException();
                                    }
                                    try {
                                        ResourcePump.connection.close(-1302811162);
                                    } catch (Exception e) {
                                    }

                                    ResourcePump.failStreak -= 1533647471;
                                    ResourcePump.connection = null;
                                    // Math.random() * 255 + 1 lies in [1, 256). After the cast it
                                    // is one of 255 nonzero byte values, so later reads are always
                                    // XORed.
                                    ResourcePump.xorKey = (byte) (Math.random() * 255.0 + 1.0);
                                    return false;
                                }

                                // A verified file clears both failure counters.
                                ResourcePump.failStreak = 0;
                                ResourcePump.failCount = 0;
                                ResourceRequest owner = ScriptInterpreter.scriptState.tileOwner;
                                // The low 16 bits of the key are the file number given to the
                                // owner.
                                int fileId = (int) (ScriptInterpreter.scriptState.key & 0xFFFFL);
                                byte[] bytes = ResourcePump.pendingBuffer.data;
                                boolean compressed;
                                // compressed is true when bits 16 to 23 of the key are all set.
                                if ((ScriptInterpreter.scriptState.key & 0xFF0000L) == 16711680L) {
                                    if (token <= -868091463) {
                                        throw new IllegalStateException();
                                    }
                                    compressed = true;
                                } else {
                                    compressed = false;
                                }

                                owner.writeBlockHeader(fileId, bytes, compressed, ResourcePump.fromPrimary, (byte) -44);
                            }

                            // The finished request is unlinked, and the sent counter of the queue
                            // it was matched in is decremented so the send loops can refill.
                            ScriptInterpreter.scriptState.unlink();
                            if (ResourcePump.fromPrimary) {
                                if (token <= -868091463) {
                                    throw new IllegalStateException();
                                }
                                ResourcePump.primarySent -= -1230366227;
                            } else {
                                ResourcePump.secondarySent -= 211987501;
                            }

                            // Clearing these three values makes the next read step expect a fresh
                            // eight-byte header.
                            ResourcePump.transferPos = 0;
                            ScriptInterpreter.scriptState = null;
                            ResourcePump.pendingBuffer = null;
                        } else {
                            // When the data runs out mid-block, the method returns true and the
                            // next call resumes the body. At exactly 512 the block counter resets,
                            // so the next step reads the one-byte marker.
                            if (512 != 1748702731 * ResourcePump.transferPos) {
                                return true;
                            }

                            if (token <= -868091463) {
                                throw new IllegalStateException();
                            }
                            ResourcePump.transferPos = 0;
                        }
                    }
                }

                // All 100 read steps were used without draining the stream. The rest is left for
                // the next call.
                return true;
            } catch (IOException e) {
                // Any IOException, from the idle limit, the end of the stream, an unknown key or
                // the socket, closes the connection while ignoring close errors. It then adjusts
                // failCount, drops the connection and returns false.
                try {
                    ResourcePump.connection.close(-1388341391);
                } catch (Exception e1) {
                }

                ResourcePump.failCount -= 1372463089;
                ResourcePump.connection = null;
                return false;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("a.x(").append(')').toString());
        }
    }

    /**
     * Returns bit 30 of bits. For example, 0x40000005 gives true and 5 gives false. Tags built by
     * addLocation set this bit through 0x40000000 as long as their fields stay in range. check
     * matters only when the bit is set: it throws if check equals -1477492649.
     */
    public static boolean isFlagSet(int bits, int check) {
        try {
            boolean set;
            if (0 != (bits >> 30 & 1)) {
                if (check == -1477492649) {
                    throw new IllegalStateException();
                }
                set = true;
            } else {
                set = false;
            }

            return set;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("a.q(").append(')').toString());
        }
    }
}
