/*
 * Adapter for a creation's likes list that turns each fetched page of likes into a list of user
 * ids and fills CommunityFragment.userCache with the matching profiles. The owning
 * ListLikesFragment fetches the page response, parseLikesResponse extracts the likes, and each
 * liked user's profile is fetched as needed. followingMode decides whether cached profiles are
 * reused or always fetched again.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import app.util.AppUtils;

class LikesLoader extends AbstractUserListFragment.UserAdapter {

    final ListLikesFragment owner;
    final boolean followingMode;

    LikesLoader(ListLikesFragment owner, Activity context, Runnable emptyCallback, Runnable errorCallback, View progressBar, boolean autoRefresh, boolean getFollowUsers) {
        // UserAdapter is an inner class of AbstractUserListFragment, so the owner fragment has to
        // be given as the enclosing instance.
        owner.super(context, emptyCallback, errorCallback, progressBar, autoRefresh);
        this.owner = owner;
        this.followingMode = getFollowUsers;
    }

    @Override
    protected List<Integer> loadPage(int page) {
        if (owner.getActivity() != null) {
            String response_following_user;

            if(followingMode) {
                // owner.buildRequestUrl returns the fetched response text; following mode skips
                // the cache, and the other mode accepts a copy up to an hour old.
                response_following_user = owner.buildRequestUrl(page, CommunityFragment.NO_CACHE);
            } else {
                response_following_user = owner.buildRequestUrl(page, CommunityFragment.HOUR_MILLIS);
            }

            AppUtils.logDebug("ListLikesFragment", "response following user: " + response_following_user);

            // When no likes are parsed the method returns an empty list rather than null; it
            // returns null only when the fragment has no activity.
            List<ApiCreationClasses.Like> likeList = CommunityFragment.parseLikesResponse(response_following_user);
            List<Integer> ids_as_int = new LinkedList<>();

            if(likeList != null){
                // In this mode a profile is fetched only for users not yet in the cache, with
                // followingMode false here so the hour-long cache interval applies.
                if(!followingMode){
                    for (int i = 0; i < likeList.size(); i++) {
                        ApiCreationClasses.Like like = likeList.get(i);

                        if (!CommunityFragment.userCache.containsKey(like.id)) {
                            String profileUrl = CommunityFragment.userProfileUrl(CommunityFragment.getBaseUrl(owner.getContext()), like.id);

                            ApiCreationClasses.User u = CommunityFragment.parseProfileResponse(CommunityFragment.fetchXmlWithFlag(owner.getActivity(), null, profileUrl, followingMode ? CommunityFragment.NO_CACHE : CommunityFragment.HOUR_MILLIS, false));

                            if (u != null) {
                                // Signed-out viewers cannot follow anyone, so the following flag
                                // is cleared both on new profiles and on ones already cached.
                                if(!CommunityFragment.isAuthenticated(owner.getContext())){
                                    u.following = false;
                                }
                                CommunityFragment.userCache.put(like.id, u);
                            }
                        } else if(!CommunityFragment.isAuthenticated(owner.getContext())) {
                            ApiCreationClasses.User u = CommunityFragment.userCache.get(like.id);
                            u.following = false;
                            CommunityFragment.userCache.put(like.id, u);
                        }

                        // Ids are added even when the profile fetch failed, so a row can exist
                        // without a cache entry, and a tap on it then does nothing.
                        ids_as_int.add(like.id);
                    }
                } else {
                    for (int i = 0; i < likeList.size(); i++) {
                        ApiCreationClasses.Like like = likeList.get(i);
                        if (like != null) {
                            // Refresh cache all the time
                            if(CommunityFragment.userCache != null){
                                // Following mode refetches every liked user's profile on each page
                                // load, uncached, so the follow state stays current.
                                String profileUrl = CommunityFragment.userProfileUrl(CommunityFragment.getBaseUrl(owner.getContext()), like.id);

                                ApiCreationClasses.User u = CommunityFragment.parseProfileResponse(CommunityFragment.fetchXmlWithFlag(owner.getActivity(), null, profileUrl, followingMode ? CommunityFragment.NO_CACHE : CommunityFragment.HOUR_MILLIS, false));

                                if (u != null) {
                                    // The entry is removed and then put again, replacing any older
                                    // copy with the fresh profile.
                                    CommunityFragment.userCache.remove(like.id);
                                    CommunityFragment.userCache.put(like.id, u);
                                    // When the liked user is the signed-in user, the profile is
                                    // also stored under key -1.
                                    if (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == like.id)
                                        CommunityFragment.userCache.put(-1, u);
                                }
                            }
                            ids_as_int.add(like.id);
                        }
                    }
                }
            }
            return ids_as_int;
        } else {
            return null;
        }
    }
}
