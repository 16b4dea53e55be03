/*
 * Blurs a bitmap by replacing each colour channel with a weighted average of its neighbours within
 * radius pixels; a neighbour at distance d weighs radius + 1 - d. Running sums move the window one
 * pixel at a time, so past priming the window each pass does a constant amount of work per pixel.
 * Positions beyond an edge take the edge pixel's value. Working memory is three int arrays of
 * width x height plus the pixel array.
 */
package com.jaltevel.utils;

import android.graphics.Bitmap;

public class FastBlur {
    // Stack blur: a horizontal pass into per-channel arrays, then a vertical pass back into the pixels.
    // Returns null when the radius is below 1.
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            // copy(..., true) makes a mutable copy and leaves the caller's bitmap untouched. When
            // reusing, the caller's bitmap itself must be mutable for the final setPixels.
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }
        if (radius < 1) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        // div is the window width; radius 6 gives 13.
        int div = radius + radius + 1;
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int yw = 0;
        int yi = 0;
        int[] vmin = new int[Math.max(w, h)];
        // The triangular weights sum to (radius + 1) squared, 49 for radius 6, so dv turns a
        // weighted sum straight into an average. The largest sum, 255 x divsum2, stays below the
        // table size of divsum2 x 256.
        int divsum = (div + 1) >> 1;
        int divsum2 = divsum * divsum;
        int[] dv = new int[divsum2 * 256];
        for (int i = 0; i < divsum2 * 256; i++) {
            dv[i] = i / divsum2;
        }
        // Ring buffer of the div samples currently in the window, one r, g, b triple per slot.
        int[][] stack = new int[div][3];
        int r1 = radius + 1;
        for (int y = 0; y < h; y++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            for (int i = -radius; i <= radius; i++) {
                // Clamping the index repeats the row's first pixel for positions left of the edge
                // and its last pixel for positions right of it.
                int p = pix[Math.min(wm, Math.max(i, 0)) + yi];
                int[] sir = stack[i + radius];
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = p & 255;
                int rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // The in-sums cover the centre and the left half, the out-sums the right half;
                // each slide moves one pixel from out to in.
                if (i > 0) {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                } else {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
            }
            int stackpointer = radius;
            for (int x = 0; x < w; x++) {
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Subtracting the in-sum lowers every left-side weight by one, which drops the
                // leftmost sample to zero. Its ring slot is then reused for the pixel entering on
                // the right.
                rsum -= rinsum;
                gsum -= ginsum;
                bsum -= binsum;
                int stackstart = (stackpointer - radius) + div;
                int[] sir = stack[stackstart % div];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                // The entering column depends only on x, so it is computed on the first row and
                // reused for every later row.
                if (y == 0) {
                    vmin[x] = x + radius + 1;
                    if (vmin[x] > wm) {
                        vmin[x] = wm;
                    }
                }
                int p = pix[yw + vmin[x]];
                sir[0] = (16711680 & p) >> 16;
                sir[1] = (65280 & p) >> 8;
                sir[2] = p & 255;
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rsum += routsum;
                gsum += goutsum;
                bsum += boutsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                yi++;
            }
            yw += w;
        }
        for (int x = 0; x < w; x++) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            // The window starts radius rows above the top; Math.max(0, yp) maps those positions to
            // row 0.
            int yp = (-radius) * w;
            for (int i = -radius; i <= radius; i++) {
                int index = Math.max(0, yp) + x;
                int[] sir = stack[i + radius];
                sir[0] = r[index];
                sir[1] = g[index];
                sir[2] = b[index];
                int rbs = r1 - Math.abs(i);
                rsum += r[index] * rbs;
                gsum += g[index] * rbs;
                bsum += b[index] * rbs;
                if (i > 0) {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                } else {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
                // Once i reaches the last row, yp stops advancing, so positions below the bottom
                // repeat the last row.
                if (i < hm) {
                    yp += w;
                }
            }
            int index = x;
            int stackpointer = radius;
            for (int y = 0; y < h; y++) {
                // keep the original alpha, replace the colour channels
                pix[index] = (pix[index] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];
                rsum -= rinsum;
                gsum -= ginsum;
                bsum -= binsum;
                int stackstart = (stackpointer - radius) + div;
                int[] sir = stack[stackstart % div];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                if (x == 0) {
                    vmin[y] = y + r1;
                    if (vmin[y] > hm) {
                        vmin[y] = hm;
                    }
                    // Stored as a row offset so that x + vmin[y] indexes the column directly.
                    vmin[y] = vmin[y] * w;
                }
                int p = x + vmin[y];
                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rsum += routsum;
                gsum += goutsum;
                bsum += boutsum;
                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                index += w;
            }
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
