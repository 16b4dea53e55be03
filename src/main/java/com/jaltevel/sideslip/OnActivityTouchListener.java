/*
 * Implemented by RecyclerTouchListener, which receives the screen's touches through it.
 */
package com.jaltevel.sideslip;

import android.view.MotionEvent;

/**
 * 界面把触摸事件转给打开的侧滑行，点在行外时收起它
 */
public interface OnActivityTouchListener {
    void getTouchCoordinates(MotionEvent ev);
}
