/*
 * Floating action button from the getbase library, adding only constructors so it can be inflated
 * from layouts with or without a default style attribute.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.FloatingActionButton;

public class FabGetBase extends FloatingActionButton {
  public FabGetBase(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FabGetBase(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
