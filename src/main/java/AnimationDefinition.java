/**
 * Holds a colour definition decoded from an opcode stream and converts its colours into hue,
 * saturation and lightness fields. The static lookups first check the shared cache by id; on a
 * miss they read archive file (4, id), decode it with a reader loop that dispatches each non-zero
 * unsigned byte to decodeOpcode, run applyState, and cache the result. applyState converts
 * hueSource into the shifted fields first, when it does not read as -1, and then converts rgb, so
 * hue, saturation and lightness end up describing rgb. The archive must be set through one of the
 * three setters before the first cache miss. A static helper also walks the client's NPC slots and
 * updates the movement of each present actor.
 */
public class AnimationDefinition extends ChainNode {

   public static final int bufferSize = 203;
   public static final int frameRate = 211;
   public static final int limit = 144;
   static final int maxFrames = 51;
   public static final int checksum = 19661058;
   static final int rowSize = 32;
   static final int padding = 46;
   /**
    * Packed colour set by opcode 1. Every read and write goes through a fixed multiplier, so new
    * code must use the same expressions as the existing code.
    */
   public int rgb;
   public int count;
   public boolean loop;
   /**
    * Second packed colour, set by opcode 7. When it reads as -1, the shifted fields are left as
    * they were.
    */
   public int hueSource;
   /**
    * Hue, saturation and lightness are overwritten by every conversion call, so they describe
    * whichever colour was converted last.
    */
   public int hue;
   public int saturation;
   public int lightness;
   /**
    * Copies of the HSL result for hueSource. They are taken before rgb is converted, because that
    * conversion overwrites hue, saturation and lightness.
    */
   public int shiftedHue;
   public int shiftedSaturation;
   public int shiftedLightness;
   /**
    * Shared by all three lookup methods, keyed by definition id, and created with a size of 64.
    */
   static LruCache cache = new LruCache(64);
   /**
    * Source of encoded definitions. Lookups call getFile on it with no null check.
    */
   static FileArchive archive;


	   /**
	    * Applies one opcode: 1 and 7 read a medium value, 2 reads one unsigned byte, and 5 clears
	    * loop. Any other opcode reads nothing, so its payload bytes would be read as the next
	    * opcode.
	    */
	   void applyOpcodeAlt(PacketBuffer buffer, int opcode, int extra)
	   {
	      if(1 == opcode)
	         this.rgb = -47980057 * buffer.readMedium((byte)-67);
	      else if(opcode == 2)
	         this.count = buffer.readUByteSimple(352023645) * 417113347;
	      else if(opcode == 5)
	         this.loop = false;
	      else if(opcode == 7)
	         this.hueSource = -988072331 * buffer.readMedium((byte)-64);
	      
	   }


	   void updateState() {
	      // The order matters: hueSource is converted and copied into the shifted fields before
	      // rgb is converted last. Swapping the two steps would leave hue, saturation and
	      // lightness describing hueSource.
	      if(-1 != 1744595421 * this.hueSource) {
	         this.rgbToHslChecked(this.hueSource * 1744595421, -1555480322);
	         this.shiftedHue = 1339557985 * this.hue;
	         this.shiftedSaturation = this.saturation * 1067901267;
	         this.shiftedLightness = 2071503953 * this.lightness;
	      }

	      this.rgbToHslChecked(947757527 * this.rgb, -1572230941);
	   }

