/*
 * Shares invite links for a few app packages and reads an incoming dynamic link. On the incoming
 * side, handleIncomingLink asks Firebase Dynamic Links for the link carried by the activity's
 * intent. It passes success to onLinkReceived, which only logs the deep link, and failure to
 * onLinkFailed. On the outgoing side, shareAppLink puts a fixed per-package invite URL into a
 * share chooser. shareDynamicLink asks Firebase for a short link with social preview tags, and
 * onShortLinkComplete then opens the chooser or logs the error and shows a toast. The package
 * checks in getInviteUrl and getIosBundle pick the URL and iOS bundle, and no state is kept
 * between calls.
 */
package app.effects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import app.util.AppUtils;

import app.resources.StringResources;

public abstract class InviteLinks
{
    /**
     * A null activity does nothing. The listeners are scoped to the activity, so the Tasks API
     * drops them when that activity stops.
     */
    public static void handleIncomingLink(FragmentActivity activity) {
        if (activity != null) {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            onLinkReceived(pendingDynamicLinkData);
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            onLinkFailed(e);
                        }
                    });
        }
    }

    /**
     * Matches by prefix only, so "com.example.photoapp.free" gives true and "com.example.other"
     * gives false. A null source throws NullPointerException.
     */
    public static boolean isAppPackage(String source) {
        return source.startsWith("com.example.photoapp") || source.startsWith("com.example.paintapp")
                || source.startsWith("com.zalrotix");
    }

    /**
     * paintapp is matched exactly, photoapp and zalrotix by prefix. Any other package throws
     * IllegalArgumentException, so shareAppLink fails in apps not listed here.
     */
    private static String getInviteUrl(Context context) {
        String inviteUrl = "";
        // The exact check comes first, so a name such as "com.example.paintapp.debug" is not equal
        // to it and matches no branch.
        if (context.getPackageName().equals("com.example.paintapp")) {
            inviteUrl = "https://invite.example/invite/paintapp";
        } else if (context.getPackageName().startsWith("com.example.photoapp")) {
            inviteUrl = "https://invite.example/invite/photoapp";
        } else if (context.getPackageName().startsWith("com.zalrotix")) {
            inviteUrl = "https://invite.example/invite/zalrotix";
        } else {
            throw new IllegalArgumentException("Create a dynamic link for this app!");
        }
        return inviteUrl;
    }

    /**
     * Uses the same package matching as getInviteUrl. For a package not listed it throws before
     * the link is built, so no request is sent.
     */
    private static String getIosBundle(Context context) {
        String iosBundle;
        if (context.getPackageName().equals("com.example.paintapp")) {
            iosBundle = "com.example.paintapp";
        } else if (context.getPackageName().startsWith("com.example.photoapp")) {
            iosBundle = "com.example.photoapp";
        } else if (context.getPackageName().startsWith("com.zalrotix")) {
            iosBundle = "com.zalrotix";
        } else {
            throw new IllegalArgumentException("Set the ios bundle for dynamic link!");
        }
        return iosBundle;
    }

    /**
     * Success can come with null data, so deepLink is then logged as null.
     */
    private static void onLinkReceived(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deepLink = null;
        if (pendingDynamicLinkData != null) {
            deepLink = pendingDynamicLinkData.getLink();
        }
        AppUtils.logDebug("AppInvites", "getDynamicLink:OnSuccess -> " + deepLink);
    }

    private static void onLinkFailed(Exception e) {
        AppUtils.logErrorWithThrowable("AppInvites", "getDynamicLink:onFailure", e);
    }

    /**
     * Runs once the short-link request finishes. The preview link is only logged. With appTitle
     * "Paint" and subject "My effect", the shared text is "Paint: My effect" followed by a newline
     * and the short link.
     */
    private static void onShortLinkComplete(String appTitle, String subject, Activity activity, Task<ShortDynamicLink> task) {
        if (task.isSuccessful()) {
            Uri shortLink = task.getResult().getShortLink();
            Uri flowchartLink = task.getResult().getPreviewLink();
            AppUtils.logDebug("AppInvites", "short link task successful: " + shortLink + " " + flowchartLink);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, appTitle + ": " + subject + "\n" + shortLink);
            intent.setType("text/plain");

            // Task listeners added without an executor run on the main thread, so the chooser is
            // started from the UI thread.
            activity.startActivity(Intent.createChooser(intent, subject));
        } else {
            AppUtils.logError("AppInvites", "Error in short link task: " + task.getException());
            // The toast is posted through runOnUiThread before it is shown.
            activity.runOnUiThread(() -> showShareError(activity));
        }
    }

    public static void shareAppLink(Activity activity, String subject, String appTitle) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, appTitle + ": " + getInviteUrl(activity));
            intent.setType("text/plain");
            activity.startActivity(Intent.createChooser(intent, subject));
        }
    }

    /**
     * A null activity skips the request. The preview takes its title from subject, its description
     * from a string resource and its image from imageUri. The completion listener keeps appTitle,
     * subject and activity for onShortLinkComplete.
     */
    public static void shareDynamicLink(final Activity activity, final String subject, final String appTitle, Uri deepLink, Uri imageUri) {
        if (activity != null) {
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(deepLink)
                    .setDomainUriPrefix("https://invite.example/invite")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder().build())
                    .setIosParameters(
                            new DynamicLink.IosParameters.Builder(getIosBundle(activity)).build())
                    .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle(subject)
                            .setDescription(activity.getString(StringResources.text_share_effect))
                            .setImageUrl(imageUri)
                            .build())
                    .buildShortDynamicLink(2)
                    .addOnCompleteListener(task -> onShortLinkComplete(appTitle, subject, activity, task));
        }
    }

    /**
     * Shows the short error string as a LENGTH_SHORT toast on the given activity.
     */
    private static void showShareError(final Activity activity) {
        Toast.makeText(activity, StringResources.error_short, Toast.LENGTH_SHORT).show();
    }
}
