/*
 * Lists the user's photo albums from a JSON string passed in the "albums" extra, which is expected
 * to hold a "data" array. Each album adds its id, name and a cover picture URL to three parallel
 * lists, so one index names one album in all three. Tapping an album requests that album's photos
 * in the background and hands the raw response to FbChoosePhoto. When that activity returns with
 * request code 12, its "chosenPhoto" becomes this activity's result and it finishes.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbChooseAlbum extends Activity {
	
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	String albums;
	
	ArrayList<String> albumsList;
	ArrayList<String> albumsTagList;
	ArrayList<String> albumsIdList;
	/**
	 * Overwritten for each album; it only carries the current album's cover id into its URL.
	 */
	String cover_photo;
	
	String chosenEffectU;
	String chosenEffectTt;
	String chosenEffect;
	FbLazyAdapter adapter;
	ListView list;
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
       
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       
        
        setContentView(R.layout.fbcats);
        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);

        // Restores the saved session, whose access token goes into the cover URLs and the photo
        // request.
        FbSessionStore.restore(mFacebook, this);
        
        list=(ListView)findViewById(R.id.ListView01);
        
        //Create objects
        
        albumsList = new ArrayList<String>();
        albumsTagList = new ArrayList<String>();
        albumsIdList = new ArrayList<String>();
		
        
        
        Bundle extras = getIntent().getExtras();
		albums = extras.getString("albums");
				
        JSONObject alb;
		try {
			// A FacebookError or JSONException here is only logged. The lists then stay empty, and
			// the empty adapter is still set.
			alb = Util.parseJson(albums);
			JSONArray thealbums = alb.getJSONArray("data");
		
			Log.i("AndroidPhotoMontager", Integer.toString(thealbums.length()));
       
		
			for(int i=0; i<thealbums.length(); i++) {
            	// Every read that can throw happens before any add, so a bad entry adds three
            	// empty strings instead of a partial row, which keeps the lists aligned.
            	try{
		            cover_photo  = thealbums.getJSONObject(i).getString("cover_photo");
		            String albumName = thealbums.getJSONObject(i).getString("name");
		            albumsIdList.add( thealbums.getJSONObject(i).getString("id") );
		            albumsTagList.add(albumName);
		            // The access token is added to the picture URL as a query parameter.
		            albumsList.add("https://graph.facebook.com/"+cover_photo+"/picture?access_token=" + mFacebook.getAccessToken());
		            Log.i("AndroidPhotoMontager", thealbums.getJSONObject(i).getString("name")+" "+"http://graph.facebook.com/"+cover_photo+"/picture?type=large");
		            
            	}catch (JSONException e) {
        			albumsList.add("");
        			albumsIdList.add("");
	            	albumsTagList.add("");
        		}
               

			}
		
		}catch(FacebookError e) {
             
			Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
        
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i("AndroidPhotoMontager", Integer.toString(albumsList.size()));
        
		
        // The adapter gets the cover URLs and album names. Ids stay here for the click handler.
        adapter=new FbLazyAdapter(this, albumsList, albumsTagList);
        
        
        list.setAdapter(adapter);
		
	      
     
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
        	  
        	  // Asks the Graph API for the album's photos. The listener receives the reply off the
        	  // UI thread.
        	  mAsyncRunner.request(albumsIdList.get(position)+"/photos",new AlbumRequestListener());
        	  
              
          }

          
        });
        

    }
    
    
    
    
    
	
	/**
	 * onComplete is called off the UI thread, so starting FbChoosePhoto is posted to it. The raw
	 * JSON response goes in as "chosenAlbum".
	 */
	public class AlbumRequestListener extends BaseRequestListener {

        public void onComplete(final String response, final Object state) {
        	
       	 runOnUiThread(new Runnable() {

  			public void run() {
  	            Intent myIntent = new Intent(FbChooseAlbum.this, FbChoosePhoto.class);
  	            myIntent.putExtra("chosenAlbum", response); 
		         startActivityForResult(myIntent, 12);

  			        			}
      		});
        
		}}
	
	
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
        
		// resultCode is not checked. If data is null, the exception is caught and this activity
		// stays open.
		if (requestCode == 12){
            try{
            	
	            Intent myIntent = new Intent();
	            myIntent.putExtra("chosenPhoto", data.getStringExtra("chosenPhoto"));
	            setResult(RESULT_OK, myIntent);
	            finish();
            }catch(Exception ex){
            }
        }
	}
}
