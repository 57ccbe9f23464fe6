/*
 * Serves as the entry screen: it restores the saved session, wires the login button and shows two
 * action buttons only while the session is valid. Auth and logout listeners registered with
 * SessionEvents flip those buttons on login and logout. The friends button fetches "me/friends"
 * and opens FbChooseFriend. The albums button fetches "me/albums" and opens FbChooseAlbum. Both
 * are started with request code 12. onActivityResult first hands every result to the Facebook
 * login callback. It then relays a code-12 "chosenPhoto" to this activity's caller and finishes.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.Util;

/**
 * Example Facebook Android App
 *
 */
public class FbExample extends Activity {
    
    // Your Facebook Application ID must be set before running this example
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    
    private LoginButton mLoginButton;
    private Button mRequestButton;
    private Button mUserButton;
	int index;
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (APP_ID == null) {
        	Util.showAlert(this, "Warning", "Facebook Applicaton ID must be " +
        			"specified before running this example: see Example.java");
        }
        // Must precede setContentView, because requestWindowFeature throws once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.fbmain);
        mLoginButton = (LoginButton) findViewById(R.id.login);
        mRequestButton = (Button) findViewById(R.id.requestButton);
        mUserButton = ( Button) findViewById(R.id.userButton);

        mFacebook = new Facebook(APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);

        // Restoring before the isSessionValid checks below lets a stored session show the buttons
        // immediately.
        FbSessionStore.restore(mFacebook, this);
        SessionEvents.addAuthListener(new SampleAuthListener());
        SessionEvents.addLogoutListener(new SampleLogoutListener());
        mLoginButton.init(this, mFacebook);
  
        mRequestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The response reaches SampleRequestListener on a background thread and is
            	// forwarded to FbChooseFriend.
            	mAsyncRunner.request("me/friends", new SampleRequestListener());
            }
        });
        // INVISIBLE rather than GONE keeps the button's layout space while logged out.
        mRequestButton.setVisibility(mFacebook.isSessionValid() ?
                View.VISIBLE :
                View.INVISIBLE);
                
       mUserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	mAsyncRunner.request("me/albums", new UserSampleRequestListener());
            }
        });
        mUserButton.setVisibility(mFacebook.isSessionValid() ?
                View.VISIBLE :
                View.INVISIBLE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to authorizeCallback first, so the login flow still completes; the
        // code-12 branch below handles the photo choice.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
        // Both child screens are started with 12, so a photo picked through either the friends
        // path or the albums path is relayed here. A null data is caught silently and this
        // activity stays open.
        if(requestCode==12){
	    	try {
	    		Intent myIntent = new Intent();
		        myIntent.putExtra("chosenPhoto",data.getStringExtra("chosenPhoto"));
		        myIntent.putExtra("whereFrom",2);
		        setResult(RESULT_OK, myIntent);
	    	    finish();
	    	} catch (Exception e) {
	    	   
	    	}
        }
    }

    public class SampleAuthListener implements SessionEvents.AuthListener {

        /**
         * Runs after login succeeds and reveals both actions that need a valid session.
         */
        public void onAuthSucceed() {
        	mRequestButton.setVisibility(View.VISIBLE);
        	mUserButton.setVisibility(View.VISIBLE);
        }
        
        public void onAuthFail(String error) {
        }
    }
    
    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        public void onLogoutBegin() {
        }
        
        /**
         * Hides both actions again once logout completes, mirroring the setup in onCreate.
         */
        public void onLogoutFinish() {
        	mRequestButton.setVisibility(View.INVISIBLE);
        	mUserButton.setVisibility(View.INVISIBLE);
        }
    }
    
    public class UserSampleRequestListener extends BaseRequestListener {

        public void onComplete(final String response, final Object state) {
            // process the response here: executed in background thread

            runOnUiThread(new Runnable() {

                public void run() {
    				Intent myIntent = new Intent(FbExample.this, FbChooseAlbum.class);
    				// response is already a String, so toString passes the same text.
    				myIntent.putExtra("albums",response.toString());  
    				startActivityForResult(myIntent, 12);
            }
        });
    }
}
    
    public class SampleRequestListener extends BaseRequestListener {

        public void onComplete(final String response, final Object state) {
            // process the response here: executed in background thread

                Log.d("Facebook-Example", "Response: " + response.toString());

                runOnUiThread(new Runnable() {

                    public void run() {
	    				Intent myIntent = new Intent(FbExample.this, FbChooseFriend.class);
	    				myIntent.putExtra("friends",response.toString());  
	    				startActivityForResult(myIntent, 12);
	                }
	            });
        }
    }
}
