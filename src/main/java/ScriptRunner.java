/**
 * Each instance keeps two parallel arrays of equal length, intLocals for keys and intArgs for
 * values. Instances are reached only through instanceCache by id.
 */
public class ScriptRunner extends ListNode {

    public static int[] sharedValues;

    static final int defaultCapacity = 104;

    // value stored in each slot
    int[] intArgs;

    // instances keyed by id
    static EntryTable instanceCache = new EntryTable(32);

    static byte[][] byteBlocks;

    public static final int sceneLimit = 248;

    static final int flagMask = 1048576;

    static final int chunkSize = 2048;

    public static final int frameLimit = 253;

    // key of each slot, -1 when empty
    int[] intLocals;

    // Returns the sum of the values whose slot key equals the given key; 0 for key -1 or an unknown id.
    static int sumValuesForKey(int scriptId, int value) {
        ScriptRunner instance = (ScriptRunner) instanceCache.get(scriptId);
        if (instance == null) {
            return 0;
        }
        // -1 marks an empty slot, so it is refused rather than matched. A value stored under key
        // -1 is never summed. The running sum is an int and wraps on overflow.
        if (-1 == value) {
            return 0;
        }
        int sum = 0;
        // The loop is bounded by intArgs but also reads intLocals, which relies on both arrays
        // having the same length.
        for (int i = 0; i < instance.intArgs.length; i++) {
            if (instance.intLocals[i] == value) {
                sum += instance.intArgs[i];
            }
        }
        return sum;
    }

    // Returns the value at the given slot index, or 0 if the id is unknown or the index is out of bounds.
    static int getValueAt(int scriptId, int slotIndex) {
        ScriptRunner instance = (ScriptRunner) instanceCache.get(scriptId);
        if (null == instance) {
            return 0;
        }
        // Out-of-range and negative indexes both return 0, the same as an unknown id, so callers
        // cannot tell them apart.
        if (slotIndex >= 0 && slotIndex < instance.intArgs.length) {
            return instance.intArgs[slotIndex];
        }
        return 0;
    }

    // Returns the value at the given slot index, or 0 if the id is unknown or the index is out of bounds.
    static int getValueAtSafe(int scriptId, int slotIndex) {
        ScriptRunner instance = (ScriptRunner) instanceCache.get(scriptId);
        if (null == instance) {
            return 0;
        }
        if (slotIndex >= 0 && slotIndex < instance.intArgs.length) {
            return instance.intArgs[slotIndex];
        }
        return 0;
    }

    // Returns the value at the given slot index, or 0 if the id is unknown or the index is out of bounds.
    static int readValueAt(int scriptId, int slotIndex) {
        ScriptRunner instance = (ScriptRunner) instanceCache.get(scriptId);
        if (null == instance) {
            return 0;
        }
        if (slotIndex >= 0 && slotIndex < instance.intArgs.length) {
            return instance.intArgs[slotIndex];
        }
        return 0;
    }

    // Returns the value at the given slot index, or 0 if the id is unknown or the index is out of bounds.
    static int fetchValueAt(int scriptId, int slotIndex) {
        ScriptRunner instance = (ScriptRunner) instanceCache.get(scriptId);
        if (null == instance) {
            return 0;
        }
        if (slotIndex >= 0 && slotIndex < instance.intArgs.length) {
            return instance.intArgs[slotIndex];
        }
        return 0;
    }

