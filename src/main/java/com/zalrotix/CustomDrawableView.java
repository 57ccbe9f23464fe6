/*
 * An ImageView that loads a photo from a file path, shrinks it to fit a given area and then lets
 * callers zoom, rotate and change its brightness and contrast. loadPhoto must run first, because
 * it sets bmp_scaled, x0, y0, r and the image sizes that every later method reads. Zoom and
 * rotation rebuild or extend matrix_img and pass it to setImageMatrix. Colour changes redraw
 * bmp_scaled through a ColorMatrix into a new bitmap, so they start again from the unfiltered
 * image each time instead of stacking. menuClick and imgClick test touches against the image
 * bounds mapped through the current matrix.
 */
package com.zalrotix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;

public class CustomDrawableView extends ImageView{
	
	final int color = 0xff0011aa;
	final Paint paint = new Paint();
	/**
	 * Whether the small menu is open. select and deselect both close it, and menuClick's zoom and
	 * rotate zones respond only while it is true.
	 */
	public Boolean menuOn = false;
	public Boolean selected = false;
	public String photoPath;
	Bitmap bmp_scaled;
	Paint paint_frame = new Paint();
	public int resolution;
	
	/**
	 * Total rotation in degrees, which zoomA and rotA apply again after the scale.
	 */
	Integer rot = 0;
	/**
	 * Current zoom factor: zoom adds to it and zoomA replaces it.
	 */
	Float sscale = (float) 1;
	/**
	 * x0 and y0 are the top-left offset that centres the scaled image in the dw by dh area given
	 * to loadPhoto.
	 */
	Integer x0;
	Integer y0;
	/**
	 * Reused for hit tests: menuClick and imgClick reset it and map it through the current image
	 * matrix on each call.
	 */
	RectF r;
	Float scale;
	/**
	 * bright is added to each RGB channel on the 0–255 scale, and contr multiplies each channel;
	 * see brightA.
	 */
	Float bright = (float) 1;
	Float contr = (float) 1;
	
	Paint darknessPaint;
	Matrix matrix_img;
	Bitmap bmp;
	ColorMatrix colormatrix;
	Boolean loaded = false;
	Integer img_width;
	Integer img_height;
	
	
	/**
	 * Creates the view from code: a translucent grey anti-aliased paint and an identity image
	 * matrix. The XML constructor below does the same setup.
	 */
	public CustomDrawableView(Context context) {
		super(context);
		paint.setARGB(125, 75, 75, 75);
		paint.setAntiAlias(true);
		matrix_img = new Matrix();
		matrix_img.setScale(1,1);
		matrix_img.setRotate(0);
		darknessPaint = new Paint();
		
		colormatrix = new ColorMatrix();
		
	}
	
	public CustomDrawableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setARGB(125, 75, 75, 75);
		paint.setAntiAlias(true);
		matrix_img = new Matrix();
		matrix_img.setScale(1,1);
		matrix_img.setRotate(0);
		darknessPaint = new Paint();
		
