/*
 * Lets the user pick a photo on a web page inside a WebView and returns the choice to the calling
 * activity. onCreate sets the default redirect address and parameter and the page address from the
 * assets server, and lets intent extras override them. It then builds the progress dialog, which
 * in turn builds the WebView. PhotoWebViewClient shows and hides the spinner as pages load and
 * watches for a navigation to redirectUrl. There it takes the photo address from the redirect
 * parameter and either returns it directly or downloads it to a numbered cache file and returns
 * that path under chosenPhoto. redirectUrl and redirectParam are static, so all instances share
 * them and each onCreate resets them.
 */
package com.obvotra.components.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import app.resources.LayoutIds;
import app.resources.StringResources;
import app.resources.StyleIds;
import app.resources.ViewIds;

import app.base.BaseActivity;


import app.image.ImageUtils;

import app.net.InternetUtils;
import app.net.ServerSelector;

import app.util.AppConfig;
import app.util.AppUtils;

public class SocialPhotos extends BaseActivity {

    /**
     * Set in onCreate from the current assets server and read only by buildUrl.
     */
    private static String socialPhotosUrl;

    private WebView webView;
    /**
     * When true, the remote photo address is returned instead of a downloaded file.
     */
    private boolean returnDirect = false;
    /**
     * The start page: taken from the intent when given, otherwise built by buildUrl in
     * setupWebView. onKeyDown compares against it and reloads it.
     */
    private String url = null;
    private ProgressDialog progressDialog;
    /**
     * Cleared the first time the WebView navigates to the OAuth dialog address; that branch and
     * the default branch both let the WebView load the page.
     */
    boolean facebookLoginFlow = true;

    public static String redirectUrl, redirectParam;

    static final FrameLayout.LayoutParams matchParentLayout = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    /**
     * Runs after onCreate has set the defaults, so only non-null redirect extras replace them. A
     * missing url extra leaves url null, which makes setupWebView call buildUrl.
     */
    private void readIntentExtras() {
        if ((getIntent().getExtras() != null)) {
            url = getIntent().getExtras().getString("social_webview_url");
            returnDirect = getIntent().getExtras().getBoolean("return_direct");
            String redirect = getIntent().getExtras().getString("social_webview_redirect");
            String param = getIntent().getExtras().getString("social_webview_param");
            if (redirect != null)
                redirectUrl = redirect;
            if (param != null)
                redirectParam = param;
        }
    }

    /**
     * Appends the app name, language, platform and redirect target as query parameters, plus
     * development=true only in development builds. The values are concatenated exactly as they
     * are.
     */
    private String buildUrl() {
        String url = socialPhotosUrl + "?app=" + app.effects.AppUtils.getAppNameLower(getPackageName());
        url += "&lang=" + AppUtils.getLanguageCode(this);
        url += "&platform=android";
        url += "&redirect_to=" + redirectUrl;
        if (AppConfig.DEVELOPMENT)
            url += "&development=true";
        AppUtils.logDebug("SocialPhotosWebview", "webview url " + url);
        return url;
    }

    /**
     * Static and holding the activity through a WeakReference, so the WebView does not keep the
     * activity reachable; get() may return null once the activity is collected.
     */
    private static class PhotoWebViewClient extends WebViewClient {
        private WeakReference activityRef;
        private boolean returnDirect = false;

        public PhotoWebViewClient(SocialPhotos activity, boolean returnDirect) {
            this.activityRef = new WeakReference(activity);
            this.returnDirect = returnDirect;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppUtils.logDebug("WebView", "onPageFinished URL: " + url);
            super.onPageFinished(view, url);
            // Failures here, such as a collected activity, are logged rather than thrown.
            try {
                ((SocialPhotos) activityRef.get()).progressDialog.dismiss();
            } catch (Exception e) {
                AppUtils.logError("SocialPhotosWebClient", "Problem dismissing spinner");
            }
        }

        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            AppUtils.logDebug("WebView", "Webview loading URL: " + url);
            super.onPageStarted(view, url, favicon);
            try {
                ((SocialPhotos) activityRef.get()).progressDialog.show();
            } catch (Exception e) {
                AppUtils.logError("SocialPhotosWebClient", "Problem showing spinner");
            }
        }