	   // Converts an RGB colour into hue, saturation and lightness on a 0-255 scale.
	   void rgbToHslChecked(int color, int guard) {
	      // The guard branches act only when guard is -1499757186 or more. Every caller in this
	      // file passes a smaller value, so the conversion runs straight through.
	      try {
	         // Channels are divided by 256, not 255. Example: the colour 0xFF8000 gives red
	         // 255/256 ≈ 0.996, green 128/256 = 0.5 and blue 0.
	         double red = (color >> 16 & 255) / 256.0D;
	         double green = (color >> 8 & 255) / 256.0D;
	         double blue = (color & 255) / 256.0D;
	         double min = red;
	         if(green < red) {
	            if(guard >= -1499757186) {
	               throw new IllegalStateException();
	            }

	            min = green;
	         }

	         if(blue < min) {
	            if(guard >= -1499757186) {
	               throw new IllegalStateException();
	            }

	            min = blue;
	         }

	         double max = red;
	         if(green > red) {
	            max = green;
	         }

	         if(blue > max) {
	            if(guard >= -1499757186) {
	               throw new IllegalStateException();
	            }

	            max = blue;
	         }

	         double hueValue = 0.0D;
	         double saturationValue = 0.0D;
	         // Lightness is the midpoint of max and min; for the example, (0.996 + 0) / 2 ≈ 0.498.
	         double lightnessValue = (max + min) / 2.0D;
	         // For a grey input, max equals min, so hue and saturation stay 0 and only lightness
	         // is set.
	         if(max != min) {
	            if(guard >= -1499757186) {
	               throw new IllegalStateException();
	            }

	            // The saturation divisor depends on lightness: below 0.5 it is max + min,
	            // otherwise 2 - max - min. For the example, 0.996 / 0.996 = 1.0.
	            if(lightnessValue < 0.5D) {
	               if(guard >= -1499757186) {
	                  return;
	               }

	               saturationValue = (max - min) / (max + min);
	            }

	            if(lightnessValue >= 0.5D) {
	               if(guard >= -1499757186) {
	                  throw new IllegalStateException();
	               }

	               saturationValue = (max - min) / (2.0D - max - min);
	            }

	            // Hue is measured in sixths of the circle, with an offset of 0, 2 or 4 by dominant
	            // channel. For the example, red is max, so (0.5 - 0) / 0.996 ≈ 0.502.
	            if(max == red) {
	               hueValue = (green - blue) / (max - min);
	            } else if(green == max) {
	               if(guard >= -1499757186) {
	                  throw new IllegalStateException();
	               }

	               hueValue = 2.0D + (blue - red) / (max - min);
	            } else if(max == blue) {
	               if(guard >= -1499757186) {
	                  throw new IllegalStateException();
	               }

	               hueValue = 4.0D + (red - green) / (max - min);
	            }
	         }

	         // Scaling to 256 steps gives, for the example, hue (int)(0.502 / 6 * 256) = 21,
	         // saturation 256 and lightness (int)(0.498 * 256) = 127.
	         hueValue /= 6.0D;
	         this.hue = (int)(256.0D * hueValue) * 73515743;
	         this.saturation = (int)(256.0D * saturationValue) * 1919908869;
	         this.lightness = (int)(256.0D * lightnessValue) * 1975890503;
	         // Saturation and lightness are replaced with fixed bounds when they fall outside
	         // 0..255, read through their multipliers. Hue is not bounded, so a red-dominant
	         // colour with more blue than green gives a negative hue.
	         if(this.saturation * 95547597 < 0) {
	            if(guard >= -1499757186) {
	               throw new IllegalStateException();
	            }

	            this.saturation = 0;
	         } else if(95547597 * this.saturation > 255) {
	            if(guard >= -1499757186) {
	               throw new IllegalStateException();
	            }

	            this.saturation = -49510149;
	         }

	         if(this.lightness * 6051703 < 0) {
	            if(guard >= -1499757186) {
	               return;
	            }

	            this.lightness = 0;
	         } else if(6051703 * this.lightness > 255) {
	            if(guard >= -1499757186) {
	               throw new IllegalStateException();
	            }

	            this.lightness = 1340904633;
	         }

	      } catch (RuntimeException e) {
	         // Fields assigned before the failure keep their new values when the wrapped exception
	         // propagates.
	         throw ResourceIndex.wrapException(e, "at.j(" + ')');
	      }
	   }

