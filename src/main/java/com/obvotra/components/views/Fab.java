/*
 * Material floating action button whose show and hide only toggle visibility, with no animation.
 * hide uses INVISIBLE, so the button keeps its layout space, and makeVisible ignores its scale and
 * pivot arguments.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Fab extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

   public void makeVisible(float scale, float pivotY) {
       setVisibility(VISIBLE);
   }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        makeVisible(0, 0);
    }
}
