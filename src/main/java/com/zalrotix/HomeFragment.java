/*
 * Drives the home screen: it gives the base fragment category, free, premium and featured URLs,
 * opens effects that are tapped or linked, and takes photos shared from other apps. A photo
 * arriving by intent goes through PhotoUriLoader, whose callback stores the local path in the
 * shared EffectOptions. When the refilter preference is set, the callback also records the path
 * and shows the undo bar. Effect JSON reaching lazyAdapter, from a list tap or a web link, becomes
 * a ZalroTixEffect handed to the Main activity. Favorites changes come back through
 * onActivityResult, which adds or removes the favorites category and notifies the host activity.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.adapter.HomeCategoryAdapter;
import app.base2.HomeFragmentBase;
import app.dialog.UndoBar;
import app.base.DrawerActivity;
import app.effects.AdManager;
import app.effects.Favorites;
import app.effects.StringCallback;
import app.effects.VoidCallback;
import app.image.GlideHelper;
import app.image.PhotoUriLoader;
import app.model.BaseEffect;
import app.model.ZalroTixEffect;
import app.net.EffectParser;
import app.net.ServerSelector;
import purchase.PurchaseDialog;
import purchase.PurchaseState;
import app.util.AppConfig;
import app.util.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class HomeFragment extends HomeFragmentBase implements UndoBar.UndoListener {

    /**
     * Created in onCreate. performParser and handleWebStart pass it along, so opened effects come
     * back through its openItem.
     */
    protected EffectParser lazyAdapter;
    private UndoBar           undoBar;       // Undobar class
    private View              rootView; // use this to grab imageview
    /**
     * The host activity cast in onAttach. It is null before that, after onDetach, or when the cast
     * fails in a release build.
     */
    private VoidCallback      favoritesListener;

    public HomeFragment() {
    	AppUtils.logDebug(HomeFragment.class.getSimpleName()  , "new HomeFragment");
    }

    /**
     * Builds the base URL, then "1", then the query, all from MainGridFragment with an empty third
     * argument. E.g. category 2 gives buildBaseUrl(ctx, 2, "") + "1" + buildQuery(ctx, 2, "").
     */
    private String getCategoryUrl(int category) {
        return MainGridFragment.buildBaseUrl(getContext(), category, "") + "1" + MainGridFragment.buildQuery(getContext(), category, "");

    }

    @Override
    protected void populateCategories(List categories, boolean unlocked) {
        // Main.drawerSections must yield at least 16 titles, since indices up to 15 are read
        // below.
        String[] drawerDefinitions = DrawerActivity.DrawerItem.getTitles(getContext(), Main.drawerSections);
        int base = getPageLimit();
        FragmentActivity activity = getActivity();
        // Without an activity, no category is added and the list is left unchanged.
        if (activity == null) {
            return;
        }
        // drawer titles 6..15 label the home categories
        categories.add(new HomeCategoryAdapter.Category(activity, "filters",     drawerDefinitions[6],  getCategoryUrl(2),  base + 6,  0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "artistic",    drawerDefinitions[7],  getCategoryUrl(13), base + 7,  0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "3d",          drawerDefinitions[8],  getCategoryUrl(3),  base + 8,  0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "brushes",     drawerDefinitions[9],  getCategoryUrl(10), base + 9,  0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "cutouts",     drawerDefinitions[10], getCategoryUrl(12), base + 10, 0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "frames",      drawerDefinitions[11], getCategoryUrl(1),  base + 11, 0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "combos",      drawerDefinitions[12], getCategoryUrl(4),  base + 12, 0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "backgrounds", drawerDefinitions[13], getCategoryUrl(7),  base + 13, 0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "bokeh",       drawerDefinitions[14], getCategoryUrl(6),  base + 14, 0, isUnlocked(), unlocked));
        categories.add(new HomeCategoryAdapter.Category(activity, "patterns",    drawerDefinitions[15], getCategoryUrl(9),  base + 15, 0, isUnlocked(), unlocked));
    }

    @Override
    protected String getFreeUrl(Context context) {
        // Same base + "1" + query shape as getCategoryUrl. Free, free-today and premium use the
        // negative codes -3, -4 and -2.
        return MainGridFragment.buildBaseUrl(context, -3, "")+"1" + MainGridFragment.buildQuery(context, -3, "");
    }

    @Override
    protected String getFreeTodayUrl(Context context) {
        return MainGridFragment.buildBaseUrl(context, -4, "")+"1" + MainGridFragment.buildQuery(context, -4, "");
    }

    @Override
    protected String getPremiumUrl(Context context) {
        return MainGridFragment.buildBaseUrl(context, -2, "")+"1" + MainGridFragment.buildQuery(context, -2, "");
    }

    @Override
    protected void prepareData() {
        // Configure admob
        if(!isUnlocked()) {
           // Only a locked app reaches the trial check. The runnable assigns the three ad fields
           // inherited from the base fragment, so an unlocked app leaves them untouched here.
           AdManager.runWithTrialCheck(getContext(), new Runnable() {
              @Override
              public void run() {
                  googleAdId = "YOUR_AD_UNIT_ID";
                  amazonAdId = "YOUR_SECOND_AD_UNIT_ID";
                  amazonKey = "YOUR_APP_KEY";
              }
           });
       }
    }

    @Override
    protected void handleDeepLink() {
        AppUtils.logDebug("HomeFragment", "startingFromGallery");
        Activity activity = getActivity();
        // EXTRA_STREAM from a share intent is tried first, then the intent's data URI. With no
        // activity, the loader gets a null URI.
        Uri imageUri = (activity != null) ? activity.getIntent().getParcelableExtra(Intent.EXTRA_STREAM) : null;
        if (imageUri == null && activity != null) {
            imageUri = activity.getIntent().getData();
        }
        AppUtils.logDebug("FROMOUTSIDE", "imageUri: " + imageUri);

        StringCallback callback = new StringCallback() {
            @Override
            public void onResult(String output) {
                String photo_local_url = output;
                AppUtils.logDebug("FROMOUTSIDE", "photo_local_url: " + photo_local_url);
                // A null path from the loader shows the unexpected-error toast; with no context,
                // nothing happens.
                if (photo_local_url != null && getContext() != null) {
                    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    Boolean refilter = sharedpreferences.getBoolean("refilter", false);
                    AppUtils.logDebug("REFILTER", "refilter: " + refilter);
                    // The refilter flag works once: it is cleared in the same edit that saves
                    // refilter_path, so a later shared photo goes through without the thumbnail
                    // and undo bar.
                    if (refilter) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("refilter_path", photo_local_url);
                        editor.putBoolean("refilter", false); // value to store
                        editor.apply();
                        if (rootView != null) {
                            final ImageView image = (ImageView) rootView.findViewById(R.id.thumb_undo_home);
                            GlideHelper.loadUrlMaximized(getContext(), photo_local_url, image, R.drawable.no_thumb);
                        }
                        if (undoBar != null) {
                            undoBar.showDefault(false, getString(R.string.refilter_state), null);
                        }
                    }
                    // setPhoto runs before resetDefaults. photoPath survives the reset, but the
                    // selectionMode that setPhoto picked is blanked again.
                    EffectOptions options = EffectOptions.getInstance(getContext());
                    options.setPhoto(photo_local_url);
                    options.resetDefaults(getActivity());

                    AppUtils.logDebug("FROMOUTSIDE", "chosenPhoto " + options.photoPath);
                }
               else if(getContext()!= null) {
                    Toast.makeText(getContext(), R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Loading starts when the loader is constructed, and the result comes back through the
        // callback above.
        new PhotoUriLoader(getActivity(), imageUri, callback, null, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logDebug(HomeFragment.class.getSimpleName() , "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        // Request code 50 is the only one this fragment answers, by rebuilding the favorites
        // category.
        if(requestCode == 50) {
            AppUtils.logDebug(HomeFragment.class.getSimpleName() , "onActivityResult: onRefresh");
            refresh3();
        }
    }

    @Override
    public void performParser(Context context, String effid) {
        app.effects.AppUtils.openUrlWithLang(context, getWebUrl(), effid, lazyAdapter, null);
    }

    /**
     * Runs refreshRunnable on the calling thread, if the public field is still set.
     */
    public void refresh3() {
        if(refreshRunnable != null) {
                refreshRunnable.run();
        }
    
    }

    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug(HomeFragment.class.getSimpleName() , "ohhh favs!!! crazy you");
                // An empty favorites list removes the category and any other list adds it. The
                // host listener is told afterwards in both cases.
                if (Favorites.isFavsEmpty(getContext())) {
                    removeFavorites();
                } else {
                    addFavoritesCategory();
                }

            if(favoritesListener != null)
              favoritesListener.onDone2();
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        FragmentActivity parent = getActivity();
        if(parent != null) {
            try {
                // The host must implement VoidCallback. Debug builds throw a ClassCastException
                // naming the activity; release builds log the error and leave favoritesListener
                // null.
                favoritesListener = (VoidCallback) parent;
            } catch (ClassCastException e) {
                if (AppConfig.DEBUG)
                    throw new ClassCastException(getActivity().toString() + " must implement OnAddFavoritesListener");
                else {
                    AppUtils.logError("ClassCastException", getActivity().toString() + " must implement OnAddFavoritesListener");
                    AppUtils.logException(e);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lazyAdapter = new EffectParser(getActivity()) {

            @Override
            public void openItem(final JSONObject infoLao, View v) {
                // buildEffectItem returns whatever ZalroTixEffect.fromJson gives. A null result is
                // only logged, and nothing opens.
                BaseEffect effectData = buildEffectItem(infoLao, true);
                if (effectData != null) {
                    AppUtils.logDebug("HomeFragment", "Open lao item " + effectData.effid + " " + effectData.name);
                    Activity activity = HomeFragment.this.getActivity();
                    // The host activity must be Main, because the cast here is unchecked.
                    if (activity != null) {
                        ((Main) activity).bindItemView(v, effectData, true, false);
                    }
                } else {
                    AppUtils.logError("HomeFragment", "LazyAdapterObject was Null: Failed to construct LazyAdapterObject");
                }
            }

            @Override
            public void onFinished() {
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        rootView = view;
        if (rootView != null) {
            // The undo bar is built only when the base returned a view. Otherwise it stays null,
            // and the refilter branch skips showing it.
            undoBar = new UndoBar(rootView.findViewById(R.id.undobar_home), null, rootView.findViewById(R.id.undobar_message_home), this);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        favoritesListener = null;
    }

    @Override
    public void onUndo(Parcelable token) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The unlock icon opens the purchase dialog and consumes the event; other items go to the
        // base fragment.
        if (itemId == R.id.unlock_icon) {
            PurchaseDialog.show(getActivity());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void startVoiceSearch(String voiceStr) {
        openSearch(voiceStr);
    }

    @Override
    protected void handleWebStart() {
        AppUtils.logDebug("HomeFragment", "StartingFromWeb");
        app.effects.AppUtils.openEffectFromIntent(getActivity(), getActivity().getIntent(), getWebUrl(), lazyAdapter);
    }

    /**
     * fromList is not used, and the unlock state comes from isUnlocked.
     */
    public BaseEffect buildEffectItem(JSONObject data, boolean fromList) {
        return ZalroTixEffect.fromJson(getContext(), data, isUnlocked());
    }

    protected String getWebUrl() {
        return AppConfig.EFFECT_URL;
    }

    @Override
    protected String getFeaturedUrl(Context context, int imageIndex, int version) {
        // E.g. imageIndex 3 and version 2 give the CDN server followed by
        // "/cdn/images/modify_previews/3_f2.jpg".
        String url = ServerSelector.getCdnServer(context) + "/cdn/images/modify_previews/" + imageIndex + "_f" + version + ".jpg";
        return url;
    }

    @Override
    protected int getFeaturedCount() {
        // A fixed count of 14, independent of any server data.
        return 14;
    }

    @Override
    public String getFeaturedDescription(Context context) {
        // The feature and offline query flags are fixed, so this URL does not vary with category
        // or unlock state.
        String infoFeaturedUrl = ServerSelector.getApiServer(context) + "/json/modif/1?feature=true&offline=yes";
        return infoFeaturedUrl;
    }
    
    @Override
    protected boolean isUnlocked() {
        // Reads the global PurchaseState.locked on each call, so a purchase is seen by the next
        // check without recreating the fragment.
        return !PurchaseState.locked;
    }
}
