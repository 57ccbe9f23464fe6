package bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.InputStream;

import app.util.AppUtils;

/**
 * The one place where the image helpers decode and create bitmaps (BitmapFactory and Bitmap).
 */
public class ImageDecoder {
    private static final ImageDecoder INSTANCE = new ImageDecoder();

    public static ImageDecoder getInstance() {
        return INSTANCE;
    }

    public Bitmap decodeStream(InputStream in, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(in, null, options);
    }

    public Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /** As createBitmap; the name only goes to the log. */
    public Bitmap createNamedBitmap(int width, int height, Bitmap.Config config, String name) {
        AppUtils.logDebug("ImageDecoder", "bitmap " + name + " " + width + "x" + height);
        return Bitmap.createBitmap(width, height, config);
    }

    /** The x, y, width, height part of the source. */
    public Bitmap transformBitmap(Bitmap source, int x, int y, int width, int height) {
        return Bitmap.createBitmap(source, x, y, width, height);
    }

    /** The x, y, width, height part of the source, transformed by the matrix. */
    public Bitmap transformBitmapMatrix(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, m, filter);
    }

    /** The source scaled to width x height. */
    public Bitmap transformBitmapFlag(Bitmap source, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(source, width, height, filter);
    }
}
