/*
 * Adapts a list of image URLs to grid cells inflated from fbgrid, loading each image through one
 * FbImageLoader per adapter. An optional parallel Boolean list marks cells as locked. A locked
 * cell shows the lock view and a dimmed image at alpha 100 of 255. Other cells hide the lock and
 * use full alpha.
 */
package com.zalrotix;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class FbLazyAdapterGrid extends BaseAdapter {

	private Activity activity;
	private ArrayList<String> data;
	/**
	 * This inflater belongs to this adapter instance.
	 */
	private LayoutInflater inflater=null;
	public FbImageLoader imageLoader; 
	private ArrayList<Boolean> disabled;

	/**
	 * The lists are stored as given, so the caller's lists are the ones read in getView; e may be
	 * null.
	 */
	public FbLazyAdapterGrid(Activity a, ArrayList<String> d, ArrayList<Boolean> e) {
		activity = a;
		data=d;
		disabled=e;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new FbImageLoader(activity.getApplicationContext(),true);
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the URL.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		// A recycled view is reused as-is, so every field set below must be set on each call.
		if(convertView==null)
			vi = inflater.inflate(R.layout.fbgrid, null);

		ImageView image=(ImageView)vi.findViewById(R.id.image); 
		ImageView lock=(ImageView)vi.findViewById(R.id.lock);
		imageLoader.DisplayImage(data.get(position),activity, image);
		// A null list, or one shorter than position, counts as unlocked; for example, with 3
		// flags, position 5 is shown unlocked.
		if(disabled!=null && disabled.size()>position && disabled.get(position)){
			lock.setVisibility(View.VISIBLE);
			image.setAlpha(100);
		}
		else{
			// Resetting both lock visibility and alpha is needed because a recycled cell may still
			// carry the locked look from an earlier position.
			lock.setVisibility(View.GONE);
			image.setAlpha(255);
		}

		return vi;
	}
}
