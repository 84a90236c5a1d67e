/*
 * Runs client scripts and keeps small per-id slot containers. execute looks up a script definition
 * from an event's first argument and copies the other arguments into fresh int and string local
 * arrays. It then steps through the definition's parallel opcode and operand arrays, moving values
 * through the shared int and string stacks in ScriptInterpreter and saving caller state in
 * ScriptInterpreter.frameStack on calls. Opcode ranges choose the work: stack, variable and jump
 * handling below 100, widget creation below 1000, widget getters and setters in the 1000s and
 * 2000s, and client, social, math, string, item and chat operations from 3000 up. The static slot
 * helpers create, grow, read and clear ScriptRunner entries in instanceCache, which the 3300-range
 * opcodes read back, while the drawing helpers and markIntersections work on client rendering
 * state.
 */
import java.util.Date;

/**
 * Each instance keeps two parallel arrays of equal length, intLocals for keys and intArgs for
 * values. Instances are reached only through instanceCache by id.
 *
 * Holds the script interpreter loop and a rectangle-invalidation helper. Instances are kept in
 * instanceCache keyed by container id, and opcodes 3301 and 3313 read a slot of intLocals from the
 * cached entry.
 */
public class ScriptRunner extends ListNode {

    public static int[] spriteHeights;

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
        // Looks the container up by id. An id with no entry gives 0 and creates nothing, unlike
        // the setters, which add a fresh instance on the first write.
        ScriptRunner instance = (ScriptRunner) instanceCache.get(scriptId);
        if (instance == null) {
            return 0;
        }
        // -1 is the key every empty slot holds, so asking for it would add up empty slots; the
        // method returns 0 for it instead.
        if (-1 == value) {
            return 0;
        }
        int sum = 0;
        // Walks every slot and adds the value of each one whose key matches, so a key stored in
        // several slots is summed. Example: intLocals {5, -1, 5} with intArgs {3, 0, 4} and key 5
        // gives 3 + 4 = 7. The loop bound comes from intArgs but also indexes intLocals, which
        // works because both arrays are always replaced together at the same length.
        for (int i = 0; i < instance.intArgs.length; i++) {
            if (instance.intLocals[i] == value) {
                sum += instance.intArgs[i];
            }
        }
        return sum;
    }

    // Returns the value at the given slot index, or 0 if the id is unknown or the index is out of bounds.
    static int getValueAt(int scriptId, int slotIndex) {
        // Opcodes 3302 and 3314 push this result. A missing container and an index outside
        // 0..length-1 both give 0, the same value an empty slot holds, so a caller cannot tell the
        // three cases apart from the result alone.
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
    static int getValueAtSafe(int scriptId, int slotIndex) {
        // Gives the same result as getValueAt for every input: 0 for an unknown id or an index out
        // of range, otherwise the value stored at that slot.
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
        // Same lookup and bounds rule as getValueAt; nothing is created or changed.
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
        // Same lookup and bounds rule as getValueAt; an unknown id or a slot past the end reads as
        // 0.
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
        // Same summing rule as sumValuesForKey: a missing container or key -1 gives 0, and every
        // slot whose key equals n adds its value to the total.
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
        // Same summing rule as sumValuesForKey, with frameLayer as the key; -1 and unknown ids
        // give 0.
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

    ScriptRunner() {
        try {
            // A new instance starts with one empty slot, key -1 and value 0, so both arrays always
            // have at least one element and equal lengths before any write.
            intLocals = new int[]{-1};
            intArgs = new int[]{0};
        } catch (RuntimeException ex) {
            // Any RuntimeException during construction is passed with a label to
            // ResourceIndex.wrapException and whatever that returns is thrown.
            throw ResourceIndex.wrapException(ex, "g.<init>(" + ')');
        }
    }

    // Sets the key and value at the given slot, creating the instance and growing the arrays if needed.
    static void setSlotEntry(int scriptId, int slot_index, int field_type, int field_val) {
        // Writing to an unknown id creates the container and stores it under that id, so later
        // reads by the same id find it.
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            s = new ScriptRunner();
            instanceCache.put(s, scriptId);
        }
        // Grows only when the slot is past the end, and then to exactly slot_index + 1 elements
        // with no spare room. Example: length 1 and slot_index 3 gives length 4; slot 0 is copied,
        // slots 1 and 2 become empty (-1, 0) and slot 3 is written just below. A negative
        // slot_index skips growth and fails at the array write with an index exception.
        if (s.intLocals.length <= slot_index) {
            int[] newLocals = new int[slot_index + 1];
            int[] newArgs = new int[slot_index + 1];
            for (int i = 0; i < s.intLocals.length; i++) {
                newLocals[i] = s.intLocals[i];
                newArgs[i] = s.intArgs[i];
            }
            // Fills only the gap before slot_index, since that slot is overwritten right after the
            // arrays are swapped in.
            for (int i = s.intLocals.length; i < slot_index; i++) {
                newLocals[i] = -1;
                newArgs[i] = 0;
            }
            // Both arrays are replaced together so their lengths stay equal, which the summing
            // loops rely on when they index intLocals by intArgs.length.
            s.intLocals = newLocals;
            s.intArgs = newArgs;
        }
        s.intLocals[slot_index] = field_type;
        s.intArgs[slot_index] = field_val;
    }

    // Sets the key and value at the given slot, creating the instance and growing the arrays if needed.
    static void putSlotEntry(int scriptId, int slot_index, int field_type, int field_val) {
        // Same creation, growth and write as setSlotEntry. Writing to a slot already in use
        // replaces both its key and its value.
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
        // Clearing an unknown id does nothing and creates no entry. The arrays keep their length,
        // so cleared slots can be written again without growing.
        ScriptRunner s = (ScriptRunner) instanceCache.get(scriptId);
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.intLocals.length; i++) {
            s.intLocals[i] = -1;
            s.intArgs[i] = 0;
        }
    }

    // Marks every slot of this instance as empty and clears its value.
    static void resetSlot(int scriptId) {
        // Same as clearSlot: every slot gets key -1 and value 0, and an unknown id is ignored.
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
        // Same creation, growth and write as setSlotEntry, including the exact growth to slotIndex
        // + 1.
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
        // Same summing rule as sumValuesForKey; fieldType -1 and unknown ids give 0.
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
        try {
            // When clickTime, scaled by its constant, equals 1, a frame of FileArchive.pool chosen
            // from the scaled moveStep divided by 100 is drawn 8 pixels up and left of the scaled
            // destination point; when it equals 2 the frame four places further on is drawn
            // instead. Throughout the method, a flag at or below -1164561220 makes a step return
            // or throw instead of going on.
            if (1 == client.clickTime * -421304997) {
                if (flag <= -1164561220) {
                    return;
                }
                FileArchive.pool[client.moveStep * 210997087 / 100]
                        .draw(-32948695 * client.destX - 8, 1473900423 * client.destY - 8);
            }
            if (-421304997 * client.clickTime == 2) {
                FileArchive.pool[client.moveStep * 210997087 / 100 + 4]
                        .draw(-32948695 * client.destX - 8, client.destY * 1473900423 - 8);
            }
            // The area flag is cleared on every call and set again only by the box tests below, so
            // it never keeps a value from an earlier call.
            client.areaFlag = 0;
            // ga and ha are the player's tile coordinates: the region base plus the fine position
            // shifted right by 7, which divides it by 128. Example: a fine x of 640 adds 5 tiles
            // to the region base.
            int ga = -134273463 * client.regionBaseX + (Game.fileStore.fineX * 463876355 >> 7);
            int ha = ModelDef.loadCount * 1099401101 + (1716044407 * Game.fileStore.fineY >> 7);
            // First box: ga from 3053 to 3156 and ha from 3056 to 3136, all bounds inclusive, sets
            // the area flag.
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
            // Second box: ga 3072 to 3118 and ha 9492 to 9535 also sets the flag; being inside
            // either box is enough.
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
            // When the flag test passes and the position also lies in ga 3139 to 3199 and ha 3008
            // to 3062, the flag is cleared. Being tested last, this box overrides the first two
            // where they overlap.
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
            if (client.showFps) {
                if (flag <= -1164561220) {
                    throw new IllegalStateException();
                }
                // The text is right-aligned to x + 507 and starts 20 pixels below y; each line
                // moves 15 further down.
                int xa = 512 + xp - 5;
                int ya = y + 20;
                EntityDefinition.cacheLoader.drawRightAligned("Fps:" + 1243206115 * client.fps, xa, ya, 16776960, -1);
                ya += 15;
                Runtime runtime = Runtime.getRuntime();
                // Used heap in kilobytes: total memory minus free memory, divided by 1024.
                // Example: 100 MB total with 60 MB free gives 40960.
                int stack = (int) ((runtime.totalMemory() - runtime.freeMemory()) / 1024L);
                // 16776960 is 0xFFFF00 and 16711680 is 0xFF0000, so the memory line starts yellow
                // and turns red past a limit.
                int col = 16776960;
                // The red limit depends on the memory mode: above 32768 KB when client.lowMemory
                // is set, above 65536 KB otherwise. Example: 40000 KB turns red only in low-memory
                // mode, while 70000 KB turns red in both.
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
            throw ResourceIndex.wrapException(ex, "g.aq(" + ')');
        }
    }

    /**
     * Passes every argument unchanged to drawMinimapMarker.
     */
    static final void drawMapIcon(int x, int y, int deltaX, int deltaY, CacheModel model, int flag) {
        drawMinimapMarker(x, y, deltaX, deltaY, model, flag);
    }

    // Draws a marker on the minimap, rotated by the camera angle; distant markers are drawn masked.
    static final void drawMinimapMarker(int x, int y, int deltaX, int deltaY, CacheModel model,
            int flag) {
        try {
            // A null model draws nothing and returns at once.
            if (null == model) {
                return;
            }
            // Camera yaw plus minimap rotation, both scaled by their constants and masked with
            // 0x7ff, keeps the angle in 0..2047, the index range the sine and cosine tables are
            // read with.
            int angle = -163016373 * client.cameraYaw + client.minimapRotation * -1510850841 & 0x7ff;
            // The squared distance avoids a square root. Markers farther than 80 units (6400 is 80
            // squared) are not drawn at all, whatever flag is.
            int dist2 = deltaX * deltaX + deltaY * deltaY;
            if (dist2 > 6400) {
                if (flag == -91133772) {
                    return;
                }
                return;
            }
            CacheModel minimapModel = model;
            int sinAngle = Rasterizer.sinTable[angle];
            int cosAngle = Rasterizer.cosTable[angle];
            // Both factors are scaled by 256 / (zoom + 256), so with zoom 0 they are unchanged and
            // a larger zoom shrinks the offset. Example: a zoom of 256 halves them.
            sinAngle = sinAngle * 256 / (1488738391 * client.minimapZoom + 256);
            cosAngle = cosAngle * 256 / (256 + client.minimapZoom * 1488738391);
            // Rotates the offset by the angle. The products are shifted right by 16, so the table
            // values act as fixed-point numbers with 16 fractional bits. yr is subtracted from the
            // screen y because screen y grows downward.
            int xr = cosAngle * deltaX + sinAngle * deltaY >> 16;
            int yr = deltaY * cosAngle - deltaX * sinAngle >> 16;
            // Markers between 50 units (2500 is 50 squared) and 80 units away use drawMasked with
            // ModelConfig.sceneCache; nearer ones use drawAt. Both centre the model on the rotated
            // point measured from x + 98 and y + 79.
            if (dist2 > 2500) {
                minimapModel.drawMasked(ModelConfig.sceneCache, xr + (x + 94) - minimapModel.width / 2 + 4,
                        83 + y - yr - minimapModel.height / 2 - 4);
            } else {
                minimapModel.drawAt(4 + (x + 94 + xr - minimapModel.width / 2), 83 + y - yr
                        - minimapModel.height / 2 - 4);
            }
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "g.cl(" + ')');
        }
    }


	/**
	 * Runs one script to completion for the given event. It ends when opcode 21 returns at depth
	 * 0; any Exception inside the run is reported through CutsceneRunner.reportError with a trace
	 * and not rethrown. When guard is at or below -978368887, many steps return or throw instead
	 * of going on.
	 */
	static void execute(ModelConfig event, int guard) {
		try {
			Object[] args = event.args;
			// args[0] must be an Integer naming the script. When loadConfig returns null the
			// method ends without running anything.
			EntityDefinition scriptDef = EventPump.loadConfig(((Integer) args[0]).intValue(), 1455393599);
			if(scriptDef == null) {
				if(guard <= -978368887) {
					return;
				}
				return;
			}
			// Both stack pointers start at 0 each run, so values left on the shared stacks by
			// earlier runs are ignored. pc starts at -1 because the loop increments it before each
			// fetch.
			int intStackPtr = 0;
			int stringStackPtr = 0;
			int pc = -1;
			int[] opcodes = scriptDef.opcodes;
			int[] operands = scriptDef.values;
			int opcode = -1;
			// Depth 0 means no saved caller frames, which is what lets opcode 21 at top level end
			// the run.
			ScriptInterpreter.frameDepth = 0;
			try {
				// The local arrays are sized from the definition and replaced for each run.
				// Passing more arguments of one kind than its local array holds throws, and the
				// failure is reported like any other.
				ScriptInterpreter.intArgs = new int[763951957 * scriptDef.sizeX];
				int intArgIndex = 0;
				ScriptInterpreter.localStrings = new String[352879451 * scriptDef.sizeZ];
				int stringArgIndex = 0;
				// Integer and String arguments fill the int and string locals as two separate
				// sequences, each in argument order; arguments of any other type are skipped.
				// Example: args {id, 5, "a", 7} gives int locals {5, 7} and string locals {"a"}.
				for(int argIndex = 1; argIndex < args.length; argIndex++) {
					if(guard <= -978368887) {
						throw new IllegalStateException();
					}
					if(args[argIndex] instanceof Integer) {
						if(guard <= -978368887) {
							throw new IllegalStateException();
						}
						// Negative marker values are replaced by values taken from the triggering event
						int intValue = (Integer) args[argIndex];
						// Besides the loader markers, MIN_VALUE + 1 takes event.count, + 2
						// event.flags, + 4 event.valueC, + 8 event.valueA and + 9 event.valueB,
						// each scaled by its constant. Any other integer is passed through
						// unchanged.
						if(-2147483647 == intValue) {
							intValue = 1212210197 * event.count;
						}
						if(-2147483646 == intValue) {
							if(guard <= -978368887) {
								return;
							}
							intValue = -812227147 * event.flags;
						}
						// Integer.MIN_VALUE + 3 and + 5 take packedId and indexU of loaderB, and
						// + 6 and + 7 the same fields of loaderA. A missing loader gives -1.
						if(-2147483645 == intValue) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							int widgetValue;
							if(event.loaderB != null) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widgetValue = event.loaderB.packedId * -1527602657;
							} else {
								widgetValue = -1;
							}
							intValue = widgetValue;
						}
						if(-2147483644 == intValue) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intValue = event.valueC * 1853171953;
						}
						if(-2147483643 == intValue) {
							if(guard <= -978368887) {
								return;
							}
							int widgetValue;
							if(event.loaderB != null) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widgetValue = 124850183 * event.loaderB.indexU;
							} else {
								widgetValue = -1;
							}
							intValue = widgetValue;
						}
						if(intValue == -2147483642) {
							if(guard <= -978368887) {
								return;
							}
							int widgetValue;
							if(null != event.loaderA) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widgetValue = -1527602657 * event.loaderA.packedId;
							} else {
								widgetValue = -1;
							}
							intValue = widgetValue;
						}
						if(-2147483641 == intValue) {
							int widgetValue;
							if(event.loaderA != null) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widgetValue = 124850183 * event.loaderA.indexU;
							} else {
								widgetValue = -1;
							}
							intValue = widgetValue;
						}
						if(intValue == -2147483640) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intValue = 1354693069 * event.valueA;
						}
						if(intValue == -2147483639) {
							if(guard <= -978368887) {
								return;
							}
							intValue = event.valueB * -461394993;
						}
						// Each Integer argument, replaced or not, takes the next free int local.
						ScriptInterpreter.intArgs[intArgIndex++] = intValue;
					} else if(args[argIndex] instanceof String) {
						if(guard <= -978368887) {
							throw new IllegalStateException();
						}
						String text = (String) args[argIndex];
						// The literal "event_opbase" is replaced with event.label; any other
						// string is passed through unchanged.
						if(text.equals("event_opbase")) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							text = event.label;
						}
						ScriptInterpreter.localStrings[stringArgIndex++] = text;
					}
				}
				// The step count caps a run at 200000 instructions, those in called scripts
				// included; past that a RuntimeException ends the run and is reported like any
				// other failure.
				int steps = 0;
				mainLoop: while(true) {
					if(++steps > 200000) {
						if(guard <= -978368887) {
							return;
						}
						throw new RuntimeException();
					}
					pc++;
					// A pc that runs past the end of opcodes throws an index exception, so every
					// path through a script has to end in opcode 21 or the run is reported as
					// failed.
					opcode = opcodes[pc];
					if(opcode < 100) {
						if(guard <= -978368887) {
							throw new IllegalStateException();
						}
						// Opcode 0 pushes the instruction's own operand as a constant.
						if(0 == opcode) {
							ScriptInterpreter.intStack[intStackPtr++] = operands[pc];
							continue;
						}
						// Opcodes 1 and 2 read and write PackedBits.secondaryTable at the index
						// given by the operand; 2 pops the value it stores.
						if(opcode == 1) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							int varIndex = operands[pc];
							ScriptInterpreter.intStack[intStackPtr++] = PackedBits.secondaryTable[varIndex];
							continue;
						}
						if(2 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							int varIndex = operands[pc];
							PackedBits.secondaryTable[varIndex] = ScriptInterpreter.intStack[--intStackPtr];
							continue;
						}
						// Opcode 3 pushes the string constant stored for this instruction;
						// scriptDef.strings is indexed by pc just like the operands.
						if(opcode == 3) {
							if(guard <= -978368887) {
								return;
							}
							ScriptInterpreter.stringStack[stringStackPtr++] = scriptDef.strings[pc];
							continue;
						}
						// Jumps are relative: the operand is added to pc and the loop's own
						// increment then moves one further. Example: at pc 10 with operand 5, the
						// next instruction run is 16; an operand of -1 runs the same jump again.
						if(opcode == 6) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							pc += operands[pc];
							continue;
						}
						// Opcodes 7, 8, 9, 10, 31 and 32 pop two ints and jump like opcode 6 when
						// their test holds: not equal, equal, less, greater, less or equal,
						// greater or equal. The value pushed first is the left side, so pushing 3
						// then 5 and running 9 tests 3 < 5 and jumps.
						if(opcode == 7) {
							if(guard <= -978368887) {
								return;
							}
							intStackPtr -= 2;
							if(ScriptInterpreter.intStack[intStackPtr] != ScriptInterpreter.intStack[intStackPtr + 1]) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								pc += operands[pc];
							}
							continue;
						}
						if(8 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 2;
							if(ScriptInterpreter.intStack[intStackPtr] == ScriptInterpreter.intStack[1 + intStackPtr]) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								pc += operands[pc];
							}
							continue;
						}
						if(9 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 2;
							if(ScriptInterpreter.intStack[intStackPtr] < ScriptInterpreter.intStack[intStackPtr + 1]) {
								if(guard <= -978368887) {
									return;
								}
								pc += operands[pc];
							}
							continue;
						}
						if(10 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 2;
							if(ScriptInterpreter.intStack[intStackPtr] > ScriptInterpreter.intStack[1 + intStackPtr]) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								pc += operands[pc];
							}
							continue;
						}
						// Opcode 21 returns. With no saved frame the run ends; otherwise the
						// caller's definition, opcode and operand arrays, locals and pc come back
						// from the frame saved by opcode 40. The int and string stacks are not
						// restored, so whatever the callee left on them is its return value.
						if(opcode == 21) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							if(997875987 * ScriptInterpreter.frameDepth == 0) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								return;
							}
							LoaderUtils frame = ScriptInterpreter.frameStack[(ScriptInterpreter.frameDepth -= -235630309) * 997875987];
							scriptDef = frame.definition;
							opcodes = scriptDef.opcodes;
							operands = scriptDef.values;
							// pc goes back to the caller's call instruction; the loop's increment
							// then continues with the instruction after the call.
							pc = -249451159 * frame.version;
							ScriptInterpreter.intArgs = frame.values;
							ScriptInterpreter.localStrings = frame.strings;
							continue;
						}
						// Opcode 25 pushes what VarpLoader.lookup returns for the operand id.
						if(opcode == 25) {
							int varbitId = operands[pc];
							ScriptInterpreter.intStack[intStackPtr++] = VarpLoader.lookup(varbitId, 1644924755);
							continue;
						}
						// Opcode 27 pops a value and writes it into part of one
						// PackedBits.secondaryTable entry. The definition loaded for the operand
						// gives the entry index and the low and high bit positions; bitMasks
						// indexed by their difference gives the largest value that fits.
						if(opcode == 27) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							int varbitId = operands[pc];
							int value = ScriptInterpreter.intStack[--intStackPtr];
							MapPathFinder varbit = MapPathFinder.loadFromArchive(varbitId);
							int varIndex = 1125847045 * varbit.baseX;
							int lowBit = -1369776199 * varbit.baseY;
							int highBit = varbit.variant * 843867515;
							int maxValue = PackedBits.bitMasks[highBit - lowBit];
							// Negative values and values above maxValue are stored as 0 rather
							// than being cut down to fit.
							if(value >= 0) {
								if(guard <= -978368887) {
									return;
								}
								if(value > maxValue) {
									value = 0;
								}
							} else {
								value = 0;
							}
							// Only the bits under the mask change: they are cleared and the
							// shifted value is ORed in. Example: with lowBit 4 and a maxValue of
							// 7, the mask is 0x70, and storing 5 sets 0x50 while every other bit
							// of the entry stays as it was.
							int mask = maxValue << lowBit;
							PackedBits.secondaryTable[varIndex] = PackedBits.secondaryTable[varIndex] & ~mask | value << lowBit & mask;
							continue;
						}
						if(opcode == 31) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 2;
							if(ScriptInterpreter.intStack[intStackPtr] <= ScriptInterpreter.intStack[1 + intStackPtr]) {
								pc += operands[pc];
							}
							continue;
						}
						if(32 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 2;
							if(ScriptInterpreter.intStack[intStackPtr] >= ScriptInterpreter.intStack[1 + intStackPtr]) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								pc += operands[pc];
							}
							continue;
						}
						// Opcodes 33 and 34 read and write the current frame's int locals at the
						// operand index, and 35 and 36 its string locals. Each call gets its own
						// arrays, so these never touch the caller's locals.
						if(opcode == 33) {
							if(guard <= -978368887) {
								return;
							}
							ScriptInterpreter.intStack[intStackPtr++] = ScriptInterpreter.intArgs[operands[pc]];
							continue;
						}
						if(34 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							ScriptInterpreter.intArgs[operands[pc]] = ScriptInterpreter.intStack[--intStackPtr];
							continue;
						}
						if(opcode == 35) {
							ScriptInterpreter.stringStack[stringStackPtr++] = ScriptInterpreter.localStrings[operands[pc]];
							continue;
						}
						if(opcode == 36) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							ScriptInterpreter.localStrings[operands[pc]] = ScriptInterpreter.stringStack[--stringStackPtr];
							continue;
						}
						// Opcode 37 joins the top count strings in push order, pops them and
						// pushes the result. Example: a stack ending "a", null, "b" with count 3
						// gives "anullb".
						if(opcode == 37) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							int count = operands[pc];
							stringStackPtr -= count;
							String[] strings = ScriptInterpreter.stringStack;
							String joined;
							// Zero strings give "" and a single string is pushed as it is, with
							// null turned into "null".
							if(0 == count) {
								if(guard <= -978368887) {
									return;
								}
								joined = "";
							} else if(count == 1) {
								if(guard <= -978368887) {
									return;
								}
								String single = strings[stringStackPtr];
								if(single == null) {
									if(guard <= -978368887) {
										return;
									}
									joined = "null";
								} else {
									joined = single.toString();
								}
							} else {
								int end = stringStackPtr + count;
								// The first pass sizes the builder from the parts' lengths,
								// counting 4 for each null to match the "null" appended later, so
								// appending never has to grow it.
								int totalLength = 0;
								for(int index = stringStackPtr; index < end; index++) {
									CharSequence part = strings[index];
									if(null == part) {
										if(guard <= -978368887) {
											return;
										}
										totalLength += 4;
									} else {
										totalLength += part.length();
									}
								}
								StringBuilder builder = new StringBuilder(totalLength);
								for(int index = stringStackPtr; index < end; index++) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									String part = strings[index];
									if(null == part) {
										if(guard <= -978368887) {
											return;
										}
										builder.append("null");
									} else {
										builder.append((CharSequence) part);
									}
								}
								joined = builder.toString();
							}
							ScriptInterpreter.stringStack[stringStackPtr++] = joined;
							continue;
						}
						// Opcodes 38 and 39 drop the top int or string without using it.
						if(opcode == 38) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr--;
							continue;
						}
						if(opcode == 39) {
							stringStackPtr--;
							continue;
						}
						// Opcode 40 calls the script named by the operand. The callee's declared
						// int and string argument counts are taken from the top of each stack into
						// its first local slots in push order, then popped. Example: a callee with
						// two int arguments and a stack ending 7, 9 starts with int locals {7, 9,
						// 0, ...}. An unknown callee id fails the run.
						if(40 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							EntityDefinition calleeDef = EventPump.loadConfig(operands[pc], 1455393599);
							int[] calleeInts = new int[calleeDef.sizeX * 763951957];
							String[] calleeStrings = new String[calleeDef.sizeZ * 352879451];
							for(int index = 0; index < calleeDef.sizeY * 1150318061; index++) {
								if(guard <= -978368887) {
									return;
								}
								calleeInts[index] = ScriptInterpreter.intStack[index + (intStackPtr - calleeDef.sizeY * 1150318061)];
							}
							for(int index = 0; index < calleeDef.flags * 2074301747; index++) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								calleeStrings[index] = ScriptInterpreter.stringStack[index + (stringStackPtr - 2074301747 * calleeDef.flags)];
							}
							intStackPtr -= calleeDef.sizeY * 1150318061;
							stringStackPtr -= 2074301747 * calleeDef.flags;
							// The frame keeps the current definition, pc and locals so opcode 21
							// can resume right after this call with the caller's own locals.
							LoaderUtils frame = new LoaderUtils();
							frame.definition = scriptDef;
							frame.version = 129610457 * pc;
							frame.values = ScriptInterpreter.intArgs;
							frame.strings = ScriptInterpreter.localStrings;
							// The frame goes into the slot for the new depth before switching; the
							// callee starts at pc -1 so the loop's increment begins it at its
							// first instruction.
							ScriptInterpreter.frameStack[(ScriptInterpreter.frameDepth -= 235630309) * 997875987 - 1] = frame;
							scriptDef = calleeDef;
							opcodes = scriptDef.opcodes;
							operands = scriptDef.values;
							pc = -1;
							ScriptInterpreter.intArgs = calleeInts;
							ScriptInterpreter.localStrings = calleeStrings;
							continue;
						}
						// Opcodes 42 and 43 read and write client.intVars at the operand index; 47
						// and 48 do the same for client.stringVars.
						if(42 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							ScriptInterpreter.intStack[intStackPtr++] = client.intVars[operands[pc]];
							continue;
						}
						if(43 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							client.intVars[operands[pc]] = ScriptInterpreter.intStack[--intStackPtr];
							continue;
						}
						// Opcode 44 defines an array. The operand holds the array id in its upper
						// 16 bits and a type marker in its lower 16 bits; the popped length must
						// be 0 to 5000 or the run fails. Elements get 0 when the marker is 105 and
						// -1 otherwise. Example: operand 0x20069 sets array 2 to the popped
						// length, filled with zeros.
						if(opcode == 44) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							int arrayId = operands[pc] >> 16;
							int valueMarker = operands[pc] & 0xffff;
							int length = ScriptInterpreter.intStack[--intStackPtr];
							if(length >= 0 && length <= 5000) {
								ScriptInterpreter.arrayLengths[arrayId] = length;
								int defaultValue = -1;
								if(valueMarker == 105) {
									defaultValue = 0;
								}
								for(int index = 0; index < length; index++) {
									ScriptInterpreter.arrayData[arrayId][index] = defaultValue;
								}
								continue;
							}
							throw new RuntimeException();
						}
						// Opcode 45 pops an index and pushes that element. An index below 0, or at
						// or past the length set by opcode 44, fails the run instead of reading
						// stale data.
						if(opcode == 45) {
							if(guard <= -978368887) {
								return;
							}
							int arrayId = operands[pc];
							int arrIndex = ScriptInterpreter.intStack[--intStackPtr];
							if(arrIndex >= 0) {
								if(arrIndex < ScriptInterpreter.arrayLengths[arrayId]) {
									ScriptInterpreter.intStack[intStackPtr++] = ScriptInterpreter.arrayData[arrayId][arrIndex];
									continue;
								}
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
							}
							throw new RuntimeException();
						}
						// Opcode 46 pops the index and the value above it and stores the value,
						// with the same bounds rule as 45; the index is pushed first.
						if(opcode == 46) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							int arrayId = operands[pc];
							intStackPtr -= 2;
							int arrIndex = ScriptInterpreter.intStack[intStackPtr];
							if(arrIndex >= 0) {
								if(guard <= -978368887) {
									return;
								}
								if(arrIndex < ScriptInterpreter.arrayLengths[arrayId]) {
									ScriptInterpreter.arrayData[arrayId][arrIndex] = ScriptInterpreter.intStack[intStackPtr + 1];
									continue;
								}
							}
							throw new RuntimeException();
						}
						// A null variable is pushed as the text "null", so later string opcodes
						// never see null from here.
						if(47 == opcode) {
							if(guard <= -978368887) {
								return;
							}
							String value = client.stringVars[operands[pc]];
							if(value == null) {
								value = "null";
							}
							ScriptInterpreter.stringStack[stringStackPtr++] = value;
							continue;
						}
						if(opcode == 48) {
							if(guard <= -978368887) {
								return;
							}
							client.stringVars[operands[pc]] = ScriptInterpreter.stringStack[--stringStackPtr];
							continue;
						}
					}
					// An operand of 1 selects the script's own widget instead of the shared one
					boolean isLocalWidget;
					if(1 == operands[pc]) {
						if(guard <= -978368887) {
							throw new IllegalStateException();
						}
						isLocalWidget = true;
					} else {
						isLocalWidget = false;
					}
					if(opcode < 1000) {
						if(guard <= -978368887) {
							throw new IllegalStateException();
						}
						// Opcode 100 creates a child widget. It pops parent id, type and child
						// index; type 0 fails the run. The parent's child array grows to
						// childIndex + 1 when too short, and the slot before childIndex must
						// already hold a child, so children are added in order. Example: with two
						// children, index 2 works, while index 4 fails with the message "3".
						if(opcode == 100) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 3;
							int parentId = ScriptInterpreter.intStack[intStackPtr];
							int typeId = ScriptInterpreter.intStack[intStackPtr + 1];
							int childIndex = ScriptInterpreter.intStack[2 + intStackPtr];
							if(typeId == 0) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								throw new RuntimeException();
							}
							SceneObjectDef parentDef = SceneObjectDef.getDefinition(parentId);
							if(null == parentDef.subDefinitions) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								parentDef.subDefinitions = new SceneObjectDef[1 + childIndex];
							}
							if(parentDef.subDefinitions.length <= childIndex) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								SceneObjectDef[] grown = new SceneObjectDef[1 + childIndex];
								for(int index = 0; index < parentDef.subDefinitions.length; index++) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									grown[index] = parentDef.subDefinitions[index];
								}
								parentDef.subDefinitions = grown;
							}
							if(childIndex > 0) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								if(parentDef.subDefinitions[childIndex - 1] == null) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									throw new RuntimeException("" + (childIndex - 1));
								}
							}
							// The child takes the parent's packedId and keeps its own index in
							// indexU; opcode 101 uses both to find the slot to clear.
							SceneObjectDef newChild = new SceneObjectDef();
							newChild.typeId = typeId * -247021729;
							newChild.blockFlags = (newChild.packedId = 1 * parentDef.packedId) * -1672990491;
							newChild.indexU = childIndex * 487415223;
							newChild.dirty = true;
							// A child already at that index is replaced. The new child becomes
							// ScriptInterpreter.activeWidget or SceneLoader2.sharedCache depending
							// on the operand, so later widget opcodes with the same operand act on
							// it.
							parentDef.subDefinitions[childIndex] = newChild;
							if(isLocalWidget) {
								if(guard <= -978368887) {
									return;
								}
								ScriptInterpreter.activeWidget = newChild;
							} else {
								SceneLoader2.sharedCache = newChild;
							}
							// The parent, not the child, goes to Bzip2State.markDirty, since its
							// child list is what changed.
							Bzip2State.markDirty(parentDef, (byte) 0);
							continue;
						}
						// Opcode 101 deletes the selected widget by clearing its slot in the
						// parent found through its packedId, at the index kept in indexU. The
						// selection itself still refers to the removed widget afterwards.
						if(101 == opcode) {
							SceneObjectDef selected;
							if(isLocalWidget) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								selected = ScriptInterpreter.activeWidget;
							} else {
								selected = SceneLoader2.sharedCache;
							}
							SceneObjectDef widget = selected;
							SceneObjectDef parentDef = SceneObjectDef.getDefinition(-1527602657 * widget.packedId);
							parentDef.subDefinitions[124850183 * widget.indexU] = null;
							Bzip2State.markDirty(parentDef, (byte) 0);
							continue;
						}
						// Opcode 102 pops a widget id and drops all of its children at once, then
						// marks it dirty.
						if(opcode == 102) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							SceneObjectDef widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
							widget.subDefinitions = null;
							Bzip2State.markDirty(widget, (byte) 0);
							continue;
						}
						// Opcode 200 pops a parent id and a child id and asks
						// GameUtils.getSubDefinition for the child. Only when one is found and the
						// child id is not -1 does it push 1 and select the result; otherwise it
						// pushes 0 and the selection stays as it was.
						if(200 == opcode) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 2;
							int parentId = ScriptInterpreter.intStack[intStackPtr];
							int searchId = ScriptInterpreter.intStack[1 + intStackPtr];
							SceneObjectDef resultDef = GameUtils.getSubDefinition(parentId, searchId, -803252996);
							if(resultDef != null) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								if(searchId != -1) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									ScriptInterpreter.intStack[intStackPtr++] = 1;
									if(isLocalWidget) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										ScriptInterpreter.activeWidget = resultDef;
										continue;
									}
									SceneLoader2.sharedCache = resultDef;
									continue;
								}
							}
							ScriptInterpreter.intStack[intStackPtr++] = 0;
							continue;
						}
					} else {
						// These nested labelled blocks route opcodes. Leaving positionOps reaches
						// the position setters (1000 to 1099 and 2000 to 2099), styleOps the 1100
						// and 2100 setters, modelOps the 1200 and 2200 ones, miscOps the 1300 and
						// 2300 ones, and listenerOps the 1400 and 2400 listener setup. Every other
						// opcode falls into the getter and command chain inside listenerOps. The
						// 2000-range forms later pop a widget id and subtract 1000 to share the
						// 1000-range code.
						positionOps: {
							if(opcode >= 1000) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								if(opcode < 1100) {
									break positionOps;
								}
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
							}
							if(opcode >= 2000) {
								if(guard <= -978368887) {
									return;
								}
								if(opcode < 2100) {
									break positionOps;
								}
							}
							styleOps: {
								if(opcode >= 1100) {
									if(opcode < 1200) {
										break styleOps;
									}
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
								}
								if(opcode >= 2100) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									if(opcode < 2200) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										break styleOps;
									}
								}
								modelOps: {
									if(opcode >= 1200) {
										if(guard <= -978368887) {
											return;
										}
										if(opcode < 1300) {
											break modelOps;
										}
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
									}
									if(opcode >= 2200) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										if(opcode < 2300) {
											break modelOps;
										}
									}
									miscOps: {
										if(opcode >= 1300) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											if(opcode < 1400) {
												break miscOps;
											}
											if(guard <= -978368887) {
												return;
											}
										}
										if(opcode >= 2300) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											if(opcode < 2400) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												break miscOps;
											}
										}
										listenerOps: {
											if(opcode >= 1400) {
												if(opcode < 1500) {
													break listenerOps;
												}
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
											}
											if(opcode >= 2400) {
												if(guard <= -978368887) {
													return;
												}
												if(opcode < 2500) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													break listenerOps;
												}
											}
											// Each block from here covers one range of 100. An
											// opcode inside a range that matches none of its cases
											// reaches a plain break, which leaves the main loop
											// and fails the run. Opcodes 1500 to 1505 read the
											// selected widget's origin, height, depth, solid flag
											// and blockFlags.
											if(opcode < 1600) {
												if(guard <= -978368887) {
													return;
												}
												SceneObjectDef selected;
												if(isLocalWidget) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													selected = ScriptInterpreter.activeWidget;
												} else {
													selected = SceneLoader2.sharedCache;
												}
												SceneObjectDef widget = selected;
												if(1500 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = 1766662683 * widget.originX;
													continue;
												}
												if(opcode == 1501) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = -1580752353 * widget.originY;
													continue;
												}
												if(1502 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.height * 848073373;
													continue;
												}
												if(opcode == 1503) {
													ScriptInterpreter.intStack[intStackPtr++] = -990337375 * widget.depth;
													continue;
												}
												if(1504 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// Booleans go on the int stack as 1 or 0.
													ScriptInterpreter.intStack[intStackPtr++] = widget.solid ? 1 : 0;
													continue;
												}
												if(opcode == 1505) {
													if(guard <= -978368887) {
														return;
													}
													ScriptInterpreter.intStack[intStackPtr++] = -623277389 * widget.blockFlags;
													continue;
												}
												break;
											}
											// Opcodes 1600 to 1608 push further fields of the
											// selected widget; 1602 pushes textBv on the string
											// stack and the rest push ints.
											if(opcode < 1700) {
												SceneObjectDef selected;
												if(isLocalWidget) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													selected = ScriptInterpreter.activeWidget;
												} else {
													selected = SceneLoader2.sharedCache;
												}
												SceneObjectDef widget = selected;
												if(opcode == 1600) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.indexD * -1343538699;
													continue;
												}
												if(1601 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = widget.spanZ * -717742301;
													continue;
												}
												if(1602 == opcode) {
													ScriptInterpreter.stringStack[stringStackPtr++] = widget.textBv;
													continue;
												}
												if(1603 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = 2058810955 * widget.animFrame;
													continue;
												}
												if(opcode == 1604) {
													ScriptInterpreter.intStack[intStackPtr++] = -1035470437 * widget.animDelay;
													continue;
												}
												if(opcode == 1605) {
													ScriptInterpreter.intStack[intStackPtr++] = 268776989 * widget.offsetBL;
													continue;
												}
												if(1606 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = 1902970573 * widget.offsetAJ;
													continue;
												}
												if(1607 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = widget.flagsBz * -512250345;
													continue;
												}
												if(1608 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.offsetBb * 2005852985;
													continue;
												}
												break;
											}
											// Opcodes 1700 to 1702 read the fields that opcode
											// 1200 fills when a widget shows an item, plus the
											// widget's index under its parent.
											if(opcode < 1800) {
												SceneObjectDef selected;
												if(isLocalWidget) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													selected = ScriptInterpreter.activeWidget;
												} else {
													selected = SceneLoader2.sharedCache;
												}
												SceneObjectDef widget = selected;
												if(1700 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = 1765819313 * widget.scaleD;
													continue;
												}
												if(1701 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// Pushes indexDf only when scaleD is not -1;
													// otherwise pushes 0.
													if(-1 != widget.scaleD * 1765819313) {
														if(guard <= -978368887) {
															return;
														}
														ScriptInterpreter.intStack[intStackPtr++] = widget.indexDf * 467020243;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(opcode == 1702) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.indexU * 124850183;
													continue;
												}
												break;
											}
											// Opcodes 1800 to 1802 read flags, action strings and
											// text from the selected widget.
											if(opcode < 1900) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												SceneObjectDef selected;
												if(isLocalWidget) {
													if(guard <= -978368887) {
														return;
													}
													selected = ScriptInterpreter.activeWidget;
												} else {
													selected = SceneLoader2.sharedCache;
												}
												SceneObjectDef widget = selected;
												if(opcode == 1800) {
													// Pushes the six bits 11 to 16 of
													// WidgetConfig.getFlags. Example: flags 0x1F800 give
													// 63 and flags 0x800 give 1.
													ScriptInterpreter.intStack[intStackPtr++] = WidgetConfig.getFlags(widget, (byte) 1) >> 11 & 0x3f;
													continue;
												}
												if(1801 == opcode) {
													// The popped action number is 1-based. A missing
													// actions array, a number past its end or a null
													// entry pushes "" so the string stack always grows
													// by one.
													int actionIndex = ScriptInterpreter.intStack[--intStackPtr];
													actionIndex--;
													if(widget.actions != null && actionIndex < widget.actions.length) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(null != widget.actions[actionIndex]) {
															ScriptInterpreter.stringStack[stringStackPtr++] = widget.actions[actionIndex];
															continue;
														}
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(1802 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// A null textBa is pushed as "" for the same reason.
													if(null == widget.textBa) {
														ScriptInterpreter.stringStack[stringStackPtr++] = "";
														continue;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = widget.textBa;
													continue;
												}
												break;
											}
											// Opcodes 2500 to 2505 give the same values as 1500 to
											// 1505, but for a widget whose id is popped from the
											// int stack.
											if(opcode < 2600) {
												SceneObjectDef widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
												if(2500 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = widget.originX * 1766662683;
													continue;
												}
												if(opcode == 2501) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.originY * -1580752353;
													continue;
												}
												if(opcode == 2502) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.height * 848073373;
													continue;
												}
												if(opcode == 2503) {
													ScriptInterpreter.intStack[intStackPtr++] = widget.depth * -990337375;
													continue;
												}
												if(opcode == 2504) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int[] intStack = ScriptInterpreter.intStack;
													int slot = intStackPtr++;
													int flag;
													if(widget.solid) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[slot] = flag;
													continue;
												}
												if(2505 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = -623277389 * widget.blockFlags;
													continue;
												}
												break;
											}
											// Opcodes 2600 to 2608 mirror 1600 to 1608 for a
											// popped widget id.
											if(opcode < 2700) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												SceneObjectDef widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
												if(opcode == 2600) {
													ScriptInterpreter.intStack[intStackPtr++] = widget.indexD * -1343538699;
													continue;
												}
												if(2601 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.spanZ * -717742301;
													continue;
												}
												if(2602 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = widget.textBv;
													continue;
												}
												if(opcode == 2603) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.animFrame * 2058810955;
													continue;
												}
												if(2604 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.animDelay * -1035470437;
													continue;
												}
												if(2605 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = 268776989 * widget.offsetBL;
													continue;
												}
												if(opcode == 2606) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.offsetAJ * 1902970573;
													continue;
												}
												if(2607 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = -512250345 * widget.flagsBz;
													continue;
												}
												if(opcode == 2608) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = widget.offsetBb * 2005852985;
													continue;
												}
												break;
											}
											// 2700 and 2701 mirror 1700 and 1701 for a popped
											// widget id; 2702 pushes 1 when client.openInterfaces
											// holds the popped id and 0 otherwise.
											if(opcode < 2800) {
												if(guard <= -978368887) {
													return;
												}
												if(2700 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													SceneObjectDef widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
													ScriptInterpreter.intStack[intStackPtr++] = 1765819313 * widget.scaleD;
													continue;
												}
												if(2701 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													SceneObjectDef widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
													if(widget.scaleD * 1765819313 != -1) {
														ScriptInterpreter.intStack[intStackPtr++] = widget.indexDf * 467020243;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(opcode == 2702) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int interfaceId = ScriptInterpreter.intStack[--intStackPtr];
													// The cast only types the lookup; any non-null entry
													// counts as open.
													if((SceneObjectLoader) client.openInterfaces.get(interfaceId) != null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = 1;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												break;
											}
											if(opcode < 2900) {
												// The widget id is popped before any other argument,
												// so scripts push it last; for 2801 the action
												// number sits under it.
												SceneObjectDef widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
												if(opcode == 2800) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = WidgetConfig.getFlags(widget, (byte) 1) >> 11 & 0x3f;
													continue;
												}
												if(2801 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int actionIndex = ScriptInterpreter.intStack[--intStackPtr];
													actionIndex--;
													if(null != widget.actions) {
														if(guard <= -978368887) {
															return;
														}
														if(actionIndex < widget.actions.length) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															if(widget.actions[actionIndex] != null) {
																ScriptInterpreter.stringStack[stringStackPtr++] = widget.actions[actionIndex];
																continue;
															}
														}
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(2802 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													if(null == widget.textBa) {
														ScriptInterpreter.stringStack[stringStackPtr++] = "";
														continue;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = widget.textBa;
													continue;
												}
												break;
											}
											// Opcodes 3100 to 3109 act on the client: messages,
											// packets, player interaction and widget dragging.
											if(opcode < 3200) {
												if(guard <= -978368887) {
													return;
												}
												if(3100 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Passes the popped string to
													// ResourceEntry.sendAction with type 0 and an empty
													// name.
													ResourceEntry.sendAction(0, "", ScriptInterpreter.stringStack[--stringStackPtr], (byte) -52);
													continue;
												}
												if(3101 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													// Pops two ints and hands them, in push order, to
													// ActionSender.updateInteraction along with the
													// local player's data.
													ActionSender.updateInteraction(Game.fileStore, ScriptInterpreter.intStack[intStackPtr], ScriptInterpreter.intStack[1 + intStackPtr], -2015536044);
													continue;
												}
												if(opcode == 3103) {
													HslColour.flushClientQueue((byte) 0);
													continue;
												}
												if(opcode == 3104) {
													if(guard <= -978368887) {
														return;
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													int number = 0;
													// Text that RequestWorker.isInteger rejects is sent
													// as 0; otherwise it is parsed in base 10. Packet 93
													// then carries the number through writeIntBE.
													if(RequestWorker.isInteger(text, -1642242870)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														number = TextUtils.parseInt(text, 10, true, -953128925);
													}
													client.outBuffer.writeOpcode(93, (byte) 0);
													client.outBuffer.writeIntBE(number, (byte) 118);
													continue;
												}
												if(opcode == 3105) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													// Packets 81 here and 23 in opcode 3106 both carry a
													// size byte of text length + 1 followed by the text
													// from writeCString. Example: "abc" gives a size of
													// 4.
													client.outBuffer.writeOpcode(81, (byte) 0);
													client.outBuffer.writeByte(text.length() + 1, (byte) 29);
													client.outBuffer.writeCString(text, (byte) 9);
													continue;
												}
												if(opcode == 3106) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													client.outBuffer.writeOpcode(23, (byte) 0);
													client.outBuffer.writeByte(text.length() + 1, (byte) -88);
													client.outBuffer.writeCString(text, (byte) 9);
													continue;
												}
												if(3107 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcode 3107 pops an option number and a player
													// name and looks for the name among the tracked
													// players, ignoring case. On a match it first paths
													// the local player toward that player, then sends
													// the packet for option 1, 4, 6 or 7 with the
													// player's index; other options send nothing but
													// still count as found.
													int option = ScriptInterpreter.intStack[--intStackPtr];
													String playerName = ScriptInterpreter.stringStack[--stringStackPtr];
													int found = 0;
													for(int index = 0; index < -1145726133 * client.playerCount; index++) {
														if(guard <= -978368887) {
															return;
														}
														Player player = client.players[client.playerIndices[index]];
														if(null != player && player.name != null) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															if(player.name.equalsIgnoreCase(playerName)) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																// The path runs from the local player's first path
																// point to the target's first path point; the search
																// stops at the first matching player.
																MapPathFinder.findPath(Game.fileStore.pathX[0], Game.fileStore.pathY[0], player.pathX[0], player.pathY[0],
																		false, 0, 0, 1, 1, 0, 2, 1969967902);
																if(1 == option) {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	client.outBuffer.writeOpcode(96, (byte) 0);
																	client.outBuffer.writeShortAdd128(client.playerIndices[index], 2131104697);
																} else if(4 == option) {
																	client.outBuffer.writeOpcode(180, (byte) 0);
																	client.outBuffer.writeShortC(client.playerIndices[index], -1072618376);
																} else if(option == 6) {
																	client.outBuffer.writeOpcode(128, (byte) 0);
																	client.outBuffer.writeShort(client.playerIndices[index], (byte) 30);
																} else if(option == 7) {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	client.outBuffer.writeOpcode(111, (byte) 0);
																	client.outBuffer.writeShortLE2(client.playerIndices[index], -952298898);
																}
																found = 1;
																break;
															}
														}
													}
													// Only when no tracked player matched is the
													// unableToFind message shown with the name appended.
													if(found == 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ResourceEntry.sendAction(0, "", Strings.unableToFind + playerName, (byte) -102);
													}
													continue;
												}
												if(3108 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Pops x offset, y offset and widget id in push
													// order, so the widget id is on top.
													intStackPtr -= 3;
													int offsetX = ScriptInterpreter.intStack[intStackPtr];
													int offsetY = ScriptInterpreter.intStack[intStackPtr + 1];
													SceneObjectDef widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[intStackPtr + 2]);
													// A drag starts only when none is active, dragging
													// is not locked, and the widget has a drag parent,
													// either from followChain or from its own parentDef
													// field. Starting resets DragTimer.ticks and
													// dragStarted.
													if(client.draggedWidget == null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(client.menuOpen) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															continue;
														}
														if(widget != null) {
															SceneObjectDef dragParent = BufferedSeekStream.followChain(widget, 1229345361);
															if(dragParent == null) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																dragParent = widget.parentDef;
															}
															if(dragParent != null) {
																if(guard <= -978368887) {
																	return;
																}
																client.draggedWidget = widget;
																client.dragParent = dragParent;
																client.dragOffsetX = offsetX * -1730329957;
																client.dragOffsetY = offsetY * -1844015233;
																DragTimer.ticks = 0;
																client.dragStarted = false;
															}
														}
													}
													continue;
												}
												// Opcode 3109 starts a drag like 3108, but on the
												// selected widget instead of a popped id, and
												// likewise does nothing while a drag is active or a
												// menu is open.
												if(3109 == opcode) {
													intStackPtr -= 2;
													int offsetX = ScriptInterpreter.intStack[intStackPtr];
													int offsetY = ScriptInterpreter.intStack[1 + intStackPtr];
													SceneObjectDef selected;
													if(isLocalWidget) {
														if(guard <= -978368887) {
															return;
														}
														selected = ScriptInterpreter.activeWidget;
													} else {
														selected = SceneLoader2.sharedCache;
													}
													SceneObjectDef widget = selected;
													if(null == client.draggedWidget) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(client.menuOpen || null == widget) {
															continue;
														}
														if(guard <= -978368887) {
															return;
														}
														// followChain is tried first and the widget's own
														// parentDef is the fallback; with neither, no drag
														// starts.
														SceneObjectDef dragParent = BufferedSeekStream.followChain(widget, -824354004);
														if(null == dragParent) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															dragParent = widget.parentDef;
														}
														if(dragParent != null) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															client.draggedWidget = widget;
															client.dragParent = dragParent;
															client.dragOffsetX = -1730329957 * offsetX;
															client.dragOffsetY = offsetY * -1844015233;
															DragTimer.ticks = 0;
															client.dragStarted = false;
														}
													}
													continue;
												}
												break;
											}
											// Opcodes 3200 to 3202 pass sound and music requests
											// on.
											if(opcode < 3300) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												if(opcode == 3200) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 3;
													// Pops three ints and passes them in push order to
													// GzipDecompressor.queueEvent.
													GzipDecompressor.queueEvent(ScriptInterpreter.intStack[intStackPtr], ScriptInterpreter.intStack[1 + intStackPtr], ScriptInterpreter.intStack[2 + intStackPtr], -1139445741);
													continue;
												}
												if(3201 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													MusicPlayer.playJingle(ScriptInterpreter.intStack[--intStackPtr], (short) -28659);
													continue;
												}
												if(opcode == 3202) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int songId = ScriptInterpreter.intStack[intStackPtr];
													int unusedDelay = ScriptInterpreter.intStack[intStackPtr + 1];
													// A song change is skipped when the scaled music
													// volume is 0 or the song id is -1; otherwise
													// configureScaled runs with the current volume and
													// client.musicChanged is set.
													if(0 != client.musicVolume * 1400592053) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(-1 != songId) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															SceneController.configureScaled(client.musicArchive, songId, 0, client.musicVolume * 1400592053, false);
															client.musicChanged = true;
														}
													}
													continue;
												}
												break;
											}
											// Opcodes 3300 to 3323 push client state; 3301 to 3303
											// and 3313 to 3315 read the slot containers kept in
											// instanceCache.
											if(opcode < 3400) {
												if(guard <= -978368887) {
													return;
												}
												if(3300 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = client.cycle * -1852805527;
													continue;
												}
												if(opcode == 3301) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcode 3301 pops a container id and a slot and
													// pushes the key stored there, or -1 when the
													// container is missing or the slot is outside
													// 0..length-1. The result's stack slot is reserved
													// before the lookup and filled after it.
													intStackPtr -= 2;
													int containerId = ScriptInterpreter.intStack[intStackPtr];
													int slot = ScriptInterpreter.intStack[intStackPtr + 1];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													ScriptRunner cached = (ScriptRunner) ScriptRunner.instanceCache.get(containerId);
													int result;
													if(cached == null) {
														if(guard <= -978368887) {
															return;
														}
														result = -1;
													} else if(slot >= 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(slot < cached.intLocals.length) {
															result = cached.intLocals[slot];
														} else {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															result = -1;
														}
													} else {
														result = -1;
													}
													intStack[target] = result;
													continue;
												}
												// Opcode 3302 pushes the slot's value through
												// getValueAt, 0 on any miss; 3303 pushes, through
												// sumValuesForKey, the sum over every slot holding
												// the popped key.
												if(3302 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													intStackPtr -= 2;
													int containerId = ScriptInterpreter.intStack[intStackPtr];
													int slot = ScriptInterpreter.intStack[1 + intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = ScriptRunner.getValueAt(containerId, slot);
													continue;
												}
												if(opcode == 3303) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int containerId = ScriptInterpreter.intStack[intStackPtr];
													int itemId = ScriptInterpreter.intStack[1 + intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = ScriptRunner.sumValuesForKey(containerId, itemId);
													continue;
												}
												if(opcode == 3304) {
													if(guard <= -978368887) {
														return;
													}
													// Pushes the revision field of the DefinitionLoader
													// definition for the popped id.
													int containerId = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = DefinitionLoader.getDefinition(containerId).revision * 1515803593;
													continue;
												}
												// Opcodes 3305 to 3307 index client.skillLevels,
												// skillBaseLevels and skillExperience by the popped
												// number; an index outside those arrays fails the
												// run.
												if(3305 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													int skill = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = client.skillLevels[skill];
													continue;
												}
												if(3306 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													int skill = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = client.skillBaseLevels[skill];
													continue;
												}
												if(3307 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													int skill = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = client.skillExperience[skill];
													continue;
												}
												// The position uses the same tile sums as
												// drawDebugOverlay. Plane takes bits 28 and up, x
												// bits 14 to 27 and y bits 0 to 13. Example: plane
												// 1, x 3200 and y 3200 give 268435456 + 52428800 +
												// 3200 = 320867456.
												if(3308 == opcode) {
													int plane = AsyncLoader.instanceCount * 2108245957;
													int tileX = (Game.fileStore.fineX * 463876355 >> 7) + -134273463 * client.regionBaseX;
													int tileY = 1099401101 * ModelDef.loadCount + (Game.fileStore.fineY * 1716044407 >> 7);
													// Packs plane, x and y into one coordinate value
													ScriptInterpreter.intStack[intStackPtr++] = (plane << 28) + (tileX << 14) + tileY;
													continue;
												}
												// Opcodes 3309, 3310 and 3311 unpack such a value: x
												// from bits 14 to 27, plane from bits 28 up with its
												// sign kept by the arithmetic shift, and y from the
												// low 14 bits. Example: 320867456 gives x 3200,
												// plane 1 and y 3200.
												if(opcode == 3309) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int coord = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = coord >> 14 & 0x3fff;
													continue;
												}
												if(opcode == 3310) {
													int coord = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = coord >> 28;
													continue;
												}
												if(opcode == 3311) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int coord = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = coord & 0x3fff;
													continue;
												}
												if(opcode == 3312) {
													ScriptInterpreter.intStack[intStackPtr++] = client.membersWorld ? 1 : 0;
													continue;
												}
												// Opcodes 3313 to 3315 work like 3301 to 3303 but
												// add 32768 to the container id, so they reach a
												// separate range of ids. Example: container 93 is
												// looked up as 32861.
												if(opcode == 3313) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int containerId = 32768 + ScriptInterpreter.intStack[intStackPtr];
													int slot = ScriptInterpreter.intStack[1 + intStackPtr];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													ScriptRunner cached = (ScriptRunner) ScriptRunner.instanceCache.get(containerId);
													int result;
													if(null == cached) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														result = -1;
													} else if(slot >= 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(slot < cached.intLocals.length) {
															result = cached.intLocals[slot];
														} else {
															result = -1;
														}
													} else {
														result = -1;
													}
													intStack[target] = result;
													continue;
												}
												if(3314 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													intStackPtr -= 2;
													int containerId = ScriptInterpreter.intStack[intStackPtr] + 32768;
													int slot = ScriptInterpreter.intStack[1 + intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = ScriptRunner.getValueAt(containerId, slot);
													continue;
												}
												if(opcode == 3315) {
													intStackPtr -= 2;
													int containerId = ScriptInterpreter.intStack[intStackPtr] + 32768;
													int itemId = ScriptInterpreter.intStack[1 + intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = ScriptRunner.sumValuesForKey(containerId, itemId);
													continue;
												}
												if(3316 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// A scaled account rank below 2 is pushed as 0.
													if(1392481651 * client.accountRank >= 2) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = client.accountRank * 1392481651;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(3317 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = -2080338131 * client.rebootTimer;
													continue;
												}
												if(3318 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = client.worldId * -364486209;
													continue;
												}
												if(3321 == opcode) {
													ScriptInterpreter.intStack[intStackPtr++] = -1377691543 * client.runEnergy;
													continue;
												}
												if(opcode == 3322) {
													if(guard <= -978368887) {
														return;
													}
													ScriptInterpreter.intStack[intStackPtr++] = client.weight * 1641427431;
													continue;
												}
												if(3323 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													if(client.accountFlag) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = 1;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												break;
											}
											// Opcodes 3400 and 3408 look a key up in a definition
											// taken from StructDef.recentCache. On a miss it is
											// read from file enumId of group 8 in
											// StructDef.archive, decoded when data exists, and
											// cached either way, so an id with no data stays
											// cached as an empty definition.
											if(opcode < 3500) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												if(opcode == 3400) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int enumId = ScriptInterpreter.intStack[intStackPtr];
													int key = ScriptInterpreter.intStack[1 + intStackPtr];
													StructDef cachedEnum = (StructDef) StructDef.recentCache.get(enumId);
													StructDef loaded;
													if(cachedEnum != null) {
														loaded = cachedEnum;
													} else {
														byte[] data = StructDef.archive.getFile(8, enumId, 481502748);
														StructDef decoded = new StructDef();
														if(null != data) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															decoded.readAll(new PacketBuffer(data), 1270574916);
														}
														StructDef.recentCache.put(decoded, enumId);
														loaded = decoded;
													}
													StructDef enumDef = loaded;
													if('s' != enumDef.separator && guard <= -978368887) {
														return;
													}
													// Scans for the first entry whose key matches and
													// pushes its string; enumDef is set to null to mark
													// the hit. Without a hit the definition's name is
													// pushed as the default, so one string is pushed
													// whether or not the key was found.
													int index = 0;
													while(index < 508925075 * enumDef.count) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(key != enumDef.paramKeys[index]) {
															index++;
															continue;
														}
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.stringStack[stringStackPtr++] = enumDef.paramStrings[index];
														enumDef = null;
														break;
													}
													if(enumDef != null) {
														if(guard <= -978368887) {
															return;
														}
														ScriptInterpreter.stringStack[stringStackPtr++] = enumDef.name;
													}
													continue;
												}
												// Opcode 3408 pops key type, value type, definition
												// id and key in push order. Both types must equal
												// the definition's own; on a mismatch it pushes
												// "null" for value type 115 and 0 otherwise.
												if(opcode == 3408) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 4;
													int keyType = ScriptInterpreter.intStack[intStackPtr];
													int valueType = ScriptInterpreter.intStack[1 + intStackPtr];
													int enumId = ScriptInterpreter.intStack[intStackPtr + 2];
													int key = ScriptInterpreter.intStack[intStackPtr + 3];
													StructDef cachedEnum = (StructDef) StructDef.recentCache.get(enumId);
													StructDef loaded;
													if(cachedEnum != null) {
														if(guard <= -978368887) {
															return;
														}
														loaded = cachedEnum;
													} else {
														byte[] data = StructDef.archive.getFile(8, enumId, 481502748);
														StructDef decoded = new StructDef();
														if(null != data) {
															if(guard <= -978368887) {
																return;
															}
															decoded.readAll(new PacketBuffer(data), 141771680);
														}
														StructDef.recentCache.put(decoded, enumId);
														loaded = decoded;
													}
													StructDef enumDef = loaded;
													if(keyType == enumDef.modelId * 2004757499) {
														if(guard <= -978368887) {
															return;
														}
														if(valueType == enumDef.separator) {
															int index = 0;
															while(index < enumDef.count * 508925075) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																if(enumDef.paramKeys[index] != key) {
																	index++;
																	continue;
																}
																// Value type 115 reads the string table and pushes a
																// string; any other type pushes from the int table.
																// With no matching key, name is the string default
																// and the scaled cost the int default.
																if(valueType == 115) {
																	if(guard <= -978368887) {
																		return;
																	}
																	ScriptInterpreter.stringStack[stringStackPtr++] = enumDef.paramStrings[index];
																} else {
																	ScriptInterpreter.intStack[intStackPtr++] = enumDef.secondaryKeys[index];
																}
																enumDef = null;
																break;
															}
															if(null != enumDef) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																if(115 == valueType) {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	ScriptInterpreter.stringStack[stringStackPtr++] = enumDef.name;
																	continue;
																}
																ScriptInterpreter.intStack[intStackPtr++] = enumDef.cost * -202230251;
															}
															continue;
														}
													}
													if(valueType == 115) {
														if(guard <= -978368887) {
															return;
														}
														ScriptInterpreter.stringStack[stringStackPtr++] = "null";
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												break;
											}
											// Opcodes 3600 to 3625 read and change the friend,
											// ignore and clan lists.
											if(opcode < 3700) {
												if(guard <= -978368887) {
													return;
												}
												if(3600 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Pushes -2 while the scaled friend list state is 0
													// and -1 while it is 1; only in other states is the
													// friend count pushed.
													if(0 == client.friendListState * 1022136431) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = -2;
														continue;
													}
													if(1 == 1022136431 * client.friendListState) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = -1;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = -1145453023 * client.friendCount;
													continue;
												}
												if(opcode == 3601) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int index = ScriptInterpreter.intStack[--intStackPtr];
													// Friend entries are read only in list state 2 and
													// for an index below the friend count; otherwise
													// 3601 pushes "" and 3602 and 3603 push 0.
													if(2 == 1022136431 * client.friendListState && index < client.friendCount * -1145453023) {
														if(guard <= -978368887) {
															return;
														}
														ScriptInterpreter.stringStack[stringStackPtr++] = client.friends[index].name;
														continue;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(3602 == opcode) {
													int index = ScriptInterpreter.intStack[--intStackPtr];
													if(2 == client.friendListState * 1022136431 && index < -1145453023 * client.friendCount) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = client.friends[index].world * 1125162527;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(3603 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int index = ScriptInterpreter.intStack[--intStackPtr];
													if(2 == client.friendListState * 1022136431) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(index < -1145453023 * client.friendCount) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															ScriptInterpreter.intStack[intStackPtr++] = client.friends[index].rank * -1423943483;
															continue;
														}
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(3604 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String name = ScriptInterpreter.stringStack[--stringStackPtr];
													int rank = ScriptInterpreter.intStack[--intStackPtr];
													// The size byte is name length + 1 for the written
													// name plus 1 for the rank byte that follows it.
													client.outBuffer.writeOpcode(206, (byte) 0);
													client.outBuffer.writeByte(1 + (name.length() + 1), (byte) 18);
													client.outBuffer.writeCString(name, (byte) 9);
													client.outBuffer.writeByteNegated(rank, (byte) 0);
													continue;
												}
												if(opcode == 3605) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcode 3605 asks the server to add a friend. A
													// null name does nothing.
													String name = ScriptInterpreter.stringStack[--stringStackPtr];
													if(null == name) {
														if(guard <= -978368887) {
															return;
														}
														continue;
													}
													listFull: {
														// With 200 or more friends, both branches of this
														// test end at the list-full message below, so no
														// packet is sent.
														if(-1145453023 * client.friendCount >= 200) {
															if(-89351335 * client.zapMode != 1) {
																break listFull;
															}
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
														}
														if(client.friendCount * -1145453023 < 200) {
															// Names are compared after SlugSpriteUtil.slugify
															// with client.nameFormat; a name that slugifies to
															// null is dropped without a message.
															String normalized = SlugSpriteUtil.slugify(name, client.nameFormat, 1500450578);
															if(normalized == null) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																continue;
															}
															// The request is refused with a message when the
															// name matches any friend's current or previous
															// name, any ignored player's current or previous
															// name, or the local player's own name. Each refusal
															// uses continue mainLoop to leave the nested loops
															// and go on with the next instruction.
															for(int index = 0; index < -1145453023 * client.friendCount; index++) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																Friend friend = client.friends[index];
																String friendName = SlugSpriteUtil.slugify(friend.name, client.nameFormat, 1238191788);
																if(null != friendName && friendName.equals(normalized)) {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	ResourceEntry.sendAction(0, "", name + Strings.alreadyOnFriendList, (byte) 14);
																	continue mainLoop;
																}
																if(friend.previousName != null) {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	String previousName = SlugSpriteUtil.slugify(friend.previousName, client.nameFormat, 1269579065);
																	if(previousName != null && previousName.equals(normalized)) {
																		ResourceEntry.sendAction(0, "", name + Strings.alreadyOnFriendList, (byte) -115);
																		continue mainLoop;
																	}
																}
															}
															// A match on the ignore list asks the player to
															// remove the name from it first instead of adding.
															for(int index = 0; index < 1247171881 * client.ignoreCount; index++) {
																Friend ignored = client.ignores[index];
																String ignoredName = SlugSpriteUtil.slugify(ignored.name, client.nameFormat, 2119521907);
																if(null != ignoredName) {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	if(ignoredName.equals(normalized)) {
																		if(guard <= -978368887) {
																			return;
																		}
																		ResourceEntry.sendAction(0, "", Strings.removeFromIgnorePrefix + name + Strings.removeFromIgnoreSuffix, (byte) 0);
																		continue mainLoop;
																	}
																}
																if(ignored.previousName != null) {
																	if(guard <= -978368887) {
																		return;
																	}
																	String previousName = SlugSpriteUtil.slugify(ignored.previousName, client.nameFormat, 1094391371);
																	if(null != previousName) {
																		if(guard <= -978368887) {
																			throw new IllegalStateException();
																		}
																		if(previousName.equals(normalized)) {
																			if(guard <= -978368887) {
																				throw new IllegalStateException();
																			}
																			ResourceEntry.sendAction(0, "", Strings.removeFromIgnorePrefix + name + Strings.removeFromIgnoreSuffix, (byte) -95);
																			continue mainLoop;
																		}
																	}
																}
															}
															if(SlugSpriteUtil.slugify(Game.fileStore.name, client.nameFormat, 1667997421).equals(normalized)) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																ResourceEntry.sendAction(0, "", Strings.cannotAddSelf, (byte) 6);
																continue;
															}
															// Only a name that passed every check reaches packet
															// 218.
															client.outBuffer.writeOpcode(218, (byte) 0);
															client.outBuffer.writeByte(name.length() + 1, (byte) 10);
															client.outBuffer.writeCString(name, (byte) 9);
															continue;
														}
														if(guard <= -978368887) {
															return;
														}
													}
													ResourceEntry.sendAction(0, "", Strings.friendListFull, (byte) -26);
													continue;
												}
												if(3606 == opcode) {
													// Opcode 3606 hands the popped name to
													// ComponentBridge.removeEntry.
													ComponentBridge.removeEntry(ScriptInterpreter.stringStack[--stringStackPtr], (byte) 0);
													continue;
												}
												if(3607 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcode 3607 asks to ignore a player, mirroring
													// 3605 with a limit of 100 ignores. It refuses names
													// already ignored under a current or previous name,
													// names on the friend list and the local player's
													// own name; otherwise packet 188 carries the name.
													String name = ScriptInterpreter.stringStack[--stringStackPtr];
													if(null == name) {
														continue;
													}
													if(client.ignoreCount * 1247171881 >= 100) {
														ResourceEntry.sendAction(0, "", Strings.ignoreListFull, (byte) -124);
														continue;
													}
													String normalized = SlugSpriteUtil.slugify(name, client.nameFormat, 1465181080);
													if(null == normalized) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														continue;
													}
													for(int index = 0; index < 1247171881 * client.ignoreCount; index++) {
														if(guard <= -978368887) {
															return;
														}
														Friend ignored = client.ignores[index];
														String ignoredName = SlugSpriteUtil.slugify(ignored.name, client.nameFormat, 1097239192);
														if(null != ignoredName) {
															if(guard <= -978368887) {
																return;
															}
															if(ignoredName.equals(normalized)) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																ResourceEntry.sendAction(0, "", name + Strings.alreadyOnIgnoreList, (byte) 12);
																continue mainLoop;
															}
														}
														if(ignored.previousName != null) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															String previousName = SlugSpriteUtil.slugify(ignored.previousName, client.nameFormat, 1303688713);
															if(previousName != null) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																if(previousName.equals(normalized)) {
																	ResourceEntry.sendAction(0, "", name + Strings.alreadyOnIgnoreList, (byte) -7);
																	continue mainLoop;
																}
															}
														}
													}
													for(int index = 0; index < client.friendCount * -1145453023; index++) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														Friend friend = client.friends[index];
														String friendName = SlugSpriteUtil.slugify(friend.name, client.nameFormat, 1998935202);
														if(null != friendName) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															if(friendName.equals(normalized)) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																ResourceEntry.sendAction(0, "", Strings.removeFromFriendsPrefix + name + Strings.removeFromFriendsSuffix, (byte) -58);
																continue mainLoop;
															}
														}
														if(null != friend.previousName) {
															if(guard <= -978368887) {
																return;
															}
															String previousName = SlugSpriteUtil.slugify(friend.previousName, client.nameFormat, 1010192925);
															if(previousName != null) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																if(previousName.equals(normalized)) {
																	ResourceEntry.sendAction(0, "", Strings.removeFromFriendsPrefix + name + Strings.removeFromFriendsSuffix, (byte) -91);
																	continue mainLoop;
																}
															}
														}
													}
													if(SlugSpriteUtil.slugify(Game.fileStore.name, client.nameFormat, 919673858).equals(normalized)) {
														if(guard <= -978368887) {
															return;
														}
														ResourceEntry.sendAction(0, "", Strings.cannotIgnoreSelf, (byte) -17);
														continue;
													}
													client.outBuffer.writeOpcode(188, (byte) 0);
													client.outBuffer.writeByte(name.length() + 1, (byte) -33);
													client.outBuffer.writeCString(name, (byte) 9);
													continue;
												}
												if(opcode == 3608) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcode 3608 removes the first ignored player that
													// InputTracker.matchesKey accepts for the raw and
													// slugified names.
													String name = ScriptInterpreter.stringStack[--stringStackPtr];
													if(null == name) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														continue;
													}
													String normalized = SlugSpriteUtil.slugify(name, client.nameFormat, 1149071570);
													if(null == normalized) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														continue;
													}
													for(int index = 0; index < client.ignoreCount * 1247171881; index++) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														String ignoredName = client.ignores[index].name;
														if(InputTracker.matchesKey(name, normalized, ignoredName, SlugSpriteUtil.slugify(ignoredName, client.nameFormat, 895303537),
																-1498866215)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															// The count drops by one and later entries shift
															// down a place to close the gap. Example: removing
															// index 1 of 4 moves entries 2 and 3 to 1 and 2.
															client.ignoreCount -= -1225582823;
															for(int shift = index; shift < client.ignoreCount * 1247171881; shift++) {
																if(guard <= -978368887) {
																	return;
																}
																client.ignores[shift] = client.ignores[shift + 1];
															}
															// Records the cycle of this list change before
															// packet 35 tells the server; the break stops after
															// the first match.
															client.friendListUpdateCycle = 1474447337 * client.cycleCounter;
															client.outBuffer.writeOpcode(35, (byte) 0);
															client.outBuffer.writeByte(name.length() + 1, (byte) -105);
															client.outBuffer.writeCString(name, (byte) 9);
															break;
														}
													}
													continue;
												}
												if(3609 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// Opcode 3609 removes a leading tag made by
													// formatImageTag(0) or formatImageTag(1) by cutting
													// the first 7 characters, then pushes 1 when
													// CacheLoader.isFriend accepts the rest and 0
													// otherwise.
													String name = ScriptInterpreter.stringStack[--stringStackPtr];
													if(name.startsWith(SincResampler.formatImageTag(0, -1823419145))
															|| name.startsWith(SincResampler.formatImageTag(1, -1889860821))) {
														name = name.substring(7);
													}
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													if(CacheLoader.isFriend(name, -1405144355)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(3611 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcodes 3611 to 3615 read the clan channel; while
													// client.clanChannelName is null they push "" or 0.
													if(client.clanChannelName != null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.stringStack[stringStackPtr++] = StringUtil.decodeText(client.clanChannelName, -866508304);
														continue;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(3612 == opcode) {
													if(client.clanChannelName != null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = -1890343667 * ScriptInterpreter.clanMemberCount;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(3613 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int index = ScriptInterpreter.intStack[--intStackPtr];
													if(null != client.clanChannelName) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														// Members are read only for an index below the
														// scaled member count.
														if(index < -1890343667 * ScriptInterpreter.clanMemberCount) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															ScriptInterpreter.stringStack[stringStackPtr++] = ClanChat.members[index].name;
															continue;
														}
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(3614 == opcode) {
													int index = ScriptInterpreter.intStack[--intStackPtr];
													if(null != client.clanChannelName) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(index < -1890343667 * ScriptInterpreter.clanMemberCount) {
															if(guard <= -978368887) {
																return;
															}
															ScriptInterpreter.intStack[intStackPtr++] = -517406923 * ClanChat.members[index].world;
															continue;
														}
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(opcode == 3615) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int index = ScriptInterpreter.intStack[--intStackPtr];
													if(client.clanChannelName != null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(index < ScriptInterpreter.clanMemberCount * -1890343667) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															ScriptInterpreter.intStack[intStackPtr++] = ClanChat.members[index].rank;
															continue;
														}
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(3616 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = SceneObjectLoader.minKickRank;
													continue;
												}
												if(3617 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcode 3617 hands the popped name to
													// ClanActions.kickMember.
													ClanActions.kickMember(ScriptInterpreter.stringStack[--stringStackPtr], -1209255650);
													continue;
												}
												if(3618 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = ClanSettings.localRank;
													continue;
												}
												if(3619 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// Opcode 3619 sends packet 179 with the channel
													// name; an empty name sends nothing.
													String channelName = ScriptInterpreter.stringStack[--stringStackPtr];
													if(channelName.equals("")) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														continue;
													}
													client.outBuffer.writeOpcode(179, (byte) 0);
													client.outBuffer.writeByte(channelName.length() + 1, (byte) -10);
													client.outBuffer.writeCString(channelName, (byte) 9);
													continue;
												}
												if(opcode == 3620) {
													if(guard <= -978368887) {
														return;
													}
													GzipDecompressor.resetNetwork(1947675787);
													continue;
												}
												if(opcode == 3621) {
													// Pushes -1 while the friend list state is 0,
													// otherwise the ignore count.
													if(0 == client.friendListState * 1022136431) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = -1;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = client.ignoreCount * 1247171881;
													continue;
												}
												if(3622 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int index = ScriptInterpreter.intStack[--intStackPtr];
													// Ignore entries are read when the list state is not
													// 0 and the index is below the ignore count;
													// otherwise "" is pushed.
													if(0 != 1022136431 * client.friendListState) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(index < 1247171881 * client.ignoreCount) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															ScriptInterpreter.stringStack[stringStackPtr++] = client.ignores[index].name;
															continue;
														}
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(opcode == 3623) {
													if(guard <= -978368887) {
														return;
													}
													String name = ScriptInterpreter.stringStack[--stringStackPtr];
													// Opcode 3623 strips the same 7-character tags as
													// 3609, then pushes whether Animation.matchesName
													// accepts the name.
													if(!name.startsWith(SincResampler.formatImageTag(0, -1962809290))) {
														if(guard <= -978368887) {
															return;
														}
														if(name.startsWith(SincResampler.formatImageTag(1, -2007730676))) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															name = name.substring(7);
														}
													} else {
														name = name.substring(7);
													}
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													if(Animation.matchesName(name, -1300547275)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(3624 == opcode) {
													// Pushes 1 only when the clan member at the index
													// has the local player's name, compared ignoring
													// case.
													int index = ScriptInterpreter.intStack[--intStackPtr];
													if(ClanChat.members != null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(index < -1890343667 * ScriptInterpreter.clanMemberCount) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															if(ClanChat.members[index].name.equalsIgnoreCase(Game.fileStore.name)) {
																ScriptInterpreter.intStack[intStackPtr++] = 1;
																continue;
															}
														}
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(opcode == 3625) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													if(client.clanOwnerName != null) {
														if(guard <= -978368887) {
															return;
														}
														// The owner name is decoded with
														// StringUtil.decodeText; without one "" is pushed.
														ScriptInterpreter.stringStack[stringStackPtr++] = StringUtil.decodeText(client.clanOwnerName, -866508304);
														continue;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												break;
											}
											// Opcodes 4000 to 4015 are integer math on the int
											// stack; the first value pushed is the left operand.
											if(opcode < 4100) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												if(4000 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int left = ScriptInterpreter.intStack[intStackPtr];
													int right = ScriptInterpreter.intStack[1 + intStackPtr];
													// Java int arithmetic wraps on overflow: 2147483647
													// + 1 gives -2147483648, and the same holds for
													// subtraction and multiplication.
													ScriptInterpreter.intStack[intStackPtr++] = left + right;
													continue;
												}
												if(opcode == 4001) {
													if(guard <= -978368887) {
														return;
													}
													intStackPtr -= 2;
													int left = ScriptInterpreter.intStack[intStackPtr];
													int right = ScriptInterpreter.intStack[intStackPtr + 1];
													ScriptInterpreter.intStack[intStackPtr++] = left - right;
													continue;
												}
												if(4002 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int left = ScriptInterpreter.intStack[intStackPtr];
													int right = ScriptInterpreter.intStack[intStackPtr + 1];
													ScriptInterpreter.intStack[intStackPtr++] = left * right;
													continue;
												}
												if(opcode == 4003) {
													intStackPtr -= 2;
													int left = ScriptInterpreter.intStack[intStackPtr];
													int right = ScriptInterpreter.intStack[1 + intStackPtr];
													// Java int division truncates toward zero: 7 / 2
													// gives 3 and -7 / 2 gives -3. A divisor of 0 throws
													// and the run is reported as failed.
													ScriptInterpreter.intStack[intStackPtr++] = left / right;
													continue;
												}
												if(4004 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int bound = ScriptInterpreter.intStack[--intStackPtr];
													// Math.random returns a value below 1, so 4004 gives
													// 0 to bound - 1 and 4005 gives 0 to bound. Example:
													// bound 6 gives at most 5 for 4004 and at most 6 for
													// 4005.
													ScriptInterpreter.intStack[intStackPtr++] = (int) (Math.random() * bound);
													continue;
												}
												if(4005 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int bound = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = (int) (Math.random() * (bound + 1));
													continue;
												}
												if(4006 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Linear interpolation
													intStackPtr -= 5;
													// Maps position from the range startPos..endPos onto
													// startValue..endValue. Example: values 0 to 100,
													// positions 10 to 20 and position 15 give (5 * 100)
													// / 10 + 0 = 50. Equal start and end positions
													// divide by zero and fail the run.
													int startValue = ScriptInterpreter.intStack[intStackPtr];
													int endValue = ScriptInterpreter.intStack[1 + intStackPtr];
													int startPos = ScriptInterpreter.intStack[2 + intStackPtr];
													int endPos = ScriptInterpreter.intStack[3 + intStackPtr];
													int position = ScriptInterpreter.intStack[intStackPtr + 4];
													ScriptInterpreter.intStack[intStackPtr++] = (position - startPos) * (endValue - startValue) / (endPos - startPos) + startValue;
													continue;
												}
												if(opcode == 4007) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int value = ScriptInterpreter.intStack[intStackPtr];
													int percent = ScriptInterpreter.intStack[1 + intStackPtr];
													// Adds percent per cent of value, truncated.
													// Example: value 200 and percent 15 give 30 + 200 =
													// 230.
													ScriptInterpreter.intStack[intStackPtr++] = percent * value / 100 + value;
													continue;
												}
												if(4008 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int value = ScriptInterpreter.intStack[intStackPtr];
													int bit = ScriptInterpreter.intStack[intStackPtr + 1];
													// Opcodes 4008, 4009 and 4010 set, clear and test
													// one bit; -1 - (1 << bit) equals ~(1 << bit). Java
													// uses only the low 5 bits of the shift count, so
													// bit 33 acts as bit 1. Example: value 5 with bit 0
													// cleared gives 4, and testing bit 2 of 5 gives 1.
													ScriptInterpreter.intStack[intStackPtr++] = value | 1 << bit;
													continue;
												}
												if(4009 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int value = ScriptInterpreter.intStack[intStackPtr];
													int bit = ScriptInterpreter.intStack[intStackPtr + 1];
													ScriptInterpreter.intStack[intStackPtr++] = value & -1 - (1 << bit);
													continue;
												}
												if(opcode == 4010) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int value = ScriptInterpreter.intStack[intStackPtr];
													int bit = ScriptInterpreter.intStack[intStackPtr + 1];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													if(0 != (value & 1 << bit)) {
														if(guard <= -978368887) {
															return;
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(opcode == 4011) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int left = ScriptInterpreter.intStack[intStackPtr];
													int right = ScriptInterpreter.intStack[intStackPtr + 1];
													// The remainder takes the sign of the left operand:
													// -7 % 3 gives -1. A divisor of 0 fails the run.
													ScriptInterpreter.intStack[intStackPtr++] = left % right;
													continue;
												}
												if(4012 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int base = ScriptInterpreter.intStack[intStackPtr];
													int exponent = ScriptInterpreter.intStack[1 + intStackPtr];
													// Base 0 gives 0 before Math.pow runs, even for
													// exponent 0. Other results are cut toward zero by
													// the cast, and values beyond the int range become
													// Integer.MAX_VALUE or MIN_VALUE. Example: 2 and 10
													// give 1024; 2 and -1 give 0.
													if(0 == base) {
														ScriptInterpreter.intStack[intStackPtr++] = 0;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = (int) Math.pow(base, exponent);
													continue;
												}
												if(opcode == 4013) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int base = ScriptInterpreter.intStack[intStackPtr];
													int root = ScriptInterpreter.intStack[intStackPtr + 1];
													// Opcode 4013 takes the root-th root: base 0 gives 0
													// and root 0 gives Integer.MAX_VALUE instead of
													// dividing by zero. Example: 16 and 2 give 4.
													if(base == 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = 0;
														continue;
													}
													if(root == 0) {
														if(guard <= -978368887) {
															return;
														}
														ScriptInterpreter.intStack[intStackPtr++] = Integer.MAX_VALUE;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = (int) Math.pow(base, 1.0 / root);
													continue;
												}
												if(opcode == 4014) {
													intStackPtr -= 2;
													int left = ScriptInterpreter.intStack[intStackPtr];
													int right = ScriptInterpreter.intStack[intStackPtr + 1];
													// Opcodes 4014 and 4015 combine the two values
													// bitwise: 12 and 10 give 8 for AND and 14 for OR.
													ScriptInterpreter.intStack[intStackPtr++] = left & right;
													continue;
												}
												if(opcode == 4015) {
													if(guard <= -978368887) {
														return;
													}
													intStackPtr -= 2;
													int left = ScriptInterpreter.intStack[intStackPtr];
													int right = ScriptInterpreter.intStack[1 + intStackPtr];
													ScriptInterpreter.intStack[intStackPtr++] = left | right;
													continue;
												}
												break;
											}
											// Opcodes 4100 to 4120 build and test strings.
											if(opcode < 4200) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												if(4100 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													int number = ScriptInterpreter.intStack[--intStackPtr];
													// The int joins through Java string conversion, so
													// "x" and 12 give "x12".
													ScriptInterpreter.stringStack[stringStackPtr++] = text + number;
													continue;
												}
												if(4101 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													stringStackPtr -= 2;
													String first = ScriptInterpreter.stringStack[stringStackPtr];
													String second = ScriptInterpreter.stringStack[1 + stringStackPtr];
													ScriptInterpreter.stringStack[stringStackPtr++] = first + second;
													continue;
												}
												if(4102 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													int number = ScriptInterpreter.intStack[--intStackPtr];
													// Appends the number as formatted by
													// TextUtil.toDecimalString with its flag set.
													ScriptInterpreter.stringStack[stringStackPtr++] = text + TextUtil.toDecimalString(number, true);
													continue;
												}
												if(opcode == 4103) {
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													// String.toLowerCase with no argument follows the
													// default locale.
													ScriptInterpreter.stringStack[stringStackPtr++] = text.toLowerCase();
													continue;
												}
												if(4104 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// Day number counted from the script epoch, formatted as day-month-year
													long millis = (11745L + ScriptInterpreter.intStack[--intStackPtr]) * 86400000L;
													// The popped day count is shifted by 11745 days and
													// turned into milliseconds; the three calendar reads
													// give the day, the month index used for monthNames,
													// and the year.
													ScriptInterpreter.calendar.setTime(new Date(millis));
													int day = ScriptInterpreter.calendar.get(5);
													int month = ScriptInterpreter.calendar.get(2);
													int year = ScriptInterpreter.calendar.get(1);
													ScriptInterpreter.stringStack[stringStackPtr++] = day + "-" + ScriptInterpreter.monthNames[month] + "-" + year;
													continue;
												}
												if(4105 == opcode) {
													stringStackPtr -= 2;
													String maleText = ScriptInterpreter.stringStack[stringStackPtr];
													String femaleText = ScriptInterpreter.stringStack[1 + stringStackPtr];
													// Picks the second string when the local player's
													// composition exists and is mirrored, and the first
													// otherwise.
													if(Game.fileStore.composition != null && Game.fileStore.composition.mirrored) {
														if(guard <= -978368887) {
															return;
														}
														ScriptInterpreter.stringStack[stringStackPtr++] = femaleText;
														continue;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = maleText;
													continue;
												}
												if(opcode == 4106) {
													if(guard <= -978368887) {
														return;
													}
													int number = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.stringStack[stringStackPtr++] = Integer.toString(number);
													continue;
												}
												if(opcode == 4107) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													stringStackPtr -= 2;
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													CharSequence left = ScriptInterpreter.stringStack[stringStackPtr];
													CharSequence right = ScriptInterpreter.stringStack[stringStackPtr + 1];
													// Opcode 4107 compares the two popped strings and
													// pushes -1, 0 or 1. Characters are matched one at a
													// time after CharFolding.stripDiacritics, ignoring
													// case; a character for which
													// NpcUpdater.foldSpecialChar returns a non-zero char
													// adds that char as an extra one compared next.
													// Differences are ordered by Actor2.caseFoldKey for
													// the client language.
													int language = -515771763 * client.language;
													int leftLength = left.length();
													int rightLength = right.length();
													int leftPos = 0;
													int rightPos = 0;
													char leftPending = '\0';
													char rightPending = '\0';
													int comparison;
													// Language-aware string comparison
													compare: while(true) {
														// A side has ended only when its position has
														// reached its length and it has no pending extra
														// char; subtracting the pending char keeps this test
														// false while one is waiting.
														if(leftPos - leftPending >= leftLength) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															// When both strings matched under folding, ties are
															// broken in three steps: the first case-insensitive
															// difference at the same index, then the longer
															// string sorts after, then the first exact character
															// difference. Only strings equal character for
															// character give 0.
															if(rightPos - rightPending >= rightLength) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																int min = Math.min(leftLength, rightLength);
																for(int index = 0; index < min; index++) {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	int rightIndex = index;
																	char leftChar = left.charAt(index);
																	char rightChar = right.charAt(rightIndex);
																	if(leftChar != rightChar) {
																		if(guard <= -978368887) {
																			throw new IllegalStateException();
																		}
																		if(Character.toUpperCase(leftChar)
																				!= Character.toUpperCase(rightChar)) {
																			char leftLower = Character.toLowerCase(leftChar);
																			char rightLower = Character.toLowerCase(rightChar);
																			if(leftLower != rightLower) {
																				if(guard <= -978368887) {
																					throw new IllegalStateException();
																				}
																				comparison = Actor2.caseFoldKey(leftLower, language, 890398969)
																						- Actor2.caseFoldKey(rightLower, language, 1415026947);
																				break compare;
																			}
																		}
																	}
																}
																int lengthDifference = leftLength - rightLength;
																if(lengthDifference != 0) {
																	comparison = lengthDifference;
																	break;
																}
																for(int index = 0; index < min; index++) {
																	if(guard <= -978368887) {
																		return;
																	}
																	char leftChar = left.charAt(index);
																	char rightChar = right.charAt(index);
																	if(leftChar != rightChar) {
																		if(guard <= -978368887) {
																			throw new IllegalStateException();
																		}
																		comparison = Actor2.caseFoldKey(leftChar, language, 1633472722)
																				- Actor2.caseFoldKey(rightChar, language, -60239928);
																		break compare;
																	}
																}
																comparison = 0;
																break;
															}
														}
														// When only the left string has run out it sorts
														// first; when only the right has, the left sorts
														// after.
														if(leftPos - leftPending >= leftLength) {
															if(guard <= -978368887) {
																return;
															}
															comparison = -1;
															break;
														}
														if(rightPos - rightPending >= rightLength) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															comparison = 1;
															break;
														}
														char leftChar;
														if('\0' != leftPending) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															leftChar = leftPending;
															int pendingReset = 0;
														} else {
															leftChar = left.charAt(leftPos++);
														}
														char rightChar;
														if('\0' != rightPending) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															rightChar = rightPending;
															int pendingReset = 0;
														} else {
															rightChar = right.charAt(rightPos++);
														}
														// The pending chars come from the chars just taken,
														// so an extra char is compared on the next pass
														// before the source position moves on.
														leftPending = NpcUpdater.foldSpecialChar(leftChar, -526953714);
														rightPending = NpcUpdater.foldSpecialChar(rightChar, -1839765748);
														char leftNormal = CharFolding.stripDiacritics(leftChar, 631491718);
														char rightNormal = CharFolding.stripDiacritics(rightChar, -2082271769);
														if(leftNormal == rightNormal) {
															continue;
														}
														if(guard <= -978368887) {
															return;
														}
														if(Character.toUpperCase(leftNormal) == Character.toUpperCase(rightNormal)) {
															continue;
														}
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														char leftLower = Character.toLowerCase(leftNormal);
														char rightLower = Character.toLowerCase(rightNormal);
														if(leftLower == rightLower) {
															continue;
														}
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														comparison = Actor2.caseFoldKey(leftLower, language, 1575867807)
																- Actor2.caseFoldKey(rightLower, language, 547072841);
														break;
													}
													int result = comparison;
													int sign;
													// The raw difference is reduced to its sign so
													// scripts always see -1, 0 or 1.
													if(result > 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														sign = 1;
													} else if(result < 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														sign = -1;
													} else {
														sign = 0;
													}
													intStack[target] = sign;
													continue;
												}
												if(opcode == 4108) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													intStackPtr -= 2;
													int width = ScriptInterpreter.intStack[intStackPtr];
													int fontId = ScriptInterpreter.intStack[intStackPtr + 1];
													// Opcodes 4108 and 4109 load the font file for
													// fontId from ClientBootstrap.playerRef and build a
													// new ClippedRasterizer on every call, then push the
													// line count or the line width of the text at the
													// popped width.
													byte[] data = ClientBootstrap.playerRef.getFile(fontId, 0, 481502748);
													ClippedRasterizer font = new ClippedRasterizer(data);
													ScriptInterpreter.intStack[intStackPtr++] = font.getLineCount(text, width);
													continue;
												}
												if(4109 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													intStackPtr -= 2;
													int width = ScriptInterpreter.intStack[intStackPtr];
													int fontId = ScriptInterpreter.intStack[1 + intStackPtr];
													byte[] data = ClientBootstrap.playerRef.getFile(fontId, 0, 481502748);
													ClippedRasterizer font = new ClippedRasterizer(data);
													ScriptInterpreter.intStack[intStackPtr++] = font.getLineWidth(text, width);
													continue;
												}
												if(opcode == 4110) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													stringStackPtr -= 2;
													String ifTrue = ScriptInterpreter.stringStack[stringStackPtr];
													String ifFalse = ScriptInterpreter.stringStack[stringStackPtr + 1];
													// The condition is popped after both strings; only
													// the value 1 picks the first string.
													if(ScriptInterpreter.intStack[--intStackPtr] == 1) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.stringStack[stringStackPtr++] = ifTrue;
														continue;
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = ifFalse;
													continue;
												}
												if(4111 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													// The text is passed through RasterBase.escapeTags
													// before being pushed back.
													ScriptInterpreter.stringStack[stringStackPtr++] = RasterBase.escapeTags(text);
													continue;
												}
												if(4112 == opcode) {
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													int character = ScriptInterpreter.intStack[--intStackPtr];
													// Appends the popped int cast to a char, so 65
													// appends 'A'.
													ScriptInterpreter.stringStack[stringStackPtr++] = text + (char) character;
													continue;
												}
												if(opcode == 4113) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int character = ScriptInterpreter.intStack[--intStackPtr];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													// Opcodes 4113, 4114 and 4116 push 1 or 0 from
													// Game.isPrintableChar, NameUtil.isAlphanumeric and
													// ResourceIndex.isDigit.
													if(Game.isPrintableChar((char) character, -327570532)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(4114 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													int character = ScriptInterpreter.intStack[--intStackPtr];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													if(NameUtil.isAlphanumeric((char) character, (byte) 1)) {
														if(guard <= -978368887) {
															return;
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(opcode == 4115) {
													int character = ScriptInterpreter.intStack[--intStackPtr];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													char letter = (char) character;
													int isLetter;
													// Only the ASCII letters A to Z and a to z count;
													// accented letters give 0.
													letterCheck: {
														letterFound: {
															if(letter >= 'A') {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																if(letter <= 'Z') {
																	break letterFound;
																}
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
															}
															if(letter >= 'a') {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																if(letter <= 'z') {
																	if(guard <= -978368887) {
																		throw new IllegalStateException();
																	}
																	break letterFound;
																}
															}
															isLetter = 0;
															break letterCheck;
														}
														isLetter = 1;
													}
													int letterResult = isLetter;
													int flag;
													if(letterResult != 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(opcode == 4116) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int character = ScriptInterpreter.intStack[--intStackPtr];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													if(ResourceIndex.isDigit((char) character, (byte) -65)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(4117 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													// A null string counts as length 0.
													if(text != null) {
														if(guard <= -978368887) {
															return;
														}
														ScriptInterpreter.intStack[intStackPtr++] = text.length();
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = 0;
													continue;
												}
												if(4118 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													intStackPtr -= 2;
													int start = ScriptInterpreter.intStack[intStackPtr];
													int end = ScriptInterpreter.intStack[intStackPtr + 1];
													// Pushes text.substring(start, end); start is pushed
													// before end, and bounds outside the string fail the
													// run.
													ScriptInterpreter.stringStack[stringStackPtr++] = text.substring(start, end);
													continue;
												}
												if(opcode == 4119) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Removes everything between '<' and '>'
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													StringBuilder builder = new StringBuilder(text.length());
													int inTag = 0;
													// A '<' without a closing '>' drops the rest of the
													// text, and a lone '>' is dropped. Example:
													// "a<b>c>d" gives "acd".
													for(int index = 0; index < text.length(); index++) {
														char current = text.charAt(index);
														if(current == '<') {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															inTag = 1;
														} else if('>' == current) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															inTag = 0;
														} else if(inTag == 0) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															builder.append(current);
														}
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = builder.toString();
													continue;
												}
												if(4120 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													String text = ScriptInterpreter.stringStack[--stringStackPtr];
													int character = ScriptInterpreter.intStack[--intStackPtr];
													// Pushes the index of the first occurrence of the
													// char code, or -1 when it is absent.
													ScriptInterpreter.intStack[intStackPtr++] = text.indexOf(character);
													continue;
												}
												break;
											}
											// Opcodes 4200 to 4207 read item definitions through
											// ItemDefinition.get.
											if(opcode < 4300) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												if(4200 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int itemId = ScriptInterpreter.intStack[--intStackPtr];
													ScriptInterpreter.stringStack[stringStackPtr++] = ItemDefinition.get(itemId, -1740998916).name;
													continue;
												}
												if(opcode == 4201) {
													if(guard <= -978368887) {
														return;
													}
													intStackPtr -= 2;
													int itemId = ScriptInterpreter.intStack[intStackPtr];
													int actionIndex = ScriptInterpreter.intStack[1 + intStackPtr];
													ItemDefinition item = ItemDefinition.get(itemId, -2135934767);
													// Action numbers 1 to 5 read groundActions[0] to
													// [4]; outside that range or for a null entry "" is
													// pushed. Opcode 4202 applies the same rule to
													// inventoryActions.
													if(actionIndex >= 1) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(actionIndex <= 5) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															if(item.groundActions[actionIndex - 1] != null) {
																ScriptInterpreter.stringStack[stringStackPtr++] = item.groundActions[actionIndex - 1];
																continue;
															}
														}
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(opcode == 4202) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													intStackPtr -= 2;
													int itemId = ScriptInterpreter.intStack[intStackPtr];
													int actionIndex = ScriptInterpreter.intStack[intStackPtr + 1];
													ItemDefinition item = ItemDefinition.get(itemId, -1919258454);
													if(actionIndex >= 1) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(actionIndex <= 5) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															if(item.inventoryActions[actionIndex - 1] != null) {
																if(guard <= -978368887) {
																	throw new IllegalStateException();
																}
																ScriptInterpreter.stringStack[stringStackPtr++] = item.inventoryActions[actionIndex - 1];
																continue;
															}
														}
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = "";
													continue;
												}
												if(opcode == 4203) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int itemId = ScriptInterpreter.intStack[--intStackPtr];
													// Pushes the item's price scaled by its constant.
													ScriptInterpreter.intStack[intStackPtr++] = ItemDefinition.get(itemId, -1936820368).price * -2052524371;
													continue;
												}
												if(4204 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int itemId = ScriptInterpreter.intStack[--intStackPtr];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													// Pushes 1 when the stackable field, scaled by its
													// constant, is 1, and 0 otherwise.
													if(ItemDefinition.get(itemId, -1972026995).stackable * 28852093 == 1) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												if(opcode == 4205) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int itemId = ScriptInterpreter.intStack[--intStackPtr];
													ItemDefinition item = ItemDefinition.get(itemId, -2120976641);
													// Opcode 4205 turns an item into its other form: an
													// item with noteTemplate -1 and a noteId of 0 or
													// more gives that noteId, anything else gives the id
													// back. Opcode 4206 does the same for items whose
													// noteTemplate is 0 or more.
													if(-1 == -1749430163 * item.noteTemplate) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(item.noteId * 115234375 >= 0) {
															if(guard <= -978368887) {
																return;
															}
															ScriptInterpreter.intStack[intStackPtr++] = 115234375 * item.noteId;
															continue;
														}
													}
													ScriptInterpreter.intStack[intStackPtr++] = itemId;
													continue;
												}
												if(4206 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int itemId = ScriptInterpreter.intStack[--intStackPtr];
													ItemDefinition item = ItemDefinition.get(itemId, -1832119815);
													if(-1749430163 * item.noteTemplate >= 0) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(115234375 * item.noteId >= 0) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															ScriptInterpreter.intStack[intStackPtr++] = item.noteId * 115234375;
															continue;
														}
													}
													ScriptInterpreter.intStack[intStackPtr++] = itemId;
													continue;
												}
												if(opcode == 4207) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int itemId = ScriptInterpreter.intStack[--intStackPtr];
													int[] intStack = ScriptInterpreter.intStack;
													int target = intStackPtr++;
													int flag;
													if(ItemDefinition.get(itemId, -2058006905).members) {
														if(guard <= -978368887) {
															return;
														}
														flag = 1;
													} else {
														flag = 0;
													}
													intStack[target] = flag;
													continue;
												}
												break;
											}
											// Opcodes 5000 to 5017 handle chat modes and messages.
											if(opcode < 5100) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												if(opcode == 5000) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = 1479918351 * client.publicChatMode;
													continue;
												}
												if(opcode == 5001) {
													if(guard <= -978368887) {
														return;
													}
													intStackPtr -= 3;
													// An unknown private mode id falls back to
													// Phase.NONE before the packet is
													// written.
													client.publicChatMode = ScriptInterpreter.intStack[intStackPtr] * -776025105;
													TextUtils.privateChatMode = ConfigLookup.findDefinition(ScriptInterpreter.intStack[1 + intStackPtr], (byte) 37);
													if(TextUtils.privateChatMode == null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														TextUtils.privateChatMode = Phase.NONE;
													}
													// The three modes go out in packet 119 as one byte
													// each, read back from the stored values so the
													// packet matches client state.
													client.tradeMode = -2111901779 * ScriptInterpreter.intStack[2 + intStackPtr];
													client.outBuffer.writeOpcode(119, (byte) 0);
													client.outBuffer.writeByte(1479918351 * client.publicChatMode, (byte) -100);
													client.outBuffer.writeByte(-1291259125 * TextUtils.privateChatMode.code, (byte) -46);
													client.outBuffer.writeByte(-673166299 * client.tradeMode, (byte) 41);
													continue;
												}
												if(5002 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String name = ScriptInterpreter.stringStack[--stringStackPtr];
													intStackPtr -= 2;
													int reason = ScriptInterpreter.intStack[intStackPtr];
													int mute = ScriptInterpreter.intStack[1 + intStackPtr];
													// Packet 13's size byte counts the name plus one and
													// two more bytes for the reason and mute values; the
													// reason is sent reduced by 1.
													client.outBuffer.writeOpcode(13, (byte) 0);
													client.outBuffer.writeByte(name.length() + 1 + 2, (byte) 15);
													client.outBuffer.writeCString(name, (byte) 9);
													client.outBuffer.writeByte(reason - 1, (byte) 45);
													client.outBuffer.writeByte(mute, (byte) -22);
													continue;
												}
												if(opcode == 5003) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int index = ScriptInterpreter.intStack[--intStackPtr];
													String message = null;
													// Messages are read only for indices below 100; a
													// null or missing entry gives "", and 5004 gives
													// type -1 in the same cases. A negative index is not
													// range-checked and fails the run.
													if(index < 100) {
														if(guard <= -978368887) {
															return;
														}
														message = client.chatMessages[index];
													}
													if(message == null) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														message = "";
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = message;
													continue;
												}
												if(5004 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													int index = ScriptInterpreter.intStack[--intStackPtr];
													int type = -1;
													if(index < 100) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(null != client.chatMessages[index]) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															type = client.chatTypes[index];
														}
													}
													ScriptInterpreter.intStack[intStackPtr++] = type;
													continue;
												}
												if(5005 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													// Pushes -1 while no private chat mode is set.
													if(null == TextUtils.privateChatMode) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ScriptInterpreter.intStack[intStackPtr++] = -1;
														continue;
													}
													ScriptInterpreter.intStack[intStackPtr++] = TextUtils.privateChatMode.code * -1291259125;
													continue;
												}
												if(opcode == 5008) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													String message = ScriptInterpreter.stringStack[--stringStackPtr];
													// Opcode 5008 sends a public chat line. Lines
													// starting "::" go to ClientCommands.handleCommand
													// and are not sent.
													if(message.startsWith("::")) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														ClientCommands.handleCommand(message, -134273463);
														continue;
													}
													String lowered = message.toLowerCase();
													int colourEffect = 0;
													// A leading colour prefix sets colourEffect 0 to 11
													// and is cut off. Matching uses the lowercased copy
													// but the cut is made on the original, so the
													// message keeps its case. The translated prefixes
													// are tried only when the client language is not 0
													// and no plain prefix matched.
													if(lowered.startsWith(Strings.colourYellow)) {
														if(guard <= -978368887) {
															return;
														}
														colourEffect = 0;
														message = message.substring(Strings.colourYellow.length());
													} else if(lowered.startsWith(Strings.colourRed)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														colourEffect = 1;
														message = message.substring(Strings.colourRed.length());
													} else if(lowered.startsWith(Strings.colourGreen)) {
														if(guard <= -978368887) {
															return;
														}
														colourEffect = 2;
														message = message.substring(Strings.colourGreen.length());
													} else if(lowered.startsWith(Strings.colourCyan)) {
														colourEffect = 3;
														message = message.substring(Strings.colourCyan.length());
													} else if(lowered.startsWith(Strings.colourPurple)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														colourEffect = 4;
														message = message.substring(Strings.colourPurple.length());
													} else if(lowered.startsWith(Strings.colourWhite)) {
														if(guard <= -978368887) {
															return;
														}
														colourEffect = 5;
														message = message.substring(Strings.colourWhite.length());
													} else if(lowered.startsWith(Strings.colourFlash1)) {
														if(guard <= -978368887) {
															return;
														}
														colourEffect = 6;
														message = message.substring(Strings.colourFlash1.length());
													} else if(lowered.startsWith(Strings.colourFlash2)) {
														if(guard <= -978368887) {
															return;
														}
														colourEffect = 7;
														message = message.substring(Strings.colourFlash2.length());
													} else if(lowered.startsWith(Strings.colourFlash3)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														colourEffect = 8;
														message = message.substring(Strings.colourFlash3.length());
													} else if(lowered.startsWith(Strings.colourGlow1)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														colourEffect = 9;
														message = message.substring(Strings.colourGlow1.length());
													} else if(lowered.startsWith(Strings.colourGlow2)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														colourEffect = 10;
														message = message.substring(Strings.colourGlow2.length());
													} else if(lowered.startsWith(Strings.colourGlow3)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														colourEffect = 11;
														message = message.substring(Strings.colourGlow3.length());
													} else if(0 != client.language * -515771763) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(lowered.startsWith(Strings.colourYellowTranslated)) {
															colourEffect = 0;
															message = message.substring(Strings.colourYellowTranslated.length());
														} else if(lowered.startsWith(Strings.colourRedTranslated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 1;
															message = message.substring(Strings.colourRedTranslated.length());
														} else if(lowered.startsWith(Strings.colourGreenTranslated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 2;
															message = message.substring(Strings.colourGreenTranslated.length());
														} else if(lowered.startsWith(Strings.colourCyanTranslated)) {
															colourEffect = 3;
															message = message.substring(Strings.colourCyanTranslated.length());
														} else if(lowered.startsWith(Strings.colourPurpleTranslated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 4;
															message = message.substring(Strings.colourPurpleTranslated.length());
														} else if(lowered.startsWith(Strings.colourWhiteTranslated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 5;
															message = message.substring(Strings.colourWhiteTranslated.length());
														} else if(lowered.startsWith(Strings.colourFlash1Translated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 6;
															message = message.substring(Strings.colourFlash1Translated.length());
														} else if(lowered.startsWith(Strings.colourFlash2Translated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 7;
															message = message.substring(Strings.colourFlash2Translated.length());
														} else if(lowered.startsWith(Strings.colourFlash3Translated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 8;
															message = message.substring(Strings.colourFlash3Translated.length());
														} else if(lowered.startsWith(Strings.colourGlow1Translated)) {
															if(guard <= -978368887) {
																return;
															}
															colourEffect = 9;
															message = message.substring(Strings.colourGlow1Translated.length());
														} else if(lowered.startsWith(Strings.colourGlow2Translated)) {
															if(guard <= -978368887) {
																return;
															}
															colourEffect = 10;
															message = message.substring(Strings.colourGlow2Translated.length());
														} else if(lowered.startsWith(Strings.colourGlow3Translated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															colourEffect = 11;
															message = message.substring(Strings.colourGlow3Translated.length());
														}
													}
													// A motion prefix then sets motionEffect 1 to 5 the
													// same way, checked on the text left after the
													// colour prefix; 0 means none matched.
													String loweredRest = message.toLowerCase();
													int motionEffect = 0;
													if(loweredRest.startsWith(Strings.effectWave)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														motionEffect = 1;
														message = message.substring(Strings.effectWave.length());
													} else if(loweredRest.startsWith(Strings.effectWave2)) {
														motionEffect = 2;
														message = message.substring(Strings.effectWave2.length());
													} else if(loweredRest.startsWith(Strings.effectShake)) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														motionEffect = 3;
														message = message.substring(Strings.effectShake.length());
													} else if(loweredRest.startsWith(Strings.effectScroll)) {
														if(guard <= -978368887) {
															return;
														}
														motionEffect = 4;
														message = message.substring(Strings.effectScroll.length());
													} else if(loweredRest.startsWith(Strings.effectSlide)) {
														if(guard <= -978368887) {
															return;
														}
														motionEffect = 5;
														message = message.substring(Strings.effectSlide.length());
													} else if(0 != -515771763 * client.language) {
														if(guard <= -978368887) {
															return;
														}
														if(loweredRest.startsWith(Strings.effectWaveTranslated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															motionEffect = 1;
															message = message.substring(Strings.effectWaveTranslated.length());
														} else if(loweredRest.startsWith(Strings.effectWave2Translated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															motionEffect = 2;
															message = message.substring(Strings.effectWave2Translated.length());
														} else if(loweredRest.startsWith(Strings.effectShakeTranslated)) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															motionEffect = 3;
															message = message.substring(Strings.effectShakeTranslated.length());
														} else if(loweredRest.startsWith(Strings.effectScrollTranslated)) {
															if(guard <= -978368887) {
																return;
															}
															motionEffect = 4;
															message = message.substring(Strings.effectScrollTranslated.length());
														} else if(loweredRest.startsWith(Strings.effectSlideTranslated)) {
															if(guard <= -978368887) {
																return;
															}
															motionEffect = 5;
															message = message.substring(Strings.effectSlideTranslated.length());
														}
													}
													// The size byte is written as 0 first and filled in
													// once the body length is known. packetStart is
													// taken after it, so the size counts the two effect
													// bytes, the length smart and the compressed text.
													client.outBuffer.writeOpcode(228, (byte) 0);
													client.outBuffer.writeByte(0, (byte) -124);
													int packetStart = 163998749 * client.outBuffer.position;
													client.outBuffer.writeByte(colourEffect, (byte) -31);
													client.outBuffer.writeByte(motionEffect, (byte) -94);
													PacketBuffer buffer = client.outBuffer;
													int textStart = 163998749 * buffer.position;
													// The text is encoded with EventPump.encodeCp1252,
													// its byte count written as a smart, and the bytes
													// compressed by StringCodec.source straight into the
													// buffer; position then moves past what was written.
													byte[] encoded = EventPump.encodeCp1252(message, (byte) 11);
													buffer.writeSmart(encoded.length, -1708916533);
													buffer.position += StringCodec.source.compress(encoded, 0, encoded.length, buffer.data, 163998749 * buffer.position, -201810349)
															* -367282635;
													client.outBuffer.writeByteAt(client.outBuffer.position * 163998749 - packetStart, 1543913356);
													continue;
												}
												if(5009 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													stringStackPtr -= 2;
													String recipient = ScriptInterpreter.stringStack[stringStackPtr];
													String message = ScriptInterpreter.stringStack[stringStackPtr + 1];
													// Opcode 5009 sends a private message to the first
													// popped name. It uses a two-byte size placeholder
													// filled the same way, covering the recipient name
													// and the compressed text.
													client.outBuffer.writeOpcode(10, (byte) 0);
													client.outBuffer.writeShort(0, (byte) 84);
													int packetStart = client.outBuffer.position * 163998749;
													client.outBuffer.writeCString(recipient, (byte) 9);
													PacketBuffer buffer = client.outBuffer;
													int textStart = 163998749 * buffer.position;
													byte[] encoded = EventPump.encodeCp1252(message, (byte) 11);
													buffer.writeSmart(encoded.length, 2014172163);
													buffer.position += StringCodec.source.compress(encoded, 0, encoded.length, buffer.data, buffer.position * 163998749,
															-1690088532) * -367282635;
													client.outBuffer.writeShortAt(client.outBuffer.position * 163998749 - packetStart, 1006890894);
													continue;
												}
												if(5010 == opcode) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													// Opcodes 5010 and 5011 read the sender and the
													// chatColors entry of a stored message, with the
													// same below-100 and null-to-"" rules as 5003.
													int index = ScriptInterpreter.intStack[--intStackPtr];
													String sender = null;
													if(index < 100) {
														sender = client.chatSenders[index];
													}
													if(null == sender) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														sender = "";
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = sender;
													continue;
												}
												if(5011 == opcode) {
													int index = ScriptInterpreter.intStack[--intStackPtr];
													String clanName = null;
													if(index < 100) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														clanName = client.chatColors[index];
													}
													if(null == clanName) {
														clanName = "";
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = clanName;
													continue;
												}
												if(opcode == 5015) {
													String playerName;
													// A missing local player or player name gives "".
													if(null != Game.fileStore) {
														if(guard <= -978368887) {
															throw new IllegalStateException();
														}
														if(Game.fileStore.name != null) {
															if(guard <= -978368887) {
																throw new IllegalStateException();
															}
															playerName = Game.fileStore.name;
														} else {
															playerName = "";
														}
													} else {
														playerName = "";
													}
													ScriptInterpreter.stringStack[stringStackPtr++] = playerName;
													continue;
												}
												if(opcode == 5016) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													ScriptInterpreter.intStack[intStackPtr++] = -673166299 * client.tradeMode;
													continue;
												}
												if(5017 == opcode) {
													if(guard <= -978368887) {
														return;
													}
													ScriptInterpreter.intStack[intStackPtr++] = -676340747 * client.chatMessageCount;
													continue;
												}
											}
											break;
										}
										// This handler sets up widget listeners for opcodes 1400
										// to 1424 and, after subtracting 1000, 2400 to 2424. The
										// 2400 forms pop their widget id first, so scripts push it
										// last.
										SceneObjectDef widget;
										if(opcode >= 2000) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											opcode -= 1000;
											widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
										} else {
											SceneObjectDef selected;
											if(isLocalWidget) {
												if(guard <= -978368887) {
													return;
												}
												selected = ScriptInterpreter.activeWidget;
											} else {
												selected = SceneLoader2.sharedCache;
											}
											widget = selected;
										}
										// A trailing 'Y' in the signature means a list of trigger ids follows the arguments
										String signature = ScriptInterpreter.stringStack[--stringStackPtr];
										int[] triggers = null;
										if(signature.length() > 0 && signature.charAt(signature.length() - 1) == 'Y') {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											// The trigger count is on top of the int stack with
											// the ids under it; filling the array from the end
											// keeps them in push order. A count of 0 or less
											// leaves triggers null.
											int triggerCount = ScriptInterpreter.intStack[--intStackPtr];
											if(triggerCount > 0) {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												triggers = new int[triggerCount];
												while(triggerCount-- > 0) {
													if(guard <= -978368887) {
														throw new IllegalStateException();
													}
													triggers[triggerCount] = ScriptInterpreter.intStack[--intStackPtr];
												}
											}
											signature = signature.substring(0, signature.length() - 1);
										}
										// Arguments are popped from the last one back, so
										// listenerArgs[1] onward follow the signature's order; 's'
										// takes a string and any other letter an int. Example:
										// signature "is" with stacks ending 7 and "x" gives
										// {scriptId, 7, "x"}.
										Object[] listenerArgs = new Object[signature.length() + 1];
										for(int index = listenerArgs.length - 1; index >= 1; index--) {
											if(guard <= -978368887) {
												return;
											}
											if(signature.charAt(index - 1) == 's') {
												if(guard <= -978368887) {
													throw new IllegalStateException();
												}
												listenerArgs[index] = ScriptInterpreter.stringStack[--stringStackPtr];
											} else {
												listenerArgs[index] = new Integer(ScriptInterpreter.intStack[--intStackPtr]);
											}
										}
										// The script id was pushed first, under all arguments. An
										// id of -1 stores null, which removes the listener.
										int scriptId = ScriptInterpreter.intStack[--intStackPtr];
										if(scriptId != -1) {
											listenerArgs[0] = new Integer(scriptId);
										} else {
											listenerArgs = null;
										}
										// Each opcode stores the array in its own listener field;
										// 1407, 1414 and 1415 also store the trigger ids.
										// paramsLoaded is set afterwards for every opcode that
										// reaches this code.
										if(1400 == opcode) {
											widget.paramsN = listenerArgs;
										}
										if(1401 == opcode) {
											widget.paramsS = listenerArgs;
										}
										if(opcode == 1402) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsO = listenerArgs;
										}
										if(1403 == opcode) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsC = listenerArgs;
										}
										if(opcode == 1404) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsI = listenerArgs;
										}
										if(opcode == 1405) {
											if(guard <= -978368887) {
												return;
											}
											widget.paramsB = listenerArgs;
										}
										if(opcode == 1406) {
											if(guard <= -978368887) {
												return;
											}
											widget.paramsJ = listenerArgs;
										}
										if(1407 == opcode) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsT = listenerArgs;
											widget.vertexCz = triggers;
										}
										if(opcode == 1408) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsV = listenerArgs;
										}
										if(opcode == 1409) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsX = listenerArgs;
										}
										if(1410 == opcode) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.extraParamsU = listenerArgs;
										}
										if(1411 == opcode) {
											widget.paramsK = listenerArgs;
										}
										if(opcode == 1412) {
											if(guard <= -978368887) {
												return;
											}
											widget.paramsM = listenerArgs;
										}
										if(opcode == 1414) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsG = listenerArgs;
											widget.colorsCh = triggers;
										}
										if(1415 == opcode) {
											if(guard <= -978368887) {
												return;
											}
											widget.paramsD = listenerArgs;
											widget.colorsCf = triggers;
										}
										if(opcode == 1416) {
											if(guard <= -978368887) {
												return;
											}
											widget.paramsP = listenerArgs;
										}
										if(opcode == 1417) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsW = listenerArgs;
										}
										if(opcode == 1418) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsY = listenerArgs;
										}
										if(opcode == 1419) {
											if(guard <= -978368887) {
												return;
											}
											widget.paramsE = listenerArgs;
										}
										if(opcode == 1420) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsL = listenerArgs;
										}
										if(1421 == opcode) {
											if(guard <= -978368887) {
												return;
											}
											widget.paramsCa = listenerArgs;
										}
										if(1422 == opcode) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsDk = listenerArgs;
										}
										if(1423 == opcode) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											widget.paramsDb = listenerArgs;
										}
										if(1424 == opcode) {
											widget.paramsDx = listenerArgs;
										}
										widget.paramsLoaded = true;
										continue;
									}
									// Handles 1300 to 1307 and their 2300 forms on the selected or
									// popped widget.
									SceneObjectDef widget;
									if(opcode >= 2000) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										opcode -= 1000;
										widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
									} else {
										SceneObjectDef selected;
										if(isLocalWidget) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											selected = ScriptInterpreter.activeWidget;
										} else {
											selected = SceneLoader2.sharedCache;
										}
										widget = selected;
									}
									if(opcode == 1300) {
										if(guard <= -978368887) {
											return;
										}
										// The action number is 1-based and must be 1 to 10. The
										// text is popped in every case, and outside that range it
										// is dropped with nothing changed.
										int actionIndex = ScriptInterpreter.intStack[--intStackPtr] - 1;
										if(actionIndex >= 0) {
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
											if(actionIndex <= 9) {
												widget.setAction(actionIndex, ScriptInterpreter.stringStack[--stringStackPtr], (byte) -27);
												continue;
											}
											if(guard <= -978368887) {
												throw new IllegalStateException();
											}
										}
										stringStackPtr--;
										continue;
									}
									if(1301 == opcode) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										intStackPtr -= 2;
										// Sets parentDef to what GameUtils.getSubDefinition finds
										// for the two popped ids, which may be null.
										widget.parentDef = GameUtils.getSubDefinition(ScriptInterpreter.intStack[intStackPtr], ScriptInterpreter.intStack[1 + intStackPtr], -55444682);
										continue;
									}
									if(opcode == 1302) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										SceneObjectDef target = widget;
										boolean enabled;
										if(ScriptInterpreter.intStack[--intStackPtr] == 1) {
											if(guard <= -978368887) {
												return;
											}
											enabled = true;
										} else {
											enabled = false;
										}
										target.solidBf = enabled;
										continue;
									}
									if(1303 == opcode) {
										widget.sizeBk = ScriptInterpreter.intStack[--intStackPtr] * 1236221311;
										continue;
									}
									if(1304 == opcode) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										widget.flagByte = ScriptInterpreter.intStack[--intStackPtr] * 719859213;
										continue;
									}
									if(1305 == opcode) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										widget.textBa = ScriptInterpreter.stringStack[--stringStackPtr];
										continue;
									}
									if(1306 == opcode) {
										widget.nameBq = ScriptInterpreter.stringStack[--stringStackPtr];
										continue;
									}
									if(1307 == opcode) {
										if(guard <= -978368887) {
											return;
										}
										// Clears every action string at once.
										widget.actions = null;
										continue;
									}
									break;
								}
								// Handles 1200 to 1202 and their 2200 forms. This group marks the
								// widget dirty before checking the opcode, so an unknown opcode in
								// the range still marks it before the run fails.
								SceneObjectDef widget;
								if(opcode >= 2000) {
									opcode -= 1000;
									widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
								} else {
									SceneObjectDef selected;
									if(isLocalWidget) {
										if(guard <= -978368887) {
											return;
										}
										selected = ScriptInterpreter.activeWidget;
									} else {
										selected = SceneLoader2.sharedCache;
									}
									widget = selected;
								}
								Bzip2State.markDirty(widget, (byte) 0);
								// Opcode 1200 shows an item: the widget keeps the item id and
								// amount and copies the item's rotations, offsets and zoom. When
								// the widget's height is positive, the zoom is rescaled by that
								// height.
								if(opcode == 1200) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									intStackPtr -= 2;
									int itemId = ScriptInterpreter.intStack[intStackPtr];
									int amount = ScriptInterpreter.intStack[1 + intStackPtr];
									widget.scaleD = itemId * -645782191;
									widget.indexDf = -734194085 * amount;
									ItemDefinition item = ItemDefinition.get(itemId, -1751386748);
									widget.offsetAJ = item.rotationX * 96439051;
									widget.offsetBb = -1340839679 * item.rotationY;
									widget.flagsBz = 1051121825 * item.rotationZ;
									widget.offsetAA = -475541593 * item.offsetX;
									widget.offsetAH = 1350999875 * item.offsetY;
									widget.offsetBL = item.zoom * -1522563043;
									if(848073373 * widget.height > 0) {
										if(guard <= -978368887) {
											throw new IllegalStateException();
										}
										widget.offsetBL = 10929056 * widget.offsetBL / (widget.height * 848073373) * -962511819;
									}
									continue;
								}
								if(1201 == opcode) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									// Opcodes 1201 and 1202 set animIdAx to fixed values and
									// mapIconAF to the popped id or, for 1202, to the id computed
									// from the local player's composition.
									widget.animIdAx = -2091127282;
									widget.mapIconAF = ScriptInterpreter.intStack[--intStackPtr] * -364880901;
									continue;
								}
								if(1202 == opcode) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									widget.animIdAx = -989207275;
									widget.mapIconAF = Game.fileStore.composition.computeId(-1792175176) * -364880901;
									continue;
								}
								break;
							}
							// Handles 1100 to 1120 and their 2100 forms; each change marks the
							// widget dirty.
							SceneObjectDef widget;
							if(opcode >= 2000) {
								if(guard <= -978368887) {
									return;
								}
								opcode -= 1000;
								widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
							} else {
								SceneObjectDef selected;
								if(isLocalWidget) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									selected = ScriptInterpreter.activeWidget;
								} else {
									selected = SceneLoader2.sharedCache;
								}
								widget = selected;
							}
							// Opcode 1100 sets indexD and spanZ, clamped to [0, animFrame - height]
							// and [0, animDelay - depth]. The upper clamp runs first, so a
							// negative limit ends at 0. Example: with animFrame 300 and height 100,
							// a request of 250 gives 200 and -5 gives 0.
							if(1100 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								intStackPtr -= 2;
								widget.indexD = -318051747 * ScriptInterpreter.intStack[intStackPtr];
								if(widget.indexD * -1343538699 > widget.animFrame * 2058810955 - 848073373 * widget.height) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									widget.indexD = widget.animFrame * -544864449 - widget.height * -298400503;
								}
								if(widget.indexD * -1343538699 < 0) {
									if(guard <= -978368887) {
										return;
									}
									widget.indexD = 0;
								}
								widget.spanZ = ScriptInterpreter.intStack[1 + intStackPtr] * 1880754315;
								if(widget.spanZ * -717742301 > -1035470437 * widget.animDelay - -990337375 * widget.depth) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									widget.spanZ = widget.animDelay * -425763031 - widget.depth * 345080171;
								}
								if(widget.spanZ * -717742301 < 0) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									widget.spanZ = 0;
								}
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(opcode == 1101) {
								// Opcodes 1101 to 1108 store one popped value each and mark the
								// widget dirty.
								widget.sizeMode = ScriptInterpreter.intStack[--intStackPtr] * 879944845;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(opcode == 1102) {
								if(guard <= -978368887) {
									return;
								}
								SceneObjectDef target = widget;
								boolean enabled;
								if(ScriptInterpreter.intStack[--intStackPtr] == 1) {
									if(guard <= -978368887) {
										return;
									}
									enabled = true;
								} else {
									enabled = false;
								}
								target.castShadow = enabled;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(opcode == 1103) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widget.opacity = ScriptInterpreter.intStack[--intStackPtr] * -1858611445;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1104 == opcode) {
								widget.ambientLevel = ScriptInterpreter.intStack[--intStackPtr] * -206372481;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1105 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widget.modelIdAp = ScriptInterpreter.intStack[--intStackPtr] * -278529419;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1106 == opcode) {
								if(guard <= -978368887) {
									return;
								}
								widget.lightingAZ = ScriptInterpreter.intStack[--intStackPtr] * 1743946773;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1107 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								// Only the value 1 counts as true, here and in the other flag
								// setters.
								widget.hasExtra = ScriptInterpreter.intStack[--intStackPtr] == 1;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1108 == opcode) {
								if(guard <= -978368887) {
									return;
								}
								widget.animIdAx = 1101920007;
								widget.mapIconAF = ScriptInterpreter.intStack[--intStackPtr] * -364880901;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1109 == opcode) {
								// Opcode 1109 pops six values in push order into offsetAA,
								// offsetAH, offsetAJ, offsetBb, flagsBz and offsetBL, the same
								// fields opcode 1200 fills from an item.
								intStackPtr -= 6;
								widget.offsetAA = ScriptInterpreter.intStack[intStackPtr] * -383790849;
								widget.offsetAH = ScriptInterpreter.intStack[1 + intStackPtr] * -786181449;
								widget.offsetAJ = ScriptInterpreter.intStack[2 + intStackPtr] * 787371525;
								widget.offsetBb = ScriptInterpreter.intStack[intStackPtr + 3] * -618980599;
								widget.flagsBz = -1721079385 * ScriptInterpreter.intStack[intStackPtr + 4];
								widget.offsetBL = -962511819 * ScriptInterpreter.intStack[5 + intStackPtr];
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1110 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								int animationId = ScriptInterpreter.intStack[--intStackPtr];
								// The id and the indexDw and paramsDh counters are reset only when
								// the id changes, so repeating the same id keeps the current
								// counters.
								if(2057877731 * widget.scaleAU != animationId) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									widget.scaleAU = 1879461067 * animationId;
									widget.indexDw = 0;
									widget.paramsDh = 0;
									Bzip2State.markDirty(widget, (byte) 0);
								}
								continue;
							}
							if(opcode == 1111) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								SceneObjectDef target = widget;
								boolean enabled;
								if(ScriptInterpreter.intStack[--intStackPtr] == 1) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									enabled = true;
								} else {
									enabled = false;
								}
								target.ignoreBi = enabled;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1112 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								String text = ScriptInterpreter.stringStack[--stringStackPtr];
								// The widget is marked dirty only when the text differs.
								if(!text.equals(widget.textBv)) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									widget.textBv = text;
									Bzip2State.markDirty(widget, (byte) 0);
								}
								continue;
							}
							if(1113 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widget.mapIconBd = ScriptInterpreter.intStack[--intStackPtr] * -1309508681;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(opcode == 1114) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								intStackPtr -= 3;
								// Opcode 1114 pops three values in push order into clipBu,
								// offsetBj and lightBe.
								widget.clipBu = -1290919485 * ScriptInterpreter.intStack[intStackPtr];
								widget.offsetBj = 1112401027 * ScriptInterpreter.intStack[intStackPtr + 1];
								widget.lightBe = ScriptInterpreter.intStack[2 + intStackPtr] * -505693543;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(opcode == 1115) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								SceneObjectDef target = widget;
								boolean enabled;
								if(ScriptInterpreter.intStack[--intStackPtr] == 1) {
									if(guard <= -978368887) {
										return;
									}
									enabled = true;
								} else {
									enabled = false;
								}
								target.interactiveBh = enabled;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1116 == opcode) {
								if(guard <= -978368887) {
									return;
								}
								widget.modelVariant = ScriptInterpreter.intStack[--intStackPtr] * 560115957;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(opcode == 1117) {
								widget.lightAw = ScriptInterpreter.intStack[--intStackPtr] * 982859681;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1118 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								SceneObjectDef target = widget;
								boolean enabled;
								if(ScriptInterpreter.intStack[--intStackPtr] == 1) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									enabled = true;
								} else {
									enabled = false;
								}
								target.lightBright = enabled;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(1119 == opcode) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								SceneObjectDef target = widget;
								boolean enabled;
								if(ScriptInterpreter.intStack[--intStackPtr] == 1) {
									if(guard <= -978368887) {
										throw new IllegalStateException();
									}
									enabled = true;
								} else {
									enabled = false;
								}
								target.shadowAq = enabled;
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							if(opcode == 1120) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								intStackPtr -= 2;
								// animFrame and animDelay are the limits opcode 1100 clamps indexD
								// and spanZ against; changing them here does not clamp the current
								// values again.
								widget.animFrame = ScriptInterpreter.intStack[intStackPtr] * 891790179;
								widget.animDelay = 641975443 * ScriptInterpreter.intStack[intStackPtr + 1];
								Bzip2State.markDirty(widget, (byte) 0);
								continue;
							}
							break;
						}
						// Handles 1000, 1001 and 1003 and their 2000 forms.
						SceneObjectDef widget;
						if(opcode >= 2000) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							opcode -= 1000;
							widget = SceneObjectDef.getDefinition(ScriptInterpreter.intStack[--intStackPtr]);
						} else {
							SceneObjectDef selected;
							if(isLocalWidget) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								selected = ScriptInterpreter.activeWidget;
							} else {
								selected = SceneLoader2.sharedCache;
							}
							widget = selected;
						}
						if(opcode == 1000) {
							if(guard <= -978368887) {
								throw new IllegalStateException();
							}
							intStackPtr -= 2;
							// Opcode 1000 pops x then y, and 1001 pops height then depth; each
							// marks the widget dirty.
							widget.originX = ScriptInterpreter.intStack[intStackPtr] * -1896159213;
							widget.originY = 1319328223 * ScriptInterpreter.intStack[1 + intStackPtr];
							Bzip2State.markDirty(widget, (byte) 0);
							continue;
						}
						if(opcode == 1001) {
							intStackPtr -= 2;
							widget.height = -619805771 * ScriptInterpreter.intStack[intStackPtr];
							widget.depth = -2008760991 * ScriptInterpreter.intStack[intStackPtr + 1];
							Bzip2State.markDirty(widget, (byte) 0);
							continue;
						}
						if(1003 == opcode) {
							if(guard <= -978368887) {
								return;
							}
							// The solid flag and the dirty mark change only when the popped value
							// differs from the current flag.
							boolean solid = ScriptInterpreter.intStack[--intStackPtr] == 1;
							if(solid != widget.solid) {
								if(guard <= -978368887) {
									throw new IllegalStateException();
								}
								widget.solid = solid;
								Bzip2State.markDirty(widget, (byte) 0);
							}
							continue;
						}
					}
					// Reached when an opcode matched no handler. The break leaves the main loop
					// and the exception after it fails the run, so unknown opcodes are reported
					// rather than skipped.
					break;
				}
				throw new IllegalStateException();
			} catch (Exception failure) {
				// Every failure inside the run ends here, including the step limit and unknown
				// opcodes. The trace lists the running script's key, then the keys of saved caller
				// frames from the most recent down, then the last opcode. Example: a failure at
				// opcode 4003 in script 12 called from script 7 gives "12 7 4003". frameDepth is
				// left as it is; the next run resets it.
				StringBuilder trace = new StringBuilder(30);
				trace.append("").append(scriptDef.key).append(" ");
				for(int frameIndex = 997875987 * ScriptInterpreter.frameDepth - 1; frameIndex >= 0; frameIndex--) {
					if(guard <= -978368887) {
						return;
					}
					trace.append("").append(ScriptInterpreter.frameStack[frameIndex].definition.key).append(" ");
				}
				trace.append("").append(opcode);
				CutsceneRunner.reportError(trace.toString(), failure, (byte) 9);
				return;
			}
		} catch (RuntimeException ex) {
			// RuntimeExceptions outside the inner run, such as a non-Integer args[0], are wrapped
			// through ResourceIndex.wrapException with a method label and thrown.
			throw ResourceIndex.wrapException(ex, "g.x(" + ')');
		}
	}
	
	/**
	 * Sets widgetRectDirty for every stored widget rectangle that overlaps the area x..x+width by
	 * y..y+height. The tests are strict, so rectangles that only touch an edge are left alone.
	 * Example: a rectangle at x 10 with width 20 ends before x 30 and is not marked for an area
	 * starting at 30. When guard is 0 the method returns or throws instead of marking.
	 */
	static final void markIntersections(int x, int y, int width, int height, byte guard) {
        try {
            for (int index = 0; index < client.widgetRectCount * 1557552653; ++index) {
                if (guard == 0) {
                    return;
                }
                if (client.widgetRectX[index] + client.widgetRectWidths[index] > x) {
                    if (guard == 0) {
                        return;
                    }
                    if (client.widgetRectX[index] < x + width) {
                        if (guard == 0) {
                            throw new IllegalStateException();
                        }
                        if (client.widgetRectHeights[index] + client.widgetRectY[index] > y) {
                            if (guard == 0) {
                                throw new IllegalStateException();
                            }
                            if (client.widgetRectY[index] < y + height) {
                                if (guard == 0) {
                                    throw new IllegalStateException();
                                }
                                client.widgetRectDirty[index] = true;
                            }
                        }
                    }
                }
            }
        }
        catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "g.bg(" + ')');
        }
    }
}
