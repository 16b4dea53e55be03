/*
 * Builds a row of five star ImageViews; tapping star n lights stars 1 to n through
 * setCountSelected and then reports n to the optional listener.
 */
package com.draleria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 五星评分：点第几颗星就选中几颗
 */
public class Ratingbar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private OnRatingChangeListener listener;

    public Ratingbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < STAR_COUNT; i++) {
            ImageView star = new ImageView(context);
            // Each star captures its own count, so the third star reports 3; the stars are redrawn
            // before the listener hears the value.
            final int count = i + 1;
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCountSelected(count);
                    if (listener != null) {
                        listener.onRatingChange(count);
                    }
                }
            });
            addView(star);
        }
        // Starts with every star off; it must come after the loop because setCountSelected reads
        // children 0 to 4.
        setCountSelected(0);
    }

    /**
     * Lights the stars whose index is below countSelected: 0 or any negative clears all, and 5 or
     * more lights all.
     */
    public void setCountSelected(int countSelected) {
        for (int i = 0; i < STAR_COUNT; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < countSelected
                    ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public interface OnRatingChangeListener {
        void onRatingChange(int mCountSelected);
    }
}
