/*
 * Static helpers wrap Glide to load URLs, local files and drawable resource ids into ImageViews,
 * each with its own mix of caching, sizing, placeholder, priority and completion callbacks. The
 * file also decodes and transforms bitmaps directly through ImageDecoder, and it inspects and
 * clears the disk and memory caches. Most public loaders follow the same path: log memory stats,
 * reject a null context or a finishing or destroyed activity or fragment through the private
 * isXInvalid checks, build RequestOptions, then call Glide.with(...).load(...).into(...). File
 * loads use the file's modification time as the cache signature, so an edited file is decoded
 * again. downloadAndLoad chains a download-only request into loadFileWithCallbacks.
 * loadLargeThumbTouch shows a small image at once and posts a delayed large load into
 * TouchImageTarget or SizedTouchImageTarget, which share LOCK.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.StatFs;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.signature.ObjectKey;
import app.io.MemoryUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.transition.Transition;
import app.util.AppConfig;
import app.util.AppUtils;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.obvotra.components.views.TouchImageView;
import com.obvotra.componentsbase.images.BaseImageUtils;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import bitmap.ImageDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Holds only static members, and being abstract it cannot be instantiated directly, so callers use
 * it through its static methods.
 */
public abstract class GlideHelper {
    // Константа, хранящая тэг для логгера
    private static final String TAG = "GlideHelper";

    /**
     * Shared monitor that TouchImageTarget and SizedTouchImageTarget hold while they set a
     * TouchImageView's drawable and reset its zoom, so those two steps of one target never
     * interleave with another target's.
     */
    static final Object LOCK = new Object();

    /**
     * Sets only a placeholder resource id, so Glide's default sizing, transformation and disk
     * caching apply, and the URL alone forms the cache key.
     */
    public static void loadUrlMaximized(Context c, final String image_url,
                                        final ImageView image_view, int placeholder) {
        MemoryUtils.logMemoryStats(c);
        // The log line reads image_view's width and height, so image_view must be non-null even
        // when the context later proves invalid.
        AppUtils.logDebugIf(TAG, "Loading image url maximazing " + image_url
                + " into " + image_view + " (" + image_view.getWidth() + "x"
                + image_view.getHeight() + ") with context " + c
                + " and placeholder " + placeholder, AppConfig.VERBOSE);
        // An invalid context ends the call with only the error logged inside isContextInvalid, and
        // the view is left as it was.
        if (isContextInvalid(c)) return;
        RequestOptions requestOptions = RequestOptions.placeholderOf(placeholder);
        Glide.with(c).load(image_url)
                .apply(requestOptions)
                .into(image_view);
    }

    /**
     * Loads a local file untransformed in ARGB_8888, keyed by the file's modification time, into a
     * request bound to the activity's lifecycle.
     */
    public static void loadFileMaximized(Activity a, final File f,
                                         final ImageView image_view) {
        MemoryUtils.logMemoryStats(a);
        AppUtils.logDebugIf(TAG, "Loading image file maximazing " + f + " into "
                        + image_view + " (" + image_view.getWidth() + "x"
                        + image_view.getHeight() + ") with activity " + a,
                AppConfig.VERBOSE);
        if (isActivityInvalid(a)) return;

        // The modification time is the cache signature: if the file is rewritten and its time
        // changes from 1000 to 2000, the key changes and Glide decodes again rather than serving
        // the old image. A missing file gives 0.
        String file_signature = Long.toString(f.lastModified());

        // noTransformation keeps fit or crop transforms off, PREFER_ARGB_8888 asks for full colour
        // depth, and encodeQuality 100 applies whenever Glide compresses the bitmap for its cache.
        RequestOptions requestOptions = RequestOptions
                .noTransformation()
                .encodeQuality(100)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .signature(new ObjectKey(file_signature));

        Glide.with(a).load(f)
                .apply(requestOptions)
                .into(image_view);
    }

    /**
     * Same file load and options as loadFileMaximized, but through a custom
     * DrawableImageViewTarget that runs after_load once the drawable is on screen and on_fail when
     * the load fails.
     */
    public static void loadFileWithCallbacks(Context c, final File f,
                                             final ImageView image_view, final Runnable after_load,
                                             final Runnable on_fail) {
        MemoryUtils.logMemoryStats(c);
        AppUtils.logDebugIf(TAG, "Loading image file maximazing " + f
                + " into " + image_view + " (" + image_view.getWidth() + "x"
                + image_view.getHeight() + ") with context " + c, AppConfig.VERBOSE);
        if (isContextInvalid(c)) return;

        String file_signature = Long.toString(f.lastModified());
        RequestOptions requestOptions = RequestOptions
                .noTransformation()
                .encodeQuality(100)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .signature(new ObjectKey(file_signature));

        // after_load is also held strongly in strong_after, which the target captures for its
        // error log, so weak_after stays set while the target lives. on_fail has no strong copy
        // here, so if nothing else keeps it alive it may be cleared before a failure and then
        // nothing runs.
        final WeakReference<Runnable> weak_after = new WeakReference<>(after_load);
        final Runnable strong_after = after_load;
        final WeakReference<Runnable> weak_fail = new WeakReference<>(on_fail);

        // Glide.with(c) ties the request to the activity's lifecycle when c is an Activity, and
        // otherwise to the application's.
        Glide.with(c).load(f)
                .apply(requestOptions)
                .into(new DrawableImageViewTarget(image_view) {

                    @Override
                    public void onLoadFailed(Drawable resource) {
                        // super lets the target apply whatever error drawable the request carries
                        // before the failure callback runs; none is set in these options.
                        super.onLoadFailed(resource);

                        AppUtils.logError(TAG, "ERROR loading "
                                + f + " into " + image_view + " with after_load: " + strong_after);

                        if (weak_fail.get() != null) weak_fail.get().run();
                    }

                    // Calls the base target's onResourceReady, which puts the drawable on the
                    // view, and only then runs after_load, so the callback sees the image already
                    // shown. The override below routes Glide's call here.
                    public void applyResource(Drawable resource, Transition transition) {
                        super.onResourceReady(resource, transition);
                        AppUtils.logDebugIf(TAG, "Loaded "
                                        + f + " into " + image_view + " with after_load: "
                                        + weak_after.get(),
                                AppConfig.VERBOSE);
                        if (weak_after.get() != null) weak_after.get().run();
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition transition) {
                        applyResource((Drawable) resource, transition);
                    }
                });
    }

