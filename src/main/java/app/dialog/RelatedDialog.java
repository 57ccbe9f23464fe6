/*
 * Dialog that fills a grid with related effects, loaded page by page through a RelatedAdapter. The
 * constructor sizes the window and grid from dimension resources and starts the first load. The
 * adapter reports back through loadedRunnable or retryRunnable. loadedRunnable reveals the grid
 * and asks for more while the view is within 18 items of the end; retryRunnable shows the retry
 * text. Touches near the end also request more, and tapping an item opens that effect's app.
 * Detaching from the window clears and drops the adapter.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.RelatedAdapter;
import app.effects.SearchUtils;
import app.model.BaseEffect;
import app.net.EffectParser;
import app.resources.DimenRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

/**
 * Dialog that shows a grid of related effects.
 */
public class RelatedDialog extends Dialog {
    /**
     * After the constructor, this is the content width inside the left and right grid padding, and
     * it is the width the adapter receives.
     */
    private int dialogWidth;
    private LinearLayout gridContainer;
    private RelativeLayout progressLayout;
    private GridView gridView;
    private RelatedAdapter adapter;
    private Long cacheMaxAge;
    private TextView noXmlText;

    /**
     * Also serves as the adapter's cache key.
     */
    private String searchTerm;
    private String listKey;

    /**
     * Checks if the position is near the end of the given size.
     *
     * @param size the size of the data
     * @return boolean value if the position is near the end of the given size
     */
    private Boolean isNearEnd(int size) {
        int lastVisible = gridView.getLastVisiblePosition();
        //number of thumbs to prefetch when getting near the end of image list
        int threshold = 18;
        // Example: with 50 items, the grid counts as near the end once the last visible position
        // reaches 31 (50 - 1 - 18).
        return lastVisible >= (size - 1 - threshold);
    }

