/*
 * Declares two hooks that take a Context: one adjusts a GlideBuilder's options, and the other
 * registers components on a Glide Registry.
 */
package glideconfig;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

public interface GlideConfigurator {
    public void applyOptions(Context context, GlideBuilder builder);

    public void registerComponents(Context context, Glide registry, Registry registryManager);
}
