/*
 * Image view that fits its drawable inside itself, keeping the aspect ratio and centring it,
 * through a matrix it sets during measurement. The fit is recomputed only when the measured size
 * differs from the last recorded size, and only while saveScale is 1 or restart is set. Each fit
 * records the image's on-screen offset and displayed size, which getImagePosition returns. The
 * optional overlay view is then resized to that size, centred, and made visible.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppUtils;

public class MaximizedImageView extends AppCompatImageView {

	Matrix matrix;

	int mode = 0;

	PointF lastPoint = new PointF();
	PointF startPoint = new PointF();

	float minScale = 1f;
	float maxScale = 5f;
	float saveScale = 1f;
	protected float displayWidth;
	protected float displayHeight;

	int viewWidth, viewHeight;
	int savedViewWidth, savedViewHeight;

	float[] matrixValues;

	private float imageX;
	private float imageY;
	private boolean restart = false;
	private View overlayBg;

	private FrameLayout.LayoutParams overlayParams;
	
	
	public MaximizedImageView(Context context,AttributeSet attrs) {
		super(context, attrs);
		overlayParams = new FrameLayout.LayoutParams(0, 0);
		initMatrix();
	}
	
	private void initMatrix() {
		matrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
	}
	
	/**
	 * The values are truncated to ints and are all zero until the first fit.
	 */
	public int[] getImagePosition(){
		return new int[]{
				(int) imageX,
				(int) imageY,
				(int) displayWidth,
				(int) displayHeight};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setScaleType(ImageView.ScaleType.MATRIX);

		AppUtils.logDebug("MaxIV", "ScaleType "+getScaleType());

		if(getScaleType() != ImageView.ScaleType.MATRIX) {
			AppUtils.logDebug("MaxIV", "Not MATRIX ScaleType imageview");
			return;
		}

		viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);



		 // Repeated measure passes at the same size skip the refit and keep the current matrix.
		 if(savedViewWidth != viewWidth || savedViewHeight != viewHeight) {
			 // A zero size leaves the recorded size untouched, so the next non-zero measure still
			 // fits.
			 if (viewWidth != 0 && viewHeight != 0) {
				 savedViewHeight = viewHeight;
				 savedViewWidth = viewWidth;


				 AppUtils.logDebug("MaxIV", "onmeasure savescale " + saveScale + " restart " + restart);
				 if (saveScale == 1 || restart) {
					 restart = false;
					 Drawable d = getDrawable();

					 AppUtils.logDebug("MaxIV", "onmeasure drawable conditions");

					 // Without a drawable the recorded size is cleared, so a drawable that arrives
					 // later is fitted on the next measure.
					 if (d == null || d.getIntrinsicWidth() == 0	|| d.getIntrinsicHeight() == 0) {
						 savedViewWidth = 0;
						 savedViewHeight = 0;
						 return;
					 }

					// Fit to screen.
					float scale;

					int drawableWidth = d.getIntrinsicWidth();
					int drawableHeight = d.getIntrinsicHeight();

					float scaleX = viewWidth / (float) drawableWidth;
					float scaleY = viewHeight / (float) drawableHeight;
					// The smaller ratio wins so that both dimensions fit. A 2000x1000 drawable in
					// a 1080x1920 view gives ratios of 0.54 and 1.92, so the scale is 0.54. That
					// leaves 1380 spare pixels vertically, split as 690 above and 690 below.
					scale = Math.min(scaleX, scaleY);

					// Center the image
					float redundantY = viewHeight - (scale * drawableHeight);
					float redundantX = viewWidth - (scale * drawableWidth);


					float translationY = redundantY / 2;
					float translationX = redundantX / 2;

					// setScale replaces the whole matrix, and the translation is applied after
					// scaling, so the offsets are in view pixels.
					matrix.setScale(scale, scale);
					matrix.postTranslate(translationX, translationY);
				 	// When a refit comes from restart with a scale other than 1, the recorded
				 	// offset is left as it was.
				 	if (saveScale == 1){
				 		imageX = translationX;
				 		imageY = translationY;
				 	}

					// This equals the scaled drawable size: 1080 by 540 in the example above.
					displayWidth = viewWidth - 2*translationX;
					displayHeight = viewHeight - 2*translationY;

					setImageMatrix(matrix);
					setAdjustViewBounds(true);

					AppUtils.logDebug("MaxIV", "onmeasure finish");

					if (overlayBg != null){
						AppUtils.logDebug("MaxIV", "onmeasure enter to bg config");
						overlayParams.gravity = Gravity.CENTER;
						overlayParams.width = (int)displayWidth;
						overlayParams.height = (int)displayHeight;
						overlayBg.setLayoutParams(overlayParams);
						overlayBg.setVisibility(View.VISIBLE);
						overlayBg.postInvalidate();
					}

				 }
			 }
		 }
	}

	public void setOverlayBg(View overlayBg) {
		this.overlayBg = overlayBg;
		AppUtils.logDebug("MaxIV", "overlay black bg: "+this.overlayBg);
	}
}
