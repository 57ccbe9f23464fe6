/*
 * Reads image facts from disk without loading pixels: EXIF orientation turned into rotation
 * degrees, and width/height from a bounds-only BitmapFactory decode. isValidImage combines an
 * existence check with a positive-size check, and it logs and reports each failure instead of
 * throwing. getShortKey shortens a SHA-256 hex digest to a four-character key.
 */
package com.obvotra.componentsbase.images;

import android.graphics.BitmapFactory;
import android.graphics.Point;

import androidx.exifinterface.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.util.Hashing;
import app.util.AppUtils;

public class BaseImageUtils {
	
	private static final String TAG = "BaseImageUtils";

    /**
     * Returns ORIENTATION_NORMAL when the path is null, contains "mask", or rotateExif is false.
     * It returns -1 when the file has no orientation tag, and 0 when reading throws.
     */
    public static int getExifRotation(String mImagePath, boolean rotateExif) {
        try {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            if (mImagePath != null && !mImagePath.contains("mask") && rotateExif)
                orientation = new ExifInterface(mImagePath).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, -1);
            else {
                AppUtils.logDebug(TAG, "Exif problem!! " + mImagePath + " rotate_exif "+rotateExif);
            }
            return orientation;
        } catch (Exception e) {
            AppUtils.logError("exif", "Error in exif reader");
        }

        return 0;
    }

    public static Point getImageSize(File file) {
        try {
            // The stream opened here is closed in decodeImageSize's finally block.
            return decodeImageSize(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            AppUtils.logError(TAG, "getImageSize File not found: " + file.getAbsolutePath());
        }
        return null;
    }

    private static Point decodeImageSize(FileInputStream file) {

        Point size = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed; outWidth and outHeight are set without allocating a
            // bitmap, and they are -1 when decoding fails, which isValidImage rejects.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream((new BufferedInputStream(file)), null,
                    options);

            size = new Point(options.outWidth, options.outHeight);

        } catch (Exception e) {
            AppUtils.logError("bmp", "Error in obtaining size");
            AppUtils.logException(e);
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                AppUtils.logError("bmp", "Error closing image file");
            }
        }

        return size;
    }

    /**
     *
     * @param path  to the image
     * @return  size
     */
    public static Point getImageSizeFromPath(String path) {
        try {
            return decodeImageSize(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            AppUtils.logError(TAG, "getImageSize File not found: " + path);
        }
        return null;
    }

    public static String getShortKey(String key) {
        String hash = Hashing.sha256Hex(key);
        // Falls back to the key's hashCode plus "000" so four characters exist, e.g. a hashCode of
        // 7 gives "7000".
        if(hash == null || hash.length()<4){
            hash = Integer.toString(key.hashCode())+"000";
        }

        return hash.substring(0, 4);
    }

    /**
     * Check if the image is valid
     * @param mImagePath path to the image
     * @return if the image is valid
     */
    public static boolean isValidImage(String mImagePath) {
        if(! new File(mImagePath).exists()){
            AppUtils.logError(TAG, "Error "+mImagePath+" does not exist");
            AppUtils.reportCrash("Error! "+mImagePath+" does not exist");
            return false;
        }
        Point image = getImageSizeFromPath(mImagePath);
        if(image == null){
            AppUtils.logError(TAG, "Error obtaining size of "+mImagePath);
            AppUtils.reportCrash("Error in size! "+mImagePath);
            return false;
        }

        // Catches files that exist but do not decode as an image.
        if(image.x <= 0 || image.y <= 0){
            AppUtils.logError(TAG, "Error in image size of "+mImagePath+" size "+image.x+"x"+image.y);
            AppUtils.reportCrash("Error in size "+mImagePath+" size: "+image.x+"x"+image.y);
            return false;
        }

        return true;
    }

    /**
     * Get the angle to rotate
     * @param mImagePath the path
     * @return the angle
     */

    public static int getRotationAngle(String mImagePath) {
        //read exif
        int rotate= 0;
        // Any other orientation, including the flip and transpose values, -1 and 0, maps to 0
        // degrees.
        int exifrotation = getExifRotation(mImagePath,true);
        if(exifrotation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotate = 90;
        }
        else if(exifrotation == ExifInterface.ORIENTATION_ROTATE_180)
            rotate = 180;
        else if(exifrotation == ExifInterface.ORIENTATION_ROTATE_270)
            rotate = 270;
        return rotate;
    }
}
