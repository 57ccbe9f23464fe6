/*
 * Posts a photo form to a render server, reads an image URL from the response and downloads that
 * image into a local file. Subclasses supply how the response is parsed, the saved root URL, what
 * happens once a server URL is picked and what happens when an image is ready. createRenderTask
 * picks the server URL and hands it to onUrlResolved. postPhoto waits for the post on the calling
 * thread, then moves to the main thread to start an ImageDownloadTask, which writes the file and
 * records its paths in a SettingsStore. On every failure path the caller's final action runs on
 * the main thread. The context field is shared by all of these steps and cleared by detach.
 */
package app.effects;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.util.AppConfig;
import app.util.AppUtils;

import app.io.FileSaver;

import app.dialog.LogDialog;

import app.net.HttpResponse;
import app.net.HttpUtils;
import app.net.NameValue;
import app.net.ProgressCallback;
import app.net.ServerSelector;

public abstract class PhotoUpdateBase {
    /**
     * Static, so it is shared by all instances; stopActive only acts when it is non-null.
     */
    protected static PrefixTable activeInstance;

    public static void stopActive() {
        if (activeInstance != null) {
            activeInstance.reset();
        }
    }

    /**
     * Read when each runnable runs, not when it is created, so a detach in between leaves those
     * runnables with null.
     */
    protected Context context;

