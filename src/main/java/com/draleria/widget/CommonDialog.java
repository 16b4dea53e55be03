/*
 * A confirm-style dialog with a title, an optional tip, and cancel and sure text views inflated
 * from view_common_dialog. Every setter writes straight to a view field that onCreateView fills,
 * so setters work only once that method has run. Callers attach their own click listeners through
 * setCancelListener and setSureListener, or reach the public view fields directly.
 */
package com.draleria.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.jaltevel.utils.dialog.BaseDialog;
import com.draleria.R;

/**
 * 通用对话框
 */
public class CommonDialog extends BaseDialog {

    public TextView titleView;

    public TextView tipView;

    public TextView cancelView;

    public TextView sureView;

    public View.OnClickListener sureListener;

    public View.OnClickListener cancelListener;

    /**
     * Kept to resolve colour and drawable resource ids in the setters.
     */
    private Context context;

    public CommonDialog(Context context) {
        super(context, R.style.dialog_transparent_style);
        this.context = context;
    }

    @Override
    public void setUpDialog() {
        showAnim(mShowAnim);
        dismissAnim(mDismissAnim);
        // Uses the base dialog's show and dismiss animations and sets the width to 0.7 of the base
        // dialog's reference width.
        setWidthScale(0.7f);
    }

    @Override
    public View onCreateView() {

        View view = getLayoutInflater().inflate(R.layout.view_common_dialog, null);

        titleView = (TextView) view.findViewById(R.id.title);
        cancelView = (TextView) view.findViewById(R.id.cancel);
        sureView = (TextView) view.findViewById(R.id.sure);
        tipView = (TextView) view.findViewById(R.id.tip);

        return view;
    }

    @Override
    public void initData() {

    }

    /**
     * 设置标题
     *
     * @param text 文本
     */
    public void setTitleText(String text) {
        titleView.setText(text);
    }

    /**
     * 设置标题
     *
     * @param txtId 文本id
     */
    public void setTitleText(int txtId) {
        titleView.setText(txtId);
    }

    /**
     * 设置提示
     *
     * @param text 文本
     */
    public void setTip(String text) {
        // Makes the tip visible on every call; nothing here hides it again.
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(text);
    }

    /**
     * 设置cancel文本
     *
     * @param text 文本
     */
    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    /**
     * 设置cancel文本
     *
     * @param text 文本id
     */
    public void setCancelText(int text) {
        cancelView.setText(text);
    }

    /**
     * 设置sure文本
     *
     * @param text 文本
     */
    public void setSureText(String text) {
        sureView.setText(text);
    }

    /**
     * 设置sure文本
     *
     * @param text 文本id
     */
    public void setSureText(int text) {
        sureView.setText(text);
    }

    /**
     * 设置cancel文本点击
     *
     * @param listener cancel点击监听
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    /**
     * 设置sure文本点击
     *
     * @param listener sure点击监听
     */
    public void setSureListener(View.OnClickListener listener) {
        sureView.setOnClickListener(listener);
    }

    /**
     * 设置cancel文本颜色
     *
     * @param res 颜色id
     */
    public void setCancelTextColor(int res) {
        // The resource id is resolved to a colour through this dialog's context.
        cancelView.setTextColor(context.getResources().getColor(res));
    }

    /**
     * 设置sure文本颜色
     *
     * @param res 颜色id
     */
    public void setSureTextColor(int res) {
        sureView.setTextColor(context.getResources().getColor(res));
    }

    /**
     * 设置标题前缘icon
     *
     * @param res 资源id
     */
    public void setTitleIcon(int res) {

        Drawable drawable = context.getResources().getDrawable(res);

        // The icon goes at the start of the title at its intrinsic size.
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);  //加载图标

        // The padding is 10 pixels, not dp.
        titleView.setCompoundDrawablePadding(10);
    }

    /**
     * 设置cancel是否可见
     *
     * @param visibility 是否可见
     */
    public void setCancelVisible(boolean visibility) {
        // GONE also removes the view's space from the layout, unlike INVISIBLE.
        cancelView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置sure文本是否可见
     *
     * @param visibility 是否可见
     */
    public void setSureVisible(boolean visibility) {
        sureView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
