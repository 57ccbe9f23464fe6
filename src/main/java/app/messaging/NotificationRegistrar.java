/*
 * Registers the device for push notifications with a notification server, keeps the resulting IDs
 * and confirmation flags in shared preferences, and mirrors the server-assigned ID to a community
 * service. init inspects the stored state and either unregisters, starts a registration, or
 * re-checks an unconfirmed one. Registration gets an ID (a caller-given sender, the stored ID or a
 * Firebase installation ID) and hands it to registerOnServer, which saves the server's reply and
 * asks the server whether the device is registered. Only init assigns packageName, which names the
 * preferences file that getPreferences opens, so stored values are read under that name once init
 * has run.
 */
package app.messaging;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.license.Sha256Hasher;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.obvotra.components.community.CommunityFragment;

import app.effects.PermissionHelper;
import app.util.AppConfig;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.resources.StringResources;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.NameValue;
import app.net.ServerSelector;
import app.net.XmlLoader;

/**
 * Registration state lives in static fields shared by every flow. registerDevice, init and
 * unregister set appContext, and each flow sets it back to null when it ends (the confirm flow
 * leaves it while a registration is running). Methods that read appContext instead of taking a
 * context only work while a flow is running.
 */
public abstract class NotificationRegistrar {

    private static final String TAG = "Notifications";

    /**
     * Application context for the flow that is running; markRegistrationConfirmed,
     * markUnregistrationConfirmed, isRegistrationConfirmed and the runnables read it instead of
     * taking a parameter, so they do nothing or use null once a flow has cleared it.
     */
    static Context appContext;
    /**
     * Set lazily by init or RegisterTask; once it is non-null, RegisterTask skips adding another
     * completion listener and only awaits getId().
     */
    static FirebaseInstallations installations;
    /**
     * ID passed to registerDevice; null makes registerRunnable fall back to the stored
     * registration ID, and finishRegistration resets it to null after a server registration.
     */
    private static String senderId;
    /**
     * ID last read from preferences by init or taken from the installation ID by RegisterTask;
     * confirmRunnable sends this value to the server.
     */
    private static String registrationId;
    /**
     * Firebase installation ID, filled either by a completion listener or by the blocking await in
     * RegisterTask, whichever finishes first.
     */
    private static String installationId;
    /**
     * ID that unregisterRunnable removes; unregister sets it, and unregisterOnServer resets it to
     * null after a server check.
     */
    private static String pendingRegId;
    /**
     * Used by getPreferences as the file name, so every preference read or write in this class
     * depends on init having set it.
     */
    private static String packageName;
    /**
     * Server-assigned ID parsed in registerOnServer; it is an empty string when the reply held no
     * positive number.
     */
    private static String appInDeviceIdValue;
    /**
     * Volatile because registerDevice sets it on the caller's thread while confirmRunnable reads
     * it on its own thread to decide whether it may clear appContext.
     */
    private static volatile boolean registrationRunning;

    /**
     * AsyncTask.execute queues doInBackground on a background thread and later runs onPostExecute
     * on the main thread.
     */
    private static void startRegisterTask() {
        new RegisterTask().execute(null, null, null);
    }

    /**
     * Completion callback for the installation ID request started by init; on failure
     * installationId stays as it was, and RegisterTask will then wait for the ID itself.
     */
    private static void onInstallationId(final Task task) {
        if (task.isSuccessful()) {
            AppUtils.logDebug(TAG, "Installation ID: " + task.getResult());
            installationId = (String) task.getResult();

        } else {
            AppUtils.logError(TAG, "Unable to get Installation ID");
        }
    }

    /**
     * Reads the static field when the toast is built, so it shows whatever value the field holds
     * at that moment.
     */
    private static void showRegistrationAid(final Context c) {
        Toast.makeText(c, "Registration aid " + appInDeviceIdValue, Toast.LENGTH_LONG).show();
    }

