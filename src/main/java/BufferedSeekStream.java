/*
 * Caches a seekable source behind two byte arrays: a read window filled from the source, and a
 * pending write range held until it is flushed. Reads try the pending range, then the read window,
 * then the source directly. They then lay any pending bytes over the result, so unflushed writes
 * are seen. Writes either extend the pending range or, when larger than pendingBuffer, go straight
 * to the source and patch the read window. Offset fields are stored as products, and every use
 * reads them through a fixed multiplier, so new code must use the same multipliers as the existing
 * reads and writes of that field. The file also holds static helpers for input-event bookkeeping,
 * clearing static references and walking a definition chain.
 */
import java.io.EOFException;
import java.io.IOException;

public class BufferedSeekStream {
    /**
     * Logical offset of the next read or write. The setters only change this field; the source is
     * not sought until a refill, a direct read or a direct write finds that it differs from
     * streamPosition.
     */
    long position;
    /**
     * Read window whose first validCount bytes mirror the source starting at bufferStart. Its
     * length is the constructor's bufSize, and it decides when a read skips the window and goes
     * straight to the source.
     */
    byte[] buffer;
    /**
     * Source offset that buffer[0] corresponds to; it is set at each refill and used to turn
     * source offsets into window indexes.
     */
    long bufferStart;
    /**
     * Source offset where pendingBuffer[0] belongs. A read value of -1 means no range is pending,
     * and every read, write and flush path tests that first.
     */
    long markPosition;
    /**
     * Holds written bytes that have not yet been sent to the source. Its length caps one pending
     * range and is the threshold above which a write goes straight to the source.
     */
    byte[] pendingBuffer;
    public static final int ENTRY_TAG = 171;
    /**
     * Count of bytes in pendingBuffer that belong to the range. It grows to the furthest byte
     * written past markPosition, so a write that rewinds inside the range does not shrink it.
     */
    int pendingLength;
    /**
     * Underlying seekable store; this class calls only seekPosition, read, write, close and
     * lengthOf on it.
     */
    ActionSender source;
    /**
     * Largest source offset reached by any write to the source. It starts at the source length
     * given by lengthOf and is raised only after a flush or a direct write ends beyond it.
     */
    long highWaterMark;
    /**
     * Logical length reported by the length getters. It starts equal to highWaterMark and grows as
     * soon as a write ends past it, even while those bytes are still pending.
     */
    long length;
    /**
     * Offset the source is believed to be at, so that a seek is skipped when it already matches.
     * Every read from or write to the source advances it by the byte count.
     */
    long streamPosition;
    static final int LEVEL_LIMIT = 16;
    static CacheModel[] sharedPool;
    static final int BUFFER_CAPACITY = 1024;
    public static final int FOOTER_SIZE = 33;
    /**
     * Number of valid bytes in buffer. It can be below buffer.length when the source ended during
     * a refill, and every copy out of the window is capped by it.
     */
    int validCount;
    public static final int TAG_CODE = 217;
    public static final int TAG_CODE_ALT = 119;

    /**
     * Refills the read window at the current position. It seeks the source only if streamPosition
     * differs, sets bufferStart, then reads until the array is full or the source returns -1.
     * validCount is zeroed first, so a failed seek leaves an empty window rather than stale bytes
     * counted as valid.
     */
    void fill() throws IOException {
        validCount = 0;
        if (streamPosition * 656973392277486085L != 3511740944740934829L * position) {
            source.seekPosition(3511740944740934829L * position);
            streamPosition = 803164620356089993L * position;
        }
        bufferStart = -3179504496427250139L * position;
        // A short read is normal: the loop continues at validCount until the array is full, and a
        // -1 stops it with a partial window.
        while (2113252781 * validCount < buffer.length) {
            int i = source.read(buffer, validCount * 2113252781, buffer.length - 2113252781 * validCount, -1117725817);
            if (-1 == i) {
                break;
            }
            streamPosition += 7470991138325955277L * i;
            validCount += i * -1964622299;
        }
    }

