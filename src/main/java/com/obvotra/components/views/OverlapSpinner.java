/*
 * Makes a spinner's drop-down open over the spinner itself, with the selected row lined up on it,
 * each time the spinner is clicked. performClick sizes the popup to the spinner's width and picks
 * a vertical offset by AppConfig.SDK_VERSION before the normal click handling opens the popup. For
 * the highest branch, adjustDropDownOffset estimates the popup's bottom edge by treating every row
 * as one spinner height tall, and opens the popup below the spinner when that edge would pass the
 * visible frame.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import app.util.AppConfig;
import app.util.AppUtils;

public class OverlapSpinner extends AppCompatSpinner {

    public OverlapSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean performClick() {
        AppUtils.logDebug("OverlapSpinner","vertical offset "+(-getHeight()*getSelectedItemPosition())
                +" current "+getDropDownVerticalOffset());

        setDropDownWidth(getWidth());
        if(AppConfig.SDK_VERSION >= 24){
            adjustDropDownOffset();
        }
        else if(AppConfig.SDK_VERSION >= 20){
            // Moves the popup up one spinner height per row before the selection; height 100 and
            // position 3 give -300, so row 3 sits on the spinner.
            setDropDownVerticalOffset(-getHeight()*getSelectedItemPosition());
        }
        else{
            // Same shift plus one more spinner height upward; height 100 and position 3 give -400.
            setDropDownVerticalOffset(-getHeight()*getSelectedItemPosition()-getHeight());
        }
        // The offsets are set first so the popup opened here uses them.
        return super.performClick();
    }

    private void adjustDropDownOffset() {
        // The overlap check below reads this offset back through getDropDownVerticalOffset.
        setDropDownVerticalOffset(-getHeight()*getSelectedItemPosition());
        AppUtils.logDebug("OverlapSpinner","height popup "+getHeight()*getAdapter().getCount());

        int[] loc = new int[2];
        getLocationOnScreen(loc);

        AppUtils.logDebug("OverlapSpinner","loc height "+loc[1]);


        final Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);
        AppUtils.logDebug("OverlapSpinner","getWindowVisibleDisplayFrame r bottom " );

        AppUtils.logDebug("OverlapSpinner","jump condition+ "
                +(loc[1]+getHeight()*getAdapter().getCount()+ getDropDownVerticalOffset())+">"+r.bottom);

        // if the overlapping popup would run past the visible frame, open it below the spinner instead
        boolean jump = loc[1]+getHeight()*getAdapter().getCount()+
                getDropDownVerticalOffset() <= r.bottom ? false : true;
        AppUtils.logDebug("OverlapSpinner","jump condition+ "+jump);

        if(jump) {
            // Puts the popup's top at the spinner's bottom edge; top 1500, height 100, 8 rows,
            // position 2 gives 1500+800-200=2100, past a bottom of 1900, so it jumps.
            setDropDownVerticalOffset(getHeight());
        }

    }

}
