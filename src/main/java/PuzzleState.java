/**
 * Holds one character appearance (twelve body or item slots, five colour wheel positions and a
 * mirrored flag) and turns it into a recoloured Model or an unlit ModelBuilder. A Model may come
 * from the cache or be freshly built, and may have animations applied. The selector methods step a
 * wheel or an editable slot through its choices and then recompute stateHash. That hash keys the
 * static modelCache shared by all instances, and the entry for the previous hash is evicted. The
 * model getters look up that key, check that every referenced definition or item has loaded, then
 * build, light, store and remember the result as a fallback. Most id and model methods hand off to
 * the config from CacheSession.loadConfig when the seed read back from packedSeed is not -1, and
 * the write methods emit the flag, seven slot bytes in slotOrder order and five wheel bytes.
 */
public class PuzzleState {

    /**
     * One index per body colour into modelOptions[i] and ChannelSound.colorOptions[i]. The wheel
     * methods keep it in 0..15, wrapping at both ends. The array handed to initialize or
     * restoreState is stored by reference, so the caller's array changes as the wheels turn.
     */
    int[] wheelPositions;
    /**
     * Holds the seed multiplied by 572181063. Readers multiply it by another constant and compare
     * the product with -1 to decide whether a loaded config supplies the id and model. The
     * constructor, and initialize when called from the mirrored setters, store the product for -1.
     */
    int packedSeed;
    /**
     * Twelve entries: 0 is empty, 256 to 511 name the definition Mob.loadSequenceDef(value - 256),
     * and 512 or more name the item ItemDefinition.get(value - 512). Only the seven indices in
     * slotOrder are edited and serialized, but all twelve are hashed and built into models.
     */
    int[] slotValues;
    /**
     * Scaled key of the last model the getters built and stored. It is read back as a fallback
     * lookup while a new appearance's parts are still loading.
     */
    long lastCacheKey;
    /**
     * Hash of slots, wheels and mirrored flag, stored scaled and read back through a multiplier.
     * The read-back value is the modelCache key, and it is 0 until the first hash is computed.
     */
    long stateHash;
    /**
     * Filled in the static initializer; index i pairs with modelOptions[i] and wheelPositions[i]
     * when a model is recoloured.
     */
    public static short[] modelIds;
    /**
     * Chooses the alternate default slot definitions (matched against position + 7). It keeps
     * position 1 fixed in the slot cyclers, is passed to every item model load and feeds the hash.
     * Changing it through the setters re-runs initialize.
     */
    public boolean mirrored;
    /**
     * For each of the five body colours, 16 recolour targets indexed by wheel position.
     */
    public static short[][] modelOptions;
    /**
     * Maps editable positions 0..6 to slotValues indices. Position i is written i-th by the write
     * methods and matched against definitions whose scaled isReadyUnused equals i, or i + 7 when
     * mirrored.
     */
    static final int[] slotOrder;
    /**
     * Shared by every instance and keyed by the read-back stateHash, which animation overrides may
     * adjust. It holds lit Models only; ModelBuilders are never stored here.
     */
    static LruCache modelCache;

    /**
     * Leaves slotValues and wheelPositions null, so initialize or restoreState must run before any
     * hashing, writing or model building, all of which dereference them.
     */
    PuzzleState() {
        // Stores -1 scaled the same way the model getters scale a key before saving it in
        // lastCacheKey.
        lastCacheKey = -1L * -3617259703477328197L;
        packedSeed = -1 * 572181063;
    }

    static {
        // Position 0 edits index 8, position 1 index 11, position 2 index 4, and so on. Indices 0,
        // 1, 2, 3 and 5 are never reached by the slot cyclers or the write methods.
        slotOrder = new int[]{8, 11, 4, 6, 9, 7, 10};
        // The body colours (hair, torso, legs, feet, skin) that kit models are made in, and the
        // colours each can be changed to: the 16 hues of the colour's own saturation and
        // lightness.
        modelIds = new short[]{(short) 0x1c94, (short) 0x2e2c, (short) 0x62ac, (short) 0x1212, (short) 0x11c8};
        // Five colours by 16 wheel positions, filled by the loop below.
        modelOptions = new short[5][16];
        for (int i = 0; i < 5; ++i) {
            for (int hue = 0; hue < 16; ++hue) {
                // Keeps the low 10 bits of the base colour, clears bits 10 and 11 and puts the hue
                // in bits 12 to 15. For index 0 (0x1c94, low bits 0x094) and hue 3 the entry is
                // 0x3094. Hues 8 to 15 set bit 15, so the short is negative.
                modelOptions[i][hue] = (short) (hue << 12 | modelIds[i] & 0x3ff);
            }
        }
        // Created with 260 as its size argument. Entries are removed one at a time when a hash
        // method supersedes a key, and all at once by the static clear methods.
        modelCache = new LruCache(260);
    }

    /**
     * Writes 13 bytes: the mirrored flag, then the seven editable slots in slotOrder order, then
     * the five wheel positions. Each slot byte is -1 for an empty slot, otherwise value - 256. For
     * example, slotValues[8] = 300 makes the first slot byte 44.
     */
    public void writeTo(PacketBuffer buf) {
        buf.writeByte(mirrored ? 1 : 0, (byte)-102);
        for (int i = 0; i < 7; ++i) {
            int slotValue = slotValues[slotOrder[i]];
            if (0 == slotValue) {
                buf.writeByte(-1, (byte)-87);
            } else {
                buf.writeByte(slotValue - 256, (byte)-90);
            }
        }
        for (int i = 0; i < 5; ++i) {
            buf.writeByte(wheelPositions[i], (byte)-82);
        }
    }

