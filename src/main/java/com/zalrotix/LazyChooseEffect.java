/*
 * Shows a two-column grid of effect previews for the category index passed in the "chosenCat"
 * extra. onCreate calls geteffects first, which pulls every pictag element of the matching bundled
 * XML resource into two parallel lists; only then is the adapter built over the URL list. A tap
 * reads the effect id at the same position and starts PreviewActivity with it and a "from" marker
 * naming this activity.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Grid of effect previews for one category. Tapping a tile opens the editor (PreviewActivity) with
 * that tile's effect id and "from" set to this activity.
 */
public class LazyChooseEffect extends Activity {
	GridView list ;
	FbLazyAdapterGrid adapter;
	/**
	 * albumsList holds preview URLs and tags holds effect ids; both are appended together, so
	 * index i in each describes the same tile.
	 */
	ArrayList<String>  albumsList;
	ArrayList<String>  tags;
	
	Integer chosenCat;

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fbgrids);
		
		
		list = (GridView)findViewById(R.id.gridview);
		list.setNumColumns(2);
		

		
		albumsList = new ArrayList<String>();
		tags= new ArrayList<String>();
		
		Bundle b = getIntent().getExtras();
		// Bundle.getInt yields 0 when the key is absent, which selects the first case in
		// geteffects.
		chosenCat=b.getInt("chosenCat");
		
		geteffects();
		

		
		// The null third argument gives the adapter no disabled flags, unlike the paged menus,
		// which pass one flag per tile.
		adapter = new FbLazyAdapterGrid(this, albumsList,null);

		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {

		    	
		    		
		    		// The grid position indexes tags directly because tags was filled in the same
		    		// order as albumsList.
		    		String chosenEffect=tags.get(position);

					Intent myIntent = new Intent(getBaseContext(), PreviewActivity.class);
					myIntent.putExtra("chosenEffect", chosenEffect);
					myIntent.putExtra("from","LazyChooseEffect");
					startActivity(myIntent);    

		    }
		});
	}
	
	private void geteffects() {
		XmlResourceParser xrp=null;
		// Each index from 0 to 7 picks one bundled XML resource that lists that category's
		// effects.
		switch (chosenCat) {
		case 0: xrp = getResources().getXml(R.xml.frames); break;
		case 1: xrp = getResources().getXml(R.xml.abstractm); break;
		case 2: xrp = getResources().getXml(R.xml.building); break;
		case 3: xrp = getResources().getXml(R.xml.disney); break;
		case 4: xrp = getResources().getXml(R.xml.food); break;
		case 5: xrp = getResources().getXml(R.xml.nature); break;
		case 6: xrp = getResources().getXml(R.xml.love); break;
		case 7: xrp = getResources().getXml(R.xml.xpace); break;
		}
		
		

	try {
		// Each pass inspects the current event, and the single next() at the bottom advances the
		// parser until END_DOCUMENT.
		while (xrp.getEventType()!=XmlResourceParser.END_DOCUMENT)
            {
            if(xrp.getEventType()==XmlResourceParser.START_TAG)
                {

                if(xrp.getName().equals("pictag"))

                    {
                    // For an effid of "12" the preview URL ends in "effect12.png.jpg" and "12"
                    // goes into tags.
                    String effid = xrp.getAttributeValue(null, "effid");
                    

                    albumsList.add("http://cdn.content-server.example/cdn/images/effect_previews/effect" + effid
        					+ ".png.jpg");			

                    tags.add(effid);
                    
                    }

                }
            else if(xrp.getEventType()==XmlResourceParser.END_TAG)
                {

                }
            xrp.next();
            }
		xrp.close();
		
	} catch (XmlPullParserException xppe) { xppe.toString(); } catch (IOException ioe) { ioe.printStackTrace(); }
	
	
}
}
