package com.obvotra.components.community;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.dialog.CardDialog;
import app.model.BaseEffect;

/**
 * Another user's profile (ProfileFragment with the extras id and name). On the way back it
 * reports the profile's id and the signed-in user's id (owner_id) for request 110.
 */
public class ProfileActivity extends FragmentContainerActivity implements CardDialog.DialogHost {
    private Dialog dialog;

    @Override
    protected Fragment createFragment() {
        return new ProfileFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return getIntent() != null && getIntent().getStringExtra("name") != null ? getIntent().getStringExtra("name") : "";
    }

    @Override
    public void onBackPressed() {
        getIntent().putExtra("owner_id", ProfileFragment.ownProfile != null ? ProfileFragment.ownProfile.id : -1);
        super.onBackPressed();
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

    /** The options button of an item shown here opens the item. */
    public View.OnClickListener getOptionsListener(final BaseEffect effect) {
        return v -> openItem(v, effect, true, false);
    }

    /** A creation opens on its own screen. */
    public void openItem(View v, BaseEffect effect, boolean singleEffect, boolean animate) {
        if (effect instanceof ApiCreationClasses.Creation) {
            Intent i = new Intent(this, CreationImageActivity.class);
            i.putExtra("creation_id", ((ApiCreationClasses.Creation) effect).id);
            i.putExtra("mode_my_profile", false);
            startActivityForResult(i, 109);
        }
    }
}