        /**
         * Scans names social_image_cacheN.jpg from N = 0 and takes the first one that does not
         * exist. If that index reaches 30, it deletes indices i-1 down to 0 and reuses index 0.
         * Example: with files 0 to 29 present, i ends at 30, all thirty files are removed and
         * social_image_cache0.jpg is returned. With files 0 to 4 present, social_image_cache5.jpg
         * is returned. A gap stops the scan, so files after the gap are neither counted nor
         * deleted.
         */
        private File createImageCacheFile() {
            File imageCacheFile;
            String cachePath = AppUtils.getCacheDirectory((Context) activityRef.get()).getAbsolutePath();

            // find the first free cache file name
            int i = 0;
            imageCacheFile = new File(cachePath, "social_image_cache" + i + ".jpg");
            while (imageCacheFile.exists()) {
                i++;
                imageCacheFile = new File(cachePath, "social_image_cache" + i + ".jpg");
            }

            // we have thirty cache files or more, remove them all
            if (i >= 30) {
                for (i = i - 1; i >= 0; i--) {
                    File deleteMe = new File(cachePath, "social_image_cache" + i + ".jpg");
                    if (deleteMe.exists())
                        deleteMe.delete();
                }
                imageCacheFile = new File(cachePath, "social_image_cache" + 0 + ".jpg");
            }

            return imageCacheFile;
        }

        /**
         * For the redirect address it returns true, so the WebView does not load it, and finishes
         * the activity with a result. Any other address returns false, which lets the WebView load
         * it as usual.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppUtils.logDebug("WebView", "Redirect URL: " + url);

            SocialPhotos activity = ((SocialPhotos) activityRef.get());

            // we will land at the success url. from here, we either download the photo
            // to a cache file or return its url directly
            if (url.startsWith(redirectUrl)) {
                if (!returnDirect) {
                    // extract the url
                    URL photoUrl = null;
                    try {
                        // extractPhotoUrl returns an empty string when the parameter prefix does
                        // not match; new URL then throws, photoUrl stays null and the result is
                        // RESULT_CANCELED.
                        photoUrl = new URL(activity.extractPhotoUrl(url));
                    } catch (MalformedURLException ex) {
                        AppUtils.logException(ex);
                    }
                    AppUtils.logDebug("SocialPhotosWebClient", "photo url " + photoUrl);
                    if (photoUrl != null) {
                        final File cacheFile = createImageCacheFile();
                        // The finishing Runnable runs only after copyToFileAsync reports
                        // completion, and the result carries the local file path instead of the
                        // remote address.
                        ImageUtils.copyToFileAsync(activity.getApplicationContext(),
                                photoUrl.toString(),
                                cacheFile.getAbsolutePath(),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("chosenPhoto", cacheFile.toString());
                                        activity.setResult(Activity.RESULT_OK, returnIntent);
                                        activity.finish();
                                    }
                                }
                        );
                    } else {
                        Intent returnIntent = new Intent();
                        // Passes the caller's own extras back unchanged with RESULT_CANCELED.
                        returnIntent.putExtras(activity.getIntent());
                        activity.setResult(Activity.RESULT_CANCELED, returnIntent);
                        activity.finish();
                    }
                } else {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtras(activity.getIntent().getExtras());
                    // Here chosenPhoto is the remote address itself, and it is empty when the
                    // parameter prefix did not match.
                    returnIntent.putExtra("chosenPhoto", activity.extractPhotoUrl(url));
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                }
                return true;
            } else if (activity.facebookLoginFlow && url.startsWith("https://www.facebook.com/dialog/oauth")) {
                activity.facebookLoginFlow = false;
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the themed dialog on API 21 and later. It also calls setupWebView, so the WebView and
     * its page load start only after progressDialog exists, which onPageStarted needs in order to
     * show it.
     */
    private void createProgressDialog() {
        if (AppConfig.SDK_VERSION >= 21)
            progressDialog = new ProgressDialog(this, StyleIds.Theme_ProgressDialogStyle);
        else
            progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(StringResources.loading));

