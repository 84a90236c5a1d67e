/**
 * Holds an image as one byte of palette index per pixel plus an int colour palette, and draws it
 * into the int buffer DrawingUtils.pixels. The stored pixels may cover only a width x height block
 * placed at offsetX, offsetY inside a targetWidth x targetHeight area; repackPixels spreads them
 * over the full area and zeroes the offsets. Each drawClipped method adds the offsets, trims the
 * rectangle against the clip bounds, then passes start positions, sizes and row gaps to
 * blitIndexedPlain. That routine skips index 0, so whatever is already in the buffer shows
 * through. adjustPalette recolours the image in place by editing the palette.
 */
public final class IndexedBitmap extends DrawingUtils {
   /**
    * Size of the full image area; pixels may cover only part of it until repackPixels runs.
    */
   public int targetWidth;
   public int targetHeight;
   /**
    * Position of the stored pixel block inside the full area; every draw adds these to the
    * requested position, and repackPixels resets them to 0.
    */
   public int offsetX;
   public int offsetY;
   /**
    * Row-major palette indexes, width * height of them; each byte is read as 0..255 and index 0 is
    * never drawn.
    */
   public byte[] pixels;
   /**
    * Packed RGB colours looked up by pixel index; it needs an entry for every index that occurs in
    * pixels.
    */
   public int[] palette;
   /**
    * Size of the block held in pixels, which can be smaller than targetWidth x targetHeight.
    */
   public int width;
   public int height;

