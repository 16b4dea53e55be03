/*
 * Builds its rows in code. Because it leaves onCreateView returning null, BaseDialog treats it as
 * a bottom dialog, full width at the screen bottom. The title may be set before or after the first
 * show. Item clicks report the row's index without closing the dialog; only the cancel row
 * dismisses it.
 */
package com.jaltevel.utils.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部选项菜单：标题、一行一个选项、取消。点选项回调其在 items 中的下标
 */
public class ActionSheetDialog extends BaseDialog {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private final String[] items;

    private String title;

    /**
     * Null until createContentView runs on the first show, which is why setTitleText checks it.
     */
    private TextView titleView;

    private OnItemClickListener listener;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
    }

    public void setTitleText(String text) {
        // Kept so that a title set before the first show is applied when the rows are built.
        title = text;
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        titleView = addRow(layout, title, Color.GRAY);
        // With no title set, the title row takes no space.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local so each anonymous listener keeps its own index; for
            // example, the third item reports 2.
            final int position = i;
            addRow(layout, items[i], Color.BLACK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the dialog is shown
                    // still applies.
                    if (listener != null) {
                        listener.onClick(position);
                    }
                }
            });
        }
        addRow(layout, "取消", Color.GRAY).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return layout;
    }

    private TextView addRow(LinearLayout layout, String text, int color) {
        TextView row = new TextView(getContext());
        // 14 dp converted to pixels: at density 3.0 this gives 42 px on each side.
        int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setText(text);
        layout.addView(row);
        return row;
    }
}
