/*
 * Hosts a navigation drawer and swaps the fragment shown in main_content as drawer entries are
 * chosen, leaving subclasses to supply the entry list, the home and search fragments, selectItem
 * and several feature flags. The entries live in the static dataList, which populateDrawer fills
 * before setupDrawer builds the adapter; clicks flow from the list listeners through selectItem
 * into selectFragment or beginHomeTransaction. The chosen fragment is kept in currentFragment,
 * which receives forwarded progress callbacks, permission results and activity results. Background
 * threads refresh servers, entry counts, image cache size and community activity counts, and the
 * drawer header shows either the signed-in profile or a login prompt.
 */
package app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvotra.components.community.ApiCreationClasses;
import com.obvotra.components.community.CommunityFragment;
import com.obvotra.components.community.ProfileFragment;
import com.obvotra.components.leakfixes.AdMobActivity;

import app.adapter.DrawerEntry;
import app.adapter.DrawerListAdapter;
import app.adapter.HomeCategoryAdapter;

import app.base2.BaseProgressFragment;
import app.base2.HomeFragmentBase;
import app.base2.LazyMenuFragment;
import app.base2.OtherAppsFragment;
import app.base2.SettingsFragment;
import app.base2.TutorialFragment;

import app.dialog.AppRater;
import app.dialog.CardDialog;
import app.dialog.NewsChecker;


import app.effects.Analytics;
import app.effects.Favorites;
import app.effects.InviteLinks;
import app.effects.PermissionHelper;
import app.effects.VoidCallback;

import app.image.GlideHelper;
import app.image.ImageUtils;

import app.license.BaseLicenseActivity;

import app.messaging.AppMessagingService;
import app.messaging.NotificationRegistrar;

import app.model.BaseEffect;

import app.net.InternetUtils;
import app.net.ServerSelector;
import app.net.XmlLoader;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import app.util.AppConfig;
import app.util.AppUtils;

import io.zentevan.opengl.ProgressBackgroundInterface;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dalnonex.ZygoteResourceFix;

