/*
 * Bottom-anchored dialog that shows two thumbnails of a community creation: the original photo and
 * the result. Tapping either starts a download-and-open flow. For the creation's owner it also
 * shows a switch that turns refiltering on or off. The click listeners reach back into the dialog
 * for its context, owner activity and sourcePath. Switch changes update the shared creation cache
 * at once and reach the server through a Handler. Enabling waits three seconds, so switching off
 * in time cancels it, and repostPending can send a waiting update early.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.obvotra.components.community.ApiCreationClasses;
import com.obvotra.components.community.CommunityFragment;
import com.obvotra.components.community.ProfileFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.image.FileCallback;
import app.image.GlideHelper;
import app.image.OnSizeListener;
import app.net.NameValue;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

public class RefilterDialog extends Dialog {
    /**
     * Package-private so the source listeners can write the downloaded file path and the progress
     * listeners can read it. It is null until a download reports its file.
     */
    String sourcePath;
    
    private MaterialSwitch allowSwitch;
    private ImageView originalThumb;
    private ImageView creationThumb;
    /**
     * Kept per dialog, so each dialog tracks only its own update. It is true when no delayed
     * "allow" update is waiting, and it is reset once an update runs.
     */
    private boolean sFirstPost = true;
    /**
     * The update runnable currently queued on handler, or null; kept so it can be cancelled or
     * reposted.
     */
    private Runnable pendingAllowRunnable;

    /**
     * Bound to the looper of the thread that constructs the dialog, so posted updates run on that
     * thread.
     */
    private Handler handler = new Handler();

    public RefilterDialog(Activity activity, ApiCreationClasses.Creation creation, int theme) {
        super(activity, theme);

        setCancelable(true);

        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Wrap-content size with bottom gravity places the dialog at the bottom edge at its
        // content's size.
        layout.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(layout);

        setOwnerActivity(activity);
        // Without a creation no layout is inflated, and the view fields stay null.
        if (creation != null) {
            setupViews(creation);
        }
    }

    private void setupViews(ApiCreationClasses.Creation creation) {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature has to come before setContentView; the framework throws once content has
        // been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.refilter_dialog);

        allowSwitch = (MaterialSwitch) findViewById(ViewIds.switch_refilter);
        originalThumb = (ImageView) findViewById(ViewIds.original_thumb);
        creationThumb = (ImageView) findViewById(ViewIds.creation_thumb);

        populate(creation);

        ImageView moreInfo = (ImageView) this.findViewById(ViewIds.more_information);
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed web page in a browser. Nothing happens if the dialog has no owner
                // activity.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/28PPRSf"));
                if (getOwnerActivity() != null) {
                    getOwnerActivity().startActivity(browserIntent);
                }
            }
        });
    }

    void populate(final ApiCreationClasses.Creation creation) {
        ApiCreationClasses.User u = ProfileFragment.ownProfile;
        // The allow option is shown only when the signed-in profile's id matches creation.userId.
        // With no own profile loaded, it stays hidden.
        if (u != null && u.id == creation.userId) {
            this.findViewById(ViewIds.refilter_dialog_allow_option).setVisibility(View.VISIBLE);
            AppUtils.logDebug("RefilterDialog", "creation.allowRefilter: " + creation.allowRefilter);
            // The checked state is set before the listener is attached, so showing the stored
            // value sends no update.
            allowSwitch.setChecked(creation.allowRefilter);
            allowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    //Update creation cache
                    creation.allowRefilter = isChecked;
                    // The cache follows every toggle at once, whether or not the server request is
                    // later cancelled.
                    CommunityFragment.creationCache.put(creation.id, creation);

                    final Runnable allowRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the pending state first means any toggle after this point
                            // starts a fresh cycle.
                            pendingAllowRunnable = null;
                            sFirstPost = true;
                            // The request runs on a new thread, so the network call stays off the
                            // handler's thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<NameValue> nvps = new ArrayList<>();
                                    // Sends the isChecked value captured when the switch changed,
                                    // not the switch's current state.
                                    nvps.add(new NameValue("creation[allow_refilter]", Boolean.toString(isChecked)));
                                    String server;
                                    // When AppConfig.useLocalServer is set, a fixed local address
                                    // replaces the creator's server.
                                    if (AppConfig.useLocalServer) {
                                        server = "http://192.168.0.28:4002";
                                    } else {
                                        server = creation.user.server;
                                    }
                                    CommunityFragment.postRequest(getOwnerActivity(), CommunityFragment.updateCreationUrl(server, creation.id), nvps, null);
                                }
                            }).start();
                        }
                    };

                    // enabling is sent after a delay so that switching back off in time cancels it
                    if (!isChecked) {
                        // Example: switching on at 0 s schedules the true update for 3 s.
                        // Switching off at 1 s lands here, removes that update and sends nothing,
                        // so the server keeps its earlier value.
                        if (!sFirstPost) {
                            AppUtils.logDebug("allow refilter", "remove callback");
                            handler.removeCallbacks(pendingAllowRunnable);
                            pendingAllowRunnable = null;
                            sFirstPost = true;
                        }  else {
                            // Switching off with nothing pending, for example after the true
                            // update was already sent, posts the false update with no delay.
                            AppUtils.logDebug("allow refilter", "post allow false");
                            pendingAllowRunnable = allowRunnable;
                            handler.post(pendingAllowRunnable);
                        }
                    } else {
                        AppUtils.logDebug("allow refilter", "post allow");
                        pendingAllowRunnable = allowRunnable;
                        sFirstPost = false;
                        // The 3000 ms is the window in which switching back off cancels the
                        // enable.
                        handler.postDelayed(pendingAllowRunnable, 3000);
                    }
                }
            });
        } else {
            this.findViewById(ViewIds.refilter_dialog_allow_option).setVisibility(View.GONE);
        }

        AppUtils.logDebug("RefilterDialog", "creation.effid: " + creation.effid);
        AppUtils.logDebug("RefilterDialog", "creation.originalURL: " + creation.originalUrl);
        // A URL containing the text (null) counts as missing, which hides the original thumbnail
        // and leaves it without a click handler.
        if (creation.originalUrl != null && !creation.originalUrl.contains("(null)")) {
            originalThumb.setVisibility(View.VISIBLE);
            // Loads the refilter-sized original thumbnail when one is listed, otherwise the
            // no_thumb placeholder. The file callback does nothing.
            if (creation.thumbnails != null && creation.thumbnails.refilterOriginal != null && creation.thumbnails.refilterOriginal.url != null) {
                GlideHelper.downloadAndLoadDefault(this.getContext(),
                        creation.thumbnails.refilterOriginal.url,
                        new FileCallback() {
                            @Override
                            public void onFileReady(File file) {

                            }
                        },
                        null,
                        new OnSizeListener() {
                            @Override
                            public void onSizeReady(int x, int y) {
                                originalThumb.measure(x, y);
                            }
                        },
                        originalThumb
                );
            } else {
                GlideHelper.loadResourceThumb(this.getContext(), DrawableIds.no_thumb, originalThumb);
            }
            originalThumb.setOnClickListener(new OriginalClickListener(this, creation));
        } else {
            originalThumb.setVisibility(View.GONE);
        }

        // The creation thumbnail is always tappable, even when it only shows the placeholder.
        creationThumb.setOnClickListener(new FilterClickListener(this, creation));
        
        // Loads the small creation thumbnail the same way, falling back to no_thumb.
        if (creation.thumbnails != null && creation.thumbnails.sm!= null && creation.thumbnails.sm.url != null) {
            GlideHelper.downloadAndLoadDefault(RefilterDialog.this.getContext(),

                    creation.thumbnails.sm.url,
                    new FileCallback() {
                        @Override
                        public void onFileReady(File file) {

                        }
                    },
                    null,
                    new OnSizeListener() {
                        @Override
                        public void onSizeReady(int x, int y) {
                            creationThumb.measure(x, y);
                        }
                    },
                    creationThumb
            );
        } else {
            GlideHelper.loadResourceThumb(getContext(), DrawableIds.no_thumb, creationThumb);
        }
    }

    public void repostPending()
    {
        // Removes the delayed post and posts the same runnable to run without the 3000 ms wait.
        // With nothing pending, this does nothing.
        if (this.pendingAllowRunnable != null) {
            this.handler.removeCallbacks(this.pendingAllowRunnable);
            this.handler.post(this.pendingAllowRunnable);
        }
    }
    
    public void releaseHandler()
    {
        // Only the reference is dropped; runnables already posted stay queued on the looper and
        // still run.
        this.handler = null;
    }
}
