/*
 * Builds a password form in code, with no layout file: two password fields and a save button. Save
 * checks the pair locally and shows the first failing rule as a toast. Only a valid pair is posted
 * to the community user-update URL; success closes the screen and failure shows a short error.
 */
package com.obvotra.components.community;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.net.NameValue;
import app.resources.StringResources;

/**
 * Changes the signed-in user's password: the new password twice, checked here (not empty, at
 * least 6 characters, equal), then sent to the community server.
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Package-visible minimum: "abc12" with five characters is rejected, while "abc123" passes.
     */
    static final int MIN_LENGTH = 6;

    private EditText password;
    private EditText confirmation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringResources.change_password);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        password = passwordField(StringResources.new_password);
        confirmation = passwordField(StringResources.confirm_password);
        Button save = new Button(this);
        save.setText(StringResources.save);
        save.setOnClickListener(v -> submit());
        form.addView(password);
        form.addView(confirmation);
        form.addView(save);
        setContentView(form);
    }

    private EditText passwordField(int hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        // TEXT_VARIATION_PASSWORD needs TYPE_CLASS_TEXT beside it to mask the input.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return field;
    }

    private void submit() {
        String p = password.getText().toString();
        String c = confirmation.getText().toString();
        // The checks run in order and stop at the first failure, so an empty field reports
        // emptiness, not length. 0 stands for no error, which works because resource ids are never
        // 0.
        int error = p.isEmpty() ? StringResources.password_must_not_be_empty
                : p.length() < MIN_LENGTH ? StringResources.invalid_password_lenght
                : !p.equals(c) ? StringResources.passwords_dont_match : 0;
        if (error != 0) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }
        List<NameValue> params = new ArrayList<>();
        // The bracketed names nest both values under user in the form body, and the confirmation
        // is sent as well.
        params.add(new NameValue("user[password]", p));
        params.add(new NameValue("user[password_confirmation]", c));
        // On success finish closes the screen; the error callback ignores the code and body and
        // shows a short toast.
        CommunityFragment.postRequestWithCallback(this, CommunityFragment.updateUserUrl(CommunityFragment.getBaseUrl(this)),
                params, this::finish, (code, body) -> Toast.makeText(this, StringResources.error_short, Toast.LENGTH_SHORT).show(), -100, null);
    }
}
