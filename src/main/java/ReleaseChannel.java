/**
 * Defines four fixed channel instances, built once in the static initializer, each with a label
 * and a code stored as its constructor argument times a constant. The five lookup methods share
 * one body: they scan the four instances and return the first whose code, multiplied by a second
 * constant, equals the argument, or null if none matches.
 */
public class ReleaseChannel {

    static final ReleaseChannel LIVE;

    static final ReleaseChannel RC;

    static final ReleaseChannel WIP;

    static final ReleaseChannel BUILDLIVE;

    protected static Platform dispatcher;
    /**
     * Holds the constructor argument multiplied by 572341993, not the raw argument, so it is never
     * compared directly.
     */
    final int code;
    public final String label;
    
    public static boolean active;
    static int registryCount;

    /**
     * The argument is matched against code times 45185369, so callers must pass a value in that
     * scaled form. Instances are checked in the order WIP, BUILDLIVE, LIVE, RC, and the first
     * match wins. Any unmatched value returns null. The four methods below this one have the same
     * body.
     */
    public static ReleaseChannel findById(int id) {
        ReleaseChannel[] values = {WIP, BUILDLIVE, LIVE, RC};
        for (int index = 0; index < values.length; ++index) {
            ReleaseChannel value = values[index];
            if (value.code * 45185369 == id) {
                return value;
            }
        }

        return null;
    }

    public static ReleaseChannel findByIndex(int id) {
        ReleaseChannel[] values = {WIP, BUILDLIVE, LIVE, RC};
        for (int index = 0; index < values.length; ++index) {
            ReleaseChannel value = values[index];
            if (value.code * 45185369 == id) {
                return value;
            }
        }

        return null;
    }

    public static ReleaseChannel findByCode(int id) {
        ReleaseChannel[] values = {WIP, BUILDLIVE, LIVE, RC};
        for (int index = 0; index < values.length; ++index) {
            ReleaseChannel value = values[index];
            if (value.code * 45185369 == id) {
                return value;
            }
        }

        return null;
    }

    public static ReleaseChannel findByNumber(int id) {
        ReleaseChannel[] values = {WIP, BUILDLIVE, LIVE, RC};
        for (int index = 0; index < values.length; ++index) {
            ReleaseChannel value = values[index];
            if (value.code * 45185369 == id) {
                return value;
            }
        }

        return null;
    }

    public static ReleaseChannel findByValue(int id) {
        ReleaseChannel[] values = {WIP, BUILDLIVE, LIVE, RC};
        for (int index = 0; index < values.length; ++index) {
            ReleaseChannel value = values[index];
            if (value.code * 45185369 == id) {
                return value;
            }
        }

        return null;
    }

    /**
     * Any RuntimeException raised while assigning is rethrown wrapped, with a tag naming this
     * constructor.
     */
    ReleaseChannel(String label, int code) {
        try {
            this.label = label;
            this.code = 572341993 * code;
            return;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, new StringBuilder().append("ex.<init>(").append(')').toString());
        }
    }

    static {
        // The arguments 0 to 3 become each instance's code only after scaling in the constructor.
        LIVE = new ReleaseChannel("LIVE", 0);
        RC = new ReleaseChannel("RC", 1);
        WIP = new ReleaseChannel("WIP", 2);
        BUILDLIVE = new ReleaseChannel("BUILDLIVE", 3);
    }
}