    /**
     * Long toast; callers post it to the UI thread through runOnUiThread.
     */
    private static void showToast(final Context c, final String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Background registration that uses the Firebase installation ID as the registration ID and
     * ends the flow in onPostExecute by clearing appContext and registrationRunning.
     */
    public static class RegisterTask extends AsyncTask<Void, Void, String> {

        /**
         * Same handling as the outer listener, with distinct log text so the log shows which
         * request delivered the ID.
         */
        private static void onInstallationId(final Task task) {
            if (task.isSuccessful()) {
                AppUtils.logDebug(TAG, "Installation ID2: " + task.getResult());
                installationId = (String) task.getResult();

            } else {
                AppUtils.logError(TAG, "Unable to get Installation ID2");
            }
        }

        /**
         * Returns a status message for onPostExecute: an empty string when no ID could be obtained
         * or a SecurityException occurred, an error text when server registration threw, or the
         * success text otherwise.
         */
        @SuppressWarnings("deprecation")
        protected String doInBackground(Void... params) {
            String msg = "";
            if(appContext == null){
                AppUtils.logError(TAG, "1 NULL mAppContext");
            }

            // The installation ID arrives through a completion listener. init starts this request
            // early so the ID is usually ready by the time this task runs; if it is not, this
            // background thread waits for the request to complete.
            if (installations == null) {
                installations = FirebaseInstallations.getInstance();
                installations.getId().addOnCompleteListener(task -> {
                    onInstallationId(task);
                });
            }
            if (installationId == null) {
                try {
                    installationId = Tasks.await(installations.getId());
                } catch (Exception ex) {
                    AppUtils.logErrorWithThrowable(TAG, "Unable to get Installation ID", ex);
                }
            }

            if(appContext == null){
                AppUtils.logError(TAG, "2 NULL mAppContext");
            }

            try {
                // A fresh installation ID replaces any value init read from preferences, so the
                // server always receives the current ID when one is available.
                if (installationId != null) {
                    registrationId = installationId;
                }
                // If neither the installation ID nor a previous value is available, nothing is
                // sent to the server and nothing is saved.
                if (registrationId == null || registrationId.equals("")) {
                    AppUtils.logError(TAG, "No registration ID available, not registering");
                    return "";
                }
                AppUtils.logDebug(TAG, "regid: " + registrationId);
                msg = "Device registered, registration ID=" + registrationId;

                AppUtils.logDebug(TAG, "Device registered, registration ID=" + registrationId);

                if (appContext == null) {
                    AppUtils.logError(TAG, "NULL mAppContext");
                }
            } catch (SecurityException ex) {

                AppUtils.logException(ex);
                AppUtils.logErrorWithThrowable(TAG, "Security exception " + msg, ex);
                AppUtils.logDebug(TAG, "7 mAppContext to null");
                // Clears the flow's context here; onPostExecute clears it again and also resets
                // registrationRunning.
                appContext = null;
                return "";
            }

            try {
                // registerOnServer returns true only when the server's is_registered check reports
                // the device as found.
                boolean confirmedRegister = registerOnServer(appContext, registrationId);
                if(appContext == null){
                    AppUtils.logError(TAG, "4 NULL mAppContext");
                }
                // saveRegId writes the confirmation flag as "no", so markRegistrationConfirmed has
                // to run after it; reversing the two calls would leave every registration
                // unconfirmed.
                saveRegId(appContext, registrationId);
                if(appContext == null){
                    AppUtils.logError(TAG, "5 NULL mAppContext");
                }
                if (confirmedRegister) {
                    markRegistrationConfirmed();
                }

            } catch (Exception ex) {
                // Any exception from the server round trip or the preference writes ends up in the
                // returned message rather than propagating.
                msg = "Error :" + ex.getMessage();
                AppUtils.logErrorWithThrowable(TAG, "error: " + ex.getMessage(), ex);
            }
            return msg;
        }

        /**
         * Runs on the main thread after doInBackground and ends the flow; confirmRunnable checks
         * registrationRunning to know that this step has happened.
         */
        protected void onPostExecute(String msg) {
            AppUtils.logDebug(TAG, "MSG " + msg);
            AppUtils.logDebug(TAG, "9 mAppContext to null");
            appContext = null;
            registrationRunning = false;
        }
    }

    /**
     * A null context returns 0 without querying Play services; 0 is the value of
     * ConnectionResult.SUCCESS, so checkPlayServices treats it as available.
     */
    private static int getPlayServicesStatus(Context context) {
        if (context == null) {
            return 0;
        }
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        return apiAvailability.isGooglePlayServicesAvailable(context);
    }

    /**
     * Starts a registration on a new thread; a null sender means the stored registration ID is
     * reused, or a fresh RegisterTask is started when none is stored.
     */
    public static void registerDevice(Context context, String sender) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        senderId = sender;
        registrationRunning = true;

        // registerRunnable reads senderId and appContext, so both are assigned before the thread
        // starts.
        new Thread(registerRunnable).start();
    }

    /**
     * With a non-empty sender the registration completes on the calling thread and the flow's
     * state is cleared here; with an empty or null sender the work moves to RegisterTask, which
     * clears the state in onPostExecute.
     */
    private static void finishRegistration(String sender) {
        if ((sender != null) && (!sender.equals(""))) {
            boolean confirmedRegister = registerOnServer(appContext, sender);
            saveRegId(appContext, sender);
            if (confirmedRegister) {
                markRegistrationConfirmed();
            }
            AppUtils.logDebug(TAG, "3 mAppContext to null");
            appContext = null;
            senderId = null;
            registrationRunning = false;
        } else {
            // Runs on the background thread started by registerDevice.
            startRegisterTask();
        }
    }

