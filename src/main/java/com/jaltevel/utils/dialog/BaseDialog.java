/*
 * Defers content creation to onCreate, which Dialog runs on the first show: setUpDialog,
 * initViews, then onCreateView. A null view from onCreateView selects the bottom path through
 * createContentView. After setupWindow and initData, the window is sized from that path,
 * widthScale and dialogHeight, and onStart replays the show animation.
 */
package com.jaltevel.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;

import com.draleria.R;

/**
 * 对话框基类，内容在第一次 show() 时（onCreate）才创建。
 * 居中对话框重写 setUpDialog / onCreateView / initData；
 * 底部对话框重写 initViews / createContentView / initData / setupWindow，贴底、铺满宽度。
 */
public class BaseDialog extends Dialog {

    protected Context context;

    protected Context mContext;

    protected Animation mShowAnim;

    protected Animation mDismissAnim;

    private View contentView;

    /**
     * Zero or less means no scaling; it is read only in onCreate, so set it before the first show.
     */
    private float widthScale;

    /**
     * In pixels; zero or less gives WRAP_CONTENT.
     */
    private int dialogHeight;

    public BaseDialog(Context context) {
        this(context, R.style.dialog_transparent_style);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.mContext = context;
    }

    public void setUpDialog() {
    }

    public View onCreateView() {
        return null;
    }

    public void initData() {
    }

    protected void initViews() {
    }

    public View createContentView() {
        return null;
    }

    public void setupWindow() {
    }

    public void showAnim(Animation animation) {
        mShowAnim = animation;
    }

    public void dismissAnim(Animation animation) {
        mDismissAnim = animation;
    }

    /**
     * 宽度占屏幕宽度的比例
     */
    public void setWidthScale(float scale) {
        widthScale = scale;
    }

    public void setDialogHeight(int height) {
        dialogHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpDialog();
        initViews();
        contentView = onCreateView();
        // A null result from onCreateView is the only thing that marks the dialog as a bottom one.
        boolean bottom = contentView == null;
        if (bottom) {
            contentView = createContentView();
        }
        setContentView(contentView);
        setupWindow();
        initData();

        // These sizes are applied after setupWindow, so any width or height set there is replaced.
        Window window = getWindow();
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (bottom) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
        } else if (widthScale > 0) {
            // On a 1080 px wide screen, a scale of 0.8 gives 864 px; bottom dialogs ignore the
            // scale.
            width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthScale);
        }
        window.setLayout(width, dialogHeight > 0 ? dialogHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mShowAnim != null) {
            // Runs on every onStart, so the animation repeats each time the dialog is shown again.
            contentView.startAnimation(mShowAnim);
        }
    }
}
