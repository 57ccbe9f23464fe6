/*
 * Themed dialog shell used by the other dialogs: a title bar, an optional thumbnail icon, a
 * scrolling content area and up to three bottom buttons. The constructor inflates a common layout,
 * wraps the caller's view in a vertical container and appends the buttons view under it. Each
 * button starts hidden and shows only once setRightAction, setCenterAction or setLeftAction
 * attaches a handler. setContent later swaps the content while keeping the buttons last, and
 * showProgress uses it to show a processing item's state and thumbnail. The protected button
 * fields let callers such as the rating dialog change labels and visibility directly.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import app.model.ProcessingItem;

import app.util.AppConfig;
import app.util.AppUtils;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;

import app.image.GlideHelper;

public class CustomDialog extends Dialog {
    protected View rootView;
    protected LinearLayout contentLayout;
    protected ImageView iconView;
    public int mode;
    protected View buttonsView;

    protected Button rightButton;
    protected Button centerButton;
    protected Button leftButton;

    /**
     * Uses the default button layout.
     */
    public CustomDialog(Activity activity, String title, View contentView, String bottomRightText, String bottomCenterText, String bottomLeftText, int orientation, String thumb, int mode) {
        this(activity, title, contentView, bottomRightText, bottomCenterText, bottomLeftText, LayoutIds.app_custom_buttons, orientation, thumb, mode);
    }

    /**
     * bottomId is the layout holding the buttons, orientation lays them out in a row or a column,
     * and thumb is either a numeric resource id or an image URL.
     */
    public CustomDialog(Activity activity, String title, View contentView, String bottomRightText, String bottomCenterText, String bottomLeftText, int bottomId, int orientation, String thumb, int mode) {
        super(activity, StyleIds.AlertDialogStyle);
        setOwnerActivity(activity);
        Window window = getWindow();
        // The title feature must be dropped before content is set, which is why this precedes
        // setContentView.
        if (window != null)
            window.requestFeature(Window.FEATURE_NO_TITLE);

        // Inflating through a theme wrapper applies the app theme to the dialog layout's views.
        Context wrapper = new ContextThemeWrapper(activity, StyleIds.MLAppTheme);
        setContentView(View.inflate(wrapper, LayoutIds.dialog, null));

        rootView = findViewById(ViewIds.root);

        iconView = (ImageView) findViewById(ViewIds.icon_dialog);
        iconView.setOnClickListener(this::onIconClicked);

        AppUtils.log("AppCustomDialog", "title: " + title);
        // A null or empty title hides the whole title frame instead of leaving a blank bar.
        if (title != null && !title.equals(""))
            ((TextView) findViewById(ViewIds.title_dialog)).setText(title);
        else
            findViewById(ViewIds.titledialog_frame).setVisibility(View.GONE);
        loadThumbnail(thumb);

        ScrollView sv = findViewById(ViewIds.scroll_content);
        // A ScrollView may hold only one child, so it is cleared and given only contentLayout.
        sv.removeAllViews();

        contentLayout = new LinearLayout(new ContextThemeWrapper(activity, StyleIds.MLAppTheme));
        LinearLayout.LayoutParams lpContentLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lpContentLL.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(lpContentLL);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.addView(contentView);

        LayoutInflater buttonInflater = activity.getLayoutInflater();
        // Passing sv as parent lets the layout's root parameters resolve without attaching it; the
        // view is added to contentLayout below, not to sv.
        buttonsView = buttonInflater.inflate(bottomId, sv, false);
        if (buttonsView != null) {
            LinearLayout ll = buttonsView.findViewById(ViewIds.ll_buttons);
            if (ll != null) {
                LinearLayout.LayoutParams lpll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lpll.gravity = Gravity.BOTTOM;
                ll.setGravity(Gravity.CENTER);
                ll.setOrientation(orientation);
                ll.setLayoutParams(lpll);

                LinearLayout.LayoutParams lpButton = null;
                // Buttons in a horizontal row get a fixed 140 by 40 dp size; a vertical stack
                // keeps the sizes from the layout.
                if (orientation == LinearLayout.HORIZONTAL) {
                    lpButton = new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 140), AppUtils.dpToPx(activity, 40));
                }

                rightButton = buttonsView.findViewById(ViewIds.button_right);
                if (rightButton != null) {
                    rightButton.setText(bottomRightText);
                    // Stays hidden until an action is set, so a dialog shows only the buttons its
                    // caller wires.
                    rightButton.setVisibility(View.GONE);
                    if (lpButton != null)
                        rightButton.setLayoutParams(lpButton);
                }

                centerButton = buttonsView.findViewById(ViewIds.button_center);
                if (centerButton != null) {
                    centerButton.setText(bottomCenterText);
                    centerButton.setVisibility(View.GONE);
                    if (lpButton != null)
                        centerButton.setLayoutParams(lpButton);
                }

                leftButton = buttonsView.findViewById(ViewIds.button_left);
                if (leftButton != null) {
                    leftButton.setText(bottomLeftText);
                    leftButton.setVisibility(View.GONE);
                    if (lpButton != null)
                        leftButton.setLayoutParams(lpButton);
                }
                // Added after the content so the buttons sit at the bottom of the scrolling area;
                // this happens only when the row container is found.
                contentLayout.addView(buttonsView);
            }
        }
        sv.addView(contentLayout);
    }

    private void onIconClicked(View v) {
        Toast.makeText(getContext(), StringResources.tapping_not_helpful, Toast.LENGTH_SHORT).show();
    }


    /**
     * A null action still makes the button visible, but tapping it does nothing; if the layout has
     * no right button this does nothing at all.
     */
    public void setRightAction(final Runnable action) {
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null)
                        action.run();
                }
            });
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as setRightAction, for the center button.
     */
    public void setCenterAction(final Runnable action) {
        if (centerButton != null) {
            centerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null)
                        action.run();
                }
            });
            centerButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as setRightAction, for the left button.
     */
    public void setLeftAction(final Runnable action) {
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (action != null)
                        action.run();
                }
            });
            leftButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds in the order content, then buttons. A null or empty thumb loads nothing, so the
     * current icon stays.
     */
    public void setContent(String thumb, View contentView) {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
            if(buttonsView!=null)
                contentLayout.addView(buttonsView);
        }
        loadThumbnail(thumb);
        if (rootView != null)
           rootView.invalidate();
    }

    private void loadThumbnail(String thumb) {
        AppUtils.log("AppCustomDialog", "thumb_url: " + thumb);
        if (thumb != null && !thumb.equals("")) {
            if (iconView != null) {
                try {
                    // A string that parses as an int, such as "12345", is taken as a drawable
                    // resource id. Anything else, such as a URL, reaches the catch and is loaded
                    // with the no-thumbnail drawable as fallback.
                    int tid = Integer.parseInt(thumb);
                    GlideHelper.loadResourceThumb(getContext(), tid, iconView);
                    iconView.setVisibility(View.VISIBLE);
                } catch (NumberFormatException nfe) {
                    GlideHelper.loadUrlMaximized(getContext(), thumb, iconView, DrawableIds.no_thumb);
                    iconView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Nothing changes when buildProgressView returns null, which happens only with a null
     * activity.
     */
    public void showProgress(Activity activity, ProcessingItem pO) {
        View pv = buildProgressView(activity, pO);
        if (pv != null ) {
            setContent(pO.getThumbnailUrl(), pv);
        }
    }

    private static View buildProgressView(Activity activity, ProcessingItem pO) {
        if(activity!=null) {
            LinearLayout.LayoutParams lp;
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(LayoutIds.progress_wheel, null);
            TextView tv = view.findViewById(ViewIds.text);
            String message;

            // A failed item hides the spinner and shows the failure text. Otherwise progress 0
            // reads as enqueued, and progress 42 reads as the processing label followed by three
            // spaces and "42%".
            if (pO.isFailed()) {
                view.findViewById(ViewIds.wait_progress).setVisibility(View.GONE);
                message = activity.getResources().getString(StringResources.failed_style);
            }
            else {
                message = (pO.getProgress() == 0) ? activity.getResources().getString(StringResources.enqueued) :
                        (activity.getResources().getString(StringResources.processing) + "   " + pO.getProgress() + "%");
            }
            tv.setText(message);
            // Marshmallow and later use the two-argument getColor with no theme; older releases
            // only have the one-argument form.
            if (AppConfig.SDK_VERSION >= Build.VERSION_CODES.M)
                tv.setTextColor(activity.getResources().getColor(ColorRes.alert_dialog_title_color , null));
            else
                tv.setTextColor(activity.getResources().getColor(ColorRes.alert_dialog_title_color));

            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return view;
        }
        return null;
    }

}
