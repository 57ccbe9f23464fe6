package com.obvotra.components.community;

import androidx.fragment.app.Fragment;

import app.resources.StringResources;

/**
 * The followers (extra activity_mode 2) or the followed users (1) of a profile (extras profile_id,
 * profile_server).
 */
public class FollowedFollowingActivity extends FragmentContainerActivity {
    @Override
    protected Fragment createFragment() {
        return new FollowedFollowingFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(getIntent().getIntExtra("activity_mode", 2) == 2
                ? StringResources.followers_adapter_description : StringResources.followings_adapter_description);
    }
}
