/**
 * Holds per-id model settings decoded from archive data and turns them into transformed Model
 * objects. getDefinition looks an id up in definitionCache, or fetches file (13, id) from
 * definitionArchive and decodes it through decodeLoop and decodeField. It caches the result even
 * when no data was found. The build methods share modelCache: on a miss they load a ModelBuilder
 * from modelArchive, recolour, retexture and light it, and cache the lit model; they then animate
 * or copy it and scale and rotate that result. Numeric fields are stored as products with fixed
 * constants and read through other fixed constants, so any new read or write must reuse the
 * constants already paired with that field.
 */
public class ModelDefinition extends ChainNode {
    int sizeX;
    int sizeZ;
   static LruCache definitionCache;
    int rotation;
    int modelId;
    public static final int maxValue;
   public int animationIndex;
   int scaleX;
    short[] recolourTo;
    short[] textureFrom;
    short[] textureTo;
   static LruCache modelCache;
   static int flags;
   public static FileArchive definitionArchive;
   int scaleY;
   public static FileArchive modelArchive;
   static final int defaultScale;
   static final int defaultHeight;
    int jOpcodeUnused;
   static final int defaultOffset;
   static final int defaultAlpha;
   static final int defaultLayer;
   public static final int defaultFlagMask;
    short[] recolourFrom;

   static {
      definitionCache = new LruCache(64);
      maxValue = 186;
      modelCache = new LruCache(30);
      flags = 0;
      defaultScale = 17;
      defaultHeight = 103;
      defaultOffset = 21;
      defaultAlpha = 35;
      defaultLayer = 3;
      defaultFlagMask = 237;
   }

   void decodeV1(PacketBuffer buffer, int opcode) {
      if (opcode == 1) {
         this.jOpcodeUnused = buffer.readUShortSmartB((byte) 1) * -1771999786;
      } else if (opcode == 2) {
         this.animationIndex = buffer.readUShortSmartB((byte) 1) * 1339112349;
      } else if (4 == opcode) {
         this.scaleX = buffer.readUShortSmartB((byte) 1) * -2011962849;
      } else if (opcode == 5) {
         this.scaleY = buffer.readUShortSmartB((byte) 1) * 1258195735;
      } else if (opcode == 6) {
         this.rotation = buffer.readUShortSmartB((byte) 1) * -2075521590;
      } else if (7 == opcode) {
         this.sizeX = buffer.readUByteSimple(-174501288) * -972159965;
      } else if (opcode == 8) {
         this.sizeZ = buffer.readUByteSimple(900658168) * 941305093;
      } else if (opcode == 1043004054) {
         // count is a single byte read; a count of zero gives empty arrays rather than leaving
         // them null, and the two arrays always share one length.
         int count = buffer.readUByteSimple(-164005171);
         this.recolourFrom = new short[count];
         this.recolourTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.recolourFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.recolourTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      } else if (opcode == 1630186744) {
         int count = buffer.readUByteSimple(1656839628);
         this.textureFrom = new short[count];
         this.textureTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.textureFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.textureTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      }
   }

   /**
    * Reads opcodes until a zero opcode, handing each to decodeField. On zero it returns only when
    * guard is non-zero and otherwise throws; getDefinition passes -69, so it returns there.
    * Runtime errors are rethrown through ResourceIndex.wrapException with a fixed tag.
    */
   void decodeLoop(PacketBuffer buffer, byte guard) {
	   try {
	         while(true) {
	            int opcode = buffer.readUByteSimple(-1814138655);
	            if (opcode == 0) {
	               if(guard != 0) {
	            	   return;
	               }
	               throw new IllegalStateException();
	            }

	            // decodeField gets -429431154, which differs from -2086110613, so none of
	            // decodeField's guard checks fire on this path.
	            decodeField(buffer, opcode, -429431154);
	         }
	      } catch (RuntimeException e) {
	         throw ResourceIndex.wrapException(e, "ac.p(" + ')');
	      }
   }