    /**
     * Runnable that will refresh the views and check if more related
     * effects should be loaded.
     */
    private final Runnable loadedRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("GOT_XML", "Entro RelatedDialog");
            gridContainer.setVisibility(View.VISIBLE);
            noXmlText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);

            // The values -1 and true stand for no adapter, which leads to the retry view and skips
            // loading more.
            int aux = -1;
            boolean end = true;
            if (adapter != null) {
                aux = adapter.getCount();
                AppUtils.logDebug("RelatedDialog", "adapter.getCount(): " + adapter.getCount());
                end = adapter.isLoaded();
                adapter.notifyDataSetChanged();
            }

            //no items in the adapter: show the retry message
            if (aux <= 0) {
                retryRunnable.run();
            }

            // Requests the next page only when items exist, more remain and the view is near the
            // end. For example, 40 items with position 25 visible passes, since 25 >= 21.
            if (isNearEnd(aux) && !end && aux > 0) {
                refresh();
            }
        }
    };

    /**
     * Runnable that shows the retry message in place of the grid.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            AppUtils.logDebug("NO_XML", "Entro");
            if (adapter != null){
                adapter.notifyDataSetChanged();
                AppUtils.logDebug("RelatedDialog", "Showing retry");
            }
            // Hides the grid and the spinner so only the retry text is visible.
            gridContainer.setVisibility(View.GONE);
            noXmlText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    };


    /**
     * The first call builds and binds the adapter behind a progress spinner, and every call then
     * asks it to load. Both the constructor and show call this, so load runs at least twice for a
     * shown dialog.
     */
    private void refresh() {
        if (adapter == null) {
            progressLayout.setVisibility(View.VISIBLE);
            gridContainer.setVisibility(View.GONE);
            noXmlText.setVisibility(View.GONE);

            bindAdapter();
        }
        adapter.load();
    }

    private void bindAdapter() {
        if (adapter == null) {
            String cacheKey = searchTerm;
            // The adapter receives the two runnables as its callbacks, which ties load results
            // back to this dialog's views.
            adapter = new RelatedAdapter(this.getOwnerActivity(), cacheKey, dialogWidth, 100, cacheMaxAge, listKey, true, retryRunnable, loadedRunnable);
        }
        
        if (adapter != null) {
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        AppUtils.logDebug("RelatedDialog", "related_adapter: " + adapter.toString());
    }

    @Override
    public void onDetachedFromWindow() {
        if (adapter != null){
            // Clearing and nulling the adapter lets a later refresh build a new one rather than
            // reuse old data.
            adapter.clear();
            adapter = null;
        }
        this.dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    public void show(){
        super.show();
        // Each show triggers another load.
        refresh();
    }

    public RelatedDialog(Activity activity, String keyword, String listKeyGot) {
        // 86400000 ms gives a cache max age of 24 hours. With no package name or parser, item taps
        // always use openAppByIcon.
        this(activity, keyword, listKeyGot, null, (Long) (86400000L), null);
    }

    public RelatedDialog(Activity activity, String keyword, String listKeyGot, final String packageName, EffectParser effectParser) {
        this(activity, keyword, listKeyGot, packageName, (Long) (86400000L), effectParser);
    }


    public RelatedDialog(Activity activity, String keyword,
                         String listKeyGot, final String packageName,
                         Long cacheMaxAgeInMilis, final EffectParser effectParser) {
        super(activity);


        // The title feature is requested before setContentView, as the framework requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(LayoutIds.related_dialog);
        setOwnerActivity(activity);

        cacheMaxAge = cacheMaxAgeInMilis;
        searchTerm = keyword;
        listKey = listKeyGot;

        //calculate the dialog dimensions
        dialogWidth = Math.round(
                activity.getResources().getDimension(DimenRes.relatedEffects_width));
        int dialogHeight = Math.round(
                activity.getResources().getDimension(DimenRes.relatedEffects_height));
        int padding = Math.round(activity.getResources().getDimension(DimenRes.relatedEffects_gridviewPadding));

        // Thumbnails target 100 dp, converted to pixels for this display.
        int thumbsize = AppUtils.dpToPx(activity, 100);

        AppUtils.logDebug("RelatedDialog",
                "dialog_size: " + dialogWidth + ", thumb_dp: " + thumbsize);

        // The root takes the full dimension size. The width is then reduced by the padding on both
        // sides; for example, 600 px with 20 px padding leaves 560 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dialogWidth, dialogHeight);
        this.findViewById(ViewIds.root).setLayoutParams(params);

        //update dialog width to account for common left and right padding
        dialogWidth = dialogWidth - (2 * padding);

        noXmlText = (TextView) this.findViewById(ViewIds.related_noXmlDescription);
        gridContainer = (LinearLayout) this.findViewById(ViewIds.gridview_container);
        progressLayout = (RelativeLayout) this.findViewById(ViewIds.progress);
        gridView = (GridView) this.findViewById(ViewIds.related_gridview);

        if (AppConfig.SDK_VERSION <= 10) {
            gridView.setClipToPadding(true);
        } else {
            gridView.setClipToPadding(false);
        }

        // Columns are one thumbnail wide. When the inner width is smaller, such as 250 px against
        // a 300 px thumb, both the column and thumbsize shrink to 250 so one column fits.
        if (dialogWidth > thumbsize) {
            gridView.setColumnWidth(thumbsize);

        } else {
            gridView.setColumnWidth(dialogWidth);
            thumbsize = dialogWidth;
        }
        // AUTO_FIT with NO_STRETCH fits as many fixed-width columns as the width allows, without
        // widening them.
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.NO_STRETCH);

        //calculate the padding
        int[] sizes = AppUtils.computeThumbPadding(dialogWidth, thumbsize);

        // sizes[0] is the left padding. Top and bottom use half of it capped at 20 dp, so 30 px
        // gives 15 px, and the right side gets none. Horizontal spacing is sizes[1] and vertical
        // spacing is half of that.
        gridView.setPadding(
                sizes[0],
                Math.min(sizes[0]/2, AppUtils.dpToPx(activity, 20)),
                0,
                Math.min(sizes[0]/2, AppUtils.dpToPx(activity, 20)));

        gridView.setHorizontalSpacing(sizes[1]);
        gridView.setVerticalSpacing(sizes[1]/2);
        gridView.invalidate();

        this.gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press near the end of a list that is not fully loaded requests the next page.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adapter != null && isNearEnd(adapter.getCount())) {
                        AppUtils.logDebug("RelatedDialog", "last page visible AdapterCount: " + gridView.getCount());
                        AppUtils.logDebug("RelatedDialog", "last page end: " + adapter.isLoaded());

                        if (!adapter.isLoaded()) {
                            refresh();
                        }
                    }
                }
                // Returning false leaves the touch to the grid, so scrolling and item clicks still
                // work.
                return false;
            }
        });

        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
                BaseEffect effect = (BaseEffect) adapter.getItem(arg2);

                try {
                    // With a package name and parser, an effect whose icon matches the list's icon
                    // opens through openApp with the parser and closes the dialog. Any other
                    // effect opens by its icon, and the dialog stays open.
                    if (packageName != null && !packageName.equals("")
                            && effectParser != null) {
                        if (SearchUtils.iconFor(listKey) == effect.appicon_res) {
                            SearchUtils.openApp(0, getOwnerActivity(), packageName,
                                    Integer.toString(effect.effid), effectParser, null);
                            RelatedDialog.this.dismiss();
                        } else {
                            SearchUtils.openAppByIcon(effect.appicon_res, getOwnerActivity(),
                                    Integer.toString(effect.effid), null);
                        }
                    } else {
                        SearchUtils.openAppByIcon(effect.appicon_res, getOwnerActivity(),
                                Integer.toString(effect.effid), null);
                    }
                } catch (Exception e) {
                    // Any exception while opening is logged and the dialog is closed.
                    AppUtils.logException(e);
                    RelatedDialog.this.dismiss();
                }
            }
        });

        // Loading starts here, after every view field has been assigned.
        refresh();
    }
}
