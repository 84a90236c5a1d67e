/**
 * Builds a table of IndexEntry objects from one group of a FileArchive, and answers whether each
 * entry is loaded. Files that start with the same two-byte id share a single ByteBlockWriter read
 * once from a second archive. The static helpers serve the wider client: they queue a frame sound,
 * draw the minimap and compass, and reset fields of a region's definitions. Every caught
 * RuntimeException passes through wrapException, which appends a context tag. As a failure climbs
 * through several methods, it therefore gathers a trail of tags.
 */
public class ResourceIndex extends ChainNode {

   /**
    * Sized by the group's file count but indexed by file id. A slot whose id never appears in the
    * group stays null, and querying that id throws.
    */
   IndexEntry[] entries;
   static int[] sizes;
   static String lastError = null;
   public static final int REVISION = 148;
   static final int FLAG_NONE = 0;
   static final int FLAG_BIG = 3;

   public ResourceIndex(FileArchive archive, FileArchive blockArchive, int group, boolean byFileId) {
      try {
         // Lives only for this constructor. It lets files naming the same block id share one
         // ByteBlockWriter and its data.
         NodeList blocks = new NodeList();
         this.entries = new IndexEntry[archive.getFileCount(group, -1813433073)];
         int[] fileIds = archive.getFileIndexArray(group, -732680129);

         for (int index = 0; index < fileIds.length; ++index) {
            byte[] data = archive.getFile(group, fileIds[index], 481502748);
            ByteBlockWriter block = null;
            // The first two bytes of each file give its block id, high byte first: bytes 0x01 and
            // 0x2C give (1 << 8) | 44 = 300. A file shorter than two bytes throws here, and the
            // exception is wrapped below.
            int blockId = (data[0] & 255) << 8 | data[1] & 255;

            ByteBlockWriter node;
            // Linear search over the blocks already made for this group, so the cost grows with
            // the number of distinct block ids.
            for (node = (ByteBlockWriter)blocks.takeFirst(); null != node; node = (ByteBlockWriter)blocks
                  .cursorForward()) {
               if (blockId == node.index * -1602911039) {
                  block = node;
                  break;
               }
            }

            if (block == null) {
               byte[] blockData;
               // byFileId chooses whether blockId goes into the second or the first argument of
               // readFile, with 0 in the other.
               if (byFileId) {
                  blockData = blockArchive.readFile(0, blockId, (short) 18418);
               } else {
                  blockData = blockArchive.readFile(blockId, 0, (short) 2028);
               }

               block = new ByteBlockWriter(blockId, blockData);
               blocks.append(block);
            }

            // Each file gets its own IndexEntry holding its full bytes, block id included,
            // together with the shared block.
            this.entries[fileIds[index]] = new IndexEntry(data, block);
         }

      } catch (RuntimeException e) {
         throw wrapException(e, "dv.<init>(" + ')');
      }
   }

   /**
    * Gives the same answer as isLoaded and isComplete, and check is ignored. A bad id here
    * surfaces as a wrapped SlotLookup rather than a bare exception.
    */
   public boolean isLoadedWithFlag(int id, int check) {
      try {
         return this.entries[id].loaded;
      } catch (RuntimeException e) {
         throw wrapException(e, "dv.x(" + ')');
      }
   }

   /**
    * No wrapping here: an id past the table or a null slot throws the raw runtime exception.
    */
   public boolean isLoaded(int id) {
      return this.entries[id].loaded;
   }

   /**
    * Only ASCII '0' to '9' count as digits. For a digit, the check must be below -1, since -1 or
    * more throws IllegalStateException. A non-digit returns false whatever the check is.
    */
   public static boolean isDigit(char c, byte check) {
      try {
         boolean digit;
         if (c >= '0' && c <= '9') {
            if (check >= -1) {
               throw new IllegalStateException();
            }

            digit = true;
         } else {
            digit = false;
         }

         return digit;
      } catch (RuntimeException e) {
         throw wrapException(e, "dv.j(" + ')');
      }
   }

