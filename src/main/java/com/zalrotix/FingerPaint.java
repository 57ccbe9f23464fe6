/*
 * Passes Done.class with two flags, a paint colour and a stroke width of 40 to the inherited paint
 * screen before the base onCreate runs.
 */
package com.zalrotix;

import android.os.Bundle;

import app.base.FingerPaintActivity;

public class FingerPaint extends FingerPaintActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		configure(Done.class, true, true);
		setPaintColor(16711680);
		setDefaultStrokeWidth(40);
		super.onCreate(savedInstanceState);
	}

}
