/*
 * Loads and shows a grid of effects for one category and handles taps, search, ads, favorites and
 * photos picked from outside the app. The inherited chosenCat code picks the feed: -1 is
 * favorites, 100 is search, -2, -3 and -4 are filtered listings, and any other value is sent as a
 * numeric category. buildBaseUrl and buildQuery turn that code into the URL and query string that
 * the base class reads through getSearchUrlBase and getSearchUrlSuffix, while getCacheTtl sets how
 * long the result is cached. A tap goes through openEffect, which shows a purchase prompt, opens a
 * search result, or loads the effect into the shared EffectOptions session and starts
 * PreviewActivity with request code 50. That result refreshes favorites, and progress callbacks
 * from the base class are passed on to pickDialog whenever one is set.
 */
package com.zalrotix;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import app.base.DrawerActivity;
import app.base2.LazyMenuFragment;
import app.dialog.UndoBar;
import app.effects.AdManager;
import app.effects.Favorites;
import app.effects.PermissionHelper;
import app.effects.PrefixTable;
import app.effects.StringCallback;
import app.effects.SearchUtils;
import app.image.GlideHelper;
import app.image.PhotoUriLoader;
import app.model.BaseEffect;
import app.model.ZalroTixEffect;
import app.net.EffectParser;
import app.net.ServerSelector;
import app.util.AppConfig;
import app.util.AppUtils;

import java.util.Arrays;

import org.json.JSONObject;

import purchase.PurchaseDialog;
import purchase.PurchaseState;

public class MainGridFragment extends LazyMenuFragment implements UndoBar.UndoListener {

    /**
     * Parser created in onCreate only when an activity is attached; its onEffectItem turns each
     * JSON item into an effect and opens it. It is also passed to the search, web-start and URL
     * helpers.
     */
    protected EffectParser adapter2;
    /**
     * Shared EffectOptions singleton holding the chosen photo and the options of the effect being
     * opened; it is set in onCreate, onAttach or onActivityCreated, whichever first has an
     * activity.
     */
    private EffectOptions session;

    /**
     * PrefixTable singleton that is assigned only in onCreate; saveChosenPhoto needs it, so it
     * must be set before a photo arrives from outside.
     */
    private PrefixTable favoritesStore;


    /**
     * Public so other code can set it; its owner activity is re-pointed in onAttach,
     * onActivityCreated and onResume, and every upload and progress callback below is passed on to
     * it when it is not null.
     */
    public PickPhotoDialog pickDialog = null;

    /**
     * Menu items and search widgets stay null until onCreateOptionsMenu runs, which is why every
     * use below checks for null first.
     */
    private MenuItem unlockItem;
    private MenuItem sizeItem;
    private MenuItem favsItem;
    private MenuItem searchItem;
    private SearchView searchView;
    private SearchView.SearchAutoComplete searchText;

    /**
     * Built in onCreateView from views inside the root layout, so it stays null if the base class
     * returns no root view.
     */
    private UndoBar undoBar;

    /**
     * Runs refreshFavorites once per installed version code. The stored value defaults to
     * Integer.MIN_VALUE, so the first run after install always differs and triggers a refresh. The
     * new code is saved only after the refresh call, so a crash inside that call leaves the check
     * to run again next time.
     */
    private void refreshIfAppUpdated() {
        if (getContext() == null) return;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        int savedVersion = sp.getInt("RefreshVersionPreference", Integer.MIN_VALUE);
        final int currentVersionCode = AppUtils.getVersionCode(getContext());

        // For example, a stored 41 against a current 42 refreshes and then stores 42, and later
        // calls with 42 do nothing.
        if(savedVersion != currentVersionCode)
        {
            AppUtils.logDebug("FragmentMainLazy","App version changed.");
            refreshFavorites();
            sp.edit().putInt("RefreshVersionPreference", currentVersionCode).apply();
        }
    }

