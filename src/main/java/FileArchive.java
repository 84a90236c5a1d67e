/**
 * Holds the index and contents of a packed archive of numbered groups, each holding numbered
 * files, and hands out file bytes on demand. decodeIndex or decodeIndexSafe must run first: they
 * parse a compressed index into arrays keyed by group id (file ids, file counts, name hashes and
 * per-group ints) and give each group one entries slot for every id up to its highest file id. Raw
 * group blobs live in groupData and are supplied through requestGroup, which does nothing in this
 * class but can be overridden. A read that finds an empty slot calls loadFileGroup, which can
 * decipher the blob, then decompresses it and splits it into the group's slots; name-based methods
 * lowercase and hash names and resolve them through groupIndex and childIndexes. Many public
 * methods take a check argument that makes them throw IllegalStateException for certain values,
 * and the static unpack helpers decode one compressed container without any instance state.
 */
public abstract class FileArchive {

    
    /**
     * Per group id, the name hash of each file, indexed by file id rather than by listing
     * position; filled only when the index carries names, and slots for file ids that are not
     * listed stay 0. childIndexes is built from these arrays.
     */
    int[][] childKeys;
    /**
     * Group ids in the order the index lists them. Every per-group loop in the decoders and in the
     * all-groups checks walks this array, because the arrays indexed by group id can have holes.
     */
    int[] groupIds;
    /**
     * Number of files listed for each group id. It can be smaller than entries[id].length when the
     * file ids skip values, and the loaders use it to bound their loops over fileIndexes.
     */
    int[] fileCounts;
    /**
     * Built from keyHashes, so lookup turns a lowercase group name hash into a group id. Only
     * decodeIndex or decodeIndexSafe assigns it, and only when the index carries names.
     */
    IntHashTable groupIndex;
    /**
     * Per group id, one slot for every file id up to the highest listed id. A slot holds that
     * file's data once loadFileGroup has split the group and is null before that or after a clear.
     * Ids not in groupIds leave entries[id] itself null, which the bounds checks in the readers
     * treat as a missing group.
     */
    Object[][] entries;
    /**
     * Per-group int read from the index right after groupHashes, indexed by group id.
     */
    int[] groupChecksums;
    /**
     * Name hash for each group id, read only when the index carries names; groupIndex is built
     * from it.
     */
    int[] keyHashes;
    /**
     * Per-group int read from the index; the loaders add it to the exception message when a group
     * fails to decompress.
     */
    int[] groupHashes;
    /**
     * Number of listed groups, stored after multiplying by one constant; every use multiplies it
     * by 1714112395, and that product is what sizes groupIds and bounds each per-group loop, so
     * the write and all reads must change together.
     */
    int groupCount;
    /**
     * Per group id, a table built from childKeys that turns a lowercase file name hash into a file
     * id; left unassigned by the decoders when the index has no names.
     */
    IntHashTable[] childIndexes;
    /**
     * Raw packed blob for each group id, null until requestGroup or other code stores one.
     * loadFileGroup decodes from it and, when clearRawAfterDecode is set, drops it after a
     * successful decompress.
     */
    Object[] groupData;
    /**
     * Set at the start of each index decode from a hash of the whole blob times a constant; it is
     * also added, scaled again, to the message when a group fails to decompress.
     */
    public int revision;
    /**
     * Single instance shared by every archive and by both unpack helpers, used for every
     * compression type other than 0 and 1.
     */
    static GzipDecompressor hasher = new GzipDecompressor();
    /**
     * When true, loadFileGroup stores plain byte arrays instead of HslColour.decodeBytes results,
     * and the readers that test it null a file's slot after returning it, so the next read of that
     * file decodes the whole group again.
     */
    boolean discardOnRead;
    /**
     * When true, a group's raw blob is dropped as soon as it decompresses, so reloading that group
     * later needs requestGroup to supply the blob again.
     */
    boolean clearRawAfterDecode;
    /**
     * Per group id, the file ids in listing order; loadFileGroup places the i-th file split out of
     * a blob into entries at the id held in position i here.
     */
    int[][] fileIndexes;
    /**
     * While this is 0 the unpack helpers skip their length caps, because each product with it is
     * 0; a non-zero value makes them compare lengths against products of it and fixed constants.
     */
    static int decodeMode = 0;

    public static final int FLAG_DEFAULT = 75;
    static CacheModel[] pool;

