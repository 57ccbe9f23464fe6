/*
 * Lets the user paint a mask over a photo and saves it for a follow-up screen. The photo is shown
 * in a TouchImageView, and the nested FingerPaintView on top of it draws finger strokes into a
 * view-sized maskBitmap through maskCanvas. Painted bounds are tracked in view pixels and also
 * stored as fractions of the displayed image. On the "go" menu item, saveMask writes the mask
 * cropped to the image and, outside full-image mode, an area image cut from the photo through the
 * mask. It registers both with MaskManager and then finishes or starts the configured activity.
 * configure must set the target class before onCreate runs. On rotation or stop, the mask is
 * parked in a temp file, and MaskLoader redraws it after the next onMeasure.
 */
package app.base;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.color.MaterialColors;
import com.obvotra.components.views.TouchImageView;
import com.obvotra.componentsbase.images.BaseImageUtils;

import app.effects.MaskManager;
import app.dialog.HintDialogs;
import app.image.GlideHelper;
import app.image.ImageUtils;
import app.resources.Attrs;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.AppConfig;
import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Subclasses supply the target activity and modes through configure; the activity state below is
 * shared with FingerPaintView, which reads and writes the private fields directly.
 */
public abstract class FingerPaintActivity extends BaseActivity{
    /**
     * Class that resultIntent is built for in onCreate; set only by configure.
     */
    private Class targetClass;
    /**
     * Path of the photo taken from the "chosenPhoto" extra; later read for EXIF rotation and
     * region decoding of the full-resolution file.
     */
    String photoPath;
    /**
     * Carries all incoming extras plus "painted", "index", "go" and, after a partial save, the
     * area file path under "chosenPhoto"; used both for setResult and for startActivity.
     */
    private Intent resultIntent;

    private TouchImageView imageView;

    private FingerPaintView paintView;
    FrameLayout container;

    /**
     * Written by decodeRegion as a side effect and read right after by
     * savePartialImageMaskFromOriginal; it stays zero until a region decode has computed it.
     */
    private int sampleSize;

    /**
     * Shared by the view for the live path and for committing strokes to the mask; setPaintMode
     * and setEraseMode switch its transfer mode.
     */
    private Paint paint;
    private int strokeWidth;
    private int maxStrokeWidth;

    private MaskFilter blurFilter;

    /**
     * Points at one of the view's two canvases, both bound to maskBitmap; stays null until the
     * first onMeasure, and strokes finished before then are not kept.
     */
    private Canvas maskCanvas;

    private boolean fullImageMode;

    /**
     * Guards saveMask against a second run; it is cleared only in onResume or when nothing was
     * painted.
     */
    private boolean saving;
    /**
     * Set on back navigation so onStop does not write a temp mask for an activity that is closing.
     */
    private boolean leaving;

    private boolean finishOnDone;

    /**
     * From the "dont_save_mask" extra; files are still written, but the entry is not added to the
     * mask store.
     */
    private boolean dontSaveMask;

    /**
     * -1 means no stored mask is attached; otherwise it is the MaskManager index whose mask
     * onMeasure reloads and that saveMask overwrites.
     */
    int maskIndex;
    private MaskManager.MaskEntry currentMask;

    private MaskManager maskStore;

    /**
     * Bounding box of all touches in view pixels, widened by the stroke width. It starts at
     * MAX_VALUE and MIN_VALUE so the first min/max replaces it; MIN_VALUE is the smallest positive
     * float, so any positive coordinate wins.
     */
    private float paintedLeft, paintedTop, paintedRight, paintedBottom;
    /**
     * Painted bounds as fractions of the displayed image's width and height, saved with the mask
     * entry and turned back into pixels by loadMinRect.
     */
    private RectF minRect;
    /**
     * True once a touch arrives or a stored mask is reloaded; saveMask refuses to save while
     * false, and onStop and rotation only write a temp mask when it is true.
     */
    private boolean painted;
    /**
     * Read only when onCreate builds the paint, so setPaintColor has effect only if called before
     * onCreate.
     */
    private int paintColor;

    /**
     * scaledBitmap is the downscaled photo that savePartialImageMask samples from; both references
     * are dropped by releaseBitmaps.
     */
    Bitmap scaledBitmap;
    Bitmap originalBitmap;

    /**
     * ARGB mask with one pixel per view pixel, so touch coordinates address it directly; it is
     * rebuilt by onMeasure and resetMask.
     */
    private Bitmap maskBitmap;

    /**
     * True after saveTempMask has written the cache file. onMeasure and MaskLoader then reload
     * that file instead of the indexed mask, and MaskLoader clears the flag once it has drawn it.
     */
    private boolean tempMaskSaved;

    /**
     * When true, onCreate shows the blur seek bar and gives the paint a BlurMaskFilter; the
     * constructor sets it false.
     */
    private boolean blurEnabled;

    /**
     * Values in dp, converted to pixels in onCreate. They are static, so setDefaultStrokeWidth
     * changes the default for every instance created afterwards.
     */
    private static int DEFAULT_STROKE_WIDTH = 64, MAX_STROKE_WIDTH = 128;

    /**
     * Must run before onCreate: a null target class makes onCreate log an error and call finish.
     */
    public void configure(Class resultActivity, boolean fullImage, boolean finish) {
        targetClass = resultActivity;
        fullImageMode = fullImage;
        finishOnDone = finish;
    }

    /**
     * Sets the defaults that onCreate and the intent extras may override; strokeWidth here is
     * still in dp until onCreate converts it.
     */
    public FingerPaintActivity() {
        super();
        finishOnDone = false;
        paintedLeft = Float.MAX_VALUE;
        paintedTop = Float.MAX_VALUE;
        paintedRight = Float.MIN_VALUE;
        paintedBottom = Float.MIN_VALUE;
        painted = false;
        tempMaskSaved = false;
        leaving = false;
        strokeWidth = DEFAULT_STROKE_WIDTH;
        maxStrokeWidth = MAX_STROKE_WIDTH;
        paintColor = 0x1EFF;
        maskIndex = -1;
        blurEnabled = false;
    }

    /**
     * leaving is set after super so the onStop that follows back navigation skips the temp save;
     * the bitmap references are then dropped.
     */
    public void onBackPressed(){
        AppUtils.logDebug("FingerPaint", "onBackPressed");
        super.onBackPressed();
        leaving = true;
        releaseBitmaps();
    }

