/*
 * Static helpers that send GET, HEAD, POST and DELETE requests with OkHttp, read text bodies and
 * stream downloads into files. The request builders addHeaders, buildHeaders and buildMultipart
 * feed executeCall or openGetStream. Their OkHttp Response is then either wrapped in
 * HttpResponse2, where a null response stands for a failed call, or read directly. Downloads share
 * two static locks: downloadLock lets only one copy loop run at a time across threads, and
 * cancelLock guards the cancelRequested flag that cancelDownload sets and the copy loop consumes.
 * openGetStream and getContent also write the shared contentEncoding field.
 */
package app.net;

import android.content.Context;
import android.graphics.Point;
import android.net.TrafficStats;
import android.os.Handler;

import com.obvotra.components.activities.MLApplication;
import com.obvotra.componentsbase.images.BaseImageUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.dialog.LogDialog;
import app.util.AppConfig;
import app.util.AppUtils;

/**
 * utility methods for accessing the network
 */
public abstract class HttpUtils {

    /**
     * Media type of the empty body that buildHeaders sends when there are no form parameters.
     */
    public static final MediaType MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Read and written only under cancelLock. The copy loop checks it only when called with
     * synchronize true, and resets it when it acts on it, so one cancel stops at most one
     * download.
     */
    private static boolean cancelRequested = false;

    private static final Object cancelLock = new Object();
    /**
     * Held for the whole copy loop of copyStream, so concurrent downloads run one after another.
     * initDownloadFile and downloadToFile also take it to wait for a running copy before clearing
     * the cancel flag.
     */
    private static final Object downloadLock = new Object();

    /**
     * Shared between calls. openGetStream sets it, so it describes only the latest GET opened
     * with gzip; getContent reads the header of its own response instead.
     */
    private static String contentEncoding;

    /**
     * Sends a url-encoded form POST built from data, or an empty body when data is null. The
     * result always wraps executeCall's response, so a network failure shows up as status -1
     * rather than as an exception.
     */
    private static HttpResponse postRequest(String url, List<NameValue> data,
                                            Map<String, String> headers, boolean allowCache) {
        AppUtils.logDebug("server", "postOkhttp: "+url);
        RequestBody headerData = buildHeaders(data);
        Request.Builder headerBuilder = addHeaders(headers);
        Request request = headerBuilder.url(url).post(headerData).build();
        Response response = executeCall("Post",request, allowCache);
        return new HttpResponse2(response);
    }

    /**
     * Sends data as a multipart form. With a callback the body is wrapped so upload progress is
     * reported; without one, wrapProgress returns null and the builder is built directly.
     */
    private static HttpResponse postMultipart(String url, List<NameValue> data,
                                              ProgressCallback callback,
                                              Map<String, String> headers, boolean allowCache)  {
        AppUtils.logDebug("server", "postMultipart: "+url);
        MultipartBody.Builder headerDataBuilder = buildMultipart(data);
        ProgressRequestBody progressRequestBody = wrapProgress(callback, headerDataBuilder);

        Request.Builder headerBuilder = addHeaders(headers);
        Request request = null;
        // Both branches add a no-cache request header; they differ only in which body is posted.
        if (callback == null) {
            request = headerBuilder.url(url).post(headerDataBuilder.build()).addHeader("Cache-Control",
                    "no-cache").build();
        } else {
            request = headerBuilder.url(url).post(progressRequestBody).addHeader("Cache-Control",
                    "no-cache").build();
        }
        AppUtils.logSilent("HttpUtils", "Request headers: "+request.headers().toString());
        Response response = executeCall("Post", request, allowCache);

        return new HttpResponse2(response);
    }


    /**
     * Logs instead of throwing, so cleanup in a finally block cannot replace the result or
     * exception already under way.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            AppUtils.logError("HttpUtils", "Error in closing stream");
        }
    }

    /**
     * Queues the runnable on the main looper. With a null context the runnable is dropped without
     * notice.
     */
    private static void runOnMainThread(final Context context, Runnable runnable) {
        if (context != null) new Handler(context.getMainLooper()).post(runnable);
    }

