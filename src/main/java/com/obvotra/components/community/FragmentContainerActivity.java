/*
 * Base class for activities that host a single fragment under a toolbar with an up button.
 * Subclasses supply the fragment through createFragment and the toolbar text through
 * getToolbarTitle. Activity results are passed on to the hosted fragment, and leaving the screen
 * always reports RESULT_OK to the caller.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.util.AppUtils;

public abstract class FragmentContainerActivity extends BaseActivity {

    /**
     * Set in onCreate, so onActivityResult depends on onCreate having run first.
     */
    protected Fragment currentFragment;

    protected abstract Fragment createFragment();
    protected abstract String getToolbarTitle();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppUtils.logDebug("FragmentContainerAbs", "request code " + requestCode
                + " result " + resultCode + " data " + data + " currentFragment " + currentFragment);

        // The fragment gets the result before the base class does.
        currentFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Returning the launching intent with RESULT_OK lets callers that check for OK results,
        // such as the follow lists, refresh after a back press.
        setResult(Activity.RESULT_OK, getIntent());
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.fragment_container);
        app.effects.AppUtils.setToolbarTitle(this, getToolbarTitle(), 0);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException ex) {
            AppUtils.logException(ex);
        }

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // created and added only when none is found.
        currentFragment = getSupportFragmentManager().findFragmentById(ViewIds.fragment_container);
        if (currentFragment == null) {
            currentFragment = createFragment();
            // The intent extras become the fragment's arguments; for FollowedFollowingFragment
            // these are the profile_id, profile_server and activity_mode keys.
            if (getIntent() != null)
                currentFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(ViewIds.fragment_container, currentFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The toolbar up button takes the same path as the back key, so it sets the same
                // result.
                AppUtils.logDebug("FragmentContainerAbs", "onBackPressed");
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
