/*
 * Routes images and effects to other installed apps, and falls back to a store dialog when the
 * target is missing or too old. shareImageToApp is the core. It turns a file path into a
 * FileProvider content URI, checks the preferred package and then the alternate with
 * isAppInstalled, and hands off to sendImageToApp or showInstallDialog. The many share methods
 * only fix its package names, MIME type and minimum version. openEffectInAvailableApp follows the
 * same pattern with a custom-scheme link instead of an image, and the rest clears caches and
 * stored script files or builds feedback emails.
 */
package app.effects;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;

import app.base.DrawerActivity;
import app.cache.CacheCleaner;
import app.image.GlideHelper;
import app.resources.StringResources;
import app.util.AppConfig;
import app.util.AppUtils;

/**
 * Opens or shares to other apps, and offers their store page when they are not installed.
 */
public abstract class AppLauncher {

    /**
     * Only the free package is tried, and it must have version code 88 or higher.
     */
    public static void shareZalroTix(Activity activity, String path, String authority, boolean finish) {
        shareImageToApp(activity, path, authority, "ZalroTix", null, "com.zalrotix", "image/jpeg", 88, finish);
    }

    /**
     * Only the paid package is tried; because free is null, the store dialog points at that paid
     * package when it is missing.
     */
    public static void shareZalroTixFull(Activity activity, String path, String authority, boolean finish) {
        shareImageToApp(activity, path, authority, "ZalroTix", "com.superphotofull", null, "image/jpeg", 88, finish);
    }

