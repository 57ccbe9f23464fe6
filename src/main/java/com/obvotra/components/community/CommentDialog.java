/*
 * Shows the comments of one cached creation in a full-screen dialog, loads them page by page on
 * worker threads and offers delete, edit or report actions for each row. The dialog looks the
 * creation up in CommunityFragment.creationCache by id, builds a CommentAdapter over it and asks
 * for the last page first; earlier pages arrive through a load-more row. Rows fetched by the
 * worker are added through the owner activity's UI thread, while the paging fields are changed
 * only under one lock held by the worker threads. Edits, deletes and new posts also patch the
 * cached creation, and the adapter's mention and tag list feeds the comment box's autocomplete.
 */
package com.obvotra.components.community;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.dialog.CardDialog;
import app.dialog.TextAction;
import app.effects.Analytics;
import app.image.GlideHelper;
import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.NameValue;
import app.net.ServerSelector;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.ui2.SpaceTokenizer;
import app.util.AppConfig;
import app.util.AppUtils;

/**
 * Full-screen, title-less dialog whose constructor does all setup; if the creation is not cached
 * or the list view is missing, it shows an error toast and dismisses itself before the constructor
 * returns.
 */
public class CommentDialog extends Dialog {

    private static final String[] COUNTRIES = new String[]{
            "Belgium", "France", "Italy", "Germany", "Spain", "Italy2", "Italy3", "Italy4", "Italy5", "Italy6", "Italy7"
    };

    /**
     * Package-private so SendCommentListener can read the typed text; it stays null when initView
     * returns early.
     */
    MultiAutoCompleteTextView commentEdit;
    /**
     * Replaced on each setCreation call, and SendCommentListener appends newly posted comments to
     * it directly.
     */
    CommentAdapter adapter;
    /**
     * Passed to the adapter, which makes it visible while loading and hides it as soon as any row
     * is drawn.
     */
    private View waitProgress;
    private ListView commentList;
    /**
     * Run by dismiss before the window closes, including the self-dismiss after a failed setup,
     * because initView stores it before calling setupList.
     */
    private Runnable dismissCallback;

    /**
     * The activity becomes the owner activity, which the adapter later needs in order to post rows
     * to the UI thread.
     */
    public CommentDialog(Activity context, int creationId, Runnable callback) {
        super(context, StyleIds.CommentDialogStyle);
        initView(context, creationId, callback);
    }

