/*
 * Fills a RecyclerView with pages that subclasses load one at a time off the UI thread.
 * loadNextPage starts a thread that runs pageLoader. pageLoader holds lock while it calls loadPage
 * for currentPage, moves the page counter on, and posts the new items and then the outcome (error,
 * empty or done) to the activity's UI thread. Pages count from 1: reset clears the list and starts
 * again at page 1, while release drops the list, activity and callbacks so that later loads change
 * nothing. loadingView is shown when a load begins and hidden only when no load is in progress.
 */
package app.ui2;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedList;
import java.util.List;

import app.net.InternetUtils;
import app.util.AppUtils;

/**
 * Base implementation of a paged recycler view adapter.
 */
public abstract class PagedRecyclerAdapter
extends RecyclerView.Adapter
{
    /**
     * Held for a whole page load in pageLoader, so loader threads call loadPage one after another,
     * never at once. loadNextPage and reset do not take this lock.
     */
    private final Object lock = new Object();

    private Activity activity;

    @Nullable
    private List items;

    @Nullable
    private Runnable emptyAction = null;

    @Nullable
    private Runnable errorAction = null;

    /**
     * When true, an empty page is skipped instead of ending paging. If the list is still empty
     * after a load and emptyAction is set, the next page is started instead of running
     * emptyAction.
     */
    protected boolean blockAnyUser = false;

    @Nullable
    protected View loadingView;

    /**
     * Next page to request. It starts at 1 and goes up by one after each page that is appended, or
     * skipped under blockAnyUser.
     */
    private int currentPage = 1;

    /**
     * Cleared by a null page (error) or by an empty page without blockAnyUser. While it is false,
     * pageLoader loads nothing until reset sets it again.
     */
    private boolean hasMorePages = true;

    private boolean stopped = false;

    /**
     * True while loadPage runs; hideProgress leaves loadingView visible while it is set.
     */
    private boolean pageInProgress = false;

    Runnable pageLoader = new Runnable() {

        @Override
        public void run()
        {
            try
            {
                boolean shouldError = false;
                boolean shouldEmpty = false;
                synchronized (PagedRecyclerAdapter.this.lock)
                {
                    // With no more pages the load is skipped, but the outcome handler below is
                    // still posted.
                    if (PagedRecyclerAdapter.this.hasMorePages)
                    {
                        PagedRecyclerAdapter.this.pageInProgress = true;
                        Activity activity = PagedRecyclerAdapter.this.activity;
                        if (activity != null)
                            activity.runOnUiThread(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            PagedRecyclerAdapter.this.showProgress.run();
                                        }
                                    }
                            );
                        // Snapshot of the page number; currentPage moves on only after the result
                        // has been checked.
                        final int current_page = PagedRecyclerAdapter.this.currentPage;
                        final List list_object = PagedRecyclerAdapter.this.loadPage(current_page);
                        if (list_object == null)
                        {
                            PagedRecyclerAdapter.this.hasMorePages = false;
                            shouldError = true;
                        }
                        else if (!list_object.isEmpty())
                        {
                            AppUtils.logDebug("ReciclerViewAdapterAbs", "creation list count:" + list_object.size());
                            // Drops a page that no longer fits the list. This happens when the
                            // list was released, when a later page arrives after reset emptied the
                            // list, or when page 1 arrives while the list already has items. For
                            // example, a reset during a page-3 load leaves items empty, so the
                            // page-3 result is dropped and the counter is not advanced.
                            if (PagedRecyclerAdapter.this.items == null || current_page > 1 && PagedRecyclerAdapter.this.items.isEmpty() || current_page == 1 && !PagedRecyclerAdapter.this.items.isEmpty())
                            {
                                // this object was reseted
                                shouldEmpty = true;
                            }
                            else
                            {
                                if (current_page == 1)
                                    PagedRecyclerAdapter.this.stopped = false;
                                AppUtils.logDebug("ReciclerViewAdapterAbs", "getting page " + PagedRecyclerAdapter.this.currentPage + ", new current_page: " + current_page);
                                // Advanced before the append is posted, so a loader thread waiting
                                // on lock asks for the following page.
                                PagedRecyclerAdapter.this.currentPage = current_page + 1;
                                AppUtils.logDebug("ReciclerViewAdapterAbs", "getting page " + PagedRecyclerAdapter.this.currentPage);
                                // Posted before the outcome handler below. runOnUiThread called
                                // from a background thread queues work in order, so the handler
                                // sees the appended items.
                                PagedRecyclerAdapter.this.appendPage(current_page, list_object);
                            }
                        }
                        else if (PagedRecyclerAdapter.this.blockAnyUser)
                        {
                            // The empty page is skipped: the counter moves on and hasMorePages
                            // stays true.
                            PagedRecyclerAdapter.this.currentPage = current_page + 1;
                        }
                        else
                        {
                            PagedRecyclerAdapter.this.hasMorePages = false;
                        }
                    }
                    AppUtils.logDebug("ReciclerViewAdapterAbs", "errorAdapter: " + PagedRecyclerAdapter.this.errorAction);
                    AppUtils.logDebug("ReciclerViewAdapterAbs", "emptyAdapter: " + PagedRecyclerAdapter.this.emptyAction);
                    AppUtils.logDebug("ReciclerViewAdapterAbs", "activity: " + PagedRecyclerAdapter.this.activity);
                    AppUtils.logDebug("ReciclerViewAdapterAbs", "block_any_user: " + PagedRecyclerAdapter.this.blockAnyUser);
                    // Cleared before posting, so hideProgress in the handler is allowed to hide
                    // loadingView.
                    PagedRecyclerAdapter.this.pageInProgress = false;
                    if (PagedRecyclerAdapter.this.activity != null)
                    {
                        final boolean show_error = shouldError;
                        final boolean empty_present = shouldEmpty;
                        PagedRecyclerAdapter.this.activity.runOnUiThread(
                                new Runnable() {

                                    @Override
                                    public void run()
                                    {
                                        AppUtils.logDebug("ReciclerViewAdapterAbs", "objects: " + PagedRecyclerAdapter.this.items);
                                        // The error branch is taken when the list is empty,
                                        // errorAction is set, and either loadPage returned null or
                                        // InternetUtils reports no connection.
                                        if (show_error && PagedRecyclerAdapter.this.items != null && PagedRecyclerAdapter.this.items.isEmpty() && PagedRecyclerAdapter.this.errorAction != null
                                                || !InternetUtils.isInternetAvailable(PagedRecyclerAdapter.this.activity) && PagedRecyclerAdapter.this.items != null
                                                && PagedRecyclerAdapter.this.items.isEmpty() && PagedRecyclerAdapter.this.errorAction != null)
                                        {
                                            PagedRecyclerAdapter.this.hideProgress.run();
                                            PagedRecyclerAdapter.this.notifyDataSetChanged();
                                            PagedRecyclerAdapter.this.errorAction.run();
                                        }
                                        else if (!empty_present && PagedRecyclerAdapter.this.items != null && PagedRecyclerAdapter.this.items.isEmpty() && PagedRecyclerAdapter.this.emptyAction != null)
                                        {
                                            // Reached when the list is empty after a page that was
                                            // not dropped and emptyAction is set.
                                            if (!PagedRecyclerAdapter.this.blockAnyUser)
                                            {
                                                PagedRecyclerAdapter.this.hideProgress.run();
                                                PagedRecyclerAdapter.this.emptyAction.run();
                                            }
                                            else
                                            {
                                                // Starts another thread for the next page; this
                                                // repeats for as long as pages come back empty under
                                                // blockAnyUser.
                                                PagedRecyclerAdapter.this.loadNextPage();
                                            }
                                        }
                                        else
                                        {
                                            PagedRecyclerAdapter.this.hideProgress.run();
                                        }
                                    }
                                }
                        );
                    }
                }
            }
            catch (NullPointerException e)
            {
                // A NullPointerException anywhere in the load is logged here, and that load ends
                // without posting the outcome.
                AppUtils.logException(e);
            }
        }

    };

    /**
     * Adds the items one at a time on the UI thread and notifies after each one. It stops adding
     * once the list is released or stopped is set. After page 1 it calls onRefreshed even if
     * nothing was added. Without an activity it does nothing.
     */
    private void appendPage(final int current_page, final List list_object)
    {
        Activity activity = PagedRecyclerAdapter.this.activity;
        if (activity != null)
        {
            activity.runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run()
                        {
                            for (Object object : list_object)
                                if (!stopped && PagedRecyclerAdapter.this.items != null)
                                {
                                    items.add(object);
                                    PagedRecyclerAdapter.this.notifyDataSetChanged();
                                }
                            if (current_page == 1)
                            {
                                PagedRecyclerAdapter.this.onRefreshed();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Base constructor.
     * @param activity the owner activity, or {@code null} to skip any UI
     * updates
     * @param emptyAction the action to be run if the result is empty; or
     * {@code null} to ignore where empty content
     * @param errorAction the action to be run on an error; or {@code null} to
     * ignore on errors
     * @param loadingView view to be displayed while the data is load
     */
    public PagedRecyclerAdapter(
            Activity activity, Runnable emptyAction, Runnable errorAction,
            View loadingView
    )
    {
        super();
        this.activity = activity;
        // The other methods treat a null list, set by release, as a released adapter.
        this.items = new LinkedList();
        this.emptyAction = emptyAction;
        this.errorAction = errorAction;
        this.loadingView = loadingView;
    }

    public void reset()
    {
        // Clears items, so the reloaded page 1 passes the check in pageLoader.
        if (this.items != null)
        {
            this.items.clear();
            this.notifyDataSetChanged();
        }
        // Setting hasMorePages again lets loading resume after an error or the last page. A load
        // that already holds lock still finishes with its old page number.
        this.currentPage = 1;
        this.hasMorePages = true;
        this.loadNextPage();
    }

    /**
     * Posted to the UI thread when a page load begins; does nothing when there is no loadingView.
     */
    private final Runnable showProgress = new Runnable() {
        @Override
        public void run()
        {
            AppUtils.logDebug("ReciclerViewAdapterAbs", "Show loading progress abs");
            if (PagedRecyclerAdapter.this.loadingView != null)
            {
                PagedRecyclerAdapter.this.loadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    private final Runnable hideProgress = new Runnable() {
        @Override
        public void run()
        {
            AppUtils.logDebug("ReciclerViewAdapterAbs", "Hide loading progress abs " + PagedRecyclerAdapter.this.pageInProgress);
            // Skipped while another page load is running, so the loading view stays visible across
            // back-to-back loads.
            if (PagedRecyclerAdapter.this.loadingView != null && !PagedRecyclerAdapter.this.pageInProgress)
            {
                AppUtils.logDebug("ReciclerViewAdapterAbs", "!!!!!!!!!!!!!!!! Hide loading progress abs");
                PagedRecyclerAdapter.this.loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reports that the first page has been appended to the items.
     */
    protected abstract void onRefreshed();

    @Nullable
    public Object getItem(int position)
    {
        // Covers a released adapter and positions past the end; for example, position 5 with 5
        // items returns null. A negative position reaches get, and the catch below turns it into
        // null.
        if (this.items == null || position >= this.getItemCount())
        {
            return null;
        }
        try
        {
            return this.items.get(position);
        }
        catch (IndexOutOfBoundsException e)
        {
            AppUtils.logError("ReciclerViewAdapterAbs", "IndexOutOfBoundsException " + e);
            return null;
        }
    }

    /**
     * Starts loading the next page of items on a background thread.
     * @see #reset()
     */
    public synchronized void loadNextPage()
    {
        // This method synchronizes on the adapter itself, a different monitor from lock. After
        // release the list is null and nothing starts. Otherwise each call starts its own thread,
        // and those threads take turns on lock.
        if (this.items != null)
        {
            AppUtils.logDebug("ReciclerViewAdapterAbs", "New page loading");
            Thread t = new Thread(this.pageLoader);
            t.start();
        }
    }

    /**
     * Load a whole page of items.
     * @param current_page the page to load, starting at 1
     * @return null if the items could not be loaded, or empty if there are no
     * more items to be loaded for this instance
     */
    @Nullable
    protected abstract List loadPage(int current_page);

    /**
     * Releases all references for the adapter.
     */
    public void release()
    {
        if (this.items != null)
        {
            this.items.clear();
        }
        // After this, getItemCount reports 0, loadNextPage does nothing, and pageLoader posts no
        // UI work because activity is null.
        this.items = null;
        this.activity = null;
        this.emptyAction = null;
        this.errorAction = null;
    }

    public boolean removeItem(Object object)
    {
        try
        {
            // remove matches by equals. After release the list is null, and the resulting
            // NullPointerException makes this return false. emptyAction runs whenever the list is
            // empty afterwards, even if nothing was removed.
            boolean deleted = this.items.remove(object);
            Runnable action;
            if (this.items.isEmpty() && (action = this.emptyAction) != null)
            {
                action.run();
            }
            return deleted;
        }
        catch (ClassCastException | NullPointerException | UnsupportedOperationException e)
        {
            return false;
        }
    }

    @Override
    public int getItemCount()
    {
        if (this.items != null)
        {
            return this.items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so an item's id changes when earlier items are removed.
        return position;
    }

}
