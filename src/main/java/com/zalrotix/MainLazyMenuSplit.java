/*
 * Two-step effect chooser over one fixed category of the remote feed. With step false it picks a
 * background effect and relaunches itself with step true, carrying that effect; with step true it
 * picks the front effect and opens PreviewActivity with both. Paging works as in the single-step
 * menu: bringMore fetches on a background thread, appends to parallel lists on the UI thread and
 * runs gotXml, and the working flag keeps one fetch at a time. A fixed first tile with an empty id
 * precedes the fed items, and positions 18 and beyond show a full-version prompt.
 */
package com.zalrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import app.dialog.HintDialogs;
import app.net.XmlLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-step chooser. With step false it picks a background effect and relaunches itself with step
 * true carrying that effect. With step true it picks the front effect and opens the editor
 * (PreviewActivity) with both.
 */
public class MainLazyMenuSplit extends Activity {

	private AdView adView;
	
	GridView list;
	FbLazyAdapterGrid adapter;
	FbLazyAdapterGrid adapter_new;
	ArrayList<String>  albumsList;
	ArrayList<String>  albumsListTags;
	ArrayList<String>  albumsListTt;
	ArrayList<String>  albumsListU;
	ArrayList<Boolean>  disabledList;
	
	Button btnMore;

	String response;
	String chosen;
	int currPos;
	
	
	
	Context context;
	
	int currPage=1;
	/**
	 * Set before a fetch thread starts and cleared by gotXml on the UI thread, so pages are
	 * applied one at a time.
	 */
	Boolean working=false;
	
	int chosenCat;
	final static  int[] CATS={R.string.borders,R.string.colors,R.string.t3D};
	final static  String[] IDCATS={"1","2","3"};
	

