/**
 * Holds one scene object definition decoded from a cache file and turns it into models and sprites
 * through three static LRU caches shared by every instance. The static loaders fill
 * definitionsByIndex[group][file] from GameCanvas.host, choosing a full-variant decoder when a
 * file's first byte is -1 and the guarded basic decoder otherwise. getDefinition splits a packed
 * id into group and file and calls EventPump.loadRegion when the entry is not yet present. Most
 * int fields are stored multiplied by a constant and read back by multiplying with a paired
 * constant, so every write and compare has to use the same pair as its neighbours. The model and
 * sprite getters clear the static cacheMiss flag on entry and set it when a resource cannot be
 * loaded, and clearCaches empties all three caches together.
 */
public class SceneObjectDef extends ListNode {
   /**
    * One of the eighteen object-parameter arrays the full decoders read in a fixed order; it stays
    * null when the file gives a zero count for it.
    */
   public Object[] extraParamsU;
   /**
    * Created with size 200 and shared by getModel, getModelA/B/C and getModelByIndex: the first
    * group keys it by a packed long of model id plus lighting settings, the second by the bare
    * model id, so both kinds of key live in the same cache.
    */
   static LruCache objectCache = new LruCache(200);
   public boolean flagDc;
   /**
    * Created in the static block with size 20; holds the ClippedRasterizer sprites built by the
    * getItemDef family, keyed by the decoded mapIconBd file id.
    */
   static LruCache itemCache;
   public int flagByte;
   /**
    * Set to true by the full-variant decoders and to false by the basic decoders, so it records
    * which of the two file layouts produced this definition.
    */
   public boolean dirty = false;
   /**
    * Read only in the type 5 block of the full decoders; getModel uses its decoded value to choose
    * the border steps (above 0 sets the border width, 1 or more adds border 1, 2 or more adds a
    * second border) and places it at bit 36 of the cache key.
    */
   public int modelVariant;
   public Object[] paramsD;
   /**
    * Stored through a multiplier like most ints here; every decoder multiplies it back and
    * compares the result with small type numbers (0 to 9) to decide which type-specific block of
    * bytes follows in the file.
    */
   public int typeId;
   /**
    * Read only by the basic decoders; decoded 2 adds the target-text block, and 1, 4, 5 and 6 add
    * a default-action string and flag bits at the end of decoding.
    */
   public int subType;
   public int rotationCount;
   public int originX;
   public int originY;
   public int spanZ;
   public int width;
   public int height;
   public int depth;
   public Object[] paramsL;
   /**
    * After decoding this holds either -1 (written as 813315195 times -1) when the file gave 65535,
    * or the 16-bit value read from the file plus the group half of packedId.
    */
   public int blockFlags;
   public int indexD;
   /**
    * Parallel to colorDn: entry i pairs a byte index with an unsigned short, both filled by the
    * basic decoders from one count byte.
    */
   public int[] pathIndices;
   public String nameAlt;
   public int animDelay;
   public int sizeMode;
   /**
    * Shared by all instances and by every getter: cleared on entry and set when a cache, archive
    * or builder lookup fails, so a null result with cacheMiss false means there was nothing to
    * load, while null with cacheMiss true means the resource was unavailable.
    */
   public static boolean cacheMiss;
   public int scaleD;
   /**
    * Five slots filled by types 2 and 7; each non-empty string also sets bit 23 + slot in flagsBt,
    * so slot 0 maps to bit 23 and slot 4 to bit 27.
    */
   public String[] options;
   public boolean castShadow;
   public int opacity;
   public int ambientLevel;
   public int baseX;
   public int offsetAH;
   public int lightingAZ;
   public boolean hasExtra;
   public int indexU;
   public int thresholdAK;
   public Object[] paramsDx;
   public boolean lightBright;
   public int animFrame;
   public int mapIconAF;
   /**
    * Indexed [group][file]; a loader allocates the inner array once with the group's file count,
    * and getDefinition reads it, so a file index at or past that count fails with an array index
    * exception.
    */
   public static SceneObjectDef[][] definitionsByIndex;
   /**
    * Paired with fileIdAr as the id used by the buildModel family when active is true; type 6
    * decoding stores -1 here when the file gives 65535.
    */
   int iconAY;
   public int scaleAU;
   /**
    * Twenty slots written only for type 2, beside actionSpriteBr and modelIds; an absent slot
    * keeps 0 here.
    */
   public int[] spriteIds;
   public int offsetAA;
   public int lightDistance;
   public int offsetAJ;
   public int offsetBb;
   public int colorDq;
   public int offsetBL;
   public int disableBc;
   public boolean ignoreBi;
   /**
    * Decoded value is the file id of the sprite the getItemDef family loads; -1 (constructor
    * default and the result of a 65535 in the file) makes those getters return null without trying
    * a load.
    */
   public int mapIconBd;
   // (group << 16) + file, stored with the field's multiplier
   public int packedId = 1866966561;
   public int[] colorsCf;
   public Object[] paramsDb;
   public int clipBu;
   public String textBv;
   public boolean interactiveBh;
   public int ambientBm;
   public int ambientBg;
   public int[] actionSpriteBr;
   public int paramsDh;
   /**
    * Twenty model ids for type 2, one per slot; a slot flagged absent in the file holds -1, which
    * getModelByIndex turns into a null result.
    */
   public int[] modelIds;
   public int[] colorsCh;
   /**
    * When true, getModel calls applyShadow on the loaded model and sets bit 39 of its cache key.
    */
   public boolean shadowAq;
   public String textBa;
   /**
    * Filled by the full decoders from a count byte and grown on demand by the setAction family; it
    * stays null when the file gives a zero count.
    */
   public String[] actions;
   /**
    * Model id getModel uses when active is false; the constructor stores -1 here, so a definition
    * without a type 5 block yields no model.
    */
   public int modelIdAp;
   public int sizeBk;
   public boolean solidBf;
   public int offsetBj;
   public String nameBq;
   /**
    * Becomes true once any object-array reader returns a non-empty array; a zero count returns
    * null and leaves it unchanged.
    */
   public boolean paramsLoaded;
   public Object[] paramsQ;
   public Object[] paramsN;
   public Object[] paramsK;
   public Object[] paramsO;
   public Object[] paramsS;
   public Object[] paramsC;
   public Object[] paramsM;
   public Object[] paramsI;
   public Object[] paramsB;
   /**
    * Paired with iconAY as the source number used by the buildModel family when active is true;
    * type 6 decoding resets it to the constructor's stored value.
    */
   int fileIdAr;
   public Object[] paramsP;
   public int lightBe;
   public Object[] paramsG;
   public int flagsBz;
   public Object[] paramsT;
   public int[] vertexCz;
   public boolean flagDr;
   public SceneObjectDef parentDef;
   public Object[] paramsV;
   public Object[] paramsX;
   public Object[] paramsW;
   public Object[] paramsY;
   /**
    * Read in the type 5 block; a non-zero decoded value becomes the model's shadow colour in
    * getModel and sits at bit 40 and above in the cache key.
    */
   public int lightAw;
   /**
    * Created with size 50 for the Model objects built by the buildModel family, keyed by id +
    * (source << 16) and holding models before any animation is applied.
    */
   static LruCache modelCache = new LruCache(50);
   public Object[] paramsCa;
   public Object[] paramsDk;
   /**
    * Source number for the buildModel family when active is false; type 6 resets it to the
    * constructor's stored value before reading mapIconAF.
    */
   public int animIdAx;
   /**
    * Model id getModel uses when active is true, read by the basic decoders' type 5 block right
    * after modelIdAp.
    */
   public int animIdAt;
   /**
    * Jagged rows of unsigned shorts read by the basic decoders, with 65535 turned into -1 per
    * entry so callers can test for -1 instead of the raw marker.
    */
   public int[][] tileFlags;
   public int flagAl;
   public int[] colorDn;
   public int ambientDt;
   public String textDi;
   /**
    * Starts as Clock.defaultActionText; subtypes 1, 4, 5 and 6 replace it with the file's string,
    * falling back to a subtype-specific Clock text when that string is empty.
    */
   public String defaultAction;
   /**
    * Sized height * depth for types 2 and 7 and kept index-aligned with swapDu: every swap method
    * exchanges the same two indices in both arrays.
    */
   public int[] swapDa;
   public int[] swapDu;
   public Object[] paramsJ;
   public int offsetAj;
   public int indexDw;
   public Object[] paramsE;
   /**
    * Child definitions indexed by the childIndex argument of the getSubDefinition family; when
    * null, only childIndex -1 yields a result.
    */
   public SceneObjectDef[] subDefinitions;
   public int indexDf;
   public boolean solid;
   /**
    * Bit field built up during decoding: the full decoders load it as a 24-bit value, while the
    * basic decoders OR in bits 28 to 31 for the type flags, 23 to 27 for options, 11 to 16 for the
    * target mask, 22 for subtypes 1, 4 and 5 and bit 0 for subtype 6.
    */
   public int flagsBt;
   public int indexDe;
   public int indexDl;
   public int indexDy;
   public int indexDg;
   public int indexDj;

   static {
      itemCache = new LruCache(20);
      cacheMiss = false;
   }

   /**
    * Returns the CacheModel for animIdAt when active is true or modelIdAp otherwise, decorated by
    * this definition's brightness, shadow, border and shadow-colour settings, and reuses
    * objectCache when the same combination was built before. guard must be above -1481143487, or
    * any flag-driven branch throws IllegalStateException. A decoded id of -1 returns null with
    * cacheMiss false, and a failed load returns null with cacheMiss true; runtime failures are
    * rethrown wrapped by ResourceIndex.wrapException.
    */
   public CacheModel getModel(boolean active, int guard) {
      try {
         // Cleared first so that the cache-hit and empty-id returns below leave no miss reported
         // from an earlier call.
         cacheMiss = false;
         int modelId;
         if(active) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            modelId = this.animIdAt * 1465377281;
         } else {
            modelId = this.modelIdAp * -948402723;
         }

         if(-1 == modelId) {
            return null;
         }

         long shadowBit;
         if(this.shadowAq) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            shadowBit = 1L;
         } else {
            shadowBit = 0L;
         }

