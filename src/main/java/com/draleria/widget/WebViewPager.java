/*
 * Lets a HorizontalScrollWebView inside a page take horizontal drags while it still has room to
 * scroll, and only turns the page once it has none.
 */
package com.draleria.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面里的网页还能横向滚动时，让网页先滚，滚到头再翻页
 */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof HorizontalScrollWebView) {
            // Passes -dx, the same sign ViewPager's own check uses when it asks a view whether it
            // can scroll.
            return ((HorizontalScrollWebView) v).hasHorizontalScrollRoom(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
