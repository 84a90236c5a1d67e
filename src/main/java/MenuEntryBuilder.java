/**
 * Widget subclass whose four model hooks all resolve the same stacked item model, plus two static
 * helpers. Each hook passes sceneIndex to ItemDefinition.get and slotIndex to getStackModel, so
 * both fields must be set before any hook runs. scaleAndClamp rescales the low seven bits of a
 * packed value and keeps the bits above them. addMenuEntries takes a widget and a mouse position
 * and queues labelled entries through HslColour.queueMessage, each with an opcode and two integer
 * arguments. It reads shared client state such as client.spellSelected, client.itemSelectionState
 * and the selected item fields. It writes client.hoveredSlot and HoverState.hoveredWidget when the
 * mouse lies over a grid slot.
 */
final public class MenuEntryBuilder extends Widget {

   /** The tile x of the zone that zone packets address (with SceneRenderer.zoneY). */
   static int zoneX;
   /**
    * Multiplied by a fixed constant, this becomes the id passed to ItemDefinition.get in every
    * model hook.
    */
   int sceneIndex;
   /**
    * Multiplied by its own fixed constant, this becomes the first argument to getStackModel in
    * every model hook.
    */
   int slotIndex;
   public static final int MENU_ENTRY_KIND = 4;
   static int sharedCounter = 0;
   public static final int MAX_ENTRY_CAP = 23;

   MenuEntryBuilder() {
      super();
   }

   /**
    * The four hooks do the same lookup and differ only in the trailing arguments to get and
    * getStackModel. A change to sceneIndex or slotIndex therefore alters every hook's result at
    * once.
    */
   @Override
   protected final Model loadModel() {
      return ItemDefinition.get(this.sceneIndex * 1807704225, -2011582597).getStackModel(this.slotIndex * 176152957, (byte) 40);
   }

   @Override
   protected final Model createModel() {
      return ItemDefinition.get(this.sceneIndex * 1807704225, -2056214121).getStackModel(this.slotIndex * 176152957, (byte) 62);
   }

