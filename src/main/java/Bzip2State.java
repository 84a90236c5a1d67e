/*
 * Holds a set of fixed-size buffers and tables that are all allocated when the object is built. It
 * also carries three static helpers that act on other objects and share no state with the instance
 * fields. One resets a filter tree recursively, one flushes the client's outgoing buffer on a
 * throttle, and one marks a widget slot dirty. Each helper takes a trailing check argument. Each
 * also rethrows any RuntimeException through ResourceIndex.wrapException with its own context tag.
 */
import java.io.IOException;

public final class Bzip2State {

   int origPointer;
   int bitBuffer;
   int[][] codeLengths;
   final int bufferSize;
   byte[] blockData;
   static final int SELECTOR_LIMIT = 1005;
   static int instanceCount;
   byte[] outputBlock;
   final int alphabetSize;
   int lastChar;
   byte[] unseqMap;
   int bitCount;
   int bytesRead;
   int nextIn;
   final int numGroups;
   int count;
   byte[] outputBuffer;
   int ends;
   int state;
   int blockSize;
   int tableCount;
   int inUseCount;
   int[] byteCounts;
   int[] groupSizes;
   final int inUseGroups;
   int bitState;
   final int maxSelectors;
   boolean[] inUseMap;
   byte[] seqToUnseq;
   int[][] limit;
   int[] inUse16;
   final int maxBlockSize;
   byte[] tt;
   byte[][] lenTable;
   boolean[] inUse;
   int[][] base;
   int[] cumulativeFreq;
   int runLength;
   int blockCount;
   static int totalBlocks;
   byte errorFlag;

   /**
    * Sets every final size field and allocates each array at its final length: 258 columns per
    * group row, 18002 bytes for blockData and tt, and 4096 for outputBuffer. outputBlock, unseqMap
    * and the remaining counters keep Java defaults, null or zero.
    */
   Bzip2State() {
      try {
         this.bufferSize = 4096;
         this.inUseGroups = 16;
         this.alphabetSize = 258;
         this.numGroups = 6;
         this.maxSelectors = 50;
         this.maxBlockSize = 18002;
         this.bitBuffer = 0;
         this.bitCount = 0;
         this.byteCounts = new int[256];
         this.cumulativeFreq = new int[257];
         this.inUse = new boolean[256];
         this.inUseMap = new boolean[16];
         this.seqToUnseq = new byte[256];
         this.outputBuffer = new byte[4096];
         this.inUse16 = new int[16];
         this.blockData = new byte[18002];
         this.tt = new byte[18002];
         this.lenTable = new byte[6][258];
         this.limit = new int[6][258];
         this.base = new int[6][258];
         this.codeLengths = new int[6][258];
         this.groupSizes = new int[6];
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "du.<init>(" + ')');
      }
   }

   /**
    * Walks a filter tree depth first. It clears active and zeroes the slot of the attached source
    * if there is one. It then visits the child from duplicate() and each one after it from
    * getNext(), recursing into each. A check of -332219723 throws IllegalStateException, but the
    * recursive call passes 1110664610, so only the outermost value can trip it.
    */
   static final void resetNodeFlags(AudioFilter filter, int check) {
      try {
         filter.active = false;
         if (null != filter.source) {
            if (check == -332219723) {
               throw new IllegalStateException();
            }

            filter.source.slot = 0;
         }

         for (AudioFilter child = filter.duplicate(); null != child; child = filter.getNext()) {
            if (check == -332219723) {
               throw new IllegalStateException();
            }

            resetNodeFlags(child, 1110664610);
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "du.aj(" + ')');
      }
   }

   static final void flushClient(boolean force, byte check) {
      try {
         TerrainModel.releaseTextures(-553959209);
         // The counter advances on every call. While its scaled value is below 50, an unforced
         // call returns here, so a forced call flushes at once.
         client.flushCounter += 1515366399;
         if (client.flushCounter * -1754441729 < 50) {
            if (check >= 0) {
               throw new IllegalStateException();
            }

            if (!force) {
               if (check >= 0) {
                  throw new IllegalStateException();
               }

               return;
            }
         }

         client.flushCounter = 0;
         if (!client.connectionLost) {
            // A non-negative check returns after the counter has been reset but before anything is
            // written.
            if (check >= 0) {
               return;
            }

            if (StringUtil.settings != null) {
               if (check >= 0) {
                  throw new IllegalStateException();
               }

               client.outBuffer.writeOpcode(105, (byte) 0);

               try {
                  // Sends everything written so far, including opcode 105 just appended, and
                  // rewinds position to 0 only on success. An IOException instead sets
                  // connectionLost, so later calls skip the write.
                  StringUtil.settings.write(client.outBuffer.data, 0, client.outBuffer.position * 163998749, (byte) -68);
                  client.outBuffer.position = 0;
               } catch (IOException e) {
                  client.connectionLost = true;
               }
            }
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "du.ak(" + ')');
      }
   }

   /**
    * Sets the dirty flag for def's slot only when def's group equals client.dirtyGroup and check
    * is 0. A null def (a lookup that found nothing) marks nothing.
    */
   static void markDirty(SceneObjectDef def, byte check) {
      try {
         if (def != null && -1068402763 * def.indexDj == client.dirtyGroup * 1604988713) {
            // Unlike the other helpers here, a bad check returns quietly instead of throwing.
            if (check != 0) {
               return;
            }

            client.widgetRectDirty[def.indexDg * -228912177] = true;
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "du.cp(" + ')');
      }
   }
}