   // Copies palette-indexed pixels into dst; index 0 is transparent and leaves the target untouched.
   static void blitIndexed(int[] dst, byte[] src, int[] table, int srcPos, int dstPos, int width, int rows, int dstGap, int srcGap) {
      // Counters run from a negative value up to 0. For width 10, groups is -2 and remainder is
      // -2, so each row copies two unrolled groups of four pixels and then two single pixels.
      int groups = -(width >> 2);
      int remainder = -(width & 3);

      for (int row = -rows; row < 0; row++) {
         for (int group = groups; group < 0; group++) {
            // The & 255 turns the signed byte into an unsigned index, so byte -1 reads table[255];
            // a zero byte only moves the destination position forward.
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         for (int rest = remainder; rest < 0; rest++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         // After each row the gaps move both positions to the next row start: as drawClippedAt
         // computes them, dstGap is stride minus the copied width and srcGap is the count of
         // source pixels cut off by clipping.
         dstPos += dstGap;
         srcPos += srcGap;
      }
   }

   static void blitIndexedMasked(int[] dst, byte[] src, int[] table, int srcPos, int dstPos, int width, int rows, int dstGap, int srcGap) {
      // Runs the same row loop as blitIndexed: groups of four, then the leftover pixels, then both
      // gaps.
      int groups = -(width >> 2);
      int remainder = -(width & 3);

      for (int row = -rows; row < 0; row++) {
         for (int group = groups; group < 0; group++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         for (int rest = remainder; rest < 0; rest++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         dstPos += dstGap;
         srcPos += srcGap;
      }
   }

   static void blitIndexedPlain(int[] dst, byte[] src, int[] table, int srcPos, int dstPos, int width, int rows, int dstGap, int srcGap) {
      // Used by every drawClipped method; index 0 leaves the destination pixel as it was, and
      // every other index is written as its palette colour.
      int groups = -(width >> 2);
      int remainder = -(width & 3);

      for (int row = -rows; row < 0; row++) {
         for (int group = groups; group < 0; group++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         for (int rest = remainder; rest < 0; rest++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         dstPos += dstGap;
         srcPos += srcGap;
      }
   }

   // Expands the trimmed pixel data into a full targetWidth x targetHeight buffer.
   public void repackPixels() {
      // Nothing happens when the stored size already equals the target size, even if the offsets
      // are non-zero.
      if (this.width != this.targetWidth || this.height != this.targetHeight) {
         // The new array starts all zero, so every position outside the copied block becomes
         // transparent index 0.
         byte[] newPixels = new byte[this.targetWidth * this.targetHeight];
         int srcIndex = 0;

         for (int row = 0; row < this.height; row++) {
            for (int col = 0; col < this.width; col++) {
               // Example: width 4, offsetX 2, offsetY 1, targetWidth 8 puts source row 0 column 0
               // at 2 + 1 * 8 = 10. Assumes offsetX + width <= targetWidth and offsetY + height <=
               // targetHeight; beyond that, pixels land in the next row or outside the array.
               newPixels[col + this.offsetX + (row + this.offsetY) * this.targetWidth] = this.pixels[srcIndex++];
            }
         }

         this.pixels = newPixels;
         this.width = this.targetWidth;
         this.height = this.targetHeight;
         // The offsets must drop to 0 because the block now sits at its place inside the full
         // buffer; keeping them would make every draw add them a second time.
         this.offsetX = 0;
         this.offsetY = 0;
      }
   }

   public void repackPixelsCopy() {
      // Same expansion as repackPixels: pixels, width and height are replaced and the offsets
      // cleared only when the sizes differ.
      if (this.width != this.targetWidth || this.height != this.targetHeight) {
         byte[] newPixels = new byte[this.targetWidth * this.targetHeight];
         int srcIndex = 0;

         for (int row = 0; row < this.height; row++) {
            for (int col = 0; col < this.width; col++) {
               newPixels[col + this.offsetX + (row + this.offsetY) * this.targetWidth] = this.pixels[srcIndex++];
            }
         }

         this.pixels = newPixels;
         this.width = this.targetWidth;
         this.height = this.targetHeight;
         this.offsetX = 0;
         this.offsetY = 0;
      }
   }

   // Draws the bitmap at (dx, dy), clipped to the current clip rectangle.
   public void draw(int x, int y) {
      // Offsets and clipping are applied inside drawClippedAt, so x and y give the position of the
      // full image area.
      drawClippedAt(x, y);
   }

   public void drawClippedAt(int dx, int dy) {
      // The stored block starts offsetX, offsetY inside the full area, so the draw position is
      // moved by that much before clipping.
      dx += this.offsetX;
      dy += this.offsetY;
      int dstIndex = dx + dy * stride;
      int srcIndex = 0;
      int height = this.height;
      int width = this.width;
      // dstGap is how far the destination jumps after a copied row, so that each row advances by
      // exactly stride.
      int dstGap = stride - width;
      int srcGap = 0;
      // Top clipping runs before the horizontal clips because skipped source rows must be counted
      // with the full stored width, which the left and right clips later shrink. With dy -2 and
      // clipTop 0, two rows are dropped and srcIndex moves by 2 * width.
      if (dy < clipTop) {
         int clip = clipTop - dy;
         height -= clip;
         dy = clipTop;
         srcIndex += clip * width;
         dstIndex += clip * stride;
      }

      if (dy + height > clipBottom) {
         // Uses dy as already raised by top clipping: dy 95, height 10 and clipBottom 100 leave 5
         // rows.
         height -= dy + height - clipBottom;
      }

      // Example with stride 100, width 10, dx -3, clipLeft 0: clip is 3, width becomes 7, both
      // indexes move 3 right, srcGap is 3 and dstGap 93, so each row still advances 10 in the
      // source and 100 in the destination.
      if (dx < clipLeft) {
         int clip = clipLeft - dx;
         width -= clip;
         dx = clipLeft;
         srcIndex += clip;
         dstIndex += clip;
         srcGap += clip;
         dstGap += clip;
      }

      // The cut-off right columns go into both gaps so the next row still starts in place: dx 95,
      // width 10 and clipRight 100 give clip 5 and width 5.
      if (dx + width > clipRight) {
         int clip = dx + width - clipRight;
         width -= clip;
         srcGap += clip;
         dstGap += clip;
      }

      // A bitmap wholly outside the clip rectangle ends with a width or height of 0 or less and
      // draws nothing.
      if (width > 0 && height > 0) {
         blitIndexedPlain(DrawingUtils.pixels, this.pixels, this.palette, srcIndex, dstIndex, width, height, dstGap, srcGap);
      }
   }

   public void drawClippedShifted(int dx, int dy) {
      // Applies the same offset, clip and blitIndexedPlain steps as drawClippedAt.
      dx += this.offsetX;
      dy += this.offsetY;
      int dstIndex = dx + dy * stride;
      int srcIndex = 0;
      int height = this.height;
      int width = this.width;
      int dstGap = stride - width;
      int srcGap = 0;
      if (dy < clipTop) {
         int clip = clipTop - dy;
         height -= clip;
         dy = clipTop;
         srcIndex += clip * width;
         dstIndex += clip * stride;
      }

      if (dy + height > clipBottom) {
         height -= dy + height - clipBottom;
      }

      if (dx < clipLeft) {
         int clip = clipLeft - dx;
         width -= clip;
         dx = clipLeft;
         srcIndex += clip;
         dstIndex += clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (dx + width > clipRight) {
         int clip = dx + width - clipRight;
         width -= clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (width > 0 && height > 0) {
         blitIndexedPlain(DrawingUtils.pixels, this.pixels, this.palette, srcIndex, dstIndex, width, height, dstGap, srcGap);
      }
   }

   public void drawClippedScaled(int dx, int dy) {
      // Applies the same offset, clip and blitIndexedPlain steps as drawClippedAt.
      dx += this.offsetX;
      dy += this.offsetY;
      int dstIndex = dx + dy * stride;
      int srcIndex = 0;
      int height = this.height;
      int width = this.width;
      int dstGap = stride - width;
      int srcGap = 0;
      if (dy < clipTop) {
         int clip = clipTop - dy;
         height -= clip;
         dy = clipTop;
         srcIndex += clip * width;
         dstIndex += clip * stride;
      }

      if (dy + height > clipBottom) {
         height -= dy + height - clipBottom;
      }

      if (dx < clipLeft) {
         int clip = clipLeft - dx;
         width -= clip;
         dx = clipLeft;
         srcIndex += clip;
         dstIndex += clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (dx + width > clipRight) {
         int clip = dx + width - clipRight;
         width -= clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (width > 0 && height > 0) {
         blitIndexedPlain(DrawingUtils.pixels, this.pixels, this.palette, srcIndex, dstIndex, width, height, dstGap, srcGap);
      }
   }

   public void drawClippedOffset(int dx, int dy) {
      // Applies the same offset, clip and blitIndexedPlain steps as drawClippedAt.
      dx += this.offsetX;
      dy += this.offsetY;
      int dstIndex = dx + dy * stride;
      int srcIndex = 0;
      int height = this.height;
      int width = this.width;
      int dstGap = stride - width;
      int srcGap = 0;
      if (dy < clipTop) {
         int clip = clipTop - dy;
         height -= clip;
         dy = clipTop;
         srcIndex += clip * width;
         dstIndex += clip * stride;
      }

      if (dy + height > clipBottom) {
         height -= dy + height - clipBottom;
      }

      if (dx < clipLeft) {
         int clip = clipLeft - dx;
         width -= clip;
         dx = clipLeft;
         srcIndex += clip;
         dstIndex += clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (dx + width > clipRight) {
         int clip = dx + width - clipRight;
         width -= clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (width > 0 && height > 0) {
         blitIndexedPlain(DrawingUtils.pixels, this.pixels, this.palette, srcIndex, dstIndex, width, height, dstGap, srcGap);
      }
   }

   static void blitIndexedAlt(int[] dst, byte[] src, int[] table, int srcPos, int dstPos, int width, int rows, int dstGap, int srcGap) {
      // Same transparent row copy as blitIndexed, with the same argument meanings.
      int groups = -(width >> 2);
      int remainder = -(width & 3);

      for (int row = -rows; row < 0; row++) {
         for (int group = groups; group < 0; group++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         for (int rest = remainder; rest < 0; rest++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         dstPos += dstGap;
         srcPos += srcGap;
      }
   }

   public void drawClippedBounds(int dx, int dy) {
      // Applies the same offset, clip and blitIndexedPlain steps as drawClippedAt.
      dx += this.offsetX;
      dy += this.offsetY;
      int dstIndex = dx + dy * stride;
      int srcIndex = 0;
      int height = this.height;
      int width = this.width;
      int dstGap = stride - width;
      int srcGap = 0;
      if (dy < clipTop) {
         int clip = clipTop - dy;
         height -= clip;
         dy = clipTop;
         srcIndex += clip * width;
         dstIndex += clip * stride;
      }

      if (dy + height > clipBottom) {
         height -= dy + height - clipBottom;
      }

      if (dx < clipLeft) {
         int clip = clipLeft - dx;
         width -= clip;
         dx = clipLeft;
         srcIndex += clip;
         dstIndex += clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (dx + width > clipRight) {
         int clip = dx + width - clipRight;
         width -= clip;
         srcGap += clip;
         dstGap += clip;
      }

      if (width > 0 && height > 0) {
         blitIndexedPlain(DrawingUtils.pixels, this.pixels, this.palette, srcIndex, dstIndex, width, height, dstGap, srcGap);
      }
   }

   static void blitIndexedCopy(int[] dst, byte[] src, int[] table, int srcPos, int dstPos, int width, int rows, int dstGap, int srcGap) {
      // Same transparent row copy as blitIndexed, with the same argument meanings.
      int groups = -(width >> 2);
      int remainder = -(width & 3);

      for (int row = -rows; row < 0; row++) {
         for (int group = groups; group < 0; group++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         for (int rest = remainder; rest < 0; rest++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         dstPos += dstGap;
         srcPos += srcGap;
      }
   }

   // Shifts every palette colour by the given per-channel deltas, clamped to 0..255.
   public void adjustPalette(int dRed, int dGreen, int dBlue) {
      // Entries are changed in place, so later draws of this bitmap use the new colours; entry 0
      // is changed too, although index 0 is never drawn.
      for (int index = 0; index < this.palette.length; index++) {
         // Example: colour 0x102030 with dRed -32 gives red 16 - 32 = -16, which is clamped to 0.
         int red = (this.palette[index] >> 16 & 255) + dRed;
         if (red < 0) {
            red = 0;
         } else if (red > 255) {
            red = 255;
         }

         int green = (this.palette[index] >> 8 & 255) + dGreen;
         if (green < 0) {
            green = 0;
         } else if (green > 255) {
            green = 255;
         }

         int blue = (this.palette[index] & 255) + dBlue;
         if (blue < 0) {
            blue = 0;
         } else if (blue > 255) {
            blue = 255;
         }

         // The colour is rebuilt from the three channels only, so any bits above bit 23 in the old
         // entry are dropped.
         this.palette[index] = (red << 16) + (green << 8) + blue;
      }
   }

   static void blitIndexedSkip(int[] dst, byte[] src, int[] table, int srcPos, int dstPos, int width, int rows, int dstGap, int srcGap) {
      // Same transparent row copy as blitIndexed, with the same argument meanings.
      int groups = -(width >> 2);
      int remainder = -(width & 3);

      for (int row = -rows; row < 0; row++) {
         for (int group = groups; group < 0; group++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }

            pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         for (int rest = remainder; rest < 0; rest++) {
            byte pixel = src[srcPos++];
            if (pixel != 0) {
               dst[dstPos++] = table[pixel & 255];
            } else {
               dstPos++;
            }
         }

         dstPos += dstGap;
         srcPos += srcGap;
      }
   }
}
