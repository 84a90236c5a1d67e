/*
 * Wraps a RandomAccessFile that must not grow past a byte limit, and also holds static client
 * routines: adding chat history, submitting players to the scene renderer, the recursive widget
 * pass, and picking a mob's interaction target. The file methods keep position in step with the
 * file pointer by moving it only through their own seeks, reads and writes. A write that would end
 * past limit writes one byte just beyond the limit and throws EOFException, so a later constructor
 * with the same limit finds the file at or over the limit and deletes it. The static routines
 * share state through client fields; addChatEntry stamps chatUpdateCycle, which processWidgetTree
 * compares with each widget's colorDq stamp to queue chat-update scripts. processWidgetTree calls
 * itself for type 0 containers, passing the clipped rectangle and scrolled offsets down to their
 * children.
 */
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

final public class ActionSender {

    //=======================
    // Static Fields
    //=======================
    
    static final int BLOCK_SIZE = 16;
    /**
     * Shared static slot with no reads or writes in this class.
     */
    static ResourceRequest pendingRequest;

    //=======================
    // Instance Fields
    //=======================
    
    RandomAccessFile raf;
    /**
     * Highest byte offset a write may reach; the constructor turns -1 into Long.MAX_VALUE, so -1
     * means no limit.
     */
    long limit;
    /**
     * Byte offset the write checks compare against limit; it must match raf's file pointer, so
     * move it only with the seek methods here and never by calling raf.seek directly.
     */
    long position;

    //=======================
    // Public Methods
    //=======================
    
    public final int read(byte[] data, int offset, int count, int dummy) throws IOException {
        // RandomAccessFile.read returns -1 at end of file and 0 when count is 0; only a positive
        // result advances position, so an end-of-file read leaves position unchanged.
        int bytesRead = raf.read(data, offset, count);
        if (bytesRead > 0) {
            position += bytesRead;
        }
        return bytesRead;
    }

    public final void write(byte[] data, int offset, int count, byte dummy) throws IOException {
        // Rejects any write whose end would pass limit. Example: limit 100, position 90, count 20
        // gives 110 > 100, so one byte is written at offset 101, the file is at least 102 bytes
        // long, and EOFException is thrown without writing data.
        if (limit < position + count) {
            // The byte at limit + 1 pushes the file length past limit, which makes the constructor
            // delete the file the next time it is opened with this limit.
            raf.seek(limit + 1L);
            raf.write(1);
            throw new EOFException();
        }
        raf.write(data, offset, count);
        // Advanced only after a successful write, keeping it equal to the file pointer for the
        // next limit check.
        position += count;
    }

    public final long fileLength() throws IOException {
        // Returns the raw file length, which is unrelated to position and can exceed limit after
        // an over-limit write.
        return raf.length();
    }

    /**
     * Same limit check and overflow marker as write: a write that would end past limit leaves one
     * byte at limit + 1 and throws EOFException.
     */
    public final void writeBytesC(byte[] data, int offset, int count) throws IOException {
        if (limit < position + count) {
            raf.seek(limit + 1L);
            raf.write(1);
            throw new EOFException();
        }
        raf.write(data, offset, count);
        position += count;
    }

