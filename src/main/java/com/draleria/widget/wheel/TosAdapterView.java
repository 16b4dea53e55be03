/*
 * Base for adapter-backed ViewGroups that keep one selected position. Subclasses supply the
 * adapter, the selected view and setSelection, write mSelectedPosition, then call
 * checkSelectionChanged. That method compares the selection with the last one announced, so the
 * listener hears only real changes.
 */
package com.draleria.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 类似 AdapterView：保存选中位置，选中项变化后通知监听器
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    public static final int INVALID_POSITION = -1;

    /**
     * Written directly by subclasses; INVALID_POSITION (-1) means nothing is selected.
     */
    protected int mSelectedPosition = INVALID_POSITION;

    /**
     * Starts at -1, so an initial invalid selection is not reported as onNothingSelected.
     */
    private int mReportedPosition = INVALID_POSITION;

    private OnItemSelectedListener mOnItemSelectedListener;

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public abstract View getSelectedView();

    public abstract void setSelection(int position);

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * 选中位置与上次通知的不同时通知监听器
     */
    protected void checkSelectionChanged() {
        // Without a listener the reported position is not updated, so a listener set later still
        // hears the current selection on the next check.
        if (mSelectedPosition == mReportedPosition || mOnItemSelectedListener == null) {
            return;
        }
        mReportedPosition = mSelectedPosition;
        if (mSelectedPosition == INVALID_POSITION) {
            mOnItemSelectedListener.onNothingSelected(this);
        } else {
            // The adapter must be non-null whenever the selection is valid, because getItemId is
            // called on it here.
            mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition,
                    getAdapter().getItemId(mSelectedPosition));
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(TosAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(TosAdapterView<?> parent);
    }
}