   /**
    * Reuses an existing SlotLookup by appending a space and the context to its message. A failure
    * rethrown through several methods therefore lists their tags innermost first. Any other
    * throwable is wrapped in a new SlotLookup. Callers throw the result from methods with no
    * throws clause, so SlotLookup must be an unchecked throwable.
    */
   public static SlotLookup wrapException(Throwable throwable, String context) {
      try {
         SlotLookup wrapped;
         if (throwable instanceof SlotLookup) {
            wrapped = (SlotLookup)throwable;
            wrapped.message = wrapped.message + ' ' + context;
         } else {
            wrapped = new SlotLookup(throwable, context);
         }

         return wrapped;
      } catch (RuntimeException e) {
         throw wrapException(e, "dv.p(" + ')');
      }
   }

   /**
    * Queues the sound attached to one animation frame at a scene position. Nothing is queued in
    * any of these cases: the scaled sound count is 50 or more, check differs from -1589046559, the
    * scaled area volume is 0, the animation has no frame sounds, the frame is past that table, or
    * the frame's entry is 0.
    */
   static void addMinimapMarker(Animation animation, int frame, int sceneX, int sceneY, int check) {
      try {
         if (client.soundCount * -1916715415 >= 50) {
            return;
         }

         if (check != -1589046559) {
            return;
         }

         if (client.areaSoundVolume * -2011153733 == 0) {
            return;
         }

         if (null == animation.frameSounds) {
            return;
         }

         if (check != -1589046559) {
            throw new IllegalStateException();
         }

         if (frame >= animation.frameSounds.length) {
            return;
         }

         int entry = animation.frameSounds[frame];
         if (0 == entry) {
            if (check != -1589046559) {
               throw new IllegalStateException();
            }

            return;
         }

         // An entry packs the sound id from bit 8 up, a loop count in bits 4 to 6, and a range in
         // bits 0 to 3. For example, 0x1234 gives id 0x12, loops 3 and range 4. The shift is
         // signed, so a negative entry yields a negative id.
         int id = entry >> 8;
         int loops = entry >> 4 & 7;
         int range = entry & 15;
         // All five arrays are written at the slot given by the current count, before the
         // increment below, so the arrays stay aligned.
         client.soundIds[client.soundCount * -1916715415] = id;
         client.soundLoops[client.soundCount * -1916715415] = loops;
         client.soundDelays[client.soundCount * -1916715415] = 0;
         client.sounds[client.soundCount * -1916715415] = null;
         // Each tile spans 128 scene units, offset by 64: sceneX 704 gives (704 - 64) / 128 = 5.
         int tileX = (sceneX - 64) / 128;
         int tileY = (sceneY - 64) / 128;
         // Packs tileX from bit 16 up, tileY at bit 8 and the range in the low bits. Tiles 5 and 3
         // with range 4 give 0x050304.
         client.soundLocations[client.soundCount * -1916715415] = range + ((tileY << 8) + (tileX << 16));
         client.soundCount += 1077948889;
      } catch (RuntimeException e) {
         throw wrapException(e, "dv.i(" + ')');
      }
   }

