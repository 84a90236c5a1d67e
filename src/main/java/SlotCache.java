/**
 * Keeps one SlotEntry per file id in group 0 of an archive and hands out each entry's int data on
 * demand. Each data getter returns the data if it is already present. Otherwise it asks the entry
 * to load it using the current scale, mode and source archive. After either path it moves the
 * entry to the front of queue and marks it used. Each load spends budget, which starts from
 * capacity; once the budget reads zero, each further load clears the entry at the back of queue,
 * so the queue works as a least-recently-used list. The reset methods clear all entries and
 * restore the budget, and the release methods advance the entries that were used.
 */
public class SlotCache implements ConfigLookup2 {

    /**
     * Stored multiplied by a constant and read back by multiplying with another, so comparisons
     * use the product rather than the raw field.
     */
    int mode;
    /**
     * Recency order of loaded entries: getters push to the front and eviction polls from the back.
     */
    NodeList queue;
    SlotEntry[] slots;
    /**
     * Loads still allowed before eviction starts; refilled from capacity by every reset.
     */
    int budget;
    int capacity;
    FileArchive source;
    static ResourceRequest defaultSource;
    double scale;
    static final int maxSize = 512;
    static CacheModel[] sharedBuffers;
    static final int chunkSize = 512;
    public static final int typeCode = 88;

    @Override
    public boolean isCached(int index) {
        // No null check here, so the index must have an entry, unlike the size getters that return
        // 0 for an empty slot.
        return slots[index].cached;
    }

