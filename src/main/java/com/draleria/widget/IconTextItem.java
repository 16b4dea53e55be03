/*
 * Builds a horizontal row in code: a left TextView that takes all spare width and a right TextView
 * sized to its content. The left text and its leading icon come from the android:text and
 * android:src attributes at inflation. The right text is set only through setRightTextView.
 */
package com.draleria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleria.R;

/**
 * 设置页一类的条目：左边图标和文字，右边说明文字
 */
public class IconTextItem extends LinearLayout {

    private TextView leftTextView;

    private TextView rightTextView;

    public IconTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        leftTextView = new TextView(context);
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        leftTextView.setTextColor(getResources().getColor(R.color.text_main));
        // Zero width with weight 1 lets the left text fill whatever space the right text leaves.
        addView(leftTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightTextView = new TextView(context);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rightTextView.setTextColor(getResources().getColor(R.color.text_light));
        addView(rightTextView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextItem);
        leftTextView.setText(a.getText(R.styleable.IconTextItem_android_text));
        // A missing src attribute gives a null drawable, which leaves the text with no icon.
        leftTextView.setCompoundDrawablesWithIntrinsicBounds(a.getDrawable(R.styleable.IconTextItem_android_src), null, null, null);
        // Converts 10 dp to pixels by screen density, and the cast truncates any fraction.
        leftTextView.setCompoundDrawablePadding((int) (10 * getResources().getDisplayMetrics().density));
        a.recycle();
    }

    public void setLeftTextView(String text) {
        leftTextView.setText(text);
    }

    public void setRightTextView(String text) {
        rightTextView.setText(text);
    }
}