   /**
    * Draws the minimap and compass for a widget at (x, y), clipped to sceneCache's size, and then
    * marks widgetIndex as drawn. Callers pass a check below 9999999; larger values make many
    * branches throw or return partway through.
    */
   static final void drawMinimap(int x, int y, int widgetIndex, int check) {
      try {
         TerrainModel.releaseTextures(-553959209);
         DrawingUtils.setClip(x, y, x + ModelConfig.sceneCache.width, y + ModelConfig.sceneCache.height);
         // Map states 2 and 5 fill the map area with a plain mask instead of drawing the map and
         // its dots.
         if (client.minimapState * 1694359213 != 2) {
            if (check >= 9999999) {
               throw new IllegalStateException();
            }

            if (1694359213 * client.minimapState != 5) {
               if (check >= 9999999) {
                  throw new IllegalStateException();
               }

               int angle = 0;
               // The camera yaw and the minimap rotation are added and wrapped into 0 to 2047: a
               // sum of 2100 gives 52.
               angle += -163016373 * client.cameraYaw + client.minimapRotation * -1510850841;
               angle &= 2047;
               // Both centre coordinates come from the local player's fine position divided by 32.
               // x is offset by 48 and grows with fineX, while y is subtracted from 464 and so
               // shrinks as fineY grows.
               int centerX = 48 + 463876355 * Game.fileStore.fineX / 32;
               int centerY = 464 - 1716044407 * Game.fileStore.fineY / 32;
               EventPump.clientState.drawRotated(x + 25, y + 5, 146, 151, centerX, centerY, angle,
                     256 + client.minimapZoom * 1488738391, EntityDef.mapEdgeOffsets, SampleRecorder.pendingIds);

               for (int index = 0; index < client.pathCount * -1775121127; ++index) {
                  // Each dot sits at 4 pixels per tile plus 2, relative to the local player's fine
                  // position over 32. Ground items below use the same formula.
                  int dotX = 2 + 4 * client.mapIconX[index] - 463876355 * Game.fileStore.fineX / 32;
                  int dotY = 2 + 4 * client.mapIconY[index] - 1716044407 * Game.fileStore.fineY / 32;
                  ScriptRunner.drawMapIcon(x, y, dotX, dotY, client.mapIcons[index], 53159798);
               }

               // Scans the 104 by 104 tile grid of one plane. It draws one item dot for each tile
               // whose ground item entry is non-null.
               for (int tileX = 0; tileX < 104; ++tileX) {
                  for (int tileY = 0; tileY < 104; ++tileY) {
                     if (check >= 9999999) {
                        return;
                     }

                     if (null != client.groundItems[AsyncLoader.instanceCount * 2108245957][tileX][tileY]) {
                        if (check >= 9999999) {
                           throw new IllegalStateException();
                        }

                        int dotX = 2 + tileX * 4 - 463876355 * Game.fileStore.fineX / 32;
                        int dotY = 2 + 4 * tileY - Game.fileStore.fineY * 1716044407 / 32;
                        ScriptRunner.drawMapIcon(x, y, dotX, dotY, BufferedSeekStream.sharedPool[0], 1374673123);
                     }
                  }
               }

               for (int index = 0; index < client.npcCount * -1132629115; ++index) {
                  Actor npc = client.npcs[client.npcIndices[index]];
                  if (npc != null) {
                     if (check >= 9999999) {
                        throw new IllegalStateException();
                     }

                     if (npc.canAttack(-1577011467)) {
                        if (check >= 9999999) {
                           throw new IllegalStateException();
                        }

                        EntityDef definition = npc.definition;
                        if (definition != null) {
                           if (check >= 9999999) {
                              throw new IllegalStateException();
                           }

                           if (null != definition.configIds) {
                              if (check >= 9999999) {
                                 throw new IllegalStateException();
                              }

                              // An NPC with configIds is swapped for its resolved definition. That
                              // result may be null, so the test below checks it again before
                              // reading solid and occludes.
                              definition = definition.resolveMultiLoc((byte) 56);
                           }
                        }

                        if (null != definition && definition.solid && definition.occludes) {
                           if (check >= 9999999) {
                              throw new IllegalStateException();
                           }

                           int dotX = npc.fineX * 463876355 / 32 - 463876355 * Game.fileStore.fineX / 32;
                           int dotY = npc.fineY * 1716044407 / 32 - Game.fileStore.fineY * 1716044407 / 32;
                           ScriptRunner.drawMapIcon(x, y, dotX, dotY, BufferedSeekStream.sharedPool[1], 406614840);
                        }
                     }
                  }
               }

               for (int index = 0; index < client.playerCount * -1145726133; ++index) {
                  if (check >= 9999999) {
                     throw new IllegalStateException();
                  }

                  Player player = client.players[client.playerIndices[index]];
                  if (null != player && player.canAttack(505996423)) {
                     if (check >= 9999999) {
                        throw new IllegalStateException();
                     }

                     int dotX = player.fineX * 463876355 / 32 - Game.fileStore.fineX * 463876355 / 32;
                     int dotY = 1716044407 * player.fineY / 32 - Game.fileStore.fineY * 1716044407 / 32;
                     // Friends get sharedPool[3], same-team players get sharedPool[4], and
                     // everyone else gets sharedPool[2]. A friend keeps the friend icon even when
                     // on the same team. A shared team needs both team values non-zero and equal.
                     boolean highlighted = false;
                     if (CacheLoader.isFriend(player.name, -1405144355)) {
                        highlighted = true;
                     }

                     boolean sameTeam = false;
                     if (-173469117 * Game.fileStore.team != 0) {
                        if (check >= 9999999) {
                           throw new IllegalStateException();
                        }

                        if (-173469117 * player.team != 0) {
                           if (check >= 9999999) {
                              throw new IllegalStateException();
                           }

                           if (-173469117 * player.team == Game.fileStore.team * -173469117) {
                              if (check >= 9999999) {
                                 return;
                              }

                              sameTeam = true;
                           }
                        }
                     }

                     if (highlighted) {
                        if (check >= 9999999) {
                           return;
                        }

                        ScriptRunner.drawMapIcon(x, y, dotX, dotY, BufferedSeekStream.sharedPool[3], 1276689008);
                     } else if (sameTeam) {
                        if (check >= 9999999) {
                           return;
                        }

                        ScriptRunner.drawMapIcon(x, y, dotX, dotY, BufferedSeekStream.sharedPool[4], -132798626);
                     } else {
                        ScriptRunner.drawMapIcon(x, y, dotX, dotY, BufferedSeekStream.sharedPool[2], 873540510);
                     }
                  }
               }

               int markerX;
               if (0 != 2100537427 * client.hintArrowType) {
                  if (check >= 9999999) {
                     throw new IllegalStateException();
                  }

                  // Hint markers are drawn only while the scaled cycle modulo 20 is below 10, so
                  // they blink as the cycle advances.
                  if (-1852805527 * client.cycle % 20 < 10) {
                     if (check >= 9999999) {
                        throw new IllegalStateException();
                     }

                     // Type 1 targets an NPC slot, 2 a tile, and 10 a player slot. The NPC and
                     // player indices are checked against their arrays before use.
                     if (1 == 2100537427 * client.hintArrowType) {
                        if (check >= 9999999) {
                           throw new IllegalStateException();
                        }

                        if (client.hintArrowNpc * 1879288187 >= 0) {
                           if (check >= 9999999) {
                              throw new IllegalStateException();
                           }

                           if (1879288187 * client.hintArrowNpc < client.npcs.length) {
                              if (check >= 9999999) {
                                 throw new IllegalStateException();
                              }

                              Actor npc = client.npcs[1879288187 * client.hintArrowNpc];
                              if (npc != null) {
                                 if (check >= 9999999) {
                                    return;
                                 }

                                 markerX = npc.fineX * 463876355 / 32 - Game.fileStore.fineX * 463876355 / 32;
                                 int markerY = 1716044407 * npc.fineY / 32 - Game.fileStore.fineY * 1716044407 / 32;
                                 Widget.drawHintIcon(x, y, markerX, markerY, CacheSession.markerSprites[1], 24673477);
                              }
                           }
                        }
                     }

                     if (2 == 2100537427 * client.hintArrowType) {
                        // Type 2 turns the hint tile into map pixels relative to the region base.
                        // It then subtracts the local player's position, as the other dots do.
                        Widget.drawHintIcon(x, y, 2 + (client.hintArrowX * -303272228 - -537093852 * client.regionBaseX)
                                    - 463876355 * Game.fileStore.fineX / 32,
                              -244994492 * client.hintArrowY - 102637108 * ModelDef.loadCount + 2 - 1716044407 * Game.fileStore.fineY / 32,
                              CacheSession.markerSprites[1], 24673477);
                     }

                     if (client.hintArrowType * 2100537427 == 10) {
                        if (check >= 9999999) {
                           throw new IllegalStateException();
                        }

                        if (client.hintArrowPlayer * 1977900879 >= 0) {
                           if (check >= 9999999) {
                              return;
                           }

                           if (client.hintArrowPlayer * 1977900879 < client.players.length) {
                              Player player = client.players[1977900879 * client.hintArrowPlayer];
                              if (null != player) {
                                 if (check >= 9999999) {
                                    throw new IllegalStateException();
                                 }

                                 markerX = player.fineX * 463876355 / 32 - 463876355 * Game.fileStore.fineX / 32;
                                 int markerY = 1716044407 * player.fineY / 32 - 1716044407 * Game.fileStore.fineY / 32;
                                 Widget.drawHintIcon(x, y, markerX, markerY, CacheSession.markerSprites[1], 24673477);
                              }
                           }
                        }
                     }
                  }
               }

               // A destination whose x value is 0 draws nothing, even if its y value is set.
               if (0 != client.destinationX * -530391043) {
                  if (check >= 9999999) {
                     throw new IllegalStateException();
                  }

                  markerX = 2 + client.destinationX * -2121564172 - Game.fileStore.fineX * 463876355 / 32;
                  int markerY = 2 + client.destinationY * 1332707356 - Game.fileStore.fineY * 1716044407 / 32;
                  ScriptRunner.drawMapIcon(x, y, markerX, markerY, CacheSession.markerSprites[0], 1931041887);
               }

               // Draws a fixed 3 by 3 square at offset (97, 78) from the map origin.
               DrawingUtils.fillRect(x + 93 + 4, y + 82 - 4, 3, 3, 16777215);
            } else {
               DrawingUtils.fillMasked(x + 25, y + 5, 0, EntityDef.mapEdgeOffsets, SampleRecorder.pendingIds);
            }
         } else {
            DrawingUtils.fillMasked(x + 25, y + 5, 0, EntityDef.mapEdgeOffsets, SampleRecorder.pendingIds);
         }

         // States below 3 draw the compass rotated by the camera yaw, and states 3 and up fill
         // that area with a mask.
         if (1694359213 * client.minimapState < 3) {
            if (check >= 9999999) {
               throw new IllegalStateException();
            }

            GraphicsUtil.session.drawRotated(x, y, 33, 33, 25, 25, client.cameraYaw * -163016373, 256, ConfigTable.intTable,
                  CompassMask.lineWidths);
         } else {
            DrawingUtils.fillMasked(x, y, 0, ConfigTable.intTable, CompassMask.lineWidths);
         }

         // The sceneCache image is drawn on top only when markDirty has flagged this widget slot;
         // drawn is set either way.
         if (client.widgetRectDirty[widgetIndex]) {
            if (check >= 9999999) {
               throw new IllegalStateException();
            }

            ModelConfig.sceneCache.draw(x, y);
         }

         client.drawn[widgetIndex] = true;
      } catch (RuntimeException e) {
         throw wrapException(e, "dv.cy(" + ')');
      }
   }

   /**
    * Zeroes indexDw and paramsDh on every non-null definition of the group, but only when
    * EventPump.loadRegion returns true for it. Otherwise nothing changes, and a check of 433387330
    * or more throws.
    */
   static final void resetSpriteOffsets(int group, int check) {
      try {
         if (EventPump.loadRegion(group, 951641115)) {
            SceneObjectDef[] defs = SceneObjectDef.definitionsByIndex[group];

            for (int index = 0; index < defs.length; ++index) {
               SceneObjectDef def = defs[index];
               if (def != null) {
                  def.indexDw = 0;
                  def.paramsDh = 0;
               }
            }

         } else if (check >= 433387330) {
            throw new IllegalStateException();
         }
      } catch (RuntimeException e) {
         throw wrapException(e, "dv.ct(" + ')');
      }
   }

   /**
    * Returns the same result as isLoaded, unwrapped in the same way.
    */
   public boolean isComplete(int id) {
      return this.entries[id].loaded;
   }
}
