/*
 * Draws a stroked white arc inside the padding, inset by the stroke width. In spin mode each draw
 * turns the arc 8 degrees and asks for another frame. setProgress leaves spin mode and clamps its
 * value to 0..1. Unless progress is linear, it moves halfway towards that value and reposts itself
 * every 16 ms until it is within 0.001.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: an arc of the done fraction (setProgress, 0 to 1), or a turning arc
 * after spin().
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private boolean spinning;
    private boolean linearProgress;
    private float spinAngle;
    private float target;
    /**
     * Calls setProgress again with the same target, so each step halves the gap: from 0 towards 1
     * it shows 0.5, 0.75, 0.875 and so on.
     */
    private final Runnable ease = () -> setProgress(target);

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // A stroke 4 dp wide, converted to pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** Turns until a progress is set. */
    public void spin() {
        spinning = true;
        invalidate();
    }

    /** With linear progress, the arc jumps to each new value instead of easing towards it. */
    public void setLinearProgress(boolean linearProgress) {
        this.linearProgress = linearProgress;
    }

    public void setProgress(float progress) {
        spinning = false;
        target = Math.max(0f, Math.min(1f, progress));
        this.progress = linearProgress ? target : (this.progress + target) / 2f;
        // Cancels any pending easing step, so only one chain of steps runs.
        removeCallbacks(ease);
        if (!linearProgress && Math.abs(this.progress - target) > 0.001f) postDelayed(ease, 16);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        if (spinning) {
            canvas.drawArc(bounds, spinAngle - 90, 90, false, paint);
            // Starts at the top (-90 degrees), and the angle wraps at 360.
            spinAngle = (spinAngle + 8) % 360;
            postInvalidateOnAnimation();
        } else {
            // Starts at the top and sweeps clockwise: a progress of 0.25 draws a quarter circle.
            canvas.drawArc(bounds, -90, progress * 360, false, paint);
        }
    }
}
