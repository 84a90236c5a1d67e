/*
 * Holds a moving scene entity's queued tile path, fine position, movement animations and four
 * timed spot slots, and also runs the client's login handshake. Server moves and single direction
 * steps push tiles in at index 0 of pathX, pathY and pathRun, while updateMovement walks toward
 * the entry at the far end of the queue, turning, choosing a movement animation and a speed, and
 * dropping the entry on arrival. A forced move, bounded by a start cycle and an end cycle, takes
 * priority over walking while the client cycle lies inside it. handleLoginState runs whichever
 * numbered stage loginStep matches on each call, sharing the connection, buffers, ciphers and
 * counters kept in static fields of client and other classes. loadSequenceDef serves definitions
 * from a cache filled from an archive, and addSpotAnimation merges a spot model onto the mob's
 * model.
 */
import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * Subclasses inherit the path arrays and movement fields; the four boolean hooks isIdle,
 * canInteract, isBusy and canAttack all answer false at this level.
 */
public abstract class Mob extends Widget {

    /**
     * Read by updateMovement during a forced move to pick one of four fixed facings for dirTarget.
     */
    int pathCursor;
    /**
     * The current absolute X position of this entity in the scene, fine resolution.
     */
    int fineX;
    /**
     * The current absolute Y position of this entity in the scene, fine resolution.
     */
    int fineY;
    /**
     * Current facing: a forced move copies dirTarget straight into it, and on a walk step its read
     * value is subtracted from dirTarget's to measure how far the mob still has to turn.
     */
    int facing;
    boolean idle;
    int pathBlocked;
    /**
     * Copied into targetDirection at the start of every walk update, before the path is examined,
     * so a mob with nothing queued falls back to it.
     */
    int defaultDirection;
    int moveSpeed;
    int runSpeed;
    /**
     * Movement animation used when the turn toward the next tile is within 256 either way, and the
     * fallback whenever the chosen side or back animation reads as -1.
     */
    int dirForward;
    /**
     * Movement animation kept when the turn is 768 or more, or below -768, since none of the other
     * ranges claims those values.
     */
    int dirBack;
    /**
     * Movement animation for a turn from -768 up to just above -256.
     */
    int dirLeft;
    /**
     * Movement animation for a turn above 256 and below 768.
     */
    int dirRight;
    /**
     * When speed reaches 8 or more and the forward animation was chosen, this replaces it unless
     * it reads as -1.
     */
    int fallbackDirection;
    String label;
    int wanderRange;
    int idleFrames;
    int animBase;
    /**
     * spotX, spotY and spotExpiry form four parallel slots filled by queueSpot; a slot counts as
     * free once its expiry is at or below the time the caller passes in.
     */
    int[] spotX;
    int[] spotY;
    int[] spotExpiry;
    int baseHealth;
    /**
     * When this reads as -1 while the mob is still turning and moveFlag is non-zero, a
     * slow-turning mob steps only 2 fine units.
     */
    int interactId;
    int queuedSteps;
    int hitCooldown;
    /**
     * Movement animation chosen by updateMovement for this cycle.
     */
    int targetDirection;
    int animCounter;
    int emoteTimer;
    /**
     * Animation the mob is playing, or -1 for none; each move or step push clears it when that
     * animation's walkMode is 1, and leaving the scene bounds clears it too.
     */
    int interactingIndex;
    /**
     * Frame index used to look up frameDelays while a forced move decides whether to hold
     * position.
     */
    int targetIndex;
    /**
     * Compared, plus one, against the current frame's delay to decide whether a forced move holds
     * position this cycle.
     */
    int stepsSinceTurn;
    /**
     * Only when this reads as 0 can the active animation hold the mob still during a forced move
     * or a walk.
     */
    int blockedSteps;
    int pathBlocked2;
    /**
     * Spot animation id read by addSpotAnimation, where -1 means none; reset to the constructor's
     * value when the mob leaves the scene bounds.
     */
    int lastPathCursor;
    /**
     * Frame of the spot animation passed to buildModel, where -1 means none.
     */
    int combatState;
    int stance;
    int requiredSkill;
    int worldId;
    int spawnFlag;
    /**
     * Non-zero value that slows a turning mob to speed 2, under the interactId condition.
     */
    int moveFlag;
    /**
     * Count of queued tiles: updateMovement walks to the entry at index count - 1 and lowers the
     * count on arrival, while the push methods raise it only while it reads below 9.
     */
    int pathLen;
    /**
     * Queued tile X values, newest at index 0; index 0 also serves as the anchor for the 8-tile
     * test in the move methods and for snapping back when bounds are left.
     */
    int[] pathX;
    int[] pathY;
    /**
     * Per-entry run flag; when set on the entry being walked, the step speed is doubled.
     */
    boolean[] pathRun;
    /**
     * Changed when an animation holds the walk; while it reads above 0 and more than one tile is
     * queued, the step speed is forced to 8.
     */
    int pathWait;
    /**
     * Selects which animation flag, runMode or walkMode, may hold the walk, and is reduced on each
     * tile reached while above 0.
     */
    int pathDelay;
    int pathBlocked1;
    /**
     * End X of a forced move, used with the same originOffset term as the other interpolation
     * endpoints.
     */
    int reservedB;
    int reservedC;
    /**
     * End Y of a forced move.
     */
    int reservedD;
    /**
     * Height by which the spot model is moved upward in addSpotAnimation.
     */
    int reservedA;
    /**
     * Cycle at which a forced move ends; until the client cycle passes it, updateMovement
     * interpolates instead of walking.
     */
    int targetX;
    /**
     * Cycle at which a forced move starts; before it, updateMovement hands the mob to
     * SceneController instead.
     */
    int destY;
    /**
     * Start X of a forced move.
     */
    int moveStartX;
    /**
     * Start Y of a forced move.
     */
    int hitTimer;
    int arrivalDirection;
    /**
     * Facing the mob is turning toward, set from the direction of the next tile or, during a
     * forced move, from pathCursor.
     */
    int dirTarget;
    /**
     * Added, through a fixed factor, to every fine coordinate derived from a tile, so tile-to-fine
     * conversions here all share one origin.
     */
    int originOffset;
    /** Health and maximum health shown by the health bar. */
    int animFrame;
    int animOffset;
    /** The cycle of the last update packet that listed this entity. */
    int lastUpdateCycle;
    public static final int DEFAULT_CODE = 39;
    static int globalCount;
    static int globalValue;
    static SharedResource sharedResource;
    /** The height above the ground of the point the placed camera looks at. */
    static int sequenceCounter;
    /** The component whose mouse-over colour or sprite is shown (set by ActionSender.processWidgetTree). */
    static SceneObjectDef renderer;


    // Advances the login handshake by one step per call
    static final void handleLoginState(int guard) {
        // IOExceptions from connecting, reading or writing fall to the retry logic at the bottom,
        // and any RuntimeException is rethrown through ResourceIndex.wrapException with a short
        // tag. Throughout, guard is compared with 1790321383; a value at or below it makes the
        // call throw IllegalStateException or return at the first such check reached, so callers
        // must pass a larger value.
        try {
            try {
                int flag;
                // Stage 0 tears down what an earlier attempt left: the open connection, a pending
                // connect request, the active flag and the timeout counter. Stage tests are plain
                // ifs in sequence, so when one stage sets loginStep to the value a later test
                // matches, that later stage runs within this same call.
                if (client.loginStep * 410186779 == 0) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    if (StringUtil.settings != null) {
                        if (guard <= 1790321383) {
                            return;
                        }

                        StringUtil.settings.close(-4526330);
                        StringUtil.settings = null;
                    }

                    SampleRecorder.sharedState = null;
                    client.loginActive = false;
                    client.loginTimer = 0;
                    client.loginStep = -2135833069;
                }

                if (410186779 * client.loginStep == 1) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    // A connect request is submitted only once and kept in
                    // SampleRecorder.sharedState; later calls poll its status instead of opening
                    // another socket.
                    if (SampleRecorder.sharedState == null) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        SampleRecorder.sharedState = client.canvasHost.submitSocketConnect(ServerConfig.hostLabel, client.currentPort * -1924755499, 1623040912);
                    }

                    // Status 2 is turned into an IOException, so a failed connect takes the same
                    // port-switching retry path as a broken read or write.
                    if (2 == SampleRecorder.sharedState.status) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        throw new IOException();
                    }