        setupWebView();
    }

    /**
     * Returns empty unless the URL starts with redirectUrl + "?" + redirectParam + "=". In that
     * case it splits at the first '=' and returns everything after it, including any later '&'
     * parts. Example: R?photo_url=a.jpg&x=1 yields a.jpg&x=1.
     */
    private String extractPhotoUrl(String url) {
        String photoUrl = "";

        AppUtils.logDebug("SocialPhotosWebview", "url.startWith(): " + redirectUrl + "?" + redirectParam + "=");

        if ((url.startsWith(redirectUrl + "?" + redirectParam + "="))) {
            String url2[] = url.split("=", 2);
            photoUrl = url2[1];
            AppUtils.logDebug("SocialPhotosWebview", "URL A PARSEAR" + url2 + ", param = " + url2[1]);
        }
        AppUtils.logDebug("SocialPhotosWebview", "Social photo " + photoUrl);

        return photoUrl;
    }

    /**
     * Enables JavaScript and zoom and turns off multiple windows, installs the logging chrome
     * client and the redirect-watching client, then loads url. Any exception during setup is
     * logged instead of thrown.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void setupWebView() {
        try {
            if (url == null)
                url = buildUrl();
            webView = (WebView) findViewById(ViewIds.socialphoto_webview);
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportZoom(true);
                webSettings.setSupportMultipleWindows(false);
                webView.setVerticalScrollBarEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);

                // Console messages are logged and marked handled. Returning false from onJsPrompt
                // leaves prompts to the WebView's default handling, and alerts and new windows go
                // to the base behaviour after logging.
                WebChromeClient chromeClient = new WebChromeClient() {

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cm) {
                        AppUtils.logDebug(
                                "SocialPhotosWebview",
                                cm.message() + " -- From line "
                                        + cm.lineNumber() + " of "
                                        + cm.sourceId()
                        );
                        return true;
                    }

                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog,
                                                  boolean isUserGesture, Message resultMsg) {
                        AppUtils.logDebug("SocialPhotosWebview", "create window");
                        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        AppUtils.logDebug("SocialPhotosWebview", "JS Alert");
                        return super.onJsAlert(view, url, message, result);
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        AppUtils.logDebug("SocialPhotosWebview", "JS Prompt");
                        return false;
                    }
                };
                webView.setWebChromeClient(chromeClient);

                webView.setWebViewClient(new PhotoWebViewClient(SocialPhotos.this, returnDirect));

                String ua = webView.getSettings().getUserAgentString();
                AppUtils.logDebug("SocialPhotosWebview", "user agent of the webview " + ua);

                webView.loadUrl(url);
                webView.setLayoutParams(matchParentLayout);
            }
        } catch (NullPointerException e) {
            AppUtils.logError("SocialPhotosWebview", "Null Pointer in webview creation");
            AppUtils.logException(e);
        } catch (Exception e) {
            AppUtils.logError("SocialPhotosWebview", "Exception in webview creation");
            AppUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the WebView history while there is any, and otherwise uses the normal
        // back behaviour.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.socialphoto_webview);
        // These defaults are set before readIntentExtras so that intent values can replace them.
        redirectUrl = "photoapp://socialphoto_success";
        redirectParam = "photo_url";
        socialPhotosUrl = ServerSelector.getAssetsServer(this) + "/social_photos";

        app.effects.AppUtils.setToolbarTitle(this, getString(StringResources.pickphoto_choose_photo), 0);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        readIntentExtras();

        createProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page stops the current page's content after the activity is destroyed.
        if (this.webView != null)
            this.webView.loadUrl("about:blank");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts the back key before onBackPressed. If the current page is on the same host as
        // the start url, or begins with either of two fixed hosts, the activity finishes;
        // otherwise the start url is reloaded instead of stepping through history. The key is
        // consumed in both cases.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            AppUtils.logDebug("SocialPhotosWebview", "back url " + this.webView.getUrl());
            AppUtils.logDebug("SocialPhotosWebview", "back url mUrl " + url);
            if (this.webView == null || this.webView.getUrl() == null)
                return false;
            // compare the start of the urls, if the base is the same, go out, if
            // not, back history
            else {
                AppUtils.logDebug("SocialPhotosWebview", "back url compare: " + InternetUtils.stripScheme(this.webView.getUrl()));
                AppUtils.logDebug("SocialPhotosWebview", "back url compare: community.photoapp.example");
                AppUtils.logDebug("SocialPhotosWebview", "back url compare: " + InternetUtils.stripScheme(this.webView.getUrl()).startsWith("community.photoapp.example"));
                String stripped = InternetUtils.stripScheme(this.webView.getUrl());
                if (InternetUtils.sameHost(this.webView.getUrl(), this.url) || stripped.startsWith("community.photoapp.example") || stripped.startsWith("search.photoapp.example"))
                    finish();
                else
                    this.webView.loadUrl(this.url);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's extra processing while the activity is not in front; onResume
        // undoes this under the same version check.
        if (AppConfig.SDK_VERSION >= 11 && this.webView != null)
            this.webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.SDK_VERSION >= 11 && this.webView != null)
            this.webView.onResume();
    }

}