public abstract class DrawerActivity extends BaseLicenseActivity implements VoidCallback, ProgressBackgroundInterface, HomeCategoryAdapter.OnChildClickListener,
        CardDialog.DialogHost, ApiCreationClasses.CommunityActivity, ActivityHelper {

    // nav drawer title
    private CharSequence           title;
    /**
     * The fragment last put in main_content by selectFragment or beginHomeTransaction; the
     * progress callbacks near the end of the class call it without a null check, so a selection
     * must have happened before they fire.
     */
    public BaseProgressFragment currentFragment;
    /**
     * The layout, list and toggle are found or built in setupDrawer, so methods that touch them,
     * such as openDrawer, lockDrawer and onBackPressed, assume onCreate has run that far.
     */
    private DrawerLayout mDrawerLayout;
    private ExpandableListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    public static String brand = "EXAMPLEBRAND";

    // slide menu items
    protected static List dataList;
    /**
     * Size cached when populateDrawer runs; the position loops read this value rather than
     * dataList.size(), so entries added to dataList afterwards are not searched until
     * populateDrawer runs again. Static, so it is shared by every instance.
     */
    protected static int dataListSize;

    /**
     * Counts clicks on title, header and separator rows in onGroupClick; the debug flags switch on
     * when it reaches exactly 20, and later clicks keep counting without further effect.
     */
    private int clickCount = 0;
    /**
     * Set true in onCreate just before setupDrawer, so the first selection gets a "started"
     * argument from createFragmentArgs; selectFragment clears it after its first replacement
     * outside the home path.
     */
    private boolean started = false;
    private boolean needsRefresh = false;
    /**
     * Set when onCreate receives saved state; it keeps the first-launch branch in selectFragment
     * from running after a restore.
     */
    boolean dontInit = false;
    /**
     * Group position of the last selection made through selectFragment or beginHomeTransaction;
     * isHomeSelected compares it with homePos.
     */
    private int groupPosition;

    /**
     * groupPos and childPos are the values onSaveInstanceState writes and setupDrawer reads back
     * to reselect the same entry after recreation.
     */
    protected int groupPos;

    protected int childPos;

    public boolean pendingRestore;
    /**
     * True from onSaveInstanceState until onResume, onRestoreInstanceState or onActivityResult
     * clears it. While it is true, selectFragment and onBackPressed make no fragment changes and
     * do not finish, since the fragment manager throws IllegalStateException on commits after
     * state is saved.
     */
    boolean notRestoring = false;

    private DrawerListAdapter adapter;
    /**
     * The dialog last reported through onDialogAttached, dismissed in onConfigurationChanged.
     */
    private Dialog dialog;
    private View header;
    /**
     * Fixed entries in index order: 0 the main header, 1 home, 2 community, 3 settings, 4
     * tutorials, 5 other apps. populateDrawer reads indices 1 and 2 through homePos and
     * communityPos and indices 3 to 5 directly, and selectFragment switches on the negative ids
     * given here.
     */
    private static final DrawerItem[] drawerItems = new DrawerItem[] {
            new MainDrawerItem(StringResources.main),
            new DrawerItem(-1001, DrawableIds.drawer_home,
                    StringResources.home, "home", "no_count"),
            new DrawerItem(-1002, DrawableIds.drawer_community,
                    StringResources.community, "community", "no_count"),
            new DrawerItem(-1006, DrawableIds.drawer_settings,
                    StringResources.settings, "settings", "no_count"),
            new DrawerItem(-1005, DrawableIds.drawer_tutorial,
                    StringResources.tutorials, "tutorials", "no_count"),
            new DrawerItem(-1004, DrawableIds.drawer_android,
                    StringResources.try_our_apps, "other_apps", "no_count")};

    /**
     * Positions in dataList of the inserted header, home and community entries; they hold only
     * after populateDrawer has run with addHeaders true, since that is what puts those entries at
     * 0, 1 and 2.
     */
    int mainPos = 0;
    int homePos = 1;
    int communityPos = 2;

    /**
     * Tag under which beginHomeTransaction adds a new home fragment and selectFragment names its
     * back stack entry, so a later beginHomeTransaction can find the home fragment again.
     */
    final String homeTag = "Home";

    /**
     * True when the package name starts with any of four fixed prefixes; selectFragment passes the
     * result to the settings fragment as "OfflineMode".
     */
    private boolean isPhotoApp(){
        return getPackageName().startsWith("com.photomontager") ||
                getPackageName().startsWith("com.photofacer") ||
                getPackageName().startsWith("com.obvotra.pixanimator") ||
                getPackageName().startsWith("com.superbanner");
    }

    /**
     * Runs on the thread started from onCreate and does a network read. The response must be JSON
     * with a "data" array; each element with a non-empty "id" is stored as an int preference named
     * id plus "_count". For example {"data":[{"id":"x","count":"7"}]} stores x_count = 7, and
     * elements without an id are skipped.
     */
    private void updateCounts(Context context){
        if (context!=null){
            String s = new XmlLoader(context).getXml(AppConfig.COUNT_URL + app.effects.AppUtils.getAppNameLower(getPackageName()), 0L);
            AppUtils.logDebug("Main", "count parser response: " + s);

            // A null or empty response stores nothing.
            if (s!=null && !s.equals("")){
                final JSONObject object;
                try {
                    object = AppUtils.parseJsonOrThrow(s);
                    JSONArray dataList = object.getJSONArray("data");
                    if (dataList != null) {
                        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
                        for (int i=0; i<dataList.length(); i++){
                            try {
                                String id = AppUtils.getStringOrDefault(dataList.getJSONObject(i), "id", "");
                                String count = AppUtils.getStringOrDefault(dataList.getJSONObject(i), "count", "");
                                if (!id.equals("")) {
                                    // A count that is not an integer throws NumberFormatException,
                                    // which the inner catch does not take; the outer catch then
                                    // ends the loop before apply, so no count from that response
                                    // is saved.
                                    preferences.putInt(id + "_count", Integer.parseInt(count));
                                    AppUtils.logDebug("Main", "count " + id + ": " + count);
                                }
                            } catch (JSONException e){
                                AppUtils.logException(e);
                            }
                        }
                        // All counts gathered in the loop are written together here.
                        preferences.apply();
                    }
                    else AppUtils.logError("Main", "Error getting data xml");
                } catch (Exception e) {
                    AppUtils.logException(e);
                }

            }
        }
    }

    Runnable trainingDrawerTask = new Runnable() {
        public void run() {
            checkTrainingDrawer();
        }
    };

    private void checkTrainingDrawer() {

        if (getApplicationContext()!=null){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            long launchCount = prefs.getLong("launch_count", 0);
            AppUtils.logDebug("Main", "launch_count TRAINING_DRAWER: " + launchCount);

            // the launch range is empty, so the drawer is never opened here
            if (launchCount>=0 && launchCount<0){
                openDrawer();
            }
        }
    }

    private Runnable initTask = new Runnable() {
        public void run() {
            initServices();
        }
    };

    private Runnable countTask = new Runnable() {
        public void run() {updateCounts(DrawerActivity.this);}
    };

    private Runnable cacheTask = new Runnable() {
        public void run() {
            GlideHelper.checkCacheSize(getApplicationContext());
        }
    };

    /**
     * Resolves the servers and fetches the country code when none is stored.
     */
    private void initServices() {
        // Runs on the initTask thread; the six ensure calls complete one after another in this
        // order before the country code check.
        ServerSelector.ensureLoadBalancer(this);
        ServerSelector.ensureApiServer(this);
        ServerSelector.ensureCdnServer(this);
        ServerSelector.ensureSearchServer(this);
        ServerSelector.ensureAssetsServer(this);
        ServerSelector.ensureCommunityServer(this);
        String mPref = ServerSelector.getPreference(this, "country_code_pref");
        if (mPref == null || mPref.equals("")) app.effects.AppUtils.fetchCountryAsync(this);
    }

    /**
     * Called on a background thread from notifyAuthChanged. Returns the created_at strings of the
     * first page of the community activity feed, in response order, keeping only activities whose
     * owner is a User not in the blocked list and whose trackable parsed as a Like, Comment,
     * Follower or Creation.
     */
    private List loadActivityTimes() {


        // block_users holds comma-separated user ids; the default here is an empty string.
        String block_u = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("block_users", "");
        String[] block_user_list = new String[0];
        try {
            block_user_list = block_u.split(",");
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }

        AppUtils.logDebug("Main", "BLOCK_USER block_u: " + block_u);
        AppUtils.logDebug("Main", "BLOCK_USER block_user_list: " + Arrays.toString(block_user_list));

        List<Integer> block_users = new ArrayList<>();

        try{
            for (String block_user : block_user_list) {
                int block_user_num = 0;
                try {
                    // An empty token keeps block_user_num at 0, so an empty preference, which
                    // splits to one empty token, blocks owner id 0. Tokens that are not integers
                    // are skipped. Example: "12,,x,5" gives [12, 0, 5].
                    if (!block_user.isEmpty()) block_user_num = Integer.parseInt(block_user);
                } catch (NumberFormatException e) {
                    AppUtils.logException(e);
                    continue;
                }
                block_users.add(block_user_num);
            }
        } catch (OutOfMemoryError e){
            AppUtils.logException(e);
        }

        AppUtils.logDebug("ActivityNews", "getActivityNews");
        Long cache_millis = CommunityFragment.NO_CACHE;
        AppUtils.logDebug("UsersCreationsFragment", "TAB ACTIVITY FRAGMENT");
        String url = CommunityFragment.activityUrl(CommunityFragment.getBaseUrl(this));

        // Only page 1 is requested, with CommunityFragment.NO_CACHE as the cache time.
        int page = 1;

        url += CommunityFragment.pageParamsUrl(page);
        url += "&with_refilter=true";

        String response = CommunityFragment.fetchXmlWithFlag(this, null, url, cache_millis, true);

        AppUtils.logSilent("Main", "response activity: " + response);

        if (response != null) {
            try {

                JSONObject json = AppUtils.parseJsonOrThrow(response);
                AppUtils.logSilent("Main", "json: " + json);

                // Only a response whose "success" is true yields a list, which may be empty.
                if (json.getBoolean("success")) {
                    JSONArray activitiesList = json.getJSONArray("activities");
                    AppUtils.logSilent("Main", "activities: " + activitiesList);
                    List<String> creations = new LinkedList<>();

                    for (int i = 0; i < activitiesList.length(); i++) {
                        JSONObject activityObject = activitiesList.getJSONObject(i);
                        int key = activityObject.optInt("owner_id");
                        int recipient_owner_id = activityObject.optInt("recipient_owner_id");
                        int recipient_id = activityObject.optInt("recipient_id");
                        String createdAt = activityObject.optString("created_at");
                        String owner_type = activityObject.optString("owner_type");
                        String trackable_type = activityObject.optString("trackable_type");
                        // get throws JSONException when "trackable" or "owner" is absent; the
                        // outer catch then makes the whole page return null.
                        Object trackable = activityObject.get("trackable");
                        Object owner = activityObject.get("owner");

                        // Together the two tests keep a Follower activity only when recipient_id
                        // is the signed-in profile, and any other type only when
                        // recipient_owner_id is that profile. With ownProfile null only Follower
                        // activities pass the first test and all of them fail the second, so
                        // nothing is kept.
                        if ((ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == recipient_owner_id) || trackable_type.equals("Follower")) {
                            if ((ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == recipient_id) || !trackable_type.equals("Follower")) {

                                Object trackableObj = null;
                                Object ownerObj = null;
                                if (trackable_type.equals("Like")) {
                                    trackableObj = CommunityFragment.parseJson(ApiCreationClasses.Like.class, trackable.toString());
                                    AppUtils.logDebug("Main", "trackable: " + trackableObj);
                                } else if (trackable_type.equals("Comment")) {
                                    trackableObj = CommunityFragment.parseJson(ApiCreationClasses.Comment.class, trackable.toString());
                                    AppUtils.logDebug("Main", "trackable: " + trackableObj);
                                } else if (trackable_type.equals("Follower")){
                                    trackableObj = CommunityFragment.parseJson(ApiCreationClasses.Follower.class, trackable.toString());
                                    AppUtils.logDebug("Main", "trackable: " + trackableObj);
                                } else if (trackable_type.equals("Creation")) {
                                    trackableObj = CommunityFragment.parseJson(ApiCreationClasses.Creation.class, trackable.toString());
                                    AppUtils.logDebug("Main", "trackable: " + trackableObj);
                                }

                                // Only User owners are parsed; any other owner type leaves
                                // ownerObj null and drops the activity.
                                if (owner_type.equals("User")) {
                                    ownerObj = CommunityFragment.parseJson(ApiCreationClasses.User.class, owner.toString());
                                    AppUtils.logDebug("Main", "owner: " + ownerObj);
                                }

                                if (ownerObj != null && trackableObj != null && owner_type.equals("User")
                                        && !block_users.contains(key)){
                                    // Times stay as raw created_at strings for checkActivityNews
                                    // to parse.
                                    creations.add(createdAt);
                                }

                            }
                        }
                    }
                    return creations;
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            } catch (OutOfMemoryError e) {
                AppUtils.logException(e);
            }
        }

        // Reached when the response is null, "success" is false, or an exception or
        // OutOfMemoryError was caught.
        return null;
    }

    /**
     * Runs on the thread from checkTokenInBackground after a profile load failed; when
     * ensureAuthenticatedDefault reports a usable token the header is reloaded, otherwise only a
     * debug line is logged.
     */
    private void checkTokenAndRefresh() {
        boolean needLogin = !CommunityFragment.ensureAuthenticatedDefault(this, -100, null);

        if (!needLogin) {
            refreshDrawerHeader();
        } else AppUtils.logDebug("refreshDrawerLogin", "checkToken false");
    }

    /**
     * Counts how many leading times are later than the stored last_new_activity and saves that as
     * activity_count. It stops at the first time that is not later, so the list must be newest
     * first. Example: last_new_activity T with times T+5s, T+2s, T-1s, T+9s gives 2. Nothing is
     * written when the list is null or empty or last_new_activity is 0.
     */
    private void checkActivityNews(List activityTimes) {
        AppUtils.logDebug("ActivityNews", "checkActivityNews");
        if (activityTimes != null && activityTimes.size() > 0) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor preferences = prefs.edit();

            long last_new_activity = prefs.getLong("last_new_activity", 0);
            if (last_new_activity != 0) {
                int activity_count = 0;

                AppUtils.logDebug("ActivityCount", "adapter.getItemCount(): " + activityTimes.size() + "");
                for (int i = 0; i < activityTimes.size(); i++) {
                    String created_at = (String) activityTimes.get(i);

                    TimeZone utcZone = TimeZone.getTimeZone("UTC");
                    DateFormat utcFormat;
                    // Times are read as UTC to the second; DateFormat.parse(String) ignores any
                    // text after the matched pattern, such as a zone suffix.
                    utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    utcFormat.setTimeZone(utcZone);

                    long creation_date = CommunityFragment.NO_CACHE;

                    // A time that fails to parse keeps CommunityFragment.NO_CACHE as creation_date
                    // and is compared like any other value.
                    try {
                        creation_date = utcFormat.parse(created_at).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (creation_date > last_new_activity) {
                        activity_count++;
                    } else {
                        break;
                    }

                }
                preferences.putInt("activity_count", activity_count);
                preferences.apply();
            }
        }
    }

    private void initCommunityCache() {
        ImageUtils.clearResultsCache(this);
    }

    /**
     * Click handler the login header installs: without internet it shows the no-internet dialog on
     * the UI thread, otherwise it starts the access code request with the same -100 code that
     * checkTokenAndRefresh passes.
     */
    private void onLoginHeaderClick(View view) {
        Runnable task = new Runnable() {
            public void run() {
                showNoInternet();
            }
        };

        if (!InternetUtils.isInternetAvailable(this))
            runOnUiThread(task);
        else {
            AppUtils.logDebug("checkToken", "sin token");
            CommunityFragment.requestAccessCode(this, -100, null);
        }
    }

    private void showNoInternet() {
        InternetUtils.showNoInternetDialog(this);
    }

    /**
     * Runs after a login result (request 101) is verified: the header and auth state are refreshed
     * first, then a community fragment receives the result and a home fragment reloads through
     * refresh2.
     */
    private void handleResult(int resultCode, Intent data) {
        refreshDrawerHeader();
        notifyAuthChanged();
        if (currentFragment != null) {
            if (currentFragment instanceof CommunityFragment)
                ((CommunityFragment) currentFragment).deliverResult(resultCode, data);
            else if (currentFragment instanceof HomeFragmentBase)
                ((HomeFragmentBase) currentFragment).refresh2();
        }
    }

    private void refreshCommunityFragment() {
        if (currentFragment != null && currentFragment instanceof CommunityFragment)
            ((CommunityFragment) currentFragment).refreshFeed();
    }

    /**
     * Accepts tab values 0 to 4 only. When another fragment is shown, it re-enters
     * onActivityResult with request 117, which selects community and comes back here through
     * request 115.
     */
    private void openTabFromIntent(Intent data) {
        if (currentFragment != null && data != null && data.getIntExtra("tab", -1) >= 0 && data.getIntExtra("tab", -1) <= 4) {
            if (currentFragment instanceof CommunityFragment) {
                ((CommunityFragment) currentFragment).showTab(data.getIntExtra("tab", -1));
                ((CommunityFragment) currentFragment).setInitialTab(data.getIntExtra("tab", -1));
            } else
                onActivityResult(117, RESULT_OK, new Intent().putExtra("tab", data.getIntExtra("tab", -1)));
        }
    }

    /**
     * Reloads the community data only when the intent carries refresh = true and a community
     * fragment is current.
     */
    private void refreshFromIntent(Intent data) {
        if (data != null && data.getBooleanExtra("refresh", false)) {
            if (currentFragment != null && currentFragment instanceof CommunityFragment)
                ((CommunityFragment) currentFragment).reloadData();
        }
    }

    /**
     * Callback for a restored favorites backup: reloads the lazy menu fragment, then re-expands
     * the favorites group in the drawer through onDone2.
     */
    private void onPhotoResult() {
        if (currentFragment != null && currentFragment instanceof LazyMenuFragment) {
            ((LazyMenuFragment) currentFragment).onRefresh();
            onDone2();
        }
    }

    /**
     * Three cases by entry kind. Title, header and separator rows only feed the debug click
     * counter and return false. Rows without children select the entry and return true, so the
     * list does nothing further. Rows with children are checked and return false, leaving the list
     * to expand or collapse them.
     */
    private boolean onGroupClick(ExpandableListView parent, View v,
                                 int position, long id) {
        if (((DrawerEntry) dataList.get(position)).getTitle() != null
                || ((DrawerEntry) dataList.get(position)).isHeader() || ((DrawerEntry) dataList.get(position)).isSeparator()) {
            clickCount++;
            if (clickCount == 20) {
                AppConfig.DEBUG = true;
                AppConfig.DEBUG_UI = true;
                Analytics.logEvent(this, "drawer", "debug", "found");
            }
        } else if (((DrawerEntry) dataList.get(position)).getChildren() == null) {
            // The current fragment is refreshed before selectItem, which may replace it.
            if (currentFragment != null)
                currentFragment.refresh();
            selectItem(position, 0);
            return true;
        } else
        {
            mDrawerList.setItemChecked(position, true);
        }
        return false;
    }

    @Override
    public void onChildClick(int groupPosition, int childPosition) {
        selectItem(groupPosition, childPosition);
    }

    /**
     * Same order as onGroupClick: refresh the current fragment, then let selectChild decide
     * whether the click is consumed.
     */
    private boolean onDrawerChildClick(ExpandableListView parent, View v,
                                       int groupPosition, int childPosition, long id) {

        if (currentFragment != null)
            currentFragment.refresh();
        return selectChild(groupPosition, childPosition);
    }

    /**
     * Static and reads the static dataList, so it works once populateDrawer has run; an id with no
     * matching entry gives the label of entry 0.
     */
    public static String getCategoryName(int id) {
        AppUtils.logDebug("Main", "category id to name " + id);

        for (int i = 0; i < dataListSize; i++) {
            if (id == ((DrawerEntry) (dataList.get(i))).getId()) {
                return ((DrawerEntry) dataList.get(i)).getLabel();
            }
        }

        return ((DrawerEntry) dataList.get(0)).getLabel();

    }

    /**
     * Same kind of prefix test as isPhotoApp with one prefix different; the result reaches the
     * settings fragment as "selectImageFormat".
     */
    private boolean isPaintleApp() {
        return getPackageName().startsWith("com.photomontager") ||
                getPackageName().startsWith("com.photofacer") ||
                getPackageName().startsWith("com.paintle") ||
                getPackageName().startsWith("com.superbanner");
    }

    /**
     * Must run after dataList is filled, since the adapter, getNotificationPos and the first
     * selectItem all read it. The first selection comes from the launch intent on a fresh start
     * and from the saved groupPos and childPos after recreation.
     */
    private void setupDrawer(Bundle savedInstanceState) {
        title = getTitle();
        AppUtils.logDebug("Main", "title: " + title);
        // Set layout
        if (AppConfig.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            app.effects.AppUtils.setupDrawerLayout(this, findViewById(ViewIds.main_content));
        else
            app.effects.AppUtils.wrapContentWithDrawer(this);

        // Find View
        mDrawerLayout = findViewById(ViewIds.drawer_layout);
        mDrawerList =  findViewById(ViewIds.left_drawer);

        // Set the drawer shadow
        mDrawerLayout.setDrawerShadow(DrawableIds.drawer_shadow,
                Gravity.START);

        LayoutInflater inflater = getLayoutInflater();
        // The header is added before setAdapter, as ListView-based views on platform versions
        // before KitKat accept header views only before an adapter is set.
        header = inflater.inflate(LayoutIds.header_drawer, mDrawerList,
                false);
        mDrawerList.addHeaderView(header);

        if (AppConfig.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mDrawerList.setFocusable(false);
            mDrawerList.setBackgroundColor(getResources().getColor(ColorRes.drawer_color_without_transparency));
        }

        String[] navMenuTitles = getDrawerTitles();

        // setting the nav drawer list adapter
        adapter = new DrawerListAdapter(this,
                LayoutIds.custom_drawer_item, dataList, navMenuTitles);
        try {
            mDrawerList.setAdapter((ExpandableListAdapter) adapter);
        } catch (ClassCastException e) {
            AppUtils.logErrorWithThrowable("Main", "Error setting adapter to drawer", e);
        }

        // Set the list's click listener
        mDrawerList.setOnGroupClickListener((parent, v, groupPosition, id) -> { return DrawerActivity.this.onGroupClick(parent, v, groupPosition, id); });
        mDrawerList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> { return DrawerActivity.this.onDrawerChildClick(parent, v, groupPosition, childPosition, id); });

        // Opening the drawer logs an event, lets the subclass update for the open state, rebuilds
        // the options menu and reloads the header; closing only updates the state and the list.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null,
                StringResources.drawer_open, StringResources.drawer_close) {
            @Override
            public void onDrawerOpened(View view) {
                Analytics.logEvent(DrawerActivity.this, "drawer", "open",
                        "click");
                updateDrawerState(true);
                supportInvalidateOptionsMenu();
                adapter.notifyDataSetChanged();
                onDrawerOpenedHook();
                refreshDrawerHeader();
            }

            @Override
            public void onDrawerClosed(View view) {
                AppUtils.logDebug("Main", "DRAWER CLOSE");
                updateDrawerState(false);
                adapter.notifyDataSetChanged();
            }
        };
        // enabling action bar app icon and behaving it as toggle button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        if (savedInstanceState == null) {
            if (AppUtils.isNotificationPreferencesIntent(getIntent())) {
                AppUtils.logDebug("Main", "Enter Notifications");
                // Notification settings intents open getNotificationPos, community intents open
                // communityPos, and any other launch opens home.
                selectItem(getNotificationPos(), 0);
            } else if (AppUtils.isStartingFromCommunity(getIntent())) {
                AppUtils.logDebug("Main", "Enter Community");
                selectItem(communityPos, 0);
            } else {
                AppUtils.logDebug("Main", "Enter Home");
                selectItem(homePos, 0);
            }

        } else {
            childPos = savedInstanceState.getInt("childPos", 0);
            // Falls back to home when no group was saved.
            groupPos = savedInstanceState.getInt("groupPos", homePos);
            selectItem(groupPos, childPos);
            AppUtils.logDebug("Main", "restore instance child " + childPos + " group " + groupPos);
        }

        // The results cache is cleared in the background only for plain launches, not for search,
        // community, gallery, view or notification settings intents.
        if (!AppUtils.isSearchAction(getIntent()) &&
                !AppUtils.isStartingFromCommunity(getIntent()) &&
                !AppUtils.isStartingFromGallery(getIntent()) &&
                !AppUtils.isViewAction(getIntent()) &&
                    !AppUtils.isNotificationPreferencesIntent(getIntent()))
            new Thread(() -> initCommunityCache()).start();

        // Runs on a new thread; the signed-out branch of refreshDrawerHeader moves to the UI
        // thread itself.
        new Thread(this::refreshDrawerHeader).start();

        try {
            // A SQLiteCantOpenDatabaseException from notifyAuthChanged is logged so setup still
            // finishes.
            notifyAuthChanged();
        } catch (SQLiteCantOpenDatabaseException e){
            AppUtils.logErrorWithThrowable("Main", "Error notify auth", e);
        }

    }

    /**
     * Third entry from the end. With the headers from populateDrawer the list ends with settings,
     * tutorials and other apps, so this is the settings entry; for example nine entries give
     * position 6.
     */
    private int getNotificationPos() {
        return dataList.size() - 3;
    }

    /**
     * Signed-in users get their profile loaded with CommunityFragment.HOUR_MILLIS as cache time;
     * success fills the header, failure schedules a token check two seconds later. Others get the
     * login header. Does nothing before setupDrawer has inflated the header.
     */
    public void refreshDrawerHeader() {
        if (header != null) {
            if (CommunityFragment.isAuthenticated(this)) {
                ProfileFragment.loadProfile(DrawerActivity.this,false, () -> updateHeaderUser(), () -> {
                    new Handler().postDelayed(() -> checkTokenInBackground(), 2000);
                }, CommunityFragment.HOUR_MILLIS);
            } else runOnUiThread(() -> showLoginHeader());
        }
    }

    private void checkTokenInBackground() {
        new Thread(() -> DrawerActivity.this.checkTokenAndRefresh()).start();
    }

    /**
     * Fills the header from ProfileFragment.ownProfile; if that is null the header keeps what it
     * showed before.
     */
    private void updateHeaderUser() {
        if (ProfileFragment.ownProfile!=null) {

            // pic profile
            CommunityFragment.loadProfileAvatar(this,
                    CommunityFragment.profileImageUrl(ProfileFragment.ownProfile.server, ProfileFragment.ownProfile.id),
                    ProfileFragment.ownProfile.updatedAt, (ImageView) header.findViewById(ViewIds.header_profile_pic), true);

            // username
            ((TextView) header.findViewById(ViewIds.header_username)).setText(ProfileFragment.ownProfile.username);

            // open community tab on click
            header.findViewById(ViewIds.header_top).setOnClickListener((v) -> openCommunityTab(v));

        }
    }

    private void openCommunityTab(View v) {
        // Request 117 with tab 4 routes through onActivityResult to the community fragment's tab
        // 4, the same route the community search takes for the user's profile.
        onActivityResult(117, RESULT_OK, new Intent().putExtra("tab", 4));
        mDrawerLayout.closeDrawers();
    }

    /**
     * Resets the header to the default picture and login text and makes a tap start the login
     * flow.
     */
    private void showLoginHeader() {
        GlideHelper.loadUrlMaximized(DrawerActivity.this, null,
                (ImageView) header.findViewById(ViewIds.header_profile_pic), DrawableIds.default_profile);
        ((TextView) header.findViewById(ViewIds.header_username)).setText(StringResources.facebook_login);
        header.findViewById(ViewIds.header_top).setOnClickListener(this::onLoginHeaderClick);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title switches the toolbar to the logo, which is how the home entry is
        // shown; any other title is set as text.
        if (title==null) title = "";
        this.title = title;
        if (title.equals("")) app.effects.AppUtils.setToolbarMode(this, DrawableIds.logo, false);
        else app.effects.AppUtils.setToolbarTitle(this, this.title.toString(), 0);
    }

    /**
     * On a target-manufacturer device only onLicenseValid runs, skipping subscriptions, rating,
     * news and notification registration. Registration is tried only with internet access, and an
     * IllegalStateException from it is logged.
     */
    protected void startupChecks(){
        if (AppUtils.isTargetManufacturer()){
            onLicenseValid();
            return;
        }
        setupSubscriptions();
        initAnalytics();
        new NewsChecker().checkNews(this);
        if (InternetUtils.isInternetAvailable(this)) {
            try {
                // init firebase
                NotificationRegistrar.init(this);
                AppUtils.logDebug("Notifications", NotificationRegistrar.getAppInDeviceId(this));
            } catch (IllegalStateException e) {
                AppUtils.logErrorWithThrowable("Main", "ERROR in firebase initialization", e);
            }
        }
    }

    /**
     * Order matters: the content view is set before setupDrawer finds the drawer views, started is
     * set before setupDrawer so the first selection's arguments carry "started", and startupChecks
     * runs last. On recreation the saved "DontInit" flag chooses onLicenseValid over
     * startupChecks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean skipInit = false;
        notRestoring = false;
        groupPosition = homePos;
        if (savedInstanceState != null) {
            dontInit = true;
            skipInit = savedInstanceState.getBoolean("DontInit");
        }
        setContentView(LayoutIds.main);
        Favorites.migrateOldPreferences(this);
        if (InviteLinks.isAppPackage(getPackageName())) InviteLinks.handleIncomingLink(this);
        ZygoteResourceFix.fix(getApplication());
        if (!isFullVersion() && AdMobActivity.getInstance() == null) AdMobActivity.startAdMobActivity(this);
        SettingsFragment.applyStoredSettings(this);
        // Counts, server setup and the cache check each run on their own thread and do not wait
        // for one another, so none of them may touch views.
        new Thread(countTask).start();
        new Thread(initTask).start();
        new Thread(cacheTask).start();
        // Notification channels exist only from API 26, so they are created only there.
        if (AppConfig.SDK_INT >= 26) AppMessagingService.createNotificationChannels(this);
        started = true;
        setupDrawer(savedInstanceState);
        if (!skipInit) startupChecks();
        else onLicenseValid();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseResources(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
        // Tells the fragment it is busy when needsRefresh is set.
        if (needsRefresh && currentFragment!=null) currentFragment.onBusyChanged(true);
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The open state is read before super. A dialog reported through onDialogAttached is
        // dismissed on every configuration change.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        AppUtils.logDebug("drawerOpen", "drawerOpen: " + drawerOpen);
        // updateDrawerState receives the state from before the change, even though the drawers are
        // closed below.
        updateDrawerState(drawerOpen);
        if (dialog != null) dialog.dismiss();
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
        app.effects.AppUtils.applyDrawerInsets(mDrawerLayout);
        // The drawer ends closed after every configuration change, after insets are reapplied.
        mDrawerLayout.closeDrawers();
        if (needsRefresh && currentFragment!=null) currentFragment.onBusyChanged(true);
    }

    /**
     * The toggle consumes the home button that opens and closes the drawer; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Called whenever we call supportInvalidateOptionsMenu()
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        AppUtils.logDebug("Main", "onPrepareOptionsMenu");
        // Runs whenever the menu is rebuilt, including after supportInvalidateOptionsMenu on
        // drawer open, so the subclass state follows the drawer.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        updateDrawerState(drawerOpen);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.logDebug("Main", "onRequestPermissionsResult: " + requestCode + " current fragment: " + currentFragment);
        // Request 331 is handled here only and decides between enabling notifications and a
        // disabled toast; other codes go to the current fragment. The superclass receives every
        // result.
        if (requestCode == 331) {
            if (PermissionHelper.canPostNotifications(this)) {
                NotificationRegistrar.enableNotifications(this);
                Toast.makeText(this, StringResources.notifs_enabled, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, StringResources.notifs_disabled, Toast.LENGTH_SHORT).show();
            }
        } else if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppUtils.logDebug("Main", "onRestoreInstanceState");
        // Restored state is live again, so fragment changes are allowed.
        notRestoring = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.logDebug("Main", "onSaveInstanceState");
        AppUtils.logDebug("Main", "save instance child " + childPos + " group " + groupPos);
        outState.putInt("childPos", childPos);
        outState.putInt("groupPos", groupPos);
        // Set after saving so selectFragment and onBackPressed stop committing until the next
        // resume, restore or result.
        notRestoring = true;
    }

    /**
     * createSearchFragment must return a fragment with non-null arguments, and dataList must hold
     * a "free" entry, whose position getFreePos returns for the selection.
     */
    public void showSearch(String search_query){
        BaseProgressFragment fragment = createSearchFragment();
        Bundle args = fragment.getArguments();
        args.putBoolean("search_mode", true);
        args.putString("search_query", search_query);
        fragment.setArguments(args);
        selectFragment(fragment, getFreePos());
    }

    protected abstract BaseProgressFragment createSearchFragment();

    /**
     * Diplaying fragment view for selected nav drawer list item
     */
    protected void selectFragment(BaseProgressFragment cFragment,
                                  int pos2) {

        // cFragment is used as is only for ids outside the switch; the four fixed non-home ids
        // build their own fragment, and home commits through beginHomeTransaction.
        if (!notRestoring) {
            currentFragment = cFragment;
            groupPosition = pos2;

            AppUtils.logDebug("Ultimate Transaction", "groupPosition: " + groupPosition + ", dataListSize: " + dataListSize);
            int id = ((DrawerEntry) dataList.get(groupPosition)).getId();
            Analytics.logEvent(this, "drawer", "select", ((DrawerEntry) dataList.get(groupPosition)).getKey());

            AppUtils.logDebug("Ultimate Transaction", "groupPosition: " + groupPosition + " id " + id + ", dataListSize: " + dataListSize);

            FragmentManager frgManager = getSupportFragmentManager();
            FragmentTransaction ultimateTransaction = frgManager
                    .beginTransaction();

            String extra_tag = null;

            // Every entry keeps elevation 40 except community, which gets 0.
            float elevation = 40.0F;

            switch (id) {
                case -1001:
                    // beginHomeTransaction commits on its own, and setting extra_tag skips the
                    // replace block below.
                    beginHomeTransaction();
                    extra_tag = homeTag;
                    break;
                case -1002:
                    AppUtils.logDebug("Main", "community started: " + started);
                    currentFragment = createCommunityFragment();
                    currentFragment.setArguments(createFragmentArgs(id, 0));
                    elevation = 0;
                    break;
                case -1006: {
                    currentFragment = new SettingsFragment();

                    Bundle fragmentArgs = createFragmentArgs(id, 0);

                    fragmentArgs.putBoolean("full", isFullVersion());
                    fragmentArgs.putBoolean("appSubscription", hasAppSubscription());
                    fragmentArgs.putBoolean("show_watermark", showWatermark());
                    fragmentArgs.putBoolean("tileSize", isPainntApp());
                    fragmentArgs.putBoolean("HD", isHdEnabled());
                    fragmentArgs.putBoolean("OfflineMode", isPhotoApp());
                    fragmentArgs.putBoolean("selectImageFormat", isPaintleApp());

                    currentFragment.setArguments(fragmentArgs);
                    break;
                }
                case -1005:
                    currentFragment = TutorialFragment.newInstance();

                    currentFragment.setArguments(createFragmentArgs(id, 0));

                    break;
                case -1004:
                    Analytics.logEvent(this, "market", "try_our_apps", "");

                    currentFragment = OtherAppsFragment.newInstance();

                    currentFragment.setArguments(createFragmentArgs(id, 0));

                    break;
                default:
                    break;
            }

            AppUtils.logDebug("ultimateTransaction", "getSupportActionBar");
            if (getSupportActionBar()!=null) {
                AppUtils.logDebug("ultimateTransaction", "Entro getSupportActionBar" + " elevation: " + elevation);
                getSupportActionBar().setElevation(elevation);
            }

            // Every group except the selected one is collapsed.
            for (int i = 0; i < dataListSize; i++) {
                if (i != groupPosition)
                    mDrawerList.collapseGroup(i);
            }
            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(groupPosition, true);
            // Home shows the logo through setTitle("").
            if (id == -1001) setTitle("");
            else
                setTitle(((DrawerEntry) dataList.get(groupPosition)).getLabel());
            mDrawerLayout.closeDrawers();

            // check if ever created a fragment that has the same id
            AppUtils.logDebug("Main", "fragment_tag: " + extra_tag);
            if (extra_tag == null) {
                Fragment fragment_id = frgManager.findFragmentById(ViewIds.main_content);

                if (AppConfig.DEBUG && fragment_id!=null && currentFragment!=null) {
                AppUtils.logDebug("Main", "fragment_id.getClass().getName(): " + fragment_id.getClass().getName());
                AppUtils.logDebug("Main", "currentFragment.getClass().getName(): " + currentFragment.getClass().getName());
            }
                // This branch is taken only on the first selection of a fresh launch. It also
                // needs a HomeFragment of another class already in main_content and
                // frgManager.getBackStackEntryCount() equal to 0. The replacement is then given homeTag.
                if (!started && !dontInit && fragment_id != null && fragment_id.getClass().getName().contains("HomeFragment") &&
                        !fragment_id.getClass().getName().equals(currentFragment.getClass()
                                .getName()) && frgManager.getBackStackEntryCount() == 0) {

                    try {
                        ultimateTransaction
                                .replace(ViewIds.main_content,
                                        currentFragment);
                        ultimateTransaction.addToBackStack(homeTag);
                        ultimateTransaction.commit();
                    } catch (IllegalStateException e) {
                        AppUtils.logException(e);
                    }
                }
                // update the main content by replacing fragments
                else {
                    if (!AppUtils.isStartingFromCommunity(this.getIntent()) &&
                            !AppUtils.isNotificationPreferencesIntent(this.getIntent())) {
                        // Unless the launch intent was for community or notification settings,
                        // "started" is forced false in the new fragment's arguments, overriding
                        // createFragmentArgs; a fragment passed in for a subclass id must
                        // therefore already carry arguments.
                        Bundle homeArgs = currentFragment.getArguments();
                        homeArgs.putBoolean("started", false);
                        currentFragment.setArguments(homeArgs);
                    }
                    ultimateTransaction.replace(ViewIds.main_content,
                            currentFragment).commit();

                }
                // Cleared so later createFragmentArgs calls leave "started" out.
                started = false;
            }
        }
        else {
            // During the saved-state window the call is only logged.
            AppUtils.logError("Main", "not restore");
        }

    }

    /**
     * These lookups use List.indexOf with a key-only entry, so they depend on how DrawerEntry
     * defines equality and return -1 when no entry matches.
     */
    public int getFreePos() { return dataList.indexOf(new DrawerEntry("", "free")); }

    public int getFreeTodayPos() { return dataList.indexOf(new DrawerEntry("", "free_today")); }

    public int getNonfreePos() { AppUtils.logDebug("Main", "EQUALS datalist " + dataList); return dataList.indexOf(new DrawerEntry("", "nonfree")); }

    public int getOtherAppsPos() { return dataList.indexOf(new DrawerEntry("", "other_apps")); }

    public int getFavsPos() { return dataList.indexOf(new DrawerEntry("", "favs")); }

    public int getTutorialsPos() { return dataList.indexOf(new DrawerEntry("", "tutorials")); }

    public int getCommunityPos() { return dataList.indexOf(new DrawerEntry("", "community")); }

    private void onDrawerOpenedHook(){
    }

    /**
     * Subclasses can override this to supply their own fragment for id -1002.
     */
    public BaseProgressFragment createCommunityFragment() {
        return new CommunityFragment();
    }

    protected abstract BaseProgressFragment createHomeFragment();

    public abstract void selectItem(int position, int childPosition);

    /**
     * Only plain entries, those with no title that are neither header nor separator, are selected
     * here and reported as consumed.
     */
    public boolean selectChild(int groupPosition, int childPos) {
        AppUtils.logDebug("Main", "dataList.get(groupPosition).getTitle(): " + ((DrawerEntry) dataList.get(groupPosition)).getTitle());
        if (((DrawerEntry) dataList.get(groupPosition)).getTitle() == null
                && !((DrawerEntry) dataList.get(groupPosition)).isHeader()
                && !((DrawerEntry) dataList.get(groupPosition)).isSeparator()) {
            selectItem(groupPosition, childPos);
            return true;
        }
        return false;
    }

    protected abstract String[] getDrawerTitles();

    /**
     * The fragment's own menu belongs to the closed drawer, so it receives the inverse of open.
     */
    protected void changeMenu(Menu menu, boolean open) {
        AppUtils.logDebug("changeMenu", "Entro " + open);
        if (menu == null) return;
        if (currentFragment != null) {
            currentFragment.updateMenu(menu, !open);
        }
    }

    public abstract void updateSubscription();

    public abstract Dialog createDialog(BaseEffect selCat,
                                        boolean singleEffect);

    public abstract void bindItemView(View view, BaseEffect effect, boolean singleEffect, boolean animate);

    /**
     * Shows home, then posts the parse to the calling thread's looper so it runs after this call
     * returns, on whatever currentFragment is then. Must be called on a thread with a looper,
     * since the Handler is built without one.
     */
    public void performParserHome(String effid) {
        AppUtils.logDebug("Main", "performParserHomeFragment effid: " + effid);
        beginHomeTransaction();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                currentFragment.performParser(getApplicationContext(), effid);
            }
        });
    }

    /**
     * Lets collaborators hand a result to this activity through the same path as a real activity
     * result.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data){
        onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Results other than RESULT_OK skip the request switch, refresh the header, reach the
     * fragment, and skip the superclass only when cancelled. 101 verifies login and returns; 116
     * with go_profile becomes 117 with tab 4; 117 selects community when needed and forwards a tab
     * of 0 or more to 115; 115 schedules tab and refresh handling and returns; 2367 restores
     * favorites.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logDebug("main", "MainActivity request code " + requestCode
                + " result " + resultCode + " data " + data
                + " currentFragment " + currentFragment);
        // Any result means the activity state is live again.
        notRestoring = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // Verified login goes to handleResult, the other callback reloads the community
                // feed. The early return keeps this result from the general path below.
                CommunityFragment.verifyAuthentication(DrawerActivity.this, () -> handleResult(resultCode, data), () -> refreshCommunityFragment(), data);
                super.onActivityResult(requestCode, resultCode, data);
                return;
            } else if (requestCode == 116) {
                // The community search asks for the signed-in user's profile: tab 4, by the 117 path.
                if (data != null && data.getBooleanExtra("go_profile", false))
                    onActivityResult(117, RESULT_OK, new Intent().putExtra("tab", 4));
            } else if (requestCode == 117){
                AppUtils.logDebug("Main", "CHANGE_COMMUNITY");
                if (currentFragment == null || !(currentFragment instanceof CommunityFragment)) {
                    // With the fixed headers communityPos holds id -1002, whose case builds the
                    // community fragment, so the null passed here is replaced.
                    selectFragment(null, communityPos);
                }
                AppUtils.logDebug("Main", "data.getIntExtra(\"tab\", -1): " + data.getIntExtra("tab", -1));
                // No tab requested: only the superclass gets the result, and the header refresh
                // below is skipped.
                if (data.getIntExtra("tab", -1) < 0) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                } else {
                    // setIntent keeps the tab request as the activity intent, which the 115 branch
                    // falls back to when its data is null. After the 115 call returns, flow
                    // continues below, so the header is refreshed and the fragment and superclass
                    // also receive request 117.
                    setIntent(data);
                    onActivityResult(115, resultCode, data);
                }
            } else if (requestCode == 115) {
                    // Both tasks run later on the main looper, the tab change 300 ms after this
                    // call and the optional reload 600 ms after it.
                    new Handler().postDelayed(() -> openTabFromIntent(data), 300);
                    new Handler().postDelayed(() -> refreshFromIntent(data), 600);
                if (data == null) super.onActivityResult(requestCode, resultCode, getIntent());
                else super.onActivityResult(requestCode, resultCode, data);
                return;
            } else if (requestCode == 2367) {
                // Restoring a picked backup ends in onPhotoResult, which refreshes the list
                // fragment and the drawer.
                if (data!=null) Favorites.restoreFromPickedBackup(this, data, () -> onPhotoResult());
            }else{
                AppUtils.logError("Main", "ERROR Unknown request code " + requestCode);
            }
        }
        // Reached by non-OK results, 116, 117 with a tab, 2367 and unknown codes.
        refreshDrawerHeader();

        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
        if(resultCode!= RESULT_CANCELED){
            super.onActivityResult(requestCode, resultCode, data);

        }


    }

    protected abstract boolean isFullVersion();

    protected abstract boolean showWatermark();

    protected boolean hasAppSubscription() {
        return false;
    }

    /**
     * Reverses lockDrawer.
     */
    public void unlockDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    protected abstract boolean isHdEnabled();

    protected void openDrawer() {
        mDrawerLayout.openDrawer(mDrawerList);
    }

    public void setFragmentState(boolean fragmentState) {
        if (currentFragment != null) currentFragment.setEnabled(fragmentState);
    }

    /**
     * Ready means a fragment is selected and was left enabled through setFragmentState.
     */
    public boolean isCurrentFragmentReady() {
        return currentFragment != null && currentFragment.getEnabled();
    }

    /**
     * An open drawer closes first; otherwise the fragment may consume back through handleList;
     * otherwise a non-home selection returns home when shouldGoHomeOnBack allows; otherwise the
     * activity finishes. While notRestoring is true neither the home switch nor finishing happens.
     * With no current fragment the activity finishes directly.
     */
    @Override
    public void onBackPressed() {
        AppUtils.logDebug("Main", "back pressed");
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawers();
        }
        else {
            AppUtils.logDebug("Main", "back pressed2");
            if (currentFragment != null) {
                AppUtils.logDebug("Main", "currentFragment " + currentFragment);
                // The fragment receives the whole drawer list; true means it handled back itself.
                boolean b = currentFragment.handleList(dataList);
                if (b) {
                    AppUtils.logDebug("Main", "b " + b);
                    return;
                } else {
                    AppUtils.logDebug("Main", "getHomeWithBack() " + shouldGoHomeOnBack() + " home? " + isHomeSelected());
                    if (!notRestoring && shouldGoHomeOnBack() && !isHomeSelected()) {
                        AppUtils.logDebug("Main", "to home!");
                        beginHomeTransaction();
                        return;
                    }
                }
            }
            if (!notRestoring) {
                supportFinishAfterTransition();
            }
        }
    }

    private boolean isHomeSelected() {
        return groupPosition == homePos;
    }

    /**
     * Subclasses return false to make back finish from any entry instead of going home first.
     */
    protected boolean shouldGoHomeOnBack() {
        return true;
    }

    /**
     * Passed to the settings fragment as "tileSize".
     */
    private boolean isPainntApp() {
        return getPackageName().startsWith("io.zentevan.painnt");
    }

    /**
     * Reuses the fragment tagged homeTag only when the back stack is not empty; otherwise
     * createHomeFragment supplies one, given chosenCat -1001 arguments if not yet added, and added
     * under homeTag. Either way the home row is checked, the logo title set and the drawer closed.
     * Like any commit it must not run after state is saved.
     */
    public void beginHomeTransaction(){

        AppUtils.logDebug("Main", "beginHomeTransaction IN");

        FragmentManager frgManager = getSupportFragmentManager();

        FragmentTransaction ultimateTransaction = frgManager.beginTransaction();

        AppUtils.logDebug("Main", "frgManager.getBackStackEntryCount(): " + frgManager.getBackStackEntryCount());

        // The fragment under homeTag is reused only when frgManager.getBackStackEntryCount() is above 0. Otherwise a
        // new home fragment is made and given homeTag so later calls can find it.
        Fragment existingHome = frgManager.findFragmentByTag(homeTag);
            if (frgManager.getBackStackEntryCount() > 0 && existingHome != null) {

                ultimateTransaction.replace(ViewIds.main_content, existingHome).commit();

            currentFragment = (BaseProgressFragment) existingHome;

            } else {
                currentFragment = createHomeFragment();

                if (!currentFragment.isAdded()) {
                    Bundle fragmentArgs = createFragmentArgs(-1001, 0);
                    currentFragment.setArguments(fragmentArgs);
                }

                ultimateTransaction.replace(ViewIds.main_content,
                        currentFragment, homeTag).commit();
            }

            groupPosition = homePos;
            mDrawerList.setItemChecked(homePos, true);
            if (((DrawerEntry) dataList.get(homePos)).getId() == -1001)
                setTitle("");
            else
                setTitle(((DrawerEntry) dataList.get(homePos)).getLabel());
            mDrawerLayout.closeDrawer(mDrawerList);
            AppUtils.logDebug("Main", "beginHomeTransaction EXIT");
    }

    /**
     * Arguments every drawer fragment starts with: chosenCat holds the entry id, and "started" is
     * present only while started is true, so fragments made after the first selection find no such
     * key.
     */
    protected Bundle createFragmentArgs(int id, int childPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("chosenCat", id);
        if (started) bundle.putBoolean("started", true);
        return bundle;
    }

    protected abstract void setupSubscriptions();

    public void onDone() {
    }

    /**
     * The launch counter is incremented before the rating prompt checks whether it is due.
     */
    protected void initAnalytics() {
        AppRater.incrementLaunchCount(this);
        new AppRater().showIfDue(this,
                getString(StringResources.app_name), getString(StringResources.package_name));
    }

    /**
     * These callbacks forward straight to currentFragment without a null check, so a fragment must
     * be selected before any progress events arrive.
     */
    @Override
    public void onCreateProcess(boolean create) {
        currentFragment.onCreateProcess(create);
    }

    @Override
    public void onStartProcess() {
        currentFragment.onStartProcess();
    }

    @Override
    public void onCancel() {
        currentFragment.onCancel();
    }

    @Override
    public void onProgress(boolean indeterminate, int progress) {
        currentFragment.onProgress(indeterminate, progress);
    }

    @Override
    public void onError(int reason, String msg) {
        currentFragment.onError(reason, msg);
    }

    @Override
    public void onDone(String type, String path) {
        currentFragment.onDone(type, path);
    }

    @Override
    public void onUploaded(String url, int id) {
        currentFragment.onUploaded(url, id);
    }

    /**
     * Runs after the favorites change: reopens the favorites group and redraws the list.
     */
    @Override
    public void onDone2() {
        adapter.expandFavorites(mDrawerList);
        adapter.notifyDataSetChanged();
        mDrawerList.invalidate();
    }

    @Override
    public void onDialogAttached(Dialog dialog) {
        // Keeps only the latest dialog for onConfigurationChanged to dismiss.
        this.dialog = dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming ends the saved-state window, so fragment changes are allowed again.
        notRestoring = false;
    }

    @Override
    public void onLicenseValid() {
        Runnable task = new Runnable() {
            public void run() {
                needsRefresh = true;
            }
        };
    }

    protected abstract void updateDrawerState(boolean open);

    /**
     * Locks the drawer closed so it cannot be swiped open.
     */
    public void lockDrawer(Context context) {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Must run after setupDrawer, as it uses the header and drawer views. When signed in, the
     * profile load is followed by a background thread that reloads activity times and updates
     * activity_count. When signed out, the creation and user caches are cleared.
     */
    public void notifyAuthChanged() {
        AppUtils.logDebug("Main", "notifyAuthentication: isDrawerLocked: false" + ", mDrawerLayout.isDrawerOpen(mDrawerList): " + mDrawerLayout.isDrawerOpen(mDrawerList));
        header.invalidate();
        mDrawerList.invalidate();
        mDrawerLayout.invalidate();
        if (CommunityFragment.isAuthenticated(this)) {
            ProfileFragment.loadProfile(DrawerActivity.this, false, new Runnable() {
                           @Override
                           public void run() {
                               new Thread(new Runnable() {
                                   public void run() {
                                       List<String> activityTimes = loadActivityTimes();
                                       checkActivityNews(activityTimes);
                                   }
                               }).start();
                           }
                       }, null, CommunityFragment.HOUR_MILLIS);
        } else {
            if (CommunityFragment.creationCache != null) CommunityFragment.creationCache.clear();
            if (CommunityFragment.userCache != null) CommunityFragment.userCache.clear();
        }

    }

    /**
     * Header row: id 0, icon 0, empty name and only a title resource.
     */
    public static class MainDrawerItem extends  DrawerItem{

        public MainDrawerItem(int title){
            super(0,0, title, "", "no_count");
        }

    }

    /**
     * Row of the fixed drawer table: the group id selectFragment switches on, icon and title
     * resources, a key name and a count mode string.
     */
    public static class DrawerItem{
        public int groupId;
        public int iconRes;
        public int titleRes;
        public String name;
        public String countMode;

        public DrawerItem(int groupId, int iconRes, int titleRes, String name, String countMode) {
            this.groupId = groupId;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.name = name;
            this.countMode = countMode;
        }

        /**
         * Returns names in array order; the six fixed items give an empty name first, then home,
         * community, settings, tutorials and other_apps.
         */
        public static String[] namesOf(DrawerItem[] drawerItems){
            String[] names = new String[drawerItems.length];
            int i = 0;
            for (DrawerItem item : drawerItems) {
                names[i++] = item.name;
            }
            return names;
        }

        /**
         * Resolves titles in array order; a null context or an IndexOutOfBoundsException leaves an
         * empty string in that slot.
         */
        public static String[] getTitles(Context context, DrawerItem[] drawerItems) {
            String[] titles = new String[drawerItems.length];
            for (int i=0; i< drawerItems.length; i++){
                try {
                    if (context!=null) {
                        titles[i] = context.getString(drawerItems[i].titleRes);
                    }
                    else titles[i] = "";
                } catch (IndexOutOfBoundsException e){
                    AppUtils.logErrorWithThrowable("Main", "Internal out of bounds", e);
                    titles[i] = "";
                }
            }
            return titles;
        }

        public String getTitle(Context context){
            return context.getString(titleRes);
        }

    }

    /**
     * Subclasses call this with their category entries so the fixed entries are added around them.
     */
    protected void setDrawerData(List drawerEntries) {
        populateDrawer(drawerEntries, true);
    }

    /**
     * Keeps the given list itself and adds to it, so it must be mutable; a fixed-size list such as
     * one from Arrays.asList would throw. Example with headers: [A, B] becomes [DrawerEntry(),
     * home, community, A, B, DrawerEntry(0), settings, tutorials, other apps], size 9. Must run
     * before setupDrawer.
     */
    protected void populateDrawer(List drawerData, boolean addHeaders) {
        if (drawerData==null) throw new IllegalArgumentException("dataList == null");
        dataList = drawerData;

        if (addHeaders) {
            dataList.add(mainPos, new DrawerEntry());
            dataList.add(homePos, new DrawerEntry(this, drawerItems[homePos]));
            dataList.add(communityPos, new DrawerEntry(this, drawerItems[communityPos]));
            // Appended after the subclass entries, so the fixed tail always follows them.
            dataList.add(new DrawerEntry(0));
            dataList.add(new DrawerEntry(this, drawerItems[3]));
            dataList.add(new DrawerEntry(this, drawerItems[4]));
            dataList.add(new DrawerEntry(this, drawerItems[5]));

        }

        dataListSize = dataList.size();

    }

    /**
     * Linear search over the first dataListSize entries; an unknown id maps to position 0, which
     * with headers is the main header row.
     */
    public int convertIdToPos(int id) {
        for (int i = 0; i < dataListSize; i++) {
            if (id == ((DrawerEntry) (dataList.get(i))).getId()) {
                AppUtils.logDebug("Main", "convertIDtoPOS " + i);
                return i;
            }
        }
        AppUtils.logDebug("Main", "convertIDtoPOS 0");
        return 0;
    }

    /**
     * Matches name against each entry's key; an unknown name returns the id of entry 0.
     */
    public int convertNameToId(String name) {
        for (int i = 0; i < dataListSize; i++) {
            if (name.equals(((DrawerEntry) (dataList.get(i))).getKey())) {
                AppUtils.logDebug("Main", "convertIDtoPOS " + i);
                return ((DrawerEntry) (dataList.get(i))).getId();
            }
        }
        AppUtils.logDebug("Main", "convertIDtoPOS 0");
        return ((DrawerEntry) dataList.get(0)).getId();
    }

}