	String chosenPhoto;
	/**
	 * Empty in the first step; in the second it holds the background id carried in the
	 * "chosenEffect" extra.
	 */
	String bgEffect="";
	/**
	 * Bundle.getBoolean yields false when the key is absent, so an intent without "step" opens the
	 * background step.
	 */
	Boolean step;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.grids);
		
		context=this;

		
		

		 adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout)findViewById(R.id.ad);
		layout.addView(adView);
        AdRequest request = new AdRequest();
		 
		adView.loadAd(request);
		
		list = (GridView) findViewById(R.id.gridview);
		list.setNumColumns(maxPics());
		list.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				// load the next page once the grid is scrolled near its end
				if (!working) {
					// With 3 columns and 21 tiles, a touch loads more once the last visible
					// position reaches 21 - 3 - 1 = 17.
					if (list.getLastVisiblePosition() >= (list.getCount()- maxPics()-1)) {
						bringMore();
					}
					
				}
				// Returning false leaves the touch to the grid, so scrolling and clicks still
				// work.
				return false;
			}
		});
		
		disabledList = new ArrayList<Boolean> ();
		albumsList = new ArrayList<String>();
		albumsListTags = new ArrayList<String>();
		albumsListTt= new ArrayList<String>();
		albumsListU= new ArrayList<String>();
		
		
		Bundle b = getIntent().getExtras();

		step=b.getBoolean("step");
		
		chosenPhoto = b.getString("chosenPhoto");
		
		TextView t = (TextView) findViewById(R.id.text);
		if (!step) {
			t.setText(getString(R.string.choose_bg_effect));
		} else {
			t.setText(getString(R.string.choose_front_effect));
			bgEffect=b.getString("chosenEffect");
		}
		
		
		
		// The fixed first tile has an empty id and a fixed preview image and is never disabled;
		// choosing it passes "" as the effect, and every fed item sits one index later.
		albumsListTags.add("");
		albumsList.add("http://cdn.content-server.example/cdn/images/modify_previews/0.jpg");
		disabledList.add(false);
		// Each step shows its own hint, under a separate key with its own title and text.
		if (!step) {HintDialogs.showHint(this,"msglazy1",getString(R.string.choose_bg_effect), getString(R.string.bg_effect1), getString(R.string.bg_effect2));}
		else {HintDialogs.showHint(this,"msglazy2",getString(R.string.choose_front_effect), getString(R.string.front_effect1), "");}
		
		adapter = new FbLazyAdapterGrid(this, albumsList,disabledList);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {

		    	
		    	// Because the fixed tile occupies index 0, only 17 fed items fall under this
		    	// cutoff.
		    	if (position<18) {
		    		
		    		Intent myIntent;
		    	
		    		// The first step relaunches this activity with step true; the chosen id rides
		    		// in "chosenEffect" and becomes bgEffect in onCreate.
		    		if (!step) {
		    		 myIntent = new Intent(getBaseContext(), MainLazyMenuSplit.class);
			    	myIntent.putExtra("chosenPhoto", chosenPhoto);
			    	myIntent.putExtra("step", true);
			    	myIntent.putExtra("chosenEffect", albumsListTags.get(position));
			    	} else {
		   		 myIntent = new Intent(getBaseContext(), PreviewActivity.class);
			    	myIntent.putExtra("chosenPhoto", chosenPhoto);
			    	myIntent.putExtra("chosenBackground", bgEffect);
			    	// The front effect travels as "chosenFrom" beside the background in
			    	// "chosenBackground".
			    	myIntent.putExtra("chosenFrom", albumsListTags.get(position));
			    	}
				startActivity(myIntent);    
		    	} else {
		    		new AlertDialog.Builder(context)
		    		  .setIcon(android.R.drawable.ic_dialog_alert)
		    		  .setTitle(getString(R.string.get_full_version_short))
		    		  .setCancelable(true)
		    		  .setMessage(getString(R.string.get_full_version2))
		    		  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		    		  {
		    			  public void onClick(DialogInterface dialog, int which)
		    		      {
		    		    		  Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			    		    	    marketLaunch.setData(Uri.parse("market://search?q=com.superphotofull"));
		    		    		 startActivity(marketLaunch);
		    		    }
		    		  })
		    		  .setNegativeButton(getString(R.string.no_thanks), new DialogInterface.OnClickListener() {
		    		    public void onClick(DialogInterface dialog, int id) {
		    		        // cancel dialog
		    		    }
		    		  })
		    		  .show();
		    		
		    	}

		    }
		});
		
		

		
        bringMore();
		
		
		
        
    }
	
	
	
    public void bringMore(){
    	getXml= new Runnable() {
			public void run() {
		         
				working = true;
				// One day in milliseconds: 86,400,000.
				Long ttl = 24 * 60 * 60 * 1000L;
				XmlLoader xmlLoader = new XmlLoader(getBaseContext());
				// The category is fixed at 2 for both steps; only the page number changes between
				// calls.
				String response = xmlLoader.getXml("http://content-server.example/xml/modif/"+Integer.toString(currPage)+"?cat=2", ttl);
				// currPage advances only once the response parses.
				final ArrayList<String> newTags = new ArrayList<String>();
				final ArrayList<String> newUrls = new ArrayList<String>();
				JSONArray thealbums;
				try {
					JSONObject json = Util.parseJson(response);
					thealbums = json.getJSONArray("data");
					 
					 
					 
					 
					for (int i = 0; i < thealbums.length(); i++) {
						try {
							
							newTags.add(thealbums.getJSONObject(i).getString("effid"));

							newUrls.add("http://cdn.content-server.example/cdn/images/modify_previews/"
											+ thealbums.getJSONObject(i).getString("effid")
											+ ".jpg");
						} catch (JSONException e) {
						
							// Keeps newUrls and newTags the same length after a bad entry.
							newUrls.add("");
							newTags.add("");
						}
					}
					// When parsing throws, currPage stays put, so the next call re-requests the
					// same page.
					currPage++;
				} catch (FacebookError e) {
					e.printStackTrace();
				} catch (Exception e) {
					// After a failure newTags is empty, so the UI step adds nothing but still runs
					// gotXml and clears working.
					e.printStackTrace();
				}
				// The lists must be changed and the adapter notified on the UI thread.
				MainLazyMenuSplit.this.runOnUiThread(new Runnable() {
					public void run() {
						for (int i = 0; i < newTags.size(); i++) {
							// The index counts the fixed tile: the first fed item gets size 1
							// (enabled), and the 18th fed item gets size 18, which is above 17, so
							// it is disabled.
							disabledList.add(disabledList.size()>17);
							albumsListTags.add(newTags.get(i));
							albumsList.add(newUrls.get(i));
						}
						MainLazyMenuSplit.this.gotXml.run();
					}
				});

			}
		};
		
// Setting working on the calling thread stops another touch from starting a second thread before
// this one runs.
if (!working) {
			
		
		working = true;
		Thread thread =  new Thread(null, getXml, "getXml");
        thread.start();

	}
    }
    
    
    
	
	public int maxPics(){
		Display display = getWindowManager().getDefaultDisplay(); 
		int dw = display.getWidth();
		
		// Integer division by 210 pixels per column; a 1080-pixel width gives 5 columns.
		int max=dw/210;
		return max;
		
	}
	
	private Runnable gotXml = new Runnable(){
        public void run() {
        	
        	
        		adapter.notifyDataSetChanged();
        	
        		working=false;
        	
        }
	};
	private Runnable getXml;
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
		System.gc();
	}

	
}
