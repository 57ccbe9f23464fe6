/*
 * Sends a photo and its chosen effect settings to a server through the inherited postPhoto. When
 * the PrefixTable row for the photo path already holds a server prefix, the request reuses it. The
 * constructor loads that row, or a fresh empty one, into cacheEntry. onUrlResolved builds the
 * request parameters, then either posts only the stored prefix or scales the photo into the cache
 * directory and posts the file. parseImageUrl pulls the root URL and prefix back out of a response
 * body, stores them in the same row for later requests, and returns the derived image URL. HD and
 * standard requests keep separate prefix and root URL pairs.
 */
package com.zalrotix;

import android.content.Context;
import android.widget.Toast;

import app.effects.PhotoUpdateBase;
import app.effects.PrefixTable;
import app.effects.SettingsStore;
import app.image.ImageUtils;
import app.io.FileSaver;
import app.net.HttpResponse;
import app.net.NameValue;
import app.net.ProgressCallback;
import app.util.AppConfig;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoUploadTask extends PhotoUpdateBase {
  /**
   * Runnable posted to the main thread before an HD upload. Its duration argument 1 is
   * Toast.LENGTH_LONG.
   */
  protected final Runnable waitToast =
      new Runnable() {
        @Override
        public void run() {
          Toast.makeText(PhotoUploadTask.this.context, R.string.hd_please_wait, 1).show();
        }
      };

  private EffectOptions options;

  /**
   * Table row for options.photoPath, never null once the constructor returns. parseImageUrl writes
   * the server's root URL and prefix into it.
   */
  private PrefixTable.PrefixRow cacheEntry;

  private String uploadPath;

  private Runnable onSuccess;

  private Runnable onFailure;

  private SettingsStore callbacks;

  private ProgressCallback listener;

  public PhotoUploadTask(
      Context ctx,
      EffectOptions ob,
      String uploadPath,
      ProgressCallback listener,
      SettingsStore callbacks,
      Runnable onSuccess,
      Runnable onFailure) {
    this.context = ctx;
    this.options = ob;
    this.uploadPath = uploadPath;
    this.listener = listener;
    this.callbacks = callbacks;
    this.onSuccess = onSuccess;
    this.onFailure = onFailure;

    // activeInstance is not declared here. It is created only while still null, from the
    // application context rather than ctx.
    if (activeInstance == null)
      activeInstance = PrefixTable.getInstance(ctx.getApplicationContext());
    cacheEntry = activeInstance.getRowByImage(ob.photoPath);

    AppUtils.logDebug("UpdatePhotoClass", "selected_prefix_row: " + cacheEntry);

    // With no stored row, an empty row is made as an inner instance of the table. It reaches the
    // table only later, through addRowIfChanged in parseImageUrl.
    if (cacheEntry == null) cacheEntry = activeInstance.new PrefixRow();
  }

  /**
   * Returns an empty list when ctx or ob is null. Otherwise it adds, in order: the effect id and
   * get_url, device info, at most one of intensity, alignment or composition, the area and mask
   * settings, non-empty colors, and the hd flag.
   */
  private List buildUploadParams(Context ctx, EffectOptions ob) {
    List params = new ArrayList();

    if (ctx == null) return params;
    if (ob == null) return params;

    AppUtils.logDebug("UpdatePhotoClass", "effid selected " + ob.effectId);

    params.add(new NameValue("picture[effid]", ob.effectId));
    params.add(new NameValue("get_url", "yes"));

    app.effects.AppUtils.addDefaultDeviceInfo(ctx, params);

    // The first matching case wins, so a non-empty intensityMode suppresses alignment and
    // composition even for square or texture effects. Because && binds tighter than ||, the third
    // test reads as (blendMode non-empty and type texture) or category pattern. A pattern category
    // therefore sends composition even when blendMode is empty.
    if (!ob.intensityMode.equals("")) {
      params.add(new NameValue("picture[intensity]", ob.intensityMode));
    } else if (ob.effectType.equals("square")) {
      params.add(new NameValue("picture[alignment]", ob.alignment));
    } else if (!ob.blendMode.equals("") && ob.effectType.equals("texture")
        || ob.category.equals("pattern")) {
      params.add(new NameValue("picture[composition]", ob.blendMode));
    }

    // Area and mask parameters are sent only when selectionType is not "whole".
    if (!ob.selectionType.equals("whole")) {
      String maskName = ob.getCachedPhotoPath(ctx);
      AppUtils.logDebug("UpdatePhotoClass", "mask name " + maskName);

      // Mutates ob. A mask index other than -1 together with a non-empty cached mask path forces
      // selectionMode to Custom, which the rest of this block and onPhotoReady then see.
      if (ob.photoId != -1 && !maskName.equals("")) ob.selectionMode = "Custom";

      // Custom with pendingRender sends area CustomBg. Every other case sends selectionMode
      // unchanged, for example Custom without pendingRender sends Custom.
      if (ob.selectionMode.equals("Custom") && ob.pendingRender)
        params.add(new NameValue("picture[area]", "CustomBg"));
      else params.add(new NameValue("picture[area]", ob.selectionMode));

      if (ob.selectionMode.equals("Custom") && ob.pendingSave)
        params.add(new NameValue("picture[bgcolor]", ob.fillColorHex));

      AppUtils.logDebug("UpdatePhotoClass", "mask index " + ob.photoId);
      AppUtils.logDebug("UpdatePhotoClass", "mask uploaded " + ob.resolutionOverride);
      AppUtils.logDebug("UpdatePhotoClass", "ob.available_areas " + ob.selectionType);
      AppUtils.logDebug("UpdatePhotoClass", "ob.area " + ob.selectionMode);

      if (ob.selectionMode.equals("Custom") && !maskName.equals("")) {
        AppUtils.logDebug("UpdatePhotoClass", "uploading mask " + maskName);
        params.add(new NameValue("mask", maskName));
      } else {
        AppUtils.logDebug(
            "UpdatePhotoClass",
            "skip uploading mask " + maskName + " uploaded " + ob.resolutionOverride);
      }
    }

    // Each color slot is sent only when non-empty, so slots 1 and 3 can go out without slot 2.
    if (!ob.color1Value.equals("")) params.add(new NameValue("picture[color1]", ob.color1Value));
    if (!ob.color2Value.equals("")) params.add(new NameValue("picture[color2]", ob.color2Value));
    if (!ob.color3Value.equals("")) params.add(new NameValue("picture[color3]", ob.color3Value));
    if (!ob.color4Value.equals("")) params.add(new NameValue("picture[color4]", ob.color4Value));
    if (!ob.color5Value.equals("")) params.add(new NameValue("picture[color5]", ob.color5Value));

    if (ob.alwaysHD) params.add(new NameValue("hd", "yes"));

    return params;
  }

  @Override
  protected String getSavedRootUrl2() {
    return null;
  }

  @Override
  protected String parseImageUrl(HttpResponse res) {
    String imageUrl = res.getBody();
    if (imageUrl != null) {
      AppUtils.logDebug("imageurl", "response url " + imageUrl);
      boolean dirty = false;
      String rootUrl = imageUrl.substring(0, imageUrl.indexOf("&"));
      String prefix =
          imageUrl.substring(imageUrl.indexOf("&") + 1, imageUrl.lastIndexOf("&"));
      String tmpDir = rootUrl + "tmp/";
      String filename = "0_" + prefix + "_0.jpg";

      // HD responses update hdRootUrl and hdPrefix, and all others update rootUrl and prefix.
      // dirty becomes true only when one of the pair changed, and it goes to addRowIfChanged along
      // with the row.
      if (this.options.alwaysHD) {
        if (!this.cacheEntry.hdPrefix.equals(prefix)
            || !this.cacheEntry.hdRootUrl.equals(rootUrl)) {
          this.cacheEntry.hdRootUrl = rootUrl;
          this.cacheEntry.hdPrefix = prefix;
          dirty = true;
        }
      } else if (!this.cacheEntry.prefix.equals(prefix)
          || !this.cacheEntry.rootUrl.equals(rootUrl)) {
        this.cacheEntry.rootUrl = rootUrl;
        this.cacheEntry.prefix = prefix;
        dirty = true;
      }

      AppUtils.logDebug(
          "UpdatePhotoClass", "hd: : " + this.options.alwaysHD + ", dirty: " + dirty);

      activeInstance.addRowIfChanged(this.options.photoPath, this.cacheEntry, dirty);
      return tmpDir + filename;
    }

    return null;
  }

  @Override
  public void detach() {
    this.options = null;
    this.onFailure = null;
    this.onSuccess = null;
    this.callbacks = null;
    this.listener = null;
    this.uploadPath = null;

    super.detach();
  }

  @Override
  protected void onPhotoReady() {
    // For a Custom area with a mask index, copies that index into resolutionOverride, which
    // buildUploadParams logs as the uploaded mask.
    if (this.options.selectionMode.equals("Custom") && this.options.photoId != -1)
      this.options.resolutionOverride = this.options.photoId;
  }

  @Override
  protected void onUrlResolved(String url) {
    List params = buildUploadParams(this.context, this.options);
    // The timestamp query value makes each request URL distinct.
    String cachebreaker = "?cachebreaker=" + FileSaver.getTimestamp();
    String urlp = "main/modifier" + cachebreaker;

    if (this.options != null && this.cacheEntry != null)
      if (!this.options.alwaysHD && !this.cacheEntry.prefix.equals("")) {
        AppUtils.logDebug("UPLOAD", "skipping upload...");
        params.add(new NameValue("prefix", this.cacheEntry.prefix));
        int configMode = AppConfig.mode;
        postPhoto(
            this.uploadPath,
            url,
            this.cacheEntry.rootUrl + urlp,
            params,
            this.listener,
            this.callbacks,
            this.onSuccess);
      } else if (this.options.alwaysHD && !this.cacheEntry.hdPrefix.equals("")) {
        AppUtils.logDebug("UPLOAD", "skipping hd upload...");
        params.add(new NameValue("prefix", this.cacheEntry.hdPrefix));
        int configMode = AppConfig.mode;
        postPhoto(
            this.uploadPath,
            url,
            this.cacheEntry.hdRootUrl + urlp,
            params,
            this.listener,
            this.callbacks,
            this.onSuccess);
      } else {
        AppUtils.logDebug("UPLOAD", "uploading... hd " + this.options.alwaysHD);

        // Both temp files are removed before scaling, so a file left over from an earlier request
        // is not posted in place of this one.
        File extDir = AppUtils.getCacheDirectory(this.context);
        (new File(extDir, "tmp_image")).delete();
        (new File(extDir, "tmp_imagehd")).delete();

        File f = null;
        String resizedPhotoPath = null;
        try {
          if (this.options.alwaysHD) {
            // The HD path scales into tmp_imagehd with size argument 1920 and copies the EXIF
            // orientation from the source. A null result leads to onFailure below.
            f = ImageUtils.scaleImageToFile(
                this.options.photoPath, extDir, "tmp_imagehd", 1920);
            if (f != null)
              ImageUtils.copyExifOrientation(
                  this.options.photoPath, f.getAbsolutePath());
            // In HD mode this branch runs only when hdPrefix equals "", so hdPrefix is non-null
            // here and the wait toast is posted for each HD upload.
            if (this.options.alwaysHD && this.cacheEntry.hdPrefix != null)
              AppUtils.runOnMainThread(this.context, this.waitToast);
          } else {
            // f is assigned before scaling, so on this path the null check below never fires.
            // Scaling uses size argument 700.
            f = new File(extDir, "tmp_image");
            ImageUtils.scaleToFileQuiet(this.options.photoPath, extDir, "tmp_image", 700);
          }

          if (f != null) resizedPhotoPath = f.toString();
          else {
            AppUtils.runOnMainThread(this.context, this.onFailure);
            return;
          }

          AppUtils.logDebug(
              "UpdatePhotoClass", "resized_photo: " + resizedPhotoPath);
          AppUtils.logDebug("UpdatePhotoClass", "hd: " + this.options.alwaysHD);
          params.add(new NameValue("image", resizedPhotoPath));

          boolean flagDebug = AppConfig.debug;
          urlp = url + "/" + urlp;

          AppUtils.logDebug("UpdatePhotoClass", "post url: " + urlp);
          postPhoto(
              this.uploadPath,
              url,
              urlp,
              params,
              this.listener,
              this.callbacks,
              this.onSuccess);
        } catch (OutOfMemoryError oom) {
          // OutOfMemoryError is not an Exception, so it needs its own catch. Both catches log
          // and run onFailure on the main thread.
          AppUtils.logError(
              "upload",
              "failed upload photo:"
                  + resizedPhotoPath
                  + " hd:"
                  + this.options.alwaysHD
                  + " effect:"
                  + this.options.effectId);
          AppUtils.logException(oom);
          AppUtils.runOnMainThread(this.context, this.onFailure);
        } catch (Exception e) {
          AppUtils.logError(
              "upload",
              "failed upload photo:"
                  + resizedPhotoPath
                  + " hd:"
                  + this.options.alwaysHD
                  + " effect:"
                  + this.options.effectId);
          AppUtils.logException(e);
          AppUtils.runOnMainThread(this.context, this.onFailure);
        }
      }
  }
}