    /**
     * Returns the part of the feed address that goes before the query string. Every numeric
     * category, including -2, -3 and -4, gets the same server path, with port 4000 added when
     * AppConfig.flagL is set. -1 returns the literal "Favorites" instead of a URL, and 100 takes
     * element 0 of the pair that buildSearchUrls builds from the search text.
     */
    public static String buildBaseUrl(Context context, int chosenCat, String chosenSubcatQuery) {
        String url;

        if(chosenCat == -3) {
            url = ServerSelector.getApiServer(context) + "/json/modif/";
            if (AppConfig.flagL) url = ServerSelector.getApiServer(context) + ":4000/json/modif/";
        } else if (chosenCat == -4) {
            url = ServerSelector.getApiServer(context) + "/json/modif/";
            if (AppConfig.flagL) url = ServerSelector.getApiServer(context) + ":4000/json/modif/";
        }  else if (chosenCat == -2) {
            url = ServerSelector.getApiServer(context) + "/json/modif/";
            if (AppConfig.flagL) url = ServerSelector.getApiServer(context) + ":4000/json/modif/";
        } else if (chosenCat == -1) {
            url = "Favorites";
        } else if (chosenCat == 100) {
            // Search uses the brand name with "_offline" appended as the third argument;
            // buildQuery passes the same value so both halves come from one pair.
            url = buildSearchUrls(context, chosenSubcatQuery, DrawerActivity.brand + "_offline")[0];
        } else {
            url = ServerSelector.getApiServer(context) + "/json/modif/";
            if (AppConfig.flagL) url = ServerSelector.getApiServer(context) + ":4000/json/modif/";
        }
        return url;
    }

    /**
     * Builds the query string that goes with buildBaseUrl for the same category. The -2, -3 and -4
     * feeds differ only in their filter flags, and in -4 the debug flag goes after offline rather
     * than before it. Favorites gets an empty query, and search takes element 1 of the
     * buildSearchUrls pair.
     */
    public static String buildQuery(Context context, int chosenCat, String chosenSubcatQuery) {
        String query;
        String lang = AppUtils.getLanguageCode(context);
        // Country is computed for every call but is appended only by the -2, -3 and -4 branches.
        String country = "&country=" + app.effects.AppUtils.getCountryCode(context);
        AppUtils.logDebug("FragmentMainLazy", "chosenCat " + chosenCat + " subcatquery " + chosenSubcatQuery);
        if(chosenCat == -3) {
            query = "?new=all&custom=true&lang=" + lang
                    + country + "&onlyfree=true";
            if (AppConfig.flagL) {
                query += "&debug=true";
            }
            query += "&offline=yes";
        } else if (chosenCat == -4) {
            query = "?freetoday=true&custom=true&lang=" + lang
                    + country + "&onlyfree=true"
                    + "&offline=yes";
            if (AppConfig.flagL) {
                query += "&debug=true";
            }
        }  else if (chosenCat == -2) {
            query = "?new=all&custom=true&lang=" + lang
                    + country + "&onlynonfree=true";
            if (AppConfig.flagL) {
                query += "&debug=true";
            }
            query += "&offline=yes";
        } else if (chosenCat == -1) {
            query = "";
        } else if (chosenCat == 100) {
            query =  buildSearchUrls(context, chosenSubcatQuery, DrawerActivity.brand + "_offline")[1];
        } else {
            // Plain categories carry no country. For example, category 7 with language code "en"
            // and flagL off gives "?cat=7&lang=en&offline=yes".
            query = "?cat=" + Integer.toString(chosenCat) + "&" + "lang" + "=" + lang;
            if (AppConfig.flagL) {
                query += "&debug=true";
            }
            query += "&offline=yes";
        }
        return query;
    }

    /**
     * Sets the three action items from the current mode. While the search view is expanded or
     * searchMode is set, all three are hidden. Otherwise the size item shows only for ad-free
     * users, the unlock item only for users who are not ad-free, and the favorites menu only in
     * favorites mode.
     */
    @Override
    public void refreshAdapterViews() {
        AppUtils.logDebug("FragmentMainLazy", "updateMenu");
        if((searchItem != null && searchItem.isActionViewExpanded()) || searchMode) {
            if (sizeItem != null) {
                sizeItem.setVisible(false);
            }
            if (unlockItem != null) {
                unlockItem.setVisible(false);
            }
            if (favsItem != null) {
                favsItem.setVisible(false);
            }

        } else {

            if (sizeItem != null) {
                sizeItem.setVisible(isAdFree());
            }
            if (unlockItem != null) {
                unlockItem.setVisible(!isAdFree());
            }
            if (favsItem != null) {
                if (chosenCat == -1) {
                    favsItem.setVisible(true);
                } else {
                    favsItem.setVisible(false);
                }
            }

        }

    }




