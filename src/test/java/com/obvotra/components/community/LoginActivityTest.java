/*
 * Runs a sign-up and then a sign-in through LoginActivity, opened as
 * CommunityFragment.requestAccessCode opens it, with a ProfileActivity as host. Each pass waits
 * for LoginActivity to finish with RESULT_OK and request code 102. It then hands the result to
 * verifyAuthentication and waits on its callback. Both passes must leave the app authenticated
 * with ProfileFragment.ownProfile set. The logout in between must clear authentication, so the
 * second pass starts signed out.
 */
package com.obvotra.components.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.resources.ViewIds;

/** Sign-up (with the policy box) and sign-in end with an access token and the own profile. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoginActivityTest extends CommunityTestBase {

    /** The sign-in screen as CommunityFragment.requestAccessCode opens it. */
    private LoginActivity open(Activity from) {
        CommunityFragment.requestAccessCode(from, 102, null);
        // Idling runs any work requestAccessCode posted to the main looper before the started
        // intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent login = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private Intent finishAndVerify(Activity host, LoginActivity login) throws Exception {
        waitFor(login::isFinishing);
        ShadowActivity shadow = shadowOf(login);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(102, result.getIntExtra("request_code", -1));
        boolean[] signedIn = {false};
        // The flag flips only in the success callback, so the wait below fails with a timeout if
        // verification never completes.
        CommunityFragment.verifyAuthentication(host, () -> signedIn[0] = true, null, result);
        waitFor(() -> signedIn[0]);
        return result;
    }

    @Test
    public void signUpThenSignInGiveATokenAndTheProfile() throws Exception {
        // Built but not set up: the host only has to be an Activity that can start LoginActivity
        // and run verification.
        Activity host = Robolectric.buildActivity(ProfileActivity.class).get();

        LoginActivity login = open(host);
        ((TextView) login.findViewById(ViewIds.input_new_username)).setText("zoe");
        ((TextView) login.findViewById(ViewIds.input_new_email)).setText("zoe@example.org");
        ((TextView) login.findViewById(ViewIds.input_new_password)).setText("zoepassword");
        ((TextView) login.findViewById(ViewIds.input_confirm_password)).setText("zoepassword");
        login.findViewById(ViewIds.btn_signup).performClick();
        // Sign-up must not finish LoginActivity until the user-policy box is ticked.
        assertFalse("the policy box is not ticked yet", login.isFinishing());
        ((CheckBox) login.findViewById(ViewIds.accept_user_policy_checkbox)).setChecked(true);
        login.findViewById(ViewIds.btn_signup).performClick();
        finishAndVerify(host, login);
        assertTrue(CommunityFragment.isAuthenticated(context));
        assertEquals("zoe", ProfileFragment.ownProfile.username);

        CommunityFragment.startLogout(host);
        assertFalse(CommunityFragment.isAuthenticated(context));

        login = open(host);
        ((TextView) login.findViewById(ViewIds.input_username)).setText("zoe");
        ((TextView) login.findViewById(ViewIds.input_password)).setText("zoepassword");
        login.findViewById(ViewIds.btn_login).performClick();
        finishAndVerify(host, login);
        // The stored token is sent as a Bearer Authorization header.
        assertTrue(CommunityFragment.getAuthHeadersContext(context, null, false).get("Authorization").startsWith("Bearer "));
        assertEquals("zoe", ProfileFragment.ownProfile.username);
    }
}
