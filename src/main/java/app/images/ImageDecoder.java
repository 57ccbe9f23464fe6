package app.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Decodes an image stream into an image view.
 */
public final class ImageDecoder {
    public interface OnLoadListener {
        void onLoaded(Bitmap bitmap);
    }

    private ImageDecoder() {}

    /** Shows the image of in (or placeholder when it does not decode) and tells listener. */
    public static void loadImage(ImageView view, InputStream in, Drawable placeholder, OnLoadListener listener) {
        if (view == null) return;
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap != null) view.setImageBitmap(bitmap);
        else if (placeholder != null) view.setImageDrawable(placeholder);
        if (listener != null) listener.onLoaded(bitmap);
    }
}