    /**
     * Nested ternary: a manual refresh forces 0 so the cache is bypassed. Otherwise the -2, -3 and
     * -4 listings keep for 3,600,000 ms (one hour) and every other feed, favorites and search
     * included, keeps for 86,400,000 ms (24 hours).
     */
    @Override
    protected Long getCacheTtl() {
        return refreshing ? (long) 0 : chosenCat == -3 || chosenCat == -4 || chosenCat == -2 ? 3600000L :  86400000L;
    }

    /**
     * Both URL halves return null before the fragment is attached, because the builders need a
     * context.
     */
    @Override
    protected String getSearchUrlBase() {
        return getActivity() != null ? buildBaseUrl(getActivity(), chosenCat, chosenSubcatQuery) : null;
    }

    @Override
    protected String getSearchUrlSuffix() {
                return getActivity() != null ? buildQuery(getActivity(), chosenCat, chosenSubcatQuery) : null;
    }

    /**
     * A locked effect for a user who is not ad-free only opens the purchase dialog, and the intent
     * built above is never started. In search mode, a tap from the grid (skipAppOpen false) goes
     * to SearchUtils.openApp, whose failures are only logged. Every other path loads the effect
     * into the session and opens PreviewActivity.
     */
    @Override
    protected void openEffect(View view, final BaseEffect effect, boolean skipAppOpen, boolean fromFavorite) {
        AppUtils.logDebug("FragmentMainLazy","onGridItemClick");

        if(getActivity()==null) return;

        Intent intent = new Intent(getActivity(), PreviewActivity.class);
        if(!isAdFree() && effect.locked) {
            PurchaseDialog.showLockedEffect(getActivity(),effect.thumbnail_url, effect.name);

        }else {
            intent.putExtra("unlocked",true);
            if(chosenCat == 100 && !skipAppOpen)
            {
                try {
                    SearchUtils.openApp(effect.appicon_res, getActivity(), getFavoritesTitle(), Integer.toString(effect.effid), adapter2, view);
                }catch(Exception e) {AppUtils.logException(e);}
            }
            else {
                // Defaults are reset before the descriptor is copied, so no option from a
                // previously opened effect carries over. The cast holds because createEffect here
                // always builds a ZalroTixEffect.
                if (session != null) {
                    session.resetDefaults(getActivity());
                    session.setFromDescriptor((ZalroTixEffect) effect);
                }

                // The transition variant needs API 16 and a source view, so items opened from the
                // parser (view may be null) fall back to a plain start. Both use request code 50,
                // which onActivityResult handles.
                if (AppConfig.sdkInt >= 16 && view != null)
                    startActivityWithTransition(getActivity(), intent, 50, view);
                else this.startActivityForResult(intent, 50);
            }
        }
    }


    /**
     * Refreshing only collapses the search action view, which leaves search mode.
     */
    @Override
    public void refresh() {
        if(searchItem != null)
            searchItem.collapseActionView();
    }


    /**
     * Ads are paused and resumed only for users who are not ad-free; ad-free users never get ad
     * ids from loadAdsFirst.
     */
    @Override
    public void onPauseHook() {
        if(!isAdFree())
            AdManager.pauseAd(adView);
    }

