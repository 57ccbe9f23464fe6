/*
 * Behavior that moves a FloatingActionsMenu vertically whenever any LinearLayout sibling in the
 * same coordinator layout changes.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import app.util.AppUtils;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionsMenu> {

	public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
		super();
	}

	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
		return dependency instanceof LinearLayout;
	}


	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionsMenu child, View dependency) {
		AppUtils.logDebug("FloatingActionButtonBehavior", "panel_right: " + dependency.getRight() + ", child.getLeft(): " + child.getLeft());
		// When the sibling's right edge passes the menu's left edge, the menu rises by the
		// sibling's height minus its downward offset, capped at zero. A height of 200 at offset 0
		// gives -200, at offset 150 gives -50, and at 250 gives 0. Otherwise the menu stays at
		// zero unless the sibling is shifted up by more than its own height.
		if (dependency.getRight() > child.getLeft())
			child.setTranslationY(Math.min(0, dependency.getTranslationY() - dependency.getHeight()));
		else
			child.setTranslationY(Math.min(0 , dependency.getTranslationY() + dependency.getHeight()));
		return true;
	}
}
