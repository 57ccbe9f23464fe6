/*
 * Frame layout holding a centred indeterminate spinner and an image view; the setters swap which
 * one shows, so the spinner stands in until a bitmap or resource arrives, and setSpinner brings it
 * back. Both constructors run instantiate to build the two children.
 */
package com.zalrotix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class LoaderImageView extends FrameLayout {
	
	
	private ProgressBar mSpinner;

	private ImageView mImage;
	
	private Context mContext;



	public LoaderImageView(Context context,AttributeSet attrSet) {
		super(context, attrSet);
		
		instantiate(context);
	
	}
	
	public LoaderImageView(Context context) {
		super(context);
		

	
		instantiate(context);
		
		
		
	}
	
	public void instantiate(Context context) {
		mContext = context;
		
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		this.setLayoutParams(fp);
		

		mImage = new ImageView(mContext);
		

		FrameLayout.LayoutParams pb = new FrameLayout.LayoutParams(
				50, 50
				);
		// The spinner is a fixed 50 by 50 pixels and centred, while the image gets the frame's
		// default full-size parameters.
		pb.gravity = Gravity.CENTER;
		
		mSpinner = new ProgressBar(mContext);
		mSpinner.setLayoutParams(pb);
		mSpinner.setIndeterminate(true);
		
		addView(mSpinner);
		// Added last, the image draws above the spinner.
		addView(mImage);
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		mSpinner.setVisibility(GONE);
		mImage.setImageBitmap(bitmap);
		mImage.setVisibility(VISIBLE);
		
		
	}
	
	public void setSpinner(){
		mSpinner.setVisibility(VISIBLE);
		// INVISIBLE keeps the image's space in the layout, whereas GONE on the spinner in the
		// setters removes it from layout.
		mImage.setVisibility(INVISIBLE);
		
	}
	
	public void setImageResource(int resId){
		mSpinner.setVisibility(GONE);
		mImage.setImageResource(resId);
		mImage.setVisibility(VISIBLE);
	}
	
    public void setCenterCrop() {
		mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
    public Drawable getDrawable () {
    	return mImage.getDrawable();
    }

    /**
     * Only the inner image fades; the spinner keeps its own opacity.
     */
    public void setAlpha(int i) {
    	mImage.setAlpha(i);
    }
}
