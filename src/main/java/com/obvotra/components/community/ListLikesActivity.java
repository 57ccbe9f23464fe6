package com.obvotra.components.community;

import androidx.fragment.app.Fragment;

import com.zalrotix.R;

/**
 * The users who liked a creation (extras creation_id, profile_server), started from a card's
 * likes row.
 */
public class ListLikesActivity extends FragmentContainerActivity {

    @Override
    protected Fragment createFragment() {
        return new ListLikesFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.community_likes_title);
    }
}
