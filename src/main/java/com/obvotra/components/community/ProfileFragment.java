/*
 * Shows a community profile, either the signed-in user's own (profileId -1) or another user's, as
 * a header with avatar, counts, bio and an edit or follow button, above a list of that user's
 * creations served by CreationListAdapter. Profile data comes from the static ownProfile, from
 * CommunityFragment.userCache, or from an HTTP fetch on a worker thread, and always reaches the
 * views through updateProfile on the UI thread. The creation list is rebuilt by cleanAdapter and
 * reloaded from onRefresh, the retry button and onResume. Worker threads write profileUser,
 * profileId and the shared static ownProfile. onCreate must settle profileId before onCreateView,
 * because the avatar, the menu and the adapter URL all branch on it.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import app.base.DrawerActivity;
import app.dialog.CustomDialog;
import app.base2.BaseProgressFragment;
import app.effects.Analytics;
import app.image.GlideHelper;
import app.image.ImageUtils;
import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.InternetUtils;
import app.net.NameValue;
import app.net.ServerSelector;
import app.dialog.PickPhotoDialog;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.ui2.BaseCropView;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fragment with the users's profile, with list of creations
 */
public class ProfileFragment extends BaseProgressFragment implements ApiCreationClasses.NotifyAuthentication, ApiCreationClasses.NotifyAdapter,
        SwipeRefreshLayout.OnRefreshListener, ApiCreationClasses.NotifyFragment {

    /** Own profile cache */
    public static ApiCreationClasses.User ownProfile;

    /** Current profile */
    protected ApiCreationClasses.User profileUser = ownProfile;

    /** Adapter with list of creations */
    private CreationListAdapter creationsAdapter;

    /** List of creations */
    private ListView creationsList;

    /** Container view */
    private View profileView;

    /** Swipe to refresh layout */
    private SwipeRefreshLayout swipeRefresh;

    /** Progress dialog */
    private ProgressDialog progressDialog;

    /** Avatar photo picker dialog */
    private PickPhotoDialog photoDialog;

    /**
     * Header avatar. Only on the own profile does a click open the photo picker. updateProfile
     * loads the current image into it.
     */
    private CircleImageView avatarView;

    /**
     * refreshButton and emptyMessageView belong to the list header row inflated in onCreateView,
     * not to profileView. headerView is the profile header. All three stay null until
     * onCreateView, so each setter checks for null first.
     */
    private View refreshButton, emptyMessageView, headerView;

    /** User id to load, -1 for own profile */
    public int profileId = -1;

    /**
     * Index of the first visible list row. It is saved in onPause and onConfigurationChanged and
     * restored with setSelection when the view is built, or 250 ms after a configuration change.
     * It starts at 0.
     */
    private int scrollPosition = 0;

    /**
     * Handed to every adapter that cleanAdapter builds, and used by onPause to flush the pending
     * like task. onDestroy sets it to null.
     */
    private Handler handler = new Handler();

    /**
     * Progress view passed to the adapter. onActivityResult treats it being still visible as a
     * load that has not finished, and refreshes.
     */
    private View progressView;

    /**
     * Holds the no-internet dialog created by dialogLoader so that onPause can dismiss it.
     */
    private CustomDialog loadingDialog;

    /**
     * The adapter calls this when a load yields nothing. It stops the swipe spinner and shows the
     * empty message only if the adapter is null or still reports no items.
     */
    private Runnable emptyAdapterCallback = new Runnable() {

        @Override
        public void run() {
            AppUtils.logDebug(TAG, "emptyAdapter");

            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

            updateEmptyState();
        }
    };

    /**
     * The adapter calls this on a load error. It stops the spinner, destroys the adapter's
     * contents and notifies the list so no stale rows stay on screen, then shows the retry button,
     * whose click runs refreshRunnable.
     */
    private Runnable errorAdapterCallback = new Runnable() {

        @Override
        public void run() {
            AppUtils.logDebug(TAG, "errorAdapter");

            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

            if (creationsAdapter != null) {
                creationsAdapter.destroy();

                creationsAdapter.notifyDataSetChanged();
            }

            setRefreshButtonVisible(true);
        }
    };

    /**
     * Posted to the UI thread by refreshRunnable when no connection is available. The result is
     * stored so that onPause can dismiss the dialog.
     */
    Runnable dialogLoader = new Runnable() {
        @Override
        public void run() {
            loadingDialog = InternetUtils.showNoInternetDialog(getActivity());
        }
    };

    /**
     * Runs on the worker thread started by the retry button. The server check is done on that
     * thread, the adapter rebuild is posted to the UI thread because it touches views, and the
     * connectivity check then runs on the worker.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // getActivity() is called again after the null check, so a detach in between would
            // throw. That exception is logged here and does not end the app.
            try {
                if (getActivity() != null) {
                    ServerSelector.ensureAssetsServer(getActivity());

                    // This posted runnable may run before or after the connectivity check below;
                    // the two are not ordered.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideRefreshProgress();
                            cleanAdapter(true);
                            if (creationsAdapter != null) {
                                creationsAdapter.reload();
                                setEmptyMessageVisible(false);
                            }
                        }
                    });

                    if (!InternetUtils.isInternetAvailable(getActivity())) {
                        getActivity().runOnUiThread(dialogLoader);
                    }

                }
            } catch (NullPointerException e) {
                AppUtils.logException(e);
            }
        }
    };

    /**
     * The framework re-creates fragments through this no-argument constructor. The user id and
     * title arrive as arguments and are read in onCreate.
     */
    public ProfileFragment() {}

    private static final String TAG = "TabProfile";

    /**
     * Checks if the profile is the user's or another and updates views
     */
    private void checkProfile() {

        // Picks one of three sources. If profileUser already matches profileId, for example both
        // 42, it only redraws. If profileId is -1, it uses ownProfile when set, or else a forced
        // loadProfile. Any other id goes through requestProfile with an hour TTL.
        AppUtils.logDebug(TAG, "checkProfile");
        AppUtils.logDebug(TAG, "checkProfile: id: " + profileId + ", user_profile: " + profileUser);
        AppUtils.logDebug(TAG, "checkProfile: profile: " + ownProfile);
        if (profileUser != null) {
            AppUtils.logDebug(TAG, "checkProfile: user_id: " + profileUser.id);
        }

        // profileUser starts as ownProfile when the fragment is constructed, so a matching id
        // means the data is already present.
        if (profileUser != null && profileUser.id == profileId) {
            updateProfile();
        } else if (profileId == -1) {
            if (ownProfile != null) {
                profileUser = ownProfile;
                updateProfile();
            } else {
                // force makes loadProfile skip its "already loaded" shortcut. The callback copies
                // the freshly set ownProfile into this fragment before redrawing.
                loadProfile(getActivity(), true, new Runnable() {
                    @Override
                    public void run() {
                        profileUser = ownProfile;
                        updateProfile();
                    }
                }, null, CommunityFragment.NO_CACHE);
            }
        } else {
            requestProfile(false, CommunityFragment.HOUR_MILLIS);
        }
    }

    /**
     * recreates the adapter and clears the previous one
     */
    private void cleanAdapter(boolean useCache) {
        // Always replaces the adapter. With profileId -1 it uses the own-creations URL and
        // mode_my_profile, and any other id uses userCreationsUrl for that id with mode_profile.
        // onCreateView passes useCache false, and the refresh paths pass true.
        AppUtils.logDebug(TAG, "cleanAdapter");
        if (creationsAdapter != null) creationsAdapter.destroy();

        // Without an activity the old adapter is destroyed but the field keeps pointing at it.
        if (getActivity() != null) {
            if (profileId == -1) {
                creationsAdapter = new CreationListAdapter(getActivity(), this,
                        CommunityFragment.creationsBaseUrl(CommunityFragment.getBaseUrl(getContext())),
                        emptyAdapterCallback,
                        errorAdapterCallback, CreationListAdapter.ListMode.mode_my_profile, progressView, handler, useCache);
            } else {
                creationsAdapter = new CreationListAdapter(getActivity(), this,
                        CommunityFragment.userCreationsUrl(CommunityFragment.getBaseUrl(getContext()), profileId),
                        emptyAdapterCallback,
                        errorAdapterCallback, CreationListAdapter.ListMode.mode_profile, progressView, handler, useCache);
            }

            // The header row added in onCreateView stays on the list when the adapter is swapped.
            if (creationsList != null) {
                creationsList.setAdapter(creationsAdapter);

                creationsList.invalidate();
            }
        }
    }

    /**
     * Instantiates the requested profile or calls http and creates it
     * @param activity current activity
     * @param run runnable to run when the profile is retrieved
     */
    public static void loadProfile (final Activity activity,
                                   final boolean force,
                                   final Runnable run,
                                   final Runnable onError,
                                   final Long ttl) {
        // Static so that other screens can fill ownProfile. If ownProfile is set and force is
        // false, it only posts run. Otherwise, if userCache holds key -1 and ttl is non-zero, it
        // takes that entry with no network call. Failing both, it fetches on a new thread. onError
        // is used only on the fetch path. When ownProfile is present and run is given, activity
        // must be non-null.
        AppUtils.logDebug("getInstanceProfile", "profile: " + ownProfile);
        // Wrapped in a Runnable so the worker thread can post the toast to the UI thread.
        final Runnable errorToast = new Runnable() {
            @Override
            public void run() {
                showProfileError(activity);
            }
        };
        AppUtils.logDebug("getInstanceProfile", "a: " + activity);
        AppUtils.logDebug("getInstanceProfile", "force: " + force + ", ttl != 0L: " + (ttl != 0L) + ", run: " + run);
        AppUtils.logDebug("getInstanceProfile", "profile: " + ownProfile);
        if (ownProfile == null || force) {
            // Key -1 holds the own profile alongside its real id, as fetchProfileAsync writes it.
            // A ttl of 0 skips this cache read.
            if (CommunityFragment.userCache != null && CommunityFragment.userCache.containsKey(-1) && ttl != 0L) {
                ownProfile = (ApiCreationClasses.User) CommunityFragment.userCache.get(-1);
                if ((run != null) && (activity != null)) {
                    activity.runOnUiThread(run);
                }
            } else {
                // The fetch blocks on the network, so it runs on its own thread, and callbacks
                // come back through runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchProfileAsync(activity, ttl, run, onError, errorToast);
                    }
                });

                thread.start();
            }
        } else if (run != null) {
            activity.runOnUiThread(run);
        }
    }

    /**
     * Blocking fetch, called here only from worker threads. Id -1 requests profileUrl with 108 and
     * true. Any other id requests userProfileUrl for that id with -100 and false. It returns null
     * when the activity or the response is null, and otherwise whatever parseProfileResponse
     * returns.
     */
    private static ApiCreationClasses.User fetchProfile(Activity activity, int id, Long ttl) {
        String response = null;
        if (activity != null) {
            AppUtils.logDebug("UsersCreationsFragment", "TAB PROFILE FRAGMENT ttl:" + ttl);
            if (id == -1) {
                response = CommunityFragment.fetchXmlWithAccessToken(activity, CommunityFragment.profileUrl(CommunityFragment.getBaseUrl(activity)), null, null,
                        108, ttl, true);
            } else {
                response = CommunityFragment.fetchXmlWithAccessToken(activity, CommunityFragment.userProfileUrl(CommunityFragment.getBaseUrl(activity), id), null, null,
                        -100, ttl,false);
            }

            AppUtils.logDebug(TAG, "response profile: " + response);

            if (response != null) return CommunityFragment.parseProfileResponse(response);
        }
        return null;
    }

    /**
     * Clears the retry button and the empty message before a reload, so neither shows while new
     * rows arrive.
     */
    private void hideRefreshProgress() {
        if (refreshButton != null) refreshButton.setVisibility(View.GONE);
        setEmptyMessageVisible(false);
    }

    /**
     * Shows a toast only when AppConfig.showErrors is set. Toasts need the UI thread, which is why
     * callers post this.
     */
    private static void showProfileError(Activity activity) {
        AppUtils.logDebug("getInstanceProfile", "error_support_profile");
        if ((activity != null) && (AppConfig.showErrors)) {
            Toast toast = Toast.makeText(activity, StringResources.error_profile, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Asynchronously fetches profile from server and runs runnable
     * @param activity activity
     * @param ttl cache duration
     * @param run callback to run on success
     * @param onError callback to run on error
     * @param onErrorToast callback that shows the error toast
     */
    private static void fetchProfileAsync(Activity activity, Long ttl, Runnable run, Runnable onError, Runnable onErrorToast) {
        // Runs on a worker thread and writes the static ownProfile directly, so a failed fetch
        // leaves ownProfile null even if it held a profile before.
        ownProfile = fetchProfile(activity, -1, ttl);
        AppUtils.logDebug("getInstanceProfile", "a: " + activity + ", profile: " + ownProfile + ", run: " + run);
        if (activity != null) {
            if (ownProfile != null) {
                if (CommunityFragment.userCache != null) {
                    // Stored under both the real id and -1, so lookups by id in requestProfile and
                    // by -1 in loadProfile both find it.
                    CommunityFragment.userCache.put(ownProfile.id, ownProfile);
                    CommunityFragment.userCache.put(-1, ownProfile);
                }
                if (run != null) {
                    activity.runOnUiThread(run);
                }
            } else {
                // onError and the toast are independent: with showErrors set and onError given,
                // both are posted. With a null activity, no callback runs at all.
                if (onError != null) {
                    AppUtils.logDebug(TAG, "Refresh token run error profile null");
                    activity.runOnUiThread(onError);
                }
                if (AppConfig.showErrors) {
                    activity.runOnUiThread(onErrorToast);
                }
            }
        }
    }

    /**
     * Reports the currently visible user
     */
    private void reportUser() {
        // Runs on the thread started by confirmReport, because postSimple blocks. It posts to the
        // assets server's /api/v1/users/{profileId}/flag. Only status 200 counts as success, which
        // logs an analytics event and posts a toast. Any other status is only logged.
        if (getActivity() != null) {
            Context context = getActivity().getApplicationContext();
            HttpResponse response = HttpUtils.postSimple(ServerSelector.getAssetsServer(context)+"/api/v1/users/"+profileId+"/flag");
            if (response.getStatusCode() == 200) {
                AppUtils.logDebug(TAG, "Success in report: user " + profileId + " code " + response.getStatusCode());
                Analytics.logEvent(context, "community", "report_inappropriate", Integer.toString(profileId));
                getActivity().runOnUiThread(() -> showReportSuccess(context));
            } else {
                AppUtils.logError(TAG, "Error in report: user " + profileId + " code " + response.getStatusCode());
            }
        }
    }

    /**
     * Sets up an HTTP request for the profile data
     */
    private void requestProfile(final boolean force, final Long ttl) {
        // Loads profileId's data on a worker thread. The cache is read only when force is false
        // and ttl is not NO_CACHE. A miss, or a null cached entry, falls back to fetchProfile with
        // the same ttl.
        AppUtils.logDebug("requestProfile", "user_profile: " + profileUser + ", id: " + profileId);
        Thread thread = new Thread(new Runnable() {
            public void run() {
                boolean profile_ok = false;
                ApiCreationClasses.User user = null;
                // Objects.equals compares the boxed Long values, where == would compare
                // references. A cached entry is read when force is not set and ttl differs from
                // NO_CACHE, and only if the cache holds profileId.
                if ((!force && !Objects.equals(ttl, CommunityFragment.NO_CACHE)) &&
                        CommunityFragment.userCache != null && CommunityFragment.userCache.containsKey(profileId)) {
                    AppUtils.logDebug(TAG, "request_profile: all_users");
                    user = (ApiCreationClasses.User) CommunityFragment.userCache.get(profileId);
                    profile_ok = true;
                }

                // A cached key that maps to null also triggers a network fetch.
                if (!profile_ok || user == null) {
                    user = fetchProfile(getActivity(), profileId, ttl);
                    AppUtils.logDebug(TAG, "request_profile: getProfile");
                }

                AppUtils.logDebug(TAG, "request_profile: user_profile: "+user);

                if (user != null) {
                    profileUser = user;
                    AppUtils.logDebug(TAG, "request_profile: user_id: "+profileUser.id);
                    AppUtils.logDebug(TAG, "request_profile: user_profile.following: "+profileUser.following);
                    // The cache key is the id that was requested, or -1, written before the own-id
                    // check below can change profileId.
                    if (CommunityFragment.userCache != null) CommunityFragment.userCache.put(profileId, profileUser);
                    if (profileId == -1) ownProfile = profileUser;
                    // If the fetched user turns out to be the signed-in one, for example id 42
                    // with ownProfile.id 42, profileId becomes -1 from here on, so updateProfile
                    // can show the edit button and the report menu hides.
                    if ((ownProfile != null) && (profileId == ownProfile.id)) {
                        profileId = -1;
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread (new Runnable(){
                            public void run(){
                                AppUtils.logDebug(TAG, "request_profile: updateProfile");
                                updateProfile();
                            }
                        } );
                    }
                } else if ((getActivity() != null) && (profileId != -1)) {
                    AppUtils.logDebug(TAG, "user_profile: " + profileUser + ", id: " + profileId + ", force: " + force + ", ttl: " + ttl);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // getActivity() is read again inside the posted runnable, at the
                            // moment it runs.
                            getActivity().onBackPressed();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Shows an edit profile button
     */
    private void showEditButton() {
        // Uses the same edit_profile button that updateProfile turns into follow or unfollow for
        // other users. A click opens EditProfileActivity with request code 112, which
        // onActivityResult handles. The analytics id is ownProfile's id when loaded, else
        // profileId, which is -1 on this path.
        Button editProfileButton = profileView.findViewById(ViewIds.edit_profile);
        editProfileButton.setText(StringResources.edit_profile);

        editProfileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent(getContext(), "user", "edit_profile",
                        Integer.toString((ownProfile != null) ? ownProfile.id : profileId));
                Intent intent = new Intent(getContext(), EditProfileActivity.class);
                startActivityForResult(intent, 112);
            }

        });
    }

    /**
     * Sets the emptyMessageView's visibility
     * @param visible new visibility
     */
    private void setEmptyMessageVisible(boolean visible) {
        // GONE, unlike INVISIBLE, removes the view from layout, so the header row collapses.
        if (emptyMessageView != null) {
            emptyMessageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the refreshButton's visibility
     * @param visible new visibility
     */
    private void setRefreshButtonVisible(boolean visible) {
        if (refreshButton != null) {
            refreshButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Updates the empty state duty to the changes in the creations list
     */
    private void updateEmptyState() {
        // A null adapter counts as empty, so the message shows before any adapter exists.
        if (creationsAdapter == null || creationsAdapter.isEmpty()) {
            setEmptyMessageVisible(true);
        } else {
            setEmptyMessageVisible(false);
        }
    }

    /**
     * Updates the loaded profile data to UI
     */
    private void updateProfile() {
        // Does nothing until both the profile data and the view exist. Every caller reaches it on
        // the UI thread, either directly or through runOnUiThread.
        AppUtils.logDebug(TAG, "updateProfile");
        if (profileUser != null && profileView != null) {
            // update navigation drawer header avatar
            Activity activity = getActivity();
            // The drawer header shows the avatar too, so it is refreshed alongside.
            if (activity != null && activity instanceof DrawerActivity) {
                ((DrawerActivity)activity).refreshDrawerHeader();
            }

            // Update the other views
            CommunityFragment.loadProfileAvatar(getActivity(), profileUser.image, profileUser.updatedAt, avatarView, true);

            ((TextView) profileView.findViewById(ViewIds.followers_number)).setText(Integer.toString(profileUser.followerCount));
            ((TextView) profileView.findViewById(ViewIds.following_number)).setText(Integer.toString(profileUser.followingCount));
            ((TextView) profileView.findViewById(ViewIds.post_number)).setText(Integer.toString(profileUser.creationCount));
            ((TextView) profileView.findViewById(ViewIds.username)).setText(profileUser.username);

            // A null or empty bio leaves the bio view with the visibility the layout gives it.
            if (profileUser.bio != null && !profileUser.bio.equals("")) {
                ((TextView) profileView.findViewById(ViewIds.bio)).setText(profileUser.bio);
                profileView.findViewById(ViewIds.bio).setVisibility(View.VISIBLE);
            }

            AppUtils.logDebug(TAG, "updateProfile id: " + profileId);
            // Check if the profile to load is yours and update the buttons accordingly
            if (CommunityFragment.isAuthenticated(getContext()) && profileId == -1) {
                // Fits an own profile shown while authenticated; other cases fall through to
                // follow or unfollow.
                showEditButton();
            } else {
                // For other users, or an own profile seen while signed out, the edit_profile
                // button becomes follow or unfollow.
                final Button followUnfollowButton = profileView.findViewById(ViewIds.edit_profile);

                // Used as both the success and the error callback. force true plus NO_CACHE always
                // refetches, so the following flag and the counts match the server after either
                // outcome.
                final Runnable reload = new Runnable() {
                    public void run() {
                        requestProfile(true, CommunityFragment.NO_CACHE);
                    }
                };

                // A signed-out user always sees Follow, whatever the following flag holds.
                if (CommunityFragment.isAuthenticated(getContext()) && profileUser.following) {
                    followUnfollowButton.setText(StringResources.unfollow);

                    followUnfollowButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommunityFragment.showUnfollowDialog(getActivity(), profileId, reload, reload);
                        }
                    });
                } else {
                    followUnfollowButton.setText(StringResources.follow);

                    followUnfollowButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommunityFragment.followUser(getActivity(), profileId, reload, reload);
                        }
                    });
                }
            }
        }
    }

    /**
     * Called from onCreateView before the header row is added. Here it only writes an error log
     * entry.
     */
    public void setupListView(ListView lv) {
        AppUtils.logError(TAG, "generateSharedStyleView: WRONG!!!");
    }

    //region Implemented stuff

    @Override
    public void onRefresh() {
        // Reached from the swipe gesture, notifyFragment, onActivityResult, onResume and
        // notifyAuthentication. It stops the spinner at once, then requestProfile with NO_CACHE
        // takes the fetch path. 150 ms later, on this thread's looper, the adapter is rebuilt with
        // useCache true and reloaded.
        AppUtils.logDebug(TAG, "onRefresh");
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);

        requestProfile(false, CommunityFragment.NO_CACHE);

        // rebuild the creations list
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRefreshProgress();
                cleanAdapter(true);
                if (creationsAdapter != null) creationsAdapter.reload();
            }
        }, 150);
    }

    @Override
    public void notifyAdapter() {
        if (creationsAdapter != null) {
            creationsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyFragment(boolean refresh) {
        // Refreshes the profile with an hour TTL, so a cached copy may be used. It then either
        // rebuilds the list or only redraws it.
        requestProfile(false, CommunityFragment.HOUR_MILLIS);

        if (refresh) onRefresh();
        else notifyAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK it dismisses the photo dialog and then branches on requestCode. 108
        // refreshes. 112 is the EditProfileActivity result. 109 refreshes fully when the "dirty"
        // extra is true. 114 is the followers or following screen. Any other code, such as a
        // camera or crop result, goes to the photo dialog, which is dismissed but still
        // referenced. The progress check after the switch runs for any result code.
        AppUtils.logDebug(TAG, "before onActivityResult requestCode: "+requestCode + ", resultCode: "+resultCode + ", data: "+data);
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logDebug(TAG, "onActivityResult requestCode: "+requestCode + ", resultCode: "+resultCode + ", data: "+data);
        if (resultCode == Activity.RESULT_OK) {
            if ((photoDialog != null)) {
                photoDialog.dismiss();
            }
            switch (requestCode) {
                case 108:
                    onRefresh();
                    break;
                case 112: {
                    Bundle extras = data.getExtras();
                    if (extras != null && extras.getBoolean("logout")) {
                        AppUtils.logDebug(TAG, "LOGOUT");

                        // A "logout" extra set to true from the edit screen starts logout and
                        // skips redrawing the profile.
                        CommunityFragment.startLogout(getActivity());
                    } else {
                        // Shows ownProfile as it stands, with no fetch.
                        profileUser = ownProfile;

                        updateProfile();

                        notifyAdapter();
                    }
                    break;
                }
                case 109:
                    if (data != null && data.getBooleanExtra("dirty", false)) {
                        onRefresh();
                    } else {
                        requestProfile(false, CommunityFragment.HOUR_MILLIS);
                        notifyAdapter();
                    }
                    break;
                case 114:
                    // force true skips the cache read, so following counts changed on the other
                    // screen are fetched with an hour TTL.
                    requestProfile(true, CommunityFragment.HOUR_MILLIS);
                    notifyAdapter();
                    break;
                default:
                    if (photoDialog != null) photoDialog.handleActivityResult(requestCode, resultCode, data);
            }
        }

        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            onRefresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The position is read before super and restored 250 ms later, once the list has laid out
        // for the new configuration.
        if (creationsList != null) {
            scrollPosition = creationsList.getFirstVisiblePosition();
            AppUtils.logDebug(TAG, "firstVisiblePosition before onConf: " + scrollPosition);
        }

        super.onConfigurationChanged(newConfig);

        if (creationsList != null) {
            creationsList.clearFocus();

            // The delayed runnable posts to the UI thread again and only when an activity is
            // attached.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                creationsList.setSelection(scrollPosition);
                                creationsList.invalidate();
                                AppUtils.logDebug(TAG, "firstVisiblePosition after onConf: " + scrollPosition);
                            }
                        });
                    }
                }
            }, 250);
        }

        if (headerView != null) {
            // The header ends visible in every case; only the tablet or non-landscape branch also
            // invalidates it.
            if (app.effects.AppUtils.isTablet(getActivity())
                    || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                headerView.setVisibility(View.VISIBLE);
                headerView.invalidate();
            } else {
                headerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads "id" (default -1) and an optional "name". A name sets the title and turns on the
        // up arrow, which requires the host to be an AppCompatActivity.
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            profileId = bundle.getInt("id", -1);

            String name = bundle.getString("name");

            if (name != null && getActivity() != null) {
                getActivity().setTitle(name);
                ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();

                if (bar != null) {
                    bar.setDisplayHomeAsUpEnabled(true);
                }
            }
        } else {
            profileId = -1;
        }

        // If the requested id is the cached own id while authenticated, for example 42 and 42, it
        // becomes -1 and the options menu stays off. Any other case turns the report menu on.
        if (CommunityFragment.isAuthenticated(getContext()) && ownProfile != null && ownProfile.id == profileId) {
            profileId = -1;
        } else {
            setHasOptionsMenu(true);
        }
        AppUtils.logDebug(TAG, "args id: " + profileId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflated only when absent, since inflating into a menu that already holds the item would
        // add a duplicate.
        if (menu.findItem(ViewIds.menu_report) == null) {
            inflater.inflate(MenuIds.report, menu);
        }

        MenuItem item = menu.findItem(ViewIds.menu_report);

        // Hide the report menu if you are the logged in user
        if (profileId == -1) {
            item.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug(TAG, "onCreateView");

        // Order matters: header, click handlers, swipe, avatar, edit button, list with header and
        // adapter, and checkProfile last, so updateProfile finds every view it writes.
        profileView = inflater.inflate(LayoutIds.tab_profile, container, false);

        if (profileView != null) {

            headerView = profileView.findViewById(ViewIds.tabprofile_header);

            // Both branches make the header visible.
            if (app.effects.AppUtils.isTablet(getActivity())
                    || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.VISIBLE);
            }

            // Before the profile loads, a click triggers a fetch and does not open the list.
            // followers_layout opens mode 2, and following_layout below opens mode 1, both with
            // request code 114.
            profileView.findViewById(ViewIds.followers_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profileUser != null) {
                        Analytics.logEvent(getContext(), "user", "go_users_followers", "");
                        Intent followers = new Intent(getActivity(), FollowedFollowingActivity.class);
                        followers.putExtra("profile_id", profileUser.id);
                        followers.putExtra("profile_server", profileUser.server);
                        followers.putExtra("activity_mode", 2);
                        startActivityForResult(followers, 114);
                    } else {
                        requestProfile(false, CommunityFragment.HOUR_MILLIS);
                    }
                }
            });

            profileView.findViewById(ViewIds.following_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profileUser != null) {
                        Analytics.logEvent(getContext(), "community", "go_users_following", "");
                        Intent following = new Intent(getActivity(), FollowedFollowingActivity.class);
                        following.putExtra("profile_id", profileUser.id);
                        following.putExtra("profile_server", profileUser.server);
                        following.putExtra("activity_mode", 1);
                        startActivityForResult(following, 114);
                    } else {
                        requestProfile(false, CommunityFragment.HOUR_MILLIS);
                    }
                }
            });

            swipeRefresh = profileView.findViewById(ViewIds.swipe_container);
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setColorSchemeResources(ColorRes.refresh_color,
                    ColorRes.refresh_color_2, ColorRes.refresh_color_3, ColorRes.refresh_color_4);

            avatarView = profileView.findViewById(ViewIds.profile_avatar);
            // Only the own profile avatar opens the picker, built as an anonymous BaseCropView.
            if (profileId == -1) {
                avatarView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        photoDialog = new BaseCropView(getActivity(), StyleIds.PickPhotoDialogStyle) {
                            @Override
                            public void applyPhotoPath(String chosenPhoto) {
                                AppUtils.logDebug(TAG, "setNewImageInfo chosenPhoto: " + chosenPhoto);

                                AppUtils.logDebug(TAG, "setNewImageInfo chosenPhoto: " + (new File(chosenPhoto)).exists());
                                AppUtils.logDebug(TAG, "setNewImageInfo chosenPhoto: " + (new File(chosenPhoto)).length());

                                if (ownProfile != null) {

                                    progressDialog = new ProgressDialog(getContext(), StyleIds.Theme_ProgressDialogStyle);
                                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    progressDialog.setMessage(getString(StringResources.loading));
                                    progressDialog.show();

                                    // Splits at the last slash: "/a/b/pic.jpg" gives path "/a/b/"
                                    // and filename "pic.jpg". With no slash, lastIndexOf returns
                                    // -1, so path is "" and filename is the whole string.
                                    String path = chosenPhoto.substring(0, chosenPhoto.lastIndexOf("/")+1);
                                    String filename = chosenPhoto.substring(chosenPhoto.lastIndexOf("/")+1);

                                    AppUtils.logDebug(TAG, "path: "+path + ", filename: "+filename);

                                    ImageUtils.scaleToFileQuiet(chosenPhoto, new File(path), filename, 500);

                                    List<NameValue> params = new ArrayList<>();
                                    params.add(new NameValue("user[image]", chosenPhoto));

                                    CommunityFragment.postRequestWithCallback(getActivity(), CommunityFragment.updateUserUrl(ownProfile.server), params, new Runnable() {
                                        @Override
                                        public void run() {
                                            loadProfile(getActivity(), true, new Runnable() {
                                                @Override
                                                public void run() {
                                                    profileUser = ownProfile;
                                                    updateProfile();
                                                    notifyAdapter();

                                                    Activity activity = getActivity();
                                                    if (activity != null && activity instanceof DrawerActivity) {
                                                        ((DrawerActivity)activity).refreshDrawerHeader();
                                                    }

                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            }, new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            }, CommunityFragment.NO_CACHE);
                                        }
                                    }, new CommunityFragment.ErrorCallback() {
                                        @Override
                                        public void onError(int code, String message) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    }, -100, null);
                                } else {
                                    // With no own profile cached, nothing is uploaded and the
                                    // default avatar is shown.
                                    GlideHelper.loadUrlMaximized(getActivity(), null, avatarView, DrawableIds.default_profile);
                                }
                            }

                            @Override
                            public Intent configureCropIntent(Intent cropIntent) {
                                // Equal aspect extras ask the crop step for a square image.
                                cropIntent.putExtra("aspectX", 1);
                                cropIntent.putExtra("aspectY", 1);
                                return cropIntent;
                            }
                        };

                        photoDialog.show();
                    }
                });
            } else {
                // For other users the avatar drops its background and, on API 23 and up where
                // setForeground exists, its foreground.
                avatarView.setBackgroundResource(0);
                if (AppConfig.SDK_VERSION >= Build.VERSION_CODES.M) {
                    avatarView.setForeground(null);
                }
            }

            // Show the edit button instead if is your profile
            if (CommunityFragment.isAuthenticated(getContext()) && profileId == -1) {
                showEditButton();
            }

            AppUtils.logDebug(TAG, "firstVisiblePosition create: "+scrollPosition);
            creationsList = profileView.findViewById(ViewIds.listview_creations);
            progressView = profileView.findViewById(ViewIds.creations_progress);
            if (creationsList != null) {
                setupListView(creationsList);

                // Inflated with the list as parent but not attached, so it gets list layout
                // params. As a list header, the retry button and empty message scroll with the
                // rows.
                ViewGroup header = (ViewGroup) LayoutInflater.from(getActivity()).inflate(LayoutIds.creations_title, creationsList, false);

                emptyMessageView = header.findViewById(ViewIds.creations_empty_message);

                setEmptyMessageVisible(false);

                refreshButton = header.findViewById(ViewIds.creations_refresh);

                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.logDebug(TAG, "REFRESH BUTTON");
                        // refreshRunnable does its server check off the UI thread, so the click
                        // only starts a thread.
                        Thread thread = new Thread(refreshRunnable);
                        thread.start();
                    }
                });

                creationsList.addHeaderView(header);

                if (AppConfig.SDK_VERSION <= 10) {
                    creationsList.setClipToPadding(true);
                } else {
                    creationsList.setClipToPadding(false);
                }

                // Restores the saved row, 0 on first creation.
                creationsList.setSelection(scrollPosition);

                // The first build passes useCache false, and an empty adapter is loaded right
                // away.
                cleanAdapter(false);

                if (creationsAdapter.isEmpty()) {
                    creationsAdapter.reload();
                }
            } else {
                AppUtils.logDebug(TAG, "lv null");
            }

            // Runs after all views exist, so its updateProfile call can fill them.
            checkProfile();
        }

        return profileView;
    }

    @Override
    public void onDestroy() {
        // Only instance references are cleared; the static ownProfile stays for other instances.
        profileUser = null;

        if (photoDialog != null) {
            photoDialog.dismiss();
            photoDialog = null;
        }

        if (creationsAdapter != null) {
            creationsAdapter.destroy();
        }

        swipeRefresh = null;

        handler = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Acts only for another user's profile with an activity attached. The positive button runs
        // confirmReport and the negative one cancels.
        if (item.getItemId() == ViewIds.menu_report) {
            if (getActivity() != null && profileId != -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(StringResources.report_confirmation_message);
                builder.setCancelable(true)
                        .setPositiveButton(StringResources.report_user,
                                (dialog, id) -> confirmReport(dialog, id))
                        .setNegativeButton(StringResources.cancel,
                                (dialog, id) -> cancelReport(dialog, id));
                AlertDialog alertDialog = builder.create();
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.show();

                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saves the scroll position, pauses the adapter and detaches its activity, which onResume
        // restores, and dismisses the no-internet dialog.
        AppUtils.logDebug("ActivityCicle", "onPause TabProfile");
        AppUtils.logDebug(TAG, "firstVisiblePosition pause: "+scrollPosition);

        if (creationsList != null) {
            scrollPosition = creationsList.getFirstVisiblePosition();
        }

        if (creationsAdapter != null) {
            creationsAdapter.onPause();
            creationsAdapter.setActivity(null);
        }

        if (loadingDialog != null) loadingDialog.dismiss();

        // Any copy of the pending like task queued on this handler is removed, then the task is
        // posted once more to run on the next pass.
        if (CommunityFragment.pendingLikeTask != null) {
            handler.removeCallbacks(CommunityFragment.pendingLikeTask);
            handler.post(CommunityFragment.pendingLikeTask);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results are forwarded to the photo dialog while it exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AppUtils.logDebug(TAG, "onRequestPermissionsResult");
        // check if avatar dialog is in use
        if (photoDialog != null) {
            photoDialog.handleRequestPermission(getActivity(), requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // A null or empty creation cache triggers a full refresh. The refresh's delayed rebuild
        // gives the new adapter the current activity, so setActivity is needed only on the other
        // branch.
        AppUtils.logDebug("ActivityCicle", "onResume TabProfile");

        if (CommunityFragment.creationCache == null || CommunityFragment.creationCache.isEmpty()) {
            onRefresh();
        } else {
            if (creationsAdapter != null) {
                creationsAdapter.setActivity(getActivity());
                creationsAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    /**
     * Built without arguments, so onCreate sets profileId to -1, the own profile.
     */
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    /**
     * reportUser makes a blocking POST, so it runs on its own thread.
     */
    private void confirmReport(DialogInterface dialog, int id) {
        Thread thread = new Thread(this::reportUser);
        thread.start();
    }

    private static void cancelReport(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Given the application context from reportUser; posted to the UI thread there.
     */
    private static void showReportSuccess(Context context) {
        Toast.makeText(context, StringResources.report_ok, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean handleList(List list) {
        return true;
    }

    @Override
    public void notifyAuthentication() {
        onRefresh();
    }

    //endregion
}
