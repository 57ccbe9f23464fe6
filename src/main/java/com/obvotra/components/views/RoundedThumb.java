/*
 * Clips a frame layout's own drawing to a rounded rectangle with 15-unit corners, rebuilt from the
 * current size on each draw.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedThumb extends FrameLayout {

        private Path path;
        private RectF bounds;

        public RoundedThumb(Context context, AttributeSet attrs) {
            super(context, attrs);

            path = new Path();
            // Size is still zero here; onDraw sets the real bounds.
            bounds = new RectF(0, 0, getWidth(), getHeight());
        }

        public RoundedThumb(Context context, AttributeSet attrs,
                                 int defStyle) {
            super(context, attrs, defStyle);

            path = new Path();
            bounds = new RectF(0, 0, getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Clearing the path stops rectangles from earlier frames from building up in it.
            path.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(bounds, (float)15.0, (float)15.0 , Path.Direction.CW);
            // Clip first so the layout's own drawing stays inside the corners.
            canvas.clipPath(path);
            super.onDraw(canvas);
        }
    }
