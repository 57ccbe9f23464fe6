// Stand-in for Google Play services sign-in (play-services-auth): plain types only, Google sign-in is not rebuilt; every sign-in result is unsuccessful.
package com.google.android.gms.common.api;

public class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_FAILED = 12500;
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() { return code == SUCCESS; }
    public int getStatusCode() { return code; }
    public String getStatusMessage() { return message; }

    @Override
    public String toString() { return "Status{code=" + code + ", message=" + message + "}"; }
}
