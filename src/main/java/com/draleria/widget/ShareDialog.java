/*
 * Bottom dialog of share targets; a click on a target reports an integer code to the listener, and
 * every click in the dialog closes it.
 */
package com.draleria.widget;

import android.content.Context;
import android.view.View;

import com.jaltevel.utils.dialog.BaseDialog;
import com.draleria.R;
import com.draleria.util.DensityUtil;

public class ShareDialog extends BaseDialog implements View.OnClickListener
{

    private OnShareListener listener;


    public ShareDialog(Context context)
    {
        super(context);
    }
    /**
     * 0 shows all four targets; 1 hides the txt_sina and txt_wx_qq entries. Only the
     * three-argument constructor sets it.
     */
    private int style = 0;

    public ShareDialog(Context context, OnShareListener listener)
    {
        this(context);
        this.listener = listener;
    }

    public ShareDialog(Context context, int style, OnShareListener listener)
    {
        this(context);
        this.style = style;
        this.listener = listener;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    public View createContentView()
    {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_share, null);
        contentView.findViewById(R.id.txt_wx_circle).setOnClickListener(this);
        contentView.findViewById(R.id.txt_wx).setOnClickListener(this);
        contentView.findViewById(R.id.txt_sina).setOnClickListener(this);
        contentView.findViewById(R.id.txt_wx_qq).setOnClickListener(this);
        contentView.findViewById(R.id.layout_close).setOnClickListener(this);
        if (style == 1)
        {
            contentView.findViewById(R.id.txt_sina).setVisibility(View.GONE);
            contentView.findViewById(R.id.txt_wx_qq).setVisibility(View.GONE);
        }
        return contentView;
    }

    @Override
    public void initData()
    {

    }

    @Override
    public void setupWindow()
    {
        // Fixed height of 176 dp, converted by DensityUtil.dp2px before it is handed to the base
        // dialog.
        setDialogHeight(DensityUtil.dp2px(176));
    }

    @Override
    public void onClick(View v)
    {
        // Codes reported: 0 for txt_wx_circle, 1 for txt_wx, 2 for txt_sina and 3 for txt_wx_qq.
        // The close layout keeps -1, so the listener is skipped but the dialog is still dismissed.
        int sel = -1;
        switch (v.getId())
        {
            case R.id.txt_wx:
                // 微信
                sel = 1;
                break;
            case R.id.txt_wx_circle:
                // 微信朋友圈
                sel = 0;
                break;
            case R.id.txt_wx_qq:
                // 微信qq
                sel = 3;
                break;
            case R.id.txt_sina:
                // 新浪分享
                sel = 2;
                break;
        }
        if (listener != null && sel != -1)
        {
            listener.onShareSelected(sel);
        }
        // Dismissed after the listener returns, so the callback runs while the dialog is still
        // showing.
        dismiss();
    }

    public interface OnShareListener
    {
        void onShareSelected(int item);
    }
}
