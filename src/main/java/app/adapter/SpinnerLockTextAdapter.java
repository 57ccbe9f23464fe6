/*
 * Spinner adapter that shows each text from an array with an optional lock icon for each entry,
 * using one row builder for both the closed spinner and its drop-down list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class SpinnerLockTextAdapter extends ArrayAdapter {	

		LayoutInflater 		inflater = null;
		String[] texts = null; 
		boolean[] lockedFlags = null;
        /**
         * Passed to setTextSize(float), so the value is in scaled pixels.
         */
        int textSize = 18;
        /**
         * false gives white text and true gives dark gray; in this class only the constructor sets
         * it.
         */
        boolean darkText;

		public SpinnerLockTextAdapter(Context context, String[] texts, boolean[] lockedFlags)  {
			// The base adapter gets the application context and the text array, while rows are
			// inflated with the given context.
			super(context.getApplicationContext(), LayoutIds.spinner_locktext_adapter, texts);                  

		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    		    
		    this.texts = texts;
		    this.lockedFlags = lockedFlags;
		    this.darkText = false;
		}

		
		/**
		 * Inflates a fresh row on every call and ignores convertView, so no state carries between
		 * positions. A null flag array, a position past its end, or a false entry all hide the
		 * lock, so lockedFlags may be shorter than texts.
		 */
		public View createView(int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(LayoutIds.spinner_locktext_adapter, parent, false);
            
            TextView seen = (TextView) rowView.findViewById(ViewIds.text_main_seen);
            seen.setText(texts[position]);
            seen.setTextSize(textSize);

            if (!darkText) {
                seen.setTextColor(rowView.getResources().getColor(ColorRes.white));
            } else {
                seen.setTextColor(rowView.getResources().getColor(ColorRes.darkgray));
            }

            // show lock if needed
            if((lockedFlags != null) && (position < lockedFlags.length) && (lockedFlags[position])) {
                rowView.findViewById(ViewIds.lock_opt).setVisibility(View.VISIBLE);
            } else {
                rowView.findViewById(ViewIds.lock_opt).setVisibility(View.GONE);
            }

            return rowView;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {			
			return createView(position, convertView, parent);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		    
			return createView(position, convertView, parent);
		}
}