    /**
     * Shows a two-button alert. The negative button has no listener and just dismisses, while the
     * positive one opens packageUrl in whatever app handles it.
     */
    private static void showInstallDialog(final Activity activity, final String packageUrl, String appName) {
        int install1 = StringResources.need_to_install;
        int install2 = StringResources.need_to_install2;
        int notInstalled = StringResources.app_not_installed;
        int cancelInstall = StringResources.no_thanks;
        String install = AppConfig.GOOGLE_PLAY_STORE_NAME;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(notInstalled));
        String message = activity.getString(install1) + " " + appName + ", " + activity.getString(install2);
        builder.setMessage(message);
        builder.setPositiveButton(install, new Dialog.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                int notFound = StringResources.play_not_found;
                // The error message differs on devices matched by isTargetManufacturer; it is
                // shown only when no activity can open the link.
                if (AppUtils.isTargetManufacturer()) {
                    notFound = StringResources.amazon_not_found;
                }
                // A null or empty URL makes the install button do nothing beyond closing the
                // dialog.
                if (packageUrl != null && !packageUrl.equals("")) {
                    intent.setData(Uri.parse(packageUrl));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        AppUtils.logError("otherapp", activity.getString(notFound));
                        Toast t = Toast.makeText(activity, activity.getString(notFound), Toast.LENGTH_SHORT);
                        t.show();
                    }
                }
            }


        });
        builder.setNegativeButton(activity.getString(cancelInstall), null);
        Dialog d = builder.create();
        d.show();
    }

    /**
     * In-memory state and stored script files are cleared on the calling thread, while disk and
     * file caches are cleared on a background thread, so the toast appears before that disk work
     * has finished.
     */
    public static void clearCache(final Activity activity, String toast) {
        PrefixTable.clear(activity);
        MaskManager.getInstance(activity).clear();
        GlideHelper.clearMemoryCache(activity);
        clearLuaFiles(activity);
        // Drawer activities refresh their subscription state as part of the clear.
        if (activity instanceof DrawerActivity) {
            ((DrawerActivity) activity).updateSubscription();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CacheCleaner.getInstance(activity).clear(activity);
                GlideHelper.clearDiskCacheWithLog(activity);
                AppUtils.clearInternalCache(activity);
                AppUtils.clearExternalCache(activity);
            }
        }, "clearCache").start();
        if (toast != null) {
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a mailto: chooser whose subject carries the app name, text, version and device; a
     * null context does nothing. For example, name "App", text "feedback", version "1.2" and code
     * 34 on Android 13 gives "App feedback V1.2 C34 (Android 13 - maker model)".
     */
    public static void sendFeedbackEmail(Context context, String appName, String text, String picker_text) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@site.example"});
            // These fallbacks are used when the package lookup fails, giving "V0 C0" in the
            // subject.
            String versionName = "0";
            int versionCode = 0;
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = pInfo.versionName;
                versionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                AppUtils.logError("Main", "package info problem");
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String email =  appName + " " + text + " V" + versionName + " C" + versionCode;
            // Only for packages whose lowercased app name contains "painnt" is the stored
            // feedback_more preference appended, or "NS" when it is unset.
            if (app.effects.AppUtils.getAppNameLower(context.getPackageName()).contains("painnt")) {
                email = email + " " + prefs.getString("feedback_more", "NS");
            }
            String androidVer = " (Android " + Build.VERSION.RELEASE + " - " + Build.MANUFACTURER + " " + Build.MODEL + ")";
            email = email + androidVer;
            intent.putExtra(Intent.EXTRA_SUBJECT, email);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(Intent.createChooser(intent, picker_text));
        }
    }

    /**
     * Matches by prefix, so a package whose name extends one of these, such as a paid variant with
     * a "full" suffix, falls under the same entry. Anything unmatched gets the default site URL.
     */
    protected static String urlForPackage(String packageName) {
        String view;
        if (packageName.startsWith("com.photomontager")) {
            view = AppConfig.PHOTOMONTAGER_SOCIAL_URL;
        } else if (packageName.startsWith("com.zalrotix")) {
            view = AppConfig.ZALROTIX_SOCIAL_URL;
        } else if (packageName.startsWith("com.photofacer")) {
            view = AppConfig.PHOTOFACER_SOCIAL_URL;
        } else if (packageName.startsWith("com.superbanner")) {
            view = AppConfig.SUPERBANNER_SOCIAL_URL;
        } else if (packageName.startsWith("com.obvotra.pixanimator")) {
            view = AppConfig.PIXANIMATOR_SOCIAL_URL;
        } else if (packageName.startsWith("com.paintle")) {
            view = AppConfig.PAINTLE_SOCIAL_URL;
        } else if (packageName.startsWith("io.zentevan.pixslider")) {
            view = AppConfig.PIXSLIDER_SOCIAL_URL;
        } else if (packageName.startsWith("io.zentevan.painnt")) {
            view = AppConfig.PAINNT_SOCIAL_URL;
        } else {
            view = "http://site.example/";
        }
        return view;
    }

    /**
     * Returns true only if the package exists and, when version is non-zero, its parsed version
     * code is at least version. A requirement of 88 with 87 installed gives false, while version 0
     * accepts any install.
     */
    private static boolean isAppInstalled(Context context, String uri, int version) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            AppUtils.logDebug("MenuItems", "installed? " + uri);
            PackageInfo info = pm.getPackageInfo(uri, 0);
            AppUtils.logDebug("MenuItems", "versionCode " + AppUtils.parseVersionCode(info) + " required " + version);
            if (version != 0 && AppUtils.parseVersionCode(info) < version) {
                installed = false;
            } else {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Sends an ACTION_SEND of the stream URI to the one named package; the read-grant flag lets
     * that app open the FileProvider URI. With finishAfter, the launch clears the task top and
     * this activity finishes right after starting it.
     */
    public static void sendImageToApp(Activity activity, String app, Uri uri, String type, boolean finishAfter) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType(type);
        i.setPackage(app);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (finishAfter) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(i);
        if (finishAfter) {
            activity.finish();
        }
    }

    public static void openEffectInApp(final Activity activity, String name, String app, String effid) {
        if (effid == null) {
            effid = "";
        }
        Uri uri = Uri.parse("com.zentevan." + name.toLowerCase() + "://" +
                "effid=" + effid);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        i.setPackage(app);
        activity.startActivity(i);
    }

    public static void openAppStore(Activity activity) {
        // Reads the package from a string resource rather than from the running package, then maps
        // it through urlForPackage.
        String currentPackage = activity.getString(StringResources.package_name);
        String pixanimator_url = urlForPackage(currentPackage);
        final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(pixanimator_url));
        activity.startActivity(view);
    }

    /**
     * A missing file is skipped and a failed delete is silent; only a successful removal is
     * logged.
     */
    private static void deleteLuaFile(Context context, File luaFile) {
        if(luaFile.exists()) {
            boolean removed = luaFile.delete();
            if (removed) {
                AppUtils.logDebug("MenuItems", "Removed lua " + luaFile.getAbsolutePath());
            }
        }
    }

    private static void clearLuaFiles(Context context) {
        File luaFile = AppUtils.getLuaFile(context);
        deleteLuaFile(context, luaFile);
        // Removing the main script file also resets its stored version to 0.
        setLuaVersion(context, 0);
        luaFile = AppUtils.getDebugLuaFile(context);
        deleteLuaFile(context, luaFile);
    }

    public static void setLuaVersion(Context context, int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // apply() writes in the background, so the value is visible in memory at once but may
        // reach disk later.
        prefs.edit().putInt("pref_current_mllua_version", version).apply();
    }

    /**
     * Tries paid first, then free, and the first one installed at the required version receives
     * the image. If neither qualifies, the store page of the free package (of the paid one when
     * free is null) is offered. A version of 0 accepts any installed version.
     */
    public static void shareImageToApp(Activity activity, String imagePath, String authority, String name, String paid, String free,
                                       String type, int version, boolean finishAfter) {
        if(activity != null) {
            Uri uri = null;
            try {
                // FileProvider throws IllegalArgumentException when the path lies outside the
                // roots configured for authority; that leaves uri null and leads to the toast
                // below.
                uri = FileProvider.getUriForFile(activity.getApplicationContext(),
                        authority, new File(imagePath));
            } catch (IllegalArgumentException e) {
                AppUtils.logException(e);
            }
            AppUtils.logDebug("MenuItems", "send to: " + name + " uri: " + uri);
            if(uri != null) {
                boolean freeInstalled = false;
                boolean paidInstalled = false;
                if (paid != null) {
                    paidInstalled = isAppInstalled(activity, paid, version);
                    if (paidInstalled) {
                        sendImageToApp(activity, paid, uri, type, finishAfter);
                    }
                }
                // The alternate is tried only when the first choice failed, so at most one app
                // receives the image. For example, with version 10, paid installed at 9 and free
                // at 12, the image goes to free.
                if (!paidInstalled && free != null) {
                    freeInstalled = isAppInstalled(activity, free, version);
                    if (freeInstalled) {
                        sendImageToApp(activity, free, uri, type, finishAfter);
                    }
                }
                if (!paidInstalled && !freeInstalled) {
                    // Reached when neither package qualifies, including when one is installed but
                    // below the required version.
                    showInstallDialog(activity, AppConfig.MARKET_DETAILS_PREFIX + (free != null ? free : paid), name);
                }
            } else {
                String toastText = "Not found Image";
                Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the same paid-then-free order as shareImageToApp. Here the free package is always
     * checked when paid is missing or too old, and the store dialog always points at free.
     */
    public static void openEffectInAvailableApp(Activity activity, String effid, String name, String paid, String free, int version) {
        boolean paidInstalled = false;
        if(paid != null) {
            paidInstalled = isAppInstalled(activity, paid, version);
            if (paidInstalled) {
                openEffectInApp(activity, name, paid, effid);
            }
        }
        if(!paidInstalled) {
            boolean freeInstalled = isAppInstalled(activity, free, version);
            if(freeInstalled) {
                openEffectInApp(activity, name, free, effid);
            } else {
                showInstallDialog(activity, AppConfig.MARKET_DETAILS_PREFIX + free, name);
            }
        }
    }

    public static void shareToInstagram(Activity activity, String path, String authority, boolean finishAfterSharing, boolean video) {
        String paid = null;
        String free = "com.instagram.android";
        String type = "image/jpeg";
        // The video flag switches the MIME type to mp4; version 0 accepts any installed version of
        // the target.
        if (video) {
            type = "video/mp4";
        }
        shareImageToApp(activity, path, authority, "Instagram", paid, free, type, 0, finishAfterSharing);
    }

    public static void shareToPainnt(Activity activity, String path, String authority, boolean finishAfterSharing) {
        String paid = null;
        String free = "io.zentevan.painnt";
        // Version 1 requires an installed version code of at least 1.
        shareImageToApp(activity, path, authority, "Painnt", paid, free, "image/jpeg", 1, finishAfterSharing);
    }

    public static void sharePaintlePreferFull(Activity activity, String path, String authority, boolean finish) {
        // Both packages are given, so the paid one wins when it qualifies, and the store dialog
        // offers the free one when neither does.
        shareImageToApp(activity, path, authority, "Paintle", "com.paintlefull", "com.paintle", "image/jpeg", 0, finish);
    }

    public static void sharePaintle(Activity activity, String path, String authority, boolean finish) {
        String paid = null;
        shareImageToApp(activity, path, authority, "Paintle", paid, "com.paintle", "image/jpeg", 0, finish);
    }

    public static void sharePaintleFull(Activity activity, String path, String authority, boolean finish) {
        String free = null;
        String paid = "com.paintlefull";
        shareImageToApp(activity, path, authority, "Paintle", paid, free, "image/jpeg", 0, finish);
    }

    public static void sharePhotoFacer(Activity activity, String path, String authority, boolean finish) {
        String paid = null;
        String free = "com.photofacer";
        shareImageToApp(activity, path, authority, "PhotoFacer", paid, free, "image/jpeg", 0, finish);
    }

    public static void sharePhotoFacerFull(Activity activity, String path, String authority, boolean finish) {
        String free = null;
        String paid = "com.photofacerfull";
        shareImageToApp(activity, path, authority, "PhotoFacer", paid, free, "image/jpeg", 0, finish);
    }

    public static void sharePhotoMontager(Activity activity, String path, String authority, boolean finish) {
        String free = "com.photomontager";
        String paid = null;
        shareImageToApp(activity, path, authority, "PhotoMontager", paid, free, "image/jpeg", 0, finish);
    }

    public static void sharePhotoMontagerFull(Activity activity, String path, String authority, boolean finish) {
        String free = null;
        String paid = "com.photomontagerfull";
        shareImageToApp(activity, path, authority, "PhotoMontager", paid, free, "image/jpeg", 0, finish);
    }


    public static void sharePixAnimator(Activity activity, String path, String authority, boolean finish) {
        String paid = null;
        shareImageToApp(activity, path, authority, "PixAnimator", paid, "com.obvotra.pixanimator", "image/jpeg", 0, finish);
    }

    public static void shareSuperBannerPreferFull(Activity activity, String path, String authority, boolean finish) {
        // All three methods for this target require version code 10 or higher.
        shareImageToApp(activity, path, authority, "SuperBanner", "com.superbannerfull", "com.superbanner", "image/jpeg", 10, finish);
    }

    public static void shareSuperBanner(Activity activity, String path, String authority, boolean finish) {
        String paid = null;
        String free = "com.superbanner";
        shareImageToApp(activity, path, authority, "SuperBanner", paid, free, "image/jpeg", 10, finish);
    }

    public static void shareSuperBannerFull(Activity activity, String path, String authority, boolean finish) {
        String free = null;
        String paid = "com.superbannerfull";
        shareImageToApp(activity, path, authority, "SuperBanner", paid, free, "image/jpeg", 10, finish);
    }

    public static void shareZalroTixPreferFull(Activity activity, String path, String authority, boolean finish) {
        // Tries the paid package first and falls back to the free one, both at version code 88 or
        // higher.
        shareImageToApp(activity, path, authority, "ZalroTix", "com.superphotofull", "com.zalrotix", "image/jpeg", 88, finish);
    }

}
