/**
 * Stores a set of scaled integer settings and an active flag, all assigned once in the
 * constructor. It also carries static helpers over client state: one joins a name prefix with its
 * action string, one drops the shared VarpLoader handle, and one lists three Phase values.
 */
public final class ConfigTable {

    /**
     * Each argument is stored multiplied by a fixed constant, so the fields hold scaled values
     * rather than the raw arguments. The parameter overwrites the true that active is first set
     * to.
     */
    ConfigTable(int offsetX, int pageSize, int entryCount, int baseId, int flags, int version, boolean active) {
        this.active = true;
        this.offsetX = -1967952309 * offsetX;
        this.pageSize = 2057104219 * pageSize;
        this.entryCount = -467920041 * entryCount;
        this.baseId = 1331735619 * baseId;
        this.flags = -1098062113 * flags;
        this.version = 2018457491 * version;
        this.active = active;
    }

    int entryCount;
    int baseId;
    int version;
    int offsetX;
    int pageSize;
    static byte[][] byteTable;
    static int[] intTable;
    public static final int MAX_PRIORITY = 9;
    public static final int MAX_SLOTS = 139;
    int flags;
    boolean active = true;

    static String joinNameParts(int idx, int x) {
        try {
            // An empty action string yields the bare prefix. Otherwise the prefix, separator and
            // action are joined, and only this path checks x.
            if (client.actionStrings[idx].length() > 0) {
                if (x <= 1372314195) {
                    throw new IllegalStateException();
                }
                return client.namePrefixes[idx] + Clock.separator + client.actionStrings[idx];
            } else {
                return client.namePrefixes[idx];
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "cw.bk(" + ')');
        }
    }

    public static void clearHandle(int i) {
        try {
            if (VarpLoader.handle != null) {
                if (i != 1987261498) {
                    throw new IllegalStateException();
                }
                // Locking on the handle object before clearing the reference makes the clear wait
                // for any thread holding that lock.
                synchronized(VarpLoader.handle) {
                    VarpLoader.handle = null;
                }
            }

        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "cw.p(" + ')');
        }
    }

    public static Phase[] getModes (byte dummy) {
        try {
            // Builds a new array on every call, so a caller can change its copy without affecting
            // others.
            return new Phase[]{Phase.NONE, Phase.ACTIVE, Phase.IDLE};
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "cw.x(" + ')');
        }
    }
}
