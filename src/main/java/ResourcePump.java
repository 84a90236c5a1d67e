/*
 * Downloads files over one shared connection. Callers queue requests, keyed as (group << 16) +
 * file, either as urgent or as deferred, and a pump method, called repeatedly, writes a 4-byte
 * request for each while fewer than 20 of that kind are outstanding, then reads replies. Each
 * reply starts with an 8-byte header naming the key, a flags byte and a length, and its body
 * arrives in 512-byte blocks, each after a 0xFF marker byte. A finished body is checked against
 * the expected CRC32 and handed to its owner, except the index file, which serves every registered
 * sink. All state is static and shared between the methods, counters are kept multiplied by
 * constants, and any I/O failure drops the connection and makes the pump return false.
 */
import java.io.IOException;
import java.util.zip.CRC32;

public class ResourcePump {

    /**
     * Urgent requests not yet written to the connection, keyed by file key. Sending moves each one
     * into activeEntries.
     */
    public static EntryTable requestQueue;
    public static int primarySent;
    /**
     * Deferred requests in the order they will be sent. lowQueue indexes the same entries by key,
     * so duplicates can be found.
     */
    public static LinkedDeque waitQueue;
    public static EntryTable lowQueue;
    public static int secondarySent;
    /**
     * Deferred requests already sent and awaiting a reply. activeEntries plays the same part for
     * urgent ones, and a reply's key is looked up in both.
     */
    public static EntryTable highQueue;
    public static PacketBuffer receiveBuffer;
    /**
     * Records which of activeEntries or highQueue the current reply came from, so the matching
     * sent counter is lowered on completion.
     */
    static boolean fromPrimary;
    static CRC32 checksum;
    public static int transferPos;
    static ResourceRequest[] sinks;
    public static long lastTime;
    public static BufferedConnection connection;
    /**
     * When nonzero, every received byte is XORed with it before use. Zero leaves data untouched.
     */
    public static byte xorKey;
    public static EntryTable activeEntries;
    /**
     * Grows with elapsed time and is reset whenever bytes arrive. Once it passes the limit in the
     * pump, the connection is treated as dead.
     */
    public static int idleTicks;
    public static PacketBuffer pendingBuffer;
    public static int secondaryPending;
    public static int failStreak;
    public static int failCount;
    public static int primaryPending;

    static {
        // The 8-byte receiveBuffer matches the largest fixed read, the reply header. The 256 sinks
        // match the slots the index file can serve.
        requestQueue = new EntryTable(4096);
        primarySent = 0;
        waitQueue = new LinkedDeque();
        lowQueue = new EntryTable(4096);
        secondaryPending = 0;
        highQueue = new EntryTable(4096);
        secondarySent = 0;
        receiveBuffer = new PacketBuffer(8);
        transferPos = 0;
        checksum = new CRC32();
        sinks = new ResourceRequest[256];
        xorKey = 0;
        activeEntries = new EntryTable(32);
        idleTicks = 0;
        failStreak = 0;
        failCount = 0;
        primaryPending = 0;
    }

