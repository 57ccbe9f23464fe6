/*
 * Shows category buttons and a favorites button for a photo path that arrives in the launching
 * intent under "chosenPhoto", and forwards that path to whichever screen the user picks. The three
 * category buttons all go through docat, which passes a category id, the photo path and a
 * localized label to MainLazyMenu. The layout is chosen from the display rotation both in onCreate
 * and in onConfigurationChanged, and because setContentView builds fresh views, the buttons and
 * listeners are bound again each time. The options menu either empties a cache directory or opens
 * Main.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

public class ChooseCat extends Activity {
    /**
     * CATS and IDCATS are parallel arrays read with the same index c in docat; for example
     * docat(1) sends id 1 and the text of R.string.colors.
     */
    static final int[] CATS={
        R.string.borders,
        R.string.colors,
        R.string.t3D
    };
    /**
     * Maps a button index to the value sent as "chosenCat"; with the current entries the id equals
     * the index.
     */
    static final int[] IDCATS={
        0,1,2
        };
    static final Integer[] IMGS={
        R.drawable.cat_frame,
        R.drawable.cat_color,R.drawable.cat_shape
    };
    /**
     * Photo path read once in onCreate and forwarded unchanged by every button, including after a
     * rotation.
     */
    private String chosenPhoto;
    private Button btnBorders;
    private Button btnColors;
    private Button btnShapes;
    private Button btnFavs;
    private Button btnFullversion;
    /**
     * Only assigned when the clear menu item is chosen.
     */
    private File cacheDir;
    @Override
    public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		Display display= ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		// Rotations 0 and 180 use the portrait layout, and 90 and 270 use the landscape one.
		if (display.getRotation()==Surface.ROTATION_0 || display.getRotation()==Surface.ROTATION_180) {
			setContentView(R.layout.cats);
		} else {
			setContentView(R.layout.cats_land);
		}
		
		btnBorders = (Button) findViewById(R.id.borders);
	    btnBorders.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    docat(0);
			}
		});
	 btnColors = (Button) findViewById(R.id.colors);
	  btnColors.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				    docat(1);
				}
			});
	  btnShapes = (Button) findViewById(R.id.shapes);
	    btnShapes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    docat(2);
			}
		});
	   btnFavs = (Button) findViewById(R.id.favorites);
	    btnFavs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    Intent myIntent = new Intent(getBaseContext(), Favorites.class);
			    myIntent.putExtra("chosenPhoto", chosenPhoto);     
			    startActivity(myIntent);
			}
		});
	   
		
    }
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Window flags and requestWindowFeature have to be applied before setContentView, since a
		// window feature cannot be requested once content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (display.getRotation()==Surface.ROTATION_0 || display.getRotation()==Surface.ROTATION_180) {
			setContentView(R.layout.cats);
		} else {
			setContentView(R.layout.cats_land);
		}
	    // The launching intent must carry extras; a missing "chosenPhoto" key yields null, which
	    // is then forwarded as is.
	    chosenPhoto=this.getIntent().getExtras().getString("chosenPhoto");
	    
		btnBorders = (Button) findViewById(R.id.borders);
	    btnBorders.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    docat(0);
			}
		});
	 btnColors = (Button) findViewById(R.id.colors);
	  btnColors.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				    docat(1);
				}
			});
	  btnShapes = (Button) findViewById(R.id.shapes);
	    btnShapes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    docat(2);
			}
		});
	   btnFavs = (Button) findViewById(R.id.favorites);
	    btnFavs.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			    Intent myIntent = new Intent(getBaseContext(), Favorites.class);
			    myIntent.putExtra("chosenPhoto", chosenPhoto);     
			    startActivity(myIntent);
			}
		});
    }
    /**
     * c must be 0, 1 or 2 to index CATS and IDCATS; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    void docat(int c) {
	Intent myIntent = new Intent(getBaseContext(), MainLazyMenu.class);
	myIntent.putExtra("chosenCat", IDCATS[c]); 
	myIntent.putExtra("chosenPhoto", chosenPhoto);     
	// Sends the resolved label text, not the resource id.
	myIntent.putExtra("extraParam", getString(CATS[c]));     
	
	startActivity(myIntent);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);
	    return true;
	}
	/**
	 * Returns true for every item, including ones no case handles.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
		case R.id.clear:
	   	    // Uses the "ZalroTixCache" folder on external storage when it is mounted, otherwise
	   	    // the app's internal cache directory.
	   	    if(Environment.getExternalStorageState().equals(
		            Environment.MEDIA_MOUNTED))
			cacheDir=new File(Environment.getExternalStorageDirectory(),"ZalroTixCache");
		    else
			cacheDir=getBaseContext().getCacheDir();
	   	    if(!cacheDir.exists())
	   		cacheDir.mkdirs();
	  	    // listFiles returns null if the path is not a readable directory, hence the check;
	  	    // only top-level entries are deleted, and a non-empty subfolder is left in place
	  	    // because delete fails on it.
	  	    File[] flist=cacheDir.listFiles();
	  	    if(flist!=null)
	  	    for(File f:flist)f.delete();
	  	    // The toast is shown whether or not each delete succeeded.
	  	    Toast.makeText(this, getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();
		    break;
	    	case R.id.other:
	    		Intent myIntent = new Intent(getBaseContext(), Main.class);
	    				    startActivity(myIntent);
	    		break;
	    }
	    return true;
	}
	
}