    /**
     * Maps known package names to the numeric app IDs sent in the app_id parameter; a null or
     * unknown package name gives "0".
     */
    private static String getAppIdForPackage(String packageName) {

        AppUtils.logDebug(TAG, "notif package name " + packageName);
        if(packageName == null){
            return "0";
        }
        if (packageName.equals("com.superbanner")) {
            return "5";
        } else if (packageName.equals("com.superbannerfull")) {
            return "6";
        } else if (packageName.equals("com.photomontager")) {
            return "8";
        } else if (packageName.equals("com.photomontagerfull")) {
            // For this package and one other, debug builds report a different ID from release
            // builds.
            if (AppConfig.isDebug) {
                AppUtils.logDebug(TAG, "notif reg photomontager development ");
                return "10";
            }
            return "9";
        } else if (packageName.equals("com.zalrotix")) {
            return "11";
        } else if (packageName.equals("com.superphotofull")) {
            if (AppConfig.isDebug) {
                AppUtils.logDebug(TAG, "notif reg zalrotix development ");
                return "13";
            }
            return "12";
        } else if (packageName.equals("com.obvotra.pixanimator")) {
            return "14";
        } else if (packageName.equals("io.zentevan.pixslider")) {
            return "103";
        } else if (packageName.equals("com.photofacer")) {
            return "16";
        } else if (packageName.equals("com.photofacerfull")) {
            return "17";
        } else if (packageName.equals("com.paintle")) {
            return "19";
        } else if (packageName.equals("com.paintlefull")) {
            return "20";
        } else if (packageName.equals("io.zentevan.supervideo")) {
            return "79";
        } else if (packageName.equals("io.zentevan.painnt")) {
            return "111";
        }
        return "0";
    }

    /**
     * Registers the ID with the notification server in two requests: create_mobile stores the
     * device and replies with the app-in-device ID, then is_registered confirms the registration.
     * Returns true only when the second reply is JSON whose "found" is true; a missing server URL
     * returns false before any request.
     */
    private static boolean registerOnServer(Context context, String sender) {
        String serverUrl = ServerSelector.getNotifServer(context);
        AppUtils.logDebug(TAG, "notif_server: " + serverUrl);
        if (serverUrl == null) {
            AppUtils.logError(TAG, "Not registering to server, notification server not valid");
            return false;
        }
        String serverPath = "devices/create_mobile/1";
        serverUrl += "/" + serverPath;

        // Example: SDK_VERSION 34 gives the prefix "34", 9 gives "09", so the token is the
        // two-digit SDK number, an underscore and the hashed device ID from getDeviceId.
        String deviceToken = String.format(Locale.US, "%02d", AppConfig.SDK_VERSION) + "_" + getDeviceId(appContext);
        // Spaces become hyphens so the value fits in the query string, for example manufacturer
        // "Maker" and model "Model 7" give "Maker-Model-7".
        String deviceName = (Build.MANUFACTURER + "-" + Build.MODEL).replaceAll(" ", "-");
        String devicePlatform = "android";

        String packageName = "";
        if(context != null){
            packageName = context.getPackageName();
        }

        String appId = getAppIdForPackage(packageName);
        AppUtils.logDebug(TAG, "app_id: " + appId);

        int version = AppUtils.getVersionCode(context);

        String language = AppUtils.getLanguageCode(context);

        // The parameters are appended without URL encoding, so each value is used exactly as built
        // above.
        String uri = serverUrl + "?device_token=" + deviceToken + "&device=" + deviceName
                + "&platform=" + devicePlatform + "&app_id=" + appId + "&version=" + version + "&lang=" + language + "&reg_id=" + sender;

        AppUtils.logDebug(TAG, "uri " + uri);

        String reply = null;
        int aid = 0;

        try {
            XmlLoader loader = new XmlLoader();
            reply = loader.fetchXml(uri);
            // A reply starting with "error" leaves aid at 0; other replies longer than three
            // characters have their first three characters dropped and the remainder parsed as the
            // ID.
            if (reply.startsWith("error")) {
                AppUtils.logError(TAG, "Notification reg error: " + reply);
                if (AppConfig.showErrorToasts) {
                    if (context instanceof Activity) {
                        final String errorMsg = reply;
                        ((Activity) context).runOnUiThread(() -> {
                            showToast(context, errorMsg);
                        });
                    }
                }
            } else if (reply.length() > 3) {
                // Example: a reply "ab:42" gives substring(3) = "42" and aid = 42; a reply of
                // three characters or fewer leaves aid at 0.
                aid = Integer.parseInt(reply.substring(3));
            }
        } catch (NumberFormatException nfe) {
            AppUtils.logException(nfe);

            if (reply != null) {
                AppUtils.logErrorWithThrowable(TAG, "Invalid aid " + reply.substring(3), nfe);
            }
        }
        // Zero or negative IDs are stored as an empty string, which getAppInDeviceId and
        // checkCommunityRegister treat as "no ID".
        if (aid > 0) {
            appInDeviceIdValue = Integer.toString(aid);
        } else {
            appInDeviceIdValue = "";
        }

        // The save also triggers checkCommunityRegister, so the community service is updated as
        // soon as a new server ID is stored.
        saveAppInDeviceId(context, appInDeviceIdValue);
        AppUtils.logDebug(TAG, "Registration device token " + deviceToken);
        AppUtils.logDebug(TAG, "Registration reg id " + sender);
        AppUtils.logDebug(TAG, "Registration aid " + appInDeviceIdValue);
        // The toast is only posted when the context is an Activity, and the field is set to null
        // right after posting it.
        if (AppConfig.isDebug) {
            if (context instanceof Activity) {
                final Context finContext = context;
                ((Activity) context).runOnUiThread(() -> {
                    showRegistrationAid(finContext);
                });
            }
            appInDeviceIdValue = null;
        }

        // Second request to the same server: is_registered/<sender>/<deviceToken>, with the same
        // token that was sent to create_mobile.
        serverUrl = ServerSelector.getNotifServer(context);
        serverPath = "devices/is_registered";
        serverUrl += "/" + serverPath;

        uri = serverUrl + "/" + sender + "/" + deviceToken;
        XmlLoader loader = new XmlLoader();
        reply = loader.fetchXml(uri);
        try {
            JSONObject json = new JSONObject(reply);
            boolean found = json.getBoolean("found");
            // Any reply that is not JSON with a boolean "found" throws JSONException and leads to
            // a false return.
            if (found) {
                if (AppConfig.isDebug) {
                    AppUtils.logDebug(TAG, "Registration confirmed");
                }
                AppUtils.logDebug(TAG, "1 mAppContext to null");
                return true;
            } else {
                if (AppConfig.isDebug) {
                    AppUtils.logDebug(TAG, "Server failed to confirm registration");
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return false;

    }

    /**
     * An explicit "notifications_enabled" preference wins; when it was never written, the default
     * is the current permission state, so on API 33 and above a user without the permission counts
     * as disabled.
     */
    public static boolean areNotificationsEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (prefs != null) {
            boolean permitted = hasNotificationPermission(context);
            return (prefs.getBoolean("notifications_enabled", permitted));
        }
        return true;
    }

    /**
     * Below API 33 there is no runtime notification permission to check, so the result is true.
     */
    public static boolean hasNotificationPermission(Context context) {
        if (AppConfig.SDK_VERSION >= 33 && !PermissionHelper.canPostNotifications(context)) {
            return false;
        }
        return true;
    }

    /**
     * Stores the ID together with the current version code, which getRegistrationId later
     * compares, and resets the registration confirmation to "no" until the server confirms.
     */
    static void saveRegId(Context context, String regId) {
        if (context == null || regId == null) {
            return;
        }

        SharedPreferences prefs = getPreferences(context);
        int appVersion = AppUtils.getVersionCode(context);

        AppUtils.logDebug(TAG, "Saving regId " + regId + " on app version " + appVersion);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, regId);
            editor.putInt(PROPERTY_APP_VERSION, appVersion);

            //Clear the confirmation flag
            editor.putString(IS_REGISTERED_CONFIRMATED, "no");
            editor.apply();
        }
    }

