/*
 * Mixes audio from an AudioFilter tree into an int buffer in 256-sample blocks and paces that work
 * against Clock.now. pump, updateTimers, updateTimersScaled and processBuffer top the buffer up to
 * a fill limit, adjust capacity and slack from the drops seen over each 2000-step window, and back
 * off for 2000 after any failure. Each mix method walks the filter tree through eight level
 * buckets (heads and tails) within a budget, then hands the block to the target. create builds a
 * mixer, falls back to simpler ones on failure, and can register it in one of two slots of a
 * static EventPump shared by all mixers; unregister and dispose free that slot. The class also
 * holds static helpers that load cached AppCanvas records, apply scene packets (ground items,
 * objects, projectiles, area sounds, graphics) from client.inBuffer, and queue an outgoing text
 * message.
 */
import java.awt.Component;

public class SoundMixer {

    /**
     * Root filter that the mix methods clear, walk and call processBlock on; every bind method and
     * attachTarget replace it under the object lock.
     */
    AudioFilter target;

    public static final int mixerTag = 206;
    /**
     * When it reads above zero, create starts the shared EventPump with this value the first time
     * a mixer is built.
     */
    public static int groupSize;
    /**
     * One EventPump shared by every mixer; its tasks array has two slots, indexed by the index
     * passed to create. It is set to null again once both slots are empty.
     */
    static EventPump slotGroup;
    /**
     * Must read as non-zero before create is called. Each credit refill adds timeScale >> 4, and
     * each catch-up step advances lastUpdate by 256000 / timeScale.
     */
    public static int timeScale;

    /**
     * End of the current adjustment window. Like the other numeric fields, it is written and read
     * through fixed multipliers, so compare it only through the same read expression the methods
     * use.
     */
    long retryTime;
    /**
     * Largest drop in fill level seen since the window began. It is reset to 0 each time a window
     * closes.
     */
    int droppedCount;
    /**
     * Fill level (written) saved at the end of the last pump. The next call measures its drop
     * against this value.
     */
    int lastCount;
    /**
     * Size handed to pollBuffer. create rounds it up and caps it, and the pump methods step it
     * when one more block would not fit.
     */
    int capacity;
    /**
     * droppedCount carried over from the previous window. It feeds the min() that sets overflow.
     */
    int pendingRemainder;
    /**
     * Cap on the summed getPosition results in one bucket walk. The constructor sets it.
     */
    int budget;
    /**
     * Extra fill added on top of bufferSize to form the pump limit. It shrinks when capacity
     * cannot hold the limit.
     */
    int overflow;
    /**
     * Block buffer of 256 ints, or 512 when HuffmanCodec.enabled. A null value makes every
     * pump-style method return at once, and unregister and dispose set it to null.
     */
    int[] buffer;
    /**
     * Marks the current window as active. While it is set, the window close only clears it and
     * does not shut the device down as idle.
     */
    boolean dirty;
    /**
     * Base fill level requested through create. It has a minimum of 256.
     */
    int bufferSize;
    /**
     * Time of the last mix or catch-up step. The pump methods skip credit forward whenever now
     * runs more than 5000 ahead of it.
     */
    long lastUpdate;
    static final int maxDepth = 100;
    /**
     * Zero means no back-off. Otherwise it holds now + 2000 from the last failure, and the pump
     * methods do nothing until that time passes.
     */
    long deadline;
    /**
     * Sample credit left before the next bucket walk. The mix methods subtract each block from it,
     * refill it by timeScale >> 4 when it reaches zero, and clamp it at 0.
     */
    int credit;
    public static final int flushShift = 18;
    static final int bucketCount = 8;
    static final int hashSeed = 0x11111111;

    /**
     * Heads of eight singly linked lists joined through AudioFilter.next2. A filter at level L
     * goes into list L >> 5.
     */
    AudioFilter[] heads;
    /**
     * Last node of each list, so that appending takes constant time. It must stay in step with
     * heads, and the walk fixes it whenever it removes a list's last node.
     */
    AudioFilter[] tails;

