/*
 * Logs its creation and destruction and closes itself as soon as it is created. startAdMobActivity
 * launches it by explicit component from a given activity. A static field holds a reference to the
 * first instance that was constructed.
 */
package com.obvotra.components.leakfixes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import app.base.BaseActivity;
import app.util.AppUtils;

// this activity is needed to fix a leak in the admob code

public final class AdMobActivity extends BaseActivity {

    private static AdMobActivity instance;

    /**
     * Only the first constructed instance is stored; later instances leave the static field as it
     * is, so getInstance keeps returning that first one.
     */
    public AdMobActivity(){
        if (instance!=null) return;
        instance = this;
    }

    public static void startAdMobActivity(Activity activity) {

        if (activity!=null) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(activity.getApplicationContext(), AdMobActivity.class));
            activity.startActivity(intent);
            AppUtils.logDebug("AdMobLeakFix", "in startAdMobActivity leak fix admob");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("AdMobLeakFix", "in onCreate - AdMobActivity leak fix admob");
        // Finishing right after logging means the activity is started and closed without staying
        // in front of the user.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.logDebug("AdMobLeakFix", "in onDestroy - AdMobActivity leak fix admob");
    }

    public static AdMobActivity getInstance() {
        return instance;
    }
}
