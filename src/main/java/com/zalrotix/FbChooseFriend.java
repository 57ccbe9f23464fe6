/*
 * Turns the friends JSON passed in the "friends" extra into a list screen and lets the user pick
 * one friend whose albums are then browsed. Three parallel lists are filled by index (id, name,
 * picture URL with the access token), and the URL and name lists go to FbLazyAdapter. A tap
 * requests "<id>/albums" through AsyncFacebookRunner. The listener moves to the UI thread and
 * starts FbChooseAlbum with request code 12. When that activity returns, onActivityResult passes
 * its "chosenPhoto" extra back to this activity's caller and finishes.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FbChooseFriend extends Activity {

    // Your Facebook Application ID must be set before running this example
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Index i in this list and the two below always describes the same friend, which is why the
     * click handler can look up albumsIdList by list position.
     */
    ArrayList<String> albumsList;
    ArrayList<String> albumsIdList;
    ArrayList<String> albumsTagList;
    ListView list;
    FbLazyAdapter adapter;
    String friends;
    /**
     * Overwritten on each loop pass, so after onCreate it holds only the last parsed id; the click
     * handler's long id parameter shadows it there.
     */
    String id;
    String cover_photo;
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window flags and requestWindowFeature must run before setContentView;
        // requestWindowFeature throws if called after content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.fbfriends);
        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        // Restores the stored session so getAccessToken for the picture URLs and the later album
        // request carry a token.
        FbSessionStore.restore(mFacebook, this);
        list=(ListView)findViewById(R.id.ListView01);
        
        albumsList = new ArrayList<String>();
        albumsTagList = new ArrayList<String>();
        albumsIdList = new ArrayList<String>();
        
        // getExtras returns null when the intent has no extras, so a caller must always supply
        // "friends" or the next line throws.
        Bundle extras = getIntent().getExtras();
        friends = extras.getString("friends");
        try {
        	// If parsing or the "data" lookup fails, the whole loop is skipped and the adapter
        	// gets empty lists.
        	JSONArray thealbums = Util.parseJson(friends).getJSONArray("data");
        	Log.i("AndroidPhotoMontager", Integer.toString(thealbums.length())); 
        	for(int i=0;i<thealbums.length();i++){
        		try{
        			// Both getString calls run before any add, so a friend missing "name" adds
        			// nothing partial; for example, entry 3 without a name gets "" at index 3 in
        			// all three lists.
        			id = thealbums.getJSONObject(i).getString("id");
        			String name = thealbums.getJSONObject(i).getString("name");
        			albumsIdList.add(id);
        			albumsTagList.add(name);
        			// The picture URL carries the session's access token in its query string.
        			albumsList.add("https://graph.facebook.com/" + id + "/picture?access_token=" + mFacebook.getAccessToken());
        		}
        		catch(JSONException jsonE){
        			// keep the lists aligned with the friend positions
        			albumsList.add("");
        			albumsIdList.add("");
        			albumsTagList.add("");
        		}
        	}
        }
        catch (FacebookError e) {
        	Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
        }
        catch (JSONException e) {
        	e.printStackTrace();
        }
        Log.i("AndroidPhotoMontager", Integer.toString(albumsList.size())); 
        adapter=new FbLazyAdapter(this, albumsList, albumsTagList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
        		Log.i("AndroidPhotoMontager", "clicked on: "+Integer.toString(position)+" "+albumsIdList.get(position)); 
        		// For a placeholder row the stored id is "", so the request path becomes
        		// "/albums".
        		mAsyncRunner.request(albumsIdList.get(position) + "/albums", 
                        new FriendRequestListener());
            }
        });


    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Code 12 is the code used when FbChooseAlbum is started below; resultCode is not checked.
        // If data is null, the NullPointerException is caught, no result is set and this activity
        // stays open.
        if(requestCode==12){
	    	try {
	    		Intent myIntent = new Intent();
		        myIntent.putExtra("chosenPhoto",data.getStringExtra("chosenPhoto"));
		        // whereFrom is 2, the same value FbExample puts on its relayed result.
		        myIntent.putExtra("whereFrom",2);
		        setResult(RESULT_OK, myIntent);
	    	    finish();
	    	} catch (Exception e) {
	    	   
	    	}
        }
    }

    /**
     * onComplete runs off the UI thread, so starting the next activity is posted through
     * runOnUiThread.
     */
    public class FriendRequestListener extends BaseRequestListener {
        public void onComplete(final String response, final Object state) {
            // process the response here: executed in background thread

            runOnUiThread(new Runnable() {

                public void run() {
    				Intent myIntent = new Intent(FbChooseFriend.this, FbChooseAlbum.class);
    				// Passes the raw response text; FbChooseAlbum must parse it.
    				myIntent.putExtra("albums",response);  
    				startActivityForResult(myIntent, 12);
            }
        });
    }
}
}
