/*
 * Provides an image view that pans by drag and zooms by pinch, with both acting on the single
 * imageMatrix it draws through. onMeasure fits the drawable to the view whenever the measured size
 * changes while scaleFinished is false. It uses fit-center by default or center-crop after
 * setCenterCrop, and it records the fitted size in displayWidth/displayHeight and the fitted
 * offset in posX/posY. Touches reach handleTouch through TouchListener, which feeds the
 * ScaleGestureDetector (whose ScaleListener changes saveScale) and translates the matrix on drag.
 * Both paths end in fixTrans, which keeps the image of size display*saveScale within the view's
 * bounds. resetZoom forgets the scale and the fitted size so the next layout fits again.
 */
package com.obvotra.components.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.lang.ref.WeakReference;

import app.util.AppUtils;

public class TouchImageView extends AppCompatImageView {
	public static final int NONE= 0;
	public static final int DRAG= 1;
	public static final int ZOOM= 2;
	/**
	 * Set to DRAG on touch down, ZOOM when a pinch begins, NONE on lifting, and NOTDRAG after a
	 * tap; only DRAG lets ACTION_MOVE pan.
	 */
	public int mode= NONE;
	
	private static final int NOTDRAG=3;
	
	private boolean movementEnabled;
	private boolean fitCenter = true;
	/**
	 * Once true, onMeasure stops fitting the image; the first drag move or a fit done while zoomed
	 * sets it, and resetZoom clears it.
	 */
	private boolean scaleFinished = false;
	
	PointF last = new PointF();
	PointF start = new PointF();
	
	float minScale = 1f;
	float maxScale = 5f;
	/**
	 * Current zoom relative to the fitted image, kept within minScale..maxScale by onScale.
	 */
	float saveScale = 1f;
	
	/**
	 * Size of the fitted image at zoom 1 in view pixels; multiplied by saveScale it gives the
	 * on-screen size used for bounds checks.
	 */
	protected float displayHeight;
	protected float displayWidth;
	int viewWidth;
	int viewHeight;
	
	/**
	 * When false, as the constructor sets it, fixTrans clamps the translation and getDragDelta
	 * blocks panning along an axis the image fits.
	 */
	private boolean allowFreeMove;
	private float posX;
	private float posY;
	
	/**
	 * Last view size that was fitted; zero means nothing is fitted, so the next measure fits.
	 */
	int oldMeasuredHeight;
	int oldMeasuredWidth;
	
	ScaleGestureDetector scaleDetector;
	
