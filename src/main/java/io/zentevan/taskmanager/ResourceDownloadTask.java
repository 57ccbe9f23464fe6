/*
 * Downloads the remote files an effect needs into its folder. execute downloads the primary map
 * first and the secondary map next, unless the first pass returns FAIL or CANCEL. Each pass keeps
 * only http or https values whose local file is missing or empty, then sums their content lengths.
 * It downloads them one at a time, checks png and jpg files, and stops at the first failure or
 * cancellation. As a DownloadListener it keeps a running byte total for progressListener when one
 * is set. release cancels through HttpUtils.
 */
package io.zentevan.taskmanager;

import android.content.Context;

import com.obvotra.componentsbase.images.BaseImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import app.lua.TaskCallback;
import app.net.DownloadListener;
import app.net.HttpUtils;
import app.net.InternetUtils;
import app.util.AppUtils;

public class ResourceDownloadTask implements DownloadListener {

    private final File effectFolder;
    private final Map primaryResources;
    private final Map secondaryResources;
    private Context context;
    private TaskCallback progressListener;
    /**
     * Holds the byte count last reported for the file in progress. onProgress uses it to spot
     * where one file ends and the next begins.
     */
    private long lastBytes;
    private long completedBytes;
    private long totalBytes;

    public enum DownloadResult {SUCCESSFULL, FAIL, CANCEL, MOBILE_DATA_ALERT}

    public ResourceDownloadTask(Context context, File effectFolder2, Map extraResources, Map previewResources) {
        this.context = context;
        effectFolder = effectFolder2;
        secondaryResources = extraResources;
        primaryResources = previewResources;
        progressListener = null;
        HttpUtils.initDownloadFile();
    }


