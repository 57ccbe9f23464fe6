/*
 * Shows the users who liked a creation by handing the container a new ListLikesFragment and a
 * fixed toolbar title from the likes description string.
 */
package com.obvotra.components.community;

import androidx.fragment.app.Fragment;

import app.resources.StringResources;

/**
 * The users who liked a creation (extras creation_id, profile_server).
 */
public class ListLikesActivity extends FragmentContainerActivity {
    @Override
    protected Fragment createFragment() {
        return new ListLikesFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(StringResources.likes_adapter_description);
    }
}
