/**
 * Hands out byte arrays from three static stacks keyed by the requested size: 100, 5000 and 30000
 * in takeBuffer. When the matching stack is empty, or the size matches none of them, a fresh array
 * of that length is returned instead. Each stack is an array plus a counter kept in scaled form.
 * Popping decrements the counter, reads the slot at the new top and nulls it so the pool drops its
 * reference. Both take methods are static synchronized, so their calls run one at a time on the
 * class lock. The class also holds an interpreter for per-definition integer opcode lists that
 * reads client state, and a lookup that maps a category code to 20 or 12.
 */
public class BufferPool {

    static final int TYPE_MEDIUM = 1;
    static final int TYPE_SMALL = 2;
    /**
     * Stack storage for the 100-byte size, with room for 1000 arrays. The take methods keep every
     * slot at or above the current height null.
     */
    static byte[][] bigPool = new byte[1000][];
    static byte[][] mediumPool = new byte[250][];
    static byte[][] smallPool = new byte[50][];
    static int[] sharedBuf;
    /**
     * Height of mediumPool, kept in scaled form. Every read multiplies it by a constant before
     * comparing or indexing, and every pop subtracts a step instead of 1, so any code that changes
     * it has to use the same scaling.
     */
    static int mediumCount = 0;
    static int smallCount = 0;
    static int bigCount = 0;
    static final int MAX_POOL = 9;
    public static final int MAX_ENTRIES = 159;
    public static final int MAX_CHANNELS = 76;

    // Not meant to be instantiated.
    BufferPool() throws Throwable {
        // Throwing here makes every construction fail, so the class is used only through its
        // static members.
        throw new Error();
    }

    /**
     * Pops a pooled array when type is 100, 5000 or 30000 and that stack is non-empty. Any other
     * type, or an empty stack, gets a fresh zero-filled byte[type], so takeBuffer(64, (byte) 1)
     * returns a new 64-byte array. A zero dummy with one of the three pooled sizes throws
     * IllegalStateException, and a negative type throws NegativeArraySizeException. The catch
     * below wraps both.
     */
    static synchronized byte[] takeBuffer(int type, byte dummy) {
        try {
            if (type == 100) {
                if (dummy == 0) {
                    throw new IllegalStateException();
                }

                // Popping only while the scaled height is positive keeps the computed index from
                // going below zero.
                if (bigCount * -1205548983 > 0) {
                    if (dummy == 0) {
                        throw new IllegalStateException();
                    }

                    // Decrementing before indexing makes the new height point at the top occupied
                    // slot, and that array is returned.
                    byte[] buf = bigPool[(bigCount -= 1710860793) * -1205548983];
                    // Nulling the popped slot drops the pool's reference, so a later pop cannot
                    // hand out the same array while this caller owns it.
                    bigPool[-1205548983 * bigCount] = null;
                    return buf;
                }
            }

            if (type == 5000) {
                if (dummy == 0) {
                    throw new IllegalStateException();
                }

                if (mediumCount * -573415045 > 0) {
                    if (dummy == 0) {
                        throw new IllegalStateException();
                    }

                    byte[] buf = mediumPool[(mediumCount -= 941118899) * -573415045];
                    mediumPool[-573415045 * mediumCount] = null;
                    return buf;
                }
            }

            if (type == 30000) {
                if (dummy == 0) {
                    throw new IllegalStateException();
                }

                // Unlike the other two sizes, the small stack makes no second dummy check before
                // popping.
                if (1159693605 * smallCount > 0) {
                    byte[] buf = smallPool[(smallCount -= 1917783725) * 1159693605];
                    smallPool[smallCount * 1159693605] = null;
                    return buf;
                }
            }

            // Reached for unpooled sizes and for empty stacks. The new array is recorded nowhere,
            // so it belongs wholly to the caller.
            return new byte[type];
        } catch (RuntimeException e) {
            // Any runtime failure, including a negative size, is rethrown through
            // ResourceIndex.wrapException with a fixed tag string.
            throw ResourceIndex.wrapException(e, "da.x(" + ')');
        }
    }


    /**
     * Takes no check argument and does not wrap exceptions. A type of 100 pops from bigPool
     * exactly as takeBuffer does, while the other two branches match the values -1496577215 and
     * -713757621. When no branch pops, the result is new byte[type], so either of those negative
     * values with its stack empty throws NegativeArraySizeException.
     */
    static synchronized byte[] takePooled(int type) {
        if (type == 100 && bigCount * -1205548983 > 0) {
            byte[] buf = bigPool[(bigCount -= 1710860793) * -1205548983];
            bigPool[-1205548983 * bigCount] = null;
            return buf;
        } else if (type == -1496577215 && mediumCount * -573415045 > 0) {
            byte[] buf = mediumPool[(mediumCount -= 1686167447) * 1621114422];
            mediumPool[-1305882367 * mediumCount] = null;
            return buf;
        } else if (type == -713757621 && -874547039 * smallCount > 0) {
            byte[] buf = smallPool[(smallCount -= 1796438208) * 1149575561];
            smallPool[smallCount * 1159693605] = null;
            return buf;
        } else {
            return new byte[type];
        }
    }