   void decodeField(PacketBuffer buffer, int opcode, int guard) {
	   try {
		      // Opcodes 1, 2, 4, 5 and 6 read one smart value, 7 and 8 one byte, and 40 and 41 a
		      // count followed by count pairs. Opcode 3 and any unknown opcode consume no bytes,
		      // so the next byte read is taken as the next opcode.
		      if(opcode == 1) {
		         jOpcodeUnused = buffer.readUShortSmartB((byte) 1) * -928346333;
		      } else if(opcode == 2) {
		    	  if (guard != -2086110613)
		         animationIndex = buffer.readUShortSmartB((byte)1) * 37345353;
		      } else if(4 == opcode) {
		         scaleX = buffer.readUShortSmartB((byte) 1) * -2011962849;
		      } else if(opcode == 5) {
		         scaleY = buffer.readUShortSmartB((byte) 1) * 1258195735;
		      } else if(opcode == 6) {
		    	  if(guard == -2086110613)
		    		  throw new IllegalStateException();
		         rotation = buffer.readUShortSmartB((byte) 1) * -1729816289;
		      } else if(7 == opcode) {
		    	  if (guard != -2086110613)
		         sizeX = buffer.readUByteSimple(1149566483) * 2089603297;
		      } else if(opcode == 8) {
		    	  if(guard == -2086110613)
		    		  throw new IllegalStateException();
		         sizeZ = buffer.readUByteSimple(-1875627182) * 941305093;
		      } else if(opcode == 40) {
		    	  if(guard == -2086110613) {
		    		  throw new IllegalStateException();
		    	  }
		         // The arrays are replaced, not merged, so a second opcode 40 in the same record
		         // discards the first list; opcode 41 behaves the same for the texture arrays.
		         int count = buffer.readUByteSimple(1532529738);
		         recolourFrom = new short[count];
		         recolourTo = new short[count];

		         for(int idx = 0; idx < count; ++idx) {
		        	if(guard == -2086110613) {
		        		return;
		        	}
		        	 
		            recolourFrom[idx] = (short)buffer.readUShortSmartB((byte) 1);
		            recolourTo[idx] = (short)buffer.readUShortSmartB((byte) 1);
		         }
		      } else if(opcode == 41) {
		    	  if(guard == -2086110613) {
		    		  throw new IllegalStateException();
		    	  }
		         int count = buffer.readUByteSimple(1947746090);
		         textureFrom = new short[count];
		         textureTo = new short[count];

		         for(int idx = 0; idx < count; ++idx) {
		        	 if(guard == -2086110613) {
		        		 throw new IllegalStateException();
		        	 }
		        	 
		            textureFrom[idx] = (short)buffer.readUShortSmartB((byte) 1);
		            textureTo[idx] = (short)buffer.readUShortSmartB((byte) 1);
		         }
		      }

		   } catch (RuntimeException e) {
		      throw ResourceIndex.wrapException(e, "ac.k(" + ')');
		   }
   }

