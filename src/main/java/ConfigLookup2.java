/**
 * Declares queries keyed by an integer id that return booleans, single ints or int arrays; three
 * of them also take a value, and one takes a short check.
 */
public interface ConfigLookup2 {

   int getPair(int id, int value);

   boolean hasPair(int id, int value);

   boolean matches(int id, int value);

   int[] getShortArray(int id, short check);

   boolean hasEntry(int id);

   int getWidth(int id);

   boolean isYes(int id);

   int getLength(int id);

   int getSize(int id);

   int[] getIndexList(int id);

   int[] getQueue(int id);

   boolean isNone(int id);

   boolean isUnset(int id);

   boolean isCached(int id);

   boolean isBlocked(int id);

   int[] getIntArray(int id);
}
