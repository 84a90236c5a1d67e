/**
 * Holds seed, position and level integers with a copy constructor, and picks a Platform
 * implementation with a fallback; runtime failures are rethrown through
 * ResourceIndex.wrapException with a tag.
 */
public class RenderConfig {
   int level;
   public static final int LIMIT_A = 245;
   static final int TOTAL_COUNT = 1006;
   static final int HALF_SIZE = 50;
   static final int QUARTER_SIZE = 25;
   static final int BORDER_WIDTH = 88;
   public static final int THRESHOLD = 188;
   int seed;
   int posX;
   int posY;

   RenderConfig(RenderConfig other) {
      try {
         // Multiplying by 1 leaves each value unchanged, so the fields are copied one to one; a
         // null other throws NullPointerException, which the catch wraps.
         this.seed = 1 * other.seed;
         this.posX = 1 * other.posX;
         this.posY = other.posY * 1;
         this.level = 1 * other.level;
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "cj.<init>(" + ')');
      }
   }

   // Prefers the default implementation and falls back if it cannot be created.
   static Platform createCodec(int ignored) {
      try {
         try {
            // Catching Throwable means even an Error during construction selects RateEstimator.
            return new DefaultPlatform();
         } catch (Throwable e) {
            return new RateEstimator();
         }
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "cj.v(" + ')');
      }
   }

   RenderConfig() {
      try {
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "cj.<init>(" + ')');
      }
   }
}
