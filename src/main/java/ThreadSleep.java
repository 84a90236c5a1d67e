/**
 * Offers three identical helpers that pause the current thread for a number of milliseconds. Each
 * returns at once for zero or negative values and ignores interrupts.
 */
public class ThreadSleep {

   static final int CHUNK_SIZE = 1024;
   static final int HASH_SEED = 37;
   public static final int MAX_FRAMES = 157;
   public static final int MAX_BUFFER = 199;
   public static final int SHIFT_BITS = 8;

   public static final void sleepSafely(long millis) {
      if (millis <= 0L) {
         return;
      }

      // A multiple of 10 is split into millis - 1 and a final 1 ms sleep, so 20 ms becomes 19 then
      // 1; any other value sleeps in one call. Each InterruptedException is swallowed, so an
      // interrupted sleep ends early and the thread's interrupt status stays cleared.
      if (0L == millis % 10L) {
         long firstPart = millis - 1L;

         try {
            Thread.sleep(firstPart);
         } catch (InterruptedException e) {
         }

         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
         }
      } else {
         try {
            Thread.sleep(millis);
         } catch (InterruptedException e) {
         }
      }
   }

   public static final void sleepAdjusted(long millis) {
      if (millis <= 0L) {
         return;
      }

      if (0L == millis % 10L) {
         long firstPart = millis - 1L;

         try {
            Thread.sleep(firstPart);
         } catch (InterruptedException e) {
         }

         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
         }
      } else {
         try {
            Thread.sleep(millis);
         } catch (InterruptedException e) {
         }
      }
   }

   /**
    * Always throws an Error, which the RuntimeException handler does not catch, so no instance can
    * ever be made.
    */
   ThreadSleep() throws Throwable {
      try {
         throw new Error();
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "dy.<init>(" + ')');
      }
   }

   public static final void sleepFor(long millis) {
      if (millis <= 0L) {
         return;
      }

      if (0L == millis % 10L) {
         long firstPart = millis - 1L;

         try {
            Thread.sleep(firstPart);
         } catch (InterruptedException e) {
         }

         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
         }
      } else {
         try {
            Thread.sleep(millis);
         } catch (InterruptedException e) {
         }
      }
   }
}