	   /**
	    * Single-opcode handler behind every reader loop. Its guard exits act only for guard
	    * -1601340357 or less, and no caller here passes such a value. Opcode 8 and unknown opcodes
	    * read nothing.
	    */
	   void decodeOpcode(PacketBuffer buffer, int opcode, int extra, int guard) {
	      try {
	         if(1 == opcode) {
	            if(guard <= -1601340357) {
	               throw new IllegalStateException();
	            }

	            this.rgb = -47980057 * buffer.readMedium((byte)-37);
	         } else if(opcode == 2) {
	            if(guard <= -1601340357) {
	               return;
	            }

	            this.count = buffer.readUByteSimple(-1531608351) * 417113347;
	         } else if(opcode == 5) {
	            if(guard <= -1601340357) {
	               throw new IllegalStateException();
	            }

	            this.loop = false;
	         } else if(opcode == 7) {
	            if(guard <= -1601340357) {
	               return;
	            }

	            this.hueSource = -988072331 * buffer.readMedium((byte)-39);
	         } else if(8 == opcode && guard <= -1601340357) {
	            throw new IllegalStateException();
	         }

	      } catch (RuntimeException e) {
	         throw ResourceIndex.wrapException(e, "at.q(" + ')');
	      }
	   }

	   void applyOpcode(PacketBuffer buffer, int opcode, int extra) {
	      if(1 == opcode) {
	         this.rgb = -47980057 * buffer.readMedium((byte)-87);
	      } else if(opcode == 2) {
	         this.count = buffer.readUByteSimple(874445923) * 417113347;
	      } else if(opcode == 5) {
	         this.loop = false;
	      } else if(opcode == 7) {
	         this.hueSource = -988072331 * buffer.readMedium((byte)-89);
	      }

	   }

	   /**
	    * Walks the first npcCount entries of npcIndices and skips empty NPC slots.
	    */
	   static final void refreshModels(int guard) {
	      try {
	         // The loop runs zero times when npcCount is 0. Any guard of -63241858 or more returns
	         // before the first slot is processed.
	         for(int i = 0; i < -1132629115 * client.npcCount; ++i) {
	            if(guard >= -63241858) {
	               return;
	            }

	            int playerIndex = client.npcIndices[i];
	            Actor actor = client.npcs[playerIndex];
	            if(null != actor) {
	               if(guard >= -63241858) {
	                  throw new IllegalStateException();
	               }

	               // The actor's definition size, read through a multiplier, is passed along with
	               // the actor.
	               Mob.updateMovement(actor, actor.definition.size * -69182005, 430731882);
	            }
	         }

	      } catch (RuntimeException e) {
	         throw ResourceIndex.wrapException(e, "at.am(" + ')');
	      }
	   }

	   void applyState(int state) {
	      try {
	         // A state of exactly 947644022 throws when hueSource is set. The lookups pass other
	         // values, so they always reach both conversions.
	         if(-1 != 1744595421 * this.hueSource) {
	            if(state == 947644022) {
	               throw new IllegalStateException();
	            }

	            this.rgbToHslChecked(this.hueSource * 1744595421, -2134906212);
	            this.shiftedHue = 1339557985 * this.hue;
	            this.shiftedSaturation = this.saturation * 1067901267;
	            this.shiftedLightness = 2071503953 * this.lightness;
	         }

	         this.rgbToHslChecked(947757527 * this.rgb, -1662316037);
	      } catch (RuntimeException e) {
	         throw ResourceIndex.wrapException(e, "at.k(" + ')');
	      }
	   }

	   /**
	    * Reads opcodes until a zero byte, which is the only exit. readFrames, readChanges and
	    * readSteps run the same loop, and their guards all pass decodeOpcode's checks.
	    */
	   void readOpcodes(PacketBuffer buffer, int extra) {
	      while(true) {
	         int opcode = buffer.readUByteSimple(-41765689);
	         if(0 == opcode) {
	            return;
	         }

	         this.decodeOpcode(buffer, opcode, extra, 1102912119);
	      }
	   }

	   void refresh() {
	      if(-1 != 1744595421 * this.hueSource) {
	         this.rgbToHslChecked(this.hueSource * 1744595421, -2146618963);
	         this.shiftedHue = 1339557985 * this.hue;
	         this.shiftedSaturation = this.saturation * 1067901267;
	         this.shiftedLightness = 2071503953 * this.lightness;
	      }

	      this.rgbToHslChecked(947757527 * this.rgb, -1791185134);
	   }

