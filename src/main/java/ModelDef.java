/**
 * Holds one definition decoded from group 3 of a static FileArchive and turns it into a
 * ModelBuilder. getDef looks an id up in a 64-entry LruCache; on a miss it reads the group-3 file,
 * decodes its opcode stream (ended by opcode 0) into model ids, recolor and retexture pairs and
 * five auxiliary model slots, and caches the result. The build methods load each listed model from
 * modelStore, merge the parts and apply the recolor and retexture pairs, while the readiness
 * methods ask modelStore whether those files are available. One of the initStores methods must run
 * first, since every load reads the static archives they set. Several methods take a check
 * argument and throw IllegalStateException unless it has an accepted value or lies in an accepted
 * range.
 */
public class ModelDef extends ChainNode {

   /**
    * Shared by all instances; getDef and getDefAlt fill it keyed by definition id and clearCache
    * empties it.
    */
   static LruCache definitionCache = new LruCache(64);
   /**
    * Source of definition bytes, read from group 3 by getDef and counted by the initStores
    * methods.
    */
   static FileArchive modelArchive;
   public static int seed;
   /**
    * Source of the model files named by modelIds and auxModelIds; every build and readiness method
    * reads it.
    */
   static FileArchive modelStore;
   static int loadCount;
   /**
    * Model file ids from opcode 2; null makes buildModel return null and the model readiness
    * checks return true.
    */
   int[] modelIds;
   /**
    * Index-aligned with recolorTo: entry i goes to ModelBuilder.recolor as the pair
    * (recolorFrom[i], recolorTo[i]); opcode 40 allocates both together so their lengths match.
    */
   short[] recolorFrom;
   short[] recolorTo;
   static int passCount;
   /**
    * Index-aligned with textureTo in the same way, filled by opcode 41 and applied through
    * ModelBuilder.retexture.
    */
   short[] textureFrom;
   short[] textureTo;
   /**
    * Five slots filled by opcodes 60 to 64; -1 marks an empty slot, which the aux build and
    * readiness methods skip.
    */
   int[] auxModelIds;
   public int isReadyUnused;
   /**
    * Set to true only by opcode 3.
    */
   public boolean isBlocked;
   static final int ANIM_OPCODE = 58;
   static final int MODEL_OPCODE_BASE = 22;
   static final int MAX_OPCODE = 71;

