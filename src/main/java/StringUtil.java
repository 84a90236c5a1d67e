/**
 * Holds shared static references and a text helper. The constructor always throws Error, so the
 * class is used only through its statics.
 */
public class StringUtil
{
  public static final int MAX_ENTRIES = 162;
  public static final int DEFAULT_TIMEOUT = 116;
  static final int BITS_PER_BYTE = 8;
  static final int BLOCK_SIZE = 64;
  static Provider provider;
  /** The game connection (login exchange and game packets). */
  static BufferedConnection settings;
  static int counter;
  public static int index;
  
  /**
   * Returns the text GameUtils.decodeName gives for the SlotCache.hashName hash of charSequence,
   * or an empty string instead of null when nothing decodes.
   */
  public static String decodeText(CharSequence charSequence, int guard)
  {
    try
    {
      String s = GameUtils.decodeName(SlotCache.hashName(charSequence, 1980647167));
      if (null == s) {
        if (guard != -866508304) {
          throw new IllegalStateException();
        }
        s = "";
      }
      return s;
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bn.k(" + ')');
    }
  }
  
  StringUtil() throws Throwable {
    try {
      throw new Error();
    } catch (RuntimeException runtimeexception) {
      throw ResourceIndex.wrapException(runtimeexception, "bn.<init>(" + ')');
    }
  }
}
