package com.obvotra.components.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.model.BaseEffect;

/**
 * A community profile on its own screen (extras id, -1 for the own profile, and name). An effect
 * picked from it is handed back to the caller: the result carries "id" (the effect) and
 * "owner_id" (the profile).
 */
public class ProfileActivity extends FragmentContainerActivity {

    @Override
    protected Fragment createFragment() {
        return ProfileFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        String name = getIntent().getStringExtra("name");
        return name == null ? "" : name;
    }

    public void openItem(View view, BaseEffect effect, boolean refresh, boolean isFavorites) {
        Intent result = new Intent();
        result.putExtra("id", effect.effid);
        result.putExtra("owner_id", getIntent().getIntExtra("id", -1));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    public Object getOptionsListener(BaseEffect effect) {
        return (View.OnClickListener) v -> openItem(v, effect, false, false);
    }
}