    /**
     * Writing the temp mask here sets tempMaskSaved and clears maskIndex, so the next onMeasure
     * reloads the strokes scaled into the new image position.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.logDebug("FingerPaint", "Rotation");
        if (painted) {
            AppUtils.logDebug("FingerPaint", "Config change painted TRUE " + newConfig);
            saveTempMask();
        }
    }

    /**
     * Reads extras, resolves which stored mask to load, builds resultIntent and creates the paint
     * view and paint; the mask bitmap itself is created later in onMeasure.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (targetClass == null) {
            AppUtils.logError("FingerPaint", "Wrong parameters");
            finish();
        }

        setContentView(LayoutIds.fingerpaint);

        // Shows the overflow menu even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int title = StringResources.finger1;
        // The toolbar title is set first with the default text and replaced when the package name
        // matches; title is checked again below for the hint dialog.
        app.effects.AppUtils.setToolbarTitle(this, getString(title), 0);

        if (getPackageName().startsWith("com.photofacer")) {
            title = StringResources.finger_face;
            app.effects.AppUtils.setToolbarTitle(this, getString(title), 0);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The launching intent must carry extras; photoPath, the mask index, the search flag and
        // the other options all come from them.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        photoPath = extras.getString("chosenPhoto");
        maskIndex = extras.getInt("index", -1);
        boolean searchMask = extras.getBoolean("searchMask", false);

        AppUtils.logDebug("FingerPaint", "index: "  + maskIndex
                + ", searchMask: " + searchMask
                + ", chosenPhoto: " + photoPath);

        maskStore = MaskManager.getInstance(this);

        // A stored index wins over searching; if no entry exists for it the index is reset so
        // onMeasure starts with a blank mask.
        if (maskIndex != -1) {
            currentMask = maskStore.findMaskByIndex(maskIndex);
            if (currentMask!=null) {
                AppUtils.logDebug("FingerPaint", "mask loaded index " + currentMask.index
                        + " i " + currentMask.imagePath
                        + " a " + currentMask.areaPath
                        + " m " + currentMask.maskPath
                        + " mr " + currentMask.bounds);
            } else {
                maskIndex = -1;
            }
        } else if (searchMask){
            currentMask = maskStore.findMaskByImage(photoPath);
            if (currentMask != null) {
                AppUtils.logDebug("FingerPaint", "mask found index " + currentMask.index
                        + " i " + currentMask.imagePath
                        + " a " + currentMask.areaPath
                        + " m " + currentMask.maskPath
                        + " mr " + currentMask.bounds);
                maskIndex = currentMask.index;
            }
        }

        AppUtils.logDebug("FingerPaint", "index loaded: " + maskIndex);

        // The "finish" extra can only turn finishOnDone on; a false extra leaves the value from
        // configure.
        painted = extras.getBoolean("painted", false);
        if (extras.getBoolean("finish")==true){
            finishOnDone = true;
        }
        dontSaveMask = extras.getBoolean("dont_save_mask", false);

        // All incoming extras are copied so the next screen sees them, then "painted" is
        // overwritten with the current state.
        resultIntent = new Intent(this, targetClass);
        resultIntent.putExtras(extras);

        resultIntent.putExtra("painted", painted);

        if (getPackageName().startsWith("com.photofacer")) {
            title = StringResources.finger_face;
        }

        AppUtils.logDebug("FingerPaint", "HINTER title_id: " + title);
        HintDialogs.showHint(this, "fingermsg",
                getString(title),
                getString(StringResources.finger2),
                getString(StringResources.finger3)
        );

        imageView = (TouchImageView) findViewById(ViewIds.main_image);

        imageView.setMovement(false);

        GlideHelper.loadFileFromPath(this,photoPath, imageView);

        // Stroke widths become pixels here. For example, at a density factor of 2 the bar ranges 0
        // to 256 with a default of 128.
        maxStrokeWidth = AppUtils.dpToPx(this,MAX_STROKE_WIDTH);
        strokeWidth = AppUtils.dpToPx(this,DEFAULT_STROKE_WIDTH);

        SeekBar seek = (SeekBar)findViewById(ViewIds.seekBar1);

        seek.setMax(maxStrokeWidth);

        seek.setProgress(strokeWidth);

        // The listener is attached after setProgress, so the initial progress does not fire
        // onProgressChanged while paint is still null.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}
            // The stroke width equals the bar progress in pixels; progress 0 gives a zero-width
            // stroke, which Android draws as a hairline.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                strokeWidth = progress;
                paint.setStrokeWidth(strokeWidth);
            }
        });

        // The blur bar runs 0 to 15 and starts at 5, matching the initial filter radius set on the
        // paint below.
        if (blurEnabled) {
            SeekBar seekBlur = (SeekBar) findViewById(ViewIds.seekBarBlur);

            findViewById(ViewIds.seekbar_blur).setVisibility(View.VISIBLE);

            seekBlur.setMax(15);

            seekBlur.setProgress(5);

            TextView blurText = (TextView) findViewById(ViewIds.blur_text);
            blurText.setText(getString(StringResources.blur) + ":");

            seekBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) { }

                public void onStartTrackingTouch(SeekBar seekBar) { }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // A radius of zero is never passed to BlurMaskFilter; the filter is removed
                    // instead.
                    if (blurEnabled && progress > 0) {
                        blurFilter = new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL);
                        paint.setMaskFilter(blurFilter);
                    } else {
                        paint.setMaskFilter(null);
                    }
                }
            });

        } else {
            findViewById(ViewIds.seekbar_blur).setVisibility(View.GONE);
        }

        container = (FrameLayout) findViewById(ViewIds.get_user_fingerpaint);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        // The paint view fills the container over the image view; at alpha 0.4 the photo shows
        // through the mask. View.setAlpha needs API 11, hence the check.
        paintView = new FingerPaintView(this);

        if (AppConfig.SDK_VERSION >= 11) {
            paintView.setAlpha(0.4f);
        }

        container.addView(paintView, params);

        // Stroke paint shared with the view; round joins and caps make quad segments and
        // single-point circles look continuous.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(false);
        paint.setColor(paintColor);
        paint.setAlpha(0xff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        if (blurEnabled) {
            blurFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
            paint.setMaskFilter(blurFilter);
        }

        setupButtons();
    }


    /**
     * Inflates the menu that holds the fingerpaint_go item handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuIds.fingerpaint_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the bitmap references after super.onDestroy; the bitmaps are not recycled here.
     */
    public void onDestroy() {
        AppUtils.logDebug("FingerPaint", "onDestroy");
        super.onDestroy();
        releaseBitmaps();
    }

    /**
     * Home behaves like back, and the go item triggers the save; other ids fall through to the
     * base class.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == ViewIds.fingerpaint_go) {
            saveMask();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Clearing saving lets the user save again after returning from the result activity.
     * requestLayout forces onMeasure, which rebuilds maskBitmap after saveMask recycled it and
     * reloads any stored or temp mask.
     */
    public void onResume(){
        saving = false;
        paintView.requestLayout();
        AppUtils.logDebug("FingerPaint","onResume");
        super.onResume();
    }

