/*
 * Drives the app's main drawer screen. In onCreate, a static table of drawer items becomes the
 * drawer entries, and the free version also gets the featured-today entry. Choosing an entry
 * builds a MainGridFragment whose arguments come from createFragmentArgs. Tapping an effect either
 * opens the purchase dialog, or fills the shared EffectOptions and starts PreviewActivity.
 * createDialog offers a card of actions for one effect; these are static nested classes that reach
 * the activity only through a WeakReference and call back into bindItemView, selectItem and the
 * current fragment.
 */
package com.zalrotix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Toast;

import app.adapter.DrawerEntry;
import app.base.DrawerActivity;
import app.base2.BaseProgressFragment;
import app.base2.LazyMenuFragment;
import app.dialog.CardDialog;
import app.dialog.RelatedDialog;
import app.dialog.TextAction;
import app.effects.Favorites;
import app.effects.InviteLinks;
import app.license.LicenseGate;
import app.lua.MlLuaManager;
import app.model.BaseEffect;
import app.model.ZalroTixEffect;
import purchase.PurchaseDialog;
import purchase.PurchaseState;
import app.util.AppConfig;
import app.util.AppUtils;

import com.obvotra.components.community.ProfileActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Main extends DrawerActivity {
	protected final String TAG = "Main";
	/**
	 * onCreate and createFeaturedTodayItem pick entries by array index, so reordering this table
	 * changes which item lands where. The first number is the id, negative for the special lists,
	 * and the MainDrawerItem entries only supply the uppercased header titles in onCreate.
	 */
	static final DrawerItem[] drawerSections = {
        new MainDrawerItem(R.string.effects),
        new DrawerItem(-3, R.drawable.drawer_gift, R.string.new_, "free", "all"),
        new DrawerItem(-4, R.drawable.drawer_gift_today, R.string.free_today, "free_today", "freetoday"),
        new DrawerItem(-2, R.drawable.drawer_menu_unlock, R.string.premium, "nonfree", "nonfree"),
        new DrawerItem(-1, R.drawable.drawer_star, R.string.favorites, "favs", "favs"),
        new MainDrawerItem(R.string.categories),
        new DrawerItem(2, R.drawable.drawer_filter, R.string.filters, "2", "2"),
        new DrawerItem(13, R.drawable.drawer_artistic, R.string.artistic, "13", "13"),
        new DrawerItem(3, R.drawable.drawer_3d, R.string.t3D, "3", "3"),
        new DrawerItem(10, R.drawable.drawer_brush, R.string.brushes, "10", "10"),
        new DrawerItem(12, R.drawable.drawer_cut, R.string.cutouts, "12", "12"),
        new DrawerItem(1, R.drawable.drawer_frame, R.string.frames, "1", "1"),
        new DrawerItem(4, R.drawable.drawer_combo, R.string.combos, "4", "4"),
        new DrawerItem(7, R.drawable.drawer_menu_wallpaper, R.string.backgrounds, "7", "7"),
        new DrawerItem(6, R.drawable.drawer_bokeh, R.string.bokeh, "6", "6"),
        new DrawerItem(9, R.drawable.drawer_patterns, R.string.patterns, "9", "9"),
	};
	private Menu optionsMenu;

    /**
     * In the full version the title is changed on the shared static item, so the change outlasts
     * this activity.
     */
    protected DrawerEntry createFeaturedTodayItem() {
        if (isFullVersion()) {
			drawerSections[2].titleRes = R.string.featured_today;
        }
        return new DrawerEntry(this, drawerSections[2]);
    }

	@Override
	public void bindItemView(View view, BaseEffect be, boolean refresh, boolean isFavorites) {

		// launch license dialog if the user hasn't purchased the app
		if (!isFullVersion() && be.locked) {
			PurchaseDialog.show(this, be.thumbnail_url, be.name);
		} else {

			// The singleton is reset before it is filled from the effect, so no option from a
			// previous effect carries over.
			EffectOptions eo = EffectOptions.getInstance(this);
			eo.resetDefaults(this);
			eo.setFromDescriptor((ZalroTixEffect)be);

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			int thumbSize = prefs.getInt("thumbSize", 100);
			// Only a stored value of exactly 360 is rewritten to 280; any other size, including
			// the default 100, is left as it is.
			if (thumbSize == 360) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("thumbSize", 280);
				editor.apply();
			}

			Intent i = new Intent(Main.this, PreviewActivity.class);

			i.putExtra("unlocked", true);
			// UseEffectAction passes a null view, so it always takes the plain
			// startActivityForResult path with request code 50.
			if (AppConfig.SDK_VERSION >= 16 && view != null) {
				LazyMenuFragment.startActivityWithTransition(this, i, 50, view);
			} else {
				startActivityForResult(i, 50);
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		List<DrawerEntry> sections = new ArrayList<>();

		brand = "zalrotix";

		AppUtils.logDebug("Main", "Flavor free");
		// Each group starts with a DrawerEntry(0) and an uppercased title entry, followed by the
		// items of that group.
		sections.add(new DrawerEntry(0));
		sections.add(new DrawerEntry(drawerSections[0].getTitle(this).toUpperCase(Locale.getDefault()), "effects"));
		sections.add(new DrawerEntry(this, drawerSections[1]));
        // Only the free version gets the featured-today entry and sets pendingRestore.
        if (!isFullVersion()) {
			sections.add(createFeaturedTodayItem());
            pendingRestore = true;
        } else {
            pendingRestore = false;
        }
		sections.add(new DrawerEntry(this, drawerSections[3]));
		sections.add(new DrawerEntry(this, drawerSections[4]));
		sections.add(new DrawerEntry(0));
		sections.add(new DrawerEntry(drawerSections[5].getTitle(this).toUpperCase(Locale.getDefault()), "categories"));
		sections.add(new DrawerEntry(this, drawerSections[6]));
		sections.add(new DrawerEntry(this, drawerSections[7]));
		sections.add(new DrawerEntry(this, drawerSections[8]));
		sections.add(new DrawerEntry(this, drawerSections[9]));
		sections.add(new DrawerEntry(this, drawerSections[10]));
		sections.add(new DrawerEntry(this, drawerSections[11]));
		sections.add(new DrawerEntry(this, drawerSections[12]));
		sections.add(new DrawerEntry(this, drawerSections[13]));
		sections.add(new DrawerEntry(this, drawerSections[14]));
		sections.add(new DrawerEntry(this, drawerSections[15]));
		// The drawer data is set before super.onCreate runs.
		setDrawerData(sections);

		MlLuaManager.loadAssetCvVersion(this);
		// The ml.lua update runs on its own thread, so onCreate does not wait for it.
		new Thread(this::downloadMlLua).start();

		super.onCreate(savedInstanceState);

        if (AppConfig.SDK_VERSION >= 21) {
            // The enter transition is held until the pre-draw listener below sees the first frame
            // about to be drawn.
            postponeEnterTransition();
        }

        final View rootView = getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Remove the listener before proceeding
                        rootView.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Start postponed enter transitions
                        if (AppConfig.SDK_VERSION >= 21) {
                            startPostponedEnterTransition();
                        }

                        // Returning true lets this first frame draw as usual.
                        return true;
                    }
                }
        );
	}

    private void downloadMlLua() {
		// Runs on the background thread started in onCreate. The debug download is tried only when
		// AppConfig.debugLua is set, and its result is only logged.
		MlLuaManager.updateToAssetVersion(this);

        if (AppConfig.debugLua) {
            if (MlLuaManager.downloadDebugLua(this)) {
                AppUtils.logDebug(TAG, "DEBUG Downloaded ml.lua online");
            } else {
                AppUtils.logDebug(TAG, "DEBUG Failed to download ml.lua online");
            }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.empty_main, menu);
		// Inflates an empty menu and keeps it for updateDrawerState.
		this.optionsMenu = menu;
		return true;
	}

	@Override
	public void startSearchCommunity() {
		Intent i = new Intent(Main.this, SearchCommunity.class);
		startActivityForResult(i, 116);
	}

	@Override
	public Class getProfileActivityClass() {
		return ProfileActivity.class;
	}

	@Override
	public void selectItem(int groupPosition, int childPosition) {
        int category_id = -1;

        // The positions are stored before they are checked, so a negative group position is still
        // kept.
        this.groupPos = groupPosition;
        this.childPos = childPosition;

		AppUtils.logDebug(TAG, "groupPosition "+groupPosition+" childPosition "+childPosition);
        
        // A negative position throws in debug builds and is only logged otherwise, which leaves
        // the current fragment in place.
        if (groupPosition < 0) {
			if (AppConfig.debug)
				throw new IllegalArgumentException("Invalid position "+groupPosition+" datalist size "+dataList.size());
			else if (dataList != null)
				AppUtils.logError("IllegalArgumentException", "Invalid position "+groupPosition+" datalist size "+dataList.size());
		} else {
			// The entry's category type, not its position, decides the fragment arguments built
			// below.
			category_id = ((DrawerEntry) dataList.get(groupPosition)).getCatType();
			
			MainGridFragment fragment = new MainGridFragment();
	        
			Bundle args = createFragmentArgs(category_id, childPosition);

			fragment.setArguments(args);

			selectFragment(fragment, groupPosition);
		}
	}

	@Override
	protected BaseProgressFragment createSearchFragment() {
        MainGridFragment fragment = new MainGridFragment();
        // Search reuses the -3 mapping, so its fragment gets cat_type -10.
        Bundle args = createFragmentArgs(-3, 0);

        fragment.setArguments(args);

        return fragment;
	}

	@Override
	protected boolean isHdEnabled() {
		return false;
	}

	@Override
	public Bundle createFragmentArgs(int category_id, int childPosition) {
		Bundle args = super.createFragmentArgs(category_id, childPosition);
		// Only -3 and -2 overwrite the cat_type set by the parent, so -2 yields -20; every other
		// id keeps the parent's arguments.
		switch (category_id) {
		case -3:
			args.putInt("cat_type", -10);
			break;
		case -2:
			args.putInt("cat_type", -20);
			break;
		}
		return args;
	}
	
    @Override
	public void updateSubscription() {
    	EffectOptions effOpt = EffectOptions.getInstance(this);
    	// Clears the chosen photo from the shared options.
    	effOpt.photoPath = "";
    	effOpt.photoId = -1;
	}

	@Override
	public Dialog createDialog(BaseEffect be, boolean isFavorite) {
        List<TextAction> list = new ArrayList<>();

		// The actions appear in this order: use, share, related, favorite toggle, then browse
		// category.
		list.add(new UseEffectAction(this, getString(R.string.use_effect), be));
		list.add(new ShareEffectAction(this, getString(R.string.share_this_effect), be));
		list.add(new RelatedEffectsAction(this, getString(R.string.related_effects), be));

		// The favorite label shows the current state, and FavoriteAction swaps it after each
		// toggle.
		if (Favorites.isFavorite(Integer.toString(be.effid), this)) {
            list.add(new FavoriteAction(this, getString(R.string.remove_favorite), be));
		} else {
            list.add(new FavoriteAction(this, getString(R.string.add_favorite), be));
		}

        String category = getCategoryName(((ZalroTixEffect)be).category);
        list.add(new CategoryAction(this, getString(R.string.browse_category)+" "+category, be));

		return new CardDialog(this, list);
	}
	
	/**
	 * Each action holds the activity through a WeakReference, which does not stop the activity
	 * from being collected while the dialog lives.
	 */
	static class UseEffectAction extends TextAction {

		private final WeakReference mainRef;
		private final BaseEffect effect;

		UseEffectAction(final Main main, final String text, final BaseEffect effect) {
			super(text);
			this.mainRef = new WeakReference(main);
			this.effect = effect;
		}

		@Override
		public void perform() {
			Main main = (Main)mainRef.get();
            // A null view makes bindItemView skip the shared-element transition.
            main.bindItemView(null, effect, false, false);
			AppUtils.logDebug("Main", "perform action Use effect");
		}
		
	}
	
	static class ShareEffectAction extends TextAction {

		private final WeakReference activityRef;
		private final BaseEffect effect;

		ShareEffectAction(final Activity activity, final String text, final BaseEffect effect) {
			super(text);
			this.activityRef = new WeakReference(activity);
			this.effect = effect;
		}

		@Override
		public void perform() {
			Activity activity = (Activity)activityRef.get();
			AppUtils.logDebug("Main", "perform action Share effect!!!");

			// The shared link is built from brand, which is set in onCreate, and the effect id;
			// the thumbnail becomes the preview image.
			Uri shareContentUrl = Uri.parse(
                    app.effects.AppUtils.browseEffectsUrl(brand, Integer.toString(effect.effid)));
			Uri shareImageUrl = Uri.parse(effect.thumbnail_url);

			InviteLinks.shareDynamicLink(
					activity,
					effect.name,
					activity.getString(R.string.text_share_effect),
					shareContentUrl,
					shareImageUrl);
		}
		
	}
	
	static class CategoryAction extends TextAction {

		private final WeakReference mainRef;
		private final BaseEffect effect;

		CategoryAction(final Main main, final String text, final BaseEffect effect) {
			super(text);
			this.mainRef = new WeakReference(main);
			this.effect = effect;
		}

		@Override
		public void perform() {
			Main main = (Main)mainRef.get();
			// Refreshes the current fragment, then maps the effect's category to a drawer position
			// and opens it at child 0.
			main.currentFragment.refresh();
			AppUtils.logDebug("Main", "perform action Category!!!");
			int category_id = main.convertIdToPos(((ZalroTixEffect)effect).category);
			main.selectItem(category_id, 0);
		}
		
	}
	
	static class FavoriteAction extends TextAction {

		private final WeakReference mainRef;
		private final BaseEffect effect;

		FavoriteAction(final Main main, final String text, final BaseEffect effect) {
			super(text);
			this.mainRef = new WeakReference(main);
			this.effect = effect;
		}

		@Override
		public void perform() {
			Main main = (Main)mainRef.get();

			AppUtils.logDebug("Main", "perform action Favorites!!!");
			
			// Removal updates the toast, label and list right away, while adding defers these to
			// onFavoriteAdded, which runs when Favorites calls back.
			if (Favorites.isFavorite(Integer.toString(effect.effid), main)) {
				Favorites.removeFavorite(Integer.toString(effect.effid), main);
				Toast.makeText(main, main.getString(R.string.removed), Toast.LENGTH_SHORT).show();
				setText(main.getString(R.string.add_favorite));
				BaseProgressFragment fragment = ((Main)mainRef.get()).currentFragment;
				// Only MainGridFragment and HomeFragment are refreshed; any other fragment is left
				// unchanged.
				if (fragment instanceof MainGridFragment) {
					((MainGridFragment) fragment).refreshFavorites();
				} else if (fragment instanceof HomeFragment) {
					((HomeFragment) fragment).refresh3();
				}
			} else {
				Favorites.addFavorite(Integer.toString(effect.effid), main, AppConfig.EFFECT_URL, () -> onFavoriteAdded(main));
			}
		}

		/**
		 * Runs after Favorites finishes adding; it refreshes the list first, then swaps the label
		 * to remove and shows the toast.
		 */
		private void onFavoriteAdded(Main main) {
			BaseProgressFragment fragment = ((Main)mainRef.get()).currentFragment;
			if (fragment instanceof MainGridFragment) {
				((MainGridFragment) fragment).refreshFavorites();
			} else if (fragment instanceof HomeFragment) {
				((HomeFragment) fragment).refresh3();
			}
			setText(main.getString(R.string.remove_favorite));
			Toast.makeText(main, main.getString(R.string.added), Toast.LENGTH_SHORT).show();
		}
	}
	
	static class RelatedEffectsAction extends TextAction {

		private final WeakReference mainRef;
		private final BaseEffect effect;

		RelatedEffectsAction(final Main main, final String text, final BaseEffect effect) {
			super(text);
			this.mainRef = new WeakReference(main);
			this.effect = effect;
		}

		@Override
		public void perform() {
			Main main = (Main)mainRef.get();
			// Stops with an IllegalArgumentException when brand equals this value.
			if (brand.equals("EXAMPLECORP"))
				throw new IllegalArgumentException("You didn't set the constant APP in Main!!");
			BaseProgressFragment baseFragment = main.currentFragment;
			// The related dialog takes its title and adapter from the current fragment's type; for
			// any other fragment, or none, no dialog is shown.
			if (baseFragment != null && baseFragment instanceof MainGridFragment) {
				MainGridFragment fragment = (MainGridFragment) baseFragment;
				RelatedDialog dialog = new RelatedDialog(main, Integer.toString(effect.effid), brand, fragment.getFavoritesTitle(), fragment.adapter2);
				dialog.show();
			} else if (baseFragment != null && baseFragment instanceof HomeFragment) {
				HomeFragment fragment = (HomeFragment) baseFragment;
				RelatedDialog dialog = new RelatedDialog(main, Integer.toString(effect.effid), brand, fragment.getWebUrl(), fragment.lazyAdapter);
				dialog.show();
			}
			AppUtils.logDebug("Main", "perform action Related!!!");
		}
		
	}

	@Override
	protected boolean showWatermark() {
		return false;
	}

	@Override
	protected String[] getDrawerTitles() {
		return DrawerItem.namesOf(drawerSections);
	}

	@Override
	protected boolean isFullVersion() {
        // The full version means PurchaseState.freeVersion is false.
        return !PurchaseState.freeVersion;
	}
	
    @Override
	protected BaseProgressFragment createHomeFragment() {
        return new HomeFragment();
    }

	@Override
	protected void updateDrawerState(boolean selected) {
		// optionsMenu is set only once onCreateOptionsMenu has run.
		super.changeMenu(optionsMenu, selected);
	}

	@Override
	protected void setupSubscriptions() {
        // The license check receives whether the full version is active.
        LicenseGate.checkLicense(this, isFullVersion());
	}

}
