/*
 * Full-screen zoomable viewer for one image that can switch between a filtered and an original
 * version. The image and image_filtered extras give the two URLs; the filtered one is shown first
 * when present. A tap seen by the TouchImageView as mode 3 swaps versions through loadImage, which
 * shows a progress wheel while Glide downloads and falls back to a placeholder on failure. onPause
 * and onResume report visibility to MLApplication.
 */
package com.obvotra.components.community;

import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotra.components.activities.MLApplication;
import com.obvotra.components.views.ProgressWheel;
import com.obvotra.components.views.TouchImageView;

import java.io.File;

import app.base.BaseActivity;
import app.image.FileCallback;
import app.image.GlideHelper;
import app.image.OnSizeListener;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

public class TouchImageViewActivity extends BaseActivity {

    private TouchImageView imageView;
    ProgressWheel progressWheel;

    /**
     * TRUE means the filtered image is the one shown, matching the initial load that prefers the
     * filtered URL.
     */
    private Boolean showFiltered = Boolean.TRUE;
    private String originalUrl = null, filteredUrl = null;

    PointF startPoint = new PointF();
    PointF endPoint = new PointF();
    private TextView modeLabel;

    /**
     * Loads the bundled placeholder and shows the warning view, used for a null URL or a failed
     * load.
     */
    private void showNoThumb(TouchImageView imageView) {
        GlideHelper.loadResourceThumb(this, DrawableIds.no_thumb, imageView);

        findViewById(ViewIds.warning).setVisibility(View.VISIBLE);
    }

    private void loadImage(String url) {
        if (url != null) {
            try {
                // The wheel is hidden by the file callback once the download finishes, or by the
                // catch block on failure.
                progressWheel.setVisibility(View.VISIBLE);

                GlideHelper.downloadAndLoadDefault(this, url, new FileCallback() {
                    @Override
                    public void onFileReady(File file) {
                        progressWheel.setVisibility(View.GONE);
                    }

                }, null, new OnSizeListener() {
                    @Override
                    public void onSizeReady(int width, int height) {
                        if (imageView != null)
                            imageView.measure(width, height);
                    }
                }, imageView);
            } catch (Exception ex) {
                AppUtils.logException(ex);
                // A garbage collection is requested after the failure before the placeholder is
                // shown.
                Runtime.getRuntime().gc();

                showNoThumb(imageView);

                progressWheel.setVisibility(View.GONE);
            }
        } else {
            showNoThumb(imageView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.touch_image_view_activity);

        // On Lollipop and later the translucent status bar is replaced by one the window draws
        // itself, colored black.
        int sdkVersion = AppConfig.SDK_VERSION;
        if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            // Clear the translucent status bar
            Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUND flag to the window
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            if (sdkVersion >= Build.VERSION_CODES.M) {
                // From M on, getColor takes a theme argument; older versions use the one-argument
                // form.
                w.setStatusBarColor(getResources().getColor(ColorRes.black, null));
            } else {
                w.setStatusBarColor(getResources().getColor(ColorRes.black));
            }
        }

        imageView = findViewById(ViewIds.touch_image_view);

        progressWheel = findViewById(ViewIds.touch_image_wait_progress);

        Bundle extras = null;

        if (getIntent() != null) {
            extras = getIntent().getExtras();
        }

        if (extras != null) {
            originalUrl = extras.getString("image");
            filteredUrl = extras.getString("image_filtered");
            AppUtils.logDebug("TouchImageViewActivity", "url: " + originalUrl);
        }

        modeLabel = findViewById(ViewIds.viewing_mode);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a click the view reports as mode 3 toggles versions, and the mode is reset
                // to 0 afterwards whether or not a switch happened.
                if (imageView.mode == 3) {
                    if (originalUrl != null && !originalUrl.equals("")) {
                        // Nothing switches unless originalUrl is set, and going back to filtered
                        // also needs filteredUrl; with only an original URL the first tap reloads
                        // the original and later taps change nothing.
                        if (showFiltered) {
                            showFiltered = Boolean.FALSE;
                            modeLabel.setText(StringResources.original);
                            loadImage(originalUrl);
                        } else {
                            if (filteredUrl != null && !filteredUrl.equals("")) {
                                showFiltered = Boolean.TRUE;
                                modeLabel.setText(StringResources.filtered);
                                loadImage(filteredUrl);
                            }
                        }
                    }
                    imageView.mode = 0;
                }
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.CENTER;

        if (imageView != null) {
            imageView.setLayoutParams(params);

            // Filtered is tried first; with no usable URL nothing is loaded here.
            if (filteredUrl != null && !filteredUrl.equals("")) {
                loadImage(filteredUrl);
            } else if (originalUrl != null && !originalUrl.equals("")) {
                loadImage(originalUrl);
            }
        }

        // The hint toast and mode label appear only when both versions exist; otherwise the label
        // is hidden, since no switch is possible.
        if (originalUrl != null && !originalUrl.equals("") && filteredUrl != null && !filteredUrl.equals("")) {
            Toast.makeText(this, getString(StringResources.tap_to_view_original), Toast.LENGTH_SHORT).show();
            modeLabel.setText(StringResources.filtered);
        } else {
            modeLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        AppUtils.logDebug("TouchImageViewActivity", "invisible name:" + getLocalClassName());
        // The visibility flag is cleared before the base pause runs and set before the base resume
        // runs.
        MLApplication.setActivityVisible(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppUtils.logDebug("TouchImageViewActivity", "visible name:" + getLocalClassName());
        MLApplication.setActivityVisible(true);
        super.onResume();
    }

}
