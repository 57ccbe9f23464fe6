/*
 * Fills a grid with effects related to one effect, fetched as JSON from the API server. The
 * constructor builds the request URL and sizes from gridMode, which is both a size in dp and a
 * layout selector. load starts a background PageDownloader, which fetches the response and parses
 * it into BaseEffect items through parseItem. It then hands them to the UI thread, which appends
 * them and calls onLoaded, or it calls onEmpty when nothing usable came back. getView inflates one
 * of three cell layouts by gridMode and binds the thumbnail, app badge, new and favorite corners,
 * and name. load, getView and the downloader's publish step all lock the adapter instance.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.BaseEffect;

import app.effects.SearchUtils;
import app.effects.Favorites;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.XmlLoader;
import app.net.ServerSelector;

import app.util.AppUtils;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.image.GlideHelper;

public class RelatedAdapter extends BaseAdapter {
	/**
	 * Changed only on the UI thread, because the downloader posts its additions instead of
	 * touching the list itself.
	 */
	private List items = new ArrayList();
	private LayoutInflater inflater;
	/**
	 * A single holder field shared by all getView calls; it is reassigned on each call, and
	 * getView's synchronization serializes that.
	 */
	private ViewHolder viewHolder;
	/**
	 * Set once the first download publishes its results; from then on load does nothing.
	 */
	private boolean loaded = false;
	/**
	 * Selects the layout (360 gives the large layout with frames, 60 or 80 the small square grid,
	 * any other value the medium layout) and also serves as the cell width in dp.
	 */
	private int gridMode;
    private Bitmap placeholder;

	private Runnable onEmpty, onLoaded;
	private Activity activity;

	private String app;
    private boolean showAppIcon;
    private Long userId;
    private String url;

	private int screenWidth, thumbSize, defaultThumbDp;
	
	private XmlLoader client;
	
	public RelatedAdapter(Activity ctx, String effectId, int screenWidth, int gridMode, Long userId, String app, boolean showAppIcon, Runnable onEmpty, Runnable onLoaded) {		
		// If any argument is missing, the constructor returns before setting a field, leaving an
		// adapter with no inflater, client or URL.
		if(ctx == null || effectId == null || effectId.equals("") || app == null || app.equals("") || onEmpty == null || onLoaded == null) return;
        activity = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		this.screenWidth = screenWidth;
		this.gridMode = gridMode;
		// gridMode is treated as dp and converted to the cell width in pixels.
		thumbSize = AppUtils.dpToPx(ctx, gridMode);

        // Size of each frame image in the large layout: a sixth of the cell minus 3dp. Integer
        // division truncates before the rounding; e.g. a 720px cell with 3dp as 6px gives 720/6 -
        // 6 = 114.
        defaultThumbDp = ((Math.round(thumbSize/6))) - AppUtils.dpToPx(ctx, 3);
        placeholder = GlideHelper.decodeResource(ctx, DrawableIds.no_thumb);

        this.showAppIcon = showAppIcon;
        this.userId = userId;
        // e.g. effect 42 for app x requests /json/related/42?app=x on the API server.
        this.url = ServerSelector.getApiServer(ctx) + "/json/related/" + effectId + "?app=" + app;
        this.app = app;

        this.onEmpty = onEmpty;
        this.onLoaded = onLoaded;

		client = new XmlLoader(ctx.getBaseContext());		
	}

    /**
     * Turns one JSON record into a BaseEffect, or returns null when it has no usable id; a missing
     * effid yields an empty string, which fails to parse.
     */
    private BaseEffect parseItem(Context ctx, JSONObject json) {
        int effid;
        try {
            effid = Integer.parseInt(json.optString("effid"));
        } catch (NumberFormatException e) {
            return null;
        }
        // An id of 0 counts as no item.
        if(effid == 0) return null;

        String name = json.optString("title");
        String effApp;
        try {
            // getString throws when the record has no app key, so the adapter's own app is used
            // instead.
            effApp = json.getString("app");
        } catch(JSONException e) {
            effApp = app;
        }

        int icon = 0;
		try {
			// Lookup failures are logged and leave the icon at 0, which getView treats as no
			// badge.
			icon = SearchUtils.iconFor(effApp);
		} catch(Exception e) {
			AppUtils.logException(e);
		}

        String base_url = "";
        try {
             base_url = SearchUtils.baseUrlFor(ctx, effApp);
        } catch(Exception e) {
            AppUtils.logException(e);
        }

        // The thumbnail URL is derived from the app, its base URL and the id; base_url stays empty
        // if its lookup failed.
        String thumbnail_url = SearchUtils.previewFileName(effApp, base_url, Integer.toString(effid), "", 0);

        return new BaseEffect(icon, effid, name, null, thumbnail_url, false, false);
    }
	
	@Override
	public int getCount() {
		if(items != null) return items.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(items != null) return items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions give 0 instead of throwing.
		if(items != null && position >= 0 && position < items.size())
			return ((BaseEffect)items.get(position)).effid;
		return 0;
	}

	@Override
	public synchronized View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			AppUtils.logDebug("RelatedAdapter", "mScreenWidth: " + screenWidth + ", mThumbdp: " + thumbSize);

            // protect item width
			if(thumbSize > screenWidth) thumbSize = screenWidth;
			
			// Layouts are only chosen when no recycled view is passed in, so a recycled cell keeps
			// the layout it was built with.
			if(gridMode == 360) {
				convertView = inflater.inflate(LayoutIds.fbgrid_md_giant, null);
                convertView.findViewById(ViewIds.image_frame).setLayoutParams(new AbsListView.LayoutParams(thumbSize, AbsListView.LayoutParams.WRAP_CONTENT));
				// The image is 5px smaller than its frame in each direction.
				convertView.findViewById(ViewIds.image).setLayoutParams(new LinearLayout.LayoutParams(thumbSize-5, thumbSize-5));
			} else if(gridMode == 60 || gridMode == 80) {
				convertView = inflater.inflate(LayoutIds.fbgrid, null);
                // The small grid uses a square frame and leaves the image at the size set by its
                // layout.
                convertView.findViewById(ViewIds.image_frame).setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
			} else {
				convertView = inflater.inflate(LayoutIds.fbgrid_md, null);
                convertView.findViewById(ViewIds.image_frame).setLayoutParams(new AbsListView.LayoutParams(thumbSize, AbsListView.LayoutParams.WRAP_CONTENT));
				convertView.findViewById(ViewIds.image).setLayoutParams(new LinearLayout.LayoutParams(thumbSize-5, thumbSize-5));
			}

            viewHolder = new ViewHolder();
			viewHolder.name = (TextView)convertView.findViewById(ViewIds.effName);
			viewHolder.image = (ImageView)convertView.findViewById(ViewIds.image);
			viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.card = (LinearLayout)convertView.findViewById(ViewIds.button_card);
            // Extends the card's touch area onto the name frame; only layouts that contain a card
            // get this.
            if(viewHolder.card != null) AppUtils.postTouchDelegate(convertView.findViewById(ViewIds.effName_frame), viewHolder.card);
            viewHolder.marketIcon = (ImageView)convertView.findViewById(ViewIds.icon_market);
            viewHolder.cornerNew = (ImageView)convertView.findViewById(ViewIds.corner_new);
            viewHolder.cornerFav = (ImageView)convertView.findViewById(ViewIds.corner_fav);

			// Only the large layout has the six frame images and the description, and all six
			// share one square size of defaultThumbDp.
			if(gridMode == 360) {
                AppUtils.logDebug("RelatedAdapter", "mDefaultThumb_dp: " + defaultThumbDp);
                LinearLayout.LayoutParams frameViewParam = new LinearLayout.LayoutParams(defaultThumbDp, defaultThumbDp);
				viewHolder.frameRose = (ImageView)convertView.findViewById(ViewIds.frame_rose);
				viewHolder.frameGirl = (ImageView)convertView.findViewById(ViewIds.frame_girl);
				viewHolder.frameCity = (ImageView)convertView.findViewById(ViewIds.frame_city);
				viewHolder.frameParrot = (ImageView)convertView.findViewById(ViewIds.frame_parrot);
				viewHolder.frameOldcar = (ImageView)convertView.findViewById(ViewIds.frame_oldcar);
				viewHolder.frameFruit = (ImageView)convertView.findViewById(ViewIds.frame_fruit);
				viewHolder.description = (TextView)convertView.findViewById(ViewIds.effDescription);
				viewHolder.frameRose.setLayoutParams(frameViewParam);
				viewHolder.frameGirl.setLayoutParams(frameViewParam);
				viewHolder.frameCity.setLayoutParams(frameViewParam);
				viewHolder.frameParrot.setLayoutParams(frameViewParam);
				viewHolder.frameOldcar.setLayoutParams(frameViewParam);
				viewHolder.frameFruit.setLayoutParams(frameViewParam);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Binding runs for both fresh and recycled views, so the visibilities below are set on
		// both branches to clear values left by another item.
		final BaseEffect object = (BaseEffect) this.items.get(position);

		if (viewHolder.card != null)
			viewHolder.card.setVisibility(View.GONE);

        convertView.setVisibility(View.VISIBLE);

		loadThumbnail(object.thumbnail_url, viewHolder.image);

        // The badge marks items from a different app: it shows only when the item has a non-zero
        // icon that differs from the adapter's app icon. If the lookup fails, icon keeps the
        // item's own value and the badge stays hidden. When showAppIcon is false the badge is left
        // untouched.
        if (showAppIcon) {
            int icon = object.appicon_res;
            try {
                icon = SearchUtils.iconFor(app);
            } catch(Exception e) {
                AppUtils.logException(e);
            }
            AppUtils.logDebug("RelatedAdapter", "mAPP: " + app + ", icon_mAPP: " + icon + ", icon: " + object.appicon_res);
            AppUtils.logDebug("RelatedAdapter", "icon == mAPP: " + (icon == object.appicon_res));
            if (object.appicon_res != 0 && icon != object.appicon_res) {
                viewHolder.marketIcon.setImageResource(object.appicon_res);
                viewHolder.marketIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.marketIcon.setVisibility(View.GONE);
            }
        }

        if(object.corner_news) {
            viewHolder.cornerNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cornerNew.setVisibility(View.GONE);
        }
        // Favorite state is read again on every bind, so a change appears once the grid redraws.
        if(Favorites.isFavorite(Integer.toString(object.effid), activity)) {
            viewHolder.cornerFav.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cornerFav.setVisibility(View.GONE);
        }

		// names are left untouched for the small grid sizes
		if(gridMode != 60 && gridMode != 80) {
			// A null or empty name hides both the text and its frame.
			if((object.name != null) && !object.name.equals("")) {
				viewHolder.name.setText(object.name);
				viewHolder.name.setVisibility(View.VISIBLE);
				convertView.findViewById(ViewIds.effName_frame).setVisibility(View.VISIBLE);
			} else {
				viewHolder.name.setVisibility(View.GONE);
				convertView.findViewById(ViewIds.effName_frame).setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Body of the background thread started by load.
	 */
	private class PageDownloader implements Runnable {
		/**
		 * The adapter instance, which is the same monitor that load and getView hold.
		 */
		private final Object lock = RelatedAdapter.this;

		@Override
		public synchronized void run() {
			// Lowers this thread's priority so the download and parsing do not compete with the UI
			// thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			List jsonArrayList = new ArrayList();

			AppUtils.logDebug("RelatedAdapter", "url " + url);
			String response = client.getXml(url, userId);

			// No response, an empty data array, or a failure to parse the whole response each end
			// in onEmpty on the UI thread, without onLoaded.
			if(response == null || response.equals("")) {
				AppUtils.logError("RelatedAdapter", "Response Null or Empty");				
				if(activity != null) {
					activity.runOnUiThread(onEmpty);	
				}
				return;
			}
			
			try {
				AppUtils.logDebug("RelatedAdapter", "Response: " + response);
				JSONObject jsonObject = AppUtils.parseJsonOrThrow(response);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				if(jsonArray.length() == 0) {
					AppUtils.logError("RelatedAdapter", "jsonArray Empty");
					if(activity != null) {
						activity.runOnUiThread(onEmpty);	
					}
					return;
				}
				// A record that throws is logged and skipped, and the remaining records are still
				// kept.
				for(int i=0; i<jsonArray.length(); i++) {
					try {						
						JSONObject record = jsonArray.getJSONObject(i);
                        BaseEffect lazyThumbnailObject = parseItem(activity, record);
						// If every record is rejected, loaded is still set and onLoaded still runs
						// with no items added.
						if(lazyThumbnailObject != null) {
                            jsonArrayList.add(lazyThumbnailObject);
						} else {
							AppUtils.logError("RelatedAdapter", "LazyAdapterObject was Null: Failed to construct LazyAdapterObject");
						}
					} catch(JSONException e) {
						AppUtils.logError("RelatedAdapter", "JsonOBJECT ERROR");
						AppUtils.logException(e);
					}
				}
				AppUtils.logDebug("GET XML", "waiting lock");
				// More than one downloader can run if load was called again before the first
				// finished; the loaded check under the lock lets only the first one here publish,
				// and later ones drop their results.
				synchronized(lock) {
					if(!isLoaded()) {
						setLoaded(true);
						if(activity != null) {
							final List result = jsonArrayList;
							// Posted to the UI thread so that items changes where the adapter
							// reads it; loaded is already true before the items arrive.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									items.addAll(result);
									onLoaded.run();
								}
							});
						}
					}
				}
			} catch(Exception e) {
				AppUtils.logException(e);		
				AppUtils.logError("FragmentMainLazy", "exception in parsing json response: " + response);				
				if(activity != null) {
					activity.runOnUiThread(onEmpty);	
				}
			}
		}
	}

	/**
	 * Starts a new download thread on each call until a download has published, and returns
	 * without waiting for results.
	 */
	public synchronized void load() {
		if(!isLoaded()) {
			new Thread(null, new PageDownloader(), "PageDownloader").start();
		}
	}

	private void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	private void loadThumbnail(String url, ImageView image) {
		GlideHelper.loadThumbForActivity(activity, url, image, DrawableIds.no_thumb);
	}

	/**
	 * Empties the items without resetting loaded, so a later load will not fetch again.
	 */
	public void clear() {
		items.clear();
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	private static class ViewHolder {		
		public TextView name;
		public ImageView image;
		public ImageView frameRose;
		public ImageView frameGirl;
		public ImageView frameCity;
		public ImageView frameParrot;
		public ImageView frameOldcar;
		public ImageView frameFruit;
		public TextView description;

        public ImageView marketIcon;

		public ImageView cornerNew;
        public ImageView cornerFav;
		public LinearLayout card;
	}
}