    @Override
    public void onResumeHook() {
        if(!isAdFree())
            AdManager.resumeAd(adView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The session may already be set by onCreate or onAttach; this covers the case where
        // neither had an activity.
        if (session==null && getActivity() != null)
            session = EffectOptions.getInstance(getActivity());

        if (getActivity() != null && pickDialog != null)
            pickDialog.setOwnerActivity(getActivity());

        // The version check runs only when the fragment shows favorites, once its views exist.
        if(isFavoritesMode()){
            refreshIfAppUpdated();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        AppUtils.logDebug("FragmentMainLazy","onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

            // 50 is the code used to start PreviewActivity, so returning from a preview reloads
            // favorites, whatever the result code.
            if (requestCode == 50) {
                AppUtils.logDebug("FragmentMainLazy","onActivityResult: onRefresh");
                refreshFavorites();
            }
    }

    /**
     * Uses the activity handed in, because getActivity() can still return null in earlier
     * callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (session==null)
            session = EffectOptions.getInstance(activity);
        if (pickDialog != null)
            pickDialog.setOwnerActivity(activity);
    }


    /**
     * This and the other upload callbacks below let the base class handle the event first and then
     * forward it to the pick dialog if one is set.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        if(pickDialog!=null)
            pickDialog.onCancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if(pickDialog!=null)
            pickDialog.onConfigChanged(newConfig);
    }

    /**
     * Both singletons are fetched only when an activity is already attached. The session can still
     * be filled later, but favoritesStore has no other assignment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppUtils.logDebug("FragmentMainLazy","onCreate");

        if(getActivity() != null) {
            session = EffectOptions.getInstance(getActivity());
            favoritesStore = PrefixTable.getInstance(getActivity());

        }
        super.onCreate(savedInstanceState);

        if(getActivity() != null) {
            // Items delivered by the parser are opened with skipAppOpen true, so they skip the
            // search-mode hand-off in openEffect and go straight to the preview.
            adapter2 = new EffectParser(getActivity()) {

                @Override
                public void onEffectItem(JSONObject json, View anchorView) {
                    final BaseEffect effect = MainGridFragment.this.createEffect(json, true); //create effect based on json.
                    if (effect != null) {
                        MainGridFragment.this.openEffect(anchorView, effect, true, false);
                    } else {
                        AppUtils.logError("FragmentMainLazy", "LazyAdapterObject was Null: Failed to construct LazyAdapterObject");
                    }
                }

                @Override
                public void onParseStart() {
                }
            };

        }
    }


    /**
     * The menu items are looked up once per inflation, and the search view's inner text field,
     * button and plate are pulled out by their ids so they can be styled and handed to
     * setupSearchView with the search category 100.
     */
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater)
    {
        AppUtils.logDebug("FragmentMainLazy", "onCreateOptionsMenu");
        inflater.inflate(R.menu.fml_menu,menu);

        sizeItem = menu.findItem(R.id.change_size);
        unlockItem = menu.findItem(R.id.unlock_icon);
        favsItem = menu.findItem(R.id.menu_favs);
        searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem );

        AppUtils.logDebug("FragmentMainLazy","searchView: " + searchView);
        ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);

        searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchText.setHint("");

        // The two-argument getColor exists only from API 23; older devices use the deprecated
        // single-argument form.
        if(AppConfig.sdkInt>=23) {
            searchText.setTextColor(getResources().getColor(R.color.search_text_color, null));
            searchText.setHintTextColor(getResources().getColor(R.color.search_hint_text_color,null));

        } else {
            searchText.setTextColor(getResources().getColor(R.color.search_text_color));
            searchText.setHintTextColor(getResources().getColor(R.color.search_hint_text_color));

        }

        setupSearchView(searchView, searchButton, searchText, searchPlate, searchItem,100);

        if(getActivity() != null) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // Links the search view to this activity's searchable configuration so submitted
            // queries use the system search setup.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }

        // Called before super so the item visibility matches the current mode as soon as the menu
        // appears.
        refreshAdapterViews();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateProcess(boolean completed)
    {
        super.onCreateProcess(completed);
        if(pickDialog!=null)
            pickDialog.onCreateProcess(completed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppUtils.logDebug("FragmentMainLazy", "onCreateView");

        View rootView = super.onCreateView(inflater,container,savedInstanceState);

        if(rootView != null) {
            // The undo bar takes its container, button and message views from this layout and
            // reports undo taps back to onUndo.
            undoBar = new UndoBar(rootView.findViewById(R.id.undobar), rootView.findViewById(R.id.undobar_button), rootView.findViewById(R.id.undobar_message), this);
        }

        return rootView;
    }

    /**
     * The dialog is dismissed only if it is still showing, so it is not left open after its
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        AppUtils.logDebug("FragmentMainLazy", "onDestroy");
        searchView = null;

        if (pickDialog!=null && pickDialog.isShowing())
            pickDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onDone(String url, String title) {
        super.onDone(url, title);
        if(pickDialog!=null)
            pickDialog.onDone(url, title);
    }

    @Override
    public void onError(int responseCode,String message) {
        super.onError(responseCode, message);
        if(pickDialog!=null)
            pickDialog.onError(responseCode,message);
    }

    /**
     * Opening search hides the same three items that refreshAdapterViews hides in search mode. The
     * save and restore entries run at once when storage can be written and otherwise request
     * permission with codes 2 and 1, which onRequestPermissionsResult maps back to those actions.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.logDebug("FragmentMainLazy","onOptionsItemSelected");

        switch (item.getItemId()) {

            case R.id.action_search:

                if(sizeItem != null)
                    sizeItem.setVisible(false);
                if(unlockItem != null)
                    unlockItem.setVisible(false);
                if(favsItem != null)
                    favsItem.setVisible(false);
                return true;

            case R.id.change_size:
                // The argument 0 is passed as given; its effect depends on changeThumbSize.
                changeThumbSize(0);
                return true;

            case R.id.unlock_icon:
                PurchaseDialog.showUnlockDialog(getActivity());
                return true;

            case R.id.clear_favs:
                Favorites.confirmClearFavorites(getActivity(),getFavoritesTitle(), favoritesRefreshRunnable);
                return true;

            case R.id.save_favs:
                if(getActivity() != null) {
                    if (PermissionHelper.canWriteExternalStorage(getContext())) {
                        AppUtils.logDebug("FragmentMainLazy", "permission already given, perform save");
                        saveFavorites();
                    } else {
                        AppUtils.logDebug("FragmentMainLazy", "request permission to save");
                        PermissionHelper.requestWriteStorageWithCode((androidx.appcompat.app.AppCompatActivity) getActivity(), 2);
                    }
                }
                return true;

            case R.id.restore_favs:
                if(getActivity() != null) {
                    if (PermissionHelper.canWriteExternalStorage(getActivity())) {
                        AppUtils.logDebug("FragmentMainLazy", "permission already given, perform restore");
                        restoreFavorites();
                    } else {
                        AppUtils.logDebug("FragmentMainLazy", "request permission to restore");
                        PermissionHelper.requestWriteStorageWithCode((androidx.appcompat.app.AppCompatActivity) getActivity(), 1);
                    }
                }
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        AppUtils.logDebug("FragmentMainLazy", "onPause");
        super.onPause();
    }

    @Override
    public void onProgress(boolean determinate, int percent)
    {
        super.onProgress(determinate, percent);
        if(pickDialog!=null)
            pickDialog.onProgress(determinate,percent );
    }

    /**
     * On a grant, code 1 restores and code 2 saves, and other codes do nothing. On a denial, if
     * Android says a rationale should be shown, the rationale is shown with the same request code.
     * Otherwise, which is the case after the user picked "don't ask again", the rejected dialog is
     * shown instead.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        AppUtils.logDebug("FragmentMainLazy","requestCode: " + requestCode + ", permissions: " + Arrays.toString(permissions) + ", grantResults: " + Arrays.toString(grantResults));
        if (PermissionHelper.isGranted(grantResults)) {
            switch(requestCode) {
                case 1:
                    AppUtils.logDebug("FragmentMainLazy","requestpermission perform restore");
                    restoreFavorites();
                    break;

                case 2:
                    AppUtils.logDebug("FragmentMainLazy","requestpermission perform save");
                    saveFavorites();
                    break;
            }
        } else {
            if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionHelper.showWriteStorageRationaleWithCode((androidx.appcompat.app.AppCompatActivity) getActivity(), requestCode);
            } else {
                PermissionHelper.showWriteRejectedDialog((androidx.appcompat.app.AppCompatActivity) getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        AppUtils.logDebug("FragmentMainLazy", "onResume");
        AppUtils.logDebug("FragmentMainLazy", "pickphoto " + pickDialog + " mainactivity " + getActivity());
        // The dialog's owner is re-pointed to the current activity before super.onResume, because
        // the activity may have been recreated while the dialog object survived.
        if (pickDialog!=null && getActivity() != null) {
            AppUtils.logDebug("FragmentMainLazy", "pickphoto activity " + pickDialog.getOwnerActivity());
            pickDialog.setOwnerActivity(getActivity());
        }
        super.onResume();
    }

    @Override
    public void onStartProcess()
    {
        super.onStartProcess();
        if(pickDialog!=null)
            pickDialog.onStartProcess();
    }

    @Override
    public void onUploaded(String file, int resCode)
    {
        super.onUploaded(file,resCode);
        if(pickDialog!=null)
            pickDialog.onUploaded(file, resCode);
    }

    /**
     * Left empty because refreshAdapterViews sets menu visibility here.
     */
    @Override
    public void updateMenu(android.view.Menu menu, boolean favorites)
    {}


    //********* ADS **********//
    @Override
    protected void loadAdsFirst(){

        // Ad ids are assigned only for users who are not ad-free; ad-free users leave the
        // inherited fields as they were.
        if(!isAdFree()) {

            AppUtils.logDebug("FragmentMainLazy", "SETTING AD IDS");
            adIdGoogle = "YOUR_ADMOB_AD_UNIT_ID_1";
            adIdAmazon = "YOUR_ADMOB_AD_UNIT_ID_2";
            amazonKey = "YOUR_APP_KEY";
        }
    }


    /**
     * Fixed answers: favorites are never reported empty and user-style mode is never on for this
     * screen.
     */
    @Override
    public boolean isFavoritesEmpty(){
        return false;
    }

    @Override
    public boolean isUserStyleMode(){
        return false;
    }

    /**
     * The category codes -1 and 100 define the favorites and search modes used throughout this
     * class.
     */
    @Override
    protected boolean isFavoritesMode(){
        return chosenCat == -1;
    }

    @Override
    public boolean isSearchMode(){
        return chosenCat == 100;
    }


    /**
     * Reads a static flag, so every fragment sees the same purchase state without a lookup.
     */
    @Override
    public boolean isAdFree() {
        return PurchaseState.unlocked;
    }

    /**
     * The isUnlocked argument is ignored; the unlock state passed to the effect always comes from
     * isAdFree.
     */
    @Override
    public BaseEffect createEffect(JSONObject json, boolean isUnlocked) {
        return ZalroTixEffect.fromJson(getContext(), json, isAdFree());
    }

    /**
     * The effect URL doubles as the favorites key and the base address for the search and URL
     * helpers.
     */
    @Override
    protected String getFavoritesTitle() {
        return AppConfig.EFFECT_URL;
    }

    @Override
    protected boolean isFavoriteSupported(){
        return true;
    }
    @Override
    protected void showDefaultView(){}

    /**
     * Handles a photo shared into the app. The URI comes from EXTRA_STREAM, or from the intent
     * data when that extra is absent. PhotoUriLoader resolves it and passes a path string to
     * onResult. The callback is created and the loader started even when no URI was found; in that
     * case onResult only updates the pick dialog.
     */
    @Override
    protected void showUserStyleView(){

            AppUtils.logDebug("FragmentMainLazy", "startingFromGallery");

            if(getActivity() != null){

                final Activity activity = getActivity();

                Uri startUri = null;

                if(activity != null)
                {
                    startUri = activity.getIntent().getParcelableExtra(android.content.Intent.EXTRA_STREAM);

                   if(startUri == null)
                        startUri = activity.getIntent().getData();
                }

                final Uri imageUri = startUri;

                StringCallback onResult = new StringCallback() {
                    @Override
                    public void onResult(String s) {

                        AppUtils.logDebug("FROMOUTSIDE", "imageUri " + imageUri);

                        if(imageUri != null) {

                            if(MainGridFragment.this.getContext() != null) {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MainGridFragment.this.getContext());

                                //Check if refilter option active
                                Boolean refilter = sharedPref.getBoolean("refilter", false);
                                AppUtils.logDebug("REFILTER", "refilter: " + refilter);

                                // When the refilter flag is set, the new path is stored and the
                                // flag is cleared in one apply, so the undo-bar prompt shows only
                                // once for this photo.
                                if (refilter) {
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    editor.putString("refilter_path", s);
                                    editor.putBoolean("refilter", false);
                                    editor.apply();

                                    ImageView thumb = null;

                                    if (MainGridFragment.this.rootView != null) {

                                        thumb = (ImageView) MainGridFragment.this.rootView.findViewById(R.id.thumb_undo);
                                        GlideHelper.loadUrlMaximized(MainGridFragment.this.getContext(), s, thumb, R.drawable.no_thumb);
                                    }

                                    if (MainGridFragment.this.undoBar != null)
                                        MainGridFragment.this.undoBar.showDefault(false, MainGridFragment.this.getString(R.string.refilter_state), null);
                                }
                            }

                            // The photo is stored in the session and checked in favoritesStore
                            // with "0" and the session's alwaysHD setting, and only then are the
                            // other session options reset.
                            MainGridFragment.this.session.setPhoto(s);
                            MainGridFragment.this.saveChosenPhoto();

                            MainGridFragment.this.session.resetDefaults(MainGridFragment.this.getActivity());

                            AppUtils.logDebug("FROMOUTSIDE", "chosenPhoto " + MainGridFragment.this.session.photoPath);
                        }

                        // The pick dialog's downloading flag is cleared whether or not a photo
                        // arrived, and its preview is redrawn only while it is on screen.
                        if (MainGridFragment.this.pickDialog != null) {
                            MainGridFragment.this.pickDialog.downloading = false;
                            if (MainGridFragment.this.pickDialog.isShowing())
                                MainGridFragment.this.pickDialog.refreshPreview();
                        }
                    }
                };

                new PhotoUriLoader(getActivity(), imageUri, onResult, null, true);

            }
    }

    /**
     * Opens an effect named by the launching intent, such as a link, through the same parser the
     * grid uses.
     */
    @Override
    protected void showWebStart(){


        AppUtils.logDebug("FragmentMainLazy", "StartingFromWeb");
        if(getActivity() != null)
            app.effects.AppUtils.openEffectFromIntent(getActivity(), getActivity().getIntent(), getFavoritesTitle(), adapter2);
    }

    /**
     * Posted to the grid's message queue so it runs on the UI thread after pending work, by which
     * time the menu and search view may exist. The view is expanded, loses focus for a non-empty
     * query, gets the text appended, and the query is submitted as search category 100.
     */
    @Override
    protected void showSearchResults(final String search) {

        gridView.post(new Runnable() {
            @Override
            public void run() {
                if(searchItem != null)
                    searchItem.expandActionView();

                if(searchView != null && !search.equals("")) {
                    AppUtils.logDebug("FragmentMainLazy", "searchview expanded");
                    searchView.clearFocus();
                }

                if(searchText != null)
                    searchText.append(search);

                AppUtils.logDebug("FragmentMainLazy", "searchview query " + search);

                onSearchSubmit(search, 100, searchText);
            }
        });
    }

    /**
     * The photo path and the session's alwaysHD flag are passed to favoritesStore.checkFile along
     * with "0".
     */
    private void saveChosenPhoto(){
        favoritesStore.checkFile(session.photoPath, "0", session.alwaysHD);
    }

//**** Favorites ****/

    private void saveFavorites(){
        Favorites.confirmSaveFavorites(getActivity(),getFavoritesTitle(),favoritesRefreshRunnable, swipeContainer);
    }

    public void restoreFavorites(){
        Favorites.confirmRestoreFavorites(getActivity(),getFavoritesTitle(), favoritesRefreshRunnable,swipeContainer);
    }

    /**
     * Undo taps from the undo bar are accepted but do nothing here.
     */
    @Override
    public void onUndo(Parcelable parcelable) {
    }

    /**
     * Opens the effect page for the given id in the user's language, keyed by the favorites title
     * and routed through the shared parser.
     */
    @Override
    public void showMessage(Context context, final String effid) {
                app.effects.AppUtils.openUrlWithLang(context, getFavoritesTitle(), effid, adapter2, null);
    }
}