    /**
     * Tops the buffer up to its fill limit in 256-sample blocks, then spends credit to match
     * elapsed time. Synchronized with the bind methods, so target cannot change mid-pump.
     */
    public final synchronized void pump() {

        if (null == buffer) {
            return;
        }

        // now is read once, and the back-off, the window check and the catch-up loop below all use
        // this same value.
        long now = Clock.now(2043663927);

        try {
            // A non-zero deadline means a failure happened. Until it passes, nothing runs; after
            // that the device is reopened at the current capacity and the window is marked active.
            if (0L != deadline * -205818030171789539L) {
                if (now < deadline * -205818030171789539L) {
                    return;
                }
                pollBuffer(capacity * -706053175);
                deadline = 0L;
                dirty = true;
            }
            // written starts from the level that getCapacity reports; the base class returns
            // capacity.
            int written = getCapacity();

            // Keeps the largest drop per window. For example, if the last pump ended at 4096 and
            // written is now 3072, the drop of 1024 replaces droppedCount whenever it is larger.
            if (lastCount * -914309583 - written > droppedCount * 562865489) {
                droppedCount = (lastCount * -914309583 - written) * 222675889;
            }
            // The limit is bufferSize plus overflow, capped so that limit + 256 stays within
            // 16384. For example, 16300 + 256 exceeds 16384, so the limit becomes 16128.
            int limit = bufferSize * -38812029 + overflow * -611360835;
            if (limit + 256 > 16384) {

                limit = 16128;
            }

            // When one more block would not fit in capacity, capacity is stepped by a fixed amount
            // and capped at the same value create uses. The device is then cleared and reopened at
            // the new size, and counting restarts from 0.
            if (limit + 256 > capacity * -706053175) {
                capacity -= 902175744;
                if (capacity * -706053175 > 16384) {

                    capacity = -1549910016;
                }

                clearBuffer();
                pollBuffer(capacity * -706053175);
                written = 0;
                dirty = true;
                // If the limit still does not fit, it drops to capacity - 256. overflow becomes
                // limit - bufferSize, the term the next call adds back to bufferSize.
                if (limit + 256 > capacity * -706053175) {

                    limit = capacity * -706053175 - 256;
                    overflow = (limit - bufferSize * -38812029) * 1916752789;
                }
            }
            // Each pass mixes one 256-sample block through mixChannels and then calls onTick. For
            // example, written 3072 with limit 4096 gives four passes.
            for (; written < limit; written += 256) {
                mixChannels(buffer, 256);
                onTick();
            }

            // Closes the window once now passes retryTime. A window with no dirty mark, no drop
            // and no carried remainder shuts the device down and sets a back-off like a failure.
            // Otherwise overflow takes the smaller drop of the last two windows.
            if (now > retryTime * -8587364964720641135L) {
                if (!dirty) {
                    if (0 == droppedCount * 562865489 && 0 == pendingRemainder * 1265788271) {

                        clearBuffer();
                        deadline = (now + 2000L) * 5255503046559175477L;
                        return;
                    }
                    overflow = Math.min(1265788271 * pendingRemainder, 562865489 * droppedCount) * 1916752789;
                    pendingRemainder = droppedCount * 1751367999;
                } else {
                    dirty = false;
                }
                droppedCount = 0;
                // The next window ends 2000 after now, and droppedCount starts again from 0.
                retryTime = (2000L + now) * 3075791150623565169L;
            }

            // Saves the fill level reached this call as the baseline for the next drop check.
            lastCount = 337631953 * written;

        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + now) * 5255503046559175477L;
        }
        try {

            // After a jump of more than 500000, now is pulled back to lastUpdate, so the loop
            // below does nothing instead of skipping a huge span of samples.
            if (now > 1928655098595520059L * lastUpdate + 500000L) {

                now = lastUpdate * 1928655098595520059L;
            }
            // Each step skips 256 samples on the target and advances lastUpdate by 256000 /
            // timeScale. With timeScale 32000, each step adds 8. A zero timeScale throws
            // ArithmeticException, which the catch handles.
            while (now > lastUpdate * 1928655098595520059L + 5000L) {
                consumeCredit(256, 331220925);
                lastUpdate += 6587863896732498675L * (256000 / (timeScale * 1680019445));
            }
        } catch (Exception e) {
            lastUpdate = now * 6587863896732498675L;
        }
    }

    /**
     * Takes amount samples of credit, clamps credit at zero, and makes the target skip the same
     * number of samples. The skip happens only when flag is 331220925; other flags still spend the
     * credit.
     */
    final void consumeCredit(int amount, int flag) {
        try {
            credit -= amount * -1693469543;

            if (credit * -1465557079 < 0) {
                credit = 0;
            }

            if (null != target) {
                if (flag != 331220925) {
                    return;
                }
                target.skipSamples(amount);
            }
        } catch (RuntimeException e) {
            // Rethrows any runtime failure through ResourceIndex.wrapException with a tag that
            // names this method.
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.as(").append(')').toString());
        }
    }

    /**
     * Frees whichever of the two shared slots holds this mixer. When both slots end up empty, it
     * stops the pump thread and releases the group. Finally it drops the buffer, so later pump
     * calls return at once.
     */
    public final synchronized void unregister() {
        if (slotGroup != null) {
            boolean allClear = true;
            // Both slots are checked even after a match, because allClear must also see whether
            // the other slot is still taken.
            for (int slot = 0; slot < 2; slot++) {
                if (this == slotGroup.tasks[slot]) {
                    slotGroup.tasks[slot] = null;
                }
                if (null != slotGroup.tasks[slot]) {
                    allClear = false;
                }
            }
            if (allClear) {
                // Asks the EventPump thread to stop, then polls its running flag every 50 until it
                // exits. Only after that is the shared group set to null, so a new create starts a
                // fresh thread.
                slotGroup.stopRequested = true;
                while (slotGroup.running) {
                    ModelDefinition.sleep(50L);
                }
                slotGroup = null;
            }
        }
        clearBuffer();
        buffer = null;
    }

    /**
     * Marks the window active and asks the device to flush. A failure clears the device and sets
     * the same 2000 back-off that pump uses.
     */
    public final synchronized void scheduleFlush() {
        dirty = true;
        try {
            flushPending();
        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + Clock.now(1483229922)) * 5255503046559175477L;
        }
    }

    /**
     * Hook that opens or resizes the device at the given size. The base version returns at once.
     */
    void pollBuffer(int size) throws Exception {
        try {
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.p(").append(')').toString());
        }
    }

    /**
     * Hook that the flush methods call. The base version returns at once.
     */
    void flushPending() throws Exception {
        try {
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.j(").append(')').toString());
        }
    }

    /**
     * Hook that runs after each mixed block. The base version returns at once.
     */
    void onTick() throws Exception {
        try {
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.a(").append(')').toString());
        }
    }

    void onStart() {
    }

    /**
     * Runs the same steps as pump, but several of its reads, writes and comparisons use their own
     * constants instead of the ones pump uses.
     */
    public final synchronized void updateTimersScaled() {
        if (null == buffer) {
            return;
        }

        long now = Clock.now(1053782319);

        try {
            if (0L != deadline * -205818030171789539L) {
                if (now < deadline * -205818030171789539L) {
                    return;
                }
                pollBuffer(capacity * -706053175);
                deadline = 0L;
                dirty = true;
            }
            int written = getCapacity();

            if (lastCount * 737880176 - written > droppedCount * 562865489) {
                droppedCount = (lastCount * -914309583 - written) * -57981885;
            }
            int limit = bufferSize * -38812029 + overflow * -611360835;
            if (limit + 259520143 > 16384) {

                limit = 16128;
            }

            if (limit - 1928747282 > capacity * -706053175) {
                capacity -= 279129584;
                if (capacity * 1748792454 > -1365205535) {

                    capacity = 475919045;
                }

                clearBuffer();
                pollBuffer(capacity * -706053175);
                written = 0;
                dirty = true;
                if (limit + 975802819 > capacity * 989659875) {

                    limit = capacity * -426652192 - -21580916;
                    overflow = (limit - bufferSize * -38812029) * 1916752789;
                }
            }
            for (; written < limit; written += 256) {
                mixChannels(buffer, 256);
                onTick();
            }

            if (now > retryTime * -8587364964720641135L) {
                if (!dirty) {
                    if (0 == droppedCount * 562865489 && 0 == pendingRemainder * 1265788271) {

                        clearBuffer();
                        deadline = (now + 2000L) * 5255503046559175477L;
                        return;
                    }
                    overflow = Math.min(pendingRemainder * 1203752017, droppedCount * 1353500016) * -536285247;
                    pendingRemainder = droppedCount * 1751367999;
                } else {
                    dirty = false;
                }
                droppedCount = 0;
                retryTime = (2000L + now) * 3075791150623565169L;
            }

            lastCount = 332948857 * written;

        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + now) * 5255503046559175477L;
        }
        try {

            if (now > 1928655098595520059L * lastUpdate + 500000L) {

                now = lastUpdate * 1928655098595520059L;
            }
            while (now > lastUpdate * 1928655098595520059L + 5000L) {
                // Unlike pump, each catch-up step here passes its own constant amount to
                // consumeCredit.
                consumeCredit(-1209724775, 331220925);
                lastUpdate += 6587863896732498675L * (-1172845978 / (timeScale * -2098500175));
            }
        } catch (Exception e) {
            lastUpdate = now * 6587863896732498675L;
        }
    }

    /**
     * Sets the dirty flag; the flag argument is not read.
     */
    public final void setDirtyFlag(byte flag) {
        try {
            dirty = true;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.z(").append(')').toString());
        }
    }

    /**
     * Replaces the root filter. Synchronization keeps the swap from happening during a pump.
     */
    public final synchronized void bindStream(AudioFilter stream) {
        target = stream;
    }

    /**
     * Same swap as bindStream.
     */
    public final synchronized void bindInput(AudioFilter stream) {
        target = stream;
    }

    /**
     * Same flush sequence as scheduleFlush, with the back-off measured from a fresh Clock.now
     * reading.
     */
    public final synchronized void rearmFlush() {
        dirty = true;
        try {
            flushPending();
        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + Clock.now(51970305)) * 5255503046559175477L;
        }
    }

    /**
     * Mixes one block of count samples. It zeroes the samples, runs a bucket walk over the filter
     * tree when credit is used up, and then lets the target process the block. The clear length is
     * doubled when HuffmanCodec.enabled, which matches the buffer size create chooses.
     */
    final void mixBuffer(int[] samples, int count) {

        int length = count;
        if (HuffmanCodec.enabled) {
            length <<= 1;
        }
        ArrayUtil.clear(samples, 0, length);

        // Each block uses count samples of credit. The walk runs only once credit falls to zero or
        // below.
        credit -= count * -1693469543;

        if (target != null && credit * -1465557079 <= 0) {
            // Refills credit by timeScale >> 4 before walking. With timeScale 32000, the refill is
            // 2000.
            credit += (timeScale * 1680019445 >> 4) * -1693469543;

            // The tree is reset through Bzip2State.resetNodeFlags before the root is queued.
            Bzip2State.resetNodeFlags(target, -1713676299);

            // The root enters the bucket list given by its getMaxLevel. A level of 200 goes to
            // list 200 >> 5 = 6.
            insertAt(target, target.getMaxLevel(), 691760923);

            int total = 0;
            int mask = 0xff;
            int shift = 7;
            // walks the level buckets from the top, deferring filters whose record is still ahead
            mixLoop:
            while (mask != 0) {
                // Bit b of mask means list b may still hold nodes to visit, and offset is the
                // record slot a node must not exceed. Counting shift down from 7 visits lists 7 to
                // 0 at offset 0. Negative shifts then revisit lists 3 to 0 at rising offsets:
                // shift -1 gives list 3 at offset 1, and shift -5 gives list 3 at offset 2.
                int bit;
                int offset;

                if (shift < 0) {

                    bit = shift & 3;
                    offset = -(shift >> 2);
                } else {
                    bit = shift;
                    offset = 0;
                }

                // Picks bit, bit+4, bit+8, and so on from mask, each four bits apart. The inner
                // loop visits the same list index at successive offsets, but only while the
                // corresponding mask bit is set.
                int bits = mask >>> bit & 0x11111111;

                for (; bits != 0; bits >>>= 4) {
                    if (0 != (bits & 1)) {
                        // The bit is cleared before the scan. A deferred node sets it again, so
                        // the outer loop keeps going until no list has anything left to defer.
                        mask &= ~(1 << bit);

                        AudioFilter prev = null;
                        AudioFilter node = heads[bit];

                        while (null != node) {
                            BaseRecord record = node.source;

                            // A node with no record, or whose record slot has not passed offset,
                            // is processed now. Its output is added to the record's slot, which
                            // pushes later nodes that share the record to later offsets.
                            if (record == null || record.slot <= offset) {

                                node.active = true;
                                int produced = node.getPosition();
                                total += produced;
                                if (null != record) {

                                    record.slot += produced;
                                }

                                // Once the summed output reaches budget, the walk ends at once.
                                // Nodes still queued are left for the cleanup loop after the walk.
                                if (total >= budget * -1114728355) {

                                    break mixLoop;
                                }
                                // Children come from duplicate() and then repeated getNext()
                                // calls. Each child is queued at the parent's level scaled by the
                                // child's max level over 256. For example, a parent at 128 with a
                                // child at 200 gives level 100, which goes to list 3.
                                AudioFilter child = node.duplicate();

                                if (child != null) {
                                    int bucket = node.position;
                                    for (; child != null; child = node.getNext()) {

                                        insertAt(child, bucket * child.getMaxLevel() >> 8, 691760923);
                                    }
                                }

                                // Unlinks the processed node and clears its next2. If it was the
                                // last node, the tail moves back to prev, so the next insertAt
                                // appends after the correct node.
                                AudioFilter nextNode = node.next2;
                                node.next2 = null;
                                if (prev == null) {
                                    heads[bit] = nextNode;
                                } else {
                                    prev.next2 = nextNode;
                                }
                                if (nextNode == null) {
                                    tails[bit] = prev;
                                }
                                node = nextNode;
                            } else {
                                // A deferred node stays in place, and its list bit is set again so
                                // that a later pass at a higher offset revisits it.
                                mask |= 1 << bit;
                                prev = node;
                                node = node.next2;
                            }
                        }
                    }
                    bit += 4;
                    offset++;
                }

                shift--;
            }

            // Empties all eight lists and breaks every next2 link. Nodes left behind by a budget
            // stop therefore do not carry over into the next walk.
            for (int bit = 0; bit < 8; bit++) {
                AudioFilter node = heads[bit];
                heads[bit] = null;
                tails[bit] = null;
                AudioFilter nextNode;
                for (; node != null; node = nextNode) {

                    nextNode = node.next2;
                    node.next2 = null;
                }
            }
        }
        // Clamps credit at zero, since the refill or subtraction can leave it negative.
        if (credit * -1465557079 < 0) {
            credit = 0;
        }
        if (null != target) {
            // The target processes the cleared block, whether or not a walk ran this time.
            target.processBlock(samples, 0, count);
        }
        // Stamps lastUpdate, which the pump catch-up loop measures from.
        lastUpdate = 6587863896732498675L * Clock.now(-724668529);
    }

    /**
     * Same swap as bindStream.
     */
    public final synchronized void bindOutput(AudioFilter stream) {
        target = stream;
    }

    void onFlush() {
    }

    /**
     * Same flush sequence as scheduleFlush.
     */
    public final synchronized void startFlush() {
        dirty = true;
        try {
            flushPending();
        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + Clock.now(1630588325)) * 5255503046559175477L;
        }
    }

    void onReset() {
    }

    /**
     * Same steps and constants as pump: it limits the fill, adjusts capacity, mixes blocks, closes
     * windows and catches up on credit.
     */
    public final synchronized void updateTimers() {
        if (null == buffer) {
            return;
        }

        long now = Clock.now(-766455278);

        try {
            if (0L != deadline * -205818030171789539L) {
                if (now < deadline * -205818030171789539L) {
                    return;
                }
                pollBuffer(capacity * -706053175);
                deadline = 0L;
                dirty = true;
            }
            int written = getCapacity();

            if (lastCount * -914309583 - written > droppedCount * 562865489) {
                droppedCount = (lastCount * -914309583 - written) * 222675889;
            }
            int limit = bufferSize * -38812029 + overflow * -611360835;
            if (limit + 256 > 16384) {

                limit = 16128;
            }

            if (limit + 256 > capacity * -706053175) {
                capacity -= 902175744;
                if (capacity * -706053175 > 16384) {

                    capacity = -1549910016;
                }

                clearBuffer();
                pollBuffer(capacity * -706053175);
                written = 0;
                dirty = true;
                if (limit + 256 > capacity * -706053175) {

                    limit = capacity * -706053175 - 256;
                    overflow = (limit - bufferSize * -38812029) * 1916752789;
                }
            }
            for (; written < limit; written += 256) {
                mixChannels(buffer, 256);
                onTick();
            }

            if (now > retryTime * -8587364964720641135L) {
                if (!dirty) {
                    if (0 == droppedCount * 562865489 && 0 == pendingRemainder * 1265788271) {

                        clearBuffer();
                        deadline = (now + 2000L) * 5255503046559175477L;
                        return;
                    }
                    overflow = Math.min(pendingRemainder * 1265788271, droppedCount * 562865489) * 1916752789;
                    pendingRemainder = droppedCount * 1751367999;
                } else {
                    dirty = false;
                }
                droppedCount = 0;
                retryTime = (2000L + now) * 3075791150623565169L;
            }

            lastCount = 337631953 * written;

        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + now) * 5255503046559175477L;
        }
        try {

            if (now > 1928655098595520059L * lastUpdate + 500000L) {

                now = lastUpdate * 1928655098595520059L;
            }
            while (now > lastUpdate * 1928655098595520059L + 5000L) {
                consumeCredit(256, 331220925);
                lastUpdate += 6587863896732498675L * (256000 / (timeScale * 1680019445));
            }
        } catch (Exception e) {
            lastUpdate = now * 6587863896732498675L;
        }
    }

    /**
     * Hook that receives the AWT component during create. The base version returns at once.
     */
    void setComponent(Component component) throws Exception {
        try {
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.x(").append(')').toString());
        }
    }

    /**
     * Appends filter to list level >> 5 and records level in its position. level must be from 0 to
     * 255, because there are only eight lists.
     */
    final void addToBucket(AudioFilter filter, int level) {
        int i = level >> 5;
        AudioFilter prev = tails[i];
        if (prev == null) {
            heads[i] = filter;
        } else {
            prev.next2 = filter;
        }
        tails[i] = filter;
        filter.position = level;
    }

    /**
     * Starts with no back-off, no drops, an active window, zero credit and eight empty lists.
     * buffer stays null until create fills it in.
     */
    SoundMixer() {
        try {
            // Sets the walk budget that mixBuffer, mixSamples and mixChannels compare total
            // against.
            budget = -1388347744;
            lastUpdate = 6587863896732498675L * Clock.now(-1758451205);
            deadline = 0L;
            droppedCount = 0;
            pendingRemainder = 0;
            lastCount = 0;
            retryTime = 0L;
            dirty = true;
            credit = 0;
            heads = new AudioFilter[8];
            tails = new AudioFilter[8];
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.<init>(").append(')').toString());
        }
    }

    /**
     * Has the same block-mix structure as mixBuffer, but uses its own multipliers for credit, a
     * different starting mask and a different bit filter in the bucket walk.
     */
    final void mixSamples(int[] samples, int count) {
        int length = count;
        if (HuffmanCodec.enabled) {
            length <<= 1;
        }
        ArrayUtil.clear(samples, 0, length);

        credit -= count * 15707721;

        if (target != null && credit * 2033902441 <= 0) {
            credit += (timeScale * 1680019445 >> 4) * -791985085;

            Bzip2State.resetNodeFlags(target, 1667216070);

            insertAt(target, target.getMaxLevel(), 691760923);

            int total = 0;
            int mask = 1383153461;
            int shift = 7;
            mixLoop:
            while (mask != 0) {
                int bit;
                int offset;

                if (shift < 0) {

                    bit = shift & 3;
                    offset = -(shift >> 2);
                } else {
                    bit = shift;
                    offset = 0;
                }

                int bits = mask >>> bit & 0x29c0ebe6;

                for (; bits != 0; bits >>>= 4) {
                    if (0 != (bits & 1)) {
                        mask &= ~(1 << bit);

                        AudioFilter prev = null;
                        AudioFilter node = heads[bit];

                        while (null != node) {
                            BaseRecord record = node.source;

                            if (record == null || record.slot <= offset) {

                                node.active = true;
                                int produced = node.getPosition();
                                total += produced;
                                if (null != record) {

                                    record.slot += produced;
                                }

                                if (total >= budget * -1114728355) {

                                    break mixLoop;
                                }
                                AudioFilter child = node.duplicate();

                                if (child != null) {
                                    int bucket = node.position;
                                    for (; child != null; child = node.getNext()) {

                                        insertAt(child, bucket * child.getMaxLevel() >> 8, 691760923);
                                    }
                                }

                                AudioFilter nextNode = node.next2;
                                node.next2 = null;
                                if (prev == null) {
                                    heads[bit] = nextNode;
                                } else {
                                    prev.next2 = nextNode;
                                }
                                if (nextNode == null) {
                                    tails[bit] = prev;
                                }
                                node = nextNode;
                            } else {
                                mask |= 1 << bit;
                                prev = node;
                                node = node.next2;
                            }
                        }
                    }
                    bit += 4;
                    offset++;
                }

                shift--;
            }

            for (int bit = 0; bit < 8; bit++) {
                AudioFilter node = heads[bit];
                heads[bit] = null;
                tails[bit] = null;
                AudioFilter nextNode;
                for (; node != null; node = nextNode) {

                    nextNode = node.next2;
                    node.next2 = null;
                }
            }
        }
        if (credit * 1498745794 < 0) {
            credit = 0;
        }
        if (null != target) {
            target.processBlock(samples, 0, count);
        }
        lastUpdate = 6587863896732498675L * Clock.now(-937323147);
    }

    /**
     * Builds a mixer for slot index (0 or 1) with a base fill of bufSize, raised to at least 256.
     * It tries AudioOutput2 first, then ComponentHandler, then a plain SoundMixer.
     */
    public static final SoundMixer create(AsyncLoader loader, Component component, int index, int bufSize) {
        // A zero timeScale would later divide by zero in the catch-up step, so it is rejected
        // here.
        if (0 == timeScale * 1680019445) {
            throw new IllegalStateException();
        }
        if (index < 0 || index >= 2) {
            throw new IllegalArgumentException();
        }

        if (bufSize < 256) {
            bufSize = 256;
        }

        try {
            SoundMixer output = new AudioOutput2();
            int bufSamples = 256 * (HuffmanCodec.enabled ? 2 : 1);
            output.buffer = new int[bufSamples];
            output.bufferSize = bufSize * 707737643;
            output.setComponent(component);
            // Rounds capacity up to the next multiple of 1024 that lies strictly above bufSize.
            // 2000 becomes 2048, and 2048 becomes 3072.
            output.capacity = ((bufSize & ~0x3ff) + 1024) * 343051897;

            if (output.capacity * -706053175 > 16384) {
                output.capacity = -1549910016;
            }

            output.pollBuffer(output.capacity * -706053175);
            // The first mixer built while groupSize is positive creates the shared EventPump and
            // submits it to the loader as a thread. Later mixers reuse it.
            if (0 < 1195857499 * groupSize && null == slotGroup) {
                slotGroup = new EventPump();
                slotGroup.client = loader;
                loader.submitThread(slotGroup, groupSize * 1195857499, 843891111);
            }
            if (null != slotGroup) {
                // A taken slot throws here, and the catch below turns that into the fallback path.
                // The fallback then throws the same way, which leaves the plain SoundMixer.
                if (null != slotGroup.tasks[index]) {
                    throw new IllegalArgumentException();
                }
                slotGroup.tasks[index] = output;
            }
            return output;
        } catch (Throwable e) {
            try {
                SoundMixer handler = new ComponentHandler(loader, index);
                int bufSamples = 256 * (HuffmanCodec.enabled ? 2 : 1);
                handler.buffer = new int[bufSamples];
                handler.bufferSize = bufSize * 707737643;
                handler.setComponent(component);
                handler.capacity = -1549910016;
                handler.pollBuffer(handler.capacity * -706053175);
                if (0 < groupSize * 1195857499 && null == slotGroup) {
                    slotGroup = new EventPump();
                    slotGroup.client = loader;
                    loader.submitThread(slotGroup, groupSize * 1195857499, 1509902733);
                }
                if (null != slotGroup) {
                    if (null != slotGroup.tasks[index]) {
                        throw new IllegalArgumentException();
                    }
                    slotGroup.tasks[index] = handler;
                }
                return handler;
            } catch (Throwable t) {
                // The last resort keeps a null buffer, so its pump-style methods return at once
                // and it never takes a slot.
                return new SoundMixer();
            }
        }
    }

    /**
     * Same flush sequence as scheduleFlush, plus a wrapper that tags runtime failures. mode is not
     * read.
     */
    public final synchronized void startSession(int mode) {
        try {
            dirty = true;
            try {
                flushPending();
            } catch (Exception e) {
                clearBuffer();
                deadline = (Clock.now(-57699456) + 2000L) * 5255503046559175477L;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.ai(").append(')').toString());
        }
    }

    /**
     * Works like unregister, but while a group exists mode must be -1492807439; any other value
     * throws IllegalStateException before a slot is touched. The checks repeated inside cannot
     * fail once the first one passes.
     */
    public final synchronized void dispose(int mode) {
        try {
            if (slotGroup != null) {
                if (mode != -1492807439) {
                    throw new IllegalStateException();
                }
                boolean allClear = true;
                for (int slot = 0; slot < 2; slot++) {
                    if (mode != -1492807439) {
                        return;
                    }
                    if (this == slotGroup.tasks[slot]) {
                        if (mode != -1492807439) {
                            throw new IllegalStateException();
                        }
                        slotGroup.tasks[slot] = null;
                    }
                    if (null != slotGroup.tasks[slot]) {
                        allClear = false;
                    }
                }
                if (allClear) {
                    if (mode != -1492807439) {
                        return;
                    }
                    slotGroup.stopRequested = true;
                    while (slotGroup.running) {
                        if (mode != -1492807439) {
                            throw new IllegalStateException();
                        }
                        ModelDefinition.sleep(50L);
                    }
                    slotGroup = null;
                }
            }
            clearBuffer();
            buffer = null;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.ag(").append(')').toString());
        }
    }

    /**
     * Same swap as bindStream.
     */
    public final synchronized void bindSink(AudioFilter stream) {
        target = stream;
    }

    public final void setDirty() {
        dirty = true;
    }

    /**
     * Spends credit and makes the target skip amount samples without a flag check. Its subtraction
     * multiplier differs from the one consumeCredit uses.
     */
    final void spendCredit(int amount) {
        credit -= amount * 1419816572;

        if (credit * -1465557079 < 0) {
            credit = 0;
        }

        if (null != target) {
            target.skipSamples(amount);
        }
    }

    /**
     * Returns the AppCanvas for id from AppCanvas.cache, or decodes it from file 6 of
     * ActiveHandler.source and caches it. A flag of 1 or more throws IllegalStateException at each
     * decision point; the packet handler passes -24.
     */
    public static AppCanvas loadRecord(int id, byte flag) {
        try {
            AppCanvas widget = (AppCanvas) AppCanvas.cache.get(id);
            if (null != widget) {
                if (flag >= 1) {
                    throw new IllegalStateException();
                }
                return widget;
            }

            // A missing file still yields a record, built only from defaults and postDecode, and
            // that record is cached too.
            byte[] data = ActiveHandler.source.getFile(6, id, 481502748);
            widget = new AppCanvas();
            widget.id = id * -695342197;

            if (null != data) {
                if (flag >= 1) {
                    throw new IllegalStateException();
                }
                widget.decode(new PacketBuffer(data), (byte) 43);
            }

            widget.postDecode(2144741349);

            // Non-interactive records have interactType forced to 0 and blocksProjectiles forced
            // to false after decoding.
            if (widget.nonInteractive) {
                if (flag >= 1) {
                    throw new IllegalStateException();
                }
                widget.interactType = 0;
                widget.blocksProjectiles = false;
            }

            AppCanvas.cache.put(widget, id);
            return widget;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.x(").append(')').toString());
        }
    }

    void onAttach(Component component) throws Exception {
    }

    void onDetach(Component component) throws Exception {
    }

    /**
     * Reports the current fill level to the pump methods. The base version returns capacity, so
     * written starts equal to capacity.
     */
    int getCapacity() throws Exception {
        try {
            return capacity * -706053175;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.k(").append(')').toString());
        }
    }

    /**
     * Appends filter to the tail of list level >> 5 and records level in its position. When that
     * list is empty and flag is not 691760923, it returns without linking anything. Every caller
     * shown passes 691760923.
     */
    final void insertAt(AudioFilter filter, int level, int flag) {
        try {
            int i = level >> 5;
            AudioFilter prev = tails[i];
            if (prev == null) {
                if (flag != 691760923) {
                    return;
                }
                heads[i] = filter;
            } else {
                prev.next2 = filter;
            }
            tails[i] = filter;
            filter.position = level;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.am(").append(')').toString());
        }
    }

    /**
     * Clears the active mark and the record slot of one node, then passes each child from
     * duplicate() and getNext() to Bzip2State.resetNodeFlags.
     */
    static final void clearEntry(AudioFilter node) {
        node.active = false;
        if (null != node.source) {
            node.source.slot = 0;
        }
        for (AudioFilter child = node.duplicate(); child != null; child = node.getNext()) {
            Bzip2State.resetNodeFlags(child, -461404574);
        }
    }

    /**
     * Same steps as clearEntry, with a different constant passed to resetNodeFlags.
     */
    static final void resetEntry(AudioFilter node) {
        node.active = false;
        if (null != node.source) {
            node.source.slot = 0;
        }
        for (AudioFilter child = node.duplicate(); child != null; child = node.getNext()) {
            Bzip2State.resetNodeFlags(child, 2130068429);
        }
    }

    /**
     * Same append as addToBucket; level must lie from 0 to 255.
     */
    final void enqueueEntry(AudioFilter filter, int level) {
        int i = level >> 5;
        AudioFilter prev = tails[i];
        if (prev == null) {
            heads[i] = filter;
        } else {
            prev.next2 = filter;
        }
        tails[i] = filter;
        filter.position = level;
    }

    /**
     * The mix method that pump, updateTimers, updateTimersScaled and processBuffer call for each
     * 256-sample block. Its credit, refill, bucket walk, budget stop and cleanup match mixBuffer
     * step for step.
     */
    final void mixChannels(int[] samples, int count) {
        int length = count;
        if (HuffmanCodec.enabled) {
            length <<= 1;
        }
        ArrayUtil.clear(samples, 0, length);

        credit -= count * -1693469543;

        if (target != null && credit * -1465557079 <= 0) {
            credit += (timeScale * 1680019445 >> 4) * -1693469543;

            Bzip2State.resetNodeFlags(target, -638931581);

            // Queuing the root is the only entry point into the walk. Every other node reaches a
            // list as a child of a node already processed.
            insertAt(target, target.getMaxLevel(), 691760923);

            int total = 0;
            int mask = 0xff;
            int shift = 7;
            mixLoop:
            while (mask != 0) {
                int bit;
                int offset;

                if (shift < 0) {

                    bit = shift & 3;
                    offset = -(shift >> 2);
                } else {
                    bit = shift;
                    offset = 0;
                }

                int bits = mask >>> bit & 0x11111111;

                for (; bits != 0; bits >>>= 4) {
                    if (0 != (bits & 1)) {
                        mask &= ~(1 << bit);

                        AudioFilter prev = null;
                        AudioFilter node = heads[bit];

                        while (null != node) {
                            BaseRecord record = node.source;

                            // Record slots rise as nodes that share a record are processed, so
                            // later siblings of the same source wait for higher offsets.
                            if (record == null || record.slot <= offset) {

                                node.active = true;
                                int produced = node.getPosition();
                                total += produced;
                                if (null != record) {

                                    record.slot += produced;
                                }

                                // Nodes still queued when the budget runs out are not processed
                                // this block and are dropped from the lists by the cleanup loop.
                                if (total >= budget * -1114728355) {

                                    break mixLoop;
                                }
                                AudioFilter child = node.duplicate();

                                if (child != null) {
                                    int bucket = node.position;
                                    for (; child != null; child = node.getNext()) {

                                        insertAt(child, bucket * child.getMaxLevel() >> 8, 691760923);
                                    }
                                }

                                AudioFilter nextNode = node.next2;
                                node.next2 = null;
                                if (prev == null) {
                                    heads[bit] = nextNode;
                                } else {
                                    prev.next2 = nextNode;
                                }
                                if (nextNode == null) {
                                    tails[bit] = prev;
                                }
                                node = nextNode;
                            } else {
                                mask |= 1 << bit;
                                prev = node;
                                node = node.next2;
                            }
                        }
                    }
                    bit += 4;
                    offset++;
                }

                shift--;
            }

            // The cleanup runs even after a full drain, because the budget break can leave partial
            // lists.
            for (int bit = 0; bit < 8; bit++) {
                AudioFilter node = heads[bit];
                heads[bit] = null;
                tails[bit] = null;
                AudioFilter nextNode;
                for (; node != null; node = nextNode) {

                    nextNode = node.next2;
                    node.next2 = null;
                }
            }
        }
        if (credit * -1465557079 < 0) {
            credit = 0;
        }
        if (null != target) {
            target.processBlock(samples, 0, count);
        }
        // This stamp stops the next pump from treating the time since the last block as a backlog
        // to skip.
        lastUpdate = 6587863896732498675L * Clock.now(1225655330);
    }

    /**
     * Base version returns capacity, the same value as getCapacity.
     */
    int getAvailable() throws Exception {
        return capacity * -706053175;
    }

    void onPrepare(int mode) throws Exception {
    }

    int getLength() throws Exception {
        return capacity * -706053175;
    }

    /**
     * Returns capacity through a multiplier different from the one getCapacity uses.
     */
    int getLimit() throws Exception {
        return capacity * 1899161882;
    }

    void onClose() throws Exception {
    }

    void onFlush2() throws Exception {
    }

    void onError() throws Exception {
    }

    int getTotal() throws Exception {
        return capacity * -706053175;
    }

    /**
     * Same flush sequence as scheduleFlush.
     */
    public final synchronized void restart() {
        dirty = true;
        try {
            flushPending();
        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + Clock.now(-1239317143)) * 5255503046559175477L;
        }
    }

    /**
     * Hook that the pump and error paths call to drop buffered device data. The base version
     * returns at once.
     */
    void clearBuffer() {
        try {
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.q(").append(')').toString());
        }
    }

    /**
     * Same flush sequence as scheduleFlush.
     */
    public final synchronized void startFlush2() {
        dirty = true;
        try {
            flushPending();
        } catch (Exception e) {
            clearBuffer();
            deadline = (2000L + Clock.now(1961918435)) * 5255503046559175477L;
        }
    }

    void onDisplay(Component component) throws Exception {
    }

    void onFinish() throws Exception {
    }

    /**
     * Same swap as bindStream, with runtime failures tagged; flag is not read.
     */
    public final synchronized void attachTarget(AudioFilter stream, int flag) {
        try {
            target = stream;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.i(").append(')').toString());
        }
    }

    /**
     * Same swap as bindStream.
     */
    public final synchronized void bindChannel(AudioFilter stream) {
        target = stream;
    }

    void onRelease() throws Exception {
    }

    /**
     * Follows pump step for step when mode is not 851956771. With that mode, each branch that
     * would change state returns or throws IllegalStateException instead.
     */
    public final synchronized void processBuffer(int mode) {
        try {
            if (null == buffer) {
                if (mode == 851956771) {
                    return;
                }
                return;
            }

            long now = Clock.now(106192189);

            try {
                if (0L != deadline * -205818030171789539L) {
                    // This exception, like the others in this try, is caught by the handler below.
                    // That handler clears the device and sets a 2000 back-off.
                    if (mode == 851956771) {
                        throw new IllegalStateException();
                    }
                    if (now < deadline * -205818030171789539L) {
                        return;
                    }
                    pollBuffer(capacity * -706053175);
                    deadline = 0L;
                    dirty = true;
                }
                int written = getCapacity();

                if (lastCount * -914309583 - written > droppedCount * 562865489) {
                    if (mode == 851956771) {
                        throw new IllegalStateException();
                    }
                    droppedCount = (lastCount * -914309583 - written) * 222675889;
                }
                int limit = bufferSize * -38812029 + overflow * -611360835;
                if (limit + 256 > 16384) {
                    if (mode == 851956771) {
                        throw new IllegalStateException();
                    }

                    limit = 16128;
                }

                if (limit + 256 > capacity * -706053175) {
                    // Returns before capacity is stepped, leaving the device size unchanged.
                    if (mode == 851956771) {
                        return;
                    }
                    capacity -= 902175744;
                    if (capacity * -706053175 > 16384) {
                        if (mode == 851956771) {
                            throw new IllegalStateException();
                        }

                        capacity = -1549910016;
                    }

                    clearBuffer();
                    pollBuffer(capacity * -706053175);
                    written = 0;
                    dirty = true;
                    if (limit + 256 > capacity * -706053175) {
                        if (mode == 851956771) {
                            throw new IllegalStateException();
                        }

                        limit = capacity * -706053175 - 256;
                        overflow = (limit - bufferSize * -38812029) * 1916752789;
                    }
                }
                for (; written < limit; written += 256) {
                    mixChannels(buffer, 256);
                    onTick();
                }

                if (now > retryTime * -8587364964720641135L) {
                    if (mode == 851956771) {
                        throw new IllegalStateException();
                    }
                    if (!dirty) {
                        if (0 == droppedCount * 562865489 && 0 == pendingRemainder * 1265788271) {

                            clearBuffer();
                            deadline = (now + 2000L) * 5255503046559175477L;
                            return;
                        }
                        overflow = Math.min(pendingRemainder * 1265788271, droppedCount * 562865489) * 1916752789;
                        pendingRemainder = droppedCount * 1751367999;
                    } else {
                        dirty = false;
                    }
                    droppedCount = 0;
                    retryTime = (2000L + now) * 3075791150623565169L;
                }

                lastCount = 337631953 * written;

            } catch (Exception e) {
                clearBuffer();
                deadline = (2000L + now) * 5255503046559175477L;
            }
            try {

                if (now > 1928655098595520059L * lastUpdate + 500000L) {
                    if (mode == 851956771) {
                        throw new IllegalStateException();
                    }

                    now = lastUpdate * 1928655098595520059L;
                }
                while (now > lastUpdate * 1928655098595520059L + 5000L) {
                    // Returns before any catch-up step, so lastUpdate keeps its old value.
                    if (mode == 851956771) {
                        return;
                    }
                    consumeCredit(256, 331220925);
                    lastUpdate += 6587863896732498675L * (256000 / (timeScale * 1680019445));
                }
            } catch (Exception e) {
                lastUpdate = now * 6587863896732498675L;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.d(").append(')').toString());
        }
    }

    /**
     * Calls refreshDefinition on every SceneEntity in SceneEntity.instances that has a definition.
     * With guard -850946039, it throws on the first entity instead.
     */
    static void processEvents(int guard) {
        try {
            for (SceneEntity entity = (SceneEntity) SceneEntity.instances.takeFirst(); entity != null; entity = (SceneEntity) SceneEntity.instances.cursorForward()) {
                if (guard == -850946039) {
                    throw new IllegalStateException();
                }
                if (entity.definition != null) {
                    if (guard == -850946039) {
                        throw new IllegalStateException();
                    }
                    entity.refreshDefinition((byte) -57);
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.x(").append(')').toString());
        }
    }

    /**
     * Applies one scene update packet, chosen by client.packetOpcode, reading its fields from
     * client.inBuffer in the exact order shown. Tile coordinates come from a packed byte: bits 4
     * to 6 give the x offset and bits 0 to 2 the y offset, each added to the zone base. Packed
     * 0x35 gives +3 and +5. Updates are kept only for tiles 0 to 103.
     */
    static final void handleServerPacket(int guard) {
        try {
            if (client.packetOpcode * -950063209 == 204) {
                if (guard >= 512999296) throw new IllegalStateException();
                int itemId = client.inBuffer.readShortLEAlt(771976699);
                int packed = client.inBuffer.readUByteSub128(-2612798);
                int tileX = (packed >> 4 & 0x7) + MenuEntryBuilder.zoneX * -1205738595;
                int tileY = (packed & 0x7) + SceneRenderer.zoneY * 1834665555;
                int amount = client.inBuffer.readShortLE2((byte) 1);
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                // Adds a ground entry unless typeId equals the local player index. The first short
                // goes to sceneIndex and the last short to slotIndex.
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104 && client.localPlayerIndex * -792384197 != typeId) {
                    if (guard >= 512999296) throw new IllegalStateException();
                    MenuEntryBuilder entry = new MenuEntryBuilder();
                    entry.sceneIndex = itemId * -1614118047;
                    entry.slotIndex = amount * -1101242411;
                    // Creates the tile's list on first use. Entries are appended, and the tile is
                    // refreshed for redraw.
                    if (null == client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY]) {
                        if (guard >= 512999296) throw new IllegalStateException();
                        client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY] = new NodeList();
                    }
                    client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY].append(entry);
                    Environment.refreshTile(tileX, tileY, -2055010123);
                }
            } else if (client.packetOpcode * -950063209 == 17) {
                if (guard >= 512999296) return;
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                int packed = client.inBuffer.readUByteNeg((byte) 114);
                int tileX = MenuEntryBuilder.zoneX * -1205738595 + (packed >> 4 & 0x7);
                int tileY = (packed & 0x7) + SceneRenderer.zoneY * 1834665555;
                // The type byte is split into subX, the upper six bits, which indexes
                // objectGroups, and subY, the low two bits.
                int packedType = client.inBuffer.readUByteInverse((byte) 6);
                int subX = packedType >> 2;
                int subY = packedType & 0x3;
                int dataId = client.objectGroups[subX];
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    if (guard >= 512999296) throw new IllegalStateException();
                    MapRegionLoader.upsertPendingEntry(AsyncLoader.instanceCount * 2108245957, tileX, tileY, dataId, typeId, subX, subY, 0, -1, -1083900345);
                }
            } else if (client.packetOpcode * -950063209 == 33) {
                if (guard >= 512999296) throw new IllegalStateException();
                int amount = client.inBuffer.readShortLE2((byte) 1);
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                int packed = client.inBuffer.readUByteSub128(-1827967843);
                int tileX = (packed >> 4 & 0x7) + MenuEntryBuilder.zoneX * -1205738595;
                int tileY = (packed & 0x7) + 1834665555 * SceneRenderer.zoneY;
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    if (guard >= 512999296) throw new IllegalStateException();
                    MenuEntryBuilder entry = new MenuEntryBuilder();
                    // Same insert as opcode 204, but here the first short read goes to sceneIndex
                    // and the smart value to slotIndex.
                    entry.sceneIndex = amount * -1614118047;
                    entry.slotIndex = typeId * -1101242411;
                    if (null == client.groundItems[2108245957 * AsyncLoader.instanceCount][tileX][tileY]) {
                        if (guard >= 512999296) return;
                        client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY] = new NodeList();
                    }
                    client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY].append(entry);
                    Environment.refreshTile(tileX, tileY, 1661340408);
                }
            } else if (client.packetOpcode * -950063209 == 138) {
                int packed = client.inBuffer.readUByteSimple(-1457530109);
                int tileX = (packed >> 4 & 0x7) + MenuEntryBuilder.zoneX * -1205738595;
                int tileY = (packed & 0x7) + 1834665555 * SceneRenderer.zoneY;
                // The end tile is the start tile plus two signed byte offsets. Both ends must lie
                // inside the 104 by 104 area, and typeId 65535 means nothing is spawned.
                int endX = tileX + client.inBuffer.readByte((byte) -105);
                int endY = tileY + client.inBuffer.readByte((byte) -62);
                int targetIndex = client.inBuffer.readShortSignedB((byte) 124);
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                int baseX = client.inBuffer.readUByteSimple(-1234619178) * 4;
                int baseY = client.inBuffer.readUByteSimple(-76153773) * 4;
                int startDelay = client.inBuffer.readUShortSmartB((byte) 1);
                int endDelay = client.inBuffer.readUShortSmartB((byte) 1);
                int arcSlope = client.inBuffer.readUByteSimple(-1073294814);
                int arcOffset = client.inBuffer.readUByteSimple(-218304396);
                if (tileX >= 0) {
                    if (guard >= 512999296) return;
                    if (tileY >= 0 && tileX < 104 && tileY < 104 && endX >= 0 && endY >= 0 && endX < 104 && endY < 104 && 65535 != typeId) {
                        // Tile centres are 128 * tile + 64, so tile 10 maps to 1344. The start
                        // height is the sampled ground minus baseX, and the end height subtracts
                        // baseY.
                        int x0 = 128 * tileX + 64;
                        int y0 = 64 + tileY * 128;
                        int x1 = endX * 128 + 64;
                        int y1 = 64 + 128 * endY;
                        Actor2 actor = new Actor2(typeId, AsyncLoader.instanceCount * 2108245957, x0, y0, GameCanvas.sampleHeight(x0, y0, AsyncLoader.instanceCount * 2108245957, -1662454482) - baseX, startDelay + -1852805527 * client.cycle, endDelay + -1852805527 * client.cycle, arcSlope, arcOffset, targetIndex, baseY);
                        // The trajectory is planned toward the end point, with the start cycle
                        // offset from client.cycle by startDelay.
                        actor.planTrajectory(x1, y1, GameCanvas.sampleHeight(x1, y1, 2108245957 * AsyncLoader.instanceCount, -1662454482) - baseY, startDelay + client.cycle * -1852805527, -362861527);
                        client.projectiles.append(actor);
                    }
                }
            } else if (-950063209 * client.packetOpcode == 192) {
                if (guard >= 512999296) throw new IllegalStateException();
                int packed = client.inBuffer.readUByteSimple(455467703);
                int tileX = MenuEntryBuilder.zoneX * -1205738595 + (packed >> 4 & 0x7);
                int tileY = (packed & 0x7) + SceneRenderer.zoneY * 1834665555;
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                int oldAmount = client.inBuffer.readUShortSmartB((byte) 1);
                int newAmount = client.inBuffer.readUShortSmartB((byte) 1);
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    if (guard >= 512999296) return;
                    NodeList list = client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY];
                    if (null != list) {
                        if (guard >= 512999296) throw new IllegalStateException();
                        for (MenuEntryBuilder entry = (MenuEntryBuilder) list.takeFirst(); null != entry; entry = (MenuEntryBuilder) list.cursorForward()) {
                            // Changes the first entry whose sceneIndex matches the low 15 bits of
                            // typeId and whose slotIndex equals oldAmount. Later matches are left
                            // alone.
                            if (entry.sceneIndex * 1807704225 == (typeId & 32767) && (guard >= 512999296 || oldAmount == entry.slotIndex * 176152957)) {
                                if (guard >= 512999296) throw new IllegalStateException();
                                entry.slotIndex = newAmount * -1101242411;
                                break;
                            }
                        }
                        Environment.refreshTile(tileX, tileY, -590624554);
                    }
                }
            } else if (client.packetOpcode * -950063209 == 41) {
                if (guard >= 512999296) throw new IllegalStateException();
                int packed = client.inBuffer.readUByteSimple(-576263264);
                int tileX = -1205738595 * MenuEntryBuilder.zoneX + (packed >> 4 & 0x7);
                int tileY = 1834665555 * SceneRenderer.zoneY + (packed & 0x7);
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                int packedRange = client.inBuffer.readUByteSimple(-1892273242);
                // The high nibble gives the audible range and the low three bits the loop count.
                // The sound is queued only if loops is above zero, the area volume is non-zero,
                // and the local player's first path step lies within range + 1 tiles.
                int range = packedRange >> 4 & 0xf;
                int loops = packedRange & 0x7;
                int delay = client.inBuffer.readUByteSimple(-116410605);
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104 && Game.fileStore.pathX[0] >= tileX - (range + 1) && Game.fileStore.pathX[0] <= (range + 1) + tileX && Game.fileStore.pathY[0] >= tileY - (range + 1) && Game.fileStore.pathY[0] <= (range + 1) + tileY && 0 != -2011153733 * client.areaSoundVolume && (loops > 0)) {
                    if (guard >= 512999296) return;
                    // At most 50 sounds are queued, and further packets are dropped. The location
                    // packs x << 16 plus y << 8 plus range, so tile (10, 20) with range 3 gives
                    // 660483.
                    if (client.soundCount * -1916715415 < 50) {
                        client.soundIds[-1916715415 * client.soundCount] = typeId;
                        client.soundLoops[client.soundCount * -1916715415] = loops;
                        client.soundDelays[-1916715415 * client.soundCount] = delay;
                        client.sounds[client.soundCount * -1916715415] = null;
                        client.soundLocations[-1916715415 * client.soundCount] = range + ((tileY << 8) + (tileX << 16));
                        client.soundCount += 1077948889;
                    }
                }
            }
            // This test is separate from the chain above, so it and the chain below are checked
            // even after an earlier opcode has matched.
            if (client.packetOpcode * -950063209 == 245) {
                if (guard >= 512999296) throw new IllegalStateException();
                byte offsetX1 = client.inBuffer.readByte((byte) 2);
                int amount = client.inBuffer.readShortLE2((byte) 1);
                byte offsetX2 = client.inBuffer.readByteSigned((byte) -8);
                int objectId = client.inBuffer.readShortLE((byte) 4);
                int packedType = client.inBuffer.readUByteSimple(-1830318137);
                int subX = packedType >> 2;
                int subY = packedType & 0x3;
                int dataId = client.objectGroups[subX];
                int packedPos = client.inBuffer.readUByteSimple(-1847860269);
                int tileX = (packedPos >> 4 & 0x7) + -1205738595 * MenuEntryBuilder.zoneX;
                int tileY = (packedPos & 0x7) + 1834665555 * SceneRenderer.zoneY;
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                byte offsetY2 = client.inBuffer.readByteNegB(-1500001401);
                byte offsetY1 = client.inBuffer.readByte((byte) -93);
                int startDelay = client.inBuffer.readUShortSmartB((byte) 1);
                Player player2;
                // A typeId equal to the local player index selects Game.fileStore; any other value
                // indexes client.players.
                if (client.localPlayerIndex * -792384197 == typeId) {
                    if (guard >= 512999296) throw new IllegalStateException();
                    player2 = Game.fileStore;
                } else {
                    player2 = client.players[typeId];
                }
                if (player2 != null) {
                    AppCanvas widget = loadRecord(objectId, (byte) -24);
                    int sizeX;
                    int sizeY;
                    // subY 1 and 3 keep the record's size axes, while 0 and 2 swap them.
                    if (1 != subY) {
                        if (guard >= 512999296) throw new IllegalStateException();
                        if (3 != subY) {
                            sizeY = -1086063037 * widget.sizeX;
                            sizeX = 534565237 * widget.sizeY;
                        } else {
                            if (guard >= 512999296) throw new IllegalStateException();
                            sizeY = 534565237 * widget.sizeY;
                            sizeX = widget.sizeX * -1086063037;
                        }
                    } else {
                        sizeY = 534565237 * widget.sizeY;
                        sizeX = widget.sizeX * -1086063037;
                    }
                    // hx0 and hx1 are the two middle columns of the footprint, and hy0 and hy1 the
                    // two middle rows. A width of 3 gives +1 and +2, and a width of 2 gives +1
                    // twice.
                    int hx0 = tileX + (sizeY >> 1);
                    int hx1 = tileX + (1 + sizeY >> 1);
                    int hy0 = tileY + (sizeX >> 1);
                    int hy1 = tileY + (sizeX + 1 >> 1);
                    int[][] planeHeights = MapRegionLoader.tileHeights[AsyncLoader.instanceCount * 2108245957];
                    // average of the four corner heights under the object
                    int height = planeHeights[hx0][hy1] + (planeHeights[hx1][hy0] + planeHeights[hx0][hy0]) + planeHeights[hx1][hy1] >> 2;
                    Model model = widget.getModel(subX, subY, planeHeights, (sizeY << 6) + (tileX << 7), height, (tileY << 7) + (sizeX << 6), 1047265732);
                    if (null != model) {
                        // Queues a pending entry for the tile and attaches the model to the player
                        // for the cycles startDelay and amount, both counted from client.cycle.
                        MapRegionLoader.upsertPendingEntry(2108245957 * AsyncLoader.instanceCount, tileX, tileY, dataId, -1, 0, 0, startDelay + 1, 1 + amount, -1226778822);
                        player2.objectStartCycle = 784764421 * (startDelay + -1852805527 * client.cycle);
                        player2.objectEndCycle = 123568579 * (amount + -1852805527 * client.cycle);
                        player2.objectModel = model;
                        player2.objectX = 1968693824 * sizeY + -357579648 * tileX;
                        player2.objectY = 968070080 * sizeX + 1936140160 * tileY;
                        player2.objectHeight = -1638061457 * height;
                        // The offsets are sorted, so objectMinX is at most objectMaxX and
                        // objectMinY is at most objectMaxY.
                        if (offsetX1 > offsetX2) {
                            byte tmp = offsetX1;
                            offsetX1 = offsetX2;
                            offsetX2 = tmp;
                        }
                        if (offsetY1 > offsetY2) {
                            if (guard >= 512999296) throw new IllegalStateException();
                            byte tmp = offsetY1;
                            offsetY1 = offsetY2;
                            offsetY2 = tmp;
                        }
                        player2.objectMinX = -1868247599 * (offsetX1 + tileX);
                        player2.objectMaxX = (offsetX2 + tileX) * -1602917469;
                        player2.objectMinY = -1729170179 * (tileY + offsetY1);
                        player2.objectMaxY = (tileY + offsetY2) * -1103665113;
                    }
                }
            }
            if (163 == -950063209 * client.packetOpcode) {
                if (guard >= 512999296) throw new IllegalStateException();
                int packed = client.inBuffer.readUByteSub128(-44548130);
                int subX = packed >> 2;
                int subY = packed & 0x3;
                int dataId = client.objectGroups[subX];
                int amount = client.inBuffer.readShortLE2((byte) 1);
                int packed1 = client.inBuffer.readUByteSub128(-1505864163);
                int tileX = MenuEntryBuilder.zoneX * -1205738595 + (packed1 >> 4 & 0x7);
                int tileY = 1834665555 * SceneRenderer.zoneY + (packed1 & 0x7);
                // Only tiles below 103 are accepted, a tighter bound than the other opcodes use.
                // dataId selects the scene slot to animate: 0 is the tile location, 1 the wall, 2
                // the config, and 3 the login record.
                if (tileX >= 0 && tileY >= 0 && tileX < 103 && tileY < 103) {
                    if (guard >= 512999296) return;
                    if (0 == dataId) {
                        if (guard >= 512999296) throw new IllegalStateException();
                        TileLocation loc = WorldScene.sceneRenderer.getTileLocation(2108245957 * AsyncLoader.instanceCount, tileX, tileY);
                        if (null != loc) {
                            if (guard >= 512999296) throw new IllegalStateException();
                            // Takes the 15 bits of the hash above bit 14 as the first argument to
                            // the new TerrainModel.
                            int rgb = 80182411 * loc.hash >> 14 & 0x7fff;
                            if (2 == subX) {
                                if (guard >= 512999296) throw new IllegalStateException();
                                loc.renderable = new TerrainModel(rgb, 2, 4 + subY, AsyncLoader.instanceCount * 2108245957, tileX, tileY, amount, false, loc.renderable);
                                // subX 2 also sets a secondary model whose orientation is subY + 1
                                // wrapped to 0 to 3, so subY 3 gives 0.
                                loc.secondaryRenderable = new TerrainModel(rgb, 2, 1 + subY & 3, 2108245957 * AsyncLoader.instanceCount, tileX, tileY, amount, false, loc.secondaryRenderable);
                            } else {
                                loc.renderable = new TerrainModel(rgb, subX, subY, AsyncLoader.instanceCount * 2108245957, tileX, tileY, amount, false, loc.renderable);
                            }
                        }
                    }
                    if (1 == dataId) {
                        WallObject wall = WorldScene.sceneRenderer.getWallObject(AsyncLoader.instanceCount * 2108245957, tileX, tileY);
                        if (wall != null) {
                            if (guard >= 512999296) return;
                            int rgb = 1136320673 * wall.hash >> 14 & 0x7fff;
                            // Wall shapes 4 and 5 use subY as is, 6 adds 4, 7 uses the opposite
                            // orientation plus 4, and 8 sets both the primary and the opposite
                            // secondary model.
                            if (4 == subX || subX == 5) {
                                if (guard >= 512999296) return;
                                wall.renderable = new TerrainModel(rgb, 4, subY, AsyncLoader.instanceCount * 2108245957, tileX, tileY, amount, false, wall.renderable);
                            } else if (subX == 6) {
                                if (guard >= 512999296) throw new IllegalStateException();
                                wall.renderable = new TerrainModel(rgb, 4, subY + 4, 2108245957 * AsyncLoader.instanceCount, tileX, tileY, amount, false, wall.renderable);
                            } else if (7 == subX) {
                                if (guard >= 512999296) throw new IllegalStateException();
                                wall.renderable = new TerrainModel(rgb, 4, 4 + (subY + 2 & 0x3), 2108245957 * AsyncLoader.instanceCount, tileX, tileY, amount, false, wall.renderable);
                            } else if (8 == subX) {
                                if (guard >= 512999296) throw new IllegalStateException();
                                wall.renderable = new TerrainModel(rgb, 4, 4 + subY, AsyncLoader.instanceCount * 2108245957, tileX, tileY, amount, false, wall.renderable);
                                wall.secondaryRenderable = new TerrainModel(rgb, 4, 4 + (subY + 2 & 0x3), 2108245957 * AsyncLoader.instanceCount, tileX, tileY, amount, false, wall.secondaryRenderable);
                            }
                        }
                    }
                    if (2 == dataId) {
                        if (guard >= 512999296) return;
                        ConfigLookup cfg = WorldScene.sceneRenderer.getConfigLookup(2108245957 * AsyncLoader.instanceCount, tileX, tileY);
                        // Shape 11 is handled as shape 10.
                        if (subX == 11) {
                            if (guard >= 512999296) throw new IllegalStateException();
                            subX = 10;
                        }
                        if (null != cfg) {
                            if (guard >= 512999296) throw new IllegalStateException();
                            cfg.parentWidget = new TerrainModel(-1368961811 * cfg.hash >> 14 & 0x7fff, subX, subY, AsyncLoader.instanceCount * 2108245957, tileX, tileY, amount, false, cfg.parentWidget);
                        }
                    }
                    if (dataId == 3) {
                        LoginLoader login = WorldScene.sceneRenderer.getLoginLoader(2108245957 * AsyncLoader.instanceCount, tileX, tileY);
                        if (login != null) {
                            if (guard >= 512999296) return;
                            login.callback = new TerrainModel(login.hash * 1276294387 >> 14 & 0x7fff, 22, subY, 2108245957 * AsyncLoader.instanceCount, tileX, tileY, amount, false, login.callback);
                        }
                    }
                }
            } else if (-950063209 * client.packetOpcode == 123) {
                if (guard >= 512999296) throw new IllegalStateException();
                int packedPos = client.inBuffer.readUByteInverse((byte) 121);
                int tileX = MenuEntryBuilder.zoneX * -1205738595 + (packedPos >> 4 & 0x7);
                int tileY = (packedPos & 0x7) + 1834665555 * SceneRenderer.zoneY;
                int amount = client.inBuffer.readShortLE2((byte) 1);
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    if (guard >= 512999296) throw new IllegalStateException();
                    NodeList list = client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY];
                    if (null != list) {
                        if (guard >= 512999296) throw new IllegalStateException();
                        MenuEntryBuilder entry = (MenuEntryBuilder) list.takeFirst();
                        while (null != entry) {
                            if (guard >= 512999296) throw new IllegalStateException();
                            // Unlinks the first entry whose sceneIndex matches the low 15 bits of
                            // the id. A list left empty is removed from the tile, so later inserts
                            // start a fresh list.
                            if (entry.sceneIndex * 1807704225 == (amount & 32767)) {
                                if (guard >= 512999296) throw new IllegalStateException();
                                entry.unlink();
                                break;
                            }
                            entry = (MenuEntryBuilder) list.cursorForward();
                        }
                        if (list.takeFirst() == null) {
                            if (guard >= 512999296) throw new IllegalStateException();
                            client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY] = null;
                        }
                        Environment.refreshTile(tileX, tileY, 207786506);
                    }
                }
            } else if (107 == client.packetOpcode * -950063209) {
                if (guard >= 512999296) throw new IllegalStateException();
                int packed = client.inBuffer.readUByteSub128(-1514251239);
                int tileX = MenuEntryBuilder.zoneX * -1205738595 + (packed >> 4 & 0x7);
                int tileY = (packed & 0x7) + SceneRenderer.zoneY * 1834665555;
                int packedType = client.inBuffer.readUByteNeg((byte) 105);
                int subX = packedType >> 2;
                int subY = packedType & 0x3;
                int dataId = client.objectGroups[subX];
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    if (guard >= 512999296) throw new IllegalStateException();
                    // Same upsert as opcode 17, but with -1 where opcode 17 passes the id read
                    // from the packet.
                    MapRegionLoader.upsertPendingEntry(2108245957 * AsyncLoader.instanceCount, tileX, tileY, dataId, -1, subX, subY, 0, -1, -1022790797);
                }
            } else if (client.packetOpcode * -950063209 == 159) {
                if (guard >= 512999296) throw new IllegalStateException();
                int packed = client.inBuffer.readUByteSimple(808564484);
                int tileX = MenuEntryBuilder.zoneX * -1205738595 + (packed >> 4 & 0x7);
                int tileY = (packed & 0x7) + 1834665555 * SceneRenderer.zoneY;
                int typeId = client.inBuffer.readUShortSmartB((byte) 1);
                int heightOffset = client.inBuffer.readUByteSimple(-660186493);
                int delay = client.inBuffer.readUShortSmartB((byte) 1);
                if (tileX >= 0 && tileY >= 0 && tileX < 104 && tileY < 104) {
                    if (guard >= 512999296) throw new IllegalStateException();
                    // Spawns a graphics object at the tile centre, at the sampled ground height
                    // minus heightOffset, starting delay cycles after client.cycle.
                    int x0 = 64 + 128 * tileX;
                    int y0 = 128 * tileY + 64;
                    SceneLoader spawn = new SceneLoader(typeId, AsyncLoader.instanceCount * 2108245957, x0, y0, GameCanvas.sampleHeight(x0, y0, 2108245957 * AsyncLoader.instanceCount, -1662454482) - heightOffset, delay, client.cycle * -1852805527);
                    client.graphicsObjects.append(spawn);
                }
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.bz(").append(')').toString());
        }
    }


    /**
     * Queues opcode 8 with a size byte of message.length() + 1 followed by the string. It does
     * nothing while CounterHolder.activeSession is null; flag only affects which of two identical
     * returns is taken.
     */
    static final void sendMessage(String message, int flag) {
        try {
            if (null == CounterHolder.activeSession) {
                if (flag >= 65280) {
                    return;
                }
                return;
            }
            client.outBuffer.writeOpcode(8, (byte) 0);
            client.outBuffer.writeByte(message.length() + 1, (byte) 17);
            client.outBuffer.writeCString(message, (byte) 9);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ah.dv(").append(')').toString());
        }
    }
}
