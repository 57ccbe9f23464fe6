package app.creations;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.q_2;

import app.util.AppUtils;

/**
 * Pages over the items of the CreationsAdapter it is given, one PreviewFragment per position. The
 * last instance from create is kept statically so publishItem can reach it.
 */
public class PreviewPagerAdapter extends q_2 {
    CreationsAdapter creationsAdapter;

    public PreviewPagerAdapter(FragmentManager fm, CreationsAdapter creationsAdapter) {
        super(fm);
        this.creationsAdapter = creationsAdapter;
    }

    @Override
    public Fragment t(int i) {
        // Reaching the final position sets a page callback, so j() runs after each item of the
        // next page is published.
        if (i == d() - 1) {
            creationsAdapter.setPageCallback(new Runnable() {
                @Override
                public void run() {
                    j();
                }
            });
        }
        AppUtils.logDebug("PageAdapter", i + " " + d());
        CreationItem c = creationsAdapter.getItem(i);
        AppUtils.logDebug("PageAdapter", "getItem");
        return PreviewFragment.newInstance(c);
    }

    public static PreviewPagerAdapter getInstance() {
        return instance;
    }

    private static PreviewPagerAdapter instance;
    public static PreviewPagerAdapter create(FragmentManager fm, CreationsAdapter adapter) {
        instance = new PreviewPagerAdapter(fm, adapter);
        return instance;
    }

    @Override
    public int d() {
        return creationsAdapter.getCount();
    }

    public void clear(){
        // Only drops the static reference.
        instance = null;
    }
}