         // The shadow flag takes bit 39 and the brightness flag bit 38, above the variant at bit
         // 36 and the model id in the low bits.
         long shadowPart = shadowBit << 39;
         // Worked example: modelId 1234, variant 1, brightness on, shadow off and lightAw 0 give
         // (1 << 36) + 1234 + (1 << 38) = 343597384914, so the same model with other settings gets
         // its own cache entry.
         long variantPart = ((long)(-1885308067 * this.modelVariant) << 36) + modelId;
         long brightBit;
         if(this.lightBright) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            brightBit = 1L;
         } else {
            brightBit = 0L;
         }

         // The cache key combines the model id with the lighting, variant and colour settings
         long key = shadowPart + (variantPart + (brightBit << 38)) + ((long)(429417569 * this.lightAw) << 40);
         CacheModel cached = (CacheModel)objectCache.get(key);
         if(cached != null) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            return cached;
         }

         // Loads the raw record for the model id from NameHash.sharedNameStream; every decoration
         // below mutates this freshly loaded object before it is cached.
         CacheModel model = ScrambleCipher.loadRecord(NameHash.sharedNameStream, modelId, 0, -571860105);
         if(model == null) {
            // Flags the miss so callers can retry later, and nothing is cached, so the next call
            // tries the load again.
            cacheMiss = true;
            return null;
         }

         // Decorations run in a fixed order (brighten, shadow, border width, border 1, border
         // 16777215, shadow colour), and the cache key covers each setting they read, so a new
         // decoration needs a matching key bit.
         if(this.lightBright) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            model.brighten();
         }

         if(this.shadowAq) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            model.applyShadow();
         }

         // A variant of 2 runs this width step and both border steps below; a variant of 0 skips
         // all three.
         if(this.modelVariant * -1885308067 > 0) {
            model.setBorderWidth(-1885308067 * this.modelVariant);
         }

         if(this.modelVariant * -1885308067 >= 1) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            model.addBorder(1);
         }

         if(this.modelVariant * -1885308067 >= 2) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            model.addBorder(16777215);
         }

         if(0 != this.lightAw * 429417569) {
            if(guard <= -1481143487) {
               throw new IllegalStateException();
            }

            model.setShadowColor(this.lightAw * 429417569);
         }

         // Stored only after all decorations, so a cache hit returns a model that already reflects
         // this definition's settings.
         objectCache.put(model, key);
         return model;
      } catch (RuntimeException exception) {
         // Wraps any runtime failure with a tag naming this method, so the original exception is
         // carried rather than lost.
         throw ResourceIndex.wrapException(exception, "fw.l(" + ')');
      }
   }

   /**
    * Returns the definition for id when childIndex is -1, otherwise its child at childIndex, or
    * null when the definition, its child array, or that index is missing. Only the upper bound is
    * checked, so an index below -1 reaches the array access and throws.
    */
   public static SceneObjectDef getSubDefinition(int id, int childIndex) {
      SceneObjectDef definition = SceneObjectDef.getDefinition(id);
      if(childIndex == -1) {
         return definition;
      } else {
         return null != definition && null != definition.subDefinitions && childIndex < definition.subDefinitions.length?definition.subDefinitions[childIndex]:null;
      }
   }

   /**
    * Decodes the full file layout: a leading byte (the -1 marker the loaders test) is skipped,
    * then a common header, type blocks for types 0, 5, 6, 4, 3 and 9, a 24-bit flag word, text,
    * actions and options, and finally eighteen object arrays and three int arrays. guard must be
    * below 65: most checkpoints then throw IllegalStateException, but four of them return early
    * and leave the rest of the buffer unread. The loaders pass -84, -2 and -126.
    */
   void decodeFullVariant(PacketBuffer buf, byte guard) {
      try {
         // Consumes the marker byte so the type id is read from the second byte of the record.
         buf.readUByteSimple(-1506881309);
         this.dirty = true;
         this.typeId = buf.readUByteSimple(1692272764) * -247021729;
         this.rotationCount = buf.readUShortSmartB((byte)1) * -2068294319;
         // Assigning originX inside the expression gives baseX a value derived from the same read,
         // so the two fields always change together.
         this.baseX = (this.originX = buf.readShortSignedB((byte)81) * -1896159213) * 443898675;
         this.width = (this.originY = buf.readShortSignedB((byte)70) * 1319328223) * 984859153;
         this.height = buf.readUShortSmartB((byte)1) * -619805771;
         // Type 9 stores depth as a signed short; every other type stores it as an unsigned short,
         // so the buffer advances the same two bytes either way.
         if(9 == this.typeId * -1319674721) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.depth = buf.readShortSignedB((byte)69) * -2008760991;
         } else {
            this.depth = buf.readUShortSmartB((byte)1) * -2008760991;
         }

         this.blockFlags = buf.readUShortSmartB((byte)1) * 813315195;
         // 65535 marks an absent value
         if(-623277389 * this.blockFlags == 65535) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.blockFlags = -813315195;
         } else {
            // Adds the group half of packedId to the 16-bit value; for example packedId for group
            // 3, file 7 decodes to 196615, and a raw 42 becomes 196608 + 42 = 196650. packedId
            // must be set before decoding, as the loaders do.
            this.blockFlags = 813315195 * (-623277389 * this.blockFlags + (-1527602657 * this.packedId & -65536));
         }

         boolean solidFlag;
         if(buf.readUByteSimple(-2113558909) == 1) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            solidFlag = true;
         } else {
            solidFlag = false;
         }

         this.solid = solidFlag;
         // Type 0 carries two unsigned shorts, read in order into animFrame and animDelay.
         if(-1319674721 * this.typeId == 0) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.animFrame = buf.readUShortSmartB((byte)1) * 891790179;
            this.animDelay = buf.readUShortSmartB((byte)1) * 641975443;
         }

         // The type 5 block gives every input getModel uses: model id, lighting value, extra flag,
         // opacity, variant, shadow colour and the brightness and shadow flags, read in exactly
         // that order.
         if(this.typeId * -1319674721 == 5) {
            if(guard >= 65) {
               return;
            }

            this.modelIdAp = buf.readInt(304192737) * -278529419;
            this.lightingAZ = buf.readUShortSmartB((byte)1) * 1743946773;
            boolean extra;
            if(buf.readUByteSimple(-2132063244) == 1) {
               if(guard >= 65) {
                  throw new IllegalStateException();
               }

               extra = true;
            } else {
               extra = false;
            }

            this.hasExtra = extra;
            this.opacity = buf.readUByteSimple(1541050980) * -1858611445;
            this.modelVariant = buf.readUByteSimple(-731508268) * 560115957;
            this.lightAw = buf.readInt(-1059101696) * 982859681;
            boolean bright;
            if(buf.readUByteSimple(-1333991372) == 1) {
               if(guard >= 65) {
                  throw new IllegalStateException();
               }

               bright = true;
            } else {
               bright = false;
            }

            this.lightBright = bright;
            boolean shadow;
            if(buf.readUByteSimple(-1690666054) == 1) {
               if(guard >= 65) {
                  return;
               }

               shadow = true;
            } else {
               shadow = false;
            }

            this.shadowAq = shadow;
         }

         // Type 6 resets animIdAx to its constructor value before reading the icon, offsets, flags
         // and scale; 65535 in the icon or scale field is stored as -1.
         if(6 == this.typeId * -1319674721) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.animIdAx = 1101920007;
            this.mapIconAF = buf.readUShortSmartB((byte)1) * -364880901;
            if(this.mapIconAF * 1736734515 == 65535) {
               if(guard >= 65) {
                  throw new IllegalStateException();
               }

               // Equals the negated write multiplier, so the field decodes as -1.
               this.mapIconAF = 364880901;
            }

            this.offsetAA = buf.readShortSignedB((byte)59) * -383790849;
            this.offsetAH = buf.readShortSignedB((byte)56) * -786181449;
            this.offsetAJ = buf.readUShortSmartB((byte)1) * 787371525;
            this.offsetBb = buf.readUShortSmartB((byte)1) * -618980599;
            this.flagsBz = buf.readUShortSmartB((byte)1) * -1721079385;
            this.offsetBL = buf.readUShortSmartB((byte)1) * -962511819;
            this.scaleAU = buf.readUShortSmartB((byte)1) * 1879461067;
            if(65535 == this.scaleAU * 2057877731) {
               if(guard >= 65) {
                  return;
               }

               this.scaleAU = -1879461067;
            }

            boolean ignore;
            if(buf.readUByteSimple(-1830509003) == 1) {
               if(guard >= 65) {
                  throw new IllegalStateException();
               }

               ignore = true;
            } else {
               ignore = false;
            }

            this.ignoreBi = ignore;
         }

         // Type 4 reads a sprite file id (65535 becomes -1), a nullable string, three bytes, an
         // interactive flag and a 32-bit size mode.
         if(4 == -1319674721 * this.typeId) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
            if(65535 == this.mapIconBd * 456282631) {
               if(guard >= 65) {
                  throw new IllegalStateException();
               }

               this.mapIconBd = 1309508681;
            }

            this.textBv = buf.readStringNullable();
            this.lightBe = buf.readUByteSimple(-91458460) * -505693543;
            this.clipBu = buf.readUByteSimple(-1163499119) * -1290919485;
            this.offsetBj = buf.readUByteSimple(1406272631) * 1112401027;
            boolean interactive;
            if(buf.readUByteSimple(-1357883485) == 1) {
               if(guard >= 65) {
                  throw new IllegalStateException();
               }

               interactive = true;
            } else {
               interactive = false;
            }

            this.interactiveBh = interactive;
            this.sizeMode = buf.readInt(260398417) * 879944845;
         }

         // Types 3 and 9 also end with sizeMode; only one type block runs per definition, so the
         // writes never collide.
         if(this.typeId * -1319674721 == 3) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.sizeMode = buf.readInt(542174092) * 879944845;
            this.castShadow = buf.readUByteSimple(-758373283) == 1;
            this.opacity = buf.readUByteSimple(-1469428656) * -1858611445;
         }

         if(9 == this.typeId * -1319674721) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.ambientLevel = buf.readUByteSimple(-257369339) * -206372481;
            this.sizeMode = buf.readInt(-1815665327) * 879944845;
         }

         // Replaces any bits gathered so far with the file's 24-bit value.
         this.flagsBt = buf.readMedium((byte)-114) * 2077471101;
         this.textBa = buf.readStringNullable();
         // A zero count leaves actions untouched, which on a freshly built definition means null.
         int actionCount = buf.readUByteSimple(2083036493);
         if(actionCount > 0) {
            if(guard >= 65) {
               throw new IllegalStateException();
            }

            this.actions = new String[actionCount];

            for(int index = 0; index < actionCount; ++index) {
               if(guard >= 65) {
                  throw new IllegalStateException();
               }

               this.actions[index] = buf.readStringNullable();
            }
         }

         this.sizeBk = buf.readUByteSimple(-831096383) * 1236221311;
         this.flagByte = buf.readUByteSimple(-460995976) * 719859213;
         boolean solidB;
         if(buf.readUByteSimple(-239287026) == 1) {
            if(guard >= 65) {
               return;
            }

            solidB = true;
         } else {
            solidB = false;
         }

         this.solidBf = solidB;
         this.nameBq = buf.readStringNullable();
         // The eighteen arrays must be read in this exact order; each call consumes at least its
         // count byte, so an empty array still advances the buffer by one byte.
         this.paramsQ = this.readObjectArray(buf, 1434481216);
         this.paramsC = this.readObjectArray(buf, 195471334);
         this.paramsI = this.readObjectArray(buf, -1940795411);
         this.paramsJ = this.readObjectArray(buf, 797524927);
         this.paramsP = this.readObjectArray(buf, 370186777);
         this.paramsG = this.readObjectArray(buf, 477874744);
         this.paramsT = this.readObjectArray(buf, 1774272831);
         this.paramsD = this.readObjectArray(buf, 1500183954);
         this.paramsV = this.readObjectArray(buf, -1245971285);
         this.paramsX = this.readObjectArray(buf, 163883279);
         this.paramsM = this.readObjectArray(buf, 2013249302);
         this.paramsN = this.readObjectArray(buf, -1693741053);
         this.paramsK = this.readObjectArray(buf, 1563812914);
         this.paramsO = this.readObjectArray(buf, -1205781023);
         this.paramsS = this.readObjectArray(buf, 840509243);
         this.paramsB = this.readObjectArray(buf, 136496974);
         this.extraParamsU = this.readObjectArray(buf, 1904964227);
         this.paramsW = this.readObjectArray(buf, 1702267953);
         // readIntArray throws unless its guard byte is above 1; 84, 44 and 9 all pass.
         this.colorsCh = this.readIntArray(buf, (byte)84);
         this.vertexCz = this.readIntArray(buf, (byte)44);
         this.colorsCf = this.readIntArray(buf, (byte)9);
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.q(" + ')');
      }
   }

   /**
    * Reads a count byte and then that many tagged entries: tag 0 becomes an Integer from a 32-bit
    * read and tag 1 a nullable string. Any other tag leaves that slot null and reads nothing more,
    * so the next loop pass treats the following byte as a tag. Example: bytes 02, 00, an int 5,
    * 01, "a" give [5, "a"]. A zero count returns null; guard must differ from -254996106.
    */
   Object[] readObjectArray(PacketBuffer buf, int guard) {
      try {
         int count = buf.readUByteSimple(1693201186);
         if(count == 0) {
            if(guard == -254996106) {
               throw new IllegalStateException();
            }

            return null;
         }

         Object[] values = new Object[count];

         for(int index = 0; index < count; ++index) {
            if(guard == -254996106) {
               throw new IllegalStateException();
            }

            int kind = buf.readUByteSimple(1418582629);
            if(kind == 0) {
               if(guard == -254996106) {
                  throw new IllegalStateException();
               }

               values[index] = new Integer(buf.readInt(-1179350025));
            } else if(kind == 1) {
               if(guard == -254996106) {
                  throw new IllegalStateException();
               }

               values[index] = buf.readStringNullable();
            }
         }

         // Reached only for a non-zero count, so paramsLoaded marks that at least one array held
         // entries.
         this.paramsLoaded = true;
         return values;
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.j(" + ')');
      }
   }

   /**
    * Reads a count byte and that many 32-bit ints, returning null for a zero count so callers can
    * distinguish absent from empty. guard must be above 1, or IllegalStateException is thrown and
    * then wrapped.
    */
   int[] readIntArray(PacketBuffer buf, byte guard) {
      try {
         int count = buf.readUByteSimple(-136394655);
         if(0 == count) {
            if(guard <= 1) {
               throw new IllegalStateException();
            }

            return null;
         }

         int[] values = new int[count];

         for(int index = 0; index < count; ++index) {
            if(guard <= 1) {
               throw new IllegalStateException();
            }

            values[index] = buf.readInt(40512680);
         }

         return values;
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.v(" + ')');
      }
   }

   /**
    * Exchanges slots a and b in swapDa and swapDu together so their entries stay paired. Both
    * arrays exist only after a basic decode of type 2 or 7; otherwise the access throws and is
    * wrapped. guard is not read.
    */
   public void swapEntries(int a, int b, byte guard) {
      try {
         int first = this.swapDa[b];
         this.swapDa[b] = this.swapDa[a];
         this.swapDa[a] = first;
         int second = this.swapDu[b];
         this.swapDu[b] = this.swapDu[a];
         this.swapDu[a] = second;
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.w(" + ')');
      }
   }

   /**
    * Decodes the basic layout with no marker byte: type and subtype, header, opacity, block flags,
    * ambientDt, a path list, tile rows, the type blocks for 0 to 8, then the subtype blocks. Each
    * block is read only when its type or subtype test passes, so the tests must stay in this order
    * to match the byte stream.
    */
   void decodeBasicVariant(PacketBuffer buf) {
      this.dirty = false;
      this.typeId = buf.readUByteSimple(-655813412) * -247021729;
      this.subType = buf.readUByteSimple(-897089695) * 1318073733;
      this.rotationCount = buf.readUShortSmartB((byte)1) * -2068294319;
      this.baseX = (this.originX = buf.readShortSignedB((byte)86) * -1896159213) * 443898675;
      this.width = (this.originY = buf.readShortSignedB((byte)115) * 1319328223) * 984859153;
      this.height = buf.readUShortSmartB((byte)1) * -619805771;
      this.depth = buf.readUShortSmartB((byte)1) * -2008760991;
      this.opacity = buf.readUByteSimple(-1186364801) * -1858611445;
      this.blockFlags = buf.readUShortSmartB((byte)1) * 813315195;
      if(65535 == this.blockFlags * -623277389) {
         this.blockFlags = -813315195;
      } else {
         this.blockFlags = 813315195 * (-623277389 * this.blockFlags + (this.packedId * -1527602657 & -65536));
      }

      // 65535 in the file is stored as -1; 253198777 is the negated write multiplier.
      this.ambientDt = buf.readUShortSmartB((byte)1) * -253198777;
      if(65535 == this.ambientDt * -128070793) {
         this.ambientDt = 253198777;
      }

      // Each path entry is one byte followed by one unsigned short; a zero count leaves both
      // arrays null.
      int pathCount = buf.readUByteSimple(396313455);
      if(pathCount > 0) {
         this.pathIndices = new int[pathCount];
         this.colorDn = new int[pathCount];

         for(int index = 0; index < pathCount; ++index) {
            this.pathIndices[index] = buf.readUByteSimple(585308346);
            this.colorDn[index] = buf.readUShortSmartB((byte)1);
         }
      }

      // A count byte gives the number of rows, and each row starts with its own unsigned-short
      // length, so rows can differ in size; for example lengths 2 and 0 give rows of two and zero
      // entries.
      int rowCount = buf.readUByteSimple(1370003137);
      if(rowCount > 0) {
         this.tileFlags = new int[rowCount][];

         for(int row = 0; row < rowCount; ++row) {
            int length = buf.readUShortSmartB((byte)1);
            this.tileFlags[row] = new int[length];

            for(int column = 0; column < length; ++column) {
               this.tileFlags[row][column] = buf.readUShortSmartB((byte)1);
               if(this.tileFlags[row][column] == 65535) {
                  this.tileFlags[row][column] = -1;
               }
            }
         }
      }

      if(-1319674721 * this.typeId == 0) {
         this.animDelay = buf.readUShortSmartB((byte)1) * 641975443;
         this.solid = buf.readUByteSimple(1440090290) == 1;
      }

      // Type 1 carries an unsigned short and a byte that are read and dropped only to keep the
      // buffer position aligned for later blocks.
      if(1 == this.typeId * -1319674721) {
         buf.readUShortSmartB((byte)1);
         buf.readUByteSimple(-528421598);
      }

      if(2 == -1319674721 * this.typeId) {
         // Sized by the decoded height times depth, for example height 4 and depth 3 give 12
         // slots, and filled with zeros.
         this.swapDa = new int[848073373 * this.height * (-990337375 * this.depth)];
         this.swapDu = new int[-990337375 * this.depth * (this.height * 848073373)];
         // Four flag bytes follow in the order bit 28, bit 30, bit 31, bit 29 of flagsBt; a byte
         // other than 1 leaves its bit unset.
         if(1 == buf.readUByteSimple(-462769588)) {
            this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x10000000);
         }

         if(1 == buf.readUByteSimple(2117376809)) {
            this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x40000000);
         }

         if(1 == buf.readUByteSimple(1540074370)) {
            this.flagsBt = (16977877 * this.flagsBt | 0x80000000) * 2077471101;
         }

         if(buf.readUByteSimple(-1382746614) == 1) {
            this.flagsBt = 2077471101 * (16977877 * this.flagsBt | 0x20000000);
         }

         this.ambientBm = buf.readUByteSimple(-220795721) * 701425489;
         this.ambientBg = buf.readUByteSimple(2008981606) * -1748002971;
         this.actionSpriteBr = new int[20];
         this.spriteIds = new int[20];
         this.modelIds = new int[20];

         // Each of the 20 slots starts with a presence byte; present slots read two signed shorts
         // and a model id, while absent slots read nothing more and get model -1 with the shorts
         // left at 0.
         for(int slot = 0; slot < 20; ++slot) {
            if(buf.readUByteSimple(-1825345025) == 1) {
               this.actionSpriteBr[slot] = buf.readShortSignedB((byte)49);
               this.spriteIds[slot] = buf.readShortSignedB((byte)62);
               this.modelIds[slot] = buf.readInt(1123781431);
            } else {
               this.modelIds[slot] = -1;
            }
         }

         this.options = new String[5];

         for(int slot = 0; slot < 5; ++slot) {
            String option = buf.readStringNullable();
            // Empty strings leave the slot null and its flag bit clear; a non-empty option at slot
            // 2 sets bit 25 (1 << 25).
            if(option.length() > 0) {
               this.options[slot] = option;
               this.flagsBt = 2077471101 * (16977877 * this.flagsBt | 1 << slot + 23);
            }
         }
      }

      if(-1319674721 * this.typeId == 3) {
         this.castShadow = buf.readUByteSimple(-1136274405) == 1;
      }

      // Types 4 and 1 share this block of clip, offset, light, sprite id and interactive flag;
      // type 7 reads a shorter form of it further down.
      if(this.typeId * -1319674721 == 4 || 1 == -1319674721 * this.typeId) {
         this.clipBu = buf.readUByteSimple(1683857780) * -1290919485;
         this.offsetBj = buf.readUByteSimple(1397455122) * 1112401027;
         this.lightBe = buf.readUByteSimple(1731315332) * -505693543;
         this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
         if(456282631 * this.mapIconBd == 65535) {
            this.mapIconBd = 1309508681;
         }

         this.interactiveBh = buf.readUByteSimple(-1071982314) == 1;
      }

      if(this.typeId * -1319674721 == 4) {
         this.textBv = buf.readStringNullable();
         this.nameAlt = buf.readStringNullable();
      }

      // Types 1, 3 and 4 each carry sizeMode at this point; types 7 and 9 read it in their own
      // blocks.
      if(1 == this.typeId * -1319674721 || 3 == -1319674721 * this.typeId || 4 == this.typeId * -1319674721) {
         this.sizeMode = buf.readInt(415851389) * 879944845;
      }

      if(3 == -1319674721 * this.typeId || -1319674721 * this.typeId == 4) {
         this.flagAl = buf.readInt(556900163) * -628218573;
         this.offsetAj = buf.readInt(658266292) * 1515314483;
         this.lightDistance = buf.readInt(-739124919) * 1349690101;
      }

      // The two ids getModel picks between: modelIdAp for active false, animIdAt for active true.
      if(5 == this.typeId * -1319674721) {
         this.modelIdAp = buf.readInt(495848591) * -278529419;
         this.animIdAt = buf.readInt(388066205) * -2077483519;
      }

      // Type 6 resets animIdAx and fileIdAr to their constructor values, then reads four ids where
      // 65535 means -1, followed by three plain unsigned shorts.
      if(6 == -1319674721 * this.typeId) {
         this.animIdAx = 1101920007;
         this.mapIconAF = buf.readUShortSmartB((byte)1) * -364880901;
         if(1736734515 * this.mapIconAF == 65535) {
            this.mapIconAF = 364880901;
         }

         this.fileIdAr = 1722774865;
         this.iconAY = buf.readUShortSmartB((byte)1) * 325708929;
         if(65535 == 1324503937 * this.iconAY) {
            this.iconAY = -325708929;
         }

         this.scaleAU = buf.readUShortSmartB((byte)1) * 1879461067;
         if(this.scaleAU * 2057877731 == 65535) {
            this.scaleAU = -1879461067;
         }

         this.thresholdAK = buf.readUShortSmartB((byte)1) * 878422947;
         if(this.thresholdAK * -861151221 == 65535) {
            this.thresholdAK = -878422947;
         }

         this.offsetBL = buf.readUShortSmartB((byte)1) * -962511819;
         this.offsetAJ = buf.readUShortSmartB((byte)1) * 787371525;
         this.offsetBb = buf.readUShortSmartB((byte)1) * -618980599;
      }

      // Type 7 sizes the swap arrays like type 2 but reads ambientBm and ambientBg as signed
      // shorts and has a single flag byte (bit 30) before the five options.
      if(this.typeId * -1319674721 == 7) {
         this.swapDa = new int[this.depth * -990337375 * (848073373 * this.height)];
         this.swapDu = new int[-990337375 * this.depth * (this.height * 848073373)];
         this.clipBu = buf.readUByteSimple(-1885277625) * -1290919485;
         this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
         if(456282631 * this.mapIconBd == 65535) {
            this.mapIconBd = 1309508681;
         }

         this.interactiveBh = buf.readUByteSimple(723304600) == 1;
         this.sizeMode = buf.readInt(-944739726) * 879944845;
         this.ambientBm = buf.readShortSignedB((byte)86) * 701425489;
         this.ambientBg = buf.readShortSignedB((byte)50) * -1748002971;
         if(1 == buf.readUByteSimple(1454477508)) {
            this.flagsBt = 2077471101 * (16977877 * this.flagsBt | 0x40000000);
         }

         this.options = new String[5];

         for(int slot = 0; slot < 5; ++slot) {
            String option = buf.readStringNullable();
            if(option.length() > 0) {
               this.options[slot] = option;
               this.flagsBt = (this.flagsBt * 16977877 | 1 << slot + 23) * 2077471101;
            }
         }
      }

      if(this.typeId * -1319674721 == 8) {
         this.textBv = buf.readStringNullable();
      }

      // Runs for subtype 2 or type 2: two strings, then an unsigned short of which only the low
      // six bits are kept and moved to bits 11 to 16; for example raw 0x45 gives 0x45 & 0x3f = 5
      // and 5 << 11 = 10240.
      if(this.subType * 1024817997 == 2 || this.typeId * -1319674721 == 2) {
         this.nameBq = buf.readStringNullable();
         this.textDi = buf.readStringNullable();
         int targetMask = buf.readUShortSmartB((byte)1) & 0x3f;
         this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | targetMask << 11);
      }

      // Subtypes 1, 4, 5 and 6 always carry a default-action string; an empty one falls back to
      // Clock.defaultActionText for 1, Clock.selectActionText for 4 and 5 and
      // Clock.continueActionText for 6.
      if(1024817997 * this.subType == 1 || 1024817997 * this.subType == 4 || this.subType * 1024817997 == 5 || this.subType * 1024817997 == 6) {
         this.defaultAction = buf.readStringNullable();
         if(this.defaultAction.length() == 0) {
            if(this.subType * 1024817997 == 1) {
               this.defaultAction = Clock.defaultActionText;
            }

            if(4 == this.subType * 1024817997) {
               this.defaultAction = Clock.selectActionText;
            }

            if(1024817997 * this.subType == 5) {
               this.defaultAction = Clock.selectActionText;
            }

            if(1024817997 * this.subType == 6) {
               this.defaultAction = Clock.continueActionText;
            }
         }
      }

      // Bit 22 marks subtypes 1, 4 and 5, and bit 0 marks subtype 6, after all strings are read.
      if(1024817997 * this.subType == 1 || (1024817997 * this.subType == 4 || 5 == 1024817997 * this.subType)) {
         this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x400000);
      }

      if(1024817997 * this.subType == 6) {
         this.flagsBt = (16977877 * this.flagsBt | 1) * 2077471101;
      }
   }

   /**
    * Returns the sprite whose file id is the decoded mapIconBd, caching it in itemCache. A decoded
    * -1 returns null with cacheMiss false. Otherwise it asks ModelLoader2.prefetchModel to make
    * the file ready in NameHash.sharedNameStream, reads the bytes from SettingsLoader.activeSource
    * and builds a ClippedRasterizer from them and the shared ModelLoader2 and ScriptRunner arrays.
    * guard must equal 2108245957 on the hit and failure paths, or IllegalStateException is thrown
    * and wrapped.
    */
   public ClippedRasterizer getItemDef(int guard) {
      try {
         cacheMiss = false;
         if(-1 == this.mapIconBd * 456282631) {
            return null;
         }

         ClippedRasterizer cached = (ClippedRasterizer)itemCache.get(456282631 * this.mapIconBd);
         if(cached != null) {
            if(guard != 2108245957) {
               throw new IllegalStateException();
            }

            return cached;
         }

         FileArchive indexArchive = NameHash.sharedNameStream;
         FileArchive dataArchive = SettingsLoader.activeSource;
         int fileId = 456282631 * this.mapIconBd;
         ClippedRasterizer loaded;
         // A false prefetch result skips the read entirely; the result is then null and cacheMiss
         // is set below, so the next call tries again.
         if(!ModelLoader2.prefetchModel(indexArchive, fileId, 0)) {
            if(guard != 2108245957) {
               throw new IllegalStateException();
            }

            loaded = null;
         } else {
            byte[] data = dataArchive.getFile(fileId, 0, 481502748);
            ClippedRasterizer decoded;
            if(null == data) {
               if(guard != 2108245957) {
                  throw new IllegalStateException();
               }

               decoded = null;
            } else {
               // Builds the sprite from the file bytes together with the static coordinate,
               // height, palette and pixel arrays held by ModelLoader2 and ScriptRunner;
               // Actor2.clearCaches is then called after each successful build.
               ClippedRasterizer created = new ClippedRasterizer(data, ModelLoader2.xCoords, ModelLoader2.yCoords, ModelLoader2.zCoords, ScriptRunner.spriteHeights, ModelLoader2.palette, ModelLoader2.pixelData);
               Actor2.clearCaches(1497541938);
               decoded = created;
            }

            loaded = decoded;
         }

         ClippedRasterizer result = loaded;
         if(null != result) {
            // Only successful builds are cached; failures set cacheMiss and leave nothing in
            // itemCache, so later calls retry the archive.
            itemCache.put(result, 456282631 * this.mapIconBd);
         } else {
            cacheMiss = true;
         }

         return result;
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.s(" + ')');
      }
   }

   /**
    * Returns the CacheModel for slot index of modelIds, the per-slot model ids of a type 2
    * definition. An index below 0 or past the array returns null with cacheMiss false, as does a
    * slot holding -1. Models are cached in objectCache under the bare model id and are not
    * decorated. guard must be 1, and a definition without modelIds throws, which is then wrapped.
    */
   public CacheModel getModelByIndex(int index, byte guard) {
      try {
         cacheMiss = false;
         if(index >= 0) {
            if(guard != 1) {
               throw new IllegalStateException();
            }

            if(index < this.modelIds.length) {
               int modelId = this.modelIds[index];
               if(modelId == -1) {
                  if(guard != 1) {
                     throw new IllegalStateException();
                  }

                  return null;
               }

               // Uses the raw model id as key, unlike getModel's packed long, so the undecorated
               // and decorated forms of one model stay separate unless a packed key happens to
               // equal a bare id.
               CacheModel cached = (CacheModel)objectCache.get(modelId);
               if(null != cached) {
                  if(guard != 1) {
                     throw new IllegalStateException();
                  }

                  return cached;
               }

               CacheModel model = ScrambleCipher.loadRecord(NameHash.sharedNameStream, modelId, 0, -571860105);
               if(model != null) {
                  if(guard != 1) {
                     throw new IllegalStateException();
                  }

                  objectCache.put(model, modelId);
               } else {
                  cacheMiss = true;
               }

               return model;
            }

            if(guard != 1) {
               throw new IllegalStateException();
            }
         }

         return null;
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.n(" + ')');
      }
   }

   /**
    * Same lookup, load and caching steps as getItemDef, without the guard argument or exception
    * wrapping.
    */
   public ClippedRasterizer getItemDefCached() {
      cacheMiss = false;
      if(-1 == this.mapIconBd * 456282631) {
         return null;
      }

      ClippedRasterizer cached = (ClippedRasterizer)itemCache.get(456282631 * this.mapIconBd);
      if(cached != null) {
         return cached;
      }

      FileArchive indexArchive = NameHash.sharedNameStream;
      FileArchive dataArchive = SettingsLoader.activeSource;
      int fileId = 456282631 * this.mapIconBd;
      ClippedRasterizer loaded;
      if(!ModelLoader2.prefetchModel(indexArchive, fileId, 0)) {
         loaded = null;
      } else {
         byte[] data = dataArchive.getFile(fileId, 0, 481502748);
         ClippedRasterizer decoded;
         if(null == data) {
            decoded = null;
         } else {
            ClippedRasterizer created = new ClippedRasterizer(data, ModelLoader2.xCoords, ModelLoader2.yCoords, ModelLoader2.zCoords, ScriptRunner.spriteHeights, ModelLoader2.palette, ModelLoader2.pixelData);
            Actor2.clearCaches(2036574086);
            decoded = created;
         }

         loaded = decoded;
      }

      ClippedRasterizer result = loaded;
      if(null != result) {
         itemCache.put(result, 456282631 * this.mapIconBd);
      } else {
         cacheMiss = true;
      }

      return result;
   }

   /**
    * Stores name at actionIndex, growing actions to exactly actionIndex + 1 entries when needed
    * and copying the old entries across; new gaps stay null. For example a length-2 array and
    * index 4 give length 5 with slots 2 and 3 null. guard must be below 3: a larger value returns
    * at once when actions already exists, and throws on the copy path.
    */
   public void setAction(int actionIndex, String name, byte guard) {
      try {
         if(null != this.actions) {
            if(guard >= 3) {
               return;
            }

            if(this.actions.length > actionIndex) {
               this.actions[actionIndex] = name;
               return;
            }

            if(guard >= 3) {
               throw new IllegalStateException();
            }
         }

         String[] grown = new String[actionIndex + 1];
         if(this.actions != null) {
            if(guard >= 3) {
               throw new IllegalStateException();
            }

            for(int index = 0; index < this.actions.length; ++index) {
               if(guard >= 3) {
                  throw new IllegalStateException();
               }

               grown[index] = this.actions[index];
            }
         }

         this.actions = grown;
         this.actions[actionIndex] = name;
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.u(" + ')');
      }
   }

   /**
    * Splits id into group (bits 16 and up) and file (low 16 bits); for example 0x30007 gives group
    * 3, file 7. A present entry is returned directly; otherwise EventPump.loadRegion is asked to
    * load the group, and if it reports success the table is read again, which can still yield null
    * for a file with no data.
    */
   public static SceneObjectDef getDefinition(int id) {
      int group = id >> 16;
      int file = id & 0xffff;
      // The || short-circuits, so loadRegion runs only when the group row is missing or the file
      // slot is empty.
      if(null != definitionsByIndex[group] && definitionsByIndex[group][file] != null || EventPump.loadRegion(group, 951641115)) {
         return definitionsByIndex[group][file];
      }

      return null;
   }

   /**
    * Same lookup as getDefinition, except the file index is the id masked with the constant shown
    * here instead of 0xffff.
    */
   public static SceneObjectDef getDefinitionB(int id) {
      int group = id >> 16;
      int file = id & 0x130f93f5;
      if(null != definitionsByIndex[group] && definitionsByIndex[group][file] != null || EventPump.loadRegion(group, 951641115)) {
         return definitionsByIndex[group][file];
      }

      return null;
   }

   /**
    * Same behaviour as getSubDefinition: -1 returns the definition itself, any other index returns
    * the child or null.
    */
   public static SceneObjectDef getSubDefinitionB(int id, int childIndex) {
      SceneObjectDef definition = SceneObjectDef.getDefinition(id);
      if(childIndex == -1) {
         return definition;
      } else {
         return null != definition && null != definition.subDefinitions && childIndex < definition.subDefinitions.length?definition.subDefinitions[childIndex]:null;
      }
   }

   /**
    * Sets every field to its default before decoding. Constants such as 278529419 for modelIdAp,
    * 1309508681 for mapIconBd and -813315195 for blockFlags equal the field's write multiplier
    * times -1, so they decode as -1, the same value the decoders store for an absent entry.
    * defaultAction starts as Clock.defaultActionText so subtypes that carry no action string still
    * have one.
    */
   public SceneObjectDef() {
      this.indexU = -487415223;
      this.subType = 0;
      this.rotationCount = 0;
      this.originX = 0;
      this.originY = 0;
      this.baseX = 0;
      this.width = 0;
      this.height = 0;
      this.depth = 0;
      this.blockFlags = -813315195;
      this.solid = false;
      this.indexD = 0;
      this.spanZ = 0;
      this.animFrame = 0;
      this.animDelay = 0;
      this.sizeMode = 0;
      this.flagAl = 0;
      this.offsetAj = 0;
      this.lightDistance = 0;
      this.castShadow = false;
      this.opacity = 0;
      this.ambientLevel = -206372481;
      this.modelIdAp = 278529419;
      this.animIdAt = 2077483519;
      this.lightingAZ = 0;
      this.hasExtra = false;
      this.modelVariant = 0;
      this.lightAw = 0;
      this.animIdAx = 1101920007;
      this.mapIconAF = 364880901;
      this.fileIdAr = 1722774865;
      this.iconAY = -325708929;
      this.scaleAU = -1879461067;
      this.thresholdAK = -878422947;
      this.offsetAA = 0;
      this.offsetAH = 0;
      this.offsetAJ = 0;
      this.offsetBb = 0;
      this.flagsBz = 0;
      this.offsetBL = -1761901388;
      this.disableBc = 0;
      this.ignoreBi = false;
      this.mapIconBd = 1309508681;
      this.textBv = "";
      this.nameAlt = "";
      this.lightBe = 0;
      this.clipBu = 0;
      this.offsetBj = 0;
      this.interactiveBh = false;
      this.ambientBm = 0;
      this.ambientBg = 0;
      this.flagsBt = 0;
      this.textBa = "";
      this.parentDef = null;
      this.sizeBk = 0;
      this.flagByte = 0;
      this.solidBf = false;
      this.nameBq = "";
      this.paramsLoaded = false;
      this.ambientDt = 253198777;
      this.textDi = "";
      this.defaultAction = Clock.defaultActionText;
      this.scaleD = 645782191;
      this.indexDf = 0;
      this.indexDw = 0;
      this.paramsDh = 0;
      this.flagDr = false;
      this.flagDc = false;
      this.colorDq = -1588521349;
      this.indexDe = 0;
      this.indexDl = 0;
      this.indexDy = 0;
      this.indexDg = -1694569263;
      this.indexDj = 1766523235;
   }

   /**
    * Same behaviour as getSubDefinition, resolving the parent through getDefinition.
    */
   public static SceneObjectDef getSubDefinitionC(int id, int childIndex) {
      SceneObjectDef definition = SceneObjectDef.getDefinition(id);
      if(childIndex == -1) {
         return definition;
      } else {
         return null != definition && null != definition.subDefinitions && childIndex < definition.subDefinitions.length?definition.subDefinitions[childIndex]:null;
      }
   }

   /**
    * Loads every file of a group into definitionsByIndex and returns true once the group is done,
    * or false while the host has no data for it, so callers can retry. A group with zero files is
    * marked loaded at once. Files already decoded are skipped, and files whose data is null stay
    * null but the group is still marked loaded, so they are not fetched again.
    */
   public static boolean loadDefinitions(int group) {
      if(AppCanvas.loadedGroups[group]) {
         return true;
      } else if(!GameCanvas.host.hasGroupData(group, 619273296)) {
         return false;
      } else {
         int fileCount = GameCanvas.host.getFileCount(group, 1479615897);
         if(fileCount == 0) {
            AppCanvas.loadedGroups[group] = true;
            return true;
         } else {
            // The inner array is created once per group with the host's file count; a later call
            // reuses it, filling only the slots still null.
            if(definitionsByIndex[group] == null) {
               definitionsByIndex[group] = new SceneObjectDef[fileCount];
            }

            for(int file = 0; file < fileCount; ++file) {
               if(definitionsByIndex[group][file] == null) {
                  byte[] data = GameCanvas.host.getFile(group, file, 481502748);
                  if(data != null) {
                     definitionsByIndex[group][file] = new SceneObjectDef();
                     // packedId has to be set before decoding because the block-flag step adds its
                     // group half; group 2, file 5 gives (2 << 16) + 5 = 131077.
                     definitionsByIndex[group][file].packedId = (file + (group << 16)) * -1866966561;
                     // A first byte of -1 selects the full layout, which then skips that byte; any
                     // other first byte is taken as the basic layout's type id, decoded with guard
                     // 11, the only value decodeWithGuards accepts.
                     if(-1 == data[0]) {
                        definitionsByIndex[group][file].decodeFullVariant(new PacketBuffer(data), (byte)-84);
                     } else {
                        definitionsByIndex[group][file].decodeWithGuards(new PacketBuffer(data), (byte)11);
                     }
                  }
               }
            }

            AppCanvas.loadedGroups[group] = true;
            return true;
         }
      }
   }

   /**
    * Same group loading as loadDefinitions; it passes -2 as the full decoder's guard, which is
    * below 65 as that decoder requires.
    */
   public static boolean loadDefinitionsB(int group) {
      if(AppCanvas.loadedGroups[group]) {
         return true;
      } else if(!GameCanvas.host.hasGroupData(group, 850816285)) {
         return false;
      } else {
         int fileCount = GameCanvas.host.getFileCount(group, -418220867);
         if(fileCount == 0) {
            AppCanvas.loadedGroups[group] = true;
            return true;
         } else {
            if(definitionsByIndex[group] == null) {
               definitionsByIndex[group] = new SceneObjectDef[fileCount];
            }

            for(int file = 0; file < fileCount; ++file) {
               if(definitionsByIndex[group][file] == null) {
                  byte[] data = GameCanvas.host.getFile(group, file, 481502748);
                  if(data != null) {
                     definitionsByIndex[group][file] = new SceneObjectDef();
                     definitionsByIndex[group][file].packedId = (file + (group << 16)) * -1866966561;
                     if(-1 == data[0]) {
                        definitionsByIndex[group][file].decodeFullVariant(new PacketBuffer(data), (byte)-2);
                     } else {
                        definitionsByIndex[group][file].decodeWithGuards(new PacketBuffer(data), (byte)11);
                     }
                  }
               }
            }

            AppCanvas.loadedGroups[group] = true;
            return true;
         }
      }
   }

   /**
    * Same group loading as loadDefinitions, passing -126 as the full decoder's guard.
    */
   public static boolean loadDefinitionsC(int group) {
      if(AppCanvas.loadedGroups[group]) {
         return true;
      } else if(!GameCanvas.host.hasGroupData(group, 144351282)) {
         return false;
      } else {
         int fileCount = GameCanvas.host.getFileCount(group, 316719158);
         if(fileCount == 0) {
            AppCanvas.loadedGroups[group] = true;
            return true;
         } else {
            if(definitionsByIndex[group] == null) {
               definitionsByIndex[group] = new SceneObjectDef[fileCount];
            }

            for(int file = 0; file < fileCount; ++file) {
               if(definitionsByIndex[group][file] == null) {
                  byte[] data = GameCanvas.host.getFile(group, file, 481502748);
                  if(data != null) {
                     definitionsByIndex[group][file] = new SceneObjectDef();
                     definitionsByIndex[group][file].packedId = (file + (group << 16)) * -1866966561;
                     if(-1 == data[0]) {
                        definitionsByIndex[group][file].decodeFullVariant(new PacketBuffer(data), (byte)-126);
                     } else {
                        definitionsByIndex[group][file].decodeWithGuards(new PacketBuffer(data), (byte)11);
                     }
                  }
               }
            }

            AppCanvas.loadedGroups[group] = true;
            return true;
         }
      }
   }

   /**
    * Consumes bytes in the same order as decodeBasicVariant: type and subtype, header, opacity,
    * block flags, ambientDt, path list, tile rows, the type blocks and then the subtype blocks,
    * and it also clears dirty. The multiplier constants it writes and tests with are its own, as
    * shown in each statement.
    */
   void decodeAltVariant(PacketBuffer buf) {
      this.dirty = false;
      this.typeId = buf.readUByteSimple(-340942066) * 1073127760;
      this.subType = buf.readUByteSimple(-308087712) * -868660650;
      this.rotationCount = buf.readUShortSmartB((byte)1) * -2068294319;
      this.baseX = (this.originX = buf.readShortSignedB((byte)83) * 279623073) * 443898675;
      this.width = (this.originY = buf.readShortSignedB((byte)104) * -27471765) * 984859153;
      this.height = buf.readUShortSmartB((byte)1) * -619805771;
      this.depth = buf.readUShortSmartB((byte)1) * -1185325184;
      this.opacity = buf.readUByteSimple(-1635015702) * -1858611445;
      this.blockFlags = buf.readUShortSmartB((byte)1) * 813315195;
      if(65535 == this.blockFlags * 1308041343) {
         this.blockFlags = 35136277;
      } else {
         this.blockFlags = -501482920 * (-623277389 * this.blockFlags + (this.packedId * -1527602657 & -65536));
      }

      this.ambientDt = buf.readUShortSmartB((byte)1) * -253198777;
      if(65535 == this.ambientDt * -128070793) {
         this.ambientDt = 253198777;
      }

      // Path pairs and tile rows are read exactly as in decodeBasicVariant: a count byte, then a
      // byte and an unsigned short per path entry, then per-row lengths and values.
      int pathCount = buf.readUByteSimple(-1848303952);
      if(pathCount > 0) {
         this.pathIndices = new int[pathCount];
         this.colorDn = new int[pathCount];

         for(int index = 0; index < pathCount; ++index) {
            this.pathIndices[index] = buf.readUByteSimple(-625477043);
            this.colorDn[index] = buf.readUShortSmartB((byte)1);
         }
      }

      int rowCount = buf.readUByteSimple(1178891670);
      if(rowCount > 0) {
         this.tileFlags = new int[rowCount][];

         for(int row = 0; row < rowCount; ++row) {
            int length = buf.readUShortSmartB((byte)1);
            this.tileFlags[row] = new int[length];

            for(int column = 0; column < length; ++column) {
               this.tileFlags[row][column] = buf.readUShortSmartB((byte)1);
               if(this.tileFlags[row][column] == 601136908) {
                  this.tileFlags[row][column] = -1;
               }
            }
         }
      }

      if(-1268150521 * this.typeId == 0) {
         this.animDelay = buf.readUShortSmartB((byte)1) * -1638191488;
         this.solid = buf.readUByteSimple(-331786813) == 1;
      }

      if(1 == this.typeId * -1319674721) {
         buf.readUShortSmartB((byte)1);
         buf.readUByteSimple(133727324);
      }

      if(2 == -1319674721 * this.typeId) {
         this.swapDa = new int[-1798965097 * this.height * (-990337375 * this.depth)];
         this.swapDu = new int[-699873775 * this.depth * (this.height * 848073373)];
         if(1 == buf.readUByteSimple(1656143592)) {
            this.flagsBt = 1047121026 * (this.flagsBt * 16977877 | 0x8072d194);
         }

         if(1 == buf.readUByteSimple(1561845409)) {
            this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x4165569e);
         }

         if(1 == buf.readUByteSimple(633666354)) {
            this.flagsBt = (-1490751330 * this.flagsBt | 0x80000000) * 1651565116;
         }

         if(buf.readUByteSimple(1552691371) == 1) {
            this.flagsBt = 2077471101 * (-775032050 * this.flagsBt | 0x20000000);
         }

         this.ambientBm = buf.readUByteSimple(1574198728) * 701425489;
         this.ambientBg = buf.readUByteSimple(263521457) * -1748002971;
         this.actionSpriteBr = new int[20];
         this.spriteIds = new int[20];
         this.modelIds = new int[20];

         // Twenty slots, each led by a presence byte; absent slots get model -1 and consume
         // nothing further.
         for(int slot = 0; slot < 20; ++slot) {
            if(buf.readUByteSimple(-1070017206) == 1) {
               this.actionSpriteBr[slot] = buf.readShortSignedB((byte)85);
               this.spriteIds[slot] = buf.readShortSignedB((byte)9);
               this.modelIds[slot] = buf.readInt(930717313);
            } else {
               this.modelIds[slot] = -1;
            }
         }

         this.options = new String[5];

         for(int slot = 0; slot < 5; ++slot) {
            String option = buf.readStringNullable();
            if(option.length() > 0) {
               this.options[slot] = option;
               this.flagsBt = 2077471101 * (1020545585 * this.flagsBt | 1 << slot + 23);
            }
         }
      }

      if(-368700261 * this.typeId == 3) {
         this.castShadow = buf.readUByteSimple(1614777652) == 1;
      }

      if(this.typeId * -943673537 == 4 || 1 == -1319674721 * this.typeId) {
         this.clipBu = buf.readUByteSimple(-1466759512) * -1290919485;
         this.offsetBj = buf.readUByteSimple(-313605051) * -424621301;
         this.lightBe = buf.readUByteSimple(360596717) * 1136081625;
         this.mapIconBd = buf.readUShortSmartB((byte)1) * 720554235;
         if(1755085824 * this.mapIconBd == 65535) {
            this.mapIconBd = 1549019316;
         }

         this.interactiveBh = buf.readUByteSimple(-1467732003) == 1;
      }

      if(this.typeId * -255149265 == 4) {
         this.textBv = buf.readStringNullable();
         this.nameAlt = buf.readStringNullable();
      }

      if(1 == this.typeId * -1319674721 || 3 == 149965425 * this.typeId || 4 == this.typeId * -1319674721) {
         this.sizeMode = buf.readInt(190103720) * 277458298;
      }

      if(3 == -1631375291 * this.typeId || -1319674721 * this.typeId == 4) {
         this.flagAl = buf.readInt(-1307948222) * -628218573;
         this.offsetAj = buf.readInt(-609922982) * 1871299601;
         this.lightDistance = buf.readInt(576751700) * 1349690101;
      }

      if(5 == this.typeId * 1925587773) {
         this.modelIdAp = buf.readInt(396376182) * -909746779;
         this.animIdAt = buf.readInt(200263821) * -2077483519;
      }

      if(6 == -651199254 * this.typeId) {
         this.animIdAx = 1101920007;
         this.mapIconAF = buf.readUShortSmartB((byte)1) * -364880901;
         if(997021112 * this.mapIconAF == 65535) {
            this.mapIconAF = -406176404;
         }

         this.fileIdAr = 912491054;
         this.iconAY = buf.readUShortSmartB((byte)1) * 628907724;
         if(2070651312 == 638694060 * this.iconAY) {
            this.iconAY = -325708929;
         }

         this.scaleAU = buf.readUShortSmartB((byte)1) * 1879461067;
         if(this.scaleAU * 2057877731 == 2024914294) {
            this.scaleAU = 2093179830;
         }

         this.thresholdAK = buf.readUShortSmartB((byte)1) * 878422947;
         if(this.thresholdAK * -861151221 == 2113295895) {
            this.thresholdAK = -878422947;
         }

         this.offsetBL = buf.readUShortSmartB((byte)1) * -962511819;
         this.offsetAJ = buf.readUShortSmartB((byte)1) * 150818893;
         this.offsetBb = buf.readUShortSmartB((byte)1) * -618980599;
      }

      if(this.typeId * -1319674721 == 7) {
         this.swapDa = new int[this.depth * 1087683869 * (1189888272 * this.height)];
         this.swapDu = new int[-990337375 * this.depth * (this.height * 848073373)];
         this.clipBu = buf.readUByteSimple(1188312594) * 1989475369;
         this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
         if(456282631 * this.mapIconBd == 65535) {
            this.mapIconBd = 1309508681;
         }

         this.interactiveBh = buf.readUByteSimple(1915657002) == 1;
         this.sizeMode = buf.readInt(-229815797) * 879944845;
         this.ambientBm = buf.readShortSignedB((byte)13) * 701425489;
         this.ambientBg = buf.readShortSignedB((byte)97) * -2066361484;
         if(1 == buf.readUByteSimple(1578366157)) {
            this.flagsBt = 1018779783 * (-1258034171 * this.flagsBt | 0x71ed2385);
         }

         this.options = new String[5];

         for(int slot = 0; slot < 5; ++slot) {
            String option = buf.readStringNullable();
            if(option.length() > 0) {
               this.options[slot] = option;
               this.flagsBt = (this.flagsBt * 2063812965 | 1 << slot + 23) * -1454654605;
            }
         }
      }

      if(this.typeId * -801401283 == 8) {
         this.textBv = buf.readStringNullable();
      }

      if(this.subType * 1024817997 == 2 || this.typeId * -1543130982 == 2) {
         this.nameBq = buf.readStringNullable();
         this.textDi = buf.readStringNullable();
         int targetMask = buf.readUShortSmartB((byte)1) & 0x3f;
         this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | targetMask << 11);
      }

      // The default-action string is read whenever one of these subtype tests passes, and an empty
      // string falls back to a Clock text per subtype.
      if(216276791 * this.subType == 1 || (-1958803224 * this.subType == 4 || this.subType * 1024817997 == 5) || this.subType * 1024817997 == 6) {
         this.defaultAction = buf.readStringNullable();
         if(this.defaultAction.length() == 0) {
            if(this.subType * 2136153714 == 1) {
               this.defaultAction = Clock.defaultActionText;
            }

            if(4 == this.subType * 1024817997) {
               this.defaultAction = Clock.selectActionText;
            }

            if(1024817997 * this.subType == 5) {
               this.defaultAction = Clock.selectActionText;
            }

            if(1841349616 * this.subType == 6) {
               this.defaultAction = Clock.continueActionText;
            }
         }
      }

      if(1024817997 * this.subType == 1 || 944226824 * this.subType == 4 || 5 == -1968344023 * this.subType) {
         this.flagsBt = 2077471101 * (this.flagsBt * -1684245516 | 0xc95d3a3c);
      }

      if(1785841651 * this.subType == 6) {
         this.flagsBt = (16977877 * this.flagsBt | 1) * 2077471101;
      }
   }

   /**
    * Same steps as getItemDefCached: returns null for a decoded -1 id, then tries itemCache, the
    * prefetch and the archive read, caching only a successful build.
    */
   public ClippedRasterizer getModelSimpleUnused() {
      cacheMiss = false;
      if(-1 == this.mapIconBd * 456282631) {
         return null;
      }

      ClippedRasterizer cached = (ClippedRasterizer)itemCache.get(456282631 * this.mapIconBd);
      if(cached != null) {
         return cached;
      }

      FileArchive indexArchive = NameHash.sharedNameStream;
      FileArchive dataArchive = SettingsLoader.activeSource;
      int fileId = 456282631 * this.mapIconBd;
      ClippedRasterizer loaded;
      if(!ModelLoader2.prefetchModel(indexArchive, fileId, 0)) {
         loaded = null;
      } else {
         byte[] data = dataArchive.getFile(fileId, 0, 481502748);
         ClippedRasterizer decoded;
         if(null == data) {
            decoded = null;
         } else {
            ClippedRasterizer created = new ClippedRasterizer(data, ModelLoader2.xCoords, ModelLoader2.yCoords, ModelLoader2.zCoords, ScriptRunner.spriteHeights, ModelLoader2.palette, ModelLoader2.pixelData);
            Actor2.clearCaches(1647110827);
            decoded = created;
         }

         loaded = decoded;
      }

      ClippedRasterizer result = loaded;
      if(null != result) {
         itemCache.put(result, 456282631 * this.mapIconBd);
      } else {
         cacheMiss = true;
      }

      return result;
   }

   /**
    * Reads the same full layout as decodeFullVariant, starting with the marker byte, without a
    * guard argument or exception wrapping; the constants in its multiplications and tests are the
    * ones written in each statement.
    */
   void decodeFullVariantB(PacketBuffer buf) {
      buf.readUByteSimple(-2014716788);
      this.dirty = true;
      this.typeId = buf.readUByteSimple(2108818248) * -955658125;
      this.rotationCount = buf.readUShortSmartB((byte)1) * -2068294319;
      this.baseX = (this.originX = buf.readShortSignedB((byte)16) * -2073874029) * -846195159;
      this.width = (this.originY = buf.readShortSignedB((byte)80) * 1618007079) * 186803773;
      this.height = buf.readUShortSmartB((byte)1) * 1438277572;
      if(9 == this.typeId * -1319674721) {
         this.depth = buf.readShortSignedB((byte)42) * -2008760991;
      } else {
         this.depth = buf.readUShortSmartB((byte)1) * -2008760991;
      }

      this.blockFlags = buf.readUShortSmartB((byte)1) * 813315195;
      if(430312719 * this.blockFlags == 65535) {
         this.blockFlags = 1638659847;
      } else {
         this.blockFlags = 813315195 * (-565969373 * this.blockFlags + (-1382326392 * this.packedId & 0x77922dea));
      }

      this.solid = buf.readUByteSimple(-1122818766) == 1;
      if(-1319674721 * this.typeId == 0) {
         this.animFrame = buf.readUShortSmartB((byte)1) * 891790179;
         this.animDelay = buf.readUShortSmartB((byte)1) * 641975443;
      }

      if(this.typeId * -1319674721 == 5) {
         this.modelIdAp = buf.readInt(-1820035125) * -1355733982;
         this.lightingAZ = buf.readUShortSmartB((byte)1) * -1453142840;
         this.hasExtra = buf.readUByteSimple(-2120708167) == 1;
         this.opacity = buf.readUByteSimple(-1277942300) * -1022902301;
         this.modelVariant = buf.readUByteSimple(804320479) * 560115957;
         this.lightAw = buf.readInt(-1177871460) * -1579632063;
         this.lightBright = buf.readUByteSimple(-1823477270) == 1;
         this.shadowAq = buf.readUByteSimple(1651307445) == 1;
      }

      if(6 == this.typeId * -1319674721) {
         this.animIdAx = -711936294;
         this.mapIconAF = buf.readUShortSmartB((byte)1) * -364880901;
         if(this.mapIconAF * 1736734515 == -2100738801) {
            this.mapIconAF = 364880901;
         }

         this.offsetAA = buf.readShortSignedB((byte)32) * 194579840;
         this.offsetAH = buf.readShortSignedB((byte)73) * -2023202628;
         this.offsetAJ = buf.readUShortSmartB((byte)1) * -923526558;
         this.offsetBb = buf.readUShortSmartB((byte)1) * 1108732015;
         this.flagsBz = buf.readUShortSmartB((byte)1) * 1312327087;
         this.offsetBL = buf.readUShortSmartB((byte)1) * -962511819;
         this.scaleAU = buf.readUShortSmartB((byte)1) * -1021156791;
         if(-908084158 == this.scaleAU * 2057877731) {
            this.scaleAU = -1922000501;
         }

         this.ignoreBi = buf.readUByteSimple(305567307) == 1;
      }

      if(4 == -1319674721 * this.typeId) {
         this.mapIconBd = buf.readUShortSmartB((byte)1) * 1603082451;
         if(-1498519060 == this.mapIconBd * -827848509) {
            this.mapIconBd = 1309508681;
         }

         this.textBv = buf.readStringNullable();
         this.lightBe = buf.readUByteSimple(-533586497) * 1917254720;
         this.clipBu = buf.readUByteSimple(-2017601381) * -1290919485;
         this.offsetBj = buf.readUByteSimple(-648791980) * 1324081651;
         this.interactiveBh = buf.readUByteSimple(-692776248) == 1;
         this.sizeMode = buf.readInt(342791648) * -1021625132;
      }

      if(this.typeId * -1319674721 == 3) {
         this.sizeMode = buf.readInt(-1073060675) * -792579346;
         this.castShadow = buf.readUByteSimple(-963607311) == 1;
         this.opacity = buf.readUByteSimple(-534184976) * -1858611445;
      }

      if(9 == this.typeId * 649342283) {
         this.ambientLevel = buf.readUByteSimple(1649622662) * -206372481;
         this.sizeMode = buf.readInt(-1170390894) * 879944845;
      }

      // Loads the 24-bit flag word, replacing earlier bits, before the text, actions and parameter
      // arrays.
      this.flagsBt = buf.readMedium((byte)-76) * -347910;
      this.textBa = buf.readStringNullable();
      int actionCount = buf.readUByteSimple(461975083);
      if(actionCount > 0) {
         this.actions = new String[actionCount];

         for(int index = 0; index < actionCount; ++index) {
            this.actions[index] = buf.readStringNullable();
         }
      }

      this.sizeBk = buf.readUByteSimple(-178938934) * 1236221311;
      this.flagByte = buf.readUByteSimple(1301166434) * -1501116212;
      this.solidBf = buf.readUByteSimple(-1514690935) == 1;
      this.nameBq = buf.readStringNullable();
      // The eighteen object arrays and three int arrays follow in the same order as in
      // decodeFullVariant, so the buffer ends at the same position.
      this.paramsQ = this.readObjectArray(buf, 1758402567);
      this.paramsC = this.readObjectArray(buf, 1803160257);
      this.paramsI = this.readObjectArray(buf, -2079259908);
      this.paramsJ = this.readObjectArray(buf, 387961749);
      this.paramsP = this.readObjectArray(buf, 549089889);
      this.paramsG = this.readObjectArray(buf, 1908321975);
      this.paramsT = this.readObjectArray(buf, -640037746);
      this.paramsD = this.readObjectArray(buf, -1772879438);
      this.paramsV = this.readObjectArray(buf, -832889917);
      this.paramsX = this.readObjectArray(buf, -1450408291);
      this.paramsM = this.readObjectArray(buf, -1715354694);
      this.paramsN = this.readObjectArray(buf, 1963418681);
      this.paramsK = this.readObjectArray(buf, -409075659);
      this.paramsO = this.readObjectArray(buf, 796440304);
      this.paramsS = this.readObjectArray(buf, -1995326320);
      this.paramsB = this.readObjectArray(buf, -1768842510);
      this.extraParamsU = this.readObjectArray(buf, 727798863);
      this.paramsW = this.readObjectArray(buf, -303773892);
      this.colorsCh = this.readIntArray(buf, (byte)44);
      this.vertexCz = this.readIntArray(buf, (byte)46);
      this.colorsCf = this.readIntArray(buf, (byte)26);
   }

   /**
    * Another full-layout reader with the same byte order as decodeFullVariant, no guard and no
    * wrapping; each field uses the multiplier written in its own statement.
    */
   void decodeFullVariantC(PacketBuffer buf) {
      buf.readUByteSimple(-1353163306);
      this.dirty = true;
      this.typeId = buf.readUByteSimple(-662813706) * -247021729;
      this.rotationCount = buf.readUShortSmartB((byte)1) * -2068294319;
      this.baseX = (this.originX = buf.readShortSignedB((byte)30) * -893479094) * 443898675;
      this.width = (this.originY = buf.readShortSignedB((byte)121) * 1319328223) * 984859153;
      this.height = buf.readUShortSmartB((byte)1) * -619805771;
      if(9 == this.typeId * -1319674721) {
         this.depth = buf.readShortSignedB((byte)121) * 1717511342;
      } else {
         this.depth = buf.readUShortSmartB((byte)1) * -2008760991;
      }

      this.blockFlags = buf.readUShortSmartB((byte)1) * 1826353566;
      if(-623277389 * this.blockFlags == 65535) {
         this.blockFlags = -813315195;
      } else {
         this.blockFlags = 813315195 * (-623277389 * this.blockFlags + (-859874987 * this.packedId & 0x4221ed43));
      }

      this.solid = buf.readUByteSimple(37784498) == 1;
      if(-1848827050 * this.typeId == 0) {
         this.animFrame = buf.readUShortSmartB((byte)1) * 891790179;
         this.animDelay = buf.readUShortSmartB((byte)1) * -1831797639;
      }

      if(this.typeId * 1932781061 == 5) {
         this.modelIdAp = buf.readInt(-75307891) * -1814473843;
         this.lightingAZ = buf.readUShortSmartB((byte)1) * 1743946773;
         this.hasExtra = buf.readUByteSimple(-1340970033) == 1;
         this.opacity = buf.readUByteSimple(-1439572785) * -1858611445;
         this.modelVariant = buf.readUByteSimple(1931838492) * 560115957;
         this.lightAw = buf.readInt(-1475040972) * -171474142;
         this.lightBright = buf.readUByteSimple(-2126366309) == 1;
         this.shadowAq = buf.readUByteSimple(450240928) == 1;
      }

      if(6 == this.typeId * -1540497627) {
         this.animIdAx = 173512113;
         this.mapIconAF = buf.readUShortSmartB((byte)1) * -364880901;
         if(this.mapIconAF * 1440511510 == -268103541) {
            this.mapIconAF = 364880901;
         }

         this.offsetAA = buf.readShortSignedB((byte)43) * 711913502;
         this.offsetAH = buf.readShortSignedB((byte)10) * 1588131135;
         this.offsetAJ = buf.readUShortSmartB((byte)1) * 787371525;
         this.offsetBb = buf.readUShortSmartB((byte)1) * 313515995;
         this.flagsBz = buf.readUShortSmartB((byte)1) * -1377092595;
         this.offsetBL = buf.readUShortSmartB((byte)1) * -962511819;
         this.scaleAU = buf.readUShortSmartB((byte)1) * 1480177197;
         if(-1364071034 == this.scaleAU * 2057877731) {
            this.scaleAU = 1097498210;
         }

         this.ignoreBi = buf.readUByteSimple(-1685441919) == 1;
      }

      if(4 == -1319674721 * this.typeId) {
         this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
         if(65535 == this.mapIconBd * 319430993) {
            this.mapIconBd = -1183289457;
         }

         this.textBv = buf.readStringNullable();
         this.lightBe = buf.readUByteSimple(1758044639) * -1341157835;
         this.clipBu = buf.readUByteSimple(1579311800) * -1290919485;
         this.offsetBj = buf.readUByteSimple(-1997155722) * -1505558007;
         this.interactiveBh = buf.readUByteSimple(-1184747502) == 1;
         this.sizeMode = buf.readInt(457807623) * 1091194283;
      }

      if(this.typeId * -1319674721 == 3) {
         this.sizeMode = buf.readInt(594285472) * 879944845;
         this.castShadow = buf.readUByteSimple(-1763984028) == 1;
         this.opacity = buf.readUByteSimple(-134694960) * -1858611445;
      }

      if(9 == this.typeId * -1319674721) {
         this.ambientLevel = buf.readUByteSimple(-1778324897) * 588095051;
         this.sizeMode = buf.readInt(-1024826557) * 879944845;
      }

      this.flagsBt = buf.readMedium((byte)-63) * -222352221;
      this.textBa = buf.readStringNullable();
      int actionCount = buf.readUByteSimple(590723185);
      if(actionCount > 0) {
         this.actions = new String[actionCount];

         for(int index = 0; index < actionCount; ++index) {
            this.actions[index] = buf.readStringNullable();
         }
      }

      // Size, flag byte, solid flag and name come after the action list, just before the parameter
      // arrays.
      this.sizeBk = buf.readUByteSimple(1526293793) * 700383034;
      this.flagByte = buf.readUByteSimple(-1704638337) * 719859213;
      this.solidBf = buf.readUByteSimple(53074106) == 1;
      this.nameBq = buf.readStringNullable();
      this.paramsQ = this.readObjectArray(buf, 1510770665);
      this.paramsC = this.readObjectArray(buf, -240176413);
      this.paramsI = this.readObjectArray(buf, 1034885380);
      this.paramsJ = this.readObjectArray(buf, -1564386783);
      this.paramsP = this.readObjectArray(buf, -2136726024);
      this.paramsG = this.readObjectArray(buf, -406705908);
      this.paramsT = this.readObjectArray(buf, -1838477681);
      this.paramsD = this.readObjectArray(buf, 444844269);
      this.paramsV = this.readObjectArray(buf, 2006563738);
      this.paramsX = this.readObjectArray(buf, 1406202309);
      this.paramsM = this.readObjectArray(buf, 883656328);
      this.paramsN = this.readObjectArray(buf, 1700103246);
      this.paramsK = this.readObjectArray(buf, 1785530858);
      this.paramsO = this.readObjectArray(buf, -1375947494);
      this.paramsS = this.readObjectArray(buf, -2075497712);
      this.paramsB = this.readObjectArray(buf, -51586919);
      this.extraParamsU = this.readObjectArray(buf, 1838066830);
      this.paramsW = this.readObjectArray(buf, -1749426134);
      this.colorsCh = this.readIntArray(buf, (byte)83);
      this.vertexCz = this.readIntArray(buf, (byte)78);
      this.colorsCf = this.readIntArray(buf, (byte)3);
   }

   /**
    * Picks a source number and id from fileIdAr and iconAY when active is true, or animIdAx and
    * mapIconAF otherwise, and builds or reuses the matching Model. Source 0 returns null, as does
    * source 1 with id -1, both with cacheMiss false. Sources 1 to 4 load from the model archive,
    * CacheSession config, the given PuzzleState or an ItemDefinition; the model is cached before
    * the animation frame is applied.
    */
   public Model buildModelB(Animation animation, int frame, boolean active, PuzzleState state) {
      cacheMiss = false;
      int source;
      int id;
      if(active) {
         source = this.fileIdAr * 434853137;
         id = this.iconAY * 900466293;
      } else {
         source = this.animIdAx * 679163277;
         id = this.mapIconAF * 1736734515;
      }

      if(source == 0) {
         return null;
      }

      if(1 == source && id == -1) {
         return null;
      }

      // Key is id + (source << 16), for example source 2, id 100 gives 131172; ids above 65535
      // overlap the source bits.
      Model model = (Model)modelCache.get(id + (source << 16));
      if(model == null) {
         if(1 == source) {
            ModelBuilder builder = ModelBuilder.load(GameSession.modelArchive, id, 0);
            if(null == builder) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(901941536, -427777393, -50, -1176954777, 1003842923);
         }

         if(source == 2) {
            ModelBuilder builder = CacheSession.loadConfig(id, 1010669688).buildModel(-2075590041);
            if(null == builder) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(-1787660344, 768, -50, -1197584606, -50);
         }

         if(source == 3) {
            // A missing PuzzleState returns null without setting cacheMiss, so callers do not
            // treat it as an archive miss.
            if(null == state) {
               return null;
            }

            ModelBuilder builder = state.buildModel(-1477079558);
            if(builder == null) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(2077858028, 1253531567, -50, -10, 1578429494);
         }

         if(4 == source) {
            // The item's ambient and contrast values feed the lighting of a source 4 model.
            ItemDefinition animSet = ItemDefinition.get(id, -2041256398);
            ModelBuilder builder = animSet.getModel(10, 1134412593);
            if(builder == null) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(954035181 * animSet.ambient + 1193654297, 768 + animSet.contrast * 677223917, -1252899578, -10, -50);
         }

         modelCache.put(model, id + (source << 16));
      }

      // The animation is applied after caching, so the cache keeps the unanimated model and each
      // frame starts from it.
      if(null != animation) {
         model = animation.apply(model, frame, 932624570);
      }

      return model;
   }

   /**
    * Same tagged reading as readObjectArray (tag 0 an Integer, tag 1 a string, other tags leave
    * null), without guard or wrapping; a zero count returns null and leaves paramsLoaded
    * unchanged.
    */
   Object[] readObjectArrayB(PacketBuffer buf) {
      int count = buf.readUByteSimple(1149119075);
      if(count == 0) {
         return null;
      }

      Object[] values = new Object[count];

      for(int index = 0; index < count; ++index) {
         int kind = buf.readUByteSimple(-762441762);
         if(kind == 0) {
            values[index] = new Integer(buf.readInt(682212267));
         } else if(kind == 1) {
            values[index] = buf.readStringNullable();
         }
      }

      this.paramsLoaded = true;
      return values;
   }

   /**
    * Same tagged-array reading as readObjectArrayB.
    */
   Object[] readObjectArrayC(PacketBuffer buf) {
      int count = buf.readUByteSimple(-1517318863);
      if(count == 0) {
         return null;
      }

      Object[] values = new Object[count];

      for(int index = 0; index < count; ++index) {
         int kind = buf.readUByteSimple(-716887498);
         if(kind == 0) {
            values[index] = new Integer(buf.readInt(17619655));
         } else if(kind == 1) {
            values[index] = buf.readStringNullable();
         }
      }

      this.paramsLoaded = true;
      return values;
   }

   /**
    * Same tagged-array reading as readObjectArrayB.
    */
   Object[] readObjectArrayD(PacketBuffer buf) {
      int count = buf.readUByteSimple(-648541574);
      if(count == 0) {
         return null;
      }

      Object[] values = new Object[count];

      for(int index = 0; index < count; ++index) {
         int kind = buf.readUByteSimple(-76949839);
         if(kind == 0) {
            values[index] = new Integer(buf.readInt(741538411));
         } else if(kind == 1) {
            values[index] = buf.readStringNullable();
         }
      }

      this.paramsLoaded = true;
      return values;
   }

   /**
    * Same as readIntArray without the guard: a count byte, then that many 32-bit ints, or null for
    * a zero count.
    */
   int[] readIntArrayB(PacketBuffer buf) {
      int count = buf.readUByteSimple(-1891847907);
      if(0 == count) {
         return null;
      }

      int[] values = new int[count];

      for(int index = 0; index < count; ++index) {
         values[index] = buf.readInt(-750069343);
      }

      return values;
   }

   /**
    * Same count-prefixed int reading as readIntArrayB.
    */
   int[] readIntArrayC(PacketBuffer buf) {
      int count = buf.readUByteSimple(1708253906);
      if(0 == count) {
         return null;
      }

      int[] values = new int[count];

      for(int index = 0; index < count; ++index) {
         values[index] = buf.readInt(-793676822);
      }

      return values;
   }

   /**
    * Exchanges slots a and b in swapDa and swapDu together so the two arrays stay aligned; it
    * needs a type 2 or 7 definition, since only those allocate the arrays.
    */
   public void swapSlots(int a, int b) {
      int first = this.swapDa[b];
      this.swapDa[b] = this.swapDa[a];
      this.swapDa[a] = first;
      int second = this.swapDu[b];
      this.swapDu[b] = this.swapDu[a];
      this.swapDu[a] = second;
   }

   /**
    * Full-layout reader using the same multipliers and read order as decodeFullVariant, without
    * guard checks, so it always reads the whole record.
    */
   void decodeFullVariantD(PacketBuffer buf) {
      buf.readUByteSimple(-96726249);
      this.dirty = true;
      this.typeId = buf.readUByteSimple(-2141308941) * -247021729;
      this.rotationCount = buf.readUShortSmartB((byte)1) * -2068294319;
      this.baseX = (this.originX = buf.readShortSignedB((byte)54) * -1896159213) * 443898675;
      this.width = (this.originY = buf.readShortSignedB((byte)25) * 1319328223) * 984859153;
      this.height = buf.readUShortSmartB((byte)1) * -619805771;
      if(9 == this.typeId * -1319674721) {
         this.depth = buf.readShortSignedB((byte)1) * -2008760991;
      } else {
         this.depth = buf.readUShortSmartB((byte)1) * -2008760991;
      }

      this.blockFlags = buf.readUShortSmartB((byte)1) * 813315195;
      if(-623277389 * this.blockFlags == 65535) {
         this.blockFlags = -813315195;
      } else {
         this.blockFlags = 813315195 * (-623277389 * this.blockFlags + (-1527602657 * this.packedId & -65536));
      }

      // Solid flag, then the type 0 frame and delay, then the type 5 model settings that getModel
      // uses.
      this.solid = buf.readUByteSimple(-968248515) == 1;
      if(-1319674721 * this.typeId == 0) {
         this.animFrame = buf.readUShortSmartB((byte)1) * 891790179;
         this.animDelay = buf.readUShortSmartB((byte)1) * 641975443;
      }

      if(this.typeId * -1319674721 == 5) {
         this.modelIdAp = buf.readInt(972868193) * -278529419;
         this.lightingAZ = buf.readUShortSmartB((byte)1) * 1743946773;
         this.hasExtra = buf.readUByteSimple(-2037224980) == 1;
         this.opacity = buf.readUByteSimple(99855872) * -1858611445;
         this.modelVariant = buf.readUByteSimple(1784991071) * 560115957;
         this.lightAw = buf.readInt(-312430125) * 982859681;
         this.lightBright = buf.readUByteSimple(2144115355) == 1;
         this.shadowAq = buf.readUByteSimple(1747694989) == 1;
      }

      if(6 == this.typeId * -1319674721) {
         this.animIdAx = 1101920007;
         this.mapIconAF = buf.readUShortSmartB((byte)1) * -364880901;
         if(this.mapIconAF * 1736734515 == 65535) {
            this.mapIconAF = 364880901;
         }

         this.offsetAA = buf.readShortSignedB((byte)120) * -383790849;
         this.offsetAH = buf.readShortSignedB((byte)29) * -786181449;
         this.offsetAJ = buf.readUShortSmartB((byte)1) * 787371525;
         this.offsetBb = buf.readUShortSmartB((byte)1) * -618980599;
         this.flagsBz = buf.readUShortSmartB((byte)1) * -1721079385;
         this.offsetBL = buf.readUShortSmartB((byte)1) * -962511819;
         this.scaleAU = buf.readUShortSmartB((byte)1) * 1879461067;
         if(65535 == this.scaleAU * 2057877731) {
            this.scaleAU = -1879461067;
         }

         this.ignoreBi = buf.readUByteSimple(242947877) == 1;
      }

      if(4 == -1319674721 * this.typeId) {
         this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
         if(65535 == this.mapIconBd * 456282631) {
            this.mapIconBd = 1309508681;
         }

         this.textBv = buf.readStringNullable();
         this.lightBe = buf.readUByteSimple(-1214715816) * -505693543;
         this.clipBu = buf.readUByteSimple(964835686) * -1290919485;
         this.offsetBj = buf.readUByteSimple(-1739062374) * 1112401027;
         this.interactiveBh = buf.readUByteSimple(-802276195) == 1;
         this.sizeMode = buf.readInt(174676904) * 879944845;
      }

      if(this.typeId * -1319674721 == 3) {
         this.sizeMode = buf.readInt(-2077594584) * 879944845;
         this.castShadow = buf.readUByteSimple(-1981028494) == 1;
         this.opacity = buf.readUByteSimple(-1752417191) * -1858611445;
      }

      if(9 == this.typeId * -1319674721) {
         this.ambientLevel = buf.readUByteSimple(-1583975021) * -206372481;
         this.sizeMode = buf.readInt(-968635895) * 879944845;
      }

      // The 24-bit flag word overwrites anything gathered before it; the subtype-driven bits exist
      // only in the basic layouts.
      this.flagsBt = buf.readMedium((byte)-115) * 2077471101;
      this.textBa = buf.readStringNullable();
      int actionCount = buf.readUByteSimple(-1846490041);
      if(actionCount > 0) {
         this.actions = new String[actionCount];

         for(int index = 0; index < actionCount; ++index) {
            this.actions[index] = buf.readStringNullable();
         }
      }

      this.sizeBk = buf.readUByteSimple(1350235541) * 1236221311;
      this.flagByte = buf.readUByteSimple(2029927679) * 719859213;
      this.solidBf = buf.readUByteSimple(-1126142395) == 1;
      this.nameBq = buf.readStringNullable();
      this.paramsQ = this.readObjectArray(buf, 935709872);
      this.paramsC = this.readObjectArray(buf, -664811088);
      this.paramsI = this.readObjectArray(buf, -2004936902);
      this.paramsJ = this.readObjectArray(buf, -1990069219);
      this.paramsP = this.readObjectArray(buf, -1770132148);
      this.paramsG = this.readObjectArray(buf, -1208284584);
      this.paramsT = this.readObjectArray(buf, 921031854);
      this.paramsD = this.readObjectArray(buf, 1668071745);
      this.paramsV = this.readObjectArray(buf, 690019619);
      this.paramsX = this.readObjectArray(buf, 883629789);
      this.paramsM = this.readObjectArray(buf, 1581754101);
      this.paramsN = this.readObjectArray(buf, -1907831966);
      this.paramsK = this.readObjectArray(buf, 1647919751);
      this.paramsO = this.readObjectArray(buf, -1409457338);
      this.paramsS = this.readObjectArray(buf, -1897432859);
      this.paramsB = this.readObjectArray(buf, 499440207);
      this.extraParamsU = this.readObjectArray(buf, 739577175);
      this.paramsW = this.readObjectArray(buf, 293076902);
      this.colorsCh = this.readIntArray(buf, (byte)65);
      this.vertexCz = this.readIntArray(buf, (byte)39);
      this.colorsCf = this.readIntArray(buf, (byte)77);
   }

   /**
    * Same paired swap as swapSlots; both indices must lie within height * depth.
    */
   public void swapSlotsB(int indexA, int indexB) {
      int a = this.swapDa[indexB];
      this.swapDa[indexB] = this.swapDa[indexA];
      this.swapDa[indexA] = a;
      int b = this.swapDu[indexB];
      this.swapDu[indexB] = this.swapDu[indexA];
      this.swapDu[indexA] = b;
   }

   /**
    * Same paired swap as swapSlots.
    */
   public void swapSlotsC(int indexA, int indexB) {
      int a = this.swapDa[indexB];
      this.swapDa[indexB] = this.swapDa[indexA];
      this.swapDa[indexA] = a;
      int b = this.swapDu[indexB];
      this.swapDu[indexB] = this.swapDu[indexA];
      this.swapDu[indexA] = b;
   }

   /**
    * Same flow as getModel without guard or wrapping: choose the model id by active, return null
    * for -1, look up objectCache by a key assembled from the shadow, variant, brightness and
    * shadow-colour settings, otherwise load, decorate in the same order and cache.
    */
   public CacheModel getModelA(boolean active) {
      cacheMiss = false;
      int modelId;
      if(active) {
         modelId = this.animIdAt * 1465377281;
      } else {
         modelId = this.modelIdAp * 1577530763;
      }

      if(-1 == modelId) {
         return null;
      }

      long key = ((this.shadowAq ? 1L : 0L) << 2092220837)
            + (((long)(2024070128 * this.modelVariant) << 1687429823) + modelId + ((this.lightBright ? 1L : 0L) << 158637174))
            + ((long)(429417569 * this.lightAw) << 882622077);
      CacheModel cached = (CacheModel)objectCache.get(key);
      if(cached != null) {
         return cached;
      }

      // A failed load sets cacheMiss and caches nothing, so the next call retries.
      CacheModel model = ScrambleCipher.loadRecord(NameHash.sharedNameStream, modelId, 0, -571860105);
      if(model == null) {
         cacheMiss = true;
         return null;
      }

      if(this.lightBright) {
         model.brighten();
      }

      if(this.shadowAq) {
         model.applyShadow();
      }

      if(this.modelVariant * -32259761 > 0) {
         model.setBorderWidth(-1885308067 * this.modelVariant);
      }

      if(this.modelVariant * 1470971418 >= 1) {
         model.addBorder(1);
      }

      if(this.modelVariant * -1885308067 >= 2) {
         model.addBorder(-771730760);
      }

      if(0 != this.lightAw * 429417569) {
         model.setShadowColor(this.lightAw * 429417569);
      }

      objectCache.put(model, key);
      return model;
   }

   /**
    * Same load, decorate and cache flow as getModelA, with the key and multipliers written here.
    */
   public CacheModel getModelB(boolean active) {
      cacheMiss = false;
      int modelId;
      if(active) {
         modelId = this.animIdAt * -1150913926;
      } else {
         modelId = this.modelIdAp * 292917982;
      }

      if(-1 == modelId) {
         return null;
      }

      long key = ((this.shadowAq ? 1L : 0L) << 39)
            + (((long)(-1885308067 * this.modelVariant) << -1728346849) + modelId + ((this.lightBright ? 1L : 0L) << 300879860))
            + ((long)(429417569 * this.lightAw) << -1344256540);
      CacheModel cached = (CacheModel)objectCache.get(key);
      if(cached != null) {
         return cached;
      }

      CacheModel model = ScrambleCipher.loadRecord(NameHash.sharedNameStream, modelId, 0, -571860105);
      if(model == null) {
         cacheMiss = true;
         return null;
      }

      if(this.lightBright) {
         model.brighten();
      }

      if(this.shadowAq) {
         model.applyShadow();
      }

      if(this.modelVariant * -1885308067 > 0) {
         model.setBorderWidth(-1885308067 * this.modelVariant);
      }

      if(this.modelVariant * -1885308067 >= 1) {
         model.addBorder(1);
      }

      if(this.modelVariant * 185635761 >= 2) {
         model.addBorder(-2096178652);
      }

      if(0 != this.lightAw * 429417569) {
         model.setShadowColor(this.lightAw * -232485525);
      }

      objectCache.put(model, key);
      return model;
   }

   /**
    * Same load, decorate and cache flow as getModelA, with the key and multipliers written here.
    */
   public CacheModel getModelC(boolean active) {
      cacheMiss = false;
      int modelId;
      if(active) {
         modelId = this.animIdAt * 1465377281;
      } else {
         modelId = this.modelIdAp * -1979530954;
      }

      if(-1 == modelId) {
         return null;
      }

      long key = ((this.shadowAq ? 1L : 0L) << 1996990542) + (((long)(-1885308067 * this.modelVariant) << 36) + modelId + ((this.lightBright ? 1L : 0L) << 38))
            + ((long)(324155922 * this.lightAw) << 191273942);
      CacheModel cached = (CacheModel)objectCache.get(key);
      if(cached != null) {
         return cached;
      }

      CacheModel model = ScrambleCipher.loadRecord(NameHash.sharedNameStream, modelId, 0, -571860105);
      if(model == null) {
         cacheMiss = true;
         return null;
      }

      if(this.lightBright) {
         model.brighten();
      }

      if(this.shadowAq) {
         model.applyShadow();
      }

      if(this.modelVariant * -1885308067 > 0) {
         model.setBorderWidth(-1885308067 * this.modelVariant);
      }

      if(this.modelVariant * -1885308067 >= 1) {
         model.addBorder(1);
      }

      if(this.modelVariant * -1885308067 >= 2) {
         model.addBorder(-1044042148);
      }

      if(0 != this.lightAw * 95765710) {
         model.setShadowColor(this.lightAw * -1006175050);
      }

      objectCache.put(model, key);
      return model;
   }

   /**
    * Empties all three static caches at once; definitionsByIndex is not touched, so later getter
    * calls rebuild models and sprites from the archives.
    */
   public static void clearCaches() {
      objectCache.clear();
      modelCache.clear();
      itemCache.clear();
   }

   /**
    * Same sprite lookup and load flow as getItemDefCached, using the multipliers written here for
    * the mapIconBd reads.
    */
   public ClippedRasterizer getItemDefD() {
      cacheMiss = false;
      if(-1 == this.mapIconBd * -1551750757) {
         return null;
      }

      ClippedRasterizer cached = (ClippedRasterizer)itemCache.get(1544198343 * this.mapIconBd);
      if(cached != null) {
         return cached;
      }

      FileArchive indexArchive = NameHash.sharedNameStream;
      FileArchive dataArchive = SettingsLoader.activeSource;
      int fileId = 635185364 * this.mapIconBd;
      ClippedRasterizer loaded;
      if(!ModelLoader2.prefetchModel(indexArchive, fileId, 0)) {
         loaded = null;
      } else {
         byte[] data = dataArchive.getFile(fileId, 0, 481502748);
         ClippedRasterizer decoded;
         if(null == data) {
            decoded = null;
         } else {
            ClippedRasterizer created = new ClippedRasterizer(data, ModelLoader2.xCoords, ModelLoader2.yCoords, ModelLoader2.zCoords, ScriptRunner.spriteHeights, ModelLoader2.palette, ModelLoader2.pixelData);
            Actor2.clearCaches(1931582066);
            decoded = created;
         }

         loaded = decoded;
      }

      ClippedRasterizer result = loaded;
      if(null != result) {
         itemCache.put(result, 456282631 * this.mapIconBd);
      } else {
         cacheMiss = true;
      }

      return result;
   }

   /**
    * Stores name at actionIndex, first growing actions to exactly actionIndex + 1 entries and
    * copying the old ones when it is null or too short; a negative index throws.
    */
   public void setActionB(int actionIndex, String name) {
      if(null == this.actions || this.actions.length <= actionIndex) {
         String[] grown = new String[actionIndex + 1];
         if(this.actions != null) {
            for(int index = 0; index < this.actions.length; ++index) {
               grown[index] = this.actions[index];
            }
         }

         this.actions = grown;
      }

      this.actions[actionIndex] = name;
   }

   /**
    * Unguarded form of getModelByIndex: out-of-range indexes and -1 slots return null with
    * cacheMiss false, and loaded models are cached under the bare model id.
    */
   public CacheModel getModelByIndexB(int index) {
      cacheMiss = false;
      if(index >= 0 && index < this.modelIds.length) {
         int modelId = this.modelIds[index];
         if(modelId == -1) {
            return null;
         }

         CacheModel cached = (CacheModel)objectCache.get(modelId);
         if(null != cached) {
            return cached;
         }

         CacheModel model = ScrambleCipher.loadRecord(NameHash.sharedNameStream, modelId, 0, -571860105);
         if(model != null) {
            objectCache.put(model, modelId);
         } else {
            cacheMiss = true;
         }

         return model;
      }

      return null;
   }

   /**
    * Same selection and caching as buildModelB. Sources 1, 2 and 3 are lit with 64, 768, -50, -10,
    * -50, and source 4 adds the item's ambient to 64 and its contrast to 768, so item models are
    * lit relative to that base.
    */
   public Model buildModel(Animation animation, int frame, boolean active, PuzzleState puzzleState) {
      cacheMiss = false;
      int id;
      int source;
      if(active) {
         source = this.fileIdAr * 706016177;
         id = this.iconAY * 1324503937;
      } else {
         source = this.animIdAx * 1904461495;
         id = this.mapIconAF * 1736734515;
      }

      // Source 0 means this definition has no model for the chosen state, so it returns null
      // without touching the cache.
      if(source == 0) {
         return null;
      }

      if(1 == source && id == -1) {
         return null;
      }

      Model model = (Model)modelCache.get(id + (source << 16));
      if(model == null) {
         if(1 == source) {
            ModelBuilder builder = ModelBuilder.load(GameSession.modelArchive, id, 0);
            if(null == builder) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(64, 768, -50, -10, -50);
         }

         if(source == 2) {
            ModelBuilder builder = CacheSession.loadConfig(id, -337233029).buildModel(-1955338955);
            if(null == builder) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(64, 768, -50, -10, -50);
         }

         if(source == 3) {
            if(null == puzzleState) {
               return null;
            }

            ModelBuilder builder = puzzleState.buildModel(-1659176026);
            if(builder == null) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(64, 768, -50, -10, -50);
         }

         if(4 == source) {
            ItemDefinition animSet = ItemDefinition.get(id, -1758907526);
            ModelBuilder builder = animSet.getModel(10, 1904678133);
            if(builder == null) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(954035181 * animSet.ambient + 64, 768 + animSet.contrast * -2041694731, -50, -10, -50);
         }

         // A source outside 1 to 4 leaves model null at this point.
         modelCache.put(model, id + (source << 16));
      }

      if(null != animation) {
         model = animation.apply(model, frame, 932624570);
      }

      return model;
   }

   /**
    * Same result as buildModel, with runtime failures wrapped by ResourceIndex.wrapException.
    * guard must be above 4, or any checkpoint on the taken path throws IllegalStateException.
    */
   public Model buildModelChecked(Animation animation, int frame, boolean active, PuzzleState state, byte guard) {
      try {
         cacheMiss = false;
         int source;
         int id;
         if(active) {
            if(guard <= 4) {
               throw new IllegalStateException();
            }

            source = this.fileIdAr * 706016177;
            id = this.iconAY * 1324503937;
         } else {
            source = this.animIdAx * 1904461495;
            id = this.mapIconAF * 1736734515;
         }

         if(source == 0) {
            if(guard <= 4) {
               throw new IllegalStateException();
            }

            return null;
         }

         if(1 == source) {
            if(guard <= 4) {
               throw new IllegalStateException();
            }

            if(id == -1) {
               return null;
            }
         }

         Model model = (Model)modelCache.get(id + (source << 16));
         if(model == null) {
            if(guard <= 4) {
               throw new IllegalStateException();
            }

            if(1 == source) {
               if(guard <= 4) {
                  throw new IllegalStateException();
               }

               ModelBuilder builder = ModelBuilder.load(GameSession.modelArchive, id, 0);
               if(null == builder) {
                  if(guard <= 4) {
                     throw new IllegalStateException();
                  }

                  cacheMiss = true;
                  return null;
               }

               model = builder.light(64, 768, -50, -10, -50);
            }

            if(source == 2) {
               if(guard <= 4) {
                  throw new IllegalStateException();
               }

               ModelBuilder builder = CacheSession.loadConfig(id, -1411540171).buildModel(874384192);
               if(null == builder) {
                  if(guard <= 4) {
                     throw new IllegalStateException();
                  }

                  cacheMiss = true;
                  return null;
               }

               model = builder.light(64, 768, -50, -10, -50);
            }

            if(source == 3) {
               if(guard <= 4) {
                  throw new IllegalStateException();
               }

               if(null == state) {
                  if(guard <= 4) {
                     throw new IllegalStateException();
                  }

                  return null;
               }

               ModelBuilder builder = state.buildModel(-1444134090);
               if(builder == null) {
                  if(guard <= 4) {
                     throw new IllegalStateException();
                  }

                  cacheMiss = true;
                  return null;
               }

               model = builder.light(64, 768, -50, -10, -50);
            }

            if(4 == source) {
               if(guard <= 4) {
                  throw new IllegalStateException();
               }

               ItemDefinition animSet = ItemDefinition.get(id, -2114097733);
               ModelBuilder builder = animSet.getModel(10, 727864020);
               if(builder == null) {
                  if(guard <= 4) {
                     throw new IllegalStateException();
                  }

                  cacheMiss = true;
                  return null;
               }

               model = builder.light(954035181 * animSet.ambient + 64, 768 + animSet.contrast * -2041694731, -50, -10, -50);
            }

            modelCache.put(model, id + (source << 16));
         }

         if(null != animation) {
            model = animation.apply(model, frame, 932624570);
         }

         return model;
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.c(" + ')');
      }
   }

   /**
    * Decodes the basic layout like decodeBasicVariant and is what the loaders call for files not
    * starting with -1, always with guard 11. Any other guard throws IllegalStateException at most
    * checkpoints, while some checkpoints return early and leave the buffer partly read. Runtime
    * failures, including those from a short buffer, are rethrown wrapped.
    */
   void decodeWithGuards(PacketBuffer buf, byte guard) {
      try {
         this.dirty = false;
         this.typeId = buf.readUByteSimple(869859143) * -247021729;
         this.subType = buf.readUByteSimple(-1227987719) * 1318073733;
         this.rotationCount = buf.readUShortSmartB((byte)1) * -2068294319;
         this.baseX = (this.originX = buf.readShortSignedB((byte)110) * -1896159213) * 443898675;
         this.width = (this.originY = buf.readShortSignedB((byte)13) * 1319328223) * 984859153;
         this.height = buf.readUShortSmartB((byte)1) * -619805771;
         this.depth = buf.readUShortSmartB((byte)1) * -2008760991;
         this.opacity = buf.readUByteSimple(2124240922) * -1858611445;
         this.blockFlags = buf.readUShortSmartB((byte)1) * 813315195;
         if(65535 == this.blockFlags * -623277389) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            this.blockFlags = -813315195;
         } else {
            this.blockFlags = 813315195 * (-623277389 * this.blockFlags + (this.packedId * -1527602657 & -65536));
         }

         this.ambientDt = buf.readUShortSmartB((byte)1) * -253198777;
         if(65535 == this.ambientDt * -128070793) {
            this.ambientDt = 253198777;
         }

         int pathCount = buf.readUByteSimple(122821666);
         if(pathCount > 0) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            this.pathIndices = new int[pathCount];
            this.colorDn = new int[pathCount];

            for(int index = 0; index < pathCount; ++index) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.pathIndices[index] = buf.readUByteSimple(-937963528);
               this.colorDn[index] = buf.readUShortSmartB((byte)1);
            }
         }

         // Tile rows: a count byte, then per row an unsigned-short length followed by that many
         // unsigned shorts, each 65535 turned into -1.
         int rowCount = buf.readUByteSimple(-1608390888);
         if(rowCount > 0) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            this.tileFlags = new int[rowCount][];

            for(int row = 0; row < rowCount; ++row) {
               int length = buf.readUShortSmartB((byte)1);
               this.tileFlags[row] = new int[length];

               for(int column = 0; column < length; ++column) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  this.tileFlags[row][column] = buf.readUShortSmartB((byte)1);
                  if(this.tileFlags[row][column] == 65535) {
                     if(guard != 11) {
                        return;
                     }

                     this.tileFlags[row][column] = -1;
                  }
               }
            }
         }

         if(-1319674721 * this.typeId == 0) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            this.animDelay = buf.readUShortSmartB((byte)1) * 641975443;
            boolean solidFlag;
            if(buf.readUByteSimple(-1193654650) == 1) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               solidFlag = true;
            } else {
               solidFlag = false;
            }

            this.solid = solidFlag;
         }

         if(1 == this.typeId * -1319674721) {
            buf.readUShortSmartB((byte)1);
            buf.readUByteSimple(-1357063231);
         }

         // Type 2 reads its four flag bytes, two ambient bytes, twenty presence-led slots and five
         // options in that order.
         if(2 == -1319674721 * this.typeId) {
            if(guard != 11) {
               return;
            }

            this.swapDa = new int[848073373 * this.height * (-990337375 * this.depth)];
            this.swapDu = new int[-990337375 * this.depth * (this.height * 848073373)];
            if(1 == buf.readUByteSimple(-1287798590)) {
               this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x10000000);
            }

            if(1 == buf.readUByteSimple(-1020918484)) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x40000000);
            }

            if(1 == buf.readUByteSimple(-38911526)) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.flagsBt = (16977877 * this.flagsBt | 0x80000000) * 2077471101;
            }

            if(buf.readUByteSimple(-1447530281) == 1) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.flagsBt = 2077471101 * (16977877 * this.flagsBt | 0x20000000);
            }

            this.ambientBm = buf.readUByteSimple(-1427545865) * 701425489;
            this.ambientBg = buf.readUByteSimple(-1871920884) * -1748002971;
            this.actionSpriteBr = new int[20];
            this.spriteIds = new int[20];
            this.modelIds = new int[20];

            for(int slot = 0; slot < 20; ++slot) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               if(buf.readUByteSimple(-1350669297) == 1) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  this.actionSpriteBr[slot] = buf.readShortSignedB((byte)58);
                  this.spriteIds[slot] = buf.readShortSignedB((byte)90);
                  this.modelIds[slot] = buf.readInt(-1775875936);
               } else {
                  this.modelIds[slot] = -1;
               }
            }

            this.options = new String[5];

            for(int slot = 0; slot < 5; ++slot) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               String option = buf.readStringNullable();
               if(option.length() > 0) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  this.options[slot] = option;
                  this.flagsBt = 2077471101 * (16977877 * this.flagsBt | 1 << slot + 23);
               }
            }
         }

         if(-1319674721 * this.typeId == 3) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            boolean shadow;
            if(buf.readUByteSimple(635671587) == 1) {
               if(guard != 11) {
                  return;
               }

               shadow = true;
            } else {
               shadow = false;
            }

            this.castShadow = shadow;
         }

         // Entered for type 4 or type 1; every other type breaks out and reads none of these five
         // fields.
         readClipping: {
            if(this.typeId * -1319674721 != 4) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               if(1 != -1319674721 * this.typeId) {
                  break readClipping;
               }

               if(guard != 11) {
                  return;
               }
            }

            this.clipBu = buf.readUByteSimple(-2013534280) * -1290919485;
            this.offsetBj = buf.readUByteSimple(-1217589026) * 1112401027;
            this.lightBe = buf.readUByteSimple(-870106127) * -505693543;
            this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
            if(456282631 * this.mapIconBd == 65535) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.mapIconBd = 1309508681;
            }

            boolean interactive;
            if(buf.readUByteSimple(-1543837774) == 1) {
               if(guard != 11) {
                  return;
               }

               interactive = true;
            } else {
               interactive = false;
            }

            this.interactiveBh = interactive;
         }

         if(this.typeId * -1319674721 == 4) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            this.textBv = buf.readStringNullable();
            this.nameAlt = buf.readStringNullable();
         }

         // The nested tests read sizeMode exactly once for types 1, 3 and 4 and skip it for every
         // other type.
         if(1 != this.typeId * -1319674721) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            if(3 != -1319674721 * this.typeId) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               if(4 == this.typeId * -1319674721) {
                  this.sizeMode = buf.readInt(235053917) * 879944845;
               }
            } else {
               this.sizeMode = buf.readInt(235053917) * 879944845;
            }
         } else {
            this.sizeMode = buf.readInt(235053917) * 879944845;
         }

         if(3 == -1319674721 * this.typeId || -1319674721 * this.typeId == 4) {
            this.flagAl = buf.readInt(-1979102176) * -628218573;
            this.offsetAj = buf.readInt(698646705) * 1515314483;
            this.lightDistance = buf.readInt(877579658) * 1349690101;
         }

         if(5 == this.typeId * -1319674721) {
            if(guard != 11) {
               return;
            }

            this.modelIdAp = buf.readInt(605379532) * -278529419;
            this.animIdAt = buf.readInt(303667242) * -2077483519;
         }

         // Type 6 resets animIdAx and fileIdAr, then reads mapIconAF, iconAY, scaleAU and
         // thresholdAK (65535 becomes -1 for each) and three further unsigned shorts.
         if(6 == -1319674721 * this.typeId) {
            if(guard != 11) {
               return;
            }

            this.animIdAx = 1101920007;
            this.mapIconAF = buf.readUShortSmartB((byte)1) * -364880901;
            if(1736734515 * this.mapIconAF == 65535) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.mapIconAF = 364880901;
            }

            this.fileIdAr = 1722774865;
            this.iconAY = buf.readUShortSmartB((byte)1) * 325708929;
            if(65535 == 1324503937 * this.iconAY) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.iconAY = -325708929;
            }

            this.scaleAU = buf.readUShortSmartB((byte)1) * 1879461067;
            if(this.scaleAU * 2057877731 == 65535) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.scaleAU = -1879461067;
            }

            this.thresholdAK = buf.readUShortSmartB((byte)1) * 878422947;
            if(this.thresholdAK * -861151221 == 65535) {
               this.thresholdAK = -878422947;
            }

            this.offsetBL = buf.readUShortSmartB((byte)1) * -962511819;
            this.offsetAJ = buf.readUShortSmartB((byte)1) * 787371525;
            this.offsetBb = buf.readUShortSmartB((byte)1) * -618980599;
         }

         // Type 7 allocates the swap arrays from height and depth, like type 2, before its shorter
         // block of clip, sprite id, interactive flag, size, signed ambients, one flag byte and
         // five options.
         if(this.typeId * -1319674721 == 7) {
            this.swapDa = new int[this.depth * -990337375 * (848073373 * this.height)];
            this.swapDu = new int[-990337375 * this.depth * (this.height * 848073373)];
            this.clipBu = buf.readUByteSimple(-2043126279) * -1290919485;
            this.mapIconBd = buf.readUShortSmartB((byte)1) * -1309508681;
            if(456282631 * this.mapIconBd == 65535) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.mapIconBd = 1309508681;
            }

            boolean interactive;
            if(buf.readUByteSimple(913250585) == 1) {
               if(guard != 11) {
                  return;
               }

               interactive = true;
            } else {
               interactive = false;
            }

            this.interactiveBh = interactive;
            this.sizeMode = buf.readInt(-279151342) * 879944845;
            this.ambientBm = buf.readShortSignedB((byte)20) * 701425489;
            this.ambientBg = buf.readShortSignedB((byte)30) * -1748002971;
            if(1 == buf.readUByteSimple(1863337754)) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.flagsBt = 2077471101 * (16977877 * this.flagsBt | 0x40000000);
            }

            this.options = new String[5];

            for(int slot = 0; slot < 5; ++slot) {
               String option = buf.readStringNullable();
               if(option.length() > 0) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  this.options[slot] = option;
                  this.flagsBt = (this.flagsBt * 16977877 | 1 << slot + 23) * 2077471101;
               }
            }
         }

         if(this.typeId * -1319674721 == 8) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            this.textBv = buf.readStringNullable();
         }

         // Entered for subtype 2 or type 2; reads two strings and a six-bit mask placed at bits 11
         // to 16 of flagsBt.
         readTargetText: {
            if(this.subType * 1024817997 != 2) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               if(this.typeId * -1319674721 != 2) {
                  break readTargetText;
               }

               if(guard != 11) {
                  return;
               }
            }

            this.nameBq = buf.readStringNullable();
            this.textDi = buf.readStringNullable();
            int targetMask = buf.readUShortSmartB((byte)1) & 0x3f;
            this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | targetMask << 11);
         }

         // Entered for subtypes 1, 4, 5 and 6, which all carry a default-action string.
         readDefaultAction: {
            if(1024817997 * this.subType != 1 && 1024817997 * this.subType != 4) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               if(this.subType * 1024817997 != 5) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  if(this.subType * 1024817997 != 6) {
                     break readDefaultAction;
                  }
               }
            }

            this.defaultAction = buf.readStringNullable();
            if(this.defaultAction.length() == 0) {
               if(guard != 11) {
                  return;
               }

               if(this.subType * 1024817997 == 1) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  this.defaultAction = Clock.defaultActionText;
               }

               if(4 == this.subType * 1024817997) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  this.defaultAction = Clock.selectActionText;
               }

               if(1024817997 * this.subType == 5) {
                  if(guard != 11) {
                     return;
                  }

                  this.defaultAction = Clock.selectActionText;
               }

               if(1024817997 * this.subType == 6) {
                  if(guard != 11) {
                     throw new IllegalStateException();
                  }

                  this.defaultAction = Clock.continueActionText;
               }
            }
         }

         // Bit 22 is set for subtypes 1 and 4 through the else branch and for subtype 5 through
         // the inner test.
         if(1024817997 * this.subType != 1 && 1024817997 * this.subType != 4) {
            if(guard != 11) {
               throw new IllegalStateException();
            }

            if(5 == 1024817997 * this.subType) {
               if(guard != 11) {
                  throw new IllegalStateException();
               }

               this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x400000);
            }
         } else {
            this.flagsBt = 2077471101 * (this.flagsBt * 16977877 | 0x400000);
         }

         if(1024817997 * this.subType == 6) {
            if(guard != 11) {
               return;
            }

            this.flagsBt = (16977877 * this.flagsBt | 1) * 2077471101;
         }
      } catch (RuntimeException exception) {
         throw ResourceIndex.wrapException(exception, "fw.a(" + ')');
      }
   }

   /**
    * Same paired swap as swapSlots.
    */
   public void swapSlotsD(int indexA, int indexB) {
      int a = this.swapDa[indexB];
      this.swapDa[indexB] = this.swapDa[indexA];
      this.swapDa[indexA] = a;
      int b = this.swapDu[indexB];
      this.swapDu[indexB] = this.swapDu[indexA];
      this.swapDu[indexA] = b;
   }

   /**
    * Same selection, caching and animation flow as buildModelB, passing the lighting arguments
    * written in each branch.
    */
   public Model buildModelC(Animation anim, int frame, boolean active, PuzzleState state) {
      cacheMiss = false;
      int source;
      int id;
      if(active) {
         source = this.fileIdAr * 104646373;
         id = this.iconAY * 1324503937;
      } else {
         source = this.animIdAx * 1904461495;
         id = this.mapIconAF * 490169965;
      }

      if(source == 0) {
         return null;
      }

      if(1 == source && id == -1) {
         return null;
      }

      Model model = (Model)modelCache.get(id + (source << 16));
      if(model == null) {
         if(1 == source) {
            ModelBuilder builder = ModelBuilder.load(GameSession.modelArchive, id, 0);
            if(null == builder) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(64, 768, 53330795, -10, -1383710215);
         }

         if(source == 2) {
            ModelBuilder builder = CacheSession.loadConfig(id, -1035936347).buildModel(-1415986139);
            if(null == builder) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(479042105, 642074935, 1143073139, 798785653, 125096454);
         }

         if(source == 3) {
            if(null == state) {
               return null;
            }

            ModelBuilder builder = state.buildModel(-2114881387);
            if(builder == null) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(64, 1834997210, -766670128, 1684208557, 1385017968);
         }

         if(4 == source) {
            ItemDefinition animSet = ItemDefinition.get(id, -1747626065);
            ModelBuilder builder = animSet.getModel(10, 224515362);
            if(builder == null) {
               cacheMiss = true;
               return null;
            }

            model = builder.light(954035181 * animSet.ambient + 64, 768 + animSet.contrast * -1568028380, -50, 744488968, 1388995715);
         }

         modelCache.put(model, id + (source << 16));
      }

      if(null != anim) {
         model = anim.apply(model, frame, 932624570);
      }

      return model;
   }

   /**
    * Same growth and store as setActionB.
    */
   public void setActionC(int actionIndex, String name) {
      if(null == this.actions || this.actions.length <= actionIndex) {
         String[] grown = new String[actionIndex + 1];
         if(this.actions != null) {
            for(int index = 0; index < this.actions.length; ++index) {
               grown[index] = this.actions[index];
            }
         }

         this.actions = grown;
      }

      this.actions[actionIndex] = name;
   }

   /**
    * Same growth and store as setActionB.
    */
   public void setActionD(int actionIndex, String name) {
      if(null == this.actions || this.actions.length <= actionIndex) {
         String[] grown = new String[actionIndex + 1];
         if(this.actions != null) {
            for(int index = 0; index < this.actions.length; ++index) {
               grown[index] = this.actions[index];
            }
         }

         this.actions = grown;
      }

      this.actions[actionIndex] = name;
   }

   /**
    * Same growth and store as setActionB; any index up to the current length is stored without
    * reallocating.
    */
   public void setActionE(int actionIndex, String name) {
      if(null == this.actions || this.actions.length <= actionIndex) {
         String[] grown = new String[actionIndex + 1];
         if(this.actions != null) {
            for(int index = 0; index < this.actions.length; ++index) {
               grown[index] = this.actions[index];
            }
         }

         this.actions = grown;
      }

      this.actions[actionIndex] = name;
   }
}