    protected void onStop() {
        AppUtils.logDebug("FingerPaint", "onStop");

        super.onStop();
        // if there is data and activity is not running, save temp mask
        if (painted && !leaving) {
            saveTempMask();
        }
    }

    /**
     * Cache file owned by MaskManager; MaskLoader calls resetCachedFile after it has redrawn the
     * temp mask.
     */
    private File getTempMaskFile() {
        return maskStore.getCachedFile();
    }

    private Bitmap applyExifRotation(String photoPath, Bitmap image) {
        return ImageUtils.applyExifRotation(image, photoPath);
    }

    /**
     * Static nested view holding only a weak reference to the activity; it reaches into the
     * activity's private fields for the mask bitmap, canvas, paint and bounds.
     */
    static public class FingerPaintView extends View {
        private Path path;  //represents this moves

        /**
         * Plain dithering paint for blitting maskBitmap; onDraw recreates it if it is null.
         */
        private Paint bmpPaint;

        /**
         * Time of the last forced redraw, used by the limiter in onTouchEvent; startPath resets it
         * at each new stroke.
         */
        private long lastMoveTime;

        /**
         * Target rectangle, in view pixels, for drawing a reloaded mask over the displayed image.
         */
        private Rect maskRect;

        /**
         * tempMaskCanvas backs a fresh blank mask, and imageMaskCanvas backs a mask that
         * MaskLoader reloads. Each is rebound to the new maskBitmap whenever onMeasure runs.
         */
        private Canvas imageMaskCanvas, tempMaskCanvas;

        WeakReference activityRef = null;

        private DisplayMetrics metrics;

        /**
         * Last accepted touch point; it moves only when a move event travels at least one pixel on
         * some axis.
         */
        private float lastX, lastY;

        private Runnable invalidateTask = null;

        public FingerPaintView(FingerPaintActivity activity) {
            super(activity);

            metrics = new DisplayMetrics();

            activityRef = new WeakReference<>(activity);

            path = new Path();
            bmpPaint = new Paint(Paint.DITHER_FLAG);

            maskRect = new Rect(0, 0, 0, 0);
            imageMaskCanvas = new Canvas();
            tempMaskCanvas = new Canvas();

            // The loader picks its file, temp or indexed, when it is built, not when it runs;
            // onMeasure builds a new one before posting it.
            invalidateTask = new MaskLoader((FingerPaintActivity)activityRef.get());
        }

        /**
         * Smooths the stroke with quadratic segments that use the previous point as the control
         * and the midpoint as the end. For example, last (100,100) and a touch at (110,104) give
         * quadTo(100,100,105,102), and (110,104) becomes the new last point. Moves under a pixel
         * on both axes add nothing, except that an exactly zero change on one axis adds a 1-pixel
         * circle so a still finger leaves a dot. Jumps of 300 or more pixels are only logged.
         */
        private void extendPath(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 1 || dy >= 1) {
                if (dx >= 300 || dy >= 300) {
                    AppUtils.logError("FingerPaint", "se fue al carajo x " + x + " y " + y + " " + lastX + "-" + (lastX + x) / 2 + " " + lastY + "-" + (lastY + y) / 2);
                }
                AppUtils.logDebug("FingerPaint", "quad to x " + x + " y " + y + " " + lastX + "-" + ((lastX + x) / 2) + " " + lastY + "-" + (lastY + y) / 2);
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            } else {
                if (dx == 0 || dy == 0) {
                    AppUtils.logDebug("FingerPaint", "circle " + lastX + " " + lastY);
                    path.addCircle(lastX, lastY, 1.0f, Path.Direction.CW);

                }
            }
        }