    /**
     * Runs the opcode list tileFlags[opsIdx] as a left-to-right calculator. Each opcode either
     * loads an operand from client state or a literal, or sets the operator for the next operand,
     * and opcode 0 returns the total. The method returns -2 when there is no list to run and -1
     * when evaluation fails. There is no operator precedence: each operand is folded into the
     * running result as soon as it is loaded.
     */
    static final int evaluateScriptOps(SceneObjectDef objectDef, int opsIdx, int dummy) {
        try {
            if (objectDef.tileFlags != null) {
                if (dummy <= -888150404) {
                    throw new IllegalStateException();
                }

                // A negative opsIdx passes this test and then fails at the array read below. That
                // failure lands in the inner handler, so the method returns -1 rather than -2.
                if (opsIdx < objectDef.tileFlags.length) {
                    // Every failure inside the loop is caught here and turned into -1. This
                    // includes a missing 0 terminator that runs past the end of the list, an
                    // out-of-range table index, and the IllegalStateException thrown by the dummy
                    // checks.
                    try {
                        int[] virt_ops = objectDef.tileFlags[opsIdx];
                        int result = 0;
                        int opcode_idx = 0;
                        // Holds the operator waiting for the next operand: 0 add, 1 subtract, 2
                        // divide, 3 multiply. It starts at 0, so the first operand is added to the
                        // zero result.
                        int prev_op = 0;

                        while (true) {
                            int op = virt_ops[opcode_idx++];
                            // Both values are reset on every step, so an opcode that loads
                            // nothing, including any value not handled below, feeds 0 through the
                            // pending operator.
                            int operand_i = 0;
                            int cur_op = 0;
                            if (0 == op) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                return result;
                            }

                            if (op == 1) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = client.skillLevels[virt_ops[opcode_idx++]];
                            }

                            if (op == 2) {
                                operand_i = client.skillBaseLevels[virt_ops[opcode_idx++]];
                            }

                            if (3 == op) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = client.skillExperience[virt_ops[opcode_idx++]];
                            }

                            slotSum:
                            if (4 == op) {
                                // The definition id is the first word shifted left 16 plus the
                                // second word, so words 1 and 5 give 65541. The third word is an
                                // item id, where -1 means none.
                                SceneObjectDef def = SceneObjectDef.getDefinition((virt_ops[opcode_idx++] << 16) + virt_ops[opcode_idx++]);
                                int stat_i = virt_ops[opcode_idx++];
                                if (stat_i != -1) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    if (ItemDefinition.get(stat_i, -2106148191).members) {
                                        if (dummy <= -888150404) {
                                            throw new IllegalStateException();
                                        }

                                        // A members item on a non-members world skips the sum,
                                        // leaving the operand at 0.
                                        if (!client.membersWorld) {
                                            break slotSum;
                                        }
                                    }

                                    // Adds swapDu[i] for every slot whose swapDa entry equals the
                                    // item id plus one, so an item present in two slots is counted
                                    // twice.
                                    for (int i = 0; i < def.swapDa.length; ++i) {
                                        if (stat_i + 1 == def.swapDa[i]) {
                                            if (dummy <= -888150404) {
                                                throw new IllegalStateException();
                                            }

                                            operand_i += def.swapDu[i];
                                        }
                                    }
                                }
                            }

                            if (op == 5) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = PackedBits.secondaryTable[virt_ops[opcode_idx++]];
                            }

                            if (6 == op) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                // A base level L reads experienceTable[L - 1]. A base level of 0
                                // indexes -1 and makes the whole evaluation return -1.
                                operand_i = GameMath.experienceTable[client.skillBaseLevels[virt_ops[opcode_idx++]] - 1];
                            }

