/*
 * Builds an input row in code: a left icon, an EditText that fills the spare width, and a clear
 * button that starts GONE. The icon and hint come from the android:src and android:hint
 * attributes. Nothing here watches the text. Callers set the icon's selected state and the clear
 * button's visibility through setLeftIconSelect and setRightVisible, and read the input through
 * getEditText.
 */
package com.draleria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draleria.R;

/**
 * 登录、注册的输入条目：左边图标（输入有效时选中），输入框，右边清除按钮
 */
public class LoginTextItem extends LinearLayout {

    private ImageView leftIcon;

    private EditText editText;

    private ImageView rightButton;

    public LoginTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoginTextItem);
        leftIcon = new ImageView(context);
        leftIcon.setImageDrawable(a.getDrawable(R.styleable.LoginTextItem_android_src));
        addView(leftIcon);
        editText = new EditText(context);
        // A null background removes the EditText's default background drawable.
        editText.setBackground(null);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setHint(a.getText(R.styleable.LoginTextItem_android_hint));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The TypedArray is recycled only after both the src and hint attributes have been read.
        a.recycle();
        rightButton = new ImageView(context);
        rightButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        rightButton.setVisibility(GONE);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text leaves the button visible, because only setRightVisible hides
                // it.
                editText.setText("");
            }
        });
        addView(rightButton);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * The icon changes only if its drawable defines a selected state.
     */
    public void setLeftIconSelect(boolean select) {
        leftIcon.setSelected(select);
    }

    public void setRightVisible(boolean visible) {
        rightButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
