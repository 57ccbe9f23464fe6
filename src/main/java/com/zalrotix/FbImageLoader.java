package com.zalrotix;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;

/**
 * Loads image URLs into ImageViews (through Glide) at the images' own size, which a view that
 * adjusts its bounds takes on. With fileCache the downloads are kept on disk.
 */
public class FbImageLoader {
	private final boolean fileCache;

	public FbImageLoader(Context context, boolean fileCache) {
		this.fileCache = fileCache;
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		Glide.with(activity).load(url)
				.diskCacheStrategy(fileCache ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE)
				.override(Target.SIZE_ORIGINAL)
				.into(imageView);
	}
}