        /**
         * Starts a new stroke: the old path is discarded and the limiter clock restarts.
         */
        private void startPath(float x, float y) {
            lastMoveTime = Calendar.getInstance().getTimeInMillis();
            path.reset();
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        /**
         * The last quad ends at a midpoint, so lineTo extends the stroke to the final point before
         * it is committed to the mask with the current paint. With erase mode active this clears
         * mask pixels. The path is then emptied so onDraw stops drawing it live.
         */
        private void finishPath(){
            FingerPaintActivity activity = (FingerPaintActivity)activityRef.get();
            path.lineTo(lastX, lastY);
            if (activity.maskCanvas!=null) {
                activity.maskCanvas.drawPath(path, activity.paint);
            }
            path.reset();
        }

        /**
         * Draws the committed mask, then the stroke in progress on top with the same paint;
         * nothing is drawn until onMeasure has created maskBitmap.
         */
        protected void onDraw(Canvas canvas) {
            if(canvas!=null) {
                FingerPaintActivity activity = (FingerPaintActivity)activityRef.get();
                if (activity.maskBitmap == null) {
                    return;
                }

                if (bmpPaint==null) {
                    bmpPaint = new Paint(Paint.DITHER_FLAG);
                }

                canvas.drawBitmap(activity.maskBitmap, 0, 0, bmpPaint);
                canvas.drawPath(path, activity.paint);
            }
        }

        protected void onMeasure(int widthMeasureSpec,  int heightMeasureSpec) {
            // Recreates the mask bitmap at the measured size and reloads a stored mask if there is one
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // The spec sizes are used directly, so the mask bitmap matches the space the view is
            // given and touch coordinates map one-to-one onto mask pixels.
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

            FingerPaintActivity activity = (FingerPaintActivity)activityRef.get();

            AppUtils.logDebug("FingerPaint", "viewWidth: " + viewWidth + ", viewHeight: " + viewHeight);
            AppUtils.logDebug("FingerPaint", "index " + activity.maskIndex + " savedTempMask " + activity.tempMaskSaved);

            // No stored or temp mask: a blank bitmap is bound to tempMaskCanvas and made the
            // drawing target at once.
            if (activity.maskIndex == -1 && !activity.tempMaskSaved) {
                AppUtils.logDebug("FingerPaint", "No mask saved, mask_bitmap size " + viewWidth + "x" + viewHeight);
                activity.maskBitmap = GlideHelper.createBitmap(activity, viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                tempMaskCanvas.setBitmap(activity.maskBitmap);
                activity.maskCanvas = tempMaskCanvas;
            } else {
                AppUtils.logDebug("FingerPaint", "Mask saved");
                activity.maskBitmap = GlideHelper.createBitmap(activity, viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                AppUtils.logDebug("FingerPaint", "maskBitmap: " + activity.maskBitmap);
                AppUtils.logDebug("FingerPaint", "lImageMaskCanvas: " + imageMaskCanvas);
                imageMaskCanvas.setBitmap(activity.maskBitmap);

                // A reloaded mask counts as painted, so the user can save it without drawing
                // again.
                activity.painted = true;
                activity.resultIntent.putExtra("painted", activity.painted);

                // A new loader is built here so it reads the current tempMaskSaved and index. The
                // 200 ms delay gives the image view time to lay out before its position is read;
                // maskCanvas stays on the previous canvas until the loader runs.
                invalidateTask = new MaskLoader(activity);
                postDelayed(invalidateTask, 200);
            }
        }

        /**
         * Runnable that draws a stored or temp mask file into the displayed image's rectangle and
         * then switches the activity's maskCanvas to that bitmap.
         */
        public static class MaskLoader implements Runnable {
            private WeakReference activityRef;

            private File maskFile;

            /**
             * The file is fixed at construction: the temp cache file when tempMaskSaved is set,
             * otherwise the mask file for the current index. A null activity leaves both fields
             * null.
             */
            public MaskLoader(FingerPaintActivity activity) {
                if (activity != null)  {
                    File maskFile = null;
                    if (activity.tempMaskSaved) {
                        maskFile = activity.getTempMaskFile();
                        AppUtils.logDebug("FingerPaint", "onmeasure loading temp mask " + maskFile);
                    } else {
                        maskFile = activity.maskStore.getMaskFileByIndex(activity.maskIndex);
                        AppUtils.logDebug("FingerPaint", "onmeasure loading saved mask " + maskFile);
                    }

                    this.activityRef = new WeakReference(activity);
                    this.maskFile = maskFile;
                }
            }

            /**
             * getImagePosition is read as left, top, width and height of the displayed image in
             * view pixels. A null weak reference or missing state surfaces as the
             * NullPointerException caught below.
             */
            public void run() {
                try {
                    Bitmap bitmap = ImageUtils.loadScaled(this.maskFile, 700);
                    FingerPaintActivity activity = (FingerPaintActivity)this.activityRef.get();

                    int[] imagePos = activity.imageView.getImagePosition();
                    AppUtils.logDebug("FingerPaint", "reload image " + imagePos[0] + " " + imagePos[1] + " " + imagePos[2] + " " + imagePos[3]);

                    int x = imagePos[0];
                    int y = imagePos[1];
                    int wp = imagePos[2];
                    int hp = imagePos[3];

                    int r1x = x + wp;
                    int r1y = y + hp;

                    // An all-zero position means the image is not laid out yet; the same loader,
                    // with the same file, retries after a second.
                    if(x == 0 && y == 0 && r1x == 0 && r1y == 0){
                        AppUtils.logDebug("ERROR", "IMAGE NOT LOADED YET!!!");
                        activity.paintView.postDelayed(this, 1000);
                        return;
                    }

                    if (bitmap != null) {
                        AppUtils.logDebug("FingerPaint", "reloading old bitmap mask " + bitmap
                                + " w " + bitmap.getWidth() + " h " + bitmap.getHeight());

                        // The loaded mask is stretched over the image rectangle, so a mask saved
                        // at another size or orientation lines up with the current layout.
                        activity.paintView.maskRect.set(x, y, r1x, r1y);
                        AppUtils.logDebug("FingerPaint", "r1 x " + x + " y " + y + " w " + r1x + " z " + r1y);
                        activity.paintView.imageMaskCanvas.drawBitmap(bitmap, null, activity.paintView.maskRect, null);

                        // A temp reload restores painted bounds from the minRect that saveTempMask
                        // stored, then clears the flag and the cache file so later measures load
                        // the indexed mask or a blank one.
                        if (activity.tempMaskSaved) {
                            activity.loadMinRect(x, y, imagePos[2], imagePos[3]);
                            activity.tempMaskSaved = false;
                            activity.maskStore.resetCachedFile();
                        } else {
                            // For a stored mask, the bounds fraction comes from the store entry
                            // and is scaled to the current image rectangle.
                            activity.currentMask = activity.maskStore.findMaskByIndex(activity.maskIndex);
                            AppUtils.logDebug("FingerPaint", "mask: " + activity.currentMask);
                            if (activity.currentMask != null) {
                                activity.minRect = activity.currentMask.bounds;
                                activity.loadMinRect(x, y, imagePos[2], imagePos[3]);
                            }
                        }
                    }

                    // The drawing target switches even when no bitmap loaded; the canvas is then
                    // bound to a blank maskBitmap.
                    activity.maskCanvas = activity.paintView.imageMaskCanvas;
                    activity.paintView.invalidate();

                } catch (NullPointerException npe) {
                    AppUtils.logException(npe);
                }
            }
        }

        /**
         * Multi-touch events are consumed but ignored. For single touches, every action, including
         * down and up, widens the painted bounds by the stroke width. For example, a touch at
         * (200,300) with width 64 gives bounds 136, 236, 264, 364.
         */
        public boolean onTouchEvent(MotionEvent ev) {
            FingerPaintActivity activity = (FingerPaintActivity)activityRef.get();

            float x = ev.getX();
            float y = ev.getY();

            if (ev.getPointerCount() > 1) {
                return true;
            }

            activity.paintedLeft = Math.min(x - activity.strokeWidth, activity.paintedLeft);
            activity.paintedTop = Math.min(y - activity.strokeWidth, activity.paintedTop);
            activity.paintedRight = Math.max(x + activity.strokeWidth, activity.paintedRight);
            activity.paintedBottom = Math.max(y + activity.strokeWidth, activity.paintedBottom);

            switch(ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startPath(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendPath(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    finishPath();
                    invalidate();
                    break;
            }

            // The first touch, even a single tap, marks the mask as painted for both saveMask and
            // the result intent.
            if (!activity.painted) {
                activity.painted = true;
                activity.resultIntent.putExtra("painted", true);
            }

            // FPS limiter
            if (Calendar.getInstance().getTimeInMillis() - lastMoveTime > 20) {
                lastMoveTime = Calendar.getInstance().getTimeInMillis();
                invalidate();
            }

            return true;
        }


        /**
         * Only delegates to View; the mask bitmap is resized in onMeasure, not here.
         */
        protected void onSizeChanged(int w,int h,int oldw,int oldh){
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }


    /**
     * Copies the part of maskBitmap that lies under the displayed image into a bitmap of the
     * image's on-screen size and writes it as PNG. For example, an image at (0,150) sized 1080x810
     * reads source (0,150,1080,960) into an 1080x810 output. Zero dimensions are forced to 1 so
     * the bitmap can be created, while the source rectangle keeps the real bounds.
     */
    private void saveFullImageMask(File maskFile, FileOutputStream out) {
        int imagePos[] = imageView.getImagePosition();

        Bitmap maskCropped;

        AppUtils.logDebug("FingerPaint", "creating full image " + imagePos[0] + " " + imagePos[1] + " " + imagePos[2] + " " + imagePos[3]);

        int wx = imagePos[0];
        int xy = imagePos[1];
        int ix = imagePos[0]+imagePos[2];
        int iz = imagePos[1]+imagePos[3];

        // The 1x1 fallback is applied after the right and bottom edges were computed, so only the
        // output size changes.
        if (imagePos[2] == 0 || imagePos[3] == 0) {
            AppUtils.logError("FingerPaint", "Image dimensions error " + imagePos[2] + " " + imagePos[3]);
            imagePos[2] = 1;
            imagePos[3] = 1;
        }

        Rect maskRect = new Rect(wx, xy, ix, iz);
        Rect saveRect = new Rect(0, 0, imagePos[2], imagePos[3]);

        AppUtils.logDebug("FingerPaint","mask size w" + imagePos[2] + " h" + imagePos[3]);
        maskCropped = GlideHelper.createNamedBitmap(this, imagePos[2], imagePos[3], Bitmap.Config.ARGB_8888, maskFile.getName() +"temp");

        try {
            if(maskCropped!=null) {
                Canvas dest = new Canvas(maskCropped);

                AppUtils.logDebug("FingerPaint", "mask bitmap " + maskBitmap);

                if (maskBitmap != null) {
                    dest.drawBitmap(maskBitmap, maskRect, saveRect, null);
                }
                maskCropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.close();
            AppUtils.logDebug("FingerPaint","closed out!");
        } catch (NullPointerException e) {
            AppUtils.logError("fgpaint", "Error:NullPointer exception");
        } catch (IOException e) {
            AppUtils.logError("fgpaint", "Error:IO exception");
        }
        // The temporary bitmap is recycled here, after the stream handling.
        if (maskCropped != null) {
            maskCropped.recycle();
        }
    }

    /**
     * Writes only the painted part of the photo. The bounding box is cut from scaledBitmap, then
     * DST_IN keeps the photo pixels only where the mask has alpha, so unpainted areas become
     * transparent. The area path goes into the result intent under "chosenPhoto".
     */
    private void savePartialImageMask(File maskFile, FileOutputStream out) {
        AppUtils.logDebug("FingerPaint", "createPartialImageMask");

        Bitmap croppedBitmap;

        Paint paint1 = new Paint();

        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        int[] imagePos = imageView.getImagePosition();
        int minx = imagePos[0];
        int miny = imagePos[1];
        int maxx = imagePos[0] + imagePos[2];
        int maxy = imagePos[1] + imagePos[3];

        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();

        // Bounds are clamped first to the image rectangle, then to the view. For example, with the
        // image at (0,150,1080,810) and bounds 136..264 by 236..364, the crop is 128x128 at
        // (136,236) in view pixels, which is (136,86) relative to the image.
        paintedLeft = Math.max(paintedLeft, minx);
        paintedTop = Math.max(paintedTop, miny);
        paintedRight = Math.min(paintedRight, maxx);
        paintedBottom = Math.min(paintedBottom, maxy);

        int real_minx = Math.min((int) Math.max(0, paintedLeft), viewWidth);
        int real_miny = Math.min((int) Math.max(0, paintedTop), viewHeight);
        int real_maxw = Math.max(Math.min(Math.round(paintedRight - real_minx), viewWidth - real_minx), 0);
        int real_maxh = Math.max(Math.min(Math.round(paintedBottom - real_miny), viewHeight - real_miny), 0);

        // croppedRect is relative to the image's top-left corner. originalRect is the same area in
        // mask bitmap, that is view, coordinates. destRect is the output.
        Rect croppedRect = new Rect(real_minx - minx, real_miny - miny, real_minx - minx + real_maxw, real_miny - miny + real_maxh);
        Rect originalRect = new Rect(real_minx, real_miny, real_minx + real_maxw, real_miny + real_maxh);
        Rect destRect = new Rect(0, 0, real_maxw, real_maxh);

        // Stores the crop as fractions of the image size. In the example above that is about
        // 0.126, 0.106, 0.244 and 0.264.
        saveMinRect(((float)croppedRect.left) / ((float)imagePos[2]),
                ((float)croppedRect.top) / ((float)imagePos[3]),
                ((float)croppedRect.right) / ((float)imagePos[2]),
                ((float)croppedRect.bottom) / ((float)imagePos[3]));

        croppedBitmap = GlideHelper.createNamedBitmap(this, real_maxw, real_maxh, Bitmap.Config.ARGB_8888, maskFile.getName() +"temp");
        Canvas dest = new Canvas(croppedBitmap);

        float proportion = ((float) scaledBitmap.getWidth()) / imagePos[2]; //calcula la rel de tama√±o a la que reduje la original

        // Maps the crop from display pixels to scaledBitmap pixels. If scaledBitmap is 2000 wide
        // and the image is shown 1000 wide, proportion is 2, so left 136 becomes 272.
        int x = Math.round(croppedRect.left * proportion);
        int y = Math.round(croppedRect.top * proportion);
        int w = Math.round(croppedRect.width()*proportion);
        int h = Math.round(croppedRect.height()*proportion);

        AppUtils.logDebug("FingerPaint","image " + imagePos[0] + " " + imagePos[1] + " " + imagePos[2] + " " + imagePos[3]);
        AppUtils.logDebug("FingerPaint","x0 " + minx + " y0 " + miny + " x1 " + maxx + " y1 " + maxy);
        AppUtils.logDebug("FingerPaint","orig.getW " + scaledBitmap.getWidth() + " orig.getH " + scaledBitmap.getHeight());
        AppUtils.logDebug("FingerPaint","minx " + paintedLeft + " maxx " + paintedRight);
        AppUtils.logDebug("FingerPaint","miny " + paintedTop + " maxy " + paintedBottom);
        AppUtils.logDebug("FingerPaint","real_minx " + real_minx + " real_miny " + real_miny);
        AppUtils.logDebug("FingerPaint","real_maxw " + real_maxw + " real_maxh " + real_maxh);
        AppUtils.logDebug("FingerPaint","viewWidth " + viewWidth + " viewHeight " + viewHeight);
        AppUtils.logDebug("FingerPaint","proportion " + proportion);
        AppUtils.logDebug("FingerPaint","x " + x + " y " + y + " w " + w + " h " + h);

        Rect scaledRect= new Rect(x, y, x+w, y+h);

        // Photo pixels go down first as destination; the mask drawn second with DST_IN multiplies
        // them by the mask's alpha.
        dest.drawBitmap(scaledBitmap, scaledRect , destRect, null);
        dest.drawBitmap(maskBitmap, originalRect, destRect, paint1);

        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        try {
            out.close();
        } catch (IOException e) {
            AppUtils.logError("fgpaint", "Error:IO exception");
        }
        croppedBitmap.recycle();

        resultIntent.putExtra("chosenPhoto", maskFile.toString());
    }

    /**
     * Same crop as savePartialImageMask, but the photo pixels come from the full-resolution file
     * through BitmapRegionDecoder, downsampled by computeSampleSize. The mask is stretched to the
     * output size before DST_IN keeps only the painted pixels.
     */
    private void savePartialImageMaskFromOriginal(File maskFile, FileOutputStream out) {
        AppUtils.logDebug("FingerPaint", "createPartialImageMaskFromOriginal");

        Bitmap croppedBitmap;
        Paint paint1 = new Paint();
        paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        int[] imagePos = imageView.getImagePosition();
        int minx = imagePos[0];
        int miny = imagePos[1];
        int maxx = imagePos[0]+imagePos[2];
        int maxy = imagePos[1]+imagePos[3];

        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();

        paintedLeft = Math.max(paintedLeft, minx);
        paintedTop = Math.max(paintedTop, miny);
        paintedRight = Math.min(paintedRight, maxx);
        paintedBottom = Math.min(paintedBottom, maxy);

        int real_minx = Math.min((int) Math.max(0, paintedLeft), viewWidth);
        int real_miny = Math.min((int) Math.max(0, paintedTop), viewHeight);
        int real_maxw = Math.max(Math.min(Math.round(paintedRight-real_minx), viewWidth-real_minx), 0);
        int real_maxh = Math.max(Math.min(Math.round(paintedBottom-real_miny), viewHeight-real_miny), 0);


        AppUtils.logDebug("fingerpaint", "minx " + paintedLeft + " maxx "+ paintedRight);
        AppUtils.logDebug("fingerpaint", "miny " + paintedTop + " maxy "+ paintedBottom);
        AppUtils.logDebug("fingerpaint", "real_minx " + real_minx + " real_miny " + real_miny);
        AppUtils.logDebug("fingerpaint", "real_maxw " + real_maxw + " real_maxh " + real_maxh);

        try {
            // The fractions use the same clamped crop as the region decode below; a failure here
            // only shows a short error toast, and saving continues.
            saveMinRect(((float) real_minx - minx) / imagePos[2],
                    ((float) real_miny - miny) / imagePos[3],
                    ((float) real_minx + real_maxw - minx) / imagePos[2],
                    ((float) real_miny + real_maxh - miny) / imagePos[3]);
        } catch (Exception ex) {
            Toast.makeText(getBaseContext(), getString(StringResources.error_short), Toast.LENGTH_SHORT).show();
            AppUtils.logDebug("FingerPaint", "ArithmeticException");
        }
            // Converts the crop, relative to the image's top-left, into file pixel coordinates,
            // then decodes just that region and applies EXIF rotation.
            Rect croppedRect = computeRegionRect(real_minx - minx, real_miny - miny, real_maxw, real_maxh, imagePos[2], photoPath);
            Bitmap original = decodeRegion(croppedRect, photoPath);

            int w = croppedRect.width();
            int h = croppedRect.height();

            int rot = BaseImageUtils.getExifRotation(photoPath, true);

            // Orientation values 6 and 8 are ExifInterface ROTATE_90 and ROTATE_270; the rotated
            // region has its width and height swapped.
            if (rot == 6 || rot == 8) {
                w = croppedRect.height();
                h = croppedRect.width();
            }

            AppUtils.logDebug("fingerpaint", "src w" + croppedRect.width() + " h " + croppedRect.height());
            AppUtils.logDebug("fingerpaint", "rect w" + w + " h " + h);

            // A zero sample size means no region decode got far enough to set it. The stream is
            // closed without writing, so the area file stays empty and saveMask skips adding the
            // entry.
            if (sampleSize == 0) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppUtils.logError("fgpaint", "Error:IO exception");
                }
                return;
            }

            // Output size is the decoded region's size, at least 1. For example, a 2400x1800 file
            // region with sample size 4 gives 600x450.
            int width = Math.max(1, w / sampleSize);
            int height = Math.max(1, h / sampleSize);

            croppedBitmap = GlideHelper.createNamedBitmap(this, width, height, Bitmap.Config.ARGB_8888, maskFile.getName() + "temp");

            Canvas dest = new Canvas(croppedBitmap);

            Rect originalRect = new Rect(real_minx, real_miny, real_minx + real_maxw, real_miny + real_maxh);
            Rect destRect = new Rect(0, 0, croppedBitmap.getWidth(), croppedBitmap.getHeight());

            AppUtils.logDebug("fingerpaint", "real_minx " + real_minx + " real_miny " + real_miny);
            AppUtils.logDebug("fingerpaint", "real_maxw " + real_maxw + " real_maxh " + real_maxh);
            // A null region from a failed decode is caught here, leaving only the mask draw, which
            // yields a fully transparent output under DST_IN.
            try {
                dest.drawBitmap(original, null, destRect, null);
            } catch (NullPointerException ex) {
                AppUtils.logError("fgpaint", "Error: NPE in drawing canvas");
            }
            dest.drawBitmap(maskBitmap, originalRect, destRect, paint1);

            if (original != null) {
                original.recycle();
            }

            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            croppedBitmap.recycle();

            try {
                out.close();
            } catch (IOException e) {
                AppUtils.logError("fgpaint", "Error:IO exception");
            }

            resultIntent.putExtra("chosenPhoto", maskFile.toString());
    }

    /**
     * CLEAR makes committed strokes wipe mask pixels to transparent. The live path in onDraw uses
     * the same paint, so it also clears on the view's canvas.
     */
    private void setEraseMode() {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    /**
     * Also sets the sampleSize field from the larger side of the rectangle, before decoding. A
     * null region fails at the size log and is returned as null through the catch, as is any
     * decoder error.
     */
    private Bitmap decodeRegion(Rect rect, String photoPath) {
        Bitmap region;
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(photoPath, true);
            BitmapFactory.Options options = new BitmapFactory.Options();
            sampleSize = computeSampleSize(Math.max(rect.width(), rect.height()));
            options.inSampleSize = sampleSize;
            region = decoder.decodeRegion(rect, options);
            decoder.recycle();
            if (region == null) {
                AppUtils.logError("fingerpaint","ERROR region null!!!!!!");
            }
            AppUtils.logDebug("fingerpaint","region w " + region.getWidth() + " h " + region.getHeight());
            region = applyExifRotation(photoPath, region);
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return region;
    }

    /**
     * Scales display-space crop values into file pixels. The scale is the file's width in
     * displayed orientation over the displayed image width. For example, a 4000x3000 file tagged
     * ROTATE_90 and shown 1080 wide uses 3000/1080, about 2.78. The rectangle is then turned back
     * into stored, unrotated file coordinates.
     */
    private Rect computeRegionRect(int x, int y, int w, int h, int imageW, String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        int size = options.outWidth;

        int rotation = BaseImageUtils.getExifRotation(photoPath, true);
        if (rotation == ExifInterface.ORIENTATION_ROTATE_90 || rotation == ExifInterface.ORIENTATION_ROTATE_270) {
            size = options.outHeight;
        }

        AppUtils.logDebug("fingerpaint", "bigimage width " + size);

        float proportion = ((float) size) / imageW;

        int xp = Math.round(x * proportion);
        int yp = Math.round(y * proportion);
        int wp = Math.round(w * proportion);
        int hp = Math.round(h * proportion);

        AppUtils.logDebug("fingerpaint", "bigimage xp " + xp + " yp " + yp + " wp " + wp + " hp " + hp);

        Rect rect = new Rect();

        rect.set(xp, yp, xp + wp, yp + hp);
        rotateRect(rotation, rect, options.outWidth, options.outHeight);

        return rect;
    }

    /**
     * Synchronized and guarded by saving so a repeated tap cannot write twice. In partial mode the
     * area file is written before the full mask, and the entry is stored only if the area file is
     * non-empty. A missing file is logged, and the result is still set and the next step still
     * runs.
     */
    private synchronized void saveMask(){
        FileOutputStream out;
        FileOutputStream out2;

        if (saving) {
            return;
        }
        saving = true;

        if (!painted) {
            Toast.makeText(getBaseContext(), getString(StringResources.finger2), Toast.LENGTH_SHORT).show();
            saving = false;
        } else {
            //find a mask index if flow doesn't have one
            if (maskIndex == -1) {
                // A new entry takes the current file count as its index.
                AppUtils.logDebug("FingerPaint", "no mask index! generating one");
                maskIndex = maskStore.countMaskFiles();
            }

            AppUtils.logDebug("FingerPaint", "mask index " + maskIndex);

            File maskFile = maskStore.getMaskFileByIndex(maskIndex);
            File areaFile = null;
            if (!fullImageMode) {
                areaFile = maskStore.getAreaFile(maskIndex);
            }

            resultIntent.putExtra("index", maskIndex);

            try {
                out = new FileOutputStream(maskFile);
                if (fullImageMode) {
                    saveFullImageMask(maskFile, out);
                    if (!dontSaveMask) {
                        maskStore.addMask(maskIndex, photoPath, maskFile.getAbsolutePath(), "", minRect);
                    }

                } else {
                    out2 = new FileOutputStream(areaFile);
                    if (AppConfig.SDK_VERSION >= 10) {
                        savePartialImageMaskFromOriginal(areaFile, out2);
                    } else {
                        savePartialImageMask(areaFile, out2);
                    }
                    saveFullImageMask(maskFile,out);
                    if (!dontSaveMask && areaFile.length() > 0) {
                        AppUtils.logDebug("FingerPaint", "!dont_save_mask");
                        AppUtils.logDebug("FingerPaint", maskIndex + ", " +  photoPath  + ", " + maskFile.getAbsolutePath() + ", " + areaFile.getAbsolutePath());
                        maskStore.addMask(maskIndex, photoPath, maskFile.getAbsolutePath(), areaFile.getAbsolutePath(), minRect);
                    }
                }
            } catch (FileNotFoundException e) {
                AppUtils.logError("fgpaint", "Error:file not found");
            }

            resultIntent.putExtra("go", true);
            setResult(RESULT_OK, resultIntent);

            // The mask bitmap is recycled once saved; onResume's requestLayout makes onMeasure
            // create a new one if the user comes back.
            if (maskBitmap != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }

            if (finishOnDone) {
                finish();
            } else {
                startActivity(resultIntent);
            }
        }
    }

    /**
     * Maps a rectangle from displayed orientation into stored file pixels, where ow and oh are the
     * stored width and height. For ROTATE_90 with a stored 4000x3000 file, display rect
     * (0,0,300,400) becomes (0,2700,400,3000). Other orientation values, including flips, leave
     * the rectangle unchanged.
     */
    private void rotateRect(int rotation, Rect rect, int ow, int oh) {
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rect.set(rect.top, oh - rect.right, rect.top + rect.height(),
                        oh - rect.right + rect.width());
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rect.set(ow - rect.right, oh - rect.bottom, ow - rect.right + rect.width(),
                        oh - rect.bottom + rect.height());
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rect.set(ow - rect.bottom, rect.left, ow - rect.bottom + rect.height(),
                        rect.left + rect.width());
                break;
        }
    }

    /**
     * Switches to painting and highlights the paint button with the accent tint.
     */
    private void onPaintModeClick(Button paintMode, Button eraseMode, View view) {
        setPaintMode();

        tintButton(true, paintMode);
        tintButton(false, eraseMode);
    }

    /**
     * Switches to erasing and moves the accent tint to the erase button.
     */
    private void onEraseModeClick(Button paintMode, Button eraseMode, View view) {
        setEraseMode();

        tintButton(false, paintMode);
        tintButton(true, eraseMode);
    }

    /**
     * Clears the mask and painted state, then returns to paint mode, since an erase tool on an
     * empty mask does nothing.
     */
    private void onResetClick(Button paintMode, Button eraseMode, View view) {
        resetMask();
        setPaintMode();

        tintButton(true, paintMode);
        tintButton(false, eraseMode);
    }

    /**
     * Inverse of saveMinRect: each fraction times the image size plus the image offset. For
     * example, 0.126 of a 1080-wide image at x 0 gives left 136. Without a stored fraction the
     * bounds are left unchanged.
     */
    private void loadMinRect(int x, int y, int width, int height) {
        if (minRect == null) {
            return;
        }

        AppUtils.logDebug("FingerPaint","loading minrect x " + x + " y " + y + " w " + width + " h " + height);
        AppUtils.logDebug("FingerPaint","loading minrect minrect.l " + minRect.left + " minrect.t " + minRect.top + " minrect.r " + minRect.right + " minrect.b " + minRect.bottom);

        paintedLeft = x + width * minRect.left;
        paintedTop = y + height * minRect.top;
        paintedRight = x + width * minRect.right;
        paintedBottom = y + height * minRect.bottom;

        AppUtils.logDebug("FingerPaint", "updated min " + paintedLeft + " " + paintedTop + " " + paintedRight + " " + paintedBottom);
    }

    /**
     * Removes the CLEAR mode and restores the stroke settings; the color and any blur filter are
     * kept.
     */
    private void setPaintMode() {
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    /**
     * Writes the static default in dp; it takes effect for activities whose constructor runs
     * afterwards.
     */
    public void setDefaultStrokeWidth(int width) {
        DEFAULT_STROKE_WIDTH = width;
    }

    /**
     * Fractions of the displayed image; saveMask passes this rectangle to the mask store, and
     * loadMinRect reads it back.
     */
    private void saveMinRect(float left, float top, float right, float bottom) {
        AppUtils.logDebug("FingerPaint", "savig minrect " + left + " " + top + " " + right + " " + bottom);
        minRect = new RectF(left, top, right, bottom);
    }

    /**
     * Parks the current strokes so they survive the view being rebuilt. The mask under the image
     * is written at on-screen image size to the cache file, with the clamped bounds stored as
     * minRect. Dropping maskBitmap and setting tempMaskSaved makes the next onMeasure reload the
     * file. The index is cleared, so a later saveMask assigns a fresh one through countMaskFiles.
     * If maskBitmap is null, nothing is written and the flags stay as they were.
     */
    private void saveTempMask() {
        File maskFile = getTempMaskFile();

        AppUtils.logDebug("FingerPaint", "save temp mask: " + maskFile);

        try {
            int[] imagePos = imageView.getImagePosition();
            AppUtils.logDebug("FingerPaint","image " + imagePos[0] + " " + imagePos[1] + " " + imagePos[2] + " " + imagePos[3]);

            int x = imagePos[0];
            int y = imagePos[1];
            int ix = imagePos[0] + imagePos[2];
            int iy = imagePos[1] + imagePos[3];

            int viewWidth = imageView.getWidth();
            int viewHeight = imageView.getHeight();

            AppUtils.logDebug("FingerPaint", "view dimens: " + viewWidth + " " + viewHeight);

            paintedLeft = Math.max(paintedLeft, x);
            paintedTop = Math.max(paintedTop, y);
            paintedRight = Math.min(paintedRight, ix);
            paintedBottom = Math.min(paintedBottom, iy);

            int real_minx = Math.min((int) Math.max(0, paintedLeft), viewWidth);
            int real_miny = Math.min((int) Math.max(0, paintedTop), viewHeight);
            int real_maxw = Math.max(Math.min(Math.round(paintedRight - real_minx), viewWidth - real_minx), 0);
            int real_maxh = Math.max(Math.min(Math.round(paintedBottom - real_miny), viewHeight - real_miny), 0);

            saveMinRect(((float)real_minx - x) / imagePos[2],
                    ((float)real_miny - y) / imagePos[3],
                    ((float)real_minx + real_maxw - x) / imagePos[2],
                    ((float)real_miny + real_maxh - y) / imagePos[3]);

            Rect maskRect = new Rect(x, y, ix, iy);
            Rect saveRect = new Rect(0, 0, imagePos[2], imagePos[3]);

            Bitmap toSave = GlideHelper.createBitmap(this, imagePos[2], imagePos[3], Bitmap.Config.ARGB_8888);

            Canvas dest = new Canvas(toSave);
            if (maskBitmap == null) {
                AppUtils.logError("FingerPaint", "ERROR!! mask bitmap null!!!!!!!!!!!!");
            } else {
                dest.drawBitmap(maskBitmap, maskRect, saveRect, null);

                FileOutputStream out = new FileOutputStream(maskFile);
                AppUtils.logDebug("FingerPaint", "temp mask bmp: " + maskBitmap + "w" + maskBitmap.getWidth() + " h" + maskBitmap.getHeight() + " out " +out);
                toSave.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();

                toSave.recycle();
                maskBitmap = null;

                maskIndex = -1;
                tempMaskSaved = true;
            }
        } catch (Exception e) {
            AppUtils.logError("FingerPaint", "SAVE TEMP MASK Error");
            AppUtils.logException(e);
            resetMask();

            maskIndex = -1;
        }
    }

    /**
     * The active mode's button uses the theme's secondary color and the other uses the primary
     * color.
     */
    private void tintButton(boolean accent, Button button) {
        button.setBackgroundTintList(ColorStateList.valueOf(MaterialColors.getColor(button, accent?Attrs.colorSecondary:Attrs.colorPrimary)));
    }

    /**
     * Only clears references; recycling is left to the garbage collector, unlike saveMask, which
     * recycles the mask.
     */
    private void releaseBitmaps() {
        maskBitmap = null;
        scaledBitmap = null;
        originalBitmap = null;
    }

    /**
     * Starts the bounds at display width and height with right and bottom at zero, so the next
     * touch's min and max replace them. The new mask is display-sized and is bound to whichever
     * canvas maskCanvas points at, so onMeasure must have run first.
     */
    private void resetMask() {
        Display display = getWindowManager().getDefaultDisplay();

        paintedLeft = AppUtils.getDisplayWidth(display);
        paintedTop = AppUtils.getDisplayHeight(display);
        paintedRight = 0;
        paintedBottom = 0;

        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        maskBitmap = GlideHelper.createBitmap(this, AppUtils.getDisplayWidth(display), AppUtils.getDisplayHeight(display), Bitmap.Config.ARGB_8888);
        maskCanvas.setBitmap(maskBitmap);

        paintView.invalidate();

        painted = false;
        resultIntent.putExtra("painted", false);
    }

    /**
     * Paint mode is the initial tool, so only its button starts highlighted; each click handler
     * updates both toggle buttons.
     */
    private void setupButtons() {
        final Button paintModeButton = (Button) findViewById(ViewIds.paint_mode_toggle);
        final Button eraseModeButton = (Button) findViewById(ViewIds.erase_mode_toggle);
        final Button resetButton = (Button) findViewById(ViewIds.reset_button);

        tintButton(true, paintModeButton);

        paintModeButton.setOnClickListener(view -> onPaintModeClick(paintModeButton, eraseModeButton, view));
        eraseModeButton.setOnClickListener(view -> onEraseModeClick(paintModeButton, eraseModeButton, view));
        resetButton.setOnClickListener(view -> onResetClick(paintModeButton, eraseModeButton, view));
    }

    /**
     * Doubles the sample size until the longer side fits within 1000 pixels per sample. For
     * example, 800 gives 1, 1500 gives 2 and 2400 gives 4. The result is always a power of two, as
     * inSampleSize uses.
     */
    public int computeSampleSize(int maxSize) {
        int sizeLimit = 1000;
        int sampleSize = 1;
        while (maxSize > sizeLimit * sampleSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