    /**
     * Closes at most once; raf is set to null so later closes do nothing, while any read, write,
     * seek or length call after closing throws NullPointerException.
     */
    public final void close(byte dummy) throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }

    public final long lengthOf(int dummy) throws IOException {
        return raf.length();
    }

    /**
     * Opens the file at offset 0 with position 0. A file whose existing length is at or above
     * limit is deleted first, so it reopens empty; this is how a file marked by an over-limit
     * write is discarded.
     */
    public ActionSender(File file, String mode, long limit) throws IOException {
        // -1 is taken as "no limit"; the parameter itself is replaced, so the assignment to
        // this.limit below stores Long.MAX_VALUE.
        if (-1L == limit) {
            limit = Long.MAX_VALUE;
        }
        if (file.length() >= limit) {
            file.delete();
        }
        raf = new RandomAccessFile(file, mode);
        this.limit = limit;
        position = 0L;
        // For a non-empty file opened for writing, the first byte is read and written back
        // unchanged. In "r" mode RandomAccessFile would throw on write, so that mode skips it, as
        // does an empty file, where read returns -1.
        int firstByte = raf.read();
        if (firstByte != -1 && !mode.equals("r")) {
            raf.seek(0L);
            raf.write(firstByte);
        }
        // Both branches leave the file pointer at 0 so it matches position.
        raf.seek(0L);
    }

    @Override
    protected void finalize() throws Throwable {
        if (raf != null) {
            System.out.println("");
            close((byte) -32);
        }
    }

    /**
     * Moves the file pointer and position together; any seek must update both or the next limit
     * check measures from the wrong offset.
     */
    final void seekPosition(long pos) throws IOException {
        raf.seek(pos);
        position = pos;
    }

    final void seekPositionAlt(long pos) throws IOException {
        raf.seek(pos);
        position = pos;
    }

    /**
     * Same idempotent close as close(byte): does nothing once raf is null.
     */
    public final void closeIfOpen() throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }

    final void seekPositionB(long pos) throws IOException {
        raf.seek(pos);
        position = pos;
    }

    /**
     * Same limit check and one-byte overflow marker as write; on overflow no data is written and
     * EOFException is thrown.
     */
    public final void writeChecked(byte[] data, int offset, int count) throws IOException {
        if (limit < position + count) {
            raf.seek(limit + 1L);
            raf.write(1);
            throw new EOFException();
        }
        raf.write(data, offset, count);
        position += count;
    }

    final void seekPositionC(long pos) throws IOException {
        raf.seek(pos);
        position = pos;
    }

    public final void writeCheckedAlt(byte[] data, int offset, int count) throws IOException {
        if (limit < position + count) {
            raf.seek(limit + 1L);
            raf.write(1);
            throw new EOFException();
        }
        raf.write(data, offset, count);
        position += count;
    }

    public final void writeCheckedB(byte[] data, int offset, int count) throws IOException {
        if (limit < position + count) {
            raf.seek(limit + 1L);
            raf.write(1);
            throw new EOFException();
        }
        raf.write(data, offset, count);
        position += count;
    }

    public final void closeStream() throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
    }

    public final long fileLengthB() throws IOException {
        return raf.length();
    }

    final void seekSafe(long pos) throws IOException {
        raf.seek(pos);
        position = pos;
    }

    public final long fileLengthAlt() throws IOException {
        return raf.length();
    }

    /**
     * Advances position only by a positive byte count, as in read.
     */
    public final int readBytes(byte[] data, int offset, int count) throws IOException {
        int bytesRead = raf.read(data, offset, count);
        if (bytesRead > 0) {
            position += bytesRead;
        }
        return bytesRead;
    }

    public final int readBytesAlt(byte[] data, int offset, int count) throws IOException {
        int bytesRead = raf.read(data, offset, count);
        if (bytesRead > 0) {
            position += bytesRead;
        }
        return bytesRead;
    }

    public final int readBytesB(byte[] data, int offset, int count) throws IOException {
        int bytesRead = raf.read(data, offset, count);
        if (bytesRead > 0) {
            position += bytesRead;
        }
        return bytesRead;
    }

    /**
     * Same as finalize: closes a still-open file after printing an empty line.
     */
    protected void releaseA() throws Throwable {
        if (raf != null) {
            System.out.println("");
            close((byte) -25);
        }
    }

    protected void releaseB() throws Throwable {
        if (raf != null) {
            System.out.println("");
            close((byte) 50);
        }
    }

    /**
     * Empties both EntityDef caches, so their next lookups must rebuild entries.
     */
    public static void flushCaches(int dummy) {
        EntityDef.instanceCache.clear();
        EntityDef.modelCache.clear();
    }

    //=======================
    // Private / Static Helpers
    //=======================
    
    static final void addChatEntry(int type, String sender, String message, String color, byte dummy) {
        // Shifts the history down one slot from the bottom up, so entry 99 is lost and slot 0 is
        // freed; the four chat arrays must hold at least 100 entries each and stay in the same
        // order.
        for (int i = 99; i > 0; i--) {
            client.chatTypes[i] = client.chatTypes[i - 1];
            client.chatSenders[i] = client.chatSenders[i - 1];
            client.chatMessages[i] = client.chatMessages[i - 1];
            client.chatColors[i] = client.chatColors[i - 1];
        }
        // The newest message always sits in slot 0, with its type, sender, text and color stored
        // at the same index.
        client.chatTypes[0] = type;
        client.chatSenders[0] = sender;
        client.chatMessages[0] = message;
        client.chatColors[0] = color;
        client.chatMessageCount += 2094119005;
        // Stamps the chat update with client.cycleCounter; processWidgetTree compares this stamp
        // with each widget's colorDq and queues that widget's paramsY script once.
        client.chatUpdateCycle = -995541683 * client.cycleCounter;
    }

    /**
     * Submits players to the scene renderer for this cycle: only the local player (Game.fileStore)
     * when nearestOnly is true, otherwise every entry in client.playerIndices up to playerCount.
     */
    static final void renderEntities(boolean nearestOnly, int dummy) {
        // Fine coordinates use 128 units per tile, so shifting right by 7 gives the tile; when the
        // local player's tile equals the destination tile, destinationX is cleared.
        if (client.destinationX * -530391043 == Game.fileStore.fineX * 463876355 >> 7 && 1406918663 * client.destinationY == Game.fileStore.fineY * 1716044407 >> 7) {
            client.destinationX = 0;
        }
        
        // nearestOnly makes a single pass for the local player; otherwise there is one pass per
        // listed player index.
        int count = nearestOnly ? 1 : -1145726133 * client.playerCount;
        
        for (int idx = 0; idx < count; idx++) {
            Player entity = null;
            int packedColor = 0;
            
            if (nearestOnly) {
                entity = Game.fileStore;
                // The local player gets a fixed tag value, while other players get their index
                // shifted left by 14. Example: index 3 gives 3 << 14 = 49152.
                packedColor = 33538048;
            } else {
                entity = client.players[client.playerIndices[idx]];
                packedColor = client.playerIndices[idx] << 14;
            }
            
            // Players that are missing or for which canAttack returns false are not submitted.
            if (null == entity || !entity.canAttack(1416280656)) {
                continue;
            }
            
            entity.reducedDetail = false;
            
            // Evaluates as (lowMemory and more than 50 players) or more than 200 players. Example:
            // 150 players marks nobody without lowMemory but qualifies with it; 250 qualifies
            // either way.
            if (client.lowMemory && -1145726133 * client.playerCount > 50 || -1145726133 * client.playerCount > 200) {
                // In a crowded scene, other players whose target direction equals their default
                // direction are drawn with reduced detail; the local player never is.
                if (!nearestOnly && entity.targetDirection * -1096261947 == entity.defaultDirection * -1827173145) {
                    entity.reducedDetail = true;
                }
            }
            
            int tileX = entity.fineX * 463876355 >> 7;
            int tileY = entity.fineY * 1716044407 >> 7;
            
            // Scene tiles run from 0 to 103 on each axis; players outside that square are skipped
            // before any tileCycles access, which would otherwise go out of bounds.
            if (tileX < 0 || tileX >= 104 || tileY < 0 || tileY >= 104) {
                continue;
            }
            
            // While an attached object model is active (cycle in [objectStartCycle,
            // objectEndCycle)), the player is always drawn at full detail, with the model bounds
            // passed, and the tile-centre de-duplication below does not apply.
            if (null != entity.objectModel && -1852805527 * client.cycle >= -1693708595 * entity.objectStartCycle && -1852805527 * client.cycle < entity.objectEndCycle * -274827541) {
                entity.reducedDetail = false;
                // The ground height is sampled at the fine position on the current plane and
                // stored in sceneHeight before the renderer call, which reads it back.
                entity.sceneHeight = GameCanvas.sampleHeight(
                    entity.fineX * 463876355,
                    entity.fineY * 1716044407,
                    AsyncLoader.instanceCount * 2108245957,
                    -1662454482
                ) * -57673613;
                
                WorldScene.sceneRenderer.addEntityWithBounds(
                    AsyncLoader.instanceCount * 2108245957,
                    entity.fineX * 463876355,
                    entity.fineY * 1716044407,
                    entity.sceneHeight * -1045992261,
                    60,
                    entity,
                    1658294243 * entity.facing,
                    packedColor,
                    1205513009 * entity.objectMinX,
                    -348141483 * entity.objectMinY,
                    entity.objectMaxX * -1266671605,
                    1637058455 * entity.objectMaxY
                );
                // Skips the plain addEntity call so the player is submitted only once.
                continue;
            }
            
            // Only one player per tile centre is drawn each scene cycle
            if ((entity.fineX * 463876355 & 127) == 64 && (entity.fineY * 1716044407 & 127) == 64) {
                // A position is a tile centre when both fine offsets within the tile equal 64.
                // Example: fineX 6464 is tile 50, offset 64. The tileCycles entry stamped with the
                // current drawCycle means another player already claimed that centre.
                if (client.drawCycle * -1053246301 == client.tileCycles[tileX][tileY]) {
                    continue;
                }
                client.tileCycles[tileX][tileY] = -1053246301 * client.drawCycle;
            }
            
            entity.sceneHeight = GameCanvas.sampleHeight(
                entity.fineX * 463876355,
                entity.fineY * 1716044407,
                AsyncLoader.instanceCount * 2108245957,
                -1662454482
            ) * -57673613;
            
            WorldScene.sceneRenderer.addEntity(
                AsyncLoader.instanceCount * 2108245957,
                entity.fineX * 463876355,
                entity.fineY * 1716044407,
                entity.sceneHeight * -1045992261,
                60,
                entity,
                entity.facing * 1658294243,
                packedColor,
                entity.idle
            );
        }
    }

    /**
     * Walks one level of widgets, keeping only those whose blockFlags equals flags, and descends
     * into type 0 containers. baseX and baseY are the parent clip's left and top, while width and
     * height are its exclusive right and bottom edges rather than sizes; offsetX and offsetY shift
     * each widget's origin.
     */
    static final void processWidgetTree(SceneObjectDef[] sceneObjects, int flags, int baseX, int baseY, int width, int height, int offsetX, int offsetY, int dummy) {
        for (int i = 0; i < sceneObjects.length; i++) {
            SceneObjectDef obj = sceneObjects[i];
            if (null == obj) {
                continue;
            }
            
            // A dirty widget with a non-zero type, params not loaded and no config flags is
            // skipped unless it is the current drag parent, which must still be visited so its
            // position is recorded.
            if (obj.dirty && -1319674721 * obj.typeId != 0 && !obj.paramsLoaded && WidgetConfig.getFlags(obj, (byte) 1) == 0 && client.dragParent != obj) {
                continue;
            }
            
            // Only direct children of the caller's container are processed; their blockFlags must
            // equal the packedId the parent passes as flags.
            if (flags != obj.blockFlags * -623277389) {
                continue;
            }
            
            if (obj.dirty && TileLocation.isHidden(obj, (byte) -124)) {
                continue;
            }
            
            // Calculate interaction bounds
            int positionX = 1766662683 * obj.originX + offsetX;
            int positionY = offsetY + -1580752353 * obj.originY;
            
            int interactLeft, interactTop, interactRight, interactBottom;
            // Type 2 takes the parent clip unchanged, type 9 builds an inclusive box that may have
            // negative size, and every other type intersects [position, position + size) with the
            // parent clip.
            if (-1319674721 * obj.typeId == 2) {
                interactLeft = baseX;
                interactTop = baseY;
                interactRight = width;
                interactBottom = height;
            } else if (-1319674721 * obj.typeId == 9) {
                int x1 = positionX;
                int y1 = positionY;
                int x2 = positionX + obj.height * 848073373;
                int y2 = positionY + obj.depth * -990337375;
                
                // Negative sizes are normalised by swapping ends, then each far edge is bumped by
                // one to make it inclusive. Example: position (10, 20), height -5, depth 4 gives x
                // 5..10 and y 20..24, so right 11 and bottom 25 before clipping.
                if (x2 < x1) {
                    int temp = x1; x1 = x2; x2 = temp;
                }
                if (y2 < y1) {
                    int temp = y1; y1 = y2; y2 = temp;
                }
                
                x2++; y2++;
                
                interactLeft = x1 > baseX ? x1 : baseX;
                interactTop = y1 > baseY ? y1 : baseY;
                interactRight = x2 < width ? x2 : width;
                interactBottom = y2 < height ? y2 : height;
            } else {
                int x2 = positionX + obj.height * 848073373;
                int y2 = positionY + obj.depth * -990337375;
                
                interactLeft = positionX > baseX ? positionX : baseX;
                interactTop = positionY > baseY ? positionY : baseY;
                interactRight = x2 < width ? x2 : width;
                interactBottom = y2 < height ? y2 : height;
            }
            
            // Records where the dragged widget was laid out this pass so it can be drawn at that
            // place.
            if (obj == client.draggedWidget) {
                client.draggedWidgetDrawn = true;
                client.draggedWidgetX = positionX * 1464452929;
                client.draggedWidgetY = positionY * 251480835;
            }
            
            // A clean widget is handled even if fully clipped, but a dirty one only when its
            // clipped rectangle is non-empty.
            if (!obj.dirty || interactLeft < interactRight && interactTop < interactBottom) {
                if (obj.rotationCount * 2092438449 == 1337) {
                    Bzip2State.markDirty(obj, (byte) 0);
                } else if (1338 == obj.rotationCount * 2092438449) {
                    // Click-to-walk on a minimap widget is accepted only in minimap states 0 and 3
                    // and when snapModifier is 1.
                    if (client.minimapState * 1694359213 == 0 || 1694359213 * client.minimapState == 3) {
                        if (1 == InputTracker.snapModifier * -2133935245) {
                            // Converts the press into coordinates inside the 146 by 151 map area,
                            // which starts 25 pixels right and 5 down from the widget; it is
                            // recentred by 73 and 75 after the bounds test. Example: a press 125
                            // pixels right of positionX gives 100, then 27.
                            int relativeX = -1068200209 * InputTracker.snapPressX - 25 - positionX;
                            int relativeY = -2117256549 * InputTracker.snapPressY - 5 - positionY;
                            
                            if (relativeX >= 0 && relativeY >= 0 && relativeX < 146 && relativeY < 151) {
                                relativeX -= 73;
                                relativeY -= 75;
                                
                                // The sum is masked to 0..2047, the index range of the 2048-entry
                                // Rasterizer tables.
                                int angle = (client.minimapRotation * -1510850841 + -163016373 * client.cameraYaw) & 2047;
                                // The rotation below wants the sine in cosA and the cosine in sinA (north up at angle 0).
                                int cosA = Rasterizer.sinTable[angle];
                                int sinA = Rasterizer.cosTable[angle];
                                
                                // Zoom scales the trig values in 8.8 fixed point: (256 + zoom) >>
                                // 8 is 1 at zoom 0.
                                int scaleCos = cosA * (256 + client.minimapZoom * 1488738391) >> 8;
                                int scaleSin = (1488738391 * client.minimapZoom + 256) * sinA >> 8;
                                
                                // Rotates the map offset into world fine units, where the shift by
                                // 11 removes the table precision; Y is subtracted below because
                                // map rows grow downward while world Y grows upward.
                                int rotatedX = (scaleCos * relativeY + relativeX * scaleSin) >> 11;
                                int rotatedY = (scaleSin * relativeY - scaleCos * relativeX) >> 11;
                                
                                int tileX = (rotatedX + Game.fileStore.fineX * 463876355) >> 7;
                                int tileY = (Game.fileStore.fineY * 1716044407 - rotatedY) >> 7;
                                
                                // Only a click that the path finder accepts from the local
                                // player's first path tile sends anything; failure sends nothing.
                                if (MapPathFinder.findPath(Game.fileStore.pathX[0], Game.fileStore.pathY[0], 
                                    tileX, tileY, true, 0, 0, 0, 0, 0, 1, -136676920)) {
                                    // Packet fields follow in a fixed order: centred map offsets,
                                    // camera yaw, map rotation and zoom, the local player's fine
                                    // position and the click flag, separated by constant bytes;
                                    // the receiving end reads them in this order.
                                    client.outBuffer.writeByte(relativeX, (byte) 29);
                                    client.outBuffer.writeByte(relativeY, (byte) -65);
                                    client.outBuffer.writeShort(-163016373 * client.cameraYaw, (byte) 86);
                                    client.outBuffer.writeByte(57, (byte) -47);
                                    client.outBuffer.writeByte(client.minimapRotation * -1510850841, (byte) -73);
                                    client.outBuffer.writeByte(client.minimapZoom * 1488738391, (byte) -73);
                                    client.outBuffer.writeByte(89, (byte) -60);
                                    client.outBuffer.writeShort(463876355 * Game.fileStore.fineX, (byte) 17);
                                    client.outBuffer.writeShort(Game.fileStore.fineY * 1716044407, (byte) 35);
                                    client.outBuffer.writeByte(-735985831 * client.minimapClickFlag, (byte) 18);
                                    client.outBuffer.writeByte(63, (byte) 46);
                                }
                            }
                        }
                    }
                } else {
                    if (-1319674721 * obj.typeId == 0) {
                        // A clean container that is hidden is skipped with its children unless it
                        // is Mob.renderer.
                        if (!obj.dirty && TileLocation.isHidden(obj, (byte) -59) && obj != Mob.renderer) {
                            continue;
                        }
                        
                        // Children are drawn with this widget's clip and with origin shifted back
                        // by indexD and spanZ, which act as scroll offsets; the recursion passes
                        // this widget's packedId so only its children match.
                        processWidgetTree(sceneObjects, obj.packedId * -1527602657, interactLeft, interactTop, interactRight, interactBottom, positionX - -1343538699 * obj.indexD, positionY - -717742301 * obj.spanZ, 1516266429);
                        
                        if (null != obj.subDefinitions) {
                            processWidgetTree(obj.subDefinitions, obj.packedId * -1527602657, interactLeft, interactTop, interactRight, interactBottom, positionX - obj.indexD * -1343538699, positionY - -717742301 * obj.spanZ, -1319318845);
                        }
                        
                        // An interface opened on this container, looked up in
                        // client.openInterfaces by packedId, is drawn inside the same clip.
                        SceneObjectLoader weapon = (SceneObjectLoader) client.openInterfaces.get(obj.packedId * -1527602657);
                        if (weapon != null) {
                            RenderUtil.drawSprite(107908481 * weapon.pending, interactLeft, interactTop, interactRight, interactBottom, positionX, positionY, -1456822792);
                        }
                    }
                    
                    if (obj.dirty) {
                        // Hover, click and press tests all use the clipped rectangle, so a part of
                        // the widget scrolled out of view never reacts.
                        boolean isHovered = (2004795535 * InputTracker.snapMoveX >= interactLeft && InputTracker.snapMoveY * -18868483 >= interactTop) && 
                                           (2004795535 * InputTracker.snapMoveX < interactRight && InputTracker.snapMoveY * -18868483 < interactBottom);
                        
                        boolean justClicked = false;
                        // justClicked is true when snapButton is 1 while the pointer is over the
                        // widget.
                        if (1 == 922163589 * InputTracker.snapButton && isHovered) {
                            justClicked = true;
                        }
                        
                        boolean mouseDragging = false;
                        // mouseDragging is true when a press with snapModifier 1 lands inside the
                        // clip.
                        if (InputTracker.snapModifier * -2133935245 == 1 && 
                            InputTracker.snapPressX * -1068200209 >= interactLeft && 
                            -2117256549 * InputTracker.snapPressY >= interactTop &&
                            InputTracker.snapPressX * -1068200209 < interactRight && 
                            -2117256549 * InputTracker.snapPressY < interactBottom) {
                            mouseDragging = true;
                        }
                        
                        if (mouseDragging) {
                            int dragX = -1068200209 * InputTracker.snapPressX - positionX;
                            int dragY = -2117256549 * InputTracker.snapPressY - positionY;
                            
                            // A drag starts only when none is active and no menu is open, and only
                            // if a parent is found, first through followChain and then parentDef;
                            // without one the press starts no drag.
                            if (null == client.draggedWidget && !client.menuOpen && obj != null) {
                                SceneObjectDef parentObj = BufferedSeekStream.followChain(obj, -1107936915);
                                if (null == parentObj) {
                                    parentObj = obj.parentDef;
                                }
                                
                                if (null != parentObj) {
                                    client.draggedWidget = obj;
                                    client.dragParent = parentObj;
                                    // The press point relative to the widget's origin is kept so
                                    // the dragged widget moves with the pointer.
                                    client.dragOffsetX = dragX * -1730329957;
                                    client.dragOffsetY = dragY * -1844015233;
                                    DragTimer.ticks = 0;
                                    client.dragStarted = false;
                                }
                            }
                        }
                        
                        if (null != client.draggedWidget && obj != client.draggedWidget && isHovered) {
                            int hiddenFlag = 0;
                            // Only widgets whose config flags have bit 20 set can become the drop
                            // target of a drag.
                            if (0 != (WidgetConfig.getFlags(obj, (byte) 1) >> 20 & 1)) {
                                hiddenFlag = 1;
                            }
                            
                            if (hiddenFlag != 0) {
                                client.dragTarget = obj;
                            }
                        }
                        
                        // Records the drag parent's layout position for use while dragging.
                        if (client.dragParent == obj) {
                            client.dragParentDrawn = true;
                            client.dragParentX = positionX * 115874033;
                            client.dragParentY = positionY * -2142363391;
                        }
                        
                        if (obj.paramsLoaded) {
                            // A scroll over the widget queues paramsW with the scroll delta stored
                            // in the config's flags field.
                            if (isHovered && 0 != client.scrollDelta * 2043125619 && null != obj.paramsW) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.flags = -80336505 * client.scrollDelta;
                                config.args = obj.paramsW;
                                client.scriptEvents.append(config);
                            }
                            
                            // While dragging, while ScriptInterpreter.lastWidget is set or while a
                            // menu is open, every pointer state is cleared so the press, click and
                            // hover events below cannot fire, while the leave events still can.
                            boolean allowInteraction = null == client.draggedWidget && null == ScriptInterpreter.lastWidget && !client.menuOpen;
                            if (!allowInteraction) {
                                mouseDragging = false;
                                justClicked = false;
                                isHovered = false;
                            }
                            
                            // flagDc makes paramsN fire once per press, on the pass where the
                            // press starts; event coordinates are relative to the widget's origin.
                            if (!obj.flagDc && mouseDragging) {
                                obj.flagDc = true;
                                if (null != obj.paramsN) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.count = (-1068200209 * InputTracker.snapPressX - positionX) * 652088125;
                                    config.flags = (-2117256549 * InputTracker.snapPressY - positionY) * 2079924381;
                                    config.args = obj.paramsN;
                                    client.scriptEvents.append(config);
                                }
                            }
                            
                            // paramsK repeats on each pass while the press continues and the
                            // button is held over the widget, including the pass that set flagDc.
                            if (obj.flagDc && justClicked) {
                                if (obj.paramsK != null) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.count = 652088125 * (2004795535 * InputTracker.snapMoveX - positionX);
                                    config.flags = (-18868483 * InputTracker.snapMoveY - positionY) * 2079924381;
                                    config.args = obj.paramsK;
                                    client.scriptEvents.append(config);
                                }
                            }
                            
                            // When the held click ends, flagDc is cleared and paramsO fires once,
                            // queued on lateScriptEvents instead of scriptEvents.
                            if (obj.flagDc && !justClicked) {
                                obj.flagDc = false;
                                if (null != obj.paramsO) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.count = 652088125 * (2004795535 * InputTracker.snapMoveX - positionX);
                                    config.flags = (-18868483 * InputTracker.snapMoveY - positionY) * 2079924381;
                                    config.args = obj.paramsO;
                                    client.lateScriptEvents.append(config);
                                }
                            }
                            
                            if (justClicked && null != obj.paramsS) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.count = (2004795535 * InputTracker.snapMoveX - positionX) * 652088125;
                                config.flags = (-18868483 * InputTracker.snapMoveY - positionY) * 2079924381;
                                config.args = obj.paramsS;
                                client.scriptEvents.append(config);
                            }
                            
                            // flagDr tracks hover: paramsC fires once on entry, paramsM on every
                            // hovered pass including the entry pass, and paramsI once on leaving,
                            // queued on lateScriptEvents.
                            if (!obj.flagDr && isHovered) {
                                obj.flagDr = true;
                                if (obj.paramsC != null) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.count = (2004795535 * InputTracker.snapMoveX - positionX) * 652088125;
                                    config.flags = (-18868483 * InputTracker.snapMoveY - positionY) * 2079924381;
                                    config.args = obj.paramsC;
                                    client.scriptEvents.append(config);
                                }
                            }
                            
                            if (obj.flagDr && isHovered && null != obj.paramsM) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.count = (2004795535 * InputTracker.snapMoveX - positionX) * 652088125;
                                config.flags = 2079924381 * (-18868483 * InputTracker.snapMoveY - positionY);
                                config.args = obj.paramsM;
                                client.scriptEvents.append(config);
                            }
                            
                            if (obj.flagDr && !isHovered) {
                                obj.flagDr = false;
                                if (null != obj.paramsI) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.count = 652088125 * (2004795535 * InputTracker.snapMoveX - positionX);
                                    config.flags = (-18868483 * InputTracker.snapMoveY - positionY) * 2079924381;
                                    config.args = obj.paramsI;
                                    client.lateScriptEvents.append(config);
                                }
                            }
                            
                            // paramsV is queued on frameScriptEvents on every pass, whatever the
                            // pointer is doing.
                            if (null != obj.paramsV) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.args = obj.paramsV;
                                client.frameScriptEvents.append(config);
                            }
                            
                            // Fires on a watched change, or always when there is no watch list or too many changes to scan
                            if (obj.paramsG != null && client.itemChangeCount * 34939371 > -1262224323 * obj.indexDe) {
                                boolean fireEvent = false;
                                if (null != obj.colorsCh && 34939371 * client.itemChangeCount - obj.indexDe * -1262224323 <= 32) {
                                    for (int k = -1262224323 * obj.indexDe; k < 34939371 * client.itemChangeCount; k++) {
                                        int color = client.changedItems[k & 31];
                                        boolean matchFound = false;
                                        for (int j = 0; j < obj.colorsCh.length; j++) {
                                            if (color == obj.colorsCh[j]) {
                                                matchFound = true;
                                                break;
                                            }
                                        }
                                        if (matchFound) {
                                            fireEvent = true;
                                            break;
                                        }
                                    }
                                } else {
                                    fireEvent = true;
                                }
                                
                                if (fireEvent) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.args = obj.paramsG;
                                    client.scriptEvents.append(config);
                                }
                                // The stamp is moved up to the current count whether or not an
                                // event fired, so each change is tested once per widget.
                                obj.indexDe = client.itemChangeCount * 417640775;
                            }
                            
                            // Same ring scan as above, using changedVars, the vertexCz watch list
                            // and the indexDl stamp.
                            if (obj.paramsT != null && -1533764573 * client.varChangeCount > -1427507617 * obj.indexDl) {
                                boolean fireEvent = false;
                                if (null != obj.vertexCz && -1533764573 * client.varChangeCount - -1427507617 * obj.indexDl <= 32) {
                                    for (int k = -1427507617 * obj.indexDl; k < -1533764573 * client.varChangeCount; k++) {
                                        int color = client.changedVars[k & 31];
                                        boolean matchFound = false;
                                        for (int j = 0; j < obj.vertexCz.length; j++) {
                                            if (obj.vertexCz[j] == color) {
                                                matchFound = true;
                                                break;
                                            }
                                        }
                                        if (matchFound) {
                                            fireEvent = true;
                                            break;
                                        }
                                    }
                                } else {
                                    fireEvent = true;
                                }
                                
                                if (fireEvent) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.args = obj.paramsT;
                                    client.scriptEvents.append(config);
                                }
                                obj.indexDl = -1680783171 * client.varChangeCount;
                            }
                            
                            // Same ring scan again, using changedStats, the colorsCf watch list
                            // and the indexDy stamp.
                            if (null != obj.paramsD && 1651133061 * client.statChangeCount > -1837929211 * obj.indexDy) {
                                boolean fireEvent = false;
                                if (obj.colorsCf != null && 1651133061 * client.statChangeCount - obj.indexDy * -1837929211 <= 32) {
                                    for (int k = obj.indexDy * -1837929211; k < 1651133061 * client.statChangeCount; k++) {
                                        int color = client.changedStats[k & 31];
                                        boolean matchFound = false;
                                        for (int j = 0; j < obj.colorsCf.length; j++) {
                                            if (obj.colorsCf[j] == color) {
                                                matchFound = true;
                                                break;
                                            }
                                        }
                                        if (matchFound) {
                                            fireEvent = true;
                                            break;
                                        }
                                    }
                                } else {
                                    fireEvent = true;
                                }
                                
                                if (fireEvent) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.args = obj.paramsD;
                                    client.scriptEvents.append(config);
                                }
                                obj.indexDy = client.statChangeCount * 192274305;
                            }
                            
                            // Each of these four update stamps is compared with the widget's
                            // colorDq, the cycle it was last handled, so an update newer than that
                            // fires its script.
                            if (client.chatUpdateCycle * 981197411 > obj.colorDq * 1429645133 && obj.paramsY != null) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.args = obj.paramsY;
                                client.scriptEvents.append(config);
                            }
                            
                            if (client.friendListUpdateCycle * -1852914897 > 1429645133 * obj.colorDq && null != obj.paramsL) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.args = obj.paramsL;
                                client.scriptEvents.append(config);
                            }
                            
                            if (-36036745 * client.clanChatUpdateCycle > 1429645133 * obj.colorDq && null != obj.paramsCa) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.args = obj.paramsCa;
                                client.scriptEvents.append(config);
                            }
                            
                            if (client.tradeUpdateCycle * -735575277 > obj.colorDq * 1429645133 && obj.paramsDk != null) {
                                ModelConfig config = new ModelConfig();
                                config.loaderB = obj;
                                config.args = obj.paramsDk;
                                client.scriptEvents.append(config);
                            }
                            
                            // colorDq is refreshed only after all four comparisons; moving it
                            // earlier would stop these update scripts from firing.
                            obj.colorDq = 888859747 * client.cycleCounter;
                            
                            if (null != obj.paramsE) {
                                // One paramsE event is queued for each key typed this cycle,
                                // carrying its code and character.
                                for (int j = 0; j < 2017316905 * client.typedKeyCount; j++) {
                                    ModelConfig config = new ModelConfig();
                                    config.loaderB = obj;
                                    config.valueA = -1726047483 * client.typedKeyCodes[j];
                                    config.valueB = client.typedKeyChars[j] * -1400014033;
                                    config.args = obj.paramsE;
                                    client.scriptEvents.append(config);
                                }
                            }
                        }
                    }
                    
                    if (!obj.dirty) {
                        // Stops processing the remaining widgets while dragging or while a menu is open
                        if (client.draggedWidget != null || null != ScriptInterpreter.lastWidget || client.menuOpen) {
                            // The return ends only this level of the walk; a calling level carries
                            // on with its own remaining widgets.
                            return;
                        }
                        
                        boolean pointerInside = 2004795535 * InputTracker.snapMoveX >= interactLeft && InputTracker.snapMoveY * -18868483 >= interactTop &&
                                               2004795535 * InputTracker.snapMoveX < interactRight && InputTracker.snapMoveY * -18868483 < interactBottom;
                        
                        if ((-128070793 * obj.ambientDt >= 0 || 0 != -1364367877 * obj.offsetAj) && pointerInside) {
                            // A non-negative ambientDt names the sibling at that index in
                            // sceneObjects to become Mob.renderer; otherwise the widget itself is
                            // used.
                            Mob.renderer = obj.ambientDt * -128070793 >= 0 ? 
                                sceneObjects[-128070793 * obj.ambientDt] : obj;
                        }
                        
                        if (8 == obj.typeId * -1319674721 && pointerInside) {
                            GraphicsUtil.settings = obj;
                        }
                        
                        // When content height (animDelay) exceeds the visible depth, the scrollbar
                        // is updated at the widget's right edge with the pointer position.
                        if (obj.animDelay * -1035470437 > obj.depth * -990337375) {
                            DefinitionLoader.updateScrollbar(obj, 
                                positionX + 848073373 * obj.height, 
                                positionY, 
                                obj.depth * -990337375, 
                                -1035470437 * obj.animDelay, 
                                2004795535 * InputTracker.snapMoveX, 
                                -18868483 * InputTracker.snapMoveY, 
                                (byte) 43
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses whether a mob takes up a new interaction index, with targetIdx -1 meaning none; an
     * animation of lower priority cannot replace the current one.
     */
    static void updateInteraction(Mob entity, int targetIdx, int movePoints, int dummy) {
        // Repeating the current index changes no target; replayMode 1 resets step counters and
        // blockedSteps as a restart would, mode 2 clears only pathBlocked, and other modes change
        // nothing; pathDelay is never reset here.
        if (targetIdx == entity.interactingIndex * 1417467497 && targetIdx != -1) {
            int replayMode = client.getAnimation(targetIdx, -628954054).replayMode * 1238619251;
            if (replayMode == 1) {
                entity.targetIndex = 0;
                entity.stepsSinceTurn = 0;
                entity.blockedSteps = 729594607 * movePoints;
                entity.pathBlocked = 0;
            }
            if (2 == replayMode) {
                entity.pathBlocked = 0;
            }
            return;
        }
        
        // A new index is refused when its priority is below the current one. Example: current
        // priority 3 and new priority 1 keep the current index, while -1 for either side skips the
        // test, so a clear is always accepted.
        if (-1 != targetIdx && -1 != entity.interactingIndex * 1417467497 && 
            client.getAnimation(targetIdx, -628954054).priority * -1461946317 < client.getAnimation(1417467497 * entity.interactingIndex, -628954054).priority * -1461946317) {
            return;
        }
        
        // On a switch every step counter is reset and pathDelay is restarted from pathLen.
        entity.interactingIndex = targetIdx * -879879719;
        entity.targetIndex = 0;
        entity.stepsSinceTurn = 0;
        entity.blockedSteps = 729594607 * movePoints;
        entity.pathBlocked = 0;
        entity.pathDelay = entity.pathLen * 1425751161;
    }
}
