/**
 * Decodes one map tile's opcode stream from a PacketBuffer into shared per-plane arrays held by
 * MapRegionLoader, Overlays and OverlayRotations. Opcode 0 ends the tile with a derived height, 1
 * ends it with an explicit height, 2-49 set overlay id, shape and rotation, 50-81 set flags and
 * higher values set overlayIds. Heights on upper planes are built from the plane below, so planes
 * must be loaded in ascending order. Tiles outside 0-103 on either axis still have their bytes
 * consumed so the buffer stays aligned for the next tile.
 */
public class TileLoader extends ChainNode {
   int tileIndex;
   byte tileFlags;
   ResourceRequest tileOwner;
   static CacheModel[] tileSprites;
   public static final int MODE_DEFAULT = 2;

   // Reads one tile's opcodes; tiles outside the 104x104 region are read and discarded.
   static final void loadTileData(PacketBuffer buffer, int plane, int x, int y, int baseX, int baseY, int rotation, int guard) {
      try {
         if (x >= 0) {
            if (guard >= 233701978) {
               return;
            }

            if (x < 104) {
               if (guard >= 233701978) {
                  throw new IllegalStateException();
               }

               if (y >= 0) {
                  if (guard >= 233701978) {
                     throw new IllegalStateException();
                  }

                  if (y < 104) {
                     if (guard >= 233701978) {
                        throw new IllegalStateException();
                     }

                     // Flags are cleared first so a tile with no opcode in 50-81 does not keep a
                     // previous value.
                     MapRegionLoader.tileFlags[plane][x][y] = 0;

                     while(true) {
                        int opcode = buffer.readUByteSimple(816454105);
                        if (0 == opcode) {
                           if (guard >= 233701978) {
                              throw new IllegalStateException();
                           }

                           if (0 == plane) {
                              if (guard >= 233701978) {
                                 return;
                              }

                              // Plane 0 without an explicit height takes a sampled level at offset
                              // world coordinates, negated and multiplied by 8.
                              MapRegionLoader.tileHeights[0][x][y] = -EntityDefinition.sampleLevel(baseX + (932731 + x), baseY + (556238 + y), 1717313671) * 8;
                              return;
                           }

                           // Reads tileHeights for plane - 1, which must already hold this tile's
                           // height.
                           MapRegionLoader.tileHeights[plane][x][y] = MapRegionLoader.tileHeights[plane - 1][x][y] - 240;
                           return;
                        }

                        if (1 == opcode) {
                           if (guard >= 233701978) {
                              throw new IllegalStateException();
                           }

                           int height = buffer.readUByteSimple(20423655);
                           // A stored height of 1 counts as 0; height 5 gives -40 on plane 0, or
                           // the plane-below height minus 40 on higher planes.
                           if (1 == height) {
                              if (guard >= 233701978) {
                                 return;
                              }

                              height = 0;
                           }

                           if (0 == plane) {
                              MapRegionLoader.tileHeights[0][x][y] = height * -8;
                              return;
                           }

                           MapRegionLoader.tileHeights[plane][x][y] = MapRegionLoader.tileHeights[plane - 1][x][y] - height * 8;
                           return;
                        }

                        if (opcode <= 49) {
                           if (guard >= 233701978) {
                              throw new IllegalStateException();
                           }

                           // Example: opcode 11 with rotation 1 gives shape (11 - 2) / 4 = 2 and
                           // rotation (9 + 1) & 3 = 2.
                           Overlays.ids[plane][x][y] = buffer.readByte((byte)-32);
                           MapRegionLoader.tileShape[plane][x][y] = (byte)((opcode - 2) / 4);
                           OverlayRotations.values[plane][x][y] = (byte)(opcode - 2 + rotation & 3);
                           continue;
                        }

                        if (opcode <= 81) {
                           // Opcodes 50-81 map to flag values 1-32.
                           MapRegionLoader.tileFlags[plane][x][y] = (byte)(opcode - 49);
                           continue;
                        }

                        // The byte cast wraps results above 127 to negative values, e.g. opcode
                        // 255 stores -82.
                        MapRegionLoader.overlayIds[plane][x][y] = (byte)(opcode - 81);
                     }
                  }
               }
            }
         }

         // Same layout as above, read without storing, so an out-of-range tile consumes exactly
         // the bytes an in-range one would.
         while(true) {
            int opcode = buffer.readUByteSimple(1776537544);
            if (0 == opcode) {
               break;
            }

            if (opcode == 1) {
               if (guard >= 233701978) {
                  return;
               }

               buffer.readUByteSimple(1020168187);
               break;
            }

            // Only opcodes 2-49 carry a payload byte; 50 and above are single bytes.
            if (opcode <= 49) {
               buffer.readUByteSimple(1564786428);
            }
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "eb.k(" + ')');
      }
   }

   TileLoader() {
      try {
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "eb.<init>(" + ')');
      }
   }
}