    /**
     * Any null argument gives FAIL before the network is used. The size pass checks internet
     * access before each content-length request, so a lost connection fails the pass before any
     * download. With no Wi-Fi and no mobile-data permission, the total is reported and
     * MOBILE_DATA_ALERT is returned without downloading. An empty list still reaches that check,
     * with a total of 0.
     */
    private static DownloadResult downloadResources(Context context, File effectFolder, Map resources,
                                                    boolean consume_mobile_data_permission, DownloadListener pL) {
        if (resources == null) {
            AppUtils.logDebug("DownloadTask", "Resources null here!!");
            return DownloadResult.FAIL;
        }
        if (effectFolder == null) {
            AppUtils.logDebug("DownloadTask", "effect folder null here!!");
            return DownloadResult.FAIL;
        }
        if (context == null) {
            AppUtils.logDebug("DownloadTask", "context null here!!");
            return DownloadResult.FAIL;
        }
        List url_list = collectMissingResources(resources, effectFolder);

        AppUtils.reportCrash("Missing resources: " + Arrays.toString(url_list.toArray()));
        long downloadSize = 0;

        // Sum the content lengths first so the listener knows the total size
        for (String f : (List<String>) url_list) {
            AppUtils.logDebug("DownloadTask", "size of " + f);
            if (!InternetUtils.isInternetAvailable(context)) {
                AppUtils.logError("DownloadTask", "No internet to get content length");
                return DownloadResult.FAIL;
            } else {
                long fileSize = HttpUtils.getContentLength(f);
                // Two missing files of 300 and 700 bytes give a total of 1000, which is reported
                // to pL.
                downloadSize += fileSize;
            }
        }
        if (pL != null) {
            pL.onTotalSize(downloadSize);
        }
        AppUtils.logDebug("DownloadTask", "wifi " + InternetUtils.isOnWifi(context) + " consume mobile data " + consume_mobile_data_permission);
        if (!InternetUtils.isOnWifi(context) && !consume_mobile_data_permission) {
            AppUtils.logDebug("DownloadTask", "Mobile data permission to download: " + downloadSize);
            return DownloadResult.MOBILE_DATA_ALERT;
        }

        for (String f : (List<String>) url_list) {
            // The local file is named after the URL's last path segment, so two URLs that share a
            // last segment write to the same file.
            File efile = resolveTargetFile(effectFolder, f);
            AppUtils.reportCrash("Downloading " + f + " to " + efile.getAbsolutePath());
            HttpUtils.DownloadResult state;

            try {
                if (InternetUtils.isInternetAvailable(context)) {
                    state = HttpUtils.downloadFile(context, f, efile.getAbsolutePath(), pL);
                    // A png or jpg that downloads but is not a valid image is deleted and counted
                    // as a failure. A later scan therefore finds it missing again.
                    if (state == HttpUtils.DownloadResult.SUCCESSFUL && !isImageValid(efile.getAbsolutePath())) {
                        efile.delete();
                        state = HttpUtils.DownloadResult.FAIL;
                    }
                    AppUtils.logDebug("DownloadTask", "download of " + efile.getAbsolutePath() + " -> " + (state == HttpUtils.DownloadResult.SUCCESSFUL));
                    AppUtils.logDebug("DownloadTask", efile.getAbsolutePath() + " size " + efile.length() + " exist " + efile.exists());
                } else {
                    state = HttpUtils.DownloadResult.FAIL;
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                state = HttpUtils.DownloadResult.FAIL;
            }
            AppUtils.reportCrash("Download of " + f + " code " + state + " size " + efile.length());

            if (state == HttpUtils.DownloadResult.FAIL) {
                AppUtils.reportCrash("Fail downloading " + f);
                AppUtils.logError("DownloadTask", "Fail downloading " + f);
                return DownloadResult.FAIL;
            } else if (state == HttpUtils.DownloadResult.CANCEL) {
                AppUtils.reportCrash("Cancel downloading " + f);
                AppUtils.logError("DownloadTask", "Cancel downloading " + f);
                return DownloadResult.CANCEL;
            } else if (state != HttpUtils.DownloadResult.SUCCESSFUL) {
                AppUtils.reportCrash("Fail but not fail: unknown download state" + f);
                return DownloadResult.FAIL;
            }
        }
        AppUtils.reportCrash("Download successfully");
        return DownloadResult.SUCCESSFULL;
    }

    private static File resolveTargetFile(File effectFolder, String f) {
        // lastIndexOf returns -1 when the string has no slash, so the whole string becomes the
        // name.
        String localName = f.substring(f.lastIndexOf('/') + 1);
        AppUtils.logDebug("DownloadTask", "folder " + effectFolder.getAbsolutePath());

        // The folder is created here, so it exists even when resolveTargetFile is used only to
        // check whether a file exists.
        effectFolder.mkdirs();

        File efile = new File(effectFolder, localName);
        return efile;
    }

    private static boolean isImageValid(String absolutePath) {
        if (absolutePath.endsWith(".png") || absolutePath.endsWith(".jpg")) {
            return BaseImageUtils.isValidImage(absolutePath);
        }
        return true;
    }

    /**
     * Values that are not http or https URLs are skipped. An existing file of zero length counts
     * as missing, so it is downloaded again.
     */
    private static List collectMissingResources(Map resources, File effectFolder) {
        List url_list = new ArrayList();
        for (String f : (Collection<String>) resources.values()) {
            if (f.startsWith("http://") || f.startsWith("https://")) {
                File efile = resolveTargetFile(effectFolder, f);

                if (!efile.exists() || efile.length() == 0) {
                    url_list.add(f);
                } else {
                    AppUtils.logDebug("DownloadTask", "file " + efile.getAbsolutePath() + " already exist");
                }

            }
        }
        return url_list;
    }

    @Override
    public void onProgress(long bytes) {
        if (progressListener != null) {
            // The counter restarts for every file; a drop means the previous file finished
            if (lastBytes > bytes) {
                completedBytes += lastBytes;
            }
            lastBytes = bytes;
            progressListener.onBytes(completedBytes + bytes, totalBytes);
        }
    }

    public DownloadResult downloadAllResources() {
        DownloadResult result;

        // Both passes grant mobile-data permission, so the Wi-Fi check never stops them. They also
        // pass no listener, so these passes report no progress.
        result = downloadResources(context, effectFolder, primaryResources, true, null);

        if (result == DownloadResult.FAIL || result == DownloadResult.CANCEL) {
            AppUtils.logError("DownloadTask", "failed to download resources " + primaryResources);
            return result;
        }

        result = downloadResources(context, effectFolder, secondaryResources, true, null);
        if (result == DownloadResult.FAIL || result == DownloadResult.CANCEL) {
            AppUtils.logError("DownloadTask", "failed to download resources " + secondaryResources);
        }
        // The second pass's result is returned, including a FAIL or CANCEL it returns.
        return result;
    }

    @Override
    public void onTotalSize(long size) {
        totalBytes = size;
    }

    public void release() {
        // EffectTask.cancel calls this, which cancels through HttpUtils.cancelDownload.
        HttpUtils.cancelDownload();
    }

    public DownloadResult execute() {
        return downloadAllResources();
    }
}
