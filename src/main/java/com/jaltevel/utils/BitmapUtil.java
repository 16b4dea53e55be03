/*
 * Loads, shrinks, blurs and re-encodes bitmaps given by file path. decodeSampledBitmap and
 * compressImage first read only the image bounds, without allocating pixels. They then pick a
 * sample size from the longer side and decode again with it. setBlurredImage shrinks a bitmap
 * eightfold before handing it to FastBlur, so the blur works on far fewer pixels. No method keeps
 * state between calls.
 */
package com.jaltevel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    /**
     * Longest side, in pixels, above which decodeSampledBitmap starts subsampling.
     */
    private static final int MAX_DIMENSION = 1980;

    public static void setBlurredImage(Context context, Bitmap bitmap, ImageView imageView) {
        if (bitmap != null) {
            // The overlay is one eighth of each side, truncated: an 800x600 source gives 100x75. A
            // source under 8 pixels on a side gives a zero dimension, which Bitmap.createBitmap
            // rejects with an exception.
            Bitmap overlay = Bitmap.createBitmap((int) (bitmap.getWidth() / 8.0f), (int) (bitmap.getHeight() / 8.0f), Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            matrix.postScale(0.125f, 0.125f);
            new Canvas(overlay).drawBitmap(bitmap, matrix, null);
            // overlay is created here and shared with nothing else, so letting the blur write
            // straight into it avoids an extra copy.
            Bitmap blurred = FastBlur.fastBlur(overlay, 6, true);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blurred);
            imageView.setImageDrawable(drawable);
        }
    }

    public static Bitmap decodeSampledBitmap(String filePath) {
        Bitmap bm = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // The bounds-only decode fills outWidth and outHeight, and integer division gives the
        // sample size. A 4500-pixel longest side yields 4500 / 1980 = 2. Anything up to 1980
        // leaves 0, which the decoder treats as no subsampling.
        int originalDimension = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
        int scaleSize = 0;
        if (originalDimension > MAX_DIMENSION) {
            scaleSize = originalDimension / MAX_DIMENSION;
        }
        InputStream inputStream = null;
        try {
            try {
                inputStream = new FileInputStream(filePath);
                opts.inTempStorage = new byte[102400];
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                opts.inSampleSize = scaleSize;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                // This must be reset, otherwise the second decode would again return only bounds
                // and no bitmap.
                opts.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeStream(inputStream, null, opts);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            return bm;
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
    }

    public static void compressImage(String oldPath, String newPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(oldPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        float w = newOpts.outWidth;
        float h = newOpts.outHeight;
        float be = 1.0f;
        // be maps the longer side onto 1024. A 3000x2000 image gives be = 3000 / 1024 ≈ 2.93; it
        // is decoded with inSampleSize 2 and then resized to 1024x682.
        if (w >= h && w > 1024.0f) {
            be = w / 1024.0f;
        } else if (w < h && h > 1024.0f) {
            be = h / 1024.0f;
        }
        if (be <= 0.0f) {
            be = 1.0f;
        }
        newOpts.inSampleSize = (int) be;
        Bitmap bitmap = BitmapFactory.decodeFile(oldPath, newOpts);
        // A missing or undecodable file gives no bitmap, and so nothing to write.
        Bitmap scaled = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, (int) (w / be), (int) (h / be), true);
        try {
            // The output file is opened before the bitmap check, so newPath is created or
            // truncated even when nothing is written to it.
            FileOutputStream fos = new FileOutputStream(newPath);
            if (scaled != null && scaled.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }
}
