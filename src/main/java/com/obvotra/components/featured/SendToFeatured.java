/*
 * Uploads a selected image or video to the render server in a background task, then opens a
 * creation page for the resulting download URL through an ACTION_VIEW intent. onCreate reads the
 * intent extras and starts FeaturedUploadTask, whose constructor looks up cached root and prefix
 * rows in PrefixTable and shows a progress dialog. doInBackground uploads the media or rebuilds a
 * cached URL, and onPostExecute hands the two URLs back to the activity through onKeyValue.
 * onKeyValue acts only between onStart and onStop, building the page address with
 * buildCreationUrl. The task's dialog, table and rows are static, so every task instance shares
 * them.
 */
package com.obvotra.components.featured;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import app.base.BaseActivity;
import app.effects.KeyValueListener;
import app.effects.PrefixTable;
import app.messaging.NotificationRegistrar;
import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.NameValue;
import app.net.ServerSelector;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SendToFeatured extends BaseActivity implements KeyValueListener{
	
	private String effect_id;

    /**
     * True only between onStart and onStop, or until onDestroy; it gates whether a finished upload
     * opens the creation page.
     */
    private boolean isStarted;
	
	/**
	 * Appends query parameters to the assets server's "/creations/new" path without URL-encoding
	 * any value. For url "u" the result starts "<assets
	 * server>/creations/new?url=u&app=...&lang=...&platform=android"; effid is added whenever
	 * effect_id is non-null, even when empty, and notification_id only when it is non-empty.
	 */
	public static String buildCreationUrl(Context context, String url, String effect_id){
		
		String creation_url = ServerSelector.getAssetsServer(context)+"/creations/new";
		String notification_id = NotificationRegistrar.getAppInDeviceId(context);
		creation_url += "?url="+url;
		creation_url += "&app="+app.effects.AppUtils.getAppNameLower(context.getPackageName());
	    creation_url += "&lang="+AppUtils.getLanguageCode(context);
	    creation_url += "&platform=android";
	    
	    // onCreate turns a missing effid extra into "", so pages opened from this activity always
	    // carry an effid parameter, possibly empty.
	    if (effect_id != null)
	    	creation_url += "&effid="+effect_id;
	    	
	    if ( notification_id != null && !notification_id.equals("") )
	    	creation_url += "&notification_id="+notification_id;
		
		AppUtils.logDebug("URL CREATION", creation_url);
		
		return creation_url;
	}
	
	/**
	 * finish runs only after startActivity returns, so when no app can handle the intent the
	 * exception is logged and this activity stays open.
	 */
	private void openUrl(String url){
		
		try{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			finish();
			
		}catch(NullPointerException e){
			AppUtils.logError("Webview", "Null Pointer in webview creation");
			AppUtils.logException(e);
		}catch(Exception e){
			AppUtils.logError("Webview", "Exception in webview creation");
			AppUtils.logException(e);
		}
	}

	@Override
	public void onKeyValue(String key, String value) {
        if (isStarted) {
            ProgressDialog myprogressDialog = new ProgressDialog(this, StyleIds.Theme_ProgressDialogStyle);
            myprogressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myprogressDialog.setMessage(getString(StringResources.loading));
            myprogressDialog.show();

            openUrl(buildCreationUrl(this, key, effect_id));
        }
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.send_to_featured);
        
		app.effects.AppUtils.setToolbarTitle(this, getString(StringResources.users_creations), ViewIds.sendtofeatured_header);
		
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		
		boolean isVideo = getIntent().getBooleanExtra("isVideo", false);
		boolean upload = getIntent().getBooleanExtra("upload", false);
		String image_url = getIntent().getStringExtra("selected_work");
		effect_id = getIntent().getStringExtra("effid");
		
		// Missing extras become "", so the task's null check on image_url always passes for tasks
		// started here.
		if (image_url == null) image_url = "";
		if (effect_id == null) effect_id = "";

		
		// No original media is given, so slot 1 of the result stays null and only the selected
		// media is uploaded or resolved.
		new FeaturedUploadTask(this, image_url, null, isVideo, false, false, upload).execute();
		
	}
	
	/**
	 * Runs on the UI thread in the constructor and onPostExecute, and on a worker thread in
	 * doInBackground; it returns two URLs, slot 0 for the selected media and slot 1 for the
	 * original.
	 */
	public static class FeaturedUploadTask extends AsyncTask<Void, Void, String[]> {

		private KeyValueListener listener;
		/**
		 * Static, so a later task's constructor replaces the dialog and rows, and clearState on
		 * any task nulls the shared dialog reference.
		 */
		private static ProgressDialog progressDialog;
		private Activity c;
		private String original_image_url;
		private String image_url;
		private static PrefixTable database;
		private static PrefixTable.PrefixRow original_prefix_row;
		private static PrefixTable.PrefixRow selected_prefix_row;
		private boolean upload;
		private boolean isVideo;
		private boolean originalIsVideo;
		private boolean useOriginalUrl;
        
    	/**
    	 * Posts the local path as form field "image" or "video" to the server's upload endpoint
    	 * and turns the response into a download URL. Any exception, from building the request,
    	 * posting it or parsing the reply, is logged and null is returned.
    	 */
    	private String uploadFile(String server_url, String filename, PrefixTable.PrefixRow prefix_row, boolean is_video){
    		
    		String up_file = "";
    		
    		try {
    			List<NameValue> params = new ArrayList<NameValue>();
    			if (is_video){
    				up_file = server_url + "/main/upload_video";
                    params.add(new NameValue("video",filename));
    			}else{
    				up_file = server_url + "/main/upload";
                    params.add(new NameValue("image",filename));
    			}               
    			try {
                    AppUtils.logDebug("postCreation", "Uploading file");

                    HttpResponse response = HttpUtils.postFormList(up_file, params);
                    AppUtils.logDebug("postCreation", "Uploaded file");
                    
                    String download_url;
                    
                    if (is_video){
                    	download_url = resolveVideoUrl(response);
                    }else{
                    	download_url = resolveImageUrl(response, filename, prefix_row);
                    }           	
                    
                	AppUtils.logDebug("postCreation", "Url download " + download_url);
                	
    				return download_url;
    			}catch(Exception e){
    				AppUtils.logDebug("postCreation", "Exception in posting");
    				AppUtils.logException(e);
    			}
    			
    		}catch(Exception e){
    			AppUtils.logDebug("postCreation", "Exception in multipart building");
    			AppUtils.logException(e);
    		}
    		return null;
    	}
		
		/**
		 * Shows a progress dialog, so it must be built on the UI thread before execute. Rows that
		 * are not found become new empty PrefixRow objects, so doInBackground always has a row to
		 * read and fill.
		 */
		public FeaturedUploadTask(Activity c, String image_url, String original_image_url, boolean isVideo, boolean originalIsVideo, boolean useOriginalUrl, boolean upload){
			this.c = c;
			this.image_url = image_url;
			this.original_image_url = original_image_url;
			this.isVideo = isVideo;
			this.originalIsVideo = originalIsVideo;
			this.useOriginalUrl = useOriginalUrl;
			// c must implement KeyValueListener, or this cast throws ClassCastException.
			listener = (KeyValueListener) c;
			database = PrefixTable.getInstance(c);
			
			// For video no lookup is done; the row is used only to cache image upload results.
			if (!isVideo){
				
				AppUtils.logDebug("sendToFeaturedAsyncTask", "selected_prefix_row insert: " + image_url);
				selected_prefix_row = database.getRowByImage(image_url);
				AppUtils.logDebug("sendToFeaturedAsyncTask", "selected_prefix_row: " + selected_prefix_row);
				if (selected_prefix_row != null){
					AppUtils.logDebug("sendToFeaturedAsyncTask", "selected_prefix_row.rootUrl: " + selected_prefix_row.rootUrl);
					AppUtils.logDebug("sendToFeaturedAsyncTask", "selected_prefix_row.prefix: " + selected_prefix_row.prefix);
				}
			}
			
			if (!originalIsVideo){
				
				AppUtils.logDebug("sendToFeaturedAsyncTask", "original_prefix_row insert: " + original_image_url);				
				original_prefix_row = database.getRowByImage(original_image_url);
				AppUtils.logDebug("sendToFeaturedAsyncTask", "original_prefix_row: " + original_prefix_row);
				if (original_prefix_row != null){
					AppUtils.logDebug("sendToFeaturedAsyncTask", "original_prefix_row.rootUrl: " + original_prefix_row.rootUrl);
					AppUtils.logDebug("sendToFeaturedAsyncTask", "original_prefix_row.prefix: " + original_prefix_row.prefix);
				}
			}
			
			if (original_prefix_row == null)
				original_prefix_row = database.new PrefixRow();
			if (selected_prefix_row == null)
				selected_prefix_row = database.new PrefixRow();
						
			progressDialog = new ProgressDialog(c,
					StyleIds.Theme_ProgressDialogStyle);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(c.getString(StringResources.please_wait));
			progressDialog.show();
			this.upload = upload;
		}
		
		
		private String resolveImageUrl(HttpResponse response, String image_url, PrefixTable.PrefixRow prefix_row) {
			
			if (response == null)
				return null;
			
			String response_url = response.getBody();
			AppUtils.logDebug("sendToFeaturedAsyncTask", "response url " + response_url);
			
			// The response body must contain '&'. The root is the text before the first '&' and the
			// prefix is the text after the last one. For example, "h/r/&x&abc" gives root "h/r/"
			// and prefix "abc", and the download URL "h/r/tmp/0_abc_0.jpg". Without any '&',
			// substring throws, and uploadFile catches this and returns null.
			String root_url = response_url.substring(0, response_url.indexOf("&"));
			String prefix = response_url.substring(response_url.lastIndexOf("&")+1);
			String subdir = "tmp/";
			String filename = "0_"+prefix+"_0.jpg";
			
			String download_url = root_url+subdir+filename;
			
			boolean dirty = false;
			
			AppUtils.logDebug("sendToFeaturedAsyncTask", "image_url: " + image_url);
			AppUtils.logDebug("sendToFeaturedAsyncTask", "prefix_row.root_url: " + prefix_row.rootUrl);
			AppUtils.logDebug("sendToFeaturedAsyncTask", "root_url: " + root_url);
			AppUtils.logDebug("sendToFeaturedAsyncTask", "prefix_row.prefix: " + prefix_row.prefix);
			AppUtils.logDebug("sendToFeaturedAsyncTask", "prefix: " + prefix);

			// A row whose prefix or root differs from the server's reply is updated and marked
			// dirty, so a fresh row from the constructor is always dirty after its first upload.
			if (!prefix_row.prefix.equals(prefix) || !prefix_row.rootUrl.equals(root_url)){
				prefix_row.rootUrl = root_url;
				prefix_row.prefix = prefix;
				dirty = true;
			}
			
			AppUtils.logDebug("sendToFeaturedAsyncTask", "dirty: " + dirty);
			AppUtils.logDebug("sendToFeaturedAsyncTask", "checkOnTop: " + image_url);
			
			// Keyed by the local image path, so a later upload of the same image can reuse root
			// and prefix without posting it again.
			database.addRowIfChanged(image_url, prefix_row, dirty);
			
			return download_url;
		}
		
		
		/**
		 * Parses the reply like resolveImageUrl but builds an .mp4 name and caches nothing:
		 * "h/r/&x&abc" gives "h/r/tmp/0_abc.mp4".
		 */
		private String resolveVideoUrl(HttpResponse response) {
			
			if (response == null)
				return null;
			
			String response_url = response.getBody();
			AppUtils.logDebug("sendToFeaturedAsyncTask", "response url " + response_url);
			
			String root_url = response_url.substring(0, response_url.indexOf("&"));
			String prefix = response_url.substring(response_url.lastIndexOf("&")+1);

			String subdir = "tmp/";
			String filename = "0_"+prefix+".mp4";
			
			String download_url = root_url+subdir+filename;
						
			return download_url;
		}

		/**
		 * Drops the activity, dialog and listener references once the result is delivered.
		 */
		private void clearState(){
			
			c = null;
			progressDialog = null;
			listener = null;			
		}
		
		/**
		 * Stage 1: upload the media
		 */
		@Override
		protected String[] doInBackground(Void... arg0) {
			String[] image_array = new String[2];
			try {

				// Without upload, image_url is passed through unchanged as the result.
				if (upload){
					if (image_url != null){
						// An image with both root and prefix cached skips the upload: rootUrl
						// "h/r/" and prefix "abc" rebuild "h/r/tmp/0_abc_0.jpg", the same shape
						// resolveImageUrl returns. Video always uploads.
						if (selected_prefix_row.rootUrl.equals("") || selected_prefix_row.prefix.equals("") || isVideo )
							image_array[0] = uploadFile(ServerSelector.getRenderServer(c.getBaseContext()), image_url, selected_prefix_row, isVideo);		
    					else
    						image_array[0] = selected_prefix_row.rootUrl+"tmp/"+"0_"+selected_prefix_row.prefix+"_0.jpg";
					}
				}	
				else
					image_array[0] = image_url;
				
				if (original_image_url != null ){
					
					// With useOriginalUrl, the original path is passed through unchanged instead
					// of uploading or rebuilding it.
					if (!useOriginalUrl){
						if (original_prefix_row.rootUrl.equals("") || original_prefix_row.prefix.equals("") || originalIsVideo){
							image_array[1] = uploadFile(ServerSelector.getRenderServer(c.getBaseContext()),
									original_image_url, original_prefix_row, originalIsVideo);
    					}else
    						image_array[1] = original_prefix_row.rootUrl+"tmp/"+"0_"+original_prefix_row.prefix+"_0.jpg";
					}else 
						image_array[1] = original_image_url;					
				}
				
				AppUtils.logDebug("sendToFeaturedAsyncTask", "doInBackground imageUrl: " + image_url);				
				AppUtils.logDebug("sendToFeaturedAsyncTask", "doInBackground original_image_url: " + original_image_url);				
				AppUtils.logDebug("sendToFeaturedAsyncTask", "doInBackground image_array[0]: " + image_array[0]);
				AppUtils.logDebug("sendToFeaturedAsyncTask", "doInBackground image_array[1]: " + image_array[1]);
				return image_array;
			} catch (Exception e) {
				AppUtils.logDebug("sendToFeaturedAsyncTask", "Error creating image to post");
				AppUtils.logException(e);
			}
			
			// A null result makes deliverResult skip the listener, so only the dialog is
			// dismissed.
			return null;	    
		}
		
		/**
		 * Stage 2: deliver the result to the listener, after the task has finished
		 */	
		@Override
		protected void onPostExecute(String[] image_array) {	
			deliverResult(image_array);
		}
		
		/**
		 * The listener is called only for a two-slot array; either slot may still be null when its
		 * upload failed.
		 */
		protected void deliverResult(String[] image_array){
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			
			if (image_array != null && image_array.length == 2){					
				listener.onKeyValue(image_array[0], image_array[1]);
			}
			
			clearState();			
		}
	}

	@Override
	protected void onDestroy() {
        isStarted = false;

        super.onDestroy();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart, so results delivered from now on open the creation page.
        isStarted = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // A result that arrives while stopped is ignored rather than starting an activity from the
        // background.
        isStarted = false;
    }

}
