package com.obvotra.components.community;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.dialog.CardDialog;

/**
 * One creation's card (extras creation_id, mode_my_profile, thumb, startComment; startComment
 * opens its comments at once). On the way back "dirty" tells whether the creation changed here
 * (liked, commented, deleted, refilter permission).
 */
public class CreationImageActivity extends FragmentContainerActivity implements CardDialog.DialogHost {
    private Dialog dialog;
    private int creationId;
    private String before;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        creationId = getIntent().getIntExtra("creation_id", -1);
        before = savedInstanceState == null ? state() : savedInstanceState.getString("state_before");
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null && getIntent().getBooleanExtra("startComment", false))
            CommunityFragment.openCommentAsync(this, creationId, null);
    }

    /** What a change here can alter, or null when the creation is not cached. */
    private String state() {
        ApiCreationClasses.Creation c = CommunityFragment.creationCache.get(creationId);
        return c == null ? null : c.hasLiked + " " + c.likeCount + " " + c.commentCount + " "
                + (c.comments == null ? 0 : c.comments.size()) + " " + c.allowRefilter + " " + c.title;
    }

    @Override
    protected Fragment createFragment() {
        getIntent().putExtra("url", CommunityFragment.creationUrl(CommunityFragment.getBaseUrl(this), creationId) + "/list");
        getIntent().putExtra("mode", 0);
        return new TabExploreFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "";
    }

    @Override
    public void onBackPressed() {
        String after = state();
        getIntent().putExtra("dirty", before == null ? after != null : !before.equals(after));
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("state_before", before);
    }

    @Override
    public void onDialogAttached(Dialog d) {
        dialog = d;
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        super.onDestroy();
    }
}