    @Override
    public boolean matches(int index, int key) {
        try {
            boolean z;
            // True only when the decoded mode equals 64; key is checked only on that branch.
            if (1401601275 * mode == 64) {
                if (key == 1166910730)
                    throw new IllegalStateException();
                z = true;
            } else
                z = false;
            return z;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.a(" + ')');
        }
    }

    @Override
    public int[] getShortArray(int index, short code) {
        try {
            SlotEntry slot = slots[index];
            if (null != slot) {
                if (null != slot.data) {
                    // Callers must pass code 175, otherwise the cached path throws before touching
                    // the queue.
                    if (code != 175)
                        throw new IllegalStateException();
                    queue.pushFront(slot);
                    slot.used = true;
                    return slot.data;
                }
                // Load the entry; when no budget is left, the least recently used entry is cleared.
                if (slot.load(scale, 1401601275 * mode, source)) {
                    // When the scaled budget is still nonzero, the subtraction spends one load
                    // instead of evicting.
                    if (0 == budget * 1448066517) {
                        if (code != 175)
                            throw new IllegalStateException();
                        ((SlotEntry) queue.pollLast()).clear();
                    } else
                        budget -= -246180995;
                    // Runs after any eviction, so the queue never evicts the entry it has just
                    // loaded.
                    queue.pushFront(slot);
                    slot.used = true;
                    return slot.data;
                }
            }
            // Null covers both an empty slot and a failed load; a failed load neither spends
            // budget nor changes the queue.
            return null;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.x(" + ')');
        }
    }

    @Override
    public int getPair(int index, int key) {
        try {
            if (null != slots[index]) {
                // Any key at or above the constant throws, so only smaller keys reach the size
                // lookup.
                if (key >= -268974742)
                    throw new IllegalStateException();
                return slots[index].size;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.p(" + ')');
        }
        return 0;
    }

    @Override
    public boolean hasPair(int index, int key) {
        try {
            return slots[index].cached;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.k(" + ')');
        }
    }

    @Override
    public int[] getQueue(int index) {
        SlotEntry slot = slots[index];
        if (null != slot) {
            if (null != slot.data) {
                queue.pushFront(slot);
                slot.used = true;
                return slot.data;
            }
            // Same load-or-evict path as getShortArray, without the code check.
            if (slot.load(scale, 1401601275 * mode, source)) {
                if (0 == budget * 1448066517)
                    ((SlotEntry) queue.pollLast()).clear();
                else
                    budget -= -246180995;
                queue.pushFront(slot);
                slot.used = true;
                return slot.data;
            }
        }
        return null;
    }

    public void reset(byte code) {
        try {
            int i = 0;
            while (i < slots.length) {
                // The code must be 5. The check runs only inside the loop, so an empty slot array
                // accepts any code.
                if (code != 5)
                    throw new IllegalStateException();
                else if (null != slots[i]) {
                    if (code != 5)
                        throw new IllegalStateException();
                    slots[i].clear();
                    i++;
                    continue;
                } else {
                    i++;
                    continue;
                }
            }
            // A fresh list drops every reference to the cleared entries, so the next loads start
            // with an empty recency order.
            queue = new NodeList();
            budget = -586912935 * capacity;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.r(" + ')');
        }
    }

    public void release(int index, int key) {
        try {
            int i = 0;
            while (i < slots.length) {
                if (key == 1505808784)
                    throw new IllegalStateException();
                SlotEntry slot = slots[i];
                // Only entries with a nonzero updateRate that a getter touched since the last pass
                // are advanced; the used flag is then cleared so the next pass skips them unless
                // they are read again.
                if (null != slot)
                    if (key == 1505808784)
                        throw new IllegalStateException();
                    else if (slot.updateRate != 0)
                        if (slot.used) {
                            slot.advance(index);
                            slot.used = false;
                            i++;
                            continue;
                        } else {
                            i++;
                            continue;
                        }
                    else {
                        i++;
                        continue;
                    }
                i++;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.g(" + ')');
        }
    }

    @Override
    public boolean isYes(int index) {
        // Ignores index and depends only on mode, like isBlocked, isUnset and hasEntry.
        return 1401601275 * mode == 64;
    }

    @Override
    public int[] getIndexList(int index) {
        SlotEntry slot = slots[index];
        if (null != slot) {
            if (null != slot.data) {
                queue.pushFront(slot);
                slot.used = true;
                return slot.data;
            }
            if (slot.load(scale, 1401601275 * mode, source)) {
                if (0 == budget * 1448066517)
                    ((SlotEntry) queue.pollLast()).clear();
                else
                    budget -= -246180995;
                queue.pushFront(slot);
                slot.used = true;
                return slot.data;
            }
        }
        return null;
    }

    @Override
    public int[] getIntArray(int index) {
        SlotEntry slot = slots[index];
        if (null != slot) {
            if (null != slot.data) {
                queue.pushFront(slot);
                slot.used = true;
                return slot.data;
            }
            if (slot.load(scale, 1401601275 * mode, source)) {
                if (0 == budget * 1448066517)
                    ((SlotEntry) queue.pollLast()).clear();
                else
                    budget -= -246180995;
                queue.pushFront(slot);
                slot.used = true;
                return slot.data;
            }
        }
        return null;
    }

    @Override
    public int getWidth(int index) {
        // Empty slots report 0 rather than failing, which makes the size getters usable for any
        // in-range index.
        if (null != slots[index])
            return slots[index].size;
        return 0;
    }

    @Override
    public int getSize(int index) {
        if (null != slots[index])
            return slots[index].size;
        return 0;
    }

    public void setScale(double scale) {
        this.scale = scale;
        // load receives the scale, so data loaded at the old scale is dropped and reloaded on next
        // access.
        reset((byte) 5);
    }

    @Override
    public boolean isNone(int index) {
        return slots[index].cached;
    }

    @Override
    public boolean isBlocked(int index) {
        return 1401601275 * mode == 64;
    }

    public SlotCache(FileArchive archive, FileArchive source, int capacity, double scale, int mode) {
        try {
            queue = new NodeList();
            budget = 0;
            this.scale = 1.0;
            this.mode = -1997072000;
            this.source = source;
            // Capacity is kept in scaled form, and the budget is computed from that stored value.
            this.capacity = -699549499 * capacity;
            budget = this.capacity * -586912935;
            this.scale = scale;
            this.mode = mode * 152170035;
            // Only the listed ids get entries; any other index below the file count stays null and
            // reads as size 0 and no data.
            int[] ids = archive.getFileIndexArray(0, -2011595570);
            int length = ids.length;
            slots = new SlotEntry[archive.getFileCount(0, -1287541945)];
            for (int i = 0; i < length; i++) {
                // Each entry is built from the raw bytes of its file in group 0, wrapped in a
                // PacketBuffer.
                PacketBuffer buffer = new PacketBuffer(archive.getFile(0, ids[i], 481502748));
                slots[ids[i]] = new SlotEntry(buffer);
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.<init>(" + ')');
        }
    }

    @Override
    public boolean isUnset(int index) {
        return 1401601275 * mode == 64;
    }

    @Override
    public int getLength(int index) {
        if (null != slots[index])
            return slots[index].size;
        else
            return 0;
    }

    public void applyScale(double scale) {
        try {
            this.scale = scale;
            reset((byte) 5);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.t(" + ')');
        }
    }

    public void updateScale(double scale) {
        this.scale = scale;
        reset((byte) 5);
    }

    @Override
    public boolean hasEntry(int index) {
        return 1401601275 * mode == 64;
    }

    public void resetCapacity() {
        // Same clearing as reset, but with no code check; resetBudget and resetPool do the same.
        for (int i = 0; i < slots.length; i++) {
            if (null != slots[i]) {
                slots[i].clear();
            }
        }
        queue = new NodeList();
        budget = -586912935 * capacity;
    }

    public void resetBudget() {
        for (int i = 0; i < slots.length; i++) {
            if (null != slots[i]) {
                slots[i].clear();
            }
        }
        queue = new NodeList();
        budget = -586912935 * capacity;
    }

    public void resetPool() {
        for (int i = 0; i < slots.length; i++) {
            if (null != slots[i]) {
                slots[i].clear();
            }
        }
        queue = new NodeList();
        budget = -586912935 * capacity;
    }

    public void releaseAll(int key) {
        // Same pass as release, without the key guard.
        for (int i = 0; i < slots.length; i++) {
            SlotEntry slot = slots[i];
            if (null != slot) {
                if (slot.updateRate != 0) {
                    if (slot.used) {
                        slot.advance(key);
                        slot.used = false;
                    }
                }
            }
        }
    }

    public void releaseAllIfDirty(int key) {
        for (int i = 0; i < slots.length; i++) {
            SlotEntry slot = slots[i];
            if (null != slot) {
                if (slot.updateRate != 0) {
                    if (slot.used) {
                        slot.advance(key);
                        slot.used = false;
                    }
                }
            }
        }
    }

    // Encodes letters and digits as a base-37 number, dropping trailing zero digits.
    static long hashName(CharSequence sequence, int seed) {
        try {
            long hash = 0L;
            int length = sequence.length();
            for (int i = 0; i < length; i++) {
                // Shifting by one base-37 digit before adding keeps earlier characters in the
                // higher digits.
                hash *= 37L;
                char ch = sequence.charAt(i);
                block:
                {
                    if (ch >= 'A' && ch <= 'Z') {
                        if (seed == 2072465957)
                            throw new IllegalStateException();
                        // Upper and lower case map to the same digits 1 to 26, so case does not
                        // affect the hash; for example, "ab" gives 1*37+2 = 39.
                        hash += (long) (ch + 1 - 65);
                    } else {
                        if (ch >= 'a') {
                            if (seed == 2072465957)
                                throw new IllegalStateException();
                            if (ch <= 'z') {
                                if (seed == 2072465957)
                                    throw new IllegalStateException();
                                hash += (long) (1 + ch - 97);
                                break block;
                            }
                        }
                        if (ch >= '0') {
                            if (seed == 2072465957)
                                throw new IllegalStateException();
                            if (ch <= '9') {
                                if (seed == 2072465957)
                                    throw new IllegalStateException();
                                // Digits map to 27 to 36; any other character adds nothing and
                                // leaves a zero digit.
                                hash += (long) (ch + 27 - 48);
                            }
                        }
                    }
                }
                // Once the hash reaches this limit, the remaining characters are skipped.
                if (hash >= 177917621779460413L)
                    break;
            }
            // Strips trailing zero digits, so "a_" gives 37, which is then divided to 1. A zero
            // hash breaks out, since 0 % 37 is also 0 and would loop forever.
            while (hash % 37L == 0L) {
                if (seed == 2072465957)
                    throw new IllegalStateException();
                if (0L == hash)
                    break;
                else
                    hash /= 37L;
                if (seed == 2072465957)
                    throw new IllegalStateException();
            }
            return hash;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.x(" + ')');
        }
    }

    // Mixes two RGB colours, weighting src by alpha out of 256.
    static final int blendPixels(int dst, int src, int alpha, int unused) {
        try {
            // The red and blue channels are blended together under the 0xff00ff mask, and green is
            // blended separately so the channel products do not overlap. For example, with alpha
            // 128, a black dst and src 0xff0000 give 0x7f0000 after the shift.
            int inverse = 256 - alpha;
            return ((src & 0xff00ff) * alpha + inverse * (dst & 0xff00ff) & ~0xff00ff) + (alpha * (src & 0xff00) + (dst & 0xff00) * inverse & 0xff0000) >> 8;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dn.j(" + ')');
        }
    }

}