    public static void loadUrlWithActivity(Activity a, final String image_url,
                                           final ImageView image_view) {
        MemoryUtils.logMemoryStats(a);
        // The null and empty checks come first so the size read in the debug log below never hits
        // a null view; the error message guards the view with its own ternary.
        if ((image_url == null) || (image_url.equals(""))
                || (image_view == null) || (a == null)) {
            AppUtils.logError(TAG, "Error glide url " + image_url + " image_view "
                    + image_view + (image_view == null ? "" : " (" + image_view.getWidth() + "x"
                    + image_view.getHeight() + ")") + " activity " + a);
            return;
        } else {
            AppUtils.logDebugIf(TAG, "Loading image url maximazing " +
                            image_url + " into " + image_view + " ("
                            + image_view.getWidth() + "x" + image_view.getHeight()
                            + ") with activity " + a,
                    AppConfig.VERBOSE);
        }
        // The activity is checked only after the argument checks; a finishing or destroyed
        // activity also ends the call here.
        if (isActivityInvalid(a)) return;
        // No signature is set, so the URL string alone is the cache key, unlike the file loaders
        // above.
        RequestOptions requestOptions = RequestOptions
                .noTransformation().encodeQuality(100)
                .format(DecodeFormat.PREFER_ARGB_8888);
        Glide.with(a).load(image_url)
                .apply(requestOptions)
                .into(image_view);
    }

    /**
     * Loads a URL keyed by a caller-chosen long. With continuity, a copy of the view's current
     * image becomes the placeholder, so the old picture stays visible until the new one arrives.
     */
    public static void loadImageSigned(Context c, String image_url,
                                       ImageView image_view, long signature, Drawable default_placeholder,
                                       boolean continuity) {
        MemoryUtils.logMemoryStats(c);
        AppUtils.logDebugIf(TAG, "Loading image url maximazing " +
                        image_url + " into " + image_view + " ("
                        + image_view.getWidth() + "x" + image_view.getHeight()
                        + ") with context " + c, AppConfig.VERBOSE);
        if (isContextInvalid(c)) return;
        AppUtils.logDebug("loadImageSigned", "image_url: " + image_url);
        RequestOptions requestOptions = null;
        // The copy is made before either branch and even when continuity is false. For an empty
        // view or a drawable that is not a BitmapDrawable it is null.
        Drawable placeholder = copyDrawable(c, image_view.getDrawable());
        AppUtils.logDebug("loadImageSigned", "drawable: " + placeholder);
        // Example: continuity true with the view showing a BitmapDrawable gives its copy as the
        // placeholder. Continuity false, or an empty view, gives default_placeholder. A non-bitmap
        // drawable with continuity gives a null placeholder.
        if ((image_view.getDrawable() != null) && (continuity)) {
            AppUtils.logDebug("loadImageSigned", "continuityPlaceholder");
            // Changing signature, say from 5 to 6, changes the cache key for the same URL, so
            // entries stored under the old value are not reused.
            requestOptions = RequestOptions
                    .signatureOf(new ObjectKey(signature))
                    .placeholder(placeholder);
        } else {
            AppUtils.logDebug("loadImageSigned", "placeholder");
            requestOptions = RequestOptions
                    .signatureOf(new ObjectKey(signature))
                    .placeholder(default_placeholder);
        }
        Glide.with(c).load(image_url)
                .apply(requestOptions)
                .into(image_view);
    }

