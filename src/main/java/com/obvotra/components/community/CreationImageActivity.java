package com.obvotra.components.community;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * One creation (extra creation_id; with startComment its comments open at once), shown as a
 * one-item creation feed. Its result carries "dirty" once the comments were opened here.
 */
public class CreationImageActivity extends FragmentContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int id = getIntent().getIntExtra("creation_id", -1);
        // The intent's extras become the feed's arguments: its url is this creation's.
        getIntent().putExtra("url", CommunityFragment.creationsBaseUrl(CommunityFragment.getBaseUrl(this)) + "/" + id);
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra("startComment", false)) {
            CommunityFragment.openCommentAsync(this, id, () -> getIntent().putExtra("dirty", true));
        }
    }

    @Override
    protected Fragment createFragment() {
        return new TabExploreFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }
}