   /**
    * Follows the same steps as buildModelSimple, but every guard check throws
    * IllegalStateException when guard is -1. With any other guard value the scaling, animation and
    * rotation choices match buildModelSimple for the same index.
    */
   public final Model buildModel(int index, byte guard) {
      try {
         // Cache lookup comes first, so recolouring, retexturing and lighting run once per key
         // until the entry is dropped or the cache is cleared.
         Model model = (Model) modelCache.get(625984291 * modelId);
         if (null == model) {
        	if (guard == -1) {
        		throw new IllegalStateException();
        	}
        	
            ModelBuilder builder = ModelBuilder.load(modelArchive, -298641269 * jOpcodeUnused, 0);
            if (null == builder) {
               if(guard == -1)
            	   throw new IllegalStateException();
               // Returns null without caching anything, so a later call tries the load again.
               return null;
            }

            int idx;
            if (recolourFrom != null) {
            	if(guard == -1)
            		throw new IllegalStateException();
            	
               for (idx = 0; idx < recolourFrom.length; ++idx) {
            	  if(guard == -1) {
            		  throw new IllegalStateException();
            	  }
            	   
                  // Each recolourFrom entry is paired with the recolourTo entry at the same index;
                  // both arrays come from the same opcode and share a length.
                  builder.recolor(recolourFrom[idx], recolourTo[idx]);
               }
            }

            if (textureFrom != null) {
            	if(guard == -1)
            		throw new IllegalStateException();
            	
               for (idx = 0; idx < textureFrom.length; ++idx) {
            	   if(guard == -1)
                 		throw new IllegalStateException();
            	   
                  builder.retexture(textureFrom[idx], textureTo[idx]);
               }
            }

            // The first two lighting arguments are sizeX and sizeZ read through their multipliers
            // plus 64 and 850. With both fields at the constructor value 0, they are 64 and 850.
            model = builder.light(sizeX * 2089055009 + 64, sizeZ * -953968691 + 850, -30, -50, -30);
            // The cached entry is the lit, untransformed model; the animation, scale and rotation
            // below act on result, never on model itself.
            modelCache.put(model, 625984291 * modelId);
         }

         Model result;
         if (-1 != -240018951 * animationIndex) {
        	 if(guard == -1)
        		 throw new IllegalStateException();
        	 
            // An animation frame is applied only when the definition has an animation and index is
            // not -1; in every other case a copy is taken.
            if (-1 != index) {
               result = client.getAnimation(-240018951 * animationIndex, -628954054)
                     .apply(model, index, 682279484);
            } else {
               result = model.copy(true);
            }
         } else {
            result = model.copy(true);
         }

         // Scaling is skipped only when both read scales are 128, and the X scale is reused for
         // the third axis. For example scaleX 128 and scaleY 256 scales by (128, 256, 128).
         if (1363614175 * scaleX == 128) {
        	 if(guard == -1) 
        		 throw new IllegalStateException();
        	 
        	if(874601639 * scaleY != 128) {
        		if(guard == -1) {
        			throw new IllegalStateException();
        		}
        		result.scale(scaleX * 1363614175, scaleY * 874601639, scaleX * 1363614175);
        	}
         } else {
            result.scale(scaleX * 1363614175, scaleY * 874601639,
                  scaleX * 1363614175);
         }

         // Rotation is done with quarter turns: 90 gives one rotate90 call, 180 two and 270 three.
         // Any other non-zero value leaves the model unrotated.
         if (rotation * -1530453281 != 0) {
            if (90 == rotation * -1530453281) {
               result.rotate90();
            }

            if (rotation * -1530453281 == 180) {
            	if(guard == -1) {
            		throw new IllegalStateException();
            	}
            	
               result.rotate90();
               result.rotate90();
            }

            if (rotation * -1530453281 == 270) {
            	if(guard  == -1)
            		throw new IllegalStateException();
            	
               result.rotate90();
               result.rotate90();
               result.rotate90();
            }
         }

         return result;
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "ac.a(" + ')');
      }
   }

   public static ModelDefinition getDefinition(int id) {
      // definitionCache is keyed by the plain id, while modelCache uses the multiplied modelId.
      ModelDefinition modelDefinition = (ModelDefinition) definitionCache.get(id);
      if (modelDefinition != null) {
         return modelDefinition;
      } else {
         byte[] data = definitionArchive.getFile(13, id, 481502748);
         modelDefinition = new ModelDefinition();
         // modelId is stored as id times 357663883, and the build methods read it through
         // 625984291 to form the modelCache key.
         modelDefinition.modelId = 357663883 * id;
         // With no data every field keeps its constructor value, and that default definition is
         // still cached under id. Later calls then return it without trying the archive again.
         if (null != data) {
            modelDefinition.decodeLoop(new PacketBuffer(data),(byte) -69);
         }


         definitionCache.put(modelDefinition, id);
         return modelDefinition;
      }
   }

   /**
    * Uses the same opcode layout and multipliers as decodeField, but has no guard checks and no
    * exception wrapping. Unknown opcodes again read nothing.
    */
   void decodeV2(PacketBuffer buffer, int opcode) {
      if (opcode == 1) {
         this.jOpcodeUnused = buffer.readUShortSmartB((byte) 1) * -928346333;
      } else if (opcode == 2) {
         this.animationIndex = buffer.readUShortSmartB((byte) 1) * 37345353;
      } else if (4 == opcode) {
         this.scaleX = buffer.readUShortSmartB((byte) 1) * -2011962849;
      } else if (opcode == 5) {
         this.scaleY = buffer.readUShortSmartB((byte) 1) * 1258195735;
      } else if (opcode == 6) {
         this.rotation = buffer.readUShortSmartB((byte) 1) * -1729816289;
      } else if (7 == opcode) {
         this.sizeX = buffer.readUByteSimple(-8087373) * 2089603297;
      } else if (opcode == 8) {
         this.sizeZ = buffer.readUByteSimple(-656660541) * 941305093;
      } else if (opcode == 40) {
         int count = buffer.readUByteSimple(-1289702552);
         this.recolourFrom = new short[count];
         this.recolourTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.recolourFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.recolourTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      } else if (opcode == 41) {
         int count = buffer.readUByteSimple(-221256724);
         this.textureFrom = new short[count];
         this.textureTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.textureFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.textureTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      }

   }

   /**
    * Reads the same payload shapes as decodeV2, but uses different multipliers for opcodes 1, 5
    * and 8 and a different opcode value for the recolour list.
    */
   void decodeV3(PacketBuffer buffer, int opcode) {
      if (opcode == 1) {
         this.jOpcodeUnused = buffer.readUShortSmartB((byte) 1) * -840392445;
      } else if (opcode == 2) {
         this.animationIndex = buffer.readUShortSmartB((byte) 1) * 37345353;
      } else if (4 == opcode) {
         this.scaleX = buffer.readUShortSmartB((byte) 1) * -2011962849;
      } else if (opcode == 5) {
         this.scaleY = buffer.readUShortSmartB((byte) 1) * 1477508314;
      } else if (opcode == 6) {
         this.rotation = buffer.readUShortSmartB((byte) 1) * -1729816289;
      } else if (7 == opcode) {
         this.sizeX = buffer.readUByteSimple(141976576) * 2089603297;
      } else if (opcode == 8) {
         this.sizeZ = buffer.readUByteSimple(1652008727) * -288013365;
      } else if (opcode == 1620079908) {
         int count = buffer.readUByteSimple(604369533);
         this.recolourFrom = new short[count];
         this.recolourTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.recolourFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.recolourTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      } else if (opcode == 41) {
         int count = buffer.readUByteSimple(1762262741);
         this.textureFrom = new short[count];
         this.textureTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.textureFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.textureTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      }

   }

    /**
     * Walks client.nodeList and unlinks each node whose bits 48 to 63 equal key; a node key of
     * 0x0005000000001234 yields 5. On the first iteration the guard check throws when guard is at
     * most 2041492363. An empty list returns without checking guard.
     */
    static void removeByKey(int key, int guard) {
    	try {
	        for(ListNode current = (ListNode) client.nodeList.first(); null != current; current = (ListNode) client.nodeList.next()) {
	        	if(guard <= 2041492363)
	        		throw new IllegalStateException();
	        	
	           // the top 16 bits of the node key hold the id being removed
	           if(key == (current.key >> 48 & 65535L)) {
	        	  if (guard <= 2041492363) {
	        		  return;
	        	  }
	              current.unlink();
	           }
	        }
	        
    	} catch (RuntimeException e) {
    		throw ResourceIndex.wrapException(e, "ac.dt(" + ')');
    	}
    }

   /**
    * Identical in opcode layout and multipliers to decodeV2; only the arguments passed to
    * readUByteSimple differ.
    */
   void decodeV4(PacketBuffer buffer, int opcode) {
      if (opcode == 1) {
         this.jOpcodeUnused = buffer.readUShortSmartB((byte) 1) * -928346333;
      } else if (opcode == 2) {
         this.animationIndex = buffer.readUShortSmartB((byte) 1) * 37345353;
      } else if (4 == opcode) {
         this.scaleX = buffer.readUShortSmartB((byte) 1) * -2011962849;
      } else if (opcode == 5) {
         this.scaleY = buffer.readUShortSmartB((byte) 1) * 1258195735;
      } else if (opcode == 6) {
         this.rotation = buffer.readUShortSmartB((byte) 1) * -1729816289;
      } else if (7 == opcode) {
         this.sizeX = buffer.readUByteSimple(678782052) * 2089603297;
      } else if (opcode == 8) {
         this.sizeZ = buffer.readUByteSimple(-2097809813) * 941305093;
      } else if (opcode == 40) {
         int count = buffer.readUByteSimple(-1102070328);
         this.recolourFrom = new short[count];
         this.recolourTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.recolourFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.recolourTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      } else if (opcode == 41) {
         int count = buffer.readUByteSimple(1042155320);
         this.textureFrom = new short[count];
         this.textureTo = new short[count];

         for (int idx = 0; idx < count; ++idx) {
            this.textureFrom[idx] = (short) buffer.readUShortSmartB((byte) 1);
            this.textureTo[idx] = (short) buffer.readUShortSmartB((byte) 1);
         }
      }

   }

   /**
    * Like decodeLoop, but it returns on the zero opcode whatever the input and does not wrap
    * exceptions. decodeField gets -688177309, so its guard checks stay inactive.
    */
   void decodeAll(PacketBuffer buffer) {
      while (true) {
         int opcode = buffer.readUByteSimple(1479415988);
         if (opcode == 0) {
            return;
         }

         decodeField(buffer, opcode, -688177309);
      }
   }

   /**
    * Returns this definition's model posed at animation frame index, or unposed when index is -1,
    * and returns null when the model file cannot be loaded. The lit model is cached and shared;
    * only the copy or animation result is scaled and rotated.
    */
   public final Model buildModelSimple(int index) {
      Model model = (Model) modelCache.get(modelId * 625984291);
      if (null == model) {
         ModelBuilder builder = ModelBuilder.load(modelArchive,
               -298641269 * jOpcodeUnused, 0);
         if (null == builder)
            return null;

         if (recolourFrom != null) {
            for (int idx = 0; idx < recolourFrom.length; ++idx) {
               builder.recolor(recolourFrom[idx], recolourTo[idx]);
            }
         }

         if (textureFrom != null) {
            for (int idx = 0; idx < textureFrom.length; ++idx) {
               builder.retexture(textureFrom[idx], textureTo[idx]);
            }
         }

         model = builder.light(sizeX * 2089055009 + 64,
               sizeZ * -953968691 + 850, -30, -50, -30);
         modelCache.put(model, 625984291 * modelId);
      }

      Model result;
      // Both conditions must hold for apply; a definition without an animation always yields a
      // copy, whatever index is.
      if (-1 != -240018951 * animationIndex && -1 != index) {
         result = client.getAnimation(-240018951 * animationIndex, -628954054)
               .apply(model, index, -223275533);
      } else {
         result = model.copy(true);
      }

      // The empty branch means no scaling when both read scales equal 128; if either one differs,
      // all three axes are scaled.
      if (1363614175 * scaleX == 128 && 874601639 * scaleY == 128) {
         ;
      } else {
         result.scale(scaleX * 1363614175, scaleY * 874601639,
               scaleX * 1363614175);
      }

      if (rotation * -1530453281 != 0) {
         if (90 == rotation * -1530453281) {
            result.rotate90();
         }

         if (rotation * -1530453281 == 180) {
            result.rotate90();
            result.rotate90();
         }

         if (rotation * -1530453281 == 270) {
            result.rotate90();
            result.rotate90();
            result.rotate90();
         }
      }

      return result;
   }

   /**
    * Same steps as buildModelSimple; only the last argument passed to apply differs.
    */
   public final Model buildModelAnimated(int index) {
      Model model = (Model) modelCache.get(modelId * 625984291);
      if (null == model) {
         ModelBuilder builder = ModelBuilder.load(modelArchive,
               -298641269 * jOpcodeUnused, 0);
         if (null == builder)
            return null;

         if (recolourFrom != null) {
            for (int idx = 0; idx < recolourFrom.length; ++idx) {
               builder.recolor(recolourFrom[idx], recolourTo[idx]);
            }
         }

         if (textureFrom != null) {
            for (int idx = 0; idx < textureFrom.length; ++idx) {
               builder.retexture(textureFrom[idx], textureTo[idx]);
            }
         }

         model = builder.light(sizeX * 2089055009 + 64,
               sizeZ * -953968691 + 850, -30, -50, -30);
         modelCache.put(model, 625984291 * modelId);
      }

      Model result;
      if (-1 != -240018951 * animationIndex && -1 != index) {
         result = client.getAnimation(-240018951 * animationIndex, -628954054)
               .apply(model, index, 806117645);
      } else {
         result = model.copy(true);
      }

      if (1363614175 * scaleX == 128 && 874601639 * scaleY == 128) {
         ;
      } else {
         result.scale(scaleX * 1363614175, scaleY * 874601639,
               scaleX * 1363614175);
      }

      if (rotation * -1530453281 != 0) {
         if (90 == rotation * -1530453281) {
            result.rotate90();
         }

         if (rotation * -1530453281 == 180) {
            result.rotate90();
            result.rotate90();
         }

         if (rotation * -1530453281 == 270) {
            result.rotate90();
            result.rotate90();
            result.rotate90();
         }
      }

      return result;
   }

   /**
    * Follows buildModelSimple.
    */
   public final Model buildModelRotated(int index) {
      Model model = (Model) modelCache.get(modelId * 625984291);
      if (null == model) {
         ModelBuilder builder = ModelBuilder.load(modelArchive,
               -298641269 * jOpcodeUnused, 0);
         if (null == builder)
            return null;

         if (recolourFrom != null) {
            for (int idx = 0; idx < recolourFrom.length; ++idx) {
               builder.recolor(recolourFrom[idx], recolourTo[idx]);
            }
         }

         if (textureFrom != null) {
            for (int idx = 0; idx < textureFrom.length; ++idx) {
               builder.retexture(textureFrom[idx], textureTo[idx]);
            }
         }

         model = builder.light(sizeX * 2089055009 + 64,
               sizeZ * -953968691 + 850, -30, -50, -30);
         modelCache.put(model, 625984291 * modelId);
      }

      Model result;
      // As in buildModelSimple; the value passed as apply's third argument is the only difference.
      if (-1 != -240018951 * animationIndex && -1 != index) {
         result = client.getAnimation(-240018951 * animationIndex, -628954054)
               .apply(model, index, 46309104);
      } else {
         result = model.copy(true);
      }

      if (1363614175 * scaleX == 128 && 874601639 * scaleY == 128) {
         ;
      } else {
         result.scale(scaleX * 1363614175, scaleY * 874601639,
               scaleX * 1363614175);
      }

      if (rotation * -1530453281 != 0) {
         if (90 == rotation * -1530453281) {
            result.rotate90();
         }

         if (rotation * -1530453281 == 180) {
            result.rotate90();
            result.rotate90();
         }

         if (rotation * -1530453281 == 270) {
            result.rotate90();
            result.rotate90();
            result.rotate90();
         }
      }

      return result;
   }

    /**
     * Empties both caches, so later getDefinition calls decode again and build calls reload and
     * relight. Definitions already returned to callers keep their decoded fields.
     */
    public static void clearCache() {
        definitionCache.clear();
        modelCache.clear();
    }

    /**
     * Has the same effect as clearCache; it also empties definitionCache, not only modelCache.
     */
    public static void clearModelCache() {
    	definitionCache.clear();
    	modelCache.clear();
    }

    /**
     * Again empties both caches, exactly as clearCache does.
     */
    public static void resetCaches() {
        definitionCache.clear();
        modelCache.clear();
    }

    /**
     * Asks ModelLoader2.prefetchModel for (i, subRev), and on success copies the loader's static
     * per-frame arrays into new CacheModel objects before calling Actor2.clearCaches. When
     * prefetch fails it returns null if subRevIndex is below -182660785 and throws otherwise. On
     * the success path any subRevIndex at or above that value throws at the first part.
     */
    static CacheModel[] loadModelParts(FileArchive archive, int i, int subRev, int subRevIndex) {
        try {
            boolean loaded = ModelLoader2.prefetchModel(archive, i, subRev);
            if(!loaded) {
            	 if(subRevIndex >= -182660785) {
            		 throw new IllegalStateException();
            	 } 
            	 
                return null;
            } else {
                // The part count is frameCount read through 1109720037, and the loop bound rereads
                // the same static on each pass.
                CacheModel[] parts = new CacheModel[ModelLoader2.frameCount * 1109720037];

                for(int partIndex = 0; partIndex < ModelLoader2.frameCount * 1109720037; ++partIndex) {
                    if(subRevIndex >= -182660785) {
                        throw new IllegalStateException();
                    }

                    CacheModel part = parts[partIndex] = new CacheModel();
                    part.targetWidth = ModelLoader2.revision * -505975127;
                    part.targetHeight = -2055112345 * ModelLoader2.subRevision;
                    part.offsetX = ModelLoader2.xCoords[partIndex];
                    part.offsetY = ModelLoader2.yCoords[partIndex];
                    part.width = ModelLoader2.zCoords[partIndex];
                    part.height = ScriptRunner.spriteHeights[partIndex];
					// pixelCount is width times height; for example width 4 and height 3 give 12
					// palette lookups.
					int pixelCount = part.width * part.height;
					byte[] indices = ModelLoader2.pixelData[partIndex];
				  part.pixels = new int[pixelCount];

                    // palette indices are stored as unsigned bytes
                    for(int pixel = 0; pixel < pixelCount; ++pixel) {
                        if(subRevIndex >= -182660785) {
                            throw new IllegalStateException();
                        }

                        // A stored byte of -1 becomes index 255 after the mask, so every index
                        // falls within 0 to 255 of ModelLoader2.palette.
                        part.pixels[pixel] = ModelLoader2.palette[indices[pixel] & 255];
                    }
                }

                Actor2.clearCaches(2039397989);
                return parts;
            }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ac.p(" + ')');
        }
    }

    /**
     * Sleeps for millis and returns at once for zero or negative values. A multiple of ten is
     * split into millis - 1 and 1, so 20 becomes 19 then 1, while 15 sleeps 15 in one call. An
     * interrupt ends only the current call early and is swallowed; Thread.sleep clears the
     * interrupted status when it throws, so callers cannot see it.
     */
    public static final void sleep(long millis) {
        try {
            if(millis <= 0L) {
                return;
            }

                // multiples of ten are slept as two separate calls
                if(0L == millis % 10L) {
                    long adjusted = millis - 1L;

                    try {
                        Thread.sleep(adjusted);
                    } catch (InterruptedException e) {
                        ;
                    }

                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        ;
                    }
                } else {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        ;
                    }
                }
        } catch (RuntimeException e) {
            throw ResourceIndex.wrapException(e, "ac.x(" + ')');
        }
    }



    /**
     * rotation and both size fields start at 0, so an undecoded definition is not rotated and
     * lights with 64 and 850. animationIndex gets -37345353, which is what decodeField's opcode 2
     * stores for an input of -1.
     */
    ModelDefinition() {
	   try {
		      animationIndex = -37345353;
		      scaleX = 166793088;
		      scaleY = 2135264128;
		      rotation = 0;
		      sizeX = 0;
		      sizeZ = 0;
		   } catch (RuntimeException e) {
		      throw ResourceIndex.wrapException(e, "ac.<init>(" + ')');
		   }
   }

    /**
     * Decodes a list of object ids, each followed by packed positions. Each object on targetPlane
     * whose x and y fall in the 8 by 8 square starting at chunkX, chunkY is remapped by
     * decorationIndex and added to rasterizer through SceneObjectLoader.addLocation.
     */
    static final void addTileDecorations(byte[] data, int seed, int baseX, int baseY, int targetPlane, int chunkX, int chunkY, int decorationIndex, Scene rasterizer, CollisionMap[] locs,byte priority) {
    	try {
	        // Every priority check in this method either throws or returns when priority is 1, so
	        // only other values decode and place objects.
	        PacketBuffer buffer = new PacketBuffer(data);
	        // id starts at -1, so a first delta of 1 gives id 0; a zero delta ends the id list.
	        int id = -1;
	
	        // ids and packed positions are stored as deltas; zero ends each list
	        while(true) {
	        	 int delta = buffer.readUShortSmart(-1772372790);
	             if(0 == delta) {
	            	 if(priority == 1) 
	            		 throw new IllegalStateException();
	            	 
	        	    break;
	             } 
	        	 
	             id += delta;
	             // hash restarts at 0 for each id, and each step adds delta minus one, so a delta
	             // of 1 repeats the previous position.
	             int hash = 0;
	
	            while(true) {
	               delta = buffer.readUShortSmart(-937660711);
	               if(0 == delta) {
	            	   if(priority == 1) 
	            		   throw new IllegalStateException();
	            	   
	                  break;
	               }
	
	               hash += delta - 1;
	               // A hash packs y in bits 0 to 5, x in bits 6 to 11 and the plane above them.
	               // For example 4161 gives y 1, x 1 and plane 1.
	               int y = hash & 63;
	               int x = hash >> 6 & 63;
	               int plane = hash >> 12;
	               int info = buffer.readUByteSimple(-88460793);
	               // info holds the type above its low two bits and the rotation in them; for
	               // example info 13 gives type 3 and rotation 1.
	               int type = info >> 2;
	               int rotation = info & 3;
	               if(plane == targetPlane) {
	            	   if(priority == 1) 
	            		   throw new IllegalStateException();
	            	   
	                  if(x >= chunkX) {
	                	  if(priority == 1) 
		            		   throw new IllegalStateException();
	                	  
	                     if(x < chunkX + 8) {
	                    	 if(priority == 1)
	                    		 throw new IllegalStateException();
	                    	 
	                        if(y >= chunkY) {
	                        	if(priority == 1)
	                        		throw new IllegalStateException();
	                        	
	                            if(y < 8 + chunkY) {
	                               AppCanvas canvas = SoundMixer.loadRecord(id, (byte) -34);
	                               int decorationX = baseX;
	                               int decorationY = baseY;
	                               int localX = x & 7;
	                               int localY = y & 7;
	                               int effectiveIndex = decorationIndex;
	                               int width;
	                               int height;
	                               // An odd rotation swaps the record's sizes, so width comes from
	                               // sizeY and height from sizeX.
	                               if((rotation & 1) == 1) {
	                            	  if(priority == 1) {
	                            		  return;
	                            	  }
	                            	  
	                                  width = 534565237 * canvas.sizeY;
	                                  height = canvas.sizeX * -1086063037;
	                               } else {
	                                  width = -1086063037 * canvas.sizeX;
	                                  height = 534565237 * canvas.sizeY;
	                               }
	
	                               int rotatedX;
	                               // decorationIndex & 3 picks the X remap: 0 keeps localX, 1 uses
	                               // localY, 2 mirrors localX across the footprint, and 3 mirrors
	                               // localY using height. For example, with mode 2, localX 2 and
	                               // width 2 give 7 - 2 - 1 = 4.
	                               if(0 == (effectiveIndex & 3)) {
	                            	  if(priority == 1) {
	                            		  throw new IllegalStateException();
	                            	  }
	                            	  
	                                  rotatedX = localX;
	                               } else if(1 == (effectiveIndex & 3)) {
	                            	  if(priority == 1) {
	                            		  throw new IllegalStateException();
	                            	  }
	                            	  
	                                  rotatedX = localY;
	                               } else if(2 == (effectiveIndex & 3)) {
	                                  rotatedX = 7 - localX - (width - 1);
	                               } else {
	                                  rotatedX = 7 - localY - (height - 1);
	                               }
	
	                               decorationX += rotatedX;
	                               // The Y offset comes from ModelLoader2.rotateY, which gets the
	                               // unswapped sizes together with the object rotation.
	                               int rotatedY = ModelLoader2.rotateY(x & 7, y & 7, decorationIndex, canvas.sizeX * -1086063037, 534565237 * canvas.sizeY, rotation, (byte) -95);
	                               decorationY += rotatedY;
	                               // Objects are placed only when both final coordinates lie
	                               // strictly between 0 and 103.
	                               if(decorationX > 0) {
	                            	   if(priority == 1) {
	                            		   throw new IllegalStateException();
	                            	   }
	                            	   
	                                  if(decorationY > 0) {
	                                	 if(priority == 1) {
	                                		 return;
	                                	 }
	                                	 
	                                     if(decorationX < 103) {
	                                    	if(priority == 1) {
	                                    		throw new IllegalStateException();
	                                    	}
	                                    	
	                                        if(decorationY < 103) {
	                                        	if(priority == 1) {
	                                        		throw new IllegalStateException();
	                                        	}
	                                        	
	                                           // lvl is seed minus one when the 2 bit of tileFlags
	                                           // on level 1 at the position is set. With seed 0
	                                           // this gives -1, and no collision map is passed.
	                                           int lvl = seed;
	                                           if((MapRegionLoader.tileFlags[1][decorationX][decorationY] & 2) == 2) {
	                                        	  if(priority == 1) {
	                                        		  throw new IllegalStateException();
	                                        	  }
	                                        	 
	                                        	  --lvl;
	                                           }
	
	                                           CollisionMap listener = null;
	                                           if(lvl >= 0) {
	                                        	  if(priority == 1) {
	                                        		  return;
	                                        	  }
	                                        	 
	                                              listener = locs[lvl];
	                                           }
	
	                                           // The orientation is (decorationIndex + rotation) &
	                                           // 3, since + binds tighter than &; for example 3 and
	                                           // 2 give 1.
	                                           SceneObjectLoader.addLocation(seed, decorationX, decorationY, id, decorationIndex + rotation & 3, type, rasterizer,listener,-1555474352);
	                                        }
	                                     }
	                                  }
	                               }
	                            }
	                         }
	                      }
	                   }
	                }
	             }
	          }
	
	
    	} catch (RuntimeException e) {
    		throw ResourceIndex.wrapException(e, "ac.q(" + ')');
    	}

   }

}
