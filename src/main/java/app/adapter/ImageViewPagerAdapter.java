/*
 * Builds the pages of a ViewPager, one inflated image card for each entry in a list of PagerItem
 * records. instantiateItem sizes the image and its gradient overlay from dimension resources and
 * the device form, loads the thumbnail, and wires the title, menu button and click to the hosting
 * DrawerActivity before adding the page to the container. destroyItem removes the page again. The
 * context is held weakly, so pages are only built while it is still alive. release drops the list,
 * the context and both press callbacks once the pager is finished with them.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.effects.Analytics;
import app.util.AppUtils;
import app.image.GlideHelper;

import java.lang.ref.WeakReference;
import java.util.List;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import app.base.DrawerActivity;

import app.model.BaseEffect;

public class ImageViewPagerAdapter extends PagerAdapter {
	/**
	 * Raw list of PagerItem; it is the caller's own list object, so release empties it for the
	 * caller as well.
	 */
	private List items;
	/**
	 * Held weakly so the adapter does not keep the activity alive; each method that needs it
	 * checks for null first.
	 */
	private final WeakReference contextRef;

	/**
	 * Run on finger down, and on up or cancel, over any page image; either one may be null.
	 */
	private Runnable pressListener;
	private Runnable releaseListener;

	public ImageViewPagerAdapter(Context ctx, List pagerContent, Runnable releaseListener, Runnable pressListener) {
		this.contextRef = new WeakReference(ctx);
		this.items = pagerContent;
		this.releaseListener = releaseListener;
		this.pressListener = pressListener;
	}
	
	@Override
	public int getCount() {
		if(items != null) {
			return items.size();
		} else {
			return 0;
		}
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past the end return null instead of throwing.
		if(items != null && position < items.size()) {
			return ((PagerItem)items.get(position)).title;
		} else {
			return null;
		}
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		// Once the context has been collected no page can be built, and null is returned in place
		// of a view.
		final Context context = (Context)contextRef.get();
		if (context == null) {
			return null;
		}
		LayoutInflater inflater = LayoutInflater.from(context);

		final ViewGroup itemView = (ViewGroup)inflater.inflate(LayoutIds.viewpager_image, container, false);

		final ImageView image = (ImageView)itemView.findViewById(ViewIds.viewpager_image_imageview);
		final View gradient = itemView.findViewById(ViewIds.viewpager_gradient);
		final View menuButton = itemView.findViewById(ViewIds.menubutton_featured);
		int height = (int)context.getResources().getDimension(DimenRes.image_viewpager_height);
		int width_land = (int)context.getResources().getDimension(DimenRes.image_viewpager_width_land);
		int width = (int)context.getResources().getDimension(DimenRes.image_viewpager_width);
		int padding = (int)context.getResources().getDimension(DimenRes.image_viewpager_padding);

		AppUtils.logDebug("ImageViewPagerAdapter", "viewpager image width " + width);
		
		// A zero dimension means no fixed width was given, so MATCH_PARENT (-1) lets the image
		// fill the page.
		if(width == 0) width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Tablets, phablets and any landscape screen use the landscape width, which also overrides
		// the zero-width fallback above.
		if(app.effects.AppUtils.isTablet(context) || app.effects.AppUtils.isPhablet(context) || Configuration.ORIENTATION_LANDSCAPE == context.getResources().getConfiguration().orientation) width = width_land;

		AppUtils.logDebug("ImageViewPagerAdapter", "ImageViewPager Width " + width + " padding " + padding);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		image.setPadding(padding, padding, padding, padding);
		image.setLayoutParams(params);

		// The gradient takes the image's size with margins equal to the image padding, so it
		// covers only the padded picture area; aligning both edges to the image keeps it over the
		// image horizontally.
		RelativeLayout.LayoutParams gradientParams = new RelativeLayout.LayoutParams(width, height);
		gradientParams.setMargins(padding, padding, padding, padding);
		gradientParams.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
		gradientParams.addRule(RelativeLayout.ALIGN_RIGHT, image.getId());

		gradient.setLayoutParams(gradientParams);

		AppUtils.logDebug("ImageViewPagerAdapter", "instantiateItem setMatchChildWidth: " + ViewIds.viewpager_image_imageview);
		if(items != null) {
			// The modulo maps a position onto the list, e.g. position 7 with 5 items shows item 2.
			final PagerItem item = (PagerItem)items.get(position % items.size());
			
			// The callback hides this page's progress indicator once the load ends.
			GlideHelper.loadUrlWithCallback(context, item.thumbUrl, image, ColorRes.app_color, new Runnable() {
				@Override
				public void run() {
					itemView.findViewById(ViewIds.viewpager_progress).setVisibility(View.GONE);
				}
			});
			((TextView)itemView.findViewById(ViewIds.viewpager_image_title)).setText(item.title);
			// The context must be a DrawerActivity here, and the dialog object it returns is used
			// directly as the click listener.
			menuButton.setOnClickListener((View.OnClickListener)((DrawerActivity)context).createDialog(item.effect, false));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.logDebug("ImageViewPagerAdapter", "Item clicked " + item.number + " name " + item.title + " thumb " + item.thumbUrl);
					Analytics.logEvent(context, "item", "view", Integer.toString(item.effect.effid));
					((DrawerActivity)context).bindItemView(v, item.effect, false, false);
				}
			});
		} else {
			// With no list, a null URL is loaded, which still ends in the callback that hides the
			// progress indicator.
			GlideHelper.loadUrlWithCallback(context, null, image, ColorRes.app_color, new Runnable() {
				@Override
				public void run() {
					itemView.findViewById(ViewIds.viewpager_progress).setVisibility(View.GONE);
				}});
		}
		
		// Returning false leaves the event unconsumed, so the click listener set above still fires
		// after press and release have been reported.
		image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppUtils.logDebug("ImageViewPagerAdapter", "action event " + event.getAction());

				if(event.getAction() == MotionEvent.ACTION_DOWN && pressListener != null) {
					pressListener.run();
				} else if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && releaseListener != null) {
					releaseListener.run();
				}
				
				return false;
			}
		});

		container.addView(itemView);		
		return itemView;
	}
	
	/**
	 * Inflates a throwaway copy of the page layout only to read the image view's id; returns 0
	 * when the context is gone.
	 */
	public int getImageViewId() {
		Context context = (Context)contextRef.get();
		if (context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewGroup itemView = (ViewGroup)inflater.inflate(LayoutIds.viewpager_image, null);
			View image = itemView.findViewById(ViewIds.viewpager_image_imageview);
			return image.getId();
		}
		return 0;
	}
	
	/**
	 * After this the adapter reports zero pages and instantiateItem returns null.
	 */
	public void release() {
		if(items != null)
			items.clear();
		contextRef.clear();
		items = null;
		pressListener = null;
		releaseListener = null;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	/**
	 * Each page object returned by instantiateItem is the view itself, so identity decides the
	 * match.
	 */
	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	/**
	 * Data for one page: title is shown and also serves as the page title, number is only logged,
	 * thumbUrl is loaded into the image, and effect is handed to the dialog and click handler.
	 */
	public static class PagerItem {
		public String title;
		public int number;
		public String thumbUrl;
		public BaseEffect effect;

		public PagerItem(String title, int number, String thumbUrl, BaseEffect effect) {
			this.title = title;
			this.number = number;
			this.thumbUrl = thumbUrl;
			this.effect = effect;
		}
	}
}