    /**
     * Takes only cancelLock, so it returns at once even while a copy holds downloadLock. The copy
     * sees the flag after its next chunk.
     */
    public static void cancelDownload() {
        synchronized (cancelLock) {
            cancelRequested = true;
        }
    }

    /**
     * UNDEFINED is the starting value in downloadToFile and is replaced by the copy result or by
     * FAIL.
     */
    public enum DownloadResult {
        SUCCESSFUL, FAIL, CANCEL, UNDEFINED
    }

    //===================== Copy Streams ==========================================================

    /**
     * copy the InputStream into the OutputStream (used after the input has been initialized)
     * DownloadResult.SUCCESSFUL when finished
     */
    public static DownloadResult copyStream(Context applicationContext, InputStream is,
                                             OutputStream os, int bufferSize,
                                             final DownloadListener listener,
                                             boolean synchronize) throws IOException {
        final byte[] buffer = new byte[bufferSize];
        int count = 0;
        int downloaded = 0;

        // A null stream means opening the request failed. Returning FAIL lets downloadToFile
        // delete the empty file it already created.
        if (is == null) {
            return DownloadResult.FAIL;
        }

        AppUtils.logDebug("HttpUtils", "Try to downloadFile");
        // Held until the whole stream is copied or cancelled, so a download on another thread
        // waits here.
        synchronized (downloadLock) {
            AppUtils.logDebug("HttpUtils", "Pass downloadFile");
            // read may return fewer bytes than the buffer holds, and only count bytes are written.
            // Example: with a 2048-byte buffer and a 5000-byte stream, progress may report 2048,
            // 4096 and 5000.
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
                downloaded += count;
                // Copied into a final local because the posted Runnable runs later on the main
                // thread and needs the total as of this chunk.
                final int progress = downloaded;

                // Progress is the cumulative byte count, not a percentage. It is delivered
                // asynchronously, so listener calls can arrive after copyStream has returned.
                if (applicationContext != null && listener != null) runOnMainThread(applicationContext,
                        new Runnable() {
                            public void run() {
                                listener.onProgress(progress);
                            }
                        }
                );

                // The cancel check comes after the chunk is written, so a cancelled copy leaves
                // partial data in os, which downloadToFile deletes on CANCEL. The flag is reset
                // here so that only this copy consumes the cancel.
                if (synchronize)
                synchronized (cancelLock) {
                    if (cancelRequested) {
                        AppUtils.logDebug("HttpUtils", "cancel download");
                        cancelRequested = false;
                        return DownloadResult.CANCEL;
                    }
                }
            }
        }

