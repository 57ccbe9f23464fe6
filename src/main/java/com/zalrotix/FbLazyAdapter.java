/*
 * Each row pairs data[i], a picture URL loaded through FbImageLoader with its disk cache on, with
 * the text labels[i]. The row count follows data, so labels needs at least as many entries.
 */
package com.zalrotix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter over image URLs, each row showing its picture and its label (Facebook friends and
 * albums).
 */
public class FbLazyAdapter extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<String> data;
	private final ArrayList<String> labels;
	private final FbImageLoader imageLoader;

	public FbLazyAdapter(Activity a, ArrayList<String> d, ArrayList<String> l) {
		activity = a;
		data = d;
		labels = l;
		imageLoader = new FbImageLoader(a.getApplicationContext(), true);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		// getItem and getItemId both answer the position itself.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and only a null convertView inflates fbitem. Text and picture
		// are set again on every call, so no old content stays.
		View vi = convertView;
		if (vi == null)
			vi = activity.getLayoutInflater().inflate(R.layout.fbitem, parent, false);
		((TextView) vi.findViewById(R.id.text)).setText(labels.get(position));
		imageLoader.DisplayImage(data.get(position), activity, (ImageView) vi.findViewById(R.id.image));
		return vi;
	}
}
