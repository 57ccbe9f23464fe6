/*
 * Swipe-refresh layout that stops competing for a gesture once it drifts sideways. The down event
 * records x. On each move, a horizontal distance of more than 5dp from that point marks the
 * gesture declined, and from then until the next down the layout does not intercept. With a
 * 10-pixel slop, a down at x 100 and a move to 112 declines the gesture, and a later move back to
 * 101 stays declined.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtils;

public class HardSwipeRefreshLayout extends SwipeRefreshLayout {
    private int touchSlop;
    private float downX;
    private boolean swipeDeclined;

    public HardSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = AppUtils.dpToPx(context, 5);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                swipeDeclined = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getX();
                float XDiff = Math.abs(moveX - downX);
                AppUtils.logSilent("HardSwipeRefreshLayout", "Diff "+ Math.abs(moveX - downX) + " slop "+touchSlop);
                if (swipeDeclined || XDiff > touchSlop) {
                    AppUtils.logSilent("HardSwipeRefreshLayout", "Slop!!!! declined:"+swipeDeclined+" diff:(" + XDiff + " >? " + touchSlop + ")");
                    swipeDeclined = true;
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
