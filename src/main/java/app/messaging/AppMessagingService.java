package app.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obvotra.components.activities.MLApplication;


import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.StringResources;

import app.base2.SettingsFragment;
import app.io.FileSaver;
import app.image.ImageUtils;
import app.util.AppConfig;
import app.util.AppUtils;

/**
 * FirebaseMessagingService used to process notifications.
 * Applications are responsible of setting the activity that notifications open.
 */
public abstract class AppMessagingService extends FirebaseMessagingService {

    /**
     * Notification target
     */
    public Class notificationActivity = null;

    /**
     * Retrieves main channel
     */
    private static NotificationChannel createAlertChannel(Context context) {
        // Every channel builder follows this pattern; the id given to the channel is the channelId
        // string showNotification later receives, so ids here and at the call sites must match.
        CharSequence name = context.getString(StringResources.alert_channel_name);
        String description = context.getString(StringResources.alert_channel_description);
        // Alert, info and community channels use default importance; effect, apps and promo
        // channels are low, so those post without sound.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("alert_channel", name, importance);
        channel.setDescription(description);
        return channel;
    }

    /**
     * Retrieves community channel
     */
    private static NotificationChannel createCommunityChannel(Context context) {
        CharSequence name = context.getString(StringResources.community);
        String description = context.getString(StringResources.community_channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("community_channel", name, importance);
        channel.setDescription(description);
        return channel;
    }

    /**
     * Retrieves effects channel
     */
    private static NotificationChannel createEffectChannel(Context context) {
        CharSequence name = context.getString(StringResources.effect_channel_name);
        String description = context.getString(StringResources.effect_channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("effect_channel", name, importance);
        channel.setDescription(description);
        return channel;
    }

    /**
     * Retrieves information channel
     */
    private static NotificationChannel createInfoChannel(Context context) {
        CharSequence name = context.getString(StringResources.info_channel_name);
        String description = context.getString(StringResources.info_channel_description);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel("info_channel", name, importance);
        channel.setDescription(description);
        return channel;
    }

    /**
     * Creates all notification channels
     *
     * @param context Context
     */
    public static void createNotificationChannels(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Capacity only; six channels are added below.
        List<NotificationChannel> notificationChannelList = new ArrayList<NotificationChannel>(10);
        // List order does not matter, since each channel is keyed by its id, and repeating the
        // call with the same ids is allowed.
        notificationChannelList.add(createInfoChannel(context));
        notificationChannelList.add(createAlertChannel(context));
        notificationChannelList.add(createCommunityChannel(context));
        notificationChannelList.add(createEffectChannel(context));
        notificationChannelList.add(createAppsChannel(context));
        notificationChannelList.add(createPromoChannel(context));
        // Register the channels with the system. You can't change the importance
        // or other notification behaviors after this.
        notificationManager.createNotificationChannels(notificationChannelList);
    }

    /**
     * Retrieves apps channel
     */
    private static NotificationChannel createAppsChannel(Context context) {
        CharSequence name = context.getString(StringResources.apps_channel_name);
        String description = context.getString(StringResources.apps_channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("apps_channel", name, importance);
        channel.setDescription(description);
        return channel;
    }


    /**
     * Retrieves promo channel
     */
    private static NotificationChannel createPromoChannel(Context context) {
        CharSequence name = context.getString(StringResources.promo_channel_name);
        String description = context.getString(StringResources.promo_channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel("promo_channel", name, importance);
        channel.setDescription(description);
        return channel;
    }

    /**
     * Displays a notification
     *
     * @param ctx     Context
     * @param message Display message
     * @param intent  Target activity
     */
    private static void showNotification(Context ctx, String message, Intent intent, String channelId, Bitmap image) {
        // Checked here as well as in the callers so the default-intent paths from
        // onMessageReceived also honour the user's setting.
        if (SettingsFragment.areNotifsEnabled(ctx)) {
            NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
            int resString = StringResources.app_name;

            AppUtils.logDebug("MLFirebaseMsgService", "Notification: " + message + " app: " + ctx.getString(resString));

            if (intent != null) {
                // If the target activity is already in the task, activities above it are closed
                // and it is brought to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            AppUtils.logDebug("MLFirebaseMsgService", "notif channel " + channelId);

            // BigTextStyle lets long messages expand; setOnlyAlertOnce keeps updates to a
            // still-shown notification from sounding again.
            Notification.Builder notifBuilder = new Notification.Builder(ctx)
                    .setSmallIcon(DrawableIds.notif_icon).setAutoCancel(true).setOnlyAlertOnce(true)
                    .setContentTitle(ctx.getString(resString))
                    .setSound(notificationSound).setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentText(message);

            // A builder holds one style, so a picture replaces the big text style; content text is
            // set again so the collapsed view still shows the message.
            if (image != null && AppConfig.SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN) {
                notifBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(image));
                notifBuilder.setContentText(message);
            }

            // setColor exists only from API 21.
            if (AppConfig.SDK_VERSION >= 21) {
                notifBuilder.setColor(ctx.getResources().getColor(ColorRes.notif_color));
            }

            // From API 26 a notification without a channel id is not shown, so channelId must name
            // a channel created in createNotificationChannels.
            if (AppConfig.SDK_VERSION >= Build.VERSION_CODES.O) {
                notifBuilder.setChannelId(channelId);
            }

            if (intent != null) {
                // Request code 0 with FLAG_UPDATE_CURRENT means an earlier pending intent matching
                // by action, data and component takes this intent's extras; FLAG_IMMUTABLE exists
                // only from API 23.
                PendingIntent pi = PendingIntent.getActivity(ctx, 0, intent,
                        Build.VERSION.SDK_INT >= 23
                                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                                : PendingIntent.FLAG_UPDATE_CURRENT);
                notifBuilder.setContentIntent(pi);
            }
            if (mNotificationManager != null) {
                // Every notification uses id 1, so a new one replaces whichever is still shown.
                mNotificationManager.notify(1, notifBuilder.build());
            } else {
                AppUtils.logError("MLFirebaseMsgService", "Error in notification manager");
            }
        }

    }

    /**
     * Shows a community notification
     *
     * @param message  Notification message
     * @param activity Activity identifier
     */
    private void showCommunityNotification(String message, String activity, Bitmap image) {
        int resString = StringResources.app_name;
        AppUtils.logDebug("MLFirebaseMsgService", "Community Notification: " + message + " app: " + getString(resString));
        if (SettingsFragment.areNotifsEnabled(this)) {
            AppUtils.logDebug("MLFirebaseMsgService", "ENTRO EN NOTIFF COMMUNITY");
            // Community and effect notifications open deep links inside this app; jobs share the
            // effect channel, while market and url notifications use the apps channel.
            showNotification(this, message, createCommunityIntent(activity), "community_channel", image);
        }
    }

    /**
     * Shows an effect notification
     *
     * @param message  Notif message
     * @param effectid Target effect
     */
    private void showEffectNotification(String message, String effectid, Bitmap image) {
        int resString = StringResources.app_name;
        AppUtils.logDebug("MLFirebaseMsgService", "Effid Notification: " + message + " app: " + getString(resString) + " effid: " + effectid);
        if (SettingsFragment.areNotifsEnabled(this)) {
            AppUtils.logDebug("MLFirebaseMsgService", "ENTRO EN NOTIFF EFFID");
            showNotification(this, message, createEffectIntent(effectid), "effect_channel", image);
        }
    }

    /**
     * Displays a job notification, only while the app is not visible
     *
     * @param message Notif message
     * @param uri     Target uri
     * @param prefix  Prefix passed to the target activity
     */
    private void showJobNotification(String message, String uri, String prefix, Bitmap image) {
        AppUtils.logDebug("MLFirebaseMsgService", "Job Notification: " + message + " app: " + getString(StringResources.app_name) + " server: " + uri + " prefix: " + prefix);
        AppUtils.logDebug("MLFirebaseMsgService", "App visible: " + MLApplication.isAppVisible());
        // Visibility is read when the message arrives; a job finishing while the app is open shows
        // nothing, and nothing is queued for later.
        if (SettingsFragment.areNotifsEnabled(this) && !MLApplication.isAppVisible()) {
            showNotification(this, message, createJobIntent(uri, prefix), "effect_channel", image);
        }
    }

    /**
     * Shows a market notification
     *
     * @param message Notif message
     * @param packageName Target package name
     */
    private void showMarketNotification(String message, String packageName, Bitmap image) {
        AppUtils.logDebug("MLFirebaseMsgService", "Market Notification: " + message + " app: " + getString(StringResources.app_name) + " market_package: " + packageName);
        if (SettingsFragment.areNotifsEnabled(this)) {
            showNotification(this, message, createMarketIntent(packageName), "apps_channel", image);
        }
    }

    /**
     * Shows a notification with a target URL
     *
     * @param message notif message
     * @param url     target page
     */
    private void showUrlNotification(String message, String url, Bitmap image) {
        AppUtils.logDebug("MLFirebaseMsgService", "Market Notification: " + message + " app: " + getString(StringResources.app_name) + " url: " + url);
        if (SettingsFragment.areNotifsEnabled(this)) {
            showNotification(this, message, createUrlIntent(url), "apps_channel", image);
        }
    }

    /**
     * Registers a device with the given token
     *
     * @param token Device token
     */
    private void sendRegistrationToServer(String token) {
        AppUtils.logDebug("MLFirebaseMsgService", "sendRegistrationToServer");
        NotificationRegistrar.registerDevice(this, token);
    }

    /**
     * Creates an intent used to open the given community activity inside this app
     * @param activity Target activity
     * @return Intent object
     */
    public Intent createCommunityIntent(String activity) {
        final Intent communityIntent = new Intent(Intent.ACTION_VIEW);
        String uri = app.effects.AppUtils.buildActivityLink(app.effects.AppUtils.getAppNameLower(getPackageName()), activity);
        AppUtils.logDebug("MLFirebaseMsgService", "Community Notification Uri: " + uri);
        communityIntent.setData(Uri.parse(uri));
        // Restricting to this package keeps other apps that handle the same scheme from receiving
        // the link.
        communityIntent.setPackage(getPackageName());
        return communityIntent;
    }

    /**
     * Creates an intent that opens the given effect through its deep link
     * @param effectId Target effect ID
     * @return Intent object
     */
    public Intent createEffectIntent(String effectId) {
        final Intent effidIntent = new Intent(Intent.ACTION_VIEW);
        effidIntent.setData(Uri.parse(app.effects.AppUtils.effectDeepLink(app.effects.AppUtils.getAppNameLower(getPackageName()), effectId)));
        effidIntent.setPackage(getPackageName());
        return effidIntent;
    }

    /**
     * Creates a job specific intent which is used to display activities with the uri and prefix extra attributes.
     * Only the part of the prefix after the first underscore is passed on.
     * @param uri Notification target
     * @param prefix Job prefix
     */
    public Intent createJobIntent(String uri, String prefix) {
        // notificationActivity must be set by the application before job or default notifications
        // are built, since these intents target it.
        final Intent jobIntent = new Intent(this, notificationActivity);
        jobIntent.putExtra("url", uri);
        AppUtils.logDebug("MLFirebaseMsgService", "prefix: " + prefix);
        // For example prefix "job_42" passes "42", "a_b_c" passes "b_c", and "plain" passes
        // unchanged.
        jobIntent.putExtra("prefix", prefix.contains("_") ? prefix.substring(prefix.indexOf("_") + 1) : prefix);
        return jobIntent;
    }

    /**
     * Creates an intent that opens the store page of the given package.
     * @param packageName Target marketing application
     */
    public Intent createMarketIntent(String packageName) {
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // No package is set, so the system picks any app that handles the market link, or shows a
        // chooser.
        marketIntent.setData(Uri.parse(AppConfig.MARKET_DETAILS_BASE + packageName));
        return marketIntent;
    }

    /**
     * Creates an intent which can be used to display custom pages
     * @param url Target page
     */
    public Intent createUrlIntent(String url) {
        final Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        // url comes straight from the message data, and any app that handles it may open it.
        urlIntent.setData(Uri.parse(url));
        return urlIntent;
    }

    /**
     * Configures the default intent (used commonly when receiving notifications without a specific
     * type).
     */
    public Intent createDefaultIntent() {
        return new Intent(this, notificationActivity);
    }

    /**
     * Process the remote messages in order to determine the notification target and content
     * from the message data.
     *
     * @param message Firebase remote message
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        AppUtils.logDebug("MLFirebaseMsgService", "Notification: " + message);
        AppUtils.logDebug("MLFirebaseMsgService", "NotificationFrom: " + message.getFrom());
        AppUtils.logDebug("MLFirebaseMsgService", "Notification Message Body: " + message.getNotification());
        AppUtils.logDebug("MLFirebaseMsgService", "Notification Message Data: " + message.getData());

        if (message.getNotification() != null) {
            AppUtils.logDebug("MLFirebaseMsgService", "Notification Message Body: " + message.getNotification().getBody());
        }
        Map data = message.getData();
        // All payload values are strings keyed by name; type picks the target, message is the text
        // and image an optional picture location.
        String t = (String) data.get("type");
        String msg = (String) data.get("message");
        String url = (String) data.get("image");
        AppUtils.logDebug("MLFirebaseMsgService", "Notification Type: " + t);
        AppUtils.logDebug("MLFirebaseMsgService", "Notification Message: " + msg);
        AppUtils.logDebug("MLFirebaseMsgService", "Notification uri: " + url);

        Bitmap bitmap = null;
        if (url != null) {
            // The image is copied into the cache directory and decoded before anything is shown;
            // if the copy fails the notification goes out without a picture.
            String imagePath = AppUtils.getCacheDirectory(this).getAbsolutePath();
            String imageName = FileSaver.getFileName(this, imagePath, "notif", "jpg");
            File imagefile = new File(imagePath + "/" + imageName);
            AppUtils.logDebug("MLFirebaseMsgService", "tmp notification image folder " + imagePath + " image " + imageName);
            if (ImageUtils.copyUriToFile(this, url, imagefile.getAbsolutePath())) {
                bitmap = ImageUtils.decodeFile(imagefile);
            }
        }

        // A message without text is dropped after logging, even if it carried a type or image.
        if (msg == null) {
            AppUtils.logError("MLFirebaseMsgService", "Notification arrived with empty message. Bundle:" + data);
            return;
        }

        // A missing type, "open", or any unrecognised type all fall back to the default activity
        // on the info channel.
        if (t != null && !t.equals("open")) {
            if (t.equals("market")) {
                // Each type reads its own key: url for market and url, effid for effid, url plus
                // prefix for job, activity for community.
                showMarketNotification(msg, (String) data.get("url"), bitmap);
            } else if (t.equals("effid")) {
                showEffectNotification(msg, (String) data.get("effid"), bitmap);
            } else if (t.equals("job")) {
                showJobNotification(msg, (String) data.get("url"), (String) data.get("prefix"), bitmap);
            } else if (t.equals("url")) {
                showUrlNotification(msg, (String) data.get("url"), bitmap);
            } else if (t.equals("community")) {
                showCommunityNotification(msg, (String) data.get("activity"), bitmap);
            } else {
                showNotification(this, msg, createDefaultIntent(), "info_channel", bitmap);
            }
        } else {
            showNotification(this, msg, createDefaultIntent(), "info_channel", bitmap);
        }

        AppUtils.logDebug("MLFirebaseMsgService", "Received: " + data.toString());
    }

    @Override
    public void onNewToken(String s) {
        AppUtils.logDebug("MLFirebaseMsgService", "Refreshed token");
        // Each refreshed token is passed on at once, so registration follows the newest token.
        sendRegistrationToServer(s);
    }
}
