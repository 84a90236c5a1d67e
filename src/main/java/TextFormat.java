/*
 * Holds the shared markup strings and tag builders used when text is composed. It also holds small
 * static setters: the item definition loader, the cache directory with its existence check, and a
 * sound trigger gated on EventPump.loadRegion. The constructor always throws, so the class serves
 * only through its static members.
 */
import java.io.File;

public class TextFormat {

    static String lineBreak;
    static String separator;
    static String arrow;
    static String openParen;
    static String closeParen;
    static String pipe;
    static String trueValue;
    static String colEnd;
    static final int LEVEL_ONE = 1;

    public static void setLoginHandler(FileArchive handler, int i) {
        try {
            ItemDefinition.loader = handler;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "p.x(" + ')');
        }
    }

    /**
     * Every construction throws an Error; since Error is not a RuntimeException, it passes the
     * catch unwrapped.
     */
    TextFormat() throws Throwable {
        try {
            throw new Error();
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "p.<init>(" + ')');
        }
    }

    static String imgTag(int i) {
        return "<img=" + i + ">";
    }

    /**
     * The colour is written in lowercase hex without padding, so 0xff0000 gives "<col=ff0000>" and
     * 0xff gives "<col=ff>".
     */
    static String colTag(int i) {
        return "<col=" + Integer.toHexString(i) + ">";
    }

    static {
        trueValue = "true";
        separator = ",";
        pipe = "|";
        openParen = " (";
        closeParen = ")";
        arrow = "->";
        lineBreak = "<br>";
        colEnd = "</col>";
    }

    public static final int EIGHT = 8;

    /**
     * The sound plays only when EventPump.loadRegion accepts index; otherwise it returns, or
     * throws when flags is at or below -950063209.
     */
    static final void playSound(int index, int delay, int flags) {
        try {
            if (!EventPump.loadRegion(index, 951641115)) {
                if (flags <= -950063209) {
                    throw new IllegalStateException();
                }
                return;
            }
            client.applySound(SceneObjectDef.definitionsByIndex[index], delay, -1536172155);
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "p.cb(" + ')');
        }
    }

    /**
     * cacheDir is assigned before the check, so it holds dir even when that directory is missing.
     * A missing directory throws a wrapped RuntimeException and leaves ready unset. A null dir
     * fails at exists() with a wrapped NullPointerException.
     */
    static void setCacheDirectory(File dir, byte b) {
        try {
            CacheSession.cacheDir = dir;
            if (!CacheSession.cacheDir.exists()) {
                if (b <= 8) {
                    throw new IllegalStateException();
                }
                throw new RuntimeException("");
            }
            CacheSession.ready = true;
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "p.x(" + ')');
        }
    }

    static String imageTag(int i) {
        return "<img=" + i + ">";
    }

}