                    // Status 1 means the request holds a Socket; it is wrapped in a
                    // BufferedConnection in StringUtil.settings, which every later stage reads and
                    // writes through, and the request is dropped.
                    if (SampleRecorder.sharedState.status == 1) {
                        if (guard <= 1790321383) {
                            return;
                        }

                        StringUtil.settings = new BufferedConnection((Socket) SampleRecorder.sharedState.result, client.canvasHost);
                        SampleRecorder.sharedState = null;
                        client.loginStep = 23301158;
                    }
                }

                if (2 == client.loginStep * 410186779) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    // Sends a single opening byte, 14, from outBuffer, then rewinds inBuffer for
                    // the reply.
                    client.outBuffer.position = 0;
                    client.outBuffer.writeByte(14, (byte) -52);
                    StringUtil.settings.write(client.outBuffer.data, 0, 1, (byte) -61);
                    client.inBuffer.position = 0;
                    client.loginStep = -2112531911;
                }

                if (3 == client.loginStep * 410186779) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    // Both audio sources are pumped before and after the one-byte read, so sound
                    // keeps being fed while this stage deals with the connection.
                    if (AudioOutputs.musicOutput != null) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        AudioOutputs.musicOutput.pump();
                    }

                    if (SettingsLoader.pendingSource != null) {
                        SettingsLoader.pendingSource.pump();
                    }

                    int response = StringUtil.settings.read(-1934325166);
                    if (AudioOutputs.musicOutput != null) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        AudioOutputs.musicOutput.pump();
                    }

                    if (null != SettingsLoader.pendingSource) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        SettingsLoader.pendingSource.pump();
                    }

                    // Any non-zero reply is handed to Platform.dispatchOpcode and the call returns
                    // without changing loginStep here; only 0 lets the handshake go on.
                    if (response != 0) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        Platform.dispatchOpcode(response, 431454651);
                        return;
                    }

                    client.inBuffer.position = 0;
                    client.loginStep = -2089230753;
                }

                if (5 == client.loginStep * 410186779) {
                    // Four session seeds come from SecureRandom, each nextDouble() times
                    // 9.9999999E7 cast to int, so each lies from 0 to 99999998; for example 0.5
                    // gives 49999999.
                    SecureRandom random = new SecureRandom();
                    int[] seeds = new int[4];
                    seeds[0] = (int) (random.nextDouble() * 9.9999999E7D);
                    seeds[1] = (int) (random.nextDouble() * 9.9999999E7D);
                    seeds[2] = (int) (random.nextDouble() * 9.9999999E7D);
                    seeds[3] = (int) (random.nextDouble() * 9.9999999E7D);
                    // The RSA block is built in outBuffer: marker byte 10, the four seeds, a zero
                    // long and the password as a C string; encryptRsa then applies
                    // GraphicsUtil.publicExponent and GraphicsUtil.modulus to it.
                    client.outBuffer.position = 0;
                    client.outBuffer.writeByte(10, (byte) 31);
                    client.outBuffer.writeIntBE(seeds[0], (byte) 94);
                    client.outBuffer.writeIntBE(seeds[1], (byte) 124);
                    client.outBuffer.writeIntBE(seeds[2], (byte) 108);
                    client.outBuffer.writeIntBE(seeds[3], (byte) 119);
                    client.outBuffer.writeLong(0L);
                    client.outBuffer.writeCString(GameState.password, (byte) 9);
                    client.outBuffer.encryptRsa(GraphicsUtil.publicExponent, GraphicsUtil.modulus, 169277416);
                    client.loginPacket.position = 0;
                    // The packet's first byte depends on gameState: 18 when it reads as 40, 16 for
                    // any other state.
                    if (40 == 70031595 * client.gameState) {
                        if (guard <= 1790321383) {
                            return;
                        }

                        client.loginPacket.writeByte(18, (byte) 6);
                    } else {
                        client.loginPacket.writeByte(16, (byte) -89);
                    }

                    // A zero short is written as a length placeholder, and sizeStart records the
                    // position just after it so the real length can be filled in once the whole
                    // body is written.
                    client.loginPacket.writeShort(0, (byte) 31);
                    int sizeStart = client.loginPacket.position * 163998749;
                    client.loginPacket.writeIntBE(15, (byte) 42);
                    client.loginPacket.writeBytes(client.outBuffer.data, 0, 163998749 * client.outBuffer.position, -2060922874);
                    // encryptStart marks where the XTEA part begins: everything after the RSA
                    // block, from the username onward, is later enciphered with the same four
                    // seeds.
                    int encryptStart = client.loginPacket.position * 163998749;
                    client.loginPacket.writeCString(GameState.username, (byte) 9);
                    PacketBuffer packet = client.loginPacket;
                    // One flag byte follows the username: 1 when optionFlag is set, 0 otherwise.
                    if (client.optionFlag) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        flag = 1;
                    } else {
                        flag = 0;
                    }

                    packet.writeByte(flag, (byte) -57);
                    AppCanvas.writeDetails(client.loginPacket, -1061829945);
                    // The scene cache reports its own size first, so the temporary buffer fits
                    // what writeDetails puts in, and the whole data array is then copied into the
                    // packet.
                    PacketBuffer buffer = new PacketBuffer(Widget.sceneCache.computeSizeWithFlag(2139107741));
                    Widget.sceneCache.writeDetails(buffer, 848913060);
                    client.loginPacket.writeBytes(buffer.data, 0, buffer.data.length, -1754579903);
                    // Sixteen revision numbers follow, one per archive or resource, each written
                    // as a big-endian int; the packet layout depends on this exact order.
                    client.loginPacket.writeIntBE(1466647675 * SlotCache.defaultSource.revision, (byte) 105);
                    client.loginPacket.writeIntBE(1466647675 * GameCanvas.scene.revision, (byte) 18);
                    client.loginPacket.writeIntBE(1466647675 * ClientCommands.pendingSink.revision, (byte) 97);
                    client.loginPacket.writeIntBE(GameCanvas.host.revision * 1466647675, (byte) 47);
                    client.loginPacket.writeIntBE(ByteBlockWriter.cache.revision * 1466647675, (byte) 68);
                    client.loginPacket.writeIntBE(1466647675 * HuffmanCodec.configArchive.revision, (byte) 18);
                    client.loginPacket.writeIntBE(1466647675 * client.musicArchive.revision, (byte) 105);
                    client.loginPacket.writeIntBE(1466647675 * Game.lock.revision, (byte) 127);
                    client.loginPacket.writeIntBE(1466647675 * WindowSupport.sharedState.revision, (byte) 93);
                    client.loginPacket.writeIntBE(1466647675 * Animation.iconArchive.revision, (byte) 35);
                    client.loginPacket.writeIntBE(1466647675 * TitleArchives.titleArchive.revision, (byte) 66);
                    client.loginPacket.writeIntBE(1466647675 * TradeView.archive.revision, (byte) 22);
                    client.loginPacket.writeIntBE(1466647675 * AppCanvas.mediaArchive.revision, (byte) 61);
                    client.loginPacket.writeIntBE(ClientBootstrap.playerRef.revision * 1466647675, (byte) 122);
                    client.loginPacket.writeIntBE(ActionSender.pendingRequest.revision * 1466647675, (byte) 99);
                    client.loginPacket.writeIntBE(1466647675 * EntityDefinition.pendingRequest.revision, (byte) 63);
                    // Enciphers every byte from encryptStart to the current end with the seeds, so
                    // the username, flag, details and revisions travel enciphered while the RSA
                    // block stays as it was.
                    client.loginPacket.encipherXtea(seeds, encryptStart, 163998749 * client.loginPacket.position, 366627425);
                    // Back-fills the placeholder with the number of bytes after it: for example
                    // sizeStart 3 and a final position of 203 give 200.
                    client.loginPacket.writeShortAt(163998749 * client.loginPacket.position - sizeStart, 1006890894);
                    StringUtil.settings.write(client.loginPacket.data, 0, client.loginPacket.position * 163998749, (byte) -68);
                    // The outgoing cipher is seeded with the seeds as sent, the incoming one with
                    // each seed plus 50, for example 1000 out and 1050 in; the loop must come
                    // after the first seedCipher call because it changes the same array.
                    client.outBuffer.seedCipher(seeds, 1682508623);

                    for (int i = 0; i < 4; ++i) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        seeds[i] += 50;
                    }

                    client.inBuffer.seedCipher(seeds, 2075079584);
                    client.loginStep = 69903474;
                }

                readResponse:
                {
                    // Stage 6 waits for one reply byte. 2 moves on; 21 while gameState reads as 20
                    // sets another step and skips the rest of this block; 15 while gameState reads
                    // as 40 resets the cache session; 23 restarts at stage 0 while loginRetries
                    // reads below 1; every other code, including 21 or 15 outside those states,
                    // goes to Platform.dispatchOpcode.
                    if (6 == client.loginStep * 410186779) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        if (StringUtil.settings.available(-2045854716) > 0) {
                            int response = StringUtil.settings.read(-1934325166);
                            if (21 == response) {
                                if (guard <= 1790321383) {
                                    throw new IllegalStateException();
                                }

                                if (70031595 * client.gameState == 20) {
                                    client.loginStep = -2065929595;
                                    break readResponse;
                                }
                            }

                            if (2 != response) {
                                if (response == 15) {
                                    if (guard <= 1790321383) {
                                        throw new IllegalStateException();
                                    }

                                    if (client.gameState * 70031595 == 40) {
                                        if (guard <= 1790321383) {
                                            throw new IllegalStateException();
                                        }

                                        CacheSession.resetSession((byte) 4);
                                        return;
                                    }
                                }

                                if (23 != response) {
                                    Platform.dispatchOpcode(response, 961376864);
                                    return;
                                }

                                if (guard <= 1790321383) {
                                    throw new IllegalStateException();
                                }

                                // A 23 reply is retried only once retries have not been used;
                                // after that it is reported like any other failure code.
                                if (client.loginRetries * -681163875 >= 1) {
                                    Platform.dispatchOpcode(response, 961376864);
                                    return;
                                }

                                client.loginRetries -= 1181656395;
                                client.loginStep = 0;
                            } else {
                                if (guard <= 1790321383) {
                                    return;
                                }

                                client.loginStep = -2042628437;
                            }
                        }
                    }
                }

                if (client.loginStep * 410186779 == 7) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    // Stage 7 reads one byte and stores it plus 3, times a fixed constant, in
                    // loginDelay before moving to the countdown stage.
                    if (StringUtil.settings.available(-2117578690) > 0) {
                        client.loginDelay = (StringUtil.settings.read(-1934325166) + 3) * -1630949484;
                        client.loginStep = 93204632;
                    }
                }

                if (8 == client.loginStep * 410186779) {
                    if (guard <= 1790321383) {
                        return;
                    }

                    // Stage 8 shows a countdown of loginDelay divided by 60 with integer division
                    // plus LoginText.countdownSuffix, for example 150 shows 2; each call lowers
                    // loginDelay and, once it reads zero or below, returns to stage 0. The stage
                    // always returns, so the timeout counter below never runs while it counts
                    // down.
                    client.loginTimer = 0;
                    SampleRecorder.setNames(LoginText.messageTop, LoginText.messageMiddle, client.loginDelay * -1937521437 / 60 + LoginText.countdownSuffix, 1354998602);
                    if ((client.loginDelay -= -456679221) * -1937521437 <= 0) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        client.loginStep = 0;
                    }
                    return;
                }

                if (client.loginStep * 410186779 == 9) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    // Stage 9 waits until all eight bytes are buffered: rank, a flag that is true
                    // only when 1, two bytes of player index, the zap mode, one byte of first
                    // packet opcode and two bytes of its size.
                    if (StringUtil.settings.available(-1608314699) >= 8) {
                        client.accountRank = StringUtil.settings.read(-1934325166) * -2021812293;
                        client.accountFlag = StringUtil.settings.read(-1934325166) == 1;
                        // localPlayerIndex is built from two bytes: the first is shifted left by 8 as
                        // the high byte, then the second is added. Example: bytes 1 and 44 give
                        // 300.
                        client.localPlayerIndex = StringUtil.settings.read(-1934325166) * 545596403;
                        client.localPlayerIndex = 545596403 * (-792384197 * client.localPlayerIndex << 8);
                        client.localPlayerIndex += StringUtil.settings.read(-1934325166) * 545596403;
                        client.zapMode = StringUtil.settings.read(-1934325166) * 2138307817;
                        // The opcode and size go through inBuffer so its read helpers can parse
                        // them, which is why its position is rewound before each parse.
                        StringUtil.settings.read(client.inBuffer.data, 0, 1, (byte) 66);
                        client.inBuffer.position = 0;
                        client.packetOpcode = client.inBuffer.readUByteSimple(-1450008310) * -478789593;
                        StringUtil.settings.read(client.inBuffer.data, 0, 2, (byte) 13);
                        client.inBuffer.position = 0;
                        client.packetSize = client.inBuffer.readUShortSmartB((byte) 1) * -908918833;
                        // Zap mode 1 calls the host page's zap script and any other value calls
                        // unzap; any Throwable from the script bridge is swallowed, so login goes
                        // on either way.
                        if (1 == client.zapMode * -89351335) {
                            if (guard <= 1790321383) {
                                return;
                            }

                            try {
                                JsBridge.invokeScriptChecked(client.hostApplet, "zap", 2140894459);
                            } catch (Throwable ignored) {
                                ;
                            }
                        } else {
                            try {
                                JsBridge.invokeScriptChecked(client.hostApplet, "unzap", 2074352037);
                            } catch (Throwable ignored) {
                                ;
                            }
                        }

                        client.loginStep = 116505790;
                    }
                }

                if (410186779 * client.loginStep == 10) {
                    if (guard <= 1790321383) {
                        return;
                    }

                    // Stage 10 waits until the whole first packet of packetSize bytes is
                    // available, reads it into inBuffer, then resets client state, sets the
                    // session count, loads regions and sets packetOpcode. It always returns,
                    // whether or not the data has arrived.
                    if (StringUtil.settings.available(-1646705698) >= client.packetSize * -902977745) {
                        if (guard <= 1790321383) {
                            return;
                        }

                        client.inBuffer.position = 0;
                        StringUtil.settings.read(client.inBuffer.data, 0, -902977745 * client.packetSize, (byte) -126);
                        CacheSession.resetClientState((byte) 15);
                        SessionState.sessionCount = -1029639253;
                        ChunkStreamReader.loadRegions(false, 801707094);
                        client.packetOpcode = 478789593;
                    }

                    return;
                }

                // Stages still waiting fall through to here; stages 8 and 10 never reach it since
                // both return first. loginTimer grows on each such call, and the attempt is
                // abandoned once it reads above 2000.
                client.loginTimer += 1243029465;
                if (client.loginTimer * 454914153 <= 2000) {
                    return;
                }

                if (guard <= 1790321383) {
                    return;
                }

                // While loginRetries reads below 1, a timeout switches ports and restarts at stage
                // 0: when the current port equals primaryPort it moves to RenderUtil.counter,
                // otherwise back to primaryPort, and loginRetries is updated.
                if (client.loginRetries * -681163875 < 1) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    if (client.primaryPort * 1509631991 == client.currentPort * -1924755499) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        client.currentPort = RenderUtil.counter * -345000399;
                    } else {
                        client.currentPort = 2109000347 * client.primaryPort;
                    }

                    client.loginRetries -= 1181656395;
                    client.loginStep = 0;
                    return;
                }

                // With retries used up, a timeout is reported to Platform.dispatchOpcode as -3.
                Platform.dispatchOpcode(-3, 2057244554);
                return;
            } catch (IOException e) {
                if (-681163875 * client.loginRetries < 1) {
                    if (guard <= 1790321383) {
                        throw new IllegalStateException();
                    }

                    if (client.primaryPort * 1509631991 == -1924755499 * client.currentPort) {
                        if (guard <= 1790321383) {
                            throw new IllegalStateException();
                        }

                        client.currentPort = -345000399 * RenderUtil.counter;
                    } else {
                        client.currentPort = 2109000347 * client.primaryPort;
                    }

                    client.loginRetries -= 1181656395;
                    client.loginStep = 0;
                    return;
                }

                Platform.dispatchOpcode(-2, 1797898280);
                return;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.y(" + ')');
        }
    }

    /**
     * Same placement rules as moveTo, with guard compared against 0: a guard of 0 or more throws
     * IllegalStateException or returns early at the first check reached, and RuntimeExceptions are
     * rethrown through ResourceIndex.wrapException.
     */
    final void moveToChecked(int x, int y, boolean teleport, byte guard) {
        try {
            if (interactingIndex * 1417467497 != -1) {
                if (guard >= 0) {
                    throw new IllegalStateException();
                }

                if (client.getAnimation(1417467497 * interactingIndex, -628954054).walkMode * -1640039595 == 1) {
                    if (guard >= 0) {
                        throw new IllegalStateException();
                    }

                    interactingIndex = 879879719;
                }
            }

            if (!teleport) {
                if (guard >= 0) {
                    return;
                }

                int dx = x - pathX[0];
                int dy = y - pathY[0];
                // The tile is queued only when it lies within 8 of pathX[0] and pathY[0] on both
                // axes; otherwise control drops to the reset below.
                if (dx >= -8 && dx <= 8 && dy >= -8) {
                    if (guard >= 0) {
                        throw new IllegalStateException();
                    }

                    if (dy <= 8) {
                        if (pathLen * 2119181861 < 9) {
                            if (guard >= 0) {
                                throw new IllegalStateException();
                            }

                            pathLen -= 1671330387;
                        }

                        for (int i = pathLen * 2119181861; i > 0; --i) {
                            if (guard >= 0) {
                                throw new IllegalStateException();
                            }

                            pathX[i] = pathX[i - 1];
                            pathY[i] = pathY[i - 1];
                            pathRun[i] = pathRun[i - 1];
                        }

                        pathX[0] = x;
                        pathY[0] = y;
                        pathRun[0] = false;
                        return;
                    }
                }
            }

            // Teleport or long jump: the path is emptied and the fine position is recomputed from
            // the new tile at once.
            pathLen = 0;
            pathDelay = 0;
            pathWait = 0;
            pathX[0] = x;
            pathY[0] = y;
            fineX = pathX[0] * -681519744 + originOffset * -1945954496;
            fineY = -2023401408 * originOffset + pathY[0] * 886809472;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.s(" + ')');
        }
    }

    /**
     * Records a tile given for the mob. A tile within 8 of pathX[0] and pathY[0] on both axes is
     * queued as a walking step; a teleport or anything farther drops the path and places the mob
     * there. For example, with pathX[0] at 50, x 55 is queued and x 60 jumps.
     */
    final void moveTo(int x, int y, boolean teleport) {
        // A walk-mode-1 animation is cancelled by any move, using the same reset value the
        // constructor gives interactingIndex.
        if (interactingIndex * 1417467497 != -1 && client.getAnimation(1417467497 * interactingIndex, -628954054).walkMode * -1640039595 == 1) {
            interactingIndex = 879879719;
        }

        if (!teleport) {
            int dx = x - pathX[0];
            int dy = y - pathY[0];
            if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
                // The count advances only while it reads below 9, so the queue stops growing at
                // that size and its oldest entry falls outside the counted range; the loop then
                // moves each entry up one slot, working down from the top so nothing is
                // overwritten before it is copied.
                if (pathLen * 2119181861 < 9) {
                    pathLen -= 1671330387;
                }

                for (int i = pathLen * 2119181861; i > 0; --i) {
                    pathX[i] = pathX[i - 1];
                    pathY[i] = pathY[i - 1];
                    pathRun[i] = pathRun[i - 1];
                }

                pathX[0] = x;
                pathY[0] = y;
                // Tiles placed this way are always walked, never run; the push methods take the
                // run flag from their caller instead.
                pathRun[0] = false;
                return;
            }
        }

        // pathWait and pathDelay are cleared with the path, and fineX and fineY are rebuilt from
        // the new tile and originOffset, so the mob appears there without any interpolation.
        pathLen = 0;
        pathDelay = 0;
        pathWait = 0;
        pathX[0] = x;
        pathY[0] = y;
        fineX = pathX[0] * -681519744 + originOffset * -1945954496;
        fineY = -2023401408 * originOffset + pathY[0] * 886809472;
    }

    /**
     * Empties the path by zeroing pathLen and pathDelay; pathWait, the stored tiles and the fine
     * position stay as they are, so the mob stops where it stands. RuntimeExceptions are rethrown
     * through ResourceIndex.wrapException.
     */
    final void resetPathChecked(int mode) {
        try {
            pathLen = 0;
            pathDelay = 0;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.c(" + ')');
        }
    }

    /**
     * Same effect as resetPathChecked without the exception wrapping.
     */
    final void resetWaypoints() {
        pathLen = 0;
        pathDelay = 0;
    }

    /**
     * Queues the tile one step from pathX[0] and pathY[0] in direction dir. Directions 0 to 7 give
     * offsets (-1,+1), (0,+1), (+1,+1), (-1,0), (+1,0), (-1,-1), (0,-1), (+1,-1); for example from
     * (10,10) dir 2 queues (11,11). Any other dir queues pathX[0] and pathY[0] themselves.
     */
    final void pushStepAdd(int dir, boolean run) {
        int nx = pathX[0];
        int ny = pathY[0];
        if (dir == 0) {
            --nx;
            ++ny;
        }

        if (1 == dir) {
            ++ny;
        }

        if (dir == 2) {
            ++nx;
            ++ny;
        }

        if (3 == dir) {
            --nx;
        }

        if (dir == 4) {
            ++nx;
        }

        if (dir == 5) {
            --nx;
            --ny;
        }

        if (6 == dir) {
            --ny;
        }

        if (dir == 7) {
            ++nx;
            --ny;
        }

        // A walk-mode-1 animation is cancelled before the step is queued, as in the move methods.
        if (-1 != 1417467497 * interactingIndex && client.getAnimation(interactingIndex * 1417467497, -628954054).walkMode * -1640039595 == 1) {
            interactingIndex = 879879719;
        }

        // Same capped insert as moveTo, except that the new entry takes the caller's run flag.
        if (pathLen * 2119181861 < 9) {
            pathLen = pathLen - 1671330387;
        }

        for (int i = pathLen * 2119181861; i > 0; --i) {
            pathX[i] = pathX[i - 1];
            pathY[i] = pathY[i - 1];
            pathRun[i] = pathRun[i - 1];
        }

        pathX[0] = nx;
        pathY[0] = ny;
        pathRun[0] = run;
    }

    /**
     * Base answer false; subclasses may override it.
     */
    boolean isIdle() {
        return false;
    }

    /**
     * Base answer false; subclasses may override it.
     */
    boolean canInteract() {
        return false;
    }

    /**
     * Starts with a 10-slot path that is empty, four spot slots that are free for any time of 0 or
     * more, no animation and no forced move; interactingIndex and lastPathCursor get the same
     * values the movement code uses when it resets them.
     */
    Mob() {
        try {
            idle = false;
            originOffset = -1611766361;
            defaultDirection = 401422633;
            moveSpeed = -1456285301;
            runSpeed = -2014808053;
            dirForward = -67240171;
            dirBack = 1306331291;
            dirLeft = 1887697389;
            dirRight = -1485911763;
            fallbackDirection = -1248152401;
            label = null;
            wanderRange = 1605561692;
            idleFrames = 0;
            animBase = 0;
            spotX = new int[4];
            spotY = new int[4];
            spotExpiry = new int[4];
            baseHealth = 1719617848;
            interactId = 329907873;
            queuedSteps = 0;
            hitCooldown = 0;
            targetDirection = -936996877;
            animCounter = 0;
            emoteTimer = 0;
            interactingIndex = 879879719;
            targetIndex = 0;
            stepsSinceTurn = 0;
            blockedSteps = 0;
            pathBlocked = 0;
            lastPathCursor = -139839183;
            combatState = 0;
            stance = 0;
            requiredSkill = 0;
            worldId = 1818872616;
            spawnFlag = 0;
            moveFlag = 588593760;
            pathLen = 0;
            pathX = new int[10];
            pathY = new int[10];
            pathRun = new boolean[10];
            pathWait = 0;
            pathDelay = 0;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.<init>(" + ')');
        }
    }

    /**
     * Base answer false; subclasses may override it.
     */
    boolean isBusy() {
        return false;
    }

    /**
     * Stores (x, y) in the first of the four slots whose expiry is at or before time and keeps it
     * until time + 70; for example a spot queued at time 100 expires at 170, and a call at 170 may
     * reuse the slot. When all four are still live, the spot is dropped. guard must be 0, or the
     * first loop pass throws.
     */
    final void queueSpot(int x, int y, int time, byte guard) {
        try {
            for (int i = 0; i < 4; ++i) {
                if (guard != 0) {
                    throw new IllegalStateException();
                }

                if (spotExpiry[i] <= time) {
                    spotX[i] = x;
                    spotY[i] = y;
                    spotExpiry[i] = time + 70;
                    return;
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.h(" + ')');
        }
    }

    /**
     * Same direction table and capped insert as pushStepAdd.
     */
    final void pushStep(int dir, boolean run) {
        int nx = pathX[0];
        int ny = pathY[0];
        if (dir == 0) {
            --nx;
            ++ny;
        }

        if (1 == dir) {
            ++ny;
        }

        if (dir == 2) {
            ++nx;
            ++ny;
        }

        if (3 == dir) {
            --nx;
        }

        if (dir == 4) {
            ++nx;
        }

        if (dir == 5) {
            --nx;
            --ny;
        }

        if (6 == dir) {
            --ny;
        }

        if (dir == 7) {
            ++nx;
            --ny;
        }

        if (-1 != 1417467497 * interactingIndex && client.getAnimation(interactingIndex * 1417467497, -628954054).walkMode * -1640039595 == 1) {
            interactingIndex = 879879719;
        }

        if (pathLen * 2119181861 < 9) {
            pathLen = pathLen - 1671330387;
        }

        for (int nudge = pathLen * 2119181861; nudge > 0; --nudge) {
            pathX[nudge] = pathX[nudge - 1];
            pathY[nudge] = pathY[nudge - 1];
            pathRun[nudge] = pathRun[nudge - 1];
        }

        pathX[0] = nx;
        pathY[0] = ny;
        pathRun[0] = run;
    }

    /**
     * Same direction table and capped insert as pushStepAdd.
     */
    final void pushStepFast(int dir, boolean run) {
        int nx = pathX[0];
        int ny = pathY[0];
        if (dir == 0) {
            --nx;
            ++ny;
        }

        if (1 == dir) {
            ++ny;
        }

        if (dir == 2) {
            ++nx;
            ++ny;
        }

        if (3 == dir) {
            --nx;
        }

        if (dir == 4) {
            ++nx;
        }

        if (dir == 5) {
            --nx;
            --ny;
        }

        if (6 == dir) {
            --ny;
        }

        if (dir == 7) {
            ++nx;
            --ny;
        }

        if (-1 != 1417467497 * interactingIndex && client.getAnimation(interactingIndex * 1417467497, -628954054).walkMode * -1640039595 == 1) {
            interactingIndex = 879879719;
        }

        if (pathLen * 2119181861 < 9) {
            pathLen = pathLen - 1671330387;
        }

        for (int i = pathLen * 2119181861; i > 0; --i) {
            pathX[i] = pathX[i - 1];
            pathY[i] = pathY[i - 1];
            pathRun[i] = pathRun[i - 1];
        }

        pathX[0] = nx;
        pathY[0] = ny;
        pathRun[0] = run;
    }

    /**
     * Same direction table and capped insert as pushStepAdd.
     */
    final void pushStepSub(int dir, boolean run) {
        int nx = pathX[0];
        int ny = pathY[0];
        if (dir == 0) {
            --nx;
            ++ny;
        }

        if (1 == dir) {
            ++ny;
        }

        if (dir == 2) {
            ++nx;
            ++ny;
        }

        if (3 == dir) {
            --nx;
        }

        if (dir == 4) {
            ++nx;
        }

        if (dir == 5) {
            --nx;
            --ny;
        }

        if (6 == dir) {
            --ny;
        }

        if (dir == 7) {
            ++nx;
            --ny;
        }

        if (-1 != 1417467497 * interactingIndex && client.getAnimation(interactingIndex * 1417467497, -628954054).walkMode * -1640039595 == 1) {
            interactingIndex = 879879719;
        }

        if (pathLen * 2119181861 < 9) {
            pathLen = pathLen - 1671330387;
        }

        for (int i = pathLen * 2119181861; i > 0; --i) {
            pathX[i] = pathX[i - 1];
            pathY[i] = pathY[i - 1];
            pathRun[i] = pathRun[i - 1];
        }

        pathX[0] = nx;
        pathY[0] = ny;
        pathRun[0] = run;
    }

    /**
     * Same as pushStep, but a guard equal to 879879719 throws IllegalStateException in most
     * branches and, for directions 4 and 7 or while an animation is active, returns without
     * queuing anything.
     */
    final void pushStepChecked(int dir, boolean run, int guard) {
        try {
            int nx = pathX[0];
            int ny = pathY[0];
            if (dir == 0) {
                if (guard == 879879719) {
                    throw new IllegalStateException();
                }

                --nx;
                ++ny;
            }

            if (1 == dir) {
                ++ny;
            }

            if (dir == 2) {
                if (guard == 879879719) {
                    throw new IllegalStateException();
                }

                ++nx;
                ++ny;
            }

            if (3 == dir) {
                if (guard == 879879719) {
                    throw new IllegalStateException();
                }

                --nx;
            }

            if (dir == 4) {
                if (guard == 879879719) {
                    return;
                }

                ++nx;
            }

            if (dir == 5) {
                if (guard == 879879719) {
                    throw new IllegalStateException();
                }

                --nx;
                --ny;
            }

            if (6 == dir) {
                if (guard == 879879719) {
                    throw new IllegalStateException();
                }

                --ny;
            }

            if (dir == 7) {
                if (guard == 879879719) {
                    return;
                }

                ++nx;
                --ny;
            }

            if (-1 != 1417467497 * interactingIndex) {
                if (guard == 879879719) {
                    return;
                }

                if (client.getAnimation(interactingIndex * 1417467497, -628954054).walkMode * -1640039595 == 1) {
                    if (guard == 879879719) {
                        throw new IllegalStateException();
                    }

                    interactingIndex = 879879719;
                }
            }

            if (pathLen * 2119181861 < 9) {
                pathLen = pathLen - 1671330387;
            }

            for (int i = pathLen * 2119181861; i > 0; --i) {
                if (guard == 879879719) {
                    throw new IllegalStateException();
                }

                pathX[i] = pathX[i - 1];
                pathY[i] = pathY[i - 1];
                pathRun[i] = pathRun[i - 1];
            }

            pathX[0] = nx;
            pathY[0] = ny;
            pathRun[0] = run;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.n(" + ')');
        }
    }

    /**
     * Same effect as resetWaypoints.
     */
    final void clearWaypoints() {
        pathLen = 0;
        pathDelay = 0;
    }

    /**
     * Same effect as resetWaypoints.
     */
    final void clearWaypointState() {
        pathLen = 0;
        pathDelay = 0;
    }

    /**
     * Same effect as resetWaypoints.
     */
    final void clearWaypointCount() {
        pathLen = 0;
        pathDelay = 0;
    }

    /**
     * Same effect as resetWaypoints.
     */
    final void clearWaypointFlags() {
        pathLen = 0;
        pathDelay = 0;
    }

    /**
     * Base answer false whatever guard is; subclasses may override it.
     */
    boolean canAttack(int guard) {
        try {
            return false;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.k(" + ')');
        }
    }

    /**
     * Same placement rules as moveTo, queued step or immediate snap.
     */
    final void moveInstant(int x, int y, boolean teleport) {
        if (interactingIndex * 1417467497 != -1 && client.getAnimation(1417467497 * interactingIndex, -628954054).walkMode * -1640039595 == 1) {
            interactingIndex = 879879719;
        }

        if (!teleport) {
            int dx = x - pathX[0];
            int dy = y - pathY[0];
            if (dx >= -8 && dx <= 8 && dy >= -8 && dy <= 8) {
                if (pathLen * 2119181861 < 9) {
                    pathLen = pathLen - 1671330387;
                }

                for (int i = pathLen * 2119181861; i > 0; --i) {
                    pathX[i] = pathX[i - 1];
                    pathY[i] = pathY[i - 1];
                    pathRun[i] = pathRun[i - 1];
                }

                pathX[0] = x;
                pathY[0] = y;
                pathRun[0] = false;
                return;
            }
        }

        pathLen = 0;
        pathDelay = 0;
        pathWait = 0;
        pathX[0] = x;
        pathY[0] = y;
        fineX = pathX[0] * -681519744 + originOffset * -1945954496;
        fineY = -2023401408 * originOffset + pathY[0] * 886809472;
    }

    /**
     * Same slot rule as queueSpot, without the guard check.
     */
    final void queueSpotRaw(int x, int y, int time) {
        for (int i = 0; i < 4; ++i) {
            if (spotExpiry[i] <= time) {
                spotX[i] = x;
                spotY[i] = y;
                spotExpiry[i] = time + 70;
                return;
            }
        }

    }

    /**
     * Same effect as resetWaypoints.
     */
    final void clearWaypointsSimple() {
        pathLen = 0;
        pathDelay = 0;
    }

    // Interpolates a forced movement or steps the mob along its queued path
    static final void updateMovement(Mob mob, int unused, int guard) {
        // guard is compared with -1909655124 throughout; a value at or below it throws
        // IllegalStateException or returns early, in the latter case skipping the bounds checks
        // and the facing and cutscene calls at the end.
        try {
            // Three cases by client cycle: before destY's cycle the mob is handed to
            // SceneController.updateMovement; from then through targetX's cycle its position is
            // interpolated; after that it walks its queued path.
            if (-1922016499 * mob.destY > -1852805527 * client.cycle) {
                if (guard <= -1909655124) {
                    return;
                }

                SceneController.updateMovement(mob, 109999580);
            } else if (mob.targetX * 538292191 >= client.cycle * -1852805527) {
                if (guard <= -1909655124) {
                    throw new IllegalStateException();
                }

                interpolate:
                {
                    // Before the end cycle, an active animation with blockedSteps 0 whose current
                    // frame has not yet run its delay, that is stepsSinceTurn + 1 at or below
                    // frameDelays[targetIndex], holds the position this cycle; the facing below is
                    // still applied.
                    if (538292191 * mob.targetX != -1852805527 * client.cycle) {
                        if (guard <= -1909655124) {
                            throw new IllegalStateException();
                        }

                        if (-1 != mob.interactingIndex * 1417467497) {
                            if (guard <= -1909655124) {
                                throw new IllegalStateException();
                            }

                            if (0 == -137382897 * mob.blockedSteps) {
                                if (guard <= -1909655124) {
                                    throw new IllegalStateException();
                                }

                                if (1 + 1976217823 * mob.stepsSinceTurn <= client.getAnimation(mob.interactingIndex * 1417467497, -628954054).frameDelays[mob.targetIndex * 702536209]) {
                                    break interpolate;
                                }

                                if (guard <= -1909655124) {
                                    throw new IllegalStateException();
                                }
                            }
                        }
                    }

                    // Linear interpolation weighted by elapsed cycles: start 1000, end 2000,
                    // duration 10 and elapsed 3 give (3 × 2000 + 7 × 1000) / 10 = 1300. At the end
                    // cycle elapsed equals duration, so the mob lands exactly on the end point.
                    int duration = mob.targetX * 538292191 - -1922016499 * mob.destY;
                    int elapsed = client.cycle * -1852805527 - mob.destY * -1922016499;
                    int startX = 246710144 * mob.moveStartX + 251430336 * mob.originOffset;
                    int startY = 251430336 * mob.originOffset + -418579840 * mob.hitTimer;
                    int endX = 251430336 * mob.originOffset + -1165897344 * mob.reservedB;
                    int endY = mob.reservedD * 975935360 + 251430336 * mob.originOffset;
                    mob.fineX = 1336852907 * ((elapsed * endX + startX * (duration - elapsed)) / duration);
                    mob.fineY = 74037063 * ((endY * elapsed + (duration - elapsed) * startY) / duration);
                }

                mob.pathWait = 0;
                // During a forced move, facing snaps straight to the value chosen by
                // pathCursor 0 to 3, with no gradual turn. Any other value keeps the
                // previous dirTarget.
                if (0 == -254192999 * mob.pathCursor) {
                    if (guard <= -1909655124) {
                        throw new IllegalStateException();
                    }

                    mob.dirTarget = 830878720;
                }

                if (1 == mob.pathCursor * -254192999) {
                    mob.dirTarget = 1246318080;
                }

                if (mob.pathCursor * -254192999 == 2) {
                    if (guard <= -1909655124) {
                        throw new IllegalStateException();
                    }

                    mob.dirTarget = 0;
                }

                if (-254192999 * mob.pathCursor == 3) {
                    mob.dirTarget = 415439360;
                }

                mob.facing = mob.dirTarget * 979942071;
            } else {
                walk:
                {
                    // Walking: targetDirection starts at the default, and an empty path only
                    // clears pathWait.
                    mob.targetDirection = -693749829 * mob.defaultDirection;
                    if (0 == mob.pathLen * 2119181861) {
                        mob.pathWait = 0;
                    } else {
                        // An animation with blockedSteps 0 can hold the walk: runMode 0 holds it
                        // while pathDelay reads above 0, walkMode 0 holds it otherwise; either way
                        // pathWait changes and this cycle's step is skipped.
                        if (mob.interactingIndex * 1417467497 != -1) {
                            if (guard <= -1909655124) {
                                return;
                            }

                            if (mob.blockedSteps * -137382897 == 0) {
                                if (guard <= -1909655124) {
                                    return;
                                }

                                Animation anim = client.getAnimation(mob.interactingIndex * 1417467497, -628954054);
                                if (mob.pathDelay * -619596787 > 0 && 0 == 1718778913 * anim.runMode) {
                                    if (guard <= -1909655124) {
                                        throw new IllegalStateException();
                                    }

                                    mob.pathWait -= 262688861;
                                    break walk;
                                }

                                if (-619596787 * mob.pathDelay <= 0 && -1640039595 * anim.walkMode == 0) {
                                    if (guard <= -1909655124) {
                                        throw new IllegalStateException();
                                    }

                                    mob.pathWait -= 262688861;
                                    break walk;
                                }
                            }
                        }

                        // The target is the oldest queued tile, at index count - 1, since new
                        // tiles enter at index 0; the target is 128 fine units per tile plus the
                        // originOffset term.
                        int currentX = 463876355 * mob.fineX;
                        int currentY = 1716044407 * mob.fineY;
                        int stepX = mob.pathX[2119181861 * mob.pathLen - 1] * 128 + 251430336 * mob.originOffset;
                        int stepY = mob.originOffset * 251430336 + mob.pathY[2119181861 * mob.pathLen - 1] * 128;
                        // A target more than 256 fine units away on either axis, two tiles at 128
                        // each, is snapped to directly instead of walked.
                        if (stepX - currentX <= 256) {
                            if (guard <= -1909655124) {
                                return;
                            }

                            if (stepX - currentX >= -256) {
                                if (guard <= -1909655124) {
                                    throw new IllegalStateException();
                                }

                                if (stepY - currentY <= 256) {
                                    if (guard <= -1909655124) {
                                        throw new IllegalStateException();
                                    }

                                    if (stepY - currentY >= -256) {
                                        // dirTarget is picked from the signs of the X and Y
                                        // differences, one value for each of the eight directions;
                                        // when the mob already sits on the target, dirTarget keeps
                                        // its last value.
                                        if (currentX < stepX) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            if (currentY < stepY) {
                                                mob.dirTarget = 1038598400;
                                            } else if (currentY > stepY) {
                                                if (guard <= -1909655124) {
                                                    return;
                                                }

                                                mob.dirTarget = 1454037760;
                                            } else {
                                                mob.dirTarget = 1246318080;
                                            }
                                        } else if (currentX > stepX) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            if (currentY < stepY) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }
                                                mob.dirTarget = 623159040;
                                            } else if (currentY > stepY) {
                                                mob.dirTarget = 207719680;
                                            } else {
                                                mob.dirTarget = 415439360;
                                            }
                                        } else if (currentY < stepY) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            mob.dirTarget = 830878720;
                                        } else if (currentY > stepY) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            mob.dirTarget = 0;
                                        }

                                        // The turn is the difference of the two facings masked to
                                        // 0..2047 and then moved into -1023..1024; for example 100
                                        // minus 1900 masks to 248, a small turn that counts as
                                        // forward.
                                        int turn = 685427013 * mob.dirTarget - mob.facing * 1658294243 & 2047;
                                        if (turn > 1024) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            turn -= 2048;
                                        }

                                        // dirBack is the default; a turn within 256 either way
                                        // picks dirForward, 256 to 767 picks dirRight and -768 to
                                        // -256 picks dirLeft, with the forward test run first so
                                        // exactly 256 or -256 counts as forward.
                                        int moveAnimation = 1883791981 * mob.dirBack;
                                        pickAnimation:
                                        {
                                            if (turn >= -256) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                if (turn <= 256) {
                                                    moveAnimation = -207575101 * mob.dirForward;
                                                    break pickAnimation;
                                                }
                                            }

                                            if (turn >= 256) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                if (turn < 768) {
                                                    if (guard <= -1909655124) {
                                                        throw new IllegalStateException();
                                                    }

                                                    moveAnimation = mob.dirRight * -572747429;
                                                    break pickAnimation;
                                                }
                                            }

                                            if (turn >= -768) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                if (turn <= -256) {
                                                    if (guard <= -1909655124) {
                                                        throw new IllegalStateException();
                                                    }

                                                    moveAnimation = mob.dirLeft * -1669155813;
                                                }
                                            }
                                        }

                                        if (-1 == moveAnimation) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }
                                            moveAnimation = mob.dirForward * -207575101;
                                        }
                                        mob.targetDirection = 936996877 * moveAnimation;
                                        // Speed in fine units per update starts at 4. A
                                        // slow-turning mob drops to 2 while turning under the
                                        // interactId and moveFlag conditions, and rises to 6 above
                                        // two queued tiles and 8 above three; other mobs reach 6
                                        // above one tile and 8 above two. A positive pathWait with
                                        // more than one tile forces 8.
                                        int speed = 4;
                                        boolean slowTurn = true;
                                        // Non-Actor mobs always turn slowly; an Actor follows its
                                        // definition's clipped flag.
                                        if (mob instanceof Actor) {
                                            slowTurn = ((Actor) mob).definition.clipped;
                                        }

                                        if (slowTurn) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            if (685427013 * mob.dirTarget != mob.facing * 1658294243) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                if (1400806047 * mob.interactId == -1) {
                                                    if (guard <= -1909655124) {
                                                        throw new IllegalStateException();
                                                    }

                                                    if (mob.moveFlag * 1444845147 != 0) {
                                                        if (guard <= -1909655124) {
                                                            throw new IllegalStateException();
                                                        }

                                                        speed = 2;
                                                    }
                                                }
                                            }

                                            if (mob.pathLen * 2119181861 > 2) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                speed = 6;
                                            }

                                            if (2119181861 * mob.pathLen > 3) {
                                                if (guard <= -1909655124) {
                                                    return;
                                                }

                                                speed = 8;
                                            }

                                            if (-1866597365 * mob.pathWait > 0) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                if (mob.pathLen * 2119181861 > 1) {
                                                    if (guard <= -1909655124) {
                                                        throw new IllegalStateException();
                                                    }

                                                    speed = 8;
                                                    mob.pathWait -= -262688861;
                                                }
                                            }
                                        } else {
                                            if (2119181861 * mob.pathLen > 1) {
                                                speed = 6;
                                            }

                                            if (mob.pathLen * 2119181861 > 2) {
                                                if (guard <= -1909655124) {
                                                    return;
                                                }

                                                speed = 8;
                                            }

                                            if (-1866597365 * mob.pathWait > 0) {
                                                if (guard <= -1909655124) {
                                                    return;
                                                }

                                                if (2119181861 * mob.pathLen > 1) {
                                                    if (guard <= -1909655124) {
                                                        throw new IllegalStateException();
                                                    }

                                                    speed = 8;
                                                    mob.pathWait -= -262688861;
                                                }
                                            }
                                        }

                                        // A run step doubles the speed, for example 6 becomes 12
                                        // and 8 becomes 16.
                                        if (mob.pathRun[2119181861 * mob.pathLen - 1]) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            speed <<= 1;
                                        }

                                        // At speed 8 or more a forward animation gives way to
                                        // fallbackDirection, unless that reads as -1.
                                        if (speed >= 8) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            if (-207575101 * mob.dirForward == mob.targetDirection * -1096261947) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                if (-1 != mob.fallbackDirection * -1638736463) {
                                                    if (guard <= -1909655124) {
                                                        throw new IllegalStateException();
                                                    }

                                                    mob.targetDirection = 1027322365 * mob.fallbackDirection;
                                                }
                                            }
                                        }

                                        // Each axis moves toward the target by speed and is
                                        // clamped so it never overshoots: 1000 toward 1100 at
                                        // speed 16 gives 1016, while 1095 would stop at 1100.
                                        if (currentX < stepX) {
                                            if (guard <= -1909655124) {
                                                return;
                                            }

                                            mob.fineX += 1336852907 * speed;
                                            if (mob.fineX * 463876355 > stepX) {
                                                mob.fineX = stepX * 1336852907;
                                            }
                                        } else if (currentX > stepX) {
                                            mob.fineX -= speed * 1336852907;
                                            if (463876355 * mob.fineX < stepX) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                mob.fineX = 1336852907 * stepX;
                                            }
                                        }

                                        if (currentY < stepY) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            mob.fineY += speed * 74037063;
                                            if (mob.fineY * 1716044407 > stepY) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                mob.fineY = 74037063 * stepY;
                                            }
                                        } else if (currentY > stepY) {
                                            if (guard <= -1909655124) {
                                                throw new IllegalStateException();
                                            }

                                            mob.fineY -= 74037063 * speed;
                                            if (1716044407 * mob.fineY < stepY) {
                                                if (guard <= -1909655124) {
                                                    throw new IllegalStateException();
                                                }

                                                mob.fineY = stepY * 74037063;
                                            }
                                        }

                                        // Reaching the target on both axes drops that entry from
                                        // the queue and lowers pathDelay while it reads above 0.
                                        if (463876355 * mob.fineX == stepX) {
                                            if (guard <= -1909655124) {
                                                return;
                                            }

                                            if (stepY == 1716044407 * mob.fineY) {
                                                mob.pathLen -= -1671330387;
                                                if (-619596787 * mob.pathDelay > 0) {
                                                    if (guard <= -1909655124) {
                                                        return;
                                                    }

                                                    mob.pathDelay -= -1710507323;
                                                }
                                            }
                                        }
                                    } else {
                                        // Out of the 256-unit range on this axis, so the mob jumps
                                        // onto the target; the entry stays queued and is dropped
                                        // on a later update once the positions match.
                                        if (guard <= -1909655124) {
                                            throw new IllegalStateException();
                                        }

                                        mob.fineX = stepX * 1336852907;
                                        mob.fineY = 74037063 * stepY;
                                    }
                                } else {
                                    mob.fineX = stepX * 1336852907;
                                    mob.fineY = 74037063 * stepY;
                                }
                            } else {
                                mob.fineX = stepX * 1336852907;
                                mob.fineY = 74037063 * stepY;
                            }
                        } else {
                            mob.fineX = stepX * 1336852907;
                            mob.fineY = 74037063 * stepY;
                        }
                    }
                }
            }

            bounds:
            {
                // The fine position must stay from 128 up to but not including 13184 on both axes,
                // that is tiles 1 to 102 at 128 units each; outside that, the animation, spot
                // animation and forced move are cleared and the mob snaps back to pathX[0] and
                // pathY[0] with an empty path.
                if (mob.fineX * 463876355 >= 128) {
                    if (guard <= -1909655124) {
                        throw new IllegalStateException();
                    }

                    if (1716044407 * mob.fineY >= 128) {
                        if (guard <= -1909655124) {
                            return;
                        }

                        if (mob.fineX * 463876355 < 13184) {
                            if (guard <= -1909655124) {
                                return;
                            }

                            if (1716044407 * mob.fineY < 13184) {
                                break bounds;
                            }

                            if (guard <= -1909655124) {
                                throw new IllegalStateException();
                            }
                        }
                    }
                }

                mob.interactingIndex = 879879719;
                mob.lastPathCursor = -139839183;
                mob.destY = 0;
                mob.targetX = 0;
                mob.fineX = mob.originOffset * -1945954496 + -681519744 * mob.pathX[0];
                mob.fineY = -2023401408 * mob.originOffset + mob.pathY[0] * 886809472;
                mob.resetPathChecked(593014435);
            }

            // The mob held in Game.fileStore gets a tighter box, 1536 up to but not including
            // 11776 on both axes; inside it, facing and cutscene processing run and the method
            // returns, otherwise the same reset is applied first.
            if (Game.fileStore == mob) {
                if (guard <= -1909655124) {
                    throw new IllegalStateException();
                }

                if (463876355 * mob.fineX >= 1536) {
                    if (guard <= -1909655124) {
                        return;
                    }

                    if (1716044407 * mob.fineY >= 1536) {
                        if (guard <= -1909655124) {
                            throw new IllegalStateException();
                        }

                        if (463876355 * mob.fineX < 11776) {
                            if (guard <= -1909655124) {
                                return;
                            }

                            if (1716044407 * mob.fineY < 11776) {
                                Actor2.updateFacing(mob, 1668583461);
                                CutsceneRunner.processMob(mob, (byte) 72);
                                return;
                            }

                            if (guard <= -1909655124) {
                                throw new IllegalStateException();
                            }
                        }
                    }
                }

                mob.interactingIndex = 879879719;
                mob.lastPathCursor = -139839183;
                mob.destY = 0;
                mob.targetX = 0;
                mob.fineX = -681519744 * mob.pathX[0] + -1945954496 * mob.originOffset;
                mob.fineY = 886809472 * mob.pathY[0] + mob.originOffset * -2023401408;
                mob.resetPathChecked(593014435);
            }

            // Every update that is not cut short by guard ends with a facing update and cutscene
            // processing.
            Actor2.updateFacing(mob, 1668583461);
            CutsceneRunner.processMob(mob, (byte) 72);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.ab(" + ')');
        }
    }

    /**
     * Returns the definition for id from ModelDef.definitionCache, or reads file id of group 3
     * from the model archive, decodes it when present and caches the result. guard at or below
     * -1179606549 throws on either path.
     */
    public static ModelDef loadSequenceDef(int id, int guard) {
        try {
            ModelDef definition = (ModelDef) ModelDef.definitionCache.get(id);
            if (null != definition) {
                if (guard <= -1179606549) {
                    throw new IllegalStateException();
                }

                return definition;
            } else {
                byte[] data = ModelDef.modelArchive.getFile(3, id, 481502748);
                definition = new ModelDef();
                if (data != null) {
                    if (guard <= -1179606549) {
                        throw new IllegalStateException();
                    }

                    definition.decodeWithTerminator(new PacketBuffer(data), 1254984061);
                }

                // The definition is cached even when the archive had no data, so a missing id
                // yields a default ModelDef and is not looked up again.
                ModelDef.definitionCache.put(definition, id);
                return definition;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ai.p(" + ')');
        }
    }

    /**
     * model with the current spot animation (lastPathCursor, frame combatState) merged in,
     * raised by its height (reservedA); model itself when there is none.
     */
    final Model addSpotAnimation(Model model) {
        int spotId = lastPathCursor * -740851665;
        int frame = combatState * -1301781239;
        // No model, or a spot id or frame reading -1, means nothing to merge.
        if (model == null || spotId == -1 || frame == -1) {
            return model;
        }
        Model spot = ModelDefinition.getDefinition(spotId).buildModel(frame, (byte) 0);
        if (spot == null) {
            return model;
        }
        // The spot model is shifted along Y by minus the height value before merging.
        spot.translate(0, -(reservedA * -1250775739), 0);
        // The base model and the spot model are combined into one new Model built from the
        // two-element array.
        return new Model(new Model[] {model, spot}, 2);
    }
}
