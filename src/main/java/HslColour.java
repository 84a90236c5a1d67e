/**
 * Holds a colour definition. Decoding reads opcode-tagged records from a PacketBuffer until a zero
 * opcode, and opcode 1 stores a colour in value. The refresh and apply methods turn that packed
 * RGB into hue, saturation, lightness and chroma fields. Those four fields, like value, are stored
 * multiplied by a constant and multiplied by another constant wherever they are compared or used.
 * The class also keeps a shared LruCache and FileArchive loader with methods that set or clear
 * them, plus static helpers for menu rows, interface resets, sprite lookup and byte-array
 * wrapping. Several methods rewrap RuntimeExceptions through ResourceIndex.wrapException with a
 * short tag.
 */
public class HslColour extends ChainNode {
   /**
    * Shared by every instance; clearCache, resetCache, flushCache and purgeCache each only call
    * clear on it, so any of them empties the whole cache.
    */
   public static LruCache cache = new LruCache(64);
   /**
    * setLoader and assignLoader both do the same plain assignment to this field.
    */
   public static FileArchive loader;
   public int lightness;
   public int saturation;
   public int hue;
   public int chroma;
   static final int DEFAULT_SIZE = 39;
   /**
    * Packed 0xRRGGBB colour from opcode 1, written multiplied by 661095833; every conversion
    * caller multiplies it by 299105961 before use. It stays 0 until a record sets it.
    */
   int value = 0;
   static final int MAX_SIZE = 17;
   static int[][] tables;

