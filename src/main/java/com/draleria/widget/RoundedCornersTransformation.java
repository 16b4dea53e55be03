/*
 * Glide bitmap transformation that redraws the source at its own size onto a pooled or new
 * ARGB_8888 bitmap, clipped to a rectangle with rounded corners; the requested output size is not
 * used.
 */
package com.draleria.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation
        extends BitmapTransformation
{

    private float radius = 0f;

    public RoundedCornersTransformation(Context context)
    {
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int dp)
    {
        super(context);
        // Converts dp to pixels with the system display density; the default 4 dp at a density of
        // 2.0 gives an 8 px corner radius.
        this.radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return roundCorners(pool, toTransform);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source)
    {
        if (source == null) return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null)
        {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The same radius is used on both axes, which gives circular corners.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public String getId()
    {
        // The rounded radius is appended so that instances with different radii produce different
        // cache keys; an 8 px radius gives the class name followed by 8.
        return getClass().getName() + Math.round(radius);
    }
}
