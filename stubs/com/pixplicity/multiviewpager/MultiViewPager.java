/*
 * Stand-in for the MultiViewPager library (com.pixplicity.multiviewpager, not served on Maven
 * Central): a plain androidx ViewPager. setMatchChildWidth records the id of the page child whose
 * width a page should take; here every page takes the pager's width.
 */
package com.pixplicity.multiviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class MultiViewPager extends ViewPager {
    private int matchChildWidthId;

    public MultiViewPager(Context context) {
        super(context);
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMatchChildWidth(int matchChildWidthId) {
        this.matchChildWidthId = matchChildWidthId;
    }

    public int getMatchChildWidth() {
        return matchChildWidthId;
    }
}
