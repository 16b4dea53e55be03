/*
 * Adds swipe-to-reveal rows to a RecyclerView. handle() tracks a gesture from ACTION_DOWN on a row
 * that has both the fg and bg views, turns a mostly horizontal move past the touch slop into a
 * swipe that moves fg between 0 and -bgWidth, and on release opens the row if it passed half the
 * width or springs it back. At most one row is open at a time; openFg, openRow and openPosition
 * describe it and closeOpenRow clears them together. The open row also closes on a touch outside
 * it, reported by the activity through getTouchCoordinates, and when the list starts to be
 * dragged. Nothing happens until setSwipeable has been called.
 */
package com.jaltevel.sideslip;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表行侧滑：前景(fg)左滑露出背景(bg)里的选项按钮，点选项回调 OnSwipeOptionsClickListener；
 * 滑动中淡出 viewsToFade；打开的行在点别处或滚动时收起。
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener, OnActivityTouchListener {

    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewId, int position);
    }

    public interface RecyclerTouchListenerHelper {
        void setOnActivityTouchListener(OnActivityTouchListener listener);
    }

    private final Activity activity;
    private final RecyclerView recyclerView;
    /**
     * Minimum horizontal travel before a move counts as a swipe.
     */
    private final int touchSlop;

    /**
     * Ids looked up in a row and faded as fg slides, from alpha 1 when closed to 0 when fully
     * open.
     */
    private List<Integer> fadeViews = new ArrayList<>();
    /**
     * Ids of the option buttons; their total width sets how far fg opens, and taps on them fire
     * the option callback.
     */
    private List<Integer> optionViews = new ArrayList<>();
    private int fgId;
    private int bgId;
    private OnSwipeOptionsClickListener swipeListener;
    private boolean swipeable = false;

    private float downX;
    private float downY;
    private boolean swiping = false;
    private int touchedPosition = RecyclerView.NO_POSITION;
    private View touchedFg;
    /**
     * Distance fg travels to open; kept at 1 or more, so the alpha division in moveTo never
     * divides by zero.
     */
    private int bgWidth = 1;
    // 当前打开的行
    private View openFg;
    private View openRow;
    /**
     * NO_POSITION whenever no row is open.
     */
    private int openPosition = RecyclerView.NO_POSITION;

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        // Registers for the activity's touches only if the activity implements the helper;
        // otherwise only list drags and touches on rows close an open row.
        if (activity instanceof RecyclerTouchListenerHelper) {
            ((RecyclerTouchListenerHelper) activity).setOnActivityTouchListener(this);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Starting to drag the list closes any open row.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    closeOpenRow();
                }
            }
        });
    }

    /**
     * Replaces the id list rather than adding to it, and returns this so the setup calls can be
     * chained.
     */
    public RecyclerTouchListener setViewsToFade(Integer... viewIds) {
        fadeViews = new ArrayList<>(Arrays.asList(viewIds));
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(Integer... viewIds) {
        optionViews = new ArrayList<>(Arrays.asList(viewIds));
        return this;
    }

    public RecyclerTouchListener setSwipeable(int fgId, int bgId, OnSwipeOptionsClickListener listener) {
        this.fgId = fgId;
        this.bgId = bgId;
        this.swipeListener = listener;
        this.swipeable = true;
        return this;
    }

    @Override
    public void getTouchCoordinates(MotionEvent ev) {
        // Only a touch-down whose raw position falls outside the open row's global visible
        // rectangle closes it.
        if (openRow != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            openRow.getGlobalVisibleRect(rect);
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                closeOpenRow();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true takes the gesture from the list, so the rest of its events arrive in
        // onTouchEvent.
        return handle(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // After an intercept, the rest of the gesture goes through the same handler, and its
        // result is ignored.
        handle(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handle(MotionEvent e) {
        // Before setSwipeable nothing is intercepted.
        if (!swipeable) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                touchedFg = null;
                touchedPosition = RecyclerView.NO_POSITION;
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // While a row is open, a touch on any other row or on empty space only closes it
                // and takes the gesture.
                if (openRow != null && row != openRow) {
                    closeOpenRow();
                    return true;
                }
                if (row != null) {
                    View fg = row.findViewById(fgId);
                    View bg = row.findViewById(bgId);
                    // A row lacking either view cannot be swiped: touchedFg stays null and later
                    // moves are ignored.
                    if (fg != null && bg != null) {
                        touchedFg = fg;
                        touchedPosition = recyclerView.getChildAdapterPosition(row);
                        // Recomputed on each touch-down from the row's current option widths.
                        bgWidth = Math.max(1, optionsWidth(bg));
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchedFg == null) {
                    return false;
                }
                float dx = e.getX() - downX;
                float dy = e.getY() - downY;
                // A swipe starts only when horizontal travel beats both the slop and the vertical
                // travel: with slop 8, dx 20 and dy 5 swipes, while dx 20 and dy 30 leaves the
                // list to scroll.
                if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    // Stops the list's parent from taking over the horizontal gesture.
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    // An open row starts from -bgWidth, so dragging right closes it; the result is
                    // clamped to the range -bgWidth to 0, so with bgWidth 200 and dx 50 an open
                    // row moves to -150.
                    float start = touchedFg == openFg ? -bgWidth : 0;
                    float x = Math.max(-bgWidth, Math.min(0, start + dx));
                    moveTo(touchedFg, x);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                if (touchedFg == null) {
                    return false;
                }
                if (swiping) {
                    swiping = false;
                    // Opens when more than half is revealed: with bgWidth 200, a translation of
                    // -120 opens and -80 springs back.
                    if (-touchedFg.getTranslationX() > bgWidth / 2f) {
                        openRow(findRow(touchedFg), touchedFg, touchedPosition);
                    } else {
                        moveTo(touchedFg, 0);
                        // Springing back the row that was open also clears the open state.
                        if (touchedFg == openFg) {
                            openFg = null;
                            openRow = null;
                            openPosition = RecyclerView.NO_POSITION;
                        }
                    }
                    return true;
                }
                // A tap without a swipe on the open row either hits an option or just closes the
                // row; either way the gesture is taken.
                if (touchedFg == openFg) {
                    View row = findRow(touchedFg);
                    for (Integer id : optionViews) {
                        View option = row.findViewById(id);
                        if (option != null && hit(option, e)) {
                            // Saves the position before closeOpenRow resets it, so the callback
                            // still gets the row's adapter position.
                            int position = openPosition;
                            closeOpenRow();
                            if (swipeListener != null && position != RecyclerView.NO_POSITION) {
                                swipeListener.onSwipeOptionClicked(id, position);
                            }
                            return true;
                        }
                    }
                    closeOpenRow();
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
                if (touchedFg != null && swiping) {
                    // A cancelled swipe returns to its start: fully open for the open row, closed
                    // for any other.
                    moveTo(touchedFg, touchedFg == openFg ? -bgWidth : 0);
                }
                swiping = false;
                return false;
            default:
                return false;
        }
    }

    private void openRow(View row, View fg, int position) {
        // Closes any other open row first, so only one stays open.
        if (openFg != null && openFg != fg) {
            moveTo(openFg, 0);
        }
        moveTo(fg, -bgWidth);
        openFg = fg;
        openRow = row;
        openPosition = position;
    }

    private void closeOpenRow() {
        if (openFg != null) {
            moveTo(openFg, 0);
        }
        openFg = null;
        openRow = null;
        openPosition = RecyclerView.NO_POSITION;
    }

    private void moveTo(View fg, float x) {
        fg.setTranslationX(x);
        // Alpha falls linearly as the row opens: x = -50 with bgWidth 200 gives 0.75, and fully
        // open gives 0.
        float alpha = 1f - Math.min(1f, -x / bgWidth);
        View row = findRow(fg);
        for (Integer id : fadeViews) {
            View v = row.findViewById(id);
            if (v != null) {
                v.setAlpha(alpha);
            }
        }
    }

    /** 选项按钮的总宽度（背景靠右摆放的按钮） */
    private int optionsWidth(View bg) {
        // Sums the widths of the option views found in bg and falls back to bg's full width when
        // none is found or all are zero wide, as before layout.
        int width = 0;
        for (Integer id : optionViews) {
            View v = bg.findViewById(id);
            if (v != null) {
                width += v.getWidth();
            }
        }
        return width > 0 ? width : bg.getWidth();
    }

    private View findRow(View fg) {
        View v = fg;
        // Climbs from fg to the ancestor that is a direct child of the list, which is the row's
        // item view, stopping early if a parent is not a View.
        while (v.getParent() instanceof View && v.getParent() != recyclerView) {
            v = (View) v.getParent();
        }
        return v;
    }

    private boolean hit(View view, MotionEvent e) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int[] loc = new int[2];
        recyclerView.getLocationInWindow(loc);
        // Adds the list's offset in the window to the event's list-relative position before
        // testing it against the option's rectangle.
        return rect.contains((int) e.getX() + loc[0], (int) e.getY() + loc[1]);
    }
}
