// Stand-in for the rarepebble colorpicker library (com.rarepebble:colorpicker, not on Maven
// Central): a plain strip of hues; a touch picks the hue under the finger at full saturation and
// value (alpha kept unless hidden), and the view shows the picked colour below the strip.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private final ObservableColor color = new ObservableColor(Color.WHITE);
    private final List<ColorObserver> observers = new ArrayList<>();
    private final Paint paint = new Paint();
    private boolean showAlpha = true;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight((int) (160 * context.getResources().getDisplayMetrics().density));
    }

    public int getColor() {
        return color.getColor();
    }

    public void setColor(int argb) {
        color.set(showAlpha ? argb : (argb | 0xFF000000));
        for (ColorObserver o : observers) o.updateColor(color);
        invalidate();
    }

    /**
     * Only stores the flag, which later setColor calls apply by forcing full alpha. In the
     * rarepebble library, showAlpha hides the picker's alpha slider, and this stub draws no such
     * slider.
     */
    public void showAlpha(boolean show) {
        showAlpha = show;
    }

    public void addColorObserver(ColorObserver observer) {
        observers.add(observer);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), getSuggestedMinimumHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), strip = getHeight() / 2;
        for (int x = 0; x < w; x++) {
            paint.setColor(Color.HSVToColor(new float[]{360f * x / Math.max(1, w), 1f, 1f}));
            canvas.drawLine(x, 0, x, strip, paint);
        }
        paint.setColor(getColor());
        canvas.drawRect(0, strip, w, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float hue = 360f * Math.max(0f, Math.min(event.getX(), getWidth())) / Math.max(1, getWidth());
        int alpha = Color.alpha(getColor());
        setColor(Color.HSVToColor(alpha, new float[]{hue, 1f, 1f}));
        return true;
    }
}
