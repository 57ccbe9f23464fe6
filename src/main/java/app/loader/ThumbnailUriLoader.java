/*
 * Builds load data for MediaStore video URIs, using a video ThumbFetcher keyed by the URI. It
 * returns load data only when the size passes MediaStoreUtils and the request's
 * VideoDecoder.TARGET_FRAME option is exactly -1. Any other frame, or no frame option at all,
 * gives null.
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

import app.bitmap.VideoDecoder;

/**
 * Loads thumbnails for videos from {@link android.provider.MediaStore} when
 * the default frame is requested.
 *
 * @see ThumbFetcher
 */
public class ThumbnailUriLoader
implements ModelLoader
{

    private final Context context;

    public ThumbnailUriLoader(Context context)
    {
        // Keeps the application context, so the loader does not hold on to an activity.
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
        // Both checks must pass; for example, a TARGET_FRAME of 1000 yields null even at a valid
        // size.
        if ( !MediaStoreUtils.isValidDimensions(width, height)
                || !this.isThumbnailRequest(options) )
        {
            return null;
        }
        return new LoadData(
                new ObjectKey(model),
                ThumbFetcher.buildVideoFetcher(this.context, model)
        );
    }

    private boolean isThumbnailRequest(Options options)
    {
        // The value is null when the option is absent. The null test comes first because comparing
        // a null Long with -1 would unbox it and throw.
        Long framePosition = (Long) options.get(VideoDecoder.TARGET_FRAME);
        return framePosition != null && framePosition == -1;
    }

    @Override
    public boolean handles(Object object)
    {
        return this.canHandle((Uri) object);
    }

    public boolean canHandle(Uri model)
    {
        // Accepts only video URIs, unlike the general MediaStore check used for images.
        return MediaStoreUtils.isMediaStoreVideoUri(model);
    }

    public static class Factory
    implements ModelLoaderFactory
    {

        private final Context context;

        public Factory(Context context)
        {
            this.context = context;
        }

        @Override
        public void teardown()
        {

        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories)
        {
            return new ThumbnailUriLoader(this.context);
        }

    }

}
