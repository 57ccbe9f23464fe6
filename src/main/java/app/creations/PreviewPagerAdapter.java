/*
 * Pages full-screen PreviewFragments over the same items as a CreationsAdapter and mirrors that
 * adapter's count. A static instance, set by create and cleared by clear, lets CreationsAdapter
 * notify the pager when new items arrive; each position gets a newly built fragment.
 */
package app.creations;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.util.AppUtils;

public class PreviewPagerAdapter extends FragmentStatePagerAdapter {
    CreationsAdapter creationsAdapter;

    public PreviewPagerAdapter(FragmentManager fm, CreationsAdapter creationsAdapter) {
        super(fm);
        this.creationsAdapter = creationsAdapter;
    }

    @Override
    public Fragment getItem(int i) {
        // Reaching the final position sets a page callback, so notifyDataSetChanged() runs after each item of the
        // next page is published.
        if (i == getCount() - 1) {
            creationsAdapter.setPageCallback(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
        AppUtils.logDebug("PageAdapter", i + " " + getCount());
        CreationItem c = creationsAdapter.getItem(i);
        AppUtils.logDebug("PageAdapter", "getItem");
        return PreviewFragment.newInstance(c);
    }

    public static PreviewPagerAdapter getInstance() {
        return instance;
    }

    /**
     * Set by create, read by CreationsAdapter.publishItem, and reset to null by clear.
     */
    private static PreviewPagerAdapter instance;
    public static PreviewPagerAdapter create(FragmentManager fm, CreationsAdapter adapter) {
        instance = new PreviewPagerAdapter(fm, adapter);
        return instance;
    }

    @Override
    public int getCount() {
        return creationsAdapter.getCount();
    }

    public void clear(){
        instance = null;
    }
}