    /**
     * Decodes through ImageDecoder with inSampleSize set to scaling_factor; a factor of 4 asks for
     * about a quarter of each dimension. The method returns null when the file is missing or
     * reading fails.
     */
    public static Bitmap decodeScaledBitmap(File f, int scaling_factor) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaling_factor;
        Bitmap bmp = null;
        // try-with-resources closes both streams whether decoding succeeds or throws.
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(f))) {
            bmp = ImageDecoder.getInstance().decodeStream(in, options);
        } catch (FileNotFoundException e) {
            AppUtils.logError(TAG, "error getting bitmap "
                    + f.getAbsolutePath() + " id " + f.getAbsolutePath()
                    + " scale " + scaling_factor);
            AppUtils.logException(e);
        } catch (IOException e) {
            AppUtils.logException(e);
        }
        return bmp;
    }

    /**
     * Loads a URL with a placeholder and runs onDone after the drawable is set. A null onDone is
     * allowed. There is no logging and no failure callback, so a failed load runs nothing.
     */
    public static void loadUrlWithCallback(Context c, final String image_url,
                                           final ImageView image_view, int placeholder,
                                           final Runnable onDone) {
        if (isContextInvalid(c)) return;

        RequestOptions requestOptions = RequestOptions.placeholderOf(placeholder);

        Glide.with(c).load(image_url)
                .apply(requestOptions)
                .into(new DrawableImageViewTarget(image_view) {

                    public void applyResource(Drawable resource, Transition transition) {
                        super.onResourceReady(resource, transition);
                        if (onDone != null) {
                            onDone.run();
                        }
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition transition) {
                        applyResource((Drawable) resource, transition);
                    }
                });
    }

    /**
     * Shows small_thumb as a thumbnail while big_thumb loads into the same view. Both requests
     * cache only the fetched source data on disk.
     */
    public static void loadLargeThumb(Context c, final String small_thumb, final String big_thumb,
                                      final ImageView image_view, int placeholder, boolean dont_animate) {
        AppUtils.logDebugIf(TAG, "Loading large thumb "
                        + big_thumb + " (small thumb " + small_thumb + ") into "
                        + image_view + " with placeholder " + placeholder + " with context " + c,
                AppConfig.VERBOSE);
        if (isContextInvalid(c)) return;
        // The thumbnail request has no placeholder and no transformation. The main request carries
        // the placeholder, which shows until either image arrives.
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.DATA)
                .dontTransform();
        RequestOptions options_high_priority = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.DATA)
                .placeholder(placeholder);
        // dontAnimate removes the crossfade when the full image replaces the thumbnail or the
        // placeholder.
        if (dont_animate) {
            options_high_priority = options_high_priority
                    .dontAnimate();
        }
        // thumbnail starts the small request alongside the large one; if the large image finishes
        // first, the small result is not shown.
        Glide.with(c).load(big_thumb)
                .apply(options_high_priority)
                .thumbnail(Glide.with(c).load(small_thumb).apply(options))
                .into(image_view);
    }

    /**
     * Two-stage load into a TouchImageView: the small image goes in at once, and the large one
     * follows 700 ms later through a target that resets zoom.
     */
    public static void loadLargeThumbTouch(Context c, String small_thumb, String large_thumb,
                                           TouchImageView image_view, int placeholder, int small_size,
                                           final int large_size, boolean fade_in) {
        AppUtils.logDebugIf(TAG, "Loading large thumb "
                        + large_thumb + " (small thumb " + small_thumb + ") into "
                        + image_view + " with placeholder " + placeholder + " with context " + c,
                AppConfig.VERBOSE);
        final Context context = c;
        if (isContextInvalid(context)) return;
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.DATA);

        // small_size 0 means no override, so Glide sizes the image to the view. A value of 150
        // requests 150x150 instead.
        if (small_size == 0) {
            options = options
                    .dontTransform();
        } else {
            options = options
                    .override(small_size, small_size)
                    .dontTransform();
        }
        Glide.with(c).load(small_thumb)
                .apply(options).into(image_view);
        RequestOptions options_large = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.DATA);
        // A nonzero large_size always turns off animation and fixes the requested square size.
        // With 0, fade_in alone decides whether the crossfade stays.
        if (large_size != 0) {
            options_large = options_large
                    .placeholder(placeholder)
                    .dontAnimate()
                    .override(large_size, large_size);
        } else {
            options_large = options_large
                    .placeholder(placeholder);
            if (!fade_in) {
                options_large = options_large
                        .dontAnimate();
            }
        }
        final RequestOptions options_large_final = options_large;
        final String big_thumb_final = large_thumb;
        final TouchImageView image_view_final = image_view;
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread. The delayed load also starts on that thread.
        Handler handler = new Handler();
        // The 700 ms delay lets the small image show first. The context is not checked again
        // before the delayed load; instead loadIntoTouchView catches whatever Glide throws.
        handler.postDelayed(() -> {
            loadIntoTouchView(context, large_size, big_thumb_final,
                    options_large_final, image_view_final);
        }, 700);
    }

    /**
     * Activity-bound thumb load that goes through loadIntoRequest after the activity check.
     */
    public static void loadThumbForActivity(
            Activity a, final String thumb, final ImageView image, int placeholder) {

        AppUtils.logDebugIf(TAG, "Loading thumb " + thumb + " into "
                        + image + " with placeholder " + placeholder + " with activity " + a,
                AppConfig.VERBOSE);

        MemoryUtils.logMemoryStats(a);

        if (isActivityInvalid(a)) return;

        RequestManager req = Glide.with(a);
        loadIntoRequest(req, thumb, image, placeholder);
    }

    /**
     * Caches only the source data on disk and crossfades over 1 ms, which makes the swap from the
     * placeholder practically immediate.
     */
    private static void loadIntoRequest(RequestManager req, final String thumb,
                                        final ImageView image, int placeholder) {
        RequestOptions requestOptions = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.DATA)
                .placeholder(placeholder);

        DrawableTransitionOptions scale = DrawableTransitionOptions.withCrossFade(1);
        req.load(thumb)
                .apply(requestOptions)
                .transition(scale)
                .into(image);
    }

    /**
     * Loads a drawable resource id through Glide. When AppConfig.SDK_VERSION is 8 or below, the
     * drawable is set directly and synchronously on the calling thread instead.
     */
    public static void loadResourceThumb(
            Context c, int thumb, final ImageView image) {
        AppUtils.logDebugIf(TAG, "Loading resource thumb " + thumb + " into "
                        + image + " (" + image.getWidth() + "x" + image.getHeight()
                        + ") with context " + c,
                AppConfig.VERBOSE);
        MemoryUtils.logMemoryStats(c);
        if (isContextInvalid(c)) return;
        if (AppConfig.SDK_VERSION > 8) {
            Glide.with(c).load(thumb)
                    .into(image);
        } else {
            image.setImageDrawable(c.getResources()
                    .getDrawable(thumb));
        }
    }

    /**
     * Fragment variant: Glide.with(f) ties the request to the fragment's lifecycle, so Glide
     * pauses or clears it along with the fragment.
     */
    public static void loadResourceThumbFragment(
            final Fragment f, int thumb, final ImageView image) {
        AppUtils.logDebugIf(TAG, "Loading resource thumb " + thumb + " into "
                        + image + " (" + image.getWidth() + "x" + image.getHeight()
                        + ") with fragment " + f,
                AppConfig.VERBOSE);
        MemoryUtils.logMemoryStats(f.getActivity());
        // Stops for a fragment that is being removed, or one whose activity is null, finishing or
        // destroyed.
        if (isFragmentInvalid(f)) return;
        if (AppConfig.SDK_VERSION > 8) {
            Glide.with(f).load(thumb)
                    .into(image);
        } else {
            image.setImageDrawable(f.getActivity().getResources()
                    .getDrawable(thumb));
        }
    }

    /**
     * This and the two bitmap factories below log memory stats first, then pass their arguments
     * unchanged to ImageDecoder.getInstance().
     */
    public static Bitmap decodeResource(Context c, int id) {
        MemoryUtils.logMemoryStats(c);
        return ImageDecoder.getInstance().decodeResource(c.getResources(), id);
    }

    public static Bitmap createBitmap(Context c, int w, int h, Bitmap.Config config) {
        MemoryUtils.logMemoryStats(c);
        return ImageDecoder.getInstance().createBitmap(w, h, config);
    }

    public static Bitmap createNamedBitmap(Context c, int w, int h, Bitmap.Config config, String name) {
        MemoryUtils.logMemoryStats(c);
        return ImageDecoder.getInstance().createNamedBitmap(w, h, config, name);
    }

    /**
     * Loads a file keyed by its modification time, at default size and priority. An
     * IllegalArgumentException thrown by the Glide call is logged rather than propagated.
     */
    public static void loadSmallSignedFile(Context c, final File f,
                                           final ImageView image_view) {
        // The signature is computed before the context check; a missing file gives lastModified 0
        // and so the key "0".
        String file_signature = Long.toString(f.lastModified());
        MemoryUtils.logMemoryStats(c);
        AppUtils.logDebugIf(TAG, "Loading small image signed file " + f + " into "
                        + image_view + " with context " + c,
                AppConfig.VERBOSE);
        if (isContextInvalid(c)) return;

        RequestOptions requestOptions = RequestOptions
                .signatureOf(new ObjectKey(file_signature));
        try {
            Glide.with(c).load(f)
                    .apply(requestOptions)
                    .into(image_view);
        } catch (IllegalArgumentException x) {
            AppUtils.logError(TAG, "Error loading image " + f
                    + " into " + image_view + " with context " + c);
        }
    }

    /**
     * Same as loadSmallSignedFile but at Priority.HIGH, so Glide starts it ahead of
     * normal-priority requests waiting in its queue. Here the context check comes before the log
     * line.
     */
    public static void loadSmallSignedFileHigh(Context c, final File f,
                                               final ImageView image_view) {
        String file_signature = Long.toString(f.lastModified());
        MemoryUtils.logMemoryStats(c);
        if (isContextInvalid(c)) return;
        AppUtils.logDebugIf(TAG, "Loading small image signed file " + f + " into "
                        + image_view + " with context " + c,
                AppConfig.VERBOSE);
        RequestOptions requestOptions = RequestOptions
                .signatureOf(new ObjectKey(file_signature))
                .priority(Priority.HIGH);
        try {
            Glide.with(c).load(f)
                    .apply(requestOptions)
                    .into(image_view);
        } catch (IllegalArgumentException x) {
            AppUtils.logError(TAG, "Error loading image " + f
                    + " into " + image_view + " with context " + c);
        }
    }

    /**
     * Activity-bound thumb load through loadThumbRequest: center-cropped, with all disk caching.
     */
    public static void loadThumbActivity(
            Activity a, final String microbanner, final ImageView image, int placeholder) {
        AppUtils.logDebugIf(TAG, "Loading thumb "
                        + microbanner + " into " + image + " with placeholder "
                        + placeholder + " with activity " + a,
                AppConfig.VERBOSE);
        MemoryUtils.logMemoryStats(a);
        if (isActivityInvalid(a)) return;
        RequestManager req = Glide.with(a);
        loadThumbRequest(req, microbanner, image, placeholder);
    }

    /**
     * Square-sized thumb load. Logging and memory stats happen only when AppConfig.DEBUG is set,
     * and only after the activity has passed its check.
     */
    public static void loadThumbSized(
            Activity a, String data, ImageView image, int placeholder, int requestSize) {
        if (isActivityInvalid(a)) return;
        if (AppConfig.DEBUG) {
            AppUtils.logDebugIf(TAG, "Loading thumb "
                            + data + " into " + image + " with placeholder "
                            + placeholder + " with activity " + a,
                    AppConfig.VERBOSE);
            MemoryUtils.logMemoryStats(a);
        }
        RequestManager req = Glide.with(a);
        loadThumbSizedRequest(req, data, image, placeholder, requestSize);
    }

    /**
     * Context variant of loadThumbActivity; a non-Activity context passes the check whenever it is
     * non-null.
     */
    public static void loadThumbForContext(
            Context c, final String microbanner, final ImageView image, int placeholder) {
        AppUtils.logDebugIf(TAG, "Loading thumb "
                        + microbanner + " into " + image + " with placeholder "
                        + placeholder + " with context " + c,
                AppConfig.VERBOSE);
        MemoryUtils.logMemoryStats(c);
        if (isContextInvalid(c)) return;
        RequestManager req = Glide.with(c);
        loadThumbRequest(req, microbanner, image, placeholder);
    }

    /**
     * DiskCacheStrategy.ALL keeps both the fetched data and the center-cropped result, so a repeat
     * load at the same size can skip both fetching and cropping.
     */
    private static void loadThumbRequest(RequestManager req, final String microbanner,
                                         final ImageView image, int placeholder) {
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(placeholder);
        req.load(microbanner)
                .apply(options)
                .into(image);
    }

    private static void loadThumbSizedRequest(RequestManager req, final String microbanner,
                                              final ImageView image, int placeholder, int requestSize) {
        // override fixes the target size at requestSize square, so 200 gives a 200x200 center crop
        // whatever the view's size.
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(placeholder)
                .override(requestSize, requestSize);
        req.load(microbanner)
                .apply(options)
                .into(image);
    }

    /**
     * Unlike loadThumbRequest, no center crop is applied. The caller chooses the priority, and the
     * crossfade lasts 1 ms.
     */
    private static void loadThumbPriorityRequest(RequestManager req, final String microbanner,
                                                 final ImageView image, int placeholder, Priority priority) {
        RequestOptions options = RequestOptions
                .priorityOf(priority)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder);

        DrawableTransitionOptions scale = DrawableTransitionOptions.withCrossFade(1);
        req.load(microbanner)
                .apply(options)
                .transition(scale)
                .into(image);
    }

    /**
     * Context variant that passes Priority.HIGH to loadThumbPriorityRequest.
     */
    public static void loadThumbHighPriority(
            Context c, final String microbanner, final ImageView image, int placeholder) {
        AppUtils.logDebugIf(TAG, "Loading thumb "
                        + microbanner + " into " + image + " with placeholder "
                        + placeholder + " with context " + c,
                AppConfig.VERBOSE);
        MemoryUtils.logMemoryStats(c);
        if (isContextInvalid(c)) return;
        RequestManager req = Glide.with(c);
        loadThumbPriorityRequest(req, microbanner, image, placeholder, Priority.HIGH);
    }

    /**
     * Passes the system trim level straight to Glide, which frees its memory cache and bitmap pool
     * in proportion to that level.
     */
    public static void trimMemory(Context c, int level) {
        if (isContextInvalid(c)) return;
        Glide.get(c).trimMemory(level);
    }

    /**
     * Cancels any Glide request on the view and releases its resource. The context is not checked
     * first.
     */
    public static void clearView(Context c, TouchImageView view) {
        Glide.with(c).clear(view);
    }

    /**
     * An activity is invalid when it is null, finishing, or destroyed. isDestroyed is consulted
     * only on SDK 17 and up.
     */
    private static boolean isActivityInvalid(Activity a) {
        if (a == null
                || a.isFinishing()
                || (AppConfig.SDK_VERSION >= 17 && a.isDestroyed())) {
            AppUtils.logError(TAG, "Activity a is invalid " + a);
            return true;
        }
        return false;
    }

    /**
     * Any non-null non-Activity context, such as an Application, counts as valid; only Activity
     * contexts get the lifecycle checks.
     */
    private static boolean isContextInvalid(Context c) {
        if (c == null) {
            AppUtils.logError(TAG, "Context c is invalid " + c);
            return true;
        } else {
            if (c instanceof Activity) {
                return isActivityInvalid((Activity) c);
            }
        }
        return false;
    }

    /**
     * A fragment whose getActivity() is null falls through to isActivityInvalid, which treats null
     * as invalid.
     */
    private static boolean isFragmentInvalid(Fragment f) {
        if (f == null
                || f.isRemoving()) {
            AppUtils.logError(TAG, "Fragment f is invalid " + f);
            return true;
        }
        return isActivityInvalid(f.getActivity());
    }

    /**
     * Measures the app cache directory and Glide's image cache together. It clears the app cache
     * directory when free space is low or the total is too large; the image cache is measured but
     * not cleared here.
     */
    public static void checkCacheSize(Context c) {
        File cache_dir = AppUtils.getCacheDirectory(c);
        File image_cache_dir = GlideHelper.getImageCacheDir(c);
        // Any directory that is null, missing, not a directory or unreadable skips the whole
        // check.
        if ((cache_dir == null)
                || (!cache_dir.exists()) || (!cache_dir.isDirectory())
                || (!cache_dir.canRead())
                || (image_cache_dir == null) || (!image_cache_dir.exists())
                || (!image_cache_dir.isDirectory()) || (!image_cache_dir.canRead())) {
            AppUtils.logError(TAG, "Cache dir " + cache_dir + " invalid");
            return;
        }
        long dirSize = MemoryUtils.dirSize(cache_dir);
        long image_dirSize = MemoryUtils.dirSize(image_cache_dir);
        // In the log below, image_dirSize is labelled internal and dirSize external.
        long total = dirSize + image_dirSize;
        AppUtils.logDebug(
                TAG, "Cache size total " + MemoryUtils.formatMegabytes(total)
                        + " = internal " + MemoryUtils.formatMegabytes(image_dirSize) + " + external "
                        + MemoryUtils.formatMegabytes(dirSize));
        try {
            StatFs iStat = new StatFs(cache_dir.getAbsolutePath());
            long available = 0;
            // Free space comes from StatFs on SDK 18 and up, from File.getFreeSpace on 9 to 17,
            // and from block count times block size below that; 1000 blocks of 4096 bytes give
            // 4,096,000.
            if (AppConfig.SDK_VERSION >= 18) {
                available = iStat.getAvailableBytes();
                AppUtils.logDebug(TAG, "Available space " + available);
            } else if (AppConfig.SDK_VERSION >= 9) {
                available = cache_dir.getFreeSpace();
                AppUtils.logDebug(TAG, "Available space: " + available + " with getFreeSpace");
            } else {
                long block_size = iStat.getBlockSize();
                long available_blocks = iStat.getAvailableBlocks();
                available = available_blocks * block_size;
                AppUtils.logDebug(TAG, "Available space: " + available + " with getFreeSpace");
            }
            // Logged in MiB, so 314,572,800 bytes shows as 300.0.
            AppUtils.logDebug(TAG, "Available space " + (available / (1024f * 1024)));
            // Example: a total of 150 MiB with 250 MiB free clears the cache directory; the same
            // total with 1 GiB free keeps it.
            if ((total > 100 * 1024 * 1024)
                    && (available < 300 * 1024 * 1024)) {
                AppUtils.logWarning(TAG, "Clearing cache");
                MemoryUtils.clearDirectory(cache_dir);
            }
        } catch (IllegalArgumentException i) {
            AppUtils.logErrorWithThrowable("filecache",
                    "Error checking available space", i);
        }
        // This limit applies whatever the free space, and even after StatFs failed: above 400 MiB
        // (419,430,400 bytes) the directory is cleared. total still holds the earlier measurement,
        // so this can clear again after the branch above.
        if (total > 400l * 1024 * 1024) {
            AppUtils.logWarning(TAG, "Clearing cache");
            MemoryUtils.clearDirectory(cache_dir);
        }
    }

    /**
     * Glide's clearDiskCache does disk I/O and must be called off the main thread. It is skipped
     * when AppConfig.SDK_VERSION is 8 or below.
     */
    public static void clearDiskCache(final Context c) {
        if (isContextInvalid(c)) return;
        if (AppConfig.SDK_VERSION > 8) {
            Glide.get(c).clearDiskCache();
        }
    }

    public static void clearDiskCacheWithLog(final Context c) {
        AppUtils.logDebug(TAG, "Clear glide disk cache with context " + c);
        if (isContextInvalid(c)) return;
        GlideHelper.clearDiskCache(c);
    }

    /**
     * Glide's clearMemory must run on the main thread. Glide.get returns the same singleton
     * whichever context is passed.
     */
    public static void clearMemoryCache(Context c) {
        AppUtils.logDebug(TAG, "Clear glide mem cache with context " + c);
        if (isContextInvalid(c)) return;
        if (AppConfig.SDK_VERSION > 8) {
            Glide.get(c.getApplicationContext()).clearMemory();
        }
    }

    /**
     * Copies the bitmap behind a BitmapDrawable, keeping its config and mutability, and wraps the
     * copy in a new BitmapDrawable that uses the context's resources. Other drawable types and
     * null give null.
     */
    private static Drawable copyDrawable(Context c, Drawable source) {
        Bitmap bmpOriginal = null;
        if (source instanceof BitmapDrawable) {
            bmpOriginal = ((BitmapDrawable) source).getBitmap();
        }
        if (bmpOriginal != null) {
            Bitmap bmpGrayscale = bmpOriginal.copy(bmpOriginal.getConfig(),
                    bmpOriginal.isMutable());

            return new BitmapDrawable(c.getResources(), bmpGrayscale);
        }
        return null;
    }

    /**
     * Full-size decode with default options; returns null for a missing file or a read error.
     */
    public static Bitmap decodeFile(File image_file) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap bmp = null;
        o.inJustDecodeBounds = false;
        try (BufferedInputStream stream = new BufferedInputStream(
                new FileInputStream(image_file))) {
            bmp = ImageDecoder.getInstance().decodeStream(stream, o);
        } catch (FileNotFoundException e) {
            AppUtils.logError(TAG, "file not found " + image_file);
        } catch (IOException e) {
            AppUtils.logException(e);
        }
        return bmp;
    }

    /**
     * decodeFileSampled without EXIF rotation.
     */
    public static Bitmap decodeFileSampledNoFlip(final File image_file, int max_size) {
        return decodeFileSampled(image_file, max_size, false);
    }

    /**
     * The file is opened before the sample size is computed, so a missing file returns null
     * without decoding. With do_flip, EXIF rotation is applied to the already subsampled bitmap.
     */
    public static Bitmap decodeFileSampled(final File image_file, int max_size,
                                           boolean do_flip) {
        BufferedInputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(
                    image_file));
        } catch (FileNotFoundException e) {
            AppUtils.logError(TAG, "FileNotFound "
                    + image_file.getAbsolutePath());
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp;
        try {
            // The sample size comes from ImageUtils, computed from the file and max_size. The
            // finally block closes the stream even if that computation or the decode throws.
            options.inSampleSize = ImageUtils.calculateSampleSize(image_file, max_size);
            bmp = ImageDecoder.getInstance().decodeStream(stream, options);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                AppUtils.logException(e);
            }
        }
        AppUtils.logDebug(TAG, "decoding file " + image_file
                + " max_size " + max_size + " bmp " + bmp);
        return do_flip ? ImageUtils.applyExifRotation(bmp, image_file.getAbsolutePath()) : bmp;
    }

    /**
     * Enlarges an image so its longer side equals max_size, keeping the aspect ratio. It returns
     * null if the size can't be read or max_size is below the longer side, so it never shrinks an
     * image.
     */
    public static Bitmap decodeFileUpscaled(File image_file, int max_size) {
        Point image_size = BaseImageUtils.getImageSize(image_file);
        if ((image_size == null)
                || (max_size < Math.max(image_size.x, image_size.y))) {
            AppUtils.logError(TAG, "Error decoding file upscale file "
                    + image_file + " image size " + image_size + " final size "
                    + max_size);
            return null;
        }

        AppUtils.logDebug(TAG, "decode file upscale " + image_file.getAbsolutePath());
        AppUtils.logDebug(TAG, "from " + image_size.x + "x" + image_size.y);

        AppUtils.logDebug(TAG, "to " + max_size);

        // The source is decoded with max_size set to its own longer side. If that decode already
        // has max_size as its longer side, it is returned as is.
        Bitmap bmp_from = decodeFileSampledNoFlip(image_file, Math.max(
                image_size.x, image_size.y));

        if (Math.max(bmp_from.getWidth(), bmp_from.getHeight()) == max_size) {
            return bmp_from;
        }

        int final_width = max_size;
        int final_height = max_size;

        // Example: 400x300 with max_size 800 gives height (int)(800*0.75) = 600, so 800x600; a
        // 300x400 portrait gives 600x800. The cast truncates, so 333.3 becomes 333.
        if (image_size.y <= image_size.x) {
            final_height = (int) (max_size * ((float) image_size.y / image_size.x));
        } else {
            final_width = (int) (max_size * ((float) image_size.x / image_size.y));
        }

        Bitmap bmp = createBitmap(null, final_width,
                final_height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        AppUtils.logDebug(TAG, "upscaled bitmap " + bmp);

        Rect dest_rect = new Rect(0, 0, final_width, final_height);
        AppUtils.logDebug(TAG, "upscale rect dest " + dest_rect);

        // A null source rect draws the whole decoded bitmap stretched into dest_rect; the null
        // paint applies no filtering.
        c.drawBitmap(bmp_from, null, dest_rect, null);

        return bmp;
    }

    /**
     * Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the download target asks for the
     * image's original size.
     */
    public static void downloadAndLoadDefault(Context context, final String bitmap_url,
                                              final FileCallback loadFile, final Runnable after_load,
                                              final OnSizeListener sizelisteber, final ImageView image_view) {

        downloadAndLoad(context, bitmap_url, loadFile, after_load, sizelisteber,
                image_view, Integer.MIN_VALUE, Integer.MIN_VALUE);

    }

    /**
     * For an http URL, Glide downloads the file into its cache, loadFile receives it, and
     * loadFileWithCallbacks shows it. Any other string is treated as a local path and handled the
     * same way at once. After the image is shown, sizelisteber receives the header dimensions.
     */
    public static void downloadAndLoad(final Context context, final String bitmap_url,
                                       final FileCallback loadFile, final Runnable after_load,
                                       final OnSizeListener sizelisteber, final ImageView image_view,
                                       int with, int height) {
        AppUtils.logDebugIf(TAG, "Download and load image "
                        + bitmap_url + " into " + image_view + " ("
                        + image_view.getWidth() + "x" + image_view.getHeight()
                        + ") with context " + context,
                AppConfig.VERBOSE);
        if (isContextInvalid(context)) return;

        // weak_fail holds after_load, which serves as the failure callback in both branches.
        final WeakReference<Runnable> weak_fail = new WeakReference<>(after_load);

        final FileCallback file_callback = loadFile;

        // A null bitmap_url does nothing, and no callback of any kind runs.
        if (bitmap_url != null) {
            // startsWith("http") also matches https URLs; every other string goes to the File
            // branch.
            if (bitmap_url.startsWith("http")) {
                Glide.with(context).downloadOnly()
                        .load(bitmap_url)
                        .into(new CustomTarget<File>(with, height) {
                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                AppUtils.logDebug(TAG, "Failed download of "
                                        + bitmap_url + " fail listener: " + weak_fail.get());
                                if (weak_fail.get() != null)
                                    weak_fail.get().run();
                            }

                            public void handleFile(File file, Transition transition) {
                                AppUtils.logDebug(TAG, "Resource ready " + bitmap_url
                                        + " onloadfile listener: " + file_callback + ", file: "
                                        + file);
                                file_callback.onFileReady(file);
                                // The dimensions are read before display and captured by the
                                // success Runnable, which forwards x and y to sizelisteber once
                                // the view shows the image.
                                Point image_size = BaseImageUtils.getImageSizeFromPath(file.getAbsolutePath());
                                loadFileWithCallbacks(context, file,
                                        image_view, new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.logDebug(TAG, "image_size.x: " + image_size.x
                                                        + ", image_size.y: " + image_size.y);
                                                sizelisteber.onSizeReady(image_size.x, image_size.y);
                                            }
                                        }, weak_fail.get());
                            }

                            @Override
                            public void onResourceReady(File resource, Transition transition) {
                                handleFile((File) resource, transition);
                            }

                            // Nothing needs releasing here because the target keeps no reference
                            // to the file.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            } else {
                // Local path: loadFile is notified synchronously before the view load starts, and
                // after_load is passed directly as on_fail.
                File file = new File(bitmap_url);
                file_callback.onFileReady(file);
                Point image_size = BaseImageUtils.getImageSizeFromPath(bitmap_url);
                loadFileWithCallbacks(context, file,
                        image_view, new Runnable() {
                            @Override
                            public void run() {
                                sizelisteber.onSizeReady(
                                        image_size.x, image_size.y);
                            }
                        }, after_load);
            }
        }
    }

    /**
     * Returns Glide's photo cache directory when AppConfig.SDK_VERSION is above 10, otherwise an
     * image_cache folder under the external cache dir. Returns null for an invalid context.
     */
    public static File getImageCacheDir(Context c) {
        if (isContextInvalid(c)) return null;
        if (AppConfig.SDK_VERSION > 10) {
            return Glide.getPhotoCacheDir(c);
        }
        return new File(c.getExternalCacheDir(), "image_cache");
    }

    /**
     * Runs from the delayed Handler post. With large_size 0 the target keeps the original size;
     * otherwise it requests a square of large_size. Any exception, such as Glide refusing a
     * destroyed activity, is logged and dropped.
     */
    private static void loadIntoTouchView(final Context c, final int large_size, final String big_thumb,
                                          final RequestOptions options_large,
                                          final TouchImageView image_view) {
        if (c != null) {
            try {
                if (large_size == 0) {
                    Glide.with(c).load(big_thumb)
                            .apply(options_large)
                            .into(new TouchImageTarget(image_view));
                } else {
                    Glide.with(c).load(big_thumb)
                            .apply(options_large)
                            .into(new SizedTouchImageTarget(
                                    large_size, large_size, image_view));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
    }

    /**
     * A null path does nothing. If path is a URL rather than a file, lastModified is 0, so every
     * such load gets the key "0" and only the path tells them apart.
     */
    public static void loadSignedUrl(Context c, String path, ImageView iv) {
        if (path != null) {
            String file_signature = Long.toString(new File(path).lastModified());
            MemoryUtils.logMemoryStats(c);
            AppUtils.logDebugIf(TAG, "Loading image signed file " + path + " into "
                            + iv + " with context " + c,
                    AppConfig.VERBOSE);
            if (isContextInvalid(c)) return;

            RequestOptions requestOptions = RequestOptions
                    .signatureOf(new ObjectKey(
                            file_signature));
            Glide.with(c).load(path)
                    .apply(requestOptions)
                    .into(iv);
        }
    }

    /**
     * Passes the bitmap and sizes unchanged to ImageDecoder.
     */
    public static Bitmap transformBitmap(Bitmap b, int new_size, int final_size,
                                         int frame_size, int rounded_corners) {
        return ImageDecoder.getInstance().transformBitmap(b, new_size, final_size, frame_size, rounded_corners);
    }

    public static Bitmap transformBitmapMatrix(Bitmap bmp, int new_size, int final_size,
                                               int frame_size, int rounded_corners,
                                               Matrix matrix, boolean replace) {
        return ImageDecoder.getInstance().transformBitmapMatrix(bmp, new_size, final_size, frame_size, rounded_corners,
                matrix, replace);
    }

    /**
     * The context is not used; only the bitmap and flags are passed on.
     */
    public static Bitmap transformBitmapFlag(Context c, final Bitmap bmp,
                                             int frame_size, int rounded_corners, boolean replace_corners) {
        return ImageDecoder.getInstance().transformBitmapFlag(bmp, frame_size, rounded_corners, replace_corners);
    }

    /**
     * Wraps the path in a File and hands it to loadFileMaximized.
     */
    public static void loadFileFromPath(Activity a, String file_path,
                                        ImageView image_view) {
        File f = new File(file_path);
        loadFileMaximized(a, f, image_view);
    }

    /**
     * Makes exactly the same ImageDecoder call as transformBitmapMatrix.
     */
    public static Bitmap transformBitmapAlt(Bitmap bmp, int new_size, int final_size,
                                            int frame_size, int rounded_corners,
                                            Matrix matrix, boolean replace) {
        return ImageDecoder.getInstance().transformBitmapMatrix(bmp, new_size, final_size,
                frame_size, rounded_corners, matrix, replace);
    }

}