	   /**
	    * Same conversion as rgbToHslChecked, without guards or exception wrapping. Scaling and
	    * bounds must be kept in step with the other two copies.
	    */
	   void toHsl(int color) {
	      double red = (color >> 16 & 255) / 256.0D;
	      double green = (color >> 8 & 255) / 256.0D;
	      double blue = (color & 255) / 256.0D;
	      double min = red;
	      if(green < red) {
	         min = green;
	      }

	      if(blue < min) {
	         min = blue;
	      }

	      double max = red;
	      if(green > red) {
	         max = green;
	      }

	      if(blue > max) {
	         max = blue;
	      }

	      double hueValue = 0.0D;
	      double saturationValue = 0.0D;
	      double lightnessValue = (max + min) / 2.0D;
	      if(max != min) {
	         if(lightnessValue < 0.5D) {
	            saturationValue = (max - min) / (max + min);
	         }

	         if(lightnessValue >= 0.5D) {
	            saturationValue = (max - min) / (2.0D - max - min);
	         }

	         if(max == red) {
	            hueValue = (green - blue) / (max - min);
	         } else if(green == max) {
	            hueValue = 2.0D + (blue - red) / (max - min);
	         } else if(max == blue) {
	            hueValue = 4.0D + (red - green) / (max - min);
	         }
	      }

	      hueValue /= 6.0D;
	      this.hue = (int)(256.0D * hueValue) * 73515743;
	      this.saturation = (int)(256.0D * saturationValue) * 1919908869;
	      this.lightness = (int)(256.0D * lightnessValue) * 1975890503;
	      if(this.saturation * 95547597 < 0) {
	         this.saturation = 0;
	      } else if(95547597 * this.saturation > 255) {
	         this.saturation = -49510149;
	      }

	      if(this.lightness * 6051703 < 0) {
	         this.lightness = 0;
	      } else if(6051703 * this.lightness > 255) {
	         this.lightness = 1340904633;
	      }

	   }

	   AnimationDefinition() {
	      // loop starts true and only opcode 5 clears it. count and hueSource start at fixed
	      // values that decoding changes only if opcodes 2 or 7 appear.
	      this.rgb = 0 * 1252156935;
	      this.count = -417113347;
	      this.loop = true;
	      this.hueSource = 988072331 * 1;

	   }

	   void readFrames(PacketBuffer buffer, int extra) {
	      while(true) {
	         int opcode = buffer.readUByteSimple(1980164568);
	         if(0 == opcode) {
	            return;
	         }

	         this.decodeOpcode(buffer, opcode, extra, -1548414456);
	      }
	   }

	   /**
	    * The second argument is the definition id, passed through as the extra argument to
	    * decodeOpcode. A zero byte ends the loop only when guard is above 9, which the lookups'
	    * values 58, 42 and 80 all satisfy; otherwise it throws.
	    */
	   void decode(PacketBuffer buffer, int opcode, byte guard) {
	      try {
	         while(true) {
	            int code = buffer.readUByteSimple(-1086814748);
	            if(0 == code) {
	               if(guard > 9) {
	                  break;
	               }

	               throw new IllegalStateException();
	            }

	            this.decodeOpcode(buffer, code, opcode, 182728467);
	         }
	      } catch (RuntimeException e) {
	         throw ResourceIndex.wrapException(e, "at.a(" + ')');
	      }
	   }

	   void readChanges(PacketBuffer buffer, int extra) {
	      while(true) {
	         int opcode = buffer.readUByteSimple(-121054182);
	         if(0 == opcode) {
	            return;
	         }

	         this.decodeOpcode(buffer, opcode, extra, 276585506);
	      }
	   }

	   void readSteps(PacketBuffer buffer, int extra) {
	      while(true) {
	         int opcode = buffer.readUByteSimple(1286436498);
	         if(0 == opcode) {
	            return;
	         }

	         this.decodeOpcode(buffer, opcode, extra, -896801763);
	      }
	   }

	   public static void clearCache() {
	      cache.clear();
	   }

	   /**
	    * setSource, setLoader and setArchive all assign the same field. Entries already in the
	    * cache are kept when the source changes.
	    */
	   public static void setSource(FileArchive archive) {
	      AnimationDefinition.archive = archive;
	   }

	   public static void setLoader(FileArchive archive) {
	      AnimationDefinition.archive = archive;
	   }

	   public static void setArchive(FileArchive archive) {
	      AnimationDefinition.archive = archive;
	   }

