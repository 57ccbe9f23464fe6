/*
 * Checks, requests and interprets Android runtime permissions for storage and notifications.
 * Request methods go through requestPermission2, which asks the system only when the permission is
 * missing. The system then reports back to the activity under the request code, and
 * checkReadResult, checkWriteResult or isGranted judge those results. Rationale and rejection
 * dialogs go through showPermissionDialog, whose button either retries the request or opens the
 * app's settings page. Storage codes 4 (read) and 2 (write) are shared between the request, dialog
 * and result methods, so changing one side breaks the match.
 */
package app.effects;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import app.resources.StringResources;
import app.util.AppConfig;
import app.util.AppUtils;

public abstract class PermissionHelper {

    /**
     * Returns true without checking below API 23 and from API 29 up; only versions in between
     * query the read permission.
     */
    public static boolean canReadExternalStorage(Context context) {
        if (AppConfig.SDK_VERSION <= 22 || AppConfig.SDK_VERSION >= 29)
            return true;

        return hasPermission(context, READ_EXTERNAL_STORAGE);
    }

    /**
     * Uses the same API window as canReadExternalStorage, checking the write permission in
     * between.
     */
    public static boolean canWriteExternalStorage(Context context) {
        if (AppConfig.SDK_VERSION <= 22 || AppConfig.SDK_VERSION >= 29)
            return true;

        return hasPermission(context, WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens this app's details page in system settings through a package: URI; a null activity
     * does nothing.
     */
    private static void openAppSettings(AppCompatActivity activity, DialogInterface dialogInterface, int i) {
        if (activity == null)
            return;

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when the permission is already granted. Otherwise it shows the retry dialog
     * only when the system advises a rationale and force_explain is true, and else goes straight
     * to the system prompt, whose answer reaches the activity under request_id.
     */
    private static void requestPermission2(final AppCompatActivity activity, int request_id, String permission, String message, boolean force_explain) {
        AppUtils.logDebug("PermissionUtils", "requestPermission() called with: " +
                "a = [" + activity + "], request_id = [" + request_id + "], " +
                "permission = [" + permission + "], message = [" + message + "], " +
                "force_explain = [" + force_explain + "]");
        int permissionCheck = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            boolean shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            AppUtils.logDebug("PermissionUtils", "shouldShow: " + shouldExplain);
            if (shouldExplain && force_explain) {
                showPermissionDialog(activity, message, true, request_id, permission);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        request_id);
            }
        }
    }


    /**
     * Accepts only results whose code matches targetCode, then requires the first entry to be
     * PERMISSION_GRANTED, so an empty array fails. For storage codes 2 and 4 on API 29 or later
     * the results are ignored and the answer is true. For example, checkWriteResult with code 2
     * and a denied result gives false on API 28 but true on API 30.
     */
    private static boolean checkGrantResult(final int code, int[] grantResults, int targetCode) {
        AppUtils.logError("PermissionUtils", "Request code " + code +
                " permission " + targetCode +
                " grantResults " + Arrays.toString(grantResults));
        if (code == targetCode) {
            // from API 29 on, storage requests count as granted
            if ((targetCode == 4 || targetCode == 2)) { // write or read permission
                if (AppConfig.SDK_VERSION >= 29) {
                    return true;
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    return false;
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }

        // A mismatched code, such as 2 passed to checkReadResult, returns false after logging.
        AppUtils.logError("PermissionUtils", "Invalid WRITE request code " + code);
        return false;
    }
    /**
     * When the activity is null or finishing it only logs. With can_retry the OK button repeats
     * the permission request; without it the button, labelled Settings, opens the app's settings
     * page and request_id and permission are not used.
     */
    private static void showPermissionDialog(final AppCompatActivity activity, String message, boolean can_retry, final int request_id, final String permission) {
        if (activity == null || activity.isFinishing()) {
            AppUtils.logError("PermissionUtils", "Activity null in showing declined dialog "
                    + activity + " msg " + message);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setMessage(message);
            if (can_retry) {
                final DialogInterface.OnClickListener clickListener = (dialogInterface, i) -> retryPermissionRequest(activity, request_id, permission, message, dialogInterface, i);
                final String ok = activity.getResources().getString(StringResources.ok_normal);
                builder.setPositiveButton(ok, clickListener);
            } else {
                final DialogInterface.OnClickListener clickListener = (dialogInterface, i) -> openAppSettings(activity, dialogInterface, i);
                final String ok = activity.getResources().getString(StringResources.settings);
                builder.setPositiveButton(ok, clickListener);
            }
            Dialog d = builder.create();
            // Must come before show(), since window features cannot change once the dialog content
            // is set.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.show();
        }
    }

    /**
     * A null context yields false rather than an exception.
     */
    private static boolean hasPermission(Context context, String writeExternalStorage) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, writeExternalStorage) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ignores request codes, because checkAnyGrant passes 0 for both, so only whether the first
     * result is granted matters.
     */
    public static boolean isGranted(int[] grantResults) {
        return checkAnyGrant(grantResults);
    }
    /**
     * Below API 33 notifications need no runtime grant, so this returns true there.
     */
    public static boolean canPostNotifications(Context context) {
        if (AppConfig.SDK_VERSION <= 32)
            return true;

        return hasPermission(context, POST_NOTIFICATIONS);
    }

    /**
     * Only request code 4, the one used by requestReadStorage and the read dialogs, can pass.
     */
    public static boolean checkReadResult(AppCompatActivity activity, int requestCode, int[] grantResults) {
        return checkGrantResult(requestCode, grantResults, 4);
    }

    /**
     * Only request code 2, the one used by requestWriteStorage and the write dialogs, can pass.
     */
    public static boolean checkWriteResult(AppCompatActivity activity, int requestCode, int[] grantResults) {
        return checkGrantResult(requestCode, grantResults, 2);
    }
    /**
     * Passes force_explain as false so the retry goes straight to the system prompt instead of
     * reopening the dialog.
     */
    private static void retryPermissionRequest(AppCompatActivity activity, int request_id, String permission, String message, DialogInterface dialogInterface, int i) {
        requestPermission2(activity, request_id, permission, message, false);
    }

    /**
     * The result arrives under the caller's requestCode; isGranted can judge it because it ignores
     * the code.
     */
    public static void requestNotificationPermission(AppCompatActivity activity, int requestCode) {
        int request_id = requestCode;
        int msg = StringResources.required_permission_notifs;
        requestPermission2(activity, request_id, POST_NOTIFICATIONS, activity.getString(msg), false);
    }
    private static boolean checkAnyGrant(int[] grantResults) {
        return checkGrantResult(0, grantResults, 0);
    }

    public static void requestReadStorage(AppCompatActivity activity) {
        final int requestReadExternalStorage = 4;
        int msg = StringResources.required_permission_read_storage;
        requestPermission2(activity, requestReadExternalStorage, READ_EXTERNAL_STORAGE, activity.getString(msg), false);
    }

    public static void requestWriteStorage(AppCompatActivity activity) {
        final int requestWriteExternalStorage = 2;
        int msg = StringResources.required_permission_write_storage;
        requestPermission2(activity, requestWriteExternalStorage, WRITE_EXTERNAL_STORAGE, activity.getString(msg), false);
    }

    /**
     * Results come back under requestCode, which checkWriteResult accepts only when it is 2;
     * isGranted checks them regardless of code.
     */
    public static void requestWriteStorageWithCode(AppCompatActivity activity, int requestCode) {
        int msg = StringResources.required_permission_write_storage;
        requestPermission2(activity, requestCode, WRITE_EXTERNAL_STORAGE, activity.getString(msg), false);
    }

    /**
     * Uses the settings variant of the dialog, which sends the user to the app's settings page
     * instead of re-requesting.
     */
    public static void showNotificationRejectedDialog(final AppCompatActivity activity) {
        final int requestNotificationPermission = 23;
        int msg = StringResources.permission_notifs_rejected;
        showPermissionDialog(activity, activity.getString(msg), false, requestNotificationPermission, POST_NOTIFICATIONS);
    }

    /**
     * The retry button re-requests with code 4, so its outcome passes checkReadResult.
     */
    public static void showReadStorageRationale(final AppCompatActivity activity) {
        final int requestReadExternalStorage = 4;
        int msg = StringResources.required_permission_read_storage;
        showPermissionDialog(activity, activity.getString(msg), true, requestReadExternalStorage, READ_EXTERNAL_STORAGE);
    }

    /**
     * There is no retry; the button opens settings instead.
     */
    public static void showReadRejectedDialog(final AppCompatActivity activity) {
        final int requestReadExternalStorage = 4;
        int msg = StringResources.permission_read_rejected;
        showPermissionDialog(activity, activity.getString(msg), false, requestReadExternalStorage, READ_EXTERNAL_STORAGE);
    }

    public static void showWriteStorageRationale(final AppCompatActivity activity) {
        final int requestWriteExternalStorage = 2;
        int msg = StringResources.required_permission_write_storage;
        showPermissionDialog(activity, activity.getString(msg), true, requestWriteExternalStorage, WRITE_EXTERNAL_STORAGE);
    }

    public static void showWriteStorageRationaleWithCode(final AppCompatActivity activity, int requestCode) {
        int msg = StringResources.required_permission_write_storage;
        showPermissionDialog(activity, activity.getString(msg), true, requestCode, WRITE_EXTERNAL_STORAGE);
    }

    public static void showWriteRejectedDialog(final AppCompatActivity activity) {
        final int requestWriteExternalStorage = 2;
        int msg = StringResources.permission_write_rejected;
        showPermissionDialog(activity, activity.getString(msg), false, requestWriteExternalStorage, WRITE_EXTERNAL_STORAGE);
    }
}
