/*
 * Tracks the download and local caching of one archive group: an index first, then each group the
 * index lists. An index response from the owner store is checked by its CRC32 and the version int
 * after its format byte, then decoded, and initBlocks queues a local read from the fallback store
 * for every group that has files. Group responses are checked against groupHashes and a two-byte
 * trailer matched to groupChecksums. Good groups are marked in blockReady; bad or missing ones are
 * fetched again through Actor2.requestFile. The write methods store fetched data back into the two
 * stores, and the progress methods turn this state plus the shared download buffer into
 * percentages.
 */
import java.util.zip.CRC32;

public class ResourceRequest extends FileArchive {

    /**
     * Set when the last queued local read comes back non-urgent, or when there is no fallback
     * store. After that every index handler throws, and the whole-index progress methods report
     * 100. It is volatile so a write on one thread is seen by the others.
     */
    volatile boolean aborted;
    /**
     * Store that holds this archive's index; a response counts as an index response only when its
     * source is this exact object.
     */
    SectorStore owner;
    int groupId;
    /**
     * Index of the last group queued for a local read by initBlocks; a non-urgent response for
     * that group sets aborted.
     */
    int cursor;
    /**
     * Local store for the groups themselves. When it is null, initBlocks queues nothing and sets
     * aborted at once, and requestGroup always goes to the network.
     */
    SectorStore fallback;
    /**
     * One flag per group, true once the group's bytes passed both checks or were written to
     * fallback. The handlers index it, so initBlocks must have sized it before any group response
     * arrives.
     */
    volatile boolean[] blockReady;
    /**
     * When false, a bad or missing group from a non-urgent read is only marked not ready. When
     * true, or when the response is urgent, the group is requested again.
     */
    boolean reportErrors;
    /**
     * Expected CRC32 of the raw index bytes, set by the setExpected family together with
     * expectedLength.
     */
    int expectedCrc;
    /**
     * Expected value of the int that follows the format byte in index formats 6 and up. Format 5
     * carries no int, so it is compared as 0.
     */
    int expectedLength;
    /**
     * One CRC32 shared by every instance, so each use calls reset before update; otherwise the
     * previous checksum would carry over.
     */
    static CRC32 crc32 = new CRC32();
    public static final int CODE_VERSION = 107;
    static CacheModel[] cachedRequests;

    /**
     * Routes a response by its source: an answer from owner is the index, and anything else is one
     * group numbered by block. A rejected index is always requested again. A rejected group is
     * requested again only when reportErrors or urgent is set.
     */
    public void handleRangeResponse(SectorStore source, int block, byte[] bytes, boolean urgent) {
        if (owner == source) {
            if (aborted) {
                throw new RuntimeException();
            }

            if (null == bytes) {
                // A missing index is requested again under archive 255 with this group's number
                // and the expected CRC.
                Actor2.requestFile(this, 255, -1060012421 * groupId, -430009139 * expectedCrc, (byte) 0, true, 1799626066);
                return;
            }

            crc32.reset();
            // The CRC covers the compressed bytes as received, not the decompressed data read
            // below.
            crc32.update(bytes, 0, bytes.length);
            int crc = (int) crc32.getValue();
            PacketBuffer packet = new PacketBuffer(SectorStore.decompress(bytes, 2019984085));
            int kind = packet.readUByteSimple(-1066836711);
            // Index formats other than 5 and 6 throw here rather than being fetched again.
            if (5 != kind && kind != 6) {
                throw new RuntimeException("");
            }

            int extra = 0;
            if (kind >= 6) {
                extra = packet.readInt(214581727);
            }

            // Either mismatch discards the bytes and asks for the index again, so a stale local
            // copy is replaced by a fresh download.
            if (-430009139 * expectedCrc != crc || 316781043 * expectedLength != extra) {
                Actor2.requestFile(this, 255, groupId * -1060012421, expectedCrc * -430009139, (byte) 0, true, 1866612363);
                return;
            }

            decodeIndexSafe(bytes, (byte) -94);
            // initBlocks sizes blockReady from groupData, so it must run after the index is
            // decoded.
            initBlocks(-259680568);
        } else {
            // A non-urgent response for the cursor group closes the scan whether or not its bytes
            // pass the checks below.
            if (!urgent && block == cursor * -292487301) {
                aborted = true;
            }

            // Two bytes or fewer leaves nothing before the trailer, so the group is treated as
            // missing.
            if (bytes == null || bytes.length <= 2) {
                blockReady[block] = false;
                if (this.reportErrors || urgent) {
                    Actor2.requestFile(this, groupId * -1060012421, block, groupHashes[block], (byte) 2, urgent, 1787681635);
                }

            } else {
                crc32.reset();
                crc32.update(bytes, 0, bytes.length - 2);
                int crc = (int) crc32.getValue();
                // The last two bytes form a big-endian value, so a trailer of 0x01, 0x2C gives 44
                // + (1 << 8) = 300.
                int extra = (bytes[bytes.length - 1] & 255) + ((bytes[bytes.length - 2] & 255) << 8);
                // The CRC excludes the trailer, and both it and the trailer must match the index
                // entry for this group.
                if (crc != groupHashes[block] || extra != groupChecksums[block]) {
                    blockReady[block] = false;
                    if (this.reportErrors || urgent) {
                        Actor2.requestFile(this, -1060012421 * groupId, block, groupHashes[block], (byte) 2, urgent, 1629918784);
                    }

                } else {
                    blockReady[block] = true;
                    if (urgent) {
                        // Only urgent responses keep a decoded copy in groupData; non-urgent ones
                        // just record that the stored bytes are good.
                        groupData[block] = (HslColour.decodeBytes(bytes, false, (byte) 66));
                    }

                }
            }
        }
    }