   @Override
   protected final Model getModel(int ignored) {
      // This is the only one of the four hooks that wraps failures. A RuntimeException from the
      // lookup is rethrown as the result of ResourceIndex.wrapException, tagged with a short
      // method label. The int parameter plays no part in the result.
      try {
         return ItemDefinition.get(1807704225 * this.sceneIndex, -1873369584).getStackModel(this.slotIndex * 176152957, (byte) 37);
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("t.p(").append(')').toString());
      }
   }

   @Override
   protected final Model buildModel() {
      return ItemDefinition.get(1807704225 * this.sceneIndex, -1957396757).getStackModel(this.slotIndex * 176152957, (byte) 49);
   }

   // Scales the low 7 bits by factor / 128, clamped to 2..126, keeping the upper bits; -1 maps to 12345678.
   static final int scaleAndClamp(int value, int factor, int guard) {
      // guard must equal 29570870 whenever value is -1 or the scaled part needs clamping; on those
      // paths any other guard throws IllegalStateException. Inputs that need no clamping return
      // normally whatever guard holds.
      try {
         // This check must come before any masking, because -1 & 127 is 127 and would otherwise be
         // scaled like an ordinary value.
         if (-1 == value) {
            if (guard != 29570870) {
               throw new IllegalStateException();
            } else {
               return 12345678;
            }
         } else {
            // The multiply comes before the divide, so precision is kept, but factor * 127 must
            // fit in an int. Example: value 336 gives 336 & 127 = 80, and with factor 64 that is
            // 64 * 80 / 128 = 40, so no clamp applies. Division truncates, so with factor 1 every
            // low part gives 0 and is raised to 2.
            int scaled = factor * (value & 127) / 128;
            // A zero or negative factor always lands here, since value & 127 is never negative.
            if (scaled < 2) {
               if (guard != 29570870) {
                  throw new IllegalStateException();
               } else {
                  scaled = 2;
               }
            } else if (scaled > 126) {
               if (guard != 29570870) {
                  throw new IllegalStateException();
               } else {
                  scaled = 126;
               }
            }

            // The mask 0xff80 keeps bits 7 to 15 only, so bits 16 and above of value are dropped.
            // The added part is at most 126, so it never carries into bit 7. Continuing the
            // example, 336 & 0xff80 = 256, and 256 + 40 = 296.
            return (value & '\uff80') + scaled;
         }
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, new StringBuilder().append("t.c(").append(')').toString());
      }
   }

   /**
    * Entries are queued in a fixed sequence: one entry chosen by subType, then per-slot item
    * entries when typeId is 2, then widget-action entries when dirty is set. With guard at or
    * below -1 nothing is ever queued, because each path meets a check that throws
    * IllegalStateException or returns before its first queue call.
    */
   static final void addMenuEntries(SceneObjectDef widget, int mouseX, int mouseY, byte guard) {
      try {
         int slot;
         // The six subType checks are separate ifs, but subType holds one value, so at most one of
         // these entries is added. Values outside 1 to 6 add none.
         if (1 == widget.subType * 1024817997) {
            if (guard > -1) {
               HslColour.queueMessage(widget.defaultAction, "", 24, 0, 0, widget.packedId * -1527602657, 936013636);
            } else {
               throw new IllegalStateException();
            }
         }

         if (2 == 1024817997 * widget.subType) {
            if (guard <= -1) {
               throw new IllegalStateException();
            }

            // subType 2 adds nothing while a spell is selected.
            if (!client.spellSelected) {
               if (guard <= -1) {
                  throw new IllegalStateException();
               }

               String verbCandidate;
               // Only when bits 11 to 16 of the flags are non-zero and nameBq has non-blank text
               // is nameBq used as the label. A null, empty or whitespace-only name adds nothing.
               if (0 == (WidgetConfig.getFlags(widget, (byte) 1) >> 11 & 63)) {
                  if (guard <= -1) {
                     throw new IllegalStateException();
                  }

                  verbCandidate = null;
               } else if (null != widget.nameBq) {
                  if (guard <= -1) {
                     throw new IllegalStateException();
                  }

                  if (widget.nameBq.trim().length() != 0) {
                     verbCandidate = widget.nameBq;
                  } else {
                     if (guard <= -1) {
                        throw new IllegalStateException();
                     }

                     verbCandidate = null;
                  }
               } else {
                  verbCandidate = null;
               }

               String spellVerb = verbCandidate;
               if (spellVerb != null) {
                  if (guard <= -1) {
                     throw new IllegalStateException();
                  }

                  // As with subType 6, the second integer argument is -1 rather than 0. The target
                  // text is textDi behind a colour tag.
                  HslColour.queueMessage(spellVerb, TextFormat.colTag(65280) + widget.textDi, 25, 0, -1, widget.packedId * -1527602657, 936013636);
               }
            }
         }

         if (3 == widget.subType * 1024817997) {
            if (guard > -1) {
               HslColour.queueMessage(MenuStrings.closeLabel, "", 26, 0, 0, widget.packedId * -1527602657, 936013636);
            } else {
               throw new IllegalStateException();
            }
         }

         if (4 == 1024817997 * widget.subType) {
            if (guard > -1) {
               HslColour.queueMessage(widget.defaultAction, "", 28, 0, 0, widget.packedId * -1527602657, 936013636);
            } else {
               throw new IllegalStateException();
            }
         }

         if (1024817997 * widget.subType == 5) {
            if (guard > -1) {
               HslColour.queueMessage(widget.defaultAction, "", 29, 0, 0, -1527602657 * widget.packedId, 936013636);
            } else {
               throw new IllegalStateException();
            }
         }

         if (6 == 1024817997 * widget.subType) {
            if (guard > -1) {
               // The subType 6 entry is added only while client.continueWidget is null; otherwise
               // subType adds nothing for this widget.
               if (client.continueWidget == null) {
                  if (guard <= -1) {
                     return;
                  }

                  HslColour.queueMessage(widget.defaultAction, "", 30, 0, -1, widget.packedId * -1527602657, 936013636);
               }
            } else {
               throw new IllegalStateException();
            }
         }

         String action;
         int opcode;
         // The grid has depth rows by height columns and is visited row by row, with slot counting
         // cells in that order, so slot = row * columns + column; with 4 columns, row 1 column 2
         // is slot 6. Cell positions start at 0 with no widget origin added, so mouseX and mouseY
         // are compared in the grid's own coordinate space.
         if (2 == widget.typeId * -1319674721) {
            if (guard <= -1) {
               throw new IllegalStateException();
            }

            slot = 0;

            for (int row = 0; row < -990337375 * widget.depth; ++row) {
               if (guard <= -1) {
                  throw new IllegalStateException();
               }

               for (int column = 0; column < widget.height * 848073373; ++column) {
                  if (guard <= -1) {
                     return;
                  }

                  // Each cell is 32 pixels plus a gap read from ambientBm across and ambientBg
                  // down, so the stride is gap + 32. Example: a gap of 10 puts column 2 at x = 2 *
                  // 42 = 84.
                  int slotX = column * (456049073 * widget.ambientBm + 32);
                  int slotY = 1396359789 * widget.ambientBg + 32;
                  slotY *= row;
                  // Only the first 20 slots get extra offsets from actionSpriteBr and spriteIds.
                  // From slot 20 on, cells sit exactly on the grid, and only the first 20 entries
                  // of each array are read.
                  if (slot < 20) {
                     if (guard <= -1) {
                        throw new IllegalStateException();
                     }

                     slotX += widget.actionSpriteBr[slot];
                     slotY += widget.spriteIds[slot];
                  }

                  // Leaving this block moves on to the next slot.
                  slotCheck:
                  if (mouseX >= slotX) {
                     if (guard <= -1) {
                        throw new IllegalStateException();
                     }

                     if (mouseY >= slotY) {
                        if (guard <= -1) {
                           throw new IllegalStateException();
                        }

                        // The hit test is half-open on both axes: with slotX 84 the cell covers x
                        // from 84 up to 115. Cells with no gap between them therefore never both
                        // match on their shared edge.
                        if (mouseX < slotX + 32) {
                           if (guard <= -1) {
                              throw new IllegalStateException();
                           }

                           if (mouseY < slotY + 32) {
                              if (guard <= -1) {
                                 throw new IllegalStateException();
                              }

                              // Every cell that contains the point is handled, not just the first.
                              // Where offsets make cells overlap, entries are queued for each, and
                              // the hover fields end up naming the last match.
                              client.hoveredSlot = slot * -208448105;
                              HoverState.hoveredWidget = widget;
                              // swapDa holds the item id plus one, so a value of 0 or below marks
                              // an empty slot. An empty slot still sets the hover state but queues
                              // nothing.
                              if (widget.swapDa[slot] > 0) {
                                 if (guard <= -1) {
                                    throw new IllegalStateException();
                                 }

                                 ItemDefinition item = ItemDefinition.get(widget.swapDa[slot] - 1, -2062074713);
                                 // When an item is already selected and isFlag30 accepts the
                                 // flags, the only entry is Clock.useLabel naming the selected
                                 // item and this one, with opcode 31. The break skips every later
                                 // entry for this slot.
                                 if (1 == 1558664341 * client.itemSelectionState) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    if (ClientCommands.isFlag30(WidgetConfig.getFlags(widget, (byte) 1))) {
                                       // If the selected widget and slot match this cell, no entry
                                       // at all is queued for it.
                                       if (1605010591 * ItemDefinition.selectedWidgetId == -1527602657 * widget.packedId) {
                                          if (ItemDefinition.selectedSlot * 1195535845 == slot) {
                                             break slotCheck;
                                          }

                                          if (guard <= -1) {
                                             throw new IllegalStateException();
                                          }
                                       }

                                       HslColour.queueMessage(Clock.useLabel, client.selectedItemName + " " + TextFormat.arrow + " " + TextFormat.colTag(16748608) + item.name, 31, item.id * -573610861, slot, widget.packedId * -1527602657, 936013636);
                                       break slotCheck;
                                    }
                                 }

                                 // With a spell selected and isFlag30 accepting the flags, the
                                 // slot gets at most the spell entry, opcode 32. That entry is
                                 // added only when the value read from ClientBootstrap.id has its
                                 // 16 bit set. Either way the break skips the ordinary item
                                 // entries.
                                 if (client.spellSelected) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    if (ClientCommands.isFlag30(WidgetConfig.getFlags(widget, (byte) 1))) {
                                       if (guard <= -1) {
                                          return;
                                       }

                                       if (16 == (-1725049481 * ClientBootstrap.id & 16)) {
                                          HslColour.queueMessage(client.selectedSpellAction, client.selectedSpellName + " " + TextFormat.arrow + " " + TextFormat.colTag(16748608) + item.name, 32, -573610861 * item.id, slot, widget.packedId * -1527602657, 936013636);
                                       }
                                       break slotCheck;
                                    }
                                 }

                                 // Ordinary item entries follow. When client.labelPrefixEnabled is
                                 // set, the labels come from Platform.prefixLabels instead of the
                                 // item's own array.
                                 String[] actions = item.inventoryActions;
                                 if (client.labelPrefixEnabled) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    actions = Platform.prefixLabels(item.inventoryActions, -2124172308);
                                 }

                                 if (ClientCommands.isFlag30(WidgetConfig.getFlags(widget, (byte) 1))) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    // Indexes 4 then 3 map to opcodes 37 and 36. A null array or
                                    // missing index 4 label is replaced by MenuStrings.dropLabel
                                    // with the same opcode 37, while a missing index 3 adds
                                    // nothing. A non-null array must hold at least five entries.
                                    for (int optionIndex = 4; optionIndex >= 3; --optionIndex) {
                                       if (guard <= -1) {
                                          throw new IllegalStateException();
                                       }

                                       if (null == actions || actions[optionIndex] == null) {
                                          if (optionIndex == 4) {
                                             if (guard <= -1) {
                                                return;
                                             }

                                             HslColour.queueMessage(MenuStrings.dropLabel, TextFormat.colTag(16748608) + item.name, 37, -573610861 * item.id, slot, widget.packedId * -1527602657, 936013636);
                                          }
                                          continue;
                                       }

                                       if (3 == optionIndex) {
                                          if (guard <= -1) {
                                             throw new IllegalStateException();
                                          }

                                          opcode = 36;
                                       } else {
                                          opcode = 37;
                                       }

                                       HslColour.queueMessage(actions[optionIndex], TextFormat.colTag(16748608) + item.name, opcode, item.id * -573610861, slot, widget.packedId * -1527602657, 936013636);
                                    }
                                 }

                                 byte useFlag;
                                 // Bit 31 is the sign bit and the shift keeps the sign, so the & 1
                                 // is what reduces it to 0 or 1. When set, a plain use entry with
                                 // opcode 38 is added, with no selected item named.
                                 if (0 != (WidgetConfig.getFlags(widget, (byte) 1) >> 31 & 1)) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    useFlag = 1;
                                 } else {
                                    useFlag = 0;
                                 }

                                 int usable = useFlag;
                                 if (usable != 0) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    HslColour.queueMessage(Clock.useLabel, TextFormat.colTag(16748608) + item.name, 38, -573610861 * item.id, slot, widget.packedId * -1527602657, 936013636);
                                 }

                                 int actionIndex;
                                 if (ClientCommands.isFlag30(WidgetConfig.getFlags(widget, (byte) 1))) {
                                    if (guard <= -1) {
                                       return;
                                    }

                                    // Indexes 2, 1 and 0 map to opcodes 35, 34 and 33, and null
                                    // labels are skipped. None of this runs unless isFlag30
                                    // accepts the flags.
                                    if (null != actions) {
                                       for (actionIndex = 2; actionIndex >= 0; --actionIndex) {
                                          if (null != actions[actionIndex]) {
                                             if (guard <= -1) {
                                                throw new IllegalStateException();
                                             }

                                             // actionIndex only runs from 2 down to 0, so one of
                                             // the three ifs below always replaces this 0.
                                             opcode = 0;
                                             if (0 == actionIndex) {
                                                if (guard <= -1) {
                                                   return;
                                                }

                                                opcode = 33;
                                             }

                                             if (1 == actionIndex) {
                                                if (guard <= -1) {
                                                   throw new IllegalStateException();
                                                }

                                                opcode = 34;
                                             }

                                             if (actionIndex == 2) {
                                                if (guard <= -1) {
                                                   throw new IllegalStateException();
                                                }

                                                opcode = 35;
                                             }

                                             HslColour.queueMessage(actions[actionIndex], TextFormat.colTag(16748608) + item.name, opcode, -573610861 * item.id, slot, widget.packedId * -1527602657, 936013636);
                                          }
                                       }
                                    }
                                 }

                                 // The widget's own options are added for each non-empty slot on
                                 // this path whatever isFlag30 says, with indexes 4 down to 0
                                 // mapping to opcodes 43 down to 39. They follow the same
                                 // client.labelPrefixEnabled rule, and a non-null array needs five
                                 // entries.
                                 actions = widget.options;
                                 if (client.labelPrefixEnabled) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    actions = Platform.prefixLabels(widget.options, -2052768491);
                                 }

                                 if (actions != null) {
                                    if (guard <= -1) {
                                       throw new IllegalStateException();
                                    }

                                    for (actionIndex = 4; actionIndex >= 0; --actionIndex) {
                                       if (guard <= -1) {
                                          return;
                                       }

                                       if (actions[actionIndex] != null) {
                                          if (guard <= -1) {
                                             throw new IllegalStateException();
                                          }

                                          opcode = 0;
                                          if (0 == actionIndex) {
                                             if (guard <= -1) {
                                                throw new IllegalStateException();
                                             }

                                             opcode = 39;
                                          }

                                          if (1 == actionIndex) {
                                             if (guard <= -1) {
                                                throw new IllegalStateException();
                                             }

                                             opcode = 40;
                                          }

                                          if (actionIndex == 2) {
                                             opcode = 41;
                                          }

                                          if (actionIndex == 3) {
                                             if (guard <= -1) {
                                                throw new IllegalStateException();
                                             }

                                             opcode = 42;
                                          }

                                          if (actionIndex == 4) {
                                             opcode = 43;
                                          }

                                          HslColour.queueMessage(actions[actionIndex], TextFormat.colTag(16748608) + item.name, opcode, item.id * -573610861, slot, widget.packedId * -1527602657, 936013636);
                                       }
                                    }
                                 }

                                 // Examine is queued last, with opcode 1005, for each non-empty
                                 // slot that reaches the ordinary path.
                                 HslColour.queueMessage(Clock.examineLabel, TextFormat.colTag(16748608) + item.name, 1005, -573610861 * item.id, slot, widget.packedId * -1527602657, 936013636);
                              }
                           }
                        }
                     }
                  }

                  // The increment sits outside slotCheck, so it runs for each cell whether it
                  // missed, broke out or was fully handled. This keeps slot in step with row and
                  // column.
                  ++slot;
               }
            }
         }

         // Dirty widgets get entries that do not depend on the mouse. They use textBa as the
         // target text and indexU as the second integer argument.
         if (widget.dirty) {
            // With a spell selected, the method returns unless isFlag21 accepts the flags. Even
            // then the spell entry, opcode 58, needs the 32 bit of the value read from
            // ClientBootstrap.id, and no other entries follow.
            if (client.spellSelected) {
               if (guard <= -1) {
                  throw new IllegalStateException();
               }

               if (!ClientCommands.isFlag21(WidgetConfig.getFlags(widget, (byte) 1))) {
                  return;
               }

               if (guard <= -1) {
                  throw new IllegalStateException();
               }

               if ((-1725049481 * ClientBootstrap.id & 32) == 32) {
                  if (guard <= -1) {
                     return;
                  }

                  HslColour.queueMessage(client.selectedSpellAction, client.selectedSpellName + " " + TextFormat.arrow + " " + widget.textBa, 58, 0, widget.indexU * 124850183, widget.packedId * -1527602657, 936013636);
               }
            } else {
               // Actions 9 down to 5 come first with opcode 1007, then the name entry with opcode
               // 25, then actions 4 down to 0 with opcode 57. Each action passes its index plus
               // one, so action 0 is sent as 1 and action 9 as 10.
               for (int actionIndex = 9; actionIndex >= 5; --actionIndex) {
                  if (guard <= -1) {
                     throw new IllegalStateException();
                  }

                  action = WidgetActions.getAction(widget, actionIndex, (byte) 1);
                  if (action != null) {
                     if (guard <= -1) {
                        throw new IllegalStateException();
                     }

                     HslColour.queueMessage(action, widget.textBa, 1007, 1 + actionIndex, 124850183 * widget.indexU, widget.packedId * -1527602657, 936013636);
                  }
               }

               String verbCandidate;
               // This uses the same bits 11 to 16 and nameBq rule as subType 2, but passes textBa
               // and indexU instead of textDi and -1.
               if ((WidgetConfig.getFlags(widget, (byte) 1) >> 11 & 63) == 0) {
                  if (guard <= -1) {
                     return;
                  }

                  verbCandidate = null;
               } else if (widget.nameBq != null) {
                  if (guard <= -1) {
                     throw new IllegalStateException();
                  }

                  if (widget.nameBq.trim().length() != 0) {
                     verbCandidate = widget.nameBq;
                  } else {
                     if (guard <= -1) {
                        return;
                     }

                     verbCandidate = null;
                  }
               } else {
                  verbCandidate = null;
               }

               action = verbCandidate;
               if (null != action) {
                  HslColour.queueMessage(action, widget.textBa, 25, 0, widget.indexU * 124850183, widget.packedId * -1527602657, 936013636);
               }

               for (int actionIndex = 4; actionIndex >= 0; --actionIndex) {
                  if (guard <= -1) {
                     throw new IllegalStateException();
                  }

                  String widgetAction = WidgetActions.getAction(widget, actionIndex, (byte) 1);
                  if (null != widgetAction) {
                     if (guard <= -1) {
                        throw new IllegalStateException();
                     }

                     HslColour.queueMessage(widgetAction, widget.textBa, 57, actionIndex + 1, widget.indexU * 124850183, -1527602657 * widget.packedId, 936013636);
                  }
               }

               // Bit 0 of the flags adds the continue entry with opcode 30, the same opcode
               // subType 6 uses. Unlike subType 6, it is added here even when
               // client.continueWidget is set.
               if ((1 & WidgetConfig.getFlags(widget, (byte) 1)) != 0) {
                  if (guard <= -1) {
                     throw new IllegalStateException();
                  }

                  slot = 1;
               } else {
                  slot = 0;
               }

               int pauseFlag = slot;
               if (pauseFlag != 0) {
                  if (guard <= -1) {
                     return;
                  }

                  HslColour.queueMessage(MenuStrings.continueLabel, "", 30, 0, widget.indexU * 124850183, widget.packedId * -1527602657, 936013636);
               }
            }
         }
      } catch (RuntimeException e) {
         // A RuntimeException from any lookup or queue call is rethrown through
         // ResourceIndex.wrapException with this method's label.
         throw ResourceIndex.wrapException(e, new StringBuilder().append("t.cc(").append(')').toString());
      }
   }
}
