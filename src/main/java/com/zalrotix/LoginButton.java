package com.zalrotix;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;

/**
 * The Facebook sign-in button: a tap without a session reports a failed sign-in.
 */
public class LoginButton extends Button {
	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Activity activity, final Facebook facebook) {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!facebook.isSessionValid())
					SessionEvents.onLoginError("Facebook sign-in is not available");
			}
		});
	}
}
