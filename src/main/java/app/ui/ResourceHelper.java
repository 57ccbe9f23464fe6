package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;

/**
 * Resource helper that loads colors and drawables through the androidx compat classes.
 */
public abstract class ResourceHelper {

    /**
     * Calls androidx color state list retrieve method
     * @param ctx Context
     * @param id Color id
     * @return Color state list
     */
    public static ColorStateList getColorStateList(Context ctx, int id) {
        // ContextCompat resolves color state lists the same way on old and new platform versions.
        return androidx.core.content.ContextCompat.getColorStateList(ctx, id);
    }

    /**
     * Loads a drawable through app compat
     * @param ctx Context
     * @param id Drawable id
     * @return Drawable image
     */
    public static Drawable getDrawable(Context ctx, int id) {
        // Passes back the compat loader's result unchanged; id must name a drawable resource.
        return ResourceManagerInternal.get().getDrawable(ctx, id);
    }
}
