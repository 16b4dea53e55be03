// Small working replacement of com.mcxtzhang:indexlib's SuspensionDecoration (not served by any
// registry), written from its callers: a grey title row with the group's tag above the first item
// of each group, and the current group's title kept at the top of the list.
package com.mcxtzhang.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<? extends ISuspensionInterface> mDatas;
    private int mHeaderViewCount;
    private final int titleHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint background = new Paint();

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        paint.setColor(Color.rgb(0x99, 0x99, 0x99));
        background.setColor(Color.rgb(0xee, 0xee, 0xee));
    }

    public SuspensionDecoration setmDatas(List<? extends ISuspensionInterface> datas) {
        mDatas = datas;
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        mHeaderViewCount = headerViewCount;
        return this;
    }

    /** True when the item at this data index starts a group that shows a title. */
    private boolean startsGroup(int index) {
        if (mDatas == null || index < 0 || index >= mDatas.size() || !mDatas.get(index).isShowSuspension()) {
            return false;
        }
        String tag = mDatas.get(index).getSuspensionTag();
        return tag != null && (index == 0 || !tag.equals(mDatas.get(index - 1).getSuspensionTag()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view) - mHeaderViewCount;
        outRect.set(0, startsGroup(index) ? titleHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int index = parent.getChildAdapterPosition(child) - mHeaderViewCount;
            if (startsGroup(index)) {
                drawTitle(c, parent, child.getTop() - titleHeight, mDatas.get(index).getSuspensionTag());
            }
        }
    }

    /**
     * This stub pins the first visible item's title at the top padding and never moves it, unlike
     * the library's SuspensionDecoration, which shifts the pinned title up as the last row of its
     * group scrolls past, so the next group's title pushes it out.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager) || mDatas == null) {
            return;
        }
        int index = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition()
                - mHeaderViewCount;
        if (index >= 0 && index < mDatas.size() && mDatas.get(index).isShowSuspension()) {
            drawTitle(c, parent, parent.getPaddingTop(), mDatas.get(index).getSuspensionTag());
        }
    }

    private void drawTitle(Canvas c, RecyclerView parent, int top, String tag) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                top + titleHeight, background);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = top + (titleHeight - fm.bottom - fm.top) / 2;
        c.drawText(tag == null ? "" : tag, parent.getPaddingLeft() + titleHeight / 2f, baseline, paint);
    }
}