    // Sum of intArgs where intLocals[i] equals the given key.
    static int countForKey(int scriptId, int n) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            return 0;
        }
        if (-1 == n) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < s.intArgs.length; i++) {
            if (s.intLocals[i] == n) {
                total += s.intArgs[i];
            }
        }
        return total;
    }

    // Sum of intArgs where intLocals[i] equals the given key.
    static int sumForKeyAlt(int scriptId, int frameLayer) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            return 0;
        }
        if (-1 == frameLayer) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < s.intArgs.length; i++) {
            if (s.intLocals[i] == frameLayer) {
                total += s.intArgs[i];
            }
        }
        return total;
    }

    /**
     * A new instance starts with one empty slot (key -1, value 0), so both arrays are non-empty
     * and the same length from the start.
     */
    ScriptRunner() {
        try {
            intLocals = new int[]{-1};
            intArgs = new int[]{0};
        } catch (RuntimeException ex) {
            throw Actor.wrapException(ex, "g.<init>(" + ')');
        }
    }

    // Sets the key and value at the given slot, creating the instance and growing the arrays if needed.
    static void setSlotEntry(int scriptId, int slot_index, int field_type, int field_val) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            s = new ScriptRunner();
            instanceCache.put(s, scriptId);
        }
        // Grows both arrays to exactly slot_index + 1, with no spare room, so each call with a
        // higher index reallocates. For example, length 1 and slot_index 3 give length 4: slot 0
        // is copied, slots 1 and 2 become -1/0, and slot 3 is written below. A negative index
        // throws ArrayIndexOutOfBoundsException.
        if (s.intLocals.length <= slot_index) {
            int[] newLocals = new int[slot_index + 1];
            int[] newArgs = new int[slot_index + 1];
            for (int i = 0; i < s.intLocals.length; i++) {
                newLocals[i] = s.intLocals[i];
                newArgs[i] = s.intArgs[i];
            }
            // Gap slots must hold -1, not the array default 0, or they would match key 0 in the
            // sum methods.
            for (int i = s.intLocals.length; i < slot_index; i++) {
                newLocals[i] = -1;
                newArgs[i] = 0;
            }
            s.intLocals = newLocals;
            s.intArgs = newArgs;
        }
        // Both arrays must be replaced together before this write, so that their lengths stay
        // equal for the loops that index one by the other's length.
        s.intLocals[slot_index] = field_type;
        s.intArgs[slot_index] = field_val;
    }

    // Sets the key and value at the given slot, creating the instance and growing the arrays if needed.
    static void putSlotEntry(int scriptId, int slot_index, int field_type, int field_val) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            s = new ScriptRunner();
            instanceCache.put(s, scriptId);
        }
        if (s.intLocals.length <= slot_index) {
            int[] newLocals = new int[slot_index + 1];
            int[] newArgs = new int[slot_index + 1];
            for (int i = 0; i < s.intLocals.length; i++) {
                newLocals[i] = s.intLocals[i];
                newArgs[i] = s.intArgs[i];
            }
            for (int i = s.intLocals.length; i < slot_index; i++) {
                newLocals[i] = -1;
                newArgs[i] = 0;
            }
            s.intLocals = newLocals;
            s.intArgs = newArgs;
        }
        s.intLocals[slot_index] = field_type;
        s.intArgs[slot_index] = field_val;
    }

    // Marks every slot of this instance as empty and clears its value.
    static void clearSlot(int scriptId) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            return;
        }
        // Array lengths are kept and the instance stays in instanceCache. Only keys and values are
        // reset.
        for (int i = 0; i < s.intLocals.length; i++) {
            s.intLocals[i] = -1;
            s.intArgs[i] = 0;
        }
    }

    // Marks every slot of this instance as empty and clears its value.
    static void resetSlot(int scriptId) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.intLocals.length; i++) {
            s.intLocals[i] = -1;
            s.intArgs[i] = 0;
        }
    }

    // Stores a key and value at the given slot, growing the arrays if needed.
    static void storeSlotEntry(int scriptId, int slotIndex, int fieldType, int fieldValue) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            s = new ScriptRunner();
            instanceCache.put(s, scriptId);
        }
        if (s.intLocals.length <= slotIndex) {
            int[] newLocals = new int[slotIndex + 1];
            int[] newArgs = new int[slotIndex + 1];
            for (int i = 0; i < s.intLocals.length; i++) {
                newLocals[i] = s.intLocals[i];
                newArgs[i] = s.intArgs[i];
            }
            for (int i = s.intLocals.length; i < slotIndex; i++) {
                newLocals[i] = -1;
                newArgs[i] = 0;
            }
            s.intLocals = newLocals;
            s.intArgs = newArgs;
        }
        s.intLocals[slotIndex] = fieldType;
        s.intArgs[slotIndex] = fieldValue;
    }

    // Returns the sum of intArgs values where intLocals matches the given key.
    static int sumKeyValues(int scriptId, int fieldType) {
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            return 0;
        }
        if (-1 == fieldType) {
            return 0;
        }
        int total = 0;
        for (int i = 0; i < s.intArgs.length; i++) {
            if (s.intLocals[i] == fieldType) {
                total += s.intArgs[i];
            }
        }
        return total;
    }

    // Draws the mouse cross, updates the area flag from the player's position and draws the fps/memory overlay.
    static final void drawDebugOverlay(int xp, int y, int width, int height, int flag) {
        // Callers must pass flag above -1164561220. Otherwise the method returns early or throws
        // IllegalStateException at many of the checks below.
        try {
            if (1 == client.mouseCrossColor * -421304997) {
                if (flag <= -1164561220) {
                    return;
                }
                // The sprite index is mouseCrossState / 100, offset by 4 for the second cross
                // colour. The sprite is drawn 8 pixels up and left of the cross point.
                FileArchive.pool[client.mouseCrossState * 210997087 / 100]
                        .drawAt(-32948695 * client.mouseCrossX - 8, 1473900423 * client.mouseCrossY - 8);
            }
            if (-421304997 * client.mouseCrossColor == 2) {
                FileArchive.pool[client.mouseCrossState * 210997087 / 100 + 4]
                        .drawAt(-32948695 * client.mouseCrossX - 8, client.mouseCrossY * 1473900423 - 8);
            }
            client.areaFlag = 0;
            // The fine coordinates are shifted right by 7 (divided by 128) before being added to
            // the base. For example, a fine value of 640 adds 5.
            int ga = -134273463 * client.baseX + (Game.fileStore.fineX * 463876355 >> 7);
            int ha = ModelDef.loadCount * 1099401101 + (1716044407 * Game.fileStore.fineY >> 7);
            // Sets areaFlag inside the box where ga is 3053..3156 and ha is 3056..3136. The next
            // block adds a second box.
            if (ga >= 3053) {
                if (flag <= -1164561220) {
                    throw new IllegalStateException();
                }
                if (ga <= 3156) {
                    if (flag <= -1164561220) {
                        return;
                    }
                    if (ha >= 3056) {
                        if (flag <= -1164561220) {
                            throw new IllegalStateException();
                        }
                        if (ha <= 3136) {
                            if (flag <= -1164561220) {
                                return;
                            }
                            client.areaFlag = -1757732435;
                        }
                    }
                }
            }
            if (ga >= 3072 && ga <= 3118) {
                if (flag <= -1164561220) {
                    return;
                }
                if (ha >= 9492) {
                    if (flag <= -1164561220) {
                        throw new IllegalStateException();
                    }
                    if (ha <= 9535) {
                        client.areaFlag = -1757732435;
                    }
                }
            }
            // This reads areaFlag after the two boxes above may have set it, then clears it inside
            // 3139..3199 × 3008..3062. It must therefore stay after those blocks.
            if (-1545803227 * client.areaFlag == 1 && ga >= 3139) {
                if (flag <= -1164561220) {
                    throw new IllegalStateException();
                }
                if (ga <= 3199 && ha >= 3008) {
                    if (flag <= -1164561220) {
                        throw new IllegalStateException();
                    }
                    if (ha <= 3062) {
                        if (flag <= -1164561220) {
                            throw new IllegalStateException();
                        }
                        client.areaFlag = 0;
                    }
                }
            }
            if (client.displayFps) {
                if (flag <= -1164561220) {
                    throw new IllegalStateException();
                }
                // Text is right-aligned at 507 + xp, and each overlay line sits 15 pixels below
                // the previous one.
                int xa = 512 + xp - 5;
                int ya = y + 20;
                EntityDefinition.cacheLoader.drawRightAligned("Fps:" + 1243206115 * client.fps, xa, ya, 16776960, -1);
                ya += 15;
                Runtime runtime = Runtime.getRuntime();
                // Used heap in KB is (total − free) / 1024. For example, 100 MB total and 40 MB
                // free gives 61440.
                int stack = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                int col = 16776960;
                // The label turns red (0xFF0000) above 32768 KB in low-memory mode, or above 65536
                // KB otherwise. Below those limits it stays yellow (0xFFFF00).
                if (stack > 32768) {
                    if (flag <= -1164561220) {
                        return;
                    }
                    if (client.lowMemory) {
                        if (flag <= -1164561220) {
                            throw new IllegalStateException();
                        }
                        col = 16711680;
                    }
                }
                if (stack > 65536) {
                    if (flag <= -1164561220) {
                        throw new IllegalStateException();
                    }
                    if (!client.lowMemory) {
                        col = 16711680;
                    }
                }
                EntityDefinition.cacheLoader.drawRightAligned("Mem:" + stack + "k", xa, ya, col, -1);
                ya += 15;
            }
        } catch (RuntimeException ex) {
            throw Actor.wrapException(ex, "g.aq(" + ')');
        }
    }

    // Draws a marker on the minimap, rotated by the camera angle; distant markers are drawn masked.
    static final void drawMinimapMarker(int x, int y, int deltaX, int deltaY, CacheModel model,
            int flag) {
        try {
            if (null == model) {
                return;
            }
            // Masking with 0x7ff keeps the angle in 0..2047 for the table lookups, even when the
            // sum is negative.
            int angle = -163016373 * client.cameraYaw + client.minimapAngleOffset * -1510850841 & 0x7ff;
            int dist2 = deltaX * deltaX + deltaY * deltaY;
            // Markers farther than 80 units (squared distance over 6400) are not drawn.
            if (dist2 > 6400) {
                if (flag == -91133772) {
                    return;
                }
                return;
            }
            CacheModel minimapModel = model;
            int sinAngle = GameConstants.SINE[angle];
            int cosAngle = GameConstants.COSINE[angle];
            // Dividing by zoom + 256 shrinks the rotation as minimapZoom grows. A zoom of 0 leaves
            // the values unscaled.
            sinAngle = sinAngle * 256 / (1488738391 * client.minimapZoom + 256);
            cosAngle = cosAngle * 256 / (256 + client.minimapZoom * 1488738391);
            // The shift right by 16 drops the fixed-point fraction after rotation. yr is
            // subtracted below because screen y grows downward.
            int xr = cosAngle * deltaX + sinAngle * deltaY >> 16;
            int yr = deltaY * cosAngle - deltaX * sinAngle >> 16;
            // Markers beyond 50 units (squared distance over 2500) are drawn through the scene
            // mask. Nearer ones are drawn plainly. Both are centred on the point offset by 94 + 4
            // and 83 − 4.
            if (dist2 > 2500) {
                minimapModel.drawMasked(ModelConfig.sceneCache, xr + (x + 94) - minimapModel.width / 2 + 4,
                        83 + y - yr - minimapModel.height / 2 - 4);
            } else {
                minimapModel.drawAt(4 + (x + 94 + xr - minimapModel.width / 2), 83 + y - yr
                        - minimapModel.height / 2 - 4);
            }
        } catch (RuntimeException ex) {
            throw Actor.wrapException(ex, "g.cl(" + ')');
        }
    }

}
