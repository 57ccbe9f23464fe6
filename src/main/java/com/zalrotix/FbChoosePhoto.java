/*
 * Builds two parallel lists from the album JSON: "picture" URLs feed the grid thumbnails, and
 * "source" URLs are what a tap downloads. The click handler runs everything in sequence on the UI
 * thread: build the folder path, fetch and decode the source image, re-encode it as JPEG into a
 * fixed file name, then record a MediaStore row. Any IOException along the way finishes the
 * activity without setting a result. Only a fully successful pass returns the file path.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a two-column grid of the photos in the album JSON from the "chosenAlbum" extra. Tapping a
 * photo downloads it to the ZalroTix folder, adds a MediaStore entry and returns the file path.
 */
public class FbChoosePhoto extends Activity {

    // Your Facebook Application ID must be set before running this example
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Thumbnail "picture" URLs shown in the grid; albumsTagList holds the full "source" URLs at
     * the same indexes.
     */
    ArrayList<String> albumsList;
    ArrayList<String> albumsTagList;
    GridView list;
    FbLazyAdapterGrid adapter;
    String chosenAlbum;
    String cover_photo;
    private Facebook mFacebook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.fbgrids);
        mFacebook = new Facebook(APP_ID);
        FbSessionStore.restore(mFacebook, this);

        list=(GridView)findViewById(R.id.gridview);
        // Two columns, matching the single-image fbgrid cell layout used by the adapter.
        list.setNumColumns(2);
        albumsList = new ArrayList<String>();
        albumsTagList = new ArrayList<String>();
        
        Bundle extras = getIntent().getExtras();
        // Throws if the intent has no extras, since getExtras then returns null.
        chosenAlbum = extras.getString("chosenAlbum");
        try {
        	JSONArray thealbums = Util.parseJson(chosenAlbum).getJSONArray("data");
        	for(int i=0;i<thealbums.length();i++){
        		try{

        			// Both values are read before either add, so a photo missing one key gets ""
        			// in both lists instead of a half-filled entry.
        			String source = thealbums.getJSONObject(i).getString("source");
        			String picture = thealbums.getJSONObject(i).getString("picture");
        			albumsTagList.add(source);
        			albumsList.add(picture);
        		}
        		catch(JSONException jsonE){
        			// keep the lists aligned with the photo positions
        			albumsList.add("");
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
        
        // Passing null for the disabled list makes the adapter draw every cell unlocked at full
        // alpha.
        adapter=new FbLazyAdapterGrid(this, albumsList, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClickListener()
        {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
					String path;
					// getExternalStoragePublicDirectory exists only from API 8, so older devices
					// fall back to the storage root.
					if (Build.VERSION.SDK_INT > 7) {
						path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/ZalroTix";
					} else {
						path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ZalroTix";
					}
					  // Always the same file name, so each chosen photo overwrites the previous
					  // download.
					  File outputFile = new File(path, "imaget.jpg");
			         try {
			           // For a placeholder row the URL is "", so new URL throws
			           // MalformedURLException, an IOException, and the handler finishes through
			           // the catch below.
			           InputStream is = new URL(albumsTagList.get(position)).openStream();
			           Bitmap bmp;
			           try {
			               bmp = BitmapFactory.decodeStream(is);
			           } finally {
			               is.close();
			           }
			           // decodeStream returns null for data it cannot decode; throwing here sends
			           // that case down the same failure path as a network error.
			           if (bmp == null) {
			               throw new IOException("Could not decode image");
			           }
			           File p=new File(path,"");
			           // The folder must exist before FileOutputStream opens the file, otherwise
			           // that constructor throws FileNotFoundException.
			           p.mkdirs();
			           FileOutputStream out = new FileOutputStream(outputFile);
			           try {
			               // Quality 100 re-encodes at the highest JPEG setting, whatever format
			               // the source was.
			               bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			           } finally {
			               out.close();
			           }
						ContentValues values = new ContentValues();

						values.put(MediaStore.Images.Media.TITLE, "imaget.jpg");

						// value for description 

						values.put(MediaStore.Images.Media.DESCRIPTION,
								"Created by ZalroTix");

						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

						ContentResolver resolver = getContentResolver();

						// The inserted row holds only title, description and MIME type; the
						// returned Uri is not kept.
						resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);


			         } catch (FileNotFoundException e) {
			           // Finishing without setResult gives the caller RESULT_CANCELED with no
			           // data.
			           finish();
			           e.printStackTrace();
			           return;
			         } catch (IOException e) { finish(); e.printStackTrace();
			           return;
			         }
			         // This is reached only after success, and the caller then gets
			         // RESULT_OK with this path.
			         Intent myIntent = new Intent();
			         myIntent.putExtra("chosenPhoto",outputFile.toString());
			         setResult(RESULT_OK, myIntent);
			         finish();
            }
        });


    }

    /**
     * Looks up the DATA column for the given content Uri through managedQuery and reads the first
     * row; an empty cursor makes getString throw, and a null cursor fails at
     * getColumnIndexOrThrow.
     */
    public String getPath(Uri uri) {
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = managedQuery(uri, projection, null, null, null);
                int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
    }
    
}
