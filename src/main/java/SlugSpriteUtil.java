public final class SlugSpriteUtil extends ListNode {
   static final int maxTickCount = 1003;
   int tileX;

   // Trims separators from both ends and folds the remaining allowed characters into a lowercase key.
   public static String slugify(CharSequence sequence, Category category, int guard) {
      try {
         if (null == sequence) {
            return null;
         } else {
            int start = 0;
            int end = sequence.length();

            for(; start < end; ++start) {
               char current = sequence.charAt(start);
               boolean separator;
               if ('\u00a0' != current) {
                  if (guard <= 691900470) {
                     throw new IllegalStateException();
                  }

                  if (current != ' ') {
                     if (guard <= 691900470) {
                        throw new IllegalStateException();
                     }

                     if (current != '_') {
                        if (current != '-') {
                           separator = false;
                        } else {
                           if (guard <= 691900470) {
                              throw new IllegalStateException();
                           }

                           separator = true;
                        }
                     } else {
                        separator = true;
                     }
                  } else {
                     separator = true;
                  }
               } else {
                  separator = true;
               }

               if (!separator) {
                  break;
               }

               if (guard <= 691900470) {
                  throw new IllegalStateException();
               }
            }

            for(; end > start; --end) {
               if (guard <= 691900470) {
                  throw new IllegalStateException();
               }

               char current = sequence.charAt(end - 1);
               boolean separator;
               if ('\u00a0' != current && current != ' ') {
                  if (guard <= 691900470) {
                     throw new IllegalStateException();
                  }

                  if ('_' != current) {
                     if (guard <= 691900470) {
                        throw new IllegalStateException();
                     }

                     if ('-' != current) {
                        separator = false;
                     } else {
                        if (guard <= 691900470) {
                           throw new IllegalStateException();
                        }

                        separator = true;
                     }
                  } else {
                     separator = true;
                  }
               } else {
                  separator = true;
               }

               if (!separator) {
                  break;
               }

               if (guard <= 691900470) {
                  throw new IllegalStateException();
               }
            }

            int length = end - start;
            if (length >= 1) {
               if (length <= BufferPool.getVarType(category, 2100537427)) {
                  StringBuilder builder = new StringBuilder(length);

                  for(int index = start; index < end; ++index) {
                     if (guard <= 691900470) {
                        throw new IllegalStateException();
                     }

                     char current = sequence.charAt(index);
                     boolean allowed;
                     if (Character.isISOControl(current)) {
                        if (guard <= 691900470) {
                           throw new IllegalStateException();
                        }

                        allowed = false;
                     } else if (!NameUtil.isAlphanumeric(current, (byte)1)) {
                        char[] allowedChars = ColorText.allowedChars;
                        int position = 0;

                        while(true) {
                           if (position >= allowedChars.length) {
                              char[] extraChars = ColorText.allowedExtraChars;
                              int extraPosition = 0;

                              while(true) {
                                 if (extraPosition >= extraChars.length) {
                                    allowed = false;
                                    break;
                                 }

                                 if (guard <= 691900470) {
                                    throw new IllegalStateException();
                                 }

                                 if (extraChars[extraPosition] == current) {
                                    if (guard <= 691900470) {
                                       throw new IllegalStateException();
                                    }

                                    allowed = true;
                                    break;
                                 }

                                 ++extraPosition;
                              }
                              break;
                           }

                           if (guard <= 691900470) {
                              throw new IllegalStateException();
                           }

                           if (current == allowedChars[position]) {
                              if (guard <= 691900470) {
                                 throw new IllegalStateException();
                              }

                              allowed = true;
                              break;
                           }

                           ++position;
                        }
                     } else {
                        if (guard <= 691900470) {
                           throw new IllegalStateException();
                        }

                        allowed = true;
                     }

                     if (!allowed) {
                        if (guard <= 691900470) {
                           throw new IllegalStateException();
                        }
                     } else {
                        char replacement;
                        switch (current) {
                           case ' ':
                           case '-':
                           case '_':
                           case '\u00a0':
                              replacement = '_';
                              break;
                           case '#':
                           case '[':
                           case ']':
                              replacement = current;
                              break;
                           case 'À':
                           case 'Á':
                           case 'Â':
                           case 'Ã':
                           case 'Ä':
                           case 'à':
                           case 'á':
                           case 'â':
                           case 'ã':
                           case 'ä':
                              replacement = 'a';
                              break;
                           case 'Ç':
                           case 'ç':
                              replacement = 'c';
                              break;
                           case 'È':
                           case 'É':
                           case 'Ê':
                           case 'Ë':
                           case 'è':
                           case 'é':
                           case 'ê':
                           case 'ë':
                              replacement = 'e';
                              break;
                           case 'Í':
                           case 'Î':
                           case 'Ï':
                           case 'í':
                           case 'î':
                           case 'ï':
                              replacement = 'i';
                              break;
                           case 'Ñ':
                           case 'ñ':
                              replacement = 'n';
                              break;
                           case 'Ò':
                           case 'Ó':
                           case 'Ô':
                           case 'Õ':
                           case 'Ö':
                           case 'ò':
                           case 'ó':
                           case 'ô':
                           case 'õ':
                           case 'ö':
                              replacement = 'o';
                              break;
                           case 'Ù':
                           case 'Ú':
                           case 'Û':
                           case 'Ü':
                           case 'ù':
                           case 'ú':
                           case 'û':
                           case 'ü':
                              replacement = 'u';
                              break;
                           case 'ß':
                              replacement = 'b';
                              break;
                           case 'ÿ':
                           case 'Ÿ':
                              replacement = 'y';
                              break;
                           default:
                              replacement = Character.toLowerCase(current);
                        }

                        if ('\u0000' != replacement) {
                           builder.append(replacement);
                        } else {
                           if (guard <= 691900470) {
                              throw new IllegalStateException();
                           }
                        }
                     }
                  }

                  if (builder.length() == 0) {
                     if (guard <= 691900470) {
                        throw new IllegalStateException();
                     }

                     return null;
                  } else {
                     return builder.toString();
                  }
               } else {
                  if (guard <= 691900470) {
                     throw new IllegalStateException();
                  }

                  return null;
               }
            } else {
               return null;
            }
         }
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "e.p(" + ')');
      }
   }

   int id;
   int previousId;
   int duration;
   int rotation;
   int delay;
   static int nyCounter;
   int previousRotation;
   int type;
   int tileY;
   int previousType;
   int plane;
   int layer;
   static final int listLimit = 100;
   static final int adLimit = 41;

   SlugSpriteUtil() {
      try {
         this.delay = 0;
         this.duration = 1405731075;
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "e.<init>(" + ')');
      }
   }

   // Renders a 36x32 item icon, optionally outlined and tinted, and caches it unless nested.
   public static final CacheModel buildItemSprite(int itemId, int quantity, int outline, int shadowColor, boolean nested, int guard) {
      try {
         long key = ((long)quantity << 16) + (itemId + (((long)outline << 38) + ((long)shadowColor << 40)));
         if (!nested) {
            if (guard != 1430745768) {
               throw new IllegalStateException();
            }

            CacheModel cached = (CacheModel)ItemDefinition.cache.get(key);
            if (null != cached) {
               if (guard != 1430745768) {
                  throw new IllegalStateException();
               }

               return cached;
            }
         }

         ItemDefinition definition = ItemDefinition.get(itemId, -1904853997);
         if (quantity > 1) {
            if (guard != 1430745768) {
               throw new IllegalStateException();
            }

            if (definition.levelTargets != null) {
               int target = -1;

               for(int level = 0; level < 10; ++level) {
                  if (guard != 1430745768) {
                     throw new IllegalStateException();
                  }

                  if (quantity >= definition.levelThresholds[level]) {
                     if (guard != 1430745768) {
                        throw new IllegalStateException();
                     }

                     if (0 != definition.levelThresholds[level]) {
                        if (guard != 1430745768) {
                           throw new IllegalStateException();
                        }

                        target = definition.levelTargets[level];
                     }
                  }
               }

               if (target != -1) {
                  if (guard != 1430745768) {
                     throw new IllegalStateException();
                  }

                  definition = ItemDefinition.get(target, -2090097731);
               }
            }
         }

         Model model = definition.getStackModel(1, (byte)82);
         if (null == model) {
            return null;
         } else {
            CacheModel base = null;
            if (-1 != definition.noteTemplate * -1749430163) {
               if (guard != 1430745768) {
                  throw new IllegalStateException();
               }

               base = buildItemSprite(definition.noteId * 115234375, 10, 1, 0, true, 1430745768);
               if (base == null) {
                  if (guard != 1430745768) {
                     throw new IllegalStateException();
                  }

                  return null;
               }
            }

            int[] savedPixels = DrawingUtils.pixels;
            int savedWidth = DrawingUtils.stride;
            int savedHeight = DrawingUtils.height;
            int[] savedState = new int[4];
            DrawingUtils.saveState(savedState);
            CacheModel sprite = new CacheModel(36, 32);
            DrawingUtils.setTarget(sprite.pixels, 36, 32);
            DrawingUtils.prepare();
            Rasterizer.resetScene();
            Rasterizer.setSize(16, 16);
            Rasterizer.sceneLock = false;
            int zoom = -1753642679 * definition.zoom;
            if (nested) {
               if (guard != 1430745768) {
                  throw new IllegalStateException();
               }

               zoom = (int)(zoom * 1.5D);
            } else if (2 == outline) {
               zoom = (int)((double)zoom * 1.04D);
            }

            int sinOffset = Rasterizer.sinTable[definition.rotationX * 643013071] * zoom >> 16;
            int cosOffset = Rasterizer.cosTable[643013071 * definition.rotationX] * zoom >> 16;
            model.reset();
            model.transform(0, 53822521 * definition.rotationY, definition.rotationZ * 1007805559, 643013071 * definition.rotationX, -1332684455 * definition.offsetX, sinOffset + model.flags * -232730051 / 2 + definition.offsetY * -2105992235, cosOffset + definition.offsetY * -2105992235);
            if (outline >= 1) {
               if (guard != 1430745768) {
                  throw new IllegalStateException();
               }

               sprite.addBorder(1);
            }

            if (outline >= 2) {
               sprite.addBorder(16777215);
            }

            if (0 != shadowColor) {
               sprite.setShadowColor(shadowColor);
            }

            DrawingUtils.setTarget(sprite.pixels, 36, 32);
            if (-1 != definition.noteTemplate * -1749430163) {
               if (guard != 1430745768) {
                  throw new IllegalStateException();
               }

               base.draw(0, 0);
            }

            drawCount: {
               if (!nested) {
                  if (1 != definition.stackable * 28852093) {
                     if (quantity == 1) {
                        break drawCount;
                     }

                     if (guard != 1430745768) {
                        throw new IllegalStateException();
                     }
                  }

                  if (quantity != -1) {
                     if (guard != 1430745768) {
                        throw new IllegalStateException();
                     }

                     String countText = AsyncLoader.formatColoredCount(quantity, -813556977);
                     int textColor = 16776960;
                     ColorText.rasterizer.drawLeft(countText, 0, 9, textColor, 1);
                  }
               }
            }

            if (!nested) {
               if (guard != 1430745768) {
                  throw new IllegalStateException();
               }

               ItemDefinition.cache.put(sprite, key);
            }

            DrawingUtils.setTarget(savedPixels, savedWidth, savedHeight);
            DrawingUtils.restoreState(savedState);
            Rasterizer.resetScene();
            Rasterizer.sceneLock = true;
            return sprite;
         }
      } catch (RuntimeException e) {
         throw ResourceIndex.wrapException(e, "e.s(" + ')');
      }
   }
}