    /**
     * Sends any pending bytes to the source before closing it; closing first would leave them
     * unwritten. A RuntimeException is rethrown as the value returned by
     * ResourceIndex.wrapException with a tag string.
     */
    public void flushAndSync(int i) throws IOException {
        try {
            flushPending(848073373);
            source.close((byte) 52);
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.x(").append(')').toString());
        }
    }

    /**
     * Moves the logical position without touching the source. A negative offset throws an
     * IOException whose message is empty. A position past the end is accepted: a later write
     * extends length, and a later read there throws EOFException unless pending bytes cover it.
     */
    public void setPosition(long j) throws IOException {
        try {
            if (j < 0L) {
                throw new IOException("");
            }
            position = 3891411656959893285L * j;
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.p(").append(')').toString());
        }
    }

    /**
     * Returns the logical length, which already counts bytes still held in pendingBuffer.
     */
    public long getLength(byte b) {
        try {
            return length * 3187335471965177815L;
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.k(").append(')').toString());
        }
    }

    /**
     * Reads the whole array through readInternal starting at offset 0, so it throws EOFException
     * unless buf.length bytes exist from the current position.
     */
    public void read(byte[] buf, byte b) throws IOException {
        try {
            readInternal(buf, 0, buf.length, -1353486328);
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.a(").append(')').toString());
        }
    }

    /**
     * Writes the pending range to the source at markPosition, then keeps the read window
     * consistent by copying in the part of the range that overlaps [bufferStart, bufferStart +
     * validCount). After that it empties the range. It does nothing when no range is pending.
     */
    void commitWrite() throws IOException {
        if (markPosition * -1881584327386066513L != -1L) {
            // Seeks only when the source is not already at markPosition, for example after reads
            // moved it elsewhere.
            if (streamPosition * 656973392277486085L != markPosition * -1881584327386066513L) {
                source.seekPosition(markPosition * -1881584327386066513L);
                streamPosition = markPosition * 6937877395510986531L;
            }

            source.write(pendingBuffer, 0, -1438436731 * pendingLength, (byte) -4);
            streamPosition += pendingLength * -4230197070876574079L;
            // highWaterMark only moves forward; rewriting bytes below it leaves it unchanged.
            if (streamPosition * 656973392277486085L > this.highWaterMark * 7370512722816326457L) {
                this.highWaterMark = 1023273732042996013L * streamPosition;
            }

            long copyStart = -1L;
            long copyEnd = -1L;
            // Start of the overlap: markPosition if it lies inside the window, otherwise
            // bufferStart if that lies inside the pending range. -1 means the two ranges do not
            // meet.
            if (markPosition * -1881584327386066513L >= 59188732327928297L * bufferStart && -1881584327386066513L * markPosition < 2113252781 * validCount + 59188732327928297L * bufferStart) {
                copyStart = -1881584327386066513L * markPosition;
            } else if (59188732327928297L * bufferStart >= markPosition * -1881584327386066513L && 59188732327928297L * bufferStart < markPosition * -1881584327386066513L + -1438436731 * pendingLength) {
                copyStart = 59188732327928297L * bufferStart;
            }

            // End of the overlap, chosen the same way from the two range ends. Example: window
            // [0,1024) and pending [1000,1100) give start 1000 and end 1024, so 24 bytes are
            // copied from pendingBuffer[0] to buffer[1000].
            if (-1438436731 * pendingLength + markPosition * -1881584327386066513L > bufferStart * 59188732327928297L && pendingLength * -1438436731 + -1881584327386066513L * markPosition <= 59188732327928297L * bufferStart + validCount * 2113252781) {
                copyEnd = -1438436731 * pendingLength + markPosition * -1881584327386066513L;
            } else if (59188732327928297L * bufferStart + validCount * 2113252781 > markPosition * -1881584327386066513L && 2113252781 * validCount + bufferStart * 59188732327928297L <= -1438436731 * pendingLength + markPosition * -1881584327386066513L) {
                copyEnd = validCount * 2113252781 + bufferStart * 59188732327928297L;
            }

            if (copyStart > -1L && copyEnd > copyStart) {
                System.arraycopy(pendingBuffer, (int) (copyStart - -1881584327386066513L * markPosition), buffer, (int) (copyStart - 59188732327928297L * bufferStart), (int) (copyEnd - copyStart));
            }

            // Stores the same value the constructor uses for an empty range, so later tests see no
            // pending data.
            markPosition = -193517477801616719L;
            pendingLength = 0;
        }
    }

    /**
     * Reads exactly bufLen bytes into buf at bufOff or throws EOFException. It tries the pending
     * range alone if that covers the whole request, then the read window, then a direct source
     * read or one refill. Finally it lays the pending range over the result, because pending bytes
     * are newer than the source.
     */
    public void readFully(byte[] buf, int bufOff, int bufLen) throws IOException {
        try {
            // Only the upper bound is checked; the exception's value is the number of bytes by
            // which the request overruns the array.
            if (bufLen + bufOff > buf.length) {
                throw new ArrayIndexOutOfBoundsException(bufLen + bufOff - buf.length);
            }

            // Fast path: the request lies entirely within [markPosition, markPosition +
            // pendingLength], so the source and the window are not touched.
            if (-1L != markPosition * -1881584327386066513L && 3511740944740934829L * position >= -1881584327386066513L * markPosition && 3511740944740934829L * position + bufLen <= pendingLength * -1438436731 + -1881584327386066513L * markPosition) {
                System.arraycopy(this.pendingBuffer, (int) (3511740944740934829L * position - -1881584327386066513L * markPosition), buf, bufOff, bufLen);
                position += 3891411656959893285L * bufLen;
                return;
            } else {
                // startPos, origOff and origLen keep the request as given. The overlay step below
                // places pending bytes relative to the request's start after position and bufOff
                // have moved.
                long startPos = position * 3511740944740934829L;
                int origOff = bufOff;
                int origLen = bufLen;
                // Copies what the window already holds from position onward. Example: window
                // [0,1024), position 1000 and bufLen 50 give copyLen 24, leaving 26 bytes to
                // fetch.
                if (3511740944740934829L * position >= bufferStart * 59188732327928297L && position * 3511740944740934829L < bufferStart * 59188732327928297L + validCount * 2113252781) {
                    int copyLen = (int) (validCount * 2113252781 - (position * 3511740944740934829L - 59188732327928297L * bufferStart));
                    if (copyLen > bufLen) {
                        copyLen = bufLen;
                    }

                    System.arraycopy(buffer, (int) (position * 3511740944740934829L - bufferStart * 59188732327928297L), buf, bufOff, copyLen);
                    position += 3891411656959893285L * copyLen;
                    bufOff += copyLen;
                    bufLen -= copyLen;
                }

                // A remainder larger than the whole window is read straight into buf, which avoids
                // a copy and leaves the window as it was. The seek here is unconditional.
                if (bufLen > buffer.length) {
                    source.seekPosition(3511740944740934829L * position);
                    streamPosition = position * 803164620356089993L;

                    int bytesRead;
                    // A -1 stops the loop with bufLen still positive, so the EOFException at the
                    // end follows unless pending bytes cover the rest.
                    for (; bufLen > 0; bufLen -= bytesRead) {
                        bytesRead = source.read(buf, bufOff, bufLen, 1888507162);
                        if (-1 == bytesRead) {
                            break;
                        }

                        streamPosition += 7470991138325955277L * bytesRead;
                        position += bytesRead * 3891411656959893285L;
                        bufOff += bytesRead;
                    }
                } else if (bufLen > 0) {
                    fillBuffer(-1154273217);

                    int copyLen = bufLen;
                    if (copyLen > validCount * 2113252781) {
                        copyLen = validCount * 2113252781;
                    }

                    System.arraycopy(buffer, 0, buf, bufOff, copyLen);
                    bufOff += copyLen;
                    bufLen -= copyLen;
                    position += 3891411656959893285L * copyLen;
                }

                // Pending bytes can lie beyond what the source returned, so the gap between the
                // bytes read and markPosition is zero-filled to keep the result contiguous.
                if (-1881584327386066513L * markPosition != -1L) {
                    if (markPosition * -1881584327386066513L > position * 3511740944740934829L && bufLen > 0) {
                        // Example: position 900, markPosition 950 and bufLen 100 write 50 zeros
                        // and bring position to 950, where the pending bytes begin.
                        int zeroEnd = bufOff + (int) (-1881584327386066513L * markPosition - position * 3511740944740934829L);
                        if (zeroEnd > bufLen + bufOff) {
                            zeroEnd = bufOff + bufLen;
                        }

                        while (bufOff < zeroEnd) {
                            buf[bufOff++] = 0;
                            --bufLen;
                            position += 3891411656959893285L;
                        }
                    }

                    // Overlap of the original request [startPos, startPos + origLen) with the
                    // pending range, found as in commitWrite. Example: pending [100,150) and
                    // request [120,170) give start 120 and end 150, so 30 bytes go from
                    // pendingBuffer[20] to buf[origOff].
                    long pendingCopyStart = -1L;
                    long pendingCopyEnd = -1L;
                    if (-1881584327386066513L * markPosition >= startPos && -1881584327386066513L * markPosition < origLen + startPos) {
                        pendingCopyStart = markPosition * -1881584327386066513L;
                    } else if (startPos >= markPosition * -1881584327386066513L && startPos < pendingLength * -1438436731 + -1881584327386066513L * markPosition) {
                        pendingCopyStart = startPos;
                    }

                    if (markPosition * -1881584327386066513L + pendingLength * -1438436731 > startPos && -1881584327386066513L * markPosition + -1438436731 * pendingLength <= origLen + startPos) {
                        pendingCopyEnd = markPosition * -1881584327386066513L + -1438436731 * pendingLength;
                    } else if (origLen + startPos > markPosition * -1881584327386066513L && origLen + startPos <= -1881584327386066513L * markPosition + -1438436731 * pendingLength) {
                        pendingCopyEnd = origLen + startPos;
                    }

                    if (pendingCopyStart > -1L && pendingCopyEnd > pendingCopyStart) {
                        System.arraycopy(this.pendingBuffer, (int) (pendingCopyStart - markPosition * -1881584327386066513L), buf, (int) (pendingCopyStart - startPos) + origOff, (int) (pendingCopyEnd - pendingCopyStart));
                        // Pending bytes that reach past what the source supplied count as read:
                        // bufLen drops by the extra and position jumps to the overlap end. In the
                        // example, a source that stopped at 130 leaves bufLen 40, which drops by
                        // 20, and position becomes 150.
                        if (pendingCopyEnd > position * 3511740944740934829L) {
                            bufLen = (int) (bufLen - (pendingCopyEnd - position * 3511740944740934829L));
                            position = 3891411656959893285L * pendingCopyEnd;
                        }
                    }
                }
            }
        } catch (IOException exc) {
            // After a failed source call the source's real offset is unknown, so streamPosition is
            // overwritten with a fixed value before rethrowing.
            streamPosition = -7470991138325955277L;
            throw exc;
        }

        // Bytes still missing here mean that the source and the pending range together ended
        // before the request did.
        if (bufLen > 0) {
            throw new EOFException();
        }
    }

    /**
     * Same steps as writeData, with extra tests on b. With b of 16 or more, each path either
     * throws IllegalStateException or returns before copying, so the data is written only when b
     * is below 16. A flush can still happen first when position lies before markPosition.
     */
    public void write(byte[] buf, int bufOff, int bufLen, byte b) throws IOException {
        try {
            {
                try {
                    // The logical length grows as soon as a write ends past it, before any byte
                    // reaches the source.
                    if (bufLen + 3511740944740934829L * position > length * 3187335471965177815L) {
                        if (b >= 16) {
                            throw new IllegalStateException();
                        }

                        length = -8924794644615111705L * (bufLen + position * 3511740944740934829L);
                    }

                    // The pending range is kept only if position lies within [markPosition,
                    // markPosition + pendingLength]; otherwise it is flushed. Writing exactly at
                    // the range end appends to the range.
                    if (markPosition * -1881584327386066513L != -1L) {
                        if (3511740944740934829L * position >= markPosition * -1881584327386066513L) {
                            if (b >= 16) {
                            	return;
                            }

                            if (position * 3511740944740934829L > pendingLength * -1438436731 + markPosition * -1881584327386066513L) {
                                if (b >= 16) {
                                	return;
                                }

                                flushPending(848073373);
                            }
                        } else {
                            flushPending(848073373);
                        }
                    }

                    if (markPosition * -1881584327386066513L != -1L) {
                        if (b >= 16) {
                            throw new IllegalStateException();
                        }

                        // If the write would run past the end of pendingBuffer, the part that fits
                        // is copied in, the range is marked full and flushed, and the rest
                        // continues as a fresh write at the new position.
                        if (bufLen + 3511740944740934829L * position > pendingBuffer.length + markPosition * -1881584327386066513L) {
                            int pendingRemaining = (int) (pendingBuffer.length - (3511740944740934829L * position - markPosition * -1881584327386066513L));
                            System.arraycopy(buf, bufOff, pendingBuffer, (int) (3511740944740934829L * position - markPosition * -1881584327386066513L), pendingRemaining);
                            position += pendingRemaining * 3891411656959893285L;
                            bufOff += pendingRemaining;
                            bufLen -= pendingRemaining;
                            pendingLength = pendingBuffer.length * 833025613;
                            flushPending(848073373);
                        }
                    }

                    // Data larger than pendingBuffer is written straight to the source rather than
                    // staged.
                    if (bufLen > pendingBuffer.length) {
                        if (b >= 16) {
                            throw new IllegalStateException();
                        }

                        // Seeks only when the tracked source offset differs from position.
                        if (streamPosition * 656973392277486085L != 3511740944740934829L * position) {
                            if (b >= 16) {
                                throw new IllegalStateException();
                            }

                            source.seekPosition(position * 3511740944740934829L);
                            streamPosition = position * 803164620356089993L;
                        }

                        source.write(buf, bufOff, bufLen, (byte) -46);
                        streamPosition += bufLen * 7470991138325955277L;
                        if (656973392277486085L * streamPosition > this.highWaterMark * 7370512722816326457L) {
                            this.highWaterMark = streamPosition * 1023273732042996013L;
                        }

                        // The read window may hold old copies of the bytes just written. The
                        // overlap of [position, position + bufLen) with the window is found as in
                        // the flush methods and overwritten, so later reads see the new data.
                        long bufferCopyStart = -1L;
                        long bufferCopyEnd = -1L;
                        if (position * 3511740944740934829L >= bufferStart * 59188732327928297L) {
                            if (b >= 16) {
                                throw new IllegalStateException();
                            }

                            if (position * 3511740944740934829L < validCount * 2113252781 + bufferStart * 59188732327928297L) {
                                if (b >= 16) {
                                	return;
                                }

                                bufferCopyStart = position * 3511740944740934829L;
                            }
                        }

                        if (bufferStart * 59188732327928297L >= 3511740944740934829L * position) {
                            if (b >= 16) {
                                throw new IllegalStateException();
                            }

                            if (bufferStart * 59188732327928297L < position * 3511740944740934829L + bufLen) {
                                if (b >= 16) {
                                    throw new IllegalStateException();
                                }

                                bufferCopyStart = bufferStart * 59188732327928297L;
                            }
                        }

                        if (bufLen + 3511740944740934829L * position > bufferStart * 59188732327928297L) {
                            if (b >= 16) {
                                throw new IllegalStateException();
                            }

                            if (position * 3511740944740934829L + bufLen <= bufferStart * 59188732327928297L + validCount * 2113252781) {
                                if (b >= 16) {
                                    throw new IllegalStateException();
                                }

                                bufferCopyEnd = bufLen + position * 3511740944740934829L;
                            }
                        }

                        if (2113252781 * validCount + bufferStart * 59188732327928297L > 3511740944740934829L * position) {
                            if (b >= 16) {
                                throw new IllegalStateException();
                            }

                            if (59188732327928297L * bufferStart + validCount * 2113252781 <= bufLen + position * 3511740944740934829L) {
                                bufferCopyEnd = 59188732327928297L * bufferStart + 2113252781 * validCount;
                            }
                        }

                        if (bufferCopyStart > -1L) {
                            if (b >= 16) {
                                throw new IllegalStateException();
                            }

                            if (bufferCopyEnd > bufferCopyStart) {
                                if (b >= 16) {
                                    throw new IllegalStateException();
                                }

                                System.arraycopy(buf, (int) (bufOff + bufferCopyStart - position * 3511740944740934829L), buffer, (int) (bufferCopyStart - bufferStart * 59188732327928297L), (int) (bufferCopyEnd - bufferCopyStart));
                            }
                        }

                        // position advances by the full write, even though only the overlapping
                        // part went into the window.
                        position += 3891411656959893285L * bufLen;
                    } else {
                        // An empty write returns here without opening a pending range.
                        if (bufLen <= 0) {
                        	return;
                        }

                        if (b >= 16) {
                        	return;
                        }

                        // With no range pending, a new range starts at the current position.
                        if (markPosition * -1881584327386066513L == -1L) {
                            markPosition = position * 1221920605841969763L;
                        }

                        // Bytes land at their offset from markPosition, so a rewrite inside the
                        // range overwrites earlier pending bytes in place.
                        System.arraycopy(buf, bufOff, pendingBuffer, (int) (position * 3511740944740934829L - -1881584327386066513L * markPosition), bufLen);
                        position += 3891411656959893285L * bufLen;
                        // pendingLength only grows, to the furthest byte written past
                        // markPosition.
                        if (position * 3511740944740934829L - markPosition * -1881584327386066513L > pendingLength * -1438436731) {
                            if (b >= 16) {
                                throw new IllegalStateException();
                            }

                            pendingLength = (int) (3511740944740934829L * position - markPosition * -1881584327386066513L) * 833025613;
                        }

                    }
                } catch (IOException exc) {
                    streamPosition = -7470991138325955277L;
                    throw exc;
                }
            }

        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.v(").append(')').toString());
        }
    }

    /**
     * Shared flush used by the setters, the writes and the close paths. It acts only when i is
     * 848073373, which every call in this file passes, and only when a range is pending. It writes
     * the range at markPosition, raises highWaterMark, copies the overlapping bytes into the read
     * window and then empties the range. Emptying the range before the copy would lose the offsets
     * the copy needs.
     */
    void flushPending(int i) throws IOException {
        try {
            if (markPosition * -1881584327386066513L != -1L) {
                if (i == 848073373) {
                    if (streamPosition * 656973392277486085L != markPosition * -1881584327386066513L) {
                        source.seekPosition(markPosition * -1881584327386066513L);
                        streamPosition = markPosition * 6937877395510986531L;
                    }

                    source.write(pendingBuffer, 0, -1438436731 * pendingLength, (byte) -36);
                    streamPosition += pendingLength * -4230197070876574079L;
                    if (streamPosition * 656973392277486085L > this.highWaterMark * 7370512722816326457L) {
                        if (i != 848073373) {
                            throw new IllegalStateException();
                        }

                        this.highWaterMark = 1023273732042996013L * streamPosition;
                    }

                    // Overlap bounds are chosen as in commitWrite. When both candidate tests for
                    // one bound pass, they give the same value, because that happens only when the
                    // two starts, or the two ends, are equal.
                    long bufCopyStart = -1L;
                    long bufCopyEnd = -1L;
                    if (markPosition * -1881584327386066513L >= 59188732327928297L * bufferStart) {
                        if (i != 848073373) {
                            return;
                        }

                        if (-1881584327386066513L * markPosition < 2113252781 * validCount + 59188732327928297L * bufferStart) {
                            if (i != 848073373) {
                                throw new IllegalStateException();
                            }

                            bufCopyStart = -1881584327386066513L * markPosition;
                        }
                    }

                    if (59188732327928297L * bufferStart >= markPosition * -1881584327386066513L) {
                        if (i != 848073373) {
                            throw new IllegalStateException();
                        }

                        if (59188732327928297L * bufferStart < markPosition * -1881584327386066513L + -1438436731 * pendingLength) {
                            if (i != 848073373) {
                                throw new IllegalStateException();
                            }

                            bufCopyStart = 59188732327928297L * bufferStart;
                        }
                    }

                    if (-1438436731 * pendingLength + markPosition * -1881584327386066513L > bufferStart * 59188732327928297L) {
                        if (i != 848073373) {
                            throw new IllegalStateException();
                        }

                        if (pendingLength * -1438436731 + -1881584327386066513L * markPosition <= 59188732327928297L * bufferStart + validCount * 2113252781) {
                            if (i != 848073373) {
                                throw new IllegalStateException();
                            }

                            bufCopyEnd = -1438436731 * pendingLength + markPosition * -1881584327386066513L;
                        }
                    }

                    if (59188732327928297L * bufferStart + validCount * 2113252781 > markPosition * -1881584327386066513L) {
                        if (i != 848073373) {
                            throw new IllegalStateException();
                        }

                        if (2113252781 * validCount + bufferStart * 59188732327928297L <= -1438436731 * pendingLength + markPosition * -1881584327386066513L) {
                            bufCopyEnd = validCount * 2113252781 + bufferStart * 59188732327928297L;
                        }
                    }

                    if (bufCopyStart > -1L) {
                        if (i != 848073373) {
                            throw new IllegalStateException();
                        }

                        if (bufCopyEnd > bufCopyStart) {
                            if (i != 848073373) {
                                return;
                            }

                            System.arraycopy(pendingBuffer, (int) (bufCopyStart - markPosition * -1881584327386066513L), buffer, (int) (bufCopyStart - 59188732327928297L * bufferStart), (int) (bufCopyEnd - bufCopyStart));
                        }
                    }

                    markPosition = -193517477801616719L;
                    pendingLength = 0;
                }
            }
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.w(").append(')').toString());
        }
    }

    // Drains the queued events: a negative entry clears its flag, any other sets it and records newly set codes.
    public static void resetBookkeeping(int i) {
        try {
            // All InputEvents state is read and changed while holding InputEvents.lock, so other
            // code holding that lock sees the state either before or after the drain.
            synchronized (InputEvents.lock) {
                InputEvents.cycleCounter -= 724223363;
                InputEvents.previousMark = 322317057 * InputEvents.lastMark;
                // pressedCount restarts at zero so that pressedCodes lists only the codes newly
                // set in this drain.
                InputEvents.pressedCount = 0;
                // A negative write index clears all 112 held flags and resets the write index from
                // the read index instead of draining entries.
                if (InputEvents.queueWriteIndex * 1872745283 < 0) {
                    for (int idx = 0; idx < 112; ++idx) {
                        if (i != 847355914) {
                            throw new IllegalStateException();
                        }

                        InputEvents.heldFlags[idx] = false;
                    }

                    InputEvents.queueWriteIndex = 583562613 * InputEvents.queueReadIndex;
                } else {
                    // Drains entries until the two indexes meet. i must be 847355914, or the first
                    // pass throws IllegalStateException.
                    while (1872745283 * InputEvents.queueWriteIndex != InputEvents.queueReadIndex * 32582815) {
                        if (i != 847355914) {
                            throw new IllegalStateException();
                        }

                        int markerID = InputEvents.eventQueue[InputEvents.queueReadIndex * 32582815];
                        // The read index wraps with & 127, so the queue has 128 slots; from 127 it
                        // moves to 0.
                        InputEvents.queueReadIndex = (InputEvents.queueReadIndex * 32582815 + 1 & 127) * 438890335;
                        // A negative entry gives its code by bitwise complement, so -5 clears flag
                        // 4.
                        if (markerID < 0) {
                            InputEvents.heldFlags[~markerID] = false;
                        } else {
                            // A code that is not already held is recorded, up to
                            // pressedCodes.length - 1 entries. Repeats of a code that is still
                            // held are not recorded again.
                            if (!InputEvents.heldFlags[markerID]) {
                                if (i != 847355914) {
                                    throw new IllegalStateException();
                                }

                                if (InputEvents.pressedCount * 1611049929 < InputEvents.pressedCodes.length - 1) {
                                    InputEvents.pressedCodes[(InputEvents.pressedCount += 337469049) * 1611049929 - 1] = markerID;
                                }
                            }

                            InputEvents.heldFlags[markerID] = true;
                        }
                    }
                }

                InputEvents.lastMark = 488421029 * InputEvents.currentMark;
            }
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.k(").append(')').toString());
        }
    }
    
    /**
     * Same as setPosition, but a RuntimeException is not passed through
     * ResourceIndex.wrapException.
     */
    public void seekTo(long j) throws IOException {
    	
        if (j < 0L) {
            throw new IOException("");
        }

        position = 3891411656959893285L * j;
    }
    
    /**
     * Same effect as seekTo: it sets the position only, and a negative offset throws IOException.
     */
    public void skipTo(long j) throws IOException {

        if (j < 0L) {
            throw new IOException("");
        }

        position = 3891411656959893285L * j;
    }
    
    /**
     * Same order as flushAndSync, pending bytes first and then close, without wrapping a
     * RuntimeException.
     */
    public void flushStream() throws IOException {

        flushPending(848073373);
        source.close((byte) -88);
    }
    
    /**
     * Same value as getLength, including unflushed writes.
     */
    public long getTotalLength() {

        return length * 3187335471965177815L;
    }
    
    /**
     * Refill used by the read methods, with the same steps as fill. It throws
     * IllegalStateException when i is -482797615 or above and a seek or read is needed; all calls
     * in this file pass lower values.
     */
    void fillBuffer(int i) throws IOException {
        try {
            validCount = 0;
            if (streamPosition * 656973392277486085L != 3511740944740934829L * position) {
                if (i >= -482797615) {
                    throw new IllegalStateException();
                }

                source.seekPosition(3511740944740934829L * position);
                streamPosition = 803164620356089993L * position;
            }

            bufferStart = -3179504496427250139L * position;

            // validCount can end below buffer.length at the end of the source, and callers cap
            // their copies with it.
            while (2113252781 * validCount < buffer.length) {
                if (i >= -482797615) {
                    throw new IllegalStateException();
                }

                int bytesRead = source.read(buffer, validCount * 2113252781, buffer.length - 2113252781 * validCount, -888557042);
                if (-1 != bytesRead) {
                    streamPosition += 7470991138325955277L * bytesRead;
                    validCount += bytesRead * -1964622299;
                } else {
                    break;
                }
            }
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.j(").append(')').toString());
        }
    }
    
    /**
     * Same algorithm and results as readFully, including EOFException when fewer than bufLen bytes
     * exist. Only the extra int arguments passed to source.read and fillBuffer differ.
     */
    public void readAvailable(byte[] buf, int bufOff, int bufLen) throws IOException {

        try {
            if (bufLen + bufOff > buf.length) {
                throw new ArrayIndexOutOfBoundsException(bufLen + bufOff - buf.length);
            }

            // Served from the pending range alone when the whole request fits inside it.
            if (-1L != markPosition * -1881584327386066513L && 3511740944740934829L * position >= -1881584327386066513L * markPosition
                    && 3511740944740934829L * position + bufLen <= pendingLength * -1438436731 + -1881584327386066513L * markPosition) {
                System.arraycopy(this.pendingBuffer, (int) (3511740944740934829L * position - -1881584327386066513L * markPosition), buf, bufOff, bufLen);
                position += 3891411656959893285L * bufLen;
                return;
            } else {
                long startPos = position * 3511740944740934829L;
                int origOff = bufOff;
                int origLen = bufLen;

                if (3511740944740934829L * position >= bufferStart * 59188732327928297L && position * 3511740944740934829L < bufferStart * 59188732327928297L + validCount * 2113252781) {
                    int copyLen = (int) (validCount * 2113252781 - (position * 3511740944740934829L - 59188732327928297L * bufferStart));
                    if (copyLen > bufLen) {
                        copyLen = bufLen;
                    }

                    System.arraycopy(buffer, (int) (position * 3511740944740934829L - bufferStart * 59188732327928297L), buf, bufOff, copyLen);
                    position += 3891411656959893285L * copyLen;
                    bufOff += copyLen;
                    bufLen -= copyLen;
                }

                // Remainders larger than the window bypass it and are read straight from the
                // source.
                if (bufLen > buffer.length) {
                    source.seekPosition(3511740944740934829L * position);
                    streamPosition = position * 803164620356089993L;

                    int bytesRead;
                    for (; bufLen > 0; bufLen -= bytesRead) {
                        bytesRead = source.read(buf, bufOff, bufLen, 825399996);
                        if (-1 == bytesRead) {
                            break;
                        }

                        streamPosition += 7470991138325955277L * bytesRead;
                        position += bytesRead * 3891411656959893285L;
                        bufOff += bytesRead;
                    }
                } else if (bufLen > 0) {
                    fillBuffer(-1117329784);

                    int copyLen = bufLen;
                    if (copyLen > validCount * 2113252781) {
                        copyLen = validCount * 2113252781;
                    }

                    System.arraycopy(buffer, 0, buf, bufOff, copyLen);
                    bufOff += copyLen;
                    bufLen -= copyLen;
                    position += 3891411656959893285L * copyLen;
                }

                // Zero-fills any gap before markPosition, then overlays the pending bytes, exactly
                // as in readFully.
                if (-1881584327386066513L * markPosition != -1L) {
                    if (markPosition * -1881584327386066513L > position * 3511740944740934829L && bufLen > 0) {
                        int zeroEnd = bufOff + (int) (-1881584327386066513L * markPosition - position * 3511740944740934829L);
                        if (zeroEnd > bufLen + bufOff) {
                            zeroEnd = bufOff + bufLen;
                        }

                        while (bufOff < zeroEnd) {
                            buf[bufOff++] = 0;
                            --bufLen;
                            position += 3891411656959893285L;
                        }
                    }

                    long pendingCopyStart = -1L;
                    long pendingCopyEnd = -1L;
                    if (-1881584327386066513L * markPosition >= startPos && -1881584327386066513L * markPosition < origLen + startPos) {
                        pendingCopyStart = markPosition * -1881584327386066513L;
                    } else if (startPos >= markPosition * -1881584327386066513L && startPos < pendingLength * -1438436731 + -1881584327386066513L * markPosition) {
                        pendingCopyStart = startPos;
                    }

                    if (markPosition * -1881584327386066513L + pendingLength * -1438436731 > startPos && -1881584327386066513L * markPosition + -1438436731 * pendingLength <= origLen + startPos) {
                        pendingCopyEnd = markPosition * -1881584327386066513L + -1438436731 * pendingLength;
                    } else if (origLen + startPos > markPosition * -1881584327386066513L && origLen + startPos <= -1881584327386066513L * markPosition + -1438436731 * pendingLength) {
                        pendingCopyEnd = origLen + startPos;
                    }

                    if (pendingCopyStart > -1L && pendingCopyEnd > pendingCopyStart) {
                        System.arraycopy(this.pendingBuffer, (int) (pendingCopyStart - markPosition * -1881584327386066513L), buf, (int) (pendingCopyStart - startPos) + origOff, (int) (pendingCopyEnd - pendingCopyStart));
                        if (pendingCopyEnd > position * 3511740944740934829L) {
                            bufLen = (int) (bufLen - (pendingCopyEnd - position * 3511740944740934829L));
                            position = 3891411656959893285L * pendingCopyEnd;
                        }
                    }
                }
            }
        } catch (IOException exc) {
            streamPosition = -7470991138325955277L;
            throw exc;
        }

        if (bufLen > 0) {
            throw new EOFException();
        }
    }
    
    /**
     * Same read algorithm as readFully, with the range tests split into nested ifs. With i equal
     * to 2139429493, most branches throw IllegalStateException and some return early; read passes
     * a different value. An overrunning request's ArrayIndexOutOfBoundsException is wrapped
     * through ResourceIndex.wrapException, while EOFException and other IOExceptions pass through.
     */
    public void readInternal(byte[] buf, int bufOff, int bufLen, int i) throws IOException {

        try {
            try {
                if (bufLen + bufOff > buf.length) {
                    if (i == 2139429493) {
                        throw new IllegalStateException();
                    }

                    throw new ArrayIndexOutOfBoundsException(bufLen + bufOff - buf.length);
                }

                if (-1L != markPosition * -1881584327386066513L) {
                    if (i == 2139429493) {
                        throw new IllegalStateException();
                    }

                    if (3511740944740934829L * position >= -1881584327386066513L * markPosition) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        if (3511740944740934829L * position + bufLen <= pendingLength * -1438436731 + -1881584327386066513L * markPosition) {
                            if (i == 2139429493) {
                                throw new IllegalStateException();
                            }

                            System.arraycopy(this.pendingBuffer, (int) (3511740944740934829L * position - -1881584327386066513L * markPosition), buf, bufOff, bufLen);
                            position += 3891411656959893285L * bufLen;
                            return;
                        }
                    }
                }

                long startPos = position * 3511740944740934829L;
                int origOff = bufOff;
                int origLen = bufLen;

                if (3511740944740934829L * position >= bufferStart * 59188732327928297L) {
                    if (i == 2139429493) {
                        throw new IllegalStateException();
                    }

                    if (position * 3511740944740934829L < bufferStart * 59188732327928297L + validCount * 2113252781) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        int copyLen = (int) (validCount * 2113252781 - (position * 3511740944740934829L - 59188732327928297L * bufferStart));
                        if (copyLen > bufLen) {
                            copyLen = bufLen;
                        }

                        System.arraycopy(buffer, (int) (position * 3511740944740934829L - bufferStart * 59188732327928297L), buf, bufOff, copyLen);
                        position += 3891411656959893285L * copyLen;
                        bufOff += copyLen;
                        bufLen -= copyLen;
                    }
                }

                // Remainder larger than the window: unconditional seek, then repeated source reads
                // directly into buf.
                if (bufLen > buffer.length) {
                    if (i == 2139429493) {
                        throw new IllegalStateException();
                    }

                    source.seekPosition(3511740944740934829L * position);
                    streamPosition = position * 803164620356089993L;

                    int bytesRead;
                    for (; bufLen > 0; bufLen -= bytesRead) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        bytesRead = source.read(buf, bufOff, bufLen, -625688744);
                        if (-1 == bytesRead) {
                            if (i == 2139429493) {
                                throw new IllegalStateException();
                            }

                            break;
                        }

                        streamPosition += 7470991138325955277L * bytesRead;
                        position += bytesRead * 3891411656959893285L;
                        bufOff += bytesRead;
                    }
                } else if (bufLen > 0) {
                    if (i == 2139429493) {
                        throw new IllegalStateException();
                    }

                    fillBuffer(-2079449672);

                    int copyLen = bufLen;
                    if (copyLen > validCount * 2113252781) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        copyLen = validCount * 2113252781;
                    }

                    System.arraycopy(buffer, 0, buf, bufOff, copyLen);
                    bufOff += copyLen;
                    bufLen -= copyLen;
                    position += 3891411656959893285L * copyLen;
                }

                if (-1881584327386066513L * markPosition != -1L) {
                    if (i == 2139429493) {
                        throw new IllegalStateException();
                    }

                    if (markPosition * -1881584327386066513L > position * 3511740944740934829L) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        if (bufLen > 0) {
                            int zeroEnd = bufOff + (int) (-1881584327386066513L * markPosition - position * 3511740944740934829L);
                            if (zeroEnd > bufLen + bufOff) {
                                if (i == 2139429493) {
                                    throw new IllegalStateException();
                                }

                                zeroEnd = bufOff + bufLen;
                            }

                            while (bufOff < zeroEnd) {
                                buf[bufOff++] = 0;
                                --bufLen;
                                position += 3891411656959893285L;
                            }
                        }
                    }

                    long pendingCopyStart = -1L;
                    long pendingCopyEnd = -1L;
                    // When the pending range starts inside the request, its start is taken. The
                    // next test replaces it only when both starts are equal, so the result is the
                    // same.
                    if (-1881584327386066513L * markPosition >= startPos) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        if (-1881584327386066513L * markPosition < origLen + startPos) {
                            pendingCopyStart = markPosition * -1881584327386066513L;
                        }
                    }

                    if (startPos >= markPosition * -1881584327386066513L) {
                        if (i == 2139429493) {
                            return;
                        }

                        if (startPos < pendingLength * -1438436731 + -1881584327386066513L * markPosition) {
                            if (i == 2139429493) {
                                throw new IllegalStateException();
                            }

                            pendingCopyStart = startPos;
                        }
                    }

                    if (markPosition * -1881584327386066513L + pendingLength * -1438436731 > startPos) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        if (-1881584327386066513L * markPosition + -1438436731 * pendingLength <= origLen + startPos) {
                            if (i == 2139429493) {
                                throw new IllegalStateException();
                            }

                            pendingCopyEnd = markPosition * -1881584327386066513L + -1438436731 * pendingLength;
                        }
                    }

                    if (origLen + startPos > markPosition * -1881584327386066513L) {
                        if (i == 2139429493) {
                            return;
                        }

                        if (origLen + startPos <= -1881584327386066513L * markPosition + -1438436731 * pendingLength) {
                            if (i == 2139429493) {
                                return;
                            }

                            pendingCopyEnd = origLen + startPos;
                        }
                    }

                    if (pendingCopyStart > -1L) {
                        if (i == 2139429493) {
                            throw new IllegalStateException();
                        }

                        if (pendingCopyEnd > pendingCopyStart) {
                            if (i == 2139429493) {
                                throw new IllegalStateException();
                            }

                            System.arraycopy(this.pendingBuffer, (int) (pendingCopyStart - markPosition * -1881584327386066513L), buf, (int) (pendingCopyStart - startPos) + origOff, (int) (pendingCopyEnd - pendingCopyStart));
                            if (pendingCopyEnd > position * 3511740944740934829L) {
                                if (i == 2139429493) {
                                    throw new IllegalStateException();
                                }

                                bufLen = (int) (bufLen - (pendingCopyEnd - position * 3511740944740934829L));
                                position = 3891411656959893285L * pendingCopyEnd;
                            }
                        }
                    }
                }
            } catch (IOException exc) {
                streamPosition = -7470991138325955277L;
                throw exc;
            }

            // Throws EOFException when the source and pending bytes together fell short of bufLen.
            if (bufLen > 0) {
                if (i == 2139429493) {
                    throw new IllegalStateException();
                }

                throw new EOFException();
            }
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.q(").append(')').toString());
        }
    }

    /**
     * Starts at position 0 with no pending range and an empty read window, since validCount is 0.
     * highWaterMark and length both come from sender.lengthOf. bufSize and pendingSize fix the two
     * arrays for the object's life, and with them the thresholds at which reads and writes bypass
     * the arrays.
     */
    public BufferedSeekStream(ActionSender sender, int bufSize, int pendingSize) throws IOException {
        try {
            // With validCount still 0, the window holds no bytes whatever bufferStart is, so the
            // first read refills it.
            bufferStart = 7788842787145365927L;
            markPosition = -193517477801616719L;
            pendingLength = 0;
            source = sender;
            highWaterMark = sender.lengthOf(-1831241148) * -644241909956107511L;
            length = highWaterMark * 2359708790662959983L;
            buffer = new byte[bufSize];
            pendingBuffer = new byte[pendingSize];
            position = 0L;
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.<init>(").append(')').toString());
        }
    }

    /**
     * Writes bufLen bytes from buf at position and updates length. Writes up to
     * pendingBuffer.length are staged in the pending range; larger ones go straight to the source
     * and patch the read window. Staged bytes reach the source only on a flush, a write outside
     * the range or an overflow of the range.
     */
    public void writeData(byte[] buf, int bufOff, int bufLen) throws IOException {

        try {
            
            if (bufLen + 3511740944740934829L * position > length * 3187335471965177815L) {
                length = -8924794644615111705L * (bufLen + position * 3511740944740934829L);
            }

            // Flushes when position lies outside [markPosition, markPosition + pendingLength], so
            // the pending range never has holes. Example: with range [0,10) and position 20, the
            // range is flushed and this write starts a new range at 20.
            if (markPosition * -1881584327386066513L != -1L && (3511740944740934829L * position < markPosition * -1881584327386066513L || position * 3511740944740934829L > pendingLength * -1438436731 + markPosition * -1881584327386066513L)) {
                flushPending(848073373);
            }

            // Overflow example: pendingBuffer of 64, markPosition 0, pendingLength 10, position 10
            // and 100 bytes. Here 54 bytes fill the range, it is flushed, and 46 bytes remain at
            // position 64 and then start a new range there.
            if (markPosition * -1881584327386066513L != -1L && bufLen + 3511740944740934829L * position > pendingBuffer.length + markPosition * -1881584327386066513L) {
                int pendingRemaining = (int) (pendingBuffer.length - (3511740944740934829L * position - markPosition * -1881584327386066513L));
                System.arraycopy(buf, bufOff, pendingBuffer, (int) (3511740944740934829L * position - markPosition * -1881584327386066513L), pendingRemaining);
                position += pendingRemaining * 3891411656959893285L;
                bufOff += pendingRemaining;
                bufLen -= pendingRemaining;
                // Marks the range full so that the flush writes all of pendingBuffer.
                pendingLength = pendingBuffer.length * 833025613;
                flushPending(848073373);
            }

            // Writes larger than pendingBuffer skip staging and go to the source at position.
            if (bufLen > pendingBuffer.length) {
                if (streamPosition * 656973392277486085L != 3511740944740934829L * position) {
                    source.seekPosition(position * 3511740944740934829L);
                    streamPosition = position * 803164620356089993L;
                }

                source.write(buf, bufOff, bufLen, (byte) -2);
                streamPosition += bufLen * 7470991138325955277L;
                if (656973392277486085L * streamPosition > this.highWaterMark * 7370512722816326457L) {
                    this.highWaterMark = streamPosition * 1023273732042996013L;
                }

                long bufferCopyStart = -1L;
                long bufferCopyEnd = -1L;
                // Overlap of the written span with the read window. Example: window [0,1024) and
                // 2000 bytes written at 1000 give start 1000 and end 1024, so 24 bytes are copied
                // from buf[bufOff] into buffer[1000].
                if (position * 3511740944740934829L >= bufferStart * 59188732327928297L && position * 3511740944740934829L < validCount * 2113252781 + bufferStart * 59188732327928297L) {
                    bufferCopyStart = position * 3511740944740934829L;
                } else if (bufferStart * 59188732327928297L >= 3511740944740934829L * position && bufferStart * 59188732327928297L < position * 3511740944740934829L + bufLen) {
                    bufferCopyStart = bufferStart * 59188732327928297L;
                }

                if (bufLen + 3511740944740934829L * position > bufferStart * 59188732327928297L && position * 3511740944740934829L + bufLen <= bufferStart * 59188732327928297L + validCount * 2113252781) {
                    bufferCopyEnd = bufLen + position * 3511740944740934829L;
                } else if (2113252781 * validCount + bufferStart * 59188732327928297L > 3511740944740934829L * position && 59188732327928297L * bufferStart + validCount * 2113252781 <= bufLen + position * 3511740944740934829L) {
                    bufferCopyEnd = 59188732327928297L * bufferStart + 2113252781 * validCount;
                }

                if (bufferCopyStart > -1L && bufferCopyEnd > bufferCopyStart) {
                    System.arraycopy(buf, (int) (bufOff + bufferCopyStart - position * 3511740944740934829L), buffer, (int) (bufferCopyStart - bufferStart * 59188732327928297L), (int) (bufferCopyEnd - bufferCopyStart));
                }

                position += 3891411656959893285L * bufLen;
            } else if (bufLen > 0) {
                // A new range starts at the current position when none is pending.
                if (markPosition * -1881584327386066513L == -1L) {
                    markPosition = position * 1221920605841969763L;
                }

                System.arraycopy(buf, bufOff, pendingBuffer, (int) (position * 3511740944740934829L - -1881584327386066513L * markPosition), bufLen);
                position += 3891411656959893285L * bufLen;
                // pendingLength grows only when this write ends past the range's current end.
                if (position * 3511740944740934829L - markPosition * -1881584327386066513L > pendingLength * -1438436731) {
                    pendingLength = (int) (3511740944740934829L * position - markPosition * -1881584327386066513L) * 833025613;
                }
            }
        } catch (IOException exc) {
            streamPosition = -7470991138325955277L;
            throw exc;
        }
    }

    /**
     * Another flush of the pending range with the same steps as commitWrite: write at
     * markPosition, raise highWaterMark, patch the read window, then empty the range. It does
     * nothing when no range is pending.
     */
    void spillPending() throws IOException {
        if (markPosition * -1881584327386066513L != -1L) {
            if (streamPosition * 656973392277486085L != markPosition * -1881584327386066513L) {
                source.seekPosition(markPosition * -1881584327386066513L);
                streamPosition = markPosition * 6937877395510986531L;
            }

            source.write(pendingBuffer, 0, -1438436731 * pendingLength, (byte) -113);
            streamPosition += pendingLength * -4230197070876574079L;
            if (streamPosition * 656973392277486085L > this.highWaterMark * 7370512722816326457L) {
                this.highWaterMark = 1023273732042996013L * streamPosition;
            }

            long copyStart = -1L;
            long copyEnd = -1L;
            // Example of no overlap: window [0,100) and pending [200,260) fail both start tests,
            // so copyStart stays -1 and nothing is copied.
            if (markPosition * -1881584327386066513L >= 59188732327928297L * bufferStart && -1881584327386066513L * markPosition < 2113252781 * validCount + 59188732327928297L * bufferStart) {
                copyStart = -1881584327386066513L * markPosition;
            } else if (59188732327928297L * bufferStart >= markPosition * -1881584327386066513L && 59188732327928297L * bufferStart < markPosition * -1881584327386066513L + -1438436731 * pendingLength) {
                copyStart = 59188732327928297L * bufferStart;
            }

            if (-1438436731 * pendingLength + markPosition * -1881584327386066513L > bufferStart * 59188732327928297L && pendingLength * -1438436731 + -1881584327386066513L * markPosition <= 59188732327928297L * bufferStart + validCount * 2113252781) {
                copyEnd = -1438436731 * pendingLength + markPosition * -1881584327386066513L;
            } else if (59188732327928297L * bufferStart + validCount * 2113252781 > markPosition * -1881584327386066513L && 2113252781 * validCount + bufferStart * 59188732327928297L <= -1438436731 * pendingLength + markPosition * -1881584327386066513L) {
                copyEnd = validCount * 2113252781 + bufferStart * 59188732327928297L;
            }

            if (copyStart > -1L && copyEnd > copyStart) {
                System.arraycopy(pendingBuffer, (int) (copyStart - markPosition * -1881584327386066513L), buffer, (int) (copyStart - 59188732327928297L * bufferStart), (int) (copyEnd - copyStart));
            }

            markPosition = -193517477801616719L;
            pendingLength = 0;
        }
    }

    /**
     * Flush with the same steps as commitWrite. The source is not closed here; only the pending
     * range is written and cleared.
     */
    void closeBuffer() throws IOException {
        if (markPosition * -1881584327386066513L != -1L) {
            if (streamPosition * 656973392277486085L != markPosition * -1881584327386066513L) {
                source.seekPosition(markPosition * -1881584327386066513L);
                streamPosition = markPosition * 6937877395510986531L;
            }

            source.write(pendingBuffer, 0, -1438436731 * pendingLength, (byte) -52);
            streamPosition += pendingLength * -4230197070876574079L;
            if (streamPosition * 656973392277486085L > this.highWaterMark * 7370512722816326457L) {
                this.highWaterMark = 1023273732042996013L * streamPosition;
            }

            long copyStart = -1L;
            long copyEnd = -1L;
            if (markPosition * -1881584327386066513L >= 59188732327928297L * bufferStart && -1881584327386066513L * markPosition < 2113252781 * validCount + 59188732327928297L * bufferStart) {
                copyStart = -1881584327386066513L * markPosition;
            } else if (59188732327928297L * bufferStart >= markPosition * -1881584327386066513L && 59188732327928297L * bufferStart < markPosition * -1881584327386066513L + -1438436731 * pendingLength) {
                copyStart = 59188732327928297L * bufferStart;
            }

            if (-1438436731 * pendingLength + markPosition * -1881584327386066513L > bufferStart * 59188732327928297L && pendingLength * -1438436731 + -1881584327386066513L * markPosition <= 59188732327928297L * bufferStart + validCount * 2113252781) {
                copyEnd = -1438436731 * pendingLength + markPosition * -1881584327386066513L;
            } else if (59188732327928297L * bufferStart + validCount * 2113252781 > markPosition * -1881584327386066513L && 2113252781 * validCount + bufferStart * 59188732327928297L <= -1438436731 * pendingLength + markPosition * -1881584327386066513L) {
                copyEnd = validCount * 2113252781 + bufferStart * 59188732327928297L;
            }

            if (copyStart > -1L && copyEnd > copyStart) {
                System.arraycopy(pendingBuffer, (int) (copyStart - markPosition * -1881584327386066513L), buffer, (int) (copyStart - 59188732327928297L * bufferStart), (int) (copyEnd - copyStart));
            }

            markPosition = -193517477801616719L;
            pendingLength = 0;
        }
    }

    /**
     * Sets the position only; negative offsets throw IOException, as in seekTo.
     */
    public void jumpTo(long j) throws IOException {
        if (j < 0L) {
            throw new IOException("");
        }

        position = 3891411656959893285L * j;
    }

    /**
     * Same value as getLength.
     */
    public long getEndOffset() {
        return length * 3187335471965177815L;
    }

    /**
     * Acts only when GameState.titleReady is set. It nulls the static references below, resets
     * BlobCodec statics, sends a 4-byte packet on any open ResourcePump connection, and clears
     * titleReady so a repeat call does nothing. With b equal to 3, the not-ready path and the
     * no-connection path throw IllegalStateException.
     */
    static void clearCaches(byte b) {
        try {
            if (!GameState.titleReady) {
                if (b == 3) {
                    throw new IllegalStateException();
                }

            } else {
                GameState.titleImage = null;
                GameState.titleButton = null;
                GameState.runes = null;
                GameState.titleMute = null;
                ResourceEntry.loader = null;
                GameUtils.cacheState = null;
                GameState.titleBox = null;
                RenderUtil.sprites = null;
                GameState.flagSprites = null;
                GraphicsUtil.cacheEntries = null;
                ComponentBridge.entries = null;
                ModelLoader.modelSource = null;
                HuffmanCodec.colorTable = null;
                DefinitionLoader.indexTable = null;
                ChannelSound.gradient = null;
                ClientBootstrap.entityIds = null;
                ResourceIndex.sizes = null;
                ModelConfig.lengths = null;
                GameState.flameBuffer = null;
                CameraZoom.blurBuffer = null;
                BlobCodec.resetStatics(2, 1194842342);
                if (null == ResourcePump.connection) {
                    if (b == 3) {
                        throw new IllegalStateException();
                    }
                } else {
                    try {
                        // Builds a 4-byte packet and writes all 4 bytes of its data array to the
                        // connection.
                        PacketBuffer packet = new PacketBuffer(4);
                        packet.writeByte(2, (byte) -96);
                        packet.writeMedium(0, (short) 20717);
                        ResourcePump.connection.write(packet.data, 0, 4, (byte) -23);
                    } catch (IOException writeError) {
                        try {
                            ResourcePump.connection.close(106162469);
                        } catch (Exception ignored) {
                        }

                        ResourcePump.failCount -= 1372463089;
                        ResourcePump.connection = null;
                    }
                }

                // Cleared last, after the connection handling, so the branch does not run again
                // until titleReady is set again.
                GameState.titleReady = false;
            }
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.x(").append(')').toString());
        }
    }

	/**
	 * Same flush as commitWrite. Writing to the source comes before the window patch, so a failed
	 * write leaves the pending range intact.
	 */
	void drainBuffer() throws IOException {
		if (markPosition * -1881584327386066513L != -1L) {
			if (streamPosition * 656973392277486085L != markPosition * -1881584327386066513L) {
				source.seekPosition(markPosition * -1881584327386066513L);
				streamPosition = markPosition * 6937877395510986531L;
			}

			source.write(pendingBuffer, 0, -1438436731 * pendingLength, (byte) -43);
			streamPosition += pendingLength * -4230197070876574079L;

			if (streamPosition * 656973392277486085L > this.highWaterMark * 7370512722816326457L) {
				this.highWaterMark = 1023273732042996013L * streamPosition;
			}

			long copyStart = -1L;
			long copyEnd = -1L;

			if (markPosition * -1881584327386066513L >= 59188732327928297L * bufferStart
					&& -1881584327386066513L * markPosition < 2113252781 * validCount + 59188732327928297L * bufferStart) {
				copyStart = -1881584327386066513L * markPosition;
			} else if (59188732327928297L * bufferStart >= markPosition * -1881584327386066513L
					&& 59188732327928297L * bufferStart < markPosition * -1881584327386066513L + -1438436731 * pendingLength) {
				copyStart = 59188732327928297L * bufferStart;
			}

			if (-1438436731 * pendingLength + markPosition * -1881584327386066513L > bufferStart * 59188732327928297L
					&& pendingLength * -1438436731 + -1881584327386066513L * markPosition <= 59188732327928297L * bufferStart
							+ validCount * 2113252781) {
				copyEnd = -1438436731 * pendingLength + markPosition * -1881584327386066513L;
			} else if (59188732327928297L * bufferStart + validCount * 2113252781 > markPosition * -1881584327386066513L
					&& 2113252781 * validCount + bufferStart * 59188732327928297L <= -1438436731 * pendingLength
							+ markPosition * -1881584327386066513L) {
				copyEnd = validCount * 2113252781 + bufferStart * 59188732327928297L;
			}

			if (copyStart > -1L && copyEnd > copyStart) {
				System.arraycopy(pendingBuffer, (int) (copyStart - markPosition * -1881584327386066513L), buffer,
						(int) (copyStart - 59188732327928297L * bufferStart), (int) (copyEnd - copyStart));
			}

			markPosition = -193517477801616719L;
			pendingLength = 0;
		}
	}

	/**
	 * Returns the string's char count plus 2, for example 5 for "abc". A null text causes a
	 * NullPointerException, which is rethrown wrapped.
	 */
	public static int encodedLength(String text, byte b) {
        try {
            return 2 + text.length();
        } catch (RuntimeException exc) {
            throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.ac(").append(')').toString());
        }
    }

	// Walks up the chain as many steps as the node's attributes specify; null if there are none or a link is missing.
	static SceneObjectDef followChain(SceneObjectDef cursor, int i) {
		try {
			// delta is the step count taken from the node's flags. A delta of zero returns null
			// rather than the node itself, and an i of 879879719 makes each branch throw
			// IllegalStateException.
			int delta = ClientCommands.getTypeBits(WidgetConfig.getFlags(cursor, (byte) 1));
			if (0 == delta) {
				if (i == 879879719) {
					throw new IllegalStateException();
				}

				return null;
			}

			for (int idx = 0; idx < delta; ++idx) {
				if (i == 879879719) {
					throw new IllegalStateException();
				}

				// Each step loads the definition whose id comes from the current node's
				// blockFlags. With delta 2, the result is the node two links up, or null if the
				// first lookup fails.
				cursor = SceneObjectDef.getDefinition(cursor.blockFlags * -623277389);
				if (cursor == null) {
					if (i == 879879719) {
						throw new IllegalStateException();
					}

					return null;
				}
			}

			return cursor;
		} catch (RuntimeException exc) {
			throw ResourceIndex.wrapException(exc, new StringBuilder().append("al.dp(").append(')').toString());
		}
	}
}