    /**
     * An empty aidId is stored as is; readers treat the empty string as absent.
     */
    private static void saveAppInDeviceId(Context context, String aidId) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            AppUtils.logDebug(TAG, "Saving appInDeviceId " + aidId);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_APP_IN_DEVICE_ID, aidId);
            editor.apply();
        }

        // Uses appContext rather than the parameter, so the community check is skipped when no
        // flow is running.
        checkCommunityRegister(appContext);
    }

    /**
     * Recording the ID sent to the community service lets checkCommunityRegister see when the
     * stored server ID has changed.
     */
    private static void saveCommunityAppInDeviceId(Context context, String aidId) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            AppUtils.logDebug(TAG, "Saving community appInDeviceId " + aidId);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_COMMUNITY_APP_IN_DEVICE_ID, aidId);
            editor.apply();
        }
    }

    /**
     * Keeps the community service's device ID in line with the app-in-device ID, but only when
     * notifications are enabled, the device_notification_enabled preference (default true) is set,
     * and the community session is authenticated.
     */
    public static void checkCommunityRegister(final Context context) {
        AppUtils.logDebug(TAG, "checkCommunityRegister");

        if (context == null) {
            return;
        }

        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            boolean isEnabled = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getBoolean("device_notification_enabled", true);
            if (NotificationRegistrar.areNotificationsEnabled(context) && isEnabled && CommunityFragment.isAuthenticated(context)) {
                String appInDeviceId = NotificationRegistrar.getAppInDeviceId(context);
                String communityAppInDeviceId = NotificationRegistrar.getCommunityAppInDeviceId(context);
                AppUtils.logDebug(TAG, "appInDeviceId: " + appInDeviceId);
                AppUtils.logDebug(TAG, "community AppInDeviceId: " + communityAppInDeviceId);
                // Equal IDs, including both empty, need nothing. When the IDs differ and a
                // community ID exists, the old entry is removed first; if the local ID is empty,
                // registerCommunityAppInDevice then does nothing, so the end result is only a
                // removal.
                if (!communityAppInDeviceId.equals(appInDeviceId)) {
                    if (!communityAppInDeviceId.equals("")) {
                        AppUtils.logDebug(TAG, "DELETE AND REGISTER");

                        NotificationRegistrar.removeCommunityAppInDevice(context);
                        NotificationRegistrar.registerCommunityAppInDevice(context);

                    } else {
                        AppUtils.logDebug(TAG, "REGISTER_ONLY");
                        NotificationRegistrar.registerCommunityAppInDevice(context);
                    }
                }
            }
        }
    }


    /**
     * Empties the stored ID instead of removing the key, and marks the unregistration as
     * unconfirmed until the server check in unregisterOnServer succeeds.
     */
    static void clearRegId(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            AppUtils.logDebug(TAG, "Deleting regId");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, "");
            editor.putString(IS_UNREGISTERED_CONFIRMATED, "no");
            editor.apply();
        }
    }

    /**
     * Removing the key makes getCommunityAppInDeviceId return "" and lets the next
     * checkCommunityRegister register again.
     */
    private static void clearCommunityAppInDevice(final Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(PROPERTY_COMMUNITY_APP_IN_DEVICE_ID);
            editor.apply();
        }
    }

    /**
     * Returns "" when no ID is stored or when it was saved under another version code, so an app
     * update forces a new registration.
     */
    private static String getRegistrationId(Context context) {
        if (context == null) {
            return "";
        }
        final SharedPreferences prefs = getPreferences(context);
        String registrationId = "";
        if (prefs != null) {
            registrationId = prefs.getString(PROPERTY_REG_ID, "");
        }
        if (registrationId.equals("")) {
            AppUtils.logDebug(TAG, "getRegistrationId - Registration not found.");
            return "";
        }
        // Example: an ID saved on version 12 and read on version 13 gives "". The prefs == null
        // case already returned above, because the ID stays "" in that case.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // A registration saved by another app version is not used
        int currentVersion = AppUtils.getVersionCode(context);
        AppUtils.logDebug(TAG, "getRegistrationId - registeredVersion: " + registeredVersion);
        AppUtils.logDebug(TAG, "getRegistrationId - currentVersion: " + currentVersion);
        if (registeredVersion != currentVersion) {
            AppUtils.logDebug(TAG, "getRegistrationId - App version changed.");
            return "";
        }
        AppUtils.logDebug(TAG, "getRegistrationId - Registration id: " + registrationId);
        return registrationId;
    }

    /**
     * Empty when the server never supplied a positive ID or registration has not run.
     */
    public static String getAppInDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        final SharedPreferences prefs = getPreferences(context);
        String aid = "";
        if (prefs != null) {
            aid = prefs.getString(PROPERTY_APP_IN_DEVICE_ID, "");
        }

        if (aid.equals("")) {
            AppUtils.logDebug(TAG, "AppInDeviceID not found.");
            return "";
        }
        AppUtils.logDebug(TAG, "AppInDeviceID " + aid);
        return aid;
    }

    /**
     * Empty means no device entry is known to exist on the community service.
     */
    public static String getCommunityAppInDeviceId(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences prefs = getPreferences(context);
        String aid = "";
        if (prefs != null) {
            aid = prefs.getString(PROPERTY_COMMUNITY_APP_IN_DEVICE_ID, "");
        }

        if (aid.equals("")) {
            AppUtils.logDebug(TAG, "Community AppInDeviceID not found.");
            return "";
        }

        AppUtils.logDebug(TAG, "Community AppInDeviceID " + aid);
        return aid;
    }

    /**
     * Only acts when a community ID is stored and the community session is authenticated; it sends
     * the stored ID as notif_id to the remove-device URL in the background.
     */
    public static void unregisterCommunityAppInDevice(Context context, Runnable r) {
        AppUtils.logDebug(TAG, "removeRegisterCommunityAppInDevice");

        String aid = getCommunityAppInDeviceId(context);
        AppUtils.logDebug(TAG, "removeRegisterCommunityAppInDevice communityAppInDeviceId: " + aid);
        AppUtils.logDebug(TAG, "removeRegisterCommunityAppInDevice isAuthentication: " + CommunityFragment.isAuthenticated(context));
        if (!aid.equals("") && CommunityFragment.isAuthenticated(context)) {

            List<NameValue> params = new ArrayList<>();
            params.add(new NameValue("notif_id", aid));

            String baseUrl = CommunityFragment.getBaseUrl(context);
            String removeTransactionUrl = CommunityFragment.removeDeviceUrl(baseUrl);

            CommunityFragment.postRequestInBackground(context, removeTransactionUrl, params);
            // The local ID is cleared right after the request is queued, without waiting for the
            // server's answer.
            clearCommunityAppInDevice(context);
        }

    }

    /**
     * Sends the current app-in-device ID to the community add-device URL and records it locally;
     * with no app-in-device ID nothing is sent.
     */
    public static void registerCommunityAppInDevice(Context context) {
        AppUtils.logDebug(TAG, "registerCommunityAppInDevice");

        String aid = getAppInDeviceId(context);
        if (!aid.equals("")) {

            List<NameValue> params = new ArrayList<>();
            params.add(new NameValue("notif_id", aid));

            String baseUrl = CommunityFragment.getBaseUrl(context);
            String addDeviceUrl = CommunityFragment.addDeviceUrl(baseUrl);

            CommunityFragment.postRequestInBackground(context, addDeviceUrl, params);

            // Stored after queuing the request, so a later checkCommunityRegister sees the IDs as
            // equal and does not send it again.
            saveCommunityAppInDeviceId(context, aid);
        }
    }

    /**
     * Hashes the persistent random UUID plus a fixed salt with Sha256Hasher.sha256Hex; the UUID is
     * the same on every call, so the device ID stays stable until the preferences are cleared.
     */
    public static String getDeviceId(Context context) {
        if (context != null) {
            String salt = "zz";
            String deviceUuid = getOrCreateDeviceUuid(context);
            String deviceId = Sha256Hasher.sha256Hex(deviceUuid + salt);
            AppUtils.logDebug(TAG, "Device ID: " + deviceId);
            return deviceId;
        }
        return "";
    }

    /**
     * Key of the stored registration ID, written by saveRegId and emptied by clearRegId.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Uses the ID given to unregister, or the stored one when none was given, then asks the server
     * and clears the local state.
     */
    private static final Runnable unregisterRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingRegId == null) {
                pendingRegId = getRegistrationId(appContext);
            }
            unregisterOnServer(pendingRegId);
        }
    };
    /**
     * init posts this to the UI thread, so the registration AsyncTask is started from the main
     * thread.
     */
    private static Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            startInitialRegistration();
        }
    };
    /**
     * Key of the server-assigned ID from registerOnServer.
     */
    private static final String PROPERTY_APP_IN_DEVICE_ID = "appindevice_id";
    /**
     * Key of the ID last sent to the community service.
     */
    private static final String PROPERTY_COMMUNITY_APP_IN_DEVICE_ID = "community_appindevice_id";
    /**
     * Version code saved with the registration ID so that getRegistrationId can reject IDs from
     * other versions.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Flags stored as the strings "yes" and "no"; isRegistrationConfirmed accepts only "yes".
     */
    private static final String IS_REGISTERED_CONFIRMATED = "IS_REGISTERED_CONFIRMATED";
    private static final String IS_UNREGISTERED_CONFIRMATED = "IS_UNREGISTERED_CONFIRMATED";
    /**
     * Key of the random UUID from getOrCreateDeviceUuid.
     */
    public static final String DEVICE_UUID_KEY = "DEVICE_UUID";
    /**
     * A separate preferences file from the one getPreferences opens; it only holds the GPS_problem
     * flag used by the Play services dialog.
     */
    static final String SHARED_PREFERENCES = "hinter";
    /**
     * Confirms a stored ID that the server has not yet confirmed, then ends the flow unless a
     * registration flow is still running.
     */
    private static final Runnable confirmRunnable = new Runnable() {
        @Override
        public void run() {
            if (registerOnServer(appContext, registrationId)) {
                markRegistrationConfirmed();
            }
            if (!registrationRunning) {
                appContext = null;
            }
        }
    };
    /**
     * Runs the registration on the thread started by registerDevice, resolving a null sender from
     * preferences first.
     */
    private static final Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            if (senderId == null) {
                senderId = getRegistrationId(appContext);
            }
            AppUtils.logDebug(TAG, "regid_registrationsend: " + senderId);
            finishRegistration(senderId);
        }
    };

    /**
     * Convenience form of unregisterCommunityAppInDevice with no callback.
     */
    public static void removeCommunityAppInDevice(Context context) {
        unregisterCommunityAppInDevice(context, null);
    }

    /**
     * Generates a UUID once and stores it with apply(); the in-memory value is returned at once,
     * so callers get the same value before the write reaches disk.
     */
    private static String getOrCreateDeviceUuid(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String uuid = prefs.getString(DEVICE_UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            getPreferences(context).edit()
                    .putString(DEVICE_UUID_KEY, uuid)
                    .apply();
            AppUtils.logDebug(TAG, "Generated DEVICE_UUID " + uuid);
        }
        AppUtils.logDebug(TAG, "Obtained DEVICE_UUID " + uuid);
        return uuid;
    }

    /**
     * Only on API 33 and above: when the permission is missing, notifications_enabled is written
     * as false, so areNotificationsEnabled returns false even after a user had enabled them.
     */
    public static void disableIfPermissionDenied(Context context) {
        if (AppConfig.SDK_VERSION >= 33 && !PermissionHelper.canPostNotifications(context)) {
            AppUtils.logDebug(TAG, "Disabled notifications, permission is not granted");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("notifications_enabled", false);
            editor.apply();
        }
    }

    /**
     * On the target manufacturer no registration is started, yet the preference is still set to
     * true.
     */
    public static void enableNotifications(Context context) {
        AppUtils.logDebug(TAG, "Setting Notifications as enabled");
        if (AppUtils.isTargetManufacturer()) {
            AppUtils.logDebug("SETTINGS", "registering in settings Amazon");
        } else {
            AppUtils.logDebug("SETTINGS", "registering in settings");
            registerDevice(context, null);
        }

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("notifications_enabled", true);
        edit.apply();
    }

    /**
     * Entry point that makes the stored state agree with the notification setting: disabled with a
     * stored ID starts unregistration, enabled with no ID starts registration, and enabled with an
     * unconfirmed ID re-checks the server.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        packageName = context.getPackageName();

        // With notifications disabled and no stored ID, the method returns here and no server call
        // is made.
        if (!areNotificationsEnabled(context)) {
            String pendingRegId = getRegistrationId(appContext);
            if (!pendingRegId.equals("")) {
                unregister(appContext, pendingRegId);
                AppUtils.logError(TAG, "Notifications disabled and regid not empty");
                if (AppConfig.isDebug) {
                    AppUtils.logError(TAG, "delete regid: " + pendingRegId);
                }
            }
            return;
        }

        // Without Play services, nothing beyond this point runs, so no installation ID is
        // requested and no registration starts.
        if (checkPlayServices(context)) {
            installations = FirebaseInstallations.getInstance();
            installations.getId().addOnCompleteListener(task -> {
                onInstallationId(task);
            });

            registrationId = getRegistrationId(appContext);
            String aid = getAppInDeviceId(appContext);
            if (AppConfig.isDebug) {
                AppUtils.logError(TAG, "regid " + registrationId);
                AppUtils.logError(TAG, "aid " + aid);
                if (context instanceof Activity) {
                    Toast.makeText(context, "Aid: " + aid, Toast.LENGTH_LONG).show();
                }
            }
            // A registration can only start when the context is an Activity, because the task is
            // launched through runOnUiThread.
            if (registrationId.equals("")) {
                AppUtils.logError(TAG, "Notifications enabled and reg_id empty");
                if (context instanceof Activity) {
                    appContext = context.getApplicationContext();
                    ((Activity) context).runOnUiThread(retryRunnable);
                } else {
                    AppUtils.logDebug(TAG, "PROBLEMS!! Notifications enabled, reg_id empty and activity null");
                }
            } else if (!isRegistrationConfirmed()) {
                // A stored ID that the server never confirmed is re-checked on a background thread
                // with confirmRunnable.
                AppUtils.logDebug(TAG, "Notifications enabled, reg_id not empty but server confirmation not found");
                appContext = context.getApplicationContext();
                new Thread(confirmRunnable).start();
            }
        } else {
            AppUtils.logError(TAG, "No valid Google Play Services found.");
        }
    }

    /**
     * Used by retryRunnable on the UI thread.
     */
    static void startInitialRegistration() {
        startRegisterTask();
    }

    /**
     * Dialog with three buttons: OK sends the Play services resolution intent for the error code,
     * Cancel closes, and the negative button stores GPS_problem so checkPlayServices stops showing
     * the dialog.
     */
    protected static void showPlayServicesErrorDialog(final Context context, final int errorCode) {
        if (context == null) {
            return;
        }

        final Context finalContext = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String errorTitle =  context.getString(StringResources.gps_error_title);
        String errorMessage = context.getString(StringResources.gps_error_message);

        if (!errorTitle.equals("")) {
            builder.setTitle(errorTitle);
        }
        builder.setMessage(errorMessage);
        builder.setPositiveButton(context.getString(StringResources.ok2), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Request code 9000 is passed with the error code to build the resolution
                    // intent.
                    PendingIntent pendingIntent = GooglePlayServicesUtil.getErrorPendingIntent(errorCode,
                            finalContext, 9000);
                    pendingIntent.send();

                } catch (PendingIntent.CanceledException e) {

                }

            }
        });
        builder.setNeutralButton(context.getString(StringResources.cancel), null);
        builder.setNegativeButton(context.getString(StringResources.dont_show_again), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Written to the SHARED_PREFERENCES file, which is the file checkPlayServices
                // reads the flag from.
                SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES, 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("GPS_problem", true);
                editor.apply();
            }
        });

        AppUtils.logDebug(TAG, "Showing alert dialog: " + errorMessage);

        builder.show();
    }

    /**
     * Returns true only when Play services report success; otherwise it logs and returns false,
     * after posting the error dialog when the error is an update-required or disabled error, the
     * user has not opted out, and the context is an Activity.
     */
    public static boolean checkPlayServices(Context context) {
        AppUtils.logDebug(TAG, "Context to check play services availability " + context);
        // check service availability
        int result = getPlayServicesStatus(context);

        // A null context yields status 0 from getPlayServicesStatus, so it reaches the success
        // return and never dereferences the context below.
        if (result != ConnectionResult.SUCCESS) {

            if (GooglePlayServicesUtil.isUserRecoverableError(result)) {
                // Other user-recoverable errors only log and return false, without a dialog.
                if ((result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) || (result == ConnectionResult.SERVICE_DISABLED)) {

                    SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES, 0);
                    boolean flag = prefs.getBoolean("GPS_problem", false);

                    if (flag) {
                        return false;
                    }

                    if (context instanceof Activity) {
                        final int errorCode = result;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                showPlayServicesErrorDialog(context, errorCode);

                            }
                        });
                    }
                }

                AppUtils.logError(TAG, "This device is not supported, but is user recoverable.");
            } else {
                AppUtils.logError(TAG, "This device is not supported.");
            }

            return false;
        }
        return true;
    }

    /**
     * Writes through appContext, so when no flow is running getPreferences returns null and
     * nothing is written.
     */
    protected static void markRegistrationConfirmed() {
        SharedPreferences prefs = getPreferences(appContext);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(IS_REGISTERED_CONFIRMATED, "yes");
            AppUtils.logDebug(TAG, "registration confirmed");
            editor.apply();
        }
    }

    /**
     * Like markRegistrationConfirmed, this has no effect unless appContext is set.
     */
    protected static void markUnregistrationConfirmed() {
        SharedPreferences prefs = getPreferences(appContext);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(IS_UNREGISTERED_CONFIRMATED, "yes");
            AppUtils.logDebug(TAG, "unregistration confirmed");
            editor.apply();
        }
    }

    /**
     * Returns null for a null context; every caller checks for null before using the result.
     */
    static SharedPreferences getPreferences(Context context) {
        if (context != null) {
            return context.getApplicationContext().getSharedPreferences(packageName, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Any value other than "yes", a missing key or a null appContext counts as unconfirmed.
     */
    protected static boolean isRegistrationConfirmed() {
        SharedPreferences prefs = getPreferences(appContext);
        if (prefs != null) {
            String key = prefs.getString(IS_REGISTERED_CONFIRMATED, "no");
            if (key.equals("yes")) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty ID means nothing is registered, so only the flow's context is cleared and
     * pendingRegId is left as it was.
     */
    private static void unregisterOnServer(String sender) {
        if (sender.equals("")) {
            AppUtils.logDebug(TAG, "4 mAppContext to null");
            appContext = null;
            return;
        }
        boolean shouldUnregister = shouldUnregisterOnServer(appContext, sender);
        // The local ID is cleared whatever the server says; clearRegId writes the unregistration
        // flag as "no", so markUnregistrationConfirmed must run after it to set "yes".
        clearRegId(appContext);
        if (shouldUnregister) {
            markUnregistrationConfirmed();
        }
        ServerSelector.clearNotifServer(appContext);
        AppUtils.logDebug(TAG, "5 mAppContext to null");
        appContext = null;
        pendingRegId = null;
    }

    /**
     * Stores the context and ID in static fields before starting the thread that reads them; a
     * null regid makes the thread use the stored ID.
     */
    public static void unregister(Context context, String regid) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        pendingRegId = regid;
        new Thread(unregisterRunnable).start();
    }

    /**
     * Asks is_registered with the same token format as registration and returns true only when the
     * server answers with "found" false; any failed request or unreadable reply gives false.
     */
    private static boolean shouldUnregisterOnServer(Context context, String regid) {

        String serverPath = "devices/is_registered";
        try {
            String serverUrl = ServerSelector.getNotifServer(context);
            serverUrl += "/" + serverPath;

            if (appContext == null && context != null) {
                appContext = context.getApplicationContext();
            }

            String deviceToken = String.format(Locale.US, "%02d", AppConfig.SDK_VERSION) + "_" + getDeviceId(appContext);

            String uri = serverUrl + "/" + regid + "/" + deviceToken;

            XmlLoader loader = new XmlLoader(context);

            String string = loader.fetchXml(uri);

            JSONObject json = new JSONObject(string);

            boolean found = json.getBoolean("found");

            // Reaching this point means the server replied with valid JSON, so only an explicit
            // false counts as a confirmed removal.
            if (!found) {
                //unregistration was sucessfully confirmed
                return true;
            }
        } catch (JSONException e) {
            //unregistration could not be confirmed
            AppUtils.logException(e);
        } catch (Exception e) {
            //unregistration could not be confirmed
            AppUtils.logException(e);
        }

        return false;
    }

}
