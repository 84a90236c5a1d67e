/**
 * Handles typed client commands and reads fields packed into int flags. handleCommand applies
 * ::toggleroof for anyone. When client.accountRank, read through a multiplier, is at least 2, it
 * also applies the developer commands. Unless a step returns or throws, it then sends the whole
 * command to the server as opcode 89. The bit helpers are pure functions with no shared state.
 */
public class ClientCommands {
    static ResourceRequest pendingSink;

    public static final int BASE_OFFSET = 52;

    public static final int MAX_OFFSET = 141;

    /**
     * True when bit 28 of flags is 1; the arithmetic shift does not affect this bit, since the
     * mask keeps only the lowest bit.
     */
    public static boolean isFlag28Set(int flags) {
        return (flags >> 28 & 1) != 0;
    }

    /**
     * Tests bit number bit + 1, not bit: isBitSet(4, 1) shifts 4 right by 2 to get 1 and returns
     * true, while isBitSet(4, 2) returns false.
     */
    public static boolean isBitSet(int flag, int bit) {
        return 0 != (flag >> bit + 1 & 1);
    }

    /**
     * Same shift-by-bit-plus-one test as isBitSet, applied to typeId.
     */
    public static boolean isBitSetAt(int typeId, int bit) {
        return 0 != (typeId >> bit + 1 & 1);
    }

    /**
     * Reads bits 17 to 19 as a value from 0 to 7; for flags 393216 (3 shifted left by 17) it
     * returns 3.
     */
    public static int getTypeBits(int flag) {
        return flag >> 17 & 7;
    }

    /**
     * Bit 21 test; isFlag21 below computes the same result.
     */
    public static boolean hasFlag21(int flags) {
        return (flags >> 21 & 1) != 0;
    }

    static final int FLAG_LIMIT = 34;

    /**
     * Same bits 17 to 19 as getTypeBits and readTypeBits.
     */
    public static int extractTypeBits(int flags) {
        return flags >> 17 & 7;
    }

    /**
     * Throws Error, which the RuntimeException handler does not catch, so construction through
     * this constructor never completes.
     */
    ClientCommands() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("fo.<init>(").append(')').toString());
        }
    }

    public static boolean isFlag21(int flags) {
        return (flags >> 21 & 1) != 0;
    }

    public static int readTypeBits(int flags) {
        return flags >> 17 & 7;
    }

    /**
     * Bit 30 test; the sign bits that the arithmetic shift brings in are dropped by the mask of 1.
     */
    public static boolean isFlag30(int flags) {
        return 0 != (flags >> 30 & 1);
    }

    /**
     * The command must be at least two characters long, or substring throws. guard must be
     * -134273463: any other value makes the checks below throw IllegalStateException or return
     * early, and an early return skips the send.
     */
    static final void handleCommand(String command, int guard) {
        try {
            if (command.equalsIgnoreCase("::toggleroof")) {
                if (guard != -134273463) {
                    throw new IllegalStateException();
                }

                // The flag flips before loadArchive runs, so that call sees the new setting, and
                // the chat message then reports the state just chosen.
                ClientConfig.settings.hideRoofs = !ClientConfig.settings.hideRoofs;
                SceneEntity.loadArchive(-1487475589);
                if (ClientConfig.settings.hideRoofs) {
                    if (guard != -134273463) throw new IllegalStateException();
                    ResourceEntry.sendAction(0, "", "Roofs are now all hidden", (byte) -33);
                } else {
                    ResourceEntry.sendAction(0, "", "Roofs will only be removed selectively", (byte) -88);
                }
            }

            // Lower ranks skip the developer commands and go straight to the send, so their
            // command still reaches the server.
            if (client.accountRank * 1392481651 >= 2) {
                if (guard != -134273463) {
                    throw new IllegalStateException();
                }

                if (command.equalsIgnoreCase("::gc")) {
                    if (guard != -134273463) throw new IllegalStateException();
                    System.gc();
                }

                if (command.equalsIgnoreCase("::clientdrop")) {
                    ColorText.simulateDisconnect(764605673);
                }

                if (command.equalsIgnoreCase("::fpson")) {
                    if (guard != -134273463) {
                        return;
                    }

                    client.showFps = true;
                }

                if (command.equalsIgnoreCase("::fpsoff")) {
                    if (guard != -134273463) {
                        throw new IllegalStateException();
                    }

                    client.showFps = false;
                }

                if (command.equalsIgnoreCase("::noclip")) {
                    // Zeroes collision flags on all four planes for x and y from 1 to 102, leaving
                    // the outer ring at index 0 and 103 unchanged.
                    for (int plane = 0; plane < 4; ++plane) {
                        if (guard != -134273463) {
                            return;
                        }

                        for (int x = 1; x < 103; ++x) {
                            if (guard != -134273463) {
                                throw new IllegalStateException();
                            }

                            for (int y = 1; y < 103; ++y) {
                                if (guard != -134273463) {
                                    return;
                                }

                                client.collisionMaps[plane].flags[x][y] = 0;
                            }
                        }
                    }
                }

                if (command.equalsIgnoreCase("::errortest")) {
                    if (guard != -134273463) {
                        throw new IllegalStateException();
                    }

                    // The RuntimeException is thrown only when the connection mode, read through a
                    // multiplier, equals 2. The catch below wraps it, so that command is not sent.
                    if (2 == -60314125 * client.connectionMode) {
                        if (guard != -134273463) {
                           return;
                        }

                        throw new RuntimeException();
                    }
                }
            }

            // Every command that reaches this point is sent, even one already handled above; for
            // "::gc" the length byte is 3 and the string written is "gc".
            client.outBuffer.writeOpcode(89, (byte) 0);
            client.outBuffer.writeByte(command.length() - 1, (byte) 43);
            client.outBuffer.writeCString(command.substring(2), (byte) 9);

        } catch (RuntimeException e) {
            // Any RuntimeException, including a NullPointerException on a null command, is wrapped
            // with the method tag and rethrown.
            throw ResourceIndex.wrapException(e, new StringBuilder().append("fo.ag(").append(')').toString());
        }
    }
}
