/**
 * Definition decoded from file group 5 of the shared ItemDefinition.loader and kept in a 64-entry
 * LruCache keyed by archive id. The only field decoded here is revision, through opcode 2.
 */
public class DefinitionLoader extends ChainNode {

   /**
    * The primary cache for all definitions used.
    */
   static LruCache cache;

   /**
    * The value read by opcode 2.
    */
   public int revision;

   static final int sizeLimit;

   static final int flagMask;

   static final int maxLength;

   static ClippedRasterizer boldFont;

   static int[] indexTable;

   public static final int maxOpcode;

   /**
    * Replaces the active configuration store.
    *
    * @param config the new storage object, or {@code null} to clear it
    */
   public static void setStore(FileArchive config) {
      // All four store setters write the same static ItemDefinition.loader. None of them clears the
      // cache, so definitions loaded from the previous store keep being returned until evicted.
      ItemDefinition.loader = config;
   }

   /**
    * Replaces the active configuration store.
    *
    * @param config the new storage object, or {@code null} to clear it
    */
   public static void assignStore(FileArchive config) {
      ItemDefinition.loader = config;
   }

   /**
    * Replaces the active configuration store.
    *
    * @param config the new storage object, or {@code null} to clear it
    */
   public static void installStore(FileArchive config) {
      ItemDefinition.loader = config;
   }

   /**
    * Replaces the active configuration store.
    *
    * @param config the new storage object, or {@code null} to clear it
    */
   public static void replaceStore(FileArchive config) {
      ItemDefinition.loader = config;
   }

   /**
    * Reads and applies every opcode present in the provided definition buffer.
    *
    * @param buffer the buffer containing opcode-prefixed definition data
    * @param flags the flags associated with the definition
    */
   void decodeOpcodes(PacketBuffer buffer, byte flags) {
      // Reads unsigned-byte opcodes until a 0 terminator. Only opcode 2 consumes further bytes, so
      // after any other nonzero opcode the next byte is read as another opcode.
      try {
         while (true) {
            int opcode = buffer.readUByteSimple(-999602428);
            if (opcode == 0) {
               // Reaching the terminator with flags of 16 or less throws instead of returning;
               // getDefinition passes 59.
               if (flags <= 16) {
                  throw new IllegalStateException();
               }

               return;
            }

            this.decodeOpcode(buffer, opcode, (byte)78);
         }
      } catch (RuntimeException e) {
         // Any runtime exception is rethrown through ResourceIndex.wrapException, tagged with this
         // method's name.
         throw ResourceIndex.wrapException(e, "aw.k(" + ')');
      }
   }

   /**
    * Applies a single definition opcode.
    *
    * @param buffer the buffer being read
    * @param opcode the opcode value
    * @param flags the flags associated with the definition
    */
   void decodeOpcode(PacketBuffer buffer, int opcode, byte flags) {
      try {
         // Opcode 2 is the only one handled. A flags value of 0 or below throws before anything is
         // read.
         if (2 == opcode) {
            if (flags <= 0) {
               throw new IllegalStateException();
            }

            // revision holds the smart value multiplied by this constant with int wraparound, not
            // the raw value read.
            this.revision = buffer.readUShortSmartB((byte)1) * -1832700295;
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "aw.a(" + ')');
      }
   }

   /**
    * Applies a single definition opcode without the flag check.
    *
    * @param opcode the opcode value
    */
   void decodeHeader(PacketBuffer buffer, int opcode) {
      // Same effect as decodeOpcode for opcode 2, but with no flags check and no exception
      // wrapping.
      if (2 == opcode) {
         this.revision = buffer.readUShortSmartB((byte)1) * -1832700295;
      }

   }

   /**
    * Applies a single definition opcode without the flag check.
    *
    * @param opcode the opcode value
    */
   void decodeRevision(PacketBuffer buffer, int opcode) {
      // Behaves exactly like decodeHeader.
      if (2 == opcode) {
         this.revision = buffer.readUShortSmartB((byte)1) * -1832700295;
      }

   }

   /**
    * Retrieves a cached or freshly loaded definition for the specified archive identifier.
    *
    * @param archiveId the definition identifier
    * @return the resolved definition instance
    */
   public static DefinitionLoader getDefinition(int archiveId) {
      DefinitionLoader cached = (DefinitionLoader)cache.get((long)archiveId);
      if (null != cached) {
         return cached;
      } else {
         // On a miss the store must already be set, because a null ItemDefinition.loader makes this
         // call throw NullPointerException.
         byte[] data = ItemDefinition.loader.getFile(5, archiveId, 481502748);
         DefinitionLoader definition = new DefinitionLoader();
         // With no file data the definition keeps its defaults (revision 0) and is still cached.
         // Later lookups of this id then return it without asking the archive again until it is
         // evicted.
         if (data != null) {
            definition.decodeOpcodes(new PacketBuffer(data), (byte)59);
         }

         cache.put(definition, (long)archiveId);
         return definition;
      }
   }