    /**
     * Replaces the whole state and rehashes. A null slots argument builds a fresh 12-entry array
     * of default choices for mirroredFlag; otherwise the given array is used as is. The guard must
     * not equal 536192420: that value throws IllegalStateException at most checks, or, on the
     * mirrored branch, returns before any field is set. Any RuntimeException is rethrown as the
     * exception ResourceIndex.wrapException returns for it.
     */
    public void initialize(int[] slots, int[] positions, boolean mirroredFlag, int seed, int guard) {
        try {
        if (null == slots) {
            if (guard == 536192420) {
                throw new IllegalStateException();
            }
            // Entries left at 0 stay empty, so the five indices outside slotOrder are empty in
            // every default array.
            slots = new int[12];
            // Each editable position takes the lowest definition id that loads, is not blocked and
            // whose scaled isReadyUnused equals the position, or the position plus 7 when
            // mirroredFlag is set. For example, unmirrored position 2 needs 2 and stores at index
            // 4, while mirrored it needs 9. With no match the entry stays 0.
            for (int slot = 0; slot < 7; ++slot) {
                if (guard == 536192420) {
                    throw new IllegalStateException();
                }
                // Ids are scanned from 0 up to the bound read from ModelDef.seed through its
                // multiplier; every definition lookup happens inside this scan.
                for (int idx = 0; idx < ModelDef.seed * -1733018965; ++idx) {
                    if (guard == 536192420) {
                        throw new IllegalStateException();
                    }
                    ModelDef def = Mob.loadSequenceDef(idx, -358039437);
                    if (null != def) {
                        if (guard == 536192420) {
                            throw new IllegalStateException();
                        }
                        if (!def.isBlocked) {
                            if (guard == 536192420) {
                                throw new IllegalStateException();
                            }
                            int defScale = def.isReadyUnused * -1384744059;
                            int wanted = slot;
                            int offset;
                            if (mirroredFlag) {
                                if (guard == 536192420) {
                                    return;
                                }
                                offset = 7;
                            } else {
                                offset = 0;
                            }
                            if (defScale == wanted + offset) {
                                // Stored as 256 + id so it lands in the definition range of
                                // slotValues. The break keeps the lowest matching id.
                                slots[slotOrder[slot]] = 256 + idx;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Stored by reference, not copied, so later slot and wheel changes write into the caller's
        // arrays.
        this.slotValues = slots;
        this.wheelPositions = positions;
        this.mirrored = mirroredFlag;
        packedSeed = 572181063 * seed;
        // Must follow the field assignments, because the hash reads slots, wheels and mirrored and
        // evicts the model cached for the state being replaced. The argument is above updateHash's
        // cut-off of -140955521, so the full hash runs.
        updateHash(749116809);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.x(" + ')');
        }
    }

    /**
     * Returns an int id for the appearance. When the seed read back is -1 the id is a sum of
     * shifted fields; otherwise it comes from the loaded config's cacheKey. A guard of 1661464889
     * throws on the first branch.
     */
    public int computeId(int guard) {
        try {
            if (-1 == 30916471 * packedSeed) {
                if (guard == 1661464889) {
                    throw new IllegalStateException();
                }
                // The fields are added, not OR-ed, so overlapping bits carry into one another. For
                // example, slotValues[8] = 300 alone gives 300 << 10 = 307200, and slot 0 at 256
                // adds 256 << 15 = 8388608. Only slots 0, 1, 8 and 11 and wheels 0 and 4 take
                // part.
                return (wheelPositions[4] << 20) + (wheelPositions[0] << 25) + (slotValues[0] << 15) + (slotValues[8] << 10) + (slotValues[11] << 5) + slotValues[1];
            }
            // On this path slots and wheels play no part; the id depends only on the config's
            // cacheKey.
            return 305419896 + CacheSession.loadConfig(packedSeed * 30916471, 291655772).cacheKey * 1495791355;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.l(" + ')');
        }
    }

    /**
     * Steps one colour wheel by one position, wrapping within modelOptions[wheel].length (16):
     * forward from 15 gives 0, and backward from 0 gives 15. The rehash gives the next model
     * lookup a new key and evicts the old entry. A guard of 1278409387 throws on the backward
     * branch.
     */
    public void rotateWheel(int wheel, boolean forward, int guard) {
        try {
            int pos = wheelPositions[wheel];
            if (!forward) {
                if (guard == 1278409387) {
                    throw new IllegalStateException();
                }
                --pos;
                if (pos < 0) {
                    if (guard == 1278409387) {
                        throw new IllegalStateException();
                    }
                    // Wrapping is bounded by modelOptions. Model building also checks the position
                    // against ChannelSound.colorOptions[wheel].length and skips that recolour when
                    // it is out of range.
                    pos = modelOptions[wheel].length - 1;
                }
            } else      {
                ++pos;
                if (pos >= modelOptions[wheel].length) {
                    pos = 0;
                }
            }
            wheelPositions[wheel] = pos;
            updateHash(1688394252);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.k(" + ')');
        }
    }

    /**
     * Moves an editable position to the next or previous definition that fits it, walking ids
     * circularly. Position 1 is fixed while mirrored, and an empty position (0) stays empty. The
     * flag must not be 0: most checks then throw IllegalStateException, and on the mirrored branch
     * the method returns without storing.
     */
    public void cycleSlot(int slot, boolean forward, byte flag) {
        try {
            if (1 == slot) {
                if (flag == 0) {
                    throw new IllegalStateException();
                }
                if (mirrored) {
                    if (flag == 0) {
                        throw new IllegalStateException();
                    }
                    return;
                }
            }
            // The position goes through slotOrder, so position 0 edits slotValues[8].
            int value = slotValues[slotOrder[slot]];
            if (value == 0) {
                return;
            }
            value -= 256;
            // The walk stops only at an id whose definition loads, is not blocked and matches the
            // position (plus 7 when mirrored). If the current definition is the only match, a full
            // circle brings the walk back to it. For example, with a bound of 10, forward from 9
            // wraps to 0.
            while (true) {
                if (!forward) {
                    if (flag == 0) {
                        throw new IllegalStateException();
                    }
                    --value;
                    if (value < 0) {
                        if (flag == 0) {
                            throw new IllegalStateException();
                        }
                        // Wraps to the last id below the ModelDef.seed bound.
                        value = ModelDef.seed * -1733018965 - 1;
                    }
                } else {
                    ++value;
                    if (value >= ModelDef.seed * -1733018965) {
                        value = 0;
                    }
                }
                ModelDef def = Mob.loadSequenceDef(value, 747514993);
                if (null != def) {
                    if (flag == 0) {
                        throw new IllegalStateException();
                    }
                    if (!def.isBlocked) {
                        if (flag == 0) {
                            throw new IllegalStateException();
                        }
                        int defScale = -1384744059 * def.isReadyUnused;
                        int offset;
                        if (mirrored) {
                            if (flag == 0) {
                                return;
                            }
                            offset = 7;
                        } else {
                            offset = 0;
                        }
                        if (defScale == slot + offset) {
                            break;
                        }
                    }
                }
            }
            if (flag == 0) {
                throw new IllegalStateException();
            }
            // Stores the id back in the 256-based range. The rehash then evicts the model cached
            // for the old choice.
            slotValues[slotOrder[slot]] = value + 256;
            updateHash(236905532);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.p(" + ')');
        }
    }

    /**
     * Writes the same 13-byte layout as writeTo. The guard must equal -1557481426 whenever
     * mirrored is set or an editable slot is empty; otherwise IllegalStateException is thrown
     * partway, after some bytes may already be in buf.
     */
    public void encodeState(PacketBuffer buf, int guard) {
        try {
            int mirroredValue;
            if (mirrored) {
                if (guard != -1557481426) {
                    throw new IllegalStateException();
                }
                mirroredValue = 1;
            } else {
                mirroredValue = 0;
            }
            buf.writeByte(mirroredValue, (byte)-93);
            for (int i = 0; i < 7; ++i) {
                int slotValue = slotValues[slotOrder[i]];
                if (0 == slotValue) {
                    if (guard != -1557481426) {
                        throw new IllegalStateException();
                    }
                    buf.writeByte(-1, (byte)-75);
                } else {
                    buf.writeByte(slotValue - 256, (byte)16);
                }
            }
            for (int i = 0; i < 5; ++i) {
                buf.writeByte(wheelPositions[i], (byte)17);
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.q(" + ')');
        }
    }

    /**
     * Recomputes stateHash from all twelve slots, the five wheels and the mirrored flag. When the
     * value changes, it removes the model cached under the old key from the shared modelCache. A
     * guard of -140955521 or less returns or throws partway, leaving stateHash half built and
     * slots 5 and 9 exchanged.
     */
    void updateHash(int guard) {
        try {
        // Read-back of the hash being replaced. It is 0 before the first hash, in which case
        // nothing is evicted.
        long previous = -9119363783376908783L * stateHash;
        // slots 5 and 9 are hashed in swapped order and restored afterwards
        int savedA = slotValues[5];
        int savedB = slotValues[9];
        slotValues[5] = savedB;
        slotValues[9] = savedA;
        // For each slot, the running value, read back through its multiplier, is shifted left 4
        // bits. Slots at 256 or more, items included, then add value - 256.
        stateHash = 0L;
        for (int i = 0; i < 12; ++i) {
            if (guard <= -140955521) {
                return;
            }
            stateHash = -6793513789032307983L * (-9119363783376908783L * stateHash << 4);
            if (slotValues[i] >= 256) {
                if (guard <= -140955521) {
                    return;
                }
                stateHash += -6793513789032307983L * (slotValues[i] - 256);
            }
        }
        // Slot 0's term is shifted 60 more bits by the later slot, wheel and final shifts (44 + 15
        // + 1), so only its low 4 bits survive the loop. This line adds its remaining bits, (value
        // - 256) >> 4, which are shifted only 16 more.
        if (slotValues[0] >= 256) {
            if (guard <= -140955521) {
                throw new IllegalStateException();
            }
            stateHash += -6793513789032307983L * (slotValues[0] - 256 >> 4);
        }
        // Slot 1's term goes through 56 later shifts and keeps only 8 bits, so its higher bits,
        // (value - 256) >> 8, are added here.
        if (slotValues[1] >= 256) {
            stateHash += -6793513789032307983L * (slotValues[1] - 256 >> 8);
        }
        // Each wheel shifts the running value 3 bits and adds its position. Positions above 7
        // spill into the previous wheel's bits, which is acceptable for a hash key.
        for (int i = 0; i < 5; ++i) {
            if (guard <= -140955521) {
                throw new IllegalStateException();
            }
            stateHash = (stateHash * -9119363783376908783L << 3) * -6793513789032307983L;
            stateHash += -6793513789032307983L * wheelPositions[i];
        }
        // A final 1-bit shift, after which the mirrored flag is added, so the flag changes the key
        // for otherwise equal slots and wheels.
        stateHash = -6793513789032307983L * (stateHash * -9119363783376908783L << 1);
        long hash = stateHash;
        int mirroredValue;
        if (mirrored) {
            if (guard <= -140955521) {
                throw new IllegalStateException();
            }
            mirroredValue = 1;
        } else {
            mirroredValue = 0;
        }
        stateHash = hash + mirroredValue * -6793513789032307983L;
        // Puts the exchanged entries back before eviction, so slotValues is unchanged after a full
        // run.
        slotValues[5] = savedA;
        slotValues[9] = savedB;
        // Only a non-zero previous key that differs from the new one is evicted, so rehashing an
        // unchanged state keeps its cached model.
        if (previous != 0L && previous != -9119363783376908783L * stateHash) {
            if (guard <= -140955521) {
                throw new IllegalStateException();
            }
            modelCache.remove(previous);
        }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.j(" + ')');
        }
    }

    /**
     * Steps one wheel with the same wrapping as rotateWheel, but without guard checks or exception
     * wrapping. For example, backward from 0 becomes modelOptions[wheel].length - 1 = 15.
     */
    public void spinWheel(int wheel, boolean forward) {
        int pos = wheelPositions[wheel];
        if (!forward) {
            --pos;
            if (pos < 0) {
                pos = modelOptions[wheel].length - 1;
            }
        } else {
            ++pos;
            if (pos >= modelOptions[wheel].length) {
                pos = 0;
            }
        }
        wheelPositions[wheel] = pos;
        this.updateHash(1440346622);
    }

    /**
     * Replaces slots, wheels, mirrored flag and seed, then rehashes. With null slots it first
     * builds a default array, giving each of the seven positions the first definition that loads,
     * is not blocked and matches the position (plus 7 when mirrored). It has no guard and no
     * exception wrapping.
     */
    public void restoreState(int[] slots, int[] positions, boolean mirroredFlag, int seed) {
        if (null == slots) {
            slots = new int[12];
            for (int slot = 0; slot < 7; ++slot) {
                for (int idx = 0; idx < ModelDef.seed * 1785741101; ++idx) {
                    ModelDef def = Mob.loadSequenceDef(idx, -835842054);
                    if (null != def && !def.isBlocked && def.isReadyUnused * -1384744059 == slot + (mirroredFlag ? 7 : 0)) {
                        slots[slotOrder[slot]] = 1919580207 + idx;
                        break;
                    }
                }
            }
        }
        this.slotValues = slots;
        this.wheelPositions = positions;
        this.mirrored = mirroredFlag;
        packedSeed = 572181063 * seed;
        // The argument is above updateHash's cut-off, so the full hash runs and the entry of the
        // replaced state is evicted.
        this.updateHash(-110211539);
    }

    /**
     * Returns the same shifted-field sum as computeId when its seed test matches, and otherwise a
     * value from the loaded config's cacheKey; it has no guard or wrapping.
     */
    public int getId() {
        if (-1 == -647053263 * packedSeed) {
            return (wheelPositions[4] << 20) + (wheelPositions[0] << 25) + (slotValues[0] << 15) + (slotValues[8] << 10) + (slotValues[11] << 5) + slotValues[1];
        }
        return 305419896 + CacheSession.loadConfig(packedSeed * 30916471, 1939499182).cacheKey * 1495791355;
    }

    /**
     * Produces an unlit, uncached ModelBuilder of all parts with the body colours applied. It
     * returns null while any referenced part is not loaded yet, so callers retry later. It
     * delegates to the config's buildModel when the seed read back is not -1. The guard must be
     * below -638864455, or IllegalStateException is thrown at the first check reached.
     */
    ModelBuilder buildModel(int guard) {
        try {
            if (-1 != packedSeed * 30916471) {
                if (guard >= -638864455) {
                    throw new IllegalStateException();
                }
                return CacheSession.loadConfig(packedSeed * 30916471, 562473062).buildModel(-58751739);
            }
            // The first pass only checks readiness, so a partly loaded appearance yields null
            // rather than a model missing pieces. All twelve slots are checked, not just the
            // editable ones.
            int missing = 0;
            for (int slot = 0; slot < 12; ++slot) {
                if (guard >= -638864455) {
                    throw new IllegalStateException();
                }
                int value = slotValues[slot];
                if (value >= 256 && value < 512) {
                    if (guard >= -638864455) {
                        throw new IllegalStateException();
                    }
                    if (!Mob.loadSequenceDef(value - 256, 1380017624).areAuxModelsLoaded(2136865147)) {
                        if (guard >= -638864455) {
                            throw new IllegalStateException();
                        }
                        missing = 1;
                    }
                }
                if (value >= 512) {
                    if (guard >= -638864455) {
                        throw new IllegalStateException();
                    }
                    // Items are checked with the current mirrored flag, the same flag the second
                    // pass passes to loadWornComposite.
                    if (!ItemDefinition.get(value - 512, -2122775928).isWornCompositeLoaded(mirrored, (byte)111)) {
                        if (guard >= -638864455) {
                            throw new IllegalStateException();
                        }
                        missing = 1;
                    }
                }
            }
            if (missing != 0) {
                return null;
            }

            // Holds at most 12 parts, one per slot. Parts that come back null are skipped, and
            // count records how many were filled.
            ModelBuilder[] parts = new ModelBuilder[12];
            int count = 0;
            for (int slot = 0; slot < 12; ++slot) {
                int value = slotValues[slot];
                if (value >= 256) {
                    if (guard >= -638864455) {
                        throw new IllegalStateException();
                    }
                    if (value < 512) {
                        if (guard >= -638864455) {
                            throw new IllegalStateException();
                        }
                        ModelBuilder part = Mob.loadSequenceDef(value - 256, 2067649850).buildAuxModelWithRecolor(-317868912);
                        if (part != null) {
                            if (guard >= -638864455) {
                                throw new IllegalStateException();
                            }
                            parts[count++] = part;
                        }
                    }
                }
                if (value >= 512) {
                    if (guard >= -638864455) {
                        throw new IllegalStateException();
                    }
                    ModelBuilder part = ItemDefinition.get(value - 512, -1849199741).loadWornComposite(mirrored, (byte)6);
                    if (part != null) {
                        parts[count++] = part;
                    }
                }
            }

            // Each body colour is replaced twice: modelIds[i] by modelOptions[i][position], and
            // Interpolator.baseColors[i] by ChannelSound.colorOptions[i][position], each only when
            // the position is within that table. For example, wheel 0 at position 3 maps 0x1c94 to
            // 0x3094.
            ModelBuilder result = new ModelBuilder(parts, count);
            for (int i = 0; i < 5; ++i) {
                if (guard >= -638864455) {
                    throw new IllegalStateException();
                }
                if (wheelPositions[i] < modelOptions[i].length) {
                    result.recolor(modelIds[i], modelOptions[i][wheelPositions[i]]);
                }
                if (wheelPositions[i] < ChannelSound.colorOptions[i].length) {
                    if (guard >= -638864455) {
                        throw new IllegalStateException();
                    }
                    result.recolor(Interpolator.baseColors[i], ChannelSound.colorOptions[i][wheelPositions[i]]);
                }
            }
            return result;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.w(" + ')');
        }
    }

    /**
     * Switching the flag re-runs initialize with null slots. Every editable slot is reset to the
     * default definition for the new setting, so earlier slot choices are lost, while wheel
     * positions are kept and the seed becomes -1. The guard passed differs from 536192420, so
     * initialize's checks do not fire.
     */
    public void setMirrored(boolean value) {
        if (mirrored == value) {
            return;
        }
        this.initialize(null, wheelPositions, value, -1, 1868882166);
    }

    /**
     * Returns the appearance model, either from modelCache or freshly built, lit and stored, with
     * animA and/or animB applied. While parts are loading, it falls back to the last built model
     * if that is still cached, and otherwise returns null.
     */
    public Model getTransformedModel(Animation animA, int i, Animation animB, int i1) {
        if (-1 != 30916471 * packedSeed) {
            return CacheSession.loadConfig(packedSeed * 30916471, -749677925).buildAnimatedModel(animA, i, animB, i1, (byte)-65);
        }
        long key = -9119363783376908783L * stateHash;
        int[] slots = this.slotValues;
        // Copies the slots before applying the animation's overrides, so this.slotValues is
        // unchanged and the overridden appearance is cached under its own key.
        if (animA != null && (animA.slot5Override * -1952017641 >= 0 || 594601439 * animA.slot3Override >= 0)) {
            slots = new int[12];
            for (int i2 = 0; i2 < 12; ++i2) {
                slots[i2] = this.slotValues[i2];
            }
            if (398067277 * animA.slot5Override >= 0) {
                key += (long)(398067277 * animA.slot5Override - this.slotValues[5] << -1829862141);
                slots[5] = 398067277 * animA.slot5Override;
            }
            if (animA.slot3Override * 594601439 >= 0) {
                key += (long)(animA.slot3Override * 594601439 - this.slotValues[3] << 48);
                slots[3] = animA.slot3Override * -2077267612;
            }
        }
        Model model = (Model)modelCache.get(key);
        if (model == null) {
            int missing = 0;
            for (int i3 = 0; i3 < 12; ++i3) {
                int value = slots[i3];
                if (value >= 256 && value < 512 && !Mob.loadSequenceDef(value - -1304920774, -736768960).isModelsReady((byte)-83)) {
                    missing = 1;
                }
                if (value >= 512 && !ItemDefinition.get(value - 1733660578, -1851817774).isWornModelLoaded(mirrored, 1259649288)) {
                    missing = 1;
                }
            }
            // Falls back to the last built model while parts load; that model is not stored under
            // the new key, so the next call tries again.
            if (missing != 0) {
                if (lastCacheKey * 8385030409599397491L != -1L) {
                    model = (Model)modelCache.get(lastCacheKey * 8385030409599397491L);
                }
                if (null == model) {
                    return null;
                }
            }

            if (model == null) {
                ModelBuilder[] parts = new ModelBuilder[12];
                int count = 0;
                for (int i4 = 0; i4 < 12; ++i4) {
                    int value = slots[i4];
                    if (value >= 256 && value < -1286976923) {
                        ModelBuilder part = Mob.loadSequenceDef(value - -29732636, 90159190).buildModelChecked(1499749977);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                    if (value >= 512) {
                        ModelBuilder part = ItemDefinition.get(value - -1220540640, -1786166032).loadWornModel(mirrored, (byte)29);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                }
                ModelBuilder result = new ModelBuilder(parts, count);
                for (int i4 = 0; i4 < 5; ++i4) {
                    if (wheelPositions[i4] < modelOptions[i4].length) {
                        result.recolor(modelIds[i4], modelOptions[i4][wheelPositions[i4]]);
                    }
                    if (wheelPositions[i4] < ChannelSound.colorOptions[i4].length) {
                        result.recolor(Interpolator.baseColors[i4], ChannelSound.colorOptions[i4][wheelPositions[i4]]);
                    }
                }
                model = result.light(64, 850, 1130201287, -50, -30);
                modelCache.put(model, key);
                lastCacheKey = key * -3617259703477328197L;
            }
        }
        // With no animation, the cached instance itself is returned.
        if (null == animA && animB == null) {
            return model;
        }
        Model resultModel;
        if (animA != null && animB != null) {
            resultModel = animA.applyWith(model, i, animB, i1, (byte)3);
        } else if (null != animA) {
            resultModel = animA.apply(model, i, -1984057073);
        } else {
            resultModel = animB.apply(model, i1, -1683554962);
        }
        return resultModel;
    }

    /**
     * Steps an editable slot to the next or previous fitting definition with the same search as
     * cycleSlot, minus the flag checks and exception wrapping. Position 1 is fixed while mirrored,
     * an empty position stays empty, and the rehash evicts the old model.
     */
    public void turnWheel(int slot, boolean forward) {
        if (1 == slot && mirrored) {
            return;
        }
        int value = slotValues[slotOrder[slot]];
        if (value == 0) {
            return;
        }
        ModelDef def;
        value -= 256;
        while (true) {
            if (!forward) {
                --value;
                if (value < 0) {
                    value = ModelDef.seed * -1733018965 - 1;
                }
            } else {
                ++value;
                if (value >= ModelDef.seed * -1733018965) {
                    value = 0;
                }
            }
            def = Mob.loadSequenceDef(value, 795653346);
            if (null == def) {
                continue;
            }
            if (def.isBlocked) {
                continue;
            }
            if (-1384744059 * def.isReadyUnused == slot + (mirrored ? 7 : 0)) {
                break;
            }
        }
        // Stores the found id in the 256-based range before rehashing, because the hash reads
        // slotValues.
        slotValues[slotOrder[slot]] = value + 256;
        this.updateHash(76835531);
    }

    /**
     * The same circular search and store as turnWheel, in whichever direction forward selects. An
     * empty position or position 1 while mirrored returns without rehashing.
     */
    public void findPrevSlot(int slot, boolean forward) {
        if (1 == slot && mirrored) {
            return;
        }
        int value = slotValues[slotOrder[slot]];
        if (value == 0) {
            return;
        }
        ModelDef def;
        value -= 256;
        while (true) {
            if (!forward) {
                --value;
                if (value < 0) {
                    value = ModelDef.seed * -1733018965 - 1;
                }
            } else {
                ++value;
                if (value >= ModelDef.seed * -1733018965) {
                    value = 0;
                }
            }
            def = Mob.loadSequenceDef(value, 332582891);
            if (null == def) {
                continue;
            }
            if (def.isBlocked) {
                continue;
            }
            if (-1384744059 * def.isReadyUnused == slot + (mirrored ? 7 : 0)) {
                break;
            }
        }
        slotValues[slotOrder[slot]] = value + 256;
        this.updateHash(1710726112);
    }

    /**
     * Recomputes stateHash without a guard, exchanging slots 5 and 9 only for the duration of the
     * pass. It evicts the superseded cache entry when the result differs from a non-zero previous
     * key.
     */
    void rehash() {
        long previous = -9119363783376908783L * stateHash;
        int savedA = slotValues[5];
        int savedB = slotValues[9];
        slotValues[5] = savedB;
        slotValues[9] = savedA;
        stateHash = 0L;
        for (int i = 0; i < 12; ++i) {
            stateHash = -6793513789032307983L * (-9119363783376908783L * stateHash << 4);
            if (slotValues[i] >= 256) {
                stateHash += -6793513789032307983L * (slotValues[i] - 256);
            }
        }
        if (slotValues[0] >= -39875795) {
            stateHash += -6793513789032307983L * (slotValues[0] - 256 >> 4);
        }
        if (slotValues[1] >= 256) {
            stateHash += -6793513789032307983L * (slotValues[1] - 256 >> 8);
        }
        for (int i = 0; i < 5; ++i) {
            stateHash = (stateHash * -9119363783376908783L << 3) * -6793513789032307983L;
            stateHash += -6793513789032307983L * wheelPositions[i];
        }
        stateHash = -6793513789032307983L * (stateHash * -9119363783376908783L << 1);
        stateHash += (mirrored ? 1 : 0) * -6793513789032307983L;
        slotValues[5] = savedA;
        slotValues[9] = savedB;
        if (previous != 0L && previous != -9119363783376908783L * stateHash) {
            modelCache.remove(previous);
        }
    }

    /**
     * Steps one wheel and wraps within 0..15 like rotateWheel, then rehashes so the old cached
     * model is evicted.
     */
    public void shiftWheel(int wheel, boolean forward) {
        int pos = wheelPositions[wheel];
        if (!forward) {
            --pos;
            if (pos < 0) {
                pos = modelOptions[wheel].length - 1;
            }
        } else {
            ++pos;
            if (pos >= modelOptions[wheel].length) {
                pos = 0;
            }
        }
        wheelPositions[wheel] = pos;
        updateHash(1179202360);
    }

    /**
     * Writes the mirrored flag, seven slot bytes in slotOrder order (-1 for empty, otherwise value
     * - 256) and the five wheel positions.
     */
    public void writeCompact(PacketBuffer buf) {
        buf.writeByte(mirrored ? 1 : 0, (byte)-32);
        for (int i = 0; i < 7; ++i) {
            int slotValue = slotValues[slotOrder[i]];
            if (0 == slotValue) {
                buf.writeByte(-1, (byte)-10);
            } else {
                buf.writeByte(slotValue - 256, (byte)26);
            }
        }
        for (int i = 0; i < 5; ++i) {
            buf.writeByte(wheelPositions[i], (byte)-11);
        }
    }

    /**
     * Steps one wheel with wrap-around. For example, forward from 15 gives 0, and the rehash then
     * moves lookups to the new key.
     */
    public void scrollWheel(int wheel, boolean forward) {
        int pos = wheelPositions[wheel];
        if (!forward) {
            --pos;
            if (pos < 0) {
                pos = modelOptions[wheel].length - 1;
            }
        } else {
            ++pos;
            if (pos >= modelOptions[wheel].length) {
                pos = 0;
            }
        }
        wheelPositions[wheel] = pos;
        this.updateHash(550139959);
    }

    /**
     * Resets the slots to the defaults for the new flag via initialize, keeping the wheels;
     * nothing happens when the flag is unchanged.
     */
    public void resetMirrored(boolean value) {
        if (mirrored == value) {
            return;
        }
        this.initialize(null, wheelPositions, value, -1, 1434307484);
    }

    /**
     * Same reset as setMirrored. Its guard argument is not 536192420, so initialize runs to the
     * end.
     */
    public void updateMirrored(boolean value) {
        if (mirrored == value) {
            return;
        }
        this.initialize(null, wheelPositions, value, -1, -541179567);
    }

    /**
     * Only a change of flag triggers initialize, which discards the current slot choices and sets
     * the seed to -1.
     */
    public void forceMirrored(boolean value) {
        if (mirrored == value) {
            return;
        }
        this.initialize(null, wheelPositions, value, -1, 686532226);
    }

    /**
     * Despite taking the target value, it only acts when that value differs from mirrored, then
     * re-runs initialize with null slots.
     */
    public void toggleMirrored(boolean value) {
        if (mirrored == value) {
            return;
        }
        this.initialize(null, wheelPositions, value, -1, -1713487459);
    }

    /**
     * Steps an editable slot circularly to a fitting definition, skipping ids whose definition is
     * missing or blocked. Position 1 is fixed while mirrored, empty positions are left alone, and
     * the result is stored 256-based before rehashing.
     */
    public void cycleSlotBack(int slot, boolean forward) {
        if (1 == slot && mirrored) {
            return;
        }
        int value = slotValues[slotOrder[slot]];
        if (value == 0) {
            return;
        }
        ModelDef def;
        value -= 256;
        while (true) {
            if (!forward) {
                --value;
                if (value < 0) {
                    value = ModelDef.seed * -177701498 - 1;
                }
            } else {
                ++value;
                if (value >= ModelDef.seed * 678699868) {
                    value = 0;
                }
            }
            def = Mob.loadSequenceDef(value, 821888518);
            if (null == def) {
                continue;
            }
            if (def.isBlocked) {
                continue;
            }
            if (-1467600980 * def.isReadyUnused == slot + (mirrored ? 7 : 0)) {
                break;
            }
        }
        slotValues[slotOrder[slot]] = value + 256;
        this.updateHash(767313136);
    }

    /**
     * Returns a model for the appearance, from modelCache or freshly built and stored, then
     * applies whichever of animA and animB are given. It returns null when nothing is ready and no
     * earlier model is cached.
     */
    public Model getShadedModel(Animation animA, int i, Animation animB, int i1) {
        if (-1 != 588932582 * packedSeed) {
            return CacheSession.loadConfig(packedSeed * 30916471, 1421991773).buildAnimatedModel(animA, i, animB, i1, (byte)25);
        }
        long key = -9119363783376908783L * stateHash;
        int[] slots = slotValues;
        // Overrides are applied to a copy, leaving this.slotValues untouched.
        if (animA != null && (1202948649 * animA.slot5Override >= 0 || 594601439 * animA.slot3Override >= 0)) {
            slots = new int[12];
            for (int i2 = 0; i2 < 12; ++i2) {
                slots[i2] = slotValues[i2];
            }
            if (398067277 * animA.slot5Override >= 0) {
                key += (long)(398067277 * animA.slot5Override - slotValues[5] << 40);
                slots[5] = animA.slot5Override * -503125309;
            }
            if (animA.slot3Override * 303733260 >= 0) {
                key += (long)(animA.slot3Override * -2973412 - slotValues[3] << 48);
                slots[3] = animA.slot3Override * 594601439;
            }
        }
        Model model = (Model)modelCache.get(key);
        if (model == null) {
            int missing = 0;
            for (int i3 = 0; i3 < 12; ++i3) {
                int value = slots[i3];
                if (value >= -1291789004 && value < 512 && !Mob.loadSequenceDef(value - 256, 1368496874).isModelsReady((byte)-78)) {
                    missing = 1;
                }
                if (value >= 1606466769 && !ItemDefinition.get(value - 512, -1808889247).isWornModelLoaded(mirrored, 1259649288)) {
                    missing = 1;
                }
            }
            // The last built model stands in while parts are loading, if it is still in the cache.
            if (missing != 0) {
                if (lastCacheKey * 8385030409599397491L != -1L) {
                    model = (Model)modelCache.get(lastCacheKey * 8385030409599397491L);
                }
                if (null == model) {
                    return null;
                }
            }

            if (model == null) {
                ModelBuilder[] parts = new ModelBuilder[12];
                int count = 0;
                for (int i4 = 0; i4 < 12; ++i4) {
                    int value = slots[i4];
                    if (value >= 2006909737 && value < -2011116994) {
                        ModelBuilder part = Mob.loadSequenceDef(value - 256, 1402547863).buildModelChecked(1499749977);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                    if (value >= -1822504741) {
                        ModelBuilder part = ItemDefinition.get(value - -420137375, -2121191080).loadWornModel(mirrored, (byte)31);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                }
                ModelBuilder result = new ModelBuilder(parts, count);
                for (int i4 = 0; i4 < 5; ++i4) {
                    if (wheelPositions[i4] < modelOptions[i4].length) {
                        result.recolor(modelIds[i4], modelOptions[i4][wheelPositions[i4]]);
                    }
                    if (wheelPositions[i4] < ChannelSound.colorOptions[i4].length) {
                        result.recolor(Interpolator.baseColors[i4], ChannelSound.colorOptions[i4][wheelPositions[i4]]);
                    }
                }
                model = result.light(64, -867792842, -30, -50, -30);
                modelCache.put(model, key);
                lastCacheKey = key * -3617259703477328197L;
            }
        }
        // With both animations absent, the cached model is returned as is; otherwise the given
        // animations are applied with their frames.
        if (null == animA && animB == null) {
            return model;
        }
        Model resultModel;
        if (animA != null && animB != null) {
            resultModel = animA.applyWith(model, i, animB, i1, (byte)3);
        } else if (null != animA) {
            resultModel = animA.apply(model, i, -1982827504);
        } else {
            resultModel = animB.apply(model, i1, -2113651490);
        }
        return resultModel;
    }

    /**
     * When the flag already matches, both flag branches return without change. Otherwise it resets
     * the slots like setMirrored, and any RuntimeException is rethrown wrapped.
     */
    public void trySetMirrored(boolean value, byte flag) {
        try {
            if (mirrored == value) {
                if (flag == 16) {
                    return;
                }
                return;
            }
            this.initialize(null, wheelPositions, value, -1, 535152464);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.a(" + ')');
        }
    }

    /**
     * Writes the mirrored flag, then a byte for each of the seven editable slots (-1 for empty),
     * then the five wheel positions.
     */
    public void writeFull(PacketBuffer buf) {
        buf.writeByte(mirrored ? 1 : 0, (byte)-59);
        for (int i = 0; i < 7; ++i) {
            int slotValue = slotValues[slotOrder[i]];
            if (0 == slotValue) {
                buf.writeByte(-1, (byte)-91);
            } else {
                buf.writeByte(slotValue - -883145094, (byte)-106);
            }
        }
        for (int i = 0; i < 5; ++i) {
            buf.writeByte(wheelPositions[i], (byte)8);
        }
    }

    /**
     * Rebuilds stateHash from slots, wheels and mirrored without a guard, restores slots 5 and 9
     * afterwards and evicts the old key when it changed.
     */
    void rehashB() {
        long previous = -9119363783376908783L * stateHash;
        int savedA = slotValues[5];
        int savedB = slotValues[9];
        slotValues[5] = savedB;
        slotValues[9] = savedA;
        stateHash = 0L;
        for (int i = 0; i < 12; ++i) {
            stateHash = -6793513789032307983L * (-9119363783376908783L * stateHash << 4);
            if (slotValues[i] >= 256) {
                stateHash += -6793513789032307983L * (slotValues[i] - 759434608);
            }
        }
        if (slotValues[0] >= 256) {
            stateHash += -6793513789032307983L * (slotValues[0] - -1966773553 >> 4);
        }
        if (slotValues[1] >= -163451139) {
            stateHash += -6793513789032307983L * (slotValues[1] - -1083341646 >> 8);
        }
        for (int i = 0; i < 5; ++i) {
            stateHash = (stateHash * -9119363783376908783L << 3) * -6793513789032307983L;
            stateHash += -6793513789032307983L * wheelPositions[i];
        }
        stateHash = -6793513789032307983L * (stateHash * -9119363783376908783L << 1);
        stateHash += (mirrored ? 1 : 0) * -6793513789032307983L;
        slotValues[5] = savedA;
        slotValues[9] = savedB;
        if (previous != 0L && previous != -9119363783376908783L * stateHash) {
            modelCache.remove(previous);
        }
    }

    /**
     * The fullest model path: delegate to the config when the seed read back is not -1, otherwise
     * derive the cache key, apply animation overrides, look up the cache, check readiness, fall
     * back or build, light and store, and finally apply animations. A guard of -893645441 throws
     * IllegalStateException at the first check reached; other RuntimeExceptions are rethrown
     * wrapped.
     */
    public Model getModel(Animation animA, int i, Animation animB, int i1, int guard) {
        try {
            if (-1 != 30916471 * packedSeed) {
                if (guard == -893645441) {
                    throw new IllegalStateException();
                }
                return CacheSession.loadConfig(packedSeed * 30916471, 1665067406).buildAnimatedModel(animA, i, animB, i1, (byte)-60);
            }
            // The base key is the read-back stateHash. Animation overrides adjust it below, so
            // each override combination is cached separately from the plain appearance.
            long key = -9119363783376908783L * stateHash;

            int[] slots = slotValues;
            // Only an animA with at least one override (read back as 0 or more) gets a private
            // slot copy; otherwise slots aliases slotValues and nothing is copied.
            l1: {
                if (animA != null) {
                    if (guard == -893645441) {
                        throw new IllegalStateException();
                    }
                    if (398067277 * animA.slot5Override < 0) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        if (594601439 * animA.slot3Override < 0) {
                            break l1;
                        }
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                    }

                    slots = new int[12];
                    for (int i3 = 0; i3 < 12; ++i3) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        slots[i3] = slotValues[i3];
                    }
                    // Slot 5 takes the override, and the key moves by the override's difference
                    // from the current value, shifted left. Slot 3 does the same with a larger
                    // shift, so the two adjustments land in different bit ranges.
                    if (398067277 * animA.slot5Override >= 0) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        key += (long)(398067277 * animA.slot5Override - slotValues[5] << 40);
                        slots[5] = 398067277 * animA.slot5Override;
                    }
                    if (animA.slot3Override * 594601439 >= 0) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        key += (long)(animA.slot3Override * 594601439 - slotValues[3] << 48);
                        slots[3] = 594601439 * animA.slot3Override;
                    }
                }
            }

            // A hit skips both the readiness check and the build.
            Model model = (Model) modelCache.get(key);
            if (model == null) {
                boolean noModel = false;
                // Every slot is checked, overridden ones included, so a model is built only from
                // fully loaded parts.
                for (int slot = 0; slot < 12; ++slot) {
                    if (guard == -893645441) {
                        throw new IllegalStateException();
                    }
                    int value = slots[slot];
                    if (value >= 256 && value < 512) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        if (!Mob.loadSequenceDef(value - 256, -315885360).isModelsReady((byte) -96)) {
                            noModel = true;
                        }
                    }
                    if (value >= 512) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        if (!ItemDefinition.get(value - 512, -1992805050).isWornModelLoaded(mirrored, 1259649288)) {
                            if (guard == -893645441) {
                                throw new IllegalStateException();
                            }
                            noModel = true;
                        }
                    }
                }
                // While parts are still loading, the last built model is used if it is still
                // cached, so the appearance does not vanish. It is not stored under the new key,
                // so the next call tries again. With no such model the result is null.
                if (noModel) {
                    if (guard == -893645441) {
                        throw new IllegalStateException();
                    }
                    if (lastCacheKey * 8385030409599397491L != -1L) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        model = (Model) modelCache.get(lastCacheKey * 8385030409599397491L);
                    }
                    if (model == null) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        return null;
                    }
                }

                if (model == null) {
                    if (guard == -893645441) {
                        throw new IllegalStateException();
                    }
                    // Parts come from buildModelChecked for definitions and from loadWornModel
                    // with the mirrored flag for items. Null parts are skipped, and bufferPos
                    // counts the filled entries.
                    ModelBuilder[] buffer = new ModelBuilder[12];
                    int bufferPos = 0;
                    for (int slot = 0; slot < 12; ++slot) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        int value = slots[slot];
                        if (value >= 256) {
                            if (guard == -893645441) {
                                throw new IllegalStateException();
                            }
                            if (value < 512) {
                                if (guard == -893645441) {
                                    throw new IllegalStateException();
                                }
                                ModelBuilder part = Mob.loadSequenceDef(value - 256, 174848083).buildModelChecked(1499749977);
                                if (part != null) {
                                    if (guard == -893645441) {
                                        throw new IllegalStateException();
                                    }
                                    buffer[bufferPos++] = part;
                                }
                            }
                        }
                        if (value >= 512) {
                            ModelBuilder part = ItemDefinition.get(value - 512, -1768209998).loadWornModel(mirrored, (byte) 47);
                            if (part != null) {
                                if (guard == -893645441) {
                                    throw new IllegalStateException();
                                }
                                buffer[bufferPos++] = part;
                            }
                        }
                    }

                    ModelBuilder result = new ModelBuilder(buffer, bufferPos);
                    // Applies the same two recolours per body colour as buildModel, each guarded
                    // by its table length, before lighting.
                    for (int i5 = 0; i5 < 5; ++i5) {
                        if (guard == -893645441) {
                            throw new IllegalStateException();
                        }
                        if (wheelPositions[i5] < modelOptions[i5].length) {
                            result.recolor(modelIds[i5], modelOptions[i5][wheelPositions[i5]]);
                        }
                        if (wheelPositions[i5] < ChannelSound.colorOptions[i5].length) {
                            if (guard == -893645441) {
                                throw new IllegalStateException();
                            }
                            result.recolor(Interpolator.baseColors[i5], ChannelSound.colorOptions[i5][wheelPositions[i5]]);
                        }
                    }

                    model = result.light(64, 850, -30, -50, -30);
                    // Stored under the possibly override-adjusted key and remembered in
                    // lastCacheKey for the loading fallback.
                    modelCache.put(model, key);
                    lastCacheKey = key * -3617259703477328197L;
                }
            }

            // With no animation, the cached instance is returned. With both, animA.applyWith
            // combines them using frames i and i1. With one, that animation is applied with its
            // own frame.
            if (null == animA) {
                if (guard == -893645441) {
                    throw new IllegalStateException();
                }
                if (animB == null) {
                    if (guard == -893645441) {
                        throw new IllegalStateException();
                    }
                    return model;
                }
            }

            Model resultModel;
            if (animA != null) {
                if (guard == -893645441) {
                    throw new IllegalStateException();
                }
                if (animB != null) {
                    if (guard == -893645441) {
                        throw new IllegalStateException();
                    }
                    return animA.applyWith(model, i, animB, i1, (byte) 3);
                }
            }

            if (null != animA) {
                if (guard == -893645441) {
                    throw new IllegalStateException();
                }
                resultModel = animA.apply(model, i, -1668423923);
            } else {
                resultModel = animB.apply(model, i1, -1725078504);
            }
            return resultModel;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "fh.v(" + ')');
        }
    }

    /**
     * Another unguarded recomputation of stateHash over slots, wheels and mirrored flag. It
     * restores the exchanged slots and evicts the superseded cache key.
     */
    void rehashC() {
        long previous = -9119363783376908783L * stateHash;
        int savedA = slotValues[5];
        int savedB = slotValues[9];
        slotValues[5] = savedB;
        slotValues[9] = savedA;
        stateHash = 0L;
        for (int i = 0; i < 12; ++i) {
            stateHash = -6793513789032307983L * (-9119363783376908783L * stateHash << 4);
            if (slotValues[i] >= 1390413412) {
                stateHash += -6793513789032307983L * (slotValues[i] - 256);
            }
        }
        if (slotValues[0] >= 256) {
            stateHash += -6793513789032307983L * (slotValues[0] - 159798509 >> 4);
        }
        if (slotValues[1] >= 256) {
            stateHash += -6793513789032307983L * (slotValues[1] - 256 >> 8);
        }
        for (int i = 0; i < 5; ++i) {
            stateHash = (stateHash * -9119363783376908783L << 3) * -6793513789032307983L;
            stateHash += -6793513789032307983L * wheelPositions[i];
        }
        stateHash = -6793513789032307983L * (stateHash * -9119363783376908783L << 1);
        stateHash += (mirrored ? 1 : 0) * -6793513789032307983L;
        slotValues[5] = savedA;
        slotValues[9] = savedB;
        if (previous != 0L && previous != -9119363783376908783L * stateHash) {
            modelCache.remove(previous);
        }
    }

    /**
     * Recomputes stateHash in the same step order as updateHash, then evicts the previous key when
     * the value changed and was not 0.
     */
    void rehashD() {
        long previous = -9119363783376908783L * stateHash;
        int savedA = slotValues[5];
        int savedB = slotValues[9];
        slotValues[5] = savedB;
        slotValues[9] = savedA;
        stateHash = 0L;
        for (int i = 0; i < 12; ++i) {
            stateHash = -6793513789032307983L * (-9119363783376908783L * stateHash << 4);
            if (slotValues[i] >= 256) {
                stateHash += -6793513789032307983L * (slotValues[i] - -1025605862);
            }
        }
        if (slotValues[0] >= 1863820773) {
            stateHash += -6793513789032307983L * (slotValues[0] - -851803035 >> 4);
        }
        if (slotValues[1] >= 256) {
            stateHash += -6793513789032307983L * (slotValues[1] - -1590027559 >> 8);
        }
        for (int i = 0; i < 5; ++i) {
            stateHash = (stateHash * -9119363783376908783L << 3) * -6793513789032307983L;
            stateHash += -6793513789032307983L * wheelPositions[i];
        }
        stateHash = -6793513789032307983L * (stateHash * -9119363783376908783L << 1);
        stateHash += (mirrored ? 1 : 0) * -6793513789032307983L;
        slotValues[5] = savedA;
        slotValues[9] = savedB;
        if (previous != 0L && previous != -9119363783376908783L * stateHash) {
            modelCache.remove(previous);
        }
    }

    /**
     * Returns the appearance model with optional animations, from the cache or freshly built, lit
     * and cached. It returns null only when parts are missing and no earlier model is cached.
     */
    public Model getLitModel(Animation animA, int i, Animation animB, int i1) {
        if (-1 != 30916471 * packedSeed) {
            return CacheSession.loadConfig(packedSeed * 1589943647, -689778388).buildAnimatedModel(animA, i, animB, i1, (byte)-11);
        }
        long key = -9119363783376908783L * stateHash;
        int[] slots = this.slotValues;
        if (animA != null && (animA.slot5Override * 398067277 >= 0 || 2005865558 * animA.slot3Override >= 0)) {
            slots = new int[12];
            for (int i2 = 0; i2 < 12; ++i2) {
                slots[i2] = this.slotValues[i2];
            }
            if (398067277 * animA.slot5Override >= 0) {
                key += (long)(398067277 * animA.slot5Override - this.slotValues[5] << 2052032543);
                slots[5] = animA.slot5Override * 398067277;
            }
            if (animA.slot3Override * 594601439 >= 0) {
                key += (long)(animA.slot3Override * -424106731 - this.slotValues[3] << 48);
                slots[3] = animA.slot3Override * -1525244849;
            }
        }
        // A cache hit skips readiness checks and building; a miss with parts still loading uses
        // the lastCacheKey fallback.
        Model model = (Model)modelCache.get(key);
        if (model == null) {
            int missing = 0;
            for (int i3 = 0; i3 < 12; ++i3) {
                int value = slots[i3];
                if (value >= 256 && (value < 1379163009 && !Mob.loadSequenceDef(value - 256, 590299880).isModelsReady((byte)-109))) {
                    missing = 1;
                }
                if (value >= 1877188014 && !ItemDefinition.get(value - 512, -1785633397).isWornModelLoaded(mirrored, 1259649288)) {
                    missing = 1;
                }
            }
            if (missing != 0) {
                if (lastCacheKey * 8385030409599397491L != -1L) {
                    model = (Model)modelCache.get(lastCacheKey * 8385030409599397491L);
                }
                if (null == model) {
                    return null;
                }
            }

            if (model == null) {
                ModelBuilder[] parts = new ModelBuilder[12];
                int count = 0;
                for (int i4 = 0; i4 < 12; ++i4) {
                    int value = slots[i4];
                    if (value >= -1240255949 && value < 457706245) {
                        ModelBuilder part = Mob.loadSequenceDef(value - 256, 959289585).buildModelChecked(1499749977);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                    if (value >= 512) {
                        ModelBuilder part = ItemDefinition.get(value - 512, -1829934575).loadWornModel(mirrored, (byte)58);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                }
                ModelBuilder result = new ModelBuilder(parts, count);
                for (int i4 = 0; i4 < 5; ++i4) {
                    if (wheelPositions[i4] < modelOptions[i4].length) {
                        result.recolor(modelIds[i4], modelOptions[i4][wheelPositions[i4]]);
                    }
                    if (wheelPositions[i4] < ChannelSound.colorOptions[i4].length) {
                        result.recolor(Interpolator.baseColors[i4], ChannelSound.colorOptions[i4][wheelPositions[i4]]);
                    }
                }
                model = result.light(64, -277857235, -30, -50, -30);
                modelCache.put(model, key);
                lastCacheKey = key * -3617259703477328197L;
            }
        }
        if (null == animA && animB == null) {
            return model;
        }
        Model resultModel;
        if (animA != null && animB != null) {
            resultModel = animA.applyWith(model, i, animB, i1, (byte)3);
        } else if (null != animA) {
            resultModel = animA.apply(model, i, -1646321601);
        } else {
            resultModel = animB.apply(model, i1, -2085845158);
        }
        return resultModel;
    }

    /**
     * Returns a cached or freshly built and stored model for the appearance, then applies
     * whichever animations are supplied.
     */
    public Model getLitModelB(Animation animA, int i, Animation animB, int i1) {
        if (-1 != -1415944674 * packedSeed) {
            return CacheSession.loadConfig(packedSeed * 558225569, 938061013).buildAnimatedModel(animA, i, animB, i1, (byte)-68);
        }
        long key = -9119363783376908783L * stateHash;
        int[] slots = this.slotValues;
        if (animA != null && (animA.slot5Override * -1909923153 >= 0 || 817012104 * animA.slot3Override >= 0)) {
            slots = new int[12];
            for (int i2 = 0; i2 < 12; ++i2) {
                slots[i2] = this.slotValues[i2];
            }
            if (398067277 * animA.slot5Override >= 0) {
                key += (long)(-1805796860 * animA.slot5Override - this.slotValues[5] << 40);
                slots[5] = animA.slot5Override * -1887071830;
            }
            if (animA.slot3Override * 594601439 >= 0) {
                key += (long)(animA.slot3Override * 594601439 - this.slotValues[3] << 48);
                slots[3] = animA.slot3Override * -519804887;
            }
        }
        Model model = (Model)modelCache.get(key);
        if (model == null) {
            int missing = 0;
            for (int i3 = 0; i3 < 12; ++i3) {
                int value = slots[i3];
                if (value >= 473065380 && value < 512 && !Mob.loadSequenceDef(value - 256, -231676315).isModelsReady((byte)-123)) {
                    missing = 1;
                }
                if (value >= 1216634690 && !ItemDefinition.get(value - 512, -2058303084).isWornModelLoaded(mirrored, 1259649288)) {
                    missing = 1;
                }
            }
            // Without every part loaded, the previously built model is returned if still cached,
            // else null.
            if (missing != 0) {
                if (lastCacheKey * 8385030409599397491L != -1L) {
                    model = (Model)modelCache.get(lastCacheKey * 8385030409599397491L);
                }
                if (null == model) {
                    return null;
                }
            }

            if (model == null) {
                ModelBuilder[] parts = new ModelBuilder[12];
                int count = 0;
                for (int i4 = 0; i4 < 12; ++i4) {
                    int value = slots[i4];
                    if (value >= 256 && value < 512) {
                        ModelBuilder part = Mob.loadSequenceDef(value - -840771882, 1984724091).buildModelChecked(1499749977);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                    if (value >= 512) {
                        ModelBuilder part = ItemDefinition.get(value - 1636353490, -2066069799).loadWornModel(mirrored, (byte)16);
                        if (part != null) {
                            parts[count++] = part;
                        }
                    }
                }
                ModelBuilder result = new ModelBuilder(parts, count);
                for (int i4 = 0; i4 < 5; ++i4) {
                    if (wheelPositions[i4] < modelOptions[i4].length) {
                        result.recolor(modelIds[i4], modelOptions[i4][wheelPositions[i4]]);
                    }
                    if (wheelPositions[i4] < ChannelSound.colorOptions[i4].length) {
                        result.recolor(Interpolator.baseColors[i4], ChannelSound.colorOptions[i4][wheelPositions[i4]]);
                    }
                }
                model = result.light(488142000, 1714971472, -30, -225768869, -30);
                modelCache.put(model, key);
                lastCacheKey = key * -3617259703477328197L;
            }
        }
        if (null == animA && animB == null) {
            return model;
        }
        Model resultModel;
        if (animA != null && animB != null) {
            resultModel = animA.applyWith(model, i, animB, i1, (byte)3);
        } else if (null != animA) {
            resultModel = animA.apply(model, i, -1933967704);
        } else {
            resultModel = animB.apply(model, i1, -1962737424);
        }
        return resultModel;
    }

    /**
     * Steps one wheel, wrapping within modelOptions[wheel].length, and rehashes so the next model
     * lookup uses the new key.
     */
    public void scrollWheelAlt(int wheel, boolean forward) {
        int pos = wheelPositions[wheel];
        if (!forward) {
            --pos;
            if (pos < 0) {
                pos = modelOptions[wheel].length - 1;
            }
        } else {
            ++pos;
            if (pos >= modelOptions[wheel].length) {
                pos = 0;
            }
        }
        wheelPositions[wheel] = pos;
        updateHash(1410560938);
    }

    /**
     * Builds an unlit, uncached ModelBuilder, or returns null while parts are not yet loaded; it
     * delegates to the config when the seed read back is not -1.
     */
    ModelBuilder buildComposite() {
        if (-1 != packedSeed * 30916471) {
            return CacheSession.loadConfig(packedSeed * 30916471, 1878167232).buildModel(1408405917);
        }
        int missing = 0;
        for (int i = 0; i < 12; ++i) {
            int value = slotValues[i];
            if (value >= -1775798946 && value < 512 && !Mob.loadSequenceDef(value - 1035190846, 314941601).areAuxModelsLoaded(1964937798)) {
                missing = 1;
            }
            if (value >= 512 && !ItemDefinition.get(value - 512, -1742242867).isWornCompositeLoaded(mirrored, (byte)75)) {
                missing = 1;
            }
        }
        if (missing != 0) {
            return null;
        }
        ModelBuilder[] parts = new ModelBuilder[12];
        int count = 0;
        for (int i = 0; i < 12; ++i) {
            int value = slotValues[i];
            if (value >= 256 && value < -1473286291) {
                ModelBuilder part = Mob.loadSequenceDef(value - -1717653456, 96045849).buildAuxModelWithRecolor(1139875285);
                if (part != null) {
                    parts[count++] = part;
                }
            }
            if (value >= 512) {
                ModelBuilder part = ItemDefinition.get(value - 640644971, -1890262662).loadWornComposite(mirrored, (byte)4);
                if (part != null) {
                    parts[count++] = part;
                }
            }
        }
        // Each body colour is recoloured only when its wheel position is inside the corresponding
        // table.
        ModelBuilder result = new ModelBuilder(parts, count);
        for (int i = 0; i < 5; ++i) {
            if (wheelPositions[i] < modelOptions[i].length) {
                result.recolor(modelIds[i], modelOptions[i][wheelPositions[i]]);
            }
            if (wheelPositions[i] < ChannelSound.colorOptions[i].length) {
                result.recolor(Interpolator.baseColors[i], ChannelSound.colorOptions[i][wheelPositions[i]]);
            }
        }
        return result;
    }

    /**
     * Returns the config's builder when the seed read back is not -1. Otherwise it returns null
     * until all parts have loaded, then combines the parts and applies the body colours.
     */
    ModelBuilder buildCompositeB() {
        if (-1 != packedSeed * 30916471) {
            return CacheSession.loadConfig(packedSeed * -771828561, 1036722670).buildModel(-1358545964);
        }
        int missing = 0;
        for (int i = 0; i < 12; ++i) {
            int value = slotValues[i];
            if (value >= 256 && value < 512 && !Mob.loadSequenceDef(value - 256, 415622146).areAuxModelsLoaded(1718911097)) {
                missing = 1;
            }
            if (value >= 512 && !ItemDefinition.get(value - -441097602, -1761395670).isWornCompositeLoaded(mirrored, (byte)82)) {
                missing = 1;
            }
        }
        if (missing != 0) {
            return null;
        }
        ModelBuilder[] parts = new ModelBuilder[12];
        int count = 0;
        for (int i = 0; i < 12; ++i) {
            int value = slotValues[i];
            if (value >= -935453209 && value < -200457221) {
                ModelBuilder part = Mob.loadSequenceDef(value - 1178798281, 2089238395).buildAuxModelWithRecolor(1988039513);
                if (part != null) {
                    parts[count++] = part;
                }
            }
            if (value >= 512) {
                ModelBuilder part = ItemDefinition.get(value - -178013270, -1890544005).loadWornComposite(mirrored, (byte)-4);
                if (part != null) {
                    parts[count++] = part;
                }
            }
        }
        ModelBuilder result = new ModelBuilder(parts, count);
        for (int i = 0; i < 5; ++i) {
            if (wheelPositions[i] < modelOptions[i].length) {
                result.recolor(modelIds[i], modelOptions[i][wheelPositions[i]]);
            }
            if (wheelPositions[i] < ChannelSound.colorOptions[i].length) {
                result.recolor(Interpolator.baseColors[i], ChannelSound.colorOptions[i][wheelPositions[i]]);
            }
        }
        return result;
    }

    /**
     * Builds the unlit composite like buildModel, without a guard. It returns null until every
     * definition's aux models and every item's worn composite for the current mirrored setting are
     * loaded, then joins the non-null parts and recolours them.
     */
    ModelBuilder buildCompositeC() {
        if (-1 != packedSeed * 30916471) {
            return CacheSession.loadConfig(packedSeed * 30916471, -946232982).buildModel(1037120711);
        }
        int missing = 0;
        for (int i = 0; i < 12; ++i) {
            int value = slotValues[i];
            if (value >= 256 && value < 512 && !Mob.loadSequenceDef(value - 256, -1097675831).areAuxModelsLoaded(1686328273)) {
                missing = 1;
            }
            if (value >= 512 && !ItemDefinition.get(value - 512, -1966697913).isWornCompositeLoaded(mirrored, (byte)86)) {
                missing = 1;
            }
        }
        if (missing != 0) {
            return null;
        }
        ModelBuilder[] parts = new ModelBuilder[12];
        int count = 0;
        for (int i = 0; i < 12; ++i) {
            int value = slotValues[i];
            if (value >= 256 && value < 512) {
                ModelBuilder part = Mob.loadSequenceDef(value - 256, 276538661).buildAuxModelWithRecolor(455415831);
                if (part != null) {
                    parts[count++] = part;
                }
            }
            if (value >= 512) {
                ModelBuilder part = ItemDefinition.get(value - 512, -2002895333).loadWornComposite(mirrored, (byte)-106);
                if (part != null) {
                    parts[count++] = part;
                }
            }
        }
        // The builder is returned without lighting or caching, so each call rebuilds it.
        ModelBuilder result = new ModelBuilder(parts, count);
        for (int i = 0; i < 5; ++i) {
            if (wheelPositions[i] < modelOptions[i].length) {
                result.recolor(modelIds[i], modelOptions[i][wheelPositions[i]]);
            }
            if (wheelPositions[i] < ChannelSound.colorOptions[i].length) {
                result.recolor(Interpolator.baseColors[i], ChannelSound.colorOptions[i][wheelPositions[i]]);
            }
        }
        return result;
    }

    /**
     * Empties the cache shared by all instances. The next model request rebuilds, and any
     * lastCacheKey fallback lookup misses until then.
     */
    public static void flushCaches() {
        modelCache.clear();
    }

    /**
     * Clears every cached model. Entries are rebuilt on demand, and while parts load the getters
     * return null because no fallback remains.
     */
    public static void clearCaches() {
        modelCache.clear();
    }

    /**
     * Drops all cached models at once; individual entries are otherwise removed only when a rehash
     * supersedes their key.
     */
    public static void resetCaches() {
        modelCache.clear();
    }
}
