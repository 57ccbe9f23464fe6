/*
 * Base class for the community search screen: two swipeable tabs, user search and tag search,
 * under a toolbar with a search field. onCreate builds the ViewPager and ties it to the TabLayout,
 * and subclasses wire the search menu item through setupSearchView with the listener classes at
 * the bottom. Activity results go through an authentication check or an exit to the profile tab,
 * and are then passed to whichever tab fragment is showing. SearchQueryListener sends submitted or
 * cleared queries into a SearchParameter and hides the keyboard.
 */
package com.obvotra.components.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.base.BaseActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppUtils;

public abstract class SearchCommunityActivity extends BaseActivity implements ApiCreationClasses.CommunityActivity {

    /**
     * Set in onCreate and read by onActivityResult and getFragmentAt, so both need onCreate to
     * have run.
     */
    protected ViewPager viewPager;

    private void setupViewPager(ViewPager viewPager) {
        AppUtils.logDebug("SearchCommunity", "setupViewPager");

        // Tab order follows the order fragments are added: index 0 is user search and index 1 is
        // tags, matching the icons set in onCreate.
        CommunityFragment.FragmentsAdapter adapter = new CommunityFragment.FragmentsAdapter(getSupportFragmentManager());

        adapter.addFragment(new UserSearchFragment());
        adapter.addFragment(new TagListFragment());
        
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        AppUtils.logDebug("SearchCommunity", "adapter_count: " + adapter.getCount());
    }

    /**
     * The SearchAutoComplete argument is not used here; the icon and field background are
     * restyled, and the expand and query listeners are attached.
     */
    protected void setupSearchView(MenuItem searchItem, final SearchView searchView,
                                   final ImageView searchIcon,
                                   final SearchView.SearchAutoComplete searchAutoComplete,
                                   final View viewById,
                                   MenuItemCompat.OnActionExpandListener collapseListener,
                                   SearchView.OnQueryTextListener queryTextListener) {
        AppUtils.logDebug("SearchCommunity", "searchview setup");
        searchIcon.setImageResource(DrawableIds.drawer_menu_search);
        viewById.setBackgroundResource(DrawableIds.texfield_searchview_holo_light);

        // Set the OnActionExpandListener on the search item
        MenuItemCompat.setOnActionExpandListener(searchItem, collapseListener);
        searchView.setOnQueryTextListener(queryTextListener);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Request codes 101 and 115 get special handling only with an OK result; any other code or
        // result goes straight to the current fragment.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 101) {

                // For 101 the current fragment gets the result only after verifyAuthentication
                // runs the callback, using the request_code extra as the request code, or -100
                // when that extra is missing.
                CommunityFragment.verifyAuthentication(this, new Runnable() {
                    @Override
                    public void run() {
                        Fragment f = getFragmentAt(viewPager.getCurrentItem());

                        f.onActivityResult(data.getIntExtra("request_code", -100), resultCode, data);
                    }
                }, null, data);
                // The early return keeps the result from reaching the fragment a second time
                // through the shared path below.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            } else if (requestCode == 115) {
                // Only a tab extra equal to TAB_PROFILE closes the search and asks the caller to
                // open the profile; the result is still passed to the current fragment below.
                if (data != null && data.getIntExtra("tab", 0) == CommunityFragment.TAB_PROFILE) {
                    Intent intent = new Intent();
                    intent.putExtra("go_profile", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }

        // Only the fragment on the visible page gets the result; the other tab does not.
        Fragment f = getFragmentAt(viewPager.getCurrentItem());

        f.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.user_creation_layout_social);
        app.effects.AppUtils.setToolbarTitle(this, "", 0);


        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        } catch (NullPointerException ex) {
            AppUtils.logException(ex);
        }

        viewPager = findViewById(ViewIds.community_viewpager);

        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(ViewIds.tabs);

        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);

            // Icons and descriptions are set after setupWithViewPager, which creates the tabs from
            // the adapter's pages.
            TabLayout.Tab t = tabLayout.getTabAt(0);
            if (t != null) {
                t.setIcon(DrawableIds.button_follow);
                t.setContentDescription(StringResources.username);
            }

            t = tabLayout.getTabAt(1);
            if (t != null) {
                t.setIcon(DrawableIds.button_tag);
                t.setContentDescription(StringResources.tags);
            }

            // Selecting a tab moves the pager with animation and rebuilds the options menu so it
            // fits the new tab.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    try {
                        int tabPosition = tab.getPosition();
                        AppUtils.logDebug("SearchCommunity", "position: " + tabPosition);
                        viewPager.setCurrentItem(tabPosition, true);

                        SearchCommunityActivity.this.invalidateOptionsMenu();
                    } catch (NullPointerException ex) {
                        AppUtils.logException(ex);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    return;
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    return;
                }

            });
        }

    }

    /**
     * The cast assumes the pager's adapter is the FragmentsAdapter installed in setupViewPager.
     */
    protected Fragment getFragmentAt(int position) {
        CommunityFragment.FragmentsAdapter adapter = (CommunityFragment.FragmentsAdapter) viewPager.getAdapter();
        return adapter.getItem(position);
    }

    /**
     * Results sent in through the interface take the same route as system results.
     */
    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returning true from both callbacks lets the search item expand and collapse normally.
     */
    public static class SearchCollapseListener implements MenuItemCompat.OnActionExpandListener {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            return true;
        }
    }

    /**
     * An inner class, so it can use the activity's window focus and input service when hiding the
     * keyboard.
     */
    public class SearchQueryListener implements SearchView.OnQueryTextListener {

        private ApiCreationClasses.SearchParameter searchParameter;
        private String queryText;
        SearchView.SearchAutoComplete searchAutoComplete;

        public SearchQueryListener(ApiCreationClasses.SearchParameter parameter,
                                   SearchView.SearchAutoComplete searchAutoComplete) {
            this.searchParameter = parameter;
            this.searchAutoComplete = searchAutoComplete;
        }

        @Override
        public boolean onQueryTextChange(String s) {

            queryText = s;

            // Clearing the field sends the empty string at once, so the search resets without a
            // submit.
            if (s.equals("")) {
                searchParameter.setSearchParameter(s);
                return true;
            } else {
                // Non-empty text is only stored; returning false leaves the SearchView's default
                // handling in place, and the search waits for submit.
                return false;
            }
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query is sent before the keyboard is hidden, so a missing focus view or input
            // service does not stop the search.
            searchParameter.setSearchParameter(s);
            queryText = s;

            InputMethodManager imm = (InputMethodManager)
                    getSystemService( Context.INPUT_METHOD_SERVICE );

            if ( imm != null && getCurrentFocus() != null )
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            if (searchAutoComplete != null)
                searchAutoComplete.clearFocus();

            return true;
        }
    }

}