    /**
     * Reports whether the group's raw blob is present, asking requestGroup once when it is not;
     * nothing is decoded. There is no bounds check, so an id outside groupData throws
     * ArrayIndexOutOfBoundsException, and calling before an index decode throws
     * NullPointerException.
     */
    public boolean isGroupReady(int group) {
        if (null != groupData[group]) {
            return true;
        } else {
            // groupData is read again straight after this call, so only a blob stored before
            // requestGroup returns makes the result true.
            this.requestGroup(group, 833338600);
            if (null != groupData[group]) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Only stores the two flags. Every array is still null afterwards, so an index decode must run
     * before any reader or lookup is used.
     */
    FileArchive(boolean clearRawAfterDecode, boolean discardOnRead) {
        try {
            this.clearRawAfterDecode = clearRawAfterDecode;
            this.discardOnRead = discardOnRead;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.<init>(" + ')'
            );
        }
    }

    /**
     * Empty in this class; prefetchGroup forwards resolved group ids here, so an overriding class
     * decides what prefetching does.
     */
    void prefetch(int group, int check) {
        try {}
        catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ej.p(" + ')');
        }
    }

    /**
     * Delegates to loadFile with no key and a check value that lies below loadFile's threshold;
     * the check parameter of this method is ignored. All name-based getters end here.
     */
    public byte[] getFile(int group, int file, int check) {
        try {
            return this.loadFile(group, file, null, -1999004209);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.k(" + ')'
            );
        }
    }

    /**
     * Returns one file's bytes, or null when the group or file id is out of range or the group
     * cannot be loaded. check must be below -1118214070, otherwise the first guard reached throws
     * IllegalStateException, which the catch wraps. A slot that already holds data is served
     * without touching groupData.
     */
    public byte[] loadFile(int group, int file, int[] xteaKey, int check) {
        try {
            if (group >= 0) {
                if (check >= -1118214070) {
                    throw new IllegalStateException();
                }

                if (group < entries.length) {
                    if (check >= -1118214070) {
                        throw new IllegalStateException();
                    }

                    if (null != entries[group] && file >= 0) {
                        if (check >= -1118214070) {
                            throw new IllegalStateException();
                        }

                        if (file < entries[group].length) {
                            // Tries the blob already held first; requestGroup runs only when that
                            // attempt fails, and a second attempt follows. If the second attempt
                            // also fails the method returns null rather than throwing.
                            if (entries[group][file] == null
                                && !this.loadFileGroup(group, xteaKey, -1186699219)) {
                                if (check >= -1118214070) {
                                    throw new IllegalStateException();
                                }

                                this.requestGroup(group, 1625900049);
                                if (!this.loadFileGroup(group, xteaKey, -347082895)) {
                                    if (check >= -1118214070) {
                                        throw new IllegalStateException();
                                    }

                                    return null;
                                }
                            }

                            // The slot may hold either a decodeBytes result or a plain array,
                            // depending on discardOnRead at load time; unwrapBlock with false is
                            // the same call every reader here makes.
                            byte[] data = BlobCodec.unwrapBlock(
                                entries[group][file], false
                            );
                            // Clearing after the read frees the slot, but the next read of this
                            // file has to split the whole group again.
                            if (discardOnRead) {
                                if (check >= -1118214070) {
                                    throw new IllegalStateException();
                                }

                                entries[group][file] = null;
                            }

                            return data;
                        }

                        // Reached when the group exists but file is negative or past its last
                        // slot; after this guard the method falls through to return null.
                        if (check >= -1118214070) {
                            throw new IllegalStateException();
                        }
                    }
                }
            }

            return null;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.a(" + ')'
            );
        }
    }

    /**
     * Same lookup and load-on-demand flow as loadFile, but check must be above 128 and the slot is
     * never cleared, even with discardOnRead set. No key is passed, so encrypted groups take the
     * unwrap path used for unkeyed blobs.
     */
    public byte[] readFile(int group, int file, short check) {
        try {
            if (group < 0 || group >= entries.length) {
                return null;
            } else if (check <= 128) {
                throw new IllegalStateException();
            } else if (null == entries[group]) {
                return null;
            } else if (check <= 128) {
                throw new IllegalStateException();
            } else if (file < 0) {
                return null;
            } else if (check <= 128) {
                throw new IllegalStateException();
            } else if (file >= entries[group].length) {
                return null;
            } else {
                if (entries[group][file] == null) {
                    if (check <= 128) {
                        throw new IllegalStateException();
                    }

                    if (!this.loadFileGroup(group, null, -425801071)) {
                        if (check <= 128) {
                            throw new IllegalStateException();
                        }

                        this.requestGroup(group, 1696518087);
                        if (!this.loadFileGroup(group, null, 739067183)) {
                            if (check <= 128) {
                                throw new IllegalStateException();
                            }

                            return null;
                        }
                    }
                }

                return BlobCodec.unwrapBlock(
                    entries[group][file], false
                );
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.l(" + ')'
            );
        }
    }

    /**
     * Like isGroupReady, except that when the blob only appears after requestGroup, a check of
     * -1338199065 or lower throws IllegalStateException instead of returning true.
     */
    public boolean hasGroupData(int group, int check) {
        try {
            if (null != groupData[group]) {
                return true;
            } else {
                this.requestGroup(group, 1767448981);
                if (null != groupData[group]) {
                    if (check <= -1338199065) {
                        throw new IllegalStateException();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.j(" + ')'
            );
        }
    }

    /**
     * Resolves both names by lowercasing and hashing them, then defers to isFileAvailable with a
     * positive check, so no IllegalStateException arises. It needs an index with names, and unlike
     * prefetchGroup it does not test the group id before indexing childIndexes.
     */
    public boolean hasFile(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        // Every name method in this class uses this same hashString call and constant, so lookups
        // agree with one another only while they all stay the same.
        int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
        int groupId = groupIndex.lookup(groupHash);
        int fileId = GzipDecompressor.hashString(fileName, -1181656395);
        int fileIndex = childIndexes[groupId].lookup(fileId);
        return this.isFileAvailable(groupId, fileIndex, (byte) 33);
    }

    /**
     * With a single group, index is a file id inside group 0; otherwise index is a group id whose
     * entries array has exactly one slot, and file 0 is returned. Any other shape throws
     * RuntimeException. Example: an archive of one group gives getFile(0, index), while many
     * one-slot groups give getFile(index, 0).
     */
    public byte[] getFileByIndex(int index, byte check) {
        try {
            if (1 == entries.length) {
                return this.getFile(0, index, 481502748);
            } else if (1 == entries[index].length) {
                if (check >= 8) {
                    throw new IllegalStateException();
                } else {
                    return this.getFile(index, 0, 481502748);
                }
            } else {
                throw new RuntimeException();
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.w(" + ')'
            );
        }
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes where loadFileGroup
     * places files.
     */
    public int[] getFileIndexes(int group) {
        return fileIndexes[group];
    }

    /**
     * Same shape rules as getFileByIndex but routed through readFile, so the slot is kept after
     * reading; check must be above 28 in both valid branches.
     */
    public byte[] getFileByIndexStrict(int index, byte check) {
        try {
            if (1 == entries.length) {
                if (check > 28) {
                    return this.readFile(0, index, (short) 14344);
                } else {
                    throw new IllegalStateException();
                }
            } else if (entries[index].length == 1) {
                if (check > 28) {
                    return this.readFile(index, 0, (short) 31551);
                } else {
                    throw new IllegalStateException();
                }
            } else {
                throw new RuntimeException();
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.s(" + ')'
            );
        }
    }

    void onGroupEvicted(int group) {
    }

    /**
     * Returns the slot count, which is the highest file id plus one rather than fileCounts: file
     * ids 0 and 2 give 3 although only two files exist. check is not used.
     */
    public int getFileCount(int group, int check) {
        try {
            return entries[group].length;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.h(" + ')'
            );
        }
    }

    /**
     * Length of entries, which is the highest group id plus one and exceeds the listed group count
     * when ids have gaps; check is not used.
     */
    public int getGroupCount(int check) {
        try {
            return entries.length;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.u(" + ')'
            );
        }
    }

    /**
     * Nulls every file slot of the group but keeps groupData, so the next read re-splits the blob
     * if it is still held. check must be 449 or the first iteration throws; a group with no slots
     * never reaches that test.
     */
    public void clearGroup(int group, short check) {
        try {
            for (int file = 0; file < entries[group].length; ++file) {
                if (check != 449) {
                    throw new IllegalStateException();
                }

                entries[group][file] = null;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.y(" + ')'
            );
        }
    }

    /**
     * Parses a compressed index blob into all per-group arrays, replacing the previous ones. The
     * sections are read from one buffer in a fixed order, so none can be skipped or reordered.
     * Only formats 5 to 7 are accepted; anything else throws RuntimeException with an empty
     * message.
     */
    void decodeIndex(byte[] data) {
        // revision is hashed over the blob exactly as passed in, before decompression.
        revision = PacketBuffer.hashBytes(data, data.length) * 145619635;
        PacketBuffer indexBuffer = new PacketBuffer(SectorStore.decompress(data, 2014020038));
        int format = indexBuffer.readUByteSimple(-1639740351);
        if(format >= 5 && format <= 7) {
            // Formats 6 and 7 carry an extra int here, read and dropped so the cursor stays
            // aligned with the next field.
            if(format >= 6) {
                indexBuffer.readInt(-1623333368);
            }

            int hasNames = indexBuffer.readUByteSimple(-1739407950);
            // Format 7 reads the group count and all ids with readSmart, older formats with
            // readUShortSmartB; file counts below use readUShortSmartB in every format.
            if(format >= 7) {
                this.groupCount = indexBuffer.readSmart((short) -5735) * 1470539811;
            } else {
                this.groupCount = indexBuffer.readUShortSmartB((byte) 1) * 1470539811;
            }

            // Group ids are stored as deltas from the previous id
            int lastGroupId = 0;
            // Starting at -1 makes an index with no groups size every id-indexed array to 0.
            int maxGroupId = -1;
            // Example: deltas 0, 1, 3 give group ids 0, 1 and 4 and maxGroupId 4, so the arrays
            // below get 5 slots and ids 2 and 3 stay empty, with entries[2] and entries[3] left
            // null.
            this.groupIds = new int[1714112395 * groupCount];
            int index;
            if(format >= 7) {
                for(index = 0; index < 1714112395 * this.groupCount; ++index) {
                    this.groupIds[index] = lastGroupId += indexBuffer.readSmart((short) -3314);
                    if(this.groupIds[index] > maxGroupId) {
                        maxGroupId = this.groupIds[index];
                    }
                }
            } else {
                for(index = 0; index < 1714112395 * this.groupCount; ++index) {
                    this.groupIds[index] = lastGroupId += indexBuffer.readUShortSmartB((byte) 1);
                    if(this.groupIds[index] > maxGroupId) {
                        maxGroupId = this.groupIds[index];
                    }
                }
            }

            // These arrays are indexed by group id, not by listing position, hence the maxGroupId
            // + 1 size.
            this.groupHashes = new int[maxGroupId + 1];
            this.groupChecksums = new int[maxGroupId + 1];
            this.fileCounts = new int[maxGroupId + 1];
            this.fileIndexes = new int[maxGroupId + 1][];
            this.groupData = new Object[maxGroupId + 1];
            this.entries = new Object[maxGroupId + 1][];
            // Name hashes are present only when the flag byte is non-zero; otherwise keyHashes and
            // groupIndex keep whatever they held before.
            if(hasNames != 0) {
                this.keyHashes = new int[maxGroupId + 1];

                for(index = 0; index < this.groupCount * 1714112395; ++index) {
                    this.keyHashes[this.groupIds[index]] = indexBuffer.readInt(-758828390);
                }

                this.groupIndex = new IntHashTable(this.keyHashes);
            }

            // Each of the next three sections holds one value per listed group in groupIds order,
            // stored at that group's id.
            for(index = 0; index < 1714112395 * this.groupCount; ++index) {
                this.groupHashes[this.groupIds[index]] = indexBuffer.readInt(-542818820);
            }

            for(index = 0; index < 1714112395 * this.groupCount; ++index) {
                this.groupChecksums[this.groupIds[index]] = indexBuffer.readInt(671138702);
            }

            for(index = 0; index < 1714112395 * this.groupCount; ++index) {
                this.fileCounts[this.groupIds[index]] = indexBuffer.readUShortSmartB((byte) 1);
            }

            int fileCount;
            int cursor;
            int guid;
            if(format >= 7) {
                for(index = 0; index < this.groupCount * 1714112395; ++index) {
                    guid = this.groupIds[index];
                    fileCount = this.fileCounts[guid];
                    // The file id delta sum restarts at 0 for every group.
                    cursor = 0;
                    int maxFileId = -1;
                    this.fileIndexes[guid] = new int[fileCount];

                    for(int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
                        this.fileIndexes[guid][fileIndex] = cursor += indexBuffer.readSmart((short) -21120);
                        if(this.fileIndexes[guid][fileIndex] > maxFileId) {
                            maxFileId = this.fileIndexes[guid][fileIndex];
                        }
                    }

                    // Example: file deltas 0, 2 give ids 0 and 2, so this group gets 3 slots and
                    // slot 1 is never filled. A group with no files ends with maxFileId -1 and an
                    // empty array.
                    this.entries[guid] = new Object[maxFileId + 1];
                }
            } else {
                for(index = 0; index < 1714112395 * this.groupCount; ++index) {
                    guid = this.groupIds[index];
                    fileCount = this.fileCounts[guid];
                    cursor = 0;
                    int maxFileId = -1;
                    this.fileIndexes[guid] = new int[fileCount];

                    for(int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
                        this.fileIndexes[guid][fileIndex] = cursor += indexBuffer.readUShortSmartB((byte) 1);
                        if(this.fileIndexes[guid][fileIndex] > maxFileId) {
                            maxFileId = this.fileIndexes[guid][fileIndex];
                        }
                    }

                    this.entries[guid] = new Object[maxFileId + 1];
                }
            }

            // childKeys is sized like entries so it can be indexed by file id: the hash read for
            // the i-th listed file lands at fileIndexes[guid][i].
            if(hasNames != 0) {
                this.childKeys = new int[maxGroupId + 1][];
                this.childIndexes = new IntHashTable[maxGroupId + 1];

                for(index = 0; index < this.groupCount * 1714112395; ++index) {
                    guid = this.groupIds[index];
                    fileCount = this.fileCounts[guid];
                    this.childKeys[guid] = new int[this.entries[guid].length];

                    for(cursor = 0; cursor < fileCount; ++cursor) {
                        this.childKeys[guid][this.fileIndexes[guid][cursor]] = indexBuffer.readInt(-829052223);
                    }

                    this.childIndexes[guid] = new IntHashTable(this.childKeys[guid]);
                }
            }

        } else {
            throw new RuntimeException("");
        }
    }

    /**
     * Same flow as loadFile without the check argument: try the current blob with the given key,
     * request the group, try again, and clear the slot after reading when discardOnRead is set.
     */
    public byte[] getFileChecked(int group, int file, int[] xteaKey) {
        if (group < 0 || group >= entries.length) {
            return null;
        } else if (null == entries[group]) {
            return null;
        } else if (file < 0) {
            return null;
        } else if (file >= entries[group].length) {
            return null;
        } else {
            if (entries[group][file] == null) {
                if (!this.loadFileGroup(group, xteaKey, 1271256778)) {
                    this.requestGroup(group, 1100979581);
                    if (!this.loadFileGroup(group, xteaKey, -1701195706)) {
                        return null;
                    }
                }
            }

            byte[] data = BlobCodec.unwrapBlock(
                entries[group][file], false
            );
            if (discardOnRead) {
                entries[group][file] = null;
            }

            return data;
        }
    }

    /**
     * Lowercases and hashes name and looks it up in groupIndex; check is not used. Requires an
     * index with names.
     */
    public int getGroupId(String name, int check) {
        try {
            name = name.toLowerCase();
            int nameHash = GzipDecompressor.hashString(name, -1181656395);
            return groupIndex.lookup(nameHash);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.r(" + ')'
            );
        }
    }

    /**
     * Does nothing in this class. Every loader calls it after a failed attempt and then reads
     * groupData again, so an overriding class must store the blob before returning for that same
     * call to succeed.
     */
    void requestGroup(int group, int check) {
        try {
        }
        catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ej.n(" + ')');
        }
    }

    /**
     * Same path as getFile: no key, and the slot is cleared when discardOnRead is set.
     */
    public byte[] getFileRaw(int group, int file) {
        return this.loadFile(group, file, null, -2103832343);
    }

    /**
     * Same resolution as hasFile, with any runtime exception wrapped through
     * ResourceIndex.wrapException; check is not used.
     */
    public boolean hasFileIn(String groupName, String fileName, int check) {
        try {
            groupName = groupName.toLowerCase();
            fileName = fileName.toLowerCase();
            int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
            int groupId = groupIndex.lookup(groupHash);
            int fileHash = GzipDecompressor.hashString(fileName, -1181656395);
            int fileIndex = childIndexes[groupId].lookup(fileHash);
            return this.isFileAvailable(groupId, fileIndex, (byte) 108);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.o(" + ')'
            );
        }
    }

    /**
     * The only name method here that tests for a negative group id: an unknown name does nothing
     * unless check is -1517030355 or lower, which throws IllegalStateException.
     */
    public void prefetchGroup(String name, int check) {
        try {
            name = name.toLowerCase();
            int nameHash = GzipDecompressor.hashString(name, -1181656395);
            int groupId = groupIndex.lookup(nameHash);
            if (groupId < 0) {
                if (check <= -1517030355) {
                    throw new IllegalStateException();
                }

            } else {
                this.prefetch(groupId, -761609942);
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.e(" + ')'
            );
        }
    }

    /**
     * Same resolution as hasFile; it only reports availability and decodes nothing.
     */
    public boolean isFileReady(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
        int groupId = groupIndex.lookup(groupHash);
        int fileHash = GzipDecompressor.hashString(fileName, -1181656395);
        int fileIndex = childIndexes[groupId].lookup(fileHash);
        return this.isFileAvailable(groupId, fileIndex, (byte) 100);
    }

    /**
     * Slot count of the group, the highest file id plus one; throws for an id outside entries.
     */
    public int getFileCountOf(int group) {
        return entries[group].length;
    }

    void onGroupStart(int group) {
    }

    void onGroupEnd(int group) {
    }

    /**
     * Same path as getFile.
     */
    public byte[] getFileDirect(int group, int file) {
        return this.loadFile(group, file, null, -1244310660);
    }

    /**
     * Name form of getFile; both lookup results are passed on without a range test, and loadFile
     * returns null for an out-of-range id.
     */
    public byte[] getFileNamed(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
        int groupId = groupIndex.lookup(groupHash);
        int fileHash = GzipDecompressor.hashString(fileName, -1181656395);
        int fileIndex = childIndexes[groupId].lookup(fileHash);
        return this.getFile(groupId, fileIndex, 481502748);
    }

    /**
     * Same flow as getFileChecked, including the slot clear under discardOnRead.
     */
    public byte[] getFileWithOffsets(int group, int file, int[] xteaKey) {
        if (group >= 0 && group < entries.length) {
            if (null == entries[group]) {
                return null;
            } else if (file < 0) {
                return null;
            } else if (file >= entries[group].length) {
                return null;
            } else {
                if (entries[group][file] == null) {
                    if (!this.loadFileGroup(group, xteaKey, -49254890)) {
                        this.requestGroup(group, 1558260545);
                        if (!this.loadFileGroup(group, xteaKey, -96796741)) {
                            return null;
                        }
                    }
                }

                byte[] data = BlobCodec.unwrapBlock(
                    entries[group][file], false
                );
                if (discardOnRead) {
                    entries[group][file] = null;
                }

                return data;
            }
        } else {
            return null;
        }
    }

    /**
     * Group name to group id through groupIndex; needs an index with names.
     */
    public int getGroupIdByName(String name) {
        name = name.toLowerCase();
        int nameHash = GzipDecompressor.hashString(name, -1181656395);
        return groupIndex.lookup(nameHash);
    }

    /**
     * True when the file slot holds data or the group's raw blob is present, after at most one
     * requestGroup. Nothing is decoded, so a true result can still end in an exception when the
     * blob later fails to decompress.
     */
    public boolean isFileLoaded(int group, int file) {
        if (group >= 0 && group < entries.length) {
            if (null == entries[group]) {
                return false;
            } else if (file < 0) {
                return false;
            } else if (file >= entries[group].length) {
                return false;
            } else if (null != entries[group][file]) {
                return true;
            } else if (groupData[group] != null) {
                return true;
            } else {
                this.requestGroup(group, 1362826204);
                if (null != groupData[group]) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    void onGroupPurge(int group) {
    }

    /**
     * Same test as isGroupReady: blob present, or present after one requestGroup.
     */
    public boolean isGroupLoaded(int group) {
        if (null != groupData[group]) {
            return true;
        } else {
            this.requestGroup(group, 1195409380);
            if (null != groupData[group]) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Maps a file name to a file id inside group; group must have a child table, or the array
     * access fails.
     */
    public int getChildId(int group, String name) {
        name = name.toLowerCase();
        int nameHash = GzipDecompressor.hashString(name, -1181656395);
        return childIndexes[group].lookup(nameHash);
    }

    /**
     * Requests every missing group and keeps going after a miss, so one call issues requests for
     * all of them. Returns true only if every listed group holds its blob afterwards; ids absent
     * from groupIds are never checked.
     */
    public boolean allGroupsReady() {
        boolean ready = true;

        for (int index = 0; index < groupIds.length; ++index) {
            int groupId = groupIds[index];
            if (groupData[groupId] == null) {
                this.requestGroup(groupId, 1657646844);
                if (groupData[groupId] == null) {
                    ready = false;
                }
            }
        }

        return ready;
    }

    /**
     * Same sweep as allGroupsReady.
     */
    public boolean allGroupsLoaded() {
        boolean ready = true;

        for (int index = 0; index < groupIds.length; ++index) {
            int groupId = groupIds[index];
            if (groupData[groupId] == null) {
                this.requestGroup(groupId, 718132099);
                if (groupData[groupId] == null) {
                    ready = false;
                }
            }
        }

        return ready;
    }

    /**
     * Same shape rules as getFileByIndex without the check argument, returning through getFile.
     */
    public byte[] getOnlyFile(int index) {
        if (1 == entries.length) {
            return this.getFile(0, index, 481502748);
        } else if (1 == entries[index].length) {
            return this.getFile(index, 0, 481502748);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Same as getOnlyFile.
     */
    public byte[] getOnlyFileAt(int index) {
        if (1 == entries.length) {
            return this.getFile(0, index, 481502748);
        } else if (1 == entries[index].length) {
            return this.getFile(index, 0, 481502748);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Same as getOnlyFile.
     */
    public byte[] getOnlyFileIn(int index) {
        if (1 == entries.length) {
            return this.getFile(0, index, 481502748);
        } else if (1 == entries[index].length) {
            return this.getFile(index, 0, 481502748);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Load-on-demand read that never clears the slot, whatever discardOnRead says; out-of-range
     * ids and unloadable groups give null.
     */
    public byte[] getFileOrNull(int group, int file) {
        if (group >= 0 && group < entries.length) {
            if (null == entries[group]) {
                return null;
            } else if (file >= 0 && file < entries[group].length) {
                if (entries[group][file] == null) {
                    if (!this.loadFileGroup(group, null, -906391037)) {
                        this.requestGroup(group, 1522461454);
                        if (!this.loadFileGroup(group, null, -1687613199)) {
                            return null;
                        }
                    }
                }

                return BlobCodec.unwrapBlock(entries[group][file], false);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same as getFileOrNull.
     */
    public byte[] getFileSafe(int group, int file) {
        if (group >= 0 && group < entries.length) {
            if (null == entries[group]) {
                return null;
            } else if (file >= 0 && file < entries[group].length) {
                if (entries[group][file] == null) {
                    if (!this.loadFileGroup(group, null, 1423106546)) {
                        this.requestGroup(group, 685647498);
                        if (!this.loadFileGroup(group, null, 2104410844)) {
                            return null;
                        }
                    }
                }

                return BlobCodec.unwrapBlock(entries[group][file], false);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Same shape rules as getFileByIndex, but through readFile with checks above 128, so the slot
     * is kept.
     */
    public byte[] getOnlyGroupFile(int index) {
        if (1 == entries.length) {
            return this.readFile(0, index, (short) 28621);
        } else if (entries[index].length == 1) {
            return this.readFile(index, 0, (short) 18307);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Same as getOnlyGroupFile.
     */
    public byte[] getSoleFile(int index) {
        if (1 == entries.length) {
            return this.readFile(0, index, (short) 14087);
        } else if (entries[index].length == 1) {
            return this.readFile(index, 0, (short) 28103);
        } else {
            throw new RuntimeException();
        }
    }

    /**
     * Same parse as decodeIndex, with runtime exceptions wrapped. A check of 9 stops the parse
     * part-way, either by IllegalStateException or by an early return depending on where it is
     * tested; either way revision has already been replaced while the arrays may not be. Formats
     * below 5 or above 7 throw RuntimeException.
     */
    void decodeIndexSafe(byte[] data, byte check) {
        try {
            revision = PacketBuffer.hashBytes(data, data.length) * 145619635;
            PacketBuffer indexBuffer = new PacketBuffer(SectorStore.decompress(data, 2062019451));
            int format = indexBuffer.readUByteSimple(-738168116);
            if (format < 5) {
                throw new RuntimeException("");
            } else {
                if (format > 7) {
                    if (check == 9) {
                        throw new IllegalStateException();
                    }

                    throw new RuntimeException("");
                }

                if (format >= 6) {
                    if (check == 9) {
                        throw new IllegalStateException();
                    }

                    indexBuffer.readInt(-111736987);
                }

                int hasNames = indexBuffer.readUByteSimple(-1660597656);
                // With format 7 and check 9 the method returns here, before groupCount or any
                // array changes.
                if (format >= 7) {
                    if (check == 9) {
                        return;
                    }

                    this.groupCount = indexBuffer.readSmart((short) 2448) * 1470539811;
                } else {
                    this.groupCount = indexBuffer.readUShortSmartB((byte) 1) * 1470539811;
                }

                // Group ids are delta coded exactly as in decodeIndex, so the same worked example
                // applies.
                int lastGroupId = 0;
                int maxGroupId = -1;
                this.groupIds = new int[1714112395 * this.groupCount];
                int index;
                if (format >= 7) {
                    index = 0;

                    while (true) {
                        if (index >= 1714112395 * this.groupCount) {
                            break;
                        }

                        if (check == 9) {
                            throw new IllegalStateException();
                        }

                        this.groupIds[index] = lastGroupId += indexBuffer.readSmart((short) 22835);
                        if (this.groupIds[index] > maxGroupId) {
                            if (check == 9) {
                                return;
                            }

                            maxGroupId = this.groupIds[index];
                        }

                        ++index;
                    }
                } else {
                    for (index = 0; index < this.groupCount * 1714112395; ++index) {
                        if (check == 9) {
                            throw new IllegalStateException();
                        }

                        this.groupIds[index] = lastGroupId += indexBuffer.readUShortSmartB((byte) 1);
                        if (this.groupIds[index] > maxGroupId) {
                            if (check == 9) {
                                throw new IllegalStateException();
                            }

                            maxGroupId = this.groupIds[index];
                        }
                    }
                }

                this.groupHashes = new int[maxGroupId + 1];
                this.groupChecksums = new int[maxGroupId + 1];
                this.fileCounts = new int[maxGroupId + 1];
                this.fileIndexes = new int[maxGroupId + 1][];
                this.groupData = new Object[maxGroupId + 1];
                this.entries = new Object[maxGroupId + 1][];
                if (hasNames != 0) {
                    if (check == 9) {
                        throw new IllegalStateException();
                    }

                    this.keyHashes = new int[maxGroupId + 1];

                    for (index = 0; index < this.groupCount * 1714112395; ++index) {
                        if (check == 9) {
                            throw new IllegalStateException();
                        }

                        this.keyHashes[this.groupIds[index]] = indexBuffer.readInt(223753931);
                    }

                    this.groupIndex = new IntHashTable(this.keyHashes);
                }

                for (index = 0; index < this.groupCount * 1714112395; ++index) {
                    if (check == 9) {
                        throw new IllegalStateException();
                    }

                    this.groupHashes[this.groupIds[index]] = indexBuffer.readInt(-2046086438);
                }

                for (index = 0; index < 1714112395 * this.groupCount; ++index) {
                    if (check == 9) {
                        return;
                    }

                    this.groupChecksums[this.groupIds[index]] = indexBuffer
                        .readInt(-1536726319);
                }

                for (index = 0; index < 1714112395 * this.groupCount; ++index) {
                    if (check == 9) {
                        return;
                    }

                    this.fileCounts[this.groupIds[index]] = indexBuffer.readUShortSmartB((byte) 1);
                }

                int groupId;
                int fileCount;
                int cursor;
                // File ids are read per group as in decodeIndex, and each group's entries array is
                // sized from its largest file id.
                if (format >= 7) {
                    if (check == 9) {
                        throw new IllegalStateException();
                    }

                    for (index = 0; index < this.groupCount * 1714112395; ++index) {
                        if (check == 9) {
                            throw new IllegalStateException();
                        }

                        groupId = this.groupIds[index];
                        fileCount = this.fileCounts[groupId];
                        cursor = 0;
                        int maxFileId = -1;
                        this.fileIndexes[groupId] = new int[fileCount];

                        for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
                            if (check == 9) {
                                throw new IllegalStateException();
                            }

                            this.fileIndexes[groupId][fileIndex] = cursor += indexBuffer
                                .readSmart((short) 1764);
                            if (this.fileIndexes[groupId][fileIndex] > maxFileId) {
                                if (check == 9) {
                                    throw new IllegalStateException();
                                }

                                maxFileId = this.fileIndexes[groupId][fileIndex];
                            }
                        }

                        this.entries[groupId] = new Object[maxFileId + 1];
                    }
                } else {
                    for (index = 0; index < 1714112395 * this.groupCount; ++index) {
                        groupId = this.groupIds[index];
                        fileCount = this.fileCounts[groupId];
                        cursor = 0;
                        int maxFileId = -1;
                        this.fileIndexes[groupId] = new int[fileCount];

                        for (int fileIndex = 0; fileIndex < fileCount; ++fileIndex) {
                            if (check == 9) {
                                throw new IllegalStateException();
                            }

                            this.fileIndexes[groupId][fileIndex] = cursor += indexBuffer.readUShortSmartB((byte) 1);
                            if (this.fileIndexes[groupId][fileIndex] > maxFileId) {
                                if (check == 9) {
                                    throw new IllegalStateException();
                                }

                                maxFileId = this.fileIndexes[groupId][fileIndex];
                            }
                        }

                        this.entries[groupId] = new Object[maxFileId + 1];
                    }
                }

                // Child name tables are built only when the names flag is non-zero, indexed by
                // file id as in decodeIndex.
                if (hasNames != 0) {
                    if (check == 9) {
                        throw new IllegalStateException();
                    }

                    this.childKeys = new int[maxGroupId + 1][];
                    this.childIndexes = new IntHashTable[maxGroupId + 1];

                    for (index = 0; index < this.groupCount * 1714112395; ++index) {
                        groupId = this.groupIds[index];
                        fileCount = this.fileCounts[groupId];
                        this.childKeys[groupId] = new int[this.entries[groupId].length];

                        for (cursor = 0; cursor < fileCount; ++cursor) {
                            this.childKeys[groupId][this.fileIndexes[groupId][cursor]] = indexBuffer
                                .readInt(-1304086249);
                        }

                        this.childIndexes[groupId] = new IntHashTable(this.childKeys[groupId]);
                    }
                }

            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.x(" + ')'
            );
        }
    }

    void onGroupRelease(int group) {
    }

    /**
     * Nulls every file slot of the group without any check; groupData is untouched, so the group
     * can be split again without requestGroup unless clearRawAfterDecode already dropped the blob.
     */
    public void clearFiles(int group) {
        for (int file = 0; file < entries[group].length; ++file) {
            entries[group][file] = null;
        }

    }

    /**
     * Returns the same stored array as getFileIndexes.
     */
    public int[] getChildIndexes(int group) {
        return fileIndexes[group];
    }

    /**
     * Returns the same stored array as getFileIndexes.
     */
    public int[] getFileOffsets(int group) {
        return fileIndexes[group];
    }

    /**
     * Same sweep as allGroupsReady, but check must equal -1823511002 whenever a listed group lacks
     * its blob, or the method throws.
     */
    public boolean checkAllLoaded(int check) {
        try {
            boolean ready = true;

            for (int index = 0; index < groupIds.length; ++index) {
                int groupId = groupIds[index];
                if (groupData[groupId] == null) {
                    if (check != -1823511002) {
                        throw new IllegalStateException();
                    }

                    this.requestGroup(groupId, 1927682508);
                    if (groupData[groupId] == null) {
                        if (check != -1823511002) {
                            throw new IllegalStateException();
                        }

                        ready = false;
                    }
                }
            }

            return ready;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.v(" + ')'
            );
        }
    }

    /**
     * Returns the same stored array as getFileIndexes.
     */
    public int[] getGroupOffsets(int group) {
        return fileIndexes[group];
    }

    /**
     * Slot count of the group, the highest file id plus one.
     */
    public int getFileSize(int group) {
        return entries[group].length;
    }

    /**
     * Slot count of the group, the highest file id plus one.
     */
    public int getFileLength(int group) {
        return entries[group].length;
    }

    /**
     * Same rules as isFileLoaded: a filled slot or a present blob, after at most one requestGroup,
     * gives true.
     */
    public boolean hasFileLoaded(int group, int file) {
        if (group >= 0 && group < entries.length) {
            if (null == entries[group]) {
                return false;
            } else if (file < 0) {
                return false;
            } else {
                if (file >= entries[group].length) {
                    return false;
                }

                if (null != entries[group][file]) {
                    return true;
                }

                if (groupData[group] != null) {
                    return true;
                }

                this.requestGroup(group, 1037461351);
                if (null != groupData[group]) {
                    return true;
                }

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Name form of getFile with runtime exceptions wrapped; check is not used.
     */
    public byte[] getFileByName(String name, String subname, int check) {
        try {
            name = name.toLowerCase();
            subname = subname.toLowerCase();
            int groupHash = GzipDecompressor.hashString(name, -1181656395);
            int groupId = groupIndex.lookup(groupHash);
            int fileHash = GzipDecompressor.hashString(subname, -1181656395);
            int fileIndex = childIndexes[groupId].lookup(fileHash);
            return this.getFile(groupId, fileIndex, 481502748);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.m(" + ')'
            );
        }
    }

    /**
     * Highest group id plus one.
     */
    public int getEntryCount() {
        return entries.length;
    }

    /**
     * Same as getChildId with runtime exceptions wrapped; check is not used.
     */
    public int getChildIdByName(int group, String name, int check) {
        try {
            name = name.toLowerCase();
            int nameHash = GzipDecompressor.hashString(name, -1181656395);
            return childIndexes[group].lookup(nameHash);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.g(" + ')'
            );
        }
    }

    /**
     * Same as clearFiles.
     */
    public void clearGroupFiles(int group) {
        for (int file = 0; file < entries[group].length; ++file) {
            entries[group][file] = null;
        }

    }

    /**
     * Same as clearFiles.
     */
    public void resetGroup(int group) {
        for (int file = 0; file < entries[group].length; ++file) {
            entries[group][file] = null;
        }

    }

    /**
     * Same as clearFiles.
     */
    public void purgeGroup(int group) {
        for (int file = 0; file < entries[group].length; ++file) {
            entries[group][file] = null;
        }

    }

    /**
     * Group name to group id through groupIndex.
     */
    public int getGroupIndex(String name) {
        name = name.toLowerCase();
        int nameHash = GzipDecompressor.hashString(name, -1181656395);
        return groupIndex.lookup(nameHash);
    }

    /**
     * Splits a group's raw blob into its file slots and returns true, or false when no blob is
     * held. If every listed file already has data it returns true at once; if any one is missing
     * the whole group is decoded again and every listed slot is overwritten. A group with no files
     * therefore reports true as soon as its blob exists.
     */
    boolean loadGroup(int group, int[] xteaKey) {
        if (null == groupData[group]) {
            return false;
        } else {
            int fileCount = fileCounts[group];
            // fileIds values are always below fileData.length, because the decoders sized entries
            // from the largest file id.
            int[] fileIds = fileIndexes[group];
            Object[] fileData = entries[group];

            boolean fileLoaded = true;
            for (int file = 0; file < fileCount; ++file) {
                if (fileData[fileIds[file]] == null) {
                    fileLoaded = false;
                    break;
                }
            }

            if (fileLoaded) {
                return true;
            } else {
                byte[] groupRawData;

                // Only a non-null key with at least one non-zero word takes the deciphering
                // branch; otherwise the blob is unwrapped with false, as in the readers.
                if (null != xteaKey && (xteaKey[0] != 0 || 0 != xteaKey[1] || 0 != xteaKey[2] || xteaKey[3] != 0)) {
                    groupRawData = BlobCodec.unwrapBlock(
                        groupData[group], true
                    );
                    PacketBuffer cipherBuffer = new PacketBuffer(groupRawData);
                    // Deciphering starts at byte 5 and runs to the end of the array, so the first
                    // five bytes stay as stored.
                    cipherBuffer.decipherXtea(xteaKey, 5, cipherBuffer.data.length, (byte) 29);
                } else {
                    groupRawData = BlobCodec.unwrapBlock(
                        groupData[group], false
                    );
                }
                byte[] decodedData;
                try {
                    decodedData = SectorStore.decompress(groupRawData, 2085698879);
                } catch (RuntimeException e) {
                    // The message lists whether a key was passed, the group id, the blob length, a
                    // hash of the whole blob, a hash without its last two bytes, the group's
                    // groupHashes value and revision scaled by a constant.
                    throw ResourceIndex.wrapException(
                        e,
                        ""
                        + (xteaKey != null)
                        + ","
                        + group
                        + ","
                        + groupRawData.length
                        + ","
                        + PacketBuffer.hashBytes(groupRawData, groupRawData.length)
                        + ","
                        + PacketBuffer.hashBytes(groupRawData, groupRawData.length - 2)
                        + ","
                        + groupHashes[group]
                        + ","
                        + revision
                        * -56828062
                    );
                }

                // Dropped only after decompression succeeded, so a failed decode keeps the blob in
                // place.
                if (clearRawAfterDecode) {
                    groupData[group] = null;
                }

                if (fileCount > 1) {
                    int lastIndex = decodedData.length;
                    --lastIndex;
                    // Example: 2 files, 1 chunk and a decoded length of 21 give lastIndex 20, an
                    // 8-byte table starting at 12, and file data in bytes 0 to 11.
                    int chunkCount = decodedData[lastIndex] & 0xff;
                    // The chunk size table sits just before the trailing chunk count byte
                    int tableOffset = lastIndex - chunkCount * fileCount * 4;

                    PacketBuffer tableBuffer = new PacketBuffer(decodedData);
                    int[] fileSizes = new int[fileCount];
                    // A negative offset means the trailer claims a larger table than the data
                    // holds.
                    if (tableOffset < 0) {
                        throw new RuntimeException();
                    }
                    // The buffer position is set through a scale factor; both seeks in this method
                    // use the same one.
                    tableBuffer.position = tableOffset * -367282635;
                    long totalSize = 0L;

                    // Sizes are delta coded within each chunk: table ints 5 and 2 give file 0 five
                    // bytes and file 1 seven. The running total, 12 in that example, must not pass
                    // tableOffset and no size may be negative, so file data never runs into the
                    // table.
                    for (int chunk = 0; chunk < chunkCount; ++chunk) {
                        int chunkSize = 0;

                        for (int file = 0; file < fileCount; ++file) {
                            chunkSize += tableBuffer.readInt(-1759870243);
                            totalSize += chunkSize;
                            if (chunkSize < 0 || totalSize > tableOffset) {
                                throw new RuntimeException();
                            }
                            fileSizes[file] += chunkSize;
                        }
                    }

                    // The first pass only totals the sizes; they are then reset to 0 to serve as
                    // write cursors for the copy pass.
                    byte[][] fileContents = new byte[fileCount][];

                    for (int file = 0; file < fileCount; ++file) {
                        fileContents[file] = new byte[fileSizes[file]];
                        fileSizes[file] = 0;
                    }

                    tableBuffer.position = (tableOffset * -367282635);
                    int readOffset = 0;

                    // The second pass reads the same table again and copies in order, so data is
                    // laid out chunk by chunk: chunk 0 of every file, then chunk 1 of every file,
                    // and so on.
                    for (int chunk = 0; chunk < chunkCount; ++chunk) {
                        int chunkSize = 0;

                        for (int file = 0; file < fileCount; ++file) {
                            chunkSize += tableBuffer.readInt(-115813803);
                            System.arraycopy(decodedData, readOffset, fileContents[file], fileSizes[file], chunkSize);
                            fileSizes[file] += chunkSize;
                            readOffset += chunkSize;
                        }
                    }

                    // Each split file goes to the slot named by fileIds, so listing position i
                    // lands at file id fileIds[i].
                    for (int file = 0; file < fileCount; ++file) {
                        if (!discardOnRead) {
                            fileData[fileIds[file]] = HslColour.decodeBytes(fileContents[file], false, (byte) 32);
                        } else {
                            fileData[fileIds[file]] = fileContents[file];
                        }
                    }
                } else if (!discardOnRead) {
                    // A single-file group has no table; the whole decoded buffer becomes that
                    // file.
                    fileData[fileIds[0]] = HslColour.decodeBytes(decodedData, false, (byte) 115);
                } else {
                    fileData[fileIds[0]] = decodedData;
                }

                return true;
            }
        }
    }

    /**
     * Returns the stored file id array of the group; check is not used.
     */
    public int[] getFileIndexArray(int group, int check) {
        try {
            return fileIndexes[group];
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.c(" + ')'
            );
        }
    }

    /**
     * Group name to group id through groupIndex.
     */
    public int getGroupNumber(String name) {
        name = name.toLowerCase();
        int nameHash = GzipDecompressor.hashString(name, -1181656395);
        return groupIndex.lookup(nameHash);
    }

    /**
     * Name form of getFile.
     */
    public byte[] getFileFromNames(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
        int groupId = groupIndex.lookup(groupHash);
        int fileHash = GzipDecompressor.hashString(fileName, -1181656395);
        int fileIndex = childIndexes[groupId].lookup(fileHash);
        return this.getFile(groupId, fileIndex, 481502748);
    }

    /**
     * Same algorithm as loadGroup step for step, including the key test, the chunk table checks
     * and the discardOnRead storage choice; a change to one leaves the other behaving differently.
     */
    boolean loadGroupBlock(int group, int[] xteaKey) {
        if (null == groupData[group]) {
            return false;
        } else {
            int fileCount = fileCounts[group];
            int[] fileIds = fileIndexes[group];
            Object[] fileData = entries[group];
            boolean fileLoaded = true;
            for (int file = 0; file < fileCount; ++file) {
                if (fileData[fileIds[file]] == null) {
                    fileLoaded = false;
                    break;
                }
            }

            if (fileLoaded) {
                return true;
            } else {
                byte[] groupRawData;

                // A non-null key with any non-zero word is deciphered from byte 5 onward after
                // unwrapping with true.
                if (null != xteaKey && (xteaKey[0] != 0 || 0 != xteaKey[1] || 0 != xteaKey[2] || xteaKey[3] != 0)) {
                    groupRawData = BlobCodec.unwrapBlock(
                        groupData[group], true
                    );
                    PacketBuffer cipherBuffer = new PacketBuffer(groupRawData);
                    cipherBuffer.decipherXtea(xteaKey, 5, cipherBuffer.data.length, (byte) -47);
                } else {
                    groupRawData = BlobCodec.unwrapBlock(
                        groupData[group], false
                    );
                }
                byte[] decodedData;
                try {
                    decodedData = SectorStore.decompress(groupRawData, 2144191617);
                } catch (RuntimeException e) {
                    throw ResourceIndex.wrapException(
                        e,
                        ""
                        + (xteaKey != null)
                        + ","
                        + group
                        + ","
                        + groupRawData.length
                        + ","
                        + PacketBuffer.hashBytes(groupRawData, groupRawData.length)
                        + ","
                        + PacketBuffer.hashBytes(groupRawData, groupRawData.length - 2)
                        + ","
                        + groupHashes[group]
                        + ","
                        + revision
                        * 1466647675
                    );
                }

                // The raw blob is dropped only once decompression has succeeded.
                if (clearRawAfterDecode) {
                    groupData[group] = null;
                }

                if (fileCount > 1) {
                    int lastIndex = decodedData.length;
                    --lastIndex;
                    int chunkCount = decodedData[lastIndex] & 0xff;
                    // The chunk size table sits just before the trailing chunk count byte
                    int tableOffset = lastIndex - chunkCount * fileCount * 4;
                    PacketBuffer tableBuffer = new PacketBuffer(decodedData);
                    int[] fileSizes = new int[fileCount];
                    if (tableOffset < 0) {
                        throw new RuntimeException();
                    }
                    tableBuffer.position = tableOffset * -367282635;
                    long totalSize = 0L;

                    for (int chunk = 0; chunk < chunkCount; ++chunk) {
                        int chunkSize = 0;

                        for (int file = 0; file < fileCount; ++file) {
                            chunkSize += tableBuffer.readInt(-1750297513);
                            totalSize += chunkSize;
                            if (chunkSize < 0 || totalSize > tableOffset) {
                                throw new RuntimeException();
                            }
                            fileSizes[file] += chunkSize;
                        }
                    }

                    byte[][] fileContents = new byte[fileCount][];

                    for (int file = 0; file < fileCount; ++file) {
                        fileContents[file] = new byte[fileSizes[file]];
                        fileSizes[file] = 0;
                    }

                    tableBuffer.position = (tableOffset * -367282635);
                    int readOffset = 0;

                    // Copy pass in chunk order, reusing fileSizes as per-file write cursors.
                    for (int chunk = 0; chunk < chunkCount; ++chunk) {
                        int chunkSize = 0;

                        for (int file = 0; file < fileCount; ++file) {
                            chunkSize += tableBuffer.readInt(-1368540391);
                            System.arraycopy(decodedData, readOffset, fileContents[file], fileSizes[file], chunkSize);
                            fileSizes[file] += chunkSize;
                            readOffset += chunkSize;
                        }
                    }

                    for (int file = 0; file < fileCount; ++file) {
                        if (!discardOnRead) {
                            fileData[fileIds[file]] = HslColour.decodeBytes(fileContents[file], false, (byte) 87);
                        } else {
                            fileData[fileIds[file]] = fileContents[file];
                        }
                    }
                } else if (!discardOnRead) {
                    fileData[fileIds[0]] = HslColour.decodeBytes(decodedData, false, (byte) 112);
                } else {
                    fileData[fileIds[0]] = decodedData;
                }

                return true;
            }
        }
    }

    /**
     * File name to file id inside group through childIndexes.
     */
    public int getChildNumber(int group, String name) {
        name = name.toLowerCase();
        int nameHash = GzipDecompressor.hashString(name, -1181656395);
        return childIndexes[group].lookup(nameHash);
    }

    /**
     * True when the slot holds data or the group's blob is there, trying requestGroup once; false
     * for any negative or out-of-range id or a missing group. check must be positive, or the first
     * guard reached throws IllegalStateException, which the catch wraps.
     */
    public boolean isFileAvailable(int group, int file, byte check) {
        try {
            if (group < 0) {
                return false;
            } else if (check <= 0) {
                throw new IllegalStateException();
            } else if (group >= entries.length) {
                return false;
            } else if (check <= 0) {
                throw new IllegalStateException();
            } else if (null == entries[group]) {
                return false;
            } else if (check <= 0) {
                throw new IllegalStateException();
            } else if (file < 0) {
                return false;
            } else if (check <= 0) {
                throw new IllegalStateException();
            } else if (file >= entries[group].length) {
                return false;
            } else {
                if (null != entries[group][file]) {
                    if (check <= 0) {
                        throw new IllegalStateException();
                    }

                    return true;
                } else {
                    if (groupData[group] != null) {
                        if (check <= 0) {
                            throw new IllegalStateException();
                        }

                        return true;
                    }

                    this.requestGroup(group, 694481983);
                    if (null != groupData[group]) {
                        if (check <= 0) {
                            throw new IllegalStateException();
                        }

                        return true;
                    }

                    return false;
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.q(" + ')'
            );
        }
    }

    /**
     * Name form of getFile.
     */
    public byte[] getFileByPath(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
        int groupId = groupIndex.lookup(groupHash);
        int fileHash = GzipDecompressor.hashString(fileName, -1181656395);
        int fileIndex = childIndexes[groupId].lookup(fileHash);
        return this.getFile(groupId, fileIndex, 481502748);
    }

    public int getTotalGroups() {
        return entries.length;
    }

    /**
     * Name form of getFile.
     */
    public byte[] getFileByKey(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
        int groupId = groupIndex.lookup(groupHash);
        int fileHash = GzipDecompressor.hashString(fileName, -1181656395);
        int fileIndex = childIndexes[groupId].lookup(fileHash);
        return this.getFile(groupId, fileIndex, 481502748);
    }

    /**
     * The loader every reader in this class calls. Same steps as loadGroup, but check must never
     * be 867020690, and the labelled block picks how the blob is unwrapped.
     */
    boolean loadFileGroup(int group, int[] xteaKey, int check) {
        try {
            if (null == groupData[group]) {
                if (check == 867020690) {
                    throw new IllegalStateException();
                } else {
                    return false;
                }
            } else {
                int fileCount = fileCounts[group];
                int[] fileIds = fileIndexes[group];
                Object[] fileData = entries[group];
                boolean fileLoaded = true;

                for (int file = 0; file < fileCount; ++file) {
                    if (check == 867020690) {
                        throw new IllegalStateException();
                    }

                    if (fileData[fileIds[file]] == null) {
                        if (check == 867020690) {
                            throw new IllegalStateException();
                        }

                        fileLoaded = false;
                        break;
                    }
                }

                if (fileLoaded) {
                    if (check == 867020690) {
                        throw new IllegalStateException();
                    } else {
                        return true;
                    }
                } else {
                    byte[] groupRawData;
                    // The block exits early only when all four key words are 0, unwrapping with
                    // false as if no key were given; any other non-null key is unwrapped with true
                    // and deciphered from byte 5.
                    readRaw:
                    {
                        if (null != xteaKey) {
                            if (check == 867020690) {
                                throw new IllegalStateException();
                            }

                            if (0 == xteaKey[0]) {
                                if (check == 867020690) {
                                    throw new IllegalStateException();
                                }

                                if (xteaKey[1] == 0 && 0 == xteaKey[2]) {
                                    if (xteaKey[3] == 0) {
                                        groupRawData = BlobCodec.unwrapBlock(
                                            groupData[group], false
                                        );
                                        break readRaw;
                                    }

                                    if (check == 867020690) {
                                        throw new IllegalStateException();
                                    }
                                }
                            }

                            groupRawData = BlobCodec.unwrapBlock(
                                groupData[group], true
                            );
                            PacketBuffer cipherBuffer = new PacketBuffer(groupRawData);
                            cipherBuffer.decipherXtea(xteaKey, 5, cipherBuffer.data.length, (byte) -27);
                        } else {
                            groupRawData = BlobCodec.unwrapBlock(
                                groupData[group], false
                            );
                        }
                    }

                    byte[] decodedData;
                    try {
                        decodedData = SectorStore.decompress(groupRawData, 2057946498);
                    } catch (RuntimeException e) {
                        // hasKey only records whether the key is non-null, so a key of four zero
                        // words still reports true in the message.
                        boolean hasKey;
                        if (xteaKey != null) {
                            if (check == 867020690) {
                                throw new IllegalStateException();
                            }

                            hasKey = true;
                        } else {
                            hasKey = false;
                        }

                        throw ResourceIndex.wrapException(
                            e,
                            ""
                            + hasKey
                            + ","
                            + group
                            + ","
                            + groupRawData.length
                            + ","
                            + PacketBuffer.hashBytes(groupRawData, groupRawData.length)
                            + ","
                            + PacketBuffer.hashBytes(groupRawData, groupRawData.length - 2)
                            + ","
                            + groupHashes[group]
                            + ","
                            + revision
                            * 1466647675
                        );
                    }

                    // Dropped only after a successful decompress, so a decode that throws leaves
                    // the blob for another attempt.
                    if (clearRawAfterDecode) {
                        groupData[group] = null;
                    }

                    if (fileCount > 1) {
                        if (check == 867020690) {
                            throw new IllegalStateException();
                        }

                        int lastIndex = decodedData.length;
                        --lastIndex;
                        // Same trailer layout as loadGroup: the last byte counts chunks, and a
                        // table of chunkCount times fileCount ints sits just before it.
                        int chunkCount = decodedData[lastIndex] & 0xff;
                        // The chunk size table sits just before the trailing chunk count byte
                        int tableOffset = lastIndex - chunkCount * fileCount * 4;
                        PacketBuffer tableBuffer = new PacketBuffer(decodedData);
                        int[] fileSizes = new int[fileCount];
                        if (tableOffset < 0) {
                            throw new RuntimeException();
                        }
                        tableBuffer.position = tableOffset * -367282635;
                        long totalSize = 0L;

                        // First pass totals each file's size with the same negative and overflow
                        // checks as loadGroup.
                        for (int chunk = 0; chunk < chunkCount; ++chunk) {
                            int chunkSize = 0;

                            for (int file = 0; file < fileCount; ++file) {
                                if (check == 867020690) {
                                    throw new IllegalStateException();
                                }

                                chunkSize += tableBuffer.readInt(229190399);
                                totalSize += chunkSize;
                                if (chunkSize < 0 || totalSize > tableOffset) {
                                    throw new RuntimeException();
                                }
                                fileSizes[file] += chunkSize;
                            }
                        }

                        byte[][] fileContents = new byte[fileCount][];

                        for (int file = 0; file < fileCount; ++file) {
                            if (check == 867020690) {
                                throw new IllegalStateException();
                            }

                            fileContents[file] = new byte[fileSizes[file]];
                            fileSizes[file] = 0;
                        }

                        tableBuffer.position = tableOffset * -367282635;
                        int readOffset = 0;

                        // Copy pass: each chunk of each file is copied in table order into that
                        // file's array at its current cursor.
                        for (int chunk = 0; chunk < chunkCount; ++chunk) {
                            int chunkSize = 0;

                            for (int file = 0; file < fileCount; ++file) {
                                if (check == 867020690) {
                                    throw new IllegalStateException();
                                }

                                chunkSize += tableBuffer.readInt(31972528);
                                System.arraycopy(decodedData, readOffset, fileContents[file], fileSizes[file], chunkSize);
                                fileSizes[file] += chunkSize;
                                readOffset += chunkSize;
                            }
                        }

                        // Storage follows discardOnRead: decodeBytes results when false, plain
                        // byte arrays when true.
                        for (int file = 0; file < fileCount; ++file) {
                            if (check == 867020690) {
                                throw new IllegalStateException();
                            }

                            if (!discardOnRead) {
                                if (check == 867020690) {
                                    throw new IllegalStateException();
                                }

                                fileData[fileIds[file]] = HslColour.decodeBytes(fileContents[file], false, (byte) 51);
                            } else {
                                fileData[fileIds[file]] = fileContents[file];
                            }
                        }
                    } else if (!discardOnRead) {
                        if (check == 867020690) {
                            throw new IllegalStateException();
                        }

                        // A single-file group has no table; the whole decoded buffer is that file.
                        fileData[fileIds[0]] = HslColour.decodeBytes(decodedData, false, (byte) 121);
                    } else {
                        fileData[fileIds[0]] = decodedData;
                    }

                    return true;
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.t(" + ')'
            );
        }
    }

    /**
     * Same resolution as hasFile.
     */
    public boolean hasFileByPath(String groupName, String fileName) {
        groupName = groupName.toLowerCase();
        fileName = fileName.toLowerCase();
        int groupHash = GzipDecompressor.hashString(groupName, -1181656395);
        int groupId = groupIndex.lookup(groupHash);
        int fileHash = GzipDecompressor.hashString(fileName, -1181656395);
        int fileIndex = childIndexes[groupId].lookup(fileHash);
        return this.isFileAvailable(groupId, fileIndex, (byte) 54);
    }

    /**
     * Nulls every file slot in every group that has an entries array, leaving groupData in place;
     * check must not be 1148023551.
     */
    public void clearAllFiles(int check) {
        try {
            for (int group = 0; group < entries.length; ++group) {
                if (check == 1148023551) {
                    throw new IllegalStateException();
                }

                if (entries[group] != null) {
                    if (check == 1148023551) {
                        throw new IllegalStateException();
                    }

                    for (int file = 0; file < entries[group].length; ++file) {
                        if (check == 1148023551) {
                            throw new IllegalStateException();
                        }

                        entries[group][file] = null;
                    }
                }
            }

        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(
                e,
                "ej.b(" + ')'
            );
        }
    }



    // Compression type 0 is stored as is; other types carry an extra uncompressed length
    static final byte[] unpack(byte[] data) {
        // Header: one compression byte, then a length int. Type 0 copies that many bytes that
        // follow the header; other types read a second int, the output size, and decode into a new
        // array of exactly that size. A negative length throws RuntimeException.
        PacketBuffer buffer = new PacketBuffer(data);
        int compression = buffer.readUByteSimple(1062428321);
        int compressedLength = buffer.readInt(226470742);
        // While decodeMode is 0 the first test passes and no cap applies; otherwise the length
        // must not exceed decodeMode times the second constant.
        if (compressedLength >= 0 && (0 == decodeMode * 1619496377 || compressedLength <= decodeMode * -1252739350)) {
            byte[] output;
            if (compression == 0) {
                output = new byte[compressedLength];
                buffer.readBytesRaw(output, 0, compressedLength, -884576285);
                return output;
            } else {
                int length = buffer.readInt(-1672979539);
                if (length >= 0 && (0 == decodeMode * 2104119190 || length <= decodeMode * -52488332)) {
                    output = new byte[length];
                    if (compression == 1) {
                        // The 9 matches the header bytes already read: one type byte and two ints.
                        BzipDecoder.decompress(output, length, data, compressedLength, 9);
                    } else {
                        // Every type other than 0 and 1 goes to the shared hasher, which reads
                        // from the buffer after the header; all callers use that one static
                        // instance.
                        hasher.inflateChecked(buffer, output, 2111682395);
                    }

                    return output;
                } else {
                    throw new RuntimeException();
                }
            }
        } else {
            throw new RuntimeException();
        }
    }

     /**
      * Same layout and steps as unpack; only the constants in the decodeMode tests differ, so with
      * decodeMode 0 the two behave the same.
      */
     static final byte[] unpackAlt(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(data);
        int compression = buffer.readUByteSimple(1345526372);
        int compressedLength = buffer.readInt(625594716);
        if (compressedLength >= 0 && (0 == decodeMode * -615738434 || compressedLength <= decodeMode * 1619496377)) {
            byte[] output;
            if (compression == 0) {
                output = new byte[compressedLength];
                buffer.readBytesRaw(output, 0, compressedLength, -884576285);
                return output;
            } else {
                int length = buffer.readInt(949857968);
                if (length >= 0 && (0 == decodeMode * 1619496377 || length <= decodeMode * -13336157)) {
                    output = new byte[length];
                    if (compression == 1) {
                        BzipDecoder.decompress(output, length, data, compressedLength, 9);
                    } else {
                        hasher.inflateChecked(buffer, output, 2002250628);
                    }

                    return output;
                } else {
                    throw new RuntimeException();
                }
            }
        } else {
            throw new RuntimeException();
        }
    }

}
