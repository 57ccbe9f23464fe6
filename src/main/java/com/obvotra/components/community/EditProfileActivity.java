/*
 * Lets the signed-in user edit their community profile text fields and notification switches, then
 * posts them to the server and reloads the profile before closing. onCreate finds the views, fills
 * them from ProfileFragment.ownProfile through loadProfileIntoViews, and only then attaches a
 * handler to each row. Text rows open a shared edit dialog that writes back into the TextView and
 * sets the static changed flag, and the switch listeners set the same flag. saveProfile validates
 * the input, stores the device switch locally, then sends the rest; success runs refreshThenFinish
 * and failure runs onSaveFailed. onBackPressed reads changed to decide whether to offer saving
 * before leaving.
 */
package com.obvotra.components.community;

import app.util.AppUtils;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;

import app.base.BaseActivity;
import app.effects.Analytics;
import app.messaging.NotificationRegistrar;
import app.net.NameValue;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.ui2.BaseCropView;
import app.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class EditProfileActivity extends BaseActivity {

    /**
     * Display-only TextViews that hold the values to be sent; edits arrive through
     * createTextEditDialog and are read back in saveProfile.
     */
    private TextView usernameView, nameView, bioView,emailView;
    /**
     * The device switch is kept only in local preferences and drives device registration, while
     * the other four are sent to the server as profile fields.
     */
    private SwitchMaterial deviceSwitch,emailSwitch,commentSwitch,likeSwitch,followSwitch;
    /** true if something changed */
    private static boolean changed = false;

    /**
     * Kept so onActivityResult can hand the picker's result back to it and onDestroy can dismiss
     * it; it is null until the photo row is tapped.
     */
    private BaseCropView photoPicker;

    /**
     * Base address for update requests, set by loadProfileIntoViews and also read directly by
     * PhotoPicker; it stays null when no own profile is loaded.
     */
    String serverUrl;

    /**
     * Shared by saveProfile and PhotoPicker, each of which stores a new dialog here before its
     * request; the later callbacks dismiss whichever dialog was stored last.
     */
    ProgressDialog progressDialog;

    /**
     * Positive-button action of the text edit dialog: copies the typed text into the target view
     * and marks the screen changed even if the text is the same. The optional onApplied runnable
     * runs on the UI thread only when both it and the activity are non-null. The dialog and which
     * arguments are not used.
     */
    private static void applyEditedText(TextView target, EditText input,
                                        Activity activity, Runnable onApplied,
                                        DialogInterface dialog, int which) {
        target.setText(input.getText());
        changed = true;
        if (activity != null && onApplied != null) {
            activity.runOnUiThread(onApplied);
        }
    }
    /**
     * Chosen from the save-before-exit prompt. Clearing changed before calling onBackPressed again
     * makes that second call take the plain exit branch instead of reopening the prompt.
     */
    private void discardChanges(DialogInterface dialog, int which) {
        setResult(RESULT_OK, getIntent());
        changed = false;
        onBackPressed();
    }
    /**
     * Opens the shared edit dialog seeded with the current name. No callback is passed because the
     * name has no error label to clear.
     */
    private void editName(View view) {
        createTextEditDialog(this, nameView,
                getString(StringResources.name), nameView.getText().toString(),
                InputType.TYPE_CLASS_TEXT, null).show();
    }

    private void editBio(View view) {
        createTextEditDialog(this, bioView,
                getString(StringResources.bio), bioView.getText().toString(),
                InputType.TYPE_CLASS_TEXT, null).show();
    }

    private void editEmail(View view) {
        // Captured before the dialog opens so the callback can tell whether the user really
        // changed the email.
        final String originalEmail = emailView.getText().toString();
        createTextEditDialog(this, emailView,
                getString(StringResources.email), emailView.getText().toString(),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                () -> {
                    // if it changed => hide error
                    if (!originalEmail.equals(emailView.getText().toString())) {
                        // Hides the error shown by onSaveFailed only when the text now differs
                        // from the captured value; confirming the same email keeps the error
                        // visible.
                        findViewById(ViewIds.email_error).setVisibility(View.GONE);
                    }
                }).show();
    }

    private void openChangePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void pickProfilePhoto(View view) {
        // A new picker is built on each tap and replaces any earlier one held in photoPicker.
        photoPicker = new PhotoPicker(EditProfileActivity.this, this, StyleIds.PickPhotoDialogStyle);
        photoPicker.show();
    }

    private void editUsername(View view) {
        final String originalUsername = usernameView.getText().toString();
        createTextEditDialog(this, usernameView,
                getString(StringResources.username), usernameView.getText().toString(),
                InputType.TYPE_CLASS_TEXT, () -> {
                    // if it changed => hide error
                    if (!originalUsername.equals(usernameView.getText().toString())) {
                        findViewById(ViewIds.username_error).setVisibility(View.GONE);
                    }
                }).show();
    }

    /**
     * Tapping anywhere on the row flips the switch, which fires its checked-change listener and so
     * sets changed.
     */
    private void toggleDeviceSwitch(View view) {
        deviceSwitch.setChecked(!deviceSwitch.isChecked());
    }

    /**
     * Any checked change sets changed, including changes made in code. The listeners are attached
     * after loadProfileIntoViews, so the initial fill is not counted.
     */
    private static void onDeviceSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
    }

    private void toggleEmailSwitch(View view) {
        emailSwitch.setChecked(!emailSwitch.isChecked());
        // The logged value is the negation of the state just set, so turning the switch on records
        // "false".
        Analytics.logEvent(this, "community","profile_email_switch_change",Boolean.toString(!emailSwitch.isChecked()));
    }

    private static void onEmailSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
    }

    private void toggleCommentSwitch(View view) {
        commentSwitch.setChecked(!commentSwitch.isChecked());
    }

    private static void onCommentSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
    }

    private void toggleLikeSwitch(View view) {
        likeSwitch.setChecked(!likeSwitch.isChecked());
    }

    private static void onLikeSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
    }

    private void toggleFollowSwitch(View view) {
        followSwitch.setChecked(!followSwitch.isChecked());
    }

    private static void onFollowSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        changed = true;
    }

    /**
     * Success path of refreshThenFinish: returns RESULT_OK with the launching intent, which may
     * carry the change_photo extra set by PhotoPicker.
     */
    private void finishWithResult() {
        progressDialog.dismiss();
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    /**
     * Other outcome of refreshThenFinish: closes without setting a result, although the save
     * request had already succeeded.
     */
    private void finishQuietly() {
        progressDialog.dismiss();
        finish();
    }

    /**
     * Failure callback of the save request. A 400 keeps the screen open and reveals the username
     * and/or email error labels by matching substrings of the server message. Any other code shows
     * a short toast and closes the activity. An IllegalArgumentException from any of these steps
     * is logged instead of being propagated.
     */
    private void onSaveFailed(int statusCode, String error) {
        try {
            progressDialog.dismiss();
            if (statusCode == 400) {
                //Put here the messages in case an error is returned on the server
                AppUtils.logDebug("CODE_EDIT", "message: " + error);
                // "sername" matches both "Username" and "username"; the email check needs two
                // contains calls to cover both cases.
                if (error.contains("sername")) {
                    findViewById(ViewIds.username_error).setVisibility(View.VISIBLE);
                }
                if (error.contains("email") || error.contains("Email")) {
                    findViewById(ViewIds.email_error).setVisibility(View.VISIBLE);
                }
            }
            else {
                Toast.makeText(this, StringResources.error_short, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (IllegalArgumentException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Validates the input, applies the device-notification setting locally, then posts the profile
     * fields. It returns early with a toast, sending nothing, when AppUtils.isEmailValid rejects
     * the email or the bio is too long.
     */
    private void saveProfile() {

        if(!AppUtils.isEmailValid(emailView.getText().toString())) {
            Toast.makeText(getBaseContext(), StringResources.invalid_email, Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is counted in chars: a 190-char bio passes and a 191-char bio is rejected.
        if (bioView.getText().toString().length() > 190) {
            Toast.makeText(getBaseContext(), StringResources.invalid_bio, Toast.LENGTH_SHORT).show();
            return;
        }

        //Getting the information

        List<NameValue> nameValuePairs = new ArrayList<>();
        String username = usernameView.getText().toString();
        // Field names use the bracketed user[...] form. The four server switches below are sent as
        // the strings "true" or "false" built by concatenation, and the device switch is never
        // sent.
        nameValuePairs.add(new NameValue("user[username]",username));
        nameValuePairs.add(new NameValue("user[email]", emailView.getText().toString()));
        nameValuePairs.add(new NameValue("user[name]", nameView.getText().toString()));
        nameValuePairs.add(new NameValue("user[bio]", bioView.getText().toString()));
        //Getting the info from switches
        nameValuePairs.add(new NameValue("user[email_notification_enabled]", "" + emailSwitch.isChecked()));
        nameValuePairs.add(new NameValue("user[comment_notification_enabled]", "" + commentSwitch.isChecked()));
        nameValuePairs.add(new NameValue("user[like_notification_enabled]", "" + likeSwitch.isChecked()));
        nameValuePairs.add(new NameValue("user[follow_notification_enabled]", "" + followSwitch.isChecked()));

        AppUtils.logDebug("EditProfile", "user[username]: "+usernameView.getText().toString());
        AppUtils.logDebug("EditProfile", "user[name]: "+nameView.getText().toString());
        AppUtils.logDebug("EditProfile", "user[bio]: "+bioView.getText().toString());
        AppUtils.logDebug("EditProfile", "user[email]: "+emailView.getText().toString());
        AppUtils.logDebug("EditProfile", "user[email_notification_enabled]: "+emailSwitch.isChecked());
        AppUtils.logDebug("EditProfile", "user[comment_notification_enabled]: "+commentSwitch.isChecked());
        AppUtils.logDebug("EditProfile", "user[like_notification_enabled]: "+likeSwitch.isChecked());
        AppUtils.logDebug("EditProfile", "user[follow_notification_enabled]: "+followSwitch.isChecked());


        //Save the value on the app
        SharedPreferences savePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor e=savePref.edit();
        // Stored under the same key that loadProfileIntoViews reads with a default of true.
        e.putBoolean("device_notification_enabled", deviceSwitch.isChecked());
        e.apply();

        // Registration follows the switch on every save, even when the switch did not change.
        if (deviceSwitch.isChecked()){
            NotificationRegistrar.checkCommunityRegister(getApplicationContext());
        }
        else {
            NotificationRegistrar.removeCommunityAppInDevice(getApplicationContext());
        }

        //Send the request to the server
        final Runnable successCallback = ()->{ refreshThenFinish();};

        // The preference and registration above are already applied at this point, so a failed
        // request leaves them in place.
        progressDialog = new ProgressDialog(EditProfileActivity.this,StyleIds.Theme_ProgressDialogStyle);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(StringResources.loading));
        progressDialog.show();

        // The success callback runs refreshThenFinish, and the failure callback passes the status
        // code and message on to onSaveFailed.
        CommunityFragment.postRequestWithCallback(this,
                CommunityFragment.updateUserUrl(serverUrl),
                nameValuePairs,
                successCallback,
                (code,error) -> onSaveFailed(code, error), -100, null);

    }
    /**
     * Reloads the own profile with NO_CACHE before leaving. Both runnables dismiss the progress
     * dialog and close the screen, but only finishWithResult sets RESULT_OK.
     */
    private void refreshThenFinish() {
        ProfileFragment.loadProfile(this, true,
                () ->finishWithResult(),
                () -> finishQuietly(),
                CommunityFragment.NO_CACHE);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Save button of the save-before-exit prompt. If saveProfile returns early on invalid input,
     * the user stays on the screen and changed remains set.
     */
    private void saveFromDialog(DialogInterface dialog, int which) {
        saveProfile();
    }
    private static void onLogoutCancelled(DialogInterface dialog, int which){
        dialog.cancel();
    }
    /**
     * Only the positive button reaches logout; Cancel, or dismissing the dialog because it is
     * cancelable, leaves the screen as it was.
     */
    private void confirmLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringResources.sure_confirm);

        builder.setCancelable(true)
                .setPositiveButton(StringResources.facebook_logout,
                        ( dialog,  id) -> this.onLogoutConfirmed(dialog,id))
                .setNegativeButton(StringResources.cancel,
                        ( dialog,  id) -> onLogoutCancelled(dialog, id));
        final AlertDialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }
    private void onLogoutConfirmed(DialogInterface dialog, int id) {
        logout();
    }

    /**
     * Builds the dialog but does not show it: it holds one EditText filled with initialValue and
     * typed by inputType. OK passes the text to applyEditedText; Cancel and back only dismiss it,
     * leaving target and changed untouched. The method is public and static, so confirming sets
     * this class's static changed flag whichever activity calls it.
     */
    public static AlertDialog createTextEditDialog(Activity activity,
                                                   TextView target,
                                                   String title,
                                                   String initialValue,
                                                   int inputType,
                                                   Runnable onApplied) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();

        // Inflated with a null parent because the dialog builder supplies its own container
        // through setView.
        View layout = inflater.inflate(LayoutIds.alert_edittext_dialog, null);
        builder.setView(layout);
        final EditText input = (EditText) layout.findViewById(ViewIds.edit_text);
        input.setText(initialValue);
        input.setInputType(inputType);

        builder.setTitle(title);

        builder.setCancelable(true)
                .setPositiveButton(StringResources.ok2,
                        (dialog, which) ->
                          applyEditedText(target, input, activity, onApplied, dialog, which))
                .setNegativeButton(StringResources.cancel,
                        (dialog, which) -> dismissDialog(dialog,which));

        final AlertDialog alert = builder.create();
        // Requested before the caller shows the dialog, since window features must be set before
        // the content is created.
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alert;
    }

    /**
     * Signs nothing out itself. It logs the event and returns RESULT_OK with a new intent whose
     * logout extra is true, instead of the launching intent that the other exits return.
     */
    private void logout() {
        Analytics.logEvent(this, "community","logout","");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("logout", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        AppUtils.logDebug("EditProfile", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + imageReturnedIntent);
        // Only RESULT_OK results reach the picker. It is dismissed first and then handed the
        // result; if there is no picker, the result is ignored.
        if (resultCode == RESULT_OK) {
            if (photoPicker != null) {
                photoPicker.dismiss();
            }
            if (photoPicker != null) {
                photoPicker.handleActivityResult(  requestCode, resultCode, imageReturnedIntent);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, this asks whether to save. Save runs saveProfile, which closes only
        // after the request and the reload; Don't save clears changed and re-enters this method.
        // Without edits, it returns RESULT_OK with the launching intent and exits.
        if (changed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(StringResources.save_before_exit)
                    .setCancelable(true)
                    .setPositiveButton(StringResources.save,
                            (dialog, id) -> saveFromDialog( dialog, id))
                    .setNegativeButton(StringResources.not_save,
                            (dialog, id) -> discardChanges( dialog, id));
            final AlertDialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();
        } else {
            setResult(RESULT_OK, getIntent());
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.edit_profile);

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle(StringResources.edit_profile);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        // changed is static and outlives instances, so it is reset here to drop a value left by an
        // earlier screen.
        changed = false;

        usernameView = (TextView) findViewById(ViewIds.username_textview);

        nameView = (TextView) findViewById(ViewIds.name_edittext);

        bioView = (TextView) findViewById(ViewIds.bio_edittext);

        emailView = (TextView) findViewById(ViewIds.email_edittext);

        deviceSwitch = (SwitchMaterial) findViewById(ViewIds.switch_device);

        emailSwitch = (SwitchMaterial) findViewById(ViewIds.switch_email);

        commentSwitch = (SwitchMaterial) findViewById(ViewIds.switch_comment);

        likeSwitch = (SwitchMaterial) findViewById(ViewIds.switch_like);

        followSwitch = (SwitchMaterial) findViewById(ViewIds.switch_follow);
        //Getting the items from the XML to parse on the function below
        View deviceGroup = findViewById(ViewIds.switch_device_group);
        View emailGroup = findViewById(ViewIds.switch_email_group);
        View commentGroup = findViewById(ViewIds.switch_comment_group);
        View likeGroup = findViewById(ViewIds.switch_like_group);
        View followGroup = findViewById(ViewIds.switch_follow_group);

        View usernameEdit = findViewById(ViewIds.option_edit_profile_username);
        View bioEdit = findViewById(ViewIds.option_edit_profile_bio);
        View nameEdit = findViewById(ViewIds.option_edit_profile_name);
        View emailEdit = findViewById(ViewIds.option_edit_profile_email);

        View changePassword = findViewById(ViewIds.change_password);
        View changePhoto = findViewById(ViewIds.change_profile_photo);
        View logout = findViewById(ViewIds.logout);

        Button saveButton = (Button) findViewById(ViewIds.save_button);

        // Runs before any listener is attached, so filling texts and switches from the profile
        // does not mark the screen changed.
        loadProfileIntoViews();

        //Handle the onClickListener
        if (usernameEdit != null) {
            usernameEdit.setOnClickListener(v -> editUsername(v));
        }

        // A switch's change listener is attached only when its row exists, so without the row,
        // changes to that switch never set changed. The notice below reflects the system
        // notification setting, not the switch state.
        if (deviceGroup != null) {
            deviceGroup.setOnClickListener(v ->  toggleDeviceSwitch( v));
            deviceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onDeviceSwitchChanged(buttonView,isChecked));
            //Show the layout informing that the notifications are disabled if true
            if (!NotificationRegistrar.areNotificationsEnabled(this)) {
                findViewById(ViewIds.notifs_disabled_error).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(ViewIds.notifs_disabled_error).setVisibility(View.GONE);
            }
        }

        if (emailGroup != null) {
            emailGroup.setOnClickListener(v ->  toggleEmailSwitch( v));
            emailSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onEmailSwitchChanged(buttonView, isChecked));
        }

        if (commentGroup != null) {
            commentGroup.setOnClickListener(v ->  toggleCommentSwitch( v));
            commentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCommentSwitchChanged(buttonView,isChecked));
        }

        if (likeGroup != null) {
            likeGroup.setOnClickListener(v ->  toggleLikeSwitch( v));
            likeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLikeSwitchChanged(buttonView,isChecked));
        }

        if (followGroup != null) {
            followGroup.setOnClickListener(v ->  toggleFollowSwitch( v));
            followSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFollowSwitchChanged(buttonView,isChecked));
        }

        if (nameEdit != null) {
            nameEdit.setOnClickListener(v ->  editName( v));
        }

        if (bioEdit != null) {
            bioEdit.setOnClickListener(v -> editBio(v));
        }

        if (emailEdit != null) {
            emailEdit.setOnClickListener(v ->  editEmail( v));
        }

        if (changePassword != null) {
            changePassword.setOnClickListener(v ->  openChangePassword( v));
        }

        if (changePhoto != null) {
            changePhoto.setOnClickListener(v ->  pickProfilePhoto( v));
        }

        if (logout != null) {
            logout.setOnClickListener(v ->  onLogoutClick( v));
        }

        if (saveButton != null) {
            saveButton.setOnClickListener(v ->  onSaveClick( v));
        }

        // Hides the keyboard through startDelayed 100 ms after creation rather than at once.
        new Handler().postDelayed(
                () -> startDelayed(),100L);
    }

    private void onSaveClick(View v) {
        saveProfile();
    }

    private void onLogoutClick(View v) {
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        confirmLogout();
    }

    private void startDelayed() {
        CommunityFragment.hideKeyboard(this);
    }

    /**
     * Reuses the shared save menu, hides its cancel and share items, and removes the save item's
     * icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.save_menu, menu);
        menu.findItem(ViewIds.cancel).setVisible(false);
        menu.findItem(ViewIds.menu_share).setVisible(false);
        menu.findItem(ViewIds.save).setIcon(null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (photoPicker != null) {
            photoPicker.dismiss();
            photoPicker =null;
        }
        super.onDestroy();
    }

    /**
     * Home goes through onBackPressed so the unsaved-changes prompt applies, and the save item
     * runs the same saveProfile as the button. The superclass result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home) {
            onBackPressed();
        }
        else if (item.getItemId() == ViewIds.save){
            saveProfile();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fills the views from ProfileFragment.ownProfile. If it is null, the fields stay empty and
     * serverUrl stays null.
     */
    public void loadProfileIntoViews() {
        //Turn the Notification on if new user
        try {
            // A missing preference defaults to true, so a user with no saved value starts with
            // device notifications on. The catch covers a layout without that switch.
            SharedPreferences savePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            ((SwitchMaterial)findViewById(ViewIds.switch_device)).setChecked(savePref.getBoolean("device_notification_enabled",true));
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        if (ProfileFragment.ownProfile != null) {

            AppUtils.logDebug("EditProfile", "profile.username: " + ProfileFragment.ownProfile.username + ", profile.name: " + ProfileFragment.ownProfile.name);

            // A config flag swaps in a fixed local server address; otherwise, requests go to the
            // server recorded in the profile.
            if (AppConfig.useLocalServer) {
                serverUrl = "http://192.168.0.28:4002";
            } else {
                serverUrl = ProfileFragment.ownProfile.server;
            }

            usernameView.setText(ProfileFragment.ownProfile.username);
            nameView.setText(ProfileFragment.ownProfile.name);
            bioView.setText(ProfileFragment.ownProfile.bio);
            emailView.setText(ProfileFragment.ownProfile.email);
            try {
                AppUtils.logDebug("EditProfile","profile.login_type: "+ProfileFragment.ownProfile.login_type);

                String loginType = ProfileFragment.ownProfile.login_type;

                // Password change is hidden for any login type other than "zentevan". A null
                // login type leaves it visible.
                if (loginType != null) {
                    if (!loginType.equals("zentevan")) {
                        findViewById(ViewIds.change_password_group).setVisibility(View.GONE);
                    }
                }

                // These only ever turn switches on, so a false flag leaves the switch in whatever
                // state the layout started it.
                if (ProfileFragment.ownProfile.emailNotificationEnabled) {
                    ((SwitchMaterial) findViewById(ViewIds.switch_email)).setChecked(true);
                }
                if (ProfileFragment.ownProfile.commentNotificationEnabled) {
                    ((SwitchMaterial) findViewById(ViewIds.switch_comment)).setChecked(true);
                }
                if (ProfileFragment.ownProfile.likeNotificationEnabled) {
                    ((SwitchMaterial) findViewById(ViewIds.switch_like)).setChecked(true);
                }
                if (ProfileFragment.ownProfile.followNotificationEnabled) {
                    ((SwitchMaterial) findViewById(ViewIds.switch_follow)).setChecked(true);
                }

            } catch (NullPointerException e){
                AppUtils.logException(e);
            }
        }
    }

}
