/*
 * Draws an image view clipped to a rounded rectangle that covers the whole view. The rectangle is
 * rebuilt from the current size on every draw, and its corners have a radius of 12 canvas units.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {

        private Path path;
        private RectF bounds;
        private float radius;

        public RoundedImageView(Context context, AttributeSet attrs) {
            super(context, attrs);

            path = new Path();
            // Width and height are still zero in the constructor, so onDraw sets the real bounds
            // each frame.
            bounds = new RectF(0, 0, getWidth(), getHeight());
            radius = 12;
        }

        public RoundedImageView(Context context, AttributeSet attrs,
                                  int defStyle) {
            super(context, attrs, defStyle);

            path = new Path();
            bounds = new RectF(0, 0, getWidth(), getHeight());
            radius = 12;
        }

        @Override
        protected void onDraw(Canvas canvas) {

            // Reset before adding the rounded rectangle so shapes from earlier frames do not pile up in the
            // path.
            path.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // Clipping before super.onDraw keeps the image inside the rounded shape.
            canvas.clipPath(path);
            super.onDraw(canvas);
        }
    }
