/*
 * Glide bitmap transformation that cuts the largest centered square from the source and paints it
 * as a circle on a square ARGB_8888 bitmap, taken from the bitmap pool when one fits; the
 * requested output width and height are not used.
 */
package com.draleria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCropTransformation
        extends BitmapTransformation
{
    public CircleCropTransformation(Context context)
    {
        super(context);
    }

    @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
                                                  int outWidth, int outHeight)
    {
        return cropCircle(pool, toTransform);
    }

    private static Bitmap cropCircle(BitmapPool pool, Bitmap source)
    {
        if (source == null) return null;

        // The square's side is the shorter edge; for a 300x200 source, size is 200, x is 50 and y
        // is 0, so 50 px are cut from each side.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
        {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Center and radius are both half the side, so the circle touches all four edges of the
        // result.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override public String getId()
    {
        return getClass().getName();
    }
}
