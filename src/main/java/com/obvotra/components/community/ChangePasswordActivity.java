package com.obvotra.components.community;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrotix.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.net.NameValue;
import app.resources.StringResources;

/**
 * Changes the password of a native (zentevan) account: the current one and the new one twice,
 * posted to the user update of the community server.
 */
public class ChangePasswordActivity extends BaseActivity {
    EditText current, password, confirmation;
    Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        current = field(root, R.string.community_password_current);
        password = field(root, R.string.community_password_new);
        confirmation = field(root, R.string.community_password_confirm);
        saveButton = new Button(this);
        saveButton.setText(StringResources.done);
        saveButton.setOnClickListener(v -> save());
        root.addView(saveButton);
        setContentView(root);
    }

    private EditText field(LinearLayout root, int hint) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(e);
        return e;
    }

    void save() {
        String p = password.getText().toString();
        if (p.length() < 6 || !p.equals(confirmation.getText().toString())) {
            Toast.makeText(this, R.string.community_password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        saveButton.setEnabled(false);
        List<NameValue> params = new ArrayList<>();
        params.add(new NameValue("user[current_password]", current.getText().toString()));
        params.add(new NameValue("user[password]", p));
        params.add(new NameValue("user[password_confirmation]", p));
        String server = ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.server != null
                ? ProfileFragment.ownProfile.server : CommunityFragment.getBaseUrl(this);
        CommunityFragment.postRequestWithCallback(this, CommunityFragment.updateUserUrl(server), params, () -> {
            Toast.makeText(this, StringResources.done, Toast.LENGTH_SHORT).show();
            finish();
        }, (code, body) -> {
            saveButton.setEnabled(true);
            Toast.makeText(this, StringResources.error_short, Toast.LENGTH_SHORT).show();
        }, -100, null);
    }
}
