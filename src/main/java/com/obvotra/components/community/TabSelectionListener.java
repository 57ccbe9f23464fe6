/*
 * Handles tab selection on the community screen by dismissing any snackbar, checking
 * authentication and connectivity, then either loading the chosen tab through
 * CommunityFragment.loadTab, falling back to the explore tab, or starting sign-in. Sign-in runs on
 * a worker thread through ensureAuthenticatedDefault with request code 102, and the wanted
 * position is kept in pendingTab for CommunityFragment.
 */
package com.obvotra.components.community;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import app.net.InternetUtils;
import app.util.AppUtils;

/**
 * Tab 0 opens for anyone. Other tabs need an authenticated user and a connection, or the first tab
 * is loaded instead; a tab that asks for sign-in opens once the sign-in comes back.
 */
class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    final CommunityFragment fragment;

    TabSelectionListener(CommunityFragment fragment) {
        this.fragment = fragment;
    }

    public void onTabSelected(final TabLayout.Tab tab) {

        if (fragment.getActivity() != null) {

            if (fragment.snackbar != null) {
                // The flag is reset before dismiss, so code reading it during this dismissal sees
                // false.
                fragment.snackbarDismissRequested = false;
                fragment.snackbar.dismiss();
            }

            final int tabposition = tab.getPosition();
            boolean auth = CommunityFragment.isAuthenticated(fragment.getActivity());
            boolean internet = InternetUtils.isInternetAvailable(fragment.getActivity());

            // Posted for any tab, including tab 0, whenever the connection is missing.
            if (!internet) {
                fragment.getActivity().runOnUiThread(fragment.loginPromptTask);
            }

            // Tabs other than the first need an authenticated, online user
            if (tabposition != 0 && auth && !internet) {
                selectFirstTab();
            } else if (tabposition != 0 && !auth) {
                if (!auth) fragment.pendingTab = tabposition;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        requestAuthentication();
                    }
                }).start();
            } else {
                AppUtils.logDebug("UsersCreationsFragment", "tabposition: " + tabposition);
                AppUtils.logDebug("UsersCreationsFragment", "auth: " + auth);
                fragment.loadTab(tabposition);
            }
        } else {
            AppUtils.logError("UsersCreationsFragment", "TabLayout without activity");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Falls back to the explore tab on the UI thread when ensureAuthenticatedDefault returns
     * false; does nothing if the fragment lost its activity.
     */
    private void requestAuthentication() {

        final Activity activity = fragment.getActivity();
        if (activity == null) return;
        if (!CommunityFragment.ensureAuthenticatedDefault(activity, 102, null)) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    selectFirstTab();
                }
            });
        }
    }

    private void selectFirstTab() {
        fragment.loadTab(CommunityFragment.TAB_EXPLORE);
    }

}
