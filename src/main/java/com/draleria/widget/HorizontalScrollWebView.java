/*
 * WebView subclass that reports whether its content can still scroll horizontally in a given
 * direction.
 */
package com.draleria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class HorizontalScrollWebView
        extends WebView
{
    public HorizontalScrollWebView(Context context)
    {
        super(context);
    }

    public HorizontalScrollWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    public boolean hasHorizontalScrollRoom(int direction)
    {
        int offset = this.computeHorizontalScrollOffset();
        // The range is the largest scroll offset, total content width minus visible width; zero
        // means the content fits and there is no room in either direction.
        int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();

        boolean result = true;
        if (0 == range) {
            result = false;
        } else if (direction < 0) {
            // look if we are at the leftmost
            if (offset <= 0) {
                result = false;
            }
        } else {
            // look if we are at the rightmost
            range--;
            if (offset >= range) {
                result = false;
            }
        }
        return result;
    }

}
