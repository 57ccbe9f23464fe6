/*
 * Shows a grid of favourite effect previews, read from a private preferences entry that holds a
 * comma-separated id list. onCreate needs a "chosenPhoto" extra. It fills effects_ids, then a
 * worker thread turns each id into a preview URL. The URLs are posted back to the UI thread, added
 * to the list the adapter shares, and gotXml hides the progress indicator and refreshes the grid.
 * The options menu can erase the stored list after confirmation.
 */
package com.zalrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.StringTokenizer;

import app.dialog.HintDialogs;

/**
 * Grid of favourite effects. Tapping one opens the editor (PreviewActivity) with the chosen photo
 * and that effect's id.
 */
public class Favorites extends Activity {

	
	String chosen;
	String chosenPhoto;
	Button btnMore;
	/**
	 * Preview URLs, one per id in the same order, so a grid position also indexes effects_ids.
	 */
	ArrayList<String> effects_urls; 
	ArrayList<String> effects_ids;
	ArrayList<Effect> effects; 
	Integer chosenCat; 
	String extraParam = "";
    String response;
	GridView list;
	FbLazyAdapterGrid adapter;
    
	 private Runnable getXml;
	 
	 /**
	  * Appends to effects_ids without clearing it first. StringTokenizer skips empty tokens, so an
	  * empty string or ",," adds nothing, while a repeated id is added again.
	  */
	 void loadFavorites() {
		 
			SharedPreferences settings = getBaseContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
	        String table = settings.getString("favorites", "");
			
			StringTokenizer tokenizer = new StringTokenizer(table, ",");
			while(tokenizer.hasMoreTokens()){
				effects_ids.add(tokenizer.nextToken()); 
				 
			}		
	
		}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.favorites, menu);
	    return true;
	}
	
	
	 
	/**
	 * Returns true for every item, including ones this switch does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		switch (item.getItemId()) {
			case R.id.clear:
				new AlertDialog.Builder(this)
				  .setIcon(android.R.drawable.ic_dialog_alert)
				  .setTitle("Are you sure?")
				  .setCancelable(true)
				  .setMessage("There is no way back!")
				  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				  {
				      public void onClick(DialogInterface dialog, int which) {
							SharedPreferences settings = getBaseContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
					        SharedPreferences.Editor editor = settings.edit();
					        // Writes an empty string and commits synchronously, so a later
					        // loadFavorites reads no ids.
					        editor.putString("favorites", "");
					        
					        editor.commit();
					        
					        Toast.makeText(Favorites.this, R.string.favorites_cleared, Toast.LENGTH_SHORT).show();
					        
					        // Empties the list the adapter shows, so the grid is blank after
					        // notifyDataSetChanged.
					        effects_urls.clear();
				    		
							loadFavorites();
							
							adapter.notifyDataSetChanged();
				        }
				   }) 
				   .setNegativeButton("No", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    
		               }
				   })
				   .show();
				  
				
				SharedPreferences settings = getBaseContext().getSharedPreferences("favorites", Context.MODE_PRIVATE);
				
				
				break;
			default:;
		}	 
	 
	    return true;
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
       
        // requestWindowFeature has to come before setContentView, or Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.favorites);
        
        
        // Needs the launching intent to carry extras with "chosenPhoto".
        Bundle extras = getIntent().getExtras();
        chosenPhoto = extras.getString("chosenPhoto"); 
		
        
        list=(GridView)findViewById(R.id.gridview);
        
        
        int clms;
        
        // One column per 200 px of screen width, for example 1080 px gives 5 columns.
        clms = maxPics();
        
        list.setNumColumns(clms);
    	
    	//Load favorite ids
		effects_ids = new ArrayList<String>();
		
		loadFavorites();
		
		// The hint only informs the user; the grid and worker are still set up with no ids.
		if (effects_ids.size() == 0){
			HintDialogs.showHint(this, "emptyfavs", getString(R.string.no_fav1),getString(R.string.no_fav2),getString(R.string.no_fav3));

		}
		
		effects_urls = new ArrayList<String>();
		effects = new ArrayList<Effect>();
        
	    // The adapter holds effects_urls itself. The worker builds the URLs, the UI thread adds them
	    // to that list later and the grid refreshes in gotXml.
	    adapter=new FbLazyAdapterGrid(this, effects_urls, null);
	    
        list.setAdapter(adapter);
	    
	    getXml = new Runnable() {
	    	  public void run() {
	    		  
	    		  // Builds into a local list so the worker only reads effects_ids and never writes
	    		  // to the adapter's list.
	    		  final ArrayList<String> urls = new ArrayList<String>();
	    		  for(int j=0; j < effects_ids.size(); j++)
	  	          {
	        			urls.add("http://cdn.previews.example/cdn/images/modify_previews/"+ effects_ids.get(j)+".jpg");
	          	}
	          		
	          	// The adapter's list, notifyDataSetChanged and view changes must be touched on the UI thread.
	          	Favorites.this.runOnUiThread(new Runnable() {
	          		public void run() {
	          			effects_urls.addAll(urls);
	          			gotXml.run();
	          		}
	          	});
	    	  }
	    };
	    
	    
	    // Build the preview URLs on a worker thread
	    Thread thread = new Thread(null, getXml, "getXml");
	    thread.start();
	    // The UI-thread post from the worker runs after onCreate returns, so this VISIBLE always
	    // comes before gotXml sets it to GONE.
	    findViewById(R.id.progress).setVisibility(View.VISIBLE);
	    
	   
	    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	          public void onItemClick(AdapterView<?> parent, View view,
	              int position, long id) {
	        	  
	        	  Intent myIntent = new Intent(getBaseContext(), PreviewActivity.class);
		          myIntent.putExtra("chosenPhoto", chosenPhoto); 
	              myIntent.putExtra("chosenEffect", effects_ids.get(position));
	              startActivity(myIntent);
	          }
	        });
    }
    
    /**
     * Runs only on the UI thread, through the posted runnable in getXml.
     */
    private Runnable gotXml = new Runnable() {
        public void run() { 
        	
        	findViewById(R.id.progress).setVisibility(View.GONE);
        	
        	adapter.notifyDataSetChanged();
        	
        	setProgressBarIndeterminateVisibility(false);
        	
        }
    };
	
    /**
     * Uses the default display width in pixels. A display narrower than 200 px gives 0.
     */
    public int maxPics(){
    	Display display = getWindowManager().getDefaultDisplay();
    	int dw = display.getWidth();
    	return dw /200;
    }
}
