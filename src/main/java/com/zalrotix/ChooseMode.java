/*
 * Takes a photo path from the launching intent, shows a downsampled preview of it when the screen
 * is tall enough or rotated, and offers three ways forward, each carrying the path. The lucky
 * route downloads JSON on a background thread into the shared field thealbums, then posts gotLucky
 * to the UI thread, which reads the first entry's "effid" and opens PreviewActivity. The layout,
 * preview and listeners are built in both onCreate and onConfigurationChanged, because
 * setContentView discards the previous views.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a simple category (ChooseCat), the split editor (FingerPaint), or a random
 * effect fetched from the server and opened in the editor (PreviewActivity).
 */
public class ChooseMode extends Activity {
	private Button btnSimple;
	private Button btnSplit;
	private Button btnLucky;
	/**
	 * Holds the fetch runnable built by the latest lucky click; each click replaces it.
	 */
	private Runnable lucky;
	/**
	 * Written by the background fetch thread and read by gotLucky on the UI thread; when a fetch
	 * fails it keeps its previous value, null at first.
	 */
	JSONArray thealbums = null;
	/**
	 * Only set in onConfigurationChanged; onCreate decodes into a local variable of the same name.
	 */
	Bitmap bmp=null;
	private String chosenPhoto=null;
    /**
     * Runs on the UI thread after a fetch; if thealbums is null or its first entry lacks "effid",
     * the exception is swallowed and nothing opens.
     */
    private Runnable gotLucky=new Runnable(){
	    @Override
	    public void run() {
		try {
		    Intent myIntent = new Intent(getBaseContext(), PreviewActivity.class);
		    myIntent.putExtra("chosenEffect", thealbums.getJSONObject(0).getString("effid")); 
		    myIntent.putExtra("chosenPhoto", chosenPhoto);     
		    startActivity(myIntent);
		} catch (Exception ex) {
		}
	    }
    };
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	/**
	 * Decodes f with a power-of-two sample size so the result stays near cs pixels on its shorter
	 * side. A first pass reads only the size, and a second pass decodes the pixels. It returns
	 * null for unreadable files or non-images.
	 */
	private Bitmap decodeFile(File f,int cs){
        Bitmap b = null;
        FileInputStream fis;
        try {
            
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // returns no bitmap, so the stream is reopened for the real decode.
            o.inJustDecodeBounds = true;

            fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();

            int scale = 1;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            while (true) {
                // Halves until the next halving would drop a side below cs. For 2000x1500 and cs
                // 300, it goes to 1000x750 (scale 2), then 500x375 (scale 4), then stops because
                // 250 is below 300, so scale is 4. A source already smaller than 2*cs keeps scale
                // 1.
                if (width_tmp / 2 < cs || height_tmp / 2 < cs) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            
            // On OutOfMemoryError the sample size doubles and the file is reopened, since the
            // previous stream was consumed, so each retry uses a quarter of the memory.
            while(b==null){
            	try{
            		fis = new FileInputStream(f);
            		try{
            			b = BitmapFactory.decodeStream(fis, null, o2);
            		} finally {
            			fis.close();
            		}
            		// A null result without an error means the decoder could not read the file,
            		// and this break ends the retry loop.
            		if (b == null) break; // not an image
            	} catch(OutOfMemoryError ex) {
            		scale*=2;
            		o2.inSampleSize = scale;
            	}
            }

        } catch (Exception e) {
        }
        return b;
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
	    Display display= ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    int dw=display.getWidth();
	    int dh=display.getHeight();
	    
	    if (display.getRotation()==Surface.ROTATION_0 || display.getRotation()==Surface.ROTATION_180) {
			setContentView(R.layout.mode);
		} else {
			setContentView(R.layout.mode_land);
		}
	    ImageView v;
	    v=(ImageView)findViewById(R.id.chosen);
	    // The preview shows in every rotation except 0, where it appears only when the height
	    // exceeds 600 pixels; for example an 800-pixel-tall portrait screen shows it and a
	    // 480-pixel one hides it.
	    if((dh>600 && display.getRotation()==Surface.ROTATION_0)||display.getRotation()==Surface.ROTATION_180||display.getRotation()==Surface.ROTATION_90||display.getRotation()==Surface.ROTATION_270){
	    	try{
	    		// A null chosenPhoto makes new File throw NullPointerException, which the catch
	    		// absorbs and leaves the image empty.
	    		bmp=decodeFile(new File(chosenPhoto),300);
	    		v.setImageBitmap(bmp);
	    	}catch (Exception e){}
	    }else{
	    	v.setVisibility(View.GONE);
	    }
	    	btnSimple = (Button) findViewById(R.id.simple);
	    	btnSimple.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
	    			Intent myIntent = new Intent(getBaseContext(), ChooseCat.class);
	    			myIntent.putExtra("chosenPhoto", chosenPhoto);     
	    			startActivity(myIntent);
	    		}
	    	});
	    	btnSplit = (Button) findViewById(R.id.split);
	    	btnSplit.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), FingerPaint.class);
				myIntent.putExtra("chosenPhoto", chosenPhoto);     
				startActivity(myIntent);	
	    		}
	    	});	
	    	btnLucky=(Button) findViewById(R.id.lucky);
	    	btnLucky.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	// Each click creates a new runnable and thread, so repeated clicks run
			    	// separate fetches that each post gotLucky.
			    	ChooseMode.this.lucky=new Runnable() {
	    			    @Override
	    			    public void run() {
	    				URL theurl;
	    				try{
	    				theurl=new URL("http://effects-server.example/xml/rnd_modif/1");
	    				BufferedReader in = new BufferedReader(new InputStreamReader(theurl.openStream())); 
	    				StringBuilder total = new StringBuilder();
	    				String line;
	    				try {
	    				    // A read error partway keeps the text gathered so far and still goes
	    				    // on to parsing.
	    				    while ((line=in.readLine())!=null){
	    					total.append(line);
	    				    }
	    				} catch (IOException e) {
	    				}
	    				String luckyjson=total.toString();
	    				try {
	    				    in.close();
	    				} catch (IOException e1) {
	    				    e1.printStackTrace();
	    				}
	    				JSONObject lucky = null;
	    				try {
	    				    // Util.parseJson comes from the Facebook Android SDK; if parsing
	    				    // fails, lucky stays null and the next getJSONArray call throws
	    				    // NullPointerException, caught by the outer catch.
	    				    lucky = Util.parseJson(luckyjson);
	    				} catch (JSONException e) {
	    				    e.printStackTrace();
	    				} catch (FacebookError e) {
	    				    e.printStackTrace();
	    				}
	    				try {
	    				    // The response must hold a top-level "data" array; gotLucky uses only
	    				    // its first element.
	    				    thealbums = lucky.getJSONArray("data"); 
	    				} catch (JSONException e) {
	    				    e.printStackTrace();
	    				}
	    				
	    				}catch (Exception ex){//no connectivity, gotLucky still runs
	    				    
	    				}
	    				Log.i("gog","gog");
	    				// Because this line sits outside the try, gotLucky is posted after every
	    				// attempt, so it must cope with a null or stale thealbums.
	    				ChooseMode.this.runOnUiThread(gotLucky);//hand the result back to the UI thread
	    			    }
			    	};
			    	Thread thread = new Thread(null, ChooseMode.this.lucky,
			    	    "lucky");//run in the background 
			    	thread.start();
			    }
	    	});
	}
	public void onCreate(Bundle savedInstanceState) {
		// Same ordering rule as in ChooseCat: window flags and the title feature are applied
		// before any content view is set.
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    Display display= ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display.getRotation()==Surface.ROTATION_0 || display.getRotation()==Surface.ROTATION_180) {
			setContentView(R.layout.mode);
		} else {
			setContentView(R.layout.mode_land);
		}
	    //Remember stuff
	    chosenPhoto=this.getIntent().getExtras().getString("chosenPhoto"); 
	    // Shadows the bmp field, so the field stays null until the first configuration change.
	    Bitmap bmp;
	    int dw=display.getWidth();
	    int dh=display.getHeight();
	    ImageView v;
	    	v=(ImageView)findViewById(R.id.chosen);
	    	// Same visibility rule as in onConfigurationChanged.
	    	if((dh>600 && display.getRotation()==Surface.ROTATION_0)||display.getRotation()==Surface.ROTATION_180||display.getRotation()==Surface.ROTATION_90||display.getRotation()==Surface.ROTATION_270){
		    	try{
		    		bmp=decodeFile(new File(chosenPhoto),300);
		    		v.setImageBitmap(bmp);
		    	}catch (Exception e){}
	    	}else{
		    	v.setVisibility(View.GONE);
	    	}
	    	// These listeners duplicate those in onConfigurationChanged, so a change to one set
	    	// must be made in the other as well.
	    	btnSimple = (Button) findViewById(R.id.simple);
	    	btnSimple.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), ChooseCat.class);
				myIntent.putExtra("chosenPhoto", chosenPhoto);     
				startActivity(myIntent);
		    	}
	    	});
	    	btnSplit = (Button) findViewById(R.id.split);
	    	btnSplit.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
				Intent myIntent = new Intent(getBaseContext(), FingerPaint.class);
				myIntent.putExtra("chosenPhoto", chosenPhoto);     
				startActivity(myIntent);	
		    	}
	    	});	
	    	
	    	btnLucky=(Button) findViewById(R.id.lucky);
	    	btnLucky.setOnClickListener(new OnClickListener() {
			    public void onClick(View v) {
			    	// Same fetch as in onConfigurationChanged, writing to the same shared
			    	// thealbums field.
			    	ChooseMode.this.lucky=new Runnable() {
	    			    @Override
	    			    public void run() {
	    				URL theurl;
	    				try{
	    				theurl=new URL("http://effects-server.example/xml/rnd_modif/1");
	    				BufferedReader in = new BufferedReader(new InputStreamReader(theurl.openStream())); 
	    				StringBuilder total = new StringBuilder();
	    				String line;
	    				try {
	    				    while ((line=in.readLine())!=null){
	    					total.append(line);
	    				    }
	    				} catch (IOException e) {
	    				}
	    				String luckyjson=total.toString();
	    				try {
	    				    in.close();
	    				} catch (IOException e1) {
	    				    e1.printStackTrace();
	    				}
	    				JSONObject lucky = null;
	    				try {
	    				    lucky = Util.parseJson(luckyjson);
	    				} catch (JSONException e) {
	    				    e.printStackTrace();
	    				} catch (FacebookError e) {
	    				    e.printStackTrace();
	    				}
	    				try {
	    				    thealbums = lucky.getJSONArray("data"); 
	    				} catch (JSONException e) {
	    				    e.printStackTrace();
	    				}
	    				
	    				}catch (Exception ex){//no connectivity, gotLucky still runs
	    				    
	    				}
	    				Log.i("gog","gog");
	    				ChooseMode.this.runOnUiThread(gotLucky);//hand the result back to the UI thread
	    			    }
			    	};
			    	Thread thread = new Thread(null, ChooseMode.this.lucky,
			    	    "lucky");//run in the background 
			    	thread.start();
			    }
	    	});
    }
}
