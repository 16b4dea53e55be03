/*
 * A vertical wheel picker: each adapter row becomes one child, stacked at a fixed row height, and
 * the whole group moves with scrollTo, so scrollY divided by the row height is the row under the
 * centre. Drags scroll directly. On release, settle uses the Scroller's fling to find where motion
 * would end, snaps that to a row and animates there frame by frame through mSettle, which selects
 * the centre row when the animation stops. Adapter changes rebuild the rows via fillRows, and each
 * layout posts mNotify so a selection set in code is reported too.
 */
package com.draleria.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动，停下时中间一行为选中项并通知监听器
 */
public class WheelView extends TosAdapterView<BaseAdapter> {

    /**
     * The measured height asks for five rows unless the parent's height spec limits it.
     */
    private static final int VISIBLE_ROWS = 5;

    private BaseAdapter mAdapter;

    /**
     * Every scroll offset is a multiple of this; onMeasure replaces it with the tallest child's
     * height.
     */
    private int mItemHeight;

    private float mLastY;

    private VelocityTracker mVelocityTracker;

    private final Scroller mScroller;

    private final int mMinFlingVelocity;

    private final Paint mLinePaint = new Paint();

    /**
     * Any data change, including invalidation, rebuilds every row.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    /** 滚动动画的每一帧；停下后以中间一行为选中项 */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // While the Scroller is running, each frame moves to its current y and reposts itself
            // for the next animation frame.
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                ViewCompat.postOnAnimation(WheelView.this, this);
                return;
            }
            // Rounds to the nearest row and clamps to the last child: with 80 px rows, scrollY 200
            // gives 2.5, which rounds to 3.
            int row = Math.round(getScrollY() / (float) mItemHeight);
            mSelectedPosition = Math.max(0, Math.min(getChildCount() - 1, row));
            checkSelectionChanged();
        }
    };

    /**
     * Posted from onLayout, so the listener runs after the layout pass rather than inside it.
     */
    private final Runnable mNotify = new Runnable() {
        @Override
        public void run() {
            checkSelectionChanged();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // Default row height of 40 dp until a measured child provides one; at density 2 this is 80
        // px.
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mLinePaint.setColor(Color.parseColor("#DDDDDD"));
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        // Unregisters from the old adapter so its changes no longer rebuild this wheel.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Resets the selection before fillRows, which moves it to row 0 when the new adapter has
        // rows.
        mSelectedPosition = INVALID_POSITION;
        fillRows();
    }

    @Override
    public View getSelectedView() {
        // Children map one to one onto adapter positions, so the selected child sits at the
        // selected index.
        return mSelectedPosition >= 0 ? getChildAt(mSelectedPosition) : null;
    }

    @Override
    public void setSelection(int position) {
        // Clamps to the existing rows (9 with 4 rows gives 3; no rows gives -1) and jumps without
        // animation; the listener hears of it through mNotify after the relayout.
        mSelectedPosition = Math.min(getChildCount() - 1, Math.max(0, position));
        stopScroll();
        requestLayout();
    }

    /**
     * 每行一个子view（旧行交给适配器复用），选中位置保持在新数据范围内
     */
    private void fillRows() {
        // Keeps the old children so the adapter can reuse the view at the same index as
        // convertView.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addView(mAdapter.getView(i, i < old.size() ? old.get(i) : null, this));
        }
        // Only a selection that is out of range changes: 7 with 4 rows becomes 3, no selection
        // with rows becomes 0, and an empty adapter gives INVALID_POSITION.
        if (mSelectedPosition >= count || (mSelectedPosition < 0 && count > 0)) {
            mSelectedPosition = count > 0 ? Math.min(count - 1, Math.max(0, mSelectedPosition)) : INVALID_POSITION;
        }
        // Cancels any fling and jumps to the selected row, which may have just been adjusted.
        stopScroll();
    }

    /**
     * Stops the animation and any pending settle frame, then snaps to the selected row; with no
     * selection it snaps to row 0.
     */
    private void stopScroll() {
        mScroller.forceFinished(true);
        removeCallbacks(mSettle);
        scrollTo(0, Math.max(mSelectedPosition, 0) * mItemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Children get the full width and an unconstrained height, so the tallest one sets the
            // row height.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
        }
        // With no children, or only zero-height ones, the previous row height stays.
        if (rowHeight > 0) {
            mItemHeight = rowHeight;
        }
        setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Offsets the rows so row 0 sits in the vertical centre at scrollY 0, and scrolling by i
        // rows centres row i; at 400 px high with 80 px rows, top is 160.
        int top = (getHeight() - mItemHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, top + i * mItemHeight, getWidth(), top + (i + 1) * mItemHeight);
        }
        // Snaps only when no animation is running and no drag is in progress, so a relayout during
        // a gesture does not make the wheel jump.
        if (mScroller.isFinished() && mVelocityTracker == null) {
            scrollTo(0, Math.max(mSelectedPosition, 0) * mItemHeight);
        }
        // Replaces any pending notification, so several layouts before it runs report only once.
        removeCallbacks(mNotify);
        post(mNotify);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no rows, touches are not consumed.
        if (getChildCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                removeCallbacks(mSettle);
                mLastY = event.getY();
                // Stops ancestors such as scroll containers from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up (y decreasing) raises scrollY and moves the rows up; the
                // result is clamped between the first and the last row.
                int y = (int) (getScrollY() + mLastY - event.getY());
                scrollTo(0, Math.max(0, Math.min((getChildCount() - 1) * mItemHeight, y)));
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives pixels per second, the same unit as the scaled minimum fling
                // velocity.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                // Clearing the tracker also tells onLayout that the drag is over.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // A slow release passes 0, so settle only snaps to the nearest row.
                settle(Math.abs(velocity) > mMinFlingVelocity ? velocity : 0);
                break;
        }
        return true;
    }

    /**
     * 按甩动速度算出停止位置，对齐到最近的一行后滚过去
     */
    private void settle(int velocity) {
        // Runs the fling only to read where it would stop; velocity is negated because a downward
        // finger speed should lower scrollY, and the bounds keep the end between the first and
        // last row.
        mScroller.fling(0, getScrollY(), 0, -velocity, 0, 0, 0, (getChildCount() - 1) * mItemHeight);
        // Snaps the fling's end to a row: a final y of 250 with 80 px rows gives round(3.125) = 3,
        // so the target is 240.
        int target = Math.round(mScroller.getFinalY() / (float) mItemHeight) * mItemHeight;
        // At least 200 ms, so even a short snap is animated.
        int duration = Math.max(200, mScroller.getDuration());
        // Drops the trial fling and replaces it with a timed scroll to the snapped row, which
        // mSettle drives.
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, target - getScrollY(), duration);
        ViewCompat.postOnAnimation(this, mSettle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 中间选中行的上下分隔线
        int top = getScrollY() + (getHeight() - mItemHeight) / 2;
        // top adds scrollY because the canvas is shifted by the scroll, so the lines stay fixed
        // around the centre row.
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
    }
}