	Matrix imageMatrix;
	float[] matrixValues;
	
	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		this.allowFreeMove = false;
        movementEnabled = true;
	}

	private void initialize(Context context) {
		super.setClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		
		imageMatrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(imageMatrix);
		// MATRIX makes the view draw with imageMatrix as given instead of computing its own
		// transform.
		setScaleType(ScaleType.MATRIX);
		
		scaleFinished = false;
		setOnTouchListener(new TouchListener(this));
	}

    /**
     * Always returns true, so every event is consumed; with movement disabled it returns before
     * zooming, panning or clicking.
     */
    public static boolean handleTouch(TouchImageView view, MotionEvent event) {
        if (!view.movementEnabled) return true;

        // The detector sees every event first, so a pinch is tracked whatever the current mode.
        view.scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.last.set(curr);
                view.start.set(view.last);
                view.mode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                // A pinch sets ZOOM in onScaleBegin, so two-finger moves do not also pan until the
                // next ACTION_DOWN.
                if (view.mode == DRAG) {
                    view.scaleFinished = true;
                    float deltaX = curr.x - view.last.x;
                    float deltaY = curr.y - view.last.y;
                    // getDragDelta zeroes an axis where the scaled image fits, e.g. a 600 px wide
                    // image in a 1000 px wide view cannot move sideways.
                    float fixTransX = view.getDragDelta(deltaX, view.viewWidth, view.displayWidth * view.saveScale);
                    float fixTransY = view.getDragDelta(deltaY, view.viewHeight, view.displayHeight * view.saveScale);
                    view.imageMatrix.postTranslate(fixTransX, fixTransY);
                    view.fixTrans();
                    view.last.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                view.mode = NONE;
                int xDiff = (int) Math.abs(curr.x - view.start.x);
                int yDiff = (int) Math.abs(curr.y - view.start.y);
                // A tap is movement under 3 px on both axes after truncation to int, so a 2.9 px
                // shift still counts; events whose coordinates are exactly 0 never count as a tap.
                if (curr.x != 0 && curr.y != 0 && view.start.x != 0 && view.start.y != 0 && xDiff < 3 && yDiff < 3) {
                    view.mode = NOTDRAG;
                    view.performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                view.mode = NONE;
                break;
        }

        // Pushes the changed matrix to the view and redraws after every event.
        view.setImageMatrix(view.imageMatrix);
        view.invalidate();
        return true;
    }

	
	/**
	 * Reads the current translation and shifts the matrix back so the scaled image stays within
	 * the view.
	 */
	void fixTrans() {
		imageMatrix.getValues(matrixValues);
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		if (!allowFreeMove) {
			float fixTransX = getFixTransDelta(transX, viewWidth, displayWidth * saveScale);
			float fixTransY = getFixTransDelta(transY, viewHeight, displayHeight * saveScale);
            AppUtils.logDebug("TouchIV", "fixTrans: "+fixTransX+" "+fixTransY);
			if (fixTransX != 0 || fixTransY != 0) imageMatrix.postTranslate(fixTransX, fixTransY);
		}
	}
	
	/**
	 * Returns the shift that brings trans into the allowed range. View 1000 and content 1500 give
	 * the range -500..0, so a trans of 100 returns -100 and a trans of -600 returns 100; view 1000
	 * and content 600 give 0..400, so a trans of 450 returns -50.
	 */
	float getFixTransDelta(float trans, float viewSize, float contentSize) {
		float minTrans, maxTrans;
		
		if (contentSize <= viewSize) { 
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} 
		else { 
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		
		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;
		return 0;
	}
	
	float getDragDelta(float delta, float viewSize, float contentSize) {
		if (!allowFreeMove && contentSize <= viewSize) {
			delta = 0;
		}
		
		return delta;
	}
	
	/**
	 * The matrix itself is not cleared here; the next fit in onMeasure replaces it with setScale.
	 * minScale and maxScale are kept.
	 */
	public void resetZoom(){
		saveScale = 1f;
		last = new PointF();
		scaleFinished = false;
		// The fitted size is forgotten, so the next measure fits the image set now.
		oldMeasuredWidth = 0;
		oldMeasuredHeight = 0;
        AppUtils.logDebug("TouchIV", "restarting touckimageview");
        // Requests a new measure, which does the fit.
        requestLayout();
        invalidate();
	}
	
	/**
	 * Returns {x, y, width, height} of the image as fitted at zoom 1, truncated to int; posX/posY
	 * only change when a fit runs with saveScale at 1.
	 */
	public int[] getImagePosition(){
		int[] position = new int[]{(int) posX,(int) posY,(int) displayWidth,(int) displayHeight};
        AppUtils.logDebug("TouchIV", "ImagePosition "+(int) posX+" "+(int) posY+" "+(int) displayWidth+" "+(int) displayHeight);
		return position;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Sizes come from the measure specs, not from the dimension super chose.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		//recalculate the scale only if the values changed, and recalculate after scaling
		if ((oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight) || viewWidth == 0 || viewHeight == 0){
            AppUtils.logDebug("TouchIV", "onMeasure: 0");
			return;
		}
		
		oldMeasuredHeight = viewHeight;
		oldMeasuredWidth = viewWidth;
		
		AppUtils.logDebug("TouchIV", "oldMeasuredHeight "+oldMeasuredHeight+" oldMeasuredWidth "+oldMeasuredWidth);
		AppUtils.logDebug("TouchIV", "saveScale "+saveScale+" finished scale "+scaleFinished);

		if(!scaleFinished){
			//do the initial scaling
			if(saveScale!=1f)
				scaleFinished = true;
			Drawable drawable = getDrawable();
			
			// Nothing to fit yet: the size is forgotten, so the measure after the image arrives
			// fits it.
			if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
				oldMeasuredWidth = 0;
				oldMeasuredHeight = 0;
				return;
			}
			
			int bmWidth = drawable.getIntrinsicWidth();
			int bmHeight = drawable.getIntrinsicHeight();

	        // For a 1000x2000 view and a 500x500 drawable, scaleX is 2 and scaleY is 4; fit-center
	        // takes 2, center-crop takes 4.
	        float scaleX = (float) viewWidth / (float) bmWidth;
	        float scaleY = (float) viewHeight / (float) bmHeight;
			AppUtils.logDebug("TouchIV", "scale x "+scaleX+" scaleY "+scaleY);

			float scale;
			if(fitCenter){
				scale = Math.min(scaleX, scaleY);
				AppUtils.logDebug("TouchIV", "fitcenter " + scale);
			}
			else{
				scale = Math.max(scaleX, scaleY);
				float temp = Math.min(scaleX, scaleY);
				// Lets zooming out reach the fit-center size, e.g. 2/4 gives 0.5; this replaces
				// any value set through setMinZoom or setMaxZoom before the fit.
				minScale = temp/scale;
				maxScale = 3f;
				AppUtils.logDebug("TouchIV", "centercrop " + scale+" min "+minScale+" max "+maxScale);
			}
			
			//scale the matrix to avoid stretching
	        imageMatrix.setScale(scale, scale);
	        // center the image
	        float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
	        float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
	        redundantYSpace /= (float) 2;
	        redundantXSpace /= (float) 2;
		
			imageMatrix.postTranslate(redundantXSpace, redundantYSpace);
			
			if(saveScale==1f){
				posX = redundantXSpace;
				posY = redundantYSpace;
			}
			
			// Equals scale times the bitmap size, e.g. 1000x1000 in the example.
			displayWidth = viewWidth - (2 * redundantXSpace);
			displayHeight = viewHeight - (2 * redundantYSpace);
            AppUtils.logDebug("TouchIV", "Calculated ImagePosition "+(int) posX+" "+(int) posY+" "+(int) displayWidth+" "+(int) displayHeight);
			// The current zoom is reapplied on top of the new fit so the matrix matches saveScale.
			if (saveScale != 1f) {
				imageMatrix.postScale(saveScale, saveScale, viewWidth / 2f, viewHeight / 2f);
				fixTrans();
			}
			setImageMatrix(imageMatrix);
		}
	}

	public void setCenterCrop() {
		// Takes effect at the next fit in onMeasure.
		fitCenter = false;
	}

	public void setMaxZoom(final float zoom) {
		maxScale = zoom;
	}

	public void setMinZoom(final float zoom) {
		minScale = zoom;
	}

	/**
	 * Holds the view weakly so the listener does not keep it alive.
	 */
	private static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    private WeakReference view;

	    public ScaleListener(TouchImageView view)  {
	        this.view = new WeakReference(view);
	    }

	    @Override
		public boolean onScale(ScaleGestureDetector detector) {
	    	TouchImageView view = (TouchImageView) this.view.get();

	    	float mScaleFactor = detector.getScaleFactor();
	    	float origScale = view.saveScale;
	    	// A factor that passes a limit is cut back to reach it exactly, e.g. 4.8 times 1.1 is
	    	// 5.28 against a max of 5, so saveScale becomes 5 and the factor becomes 5/4.8, about
	    	// 1.042.
	    	view.saveScale *= mScaleFactor;
	    	if (view.saveScale > view.maxScale) {
	    		view.saveScale = view.maxScale;
	    		mScaleFactor = view.maxScale / origScale;
			} else if (view.saveScale < view.minScale) {
				view.saveScale = view.minScale;
				mScaleFactor = view.minScale / origScale;
			}

            AppUtils.logDebug("TouchIV", "scale factor "+view.saveScale);
			// While either scaled side still fits in the view, zooming pivots on the view centre
			// (integer halves); otherwise it pivots on the fingers' focus point.
			if ((view.displayWidth * view.saveScale <= view.viewWidth)
					|| (view.displayHeight * view.saveScale <= view.viewHeight)) {
				view.imageMatrix.postScale(mScaleFactor, mScaleFactor, view.viewWidth / 2, view.viewHeight / 2);
			}
			else {
				view.imageMatrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
			}

			// Pulls the image back into bounds after scaling moves it.
			view.fixTrans();
			return true;
	    }

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
	    	((TouchImageView) this.view.get()).mode = ZOOM;
			return true;
		}
	}

	private static class TouchListener implements OnTouchListener {
	    private WeakReference view;

	    public TouchListener(TouchImageView view)  {
	        this.view = new WeakReference(view);
	    }

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            // The event is consumed here (handleTouch already performs the click of a tap), so the
            // view's own touch handling does not click a second time.
            return handleTouch((TouchImageView) view.get(), event);
		}

    }
	
	public void setMovement(boolean movement) {
		// False makes handleTouch consume events with no zoom, pan or click.
		movementEnabled = movement;
	}
}