                            if (op == 7) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                // Integer division truncates: a stored 93750 gives 93750 * 100 /
                                // 46875 = 200, and any value from 0 to 468 gives 0.
                                operand_i = PackedBits.secondaryTable[virt_ops[opcode_idx++]] * 100 / 46875;
                            }

                            if (op == 8) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = Game.fileStore.combatLevel * -755092105;
                            }

                            int i;
                            if (9 == op) {
                                // Sums the base levels of the first 25 skills whose skillEnabled
                                // flag is set.
                                for (i = 0; i < 25; ++i) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    if (GameMath.skillEnabled[i]) {
                                        operand_i += client.skillBaseLevels[i];
                                    }
                                }
                            }

                            slotSearch:
                            if (10 == op) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                // Uses the same id layout as opcode 4, but here a match only has
                                // to exist. The first match sets the operand to 999999999 and
                                // stops the search.
                                SceneObjectDef def = SceneObjectDef.getDefinition((virt_ops[opcode_idx++] << 16) + virt_ops[opcode_idx++]);
                                i = virt_ops[opcode_idx++];
                                if (-1 != i) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    if (ItemDefinition.get(i, -1860943050).members) {
                                        if (!client.membersWorld) {
                                            break slotSearch;
                                        }

                                        if (dummy <= -888150404) {
                                            throw new IllegalStateException();
                                        }
                                    }

                                    for (int j = 0; j < def.swapDa.length; ++j) {
                                        if (dummy <= -888150404) {
                                            throw new IllegalStateException();
                                        }

                                        if (def.swapDa[j] == 1 + i) {
                                            if (dummy <= -888150404) {
                                                throw new IllegalStateException();
                                            }

                                            operand_i = 999999999;
                                            break;
                                        }
                                    }
                                }
                            }

                            if (11 == op) {
                                operand_i = -1377691543 * client.runEnergy;
                            }

                            if (op == 12) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = client.weight * 1641427431;
                            }

                            if (op == 13) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                // Tests bit b, given by the second word, of secondaryTable[v],
                                // where v is the first word. For a stored 6 and b = 1 the bit is
                                // set, giving 1.
                                boolean set = 0 != (PackedBits.secondaryTable[virt_ops[opcode_idx++]] & 1 << virt_ops[opcode_idx++]);
                                if (set) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    operand_i = 1;
                                } else {
                                    operand_i = 0;
                                }
                            }

                            if (14 == op) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = VarpLoader.lookup(virt_ops[opcode_idx++], 1008697469);
                            }

                            if (op == 15) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                // Opcodes 15, 16 and 17 load no operand. They choose subtract,
                                // divide or multiply for the next operand-loading opcode to apply.
                                cur_op = 1;
                            }

                            if (op == 16) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                cur_op = 2;
                            }

                            if (op == 17) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                cur_op = 3;
                            }

                            if (18 == op) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = -134273463 * client.regionBaseX + (Game.fileStore.fineX * 463876355 >> 7);
                            }

                            if (op == 19) {
                                operand_i = 1099401101 * ModelDef.loadCount + (1716044407 * Game.fileStore.fineY >> 7);
                            }

                            if (20 == op) {
                                if (dummy <= -888150404) {
                                    throw new IllegalStateException();
                                }

                                operand_i = virt_ops[opcode_idx++];
                            }

                            // Applies the pending operator to the result, then reverts to
                            // addition. For the list 20 5 16 20 2 0: the result goes 0 + 5 = 5,
                            // opcode 16 sets divide, 5 / 2 gives 2, and opcode 0 returns 2.
                            if (0 == cur_op) {
                                if (prev_op == 0) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    result += operand_i;
                                }

                                if (1 == prev_op) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    result -= operand_i;
                                }

                                if (2 == prev_op) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    // A zero divisor is skipped, leaving the result unchanged
                                    // instead of throwing.
                                    if (operand_i != 0) {
                                        if (dummy <= -888150404) {
                                            throw new IllegalStateException();
                                        }

                                        result /= operand_i;
                                    }
                                }

                                if (prev_op == 3) {
                                    if (dummy <= -888150404) {
                                        throw new IllegalStateException();
                                    }

                                    result *= operand_i;
                                }

                                prev_op = 0;
                            } else {
                                // An operator opcode replaces any operator already pending, so of
                                // two in a row only the second applies.
                                prev_op = cur_op;
                            }
                        }
                    } catch (Exception e) {
                        return -1;
                    }
                }

                if (dummy <= -888150404) {
                    throw new IllegalStateException();
                }
            }

            // Also reached when tileFlags is non-null but opsIdx is at or past its length.
            return -2;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "da.cs(" + ')');
        }
    }

    /**
     * Maps a category to 20 when its scaled code equals 7, and to 12 otherwise, including a null
     * category. The dummy2 check is made only on the null path.
     */
    static final int getVarType(Category category, int dummy2) {
        try {
            if (null == category) {
                if (dummy2 != 2100537427) {
                    throw new IllegalStateException();
                }

                return 12;
            } else {
                switch(-1778185259 * category.code) {
                    case 7:
                        return 20;
                    default:
                        return 12;
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "da.x(" + ')');
        }
    }
}
