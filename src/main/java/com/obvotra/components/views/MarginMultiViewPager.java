/*
 * Multi-page view pager that reports its width to the superclass enlarged by the page margin. Both
 * the new and old widths are widened, while heights pass through unchanged. A width of 1080 with a
 * margin of 40 reaches the superclass as 1120, and an old width of 0 as 40.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.pixplicity.multiviewpager.MultiViewPager;

import app.util.AppUtils;

public class MarginMultiViewPager extends MultiViewPager {

	public MarginMultiViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppUtils.logDebug("MarginMultiViewPager", "Onconfigchanged "+newConfig);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(
				w + getPageMargin(),
				h,
				oldw + getPageMargin(),
				oldh);

		AppUtils.logDebug("MarginMultiViewPager", "Onsizechanged "+w+" "+h+" "+oldw+" "+oldh+" "+getPageMargin());

	}
}
