/*
 * Shows the creations from CreationsAdapter.getInstance as a swipeable pager, opened at the page
 * index passed in the "id" extra. onCreate builds the pager adapter from that list, picks the
 * start page, and wires two arrow images that step one page back or forward, while a tap on the
 * pager fades both arrows out or back in. onDestroy clears the pager adapter, and the toolbar's up
 * button acts as back.
 */
package com.obvotra.components.featured;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.creations.CreationsAdapter;
import app.creations.PreviewPagerAdapter;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppUtils;

public class ScreenSlidePage extends BaseActivity {

	/**
	 * The pager widget, which handles animation and allows swiping horizontally to access previous
	 * and next pages.
	 */
	ViewPager pager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	PreviewPagerAdapter adapter;

	ImageView leftArrow;
	ImageView rightArrow;

	@Override
	public void onCreate(Bundle savedInstancedState) {
		super.onCreate(savedInstancedState);

		setContentView(LayoutIds.viewpager);
		app.effects.AppUtils.setToolbarTitle(this, getString(StringResources.users_creations), ViewIds.usercreationpreview_header);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();
		// The "id" extra is the index of the first page shown; Bundle.getInt gives 0 when the key
		// is absent, which opens the first page.
		int id = b.getInt("id");
		
        CreationsAdapter mAdapter = CreationsAdapter.getInstance(this, null, false);     
		adapter = PreviewPagerAdapter.create(getSupportFragmentManager(), mAdapter);
		AppUtils.logDebug("ScreenSlidePage", "After new AdapterPage");
		pager = (ViewPager) findViewById(ViewIds.pager);
		pager.setAdapter(adapter);
		AppUtils.logDebug("ScreenSlidePage", "After set AdapterPage");
		// Refreshes the page count before setCurrentItem, which places the start page using that
		// count.
		adapter.notifyDataSetChanged();
		AppUtils.logDebug("ScreenSlidePage", "After notifyDataSetChanged");
		// ViewPager clamps the index into the adapter's range, so an id past the last page opens
		// the last page.
		pager.setCurrentItem(id);
		AppUtils.logDebug("ScreenSlidePage", "After setCurrentItem");

		leftArrow = (ImageView) findViewById(ViewIds.left_arrow);
		rightArrow = (ImageView) findViewById(ViewIds.right_arrow);

		leftArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {			
				int position = pager.getCurrentItem();
				// On the first page the left arrow does nothing, since there is no page before
				// index 0.
				if (position != 0){
					position--;
					pager.setCurrentItem(position);	
				}
			}
		});


		rightArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int position = pager.getCurrentItem();
				// There is no upper bound check here: on the last page ViewPager clamps the index,
				// so the tap leaves the page unchanged.
				position++;
				pager.setCurrentItem(position);				
			}
		});


		// Tapping the pager toggles the visibility of the navigation arrows
		pager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftArrow.getVisibility() == View.VISIBLE) {
					// With true, makeOutAnimation slides the arrow out toward the right; INVISIBLE
					// keeps the arrow's layout space, so the pager does not shift when it hides.
					Animation fadeOut = AnimationUtils.makeOutAnimation(getBaseContext(), true);
					leftArrow.startAnimation(fadeOut);
					leftArrow.setVisibility(View.INVISIBLE);
				} else {
					// Showing uses the platform fade_in animation rather than a slide in.
					Animation fadeIn = AnimationUtils.loadAnimation(getBaseContext(),android.R.anim.fade_in);
					leftArrow.startAnimation(fadeIn);
					leftArrow.setVisibility(View.VISIBLE);
				}

				if (rightArrow.getVisibility() == View.VISIBLE) {
					Animation fadeOut = AnimationUtils.makeOutAnimation(getBaseContext(), true);
					rightArrow.startAnimation(fadeOut);
					rightArrow.setVisibility(View.INVISIBLE);
				} else {
					Animation fadeIn = AnimationUtils.loadAnimation(getBaseContext(),android.R.anim.fade_in);
					rightArrow.startAnimation(fadeIn);
					rightArrow.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Clears the pager adapter on teardown; the field is then nulled, so nothing may use it
		// after onDestroy.
		adapter.clear();
		adapter = null;		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The home item is the up arrow enabled in onCreate, handled here as a back press.
		case android.R.id.home:
			onBackPressed();
			return true;				 
		default:
			return super.onOptionsItemSelected(item);
		}
	}


}
