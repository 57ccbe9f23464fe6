/*
 * Shows a paged list of community activity entries (publications, likes, comments and follows)
 * read from the JSON endpoint given in the fragment arguments, and opens the related creation or
 * user profile on tap. The inner ActivityListAdapter supplies pages to PagedRecyclerAdapter
 * through loadPage, which parses each entry into an Activities object and fills the static
 * creationCache and userCache of CommunityFragment that binding later reads. Swipe, the retry view
 * and activity results all rebuild the adapter through resetAdapter and then request the first
 * page. In "my" mode each refresh counts entries newer than a stored timestamp that concern the
 * signed-in profile and publishes that count to shared preferences and the CountListener.
 * ActivityTouchListener turns single taps into delayed item taps that an avatar click can cancel.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvotra.components.adapters.NPALinearLayoutManager;

import app.effects.Analytics;
import effects.CountListener;
import app.image.GlideHelper;
import app.net.InternetUtils;
import app.net.ServerSelector;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.ui2.PagedRecyclerAdapter;
import app.util.AppConfig;
import app.util.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityActivityFragment
		extends Fragment
		implements
		ApiCreationClasses.NotifyAuthentication,
		ApiCreationClasses.NotifyAdapter,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Starts true; readArguments overwrites it from the "mode" argument, where a missing key reads
	 * as false. It picks the analytics event and whether onRefreshed counts new activities.
	 */
	private boolean myMode = true;
	/**
	 * Base endpoint from the "url" argument; loadPage appends page parameters to it. Stays null
	 * when the fragment has no arguments.
	 */
	private String url;

	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Retry view shown by errorTask; clicking it runs refreshTask on a new thread.
	 */
	private View refreshView;
	/**
	 * Replaced by every resetAdapter call, which releases the previous instance first.
	 */
	private ActivityListAdapter adapter;
	private View emptyView;
	private View progressView;
	/**
	 * Notified only from onRefreshed, and only when it is set and the list has items.
	 */
	private CountListener countListener;

	/**
	 * Runs on a plain worker thread from the retry view. getActivity() is called again at each
	 * step and can return null once the fragment is detached, so a NullPointerException is logged
	 * instead of ending the thread with a crash.
	 */
	protected Runnable refreshTask = new Runnable() {

		@Override
		public void run() {
			try {
				if (getActivity() != null) {
					ServerSelector.ensureAssetsServer(getActivity());
					// Adapter work touches views, so the reset and first page request are posted
					// to the UI thread after ensureAssetsServer has run on this worker thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							resetAdapter(true);
							adapter.loadNextPage();
							hideEmptyViews();
						}
					});

					// The reload above is posted regardless; without a connection the dialog is
					// shown in addition to it.
					if (!InternetUtils.isInternetAvailable(getActivity())) {
						getActivity().runOnUiThread(loginCheckTask);
					}
				}

			} catch (NullPointerException ex) {
				AppUtils.logException(ex);
			}
		}
	};

	/**
	 * Only shows the no-internet dialog; refreshTask posts it to the UI thread.
	 */
	protected Runnable loginCheckTask = new Runnable() {

		@Override
		public void run() {
			InternetUtils.showNoInternetDialog(getActivity());
		}
	};

	/**
	 * Passed to each adapter as its empty callback. It stops the swipe spinner and shows the empty
	 * view only when there is no adapter or it has zero items, hiding it otherwise.
	 */
	private Runnable emptyTask = new Runnable() {

		@Override
		public void run() {

			AppUtils.logDebug("TabActivity", "emptyAdapter");

			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}

			if (emptyView != null) {
				if (adapter == null || adapter.getItemCount() == 0) {
					AppUtils.logDebug("TabActivity", "showRefresh");
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Passed to each adapter as its error callback. Releasing the adapter and notifying clears the
	 * rows; the released instance stays in the field until the next resetAdapter replaces it.
	 */
	private final Runnable errorTask = new Runnable() {
		@Override
		public void run() {
			AppUtils.logDebug("TabActivity", "errorAdapter");

			if (refreshLayout != null) {
				refreshLayout.setRefreshing(false);
			}

			if (adapter != null) {
				adapter.release();
				adapter.notifyDataSetChanged();
			}

			if (refreshView != null) {
				AppUtils.logDebug("TabActivity", "showRefresh");
				refreshView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Called before each reload so a retry or empty state from an earlier load does not stay over
	 * the new list.
	 */
	private void hideEmptyViews() {
		if (refreshView != null) { refreshView.setVisibility(View.GONE); }
		if (emptyView != null) { emptyView.setVisibility(View.GONE); }
	}

	/**
	 * Returns "actor verb object." with the whole actor name (span 0 to length) made clickable in
	 * the link color. API 23+ uses the theme-aware getColor overload with no theme; older versions
	 * use the deprecated one. For actor "ana", verb "liked" and object "\"Sunset\"" the result
	 * reads ana liked "Sunset". Without a context the actor is plain text.
	 */
	private CharSequence buildActivityText(Context context, String actor, String object, String verb) {
		SpannableString styledActor;

		if (context != null) {
			int linkColor;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				linkColor = context.getResources().getColor(ColorRes.community_link_activity_color, null);
			} else {
				linkColor = context.getResources().getColor(ColorRes.community_link_activity_color);
			}
			styledActor = CommunityFragment.createClickableText(actor, 0, actor.length(), false, false, null, linkColor);
		} else {
			styledActor = new SpannableString(actor);
		}

		String restOfStatus = " " + verb + " " + object + ".";

		return TextUtils.concat(styledActor, restOfStatus);
	}

	/**
	 * Backslashes are removed before quoting, so an object of say \"hi\" becomes "say "hi"" inside
	 * the sentence.
	 */
	private CharSequence buildQuotedActivityText(String trackableType, String key, String actor, String object) {
		String quotedText = "\"" + stripEscapes(object) + "\"";
		return buildActivityText(getContext(), actor, quotedText, getActionVerb(trackableType, key));
	}

	/**
	 * The object is the cached username for userId, or the localized unknown label when the cache
	 * has no entry or its username is null. bindActivity passes -100 when the recipient cannot be
	 * cast to a User, which falls back to the unknown label unless the cache holds that key.
	 */
	private CharSequence buildUserActivityText(String trackableType, String key, String actor, int userId) {
		CharSequence sequence;
		ApiCreationClasses.User user = CommunityFragment.userCache.get(userId);

		if (user != null && user.username != null) {
			sequence = buildActivityText(getContext(), actor, user.username, getActionVerb(trackableType, key));
		} else {
			sequence = buildActivityText(getContext(), actor, getResources().getString(StringResources.unknown), getActionVerb(trackableType, key));
		}

		return sequence;
	}

	/**
	 * Tap handler for a row. A User recipient opens that profile at once; any other case first
	 * loads the own profile through ProfileFragment.loadProfile and then opens the creation viewer
	 * in its callback.
	 */
	private void openActivityItem(View view, int position) {
		if (adapter != null) {
			final ApiCreationClasses.Activities activities = (ApiCreationClasses.Activities) adapter.getItem(position);

			// A null item also takes the else branch; its callback then returns without opening
			// anything.
			if (activities != null && activities.recipient_type.equals("User")) {
				CommunityFragment.openUserProfile(getActivity(), ((ApiCreationClasses.User) activities.recipient).id, ((ApiCreationClasses.User) activities.recipient).username);
			} else {
				if (getActivity() != null) {
					ProfileFragment.loadProfile(getActivity(), false, new Runnable() {
						@Override
						public void run() {
							if (activities == null) { return; }

							final ApiCreationClasses.Creation creation;
							// Creation entries carry the creation as trackable; likes and comments
							// carry it as recipient.
							if (activities.trackable_type.equals("Creation")) {
								creation = (ApiCreationClasses.Creation) activities.trackable;
							} else {
								creation = (ApiCreationClasses.Creation) activities.recipient;
							}

							AppUtils.logDebug("TabActivity", "image: " + creation.thumbnails.original.url);

							Analytics.logEvent(getContext(), "community", "view", Integer.toString(creation.id));

							Intent intent = new Intent(getActivity(), CreationImageActivity.class);
							intent.putExtra("creation_id", creation.id);
							intent.putExtra("mode_my_profile", false);
							// Comment entries open the viewer with startComment set.
							if (activities.trackable_type.equals("Comment")) {
								intent.putExtra("startComment", true);
							}
							// Request code 109 is matched in onActivityResult, which reloads the
							// list when the viewer returns "dirty" as true.
							startActivityForResult(intent, 109);
						}
					}, null, CommunityFragment.HOUR_MILLIS);
				}
			}
		}
	}

	/**
	 * Builds a fresh adapter with the current url and callbacks; its constructor shows
	 * progressView. forceReload reaches loadPage, where it sets cache time to zero and skips
	 * cached creations and users. Without an activity no new adapter is made and the released one
	 * stays in the field.
	 */
	private void resetAdapter(boolean forceReload) {
		AppUtils.logDebug("TabActivity", "clearAdapter");
		if (adapter != null) { adapter.release(); }
		if (getActivity() != null) {
			adapter = new ActivityListAdapter(getActivity(), url, emptyTask, errorTask, progressView, forceReload);
			if (recyclerView != null) { recyclerView.setAdapter(adapter); }
		}
	}

	/**
	 * Removes all backslashes from the given text and returns it.
	 */
	private String stripEscapes(String input) {
		return input.replace("\\", "");
	}

	/**
	 * Maps the trackable type, and for creations the key, to a localized verb: key
	 * "creation.refilter" gives has_refiltered, every other Creation key has_published. An unknown
	 * type returns an empty verb, so the sentence becomes "actor  object." with two spaces.
	 */
	private String getActionVerb(String trackable, String action) {

		if (trackable.equals("Creation")) {
			if (action.equals("creation.refilter")) {
				return getResources().getString(StringResources.has_refiltered);
			} else {
				return getResources().getString(StringResources.has_published);
			}
		} else if (trackable.equals("Like")) {
			return getResources().getString(StringResources.has_liked);
		} else if (trackable.equals("Follower")) {
			return getResources().getString(StringResources.has_followed);
		} else if (trackable.equals("Comment")) {
			return getResources().getString(StringResources.has_commented);
		}

		return "";
	}

	/**
	 * Fields change only when arguments exist; otherwise url stays null and myMode stays true.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			url = bundle.getString("url");
			myMode = bundle.getBoolean("mode");
		}
	}

	/**
	 * The swipe spinner is stopped at once because the new adapter shows progressView during
	 * loading. The swipe gesture passes true; onCreateView passes false so cached responses may be
	 * reused.
	 */
	public void refresh(boolean forceReload) {
		AppUtils.logDebug("TabActivity", "onRefresh");

		if (refreshLayout != null) { refreshLayout.setRefreshing(false); }

		hideEmptyViews();
		resetAdapter(forceReload);
		if (adapter != null) {
			adapter.loadNextPage();
		}
	}

	/**
	 * Can be set at any time; it is read only when onRefreshed runs.
	 */
	public void setCountListener(CountListener countListener) {
		AppUtils.logDebug("ActivityCount", "setCountListener");
		this.countListener = countListener;
	}

	/**
	 * Swipe and both activity-result paths land here, so each of them bypasses the five-minute
	 * response cache and the object caches.
	 */
	@Override
	public synchronized void onRefresh() {
		refresh(true);
	}

	/**
	 * Rebinds the current rows from the adapter and the shared caches without fetching anything.
	 */
	@Override
	public void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Authentication notifications need no action in this list.
	 */
	@Override
	public void notifyAuthentication() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Only RESULT_OK results are handled. Code 109 comes back from the creation viewer; code 110
	 * carries owner_id and id extras, both defaulting to -1 when absent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode,  data);

		AppUtils.logDebug("TabActivity", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

		if (resultCode ==  Activity.RESULT_OK)  {

			if (requestCode == 109) {
				if (data != null && data.getBooleanExtra("dirty", false)) {
					onRefresh();
				}
			} else if (requestCode == 110) {
				if (data != null) {
					int owner_id = data.getIntExtra("owner_id",-1);
					int user_id = data.getIntExtra("id",-1);
					AppUtils.logDebug("TabActivity", "PA: owner_id: " + owner_id);
					AppUtils.logDebug("TabActivity", "PA: id: " + user_id);

					// A missing id (-1) never triggers a reload.
					if (user_id >= 0) {
						ApiCreationClasses.User user = CommunityFragment.userCache.get(user_id);

						// Reloads only when the result concerns the own profile (or has no owner)
						// and the cached user is no longer followed; for owner_id -1, id 42 and
						// cached user 42 with following false, onRefresh runs.
						if ((owner_id == ProfileFragment.ownProfile.id || owner_id == -1) && user != null && !user.following) {
							onRefresh();
						}
					}
				}
			}
		}
	}

	/**
	 * Inflates the tab layout, reads the arguments that decide which activity is shown
	 * and loads the activity list.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.tab_activity, container, false);
		readArguments();
		refreshLayout = (SwipeRefreshLayout) view.findViewById(ViewIds.swipe_container);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				ColorRes.refresh_color,
				ColorRes.refresh_color_2,
				ColorRes.refresh_color_3,
				ColorRes.refresh_color_4);

		emptyView = view.findViewById(ViewIds.adapter_empty);
		progressView = view.findViewById(ViewIds.wait_progress);
		refreshView = view.findViewById(ViewIds.refresh_layout);
		refreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.logDebug("TabActivity", "REFRESH BUTTON");
				Thread t = new Thread(refreshTask);
				t.start();
			}
		});

		// The adapter field is set before the list view is looked up, so the adapter-null guards
		// in the callbacks already pass during setup.
		adapter = new ActivityListAdapter(getActivity(), url, emptyTask, errorTask, progressView, false);

		if (myMode) {
			Analytics.logEvent(getContext(), "community", "tab_activity_me", "");
		} else {
			Analytics.logEvent(getContext(), "community", "tab_activity_followed", "");
		}


		// recyclerView is still null here, so resetAdapter builds an adapter without attaching it
		// to any list.
		refresh(false);
		hideEmptyViews();

		recyclerView = (RecyclerView) view.findViewById(ViewIds.list_activity);
		// use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		RecyclerView.LayoutManager mLayoutManager = new NPALinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(mLayoutManager);

		// Row taps reach openActivityItem with the adapter position of the tapped child.
		recyclerView.addOnItemTouchListener(new ActivityTouchListener(
				getContext(),
				(recycler, position) -> openActivityItem(recycler, position))
		);

		// The stored timestamp is read before the final refresh so onRefreshed compares against
		// it; a stored 0, or no stored value, makes onRefreshed record the newest entry's time
		// instead of counting.
		if (getContext() != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
			CommunityFragment.lastNewActivity = prefs.getLong("last_new_activity", 0l);
			AppUtils.logDebug("ActivityCount", "onCreateView lastNewActivity: " + CommunityFragment.lastNewActivity);
		}

		// The list is configured now, so this refresh attaches a fresh adapter to it.
		refresh(false);

		return view;
	}


	/**
	 * Clearing refreshLayout makes the empty and error callbacks skip the spinner if they run
	 * after destruction.
	 */
	@Override
	public void onDestroy() {
		if (adapter != null) { adapter.release(); }
		refreshLayout = null;

		super.onDestroy();
	}

	@Override
	public void onPause() {
		AppUtils.logDebug("ActivityCicle", "onPause TabActivity");
		super.onPause();
	}

	/**
	 * Rebinds visible rows from the current items and caches, without a reload.
	 */
	@Override
	public void onResume() {
		AppUtils.logDebug("ActivityCicle", "onResume TabActivity");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	/** LIST ADAPTER */

	private class ActivityListAdapter extends PagedRecyclerAdapter {

		/**
		 * Set only when an activity is given; cleared by release.
		 */
		private LayoutInflater inflater;
		private String url;
		/**
		 * When true, loadPage uses cache time zero and reparses creations and users from the
		 * response instead of taking them from creationCache and userCache.
		 */
		private boolean forceReload;

		/**
		 * progressView becomes visible as soon as the adapter is built; with a null activity url
		 * and forceReload keep their defaults.
		 */
		public ActivityListAdapter(Activity activity, String url, Runnable emptyTask, Runnable errorTask, 	View progressView, boolean forceReload) {
			super(activity, emptyTask, errorTask, progressView);

			if (activity != null) {
				inflater = LayoutInflater.from(activity);
				this.url = url;
				this.forceReload = forceReload;
				if (progressView != null) { progressView.setVisibility(View.VISIBLE); }
			}
		}

		@Override
		public void release() {
			inflater = null;
			super.release();
		}

		/**
		 * Returns the entries of one page, or null when there is no response, "success" is false,
		 * or parsing throws, including OutOfMemoryError.
		 */
		@Override
		protected List loadPage(int page) {
			// Reset for each page and set to true when an entry from a blocked owner is dropped.
			blockAnyUser = false;
			// responses are cached for five minutes unless a reload is forced
			long cacheTime;
			if (!forceReload && !AppConfig.disableCache) {
				// 300000 ms is five minutes; AppConfig.disableCache also forces zero.
				cacheTime = 300000L;
			} else {
				cacheTime = 0;
			}

			AppUtils.logDebug("UsersCreationsFragment", "TAB ACTIVITY FRAGMENT");

			String pageUrl = url + CommunityFragment.pageParamsUrl(page) + "&with_refilter=true";
			String response = CommunityFragment.fetchXmlWithFlag(getActivity(), null, pageUrl, cacheTime, true);

			// Leer los resultados
			try {
				AppUtils.logSilent("TabActivity", "response activity: " + response);
			} catch (OutOfMemoryError ex) {
				// Don't kill the show
				AppUtils.logException(ex);
			}

			if (response != null) {
				try {
					JSONObject json = AppUtils.parseJsonOrThrow(response);
					AppUtils.logSilent("TabActivity", "json: " + json);

					if (json.getBoolean("success")) {
						JSONArray activityArray = json.getJSONArray("activities");
						AppUtils.logDebug("TabActivity", "activities: " + activityArray);

						List<ApiCreationClasses.Activities> activitiesList = new LinkedList<>();

						// Missing ints read as 0 and missing strings as "" through optInt and
						// optString, but get() throws for a missing trackable, owner or recipient,
						// which turns the whole page into null through the catch below.
						for (int a = 0; a < activityArray.length(); a++) {
							JSONObject activityInfo = activityArray.getJSONObject(a);
							int activity_id = activityInfo.optInt("id");
							int trackable_id = activityInfo.optInt("trackable_id");
							int recipient_id = activityInfo.optInt("recipient_id");
							int owner_id = activityInfo.optInt("owner_id");
							int recipient_owner_id = activityInfo.optInt("recipient_owner_id");
							String trackable_type = activityInfo.optString("trackable_type");
							String recipient_type = activityInfo.optString("recipient_type");
							String owner_type = activityInfo.optString("owner_type");
							String key = activityInfo.optString("key");
							String created_at = activityInfo.optString("created_at");
							String updated_at = activityInfo.optString("updated_at");
							Object trackableObj = activityInfo.get("trackable");
							Object ownerObj = activityInfo.get("owner");
							Object recipientObj = activityInfo.get("recipient");

							AppUtils.logDebug("TabActivity", "trackable obj: " + trackableObj.toString());
							AppUtils.logDebug("TabActivity", "trackable_type: " + trackable_type);
							AppUtils.logDebug("TabActivity", "recipient_type: " + recipient_type);
							AppUtils.logDebug("TabActivity", "owner_type: " + owner_type);
							AppUtils.logDebug("TabActivity", "owner_id: " + owner_id);

							// Holds the parsed trackable; a type other than the four handled
							// leaves it null, so the entry is dropped below.
							Object ret = null;
							ApiCreationClasses.Creation creation = null;
							if(trackable_type.equals("Like")) {
								ret = CommunityFragment.parseJson(ApiCreationClasses.Like.class, trackableObj.toString());
								AppUtils.logDebug("TabActivity", "trackable: " + ret);
							} else if (trackable_type.equals("Comment")) {
								ret = CommunityFragment.parseJson(ApiCreationClasses.Comment.class, trackableObj.toString());
								AppUtils.logDebug("TabActivity", "trackable: " + ret);
							} else if (trackable_type.equals("Follower")) {
								ret = CommunityFragment.parseJson(ApiCreationClasses.Follower.class, trackableObj.toString());
								AppUtils.logDebug("TabActivity", "trackable: " + ret);
							} else if (trackable_type.equals("Creation")) {
								// A cached creation is reused unless a reload is forced; a fresh
								// one is stored in creationCache and its user in userCache. A
								// creation that fails to parse skips the entry.
								if (CommunityFragment.creationCache.containsKey(trackable_id) && !forceReload) {
									ret = CommunityFragment.creationCache.get(trackable_id);
								} else {
									ret = CommunityFragment.parseJson(ApiCreationClasses.Creation.class, trackableObj.toString());
									if (ret == null) {
										continue;
									}
									creation = (ApiCreationClasses.Creation) ret;
									CommunityFragment.creationCache.put(trackable_id, creation);

									CommunityFragment.userCache.put(creation.userId, creation.user);
									if (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == creation.userId) {

										// Key -1 holds the signed-in user's record in userCache,
										// so later -1 lookups get the same data.
										CommunityFragment.userCache.put(-1, creation.user);
									}

									AppUtils.logDebug("TabActivity", "trackable: " + ret);
								}
							}

							Object recipientCreation = null;
							Object owner = null;
							// The owner is resolved only for User owners; a failed parse skips the
							// entry, and other owner types leave it null so the entry is dropped.
							if(owner_type.equals("User")){

								if (CommunityFragment.userCache.containsKey(owner_id) && !forceReload) {
									owner = CommunityFragment.userCache.get(owner_id);
								} else {
									owner = CommunityFragment.parseJson(ApiCreationClasses.User.class, ownerObj.toString());
									if (owner == null) {
										continue;
									}
									CommunityFragment.userCache.put(owner_id, (ApiCreationClasses.User) owner);
									if (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == owner_id) {
										CommunityFragment.userCache.put(-1, (ApiCreationClasses.User) owner);
									}
									AppUtils.logDebug("TabActivity", "owner: " + owner);
								}
							}

							// A recipient User that fails to parse skips the entry, while a
							// recipient Creation that fails to parse keeps it with a null
							// recipient.
							if(recipient_type.equals("User")){

								if (CommunityFragment.userCache.containsKey(recipient_id) && !forceReload) {
									recipientCreation = CommunityFragment.userCache.get(recipient_id);
								} else {
									recipientCreation = CommunityFragment.parseJson(ApiCreationClasses.User.class, recipientObj.toString());
									if (recipientCreation == null) {
										continue;
									}
									CommunityFragment.userCache.put(recipient_id, (ApiCreationClasses.User) recipientCreation);
									if (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == recipient_id) {
										CommunityFragment.userCache.put(-1, (ApiCreationClasses.User) recipientCreation);
									}
									AppUtils.logDebug("TabActivity", "recipient: " + recipientCreation);
								}
							}else if(recipient_type.equals("Creation")){

								if (CommunityFragment.creationCache.containsKey(recipient_id) && !forceReload) {
									recipientCreation = CommunityFragment.creationCache.get(recipient_id);
								} else {
									recipientCreation = CommunityFragment.parseJson(ApiCreationClasses.Creation.class, recipientObj.toString());
									if (recipientCreation != null) {
										CommunityFragment.creationCache.put(recipient_id, (ApiCreationClasses.Creation) recipientCreation);
										CommunityFragment.userCache.put(((ApiCreationClasses.Creation)recipientCreation).userId, ((ApiCreationClasses.Creation)recipientCreation).user);
										if (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == ((ApiCreationClasses.Creation)recipientCreation).userId) {
											CommunityFragment.userCache.put(-1, ((ApiCreationClasses.Creation)recipientCreation).user);
										}
									}
									AppUtils.logDebug("TabActivity", "recipient: " + recipientCreation);
								}
							}


							// An entry is kept only when its trackable and owner resolved and the
							// owner is a User whose id is not in blockedUserIds.
							if (owner != null && ret != null && owner_type.equals("User")) {
								if (!CommunityFragment.blockedUserIds.contains(owner_id)) {
									activitiesList.add(new ApiCreationClasses.Activities(
											activity_id, trackable_id, trackable_type,
											owner_id, owner_type, recipient_id, recipient_type, recipient_owner_id,
											key, created_at, updated_at, ret, owner, recipientCreation));
								} else {
									blockAnyUser = true;
								}
							}
						}

						// Can be empty when "success" is true but every entry was skipped.
						return activitiesList;
					}
				} catch (OutOfMemoryError ex) {
					AppUtils.logException(ex);

					return null;
				} catch (Exception ex) {
					AppUtils.logException(ex);

					return null;
				}
			}
			return null;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			bindActivity((ActivityViewHolder) holder, position);
		}

		/**
		 * Binding the last position requests the next page; with 20 items, binding position 19
		 * calls loadNextPage. The owner comes from userCache by owner_id, so it reflects the
		 * latest cached record, with the unknown label and no avatar URL as fallback.
		 */
		public void bindActivity(ActivityViewHolder holder, int position) {

			if (position >= getItemCount() - 1) {
				loadNextPage();
			}

			if (loadingView != null) { loadingView.setVisibility(View.GONE); }

			ApiCreationClasses.Activities act = (ApiCreationClasses.Activities) getItem(position);
			ApiCreationClasses.User user = null;
			if (act != null) {
				AppUtils.logDebug("TabActivity", "onBindViewHolder owner_type: " + act.owner_type);
				AppUtils.logDebug("TabActivity", "onBindViewHolder trackable_type: " + act.trackable_type);

				user = CommunityFragment.userCache.get(act.owner_id);
			}

			String userName = getResources().getString(StringResources.unknown);
			String avatarURL = null;
			String updatedAt = "";
			if (user != null) {
				userName = user.username;
				avatarURL = user.image;
				updatedAt = user.updatedAt;
			}

			CommunityFragment.loadProfileAvatar(getActivity(), avatarURL, updatedAt, holder.avatarView, false);
			holder.avatarView.setVisibility(View.VISIBLE);
			// Avatar taps open the owner's profile rather than the item.
			holder.avatarView.setOnClickListener(v -> openOwnerProfile(act, v));

			final CharSequence styledRecipientText;
			String styledRecipient;
			String thumbURL = null;
			// Holders are recycled, so the thumbnail is hidden first and each branch shows it
			// again only when it has a creation to load.
			holder.thumbView.setVisibility(View.GONE);
			if (act.trackable_type.equals("Creation")) {
				try {
					holder.thumbView.setVisibility(View.VISIBLE);
					thumbURL = ((ApiCreationClasses.Creation)act.trackable).thumbnails.sm.url;
					GlideHelper.loadThumbForActivity(getActivity(), thumbURL, holder.thumbView, DrawableIds.no_thumb);
					// A failed cast hides the thumbnail and leaves an empty quoted object.
					styledRecipient = ((ApiCreationClasses.Creation) act.trackable).title;
				} catch (ClassCastException ex) {
					AppUtils.logException(ex);
					holder.thumbView.setVisibility(View.GONE);
					styledRecipient = "";
				}

				styledRecipientText = buildQuotedActivityText(act.trackable_type, act.key, userName, styledRecipient);
			} else if (act.trackable_type.equals("Like")) {
				try {
					holder.thumbView.setVisibility(View.VISIBLE);
					// Likes take their thumbnail and title from the recipient creation.
					thumbURL = ((ApiCreationClasses.Creation)act.recipient).thumbnails.sm.url;
					GlideHelper.loadThumbForActivity(getActivity(), thumbURL, holder.thumbView, DrawableIds.no_thumb);
					styledRecipient = ((ApiCreationClasses.Creation) act.recipient).title;
				} catch (ClassCastException ex) {
					AppUtils.logException(ex);
					holder.thumbView.setVisibility(View.GONE);
					styledRecipient = "";
				}

				styledRecipientText = buildQuotedActivityText(act.trackable_type, act.key, userName, styledRecipient);
			} else if (act.trackable_type.equals("Comment")) {
				try {
					holder.thumbView.setVisibility(View.VISIBLE);
					thumbURL = ((ApiCreationClasses.Creation)act.recipient).thumbnails.sm.url;
					GlideHelper.loadThumbForActivity(getActivity(), thumbURL, holder.thumbView, DrawableIds.no_thumb);
					// Comments show the recipient creation's thumbnail but quote the comment text.
					styledRecipient = ((ApiCreationClasses.Comment) act.trackable).text;
				} catch (ClassCastException ex) {
					AppUtils.logException(ex);
					holder.thumbView.setVisibility(View.GONE);
					styledRecipient = "";
				}

				styledRecipientText = buildQuotedActivityText(act.trackable_type, act.key, userName, styledRecipient);
			} else if (act.trackable_type.equals("Follower")) {
				// Follow entries have no thumbnail; the followed user's name is the object.
				holder.thumbView.setVisibility(View.GONE);
				int userId;
				try {
					userId = ((ApiCreationClasses.User)act.recipient).id;
				} catch (ClassCastException ex) {
					AppUtils.logException(ex);
					userId = -100;
				}

				styledRecipientText = buildUserActivityText(act.trackable_type, act.key, userName, userId);
			} else {
				styledRecipientText = "";
			}
			// LinkMovementMethod lets the clickable actor span built by buildActivityText receive
			// taps.
			holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.textView.setText(styledRecipientText);
		}

		private void openOwnerProfile(ApiCreationClasses.Activities act, final View v) {
			// This reaches ActivityTouchListener.onRequestDisallowInterceptTouchEvent, which marks
			// the touch as consumed so the delayed row tap does not also open the item.
			recyclerView.requestDisallowInterceptTouchEvent(true);

			CommunityFragment.openUserProfile(getActivity(), ((ApiCreationClasses.User) act.owner).id, ((ApiCreationClasses.User) act.owner).username);
		}

		@Override
		public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Uses one row layout for every position; the holder fields are filled from its child
			// views.
			View itemView = inflater.inflate(LayoutIds.activitylistview, parent, false);
			ActivityViewHolder retVal = new ActivityViewHolder(itemView);
			retVal.avatarView = (ImageView) itemView.findViewById(ViewIds.user_avatar);
			retVal.textView = (TextView) itemView.findViewById(ViewIds.text_activity);
			retVal.thumbView = (ImageView) itemView.findViewById(ViewIds.recipient_image);
			return retVal;
		}

		/**
		 * Runs only in my mode. It walks the rows from the top, parsing created_at as UTC, and
		 * counts entries newer than lastNewActivity that concern the signed-in profile. With
		 * stored time T and rows at T+20s (a like on an own creation), T+10s (a like on someone
		 * else's) and T, the walk stops at the third row with a count of 1.
		 */
		@Override
		public void onRefreshed() {
			if (myMode) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor prefsEdit = prefs.edit();
				if (adapter != null) {
					AppUtils.logDebug("ActivityCount", "adapter.getItemCount(): " + adapter.getItemCount());
					int actCount = 0;
					for (int index = 0; index < adapter.getItemCount(); index++) {

						long timestamp = 0;
						ApiCreationClasses.Activities act = (ApiCreationClasses.Activities) adapter.getItem(index);
						TimeZone timeZone = TimeZone.getTimeZone("UTC");
						// DateFormat.parse(String) reads from the start of the text, so a trailing
						// fraction or zone suffix after the seconds is ignored.
						DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
						formatter.setTimeZone(timeZone);

						if (act != null) {
							String date_str = act.created_at;
							try {
								// A parse failure leaves the timestamp at 0, which is never above
								// a stored time and so ends the walk.
								timestamp = formatter.parse(date_str).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						// With no stored time, the first row's time becomes the baseline and
						// nothing is counted on this pass.
						if (index == 0 && CommunityFragment.lastNewActivity == 0) {
							CommunityFragment.lastNewActivity = timestamp;
							prefsEdit.putLong("last_new_activity", timestamp);
							prefsEdit.apply();
							break;
						} else if (timestamp <= CommunityFragment.lastNewActivity) {
							break;
						}


						AppUtils.logDebug("ActivityCount", "TabProfileFragment.profile: " + ProfileFragment.ownProfile);
						if (ProfileFragment.ownProfile != null) {
							AppUtils.logDebug("ActivityCount", "TabProfileFragment.profile.id: " + ProfileFragment.ownProfile.id);
						}

						if (act != null) {
							AppUtils.logDebug("ActivityCount", "TabProfileFragment.act.recipient_owner_id: " + act.recipient_owner_id);
							// Follows count when the followed user is the signed-in profile; other
							// types count when the recipient's owner is.
							if (ProfileFragment.ownProfile != null && ((
								act.recipient_owner_id == ProfileFragment.ownProfile.id && !act.trackable_type.equals("Follower"))
									|| (act.trackable_type.equals("Follower") && act.recipient_id == ProfileFragment.ownProfile.id))
							) {
								AppUtils.logDebug("ActivityCount", "act.recipient_owner_id: " + act.recipient_owner_id);
								actCount++;
							}
						}
					}
					// With no listener or an empty list the stored count and activityCount keep
					// their previous values.
					if (countListener != null && adapter.getItemCount() != 0) {
						prefsEdit.putInt("activity_count", actCount);
						prefsEdit.apply();
						CommunityFragment.activityCount = actCount;
						countListener.onCountChanged();
					}
				}
			}
		}

		/**
		 * Fields are filled by onCreateViewHolder and read by bindActivity.
		 */
		public class ActivityViewHolder extends RecyclerView.ViewHolder {
			ImageView avatarView;
			TextView textView;
			ImageView thumbView;

			public ActivityViewHolder(View v) {
				super(v);
			}
		}
	}

	/**
	 * Never intercepts a gesture, so rows and their children still receive every event; it only
	 * watches for single taps and reports them after a delay.
	 */
	public static class ActivityTouchListener implements RecyclerView.OnItemTouchListener {

		public interface ItemTapListener {
			void onItemTap(View view, int position);
		}

		private ItemTapListener listener;
		GestureDetector gestureDetector;
		/**
		 * Reset on every intercepted event and set by onRequestDisallowInterceptTouchEvent; the
		 * delayed runnable reads it to decide whether to report the tap.
		 */
		private boolean consumed = false;

		public ActivityTouchListener(Context context, ItemTapListener listener) {
			this.listener = listener;

			// Returning true from onSingleTapUp makes the detector report true for the up event
			// that ends a tap; the other listener methods keep their default false.
			gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
			});
		}

		@Override
		public void onTouchEvent(RecyclerView view, MotionEvent e) {
			AppUtils.logDebug("TabActivity", "recycler Touch");
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
			// The reset on each event means only a claim made after the tap's up event, such as
			// the avatar click, cancels the item tap.
			consumed = false;
			final View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
			if (child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
				AppUtils.logDebug("TabActivity", "recycler onIntercep");

				// the tap is delayed so a child view can claim the touch first
				child.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!consumed) {
							listener.onItemTap(child, recyclerView.getChildAdapterPosition(child));
						}
					}
				}, 100);
			}
			return false;
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
			AppUtils.logDebug("TabActivity", "recycler REQUEST DISALLOW: " + disallow);
			// Set to true by openOwnerProfile through the RecyclerView; the pending tap then sees
			// it and does nothing.
			consumed = disallow;
		}

	}
}
