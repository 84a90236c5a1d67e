/**
 * Runs a frame-based animation for a scene object and holds static helpers for loading map
 * regions. The constructor looks up the model definition for groupId. If that definition has an
 * animation, it loads it into sourceData; otherwise it marks the object finished. advance, seek,
 * fastForward and rewind all add elapsed time to accumulator and step the frame index while the
 * time exceeds the current frame's delay. They set finished once the index passes the last frame.
 * The four model getters build the model for the current frame, or for frame -1 once finished. The
 * static part handles region changes: loadRegion moves the base and shifts mobs; refreshScene
 * redraws the minimap pixels and icons when the drawn plane differs; two helpers drop or clear
 * shared tables.
 */
public final class SceneLoader extends Widget {

    /**
     * Supplies the frameDelays and frames arrays that drive frame stepping. It is only assigned
     * when the definition names an animation; otherwise finished is set first, so the stepping
     * methods return before reading it.
     */
    Animation sourceData;
    /**
     * Set once in the constructor from size + extra.
     */
    int capacity;
    /**
     * Current frame number; it is always read multiplied by the same constant before indexing
     * frameDelays or building a model.
     */
    int index;
    int level;
    /**
     * Time carried into the current frame; it keeps the leftover after each whole frame delay is
     * subtracted.
     */
    int accumulator;
    int slot;
    int groupId;
    int flags3;
    int fileId;
    /**
     * True once the index has run past the last frame, or from construction when there is no
     * animation; the model getters then ask for frame -1.
     */
    boolean finished;

    /**
     * Adds amount to the elapsed time and steps through as many frames as that time covers; it
     * does nothing once finished.
     */
    final void advance(int amount, int mode) {
        try {
            if (finished) {
                return;
            }
            accumulator += -1567174799 * amount;
            // Several frames can pass in one call: with delays of 5 and 5 and an amount of 12 from
            // zero, 12 > 5 leaves 7 on the next frame, then 7 > 5 leaves 2 on the frame after.
            // Time equal to the delay stays on the current frame, because the test is strict.
            while (1185812881 * accumulator > sourceData.frameDelays[index * 1018886355]) {
                // Any frame step throws unless mode is below -886831777, so callers must pass a
                // smaller mode for frames to advance.
                if (mode >= -886831777) {
                    throw new IllegalStateException();
                }
                accumulator -= -1567174799 * sourceData.frameDelays[index * 1018886355];
                index -= 1007149221;
                // While the new index is still inside frames, the loop keeps testing the leftover
                // time against that frame's delay.
                if (1018886355 * index < sourceData.frames.length) {
                    continue;
                }
                if (mode >= -886831777) {
                    throw new IllegalStateException();
                }
                // Past the last frame the animation stops for good and the leftover time stays in
                // accumulator.
                finished = true;
                break;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "m.x(" + ')');
        }
    }