    /**
     * Gives the same percentage as getProgress: 100 once aborted, 99 once groupData exists, and
     * otherwise the share of the index download already in the pending buffer.
     */
    public int getProgressChecked(int check) {
        try {
            if (aborted) {
                if (check == -300338585) throw new IllegalStateException();
                return 100;
            } else if (null != groupData) {
                if (check == -300338585) throw new IllegalStateException();
                return 99;
            } else {
                // 16711680 is 255 << 16, so this key has the same (archive << 16) + file form as
                // the one in getSegmentPercent, here with archive 255 and file groupId.
                long key = 16711680 + groupId * -1060012421;
                int result = 0;
                if (null != ScriptInterpreter.scriptState) {
                    if (check == -300338585) throw new IllegalStateException();
                    if (key == ScriptInterpreter.scriptState.key) {
                        // Progress is counted only while the current download's key is this index.
                        // It is one more than the scaled buffer position divided by the buffer
                        // length less tileFlags.
                        result = 1 + -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags);
                    } else {
                        if (check == -300338585) throw new IllegalStateException();
                    }
                }

                // Capped at 99 so that 100 stays reserved for the aborted state.
                if (result >= 100) {
                    if (check == -300338585) throw new IllegalStateException();
                    result = 99;
                }

                return result;
            }
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.by(" + ')');
        }
    }

