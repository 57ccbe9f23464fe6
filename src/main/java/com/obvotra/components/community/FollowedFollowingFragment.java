/*
 * Shows a paged list of the users a profile follows or of its followers, chosen by the
 * activity_mode argument, and keeps that list in step with profile screens opened from it. The
 * host passes profile_id, profile_server and activity_mode as arguments, and readArguments copies
 * them into fields during onCreate. onCreateView builds the list and triggers the first load. The
 * parent class calls buildRequestUrl to fetch each page and createAdapter to build the adapter.
 * Tapping a row looks the user up in the shared CommunityFragment.userCache and opens that
 * profile.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

public class FollowedFollowingFragment extends AbstractUserListFragment implements ApiCreationClasses.NotifyAuthentication {

    /**
     * Mode 1 selects followings; every other value, including 0 when the argument is missing,
     * falls through to the followers branches.
     */
    private int activityMode;
    private int profileId;
    private String profileServer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 110 is handled, and the adapter refresh further down
        // runs only in that case.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            AppUtils.logDebug("FollowedFollowingFragment", "onActivityResult " + "PROFILE_ACTIVITY");
            if (data != null && data.getExtras() != null) {
                    // A missing id gives -1000, which the positive-id check below rejects, so no
                    // delayed update is queued.
                    final int userId = data.getExtras().getInt("id",-1000);
                    AppUtils.logDebug("FollowedFollowingFragment", "onActivityResult extras.id: " + userId );

                if (userId > 0 && adapter != null) {
                    // The 300 ms delay runs the removal or refresh after the immediate
                    // notifyDataSetChanged below has already run.
                    new android.os.Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.logDebug("FollowedFollowingFragment", "onActivityResult " + "postDelayed" );
                                    if(activityMode == 1) {
                                        // In followings mode a user is dropped when the cache is
                                        // gone or the cached user is no longer marked as followed.
                                        if( CommunityFragment.userCache == null || !CommunityFragment.userCache.get(userId).following){
                                            // Rows are removed only when the list belongs to the
                                            // signed-in user's own profile or profileId is -1, so
                                            // another person's followings list is left as it is.
                                            if ((ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == profileId) || profileId == -1) {
                                                adapter.removeItem(userId);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    // In followers mode a single removal is not enough, so the
                                    // whole list is reloaded instead.
                                    if(activityMode == 2)
                                        onRefresh();
                                }
                            },300);
                }
            }

            AppUtils.logDebug("FollowedFollowingFragment", "notifyAdapter adapter: " + adapter );
            if (adapter != null) {
                AppUtils.logDebug("FollowedFollowingFragment", "notifyAdapter");
                adapter.notifyDataSetChanged();
                // Calling emptyAdapterRunnable by hand shows the empty state when the list ends up
                // with no rows.
                if(adapter.getItemCount() == 0){
                    emptyAdapterRunnable.run();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("FollowedFollowingFragment", "onCreateView");

        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Adapter items are user ids, so a tap resolves the id through userCache and does nothing
        // if that user is not cached.
        recyclerView.addOnItemTouchListener(new CommunityActivityFragment.ActivityTouchListener(getActivity().getApplicationContext(), new CommunityActivityFragment.ActivityTouchListener.ItemTapListener() {
            @Override
            public void onItemTap(View view, int position) {
                if( adapter != null && CommunityFragment.userCache != null) {
                    ApiCreationClasses.User u = CommunityFragment.userCache.get(adapter.getItem(position));
                    if(u != null) {
                        CommunityFragment.openUserProfile(getActivity(), u.id, u.username);
                    }
                }
            }
        }));

        // The empty-state title is hidden, and the description text follows the mode: followings
        // text for mode 1, followers text otherwise.
        if (result != null) {
            View title = result.findViewById(ViewIds.adapter_empty_title);

            if (title != null) {
                title.setVisibility(View.GONE);
            }

            TextView description = result.findViewById(ViewIds.adapter_empty_description);

            if (activityMode == 1) {
                description.setText(StringResources.followings_adapter_description);
            } else {
                description.setText(StringResources.followers_adapter_description);
            }
        }

        // The first load starts only after the touch listener and empty-state texts are in place.
        refresh(true);

        return result;
    }

    @Override
    protected String buildRequestUrl(int page, long cacheInterval) {
        // A null or empty server returns null instead of a response, so no request is made.
        if (profileServer != null && !profileServer.equals("")) {
            String response;
            // This replaces the stored profileServer field itself, so every later page request
            // also uses the local server.
            if(AppConfig.useLocalServer)
                profileServer = "http://192.168.0.28:4002";
            if(activityMode == 1) {
                // Pages are added as query parameters from pageParamsUrl; the method returns the
                // fetched response text, not a URL.
                String followingsUrl = CommunityFragment.followingsUrl(profileServer, profileId);

                followingsUrl += CommunityFragment.pageParamsUrl(page);

                response = CommunityFragment.fetchXmlWithFlag(getActivity(), null, followingsUrl, cacheInterval, false);
            }else{
                String followersUrl = CommunityFragment.followersUrl(profileServer, profileId);

                followersUrl += CommunityFragment.pageParamsUrl(page);

                response = CommunityFragment.fetchXmlWithFlag(getActivity(), null, followersUrl, cacheInterval, false);
            }

            return response;
        } else {
            return null;
        }
    }

    public void readArguments() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            // Bundle.getInt gives 0 for missing keys, so an absent profile_id or activity_mode
            // reads as 0.
            profileId = arguments.getInt("profile_id");
            profileServer = arguments.getString("profile_server");
            activityMode = arguments.getInt("activity_mode");
            AppUtils.logDebug("FollowedFollowingFragment", "profile_id: " + profileId + ", profile_server: " + profileServer + ", activity_mode: " + activityMode);
        }
    }

    @Override
    public void notifyAuthentication() {
        onRefresh();
    }

    @Override
    protected UserAdapter createAdapter(boolean autoRefresh) {
        // The last argument is true only in followings mode.
        return new UserAdapter(getActivity(), emptyAdapterRunnable, errorAdapterRunnable, progressView, activityMode == 1);
    }
}
