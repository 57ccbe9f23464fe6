/*
 * Frame that pairs a centred, initially hidden spinner with an image view supplied from outside.
 * init adds only the spinner. imageView starts as null, so setImageView must be called before any
 * method that touches the image. setImageBitmap hides the spinner and shows the image view, and
 * leaves the old image in place when given null.
 */
package com.obvotra.components.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.util.AppConfig;
import app.util.AppUtils;

public class LoaderImageView extends FrameLayout{

	private Context context;

	private ProgressBar progressBar;

	private ImageView imageView;
	private ImageView overlayBg = null;

	private String imageUrl;

	protected int originalWidth;
	protected int originalHeight;

	public LoaderImageView(Context context,AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public void init(Context context){
		this.context = context;
		imageView = null;

		FrameLayout.LayoutParams
				params = new FrameLayout.LayoutParams(50, 50);
		params.gravity = Gravity.CENTER;

		progressBar = new ProgressBar(this.context);
		progressBar.setLayoutParams(params);
		progressBar.setIndeterminate(true);
		addView(progressBar);

		progressBar.setVisibility(View.GONE);
		setVisibility(View.VISIBLE);
	}

	public Drawable getDrawable() {
		// Logs the URL and returns null when the image view has no drawable yet.
		if (imageView.getDrawable() == null) {
			AppUtils.logError("LoaderImageView", "problem getting drawable " + imageUrl);
			return null;
		}
		return imageView.getDrawable();
	}


	@SuppressLint("NewApi")
	public void setAlpha(int alpha){
		// Newer SDKs take a float from 0 to 1, so the 0 to 255 value is scaled: 128 becomes about
		// 0.5.
		if (AppConfig.SDK_VERSION >= 11)
			imageView.setAlpha(alpha/255f);
		else
			imageView.setAlpha(alpha);
	}
	

	public void setImageBitmap(Bitmap bitmap){
		progressBar.setVisibility(View.GONE);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}

	public int getOriginalImageHeight(){
		return originalHeight;
	}

	public int getOriginalImageWidth(){
		return originalWidth;
	}
	
	public void setImageResource(int res){
		imageView.setImageResource(res);
	}
	
	public void setImageView(ImageView imageView){
		this.imageView = imageView;
	}

	public void setOverlayBg(ImageView overlay){
		this.overlayBg = overlay;
	}

	public void setScaleType(ImageView.ScaleType mCenterCrop){
		
		imageView.setScaleType(mCenterCrop);
	}

}
