/*
 * Hosts a TabExploreFragment for a URL and title passed as intent extras, and uses the title for
 * the toolbar. onCreate reads both extras, and createFragment writes the URL and fixed settings
 * back into the launching intent's extras. A successful sign-in result is verified before the
 * fragment is notified. A dialog registered through CardDialog.DialogHost is dismissed on any
 * configuration change.
 */
package com.obvotra.components.community;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dialog.CardDialog;
import app.resources.StringResources;

public class ExploreActivity extends FragmentContainerActivity implements CardDialog.DialogHost {
    private String url, title;
    private Dialog dialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onDialogAttached(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }
        // A missing extra triggers onBackPressed, but execution still continues into
        // super.onCreate.
        if (url == null || title == null) {
            onBackPressed();
        }
        super.onCreate(savedInstanceState);

    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        if (intent != null) {
            // Writes url, a fixed empty-state description and mode 0 into the launching intent's
            // extras, creating a bundle if there is none. The fragment itself is returned with no
            // arguments.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }

            bundle.putString("url", url);
            bundle.putString("empty_description", this.getString(StringResources.tag_adapter_description));
            bundle.putInt("mode", 0);
            intent.putExtras(bundle);
        }

        return new TabExploreFragment();

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                // sign-in request
                case 101:
                    CommunityFragment.verifyAuthentication(this, new Runnable() {
                        @Override
                        public void run() {
                            ((TabExploreFragment) currentFragment).notifyAuthentication();
                        }
                    }, null, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected String getToolbarTitle() {
        return title;
    }

}
