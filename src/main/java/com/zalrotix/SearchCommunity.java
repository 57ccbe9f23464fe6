/*
 * Adapts the community search screen. The options menu expands its SearchView at once and wires it
 * to the page shown in the view pager. The Home button acts as Back, and startSearchCommunity does
 * nothing, so a search cannot open another search screen.
 */
package com.zalrotix;

import android.app.SearchManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import app.util.AppConfig;
import app.util.AppUtils;

import com.obvotra.components.community.ApiCreationClasses;
import com.obvotra.components.community.SearchCommunityActivity;

public class SearchCommunity extends SearchCommunityActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void startSearchCommunity() {
		//do not start a new search
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		AppUtils.logDebug("SearchCommunity", "onCreateOptionsMenu");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.only_search_expanded, menu);
		MenuItem item= menu.findItem(R.id.only_search_id);

		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

		// The inner button, text field and plate are looked up by id inside the SearchView, and
		// the lookups are only logged here.
		ImageView searchButtonView = (ImageView) searchView.findViewById(R.id.search_button);

		AppUtils.logDebug("SearchCommunity", "searchButtonView: "+searchButtonView);

		SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

		AppUtils.logDebug("SearchCommunity", "searchAutoComplete: "+searchAutoComplete);

		View searchPlateView = searchView.findViewById(R.id.search_plate);

		AppUtils.logDebug("SearchCommunity", "searchPlate: "+searchPlateView);

		// The listener is bound to the page shown when the menu is created, so it searches that
		// page's fragment.
		ApiCreationClasses.SearchParameter searchFragment = (ApiCreationClasses.SearchParameter)getFragmentAt(viewPager.getCurrentItem());
		SearchQueryListener queryTextListener = new SearchQueryListener(searchFragment, searchAutoComplete);

		searchAutoComplete.setHint("");

		// On M and later the colour is resolved with the two-argument getColor and a null theme;
		// older versions use the one-argument form.
		if (AppConfig.SDK_VERSION >= Build.VERSION_CODES.M) {
			searchAutoComplete.setTextColor(getResources().getColor(R.color.search_text_color, null));
			searchAutoComplete.setHintTextColor(getResources().getColor(R.color.search_hint_text_color, null));
		} else {
			searchAutoComplete.setTextColor(getResources().getColor(R.color.search_text_color));
			searchAutoComplete.setHintTextColor(getResources().getColor(R.color.search_hint_text_color));
		}

		// The three inner views, a collapse listener and the query listener are handed to the base
		// class together.
		setupSearchView(item, searchView, searchButtonView, searchAutoComplete, searchPlateView, new SearchCollapseListener(), queryTextListener);
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		AppUtils.logDebug("SearchCommunity","searchView: "+searchView);
		// Assumes current activity is the searchable activity
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Expands the search field straight away instead of waiting for a tap on the icon.
		searchView.onActionViewExpanded();

		return super.onCreateOptionsMenu(menu);
	}
	
}