    /**
     * Releases any previous adapter so its queued work finds no dialog, then builds a new one from
     * the cached creation. On a cache miss the field is left as it was, which is null on the first
     * call, and initView checks for exactly that after setupList.
     */
    private void setCreation(int creationId) {
        AppUtils.logDebug("CommentActivity", "clearAdapter");
        if (adapter != null) {
            adapter.release();
        }
        ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache.get(creationId);
        if (creation != null) {
            adapter = new CommentAdapter(getOwnerActivity(), this, creation, waitProgress);
            if (commentList != null) {
                commentList.setAdapter(adapter);
                commentList.invalidate();
            }
        } else {
            AppUtils.logDebug("CommentActivity", "creation null");
            Toast.makeText(getOwnerActivity(), StringResources.error_short, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    private void initView(Activity activity, int creationId, Runnable callback) {
        // The window feature must be requested before setContentView, or the Android window
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.comment_layout);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppUtils.logDebug("CommentActivity", "open comment, inside creation.id: " +
                creationId);
        setOwnerActivity(activity);
        dismissCallback = callback;
        waitProgress = findViewById(ViewIds.wait_progress);
        //listener for send
        findViewById(ViewIds.send_button).setOnClickListener(new SendCommentListener(this, activity, creationId));
        setupList(creationId);
        // Without the creation in the cache the dialog has dismissed itself and has no adapter.
        if (this.adapter == null) return;
        //autocomplete
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (activity, LayoutIds.user_autocomplete_list_item, this.adapter.suggestions);
        // The suggestions list given to the autocomplete adapter above is the adapter's own list
        // object, which updateSuggestions later clears and refills in place.
        commentEdit = (MultiAutoCompleteTextView)findViewById(ViewIds.comment_edit);
        commentEdit.setAdapter(adapter);
        commentEdit.setTokenizer(new SpaceTokenizer());
        // The negative vertical offset shifts the dropdown 700 pixels upward, its height is 300
        // pixels, and the threshold of 2 opens it after two characters of the current
        // space-separated token.
        commentEdit.setDropDownVerticalOffset(-700);
        commentEdit.setDropDownHeight(300);
        commentEdit.setThreshold(2);
    }

    /**
     * The order matters: setCreation must create the adapter before loadMore can start the first
     * fetch, and the delayed scroll gives that first page about a second to arrive before the list
     * jumps to its last row.
     */
    private void setupList(final int creationId) {
        commentList = (ListView)findViewById(ViewIds.comment_listview);
        if (commentList != null) {
            // API level 10 and below keep rows clipped to the padding; newer versions let rows
            // scroll under the padding area.
            if (AppConfig.SDK_VERSION <= 10) {
                //dont draw over with clipping
                commentList.setClipToPadding(true);
            } else {
                //draw over padding areas
                commentList.setClipToPadding(false);
            }
            setCreation(creationId);
            if (adapter != null) {
                adapter.loadMore(false);
            }
            // Handler() binds to the looper of the thread building the dialog, so the scroll check
            // runs there one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        scrollToBottom();
                    }
                }
            }, 1000);
        } else {
            AppUtils.logDebug("CommentActivity", "lv null");
            Toast.makeText(getOwnerActivity(), StringResources.error_short, Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    /**
     * The callback runs first, so it fires even when super.dismiss fails; an
     * IllegalArgumentException from super.dismiss, as Android raises when the window is no longer
     * attached, is logged instead of reaching the caller.
     */
    @Override
    public void dismiss() {
        AppUtils.logDebug("CommentActivity", "dismissComment");
        if (dismissCallback != null) {
            dismissCallback.run();
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            AppUtils.logException(e);
        }
    }

    /**
     * Called by SendCommentListener before the request goes out, so the box is already empty and
     * the keyboard hidden while the post is pending.
     */
    public void resetInput() {
        CommunityFragment.hideKeyboard(getOwnerActivity());
        commentEdit.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is handled as a back press, which cancels a cancelable dialog.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posting to the list defers the selection until pending layout has run, so rows just added by
     * notifyDataSetChanged are counted; with 23 rows, position 22 is selected.
     */
    final void scrollToBottom() {
        commentList.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                commentList.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
	 * comment adapter for the comment interface
	 */
	static class CommentAdapter extends BaseAdapter {

        /**
         * Taken by the loadMore worker around loadTask, which takes it again reentrantly, so
         * fetches and the paging fields below change one load at a time.
         */
        private final Object lock = new Object();
        /**
         * Optional hook run after each UI-thread insert; loadMore resets it to null before every
         * load.
         */
        private Runnable onDone = null;
        /**
         * Set by loadMore: true inserts the fetched page above the existing comments, false
         * appends it.
         */
        private boolean prepend = false;
        /**
         * Cleared when a fetch returns null or an empty page; once false, loadTask fetches nothing
         * and only removes the load-more row.
         */
        private boolean hasMore = true;
		/**
		 * Next page to request, counting down from lastPage; fetchComments decrements it after
		 * each request, so 0 means page 1 has been fetched.
		 */
		private int currentPage = 1;
		/**
		 * Number of 20-comment pages derived from the creation's commentCount in the constructor.
		 */
		private int lastPage = 1;
        ArrayList suggestions = new ArrayList();
        private Activity activity;
        /**
         * Weak so background loads do not keep a closed dialog alive; release clears it, after
         * which addCommentOnUi skips every insert.
         */
        private WeakReference dialogRef;
        private final View progressView;
        /**
         * Rows in display order: the description row first, then the load-more row while it
         * exists, then comments; becomes null after release.
         */
        private List comments;
        /**
         * Host taken from the creation's user and used to build the comment page URL.
         */
        private String server;
        private LayoutInflater inflater;
        private int creationId;
        /**
         * Sentinel row with id -2 that getView draws as the load-more button; loadTask adds it
         * after the first multi-page fetch and removes it when paging ends.
         */
        private ApiCreationClasses.Comment header;

        /**
         * Runs on a loadMore worker thread: it fetches currentPage, queues the load-more row after
         * the first fetch of a multi-page list, queues each fetched comment onto the UI thread,
         * and queues removal of the load-more row once no pages remain. Example with lastPage 3:
         * the first run fetches page 3 and leaves currentPage at 2, so 2 + 1 == 3 adds the row;
         * the run that fetches page 1 leaves currentPage at 0 and the row is removed.
         */
        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                synchronized (lock)
                {
                    if (hasMore) {
                        List data = fetchComments(activity);
                        //the first loaded page gets the load-more entry
                        if (currentPage + 1 == lastPage && lastPage > 1 && dialogRef != null && dialogRef.get() != null && ((CommentDialog) dialogRef.get()).getOwnerActivity() != null) {
                            ((CommentDialog) dialogRef.get()).getOwnerActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //restore more button
                                    addCommentOnUi(false, header);
                                }
                            });
                        }
                        // A null or empty page ends paging; nothing is inserted and the removal
                        // check below runs in the same pass.
                        if (data == null || data.isEmpty()) {
                            hasMore = false;
                        } else {
                            //insert all
                            if (prepend) {
                                // Each prepended row goes to index 2, just below the description
                                // and load-more rows, so walking the page backwards keeps its
                                // order: page [a, b, c] inserts c, then b, then a, giving
                                // description, load-more, a, b, c, followed by the newer rows.
                                for (int i = data.size() - 1; i >= 0; i--) {
                                    addCommentOnUi(prepend, (ApiCreationClasses.Comment) data.get(i));
                                }
                            } else {
                                for (final Object o : data) {
                                    addCommentOnUi(prepend, (ApiCreationClasses.Comment) o);
                                }
                            }
                        }
                    }
                    // Queued after this pass's inserts, so the load-more row disappears only after
                    // the final page's rows are placed; for a single-page list the row was never
                    // added and the removal finds nothing.
                    if ((!hasMore || currentPage == 0) && dialogRef != null && dialogRef.get() != null && ((CommentDialog) dialogRef.get()).getOwnerActivity() != null) {
                        ((CommentDialog) dialogRef.get()).getOwnerActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //remove button
                                removeComment(header);
                            }
                        });
                    }
                }
            }
        };

        /**
         * Shows the progress view, works out the page range, adds the description row and seeds
         * the suggestions; the load-more row is created here but added later by loadTask.
         */
        public CommentAdapter(Activity activity, CommentDialog dialog, ApiCreationClasses.Creation creation, View progress) {
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
            comments = new LinkedList();
            creationId = creation.id;
            server = creation.user.server;
            dialogRef = new WeakReference<>(dialog);
            progressView = progress;
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
            //set last page
            int commentCount = creation.commentCount;
            // Pages hold 20 comments. Example: 45 comments give 45 / 20 + 1 = 3 pages, 40 give
            // exactly 2, and 0 fails the second test and takes the else branch, giving 1 so a
            // creation without comments still requests page 1.
            if (commentCount%20 == 0 && commentCount/20 > 0) {
                //exact
                lastPage = commentCount / 20;
            } else {
                //one more page
                lastPage = (commentCount / 20) + 1;
            }
            // Loading starts at the last page and moves toward page 1 each time the user asks for
            // more.
            currentPage = lastPage;
            //add description
            ApiCreationClasses.User_ u = new ApiCreationClasses.User_(creation.user.id, creation.user.createdAt, creation.user.updatedAt, creation.user.username, creation.user.name, creation.user.image);
            // The creation's title becomes a pseudo-comment with id -1 from the creation's owner;
            // getView, createOptionsDialog and EditCommentOption treat id -1 as the description,
            // which is edited as the creation title.
            ApiCreationClasses.Comment descriptionComment = new ApiCreationClasses.Comment(-1, creation.title, creation.id, creation.userId, creation.createdAt, creation.updatedAt, u);
            header = new ApiCreationClasses.Comment(-2, null, 0, 0, null, null, null);
            // Added before loadMore can start, so it takes index 0 ahead of any fetched row.
            addCommentOnUi(false, descriptionComment);

            // Seeds suggestions from every cached creation, not only this one.
            buildSuggestions();
        }

        /**
         * Adds a mention for each row with a non-empty username, removes duplicates through a
         * HashSet and sorts the result. The list is cleared and refilled rather than replaced so
         * the autocomplete adapter keeps the same object; every call rescans all rows.
         */
        private void updateSuggestions() {
            for (Object item : comments) {
                ApiCreationClasses.Comment comment = (ApiCreationClasses.Comment) item;
                if (comment != null && comment.user != null && comment.user.username != null && !comment.user.username.isEmpty()) {
                    suggestions.add("@" + comment.user.username);
                }
            }

            //remove duplicates
            Set<String> hs = new HashSet<>(suggestions);
            suggestions.clear();
            suggestions.addAll(hs);

            // Plain String.compareTo is case-sensitive, and since '#' sorts before '@', all tags
            // come ahead of all mentions.
            Collections.sort(suggestions, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
        }

        /**
         * Tags drop all whitespace from the effect name, so "Neon Glow" becomes "#NeonGlow"; the
         * order stays as the HashSet leaves it until updateSuggestions sorts.
         */
        private void buildSuggestions() {
            for (Object item : CommunityFragment.creationCache.values()) {
                ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) item;
                if (creation.effname != null) {
                    suggestions.add("#" + creation.effname.replaceAll("\\s+", ""));
                }
                // Only the comments stored on each cached creation contribute mentions here.
                for (ApiCreationClasses.Comment comment : creation.comments) {
                    if (comment.user != null)
                        suggestions.add("@" + comment.user.username);
                }
            }
            //remove duplicates
            Set<String> hs = new HashSet<>(suggestions);
            suggestions.clear();
            suggestions.addAll(hs);
        }

        /**
         * Does nothing once the dialog is gone, released or without an owner activity, so rows
         * fetched after closing are dropped; otherwise the insert, the list refresh, the
         * suggestion update and onDone run together on the UI thread.
         */
        private void addCommentOnUi(final boolean prepend, final ApiCreationClasses.Comment comment) {
            if (dialogRef != null && dialogRef.get() != null && ((CommentDialog) dialogRef.get()).getOwnerActivity() != null) {
                ((CommentDialog) dialogRef.get()).getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        insertComment(prepend, comment);
                        notifyDataSetChanged();
                        updateSuggestions();
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            }
        }

        /**
         * dialog to delete a comment
         */
        public static class DeleteCommentOption extends TextAction {

            /**
             * Weak reference so a pending delete request does not keep the activity alive.
             */
            private WeakReference activityRef;
            private CommentAdapter adapter;
            private ApiCreationClasses.Comment comment;
            private ProgressDialog progress;

            public DeleteCommentOption(ApiCreationClasses.Comment comment, CommentAdapter adapter, Activity activity, String text, int commentId, final Runnable onDone) {
                super(text);
                activityRef = new WeakReference<>(activity);
                this.adapter = adapter;
                this.comment = comment;
            }

            /**
             * Removes the row from the list, then removes the entry with the same id from the
             * cached creation's comments, so a cached object that only shares the id is removed as
             * well.
             */
            private void onDeleteSuccess ()
            {
                progress.dismiss();
                Toast.makeText((Context)activityRef.get(), StringResources.removed, Toast.LENGTH_SHORT).show();
                adapter.removeComment(comment);
                adapter.notifyDataSetChanged();
                //clear from cache
                ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache.get(comment.creationId);
                ApiCreationClasses.Comment commentToDelete = null;
                for (ApiCreationClasses.Comment comm : creation.comments) {
                    if (comm.id == comment.id) {
                        commentToDelete = comm;
                        break;
                    }
                }
                if (commentToDelete != null) {
                    creation.comments.remove(commentToDelete);
                }
            }

            private void onDeleteError(int statusCode, String response)
            {
                progress.dismiss();
                Toast.makeText((Context)activityRef.get(), StringResources.error_short, Toast.LENGTH_SHORT).show();
            }

            /**
             * A progress dialog covers the screen until one of the two callbacks dismisses it; the
             * request goes to the signed-in user's server and carries the comment id both in the
             * URL and as the id parameter.
             */
            private void sendDelete(DialogInterface dialog, int which) {
                progress = new ProgressDialog((Context)activityRef.get(), StyleIds.Theme_ProgressDialogStyle);
                progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progress.setMessage(((Activity) activityRef.get()).getString(StringResources.loading));
                progress.show();
                List<NameValue> params = new ArrayList<>();
                params.add(new NameValue("id", Integer.toString(comment.id)));

                final DeleteCommentOption option = this;

                CommunityFragment.postRequestWithCallback((Activity) activityRef.get(), CommunityFragment.deleteCommentUrl(ProfileFragment.ownProfile.server, Integer.toString(comment.id)), params, new Runnable()
                {
                    @Override
                    public void run() {
                        option.onDeleteSuccess();
                    }
                },new CommunityFragment.ErrorCallback() {
                    @Override
                    public void onError(int statusCode, String response) {
                        option.onDeleteError(statusCode, response);
                    }
                }, -100, null);
            }

            /**
             * Only the positive button of this confirmation sends the request; the negative one
             * just cancels the alert.
             */
            @Override
            public void perform() {
                AlertDialog.Builder popupMessage = new AlertDialog.Builder((Context)activityRef.get());
                popupMessage.setTitle(StringResources.delete);
                popupMessage.setMessage(StringResources.sure_confirm);
                popupMessage.setPositiveButton(StringResources.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendDelete(dialog, which);
                    }
                });
                //cancel
                popupMessage.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel(dialog, which);
                    }
                });
                popupMessage.show();
            }

            private static void onCancel(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }

        /**
         * dialog to edit a comment
         */
        public static class EditCommentOption extends TextAction {

            final ApiCreationClasses.Comment comment;
            final CommentAdapter adapter;
            final WeakReference activityRef;
            ProgressDialog progress;

            public EditCommentOption(ApiCreationClasses.Comment comment, CommentAdapter adapter, Activity activity, String text, final Runnable onDone) {
                super(text);
                activityRef = new WeakReference<>(activity);
                this.comment = comment;
                this.adapter = adapter;
            }

            /**
             * The description row (id -1) is saved as the creation's title through the creation
             * endpoint, any other row through the comment endpoint with a text parameter; both
             * share editDone, so the row and cache change only after the server accepts.
             */
            private void sendEdit(final EditText text, DialogInterface dialog, int which) {
                progress = new ProgressDialog((Context)activityRef.get(), StyleIds.Theme_ProgressDialogStyle);
                progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progress.setMessage(((Activity) activityRef.get()).getString(StringResources.loading));
                progress.show();
                Runnable editDone = new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText((Context)activityRef.get(), StringResources.done, Toast.LENGTH_SHORT).show();
                        //change in listview
                        comment.text = CommunityFragment.escapeMentions(text.getText().toString());
                        adapter.notifyDataSetChanged();
                        //save to cache
                        ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache.get(comment.creationId);
                        // For the description, the cached creation's title is updated; for a
                        // comment, every cached entry with the same id gets the new text.
                        if (comment.id == -1) {
                            creation.title = comment.text;
                        } else {
                            for (ApiCreationClasses.Comment comm : creation.comments) {
                                if (comm.id == comment.id) {
                                    comm.text = comment.text;
                                }
                            }
                        }
                    }
                };
                if (comment.id != -1) {
                    List<NameValue> params = new ArrayList<>();
                    params.add(new NameValue("text", text.getText().toString()));
                    CommunityFragment.postRequestWithCallback((Activity) activityRef.get(), CommunityFragment.updateCommentUrl(ProfileFragment.ownProfile.server, Integer.toString(comment.id)), params, editDone, new CommunityFragment.ErrorCallback() {
                        @Override
                        public void onError(int statusCode, String response) {
                            progress.dismiss();
                            Toast.makeText((Context)activityRef.get(), StringResources.error_short, Toast.LENGTH_SHORT).show();
                        }
                    }, -100, null);
                } else {
                    List<NameValue> params = new ArrayList<>();
                    params.add(new NameValue("creation[title]", text.getText().toString()));
                    CommunityFragment.postRequestWithCallback((Activity) activityRef.get(), CommunityFragment.updateCreationUrl(ProfileFragment.ownProfile.server, comment.creationId), params, editDone, new CommunityFragment.ErrorCallback() {
                        @Override
                        public void onError(int statusCode, String response) {
                            progress.dismiss();
                            Toast.makeText((Context)activityRef.get(), StringResources.error_short, Toast.LENGTH_SHORT).show();
                        }
                    }, -100, null);
                }
            }

            /**
             * The editor is prefilled with the unescaped text, so the user edits plain mentions
             * rather than their escaped form.
             */
            @Override
            public void perform() {
                final EditText text = new EditText((Context)activityRef.get());
                AlertDialog.Builder popupMessage = new AlertDialog.Builder((Context)activityRef.get());
                popupMessage.setTitle(StringResources.change);
                popupMessage.setPositiveButton(StringResources.change, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendEdit(text, dialog, which);
                    }
                });
                //cancel
                popupMessage.setNegativeButton(StringResources.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel(dialog, which);
                    }
                });
                //view
                text.setText(CommunityFragment.unescapeMentions(comment.text));
                ViewGroup.LayoutParams currentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                text.setLayoutParams(currentParams);
                popupMessage.setView(text);
                //show
                popupMessage.show();
            }

            private static void onCancel(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }

        /**
         * show options dialog
         *
         * @param holder the comment
         * @return the options dialog, also used as click listener
         */
        public static Dialog createOptionsDialog (ApiCreationClasses.Comment holder, CommentAdapter adapter, Activity activity){
            // Rows written by the signed-in user get edit, plus delete unless the row is the
            // description (id -1); anyone else's row, including another user's description, gets
            // only report, and with no profile loaded every row counts as someone else's.
            List<TextAction> options = new ArrayList<>();
            if (ProfileFragment.ownProfile != null && ProfileFragment.ownProfile.id == holder.userId)
            {
                if (holder.id != -1) {
                    options.add(new DeleteCommentOption(holder, adapter, activity, activity.getString(StringResources.delete), holder.id, new Runnable() {
                        @Override
                        public void run() {
                        }
                    }));
                }
                options.add(new EditCommentOption(holder, adapter, activity, activity.getString(StringResources.change), new Runnable() {
                    @Override
                    public void run() {
                    }
                }));
            } else {
                options.add(new ReportCommentOption(activity, activity.getString(StringResources.report_comment), holder.id));
            }
            // getView installs this dialog as the click listener of the row's options button.
            return new CardDialog(activity, options);
        }

        /**
         * dialog to report a comment
         */
        public static class ReportCommentOption extends TextAction {

            private final int commentId;
            private final WeakReference activityRef;

            public ReportCommentOption(Activity activity, String text, int commentId) {
                super(text);
                activityRef = new WeakReference<>(activity);
                this.commentId = commentId;
            }

            /**
             * Called on the worker thread started by confirmReport, off the UI thread; it returns
             * quietly if the activity has been collected. Only HTTP 200 counts as success, which
             * logs an analytics event and shows a toast on the UI thread; any other code is only
             * logged.
             */
            private void sendReport() {
                Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                HttpResponse response = HttpUtils.postSimple(
                        ServerSelector.getAssetsServer(activity) + "/api/v1/comments/" + commentId + "/flag"
                );
                AppUtils.logDebug("CommentAdapter", "Success in report: comment " + commentId + " code " + response.getStatusCode());
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    Analytics.logEvent(activity, "community", "report_inappropriate", Integer.toString(commentId));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReportOk();
                        }
                    });
                } else {
                    AppUtils.logError("CommentAdapter", "Error in report: comment " + commentId + " code " + response.getStatusCode());
                }
            }

            @Override
            public void perform() {
                final Activity activity = (Activity) activityRef.get();
                if (activity == null) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(StringResources.report_confirmation_message);
                //cancel
                builder.setCancelable(true)
                        .setPositiveButton(StringResources.report_comment,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        confirmReport(dialog, id);
                                    }
                                })
                        .setNegativeButton(StringResources.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        onCancel(dialog, id);
                                    }
                                });
                // Built first so the window feature can be requested before the dialog is shown.
                final Dialog dialog = builder.create();

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();
            }

            private void confirmReport(DialogInterface dialog, int id) {
                final ReportCommentOption option = this;
                // The report request runs on a new thread so the confirmation click returns at
                // once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        option.sendReport();
                    }
                }).start();
            }

            private static void onCancel(DialogInterface dialog, int which) {
                dialog.cancel();
            }

            private void showReportOk ()
            {
                Toast.makeText(((Activity)activityRef.get()).getApplicationContext(), StringResources.report_ok, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Child views cached on each inflated row so getView skips repeated lookups when a row
         * view is reused.
         */
        static class CommentViewHolder {
            TextView commentText;
            ImageView avatar;
            Button addCommentImage;
            TextView dateText;
            LinearLayout bottomLine;
            LinearLayout cardView;
            ImageButton opsButton;
        }

        /**
         * Requests currentPage synchronously on the calling worker thread and returns the parsed
         * list, which may be null. Only the first page fetched, where currentPage + 1 == lastPage
         * after the decrement, refreshes the cached creation's comments.
         */
        private List fetchComments(Activity context) {
            AppUtils.logDebug("CommentAdapter", "getting data xml page " +
                    currentPage);
            if (AppConfig.localServer) {
                server = "http://192.168.0.28:4002";
            }
            String resultString = CommunityFragment.fetchXml(context, null, CommunityFragment.commentPostUrl(server, creationId) + CommunityFragment.pageParamsUrl(currentPage), 0L);
            AppUtils.logDebug("CommentAdapter", "response = " + resultString);
            // Decremented before the result is checked, so a failed page is not requested again;
            // the null result then ends paging in loadTask.
            currentPage--;
            List result = CommunityFragment.parseCommentsResponse(resultString);
            AppUtils.logDebug("CommentAdapter", "getCreationList currentPage = " + currentPage);
            AppUtils.logDebug("CommentAdapter", "getCreationList last_page = " + lastPage);
            if (result != null && currentPage + 1 == lastPage && CommunityFragment.creationCache != null && CommunityFragment.creationCache.containsKey(creationId)) {
                ApiCreationClasses.Creation creation = (ApiCreationClasses.Creation) CommunityFragment.creationCache.get(creationId);
                // Example: 20 results give from = 15 and cache rows 15 to 19; 3 results clamp from
                // to 0 and cache all three. subList is a view backed by the result list.
                int from = result.size() - 5;
                if (from < 0) {from = 0;}
                //keep the last five comments in the cache
                creation.comments = (result.subList(from, result.size()));
                CommunityFragment.creationCache.put(creationId, creation);
            }
            return result;
        }

		@Override
		public int getCount() {
            // Returns 0 after release has nulled the list.
            return comments != null ? comments.size() : 0;
		}

		@Override
		public ApiCreationClasses.Comment getItem(int position) {
			return (ApiCreationClasses.Comment) comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever a row is inserted above.
			return position;
		}

		/**
		 * Draws two kinds of row: the load-more row (id -2) shows only its button, and every other
		 * row shows a card with avatar, options button, clickable username, comment text and
		 * relative date.
		 */
		@Override
		public View getView(int position, View view, final ViewGroup parent) {
			CommentViewHolder holder = null;
			
			// A reused view already carries its holder in the tag; only new views are inflated and
			// looked up.
			if (view == null) {
				view = inflater.inflate(LayoutIds.comment_listview, parent, false);
				holder = new CommentViewHolder();
				holder.commentText = (TextView) view.findViewById(ViewIds.comment);
                holder.avatar = (ImageView) view.findViewById(ViewIds.avatar);
                holder.addCommentImage = (Button) view.findViewById(ViewIds.add_comment_image);
                holder.dateText = (TextView) view.findViewById(ViewIds.date);
                holder.bottomLine = (LinearLayout) view.findViewById(ViewIds.line_bottom);
                holder.cardView = (LinearLayout) view.findViewById(ViewIds.cardview);
                holder.opsButton = (ImageButton) view.findViewById(ViewIds.button_ops);
				view.setTag(holder);
			} else {
				holder = (CommentViewHolder) view.getTag();
			}

			final ApiCreationClasses.Comment comment = getItem(position);
			AppUtils.logDebug("CommentAdapter", "getview, item.id: " +
                    comment.id);
			AppUtils.logDebug("CommentAdapter", "getview, item.text: " +
                    comment.text);
			//make progressbar disappear once an item is shown
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}

            // The divider under the description appears only when at least one more row follows
            // it.
            if (comment.id == -1 && getCount() > 1) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind; tapping it loads the next earlier page and
            // prepends it.
            if (comment.id == -2) {
                holder.addCommentImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMore(true);
					}
				});
                holder.addCommentImage.setVisibility(View.VISIBLE);
                holder.cardView.setVisibility(View.GONE);
			} else {
				holder.addCommentImage.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.VISIBLE);
                //profile image
                if (comment.user != null) {
                    CommunityFragment.loadUserImage(activity, comment.user.image, comment.user.updatedAt, holder.avatar, false);
                } else {
                    GlideHelper.loadResourceThumb(activity, DrawableIds.default_profile, holder.avatar);
                }

                //ops menu
                View.OnClickListener opsbuttonListener = (android.view.View.OnClickListener) createOptionsDialog(comment, this, activity);
                holder.opsButton.setOnClickListener(opsbuttonListener);
		        //Set ClickListener
                int linkColor = Color.BLACK;
                if (activity != null) {
                    // Above API 22 the theme-aware getColor overload is used; older versions fall
                    // back to the single-argument form.
                    if (AppConfig.SDK_VERSION > 22) {
                        linkColor = activity.getResources().getColor(ColorRes.community_link_color, null);
                    } else {
                        linkColor = activity.getResources().getColor(ColorRes.community_link_color);
                    }
                }
		        SpannedString date = new SpannedString("");
		        final String username = comment.user != null ? comment.user.username : "";
		        // The clickable span covers only the name, not the trailing space; tapping it
		        // opens that user's profile and closes the dialog. A row without a user gets an
		        // empty name.
		        SpannableString name = CommunityFragment.createClickableText(username + " ", 0, username.length(), true, false, new ApiCreationClasses.OnHyperlinkClick() {
                    @Override
                    public void onClick(String user) {
                        if (dialogRef != null && dialogRef.get() != null && ((CommentDialog) dialogRef.get()).getContext() != null) {
                            CommunityFragment.openUserProfile(((CommentDialog) dialogRef.get()).getOwnerActivity(), comment.userId, username);
                            ((CommentDialog) dialogRef.get()).dismiss();
                        }
                    }
                }, linkColor);

				// Stays null when the dialog is gone; both createClickableComment and timeAgo
				// receive it.
				Activity context = null;
				if (dialogRef != null && dialogRef.get() != null && ((CommentDialog) dialogRef.get()).getContext() != null) {
					context = ((CommentDialog) dialogRef.get()).getOwnerActivity();
				}
				
				SpannedString user = (SpannedString)TextUtils.concat(name, date);
				AppUtils.logDebug("CommentAdapter", "span " + name + " comment " + user + " comment orig " + comment.text);
				holder.commentText.setText(CommunityFragment.createClickableComment(context, user, comment.text, null));
                // LinkMovementMethod is what lets the clickable spans in the text receive taps.
                holder.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                String date1 = CommunityFragment.timeAgo(context, comment.createdAt);
                AppUtils.logDebug("CommentAdapter", "comment comment.createdAt: " + comment.createdAt);
                AppUtils.logDebug("CommentAdapter", "comment date: " + date1);
                // A null relative date hides the date view instead of showing stale text from a
                // reused row.
                if (date1 != null) {
                    holder.dateText.setText(date1);
                    holder.dateText.setVisibility(View.VISIBLE);
                } else {
                    holder.dateText.setVisibility(View.GONE);
                }
            }
			return view;
		}

        /**
         * Index 2 puts a prepended row just after the description and load-more rows, so the list
         * must already hold at least two rows; appends go to the end.
         */
        public void insertComment(boolean prepend, final ApiCreationClasses.Comment comment) {
            if (prepend) {
                comments.add(2, comment);
            } else {
                comments.add(comment);
            }
        }

		/**
		 * true loads an older page above the existing rows, from the load-more button; false
		 * appends. It shows the progress view, then the worker clears onDone and sets prepend
		 * under the lock before running loadTask.
		 */
		public void loadMore(final boolean more) {
            // Stays visible until getView next draws a row.
            progressView.setVisibility(View.VISIBLE);
            // Each call starts its own thread; the lock makes a second call wait for the first and
            // then read the updated paging state.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        onDone = null;
                        prepend = more;
                        loadTask.run();
                    }
                }
            });
            thread.start();
		}

        //clear adapter for new creation
        public void release() {
            // Drops the dialog, rows, activity and inflater so queued loads stop inserting and the
            // adapter reports no rows; setCreation calls it before a new adapter replaces this
            // one.
            if (dialogRef != null) {
                dialogRef.clear();
            }
            dialogRef = null;
            comments = null;
            activity = null;
            inflater = null;
        }

        /**
         * Removes by equality and refreshes the list; a comment that is not present leaves the
         * rows unchanged.
         */
        public void removeComment(ApiCreationClasses.Comment comment)
        {
            comments.remove(comment);
            notifyDataSetChanged();
        }
	}

}
