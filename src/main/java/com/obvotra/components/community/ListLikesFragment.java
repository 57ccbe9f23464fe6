/*
 * Lists the users who liked one creation, given by the creation_id and profile_server arguments.
 * onCreate reads the arguments and then looks the creation up in CommunityFragment.creationCache,
 * fetching it if absent and closing the activity when it cannot be found. Pages of likes are
 * fetched through buildRequestUrl and turned into user rows by LikesLoader.
 */
package com.obvotra.components.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

public class ListLikesFragment extends AbstractUserListFragment {

    private int creationId;
    private String profileServer;
    private ApiCreationClasses.Creation creation = null;

    private void loadCreation() {
        // A missing creation_id reads as 0, and in that case the hosting activity is closed.
        if (creationId != 0) {
            if (CommunityFragment.creationCache != null)
                creation = CommunityFragment.creationCache.get(creationId);

            if (creation == null) {
                // The callback runs after the fetch and checks the cache again, since the fetch is
                // expected to store the creation there.
                CommunityFragment.fetchCreation(getActivity(), creationId, new Runnable() {
                    @Override
                    public void run() {

                       if (CommunityFragment.creationCache != null &&
                                CommunityFragment.creationCache.containsKey(creationId)) {
                            creation = CommunityFragment.creationCache.get(creationId);

                            if (creation != null) {
                                onCreationReady();
                                return;
                            }
                        }

                        // Reached when the cache is missing, lacks the key or holds null for it;
                        // the screen is then closed because there is nothing to show.
                        AppUtils.logError("ListLikes", "all_creations == null or not contain key");

                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, null);
            } else {
                onCreationReady();
            }
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void readArguments() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            creationId = arguments.getInt("creation_id");
            profileServer = arguments.getString("profile_server");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        loadCreation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("ListLikesFragment", "onCreateView");

        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Rows are user ids filled in by LikesLoader, so the tap resolves them through userCache
        // and ignores users that are not cached.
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

        if (result != null) {
            View title = result.findViewById(ViewIds.adapter_empty_title);

            if (title != null) {
                title.setVisibility(View.GONE);
            }

            TextView description = result.findViewById(ViewIds.adapter_empty_description);

            // The empty-state title is hidden and only the likes description is shown.
            description.setText(StringResources.likes_adapter_description);
        }

        // The load starts once the list view and the empty-state texts are set up, independent of
        // whether the creation lookup has finished.
        refresh(true);

        return result;
    }

    private void onCreationReady() {
    }

    @Override
    protected String buildRequestUrl(int page, long cacheInterval) {
        // Without a server no request is made and null is returned; with AppConfig.useLocalServer
        // the stored profileServer field itself is replaced.
        if (profileServer != null && !profileServer.equals("")) {
            if(AppConfig.useLocalServer)
                profileServer = "http://192.168.0.28:4002";
            String likeUrl = CommunityFragment.likeUrl(profileServer, creationId);

            // Each page asks for 8 entries, and the fetched response text is returned rather than
            // the URL.
            likeUrl += CommunityFragment.pageQuery(page, 8);

            return CommunityFragment.fetchXmlWithFlag(getActivity(), null, likeUrl, cacheInterval, false);
        }

        return null;
    }

    @Override
    protected UserAdapter createAdapter(boolean autoRefresh) {
        // The autoRefresh parameter is not passed on; the loader always gets false for autoRefresh
        // and for following mode, so liked users' profiles come from the cache when present.
        return new LikesLoader(this, getActivity(), emptyAdapterRunnable, errorAdapterRunnable, progressView, false, false);
    }
}
