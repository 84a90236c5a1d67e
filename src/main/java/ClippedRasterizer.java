/**
 * Draws a width-by-height block of source bytes into the inherited pixel buffer after trimming it
 * to the clip rectangle. Every draw method runs the same clipping: vertical trims first, then
 * horizontal, tracking a source index, a destination index and the per-row skips for each side,
 * then hands the remaining rectangle to blitMasked with an alpha or to blitPlain. stride, the four
 * clip edges and pixels come from RasterBase and must be set before drawing; clipRight and
 * clipBottom act as exclusive edges.
 */
public class ClippedRasterizer extends RasterBase {

    public ClippedRasterizer(byte[] pixels) {
        super(pixels);
    }

    public ClippedRasterizer(byte[] pixels, int[] xOffsets, int[] yOffsets, int[] widths, int[] heights, int[] orders, byte[][] rowBytes) {
        super(pixels, xOffsets, yOffsets, widths, heights, orders, rowBytes);
    }

    // Clips the source rectangle against the clip bounds, then blits what remains.
    @Override
    final void drawMaskedClippedA(byte[] src, int x, int y, int w, int h, int col, int alpha) {
        // srcIndex counts from the block's first byte; dstIndex is the pixel under (x, y) in a
        // row-major buffer whose rows are stride wide.
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        // dstStep is what to add after each drawn row to reach the next row's start; w + dstStep
        // stays equal to stride through every trim below.
        int dstStep = stride - w;
        // srcStep is the source bytes skipped per row; it stays 0 unless horizontal clipping
        // removes columns.
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            // The top trim skips whole source rows of the original width, so vertical clipping has
            // to run before the left and right trims change w.
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            // Uses y already moved to clipTop, so the last drawn row is clipBottom - 1.
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            // Example with stride 100: x = -3, y = 2, w = 10 gives dstIndex 197 and dstStep 90;
            // trimming 3 makes w 7, srcIndex 3, dstIndex 200, srcStep 3, dstStep 93, so after 7
            // pixels dst reaches 207 and adding 93 lands on 300, column 0 of the next row, while
            // src goes 10 + 3 = 13, column 3 of the next source row.
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        // Tested after the left trim, so x here is already at least clipLeft.
        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        // A block fully outside the clip leaves w or h at zero or below; returning here keeps the
        // blit from running with negative counts.
        if (w <= 0 || h <= 0) {
            return;
        }

        blitMasked(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep, alpha);
    }

    /**
     * Same steps as drawMaskedClippedA, step for step; any change to the clipping rules must be
     * repeated in all eight draw methods.
     */
    @Override
    final void drawMaskedClippedB(byte[] src, int x, int y, int w, int h, int col, int alpha) {
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        int dstStep = stride - w;
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        blitMasked(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep, alpha);
    }

    /**
     * Identical clipping to drawMaskedClippedA, ending in blitMasked with the given alpha.
     */
    @Override
    final void drawMaskedClippedC(byte[] src, int x, int y, int w, int h, int col, int alpha) {
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        int dstStep = stride - w;
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        blitMasked(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep, alpha);
    }

    /**
     * Identical clipping and blit call as drawMaskedClippedA.
     */
    @Override
    final void drawMaskedClippedD(byte[] src, int x, int y, int w, int h, int col, int alpha) {
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        int dstStep = stride - w;
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        blitMasked(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep, alpha);
    }

    /**
     * Plain variant: the same trims as the masked methods, but blitPlain is called without an
     * alpha argument.
     */
    @Override
    final void drawPlainClippedA(byte[] src, int x, int y, int w, int h, int col) {
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        int dstStep = stride - w;
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        // Gets the same arguments the masked path passes, less alpha, so both blits read the same
        // index and step layout.
        blitPlain(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep);
    }

    /**
     * Same as drawPlainClippedA step for step.
     */
    @Override
    final void drawPlainClippedB(byte[] src, int x, int y, int w, int h, int col) {
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        int dstStep = stride - w;
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        blitPlain(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep);
    }

    /**
     * Same as drawPlainClippedA; the early return still applies when the block lies fully outside
     * the clip.
     */
    @Override
    final void drawPlainClippedC(byte[] src, int x, int y, int w, int h, int col) {
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        int dstStep = stride - w;
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        blitPlain(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep);
    }

    /**
     * Same as drawPlainClippedA, ending in blitPlain.
     */
    @Override
    final void drawPlainClippedD(byte[] src, int x, int y, int w, int h, int col) {
        int srcIndex = 0;
        int dstIndex = x + y * stride;
        int dstStep = stride - w;
        int srcStep = 0;

        if (y < clipTop) {
            int trim = clipTop - y;
            h -= trim;
            y = clipTop;
            srcIndex += trim * w;
            dstIndex += trim * stride;
        }

        if (y + h > clipBottom) {
            h -= y + h - clipBottom;
        }

        if (x < clipLeft) {
            int trim = clipLeft - x;
            w -= trim;
            x = clipLeft;
            srcIndex += trim;
            dstIndex += trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (x + w > clipRight) {
            int trim = x + w - clipRight;
            w -= trim;
            srcStep += trim;
            dstStep += trim;
        }

        if (w <= 0 || h <= 0) {
            return;
        }

        // Reached only with w and h both positive after clipping.
        blitPlain(pixels, src, col, srcIndex, dstIndex, w, h, dstStep, srcStep);
    }
}