    @Override
    void prefetch(int block, int priority) {
        try {
            // Drops any pending network entry for this group's block.
            ResourcePump.removeEntry(-1060012421 * groupId, block);
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.p(" + ')');
        }
    }

    @Override
    void requestGroup(int block, int priority) {
        try {
            // A group goes to the local store only when it was already marked ready there;
            // otherwise it is fetched from the network using the hash from the index.
            if (null != fallback && blockReady != null) {
                if (priority <= 558958664) throw new IllegalStateException();
                if (blockReady[block]) {
                    if (priority <= 558958664) return;
                    TerrainModel.loadTexture(block, fallback, this, 1444000373);
                    return;
                }
            }

            Actor2.requestFile(this, -1060012421 * groupId, block, groupHashes[block], (byte) 2, true, 1534108028);
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.n(" + ')');
        }
    }

    /**
     * Records the expected index CRC and version, then loads the index from owner if there is one,
     * or asks the network for it under archive 255.
     */
    void resetAndRequest(int value, int count, byte mode) {
        try {
            expectedCrc = value * 469989381;
            expectedLength = -1842983109 * count;
            if (owner != null) {
                TerrainModel.loadTexture(groupId * -1060012421, owner, this, 1422085048);
            } else {
                Actor2.requestFile(this, 255, groupId * -1060012421, -430009139 * expectedCrc, (byte) 0, true, 1538909408);
            }
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.bf(" + ')');
        }
    }

    @Override
    void onGroupEnd(int i) {
        if (null != fallback && blockReady != null && blockReady[i]) {
            TerrainModel.loadTexture(i, fallback, this, 2086639866);
        } else {
            Actor2.requestFile(this, -1060012421 * groupId, i, groupHashes[i], (byte) 2, true, 1746005542);
        }
    }

    /**
     * Same routing as handleRangeResponse, except that index format 7 is accepted along with 5 and
     * 6. The priority argument only adds early returns and throws.
     */
    public void handleSegmentResponse(SectorStore source, int block, byte[] bytes, boolean urgent, int priority) {
        try {
            if (owner == source) {
                if (priority >= 163998749) return;
                if (aborted) {
                    if (priority >= 163998749) return;
                    throw new RuntimeException();
                }

                if (null == bytes) {
                    if (priority >= 163998749) throw new IllegalStateException();
                    Actor2.requestFile(this, 255, -1060012421 * groupId, -430009139 * expectedCrc, (byte) 0, true, 1661651838);
                    return;
                }

                crc32.reset();
                crc32.update(bytes, 0, bytes.length);
                int crc = (int) crc32.getValue();
                PacketBuffer packet = new PacketBuffer(SectorStore.decompress(bytes, 2106690440));
                // The first byte of the decompressed index is its format. Only 5, 6 and 7 are
                // accepted, and anything else throws.
                int kind = packet.readUByteSimple(-280877992);
                if (5 != kind) {
                    if (priority >= 163998749) return;
                    if (kind != 6 && kind != 7) {
                        if (priority >= 163998749) throw new IllegalStateException();
                        throw new RuntimeException("");
                    }
                }

                int extra = 0;
                if (kind >= 6) {
                    if (priority >= 163998749) throw new IllegalStateException();
                    extra = packet.readInt(-772722049);
                }

                // The CRC is checked before the version, and either mismatch falls through to the
                // index request at the end.
                if (-430009139 * expectedCrc == crc) {
                    if (priority >= 163998749) return;
                    if (316781043 * expectedLength == extra) {
                        decodeIndexSafe(bytes, (byte) -4);
                        initBlocks(96296361);
                        return;
                    }

                    if (priority >= 163998749) throw new IllegalStateException();
                }

                Actor2.requestFile(this, 255, groupId * -1060012421, expectedCrc * -430009139, (byte) 0, true, 1439211968);
            } else {
                // Only a non-urgent response can close the local scan at the cursor group.
                if (!urgent) {
                    if (priority >= 163998749) throw new IllegalStateException();
                    if (block == cursor * -292487301) {
                        if (priority >= 163998749) throw new IllegalStateException();
                        aborted = true;
                    }
                }

                if (bytes != null) {
                    if (priority >= 163998749) throw new IllegalStateException();
                    if (bytes.length > 2) {
                        crc32.reset();
                        crc32.update(bytes, 0, bytes.length - 2);
                        int crc = (int) crc32.getValue();
                        int extra = (bytes[bytes.length - 1] & 255) + ((bytes[bytes.length - 2] & 255) << 8);
                        if (crc == groupHashes[block]) {
                            if (priority >= 163998749) throw new IllegalStateException();
                            if (extra == groupChecksums[block]) {
                                // Both checks passed: the group is marked ready, and urgent
                                // responses also keep the decoded bytes.
                                blockReady[block] = true;
                                if (urgent) {
                                    groupData[block] = HslColour.decodeBytes(bytes, false, (byte) 2);
                                }

                                return;
                            }

                            if (priority >= 163998749) throw new IllegalStateException();
                        }

                        // Reached when the CRC or the trailer differs; the group is re-requested
                        // only when reportErrors or urgent is set.
                        blockReady[block] = false;
                        if (!this.reportErrors) {
                            if (priority >= 163998749) throw new IllegalStateException();
                            if (!urgent) {
                                return;
                            }

                            if (priority >= 163998749) throw new IllegalStateException();
                        }

                        Actor2.requestFile(this, -1060012421 * groupId, block, groupHashes[block], (byte) 2, urgent, 1589282299);
                        return;
                    }

                    if (priority >= 163998749) return;
                }

                // Reached for null or too-short bytes, with the same re-request rule as a failed
                // check.
                blockReady[block] = false;
                if (!this.reportErrors) {
                    if (priority >= 163998749) throw new IllegalStateException();
                    if (!urgent) {
                        return;
                    }

                    if (priority >= 163998749) throw new IllegalStateException();
                }

                Actor2.requestFile(this, groupId * -1060012421, block, groupHashes[block], (byte) 2, urgent, 1752994109);
            }
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.cr(" + ')');
        }
    }

    /**
     * Allocates one ready flag per group, then queues a local read for each group with at least
     * one file on the shared RequestWorker queue. Each queued entry points back to this object as
     * its sink, so the results return through the response handlers.
     */
    void initBlocks(int salt) {
        try {
            blockReady = new boolean[groupData.length];
            int i = 0;

            while (i < blockReady.length) {
                if (salt <= -512387301) throw new IllegalStateException();
                blockReady[i] = false;
                ++i;
            }

            if (fallback == null) {
                if (salt <= -512387301) throw new IllegalStateException();
                aborted = true;
            } else {
                // Reset before the loop so that the check after it can tell whether any group was
                // queued.
                cursor = 1298987085;

                for (i = 0; i < blockReady.length; ++i) {
                    if (salt <= -512387301) return;
                    if (fileCounts[i] > 0) {
                        if (salt <= -512387301) throw new IllegalStateException();
                        // queue a read of this group from the local store and wake the worker thread
                        ResourceEntry request = new ResourceEntry();
                        request.offset = 1792927657;
                        request.key = i;
                        request.header = fallback;
                        request.sink = this;
                        // Appending is guarded by the queue's own lock, while the worker count
                        // uses a separate monitor. This keeps the thread-start decision apart from
                        // queue access.
                        synchronized (RequestWorker.requests) {
                            RequestWorker.requests.append(request);
                        }
                        synchronized (RequestWorker.monitor) {
                            // A new worker thread is submitted only when the count reads zero, and
                            // the count is set right after. Later groups in the loop reuse the
                            // running worker.
                            if (0 == 1949986975 * RequestWorker.activeCount) {
                                if (salt <= -512387301) throw new IllegalStateException();
                                client.canvasHost.submitThread(new RequestWorker(), 5, 1627085315);
                            }
                            RequestWorker.activeCount = 469870248;
                        }
                        // Overwritten for each queued group, so it ends at the highest group that
                        // has files.
                        cursor = -1298987085 * i;
                    }
                }

                // This triggers when the loop left cursor reading -1. The flag is then set at
                // once, without waiting for a response.
                if (-1 == cursor * -292487301) {
                    aborted = true;
                }

            }
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.cq(" + ')');
        }
    }

    /**
     * Returns 100 when the group is decoded or marked ready. Otherwise it returns the live
     * download share when the group is the one currently downloading, and 0 when it is not. The
     * mode argument only adds throws.
     */
    int getSegmentPercent(int segment, byte mode) {
        try {
            if (groupData[segment] != null) {
                if (mode <= 1) throw new IllegalStateException();
                return 100;
            } else if (blockReady[segment]) {
                if (mode <= 1) throw new IllegalStateException();
                return 100;
            } else {
                // For group 3 and segment 7, the key is 7 + (3 << 16) = 196615, matching the key
                // of the download in progress.
                long key = segment + (-1060012421 * groupId << 16);
                if (null != ScriptInterpreter.scriptState) {
                    if (mode <= 1) throw new IllegalStateException();
                    if (ScriptInterpreter.scriptState.key == key) {
                        return -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags) + 1;
                    }
                }

                return 0;
            }
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.cn(" + ')');
        }
    }

    /**
     * Same steps as resetAndRequest: store both expected values, then load the index locally or
     * from the network.
     */
    void setExpectedValues(int value, int count) {
        expectedCrc = value * 469989381;
        expectedLength = -1842983109 * count;
        if (owner != null) {
            TerrainModel.loadTexture(groupId * -1060012421, owner, this, 1635255000);
        } else {
            Actor2.requestFile(this, 255, groupId * -1060012421, -430009139 * expectedCrc, (byte) 0, true, 1645059639);
        }
    }

    /**
     * Unchecked form of getProgressChecked with the same three cases.
     */
    public int getProgress() {
        if (aborted) {
            return 100;
        } else if (groupData != null) {
            return 99;
        } else {
            long key = 16711680 + groupId * -1060012421;
            int result = 0;
            if (null != ScriptInterpreter.scriptState && key == ScriptInterpreter.scriptState.key) {
                result = 1 + -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags);
            }

            if (result >= 100) {
                result = 99;
            }

            return result;
        }
    }

    @Override
    void onGroupStart(int i) {
        // Removes the pending network entry for group i of this archive.
        ResourcePump.removeEntry(-1060012421 * groupId, i);
    }

    @Override
    void onGroupEvicted(int i) {
        ResourcePump.removeEntry(-1060012421 * groupId, i);
    }

    /**
     * Averages per-group percentages over groups that have files only. For example, groups at 100
     * and 50 give 150 * 100 / 200 = 75. With no such groups it returns 100.
     */
    public int computeAverageProgress() {
        int totalSegments = 0;
        int done = 0;

        for (int i = 0; i < groupData.length; i++) {
            if (fileCounts[i] > 0) {
                totalSegments += 100;
                done += getSegmentPercent(i, (byte) 111);
            }
        }

        return 0 == totalSegments ? 100 : 100 * done / totalSegments;
    }

    /**
     * Takes the two stores, the group number and the error-report setting. Fields are set before
     * registerSlot publishes this object, so the registry never sees it half set.
     */
    public ResourceRequest(SectorStore fallback, SectorStore owner, int groupId, boolean enabled, boolean delayed, boolean reportErrors) {
        super(enabled, delayed);
        try {
            aborted = false;
            this.reportErrors = false;
            cursor = 1298987085;
            this.fallback = fallback;
            this.owner = owner;
            this.groupId = -156192589 * groupId;
            this.reportErrors = reportErrors;
            // Registers this object under its group number through Cp1252Codec.registerSlot.
            Cp1252Codec.registerSlot(this, -1060012421 * this.groupId, -88910066);
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.<init>(" + ')');
        }
    }

    @Override
    void onGroupPurge(int i) {
        // Same choice as requestGroup: the local store when the group is known good there,
        // otherwise the network.
        if (null != fallback && blockReady != null && blockReady[i]) {
            TerrainModel.loadTexture(i, fallback, this, 1632147774);
        } else {
            Actor2.requestFile(this, -1060012421 * groupId, i, groupHashes[i], (byte) 2, true, 1375198740);
        }
    }

    /**
     * Same result as getProgress.
     */
    public int computeMeanProgress() {
        if (aborted) {
            return 100;
        } else if (groupData != null) {
            return 99;
        } else {
            long key = 16711680 + groupId * -1060012421;
            int result = 0;

            if (null != ScriptInterpreter.scriptState && key == ScriptInterpreter.scriptState.key) {
                result = 1 + -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags);
            }

            if (result >= 100) {
                result = 99;
            }

            return result;
        }
    }

    /**
     * Same averaging as computeAverageProgress.
     */
    public int computeAverageCompletion() {
        int totalSegments = 0;
        int done = 0;

        for (int i = 0; i < groupData.length; i++) {
            if (fileCounts[i] > 0) {
                totalSegments += 100;
                done += getSegmentPercent(i, (byte) 87);
            }
        }

        return 0 == totalSegments ? 100 : 100 * done / totalSegments;
    }

    /**
     * Same result as getProgress.
     */
    public int getCompletion() {
        if (aborted) {
            return 100;
        } else if (groupData != null) {
            return 99;
        } else {
            long key = 16711680 + groupId * -1060012421;
            int result = 0;

            if (null != ScriptInterpreter.scriptState && key == ScriptInterpreter.scriptState.key) {
                result = 1 + -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags);
            }

            if (result >= 100) {
                result = 99;
            }

            return result;
        }
    }

    /**
     * Stores fetched data. An index goes to owner and is then decoded and scanned; a group gets
     * its trailer stamped and goes to fallback. Writing an index after aborted throws.
     */
    void writeBlockHeader(int block, byte[] bytes, boolean isFirst, boolean cloneData, byte mode) {
        try {
            if (isFirst) {
                if (mode >= -1) throw new IllegalStateException();
                if (aborted) {
                    if (mode >= -1) throw new IllegalStateException();
                    throw new RuntimeException();
                }

                if (owner != null) {
                    if (mode >= -1) throw new IllegalStateException();
                    ComponentBridge.enqueueMessage(groupId * -1060012421, bytes, owner, (byte) -5);
                }

                decodeIndexSafe(bytes, (byte) -80);
                initBlocks(1754322598);
            } else {
                // Writes the expected trailer big-endian into the last two bytes, so a checksum of
                // 300 becomes 0x01, 0x2C. This is what lets the stored copy pass the trailer check
                // when it is read back.
                bytes[bytes.length - 2] = (byte) (groupChecksums[block] >> 8);
                bytes[bytes.length - 1] = (byte) groupChecksums[block];
                if (null != fallback) {
                    if (mode >= -1) throw new IllegalStateException();
                    ComponentBridge.enqueueMessage(block, bytes, fallback, (byte) -74);
                    // A group is marked ready only when it was actually written to fallback.
                    blockReady[block] = true;
                }

                // cloneData also keeps a decoded copy in memory.
                if (cloneData) {
                    groupData[block] = (HslColour.decodeBytes(bytes, false, (byte) 32));
                }

            }
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.bq(" + ')');
        }
    }

    /**
     * Same steps as setExpectedValues.
     */
    void setExpectedDigest(int index, int subIndex) {
        expectedCrc = index * 469989381;
        expectedLength = -1842983109 * subIndex;
        if (owner != null) {
            TerrainModel.loadTexture(groupId * -1060012421, owner, this, 1316237546);
        } else {
            Actor2.requestFile(this, 255, groupId * -1060012421, -430009139 * expectedCrc, (byte) 0, true, 1891098985);
        }
    }

    /**
     * Same steps as setExpectedValues.
     */
    void setExpectedChecksum(int value, int extra) {
        expectedCrc = value * 469989381;
        expectedLength = -1842983109 * extra;
        if (owner != null) {
            TerrainModel.loadTexture(groupId * -1060012421, owner, this, 1934903974);
        } else {
            Actor2.requestFile(this, 255, groupId * -1060012421, -430009139 * expectedCrc, (byte) 0, true, 1964359048);
        }
    }

    /**
     * Same allocation, queuing and cursor rules as initBlocks, without the salt argument.
     */
    void initBlockState() {
        blockReady = new boolean[groupData.length];

        int i;
        for (i = 0; i < blockReady.length; i++) {
            blockReady[i] = false;
        }

        if (fallback == null) {
            aborted = true;
            return;
        }

        cursor = 1298987085;
        for (i = 0; i < blockReady.length; i++) {
            if (fileCounts[i] > 0) {
                ResourceEntry request = new ResourceEntry();
                request.offset = 1792927657;
                request.key = i;
                request.header = fallback;
                request.sink = this;
                synchronized (RequestWorker.requests) {
                    RequestWorker.requests.append(request);
                }
                synchronized (RequestWorker.monitor) {
                    if (0 == 1949986975 * RequestWorker.activeCount) {
                        client.canvasHost.submitThread(new RequestWorker(), 5, 1001213992);
                    }
                    RequestWorker.activeCount = 469870248;
                }
                cursor = -1298987085 * i;
            }
        }

        if (-1 == cursor * -292487301) {
            aborted = true;
        }
    }

    /**
     * Same steps as setExpectedValues.
     */
    void setExpectedHeader(int value, int extra) {
        expectedCrc = value * 469989381;
        expectedLength = -1842983109 * extra;
        if (owner != null) {
            TerrainModel.loadTexture(groupId * -1060012421, owner, this, 1315968183);
        } else {
            Actor2.requestFile(this, 255, groupId * -1060012421, -430009139 * expectedCrc, (byte) 0, true, 1908206474);
        }
    }

    /**
     * Same steps as initBlockState.
     */
    void resetBlockState() {
        blockReady = new boolean[groupData.length];

        int i;
        for (i = 0; i < blockReady.length; i++) {
            blockReady[i] = false;
        }

        if (fallback == null) {
            aborted = true;
            return;
        }

        cursor = 1298987085;
        for (i = 0; i < blockReady.length; i++) {
            if (fileCounts[i] > 0) {
                ResourceEntry request = new ResourceEntry();
                request.offset = 1792927657;
                request.key = i;
                request.header = fallback;
                request.sink = this;
                synchronized (RequestWorker.requests) {
                    RequestWorker.requests.append(request);
                }
                synchronized (RequestWorker.monitor) {
                    if (0 == 1949986975 * RequestWorker.activeCount) {
                        client.canvasHost.submitThread(new RequestWorker(), 5, 864688889);
                    }
                    RequestWorker.activeCount = 469870248;
                }
                cursor = -1298987085 * i;
            }
        }

        if (-1 == cursor * -292487301) {
            aborted = true;
        }
    }

    /**
     * Same storage steps as writeBlockHeader, without the mode argument.
     */
    void writeBlock(int block, byte[] bytes, boolean isFirst, boolean cloneData) {
        if (isFirst) {
            if (aborted) {
                throw new RuntimeException();
            }

            if (owner != null) {
                ComponentBridge.enqueueMessage(groupId * -1060012421, bytes, owner, (byte) -65);
            }

            decodeIndexSafe(bytes, (byte) -23);
            initBlocks(2106259831);
        } else {
            bytes[bytes.length - 2] = (byte) (groupChecksums[block] >> 8);
            bytes[bytes.length - 1] = (byte) groupChecksums[block];
            if (null != fallback) {
                ComponentBridge.enqueueMessage(block, bytes, fallback, (byte) -29);
                blockReady[block] = true;
            }

            if (cloneData) {
                groupData[block] = HslColour.decodeBytes(bytes, false, (byte) 22);
            }

        }
    }

    /**
     * Same averaging as computeAverageProgress. The check argument only adds throws.
     */
    public int getAverageProgressFor(int check) {
        try {
            int totalSegments = 0;
            int done = 0;

            for (int i = 0; i < groupData.length; i++) {
                if (check != -230488014) throw new IllegalStateException();
                if (fileCounts[i] > 0) {
                    totalSegments += 100;
                    done += getSegmentPercent(i, (byte) 23);
                }
            }

            if (0 == totalSegments) {
                if (check != -230488014) throw new IllegalStateException();
                return 100;
            }

            return 100 * done / totalSegments;
        } catch (RuntimeException ex) {
            throw ResourceIndex.wrapException(ex, "eq.ck(" + ')');
        }
    }

    /**
     * Same routing and checks as handleRangeResponse.
     */
    public void handleHeaderResponse(SectorStore source, int block, byte[] bytes, boolean urgent) {
        if (owner == source) {
            if (aborted) {
                throw new RuntimeException();
            }

            if (null == bytes) {
                Actor2.requestFile(this, 255, -1060012421 * groupId, -430009139 * expectedCrc, (byte) 0, true, 1753110286);
                return;
            }

            crc32.reset();
            crc32.update(bytes, 0, bytes.length);
            int crc = (int) crc32.getValue();
            PacketBuffer packet = new PacketBuffer(SectorStore.decompress(bytes, 2022671962));
            int kind = packet.readUByteSimple(1096040921);
            if (5 != kind && kind != 6) {
                throw new RuntimeException("");
            }

            int extra = 0;
            if (kind >= 6) {
                extra = packet.readInt(817365194);
            }

            if (-430009139 * expectedCrc != crc || 316781043 * expectedLength != extra) {
                Actor2.requestFile(this, 255, groupId * -1060012421, expectedCrc * -430009139, (byte) 0, true, 2095176243);
                return;
            }

            decodeIndexSafe(bytes, (byte) -59);
            initBlocks(100758533);
        } else {
            if (!urgent && block == cursor * -292487301) {
                aborted = true;
            }

            if (bytes == null || bytes.length <= 2) {
                blockReady[block] = false;
                if (this.reportErrors || urgent) {
                    Actor2.requestFile(this, groupId * -1060012421, block, groupHashes[block], (byte) 2, urgent, 1715757685);
                }

            } else {
                crc32.reset();
                crc32.update(bytes, 0, bytes.length - 2);
                int crc = (int) crc32.getValue();
                int extra = (bytes[bytes.length - 1] & 255) + ((bytes[bytes.length - 2] & 255) << 8);
                if (crc != groupHashes[block] || extra != groupChecksums[block]) {
                    blockReady[block] = false;
                    if (this.reportErrors || urgent) {
                        Actor2.requestFile(this, -1060012421 * groupId, block, groupHashes[block], (byte) 2, urgent, 1615106043);
                    }

                } else {
                    blockReady[block] = true;
                    if (urgent) {
                        groupData[block] = (HslColour.decodeBytes(bytes, false, (byte) 106));
                    }

                }
            }
        }
    }

    /**
     * Has the same branch structure as handleRangeResponse: an owner response is the index, and
     * any other response is a group checked by CRC and trailer.
     */
    public void handleChunkResponse(SectorStore source, int block, byte[] bytes, boolean urgent) {
        if (owner == source) {
            if (aborted) {
                throw new RuntimeException();
            }

            if (null == bytes) {
                Actor2.requestFile(this, -1637289898, 1367360883 * groupId, -430009139 * expectedCrc, (byte) 0, true, 1520686849);
                return;
            }

            crc32.reset();
            crc32.update(bytes, 0, bytes.length);
            int crc = (int) crc32.getValue();
            PacketBuffer packet = new PacketBuffer(SectorStore.decompress(bytes, 2028776664));
            int kind = packet.readUByteSimple(415654512);
            if (5 != kind && kind != 6) {
                throw new RuntimeException("");
            }

            int extra = 0;
            if (kind >= 6) {
                extra = packet.readInt(-1608729486);
            }

            if (-878264978 * expectedCrc != crc || 1704981597 * expectedLength != extra) {
                Actor2.requestFile(this, -116689969, groupId * -1060012421, expectedCrc * 773479726, (byte) 0, true, 1688256026);
                return;
            }

            decodeIndexSafe(bytes, (byte) -74);
            initBlocks(86540470);
        } else {
            if (!urgent && block == cursor * -82791092) {
                aborted = true;
            }

            if (bytes == null || bytes.length <= 2) {
                blockReady[block] = false;
                if (this.reportErrors || urgent) {
                    Actor2.requestFile(this, groupId * 1596207074, block, groupHashes[block], (byte) 2, urgent, 1978945814);
                }

            } else {
                crc32.reset();
                crc32.update(bytes, 0, bytes.length - 2);
                int crc = (int) crc32.getValue();
                int extra = (bytes[bytes.length - 1] & 255) + ((bytes[bytes.length - 2] & 255) << 8);
                if (crc != groupHashes[block] || extra != groupChecksums[block]) {
                    blockReady[block] = false;
                    if (this.reportErrors || urgent) {
                        Actor2.requestFile(this, 1493494596 * groupId, block, groupHashes[block], (byte) 2, urgent, 1502503291);
                    }

                } else {
                    blockReady[block] = true;
                    if (urgent) {
                        groupData[block] = (HslColour.decodeBytes(bytes, false, (byte) 122));
                    }

                }
            }
        }
    }

    /**
     * Same routing and checks as handleRangeResponse.
     */
    public void handleBlockResponse(SectorStore source, int block, byte[] bytes, boolean urgent) {
        if (owner == source) {
            if (aborted) {
                throw new RuntimeException();
            }

            if (null == bytes) {
                Actor2.requestFile(this, 255, -1060012421 * groupId, -430009139 * expectedCrc, (byte) 0, true, 1373392717);
                return;
            }

            crc32.reset();
            crc32.update(bytes, 0, bytes.length);
            int crc = (int) crc32.getValue();
            PacketBuffer packet = new PacketBuffer(SectorStore.decompress(bytes, 2114117049));
            int kind = packet.readUByteSimple(-1554586758);
            if (5 != kind && kind != 6) {
                throw new RuntimeException("");
            }

            int extra = 0;
            if (kind >= 6) {
                extra = packet.readInt(1004022606);
            }

            if (-430009139 * expectedCrc != crc || 316781043 * expectedLength != extra) {
                Actor2.requestFile(this, 255, groupId * -1060012421, expectedCrc * -430009139, (byte) 0, true, 2142351918);
                return;
            }

            decodeIndexSafe(bytes, (byte) 33);
            initBlocks(1322422092);
        } else {
            if (!urgent && block == cursor * -292487301) {
                aborted = true;
            }

            if (bytes == null || bytes.length <= 2) {
                blockReady[block] = false;
                if (this.reportErrors || urgent) {
                    Actor2.requestFile(this, groupId * -1060012421, block, groupHashes[block], (byte) 2, urgent, 1675087588);
                }

            } else {
                crc32.reset();
                crc32.update(bytes, 0, bytes.length - 2);
                int crc = (int) crc32.getValue();
                int extra = (bytes[bytes.length - 1] & 255) + ((bytes[bytes.length - 2] & 255) << 8);
                if (crc != groupHashes[block] || extra != groupChecksums[block]) {
                    blockReady[block] = false;
                    if (this.reportErrors || urgent) {
                        Actor2.requestFile(this, -1060012421 * groupId, block, groupHashes[block], (byte) 2, urgent, 1530045213);
                    }

                } else {
                    blockReady[block] = true;
                    if (urgent) {
                        groupData[block] = (HslColour.decodeBytes(bytes, false, (byte) 108));
                    }

                }
            }
        }
    }

    @Override
    void onGroupRelease(int i) {
        // Same choice as requestGroup between the local store and the network.
        if (null != fallback && blockReady != null && blockReady[i]) {
            TerrainModel.loadTexture(i, fallback, this, 1607214726);
        } else {
            Actor2.requestFile(this, -1060012421 * groupId, i, groupHashes[i], (byte) 2, true, 1401475385);
        }
    }

    /**
     * Same per-group percentage as getSegmentPercent, without the mode argument.
     */
    int getBlockPercent(int block) {
        if (groupData[block] != null) {
            return 100;
        } else if (blockReady[block]) {
            return 100;
        } else {
            long key = block + (-1060012421 * groupId << 16);
            return null != ScriptInterpreter.scriptState && ScriptInterpreter.scriptState.key == key ? -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags) + 1 : 0;
        }
    }

    /**
     * Same result as getBlockPercent, with the scaled group number first held in a local.
     */
    int getBlockPercentAlt(int block) {
        if (groupData[block] != null) {
            return 100;
        } else if (blockReady[block]) {
            return 100;
        } else {
            int groupShifted = -1060012421 * groupId;
            long key = block + (groupShifted << 16);
            return null != ScriptInterpreter.scriptState && ScriptInterpreter.scriptState.key == key ? -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags) + 1 : 0;
        }
    }

    /**
     * Same averaging as computeAverageProgress.
     */
    public int computeMeanProgress2() {
        int totalSegments = 0;
        int done = 0;

        for (int i = 0; i < groupData.length; i++) {
            if (fileCounts[i] > 0) {
                totalSegments += 100;
                done += getSegmentPercent(i, (byte) 67);
            }
        }

        return 0 == totalSegments ? 100 : 100 * done / totalSegments;
    }

    /**
     * Same result as getProgress.
     */
    public int getPercentDone() {
        if (aborted) {
            return 100;
        } else if (groupData != null) {
            return 99;
        } else {
            long key = 16711680 + groupId * -1060012421;
            int result = 0;

            if (null != ScriptInterpreter.scriptState && key == ScriptInterpreter.scriptState.key) {
                result = 1 + -943993033 * ResourcePump.pendingBuffer.position / (ResourcePump.pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags);
            }

            if (result >= 100) {
                result = 99;
            }

            return result;
        }
    }

    /**
     * Same storage steps as writeBlock.
     */
    void writeBlockAlt(int block, byte[] bytes, boolean isFirst, boolean cloneData) {
        if (isFirst) {
            if (aborted) {
                throw new RuntimeException();
            }

            if (owner != null) {
                ComponentBridge.enqueueMessage(groupId * -1060012421, bytes, owner, (byte) -104);
            }

            decodeIndexSafe(bytes, (byte) 98);
            initBlocks(2017709490);
        } else {
            bytes[bytes.length - 2] = (byte) (groupChecksums[block] >> 8);
            bytes[bytes.length - 1] = (byte) groupChecksums[block];
            if (null != fallback) {
                ComponentBridge.enqueueMessage(block, bytes, fallback, (byte) -7);
                blockReady[block] = true;
            }

            if (cloneData) {
                groupData[block] = HslColour.decodeBytes(bytes, false, (byte) 93);
            }

        }
    }
}
