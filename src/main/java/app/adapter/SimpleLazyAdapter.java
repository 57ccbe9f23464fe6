/*
 * Feeds a RecyclerView with grid cards for a mixed list of effect items, picking the card layout
 * and image size from the source string given at construction. onCreateViewHolder inflates and
 * sizes a card, ItemHolder looks up its child views once, and onBindViewHolder hands each position
 * to bindItem. bindItem fills the thumbnail, progress, name, corner badges and options button,
 * then attaches a click listener chosen by the item's runtime type. The same source string decides
 * both which layout is inflated and which optional views a holder looks up, so bind code
 * null-checks those views. The adapter and every listener reach the activity only through a
 * WeakReference.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.base.DrawerActivity;
import app.base2.OtherAppsFragment;
import app.effects.Analytics;
import app.effects.Favorites;
import app.image.GlideHelper;
import app.model.BaseEffect;
import app.model.LocalCategory;
import app.model.SharedStyleEffect;
import app.model.Tutorial;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppUtils;

import com.obvotra.components.community.ApiCreationClasses;
import com.obvotra.components.community.CommunityFragment;
import com.obvotra.components.community.ProfileActivity;
import com.obvotra.components.views.ProgressWheel;

import java.lang.ref.WeakReference;
import java.util.List;

public class SimpleLazyAdapter extends RecyclerView.Adapter {

	/**
	 * Held weakly so the adapter does not keep a finished activity alive; the reference is raw, so
	 * every use reads it with get() and casts.
	 */
	private final WeakReference activityRef;

	/**
	 * Stored by reference, not copied, so clear() also empties the list the caller passed in.
	 */
	private List items;

	/**
	 * Square cell edge in pixels, fixed at construction: 160 dp on tablets, 100 dp otherwise. The
	 * image inside is 5 px smaller, e.g. at 2x density a phone cell is 200 px with a 195x195
	 * image.
	 */
	private final int itemWidth;

	/**
	 * "user_painnt" and "my_user_painnt" select the styles layout with author, progress and failed
	 * views; "tutorials" gets a wide 2:1 image; several sources never show the favourite corner.
	 */
	private String source;

	/**
	 * id must be non-null, since onCreateViewHolder and bindItem call source.equals on it.
	 */
	public SimpleLazyAdapter(Activity activity, String id, List items) {
		if (app.effects.AppUtils.isTablet(activity)) {
			itemWidth = AppUtils.dpToPx(activity, 160);
		} else {
			itemWidth = AppUtils.dpToPx(activity, 100);
		}
		this.items = items;
		this.source = id;
		activityRef = new WeakReference(activity);
	}

	@Override
	public long getItemId(int position) {
		// An absent list or a position at or past the end gives 0 instead of throwing; otherwise
		// the id is the effect's effid, so every item must be a BaseEffect.
		if ((items == null) || (position >= getItemCount())) {
			return 0;
		}
		return ((BaseEffect) items.get(position)).effid;
	}

	/**
	 * Empties the shared list and drops the activity reference. No notify call is made here, so
	 * the RecyclerView learns of the change only through the caller.
	 */
	public void clear() {
		if (items != null)
			items.clear();
		if (activityRef != null)
			activityRef.clear();
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View vi = null;

		// Style sources: frame width is itemWidth with wrap-content height, and the image is a
		// square of itemWidth - 5 set with FrameLayout params.
		if (source.equals("user_painnt") || source.equals("my_user_painnt")) {
			vi = LayoutInflater.from(parent.getContext())
					.inflate(LayoutIds.fbgrid_styles, parent, false);
			//galley image
			vi.findViewById(ViewIds.image_frame).setLayoutParams(
					new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
			vi.findViewById(ViewIds.image).setLayoutParams(
					new FrameLayout.LayoutParams(itemWidth - 5, itemWidth - 5));
		} else {
			// Every other source uses the generic card; non-tutorial items get the same square
			// sizing as styles, but with LinearLayout params on the image.
			vi = LayoutInflater.from(parent.getContext())
					.inflate(LayoutIds.fbgrid_md, parent, false);
			if (!(source.equals("tutorials"))) {
				//galley image
				vi.findViewById(ViewIds.image_frame).setLayoutParams(
						new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
				vi.findViewById(ViewIds.image).setLayoutParams(
						new LinearLayout.LayoutParams(itemWidth - 5, itemWidth - 5));
			} else {
				// Tutorials ignore itemWidth and use a 2:1 image: 280x140 dp on tablets, 160x80 dp
				// otherwise, each side minus 5 px. At 2x density a phone image is 315x155 px.
				if (app.effects.AppUtils.isTablet(parent.getContext())) {
					//galley image
					vi.findViewById(ViewIds.image_frame).setLayoutParams(
							new AbsListView.LayoutParams(AppUtils.dpToPx(parent.getContext(), 280), AbsListView.LayoutParams.WRAP_CONTENT));
					vi.findViewById(ViewIds.image).setLayoutParams(
							new LinearLayout.LayoutParams(AppUtils.dpToPx(parent.getContext(), 280) - 5,
									AppUtils.dpToPx(parent.getContext(), 140) - 5));
				} else {
					//galley image
					vi.findViewById(ViewIds.image_frame).setLayoutParams(
							new AbsListView.LayoutParams(AppUtils.dpToPx(parent.getContext(), 160), AbsListView.LayoutParams.WRAP_CONTENT));
					vi.findViewById(ViewIds.image).setLayoutParams(
							new LinearLayout.LayoutParams(AppUtils.dpToPx(parent.getContext(), 160) - 5,
									AppUtils.dpToPx(parent.getContext(), 80) - 5));
				}
			}
		}

		// The holder gets the same source, so the author, failed and progress views are looked up
		// only for the two style sources and stay null otherwise.
		ItemHolder h = new ItemHolder(source, vi);
		// The scale type is set in code for every holder, whatever the layout declares.
		h.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
		h.thumbnail.invalidate();
		return h;
	}

	@Override
	public int getItemCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	public static class ItemHolder extends RecyclerView.ViewHolder {

		public FrameLayout imageFrame;
		public ImageView thumbnail;
		public CardView card;
		public TextView nameText;
		public TextView authorText;
		public View nameFrame;
		public ImageView newCorner;
		public ImageView favCorner;
		public View failedCorner;
		public ProgressWheel progress;
		public LinearLayout buttonCard;
		public ImageView otherAppsLogo;
		public String source;

		/**
		 * A view the inflated layout lacks comes back null from findViewById. buttonCard is
		 * checked before being passed with nameFrame to postTouchDelegate.
		 */
		public ItemHolder(String App, View itemView) {
			super(itemView);
			this.nameText = (TextView) itemView.findViewById(ViewIds.effName);
			this.nameFrame = itemView.findViewById(ViewIds.effName_frame);
			this.thumbnail = (ImageView) itemView.findViewById(ViewIds.image);
			this.card = (CardView) itemView.findViewById(ViewIds.card);
			this.newCorner = (ImageView) itemView.findViewById(ViewIds.corner_new);
			this.favCorner = (ImageView) itemView.findViewById(ViewIds.corner_fav);
			this.buttonCard = (LinearLayout) itemView.findViewById(ViewIds.button_card);
			if (buttonCard != null) {
				AppUtils.postTouchDelegate(nameFrame, buttonCard);
			}
			this.otherAppsLogo = (ImageView) itemView.findViewById(ViewIds.app_logo_otherapps);
			this.source = App;
			if (App.equals("user_painnt") || App.equals("my_user_painnt")) {
				this.authorText = (TextView) itemView.findViewById(ViewIds.effAutor);
				this.failedCorner = itemView.findViewById(ViewIds.failed_corner);
				this.progress = (ProgressWheel) itemView.findViewById(ViewIds.style_progress);
			}
		}
	}

	/**
	 * Same bounds rule as getItemId: null for an absent list or a position at or past the end,
	 * which bindItem treats as nothing to bind.
	 */
	public BaseEffect getItem(int position) {
		if ((items == null) || (position >= getItemCount())) {
			return null;
		}
		return (BaseEffect) items.get(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		bindItem((ItemHolder) holder, position);
	}

	public boolean isEmpty() {
		if (getItemCount() == 0)
			return true;
		return false;
	}

	// Colours the card and shows the logo of a known app; unknown names leave the views untouched.
	private void applyAppStyle(Context context, CardView appCard, ImageView logo, String name, View text, View textFrame) {
		// res and url are always set together by the matching branch. Names compare ignoring case,
		// so an upper-case name picks the same colour and logo.
		int res;
		String url;
		if (name.equalsIgnoreCase("zalrotix")) {
			res = ColorRes.sp_color;
			url = "http://assets.example/assets/zalrotix.png";
		} else if (name.equalsIgnoreCase("photomontager")) {
			res = ColorRes.pm_color;
			url = "http://assets.example/assets/photomontager.png";
		} else if (name.equalsIgnoreCase("photofacer")) {
			res = ColorRes.pf_color;
			url = "http://assets.example/assets/photofacer.png";
		} else if (name.equalsIgnoreCase("superbanner")) {
			res = ColorRes.sb_color;
			url = "http://assets.example/assets/superbanner.png";
		} else if (name.equalsIgnoreCase("paintle")) {
			res = ColorRes.ptl_color;
			url = "http://assets.example/assets/paintle.png";
		} else if (name.equalsIgnoreCase("pixanimator")) {
			res = ColorRes.pa_color;
			url = "http://assets.example/assets/pixanimator.png";
		} else if (name.equalsIgnoreCase("pixslider")) {
			res = ColorRes.ps_color;
			url = "http://assets.example/assets/pixslider_text.png";
		} else if (name.equalsIgnoreCase("supervideo")) {
			res = ColorRes.sv_color;
			url = "http://assets.example/assets/supervideo.png";
		} else if (name.equalsIgnoreCase("painnt")) {
			res = ColorRes.pnnt_color;
			url = "http://assets.example/assets/painnt.png";
		} else {
			return;
		}

		// The logo replaces the name: text hidden, logo and its frame shown, and the frame made
		// transparent so the card colour shows through.
		appCard.setCardBackgroundColor(context.getResources().getColor(res));
		text.setVisibility(View.GONE);
		logo.setVisibility(View.VISIBLE);
		textFrame.setVisibility(View.VISIBLE);
		textFrame.setBackgroundColor(context.getResources().getColor(ColorRes.transparent));

		// The placeholder drawable shows until the logo image loads.
		GlideHelper.loadUrlMaximized(context, url, logo, DrawableIds.no_thumb_transparent);
	}

	public void bindItem(ItemHolder item, int position) {
		try {
			// _b is null for out-of-range positions; the early return leaves the recycled views
			// showing whatever they last held.
			final BaseEffect _b = getItem(position);
			View.OnClickListener listener = null;

			if (_b == null) {
				return;
			}

			AppUtils.logDebug("SimpleLazyAdapter", "simpleLazyAdapterThumb: " + _b.thumbnail_url);

			// Local categories keep a drawable resource id as a decimal string in thumbnail_url. A
			// non-numeric value throws NumberFormatException, which escapes this method because
			// only IndexOutOfBoundsException is caught.
			if (_b instanceof LocalCategory) {
				item.thumbnail.setImageDrawable(ResourcesCompat.getDrawable(((Activity) activityRef.get()).getResources(), Integer.parseInt(_b.thumbnail_url), item.thumbnail.getContext().getTheme()));
			} else {
				GlideHelper.loadThumbForContext(item.thumbnail.getContext(), _b.thumbnail_url, item.thumbnail, DrawableIds.no_thumb);
			}

			// A share still uploading (progress below 100) fades the thumbnail to progress/100 and
			// shows the wheel. For example, 40 gives alpha 0.4 and a linear wheel at 0.4. At 0
			// with no failure the wheel spins instead, having no fraction to show.
			if ((_b instanceof SharedStyleEffect) && ((SharedStyleEffect) _b).progress < 100) {
				if (item.progress != null) {
					item.thumbnail.setAlpha(((SharedStyleEffect) _b).progress / 100f);
					item.progress.setVisibility(View.VISIBLE);
					if (((SharedStyleEffect) _b).failed || ((SharedStyleEffect) _b).progress > 0) {
						item.progress.setLinearProgress(true);
						item.progress.setProgress(((SharedStyleEffect) _b).progress / 100f);
					} else {
						item.progress.spin();
					}
				}
			} else {
				// Alpha is reset and the wheel hidden because holders are recycled and may still
				// carry a previous item's faded state.
				item.thumbnail.setAlpha(1f);
				if (item.progress != null) {
					item.progress.setVisibility(View.GONE);
				}
			}

			// failedCorner exists only in holders for the two style sources.
			if (item.failedCorner != null) {
				if ((_b instanceof SharedStyleEffect) && ((SharedStyleEffect) _b).failed) {
					item.failedCorner.setVisibility(View.VISIBLE);
				} else {
					item.failedCorner.setVisibility(View.GONE);
				}
			}
			// The listener is chosen by item type first, then by host activity for plain effects.
			// If nothing matches, the card keeps whatever listener a previous bind set.
			if (_b instanceof ApiCreationClasses.Creation) {
				item.card.setOnClickListener(new CreationClickListener((Activity) activityRef.get(), (ApiCreationClasses.Creation) _b));
			} else if (_b instanceof OtherAppsFragment.AppInfo) {
				item.card.setOnClickListener(new OtherAppClickListener((Activity) activityRef.get(), (OtherAppsFragment.AppInfo) _b));
			} else if (_b instanceof Tutorial) {
				item.card.setOnClickListener(new TutorialClickListener((Activity) activityRef.get(), (Tutorial) _b));
			} else if (_b instanceof LocalCategory) {
				item.card.setOnClickListener(new StyleClickListener((Activity) activityRef.get(), (LocalCategory) _b));
			} else if (activityRef.get() instanceof DrawerActivity) {
				item.card.setOnClickListener(new EffectClickListener((DrawerActivity) activityRef.get(), _b));
			} else if (activityRef.get() instanceof ProfileActivity) {
				item.card.setOnClickListener(new ProfileEffectClickListener((ProfileActivity) activityRef.get(), _b));
			}

			// Local categories get the app colour card with white name text over a transparent
			// name frame.
			if (_b instanceof LocalCategory) {
				item.card.setCardBackgroundColor(((Activity) activityRef.get()).getResources().getColor(ColorRes.app_color));
				item.nameText.setTextColor(((Activity) activityRef.get()).getResources().getColor(ColorRes.white));
				item.nameFrame.setBackgroundColor(((Activity) activityRef.get()).getResources().getColor(ColorRes.transparent));
				item.nameText.setText(_b.name);
				item.nameText.setVisibility(View.VISIBLE);
			} else if (_b instanceof OtherAppsFragment.AppInfo) {
				AppUtils.logDebug("SimpleLazyAdapter", "appname: " + _b.name);
				// Other-app entries show a logo in place of their name when applyAppStyle knows
				// the name.
				applyAppStyle((Context) activityRef.get(), item.card, item.otherAppsLogo, _b.name, item.nameText, item.nameFrame);
			} else if ((_b.name != null) && !(_b.name.equals(""))) {
				// The author line is filled only for shared styles with a non-empty username while
				// the activity is still alive.
				if (item.authorText != null) {
					if ((_b instanceof SharedStyleEffect) && (((SharedStyleEffect) _b).username != null) &&
							!(((SharedStyleEffect) _b).username.equals("")) && (activityRef.get() != null)) {
						item.authorText.setText(((SharedStyleEffect) _b).username);
						item.authorText.setVisibility(View.VISIBLE);
					}
				}
				AppUtils.logDebug("SimpleLazyAdapter", "lao set text " + _b.name);
				// The name goes through createClickableComment with an empty prefix, so names get
				// the same text treatment as comments.
				SpannedString empty = new SpannedString("");
				item.nameText.setText(CommunityFragment.createClickableComment((Activity) activityRef.get(), empty, _b.name, null));
				item.nameText.setVisibility(View.VISIBLE);
				item.otherAppsLogo.setVisibility(View.GONE);
			} else {
				// Unnamed items use INVISIBLE rather than GONE, so the name area keeps its space.
				if (item.authorText != null) {
					item.authorText.setVisibility(View.INVISIBLE);
				}
				item.nameText.setVisibility(View.INVISIBLE);
				item.otherAppsLogo.setVisibility(View.GONE);
			}

			// Only plain effects ask the host activity for an options listener; createDialog gets
			// true when the source is "my_user_painnt".
			if (item.buttonCard != null) {
				if (!(_b instanceof ApiCreationClasses.Creation) && !(_b instanceof OtherAppsFragment.AppInfo) && !(_b instanceof Tutorial) && !(_b instanceof LocalCategory)) {
					if (activityRef.get() instanceof DrawerActivity) {
						listener = (View.OnClickListener) ((DrawerActivity) activityRef.get()).createDialog(_b, source.equals("my_user_painnt"));
					} else if (activityRef.get() instanceof ProfileActivity) {
						listener = (View.OnClickListener) ((ProfileActivity) activityRef.get()).getOptionsListener(_b);
					}
				}

				// The button shows only when a listener exists and appicon_res is 0; either
				// condition failing hides it.
				if ((_b.appicon_res != 0) || (listener == null)) {
					item.buttonCard.setVisibility(View.GONE);
				} else {
					item.buttonCard.setVisibility(View.VISIBLE);
					item.buttonCard.setOnClickListener(listener);
				}

			}

			// The "new" corner follows corner_news on every bind, so recycled holders never keep a
			// stale badge.
			if (_b.corner_news) {
				item.newCorner.setVisibility(View.VISIBLE);
			} else {
				item.newCorner.setVisibility(View.GONE);
			}
			AppUtils.logDebug("SimpleLazyAdapter", "simple lao id " + source);
			// The favourite corner shows only for favourites and only outside the community,
			// tutorials, local_item and other_apps sources.
			if ((!(Favorites.isFavorite(Integer.toString(_b.effid), (Context) activityRef.get())) ||
					(source.equals("community")) || (source.equals("tutorials")) || (source.equals("local_item"))
					|| (source.equals("other_apps")))) {
				item.favCorner.setVisibility(View.GONE);
			} else {
				item.favCorner.setVisibility(View.VISIBLE);
			}
		} catch (IndexOutOfBoundsException iobex) {
			// Index errors from the list are logged rather than rethrown, so one bad position does
			// not abort the layout pass.
			AppUtils.logException(iobex);
		}
	}

	/**
	 * Opens a community creation by building a deep-link URI ending in "like=" plus the creation
	 * id, with the startCreation extra, and parsing it back with parseCommunityNotif. The creation
	 * starts only when parsing yields a result, with the clicked card's image passed along.
	 * Outside a CommunityActivity the click just logs.
	 */
	public static class CreationClickListener implements View.OnClickListener {

		WeakReference activityRef;

		ApiCreationClasses.Creation creation;

		public CreationClickListener(Activity activity, ApiCreationClasses.Creation creation) {
			activityRef = new WeakReference(activity);
			this.creation = creation;
		}

		@Override
		public void onClick(View v) {
			AppUtils.logDebug("SimpleLazyAdapter", "Creation in category clicked: " + creation.id + " " + creation.name);
			Analytics.logEvent((Context) activityRef.get(), "community", "view", Integer.toString(creation.id));
			Activity activity = (Activity) activityRef.get();
			if (activity instanceof ApiCreationClasses.CommunityActivity) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(app.effects.AppUtils.communityUrlPrefix(app.effects.AppUtils.getAppNameLower(activity.getPackageName())) + "like=" + creation.id));
				intent.putExtra("startCreation", true);
				ApiCreationClasses.NotifCommunity notifCommunity = app.effects.AppUtils.parseCommunityNotif(intent);
				AppUtils.logDebug("SimpleLazyAdapter", "adapter notifCommunity: " + notifCommunity);
				if (notifCommunity != null) {
					AppUtils.logDebug("SimpleLazyAdapter", "thumbnail_url: " + creation.thumbnail_url);
					CommunityFragment.startCreationFromNotification(activity, notifCommunity, v.findViewById(ViewIds.image), activity.getString(StringResources.thumbnails), creation.thumbnail_url);
				}

			}
		}
	}

	/**
	 * Opens the tutorial's url with ACTION_VIEW, but only while the activity is still alive; the
	 * analytics event is logged either way.
	 */
	public static class TutorialClickListener implements View.OnClickListener {

		WeakReference activityRef;

		Tutorial tutorial;

		public TutorialClickListener(Activity activity, Tutorial tutorial) {
			activityRef = new WeakReference(activity);
			this.tutorial = tutorial;
		}

		@Override
		public void onClick(View v) {
			Analytics.logEvent((Context) activityRef.get(), "tutorial", "go_tutorial", tutorial.name);
			if (activityRef.get() != null) {
				Intent internetIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(tutorial.url));
				((Activity) activityRef.get()).startActivity(internetIntent);
			}
		}
	}

	/**
	 * Selects the category's drawer entry by its group and child positions; the host must be a
	 * DrawerActivity for the cast to succeed.
	 */
	public static class StyleClickListener implements View.OnClickListener {

		WeakReference activityRef;

		LocalCategory style;

		public StyleClickListener(Activity activity, LocalCategory style) {
			activityRef = new WeakReference(activity);
			this.style = style;
		}

		@Override
		public void onClick(View v) {
			if (activityRef.get() != null) {
				((DrawerActivity) activityRef.get()).selectItem(style.groupPos, style.childPos);
			}
		}
	}

	/**
	 * Logs the click and an analytics event, then hands the app entry to launchMarket.
	 */
	public static class OtherAppClickListener implements View.OnClickListener {

		WeakReference activityRef;

		OtherAppsFragment.AppInfo otherApp;

		public OtherAppClickListener(Activity activity, OtherAppsFragment.AppInfo other_app) {
			activityRef = new WeakReference(activity);
			this.otherApp = other_app;
		}

		@Override
		public void onClick(View v) {
			AppUtils.logDebug("SimpleLazyAdapter", "OtherApp in category clicked: " + otherApp.name);

			Analytics.logEvent((Context) activityRef.get(), "market", "go_market", otherApp.name);
			OtherAppsFragment.launchMarket((Activity) activityRef.get(), otherApp);
		}
	}

	/**
	 * Logs the effect view, then lets the drawer activity open the effect from the clicked view
	 * with both flags false.
	 */
	public static class EffectClickListener implements View.OnClickListener {

		WeakReference activityRef;

		BaseEffect effect;

		public EffectClickListener(DrawerActivity activity, BaseEffect effect) {
			activityRef = new WeakReference(activity);
			this.effect = effect;
		}

		@Override
		public void onClick(View v) {
			AppUtils.logDebug("SimpleLazyAdapter", "Item in category clicked: " + effect.effid + " " + effect.name);
			Analytics.logEvent((Context) activityRef.get(), "item", "view", Integer.toString(effect.effid));
			((DrawerActivity) activityRef.get()).bindItemView(v, effect, false, false);
		}
	}

	/**
	 * Same as the drawer variant, but forwards to the profile activity's openItem.
	 */
	public static class ProfileEffectClickListener implements View.OnClickListener {

		WeakReference activityRef;

		BaseEffect effect;

		public ProfileEffectClickListener(ProfileActivity activity, BaseEffect effect) {
			activityRef = new WeakReference(activity);
			this.effect = effect;
		}

		@Override
		public void onClick(View v) {
			AppUtils.logDebug("SimpleLazyAdapter", "Item in category clicked: " + effect.effid + " " + effect.name);
			Analytics.logEvent((Context) activityRef.get(), "item", "view", Integer.toString(effect.effid));
			((ProfileActivity) activityRef.get()).openItem(v, effect, false, false);
		}
	}

}
