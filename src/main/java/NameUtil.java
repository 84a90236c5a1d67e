/**
 * Classifies characters as ASCII letters or digits and compares player-style names, with every
 * runtime failure rethrown through ResourceIndex.wrapException tagged with a short call label.
 * isAlphanumeric accepts only '0'-'9', 'A'-'Z' and 'a'-'z'; matchesName picks between raw and
 * second-form comparison. The constructor throws an Error, which the RuntimeException handler does
 * not catch, so only the static members are usable.
 */
public final class NameUtil {
   public static final int ADDRESS_TYPE = 44;
   static String lastName;
   static final String NAME_PREFIX = "#";
   public static final int EXTRA_ALIAS = 87;
   static final int ALPHABET_SIZE = 36;
   public static final int EXTRA_TYPE = 90;

   public static boolean isAlphanumeric(char ch, byte guard) {
      try {
         // A character above '9' falls through to the letter ranges: 'Z' passes here, fails '9',
         // then matches 'A'-'Z'; '_' lies between 'Z' and 'a', so it reaches false.
         if (ch >= '0') {
            if (guard != 1) {
               throw new IllegalStateException();
            }

            if (ch <= '9') {
               return true;
            }

            if (guard != 1) {
               throw new IllegalStateException();
            }
         }

         if (ch >= 'A') {
            if (ch <= 'Z') {
               return true;
            }

            if (guard != 1) {
               throw new IllegalStateException();
            }
         }

         if (ch >= 'a') {
            if (guard != 1) {
               throw new IllegalStateException();
            }

            if (ch <= 'z') {
               if (guard != 1) {
                  throw new IllegalStateException();
               }

               return true;
            }
         }

         return false;
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "ea.v(" + ')');
      }
   }

   // Names carrying the "#" prefix are compared directly; otherwise their second forms are compared.
   public static final boolean matchesName(String name, String normalizedName, String otherName, String otherNormalizedName) {
      // If either raw name is null the result is false and the second forms are never read.
      if (name != null && null != otherName) {
         // Example: "#Bob" against "#bob" is false even when both second forms are equal.
         return name.startsWith("#") || otherName.startsWith("#") ? name.equals(otherName) : normalizedName.equals(otherNormalizedName);
      } else {
         return false;
      }
   }

   NameUtil() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "ea.<init>(" + ')');
      }
   }
}