		colormatrix = new ColorMatrix();
	}
	
	public void savePhoto(){
	}
	
	/**
	 * Decodes f at a power-of-two sample size, returning null on any exception or if the file is
	 * not an image. First pass: 4000x3000 with req_side 500 halves to 2000x1500 and then 1000x750,
	 * and stops because 375 < 500, so the scale is 4.
	 */
	private Bitmap decodeFile(File f, int req_side){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Reads only the dimensions, so no pixel memory is allocated on this pass.
            o.inJustDecodeBounds = true;
            FileInputStream fis = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(fis,null,o);
            } finally {
                fis.close();
            }

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE=req_side;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            Bitmap tmp = null;
            // Each out-of-memory error during decoding doubles inSampleSize and tries again.
            while(tmp==null){
	            try {
	            FileInputStream fis2 = new FileInputStream(f);
	            try {
	            tmp =  BitmapFactory.decodeStream(fis2, null, o2);
	            } finally {
	            	fis2.close();
	            }
	            // decodeStream returns null for data it cannot decode. Without this break the loop
	            // would retry forever.
	            if (tmp == null) break; // not an image
	            } catch (OutOfMemoryError e){
	            	// retry with a smaller sample
	            	scale*=2;
	            	o2.inSampleSize=scale;
	            }
            }
            return tmp;
        } catch (Exception e) {
        	return null;
        }
        
    }
	
	/**
	 * dw and dh are the target area. Example: dw=800, dh=600 gives req_side 400, so a 4000x3000
	 * file decodes to 1000x750. That is wider than 800, so scale = 800/(1000*1.3) ≈ 0.615,
	 * img_height = 462, img_width = 615, x0 = 92, y0 = 69.
	 */
	public void loadPhoto(String chosenPhoto, Integer whereFrom, Integer dw, Integer dh, Integer x, Integer y, Boolean iselected){
		
		photoPath = chosenPhoto;
		bmp = decodeFile(new File(chosenPhoto), Math.max(dw, dh)/2);
		
		if(bmp!=null){
		
			//ONLY IF IMAGE IS BIGGER
			if((bmp.getHeight()>dh) || (bmp.getWidth()>dw)){
				if(bmp.getHeight()<bmp.getWidth()){
					scale = (float) ((float) dw/(((float) bmp.getWidth())*1.3));
					img_height = Math.round(  ((float) bmp.getHeight() )* scale);
					img_width = (int) ( ((float) dw)/1.3 );
				}
				if(bmp.getHeight()>=bmp.getWidth()){
					scale = (float) ((float) dh/(((float) bmp.getHeight())*1.3));
					
					img_width = Math.round(  ((float) bmp.getWidth() )* scale);
					img_height = (int) ( ((float) dh)/1.3 );
					
				}
			}else{
				img_height = bmp.getHeight();
				img_width = bmp.getWidth();
			}
			
	
			x0 = (int) ((dw - img_width)/2);
			y0 = (int) ((dh - img_height)/2);
			
			matrix_img.postTranslate(x0,y0);
			bmp_scaled = Bitmap.createScaledBitmap(bmp, img_width, img_height, false) ;
			setImageBitmap( bmp_scaled );
			setImageMatrix(matrix_img);
			// Image rectangle in bitmap coordinates, not yet mapped to the screen.
			r = new RectF(0, 0, img_width, img_height);
			
			selected = iselected;
	
			loaded  = true;
			
			invalidate();
		}
	}
	
	/**
	 * Drawing is left to ImageView, which renders the current bitmap through the current image
	 * matrix.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}

	/**
	 * Acts only on a real change of state, so repeated calls cause no extra redraw. deselect
	 * mirrors it.
	 */
	public void select(){
		if(!selected)
		{
			selected = true;
			menuOn = false;
			
        	invalidate();
		}
	}
	
	public void deselect(){
		if(selected){
			selected = false;
			menuOn = false;
	    	
	    	invalidate(); 
		}
	}
	
	/**
	 * Relative zoom: with sscale 1 and v 0.05 it calls zoomA(1.05).
	 */
	public void zoom(Float v){
		zoomA(v + sscale);
	}
	
	/**
	 * Rebuilds the matrix as scale, then rotate, then translate, so scaling and rotation pivot on
	 * the image's own top-left corner before it is moved to x0,y0.
	 */
	public void zoomA(Float v){
		sscale = v;
		matrix_img.setScale(sscale,sscale);
		matrix_img.postRotate(rot);
		matrix_img.postTranslate(x0,y0);
		setImageMatrix(matrix_img);
	}
	
	
	/**
	 * Sets brightness and redraws bmp_scaled with both current values. Each RGB channel becomes
	 * contr*c + bright and alpha is kept. Example: contr 1.2, bright 10 turns 100 into 130, and
	 * results are clamped to 255.
	 */
	public void brightA(Float v){
		bright = v;
		Bitmap alteredBitmap = Bitmap.createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), bmp_scaled.getConfig());
		Canvas canvas = new Canvas(alteredBitmap);

		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();

		float a = contr;
		float b = bright;
		cm.set(new float[] { 
		        a, 0, 0, 0, b, 
		        0, a, 0, 0, b, 
		        0, 0, a, 0, b, 
		        0, 0, 0, 1, 0});

		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Matrix matrix = new Matrix();

		canvas.drawBitmap(bmp_scaled, matrix, paint);
		
		// Only the displayed bitmap changes. bmp_scaled stays unfiltered for the next colour edit.
		setImageBitmap(alteredBitmap);
	}
	/**
	 * Sets the rotation to v degrees and rebuilds the matrix in the same order as zoomA.
	 */
	public void rotA(Integer v){
		rot = v;
		matrix_img.setScale(sscale,sscale);
		matrix_img.postRotate(rot);
		matrix_img.postTranslate(x0,y0);
		setImageMatrix(matrix_img);
	}
	
	/**
	 * Sets contrast and redraws with the same colour matrix as brightA.
	 */
	public void contrA(Float v){
		contr = v;
		Bitmap alteredBitmap = Bitmap.createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), bmp_scaled.getConfig());
		Canvas canvas = new Canvas(alteredBitmap);

		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();

		float a = contr;
		float b = bright;
		cm.set(new float[] { 
		        a, 0, 0, 0, b, 
		        0, a, 0, 0, b, 
		        0, 0, a, 0, b, 
		        0, 0, 0, 1, 0});

		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Matrix matrix = new Matrix();

		canvas.drawBitmap(bmp_scaled, matrix, paint);
		
		setImageBitmap(alteredBitmap);
	}
	
	/**
	 * Relative form: adds v to contr, then redraws from bmp_scaled.
	 */
	public void contr(Float v){
		contr = contr + v;
		Bitmap alteredBitmap = Bitmap.createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), bmp_scaled.getConfig());
		Canvas canvas = new Canvas(alteredBitmap);

		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();

		float a = contr;
		float b = bright;
		cm.set(new float[] { 
		        a, 0, 0, 0, b, 
		        0, a, 0, 0, b, 
		        0, 0, a, 0, b, 
		        0, 0, 0, 1, 0});

		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Matrix matrix = new Matrix();

		canvas.drawBitmap(bmp_scaled, matrix, paint);
		
		setImageBitmap(alteredBitmap);
	}
	
	/**
	 * Relative form: bright 1 plus v 5 gives 6, added to each channel.
	 */
	public void bright(Float v){
		bright = bright + v;
		
		Bitmap alteredBitmap = Bitmap.createBitmap(bmp_scaled.getWidth(), bmp_scaled.getHeight(), bmp_scaled.getConfig());
		Canvas canvas = new Canvas(alteredBitmap);

		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();

		float a = contr;
		float b = bright;
		cm.set(new float[] { 
		        a, 0, 0, 0, b, 
		        0, a, 0, 0, b, 
		        0, 0, a, 0, b, 
		        0, 0, 0, 1, 0});

		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		Matrix matrix = new Matrix();

		canvas.drawBitmap(bmp_scaled, matrix, paint);
		
		setImageBitmap(alteredBitmap);
	}
	
	/**
	 * Like rotA, this turns the image about its top-left at x0,y0. rot keeps the running total
	 * that zoomA and rotA reapply.
	 */
	public void rot(Integer v){
		rot = rot + v;
		// The v-degree turn is added to whatever matrix_img already holds rather than rebuilding
		// it.
		matrix_img.postRotate(v, x0, y0);
		setImageMatrix(matrix_img);
		Log.i("ROT", Integer.toString(rot));
	}
	
	/**
	 * r needs loadPhoto to have run. mapRect gives the screen bounding box of the image, which for
	 * a rotated image is larger than the image itself.
	 */
	public void menuClick(MotionEvent me){
		
		//get real size of image
		r.set(0, 0, img_width, img_height);
		getImageMatrix().mapRect(r);
		
		
		// The open menu is a 100x80 block from 40 to 120 px below the top-left corner. The upper
		// row zooms in or out by 0.05 and the lower row rotates by +3 or -3 degrees. The bounds
		// are strict, so a touch exactly on an edge matches no zone.
		if(menuOn){
			if(me.getX()<r.left+50 && me.getX()>r.left &&  me.getY()<r.top+80 && me.getY()>r.top+40 ) {
            	// ZOOM IN
                zoom((float) 0.05);
                
                invalidate();
            }
			if(me.getX()<r.left+100 && me.getX()>r.left+50 &&  me.getY()<r.top+80 && me.getY()>r.top+40 ) {
				// ZOOM OUT
                zoom((float) -0.05);
                invalidate();
            }
			if(me.getX()<r.left+50 && me.getX()>r.left && me.getY()>r.top+80 && me.getY()<r.top+120){
				// ROTATE --->
                rot(3);
                invalidate();
            }
			if(me.getX()<r.left+100 && me.getX()>r.left+50 &&  me.getY()>r.top+80 && me.getY()<r.top+120 ){
				// ROTATE <---
                rot(-3);
                invalidate();
            }
		}
		// The toggle is a 48 px square centred on the top-left corner. It is tested after the menu
		// zones and works whether the menu is open or closed.
		if(me.getX()<r.left+24 && me.getX()>r.left-24 && me.getY()<r.top+24 && me.getY()>r.top-24 ){
			// Menu switch click
            menuOn = !menuOn;
            invalidate();
            Log.i("MENU", "MENU!");
        }
	}
	
	/**
	 * Grows the image rectangle by 48 px on each side before mapping, so the margin scales with
	 * zoom and the toggle square on the corner counts as a hit.
	 */
	public boolean imgClick(MotionEvent me){
		
		
		//get real size of image
		r.set(-48, -48, img_width+48, img_height+48);
		getImageMatrix().mapRect(r);
		
		return r.contains(me.getX(), me.getY());
		
	}
	
	
}
