package com.obvotra.components.community;

import androidx.fragment.app.Fragment;

import app.resources.StringResources;

/**
 * The followers (activity_mode 2) or followings (1) of a profile (extras profile_id,
 * profile_server, activity_mode), started by ProfileFragment.
 */
public class FollowedFollowingActivity extends FragmentContainerActivity {

    @Override
    protected Fragment createFragment() {
        return new FollowedFollowingFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(getIntent().getIntExtra("activity_mode", 2) == 1
                ? StringResources.followings_adapter_description : StringResources.followers_adapter_description);
    }
}
