/*
 * Backs a grid of creations that grows page by page from a JSON feed. Binding the last row, or the
 * pager reaching its last page, starts a background thread running loader. That thread holds lock
 * while it fetches and parses the next page, then posts each item to the UI thread, where the item
 * is appended and both this adapter and the current PreviewPagerAdapter are notified. The page
 * counter, the hasMore flag and pageCallback are shared between those threads, and hasMore turns
 * false after the first empty or failed page, which stops further fetches. Each row gets a card of
 * link actions built from its item.
 */
package app.creations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.effects.AppUtils;
import app.effects.SearchUtils;
import app.dialog.CardDialog;
import app.dialog.TextAction;
import app.base.DrawerActivity;
import app.image.GlideHelper;
import app.net.ServerSelector;
import app.net.XmlLoader;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class CreationsAdapter extends BaseAdapter {

    /**
     * Keeps the row's child views in the row's tag so a recycled row skips the findViewById
     * lookups; buttonCard is null in layouts that have no card.
     */
    class ViewHolder {
        TextView titleView;
        ImageView image;
        LinearLayout buttonCard;
    }

    /**
     * Serializes loader runs, so concurrent threads fetch pages one after another and never read
     * or advance page at the same time.
     */
    protected Object lock = new Object();

    /**
     * Each request runs this on a new thread. Once hasMore is false, later runs skip the fetch but
     * still post the empty-list check.
     */
    Runnable loader = new Runnable() {

        @Override
        public void run() {
            synchronized(lock) {
                if(hasMore) {
                    CreationItem[] items = fetchPage(context);
                    // A null result, meaning nothing was downloaded or parsing failed, ends paging
                    // just as an empty array does; null slots left by skipped entries are dropped.
                    if(items != null && items.length > 0) {
                        for(CreationItem item : items) {
                            if(item != null)
                                publishItem(item);
                        }
                    } else {
                        hasMore = false;
                    }
                }

                // finishedCallback runs on the UI thread only when the list is empty after
                // this load.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(CreationsAdapter.this.items.isEmpty()) {
                            if (finishedCallback != null) {
                                finishedCallback.run();
                            }
                        }
                    }
                });
            }
        }

    };

    private static CreationsAdapter instance;

    private int thumbWidth;

    /**
     * Builds a new adapter only when none exists or rebuild is true; otherwise the context and
     * finishedCallback passed here are ignored and the first ones stay in use.
     */
    public static CreationsAdapter getInstance(Activity context, Runnable finishedCallback, boolean rebuild) {
        if (instance == null || rebuild) {
            instance = new CreationsAdapter(context, finishedCallback);
        }
        return instance;
    }

    /**
     * Ends in page= so fetchPage can append the page number, e.g. page 2 yields
     * .../creations.json?page=2.
     */
    public static String getCreationsUrl(Context a) {
        return ServerSelector.getAssetsServer(a) + "/creations.json?page=";
    }

    private Context context;
    private LayoutInflater inflater;
    private Runnable finishedCallback;
    /**
     * Untyped list of CreationItem, appended on the UI thread by publishItem and read by getView,
     * getItem and getCount.
     */
    public List items;
    /**
     * Preview size in dp taken from the thumbSize preference; above 80 the larger layout with a
     * title is used, and thumbWidth holds the converted pixel value.
     */
    private int thumbSize;

    /**
     * Run after each published item; set by setPageCallback and cleared by loadNextPage, so it
     * fires only for loads the pager triggered.
     */
    private Runnable pageCallback = null;
    /**
     * Next page to request, starting at 1. It is incremented before parsing, so a page that failed
     * is not requested again.
     */
    private int page = 1;
    private boolean hasMore = true;

    public CreationsAdapter(Context context, Runnable finishedCallback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new LinkedList();
        this.thumbSize = AppUtils.getDefaultPreviewSize(
                this.context,
                PreferenceManager
                        .getDefaultSharedPreferences(this.context.getApplicationContext()),
                "thumbSize");

        thumbWidth = app.util.AppUtils.dpToPx(this.context, thumbSize);
        this.finishedCallback = finishedCallback;
    }

    /**
     * Downloads and parses one page. Returns null when nothing came back or parsing threw, an
     * empty array for an empty JSON array, and otherwise one slot per JSON entry; an entry stays
     * null when its id is "none" or a required field is missing.
     */
    private CreationItem[] fetchPage(Context context) {
        CreationItem[] items = null;
        XmlLoader cachedXmlLoader = new XmlLoader(context);
        app.util.AppUtils.logDebug("getUsersCreations", "getting data xml page "
                + page);
        // Passes 10800000 ms, which is three hours, as the second getXml argument for this page.
        final Long TTL_WEEK = 10800000L; //3 hours in miliseconds
        String xml = cachedXmlLoader.getXml(getCreationsUrl(context) + page, TTL_WEEK);
        page++;
        if (xml != null && !xml.equals("")) {

            try {
                JSONArray jsonArray = app.util.AppUtils.parseJsonArray(xml);
                if (jsonArray == null || jsonArray.length() == 0) {
                    app.util.AppUtils.logError("getUsersCreations", "Error getting data xml "
                            + "page " + page);
                    return new CreationItem[0];
                }
                CreationItem[] pageItems = new CreationItem[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // id, title, ext and url are required, since getString throws
                        // JSONException and that entry's slot stays null. The other keys fall back
                        // to an empty string through optString.
                        String creationId = jsonArray.getJSONObject(i).getString("id");
                        String creationTitle = jsonArray.getJSONObject(i).getString("title");
                        String ext = jsonArray.getJSONObject(i).getString("ext");
                        String url = jsonArray.getJSONObject(i).getString("url");
                        String author = jsonArray.getJSONObject(i).optString("author");
                        String other = jsonArray.getJSONObject(i).optString("other");
                        String app = jsonArray.getJSONObject(i).optString("app");
                        String creationLink = jsonArray.getJSONObject(i).optString("link");
                        String comments = jsonArray.getJSONObject(i).optString("comments");
                        String userId = jsonArray.getJSONObject(i).optString("user_id");
                        String effectId = jsonArray.getJSONObject(i).optString("effid");
                        //just create if data is proper
                        if(creationId == null || !creationId.equals("none"))
                            pageItems[i] = new CreationItem(context, creationId, creationTitle, author, other, app, effectId, creationLink,
                                    ext, url, comments, userId, thumbSize);
                    } catch (JSONException e) {
                        app.util.AppUtils.logException(e);
                    }
                }
                items = pageItems;
            } catch (Exception je) {
                app.util.AppUtils.logException(je);
            }
        }
        return items;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Asks for another page whenever the last row is bound: with 10 items, binding position 9
        // starts a load. Repeated binds only queue more loader runs behind lock, and those end
        // quickly once hasMore is false.
        if (position >= getCount() - 1) {
            loadNextPage();
        }

        ViewHolder holder;
        app.util.AppUtils.logDebug("ucAdapter", "thumbsize " + thumbSize);
        if (view == null) {
            app.util.AppUtils.logDebug("ucAdapter", "enters with thumbsize " + thumbSize);
            // Above 80 dp the titled layout keeps the frame thumbWidth wide with free height and
            // sizes the image as a square 5 px smaller, e.g. 195×195 for a 200 px width. Otherwise
            // the frame and the image are both thumbWidth square.
            if (thumbSize > 80){
                view = inflater.inflate(LayoutIds.creationgrid_md,
                        parent, false);
                View usercreations_frame = view.findViewById(ViewIds.usercreations_frame);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(thumbWidth, AbsListView.LayoutParams.WRAP_CONTENT);
                usercreations_frame.setLayoutParams(lp);

                View image = view.findViewById(ViewIds.usercreations_image);
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(thumbWidth - 5, thumbWidth - 5);
                image.setLayoutParams(llp);
            }else{
                view = inflater.inflate(LayoutIds.creationgrid,
                        parent, false);

                View usercreations_frame = view.findViewById(ViewIds.usercreations_frame);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(thumbWidth, thumbWidth);
                usercreations_frame.setLayoutParams(lp);

                View image = view.findViewById(ViewIds.usercreations_image);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(thumbWidth, thumbWidth);
                image.setLayoutParams(flp);
            }
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(ViewIds.usercreations_effName);
            holder.image = (ImageView) view.findViewById(ViewIds.usercreations_image);
            holder.buttonCard = view.findViewById(ViewIds.usercreations_button_card);
            // Skipped when the inflated layout has no card view.
            if(holder.buttonCard != null) {
                app.util.AppUtils.postTouchDelegate(
                    view.findViewById(ViewIds.usercreations_effName_frame),
                    holder.buttonCard);
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CreationItem item = (CreationItem) items.get(position);

        // Builds a new CardDialog on every bind because a recycled row can show a different item.
        // The effect entry is added only when effectId is non-null and is neither empty nor the
        // text "null".
        if(holder.buttonCard != null){
            List<TextAction> buttons = new ArrayList<>();
            buttons.add(new CreatorLinkAction(context.getString(StringResources.by) + " " + item.author, item));
            buttons.add(new CommentLinkAction(context.getString(StringResources.comments) + " " + item.comments, item));
            if(item.effectId != null && !Objects.equals(item.effectId, "") && !Objects.equals(item.effectId, "null"))
                buttons.add(new EffectLaunchAction(context.getString(StringResources.use_effect), item));
            CardDialog cardDialog = new CardDialog((Activity)context, buttons);
            holder.buttonCard.setOnClickListener(cardDialog);
        }

        // Only the larger layout sets a title; any exception from setText is ignored.
        if (thumbSize > 80){
            try {
                holder.titleView.setText(item.title);
            } catch (Exception e) {
            }
        }
        // A "None" preview path shows the bundled no_thumb drawable; other paths load the URL,
        // with no_thumb also passed to the loader.
        if (item.previewPath.equals("None"))
            GlideHelper.loadResourceThumb(view.getContext(), DrawableIds.no_thumb, holder.image);
        else
            GlideHelper.loadUrlMaximized(view.getContext(), item.previewPath,
                holder.image, DrawableIds.no_thumb);

        return view;
    }

    /**
     * Called from getView. It clears pageCallback first, so loads started by the grid do not call
     * back into the pager, then starts a new loader thread.
     */
    public synchronized void loadNextPage() {
        pageCallback = null;
        new Thread(loader).start();
    }

    /**
     * Stores a callback that publishItem runs after every item, then starts a load; the next
     * loadNextPage clears it again.
     */
    public synchronized void setPageCallback(Runnable callback) {
        pageCallback = callback;
        new Thread(loader).start();
    }

    public void addItem(CreationItem item) {
        items.add(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Posts the append to the UI thread so the items list and the notifyDataSetChanged calls
     * change on the thread that reads them. The pager is notified only while one has been created
     * and not cleared.
     */
    void publishItem(final CreationItem item) {
        ((Activity) context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                addItem(item);

                notifyDataSetChanged();

                if(PreviewPagerAdapter.getInstance() != null)
                    PreviewPagerAdapter.getInstance().notifyDataSetChanged();
                if(pageCallback != null) {
                    pageCallback.run();
                }
            }

        });
    }

    @Override
    public CreationItem getItem(int position) {
        return (CreationItem) items.get(position);
    }

    /**
     * Opens the author's page in a browser with the item's userId as the user_id query value; a
     * failure to start the activity is logged and otherwise ignored.
     */
    class CreatorLinkAction extends TextAction {
        private CreationItem mCreation;
        public CreatorLinkAction(String name, CreationItem creation) {
            super(name);
            this.mCreation = creation;
        }
        @Override
        public void perform() {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://creations.example/user-creations.php?user_id="+mCreation.userId));
                context.startActivity(browserIntent);

            } catch (Exception pe) {
                app.util.AppUtils.logError("link", "Cannot open link");
            }
        }
    }

    /**
     * Opens <assets server>/creations/<creationId> in a browser, and only logs when starting the
     * activity fails.
     */
    class CommentLinkAction extends TextAction {
        private CreationItem mCreation;
        public CommentLinkAction(String name, CreationItem creation) {
            super(name);
            this.mCreation = creation;
        }
        @Override
        public void perform() {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(ServerSelector.getAssetsServer(context) + "/creations/" + mCreation.creationId));
                context.startActivity(browserIntent);

            } catch (Exception pe) {
                app.util.AppUtils.logError("link", "Cannot open link");
            }
        }
    }

    class EffectLaunchAction extends TextAction {
        private CreationItem mCreation;
        public EffectLaunchAction(String name, CreationItem creation) {
            super(name);
            this.mCreation = creation;
        }
        /**
         * Builds three package names from the item's app and compares each with this app's
         * package, e.g. app superbanner gives com.superbanner, com.superbannerfull and
         * com.example.superbanner. With no match, SearchUtils opens the other app with the effect
         * id and any exception is logged. On a match, the effect id goes to performParserHome, so
         * context must be a DrawerActivity.
         */
        @Override
        public void perform() {
            // effects of another app open that app, otherwise run them here
            if(!context.getPackageName().equals("com." + mCreation.app)
                && !context.getPackageName().equals("com." + mCreation.app + "full")
                && !context.getPackageName().equals("com.example." + mCreation.app)) {
                try {
                    SearchUtils.openApp(SearchUtils.iconFor(mCreation.app), ((Activity)context), "", mCreation.effectId, null, null);
                } catch (Exception pe) {
                    app.util.AppUtils.logException(pe);
                }
            } else
                ((DrawerActivity)context).performParserHome(mCreation.effectId);
        }
    }

}
