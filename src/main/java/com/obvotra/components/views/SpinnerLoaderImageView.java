/*
 * Shows an indeterminate progress spinner in the centre until a bitmap arrives, then hides the
 * spinner and shows the bitmap in a child ImageView. init builds both children. Each image setter,
 * getDrawable and setAlpha goes to that child rather than to the view itself.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class SpinnerLoaderImageView extends LoaderImageView{

    private Context context2;
    private ProgressBar progressBar2;
    private ImageView imageView2;

    public SpinnerLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void init(final Context context){
        this.context2 = context;
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        imageView2 = new ImageView(context2);
        // The spinner is fixed at 50 by 50 and centred in the frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50,50);
        params.gravity = Gravity.CENTER;
        progressBar2 = new ProgressBar(context2);
        progressBar2.setLayoutParams(params);
        progressBar2.setIndeterminate(true);
        // The spinner is added first, so the image view draws above it.
        this.addView(progressBar2);
        this.addView(imageView2);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if(progressBar2 != null){
            // GONE takes the spinner out of layout once an image arrives.
            progressBar2.setVisibility(View.GONE);
        }
        imageView2.setImageBitmap(bitmap);
        imageView2.setVisibility(View.VISIBLE);
    }

    @Override
    public void setImageResource(int res){
        // Unlike setImageBitmap, this leaves the spinner showing and does not change the image
        // view's visibility.
        imageView2.setImageResource(res);
    }

    @Override
    public Drawable getDrawable() {
        return imageView2.getDrawable();
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the child image fades, and the spinner keeps its own opacity.
        imageView2.setAlpha(alpha);
    }
}