    /**
     * HttpUtils.postFormProgress returns the response directly, so this method waits on the
     * network on the calling thread. The download itself starts later on the main thread.
     */
    protected void postPhoto(
            final String prefix,
            final String rootUrl,
            String url,
            List<NameValue> params,
            final ProgressCallback callback,
            final SettingsStore settings,
            final Runnable finalAction) {
        callback.onChunk(100);
            try {
                AppUtils.logDebug("post", "params: ");
                for (NameValue parameter : params) {
                    AppUtils.logDebug("post", " " + parameter.getName() + ":" + parameter.getValue());
                }
                HttpResponse answer = HttpUtils.postFormProgress(url, params, callback);

                AppUtils.logDebug("post", "posted");
                AppUtils.logDebug("post", "response: " + answer);

                final String imageUrl = parseImageUrl(answer);

                // No URL means no image. finalAction runs on the main thread, and neither
                // onPhotoReady nor the download is started.
                if (imageUrl == null || imageUrl.equals("")) {
                    AppUtils.runOnMainThread(context, finalAction);
                } else {
                    AppUtils.logDebug("post", "imageUrl: " + imageUrl);

                    LogDialog.appendLog("Image url " + imageUrl);

                    // Called on the posting thread, before the download begins.
                    onPhotoReady();

                    AppUtils.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.logDebug("UpdatePhotoAbs", "getSavedRootUrl() " + getSavedRootUrl2() + " root_url " + rootUrl + " server " + AppConfig.GET_RENDER_ACTION);

                            if (AppConfig.showServerInfo) {
                                ServerSelector.showServerToast(context, rootUrl, getSavedRootUrl2());
                            }

                            String cacheBreaker = FileSaver.getTimestamp();
                            try {
                                AppUtils.logDebug("post", "async downloading: " + imageUrl + "?cachebreaker=" + cacheBreaker);
                                // AsyncTask.execute has to be called on the main thread, which is
                                // why this happens inside runOnMainThread.
                                new ImageDownloadTask(context, prefix, callback, settings, finalAction).execute(imageUrl + "?cachebreaker=" + cacheBreaker);
                            } catch (Exception e) {
                                AppUtils.logException(e);
                                AppUtils.runOnMainThread(context, finalAction);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure in posting, logging or parsing runs finalAction first and then logs
                // the exception.
                AppUtils.runOnMainThread(context, finalAction);
                AppUtils.logException(e);
            }
    }

    /**
     * Returns null or "" when the response has no image. It is called on the posting thread.
     */
    protected abstract String parseImageUrl(HttpResponse response);

    /**
     * Null or "" means no saved root. createRenderTask then falls back to the server selector, and
     * the server toast receives that value.
     */
    protected abstract String getSavedRootUrl2();

    /**
     * Downloads args[0] into a file on a worker thread and reports progress to the callback: 30 at
     * start, then 30 to 100 in proportion to the bytes read. The failed flag is set when an
     * exception is caught.
     */
    public static class ImageDownloadTask extends AsyncTask<String, Integer, Void> {
        public boolean failed = false;
        /**
         * Weak, so a pending download does not keep the context alive. If it has been collected,
         * no download happens, but onStart still runs.
         */
        private final WeakReference<Context> contextRef;
        private final ProgressCallback callback;
        private final SettingsStore settings;
        private String prefix;
        private int size;
        private final Runnable defaultAction;
        /**
         * A byte count that triggers the progress log line. It starts at 5% of the size and grows
         * by a tenth of the size each time it is reached.
         */
        private float displayedProgress;

        public ImageDownloadTask(Context context, String prefix, ProgressCallback callback, SettingsStore stt, Runnable defaultAction) {
            this.contextRef = new WeakReference<Context>(context);
            this.prefix = prefix;
            this.callback = callback;
            this.defaultAction = defaultAction;
            this.settings = stt;
            // getFileName then receives "" rather than null.
            if (prefix == null) {
                this.prefix = "";
            }
        }

        @SuppressWarnings("WeakerAccess")
        protected Void downloadImage(String... args) {
            Context context = contextRef.get();
            if (context == null) {
                return null;
            }

            String url = "";
            HttpURLConnection connection = null;
            try {
                url = args[0];

                String directory = null;
                String fileName = null;
                // Values from settings win. Each value that is null falls back to the cache
                // directory or to a generated ".jpg" name.
                if (settings != null) {
                    directory = settings.getMaskPath();
                    fileName = settings.getImagePath();
                }

                if (directory == null) {
                    directory = AppUtils.getCacheDirectory(contextRef.get()).getAbsolutePath();
                }

                if (fileName == null) {
                    fileName = FileSaver.getFileName(contextRef.get(), directory, prefix, "jpg");
                }
                // These are written before any byte is fetched, so they stay changed even when the
                // download fails.
                if (settings != null) {
                    settings.setMaskPath(url);
                    settings.setAreaPath(directory);
                    settings.setImagePath(fileName);
                }

                File fileToSaveImage = new File(directory, fileName);

                URL imgUrl = new URL(url);
                LogDialog.appendLog("Image url " + url);
                LogDialog.appendLog("Image file download " + fileToSaveImage.getAbsolutePath());
                AppUtils.logDebug("download", "saving tmp image " + url + " in " + fileToSaveImage.getAbsolutePath());

                connection = (HttpURLConnection) imgUrl.openConnection();
                connection.setRequestProperty("Cache-Control", "no-cache");
                // In milliseconds: 70 s to connect and 120 s between reads.
                connection.setConnectTimeout(70000);
                connection.setReadTimeout(120000);

                // This is -1 when the server sends no length; progress then stays at 30.
                size = connection.getContentLength();
                // first progress log threshold at 5% of the content length
                displayedProgress = Math.round(size * 0.05f);

                int count;
                int total = 0;
                // Progress 0 makes updateProgress report 30.
                publishProgress(0);

                InputStream in = connection.getInputStream();
                BufferedInputStream reader = new BufferedInputStream(in);
                FileOutputStream writer = null;
                try {
                    // set the download file path.
                    writer = new FileOutputStream(fileToSaveImage);

                    byte dataBlock[] = new byte[1024];

                    while (true) {
                        count = reader.read(dataBlock);
                        total += count;
                        // read returns -1 at end of stream. total has already been reduced by one
                        // then, but it is not published again.
                        if (count == -1) {
                            break;
                        }
                        // publishing the progress....
                        publishProgress(total);
                        writer.write(dataBlock, 0, count);
                    }

                    // Closing inside the try lets an error on close reach the catch and mark the
                    // task failed. Per Closeable, the second close in finally then has no effect.
                    writer.close();
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } finally {
                        // Also closes the connection's input stream that it wraps.
                        reader.close();
                    }
                }

                AppUtils.logDebug("download", "downloaded " + url + " in " + fileToSaveImage.getAbsolutePath());
                if (settings != null) {
                    // Reached only after the whole body is written, so the file is recorded only
                    // for a completed download.
                    settings.setEnabled(true);
                    settings.setAreaFile(fileToSaveImage);
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                failed = true;
                // Runs on the main thread through the current context, which may already be null.
                if (defaultAction != null) {
                    AppUtils.runOnMainThread(contextRef.get(), defaultAction);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after every run, whether it succeeded, failed or found no
         * context.
         */
        protected void finishDownload(Void result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onStart();
            }
        }

        /**
         * With size 2000, progress 0 reports 30 twice, 1000 reports 30 + round(0.5 × 70) = 65, and
         * 2000 reports 100. The log threshold starts at 100 and grows by 200 each time it is
         * passed.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 0) {
                if (callback != null) {
                    callback.onProgress(30f, false);
                }
            }
            if (values[0] >= displayedProgress) {
                displayedProgress += size / 10f;
                AppUtils.logDebug("UpdatePhotoAbs", "Progress was changed in 10%");
            }
            if (callback != null && size > 0) {
                callback.onProgress(30 + Math.round((values[0] / (float) size) * 70), false);
            }
            AppUtils.logDebug("progress", values[0] + "/" + size);
        }


        /**
         * Worker thread; the work is delegated so it can be called directly.
         */
        @Override
        protected Void doInBackground(String... args) {
            return downloadImage(args);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishDownload(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

    }

    /**
     * When GET_RENDER_ACTION is "get_render", the saved root URL is preferred and the server selector
     * is the fallback. Otherwise GET_RENDER_ACTION itself is the URL. With no URL, defaultAction runs
     * and onUrlResolved is not called.
     */
    public Runnable createRenderTask(final Runnable defaultAction) {
        // Nothing is resolved until run is called. AppConfig and the saved root URL are read at
        // that moment.
        return new Runnable()
        {
            @Override
            public void run() {
                String url;
                if (AppConfig.GET_RENDER_ACTION.equals("get_render")) {
                    String savedRootUrl = getSavedRootUrl2();
                    if (savedRootUrl == null || savedRootUrl.equals("")) {
                        url = ServerSelector.getRenderServer(context);
                        if (url == null) {
                            AppUtils.runOnMainThread(context, defaultAction);
                            return;
                        }
                    } else {
                        url = savedRootUrl;
                    }
                } else {
                    // Any other configured value is used as the server URL without change.
                    url = AppConfig.GET_RENDER_ACTION;
                }
                onUrlResolved(url);
            }
        };
    }

    /**
     * Called on whichever thread runs the task from createRenderTask.
     */
    protected abstract void onUrlResolved(String url);

    /**
     * Runnables that are already scheduled read this field when they run, so they see null after
     * this call.
     */
    public void detach() {
        context = null;
    }

    /**
     * Called on the posting thread once a non-empty image URL has been parsed.
     */
    protected abstract void onPhotoReady();
}