    /**
     * Nulls the shared region and blending arrays held by other classes so their memory can be
     * reclaimed; later users must reallocate them before reading.
     */
    static void clearCaches(int guard) {
        try {
            MapRegionLoader.overlayIds = (byte[][][]) null;
            Overlays.ids = (byte[][][]) null;
            MapRegionLoader.tileShape = (byte[][][]) null;
            OverlayRotations.values = (byte[][][]) null;
            ConfigLookup.palette3d = (int[][][]) null;
            EventPump.regionData = (byte[][][]) null;
            GraphicsUtil.sortKeys = (int[][]) null;
            HueBuffer.sumHue = null;
            MapRegionLoader.regionBuffer = null;
            LightnessBuffer.sumLightness = null;
            BufferPool.sharedBuf = null;
            BlobCodec.sharedTable = null;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "m.x(" + ')');
        }
    }

    /**
     * Builds the model for the current frame, or for frame -1 once finished. The definition is
     * looked up again on every call, and a null model is passed back unchanged.
     */
    @Override
    protected final Model currentModel() {
        ModelDefinition definition = ModelDefinition.getDefinition(-446135547 * groupId);
        Model model;
        if (!finished) {
            model = definition.buildModel(1018886355 * index, (byte) -39);
        } else {
            model = definition.buildModel(-1, (byte) 64);
        }
        if (null == model) {
            return null;
        }
        return model;
    }

    /**
     * Same frame choice as currentModel: the current index while animating, -1 after the last
     * frame.
     */
    @Override
    protected final Model getParentWidget() {
        ModelDefinition definition = ModelDefinition.getDefinition(-446135547 * groupId);
        Model model;
        if (!finished) {
            model = definition.buildModel(1018886355 * index, (byte) 84);
        } else {
            model = definition.buildModel(-1, (byte) 38);
        }
        if (null == model) {
            return null;
        }
        return model;
    }

    /**
     * Same frame choice as the other model getters; only the byte argument passed to buildModel
     * differs.
     */
    @Override
    protected final Model frameModel() {
        ModelDefinition definition = ModelDefinition.getDefinition(-446135547 * groupId);
        Model model;
        if (!finished) {
            model = definition.buildModel(1018886355 * index, (byte) -55);
        } else {
            model = definition.buildModel(-1, (byte) -12);
        }
        if (null == model) {
            return null;
        }
        return model;
    }

    final static int BUFFER_SIZE = 13;
    static ChunkStreamReader instance;

    /**
     * Rebuilds the minimap pixels and icon list when the plane differs from the one last drawn. If
     * the low-detail scene was built for another plane (currentPlane), it only calls loadRegion with the first tile
     * coordinates and returns.
     */
    static final void refreshScene(int guard) {
        try {
            // In low-detail mode the scene is built for one plane only, so a plane change calls
            // for a region reload instead of a redraw.
            if (client.lowMemory) {
                if (guard <= 1644068451) {
                    throw new IllegalStateException();
                }
                // Any call with guard at or below 1644068451 throws here or at the other guard
                // checks, or returns early at some of them.
                if (2108245957 * AsyncLoader.instanceCount != -288497491 * client.currentPlane) {
                    if (guard <= 1644068451) {
                        throw new IllegalStateException();
                    }
                    SceneLoader.loadRegion(SessionState.sessionCount * 178098429, SceneEntity.instanceCount * 1279697037, 2108245957 * AsyncLoader.instanceCount, Game.fileStore.pathX[0], Game.fileStore.pathY[0], 1844160916);
                    return;
                }
            }
            if (-213864543 * client.planeKey != AsyncLoader.instanceCount * 2108245957) {
                if (guard <= 1644068451) {
                    throw new IllegalStateException();
                }
                client.planeKey = AsyncLoader.instanceCount * -33294939;
                int plane = 2108245957 * AsyncLoader.instanceCount;
                // The minimap pixel buffer is cleared before tiles are painted into it.
                int[] values = EventPump.clientState.pixels;
                int length = values.length;
                for (int y = 0; y < length; y++) {
                    if (guard <= 1644068451) {
                        throw new IllegalStateException();
                    }
                    values[y] = 0;
                }
                // Only tiles 1 to 102 are painted, leaving a one-tile border on each side of the
                // 104-tile area.
                for (int y = 1; y < 103; y++) {
                    if (guard <= 1644068451) {
                        return;
                    }
                    // Each tile is 4 pixels wide and 4 rows of 512 tall, so a row step is 2048,
                    // and y is flipped so north is up. For y = 1 the offset is 2048 * 102 + 24628
                    // = 233524; for y = 102 it is 26676.
                    int offset = 2048 * (103 - y) + 24628;
                    for (int x = 1; x < 103; x++) {
                        if (guard <= 1644068451) {
                            throw new IllegalStateException();
                        }
                        // A tile whose flags have neither 0x10 nor 0x8 set is drawn from this
                        // plane.
                        if ((MapRegionLoader.tileFlags[plane][x][y] & 0x18) == 0) {
                            WorldScene.sceneRenderer.addTile(values, offset, 512, plane, x, y);
                        }
                        if (plane < 3) {
                            if (guard <= 1644068451) {
                                throw new IllegalStateException();
                            }
                            // A tile on the plane above with flag 0x8 is painted over the same
                            // spot, so it appears on this plane's map.
                            if ((MapRegionLoader.tileFlags[1 + plane][x][y] & 0x8) != 0) {
                                if (guard <= 1644068451) {
                                    throw new IllegalStateException();
                                }
                                WorldScene.sceneRenderer.addTile(values, offset, 512, plane + 1, x, y);
                            }
                        }
                        offset += 4;
                    }
                }
                // Slightly randomised light grey tones, one value per channel
                int colour = (((int) (Math.random() * 20.0) + 238) - 10 << 16) + (((int) (Math.random() * 20.0) + 238) - 10 << 8) + ((int) (Math.random() * 20.0) + 238 - 10);
                // Only the red channel of shade is set, to a value from 228 to 247; colour gets an
                // independent 228 to 247 in each of its three channels.
                int shade = ((int) (Math.random() * 20.0) + 238 - 10) << 16;
                // The client state is reset before the icon sprites are added, so the sprites are
                // added to a fresh state.
                EventPump.clientState.reset();
                for (int y = 1; y < 103; y++) {
                    for (int x = 1; x < 103; x++) {
                        if (guard <= 1644068451) {
                            throw new IllegalStateException();
                        }
                        // Same flag rule as the pixel pass: the current plane unless 0x18 is set,
                        // plus plane + 1 where 0x8 is set.
                        if (0 == (MapRegionLoader.tileFlags[plane][x][y] & 0x18)) {
                            BufferedConnection.addSprite(plane, x, y, colour, shade, (short) -11479);
                        }
                        if (plane < 3 && 0 != (MapRegionLoader.tileFlags[plane + 1][x][y] & 0x8)) {
                            if (guard <= 1644068451) {
                                return;
                            }
                            BufferedConnection.addSprite(plane + 1, x, y, colour, shade, (short) 859);
                        }
                    }
                }
                // pathCount is reused as the number of map icons written this pass.
                client.pathCount = 0;
                for (int y = 0; y < 104; y++) {
                    for (int x = 0; x < 104; x++) {
                        // The loop variable y is passed in the x position here, and px later takes
                        // y, so the outer loop walks the first coordinate.
                        int tileValue = WorldScene.sceneRenderer.getFloorDecorTag(2108245957 * AsyncLoader.instanceCount, y, x);
                        // A zero tag means the tile has no floor decoration, so it gets no icon.
                        if (tileValue != 0) {
                            if (guard <= 1644068451) {
                                throw new IllegalStateException();
                            }
                            // Bits 14 to 28 of the tag select the record; a negative typeId means
                            // that decoration shows no icon.
                            int kind = SoundMixer.loadRecord(tileValue >> 14 & 0x7fff, (byte) -92).typeId * -2055528263;
                            if (kind >= 0) {
                                if (guard <= 1644068451) {
                                    throw new IllegalStateException();
                                }
                                int px = y;
                                int py = x;
                                // Kinds 22, 29, 34, 36, 46, 47 and 48 keep their exact tile; every
                                // other kind is nudged around randomly.
                                if (22 != kind) {
                                    if (guard <= 1644068451) {
                                        throw new IllegalStateException();
                                    }
                                    if (29 != kind) {
                                        if (guard <= 1644068451) {
                                            throw new IllegalStateException();
                                        }
                                        if (kind != 34) {
                                            if (guard <= 1644068451) {
                                                throw new IllegalStateException();
                                            }
                                            if (kind != 36) {
                                                if (guard <= 1644068451) {
                                                    throw new IllegalStateException();
                                                }
                                                if (kind != 46) {
                                                    if (guard <= 1644068451) {
                                                        return;
                                                    }
                                                    if (47 != kind && kind != 48) {
                                                        if (guard <= 1644068451) {
                                                            throw new IllegalStateException();
                                                        }
                                                        // Jitter the icon position by a few free tiles
                                                        int[][] collision = client.collisionMaps[AsyncLoader.instanceCount * 2108245957].flags;
                                                        // Ten random one-tile moves are tried. Each move is
                                                        // taken only if the target tile's collision flags
                                                        // miss that direction's mask, and only if the icon
                                                        // stays within 2 tiles of its start on each axis
                                                        // (for example, with y = 10, px stays between 8 and
                                                        // 12).
                                                        for (int attempt = 0; attempt < 10; attempt++) {
                                                            if (guard <= 1644068451) {
                                                                return;
                                                            }
                                                            int dir = (int) (Math.random() * 4.0);
                                                            if (0 == dir) {
                                                                if (guard <= 1644068451) {
                                                                    throw new IllegalStateException();
                                                                }
                                                                if (px > 0) {
                                                                    if (guard <= 1644068451) {
                                                                        return;
                                                                    }
                                                                    if (px > y - 3) {
                                                                        if (guard <= 1644068451) {
                                                                            throw new IllegalStateException();
                                                                        }
                                                                        if ((collision[px - 1][py] & 0x12c0108) == 0) {
                                                                            if (guard <= 1644068451) {
                                                                                throw new IllegalStateException();
                                                                            }
                                                                            px--;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            if (1 == dir) {
                                                                if (guard <= 1644068451) {
                                                                    throw new IllegalStateException();
                                                                }
                                                                if (px < 103 && px < y + 3) {
                                                                    if (guard <= 1644068451) {
                                                                        return;
                                                                    }
                                                                    if (0 == (collision[1 + px][py] & 0x12c0180)) {
                                                                        if (guard <= 1644068451) {
                                                                            throw new IllegalStateException();
                                                                        }
                                                                        px++;
                                                                    }
                                                                }
                                                            }
                                                            if (dir == 2 && py > 0) {
                                                                if (guard <= 1644068451) {
                                                                    return;
                                                                }
                                                                if (py > x - 3) {
                                                                    if (guard <= 1644068451) {
                                                                        throw new IllegalStateException();
                                                                    }
                                                                    if ((collision[px][py - 1] & 0x12c0102) == 0) {
                                                                        if (guard <= 1644068451) {
                                                                            throw new IllegalStateException();
                                                                        }
                                                                        py--;
                                                                    }
                                                                }
                                                            }
                                                            if (3 == dir) {
                                                                if (guard <= 1644068451) {
                                                                    throw new IllegalStateException();
                                                                }
                                                                if (py < 103) {
                                                                    if (guard <= 1644068451) {
                                                                        return;
                                                                    }
                                                                    if (py < 3 + x) {
                                                                        if (guard <= 1644068451) {
                                                                            throw new IllegalStateException();
                                                                        }
                                                                        if (0 == (collision[px][py + 1] & 0x12c0120)) {
                                                                            if (guard <= 1644068451) {
                                                                                throw new IllegalStateException();
                                                                            }
                                                                            py++;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The icon sprite for this kind and its final tile go into the
                                // next free icon slot, and the count is then stepped.
                                client.mapIcons[-1775121127 * client.pathCount] = ResourceRequest.cachedRequests[kind];
                                client.mapIconX[client.pathCount * -1775121127] = px;
                                client.mapIconY[client.pathCount * -1775121127] = py;
                                client.pathCount -= 107659479;
                            }
                        }
                    }
                }
                // The sprite pool is flushed once, after all icons have been placed.
                EntityDef.spritePool.flush((byte) -113);
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "m.ai(" + ')');
        }
    }

    /**
     * The index argument is not read; the frame comes from this.index, with -1 once finished.
     */
    @Override
    protected final Model getModel(int index) {
        try {
            ModelDefinition definition = ModelDefinition.getDefinition(-446135547 * groupId);
            Model model;
            if (!finished) {
                model = definition.buildModel(1018886355 * this.index, (byte) 36);
            } else {
                model = definition.buildModel(-1, (byte) -47);
            }
            if (null == model) {
                return null;
            }
            return model;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "m.p(" + ')');
        }
    }

    /**
     * Steps frames exactly as advance does, but without the mode check.
     */
    final void seek(int amount) {
        if (finished) {
            return;
        }
        accumulator += -1567174799 * amount;
        while (1185812881 * accumulator > sourceData.frameDelays[index * 1018886355]) {
            accumulator -= -1567174799 * sourceData.frameDelays[index * 1018886355];
            index -= 1007149221;
            if (1018886355 * index >= sourceData.frames.length) {
                finished = true;
                break;
            }
        }
    }

    static final int START_INDEX = 0;
    public static final int MAX_ENTRIES = 125;

    /**
     * Same stepping as seek: it adds time and moves forward through frames until the time fits or
     * the last frame is passed.
     */
    final void fastForward(int amount) {
        if (finished) {
            return;
        }
        accumulator += -1567174799 * amount;
        while (1185812881 * accumulator > sourceData.frameDelays[index * 1018886355]) {
            accumulator -= -1567174799 * sourceData.frameDelays[index * 1018886355];
            index -= 1007149221;
            if (1018886355 * index >= sourceData.frames.length) {
                finished = true;
                break;
            }
        }
    }

    /**
     * Despite its name, it adds time and steps forward through frames exactly as seek does.
     */
    final void rewind(int amount) {
        if (finished) {
            return;
        }
        accumulator += -1567174799 * amount;
        while (1185812881 * accumulator > sourceData.frameDelays[index * 1018886355]) {
            accumulator -= -1567174799 * sourceData.frameDelays[index * 1018886355];
            index -= 1007149221;
            if (1018886355 * index >= sourceData.frames.length) {
                finished = true;
                break;
            }
        }
    }

    /**
     * Starts a region change: the 13 by 13 chunks around chunk (chunkX, chunkY) become the scene,
     * built for plane (the plane a low-detail scene keeps). It sets the centre and the base, moves
     * the players and npcs by the change of base, puts the local player on tile (localX, localY)
     * (a fresh login has no tile yet), forces a minimap redraw and enters game state 25, where
     * SceneLoader2.rebuildScene runs each cycle until the map is loaded.
     */
    static void loadRegion(int chunkX, int chunkY, int plane, int localX, int localY, int guard) {
        // dx and dy are the old base minus the new one, with the new base 6 chunks (48 tiles)
        // below the centre chunk. With chunkX = 50 the new base is 352, so an old base of 344
        // gives dx = -8.
        int dx = client.regionBaseX * -134273463 - (chunkX - 6) * 8;
        int dy = ModelDef.loadCount * 1099401101 - (chunkY - 6) * 8;
        // The centre chunk is stored so that refreshScene can pass it back to this method when the
        // low-detail plane differs.
        SessionState.sessionCount = chunkX * 1029639253;
        SceneEntity.instanceCount = chunkY * -13360571;
        client.regionBaseX = (chunkX - 6) * 8 * 876194809;
        ModelDef.loadCount = (chunkY - 6) * 8 * 172823365;
        client.currentPlane = plane * -971078875;
        client.planeKey = 166136735;
        // Loading status is reset and the loading display is switched on for the coming rebuild.
        client.loadStatus = 0;
        client.showLoading = true;
        // When the base is unchanged, the players and npcs keep their coordinates.
        if (dx != 0 || dy != 0) {
            Mob[][] lists = { client.players, client.npcs };
            for (Mob[] mobs : lists) {
                for (Mob mob : mobs) {
                    if (mob != null) {
                        // Fine coordinates are 128 units per tile, so they shift by dx * 128 to
                        // keep each mob at the same world spot.
                        mob.fineX += dx * 128 * 1336852907;
                        mob.fineY += dy * 128 * 74037063;
                        // Stored path steps are in tile units and shift by the plain delta.
                        for (int i = 0; i < mob.pathX.length; i++) {
                            mob.pathX[i] += dx;
                            mob.pathY[i] += dy;
                        }
                    }
                }
            }
        }
        Game.fileStore.moveToChecked(localX, localY, true, (byte) -1);
        ByteBlockWriter.setGameState(25, (byte) 62);
    }

    /**
     * Empties both model definition caches, so later lookups cannot return objects cached before
     * this call.
     */
    public static void clearAllCaches(int guard) {
        try {
            ModelDefinition.definitionCache.clear();
            ModelDefinition.modelCache.clear();
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "m.q(" + ')');
        }
    }

    /**
     * Returns the cached sequence for id when present. On a miss it reads file id of group 4 and
     * decodes it when data exists; a missing file still yields a default object. The result is
     * finalised with applyState and cached, so repeated misses are not reread.
     */
    public static AnimationDefinition loadSequence(int id, byte mode) {
        try {
            AnimationDefinition seq = (AnimationDefinition) AnimationDefinition.cache.get(id);
            if (null != seq) {
                // Passing mode 1 throws on both a cache hit and a decoded miss.
                if (mode == 1) {
                    throw new IllegalStateException();
                }
                return seq;
            }
            byte[] data = AnimationDefinition.archive.getFile(4, id, 481502748);
            AnimationDefinition fresh = new AnimationDefinition();
            if (null != data) {
                if (mode == 1) {
                    throw new IllegalStateException();
                }
                fresh.decode(new PacketBuffer(data), id, (byte) 121);
            }
            fresh.applyState(427338563);
            AnimationDefinition.cache.put(fresh, id);
            return fresh;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "m.p(" + ')');
        }
    }

    /**
     * The ids and settings are stored multiplied by fixed constants and read back through matching
     * multipliers.
     */
    SceneLoader(int groupId, int fileId, int level, int flags3, int slot, int extra, int size) {
        try {
            index = 0;
            accumulator = 0;
            finished = false;
            this.groupId = groupId * -1233595955;
            this.fileId = fileId * -825089557;
            this.level = level * 1416834729;
            this.flags3 = -1321857839 * flags3;
            this.slot = slot * -955895035;
            capacity = -1806107969 * (size + extra);
            int animIndex = ModelDefinition.getDefinition(-446135547 * this.groupId).animationIndex * -240018951;
            // An animation index of -1 means the model is static; finished is then true, so the
            // getters ask for frame -1 and stepping does nothing.
            if (animIndex != -1) {
                finished = false;
                sourceData = client.getAnimation(animIndex, -628954054);
            } else {
                finished = true;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "m.<init>(" + ')');
        }
    }
}
