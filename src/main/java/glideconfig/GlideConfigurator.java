package glideconfig;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.c_2;
import com.bumptech.glide.i_2;

/**
 * Two configuration hooks, both of which take the context first.
 */
public interface GlideConfigurator {
    public void applyOptions(Context context, c_2 builder);

    public void registerComponents(Context context, b_2 registry, i_2 registryManager);
}