   DefinitionLoader() {
      try {
         this.revision = 0;
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "aw.<init>(" + ')');
      }
   }

   /**
    * Updates a vertical scrollbar interaction for the supplied component.
    *
    * @param component the scrollbar target
    * @param x the left coordinate of the scrollbar
    * @param y the top coordinate of the scrollbar
    * @param height the drawable scrollbar height
    * @param scrollableHeight the full scrollable height
    * @param mouseX the current mouse x position
    * @param mouseY the current mouse y position
    * @param flags the operation flags
    */
   static final void updateScrollbar(SceneObjectDef component, int x, int y, int height, int scrollableHeight, int mouseX, int mouseY, byte flags) {
      try {
         // Whether the previous call ended on the thumb track decides scrollDragStart, which sets
         // the track's horizontal hit range below. scrollDragging is then cleared, and only a
         // track hit in this call sets it again.
         if (client.scrollDragging) {
            client.scrollDragStart = -1772837536;
         } else {
            client.scrollDragStart = 0;
         }

         client.scrollDragging = false;
         // Up arrow, then down arrow, then the thumb track.
         buttons: {
            // Arrow and track hits are tested only while InputTracker.snapButton is nonzero. The
            // wheel check further down runs either way.
            if (0 != InputTracker.snapButton * 922163589) {
               if (mouseX >= x) {
                  // Throughout this method, a flags value of -1 or below makes a hit test throw or
                  // return before any scrolling.
                  if (flags <= -1) {
                     throw new IllegalStateException();
                  }

                  if (mouseX < x + 16) {
                     if (flags <= -1) {
                        return;
                     }

                     // Up arrow: the 16 by 16 square at the top of the column, rows y to y + 15.
                     if (mouseY >= y && mouseY < y + 16) {
                        if (flags <= -1) {
                           return;
                        }

                        component.spanZ -= -1066917332;
                        Bzip2State.markDirty(component, (byte)0);
                        // Leaving the labelled block skips the remaining hit tests, so one call
                        // applies at most one arrow or track action. The wheel is still handled.
                        break buttons;
                     }
                  }
               }

               if (mouseX >= x && mouseX < x + 16) {
                  if (flags <= -1) {
                     throw new IllegalStateException();
                  }

                  // Down arrow: the last 16 rows, from y + height - 16 to y + height - 1.
                  if (mouseY >= height + y - 16) {
                     if (flags <= -1) {
                        throw new IllegalStateException();
                     }

                     if (mouseY < y + height) {
                        if (flags <= -1) {
                           throw new IllegalStateException();
                        }

                        component.spanZ -= 1066917332;
                        Bzip2State.markDirty(component, (byte)0);
                        break buttons;
                     }
                  }
               }

               // With scrollDragStart at 0 the track column is exactly x to x + 15. Otherwise its
               // left and right edges both move by the same scaled amount.
               if (mouseX >= x - 1162408323 * client.scrollDragStart) {
                  if (flags <= -1) {
                     throw new IllegalStateException();
                  }

                  if (mouseX < x + 16 + client.scrollDragStart * 1162408323 && mouseY >= 16 + y) {
                     if (flags <= -1) {
                        return;
                     }

                     // Track rows run from y + 16 to y + height - 17, between the two arrows.
                     if (mouseY < height + y - 16) {
                        if (flags <= -1) {
                           throw new IllegalStateException();
                        }

                        // Thumb height is the visible share of the track, at least 8. Example:
                        // height 200 and scrollableHeight 800 give 168 * 200 / 800 = 42.
                        // scrollableHeight must be nonzero and height - 32 must differ from
                        // thumbHeight, or a division below throws ArithmeticException.
                        int thumbHeight = (height - 32) * height / scrollableHeight;
                        if (thumbHeight < 8) {
                           if (flags <= -1) {
                              throw new IllegalStateException();
                           }

                           thumbHeight = 8;
                        }

                        // Centres the thumb on the pointer. Continuing the example, mouseY = y +
                        // 100 gives offset 100 - 16 - 21 = 63 and trackHeight 168 - 42 = 126. The
                        // position is then 63 * 600 / 126 = 300, half of the 600 extra rows,
                        // before the final multiply. A click within half a thumb of the track top
                        // gives a negative offset and a negative position.
                        int offset = mouseY - y - 16 - thumbHeight / 2;
                        int trackHeight = height - 32 - thumbHeight;
                        component.spanZ = 1880754315 * (offset * (scrollableHeight - height) / trackHeight);
                        Bzip2State.markDirty(component, (byte)0);
                        // This is the only place that sets scrollDragging; the next call reads it
                        // to pick scrollDragStart.
                        client.scrollDragging = true;
                     }
                  }
               }
            }
         }

         // Wheel movement applies when mouseY is from y to y + height, bottom edge included, and
         // mouseX is from x minus the scaled component.height up to x + 15.
         if (2043125619 * client.scrollDelta != 0) {
            if (flags <= -1) {
               throw new IllegalStateException();
            }

            if (mouseX >= x - 848073373 * component.height) {
               if (flags <= -1) {
                  throw new IllegalStateException();
               }

               if (mouseY >= y) {
                  if (flags <= -1) {
                     throw new IllegalStateException();
                  }

                  if (mouseX < 16 + x) {
                     if (flags <= -1) {
                        throw new IllegalStateException();
                     }

                     if (mouseY <= height + y) {
                        // The wheel delta is added on top of any arrow or track change made
                        // earlier in this call.
                        component.spanZ += client.scrollDelta * 139502301;
                        Bzip2State.markDirty(component, (byte)0);
                     }
                  }
               }
            }
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "aw.cn(" + ')');
      }
   }

   /**
    * Decodes a definition entry from the supplied buffer.
    *
    * @param buffer the buffer being read
    */
   void decodeAll(PacketBuffer buffer) {
      // Same loop as decodeOpcodes but with no terminator flags check and no exception wrapping.
      // The 63 passed on meets decodeOpcode's rule that flags be positive.
      while (true) {
         int opcode = buffer.readUByteSimple(-2014091781);
         if (opcode == 0) {
            return;
         }

         this.decodeOpcode(buffer, opcode, (byte)63);
      }
   }

   /**
    * Reads every pending player update encoded in the current synchronization packet.
    *
    * @param flags the operation flags
    */
   static final void readEntityUpdates(int flags) {
      try {
         // Each entry names a player slot whose update blocks follow in the shared updateBuffer.
         // They are read strictly in the order 1, 1024, 512, 2, 16, 128, 256, 32, 64, 8, and
         // reordering them would misalign every later read.
         for (int updateIndex = 0; updateIndex < client.updateCount * -1959926593; ++updateIndex) {
            // Every flags check in this loop throws or returns when flags is 1515366399 or more,
            // abandoning the remaining updates.
            if (flags >= 1515366399) {
               throw new IllegalStateException();
            }

            int playerId = client.updateIndexes[updateIndex];
            Player player = client.players[playerId];
            int updateMask = client.inBuffer.readUByteSimple(-815629651);
            if ((updateMask & 4) != 0) {
               if (flags >= 1515366399) {
                  return;
               }

               // Bit 4 means a second mask byte follows as bits 8 to 15. Example: bytes 5 then 2
               // give 5 + (2 << 8) = 517, selecting blocks 1, 4 and 512.
               updateMask += client.inBuffer.readUByteSimple(-1780148170) << 8;
            }

            if ((updateMask & 1) != 0) {
               if (flags >= 1515366399) {
                  return;
               }

               int effectType = client.inBuffer.readShortLEAlt(-1548989481);
               int effectSource = client.inBuffer.readUByteSub128(-1886045140);
               int effectId = client.inBuffer.readUByteSimple(-45134135);
               // The marker is taken after the three header fields and before the payload of
               // effectId bytes.
               int positionMarker = 163998749 * client.inBuffer.position;
               if (null != player.name) {
                  if (flags >= 1515366399) {
                     throw new IllegalStateException();
                  }

                  if (null != player.composition) {
                     if (flags >= 1515366399) {
                        throw new IllegalStateException();
                     }

                     boolean hidden = false;
                     // Sources 0 and 1 are dropped when Animation.matchesName matches the sender's
                     // name.
                     if (effectSource <= 1) {
                        if (flags >= 1515366399) {
                           throw new IllegalStateException();
                        }

                        if (Animation.matchesName(player.name, -866924851)) {
                           if (flags >= 1515366399) {
                              throw new IllegalStateException();
                           }

                           hidden = true;
                        }
                     }

                     if (!hidden) {
                        if (flags >= 1515366399) {
                           throw new IllegalStateException();
                        }

                        // Text is decoded only when chatMode is 0; otherwise the position reset
                        // below skips the payload.
                        if (0 == -1545803227 * client.areaFlag) {
                           client.localPlayer.position = 0;
                           // localPlayer.position is zeroed before and after the copy so the
                           // following decode starts at the payload's beginning.
                           client.inBuffer.readBytesRaw(client.localPlayer.data, 0, effectId, -884576285);
                           client.localPlayer.position = 0;
                           String chatText = RasterBase.escapeTags(TextUtil.toTitleCase(StringCodec.readString(client.localPlayer)));
                           player.label = chatText.trim();
                           // effectType is split into its high and low bytes; 0x0312 gives 3 and
                           // 18 before scaling.
                           player.idleFrames = (effectType >> 8) * -1110730745;
                           player.animBase = (effectType & 255) * 133579837;
                           player.wanderRange = -1886624758;
                           // Sources 2 and 3 post type 1 with image tag 1, source 1 posts type 1
                           // with image tag 0, and any other source posts type 2 with no tag.
                           if (effectSource == 2 || effectSource == 3) {
                              if (effectSource == 3 && flags >= 1515366399) {
                                 throw new IllegalStateException();
                              }

                              ResourceEntry.sendAction(1, SincResampler.formatImageTag(1, -2020589359) + player.name, chatText, (byte)-77);
                           } else if (effectSource == 1) {
                              if (flags >= 1515366399) {
                                 throw new IllegalStateException();
                              }

                              ResourceEntry.sendAction(1, SincResampler.formatImageTag(0, -1759824203) + player.name, chatText, (byte)-31);
                           } else {
                              if (flags >= 1515366399) {
                                 throw new IllegalStateException();
                              }

                              ResourceEntry.sendAction(2, player.name, chatText, (byte)-68);
                           }
                        }
                     }
                  }
               }

               // Runs whether or not the text was decoded. It moves the read position to the
               // marker plus effectId so the next block starts after the payload.
               client.inBuffer.position = (effectId + positionMarker) * -367282635;
            }

            if ((updateMask & 1024) != 0) {
               if (flags >= 1515366399) {
                  throw new IllegalStateException();
               }

               player.lastPathCursor = client.inBuffer.readShortLE2((byte)1) * 139839183;
               // The high 16 bits go to reservedA, and the low 16 bits plus baseOffset go to
               // reservedC. Example: 0x00050010 gives 5 and 16 + baseOffset.
               int packedState = client.inBuffer.readIntMixed3(-1254051228);
               player.reservedA = -296034931 * (packedState >> 16);
               player.reservedC = 1461539215 * ((packedState & 65535) + client.cycle * -1852805527);
               // Reset first so earlier state never survives this block.
               player.combatState = 0;
               player.stance = 0;
               if (player.reservedC * -988500625 > -1852805527 * client.cycle) {
                  if (flags >= 1515366399) {
                     throw new IllegalStateException();
                  }

                  player.combatState = 447825607;
               }

               // 65535 is a sentinel in the read value and is replaced by a fixed value.
               if (65535 == -740851665 * player.lastPathCursor) {
                  if (flags >= 1515366399) {
                     return;
                  }

                  player.lastPathCursor = -139839183;
               }
            }

            // Blocks 512 and 128 share a layout but read their fields with different byte
            // transforms, so each must stay exactly as written.
            if ((updateMask & 512) != 0) {
               if (flags >= 1515366399) {
                  return;
               }

               player.queueSpot(client.inBuffer.readUByteSub128(65128446), client.inBuffer.readUByteNeg((byte)27), -1852805527 * client.cycle, (byte)0);
               player.baseHealth = -945382084 + 1831213525 * client.cycle;
               player.animFrame = client.inBuffer.readUByteSimple(569043000) * 70966057;
               player.animOffset = client.inBuffer.readUByteNeg((byte)73) * -1822640021;
            }

            if ((updateMask & 2) != 0) {
               if (flags >= 1515366399) {
                  throw new IllegalStateException();
               }

               player.interactId = client.inBuffer.readShortLEAlt(-1294500284) * -329907873;
               if (65535 == player.interactId * 1400806047) {
                  if (flags >= 1515366399) {
                     throw new IllegalStateException();
                  }

                  player.interactId = 329907873;
               }
            }

            if ((updateMask & 16) != 0) {
               if (flags >= 1515366399) {
                  throw new IllegalStateException();
               }

               player.label = client.inBuffer.readStringNullable();
               // An empty label makes charAt(0) throw, and the outer handler rethrows it wrapped.
               // A leading '~' is stripped and the label is always posted. Other labels are posted
               // only when this player is Game.fileStore.
               if (player.label.charAt(0) == '~') {
                  if (flags >= 1515366399) {
                     return;
                  }

                  player.label = player.label.substring(1);
                  ResourceEntry.sendAction(2, player.name, player.label, (byte)-122);
               } else if (player == Game.fileStore) {
                  if (flags >= 1515366399) {
                     throw new IllegalStateException();
                  }

                  ResourceEntry.sendAction(2, player.name, player.label, (byte)-6);
               }

               // Unlike the chat block, a plain label resets idleFrames and animBase to 0.
               player.idleFrames = 0;
               player.animBase = 0;
               player.wanderRange = -1886624758;
            }

            if ((updateMask & 128) != 0) {
               if (flags >= 1515366399) {
                  return;
               }

               player.queueSpot(client.inBuffer.readUByteNeg((byte)57), client.inBuffer.readUByteInverse((byte)99), -1852805527 * client.cycle, (byte)0);
               player.baseHealth = 1831213525 * client.cycle - 945382084;
               player.animFrame = client.inBuffer.readUByteInverse((byte)42) * 70966057;
               player.animOffset = client.inBuffer.readUByteNeg((byte)43) * -1822640021;
            }

            if ((updateMask & 256) != 0) {
               if (flags >= 1515366399) {
                  throw new IllegalStateException();
               }

               player.moveStartX = client.inBuffer.readUByteSub128(-1887121600) * 1842452223;
               player.hitTimer = client.inBuffer.readUByteSub128(-1432321746) * 1971915357;
               player.reservedB = client.inBuffer.readUByteSimple(592224353) * -1703852021;
               player.reservedD = client.inBuffer.readUByteInverse((byte)53) * -405123121;
               player.destY = (client.inBuffer.readShortLE2((byte)1) + client.cycle * -1852805527) * -1215697979;
               player.targetX = (client.inBuffer.readUShortSmartB((byte)1) + client.cycle * -1852805527) * 168217631;
               player.pathCursor = client.inBuffer.readUByteSimple(548989668) * 1014030761;
               player.pathLen = -1671330387;
               player.pathDelay = 0;
            }

            if ((updateMask & 32) != 0) {
               if (flags >= 1515366399) {
                  throw new IllegalStateException();
               }

               // The appearance bytes get their own buffer, which is stored per player in
               // client.cachedAppearances and decoded at once.
               int length = client.inBuffer.readUByteSub128(507970671);
               byte[] rawData = new byte[length];
               PacketBuffer listener = new PacketBuffer(rawData);
               client.inBuffer.readBytesNeg(rawData, 0, length, -1414018304);
               client.cachedAppearances[playerId] = listener;
               player.decodeAppearance(listener, -512879077);
            }

            if ((updateMask & 64) != 0) {
               if (flags >= 1515366399) {
                  throw new IllegalStateException();
               }

               player.queuedSteps = client.inBuffer.readShortLEAlt(-1859301386) * 1087327683;
               player.hitCooldown = client.inBuffer.readUShortSmartB((byte)1) * 1548996185;
            }

            if (0 != (updateMask & 8)) {
               if (flags >= 1515366399) {
                  throw new IllegalStateException();
               }

               int sequenceId = client.inBuffer.readShortLE2((byte)1);
               // 65535 means no sequence and is passed on as -1.
               if (65535 == sequenceId) {
                  if (flags >= 1515366399) {
                     throw new IllegalStateException();
                  }

                  sequenceId = -1;
               }

               int delay = client.inBuffer.readUByteSub128(-1715437418);
               ActionSender.updateInteraction(player, sequenceId, delay, -2074080846);
            }
         }

      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "aw.bu(" + ')');
      }
   }

   /**
    * Calculates a CRC32 checksum for the supplied byte range.
    *
    * @param data the source data
    * @param start the inclusive start offset
    * @param end the exclusive end offset
    * @param flags the operation flags
    * @return the calculated checksum
    */
   static int crc32(byte[] data, int start, int end, byte flags) {
      try {
         // The register starts at all ones and is complemented at the end, so an empty range
         // (start >= end) returns 0. A flags value of 0 throws only when the range is non-empty.
         int checksum = -1;

         for (int index = start; index < end; ++index) {
            if (flags == 0) {
               throw new IllegalStateException();
            }

            // Table-driven update, one byte at a time. Sign extension of data[index] touches only
            // bits above the lowest 8, which & 255 discards.
            checksum = checksum >>> 8 ^ PacketBuffer.CRC_TABLE[(checksum ^ data[index]) & 255];
         }

         return ~checksum;
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "aw.ai(" + ')');
      }
   }

   static {
      cache = new LruCache(64);
      sizeLimit = 16384;
      flagMask = 4;
      maxLength = 68;
      maxOpcode = 254;
   }
}