	   public static AnimationDefinition getCachedDefinition(int id) {
	      // A cache hit returns the shared instance, so callers that change its fields change it
	      // for every later lookup.
	      AnimationDefinition cached = (AnimationDefinition)cache.get(id);
	      if(null != cached) {
	         return cached;
	      } else {
	         byte[] data = archive.getFile(4, id, 481502748);
	         AnimationDefinition definition = new AnimationDefinition();
	         // When the file is missing, the definition keeps its constructor defaults and is
	         // still converted and cached.
	         if(null != data) {
	            definition.decode(new PacketBuffer(data), id, (byte)58);
	         }

	         definition.applyState(-1393242175);
	         // Stored after applyState, so cached entries already hold their HSL values.
	         // getDefinition and fetchDefinition below follow the same steps.
	         cache.put(definition, id);
	         return definition;
	      }
	   }

	   public static AnimationDefinition getDefinition(int id) {
	      AnimationDefinition cached = (AnimationDefinition)cache.get(id);
	      if(null != cached) {
	         return cached;
	      } else {
	         byte[] data = archive.getFile(4, id, 481502748);
	         AnimationDefinition definition = new AnimationDefinition();
	         if(null != data) {
	            definition.decode(new PacketBuffer(data), id, (byte)42);
	         }

	         definition.applyState(-144938815);
	         cache.put(definition, id);
	         return definition;
	      }
	   }

	   public static AnimationDefinition fetchDefinition(int id) {
	      AnimationDefinition cached = (AnimationDefinition)cache.get(id);
	      if(null != cached) {
	         return cached;
	      } else {
	         byte[] data = archive.getFile(4, id, 481502748);
	         AnimationDefinition definition = new AnimationDefinition();
	         if(null != data) {
	            definition.decode(new PacketBuffer(data), id, (byte)80);
	         }

	         definition.applyState(-79075758);
	         cache.put(definition, id);
	         return definition;
	      }
	   }

	static int loadedCount;
	static int nextId;
	static ResourceRequest frameCache;


	   /**
	    * Third copy of the conversion; for 0x808080, max equals min, so the result is hue 0,
	    * saturation 0 and lightness 128.
	    */
	   void rgbToHsl(int color)
	   {
	      double red = (color >> 16 & 255) / 256.0D;
	      double green = (color >> 8 & 255) / 256.0D;
	      double blue = (color & 255) / 256.0D;
	      double min = red;
	      if(green < red)
	      {
	         min = green;
	      }

	      if(blue < min)
	      {
	         min = blue;
	      }

	      double max = red;
	      if(green > red)
	      {
	         max = green;
	      }

	      if(blue > max)
	      {
	         max = blue;
	      }

	      double hueValue = 0.0D;
	      double saturationValue = 0.0D;
	      double lightnessValue = (max + min) / 2.0D;
	      if(max != min)
	      {
	         if(lightnessValue < 0.5D)
	         {
	            saturationValue = (max - min) / (max + min);
	         }

	         if(lightnessValue >= 0.5D)
	         {
	            saturationValue = (max - min) / (2.0D - max - min);
	         }

	         if(max == red)
	         {
	            hueValue = (green - blue) / (max - min);
	         }
	         else if(green == max)
	         {
	            hueValue = 2.0D + (blue - red) / (max - min);
	         }
	         else if(max == blue)
	         {
	            hueValue = 4.0D + (red - green) / (max - min);
	         }
	      }

	      hueValue /= 6.0D;
	      this.hue = (int)(256.0D * hueValue) * 73515743;
	      this.saturation = (int)(256.0D * saturationValue) * 1919908869;
	      this.lightness = (int)(256.0D * lightnessValue) * 1975890503;
	      if(this.saturation * 95547597 < 0)
	      {
	         this.saturation = 0;
	      }
	      else if(95547597 * this.saturation > 255)
	      {
	         this.saturation = -49510149;
	      }

	      if(this.lightness * 6051703 < 0)
	      {
	         this.lightness = 0;
	      }
	      else if(6051703 * this.lightness > 255)
	      {
	         this.lightness = 1340904633;
	      }

	   }
}
