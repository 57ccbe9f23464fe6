/*
 * Runs a Play licensing check for one activity and reports the outcome through that activity.
 * checkLicense either calls onLicenseValid at once or creates a gate, binds the activity and calls
 * startCheck. startCheck shows a progress dialog and hands a LicenseCallback to a LicenseChecker.
 * The inner callback reads and clears the gate's activity field, dismisses the progress dialog,
 * and either grants access or shows a blocking dialog. That dialog's Retry button runs startCheck
 * again and its Exit button finishes the activity. The activity field must be set before
 * startCheck, which dereferences it straight away.
 */
package app.license;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Random;

import app.net.InternetUtils;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.util.AppUtils;

public class LicenseGate {
    /**
     * Static, so all gates share one array, and each constructor refills it.
     */
    private static byte[] salt = new byte[20];
    private LicenseCallback callback;
    private LicenseChecker checker;
    private ProgressDialog progressDialog;
    public Class dataClass = null;
    public BaseLicenseActivity activity = null;
    /**
     * Hashed into resultIntent when the check answers not licensed; stays empty unless a caller
     * sets it.
     */
    public String userId = "";
    /**
     * Built only on a not-licensed answer, carrying the hashed user id and the time of the answer.
     */
    public Intent resultIntent = null;
    private LicenseGate pendingInstance = null;

    private LicenseGate() {
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            // Each byte is a random int divided by 1000, taken mod 256 (Java's % keeps the sign),
            // lowered by 128 and then narrowed; e.g. 1,234,567 gives 1234, 210, 82, while -5000
            // gives -5, -133, which the byte cast wraps to 123.
            salt[i] = (byte) ((random.nextInt() / 1000) % 256 - 128);
        }
    }

    private class LicenseCallback implements LicenseCheckerCallback {
        private LicenseCallback() {
        }

        @Override // com.google.android.vending.licensing.LicenseCheckerCallback
        public void allow(int responseCode) {
            // A finishing activity gets no callback or dialog, so the gate only drops its
            // references and stops.
            if (LicenseGate.this.activity.isFinishing()) {
                LicenseGate.this.activity = null;
                LicenseGate.this.pendingInstance = null;
                return;
            }
            // 256: licensed, 291: retry
            if (responseCode == 256 || responseCode == 291) {
                // Licensed and retry answers both grant access here; the activity is notified
                // before the progress dialog is dismissed.
                LicenseGate.this.activity.onLicenseValid();
                LicenseGate.this.activity = null;
                LicenseGate.this.pendingInstance = null;
                LicenseGate.this.progressDialog.dismiss();
            }
            // Reached on every path that did not return, including response codes other than 256
            // and 291, which grant nothing.
            LicenseGate.this.activity = null;
        }

        @Override // com.google.android.vending.licensing.LicenseCheckerCallback
        public void applicationError(int code) {
            // Dismissed before the finishing check so the spinner goes away even when the activity
            // is closing.
            LicenseGate.this.progressDialog.dismiss();
            if (LicenseGate.this.activity.isFinishing()) {
                return;
            }
            // Same blocking Exit/Retry dialog as a refusal, with the generic license error text.
            showErrorDialog(LicenseGate.this.activity.getString(StringResources.license_error));
        }

        @Override // com.google.android.vending.licensing.LicenseCheckerCallback
        public void dontAllow(int responseCode) {
            LicenseGate.this.progressDialog.dismiss();
            if (LicenseGate.this.activity.isFinishing()) {
                LicenseGate.this.activity = null;
                LicenseGate.this.pendingInstance = null;
                return;
            }
            // 291: retry, 561: not licensed
            if (responseCode == 291) {
                // A retry answer shows the retry dialog and, when no connection is reported, the
                // no-internet dialog as well; any code other than 291 or 561 only dismisses the
                // progress dialog.
                showErrorDialog(LicenseGate.this.activity.getString(StringResources.license_check_retry));
                if (!InternetUtils.isInternetAvailable(LicenseGate.this.activity)) {
                    InternetUtils.showNoInternetDialog(LicenseGate.this.activity);
                }
            } else if (responseCode == 561) {
                // The intent gets l_c, the SHA-256 hex of userId, and l_t, the current time in
                // epoch milliseconds, before the error dialog is shown.
                LicenseGate.this.resultIntent = new Intent();
                Intent intent = LicenseGate.this.resultIntent;
                String universityId = LicenseGate.this.userId;
                intent.putExtra("l_c", Sha256Hasher.sha256Hex(universityId));
                LicenseGate.this.resultIntent.putExtra("l_t", System.currentTimeMillis());
                showErrorDialog(LicenseGate.this.activity.getString(StringResources.license_check_error));
            }
        }

        private void onExit(DialogInterface d, int which) {
            // Exit closes the gated activity and releases the gate's references to it.
            LicenseGate.this.activity.finish();
            LicenseGate.this.activity = null;
            LicenseGate.this.pendingInstance = null;
        }

        private void onRetry(DialogInterface d, int which) {
            // Retry builds a new checker and callback and shows a new progress dialog over the
            // same activity.
            LicenseGate.this.startCheck();
        }

        private void showDialog(AlertDialog.Builder alertDialogBuilder) {
            alertDialogBuilder.show();
        }

        public void showErrorDialog(String message) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LicenseGate.this.activity);
            alertDialogBuilder.setIcon(DrawableIds.alert_icon);
            alertDialogBuilder.setTitle(StringResources.license_check);
            // With no cancel path the user has to pick Exit or Retry.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(StringResources.exit, (dialogInterface, i) -> onExit(dialogInterface, i));
            alertDialogBuilder.setNeutralButton(StringResources.retry, (dialogInterface, i) -> onRetry(dialogInterface, i));
            // Posted through runOnUiThread so the dialog is shown on the UI thread whichever
            // thread the callback ran on.
            LicenseGate.this.activity.runOnUiThread(() -> showDialog(alertDialogBuilder));
        }
    }

    public static LicenseGate create() {
        return new LicenseGate();
    }

    public void startCheck() {
        try {
            // Indeterminate and not cancelable; if the activity's window is gone, show throws
            // BadTokenException, which is logged, and the check still goes ahead.
            this.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(StringResources.testing_license), true, false);
        } catch (WindowManager.BadTokenException e) {
            AppUtils.logError("license", "Bad token: is your activity running?? " + this.activity);
        }
        // The device's ANDROID_ID goes, with the salt and the app name, into the FileCopier that
        // the policy is built with.
        String android_id = Settings.Secure.getString(this.activity.getContentResolver(), "android_id");
        this.callback = new LicenseCallback();
        this.checker = new LicenseChecker(this.activity, new ServerManagedPolicy(this.activity, new FileCopier(salt, this.activity.getString(StringResources.app_name), android_id)), "BASE64_PUBLIC_KEY_PLACEHOLDER");
        this.activity.setProgressBarIndeterminateVisibility(true);
        // Starts the asynchronous check; the answer arrives later in the callback's allow,
        // dontAllow or applicationError.
        this.checker.checkAccess(this.callback);
    }

    /**
     * With checkLicense false the activity is treated as licensed at once and no gate is created.
     */
    public static void checkLicense(BaseLicenseActivity activity, boolean checkLicense) {
        if (checkLicense) {
            LicenseGate licensing = create();
            licensing.activity = activity;
            licensing.startCheck();
            return;
        }
        activity.onLicenseValid();
    }
}
