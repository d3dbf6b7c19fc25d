/*
 * Blurs a bitmap with a stack blur of radius 40 on an ARGB_8888 copy, so the source bitmap is left
 * unchanged. A horizontal pass reads packed pixels and writes per-channel results into the r, g
 * and b arrays. A vertical pass then reads those arrays and writes the final colors back into the
 * pixel array. Both passes keep running sums in an 81-slot ring buffer, so each step adds one
 * incoming pixel and drops one outgoing pixel instead of summing the whole window again. Rows and
 * columns beyond the image edge reuse the nearest edge pixel.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BlurHelper {
    /**
     * Scratch state for blur that each call overwrites. It holds nothing a caller needs between
     * calls.
     */
    public int[] kernelRow;
    public int lastPixel;
    public int leftSumR;
    public int weight;
    public int kernelIndex;
    public int sumR,sumG,sumB;
    public int rightSumR,rightSumB,rightSumG;

    /**
     * The context is not stored or used.
     */
    public BlurHelper(Context context) {
    }

    // Stack blur with a fixed radius of 40; the radius argument is not used.
    @TargetApi(17)
    public Bitmap blur(Bitmap original, int radius) {
        // Drawing into a fresh ARGB_8888 bitmap means getPixels returns one packed 32-bit int per
        // pixel, whatever the source config is.
        Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(original, 0.0f, 0.0f, null);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int wh = w * h;
        int[] pixels = new int[wh];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int maxX = w - 1;
        int maxY = h - 1;
        // Results of the horizontal pass, one entry per pixel in row-major order, which the
        // vertical pass reads as its input.
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        // Holds column indices in the horizontal pass and row offsets in the vertical pass, so it
        // needs the larger of the two dimensions.
        int[] edgeIndex = new int[Math.max(w, h)];
        // Divides a weighted channel sum by the total kernel weight (41 * 41)
        int[] divideTable = new int[430336];
        for (int i = 0; i < 430336; i++) {
            divideTable[i] = i / 1681;
        }
        // Ring buffer with one slot per kernel position (2 * 40 + 1) that holds the R, G and B
        // values currently in the window.
        int[][] rows = new int[81][3];
        int yi = 0;
        int yw = 0;
        int y = 0;
        while (y < h) {
            int totalR = 0;
            int totalG = 0;
            int totalB = 0;
            int leftSumR2 = 0;
            int leftSumG2 = 0;
            int leftSumB2 = 0;
            int sumTwoRightR = 0;
            int sumTwoRightG = 0;
            int sumTwoRightB = 0;
            // Fills the window for the row's first column. Because of the clamping, offsets -40 to
            // 0 all read column 0, which repeats the edge pixel.
            for (int offset = -40; offset <= 40; offset++) {
                int p = pixels[Math.min(maxX, Math.max(offset, 0)) + yi];
                int[] c = rows[offset + 40];
                c[0] = (16711680 & p) >> 16;
                c[1] = (65280 & p) >> 8;
                c[2] = 255 & p;
                // Triangular weight: offset 0 gets 41 and offsets of plus or minus 40 get 1. The
                // total is 41 + 2 * (1 + ... + 40) = 1681, which the divide table relies on.
                int rowWeight = 41 - Math.abs(offset);
                totalR += c[0] * rowWeight;
                totalG += c[1] * rowWeight;
                totalB += c[2] * rowWeight;
                // Offset 0 and below form the outgoing half, summed in leftSum*, the rest the
                // incoming one, in sumTwoRight*.
                if (offset > 0) {
                    sumTwoRightR += c[0];
                    sumTwoRightG += c[1];
                    sumTwoRightB += c[2];
                } else {
                    leftSumR2 += c[0];
                    leftSumG2 += c[1];
                    leftSumB2 += c[2];
                }
            }
            int stack = 40;
            int col = 0;
            while (col < w) {
                r[yi] = divideTable[totalR];
                g[yi] = divideTable[totalG];
                b[yi] = divideTable[totalB];
                // Every pixel at or left of the centre loses one unit of weight when the window
                // moves right by one.
                int totalR2 = totalR - leftSumR2;
                int totalG2 = totalG - leftSumG2;
                int totalB2 = totalB - leftSumB2;
                // With stack at 40 for column 0, this selects slot 0, the leftmost (offset -40)
                // entry, which now leaves the window and is overwritten by the incoming pixel.
                this.kernelRow = rows[((stack - 40) + 81) % 81];
                int leftSumR3 = leftSumR2 - this.kernelRow[0];
                int leftSumG3 = leftSumG2 - this.kernelRow[1];
                int leftSumB3 = leftSumB2 - this.kernelRow[2];
                if (y == 0) {
                    // Filled only while handling row 0 and reused for every later row. Example:
                    // col 10 with w 100 gives 51, and any col from 59 onward is clamped to 99.
                    edgeIndex[col] = Math.min(col + 40 + 1, maxX);
                }
                this.lastPixel = pixels[edgeIndex[col] + yw];
                this.kernelRow[0] = (16711680 & this.lastPixel) >> 16;
                this.kernelRow[1] = (65280 & this.lastPixel) >> 8;
                this.kernelRow[2] = this.lastPixel & 255;
                int sumTwoRightR2 = sumTwoRightR + this.kernelRow[0];
                int sumTwoRightG2 = sumTwoRightG + this.kernelRow[1];
                int sumTwoRightB2 = sumTwoRightB + this.kernelRow[2];
                // Every pixel right of the centre, the new one included, gains one unit of weight.
                int totalR3 = totalR2 + sumTwoRightR2;
                int totalG3 = totalG2 + sumTwoRightG2;
                int totalB3 = totalB2 + sumTwoRightB2;
                stack++;
                // The slot that now reaches the centre moves from the incoming sum into the
                // outgoing sum.
                this.kernelRow = rows[((stack % 81) + 81) % 81];
                int leftSumR4 = leftSumR3 + this.kernelRow[0];
                int leftSumG4 = leftSumG3 + this.kernelRow[1];
                int leftSumB4 = leftSumB3 + this.kernelRow[2];
                int sumTwoRightR3 = sumTwoRightR2 - this.kernelRow[0];
                int sumTwoRightG3 = sumTwoRightG2 - this.kernelRow[1];
                int sumTwoRightB3 = sumTwoRightB2 - this.kernelRow[2];
                col++;
                sumTwoRightR = sumTwoRightR3;
                sumTwoRightG = sumTwoRightG3;
                sumTwoRightB = sumTwoRightB3;
                leftSumR2 = leftSumR4;
                leftSumG2 = leftSumG4;
                leftSumB2 = leftSumB4;
                totalR = totalR3;
                totalB = totalB3;
                totalG = totalG3;
                yi++;
            }
            yw += w;
            y++;
        }
        // Vertical pass over each column, using the same sliding scheme as the horizontal pass but
        // stepping by w through the r, g and b arrays.
        int x = 0;
        while (x < w) {
            this.sumB = 0;
            this.sumG = 0;
            this.sumR = 0;
            this.leftSumR = 0;
            this.rightSumB = 0;
            this.rightSumG = 0;
            this.rightSumR = 0;
            // Starts 40 rows above the top. Math.max clamps the index to row 0 until rbs reaches 0
            // at offset 0, so the top row is repeated 41 times.
            int rbs = w * -40;
            int leftSumG = 0;
            int leftSumB = 0;
            for (int offset = -40; offset <= 40; offset++) {
                int index = Math.max(0, rbs) + x;
                this.kernelRow = rows[offset + 40];
                this.kernelRow[0] = r[index];
                this.kernelRow[1] = g[index];
                this.kernelRow[2] = b[index];
                this.weight = 41 - Math.abs(offset);
                this.sumR += r[index] * this.weight;
                this.sumG += g[index] * this.weight;
                this.sumB += b[index] * this.weight;
                if (offset > 0) {
                    this.rightSumR += this.kernelRow[0];
                    this.rightSumG += this.kernelRow[1];
                    this.rightSumB += this.kernelRow[2];
                } else {
                    this.leftSumR += this.kernelRow[0];
                    leftSumG += this.kernelRow[1];
                    leftSumB += this.kernelRow[2];
                }
                if (offset < maxY) {
                    rbs += w;
                }
            }
            this.kernelIndex = 40;
            int yi3 = x;
            for (int row = 0; row < h; row++) {
                // The mask keeps the alpha byte of the copied pixel. Only the RGB bytes are
                // replaced with the blurred values.
                pixels[yi3] = (pixels[yi3] & -16777216) | (divideTable[this.sumR] << 16) | (divideTable[this.sumG] << 8) | divideTable[this.sumB];
                this.sumR -= this.leftSumR;
                this.sumG -= leftSumG;
                this.sumB -= leftSumB;
                this.kernelRow = rows[((this.kernelIndex - 40) + 81) % 81];
                this.leftSumR -= this.kernelRow[0];
                leftSumG -= this.kernelRow[1];
                leftSumB -= this.kernelRow[2];
                if (x == 0) {
                    // Stores a row offset already multiplied by w, so adding x gives the array
                    // index. It is computed on column 0 and reused for every later column.
                    edgeIndex[row] = Math.min(row + 40 + 1, maxY) * w;
                }
                this.lastPixel = x + edgeIndex[row];
                this.kernelRow[0] = r[this.lastPixel];
                this.kernelRow[1] = g[this.lastPixel];
                this.kernelRow[2] = b[this.lastPixel];
                this.rightSumR += this.kernelRow[0];
                this.rightSumG += this.kernelRow[1];
                this.rightSumB += this.kernelRow[2];
                this.sumR = this.rightSumR + this.sumR;
                this.sumG = this.rightSumG + this.sumG;
                this.sumB = this.rightSumB + this.sumB;
                this.kernelIndex++;
                this.kernelIndex = ((this.kernelIndex % 81) + 81) % 81;
                this.kernelRow = rows[this.kernelIndex];
                this.leftSumR += this.kernelRow[0];
                leftSumG += this.kernelRow[1];
                leftSumB += this.kernelRow[2];
                this.rightSumR -= this.kernelRow[0];
                this.rightSumG -= this.kernelRow[1];
                this.rightSumB -= this.kernelRow[2];
                yi3 += w;
            }
            x++;
        }
        // Writes the blurred pixels back into the copy, which is the bitmap returned.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
