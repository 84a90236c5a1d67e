/**
 * Reads new-actor entries from the client's incoming bit stream into client.npcs. Each entry's
 * index is appended to npcIndices and, when flagged, to updateIndexes. Each actor is initialised
 * from its definition and moved to the position the entry gives. A separate static helper maps a
 * few Latin ligatures and the sharp s to one base letter.
 */
public final class NpcUpdater {

    static final int MAX_LIST = 1536;

    int originY;
    int originX;

    static final int FULL_CIRCLE = 360;
    public static final int FLAG_ID = 131;
    Widget head;
    Widget leftSibling;
    Widget rightSibling;
    int weight, speed;
    int tickCount;

    NpcUpdater() {
    }

    /**
     * Folds special characters into the base character
     *
     * @param c The character to fold
     * @return The folded character
     */
    public static char foldSpecialChar(char c, int i) {
        // Code points 198 (Æ) and 338 (Œ) give 'E', 230 (æ) and 339 (œ) give 'e', and 223 (ß)
        // gives 's', so only the first letter of a ligature is kept. Any other character returns
        // '\0'.
        try {
            if (c == 198) {
                if (i <= -1954576647) {
                    throw new IllegalStateException();
                } else {
                    return 'E';
                }
            } else if (230 == c) {
                if (i <= -1954576647) {
                    throw new IllegalStateException();
                } else {
                    return 'e';
                }
            } else if (223 == c) {
                if (i <= -1954576647) {
                    throw new IllegalStateException();
                } else {
                    return 's';
                }
            } else if (c == 338) {
                if (i <= -1954576647) {
                    throw new IllegalStateException();
                } else {
                    return 'E';
                }
            } else {
                return c == 339 ? 'e' : '\0';
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "cx.p(" + ')');
        }
    }

    /**
     * Reads newly added actors from the incoming bit stream.
     */
    static final void updateEntities(int dummy2) {
        try {
            // Entries are read until fewer than 27 bits remain or the 15-bit index is 32767, the
            // end marker. Both exits reach finishBitAccess, except that with dummy2 equal to
            // -1284765110 the short-data exit throws instead.
            while (true) {
                if (client.inBuffer.bitsRemaining(client.packetSize * -902977745, (byte) -113) < 27) {
                    if (dummy2 == -1284765110) {
                        throw new IllegalStateException();
                    }
                } else {
                    // Each entry holds, in order: a 15-bit index, a 1-bit teleport flag, a 5-bit x
                    // offset, a 14-bit definition id, a 5-bit y offset, a 1-bit update flag and a
                    // 3-bit orientation, 44 bits in all.
                    int index = client.inBuffer.readBits(15, 2108245957);
                    if (index != 32767) {
                        boolean visible;
                        // Only a slot that was empty gets a fresh Actor and takes its facing from
                        // the entry. An existing actor keeps its current facing.
                        if (client.npcs[index] == null) {
                            if (dummy2 == -1284765110) {
                                throw new IllegalStateException();
                            }

                            client.npcs[index] = new Actor();
                            visible = true;
                        } else {
                            visible = false;
                        }

                        Actor actor = client.npcs[index];
                        // Raises the active count first and then writes the index at the new last
                        // position, so the list grows by one for each entry read.
                        client.npcIndices[(client.npcCount += 1985252685) * -1132629115 - 1] = index;
                        actor.lastUpdateCycle = client.cycle * -1426049637;
                        int teleportBit = client.inBuffer.readBits(1, 2108245957);
                        int x = client.inBuffer.readBits(5, 2108245957);
                        // The 5 bits are a two's-complement offset: raw values 16 to 31 become -16
                        // to -1, so 31 gives -1.
                        if (x > 15) {
                            if (dummy2 == -1284765110) {
                                throw new IllegalStateException();
                            }

                            x -= 32;
                        }

                        actor.definition = CacheSession.loadConfig(client.inBuffer.readBits(14, 2108245957), -1246076411);
                        int y = client.inBuffer.readBits(5, 2108245957);
                        if (y > 15) {
                            if (dummy2 == -1284765110) {
                                throw new IllegalStateException();
                            }

                            y -= 32;
                        }

                        boolean go = client.inBuffer.readBits(1, 2108245957) == 1;
                        if (go) {
                            // Flagged entries are also appended to updateIndexes, again raising
                            // the count before writing.
                            client.updateIndexes[(client.updateCount += 1455393599) * -1959926593 - 1] = index;
                        }

                        // The 3-bit value selects one of eight entries in orientationTable.
                        int newActor = client.orientationTable[client.inBuffer.readBits(3, 2108245957)];
                        if (visible) {
                            actor.dirTarget = (actor.facing = -385733173 * newActor) * 48448263;
                        }


                        actor.originOffset = actor.definition.size * 471352941;
                        actor.moveFlag = actor.definition.animation * -968257739;
                        // A zero moveFlag from the definition resets facing to 0, overriding the
                        // value just set for a new actor.
                        if (actor.moveFlag * 1444845147 == 0) {
                            if (dummy2 == -1284765110) {
                                throw new IllegalStateException();
                            }

                            actor.facing = 0;
                        }

                        actor.dirForward = actor.definition.sizeY * 2009697567;
                        actor.dirBack = actor.definition.ambient * 23796819;
                        actor.dirLeft = 2135859833 * actor.definition.sizeRatio;
                        actor.dirRight = -1266073911 * actor.definition.ambientSpread;
                        actor.defaultDirection = -1075280153 * actor.definition.mapSizeX;
                        actor.moveSpeed = actor.definition.height * -568917279;
                        actor.runSpeed = 1130088353 * actor.definition.clipType;
                        // Offsets are relative to the first entry of the path arrays, so an x
                        // offset of -1 with pathX[0] = 50 places the actor at 49.
                        x += Game.fileStore.pathX[0];
                        y += Game.fileStore.pathY[0];
                        boolean teleport;
                        if (teleportBit == 1) {
                            if (dummy2 == -1284765110) {
                                throw new IllegalStateException();
                            }

                            teleport = true;
                        } else {
                            teleport = false;
                        }

                        actor.moveToChecked(x, y, teleport, (byte) -125);
                        continue;
                    }

                    if (dummy2 == -1284765110) {
                        throw new IllegalStateException();
                    }
                }

                // Runs once after the loop stops, whichever condition ended it.
                client.inBuffer.finishBitAccess((byte) 9);
                return;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "cx.bh(" + ')');
        }
    }

}
