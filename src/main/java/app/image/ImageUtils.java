/*
 * Static helpers that decode, downscale, center-crop, rotate by EXIF orientation and save images,
 * plus copying images from URIs into local files and managing cache folders. The main path is
 * scaleAndCrop, then scaleToFile, then scaleMaximizing, then decodeScaled. That path samples the
 * file with calculateSampleSizeApprox, resizes so the longer side matches a target, applies EXIF
 * rotation and writes through saveBitmap; cropImage then cuts the exact size out of a temporary
 * resized file. A source path containing "mask" is written as PNG and skips EXIF rotation; other
 * paths are written as JPEG. Pixel decoding and transforms are delegated to GlideHelper, and URI
 * copies can run off the main thread through CopyPhotoTask.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import app.net.HttpUtils;
import app.util.AppUtils;

import com.obvotra.componentsbase.images.BaseImageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Declared abstract and holds only static members, so it is used without instances.
 */
public abstract class ImageUtils {

    /**
     * Decodes infile and makes it exactly width×height. If the bitmap is at least that size in
     * both dimensions, the center region is cut out. Otherwise it is drawn centered onto a new
     * ARGB_8888 bitmap of the target size, clipping any side that is too long. The larger target
     * dimension is the sampling hint for the decode. A file that does not decode is logged and
     * nothing is written.
     */
    private static void cropImage(String infile, int width, int height, String out, Bitmap.CompressFormat type) {
        AppUtils.logDebug("ImageUtils", "crop infile " + infile + " out " + out + " " + width + "x" + height);

        Bitmap bmp = GlideHelper.decodeFileSampledNoFlip(new File(infile), Math.max(width, height));

        if (bmp == null) {
            AppUtils.logError("ImageUtils", "ERROR " + infile + " not valid image w:" + width + " h:" + height);
            return;
        }

        AppUtils.logDebug("ImageUtils", "crop image " + infile);
        AppUtils.logDebug("ImageUtils", "from " + bmp.getWidth() + "x" + bmp.getHeight());
        AppUtils.logDebug("ImageUtils", "to " + width + "x" + height);
        AppUtils.logDebug("ImageUtils", "saved to " + out);

        int dest_width = width;
        int dest_height = height;
        int x;
        int y;

        // A bitmap that already has exactly width×height skips both branches and is saved as it
        // is.
        if (bmp.getWidth() != width || bmp.getHeight() != height) {
            if (bmp.getWidth() >= dest_width && bmp.getHeight() >= dest_height) {
                // Example: a 1333×1000 bitmap cropped to 1000×1000 gives x = 166 and y = 0, so the
                // middle of the wide image is kept.
                x = (bmp.getWidth() - dest_width) / 2;
                y = (bmp.getHeight() - dest_height) / 2;


                AppUtils.logDebug("ImageUtils", "crop bitmap bmpw " + bmp.getWidth() + " bmph " + bmp.getHeight() + " x " + x + " y " + y + " w " + width + " h " + height);
                bmp = GlideHelper.transformBitmap(bmp, x, y, width, height);
            } else {
                // Reached when either side is shorter than the target, even if the other side is
                // longer.
                Bitmap cropped_bitmap = GlideHelper.createBitmap(null, dest_width, dest_height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(cropped_bitmap);
                AppUtils.logDebug("ImageUtils", "cropped_bitmap " + cropped_bitmap);
                // Center the smaller bitmap inside the destination
                int leftBitmap = (dest_width - bmp.getWidth()) / 2;
                // Offsets go negative along a side longer than the target. For example, 1200×800
                // into 1000×1000 gives left -100 and top 100, so 100 px are clipped off each
                // horizontal edge and empty bands stay above and below.
                int topBitmap = (dest_height - bmp.getHeight()) / 2;
                int rightBitmap = leftBitmap + bmp.getWidth();
                int bottomBitmap = topBitmap + bmp.getHeight();
                Rect destRect = new Rect(leftBitmap, topBitmap,
                        rightBitmap, bottomBitmap);

                AppUtils.logDebug("ImageUtils", "crop rect dest " + destRect);

                // A null source rect draws the whole bitmap, and destRect has the bitmap's own
                // size, so it is placed without scaling.
                canvas.drawBitmap(bmp, null, destRect, null);
                bmp = cropped_bitmap;
            }
        }

        File out_file = new File(out);

        // Alpha 255 skips the alpha pass in saveBitmap, and quality 100 is passed straight to
        // compress.
        saveBitmap(bmp, out_file, 255, type, 100);

        AppUtils.logDebug("ImageUtils", "crop successful");
    }

    /**
     * Returns the source file itself when its longer side is at most 3000 px. Only larger images
     * are decoded through decodeScaledFile and written to outdir/outfile: PNG if the source path
     * contains "mask", else JPEG at quality 100. decodeScaledFile samples against its own limit of
     * 3000; maxsize is used there only in a log line and here in the retry decode. Returns null
     * when decoding or writing fails.
     */
    public static File scaleImageToFile(String srcfile, File outdir, String outfile, int maxsize) {
        File out_file = new File(outdir, outfile);
        File source_file = new File(srcfile);

        // isTooLarge also returns true when the file cannot be opened, so that case goes into the
        // decode branch as well.
        if (isTooLarge(srcfile, 3000)) {
            Bitmap max_bmp = null;
            max_bmp = decodeScaledFile(srcfile, maxsize);

            if (max_bmp == null) {
                AppUtils.logError("ImageUtils", "Error decoding " + srcfile);
                return null;
            }
            AppUtils.logDebug("ImageUtils", "scaledddd maxim " + srcfile + "scale" + maxsize + " w" + max_bmp.getWidth() + " h" + max_bmp.getHeight());
            try {
                File f = new File(outdir, "");
                // Creates outdir if needed; otherwise the FileOutputStream below would throw
                // FileNotFoundException and the method would return null.
                f.mkdirs();

                FileOutputStream out = new FileOutputStream(out_file);

                if (srcfile.contains("mask")) {
                    max_bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                else {
                    try {
                        max_bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IllegalStateException e) {
                        max_bmp = decodeScaledCached(new File(srcfile), maxsize, srcfile + "scale" + maxsize, true);
                        if (max_bmp == null || max_bmp.isRecycled()) {
                            AppUtils.logError("bmp", "recycleeeedddddddd");
                            out.close();
                            return null;
                        }
                        max_bmp.compress(Bitmap.CompressFormat.JPEG, 99, out);
                    }
                }

                out.close();
            } catch (FileNotFoundException e) {
                AppUtils.logError("scaleImg", "File not found");
                return null;
            } catch (IOException e) {
                AppUtils.logError("scaleImg", "IO problem");
                return null;
            }
        } else {
            // Small enough: no copy is made, so callers may get back the input path rather than a
            // file in outdir.
            return source_file;
        }

        return out_file;
    }

    /**
     * Writes bmp to out with the given format and quality, first applying AppUtils.setBitmapAlpha
     * when alpha is below 255. Returns true only when compress finished without
     * IllegalStateException and the stream closed. A null alpha result, an unopenable path or an
     * IO error all return false, and scaleMaximizing uses that result to start its retry.
     */
    private static boolean saveBitmap(Bitmap bmp, File out, int alpha, Bitmap.CompressFormat cf, int
            compression_quality) {
        try {
            FileOutputStream output_stream = new FileOutputStream(out);

            Bitmap out_bmp = bmp;
            // 255 means no alpha change, so the original bitmap is written directly.
            if (alpha < 255) {
                out_bmp = AppUtils.setBitmapAlpha(bmp, alpha);
            }
            if (out_bmp == null) {
                output_stream.close();
                return false;
            }

            try{
                out_bmp.compress(cf, compression_quality, output_stream);
            } catch(IllegalStateException e){
                AppUtils.logErrorWithThrowable("ImageUtils","ERROR compress!! bmp "+bmp+" cf "+cf+" cq "+compression_quality+" out "+out,e);
                output_stream.close();
                return false;
            }
            AppUtils.logDebug("ImageUtils", "saved bitmap" + bmp + " to " + out.getAbsolutePath() + " format " + cf + " quality " + compression_quality);
            output_stream.close();
            return true;
        } catch (FileNotFoundException e) {
            AppUtils.logError("scaleImg", "File not found");
        } catch (IOException e) {
            AppUtils.logError("scaleImg", "File IO exception");
        }
        return false;
    }

    /**
     * Produces an image of exactly width×height. It first scales so the image covers the target in
     * both dimensions, then center-crops the overflow through a temporary file in outdir named
     * outfile plus "_tmp_resize". When the source already has the target size it returns at once
     * and writes nothing, so outfile is not created in that case.
     */
    public static void scaleAndCrop(String infile, File outdir, String outfile, int width, int height) {
        Point sizes = BaseImageUtils.getImageSizeFromPath(infile);

        if (sizes.x == width && sizes.y == height) {
            AppUtils.logDebug("ImageUtils", "nothing to do here!");
            return;
        }

        AppUtils.logDebug("ImageUtils", "scale image orig " + width + "x" + height + " - " + sizes.x + "x" +
            sizes.y);

        float widthscale = ((float) sizes.x) / ((float) width);
        float heightscale = ((float) sizes.y) / ((float) height);

        // The smaller ratio makes the scaled image cover the target instead of fitting inside it.
        // Example: 4000×3000 to 1000×1000 gives ratios 4 and 3, so minscale is 3. The image is
        // then scaled to about 1333×1000.
        float minscale = Math.min(widthscale, heightscale);

        int maxsize = Math.max(sizes.x, sizes.y);

        // size is the target length of the longer side, which is what scaleToFile expects.
        // Example: round(4000 / 3) = 1333.
        int size = Math.round((float) maxsize / minscale);

        AppUtils.logDebug("ImageUtils", "origsizew / size = " + (float)sizes.x / minscale + " origsizeh / size = " + (float) sizes.y / minscale);

        // Exact float equality holds only when the source aspect ratio matches the target, as in
        // 2000×1000 to 1000×500; otherwise the crop path runs. In the 4000×3000 example, 4000 / 3
        // is not 1000, so it crops.
        if (sizes.x / minscale == width && sizes.y / minscale == height) {
            AppUtils.logDebug("ImageUtils", "only scaling image exact " + infile);
            // upscale true makes decodeScaled use GlideHelper.decodeFileUpscaled when the sampled
            // image is not larger than size, so small sources can still reach the target.
            scaleToFile(infile, outdir, outfile, size, true);
        } else {
            String tmp_resize = outfile + "_tmp_resize";
            scaleToFile(infile, outdir, tmp_resize, size, true);
            AppUtils.logDebug("ImageUtils", "crop image exact " + infile + " from " + sizes.x + "x" + sizes.y + " to " + width + "x" + height + " tmp " + outdir + "/" + tmp_resize + " size " + size + " out " + outdir + "/" + outfile);
            Bitmap.CompressFormat type = Bitmap.CompressFormat.JPEG;
            if (infile.contains("mask")) {
                AppUtils.logDebug("ImageUtils", "crop MASK");
                type = Bitmap.CompressFormat.PNG;
            }
            // cropImage reads the temporary resized file and writes the final outfile in the
            // format chosen above. The temporary file stays in outdir afterwards.
            cropImage(outdir + "/" + tmp_resize, width, height, outdir + "/" + outfile, type);
        }
    }

    /**
     * Same as scaleToFile with upscale false: an image already at or below maxsize is re-read
     * through decodeFileSampledNoFlip and not enlarged.
     */
    public static void scaleToFileQuiet(String srcfile, File outdir, String outfile, int maxsize) {
        scaleToFile(srcfile, outdir, outfile, maxsize, false);
    }

    /**
     * Chooses PNG for paths containing "mask" and JPEG otherwise. It starts with retrying false,
     * so an OutOfMemoryError from the first sampled decode propagates to the caller.
     */
    private static void scaleToFile(String srcfile, File outdir, String outfile, int size, boolean upscale) {
        if (srcfile.contains("mask")) {
            AppUtils.logDebug("ImageUtils", "scale MASK");
            scaleToFileFormat(srcfile, outdir, outfile, size, Bitmap.CompressFormat.PNG, false, upscale);
        } else {
            scaleToFileFormat(srcfile, outdir, outfile, size, Bitmap.CompressFormat.JPEG, false, upscale);
        }
    }

    /**
     * Fixes alpha at 255 so no transparency change is applied.
     */
    private static void scaleToFileFormat(String srcfile, File outdir, String outfile, int maxsize, Bitmap.CompressFormat format, boolean retrying, boolean upscale) {
        scaleMaximizing(srcfile, outdir, outfile, maxsize, format, 255, retrying, upscale);
    }

    /**
     * Decodes srcfile with its longer side fitted to maxsize; decodeScaled has already applied the
     * EXIF rotation. The result is written to outdir/outfile. If the first save fails, it decodes
     * again through decodeScaledCached with retrying true and saves at quality 92. A failed first
     * decode only logs and returns, leaving no output file.
     */
    public static void scaleMaximizing(String srcfile, File outdir, String outfile, int maxsize, Bitmap.CompressFormat format, int alpha, boolean retrying, boolean upscale) {
        File out_file = new File(outdir, outfile);
        AppUtils.logDebug("ImageUtils", "Scale maximizing " + srcfile + " size " + maxsize + " to " + outdir + "/" + outfile + " format " + format + " alpha " + alpha);
        Bitmap max_bmp = null;

        max_bmp = decodeScaled(srcfile, maxsize, retrying, upscale);

        if (max_bmp == null) {
            AppUtils.logError("ImageUtils", "Error decoding " + srcfile);
            return;
        }

        AppUtils.logDebug("ImageUtils", "scaledddd maxim " + srcfile + " to scale " + maxsize + " w" + max_bmp.getWidth() + " h" + max_bmp.getHeight());
        if (!saveBitmap(max_bmp, out_file, alpha, format, 100)) {
            max_bmp = decodeScaledCached(new File(srcfile), maxsize, srcfile + "scale" + maxsize, true);
            if (max_bmp == null || max_bmp.isRecycled()) {
                AppUtils.logError("bmp", "recycled");
            }
            saveBitmap(max_bmp, out_file, alpha, format, 92);
        }

        // decodeScaled has already rotated the pixels upright, so JPEG output is tagged with
        // normal orientation. Without this, a viewer reading EXIF would rotate the image a second
        // time.
        if (format.equals(Bitmap.CompressFormat.JPEG))
            ImageUtils.setExifOrientation(String.valueOf(ExifInterface.ORIENTATION_NORMAL), out_file.getAbsolutePath());
    }

    /**
     * Builds a path in the external content folder with a name made of "content_temp", the current
     * time in milliseconds and ".jpg". Returns null when that folder is unavailable; the file
     * itself is not created here.
     */
    public static String createTempImagePath(Context context){
        String tmp_file_path = "content_" + "temp" + System.currentTimeMillis() + ".jpg";
        String tmp_path = null;

        String dir = getContentDir(context);
        if (dir != null) {
            tmp_path = dir+ "/" + tmp_file_path;
        }
        return tmp_path;
    }

    /**
     * Returns the bitmap rotated to match the EXIF orientation of source_path. The 90, 180 and 270
     * orientations set the matrix, normal returns the input unchanged, and a null bitmap gives
     * null. Paths containing "mask" are returned untouched. An unreadable EXIF block returns null,
     * not the input. When a new bitmap is created the input is recycled, so callers must use only
     * the returned one.
     */
    public static Bitmap applyExifRotation(Bitmap bitmap, String source_path) {
        if (bitmap == null) {
            return null;
        }
        int orient = -1;

        try
        {
            if (source_path.contains("mask")) {
                return bitmap;
            }
            ExifInterface exif = new ExifInterface(source_path);
            orient = exif.getAttributeInt("Orientation", -1);
            AppUtils.logDebug("exif", "orientation "+orient);
        } catch (IOException e) {
            AppUtils.logError("exif", "Error in exif reader");
            return null;
        }

        Matrix matrix = new Matrix();

        if(orient == ExifInterface.ORIENTATION_ROTATE_90)
            matrix.setRotate(90);
        else if(orient == ExifInterface.ORIENTATION_ROTATE_180)
            matrix.setRotate(180);
        else if(orient == ExifInterface.ORIENTATION_ROTATE_270)
            matrix.setRotate(270);
        else
        if (orient == ExifInterface.ORIENTATION_NORMAL)
            return bitmap;


        AppUtils.logDebug("exifrot", "rotate bmp w " + bitmap.getWidth() + " h" + bitmap.getHeight()
        + " orient "+orient);

        Bitmap scaled_bmp = bitmap;

        // Orientation 0 returns the input. Other unmatched values, such as -1 when the tag is
        // missing, go through the transform below with an identity matrix.
        if (orient == 0)
            return bitmap;

        try {

            scaled_bmp = GlideHelper.transformBitmapAlt(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),  matrix, true);
            // The transform may return the same object. Recycling only when it differs keeps the
            // returned bitmap usable.
            if (scaled_bmp != bitmap)
                bitmap.recycle();
        }
        catch (OutOfMemoryError e) {
            // On OutOfMemoryError the unrotated input is returned, so the caller still gets an
            // image.
            AppUtils.logError("ImageUtils", "Sorry, exif rotation caused OutOfMem, no rotation performed");
            AppUtils.logException(e);
            return bitmap;
        }
        return scaled_bmp;
    }

    /**
     * Writes orientation into the EXIF tag and saves the file in place. A null orientation skips
     * the tag but still rewrites the attributes. IO failures are logged, not thrown.
     */
    public static void setExifOrientation(String orientation, String filepath) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(filepath);
            if (orientation != null) {
                AppUtils.logDebug("ImageUtils", "orientation " + orientation);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            }
            exif.saveAttributes();

        } catch (IOException e) {
            AppUtils.logError("ImageUtils", "set EXIF orientation failed orient:" + orientation + " new:" + filepath);
            AppUtils.logException(e);
        }
    }

    /**
     * Reads the raw orientation string from oldpath and writes it to newpath. If oldpath has no
     * tag, null is passed on and newpath keeps its own tag.
     */
    public static void copyExifOrientation (String oldpath, String newpath) {
        try {
            ExifInterface old_exif = new ExifInterface(oldpath);
            String orient = old_exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            setExifOrientation(orient, newpath);
            AppUtils.logDebug("ImageUtils", "transfering exif " + orient + " to " + newpath);
        } catch (IOException e) {
            AppUtils.logError("ImageUtils", "EXIF orientation failed old:" + oldpath + " new:" + newpath);
            AppUtils.logException(e);
        }
    }

    /**
     * Reads only the bounds (inJustDecodeBounds), so the longer side can be compared with maxSize
     * without allocating pixels. A missing file counts as too large.
     */
    private static boolean isTooLarge(String filepath, int maxSize) {

        InputStream in;

        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;

        try {
            in = new BufferedInputStream(new FileInputStream(filepath));
            BitmapFactory.decodeStream(in, null, options1);
            in.close();
        } catch (FileNotFoundException e) {
            AppUtils.logError("ImageUtils", "File not found " + filepath);
            return true;
        } catch (IOException e) {
            AppUtils.logException(e);
        }

        return (Math.max(options1.outHeight, options1.outWidth) > maxSize);
    }

    /**
     * Returns the smallest power of two that brings the longer side to at most maxSize, using the
     * bounds only. Example: 5000 px with maxSize 3000 gives 2 (5000 to 2500). An image already
     * within maxSize gives 1, and a missing file gives 0.
     */
    public static int calculateSampleSize(File bmp, int maxSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(bmp));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (FileNotFoundException e) {
            AppUtils.logError("ImageUtils", "PreImage file not found " + bmp);
            return 0;
        } catch (IOException e) {
            AppUtils.logException(e);
        }

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        AppUtils.logDebug("ImageUtils", "Bmp " + bmp.getAbsolutePath() + " raw height " + options.outHeight + " width " + options.outWidth);

        int inSampleSize = 1;

        int maxbmp = Math.max(height, width);

        if (maxbmp > maxSize) {
            // BitmapFactory rounds inSampleSize down to a power of two, so doubling matches what
            // the decoder will apply.
            while (maxbmp / inSampleSize > maxSize) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }

    /**
     * Like calculateSampleSize, but tests half of the longer side, so the sampled image stays
     * roughly between maxSize and twice maxSize and decodeScaled can then resize it down exactly.
     * Example: 5000 px with maxSize 1000 halves to 2500. Since 2500 > 1000 the size becomes 2,
     * since 1250 > 1000 it becomes 4, and 625 stops the loop. The result is 4, which decodes to
     * about 1250 px.
     */
    public static int calculateSampleSizeApprox(File bmp, int maxSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(bmp));
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (FileNotFoundException e) {
            AppUtils.logError("ImageUtils", "PreImage file not found " + bmp);

            return 0;
        } catch (IOException e) {
            AppUtils.logException(e);
        }

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        int maxbmp = Math.max(height, width);

        if (maxbmp > maxSize) {

            // Works on half the size, so the decoded image stays larger than maxSize
            int maxbmp_2 = maxbmp / 2;

            while (maxbmp_2 / inSampleSize > maxSize) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;

    }

    /**
     * Decodes bmppath sampled so the longer side ends at or below 3000 px, whatever maxsize is. On
     * OutOfMemoryError it retries once at double the sample size, and any Exception gives null. No
     * exact resize and no EXIF rotation are applied here.
     */
    public static Bitmap decodeScaledFile(String bmppath, int maxsize) {
        final int REQUIRED_SIZE = 3000;
        Bitmap b = null;
        File bmp;

        bmp = new File(bmppath);

        try{
            int inSampleSize = calculateSampleSize(bmp, REQUIRED_SIZE);

            // Decode with inSampleSize

            AppUtils.logDebug("ImageUtils", "scale = " + inSampleSize + ", max size = " + maxsize);

            try {
                b = decodeSampled(bmp, inSampleSize);
            } catch (OutOfMemoryError e) {
                // Doubling halves both dimensions again, so the second attempt needs roughly a
                // quarter of the memory.
                inSampleSize = inSampleSize * 2;
                b = decodeSampled(bmp, inSampleSize);
                AppUtils.logError("ImageUtils", "OUT OF MEMORY b = " + b);

            }
        }
        catch (Exception e){
            AppUtils.logErrorWithThrowable("ImageUtils", e.getMessage(),e);
            return null;
        }

        return b;

    }

    /**
     * Builds a key from the absolute path plus "?size=" and the size, and decodes with retrying
     * false.
     */
    public static Bitmap loadScaled(File bmp, int size) {
        return loadScaledWithKey(bmp, size, bmp.getAbsolutePath() + "?size=" + size);
    }

    public static Bitmap loadScaledWithKey(File bmp, int size, String key) {
        return decodeScaledCached(bmp, size, key, false);
    }

    public static Bitmap decodeFile(File f) {
        return GlideHelper.decodeFile(f);
    }

    public static Bitmap decodeScaledCached(File bmp, int maxsize, String key, boolean retrying) {
        return GlideHelper.decodeFileSampled(bmp.getAbsoluteFile(), maxsize, retrying);
    }

    /**
     * Decodes bmppath so its longer side equals maxsize, then applies EXIF rotation. It samples
     * with calculateSampleSizeApprox to get a bitmap somewhat larger than maxsize and then resizes
     * it exactly. If the sampled bitmap is not larger than maxsize, or did not decode, it is
     * dropped and the file is decoded again through GlideHelper, enlarged when upscale is true.
     * retrying decides whether an OutOfMemoryError is rethrown or answered with one retry at
     * double the sample size.
     */
    public static Bitmap decodeScaled(String bmppath, int maxsize, boolean retrying, boolean upscale) {

        Bitmap b = null;
        File bmp = new File(bmppath);

        int inSampleSize = calculateSampleSizeApprox(bmp, maxsize);

        // Decode with inSampleSize

        AppUtils.logDebug("ImageUtils", "scale = " + inSampleSize + ", max size = " + maxsize);

        int height;
        int width;

        try {
            b = decodeSampled(bmp, inSampleSize);
            if (b != null) {
                height = b.getHeight();
                width = b.getWidth();
            } else {
                // A failed decode leaves both sides at 0, which sends it to the re-decode branch
                // below.
                height = 0;
                width = 0;
            }
        } catch (OutOfMemoryError e) {
            if (!retrying) {
                AppUtils.logError("ImageUtils", "OUT OF MEMORY b = " + b);
                // Without retrying, the error reaches the caller, as on scaleToFile's first
                // attempt.
                throw e;
            } else {
                inSampleSize = inSampleSize * 2;

                b = decodeSampled(bmp, inSampleSize);
                height = b != null ? b.getHeight() : 0;
                width = b != null ? b.getWidth() : 0;
                AppUtils.logError("ImageUtils", "OUT OF MEMORY b = " + b + " divided scale by 2! w " + width + " h " + height);

            }
        }

        // now resize
        Bitmap scaled_bmp;


        if (Math.max(height, width) > maxsize) {

            AppUtils.logDebug("ImageUtils", "scale operation dimensions - width: " + width + ", height: " + height);

            int w;
            int h;

            // The longer side becomes maxsize, keeping the aspect ratio
            if (width >= height) {
                // Integer math truncates. Example: 1250×937 with maxsize 1000 gives w = 1000 and h
                // = 937000 / 1250 = 749.
                h = height * maxsize / width;
                w = maxsize;
            } else {
                w = width * maxsize / height;
                h = maxsize;
            }

            AppUtils.logDebug("ImageUtils", "bitmap size - x: " + w + ", y: " + h);

            // A very thin image can truncate its short side to 0; that returns null instead of
            // requesting an empty bitmap.
            if (w == 0 || h == 0) {
                return null;
            }

            scaled_bmp = GlideHelper.transformBitmapFlag(null, b, w, h, true);


            // The sampled bitmap is recycled only when the transform produced a new object.
            if (b != null && b != scaled_bmp)
                b.recycle();

            AppUtils.logDebug("ImageUtils", "bitmap size resized - width: " + scaled_bmp.getWidth() + ", height: " + scaled_bmp.getHeight());
        } else {
            // In this branch the sampled bitmap is not used, and the file is read again by
            // GlideHelper; the sample size computed above does not carry over.
            if (b != null) {
                b.recycle();
                AppUtils.logDebug("ImageUtils", "bitmap size - width: " + b.getWidth() + ", height: " + b.getHeight());


            }
            // upscale picks decodeFileUpscaled, which is given maxsize as its target; otherwise
            // decodeFileSampledNoFlip is used.
            if (upscale) {
                scaled_bmp = GlideHelper.decodeFileUpscaled(bmp, maxsize);
            } else {
                scaled_bmp = GlideHelper.decodeFileSampledNoFlip(bmp, maxsize);
            }

        }

        Bitmap exif_bmp = applyExifRotation(scaled_bmp, bmppath);

        // Only the bitmap returned by applyExifRotation is handed out, and the unrotated one is
        // recycled when they differ. An EXIF read error yields null here.
        if (scaled_bmp != exif_bmp)
            scaled_bmp.recycle();

        return exif_bmp;

    }

    /**
     * Deletes the external content folder through deleteFolder; temp paths from
     * createTempImagePath live there.
     */
    public static void clearContentCache(Context ctx) {
        ImageUtils.deleteFolder(ImageUtils.getContentDir(ctx));
    }

    /**
     * Deletes the external results folder through deleteFolder.
     */
    public static void clearResultsCache(Context ctx) {
        ImageUtils.deleteFolder(ImageUtils.getResultsDir(ctx));
    }

    /**
     * Deletes each direct child, then the folder. File.delete does not remove a non-empty
     * directory, so nested folders with contents stay, and then the folder itself stays too. A
     * null path returns at once, and a null listFiles result ends in the NullPointerException
     * catch.
     */
    public static void deleteFolder(final String folder_path) {

        if (folder_path == null)
            return;
        try {
            File dir = new File(folder_path);
            AppUtils.logDebug("deleteCacheFolder", "folder_path: " + folder_path);
            AppUtils.logDebug("deleteCacheFolder", "dir.isDirectory: "+dir.isDirectory()+", dir.exists: "+dir.exists());

            if (dir.isDirectory() && dir.exists()) {
                for (File child : dir.listFiles()) {
                    child.delete();
                }
                dir.delete();
            }
        }catch(SecurityException|NullPointerException e){
            AppUtils.logException(e);
        }
    }

    /**
     * Creates <external cache dir>/<subdir> with mkdirs and returns its absolute path. Returns
     * null for a null context or when no directory exists afterwards.
     */
    private static String getExternalSubdir(Context ctx, String subdir) {
        if (ctx != null) {
            File imagesFolder = new File(ctx.getExternalCacheDir() + "/" + subdir + "/");
            imagesFolder.mkdirs();
            if (imagesFolder.exists() && imagesFolder.isDirectory())
                return imagesFolder.getAbsolutePath();
        }
        return null;

    }

    /**
     * Same for the internal cache dir, but with mkdir, which creates only the last level. Returns
     * null if the path is not a directory afterwards.
     */
    public static String getCacheSubdir(Context ctx, String subdir) {
        if (ctx != null) {
            File imagesFolder = new File(ctx.getCacheDir() + "/" + subdir + "/");
            AppUtils.logDebug("ImageUtils", "Selected folder " + imagesFolder.getAbsolutePath());
            imagesFolder.mkdir();
            if (imagesFolder.isDirectory())
                return imagesFolder.getAbsolutePath();
        }
        return null;

    }

    /**
     * Reports whether the image is landscape once its EXIF orientation is taken into account.
     * Bounds wider than tall give true, and orientation values 6 or 8 invert that. A failed EXIF
     * read counts as orientation 0, so there is no inversion. A missing file leaves both bounds at
     * 0, giving false unless inverted.
     */
    public static boolean isRotated90(String path){
        InputStream in;
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;

        try {
            in = new BufferedInputStream(new FileInputStream(path));
            BitmapFactory.decodeStream(in, null, options1);
            in.close();
        } catch (FileNotFoundException e) {
            AppUtils.logError("scaleImg", "File not found");
            AppUtils.logException(e);
        } catch (IOException e) {
            AppUtils.logException(e);
        }
        ExifInterface exif = null;
        int orient;
        try {
            exif = new ExifInterface(path);
            orient = exif.getAttributeInt("Orientation", -1);
        } catch (IOException e) {
            AppUtils.logError("exif", "Error in exif reader");
            orient = 0;
        }

        boolean is90 = options1.outWidth > options1.outHeight;

        if (orient == 6 || orient == 8){
           is90 = !is90;
        }

        return is90;


    }

    /**
     * External "content" subfolder; null when no context is given or the folder cannot be made.
     */
    public static String getContentDir(Context ctx) {
        return getExternalSubdir(ctx, "content");
    }

    /**
     * External "results" subfolder, created on demand like the content folder.
     */
    public static String getResultsDir(Context ctx) {
        return getExternalSubdir(ctx, "results");
    }

    /**
     * Routes by URI prefix. URLs starting with "http" go to HttpUtils.isDownloaded. Two listed
     * content authorities are read through openInputStream in copyStreamUri. Every other URI,
     * including the three authorities listed together, is copied through copyPhotoUri's file
     * descriptor. Returns the chosen helper's boolean.
     */
    public static boolean copyUriToFile(Context ctx, String src_uri,
                                        String dst_file) {

        if (src_uri.startsWith("http")) {

            return HttpUtils.isDownloaded(src_uri, dst_file);
        } else if (src_uri.startsWith("content://com.google.android.gallery3d")) {
            return copyStreamUri(ctx, src_uri, dst_file);
        } else if (src_uri.startsWith("content://com.microsoft.skydrive.content.external")) {
            return copyStreamUri(ctx, src_uri, dst_file);
        } else if (src_uri.startsWith("content://com.google.android.apps.photos.content") ||
            src_uri.startsWith("content://com.android.providers.media.documents") ||
            src_uri.startsWith("content://com.google.android.apps.docs.storage"))
            {
            return copyPhotoUri(ctx, src_uri, dst_file);
        } else {
            return copyPhotoUri(ctx, src_uri, dst_file);
        }
    }

    /**
     * Opens uri read-only as a file descriptor through the ContentResolver and copies it to
     * dstFile in 2048-byte chunks. Any exception returns false, including a null descriptor, which
     * surfaces as a NullPointerException. The finally block closes every handle quietly, covering
     * the exits that come before the explicit closes.
     */
    protected static boolean copyPhotoUri(Context ctx, String uri, String dstFile) {
        int BUFFER_SIZE = 2048;
        ParcelFileDescriptor pfd = null;
        InputStream is = null;
        OutputStream os = null;
        try {

            Uri photoUri = Uri.parse(uri);
            AppUtils.logDebug("ImageUtils", "photo stringuri " + uri + " Uri " + photoUri.getPath() + " authority " + photoUri.getAuthority());

            pfd = ctx.getContentResolver().openFileDescriptor(photoUri, "r");
            FileDescriptor fd = pfd.getFileDescriptor();
            is = new FileInputStream(fd);
            is = new BufferedInputStream(is);
            os = new BufferedOutputStream(new FileOutputStream(dstFile));

            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            // read returns -1 at the end of the stream, which ends the loop.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            os.flush();
            os.close();
            is.close();
            AppUtils.logDebug("ImageUtils", "Saved photo " + dstFile + " from uri " + uri);
            return true;
        } catch (FileNotFoundException e) {
            AppUtils.logErrorWithThrowable("ImageUtils", "File not found uri " + uri + " dest " + dstFile, e);

            return false;
        } catch(Exception e){
            AppUtils.logErrorWithThrowable("ImageUtils", "Exception uri " + uri + " dest " + dstFile, e);

            return false;
        } finally {
            closeQuietly(os);
            closeQuietly(is);
            closeQuietly(pfd);
        }
    }

    /**
     * Copies through ContentResolver.openInputStream instead of a file descriptor, for the
     * providers routed here by copyUriToFile. Uses the same 2048-byte loop and returns false on
     * any exception.
     */
    protected static boolean copyStreamUri(Context ctx, String uri, String dstfile) {
        InputStream ims = null;
        OutputStream os = null;
        try {
            Uri photo_uri = Uri.parse(uri);
            int BUFFER_SIZE = 2048;
            ims = ctx.getContentResolver().openInputStream(photo_uri);
            os = new BufferedOutputStream(new FileOutputStream(dstfile));

            byte[] buffer = new byte[BUFFER_SIZE];
            int count;

            while ((count = ims.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }
            ims.close();
            os.close();
            return true;
        } catch (FileNotFoundException e) {
            AppUtils.logErrorWithThrowable("ImageUtils", "File not found " + dstfile, e);
            return false;
        }
        catch (Exception e){
            AppUtils.logErrorWithThrowable("ImageUtils", "Exception " + dstfile+" uri "+uri, e);
            return false;
        } finally {
            closeQuietly(os);
            closeQuietly(ims);
        }
    }

    /**
     * Closes c and ignores IOException, so cleanup in a finally block cannot replace the method's
     * result with an exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            // already closed or unusable
        }
    }

    /**
     * Passes both target dimensions to GlideHelper.transformBitmapFlag with the same flag
     * decodeScaled uses for its resize.
     */
    public static Bitmap resizeBitmap(Bitmap bmp, int newWidth, int newHeight) {
        return GlideHelper.transformBitmapFlag(null, bmp, newWidth, newHeight, true);
    }

    /**
     * Size 0 is passed on to loadThumbForContext as the requested size.
     */
    public static void loadImageInto(Context context, String path, ImageView imageView){
        loadImageIntoSized(context, path, imageView, 0);
    }
    public static void loadImageIntoSized(Context context, String path, ImageView imageView, int size){
        GlideHelper.loadThumbForContext(context, path, imageView, size);
    }

    /**
     * Starts a CopyPhotoTask that copies uri to outputPath off the main thread; callback runs only
     * if the copy succeeded. The task keeps the application context, not the context passed in.
     */
    public static void copyToFileAsync(Context context, String uri, String outputPath, Runnable callback) {
        CopyPhotoTask task = new CopyPhotoTask(context.getApplicationContext(), outputPath, callback);
        task.execute(uri);
    }

    private static Bitmap decodeSampled(File bmp, int inSampleSize) {
        return GlideHelper.decodeScaledBitmap(bmp, inSampleSize);
    }

    /**
     * AsyncTask whose background step calls copyUriToFile with the first URI and returns the
     * output File on success, or null otherwise. onPostExecute runs on the main thread and fires
     * the callback only for a non-null result.
     */
    public static class CopyPhotoTask extends AsyncTask<String, Void, File> {
        private String outputPath;
        private Context context;
        private Runnable callback;

        public CopyPhotoTask(Context context, String outputPath, Runnable callback) {
            this.context = context;
            this.outputPath = outputPath;
            this.callback = callback;
        }

        protected File doInBackground(String... uris) {
            try {
                File outputFile = new File(outputPath);
                boolean copy_success = copyUriToFile(context, uris[0], outputPath);
                if (copy_success)
                    return outputFile;
            } catch (NullPointerException e) {
                // A null URI, context or path throws here and is turned into a failed copy, so the
                // callback does not run.
                AppUtils.logException(e);
            }

            return null;
        }

        protected void onPostExecute(File outputFile) {
            if (outputFile != null && callback != null) {
                callback.run();
            }
        }
    }
}