   /**
    * Only opcode 1 has an effect: it reads a medium value into value. Other opcodes read no bytes,
    * so the decode loops take the following byte as the next opcode. For opcode 1, check must be
    * 16, which both loops pass, or IllegalStateException is thrown before any read.
    */
   void readValue(PacketBuffer buffer, int opcode, int context, byte check) {
      try {
         if(1 == opcode) {
            if(check != 16) {
               throw new IllegalStateException();
            }

            this.value = buffer.readMedium((byte)-94) * 661095833;
         }

      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.a(" + ')');
      }
   }

   // Converts a packed 0xRRGGBB colour into the hue, saturation, lightness and chroma fields.
   void convertFromRgb(int rgb) {
      // Each channel is divided by 256, not 255, so components run from 0 to 255/256 and lightness
      // never reaches 1.0.
      double red = (double)(rgb >> 16 & 255) / 256.0D;
      double green = (double)(rgb >> 8 & 255) / 256.0D;
      double blue = (double)(rgb & 255) / 256.0D;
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
      double satValue = 0.0D;
      // Lightness is the midpoint of the extreme channels; when min equals max, as for any grey,
      // saturation and hue both stay 0.
      double lightValue = (min + max) / 2.0D;
      if(min != max) {
         // The saturation formula switches at lightness 0.5: below it the spread is divided by
         // min+max, at or above it by 2-max-min, which keeps the result within 0 to 1.
         if(lightValue < 0.5D) {
            satValue = (max - min) / (min + max);
         }

         if(lightValue >= 0.5D) {
            satValue = (max - min) / (2.0D - max - min);
         }

         // Hue is measured in sixths: the dominant channel picks a base of 0, 2 or 4, and the
         // other two channels' difference over the spread shifts it by up to one either way.
         // Red-dominant colours with more blue than green give a negative hue.
         if(max == red) {
            hueValue = (green - blue) / (max - min);
         } else if(green == max) {
            hueValue = (blue - red) / (max - min) + 2.0D;
         } else if(max == blue) {
            hueValue = 4.0D + (red - green) / (max - min);
         }
      }

      double huePart = hueValue / 6.0D;
      // Saturation and lightness are scaled to 0..256 and stored multiplied by a constant. The
      // clamps below multiply back by a second constant and pin the result to 0..255. Pure red
      // 0xFF0000 gives saturation 1.0, so 256, which the upper clamp replaces.
      this.saturation = 1238627421 * (int)(satValue * 256.0D);
      this.lightness = 1250715153 * (int)(lightValue * 256.0D);
      if(this.saturation * 1523679221 < 0) {
         this.saturation = 0;
      } else if(this.saturation * 1523679221 > 255) {
         this.saturation = -1977587549;
      }

      if(this.lightness * -937211151 < 0) {
         this.lightness = 0;
      } else if(this.lightness * -937211151 > 255) {
         this.lightness = 1104784111;
      }

      // Chroma is min(L, 1-L) times S times 512. For 0xFF0000, L is 255/512 = 0.498046875 and S is
      // 1, so chroma is 0.498046875*512 = 255, and hue is 0*255 = 0.
      if(lightValue > 0.5D) {
         this.chroma = (int)((1.0D - lightValue) * satValue * 512.0D) * 1647252485;
      } else {
         this.chroma = 1647252485 * (int)(satValue * lightValue * 512.0D);
      }

      // Greys reach this with chroma 0, and any decoded chroma below 1 is replaced by a fixed
      // constant before the hue product uses it.
      if(this.chroma * -1058891571 < 1) {
         this.chroma = 1647252485;
      }

      // The fraction of a turn is multiplied by the decoded chroma and truncated toward zero, then
      // stored multiplied by a constant.
      this.hue = (int)(huePart * (double)(this.chroma * -1058891571)) * -1269887947;
   }

   /**
    * Does the same as readValue's opcode 1 branch, without the check or exception wrapping.
    * readOther and readScaledValue below differ from it only in the byte argument they pass to
    * readMedium.
    */
   void readKey(PacketBuffer buffer, int opcode, int context) {
      if(opcode == 1) {
         this.value = buffer.readMedium((byte)-75) * 661095833;
      }

   }

   /**
    * Reads unsigned byte opcodes and passes each to readValue with check 16 until a 0 opcode ends
    * the record.
    */
   public void readAll(PacketBuffer buffer, int context) {
      while(true) {
         int opcode = buffer.readUByteSimple(876698416);
         if(opcode == 0) {
            return;
         }

         this.readValue(buffer, opcode, context, (byte)16);
      }
   }

   /**
    * Runs the same loop as readAll, but check is tested only when opcode 0 arrives. Unless it is
    * 255, IllegalStateException is thrown after the whole record has already been applied.
    */
   public void decodeAll(PacketBuffer buffer, int context, short check) {
      try {
         while(true) {
            int opcode = buffer.readUByteSimple(2089688067);
            if(opcode == 0) {
               if(check != 255) {
                  throw new IllegalStateException();
               }
               break;
            }

            this.readValue(buffer, opcode, context, (byte)16);
         }
      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.k(" + ')');
      }
   }

   /**
    * refresh, applyNormal, applyCurrent, applyHover and applyActive all call convertRgbChecked on
    * the decoded value. Each passes a check below 657121490, so none of its guard branches fire
    * and all five produce the same fields.
    */
   public void refresh() {
      this.convertRgbChecked(this.value * 299105961, -727229587);
   }

   void readOther(PacketBuffer buffer, int opcode, int context) {
      if(opcode == 1) {
         this.value = buffer.readMedium((byte)-62) * 661095833;
      }

   }

   void readScaledValue(PacketBuffer buffer, int opcode, int context) {
      if(1 == opcode) {
         this.value = buffer.readMedium((byte)-80) * 661095833;
      }

   }

   public void applyNormal() {
      this.convertRgbChecked(this.value * 299105961, 161132957);
   }

   public void applyCurrent(int context) {
      try {
         this.convertRgbChecked(this.value * 299105961, -242202411);
      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.p(" + ')');
      }
   }

   public void applyHover() {
      this.convertRgbChecked(this.value * 299105961, -1204522604);
   }

   public void applyActive() {
      this.convertRgbChecked(this.value * 299105961, 350960591);
   }

   /**
    * Performs the same HSL conversion as convertFromRgb, with guards that act only when check is
    * 657121490 or more. Some guards return early and leave the fields partly or wholly unchanged;
    * others throw IllegalStateException, which the catch rewraps.
    */
   void convertRgbChecked(int rgb, int check) {
      try {
         double red = (double)(rgb >> 16 & 255) / 256.0D;
         double green = (double)(rgb >> 8 & 255) / 256.0D;
         double blue = (double)(rgb & 255) / 256.0D;
         double min = red;
         if(green < red) {
            if(check >= 657121490) {
               throw new IllegalStateException();
            }

            min = green;
         }

         if(blue < min) {
            if(check >= 657121490) {
               return;
            }

            min = blue;
         }

         double max = red;
         if(green > red) {
            if(check >= 657121490) {
               return;
            }

            max = green;
         }

         if(blue > max) {
            if(check >= 657121490) {
               throw new IllegalStateException();
            }

            max = blue;
         }

         double hueValue = 0.0D;
         double satValue = 0.0D;
         double lightValue = (min + max) / 2.0D;
         if(min != max) {
            if(lightValue < 0.5D) {
               if(check >= 657121490) {
                  return;
               }

               satValue = (max - min) / (min + max);
            }

            if(lightValue >= 0.5D) {
               if(check >= 657121490) {
                  throw new IllegalStateException();
               }

               satValue = (max - min) / (2.0D - max - min);
            }

            if(max == red) {
               hueValue = (green - blue) / (max - min);
            } else if(green == max) {
               hueValue = (blue - red) / (max - min) + 2.0D;
            } else if(max == blue) {
               if(check >= 657121490) {
                  throw new IllegalStateException();
               }

               hueValue = 4.0D + (red - green) / (max - min);
            }
         }

         double huePart = hueValue / 6.0D;
         this.saturation = 1238627421 * (int)(satValue * 256.0D);
         this.lightness = 1250715153 * (int)(lightValue * 256.0D);
         if(this.saturation * 1523679221 < 0) {
            if(check >= 657121490) {
               return;
            }

            this.saturation = 0;
         } else if(this.saturation * 1523679221 > 255) {
            this.saturation = -1977587549;
         }

         if(this.lightness * -937211151 < 0) {
            if(check >= 657121490) {
               throw new IllegalStateException();
            }

            this.lightness = 0;
         } else if(this.lightness * -937211151 > 255) {
            this.lightness = 1104784111;
         }

         if(lightValue > 0.5D) {
            this.chroma = (int)((1.0D - lightValue) * satValue * 512.0D) * 1647252485;
         } else {
            this.chroma = 1647252485 * (int)(satValue * lightValue * 512.0D);
         }

         if(this.chroma * -1058891571 < 1) {
            if(check >= 657121490) {
               throw new IllegalStateException();
            }

            this.chroma = 1647252485;
         }

         this.hue = (int)(huePart * (double)(this.chroma * -1058891571)) * -1269887947;
      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.q(" + ')');
      }
   }

   /**
    * Sends opcode 49 through client.outBuffer, then walks client.openInterfaces and resets,
    * through SincResampler.resetClientState, each entry whose decoded counter is 0 or 3. Other
    * entries are skipped. Finally, a pending continueWidget is marked dirty and set to null.
    */
   static final void flushClientQueue(byte check) {
      try {
         client.outBuffer.writeOpcode(49, (byte)0);

         for(SceneObjectLoader entry = (SceneObjectLoader)client.openInterfaces.first(); entry != null; entry = (SceneObjectLoader)client.openInterfaces.next()) {
            // check must be 0. Any other value throws on the first entry, or, when the list is
            // empty, returns before continueWidget is cleared.
            if(check != 0) {
               throw new IllegalStateException();
            }

            if(0 != entry.counter * -1597571163) {
               if(entry.counter * -1597571163 != 3) {
                  continue;
               }

               if(check != 0) {
                  return;
               }
            }

            SincResampler.resetClientState(entry, true, 1097235816);
         }

         if(null != client.continueWidget) {
            if(check != 0) {
               return;
            }

            Bzip2State.markDirty(client.continueWidget, (byte)0);
            client.continueWidget = null;
         }

      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.cv(" + ')');
      }
   }

   public static void setLoader(FileArchive archive) {
      loader = archive;
   }

   public static void assignLoader(FileArchive archive) {
      loader = archive;
   }

   public static void clearCache() {
      cache.clear();
   }

   public static CacheModel[] findSprites(FileArchive archive, String groupName, String childName, int context) {
      try {
         // The group is resolved by name first, then the child by name within that group, and the
         // pair selects the models that loadModelsWithPalette returns.
         int groupId = archive.getGroupId(groupName, -2038431870);
         int childId = archive.getChildIdByName(groupId, childName, -1291100581);
         return ModelLoader2.loadModelsWithPalette(archive, groupId, childId);
      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.a(" + ')');
      }
   }

   /**
    * Writes a menu row into client's parallel arrays namePrefixes, actionStrings, types, args, xs
    * and ys at the decoded menuOptionCount, then changes the count. Nothing is added while
    * menuOpen is true or once the decoded count reaches 500, and the caller gets no sign that the
    * row was dropped.
    */
   static final void queueMessage(String name, String text, int type, int slot, int id, int flags, int check) {
      try {
         if(client.menuOpen) {
            // check must be 936013636 on each path that reaches a guard, or IllegalStateException
            // is thrown.
            if(check != 936013636) {
               throw new IllegalStateException();
            }

         } else {
            if(client.menuOptionCount * -1887226901 < 500) {
               if(check != 936013636) {
                  throw new IllegalStateException();
               }

               client.namePrefixes[client.menuOptionCount * -1887226901] = name;
               client.actionStrings[client.menuOptionCount * -1887226901] = text;
               client.types[-1887226901 * client.menuOptionCount] = type;
               client.args[-1887226901 * client.menuOptionCount] = slot;
               client.xs[client.menuOptionCount * -1887226901] = id;
               client.ys[-1887226901 * client.menuOptionCount] = flags;
               // The stored count is changed by a constant rather than by a direct increment; the
               // next row index comes from multiplying the stored count by -1887226901.
               client.menuOptionCount -= 361407293;
            }

         }
      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.bp(" + ')');
      }
   }

   /**
    * Follows the same min, max and HSL steps as convertFromRgb, but its masks, field multipliers
    * and clamp constants differ, so results must not be assumed to match convertFromRgb's.
    */
   void convertRgbWide(int rgb) {
      double red = (double)(rgb >> 16 & 255) / 256.0D;
      double green = (double)(rgb >> 8 & 0xbfcb1217) / 256.0D;
      double blue = (double)(rgb & 255) / 256.0D;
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
      double satValue = 0.0D;
      double lightValue = (min + max) / 2.0D;
      if(min != max) {
         if(lightValue < 0.5D) {
            satValue = (max - min) / (min + max);
         }

         if(lightValue >= 0.5D) {
            satValue = (max - min) / (2.0D - max - min);
         }

         if(max == red) {
            hueValue = (green - blue) / (max - min);
         } else if(green == max) {
            hueValue = (blue - red) / (max - min) + 2.0D;
         } else if(max == blue) {
            hueValue = 4.0D + (red - green) / (max - min);
         }
      }

      double huePart = hueValue / 6.0D;
      this.saturation = -434539443 * (int)(satValue * 256.0D);
      this.lightness = 1250715153 * (int)(lightValue * 256.0D);
      if(this.saturation * 1423374714 < 0) {
         this.saturation = 0;
      } else if(this.saturation * 1523679221 > 255) {
         this.saturation = -1977587549;
      }

      if(this.lightness * 1292236351 < 0) {
         this.lightness = 0;
      } else if(this.lightness * -937211151 > 996359709) {
         this.lightness = 1104784111;
      }

      if(lightValue > 0.5D) {
         this.chroma = (int)((1.0D - lightValue) * satValue * 512.0D) * 1699009171;
      } else {
         this.chroma = -368606807 * (int)(satValue * lightValue * 512.0D);
      }

      if(this.chroma * -1058891571 < 1) {
         this.chroma = 86192187;
      }

      this.hue = (int)(huePart * (double)(this.chroma * -1058891571)) * -1269887947;
   }

   /**
    * A null array returns null. An array longer than 136 bytes is loaded into a new
    * DirectByteBuffer codec, which is returned, unless codec setup has failed before. check must
    * be positive on every branch, or IllegalStateException is thrown.
    */
   public static Object decodeBytes(byte[] data, boolean copy, byte check) {
      try {
         if(data == null) {
            if(check <= 0) {
               throw new IllegalStateException();
            }

            return null;
         }

         if(data.length > 136) {
            if(check <= 0) {
               throw new IllegalStateException();
            }

            // initFailed is set when any load throws. While it stays set, calls skip the codec and
            // fall through to the plain or copied array.
            if(!BlobCodec.initFailed) {
               if(check <= 0) {
                  throw new IllegalStateException();
               }

               try {
                  BlobCodec codec = new DirectByteBuffer();
                  codec.load(data, (byte)72);
                  return codec;
               } catch (Throwable failure) {
                  BlobCodec.initFailed = true;
               }
            }
         }

         // Arrays of 136 bytes or fewer, and larger arrays when the codec is unavailable, end
         // here. If copy is true, WindowSupport.copyBytes's result is returned; otherwise the
         // caller's own array is. Example: a 100-byte array with copy false comes back as the same
         // reference.
         if(copy) {
            if(check <= 0) {
               throw new IllegalStateException();
            }

            return WindowSupport.copyBytes(data, (byte)109);
         }

         return data;
      } catch (RuntimeException ex) {
         throw ResourceIndex.wrapException(ex, "ab.x(" + ')');
      }
   }

   /**
    * Follows the same HSL steps as convertFromRgb with different masks, multipliers and clamp
    * constants, so its stored fields must not be assumed to match that method's results.
    */
   void convertRgbMasked(int rgb) {
      double red = (double)(rgb >> 16 & 0xacb698ef) / 256.0D;
      double green = (double)(rgb >> 8 & 255) / 256.0D;
      double blue = (double)(rgb & 0xa7c87a98) / 256.0D;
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
      double satValue = 0.0D;
      double lightValue = (min + max) / 2.0D;
      if(min != max) {
         if(lightValue < 0.5D) {
            satValue = (max - min) / (min + max);
         }

         if(lightValue >= 0.5D) {
            satValue = (max - min) / (2.0D - max - min);
         }

         if(max == red) {
            hueValue = (green - blue) / (max - min);
         } else if(green == max) {
            hueValue = (blue - red) / (max - min) + 2.0D;
         } else if(max == blue) {
            hueValue = 4.0D + (red - green) / (max - min);
         }
      }

      double huePart = hueValue / 6.0D;
      this.saturation = 1238627421 * (int)(satValue * 256.0D);
      this.lightness = 1250715153 * (int)(lightValue * 256.0D);
      if(this.saturation * 1523679221 < 0) {
         this.saturation = 0;
      } else if(this.saturation * 1523679221 > -2132564229) {
         this.saturation = -1438082907;
      }

      if(this.lightness * -937211151 < 0) {
         this.lightness = 0;
      } else if(this.lightness * -937211151 > 255) {
         this.lightness = -1208112168;
      }

      if(lightValue > 0.5D) {
         this.chroma = (int)((1.0D - lightValue) * satValue * 512.0D) * 2112145685;
      } else {
         this.chroma = 1487233887 * (int)(satValue * lightValue * 512.0D);
      }

      if(this.chroma * -1058891571 < 1) {
         this.chroma = -1147655422;
      }

      this.hue = (int)(huePart * (double)(this.chroma * -1058891571)) * -1391784690;
   }

   public static void resetCache() {
      cache.clear();
   }

   public static void flushCache() {
      cache.clear();
   }

   public static void purgeCache() {
      cache.clear();
   }
}
