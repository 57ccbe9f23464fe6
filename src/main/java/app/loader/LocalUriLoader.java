/*
 * Builds MediaStore thumbnail load data for content URIs. handles accepts only URIs that
 * MediaStoreUtils recognises as MediaStore ones. buildLoadData pairs an ObjectKey on the URI with
 * an image ThumbFetcher. The Factory keeps the given context and builds a new loader on each call.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import app.option.Options;

import app.cache.key.ObjectKey;

import app.mediastore.MediaStoreUtils;
import app.mediastore.ThumbFetcher;

import app.model.ModelLoader;
import app.model.ModelLoaderFactory;
import app.model.MultiModelLoaderFactory;

/**
 * Loads thumbnails for {@link android.provider.MediaStore} URIs.
 *
 * @see ThumbFetcher
 */
public class LocalUriLoader
implements ModelLoader
{

    private final Context context;

    public LocalUriLoader(Context context)
    {
        // Keeps the application context instead of the one passed, so the loader does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public LoadData buildLoadData(
            Object object, int width, int height, Options options
    )
    {
        return this.buildLoadData((Uri) object, width, height, options);
    }

    public LoadData buildLoadData(
            Uri model, int width, int height, Options options
    )
    {
        // Returns null, meaning no load data, when MediaStoreUtils rejects the requested size;
        // callers must handle null.
        if (!MediaStoreUtils.isValidDimensions(width, height))
        {
            return null;
        }
        return new LoadData(
                new ObjectKey(model),
                ThumbFetcher.buildImageFetcher(this.context, model)
        );
    }

    @Override
    public boolean handles(Object object)
    {
        return this.canHandle((Uri) object);
    }

    public boolean canHandle(Uri model)
    {
        return MediaStoreUtils.isMediaStoreUri(model);
    }

    public static class Factory
    implements ModelLoaderFactory
    {

        private final Context context;

        public Factory(Context context)
        {
            // Stored as given; each loader converts it to the application context.
            this.context = context;
        }

        @Override
        public void teardown()
        {

        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories)
        {
            return new LocalUriLoader(this.context);
        }

    }

}
