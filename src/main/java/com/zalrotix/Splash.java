/*
 * Sets Main as the next activity before the base onCreate runs, and turns the splash screen off.
 */
package com.zalrotix;

import android.os.Bundle;

import base.ResetHelper;

public class Splash extends ResetHelper {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        setNextActivity(Main.class);
        super.onCreate(savedInstanceState);
	}

    @Override
    public boolean isSplashEnabled() {
        return false;
    }

}
