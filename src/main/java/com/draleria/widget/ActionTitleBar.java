/*
 * Wraps an inflated title-bar layout in a RelativeLayout and looks up its six child views once, in
 * the constructor, keeping them in fields. The setters write text, images or colours straight into
 * those views. The left-close, right-image and right-text setters also make their view VISIBLE, so
 * calling one is enough to show that view whatever visibility it had before. The getters hand out
 * the same view instances for callers that need to add listeners or further styling.
 */
package com.draleria.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draleria.R;

/**
 * 标题栏：返回、关闭、标题、副标题、右侧图标与文字按钮
 */
public class ActionTitleBar extends RelativeLayout {

    private ImageView leftButton;
    private TextView leftCloseButton;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView rightButton;
    private Button rightTextButton;

    /**
     * Only the two-argument constructor exists, which is the one layout inflation calls.
     */
    public ActionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The string tag lets the bar be found with findViewWithTag.
        setTag("ActionTitleBar");
        // Passing attachToRoot true puts the layout's views under this bar, so the findViewById
        // calls below search them. Each cast throws if the layout uses a different view type for
        // that id.
        LayoutInflater.from(context).inflate(R.layout.view_action_title_bar, this, true);
        leftButton = (ImageView) findViewById(R.id.actionButton1);
        leftCloseButton = (TextView) findViewById(R.id.actionButtonClose);
        titleView = (TextView) findViewById(R.id.titleBar_name);
        subtitleView = (TextView) findViewById(R.id.titleBar_sub);
        rightButton = (ImageView) findViewById(R.id.actionButton2);
        rightTextButton = (Button) findViewById(R.id.actionButton3);
    }

    /**
     * Declared as View even though the field is an ImageView, so callers get only View methods
     * without a cast.
     */
    public View getLeftButton() {
        return leftButton;
    }

    public View getLeftCloseButton() {
        return leftCloseButton;
    }

    public View getRightButton() {
        return rightButton;
    }

    public Button getRightTextButton() {
        return rightTextButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Despite the name, this takes a View visibility constant such as VISIBLE, INVISIBLE or GONE,
     * not a boolean.
     */
    public void setLeftButtonVisible(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setLeftCloseButtonText(String text) {
        leftCloseButton.setText(text);
        leftCloseButton.setVisibility(VISIBLE);
    }

    public void setRightButtonImage(int resId) {
        rightButton.setImageResource(resId);
        rightButton.setVisibility(VISIBLE);
    }

    public void setRightButtonText(String text) {
        rightTextButton.setText(text);
        rightTextButton.setVisibility(VISIBLE);
    }

    /**
     * colorRes must be a color resource id, not a colour value, and an unknown id throws
     * Resources.NotFoundException.
     */
    public void setRightText(String text, int colorRes) {
        setRightButtonText(text);
        rightTextButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
