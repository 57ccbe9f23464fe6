/*
 * Builds a dialog that lists each AppConfig.RENDER_URLS entry as a radio button so the user can
 * pick the render server. When no server has been chosen yet, the first entry starts checked;
 * otherwise the entry equal to AppConfig.selectedRenderServer does. The confirming action passes
 * the chosen URL to ServerSelector.setServer and then runs the caller's Runnable. The other action
 * only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.net.ServerSelector;
import app.resources.ColorRes;
import app.resources.StringResources;
import app.util.AppConfig;
import app.util.AppUtils;

public abstract class ServerDialogs {

    public static CustomDialog createServerDialog(Activity activity, Runnable r) {
        String title = activity.getString(StringResources.choose_server);
        // Index i of the buttons, of the group's children and of RENDER_URLS all refer to the same
        // server.
        RadioButton[] radioButtons = new RadioButton[AppConfig.RENDER_URLS.length];

        final RadioGroup group = new RadioGroup(activity);
        for (int i = 0; i < AppConfig.RENDER_URLS.length; i++) {
            radioButtons[i] = new RadioButton(activity);
            radioButtons[i].setText(AppConfig.RENDER_URLS[i]);
            radioButtons[i].setTextColor(activity.getResources().getColor(ColorRes.white));
            group.addView(radioButtons[i]);
        }

        // On the first run the first URL is both checked and written to selectedRenderServer, so
        // it is the default even before the user confirms.
        if (!AppConfig.serverSelected) {
            ((RadioButton)group.getChildAt(0)).setChecked(true);
            AppConfig.selectedRenderServer = AppConfig.RENDER_URLS[0];
        } else {
            // If the saved server is no longer in the list, no button is checked, and confirming
            // shows the "select server first" toast.
            for (int j = 0; j < AppConfig.RENDER_URLS.length; j++) {
                if (radioButtons[j].getText().equals(AppConfig.selectedRenderServer))
                    ((RadioButton) group.getChildAt(j)).setChecked(true);
            }
        }

        String positiveButton = activity.getString(StringResources.ok);
        String cancelButton = activity.getString(StringResources.cancel);

        final CustomDialog serverDialog = new CustomDialog(activity, title, group, positiveButton, cancelButton, "", 1, null, 0);

        Runnable action = new Runnable() {
            @Override
            public void run() {
                int radioButtonID = group.getCheckedRadioButtonId();

                // -1 is RadioGroup's value for no checked button.
                if (radioButtonID == -1) {
                    Toast.makeText(activity, StringResources.select_server_first, Toast.LENGTH_LONG).show();
                } else {
                    int numberOfChildren = group.getChildCount();

                    for (int i = 0; i < numberOfChildren; i++) {
                        RadioButton radioButton = (RadioButton) group.getChildAt(i);

                        AppUtils.logDebug("ServerDialog", i + " checked " + radioButton.isChecked() + " getid "
                                + radioButton.getId() + " id " + radioButtonID);
                        // Matching on both the checked state and the view id links the checked
                        // button back to its URL by index. The last argument is true for any
                        // server other than the first.
                        if (radioButton.isChecked() && (radioButton.getId() == radioButtonID)) {
                            AppUtils.logDebug("ServerDialog", AppConfig.RENDER_URLS[i]);
                            ServerSelector.setServer(AppConfig.RENDER_URLS[i], "RENDER", i > 0);
                        }
                    }

                    // r runs only after a valid selection, but the dialog is dismissed in both
                    // branches.
                    r.run();
                }
                if (serverDialog != null) {
                    serverDialog.dismiss();
                }
            }
        };

        Runnable cancel = new Runnable() {
            @Override
            public void run() {
                if (serverDialog != null) {
                    serverDialog.dismiss();
                }
            }
        };

        serverDialog.setRightAction(action);

        serverDialog.setCenterAction(cancel);

        return serverDialog;
    }

}
