/*
 * Dialog with a colour picker and an OK button that reports the chosen colour to a listener. The
 * picker starts at the given colour, and each change recolours the button so it previews the
 * current choice. OK hands the picker's colour to the listener and dismisses.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;

import app.util.AppUtils;

import app.resources.ColorRes;
import app.resources.StringResources;

public class ColorPickerDialog extends androidx.appcompat.app.AlertDialog {
    private final ColorPickedListener listener;
    private final int initialColor;

    public ColorPickerDialog(Context context, ColorPickedListener l, int int_color) {
        super(context);
        this.listener = l;
        this.initialColor=int_color;
    }

    private void updateButtonColor(MaterialButton bt, ObservableColor v) {
        bt.setBackgroundColor(v.getColor());
        // Only exact white gets gray text so the label stays readable on it; every other colour,
        // even one close to white, gets white text.
        if(v.getColor()==Color.WHITE)
            bt.setTextColor(this.getContext().getResources().getColor(ColorRes.gray600));
        else
            bt.setTextColor(this.getContext().getResources().getColor(ColorRes.white));
    }

    /**
     * Reads the picker at tap time, so the last adjustment wins.
     */
    private void onOkClicked(ColorPickerView picker, View v) {
        listener.onColorPicked(picker.getColor());
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MaterialButton bt = new MaterialButton(getContext());
        ColorPickerView picker = new ColorPickerView(getContext());
        picker.setColor(initialColor);
        picker.showAlpha(false);
        picker.addColorObserver(v -> updateButtonColor(bt, v));
        bt.setText(StringResources.ok2);
        bt.setOnClickListener(v -> onOkClicked(picker, v));
        // Sets the starting preview colour; the observer above handles later changes.
        bt.setBackgroundColor(picker.getColor());
        // Fixed 200 dp width, converted to pixels for the screen density.
        bt.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(getContext(), 200), LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);

        ll.addView(picker);
        ll.addView(bt);
        setContentView(ll);
        setTitle(StringResources.pick_color);
    }
    public interface ColorPickedListener {
        public void onColorPicked(int color);
    }
}