        return DownloadResult.SUCCESSFUL;
    }

    //=========================== POST Data =======================================================
    /**
     * build a multipart form from a list of NameValue objects
     */
    private static MultipartBody.Builder buildMultipart(List<NameValue> params){
        final MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (params != null) {
            for (int i=0; i<params.size(); i++) {
                String param_name = params.get(i).getName();
                String param_value = params.get(i).getValue();
                if (param_name.equalsIgnoreCase("file") || param_name.equalsIgnoreCase("image") ||
                        param_name.equalsIgnoreCase("picture[file]") ||
                        param_name.equalsIgnoreCase("user[image]")) {

                    // For file parts the value is a local file path, not content, and that path
                    // also becomes the part's filename.
                    builder.addFormDataPart(param_name, param_value,
                            RequestBody.create(MediaType.parse("image/*"),
                                    new File(param_value)));
                    // The image size is read only for the debug log and does not change the
                    // request.
                    Point imageSize = BaseImageUtils.getImageSizeFromPath(param_value);
                    if (imageSize != null) AppUtils.logDebug("post", "image size w="+imageSize.x
                            + " h="+imageSize.y);
                } else if (param_name.equalsIgnoreCase("video")) {
                    builder.addFormDataPart(param_name, param_value,
                            RequestBody.create(MediaType.parse("video/*"),
                                    new File(param_value)));
                    AppUtils.logDebug("post", "video added to post "+param_value);
                    LogDialog.appendLog("video added to post "+param_value);
                } else if (param_name.equalsIgnoreCase("mask")) {
                    builder.addFormDataPart(param_name, param_value,
                            RequestBody.create(MediaType.parse("image/png"),
                                    new File(param_value)));
                } else {
                    // A text field with a null value is skipped and logged, so the form can hold
                    // fewer parts than params.
                    if (param_value != null) {
                        builder.addFormDataPart(param_name, param_value);
                        AppUtils.logDebug("post", "param_name: " + param_name + ", param_value: " +
                                param_value);
                    } else {
                        AppUtils.logError("post", "empty param name: "+param_name +" value: "+param_value);
                    }
                }
            }
        }
        return builder;
    }

    /**
     * Runs the request on the calling thread, since execute() blocks, using the client from
     * MLApplication.getHttpClient with allowCache passed on. Non-2xx responses are logged but
     * still returned; only an IOException yields null.
     */
    private static Response executeCall(String callName, Request request, boolean allowCache) {
        Response response = null;

        OkHttpClient client = MLApplication.getHttpClient(null, allowCache);
        try {
            AppUtils.logDebug("HttpUtils", callName + " " + request.url());
            AppUtils.logDebug("HttpUtils", "Method " + request.method());

            response = client.newCall(request).execute();

            if (!response.isSuccessful()){
                AppUtils.logError("HttpUtils", "Unexpected code " + response);
            }
            AppUtils.logDebug("HttpUtils", callName + " headers: " + response.headers().toString());
            AppUtils.logDebug("HttpUtils", callName + " code: " + response.code());
            AppUtils.logDebug("HttpUtils", callName + " response: " + response.toString());
        } catch (IOException e) {
            AppUtils.logError("HttpUtils", "Error in "+callName+", code: "+response);
            AppUtils.logException(e);
        }
        return response;
    }

    /**
     * Builds the request body, not headers: a url-encoded form from params that skips any pair
     * whose name or value is null. With a null list it returns an empty text body, because
     * OkHttp's post() refuses a null body.
     */
    private static RequestBody buildHeaders(List<NameValue> params) {
        RequestBody headerData = null;
        if (params != null) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (NameValue v : params) {
                if (v.getName() == null || v.getValue() == null) continue;
                formBuilder.add(v.getName(), v.getValue());
            }
            headerData = formBuilder.build();
        } else {
            headerData = RequestBody.create(MARKDOWN_TYPE, "");
        }
        return headerData;
    }

    /**
     * Returns a fresh builder preloaded with the given headers. addHeader appends, so headers
     * added later sit alongside these rather than replacing them.
     */
    private static Request.Builder addHeaders(Map<String, String> headers) {
        Request.Builder headerBuilder = new Request.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                AppUtils.logDebug("HttpUtils", header.getKey()+": "+header.getValue());
                headerBuilder.addHeader(header.getKey(), header.getValue());
            }
        }
        return headerBuilder;
    }

    //======================= Get Http Content ============================================================
    private static String readGzipResponse(InputStream entStream) {
        // Decompresses with GZIPInputStream and joins the lines. readLine drops line terminators,
        // so a body of "a\nb" comes back as "ab". Characters are decoded with the platform default
        // charset.
        StringBuilder content = new StringBuilder();

        BufferedReader r = null;
        try {
            InputStreamReader in = new InputStreamReader(new GZIPInputStream(entStream));
            r = new BufferedReader(in);
            String line;
            while ((line = r.readLine()) != null) {
                content.append(line);
            }
        } catch (OutOfMemoryError e) {
            AppUtils.logError("HttpUtils", "Error in reading r");
        } catch (IOException e) {
            AppUtils.logError("HttpUtils", "Error in reading r");
        } finally {
            try {
                // Closing the reader also closes the GZIPInputStream and entStream beneath it.
                if (r != null) r.close();
            } catch (IOException e) {
                AppUtils.logError("HttpUtils", "Error in closing r");
            }
        }
        String result = content.toString();
        AppUtils.logSilent("HttpUtils", "Response " + result);
        return result;
    }

    private static String readPlainResponse(InputStream entStream) {
        // Joins lines the same way as readGzipResponse, without decompression and through an
        // 8192-char buffer. A read error or OutOfMemoryError returns the lines read so far.
        StringBuilder content = new StringBuilder();

        InputStreamReader in = new InputStreamReader(entStream);
        BufferedReader r = new BufferedReader(in, 8192);
        try {
            String line;
            while ((line = r.readLine()) != null) {
                content.append(line);
            }
        } catch (OutOfMemoryError e) {
            AppUtils.logError("HttpUtils", "Error in reading r");
        } catch (IOException e) {
            AppUtils.logError("HttpUtils", "Error in reading r");
        } finally {
            try {
                if (r != null) r.close();
            } catch (IOException e) {
                AppUtils.logError("HttpUtils", "Error in closing r");
            }
        }

        String resString = "";
        // toString copies the whole buffer and can itself run out of memory on a large body; in
        // that case the empty string is returned.
        try {
            resString = content.toString();
            AppUtils.logSilent("HttpUtils", "Response " + resString);
        } catch (OutOfMemoryError e) {
            AppUtils.logError("HttpUtils", "Error converting to String");
        }
        return resString;
    }

    //=========================== Delete method =========================================================
    public static HttpResponse deleteRequest(String url, List<NameValue> data,
                                             Map<String, String> headers) {
        // Same shape as postRequest but uses DELETE with allowCache fixed to true. data goes into
        // the body as a form, or as an empty body when null.
        AppUtils.logDebug("server", "delete: "+url);
        RequestBody headerData = buildHeaders(data);
        Request.Builder headerBuilder = addHeaders(headers);
        Request request = headerBuilder.url(url).delete(headerData).build();
        Response response = executeCall("Delete", request, true);
        return new HttpResponse2(response);
    }

    /**
     * download file from url to localPath
     * DownloadResult.SUCCESSFUL when the file was written, FAIL or CANCEL otherwise;
     * an incomplete file is deleted
     */
    public static DownloadResult downloadToFile(Context applicationContext, String url,
                                                String localPath, final DownloadListener listener,
                                                boolean synchronize){

        // Opens the GET without gzip, so OkHttp handles any compression itself. A failed open (the
        // SDK check, a non-2xx status or an exception) leaves is null, which copyStream reports as
        // FAIL.
        DownloadResult result = DownloadResult.UNDEFINED;
        Response response = null;
        InputStream is = null;
        File file = null;
        FileOutputStream os = null;
        try {
            if (AppConfig.SDK_VERSION > 8) {
                response = openGetStream(url, false, null);
                if (response != null) {
                    if (response.body() != null) {
                        is = response.body().byteStream();
                    }
                }
            }
            file = new File(localPath);

            // Opening the FileOutputStream creates or truncates the file before any data arrives,
            // which is why a failed copy must delete it.
            os = new FileOutputStream(file);
            result = copyStream(applicationContext, is, os, 2048, listener, synchronize);

            os.flush();
            os.close();

            if (is != null) {
                is.close();
            }

            if (response != null){
                response.close();
            }
        } catch (IOException e) {
            result = DownloadResult.FAIL;
            AppUtils.logErrorWithThrowable("HttpUtils", "IO Exception "+localPath+" url "+url, e);
        } catch (Exception e) {
            result = DownloadResult.FAIL;
            AppUtils.logErrorWithThrowable("HttpUtils", "Exception "+localPath+" url "+url, e);
        } finally {
            // Repeats the closes for paths where an exception skipped the ones above; closeQuietly
            // tolerates null.
            closeQuietly(os);
            closeQuietly(is);
            if (response != null) {
                response.close();
            }
        }

        // Deletes the file for FAIL and CANCEL alike, so a partial download does not stay at
        // localPath.
        if (result != DownloadResult.SUCCESSFUL && file != null){
            AppUtils.logDebug("HttpUtils", "delete corrupt file");
            file.delete();
        }

        // Clears a cancel that arrived after the copy loop ended, so it cannot stop the next
        // download. Waits for any running copy first, so a cancel meant for it still applies.
        if (synchronize) {
            synchronized (downloadLock) {
                synchronized (cancelLock) {
                    cancelRequested = false;
                }
            }
        }

        return result;
    }

    // ========================== String with Content =========================================================
    /**
     * get headers from http-response
     */
    public static Headers fetchHeaders(final String url) {
        // Sends a HEAD request, so only headers travel. Headers are returned for any status code,
        // including errors; null means the call itself failed.
        Request request = new Request.Builder().url(url).head().build();
        final Response response = executeCall("downloadHeader", request, true);
        Headers headers = null;

        if (response != null) {
            headers = response.headers();
        }

        return headers;
    }

    /**
     * get the body of the given url as a String
     */
    public static String getContent(String url, LinkedHashMap<String,String> headers) {

        // Returns an empty string when the request fails, the status is not 2xx or the body is
        // missing. An exception while reading is logged, and resp keeps whatever was assigned
        // before it.
        String resp = "";
        try {
            InputStream entStream = null;
            // Reset first so a failed request does not leave an earlier GET's encoding behind.
            contentEncoding = "";
            Response response = null;
            if (AppConfig.SDK_VERSION > 8) {
                response = openGetStream(url, true, headers);
                if (response != null) {
                    if (response.body() != null) {
                        entStream = response.body().byteStream();
                    }
                }
            }

            // Past this check response is non-null, since entStream is only set from its body.
            if (entStream == null) return "";


            // The body is decoded by hand because openGetStream sets Accept-Encoding itself, and
            // OkHttp decompresses transparently only when it added that header.
            if ("gzip".equals(response.header("Content-Encoding"))) {
                AppUtils.logDebug("HttpUtils", "Decoding gzip stream of " + url);
                resp = readGzipResponse(entStream);
                contentEncoding = "";
            } else {
                AppUtils.logDebug("HttpUtils", "Decoding byte stream of " + url);
                resp = readPlainResponse(entStream);
            }

            entStream.close();
            response.close();
        } catch (Exception e) {
            AppUtils.logErrorWithThrowable("HttpUtils", "Unexpected error in GET "+url, e);
        }
        return resp;
    }

    /**
     * Returns -1 when headers is null, meaning the HEAD call failed, and -2 when Content-Length is
     * missing or not a number, since parseLong throws NumberFormatException for null too. Example:
     * "Content-Length: 1024" gives 1024.
     */
    private static long parseContentLength(final Headers headers) {
        long length = -1;

        if (headers != null) {
            AppUtils.logDebug("getLengthFromHeader", "length: "+headers.get("Content-Length"));

            try {
                length = Long.parseLong(headers.get("Content-Length"));
            } catch (NumberFormatException e) {
                length = -2;
            }
        }

        return length;
    }

    //=============================== Get HttpResponse ========================================================

    public static HttpResponse getResponse(String url, LinkedHashMap<String, String> headers) {

        // A plain GET with allowCache true that returns non-2xx responses as they are. An
        // IOException only prints a stack trace and yields an HttpResponse2 around null, whose
        // status is -1.
        Request.Builder headerBuilder = new Request.Builder();

        headerBuilder.url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                headerBuilder.addHeader(header.getKey(),header.getValue());
            }
        }
        Request request = headerBuilder.build();
        Response response = null;

        OkHttpClient client = MLApplication.getHttpClient(null, true);
        try {
            AppUtils.logSilent("HttpUtils", "GET " + request.url());
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new HttpResponse2(response);
    }

    /**
     * shared method by most getContent methods
     */
    private static Response openGetStream(final String url, boolean gzip,
                                      LinkedHashMap<String,String> headers) {
        // The caller owns the returned response and must close it. A non-2xx response is closed
        // here and reported as null, as is any exception.
        Response response = null;
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = requestBuilder.url(url);
            Request request;
            // Asking for gzip means the caller must decode the body; getContent does so using
            // the Content-Encoding header of its response.
            if (gzip) {
                requestBuilder = requestBuilder.addHeader("Accept-Encoding", "gzip");
            }
            if(headers != null && !headers.isEmpty()){
                for(Map.Entry<String,String> entry : headers.entrySet()){
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            request = requestBuilder.build();

            OkHttpClient client = MLApplication.getHttpClient(null, true);

            AppUtils.logSilent("HttpUtils", "GET " + request.url());
            // Tags this thread's socket traffic with its thread id for Android network statistics;
            // the long id is cast down to int.
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

            response = client.newCall(request).execute();

            if (!response.isSuccessful()) {
                AppUtils.logError("HttpUtils", "Unexpected response code "+response+" for "+url);
                response.close();
                return null;
            } else {
                AppUtils.logSilent("HttpUtils", "Post headers: "+response.headers().toString());
                if (gzip) {
                    contentEncoding = response.header("Content-Encoding");
                } else {
                    contentEncoding = "";
                }
                return response;
            }
        } catch (Exception e) {
            AppUtils.logErrorWithThrowable("HttpUtils", "Error getting GET inputstream", e);
        }

        return null;
    }

    /**
     * Always passes synchronize true, so this download honours cancelDownload and
     * initDownloadFile.
     */
    public static DownloadResult downloadFile(Context applicationContext, String origem_url,
                                              String local_path, DownloadListener listener) {
        return HttpUtils.downloadToFile(applicationContext, origem_url, local_path, listener, true);
    }

    /**
     * Clears any pending cancel before a new download. It sets the flag so a running copy stops
     * after its next chunk, waits on downloadLock until that copy returns, then resets the flag. A
     * copy started with synchronize false ignores the flag and is waited out to completion.
     */
    public static void initDownloadFile() {
        AppUtils.logDebug("HttpUtils", "Try to initDownloadFile");

        HttpUtils.cancelDownload();
        synchronized (downloadLock) {
            AppUtils.logDebug("HttpUtils", "Pass initDownloadFile");
            synchronized (cancelLock) {
                cancelRequested = false;
            }
        }
    }

    /**
     * downloads url to savePath and tells whether the download succeeded
     */
    public static boolean isDownloaded(String url, String savePath) {
        // Runs the whole download on the calling thread. With no context and no listener, no
        // progress is posted.
        return downloadFile(null, url, savePath, null) == DownloadResult.SUCCESSFUL;
    }


    public static HttpResponse postData(String url, List<NameValue> data, ProgressCallback callback,
                                        Map<String, String> headers, boolean multipart,
                                        boolean allowCache) {
        // Multipart needs a non-null list, so postFormList(url, null) falls back to postRequest
        // and sends an empty body. At SDK_VERSION 8 or below nothing is sent and null is returned.
        if (AppConfig.SDK_VERSION > 8) {
            if (multipart && data != null) {
                return postMultipart(url, data, callback, headers, allowCache);
            } else {
                return postRequest(url, data, headers, allowCache);
            }
        } else {
            return null;
        }
    }

    public static String getText(String url) {
        return HttpUtils.getContent(url, null);
    }

    public static long getContentLength(String user_url) {
        return parseContentLength(fetchHeaders(user_url));
    }

    /**
     * No form data, so buildHeaders supplies an empty body.
     */
    public static HttpResponse postSimple(String url) {
        return postRequest(url, null, null, true);
    }

    public static HttpResponse postForm(String url, List<NameValue> data) {
        // The only form helper that passes allowCache false and sends url-encoded rather than
        // multipart data.
        return postData(url, data, null, null, false, false);
    }

    public static HttpResponse postFormList(String url, List<NameValue> data) {
        return postData(url, data, null, null, true, true);
    }

    public static HttpResponse postFormProgress(String url, List<NameValue> data,
                                                ProgressCallback callback) {
        return postData(url, data, callback, null, true, true);
    }

    public static HttpResponse postFormProgressHeaders(String url, List<NameValue> data,
                                                       ProgressCallback callback,
                                                       Map<String, String> headers) {
        return postData(url, data, callback, headers, true, true);
    }

    private static ProgressRequestBody wrapProgress(final ProgressCallback callback,
                                                    MultipartBody.Builder builder) {
        ProgressRequestBody progressRequestBody = null;
        if (callback != null) {
            // builder.build() is called here only when there is a callback; postMultipart builds
            // it itself otherwise.
            progressRequestBody = new ProgressRequestBody(builder.build(),
                    new ProgressRequestBody.Listener() {
            @Override
            public void update(long l, long fileLength) {
                // Converts bytes written into a percentage: 512 of 2048 bytes gives 25.0. Float
                // division means a fileLength of 0 gives Infinity or NaN instead of throwing.
                // updateUi is always true.
                callback.onProgress(l * 100f / fileLength, true);
            }
        });}
        return progressRequestBody;
    }

}
