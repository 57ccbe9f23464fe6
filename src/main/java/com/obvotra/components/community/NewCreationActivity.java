/*
 * Builds its layout in code: a preview decoded from the path in the image extra, a title field and
 * a publish button. Publishing posts the path and title through CommunityFragment under request
 * code 108. Success removes the userCache entry at key -1 and finishes with RESULT_OK. Failure
 * enables the button again and shows a short error toast, so the user can retry.
 */
package com.obvotra.components.community;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.image.GlideHelper;
import app.net.NameValue;
import app.resources.StringResources;

/**
 * Publishes a picked photo (extra image, a local path) as a new creation with a title. Returns
 * RESULT_OK (request 108) once the community server has it.
 */
public class NewCreationActivity extends BaseActivity {
    EditText titleEdit;
    Button publishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String image = getIntent().getStringExtra("image");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        // With a null path nothing is decoded and the preview stays empty; publish then does
        // nothing either.
        if (image != null) preview.setImageBitmap(GlideHelper.decodeFileSampledNoFlip(new File(image), 1024));
        // Height 0 with weight 1 gives the preview all vertical space left after the title field
        // and the button.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        titleEdit = new EditText(this);
        titleEdit.setHint(R.string.community_new_title_hint);
        root.addView(titleEdit);
        publishButton = new Button(this);
        publishButton.setText(R.string.community_publish);
        publishButton.setOnClickListener(v -> publish(image));
        root.addView(publishButton);
        setContentView(root);
    }

    private void publish(String image) {
        // With no image there is nothing to post, and the button stays enabled.
        if (image == null) return;
        // Disabled while the request runs so repeated taps cannot post twice; only the failure
        // callback enables it again, since success finishes the screen.
        publishButton.setEnabled(false);
        List<NameValue> params = new ArrayList<>();
        params.add(new NameValue("image", image));
        params.add(new NameValue("creation[title]", titleEdit.getText().toString()));
        CommunityFragment.postRequestWithCallback(this, CommunityFragment.newCreationUrl(CommunityFragment.getBaseUrl(this)),
                params, () -> {
                    CommunityFragment.userCache.remove(-1);
                    // The launching intent goes back as the result data.
                    setResult(RESULT_OK, getIntent());
                    finish();
                }, (code, body) -> {
                    publishButton.setEnabled(true);
                    Toast.makeText(this, StringResources.error_short, Toast.LENGTH_SHORT).show();
                }, 108, null);
    }
}
