/*
 * Unpacks a gzip member that starts at a PacketBuffer's current position, using a java.util.zip
 * Inflater in nowrap mode. The Inflater is created on first use and reset after every attempt. The
 * inflate methods check the two magic bytes, skip the 10-byte header, feed the bytes up to 8
 * before the array's end, and inflate into the caller's array. A bad header or an inflate error
 * becomes a RuntimeException. The class also holds a string hash, a two-byte packet write and a
 * bounded sound-event queue.
 */
import java.util.zip.Inflater;

public class GzipDecompressor {

    /**
     * Reset after each attempt, whether it succeeds or fails, so one instance can serve buffer
     * after buffer.
     */
    Inflater inflater;

    GzipDecompressor(int size, int capacity, int limit) {
        this.setup(size, capacity, limit);
    }

    static final int WINDOW_BITS = 5;
    public static final int MAX_SIZE = 221;
    static final int BUFFER_LIMIT = 45;

    /**
     * Computes h = 31 * h + charCode(c) over the characters in order, since (h << 5) - h equals
     * 31h, and overflow wraps silently. Codes 1 then 2 give 31 * 1 + 2 = 33, and an empty sequence
     * gives 0.
     */
    public static int hashString(CharSequence s, int dummy2) {
        try {
            int len = s.length();
            int hash = 0;

            for (int i = 0; i < len; ++i) {
                hash = (hash << 5) - hash + TextConversion.charCode(s.charAt(i), 2108004907);
            }

            return hash;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dc.q(" + ')');
        }
    }

    public void inflateChecked(PacketBuffer src, byte[] dst, int dummy2) {
        try {
            // The scaled position marks the start of the member. Bytes 31 and -117 there are the
            // gzip magic number, and any other value ends in a RuntimeException.
            if (31 == src.data[src.position * 163998749]) {
                if (dummy2 <= 1899706561) {
                    throw new IllegalStateException();
                }

                if (src.data[1 + 163998749 * src.position] == -117) {
                    if (inflater == null) {
                        if (dummy2 <= 1899706561) {
                            throw new IllegalStateException();
                        }

                        // Nowrap mode reads raw deflate data, which is why the gzip header and
                        // trailer are skipped by hand here.
                        inflater = new Inflater(true);
                    }

                    try {
                        // Input starts after the fixed 10-byte header and stops 8 bytes before the
                        // end of the data array, leaving out the CRC and size trailer. Header
                        // flags such as an embedded file name are not examined.
                        inflater.setInput(src.data, src.position * 163998749 + 10, src.data.length - (163998749 * src.position + 10 + 8));
                        // Inflate fills dst at most up to its length, and the byte count it
                        // returns is ignored, so dst has to be sized for the expected output.
                        inflater.inflate(dst);
                    } catch (Exception e) {
                        // Resetting before rethrowing keeps a failed stream's state out of the
                        // next call.
                        inflater.reset();
                        throw new RuntimeException("");
                    }

                    inflater.reset();
                    return;
                }

                if (dummy2 <= 1899706561) {
                    throw new IllegalStateException();
                }
            }

            throw new RuntimeException("");
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dc.x(" + ')');
        }
    }

    /**
     * Performs the same steps as inflateChecked, without the dummy argument and without wrapping
     * the resulting exception.
     */
    public void inflateGzip(PacketBuffer src, byte[] dst) {
        if (31 == src.data[src.position * 163998749] && src.data[1 + 163998749 * src.position] == -117) {

            if (inflater == null) {
                inflater = new Inflater(true);

            }

            try {
                inflater.setInput(src.data, src.position * 163998749 + 10, src.data.length - (163998749 * src.position + 10 + 8));
                inflater.inflate(dst);
            } catch (Exception e) {
                inflater.reset();
                throw new RuntimeException("");
            }

            inflater.reset();
        } else {
            throw new RuntimeException("");
        }
    }

    static final void resetNetwork(int dummy2) {
        try {
            // Writes opcode 179 followed by a single zero byte to the outgoing buffer. The dummy2
            // argument is not read.
            client.outBuffer.writeOpcode(179, (byte) 0);
            client.outBuffer.writeByte(0, (byte) -106);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dc.dn(" + ')');
        }
    }

    public GzipDecompressor() {
        this.setupDefaults();
    }

    private void setup(int size, int capacity, int limit) {
    }

    public void inflateGzipNoCheck(PacketBuffer src, byte[] dst) {
        if (31 == src.data[src.position * 163998749] && src.data[1 + 163998749 * src.position] == -117) {
            if (inflater == null) {
                inflater = new Inflater(true);
            }

            try {
                inflater.setInput(src.data, src.position * 163998749 + 10, src.data.length - (163998749 * src.position + 10 + 8));
                inflater.inflate(dst);
            } catch (Exception e) {
                inflater.reset();
                throw new RuntimeException("");
            }

            inflater.reset();
        } else {
            throw new RuntimeException("");
        }
    }

    static void queueEvent(int eventId, int repeats, int delay, int dummy) {
        try {
            // Nothing is queued when the sound effect volume is zero or repeats is zero.
            if (0 != 1038676419 * client.soundEffectVolume && 0 != repeats) {
                if (dummy != -1139445741) {
                    throw new IllegalStateException();
                }

                // The queue holds at most 50 entries, and later events are dropped without error.
                if (-1916715415 * client.soundCount < 50) {
                    if (dummy != -1139445741) {
                        return;
                    }

                    // The five parallel arrays share the current count as their index. The count
                    // is raised only after all five are written.
                    client.soundIds[client.soundCount * -1916715415] = eventId;
                    client.soundLoops[-1916715415 * client.soundCount] = repeats;
                    client.soundDelays[-1916715415 * client.soundCount] = delay;
                    client.sounds[-1916715415 * client.soundCount] = null;
                    client.soundLocations[-1916715415 * client.soundCount] = 0;
                    client.soundCount += 1077948889;
                }
            }

        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "dc.d(" + ')');
        }
    }

    private void setupDefaults() {
        this.setup(-1, 1000000, 1000000);
    }
}
