/*
 * Full-screen frame that holds one SlidingPanel and lets the user drag it around. A touch on the
 * visible move button starts dragging at once. A touch on the panel's toggle frame starts dragging
 * only after a one-second hold, through a delayed runnable on the handler. While dragging, the
 * move detector's deltas shift the panel's position, and lifting the finger either cancels a
 * pending hold or ends the move. The pressed and dragging flags are shared by onTouch, the delayed
 * runnable and the drag listener.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.gesture.MoveGestureDetector;

import app.panel.SlidingPanel;

import app.resources.Styleable;
import app.resources.ViewIds;

import app.util.AppUtils;

public class CustomPanelLayout extends FrameLayout implements View.OnTouchListener {

    public SlidingPanel panel;
    private Handler handler;

    protected boolean dragging = false;
    private boolean pressed = false;
    private MoveGestureDetector gestureDetector;

    public CustomPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.CustomPanelButtonLayout, 0, 0);
        // The panel grid falls back to 3 rows of 5 when the attributes are absent.
        int rowNumber = typedArray.getInt(Styleable.CustomPanelButtonLayout_rowNumber, 3);
        int rowSize = typedArray.getInt(Styleable.CustomPanelButtonLayout_rowSize, 5);
        typedArray.recycle();
        this.setupViews(context, rowNumber, rowSize);
    }

    private class DragListener extends MoveGestureDetector.MoveListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            if (dragging) {
                panel.setX(detector.getDelta().x + panel.getX());
                panel.setY(detector.getDelta().y + panel.getY());
                panel.invalidate();
            }
            return true;
        }
    }

    private void setupViews(Context context, int rowNumber, int rowSize) {
        this.setOnTouchListener(this);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.handler = new Handler();
        this.gestureDetector = new MoveGestureDetector(context.getApplicationContext(), new DragListener());
        this.panel = new SlidingPanel(context, rowNumber, rowSize);
        this.addView(this.panel);
    }

    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the finger is still down and no drag has started; an ACTION_UP in
            // between removes this callback anyway.
            if (!dragging && pressed) {
                dragging = true;
                panel.beginMove();
            }
        }

    };

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Every event reaches the detector before the checks below, so it tracks the pointer even
        // before dragging begins.
        gestureDetector.onTouchEvent(e);
        AppUtils.logDebug("CustomPanelLayout", "ON_TOUCH");
        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (pressed) {
                if (!dragging)
                    handler.removeCallbacks(longPressRunnable);
                else {
                    panel.finishMove();
                    dragging = false;
                    panel.invalidateState();
                }
                AppUtils.logDebug("CustomPanelLayout", "on_Touch: ACTION_UP: " + dragging);
                pressed = false;
                return true;
            }
        } else if (e.getAction() == MotionEvent.ACTION_DOWN){
            AppUtils.logDebug("CustomPanelLayout", "on_Touch: ACTION_DOWN");
            // The move button is tested first, so a touch inside both it and the toggle frame
            // starts dragging immediately instead of waiting for the hold.
            if (panel.isTouchInside(e, panel.findViewById(ViewIds.move_button)) && panel.findViewById(ViewIds.move_button).getVisibility() == View.VISIBLE && !pressed) {
                AppUtils.logDebug("CustomPanelLayout", "on_Touch: ACTION_DOWN_MOVE");
                pressed = true;
                dragging = true;
                panel.beginMove();
                return true;
            } else if (panel.isTouchInside(e, panel.findViewById(ViewIds.toggle_frame)) && !pressed) {
                AppUtils.logDebug("CustomPanelLayout", "on_Touch: ACTION_DOWN_PANEL");
                pressed = true;
                handler.postDelayed(longPressRunnable, 1000);
                return true;
            }
        }
        // Moves, cancels and any touch outside both targets return false and are not consumed.
        return false;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only params that match the parent in both dimensions are applied; any others are dropped
        // without effect, which keeps this layout full screen.
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT && params.height == ViewGroup.LayoutParams.MATCH_PARENT)
            super.setLayoutParams(params);
    }

}
