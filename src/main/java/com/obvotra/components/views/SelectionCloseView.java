/*
 * Draws a dashed, semi-transparent white rounded outline around a rectangle the caller supplies,
 * with optional bitmaps centred on its top-left and top-right corners, then draws the image over
 * them. The outline and bitmaps appear only while both visible and active are true.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectionCloseView extends AppCompatImageView {

    public int mode = 0;
    private RectF imageRect;
    Paint paint = new Paint();
    private boolean active = true;
    private boolean visible = true;
    private boolean showLeft = false;
    private boolean showRight = false;
    private Bitmap leftBitmap, rightBitmap;


    public SelectionCloseView(final Context context,AttributeSet attrs){
        super(context, attrs);
        imageRect = new RectF();
        // Alpha 180 of 255 leaves the white outline partly see-through.
        paint.setARGB(180, 255, 255, 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // Dashes 10 long with gaps of 20, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(visible && active) {
            canvas.drawRoundRect(imageRect, 10, 10, paint);
            // Taking away half the bitmap's width and height centres it on the corner point.
            if(showLeft) canvas.drawBitmap(leftBitmap,
                    imageRect.left-(leftBitmap.getWidth()/2),
                    imageRect.top-(leftBitmap.getHeight()/2),
                    null);
            if(showRight) canvas.drawBitmap(rightBitmap,
                    imageRect.right-(rightBitmap.getWidth()/2),
                    imageRect.top-(rightBitmap.getHeight()/2),
                    null);
        }

        // Called last, so the image is drawn over the outline.
        super.onDraw(canvas);
    }

    /**
     * Keeps the caller's RectF object itself, so later changes to it show on the next draw.
     */
    public void setImageRect(RectF r){
        imageRect = r;
    }
}
