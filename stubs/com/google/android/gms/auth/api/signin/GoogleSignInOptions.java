// Stand-in for Google Play services sign-in (play-services-auth): plain types only, Google sign-in is not rebuilt; every sign-in result is unsuccessful.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Only the email flag and server client id are kept; the real default options also ask for the
     * user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
    final boolean email;
    final String serverClientId;

    GoogleSignInOptions(boolean email, String serverClientId) {
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            email = base.email;
            serverClientId = base.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, serverClientId);
        }
    }
}
