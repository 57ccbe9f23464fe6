package com.obvotra.components.community;

import android.app.Activity;
import android.content.Context;

/**
 * Photo-pick helpers of the community: a pick made for a pending action (a refilter of a community
 * creation) runs that action first; in refilter mode the picked photo is not offered for saving.
 */
public final class CommunityUtils {
    private CommunityUtils() {}

    public static void runWithPendingAction(Activity activity, Runnable action, Runnable pendingAction) {
        if (pendingAction != null) pendingAction.run();
        action.run();
    }

    public static boolean shouldHideSave(Context context) {
        return CommunityFragment.isRefilterMode(context);
    }
}
