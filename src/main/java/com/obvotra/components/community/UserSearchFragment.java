/*
 * Specializes AbstractUserListFragment into a user search. The search name comes from the
 * "search_username" argument or from setSearchParameter, which stores a non-empty query and
 * refreshes. buildRequestUrl fetches the user search page for that name and returns the response
 * text. Tapping a row uses the adapter item as a key into CommunityFragment.userCache and opens
 * that user's profile. The empty view switches between hint and no-results wording to match the
 * query state.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.effects.Analytics;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppUtils;

public class UserSearchFragment extends AbstractUserListFragment implements ApiCreationClasses.SearchParameter {

    private TextView emptyTitle;
    private TextView emptyDescription;
    private String username = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of RESULT_OK with request code 110 reloads the list before the call is passed
        // on to super.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            onRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            String title = b.getString("search_username");
            if (title != null) {
                username = title;
            } else {
                username = "";
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.logDebug("UserListSearchFragment", "onCreateView");
        // super builds the view and sets recyclerView and emptyView, so the touch listener and the
        // empty texts must come after it.
        View view = super.onCreateView(inflater,container,savedInstanceState);

        recyclerView.addOnItemTouchListener(new CommunityActivityFragment.ActivityTouchListener(getActivity().getApplicationContext(),
            new CommunityActivityFragment.ActivityTouchListener.ItemTapListener()
            {
                @Override
                public void onItemTap(View v, int position) {
                    if (adapter !=null & CommunityFragment.userCache != null) {
                        // A tap is ignored when the cache holds no user for this item.
                        Object username = adapter.getItem(position);
                        ApiCreationClasses.User user =
                                (ApiCreationClasses.User) CommunityFragment.userCache.get(username);

                        if (user!= null)
                            CommunityFragment.openUserProfile(getActivity(), user.id,
                                    user.username);
                    }
                }
            }));

        if (view!=null) {
            emptyTitle = (TextView) view.findViewById(ViewIds.adapter_empty_title);
            emptyDescription = (TextView) view.findViewById(ViewIds.adapter_empty_description);
            emptyTitle.setText(StringResources.search_adapter_title);
            emptyDescription.setText(StringResources.search_adapter_description);

            emptyView.setVisibility(View.VISIBLE);
        }
        return view;
    }



    @Override
    protected String buildRequestUrl(int page, long cacheTime) {
        // Page parameters are appended to the user search URL, then the text fetched with
        // cacheTime is returned, not the URL itself.
        String usersUrl           = CommunityFragment.searchUsersUrl(CommunityFragment.getBaseUrl(getActivity()), username) + CommunityFragment.pageParamsUrl(page);
        return CommunityFragment.fetchXmlWithFlag(getActivity(), null, usersUrl, cacheTime, false);
    }

    @Override
    public void setSearchParameter(String query) {
        if (query != null && !query.equals("")) {
            Analytics.logEvent(getContext(), "community",
                    "search_user", query);
            if (emptyTitle != null) {
                emptyTitle.setText(StringResources.search_empty_title);
            }
            if (emptyDescription != null)
                emptyDescription.setText(StringResources.search_empty_description);
            // Only a non-empty query reaches here; onRefresh then rebuilds the adapter, which
            // fetches pages for the new name.
            if (username != null)
                username = query;
            onRefresh();
        } else {
            if (emptyTitle != null) {
                emptyTitle.setText(StringResources.search_adapter_title);
            }
            if (emptyDescription != null)
                emptyDescription.setText(StringResources.search_adapter_description);
            // An empty query drops the adapter and list contents; emptyAdapterRunnable then
            // updates the empty view for the cleared list.
            if (adapter != null) {
                adapter.release();
                adapter = null;
            }
            if (recyclerView != null)
                recyclerView.setAdapter(null);
            if (emptyAdapterRunnable != null)
                emptyAdapterRunnable.run();
        }
    }

    @Override
    protected AbstractUserListFragment.UserAdapter createAdapter(boolean shouldSendRequest) {
        return new AbstractUserListFragment.UserAdapter(getActivity(), emptyAdapterRunnable, errorAdapterRunnable, progressView, false);
    }
}
