// Stand-in for Google Play services sign-in (play-services-auth): plain types only, Google sign-in is not rebuilt; every sign-in result is unsuccessful.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The Google sign-in button as a plain button (its label is the layout's or "Sign in with Google"). */
public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;

    public SignInButton(Context context) { this(context, null); }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Sign in with Google");
    }

    public void setSize(int size) {}
}