   // Returns a string of '*' characters as long as the given text.
   public static String toAsterisks(CharSequence text, byte check) {
      // An empty text skips the loop and returns an empty string whatever check is; otherwise any
      // nonzero check throws on the first character, and the exception is rethrown through
      // ResourceIndex.wrapException tagged with this method.
      try {
         int length = text.length();
         char[] masked = new char[length];

         for(int i = 0; i < length; ++i) {
            if(check != 0) {
               throw new IllegalStateException();
            }

            masked[i] = '*';
         }

         return new String(masked);
      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.l(").append(')').toString());
      }
   }

   /**
    * Loads every id in modelIds from modelStore, uses a single part as it is or merges several
    * with the ModelBuilder(parts, count) constructor, then applies the recolor and retexture pairs
    * in array order. For example modelIds {a, b} yields one merged builder of two parts.
    */
   public ModelBuilder buildModel() {
      if(null == this.modelIds) {
         return null;
      } else {
         ModelBuilder[] parts = new ModelBuilder[this.modelIds.length];

         for(int i = 0; i < this.modelIds.length; ++i) {
            parts[i] = ModelBuilder.load(modelStore, this.modelIds[i], 0);
         }

         ModelBuilder model;
         if(parts.length == 1) {
            model = parts[0];
         } else {
            model = new ModelBuilder(parts, parts.length);
         }

         int i;
         if(null != this.recolorFrom) {
            for(i = 0; i < this.recolorFrom.length; ++i) {
               model.recolor(this.recolorFrom[i], this.recolorTo[i]);
            }
         }

         if(this.textureFrom != null) {
            for(i = 0; i < this.textureFrom.length; ++i) {
               model.retexture(this.textureFrom[i], this.textureTo[i]);
            }
         }

         return model;
      }
   }

   /**
    * Applies one opcode's payload: 1 reads a byte, 2 a counted list of model ids, 3 only sets a
    * flag, 40 and 41 counted pairs, 60 to 69 one id into auxModelIds; any other opcode reads
    * nothing. Every shown caller passes check 18, the one value that gets past the guards.
    */
   void readOpcode(PacketBuffer buffer, int opcode, byte check) {
      try {
         int index;
         if(opcode == 1) {
            // stored scaled by an encoding multiplier
            this.isReadyUnused = buffer.readUByteSimple(-851229659) * 1936344397;
         } else if(2 == opcode) {
            // The count sizes the array and each id is then read with readUShortSmartB; a count of
            // 0 gives an empty but non-null array, so buildModel then merges zero parts.
            this.modelIds = new int[buffer.readUByteSimple(-1864508683)];

            for(index = 0; index < this.modelIds.length; ++index) {
               if(check != 18) {
                  throw new IllegalStateException();
               }

               this.modelIds[index] = buffer.readUShortSmartB((byte)1);
            }
         } else if(opcode == 3) {
            if(check != 18) {
               throw new IllegalStateException();
            }

            this.isBlocked = true;
         } else if(40 == opcode) {
            if(check != 18) {
               throw new IllegalStateException();
            }

            this.recolorFrom = new short[buffer.readUByteSimple(-1484227443)];
            // Sized from recolorFrom so the two arrays stay index-aligned, which the build methods
            // rely on when they read recolorTo[i].
            this.recolorTo = new short[this.recolorFrom.length];

            for(index = 0; index < this.recolorFrom.length; ++index) {
               if(check != 18) {
                  throw new IllegalStateException();
               }

               // Each pair reads the from value then the to value; the cast to short keeps the low
               // 16 bits.
               this.recolorFrom[index] = (short)buffer.readUShortSmartB((byte)1);
               this.recolorTo[index] = (short)buffer.readUShortSmartB((byte)1);
            }
         } else if(41 == opcode) {
            if(check != 18) {
               // Unlike the other opcodes, a wrong check here returns without reading, leaving the
               // texture arrays unchanged.
               return;
            }

            this.textureFrom = new short[buffer.readUByteSimple(-1196410956)];
            this.textureTo = new short[this.textureFrom.length];

            for(index = 0; index < this.textureFrom.length; ++index) {
               if(check != 18) {
                  throw new IllegalStateException();
               }

               this.textureFrom[index] = (short)buffer.readUShortSmartB((byte)1);
               this.textureTo[index] = (short)buffer.readUShortSmartB((byte)1);
            }
         } else if(opcode >= 60) {
            if(check != 18) {
               return;
            }

            if(opcode < 70) {
               if(check != 18) {
                  throw new IllegalStateException();
               }

               // Opcode 60 fills slot 0 through 64 filling slot 4; the constructor makes the array
               // five long, so 65 to 69 throw ArrayIndexOutOfBoundsException, which the catch
               // below wraps.
               this.auxModelIds[opcode - 60] = buffer.readUShortSmartB((byte)1);
            }
         }

      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.a(").append(')').toString());
      }
   }

   /**
    * True when modelIds is null, else true only if every id is available in modelStore; check must
    * be negative once the loop runs. The loop does not stop at the first missing file, so each id
    * is queried.
    */
   public boolean isModelsReady(byte check) {
      try {
         if(null == this.modelIds) {
            return true;
         } else {
            boolean ready = true;

            for(int i = 0; i < this.modelIds.length; ++i) {
               if(check >= 0) {
                  throw new IllegalStateException();
               }

               if(!modelStore.isFileAvailable(this.modelIds[i], 0, (byte)122)) {
                  if(check >= 0) {
                     throw new IllegalStateException();
                  }

                  ready = false;
               }
            }

            return ready;
         }
      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.q(").append(')').toString());
      }
   }

   /**
    * Reads opcodes until a 0 terminator and hands each to readOpcode with check 18; readBlockB,
    * readBlockC and readBlockD are identical.
    */
   void readBlock(PacketBuffer buffer) {
      while(true) {
         int opcode = buffer.readUByteSimple(-832442352);
         if(opcode == 0) {
            return;
         }

         this.readOpcode(buffer, opcode, (byte)18);
      }
   }

   /**
    * Returns false if any non-empty aux slot is not yet available; with all five slots at -1 it
    * returns true without testing check, otherwise check must exceed 1570338680.
    */
   public boolean areAuxModelsLoaded(int check) {
      try {
         boolean ready = true;

         for(int i = 0; i < 5; ++i) {
            if(this.auxModelIds[i] != -1) {
               if(check <= 1570338680) {
                  throw new IllegalStateException();
               }

               if(!modelStore.isFileAvailable(this.auxModelIds[i], 0, (byte)45)) {
                  if(check <= 1570338680) {
                     throw new IllegalStateException();
                  }

                  ready = false;
               }
            }
         }

         return ready;
      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.v(").append(')').toString());
      }
   }

   /**
    * Packs the non-empty aux slots to the front of parts, so slots {-1, 7, -1, 9, -1} load ids 7
    * and 9 into parts[0] and parts[1] with count 2. Unlike buildModel it always uses the merging
    * constructor, even for one or zero parts; check must be above -407505139.
    */
   public ModelBuilder buildAuxModelWithRecolor(int check) {
      try {
         ModelBuilder[] parts = new ModelBuilder[5];
         int count = 0;

         int i;
         for(i = 0; i < 5; ++i) {
            if(check <= -407505139) {
               throw new IllegalStateException();
            }

            if(-1 != this.auxModelIds[i]) {
               if(check <= -407505139) {
                  throw new IllegalStateException();
               }

               parts[count++] = ModelBuilder.load(modelStore, this.auxModelIds[i], 0);
            }
         }

         ModelBuilder model = new ModelBuilder(parts, count);
         if(this.recolorFrom != null) {
            if(check <= -407505139) {
               throw new IllegalStateException();
            }

            for(i = 0; i < this.recolorFrom.length; ++i) {
               if(check <= -407505139) {
                  throw new IllegalStateException();
               }

               model.recolor(this.recolorFrom[i], this.recolorTo[i]);
            }
         }

         if(this.textureFrom != null) {
            if(check <= -407505139) {
               throw new IllegalStateException();
            }

            for(i = 0; i < this.textureFrom.length; ++i) {
               if(check <= -407505139) {
                  throw new IllegalStateException();
               }

               model.retexture(this.textureFrom[i], this.textureTo[i]);
            }
         }

         return model;
      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.w(").append(')').toString());
      }
   }

   /**
    * Must run before getDef or any build or readiness call, as those read modelArchive and
    * modelStore. seed becomes the group-3 file count times a fixed multiplier; initStoresB, C and
    * D do the same.
    */
   public static void initStoresA(FileArchive archive, FileArchive store) {
      modelArchive = archive;
      modelStore = store;
      seed = modelArchive.getFileCount(3, -691251449) * -1935020029;
   }

   /**
    * True when modelIds is null or every listed id is available in modelStore; all ids are queried
    * even after one is missing.
    */
   public boolean areModelsLoaded() {
      if(null == this.modelIds) {
         return true;
      } else {
         boolean ready = true;

         for(int i = 0; i < this.modelIds.length; ++i) {
            if(!modelStore.isFileAvailable(this.modelIds[i], 0, (byte)92)) {
               ready = false;
            }
         }

         return ready;
      }
   }

   public static void initStoresB(FileArchive archive, FileArchive store) {
      modelArchive = archive;
      modelStore = store;
      seed = modelArchive.getFileCount(3, -301689557) * -1935020029;
   }

   public static void initStoresC(FileArchive archive, FileArchive store) {
      modelArchive = archive;
      modelStore = store;
      seed = modelArchive.getFileCount(3, -368751922) * -1935020029;
   }

   /**
    * A cache hit returns the shared instance, so callers get the same object for an id until
    * clearCache. On a miss, absent file data still yields a default definition, which is cached
    * and returned instead of null.
    */
   public static ModelDef getDef(int id) {
      ModelDef def = (ModelDef)definitionCache.get(id);
      if(null != def) {
         return def;
      } else {
         byte[] data = modelArchive.getFile(3, id, 481502748);
         def = new ModelDef();
         if(data != null) {
            // Any check other than -1232387274 lets decodeWithTerminator stop at the terminator
            // without throwing.
            def.decodeWithTerminator(new PacketBuffer(data), -1481740916);
         }

         // The definition is the first argument and the id the key.
         definitionCache.put(def, id);
         return def;
      }
   }

   /**
    * Same lookup and decode as getDef, differing only in the check value passed to
    * decodeWithTerminator.
    */
   public static ModelDef getDefAlt(int id) {
      ModelDef def = (ModelDef)definitionCache.get(id);
      if(null != def) {
         return def;
      } else {
         byte[] data = modelArchive.getFile(3, id, 481502748);
         def = new ModelDef();
         if(data != null) {
            def.decodeWithTerminator(new PacketBuffer(data), 1932100094);
         }

         definitionCache.put(def, id);
         return def;
      }
   }

   /**
    * Reads opcodes through readOpcode until a 0 byte; at that terminator check -1232387274 throws,
    * any other value ends decoding.
    */
   void decodeWithTerminator(PacketBuffer buffer, int check) {
      try {
         int opcode;
         while(true) {
            opcode = buffer.readUByteSimple(344170534);
            if(opcode == 0) {
               if(check == -1232387274) {
                  throw new IllegalStateException();
               }
               break;
            }

            this.readOpcode(buffer, opcode, (byte)18);
         }

      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.k(").append(')').toString());
      }
   }

   public static void initStoresD(FileArchive archive, FileArchive store) {
      modelArchive = archive;
      modelStore = store;
      seed = modelArchive.getFileCount(3, 385575283) * -1935020029;
   }

   void readBlockB(PacketBuffer buffer) {
      while(true) {
         int opcode = buffer.readUByteSimple(-1379286486);
         if(opcode == 0) {
            return;
         }

         this.readOpcode(buffer, opcode, (byte)18);
      }
   }

   void readBlockC(PacketBuffer buffer) {
      while(true) {
         int opcode = buffer.readUByteSimple(1932454201);
         if(opcode == 0) {
            return;
         }

         this.readOpcode(buffer, opcode, (byte)18);
      }
   }

   /**
    * Same payload layout as readOpcode with no check guards; opcodes 60 to 69 are tested
    * explicitly here, yet only 60 to 64 fit the five aux slots.
    */
   void decodeOne(PacketBuffer buffer, int opcode) {
      if(opcode == 1) {
         this.isReadyUnused = buffer.readUByteSimple(1732130137) * 1936344397;
      } else if(2 == opcode) {
         this.modelIds = new int[buffer.readUByteSimple(-839596231)];

         for(int index = 0; index < this.modelIds.length; ++index) {
            this.modelIds[index] = buffer.readUShortSmartB((byte)1);
         }
      } else if(opcode == 3) {
         this.isBlocked = true;
      } else if(40 == opcode) {
         this.recolorFrom = new short[buffer.readUByteSimple(1942274343)];
         this.recolorTo = new short[this.recolorFrom.length];

         for(int index = 0; index < this.recolorFrom.length; ++index) {
            this.recolorFrom[index] = (short)buffer.readUShortSmartB((byte)1);
            this.recolorTo[index] = (short)buffer.readUShortSmartB((byte)1);
         }
      } else if(41 == opcode) {
         this.textureFrom = new short[buffer.readUByteSimple(-1162091205)];
         this.textureTo = new short[this.textureFrom.length];

         for(int index = 0; index < this.textureFrom.length; ++index) {
            this.textureFrom[index] = (short)buffer.readUShortSmartB((byte)1);
            this.textureTo[index] = (short)buffer.readUShortSmartB((byte)1);
         }
      } else if(opcode >= 60 && opcode < 70) {
         this.auxModelIds[opcode - 60] = buffer.readUShortSmartB((byte)1);
      }

   }

   /**
    * Identical to buildModel.
    */
   public ModelBuilder buildModelCopy() {
      if(this.modelIds == null) {
         return null;
      } else {
         ModelBuilder[] parts = new ModelBuilder[this.modelIds.length];

         for(int i = 0; i < this.modelIds.length; ++i) {
            parts[i] = ModelBuilder.load(modelStore, this.modelIds[i], 0);
         }

         ModelBuilder model;
         if(parts.length == 1) {
            model = parts[0];
         } else {
            model = new ModelBuilder(parts, parts.length);
         }

         int i;
         if(null != this.recolorFrom) {
            for(i = 0; i < this.recolorFrom.length; ++i) {
               model.recolor(this.recolorFrom[i], this.recolorTo[i]);
            }
         }

         if(this.textureFrom != null) {
            for(i = 0; i < this.textureFrom.length; ++i) {
               model.retexture(this.textureFrom[i], this.textureTo[i]);
            }
         }

         return model;
      }
   }

   /**
    * Later getDef and getDefAlt calls miss the cache and decode afresh from modelArchive.
    */
   public static void clearCache() {
      definitionCache.clear();
   }

   /**
    * Same result as buildAuxModelWithRecolor without the check guards; buildAuxModelCopy and
    * buildAuxModel are identical.
    */
   public ModelBuilder buildAuxModelAlt() {
      ModelBuilder[] parts = new ModelBuilder[5];
      int count = 0;

      int i;
      for(i = 0; i < 5; ++i) {
         if(-1 != this.auxModelIds[i]) {
            parts[count++] = ModelBuilder.load(modelStore, this.auxModelIds[i], 0);
         }
      }

      ModelBuilder model = new ModelBuilder(parts, count);
      if(this.recolorFrom != null) {
         for(i = 0; i < this.recolorFrom.length; ++i) {
            model.recolor(this.recolorFrom[i], this.recolorTo[i]);
         }
      }

      if(this.textureFrom != null) {
         for(i = 0; i < this.textureFrom.length; ++i) {
            model.retexture(this.textureFrom[i], this.textureTo[i]);
         }
      }

      return model;
   }

   /**
    * Identical to areModelsLoaded, as is areModelsCached.
    */
   public boolean areModelsAvailable() {
      if(null == this.modelIds) {
         return true;
      } else {
         boolean ready = true;

         for(int i = 0; i < this.modelIds.length; ++i) {
            if(!modelStore.isFileAvailable(this.modelIds[i], 0, (byte)33)) {
               ready = false;
            }
         }

         return ready;
      }
   }

   void readBlockD(PacketBuffer buffer) {
      while(true) {
         int opcode = buffer.readUByteSimple(119068540);
         if(opcode == 0) {
            return;
         }

         this.readOpcode(buffer, opcode, (byte)18);
      }
   }

   public ModelBuilder buildAuxModelCopy() {
      ModelBuilder[] parts = new ModelBuilder[5];
      int count = 0;

      int i;
      for(i = 0; i < 5; ++i) {
         if(-1 != this.auxModelIds[i]) {
            parts[count++] = ModelBuilder.load(modelStore, this.auxModelIds[i], 0);
         }
      }

      ModelBuilder model = new ModelBuilder(parts, count);
      if(this.recolorFrom != null) {
         for(i = 0; i < this.recolorFrom.length; ++i) {
            model.recolor(this.recolorFrom[i], this.recolorTo[i]);
         }
      }

      if(this.textureFrom != null) {
         for(i = 0; i < this.textureFrom.length; ++i) {
            model.retexture(this.textureFrom[i], this.textureTo[i]);
         }
      }

      return model;
   }

   public ModelBuilder buildAuxModel() {
      ModelBuilder[] parts = new ModelBuilder[5];
      int count = 0;

      int i;
      for(i = 0; i < 5; ++i) {
         if(-1 != this.auxModelIds[i]) {
            parts[count++] = ModelBuilder.load(modelStore, this.auxModelIds[i], 0);
         }
      }

      ModelBuilder model = new ModelBuilder(parts, count);
      if(this.recolorFrom != null) {
         for(i = 0; i < this.recolorFrom.length; ++i) {
            model.recolor(this.recolorFrom[i], this.recolorTo[i]);
         }
      }

      if(this.textureFrom != null) {
         for(i = 0; i < this.textureFrom.length; ++i) {
            model.retexture(this.textureFrom[i], this.textureTo[i]);
         }
      }

      return model;
   }

   public boolean areModelsCached() {
      if(null == this.modelIds) {
         return true;
      } else {
         boolean ready = true;

         for(int i = 0; i < this.modelIds.length; ++i) {
            if(!modelStore.isFileAvailable(this.modelIds[i], 0, (byte)77)) {
               ready = false;
            }
         }

         return ready;
      }
   }

   /**
    * Same build as buildModel, but check must equal 1499749977; with null modelIds a wrong check
    * throws instead of returning null.
    */
   public ModelBuilder buildModelChecked(int check) {
      try {
         if(this.modelIds == null) {
            if(check != 1499749977) {
               throw new IllegalStateException();
            } else {
               return null;
            }
         } else {
            ModelBuilder[] parts = new ModelBuilder[this.modelIds.length];

            for(int i = 0; i < this.modelIds.length; ++i) {
               if(check != 1499749977) {
                  throw new IllegalStateException();
               }

               parts[i] = ModelBuilder.load(modelStore, this.modelIds[i], 0);
            }

            ModelBuilder model;
            if(parts.length == 1) {
               if(check != 1499749977) {
                  throw new IllegalStateException();
               }

               model = parts[0];
            } else {
               model = new ModelBuilder(parts, parts.length);
            }

            int i;
            if(null != this.recolorFrom) {
               for(i = 0; i < this.recolorFrom.length; ++i) {
                  if(check != 1499749977) {
                     throw new IllegalStateException();
                  }

                  model.recolor(this.recolorFrom[i], this.recolorTo[i]);
               }
            }

            if(this.textureFrom != null) {
               if(check != 1499749977) {
                  throw new IllegalStateException();
               }

               for(i = 0; i < this.textureFrom.length; ++i) {
                  if(check != 1499749977) {
                     throw new IllegalStateException();
                  }

                  model.retexture(this.textureFrom[i], this.textureTo[i]);
               }
            }

            return model;
         }
      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.j(").append(')').toString());
      }
   }

   /**
    * Starts with no models, recolors or textures, all five aux slots empty (-1), isBlocked false
    * and isReadyUnused at the scaled form of -1.
    */
   ModelDef() {
      try {
         this.isReadyUnused = 1936344397 * -1;
         this.auxModelIds = new int[]{-1, -1, -1, -1, -1};
         this.isBlocked = false;
      } catch(RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("ap.<init>(").append(')').toString());
      }
   }

   /**
    * Same test as areAuxModelsLoaded without check; the && skips the availability query for empty
    * slots.
    */
   public boolean areAuxModelsReady() {
      boolean ready = true;

      for(int i = 0; i < 5; ++i) {
         if(this.auxModelIds[i] != -1 && !modelStore.isFileAvailable(this.auxModelIds[i], 0, (byte)56)) {
            ready = false;
         }
      }

      return ready;
   }

}