    /**
     * Instantiation always fails: the thrown Error is not a RuntimeException, so it escapes the
     * catch.
     */
    ResourcePump() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ew.<init>(").append(')').toString());
        }
    }

    /**
     * Returns true when there is nothing to do or the work can continue on a later call. Returns
     * false when there is no connection or it was just dropped. A partial header or block is kept
     * in receiveBuffer, pendingBuffer and transferPos, so the next call resumes where this one
     * stopped.
     */
    public static boolean pumpTransfers() {
        long now = Clock.now(904117265);
        // Elapsed time since the last call, capped at 200 so one long pause adds at most 200 to
        // the idle timer.
        int delta = (int)(now - 7115044977576023219L * lastTime);
        lastTime = 7148522855859239547L * now;
        if (delta > 200) {
            delta = 200;
        }

        idleTicks += -703304901 * delta;
        // With nothing queued and nothing in flight, it reports success even if there is no
        // connection.
        if (secondarySent * -2024615989 == 0 && primarySent * -1614798381 == 0 && 0 == 52559860 * secondaryPending && primaryPending * 654544511 == 0) {
            return true;
        } else if (null == connection) {
            return false;
        } else {
            try {
                // A silent connection is closed through the IOException handler below, like any
                // other read failure.
                if (idleTicks * 1016149491 > 30000) {
                    throw new IOException();
                }

                TileLoader entry;
                PacketBuffer header;
                // Each urgent request is written as the byte 1 and a 3-byte key. For example,
                // group 2, file 5 gives key 131077, sent as 0x02 0x00 0x05. The entry then waits
                // in activeEntries for its reply.
                while (-2048119835 * primarySent < 20 && primaryPending * 654544511 > 0) {
                    entry = (TileLoader)requestQueue.first();
                    header = new PacketBuffer(4);
                    header.writeByte(1, (byte) -100);
                    header.writeMedium((int)entry.key, (short) -4046);
                    connection.write(header.data, 0, 4, (byte) -20);
                    activeEntries.put(entry, entry.key);
                    primaryPending -= -1710608001;
                    primarySent += 1232723792;
                }

                // Deferred requests use the leading byte 0. Moving each entry from the wait list
                // into highQueue marks it as sent.
                while (secondarySent * 1555858341 < 20 && 1964711431 * secondaryPending > 0) {
                    entry = (TileLoader)waitQueue.getFirst();
                    header = new PacketBuffer(4);
                    header.writeByte(0, (byte) 13);
                    header.writeMedium((int)entry.key, (short) -2171);
                    connection.write(header.data, 0, 4, (byte) 39);
                    entry.removeNode();
                    highQueue.put(entry, entry.key);
                    secondaryPending -= -846991433;
                    secondarySent += 211987501;
                }

                // Handles at most 100 reads per call, so a fast stream cannot hold the caller here
                // indefinitely.
                for (int round = 0; round < 100; ++round) {
                    int received = connection.available(-1769024463);
                    if (received < 0) {
                        throw new IOException();
                    }

                    if (received == 0) {
                        return true;
                    }

                    idleTicks = 0;
                    int limit = 0;
                    // A limit of 8 reads a reply header, since no transfer is active. A limit of 1
                    // reads the marker byte at a block boundary. A limit of 0 means body bytes are
                    // read into pendingBuffer.
                    if (ScriptInterpreter.scriptState == null) {
                        limit = 8;
                    } else if (0 == 1748702731 * transferPos) {
                        limit = 1;
                    }

                    int chunk;
                    int groupId;
                    int fileId;
                    int flags;
                    int crc;
                    if (limit > 0) {
                        // Reads only what is still missing from the header or marker, and no more
                        // than is available, so bytes of the next part are never consumed here.
                        chunk = limit - receiveBuffer.position * 163998749;
                        if (chunk > received) {
                            chunk = received;
                        }

                        connection.read(receiveBuffer.data, 163998749 * receiveBuffer.position, chunk, (byte) 56);
                        // Undo the stream's XOR mask
                        if (0 != xorKey) {
                            for (groupId = 0; groupId < chunk; ++groupId) {
                                receiveBuffer.data[groupId + receiveBuffer.position * 163998749] ^= xorKey;
                            }
                        }

                        receiveBuffer.position += chunk * -367282635;
                        // The header or marker is still incomplete. Its bytes stay in
                        // receiveBuffer until a later call supplies the rest.
                        if (163998749 * receiveBuffer.position < limit) {
                            return true;
                        }

                        if (null == ScriptInterpreter.scriptState) {
                            receiveBuffer.position = 0;
                            groupId = receiveBuffer.readUByteSimple(1429043989);
                            fileId = receiveBuffer.readUShortSmartB((byte) 1);
                            flags = receiveBuffer.readUByteSimple(1839106350);
                            crc = receiveBuffer.readInt(-370230710);
                            // The group comes from an unsigned byte, so the shift cannot overflow.
                            // Group 255, file 255 gives 16711935, the index file's key.
                            long key = (groupId << 16) + fileId;
                            entry = (TileLoader)activeEntries.get(key);
                            fromPrimary = true;
                            // Urgent entries are matched first. A reply whose key is in neither
                            // table is a protocol error and drops the connection.
                            if (entry == null) {
                                entry = (TileLoader)highQueue.get(key);
                                fromPrimary = false;
                            }

                            if (entry == null) {
                                throw new IOException();
                            }
                            
                            // The fourth header field is used as the body length. The buffer
                            // reserves 5 leading bytes for the flags byte and that length, or 9
                            // when flags is nonzero.
                            byte pos = 5;
                            if (0 != flags) {
                            	pos = 9;
                            }

                            // The sum is computed as a long so that a huge or negative length is
                            // rejected before allocation. For example, pos 5, length 1000 and
                            // tileFlags 2 give a 1007-byte buffer.
                            long total = (long) pos + crc + entry.tileFlags;
                            if (crc < 0 || total < 0L || total > Integer.MAX_VALUE) {
                                throw new IOException();
                            }

                            ScriptInterpreter.scriptState = entry;
                            pendingBuffer = new PacketBuffer(pos + crc + ScriptInterpreter.scriptState.tileFlags);
                            pendingBuffer.writeByte(flags, (byte) 32);
                            pendingBuffer.writeIntBE(crc, (byte) 113);
                            // Starts the block counter partway, so the first body read is limited
                            // to 512 minus this position rather than a full block.
                            transferPos = -1300091624;
                            receiveBuffer.position = 0;
                        } else if (1748702731 * transferPos == 0) {
                            // A marker of 0xFF (-1 as a byte) begins the next block, and setting
                            // transferPos to one byte's step counts the marker toward the block's
                            // 512. Any other byte abandons the current transfer without touching
                            // its tables or counters.
                            if (-1 == (receiveBuffer.data[0])) {
                                transferPos = -1236253277;
                                receiveBuffer.position = 0;
                            } else {
                                ScriptInterpreter.scriptState = null;
                            }
                        }
                    } else {
                        // The read target leaves out the tileFlags trailing bytes reserved in the
                        // buffer. In the 1007-byte example it is 1005.
                        chunk = pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags;
                        // Room left in the current 512-byte block, then cut to what the body still
                        // needs and what is available.
                        groupId = 512 - 1748702731 * transferPos;
                        if (groupId > chunk - pendingBuffer.position * 163998749) {
                            groupId = chunk - pendingBuffer.position * 163998749;
                        }

                        if (groupId > received) {
                            groupId = received;
                        }

                        connection.read(pendingBuffer.data, 163998749 * pendingBuffer.position, groupId, (byte) -13);
                        if (xorKey != 0) {
                            for (fileId = 0; fileId < groupId; ++fileId) {
                                pendingBuffer.data[fileId + pendingBuffer.position * 163998749] ^= xorKey;
                            }
                        }

                        pendingBuffer.position += groupId * -367282635;
                        transferPos += -1236253277 * groupId;
                        // The body is complete only when the buffer position reaches the target.
                        if (chunk == pendingBuffer.position * 163998749) {
                            // The entry with key 0xFF00FF feeds every registered sink
                            if (16711935L == ScriptInterpreter.scriptState.key) {
                                ColorText.indexBuffer = pendingBuffer;

                                for (fileId = 0; fileId < 256; ++fileId) {
                                    ResourceRequest sink = sinks[fileId];
                                    if (null != sink) {
                                        // Places the read position at this slot's record and
                                        // passes the slot's two ints to the sink.
                                        ColorText.indexBuffer.position = -1836413175 + fileId * 1356706216;
                                        sink.resetAndRequest(ColorText.indexBuffer.readInt(998782012), ColorText.indexBuffer.readInt(670863185), (byte) 125);
                                    }
                                }
                            } else {
                                checksum.reset();
                                checksum.update(pendingBuffer.data, 0, chunk);
                                // A mismatch drops the connection and returns false. The entry
                                // stays in activeEntries or highQueue, and the counters are not
                                // changed.
                                if ((int)checksum.getValue() != 591444793 * ScriptInterpreter.scriptState.tileIndex) {
                                    try {
                                        connection.close(-601494116);
                                    } catch (Exception ignored) {
                                    }

                                    failStreak -= 1533647471;
                                    connection = null;
                                    // Picks a new nonzero mask between 1 and 255 before it is
                                    // stored as a byte. For example, 0.5 gives 128, stored as
                                    // -128.
                                    xorKey = (byte)((int)(Math.random() * 255.0D + 1.0D));
                                    return false;
                                }

                                failStreak = 0;
                                failCount = 0;
                                // Passes the low 16 bits as the file, whether all group bits are
                                // set, and which queue the entry came from.
                                ScriptInterpreter.scriptState.tileOwner.writeBlockHeader((int)(ScriptInterpreter.scriptState.key & 65535L), pendingBuffer.data, (ScriptInterpreter.scriptState.key & 16711680L) == 16711680L, fromPrimary, (byte) -60);
                            }

                            // Unlinking and lowering the sent counter frees a slot, so the send
                            // loops can issue another request on the next call.
                            ScriptInterpreter.scriptState.unlink();
                            if (fromPrimary) {
                                primarySent -= -1230366227;
                            } else {
                                secondarySent -= 211987501;
                            }

                            transferPos = 0;
                            ScriptInterpreter.scriptState = null;
                            pendingBuffer = null;
                        } else if (512 != 1748702731 * transferPos) {
                            return true;
                        }

                        // A full 512-byte block, or a finished body, makes the next byte a marker
                        // again.
                        transferPos = 0;
                    }
                }

                return true;
            } catch (IOException e) {
                try {
                    connection.close(317020681);
                } catch (Exception ignored) {
                }

                failCount += -1372463089;
                connection = null;
                return false;
            }
        }
    }

    /**
     * Queues one file request. A key that is already urgent, or already in flight as urgent, is
     * left alone. An urgent request for a key still deferred and unsent promotes that entry.
     * Otherwise a new entry is made, unless the request is deferred and the key was already sent
     * as deferred.
     */
    static void addRequest(ResourceRequest sink, int id, int index, int mode, byte flags, boolean urgent) {
        // The sum is computed as an int before widening, so an id above 32767 yields a negative
        // key.
        long key = (id << 16) + index;
        TileLoader existing = (TileLoader)requestQueue.get(key);
        if (existing == null) {
            if (null != (TileLoader)activeEntries.get(key)) {
                return;
            }

            existing = (TileLoader)lowQueue.get(key);
            if (null != existing) {
                if (urgent) {
                    existing.removeNode();
                    requestQueue.put(existing, key);
                    secondaryPending -= -469787424;
                    primaryPending -= 1710608001;
                }
            } else if (urgent || null == (TileLoader)highQueue.get(key)) {
                existing = new TileLoader();
                existing.tileOwner = sink;
                // Stores the expected CRC32, compared with the body's checksum when it completes.
                existing.tileIndex = mode * 379365703;
                // Sets the number of trailing bytes reserved beyond the body in the receive
                // buffer.
                existing.tileFlags = flags;
                if (urgent) {
                    requestQueue.put(existing, key);
                    primaryPending -= 1186744967;
                } else {
                    waitQueue.addLast(existing);
                    lowQueue.put(existing, key);
                    secondaryPending -= 1207071493;
                }

            }
        }
    }

    /**
     * Applies only to deferred requests still waiting in lowQueue. Keys that are urgent, in flight
     * or unknown are ignored.
     */
    static void removeEntry(int id, int index) {
        TileLoader existing = (TileLoader)lowQueue.get((id << 16) + index);
        if (existing != null) {
            waitQueue.linkFirst(existing);
        }
    }

    /**
     * Same decisions as addRequest. Promotion moves one count from the deferred pending counter to
     * the urgent one.
     */
    static void addRequestMid(ResourceRequest sink, int id, int index, int mode, byte flags, boolean urgent) {
        long key = (id << 16) + index;
        TileLoader existing = (TileLoader)requestQueue.get(key);
        if (existing == null) {
            if (null != (TileLoader)activeEntries.get(key)) {
                return;
            }

            existing = (TileLoader)lowQueue.get(key);
            if (null != existing) {
                if (urgent) {
                    existing.removeNode();
                    requestQueue.put(existing, key);
                    // Uses the same step the pump uses to lower this counter after sending a
                    // deferred request.
                    secondaryPending -= -846991433;
                    primaryPending -= 1710608001;
                }
            } else if (urgent || null == (TileLoader)highQueue.get(key)) {
                existing = new TileLoader();
                existing.tileOwner = sink;
                existing.tileIndex = mode * 738575113;
                existing.tileFlags = flags;
                if (urgent) {
                    requestQueue.put(existing, key);
                    primaryPending -= 1710608001;
                } else {
                    waitQueue.addLast(existing);
                    lowQueue.put(existing, key);
                    secondaryPending -= 846991433;
                }

            }
        }
    }

    /**
     * Same queuing rules and counter steps as addRequestMid.
     */
    static void addRequestHigh(ResourceRequest sink, int id, int index, int mode, byte flags, boolean urgent) {
        long key = (id << 16) + index;
        TileLoader existing = (TileLoader)requestQueue.get(key);
        if (existing == null) {
            if (null != (TileLoader)activeEntries.get(key)) {
                return;
            }

            existing = (TileLoader)lowQueue.get(key);
            if (null != existing) {
                if (urgent) {
                    existing.removeNode();
                    requestQueue.put(existing, key);
                    secondaryPending -= -846991433;
                    primaryPending -= 1710608001;
                }
            } else if (urgent || null == (TileLoader)highQueue.get(key)) {
                existing = new TileLoader();
                existing.tileOwner = sink;
                existing.tileIndex = mode * 738575113;
                existing.tileFlags = flags;
                if (urgent) {
                    requestQueue.put(existing, key);
                    primaryPending -= 1710608001;
                } else {
                    waitQueue.addLast(existing);
                    lowQueue.put(existing, key);
                    secondaryPending -= 846991433;
                }

            }
        }
    }

    /**
     * Same queuing rules and counter steps as addRequestMid.
     */
    static void addRequestLow(ResourceRequest sink, int id, int index, int mode, byte flags, boolean urgent) {
        long key = (id << 16) + index;
        TileLoader existing = (TileLoader)requestQueue.get(key);
        if (existing == null) {
            if (null != (TileLoader)activeEntries.get(key)) {
                return;
            }

            existing = (TileLoader)lowQueue.get(key);
            if (null != existing) {
                if (urgent) {
                    existing.removeNode();
                    requestQueue.put(existing, key);
                    secondaryPending -= -846991433;
                    primaryPending -= 1710608001;
                }
            } else if (urgent || null == (TileLoader)highQueue.get(key)) {
                existing = new TileLoader();
                existing.tileOwner = sink;
                existing.tileIndex = mode * 738575113;
                existing.tileFlags = flags;
                if (urgent) {
                    requestQueue.put(existing, key);
                    primaryPending -= 1710608001;
                } else {
                    waitQueue.addLast(existing);
                    lowQueue.put(existing, key);
                    secondaryPending -= 846991433;
                }

            }
        }
    }

    /**
     * Same as removeEntry: only unsent deferred requests are affected.
     */
    static void removeEntryAlt(int id, int index) {
        TileLoader existing = (TileLoader)lowQueue.get((id << 16) + index);
        if (existing != null) {
            waitQueue.linkFirst(existing);
        }
    }

    /**
     * Adds queued and in-flight counts for the selected kinds. It returns 0 when both flags are
     * false.
     */
    public static int countPending(boolean primary, boolean secondary) {
        int total = 0;
        if (primary) {
            total += primaryPending * 794405239 + primarySent * -2048119835;
        }

        if (secondary) {
            total += secondaryPending * 1964711431 + 1555858341 * secondarySent;
        }

        return total;
    }

    /**
     * Same structure as countPending, with the selected kinds summed the same way.
     */
    public static int countPendingSecond(boolean primary, boolean secondary) {
        int total = 0;
        if (primary) {
            total += primaryPending * -1987412645 + primarySent * -2048119835;
        }

        if (secondary) {
            total += secondaryPending * 1964711431 + 1555858341 * secondarySent;
        }

        return total;
    }

    /**
     * Same structure as countPending.
     */
    public static int countPendingThird(boolean primary, boolean secondary) {
        int total = 0;
        if (primary) {
            total += primaryPending * 654544511 + primarySent * -2058745420;
        }

        if (secondary) {
            total += secondaryPending * 1964711431 + 1555858341 * secondarySent;
        }

        return total;
    }

    /**
     * The slot must be between 0 and 255. If the index file has already arrived, the sink is
     * served at once.
     */
    static void registerSink(ResourceRequest sink, int slot) {
        if (null != ColorText.indexBuffer) {
            ColorText.indexBuffer.position = -1836413175 + 1356706216 * slot;
            sink.resetAndRequest(ColorText.indexBuffer.readInt(-1239423831), ColorText.indexBuffer.readInt(40786650), (byte) 37);
        } else {
            // Requests group 255, file 255, the index file's key. The sink is stored so that the
            // index's arrival can serve it.
            Actor2.requestFile(null, 255, 255, 0, (byte) 0, true, 2122008658);
            sinks[slot] = sink;
        }
    }

    /**
     * Same protocol and shared state as pumpTransfers, with identical return rules and resumption
     * across calls.
     */
    public static boolean pumpTransfersAlt() {
        long now = Clock.now(-1020061280);
        int delta = (int)(now - 7115044977576023219L * lastTime);
        lastTime = 7148522855859239547L * now;
        if (delta > 200) {
            delta = 200;
        }

        idleTicks += -703304901 * delta;
        // Returns true early when both counters, pending and sent, are zero for both kinds.
        if (secondarySent * 1555858341 == 0 && primarySent * -2048119835 == 0 && 0 == 1964711431 * secondaryPending && primaryPending * 654544511 == 0) {
            return true;
        } else if (null == connection) {
            return false;
        } else {
            try {
                if (idleTicks * 1016149491 > 30000) {
                    throw new IOException();
                }

                TileLoader entry;
                PacketBuffer header;
                // Writes urgent requests, each led by byte 1, until the sent limit is reached.
                while (-2048119835 * primarySent < 20 && primaryPending * 654544511 > 0) {
                    entry = (TileLoader)requestQueue.first();
                    header = new PacketBuffer(4);
                    header.writeByte(1, (byte) 0);
                    header.writeMedium((int)entry.key, (short) 1883);
                    connection.write(header.data, 0, 4, (byte) 12);
                    activeEntries.put(entry, entry.key);
                    primaryPending -= -1710608001;
                    primarySent -= 1230366227;
                }

                // Deferred requests, each led by byte 0, move from the wait list to highQueue once
                // written.
                while (secondarySent * 1555858341 < 20 && 1964711431 * secondaryPending > 0) {
                    entry = (TileLoader)waitQueue.getFirst();
                    header = new PacketBuffer(4);
                    header.writeByte(0, (byte) -76);
                    header.writeMedium((int)entry.key, (short) -6386);
                    connection.write(header.data, 0, 4, (byte) 76);
                    entry.removeNode();
                    highQueue.put(entry, entry.key);
                    secondaryPending -= -846991433;
                    secondarySent += 211987501;
                }

                // At most 100 reads per call. A negative availability drops the connection, and
                // zero returns true.
                for (int round = 0; round < 100; ++round) {
                    int received = connection.available(-1565472383);
                    if (received < 0) {
                        throw new IOException();
                    }

                    if (received == 0) {
                        return true;
                    }

                    idleTicks = 0;
                    int limit = 0;
                    if (ScriptInterpreter.scriptState == null) {
                        limit = 8;
                    } else if (0 == 1748702731 * transferPos) {
                        limit = 1;
                    }

                    int chunk;
                    int groupId;
                    int fileId;
                    int flags;
                    int crc;
                    if (limit > 0) {
                        chunk = limit - receiveBuffer.position * 163998749;
                        if (chunk > received) {
                            chunk = received;
                        }

                        connection.read(receiveBuffer.data, 163998749 * receiveBuffer.position, chunk, (byte) 18);
                        // Undo the stream's XOR mask
                        if (0 != xorKey) {
                            for (groupId = 0; groupId < chunk; ++groupId) {
                                receiveBuffer.data[groupId + receiveBuffer.position * 163998749] ^= xorKey;
                            }
                        }

                        receiveBuffer.position += chunk * -367282635;
                        if (163998749 * receiveBuffer.position < limit) {
                            return true;
                        }

                        // Parses the 8-byte header into a key, flags and length, and matches the
                        // key against urgent entries first, then deferred ones.
                        if (null == ScriptInterpreter.scriptState) {
                            receiveBuffer.position = 0;
                            groupId = receiveBuffer.readUByteSimple(748504920);
                            fileId = receiveBuffer.readUShortSmartB((byte) 1);
                            flags = receiveBuffer.readUByteSimple(1511903910);
                            crc = receiveBuffer.readInt(-1170870520);
                            long key = (groupId << 16) + fileId;
                            entry = (TileLoader)activeEntries.get(key);
                            fromPrimary = true;
                            if (entry == null) {
                                entry = (TileLoader)highQueue.get(key);
                                fromPrimary = false;
                            }

                            if (entry == null) {
                                throw new IOException();
                            }
                            
                            byte pos = 5;
                            if (0 != flags) {
                            	pos = 9;
                            }

                            long total = (long) pos + crc + entry.tileFlags;
                            if (crc < 0 || total < 0L || total > Integer.MAX_VALUE) {
                                throw new IOException();
                            }

                            ScriptInterpreter.scriptState = entry;
                            pendingBuffer = new PacketBuffer(pos + crc + ScriptInterpreter.scriptState.tileFlags);
                            pendingBuffer.writeByte(flags, (byte) -23);
                            pendingBuffer.writeIntBE(crc, (byte) 116);
                            transferPos = -1300091624;
                            receiveBuffer.position = 0;
                        } else if (1748702731 * transferPos == 0) {
                            // Only a 0xFF marker continues the transfer. Any other byte abandons
                            // it.
                            if (-1 == (receiveBuffer.data[0])) {
                                transferPos = -1236253277;
                                receiveBuffer.position = 0;
                            } else {
                                ScriptInterpreter.scriptState = null;
                            }
                        }
                    } else {
                        chunk = pendingBuffer.data.length - ScriptInterpreter.scriptState.tileFlags;
                        groupId = 512 - 1748702731 * transferPos;
                        if (groupId > chunk - pendingBuffer.position * 163998749) {
                            groupId = chunk - pendingBuffer.position * 163998749;
                        }

                        if (groupId > received) {
                            groupId = received;
                        }

                        connection.read(pendingBuffer.data, 163998749 * pendingBuffer.position, groupId, (byte) -26);
                        if (xorKey != 0) {
                            for (fileId = 0; fileId < groupId; ++fileId) {
                                pendingBuffer.data[fileId + pendingBuffer.position * 163998749] ^= xorKey;
                            }
                        }

                        pendingBuffer.position += groupId * -367282635;
                        transferPos += -1236253277 * groupId;
                        if (chunk == pendingBuffer.position * 163998749) {
                            // The entry with key 0xFF00FF feeds every registered sink
                            if (16711935L == ScriptInterpreter.scriptState.key) {
                                ColorText.indexBuffer = pendingBuffer;

                                for (fileId = 0; fileId < 256; ++fileId) {
                                    ResourceRequest sink = sinks[fileId];
                                    if (null != sink) {
                                        ColorText.indexBuffer.position = -1836413175 + fileId * 1356706216;
                                        sink.resetAndRequest(ColorText.indexBuffer.readInt(-1948978557), ColorText.indexBuffer.readInt(802812907), (byte) 22);
                                    }
                                }
                            } else {
                                checksum.reset();
                                checksum.update(pendingBuffer.data, 0, chunk);
                                // On a checksum mismatch the connection is closed and a fresh
                                // nonzero mask is chosen.
                                if ((int)checksum.getValue() != 591444793 * ScriptInterpreter.scriptState.tileIndex) {
                                    try {
                                        connection.close(-1622105136);
                                    } catch (Exception ignored) {
                                    }

                                    failStreak -= 1533647471;
                                    connection = null;
                                    xorKey = (byte)((int)(Math.random() * 255.0D + 1.0D));
                                    return false;
                                }

                                failStreak = 0;
                                failCount = 0;
                                ScriptInterpreter.scriptState.tileOwner.writeBlockHeader((int)(ScriptInterpreter.scriptState.key & 65535L), pendingBuffer.data, (ScriptInterpreter.scriptState.key & 16711680L) == 16711680L, fromPrimary, (byte) -50);
                            }

                            ScriptInterpreter.scriptState.unlink();
                            if (fromPrimary) {
                                primarySent -= -1230366227;
                            } else {
                                secondarySent -= 211987501;
                            }

                            transferPos = 0;
                            ScriptInterpreter.scriptState = null;
                            pendingBuffer = null;
                        } else if (512 != 1748702731 * transferPos) {
                            return true;
                        }

                        // Resets the block counter so the next byte read is a marker.
                        transferPos = 0;
                    }
                }

                return true;
            } catch (IOException e) {
                try {
                    connection.close(1725171099);
                } catch (Exception ignored) {
                }

                failCount -= 1372463089;
                connection = null;
                return false;
            }
        }
    }
}
