/*
 * Button that greys its background when disabled. On each drawable state change the background is
 * multiplied by Color.GRAY, which darkens every channel to about 53 percent, and the tint is
 * cleared once the button is enabled again.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class GreyableButton extends AppCompatButton {

	public GreyableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void drawableStateChanged() {
		final Drawable d = getBackground();
		if(d != null) {
			if(!isEnabled()) {
				d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			} else {
				d.setColorFilter(null);
			}
		}
		super.drawableStateChanged();
	}
}
