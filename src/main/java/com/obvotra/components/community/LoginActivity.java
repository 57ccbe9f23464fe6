/*
 * Runs a login screen with three panels: a first panel with a social login button, a sign-in form
 * and a sign-up form, plus a Google Sign-In button. Each submit checks its fields on the UI
 * thread, shows a progress dialog and starts an AsyncTask. The task posts a form to the community
 * server and follows 301/302 redirects, carrying the last Set-Cookie value, until a Location
 * begins with redirect_uri. It then takes the "code" query value from that Location. On success
 * the code is put on the launching intent as the "code" extra, which is returned with RESULT_OK
 * before the activity finishes; on failure, field errors and toasts are shown and the button is
 * enabled again. client_id, redirect_uri and response_type come from the launching intent's extras
 * and are sent with every request.
 */
package com.obvotra.components.community;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;

import app.base.BaseActivity;
import app.effects.Analytics;

import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.NameValue;
import app.net.ServerSelector;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnConnectionFailedListener because setupGoogleSignIn passes this activity as the
 * failure listener to enableAutoManage.
 */
public class LoginActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in intent; onActivityResult handles only results that carry
     * this code.
     */
    public static final int RC_SIGN_IN = 2000;

    /**
     * Static, so one flag is shared by every instance. It is true only between
     * onSaveInstanceState(Bundle, PersistableBundle) and the next onCreate, onResume,
     * onRestoreInstanceState or onActivityResult, and onBackPressed reads it.
     */
    private static boolean stateSaved;

    /**
     * Set in onCreate and used only to read the screen width for the form padding.
     */
    private Display display;

    private TextInputLayout usernameLayout;

    private TextInputLayout passwordLayout;

    private TextView usernameInput;

    private TextView passwordInput;

    private Button loginButton;

    /**
     * Shown on the first panel. Its visibility tells onBackPressed whether a form is open: GONE
     * means the sign-in or sign-up form is showing.
     */
    private Button socialLoginButton;

    private TextView signupLink;

    //Sign up fields
    private TextInputLayout newEmailLayout;

    private TextInputLayout newUsernameLayout;

    private TextInputLayout newPasswordLayout;

    private TextInputLayout confirmPasswordLayout;

    private TextView newEmailInput;

    private TextView newUsernameInput;

    private TextView newPasswordInput;

    private TextView confirmPasswordInput;

    /**
     * Must be checked before sign-up is sent. Its text is restyled by updateTermsLink, in the
     * error colour after a failed sign-up and in the normal colour after any toggle.
     */
    private CheckBox acceptPolicyCheckbox;

    private Button signupButton;

    private TextView signinLink;

    /**
     * Built in setupGoogleSignIn with enableAutoManage, so it connects and disconnects with the
     * activity's lifecycle. startGoogleSignIn uses it to build the sign-in intent.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Read from the "client_id" extra in onCreate and left null when the intent or its extras are
     * missing.
     */
    private String clientId;

    private String redirectUri;

    /**
     * Sent by the username/password login and sign-up tasks. The Google path passes the literal
     * "code" in its place.
     */
    private String responseType;

    /**
     * Continues after the Google sign-in activity returns. A usable account starts
     * GoogleLoginTask; every other outcome ends in onSignUpFailed, so a Google failure shows the
     * sign-up toast and updates the policy checkbox styling.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null)
            AppUtils.logDebug("LoginActivity", "handleSignInResult:" + result.isSuccess() +" message " + result.getStatus());
        else
            AppUtils.logDebug("LoginActivity", "handleSignInResult: null");

        if (result != null && result.isSuccess()) {
            AppUtils.logDebug("LoginActivity", "handleSignInResult:" + result.isSuccess() +" message " + result.getStatus());

            // The dialog is created before the account is checked, so each early-exit branch below
            // must dismiss it. On the success path it is handed to GoogleLoginTask, which
            // dismisses it when it finishes.
            final ProgressDialog dialog = new ProgressDialog(LoginActivity.this,
                    StyleIds.Theme_ProgressDialogStyle);
            dialog.setMessage(getString(StringResources.please_wait));
            // show() throws BadTokenException when the activity's window can no longer take views.
            // The exception is only logged, so the login still runs, just without a visible
            // dialog.
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                AppUtils.logError("LoginActivity", "BadTokenException: Unable to add window");
            }

            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct != null) {
                AppUtils.logDebug("LoginActivity", "Google sign in " + acct.getDisplayName());
                AppUtils.logDebug("LoginActivity", "Google sign in " + acct.getEmail());
                AppUtils.logDebug("LoginActivity", "Google sign in " + acct.getPhotoUrl());
                AppUtils.logDebug("LoginActivity", "Google sign in " + acct.getId());

                // Any bad field stops the flow here, before any network request is made.
                if (!validateGoogleAccount(acct.getDisplayName(), acct.getEmail(),
                        acct.getPhotoUrl(), acct.getId())) {
                    AppUtils.logError("LoginActivity", "Error validating acct: "
                            + acct.getDisplayName() + " "
                            + acct.getEmail() + " "
                            + acct.getPhotoUrl() + " "
                            + acct.getId());
                    dialog.dismiss();
                    onSignUpFailed();
                    return;
                }

                Uri photoUr =  acct.getPhotoUrl();
                // A missing photo is sent to the server as an empty "image" value.
                String url = photoUr != null ? photoUr.toString() : "";

                // The response type is the fixed string "code" here, not the responseType field
                // from the intent.
                GoogleLoginTask task = new GoogleLoginTask(LoginActivity.this, acct.getDisplayName(), acct.getEmail(),
                        url, acct.getId(), clientId, redirectUri, "code", dialog);
                task.execute(new Void[0]);
            } else {
                AppUtils.logError("LoginActivity", "Error getting acct");
                dialog.dismiss();
                onSignUpFailed();
            }
        } else {
            AppUtils.logError("LoginActivity", "Error login result unsuccessful");
            onSignUpFailed();
        }
    }

    /**
     * Parses the URL's query with UrlQuerySanitizer and returns the "code" value, or null when
     * there is none. Example: a Location of redirect_uri followed by "?code=abc&state=x" gives
     * "abc", while the empty location left by a run without redirects gives null, which the tasks
     * treat as failure.
     */
    private String extractCode(String url) {
        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
        String code = sanitizer.getValue("code");
        AppUtils.logDebug("LoginActivity", "code " + code);
        return code;
    }

    /**
     * Restyles the policy checkbox text: underlined, in either the error or the normal colour, and
     * clickable so that it opens the user content policy.
     */
    private void updateTermsLink(boolean error) {
        int c;

        // error comes from onSignUpFailed when the box is unchecked; onCreate and
        // onPolicyCheckedChanged pass false to return to the normal colour.
        if (error) c = getResources().getColor(ColorRes.login_error_color);
        else c = getResources().getColor(ColorRes.login_text_color);

        acceptPolicyCheckbox.setPaintFlags(acceptPolicyCheckbox.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Drops input events already queued on the checkbox before the policy is opened
                // from the link tap.
                widget.cancelPendingInputEvents();
                AppUtils.openUserContentPolicy(LoginActivity.this);
            }
        };
        CharSequence txt = acceptPolicyCheckbox.getText();
        SpannableString spannableString = new SpannableString(txt);
        // The clickable span starts at index 1 while the colour covers the whole text. For a
        // 30-character label the link covers 1–30 and the colour 0–30.
        spannableString.setSpan(clickableSpan, 1, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(c),
                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        acceptPolicyCheckbox.setText(spannableString);
        // Without LinkMovementMethod the view would not send taps to the ClickableSpan.
        acceptPolicyCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the Google API client and wires the sign-in button. It must run after setContentView,
     * because it looks up the button in the inflated layout. On top of the default sign-in, the
     * options ask for the email scope and a server auth code for the given server client ID.
     */
    private void setupGoogleSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Set the dimensions of the sign-in button.
        SignInButton signInButton = (SignInButton) findViewById(ViewIds.google_sign_in_button);
        // SIZE_WIDE makes the button wide enough to show its full sign-in label.
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.startGoogleSignIn();
            }
        });
    }

    /**
     * Hiding the social login button here is what makes onBackPressed treat the screen as "form
     * open" and return to the first panel.
     */
    private void showSignInForm() {
        findViewById(ViewIds.social_login_button).setVisibility(View.GONE);
        findViewById(ViewIds.signup_form).setVisibility(View.GONE);
        findViewById(ViewIds.signin_form).setVisibility(View.VISIBLE);
    }

    /**
     * The social login button is left as it is. This form is reached from the sign-in form's link,
     * where that button is already hidden.
     */
    private void showSignUpForm() {
        findViewById(ViewIds.signup_form).setVisibility(View.VISIBLE);
        findViewById(ViewIds.signin_form).setVisibility(View.GONE);
    }

    /**
     * The account chosen by the user comes back through onActivityResult with RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Reads the sign-up fields, checks them and starts SignUpTask. The sign-up button stays
     * disabled until the task ends in onSignUpSuccess or onSignUpFailed.
     */
    private void attemptSignUp() {
        AppUtils.logDebug("LoginActivity", "Signup");

        String email = newEmailInput.getText().toString();
        String username = newUsernameInput.getText().toString();
        String password = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        boolean accepted = acceptPolicyCheckbox.isChecked();

        // validateSignUpFields is checked first, so it always runs and sets every field error even
        // when the policy box is unchecked. An unchecked box alone still fails, and onSignUpFailed
        // then shows the policy text in the error colour.
        if (!validateSignUpFields(email, username, password, confirmPassword) || !accepted) {
            onSignUpFailed();
            return;
        }

        // Disabling the button stops a second tap from starting a parallel sign-up while the first
        // is still running.
        signupButton.setEnabled(false);

        final ProgressDialog dialog = new ProgressDialog(LoginActivity.this,
                StyleIds.Theme_ProgressDialogStyle);
        dialog.setMessage(getString(StringResources.please_wait));

        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppUtils.logError("LoginActivity", "BadTokenException: Unable to add window");
        }

        // The dialog goes to the task, which dismisses it on both success and failure.
        SignUpTask signUpTask = new SignUpTask(LoginActivity.this, email, username, password,
                clientId, redirectUri, responseType, dialog);
        signUpTask.execute(new Void[0]);
    }

    /**
     * Accepts only a non-empty string of ASCII letters and digits. Example: "bob42" returns true,
     * while "bob_42" returns false at '_' and "" returns false.
     */
    private boolean isValidUsername(String username) {
        if(!username.isEmpty()) {
            int i = 0;
            while (i < username.length()) {
                char ch = username.charAt(i);
                // only ASCII letters and digits are allowed
                if ((ch < '0' || ch >= ':') && (ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z')) {
                    return false;
                }
                i++;
            }
            return true;
        }
        return false;
    }


    /**
     * Logs each Google account field that is null or empty, or, for the email, fails
     * AppUtils.isEmailValid, and returns the flag it builds. handleSignInResult stops the Google
     * login when this returns false.
     */
    private boolean validateGoogleAccount(String name, String email, Uri url, String uid) {
        boolean valid = true;

        if (name == null || name.equals("")) {
            valid = false;
            AppUtils.logError("LoginActivity", "GOOGLE Name not valid! " + name);
        }
        if (email == null || email.equals("") || !AppUtils.isEmailValid(email)) {
            valid = false;
            AppUtils.logError("LoginActivity", "GOOGLE Email not valid! " + email);
        }
        if (url == null || url.toString().equals("")) {
            valid = true;
            AppUtils.logError("LoginActivity", "GOOGLE Photo uri not valid! " + url);
        }
        if (uid == null || uid.equals("")) {
            valid = false;
            AppUtils.logError("LoginActivity", "GOOGLE Uid not valid! " + uid);
        }

        return valid;
    }

    /**
     * Checks all four fields without stopping at the first failure, so every error is shown at
     * once. Example: username "bob!", password "short" and confirmation "short" set the username
     * and length errors, clear the confirmation error, and return false.
     */
    private boolean validateSignUpFields(String email, String username,
                                         String password, String confirmPassword) {
        boolean valid = true;

        if (!isValidUsername(username)) {
            newUsernameLayout.setError(getString(StringResources.invalid_username));
            valid = false;
        }
        else {
            // setErrorEnabled(false) after setError(null) also removes the space the layout keeps
            // for the error line.
            newUsernameLayout.setError(null);
            newUsernameLayout.setErrorEnabled(false);
        }

        if (!isValidEmail(email)) {
            newEmailLayout.setError(getString(StringResources.invalid_email));
            valid = false;
        }
        else {
            newEmailLayout.setError(null);
            newEmailLayout.setErrorEnabled(false);
        }

        // At least 8 characters: "abcdefg" (7) fails and "abcdefgh" passes.
        if(!isPasswordLongEnough(password)) {
            newPasswordLayout.setError(getString(StringResources.invalid_password_lenght));
            valid = false;
        }
        else {
            newPasswordLayout.setError(null);
            newPasswordLayout.setErrorEnabled(false);
        }

        // Exact, case-sensitive comparison; after this check the password alone is sent as both
        // password and confirmation.
        if (!password.equals(confirmPassword)) {
            confirmPasswordLayout.setError(getString(StringResources.passwords_dont_match));
            valid = false;
        }
        else {
            confirmPasswordLayout.setError(null);
            confirmPasswordLayout.setErrorEnabled(false);
        }

        return valid;
    }

    /**
     * attempts to log in, if the user has entered enough text into each field
     */
    public void attemptLogin() {
        // Sends the login only when both fields are non-empty. The login button stays disabled
        // until LoginTask ends in onLoginSuccess or onLoginFailed.
        AppUtils.logDebug("LoginActivity", "Login");

        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Only emptiness is checked here; wrong credentials are found by the server and reported
        // through LoginTask.onCancelled.
        if (!validateLoginFields(username, password)) {
            onLoginFailed();
            return;
        }

        loginButton.setEnabled(false);

        final ProgressDialog dialog = new ProgressDialog(LoginActivity.this,
                StyleIds.Theme_ProgressDialogStyle);
        dialog.setMessage(getString(StringResources.logging_in));
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppUtils.logError("LoginActivity", "BadTokenException: Unable to add window");
        }

        // The dialog's dismissal belongs to LoginTask from here on, on both its success and
        // failure paths.
        LoginTask loginTask = new LoginTask(LoginActivity.this, username, password,
                clientId, redirectUri, responseType, dialog);
        loginTask.execute(new Void[0]);
    }

    /**
     * Shared failure handler for field validation, LoginTask and GoogleLoginTask. The toast
     * appears only when AppConfig.showErrorToasts is set, and the button is always enabled again.
     */
    public void onLoginFailed() {
        if (AppConfig.showErrorToasts) Toast.makeText(getBaseContext(), "Login failed", Toast.LENGTH_LONG).show();
        loginButton.setEnabled(true);
    }

    /**
     * Returns the launching intent as the result; the tasks have already put the "code" extra on
     * it before calling this.
     */
    public void onLoginSuccess() {
        loginButton.setEnabled(true);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Called for sign-up validation failures, for SignUpTask cancellation and for every Google
     * sign-in failure in handleSignInResult.
     */
    public void onSignUpFailed() {
        if (AppConfig.showErrorToasts) Toast.makeText(getBaseContext(), "Signup failed", Toast.LENGTH_LONG).show();
        if(!acceptPolicyCheckbox.isChecked()) updateTermsLink(true);

        signupButton.setEnabled(true);
    }

    /**
     * Like onLoginSuccess, it returns the launching intent, which already carries the "code" extra
     * from SignUpTask.
     */
    public void onSignUpSuccess() {
        signupButton.setEnabled(true);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Receiving a result means the activity is active again, so the saved-state flag is
        // cleared before the result is handled.
        stateSaved = false;

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // handleSignInResult also handles a null result, treating it as a failed sign-in.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * While a form is open, back returns to the first panel and is consumed. On the first panel it
     * uses the default handling, or calls finish() directly when instance state has been saved
     * since the last resume.
     */
    @Override
    public void onBackPressed() {
        // from the sign-in or sign-up form, return to the initial screen
        if(findViewById(ViewIds.social_login_button).getVisibility() == View.GONE) {
            findViewById(ViewIds.social_login_button).setVisibility(View.VISIBLE);
            findViewById(ViewIds.signin_form).setVisibility(View.GONE);
            findViewById(ViewIds.signup_form).setVisibility(View.GONE);
        }
        else if (!stateSaved) {
            super.onBackPressed();
        }
        else finish();
    }

    /**
     * Order matters: setContentView comes before any findViewById, the views are bound before
     * setupGoogleSignIn and the listeners, and updateTermsLink runs last because it needs the
     * bound checkbox.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);

        stateSaved = false;
        app.effects.AppUtils.setToolbarTitle(this, getString(StringResources.facebook_login), 0);
        AppUtils.setHomeAsUpEnabled(this, true);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        int screenWidth = AppUtils.getDisplayWidth(display);

        if (app.effects.AppUtils.isPhablet(this) || app.effects.AppUtils.isTablet(this) || AppUtils.isLandscape(this)) {
            // Tablets, phablets and landscape screens get 10% of the screen width as side padding
            // on both forms. Example: a width of 1080 px gives 108 px on each side.
            int padding = Math.round(screenWidth * 0.1f);
            findViewById(ViewIds.signin_form).setPadding(padding, 0, padding, 0);
            findViewById(ViewIds.signup_form).setPadding(padding, 0, padding, 0);
        }

        usernameInput = (TextView) findViewById(ViewIds.input_username);
        passwordInput = (TextView) findViewById(ViewIds.input_password);
        usernameLayout = (TextInputLayout) findViewById(ViewIds.input_username_il);
        passwordLayout = (TextInputLayout) findViewById(ViewIds.input_password_il);
        loginButton = (Button) findViewById(ViewIds.btn_login);
        socialLoginButton = (Button) findViewById(ViewIds.social_login_button);
        signupLink = (TextView) findViewById(ViewIds.link_signup);

        newEmailInput = (TextView) findViewById(ViewIds.input_new_email);
        newUsernameInput = (TextView) findViewById(ViewIds.input_new_username);
        newPasswordInput = (TextView) findViewById(ViewIds.input_new_password);
        confirmPasswordInput = (TextView) findViewById(ViewIds.input_confirm_password);
        newEmailLayout = (TextInputLayout) findViewById(ViewIds.input_new_email_il);
        newUsernameLayout = (TextInputLayout) findViewById(ViewIds.input_new_username_il);
        newPasswordLayout = (TextInputLayout) findViewById(ViewIds.input_new_password_il);
        confirmPasswordLayout = (TextInputLayout) findViewById(ViewIds.input_confirm_password_il);
        acceptPolicyCheckbox = (CheckBox) findViewById(ViewIds.accept_user_policy_checkbox);
        signupButton = (Button) findViewById(ViewIds.btn_signup);
        signinLink = (TextView) findViewById(ViewIds.link_signin);

        signupLink.setPaintFlags(signupLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Underlines the sign-in link, using the paint flags read from the sign-up link.
        signinLink.setPaintFlags(signupLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Intent i = getIntent();

        // A missing intent or missing extras leave all three OAuth values null.
        if (i != null) {
            Bundle extras = i.getExtras();
            if (extras != null) {
                clientId = extras.getString("client_id");
                redirectUri = extras.getString("redirect_uri");
                responseType = extras.getString("response_type");
            }
        }

        // A missing client id is logged and reported to Analytics, but the screen still opens, and
        // the tasks send the null value as it is.
        if (clientId == null) {
            AppUtils.logError("LoginActivity", "Client id is missing");
            Analytics.logException(new Exception("Client id is missing"));
        }

        setupGoogleSignIn();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.attemptLogin();
            }
        });

        Drawable drawable = null;
        // From API 21 the two-argument getDrawable is used, with a null theme; older versions use
        // the one-argument form.
        if (AppConfig.SDK_VERSION >= 21) {
            drawable = getResources().getDrawable(DrawableIds.zentevan_icon_white, null);
        }
        else drawable = getResources().getDrawable(DrawableIds.zentevan_icon_white);

        // Scales the icon to half its intrinsic size. Example: 96×96 becomes 48×48. setBounds is
        // needed because setCompoundDrawables draws at the drawable's current bounds.
        int height = (int) (drawable.getIntrinsicHeight()*0.5);
        int width = (int) (drawable.getIntrinsicWidth()*0.5);
        drawable.setBounds(0, 0, width, height);
        socialLoginButton.setCompoundDrawables(drawable, null, null, null);

        socialLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.showSignInForm();
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.attemptSignUp();
            }
        });

        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.showSignUpForm();
            }
        });

        signinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.showSignInForm();
            }
        });

        acceptPolicyCheckbox.setOnCheckedChangeListener((checkBox, isChecked) -> {
            onPolicyCheckedChanged(checkBox, isChecked);
        });

        // Applies the normal-colour link styling once at start, before the user has touched the
        // checkbox.
        updateTermsLink(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow acts like back, so it also steps from a form to the first panel
        // before leaving.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return false;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring state means the activity is being rebuilt, so back handling goes back to the
        // default path.
        stateSaved = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Only this two-argument variant sets the flag; onBackPressed then calls finish() rather
        // than the superclass handler.
        stateSaved = true;
    }

    /**
     * Public check used by attemptLogin. Both fields are always checked, so both errors can show
     * together, and each empty field gets its own message.
     */
    public boolean validateLoginFields(String username, String password) {
        boolean valid = true;

        if (username.isEmpty()) {
            usernameLayout.setError(getString(StringResources.invalid_username));
            valid = false;
        }
        else {
            usernameLayout.setError(null);
            usernameLayout.setErrorEnabled(false);
        }

        if (password.isEmpty()) {
            passwordLayout.setError(getString(StringResources.password_must_not_be_empty));
            valid = false;
        }
        else {
            passwordLayout.setError(null);
            passwordLayout.setErrorEnabled(false);
        }

        return valid;
    }

    private void onPolicyCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Both checking and unchecking return the policy text to the normal colour, clearing any
        // error colour left by a failed sign-up.
        updateTermsLink(false);
    }

    private boolean isValidEmail(String email) {
        // The empty check runs before the Patterns.EMAIL_ADDRESS match, so "" returns false.
        return !email.isEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private boolean isPasswordLongEnough(String password) {
        return password.length() >= 8;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures of the auto-managed Google client are only logged; the screen and its button
        // stay as they are.
        AppUtils.logError("LoginActivity", "Connection failed " + connectionResult.toString());
    }

    /**
     * Runs the sign-up request. It uses raw AsyncTask types: doInBackground returns the code
     * string or null, and onPostExecute casts it back. On cancellation the framework calls
     * onCancelled instead of onPostExecute.
     */
    private class SignUpTask extends AsyncTask {
        /**
         * Read for server selection in performSignUp and checked before dismissing the dialog;
         * get() returns null once the referenced context has been collected.
         */
        private final WeakReference contextRef;
        private final String username;
        private final String email;
        private final String password;
        private final String clientId;
        private final String redirectUri;
        private final String responseType;
        private final ProgressDialog dialog;

        /**
         * Set by performSignUp on the background thread and read by onCancelled on the UI thread,
         * after doInBackground has returned.
         */
        private boolean usernameTaken;
        private boolean emailTaken;

        public SignUpTask(Context context, String email, String username, String password,
                          String clientId, String redirectUri, String responseType,
                          ProgressDialog dialog) {
            super();
            this.contextRef = new WeakReference(context);
            this.email = email;
            this.username = username;
            this.password = password;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.responseType = responseType;
            this.dialog = dialog;
        }

        /**
         * Runs on the background thread. It posts the sign-up form, follows redirects and returns
         * the "code" value taken from the final Location, calling cancel(true) when the flow does
         * not end at redirect_uri.
         */
        protected String performSignUp(Void... params) {
            List<NameValue> postParams = new ArrayList<>();
            postParams.add(new NameValue("login_method", "zentevan"));
            postParams.add(new NameValue("username", username));
            postParams.add(new NameValue("email", email));
            postParams.add(new NameValue("password", password));
            postParams.add(new NameValue("password_confirmation", password));

            postParams.add(new NameValue("client_id", clientId));
            postParams.add(new NameValue("redirect_uri", redirectUri));
            postParams.add(new NameValue("response_type", responseType));

            AppUtils.logDebug("LoginActivity", "SignUpTask u " + username
                    + " e " + email
                    + " c " + clientId
                    + " r " + redirectUri
                    + " t " + responseType);

            // Both the server base and the sign-up path come from outside this class, from
            // ServerSelector and CommunityFragment.
            String server = ServerSelector.getCommunityServer((Context) contextRef.get());
            String url = CommunityFragment.nativeSignUpUrl(server);
            HttpResponse res = HttpUtils.postForm(url, postParams);

            AppUtils.logDebug("LoginActivity", "signup to " + url);

            String location = "";
            String content = "";

            // A null response leaves the status at 0, which skips the redirect loop and fails the
            // check below.
            int statusCode = 0;
            if (res != null) {
                AppUtils.logDebug("LoginActivity", "response code " + res.getStatusCode());
                AppUtils.logDebug("LoginActivity", "response headers " + res.getHeaders());
                AppUtils.logDebug("LoginActivity", "response url " + res.getUrl());

                content = res.getBody();
                AppUtils.logDebug("LoginActivity", "response content " + content);
                statusCode = res.getStatusCode();
            }

            // follow redirects, carrying the session cookie, until the redirect_uri is reached
            while (statusCode == 301 || statusCode == 302) {
                // The cookie is reset on every hop, and only the last Set-Cookie header of the
                // current response is kept. location keeps its value across hops, so a hop without
                // a Location header reuses the previous one.
                String cookie = "";
                for (NameValue h: (List<NameValue>) res.getHeaders()) {
                    if (h.getName().equalsIgnoreCase("Location")) {
                        location = h.getValue();
                    }
                    if (h.getName().equalsIgnoreCase("Set-Cookie")) {
                        cookie = h.getValue();
                    }
                }

                AppUtils.logDebug("LoginActivity", "Redirect location " + location + " cookie " + cookie);

                // Reaching redirect_uri counts as success, and that URL is not requested. Example:
                // POST gets 302 to the authorize page, GET with the cookie gets 302 to
                // redirect_uri plus "?code=abc", the loop stops with status 200, and extractCode
                // returns "abc".
                if (location.startsWith(redirectUri)) {
                    statusCode = 200;
                    break;
                }

                LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
                // A single Cookie header with the captured value, which is an empty string when
                // the hop set no cookie.
                headers.put("Cookie", cookie);

                res = HttpUtils.getResponse(location, headers);
                // A failed hop sets the status to 0, so the check below cancels the task.
                if (res == null) {
                    AppUtils.logError("LoginActivity", "ERROR response null");
                    statusCode = 0;
                    break;
                }

                AppUtils.logDebug("LoginActivity", "redirect response code " + res.getStatusCode());
                AppUtils.logDebug("LoginActivity", "redirect response headers " + res.getHeaders());
                AppUtils.logDebug("LoginActivity", "redirect response url " + res.getUrl());

                // content is replaced on each hop, so the "taken" checks look only at the body of
                // the last response.
                String tmpContent  = res.getBody();
                if (tmpContent != null) {
                    content = new String(tmpContent);
                } else content = null;

                AppUtils.logDebug("LoginActivity", "redirect response content " + content);

                statusCode = res.getStatusCode();
            }

            if (statusCode != 200) {
                // Plain substring checks on the final body. Example: a body containing "username",
                // "email" and "taken" sets both flags, and onCancelled then shows both errors.
                if (content != null && content.contains("username")
                        && content.contains("taken")) {
                    usernameTaken = true;
                }
                if (content != null && content.contains("email")
                        && content.contains("taken")) {
                    emailTaken = true;
                }
                AppUtils.logError("LoginActivity", "Error in sign up");
                // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the
                // value returned below is ignored on this path.
                cancel(true);
            }

            // A 200 reply reached without any redirect leaves location empty, so the code is null
            // and handleResult treats it as failure.
            return extractCode(location);
        }

        /**
         * Runs on the UI thread. A non-null code is stored on the intent before onSignUpSuccess
         * sets the result and finishes; a null code goes to the same failure handling as
         * cancellation.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result != null) {
                AppUtils.logDebug("LoginActivity", "Sign up successful");
                if (LoginActivity.this.getIntent() != null) {
                    LoginActivity.this.getIntent().putExtra("code", result);
                }
                LoginActivity.this.onSignUpSuccess();
                try {
                    // The dialog is dismissed only while it is showing and the context is still
                    // held. IllegalArgumentException, which dismiss throws when the dialog's
                    // window is no longer attached, is logged instead of crashing.
                    if (dialog != null && dialog.isShowing() && contextRef.get() != null) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                    AppUtils.logException(e);
                }
            } else {
                onCancelled();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.logDebug("LoginActivity", "Error in sign up " + usernameTaken + " " + emailTaken);
            if (usernameTaken) {
                LoginActivity.this.newUsernameLayout.setError(getString(StringResources.username_already_taken));
            }
            if (emailTaken) {
                LoginActivity.this.newEmailLayout.setError(getString(StringResources.email_already_taken));
            }
            LoginActivity.this.onSignUpFailed();
            try {
                if (dialog != null && dialog.isShowing() && contextRef.get() != null) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                AppUtils.logException(e);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Bridges the raw AsyncTask signature to the typed performSignUp.
            return performSignUp((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

    /**
     * Runs the username/password login. It uses the same POST, redirect and code extraction as
     * SignUpTask, but posts to the sign-in URL and does not read the response bodies.
     */
    private class LoginTask extends AsyncTask {
        private final WeakReference contextRef;
        private final String username;
        private final String password;
        private final String clientId;
        private final String redirectUri;
        private final String responseType;
        private final ProgressDialog dialog;

        public LoginTask(Context context, String username, String password,
                         String clientId, String redirectUri, String responseType,
                         ProgressDialog dialog) {
            super();
            this.contextRef = new WeakReference(context);
            this.username = username;
            this.password = password;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.responseType = responseType;
            this.dialog = dialog;
        }

        /**
         * Background-thread login request: the credentials and OAuth fields are posted to the
         * community sign-in URL, and the code is taken from the Location that reaches
         * redirect_uri.
         */
        protected String performLogin(Void... params) {
            List<NameValue> postParams = new ArrayList<>();
            postParams.add(new NameValue("login_method", "zentevan"));
            postParams.add(new NameValue("username", username));
            postParams.add(new NameValue("password", password));

            postParams.add(new NameValue("client_id", clientId));
            postParams.add(new NameValue("redirect_uri", redirectUri));
            postParams.add(new NameValue("response_type", responseType));

            AppUtils.logDebug("LoginActivity", "LoginTask u " + username
                    + " c " + clientId
                    + " r " + redirectUri
                    + " t " + responseType);

            String server = ServerSelector.getCommunityServer((Context) contextRef.get());
            String url = CommunityFragment.nativeSignInUrl(server);
            HttpResponse res = HttpUtils.postForm(url, postParams);

            AppUtils.logDebug("LoginActivity", "login to " + url);

            String location = "";
            if (res != null) {
                AppUtils.logDebug("LoginActivity", "response code " + res.getStatusCode());
                AppUtils.logDebug("LoginActivity", "response headers " + res.getHeaders());
                AppUtils.logDebug("LoginActivity", "response url " + res.getUrl());
            }

            // A null response gives status 0, so the redirect loop is skipped and the task cancels
            // itself.
            int statusCode = res != null ? res.getStatusCode() : 0;

            // follow redirects, carrying the session cookie, until the redirect_uri is reached
            while (statusCode == 301 || statusCode == 302) {
                String cookie = "";
                // As in sign-up, the Location value carries over between hops and only the latest
                // Set-Cookie value is sent on the next request.
                for (NameValue h: (List<NameValue>) res.getHeaders()) {
                    if (h.getName().equalsIgnoreCase("Location")) {
                        location = h.getValue();
                    }
                    if(h.getName().equalsIgnoreCase("Set-Cookie")) {
                        cookie = h.getValue();
                    }
                }

                AppUtils.logDebug("LoginActivity", "Redirect location " + location + " cookie " + cookie);

                // The match is a prefix test on the raw Location string, so only a Location that
                // begins with exactly the redirect_uri from the intent stops the loop.
                if (location.startsWith(redirectUri)) {
                    statusCode = 200;
                    break;
                }

                LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
                headers.put("Cookie", cookie);

                res = HttpUtils.getResponse(location, headers);
                if (res == null) {
                    AppUtils.logError("LoginActivity", "ERROR response null");
                    statusCode = 0;
                    break;
                }

                AppUtils.logDebug("LoginActivity", "response code " + res.getStatusCode());
                AppUtils.logDebug("LoginActivity", "response headers " + res.getHeaders());
                AppUtils.logDebug("LoginActivity", "response url " + res.getUrl());
                statusCode = res.getStatusCode();
            }

            // Any final status other than 200, including 0 from a failed request, cancels the
            // task, and onCancelled handles the UI.
            if (statusCode != 200) {
                AppUtils.logError("LoginActivity", "Error in login");
                cancel(true);
            }

            // Returns the code, or null when no Location was seen; a null code also takes the
            // failure path in handleResult.
            return extractCode(location);
        }

        /**
         * Runs on the UI thread. It stores the code as the "code" extra, then calls
         * onLoginSuccess, which returns the intent and finishes, and then dismisses the dialog.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result == null) {
                onCancelled();
                return;
            }
            AppUtils.logDebug("LoginActivity", "Login successful");
            if (LoginActivity.this.getIntent() != null) {
                LoginActivity.this.getIntent().putExtra("code", result);
            }
            LoginActivity.this.onLoginSuccess();
            try {
                if (dialog != null && dialog.isShowing() && contextRef.get() != null) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                AppUtils.logException(e);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.logDebug("LoginActivity", "Error in login");
            LoginActivity.this.usernameLayout.setError(getString(StringResources.invalid_username_or_password));
            LoginActivity.this.passwordLayout.setError(getString(StringResources.invalid_username_or_password));
            LoginActivity.this.onLoginFailed();
            try {
                if (dialog != null && dialog.isShowing() && contextRef.get() != null) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                AppUtils.logException(e);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return performLogin((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }


    /**
     * Runs the Google login. It posts the Google profile instead of a password to the same sign-in
     * URL, and uses the redirect and code handling of LoginTask.
     */
    private class GoogleLoginTask extends AsyncTask {
        private WeakReference contextRef;
        private final String username;
        private final String email;
        private final String imageUrl;
        private final String uid;
        private final String clientId;
        private final String redirectUri;
        private final String responseType;
        private final ProgressDialog dialog;

        public GoogleLoginTask(Context context, String username, String email, String imageUrl, String uid,
                         String clientId, String redirectUri, String responseType,
                         ProgressDialog dialog) {
            super();
            this.contextRef = new WeakReference(context);
            this.username = username;
            this.email = email;
            this.imageUrl = imageUrl;
            this.uid = uid;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.responseType = responseType;
            this.dialog = dialog;
        }

        /**
         * Background-thread Google login. It sends the display name as "name", together with
         * email, image URL and uid, and uses the response type chosen by handleSignInResult.
         */
        protected String performLogin(Void... params) {
            List<NameValue> postParams = new ArrayList<>();
            postParams.add(new NameValue("login_method", "google"));
            postParams.add(new NameValue("name", username));
            postParams.add(new NameValue("email", email));
            postParams.add(new NameValue("image", imageUrl));
            postParams.add(new NameValue("uid", uid));


            postParams.add(new NameValue("client_id", clientId));
            postParams.add(new NameValue("redirect_uri", redirectUri));
            postParams.add(new NameValue("response_type", responseType));

            AppUtils.logDebug("LoginActivity", "GoogleLoginTask u " + username
                    + " e " + email
                    + " i " + imageUrl
                    + " uid" + uid
                    + " c " + clientId
                    + " r " + redirectUri
                    + " t " + responseType);

            String server = ServerSelector.getCommunityServer((Context) contextRef.get());
            String url = CommunityFragment.nativeSignInUrl(server);
            HttpResponse res = HttpUtils.postForm(url, postParams);

            AppUtils.logDebug("LoginActivity", "login to " + url);

            String location = "";
            if (res != null) {
                AppUtils.logDebug("LoginActivity", "response code " + res.getStatusCode());
                AppUtils.logDebug("LoginActivity", "response headers " + res.getHeaders());
                AppUtils.logDebug("LoginActivity", "response url " + res.getUrl());
            }

            // A null response gives status 0, which skips the loop and ends in cancellation.
            int statusCode = res != null ? res.getStatusCode() : 0;

            // follow redirects, carrying the session cookie, until the redirect_uri is reached
            while (statusCode == 301 || statusCode == 302) {
                String cookie = "";
                // The headers of each hop are scanned for Location and Set-Cookie; the cookie is
                // sent on the next request and location is parsed for the code at the end.
                for (NameValue h: (List<NameValue>) res.getHeaders()) {
                    if (h.getName().equalsIgnoreCase("Location")) {
                        location = h.getValue();
                    }
                    if(h.getName().equalsIgnoreCase("Set-Cookie")) {
                        cookie = h.getValue();
                    }
                }

                AppUtils.logDebug("LoginActivity", "Redirect location " + location + " cookie " + cookie);

                // Stops at the first Location that starts with redirect_uri and treats it as
                // success without requesting it.
                if (location.startsWith(redirectUri)) {
                    statusCode = 200;
                    break;
                }

                LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
                headers.put("Cookie", cookie);

                res = HttpUtils.getResponse(location, headers);
                if (res == null) {
                    AppUtils.logError("LoginActivity", "ERROR response null");
                    statusCode = 0;
                    break;
                }

                AppUtils.logDebug("LoginActivity", "response code " + res.getStatusCode());
                AppUtils.logDebug("LoginActivity", "response headers " + res.getHeaders());
                AppUtils.logDebug("LoginActivity", "response url " + res.getUrl());
                statusCode = res.getStatusCode();
            }

            // Every other outcome cancels the task, and the framework then calls onCancelled
            // instead of onPostExecute.
            if (statusCode != 200) {
                AppUtils.logError("LoginActivity", "Error in login");
                cancel(true);
            }

            return extractCode(location);
        }

        /**
         * On a non-null code, puts the code on the intent, reports success and dismisses the
         * dialog; a null code goes to onCancelled.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            if (result == null) {
                onCancelled();
                return;
            }
            AppUtils.logDebug("LoginActivity", "Login successful");
            if (LoginActivity.this.getIntent() != null) {
                LoginActivity.this.getIntent().putExtra("code", result);
            }
            LoginActivity.this.onLoginSuccess();
            try {
                if (dialog != null && dialog.isShowing() && contextRef.get() != null) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                AppUtils.logException(e);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            AppUtils.logDebug("LoginActivity", "Error in GOOGLE login");
            LoginActivity.this.onLoginFailed();
            try {
                if (dialog != null && dialog.isShowing() && contextRef.get() != null) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                AppUtils.logException(e);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Bridges the raw AsyncTask signature to the typed performLogin.
            return performLogin((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }
    }

}
