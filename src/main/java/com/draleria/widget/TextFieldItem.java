/*
 * A LinearLayout that inflates a title, an input box and a bottom divider from view_textfield_item
 * and applies the caption, showLine and hintText XML attributes to them. Callers then set the hint
 * or text, or take the EditText itself to read input.
 */
package com.draleria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draleria.R;

/**
 * 带标题、输入框和底部分隔线的条目
 */
public class TextFieldItem extends LinearLayout {

    private TextView titleView;

    private EditText contentEdit;

    private View lineView;

    public TextFieldItem(Context context) {
        super(context);
        // All three constructors go through init; only the XML ones have attributes to apply.
        init(context, null, 0);
    }

    public TextFieldItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TextFieldItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Attaching to this makes the inflated views its children, which the following
        // findViewById calls need.
        LayoutInflater.from(context).inflate(R.layout.view_textfield_item, this, true);
        titleView = (TextView) findViewById(R.id.txt_title);
        contentEdit = (EditText)findViewById(R.id.edt_content);
        lineView = findViewById(R.id.line);

        // Views created in code keep the layout's own text, hint and divider.
        if (attrs != null) {
            TypedArray a = null;
            try {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.TextFieldItem, defStyle, 0);

                // 标题
                String title = a.getString(R.styleable.TextFieldItem_caption);

                // An empty caption leaves the layout's title text in place.
                if(!TextUtils.isEmpty(title)){
                    titleView.setText(title);
                }

                // 是否显示底部分隔线
                boolean line = a.getBoolean(R.styleable.TextFieldItem_showLine, true);
                // showLine defaults to true; false removes the divider with GONE.
                lineView.setVisibility(line ? VISIBLE : GONE);

                // 输入框提示
                String hint = a.getString(R.styleable.TextFieldItem_hintText);

                if(!TextUtils.isEmpty(hint)){
                    contentEdit.setHint(hint);
                }

            } catch (Exception e) {
                // Any failure is printed, and attributes already applied stay applied.
                e.printStackTrace();
            } finally {
                if (a != null) {
                    // The TypedArray is recycled even when reading fails.
                    a.recycle();
                }
            }
        }
    }

    public void setHintEdtText(String hint) {
        contentEdit.setHint(hint);
    }
    public void setHintEdtText(int hint) {
        // The resource id is resolved to a string before it is set as the hint.
        contentEdit.setHint(getResources().getString(hint));
    }

    /**
     * Returns the live EditText, so callers read and change its text directly.
     */
    public EditText getEdtText() {
        return contentEdit;
    }

    public void setEdtText(String content) {
        contentEdit.setText(content);
    }
}
