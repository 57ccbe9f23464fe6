/*
 * Holds two static listener lists that are only ever added to, so a listener added twice is told
 * twice. onLoginError calls onAuthFail on each auth listener in the order they were added. Nothing
 * in this class calls the logout listeners.
 */
package com.zalrotix;

import java.util.LinkedList;

/**
 * Facebook sign-in and sign-out events, passed to the registered listeners.
 */
public class SessionEvents {
	private static final LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners)
			listener.onAuthFail(error);
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
