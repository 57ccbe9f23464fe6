/*
 * Turns GlideUrl models into load data backed by an HttpUrlFetcher, with the fetcher's timeout
 * read from the request options. When a model cache is present, an equal URL is swapped for the
 * first instance that was stored, so repeated requests share one object. The Factory gives every
 * loader it builds the same cache. The Object overloads cast their argument and forward to the
 * typed ones.
 */
package app.loader;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import app.option.Option;
import app.option.Options;

import app.model.GlideUrl;
import app.model.ModelCache;
import app.model.ModelLoader;
import app.model.ModelLoaderFactory;
import app.model.MultiModelLoaderFactory;

/**
 * Loads {@link GlideUrl} models through an {@link HttpUrlFetcher}, reusing
 * cached model instances when a cache is given.
 *
 * @see HttpUrlFetcher
 */
public class HttpUrlLoader
implements ModelLoader
{

    /**
     * buildLoadData reads this option to get the fetcher's timeout; 2500 is the default passed to
     * Option.memory.
     */
    public static final Option TIMEOUT
            = Option.memory(
                    "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout",
                    2500
            );

    /**
     * May be null, in which case buildLoadData uses each model as given.
     */
    private final ModelCache modelCache;

    public HttpUrlLoader(ModelCache modelCache)
    {
        this.modelCache = modelCache;
    }

    @Override
    public LoadData buildLoadData(
            Object object, int width, int height, Options options
    )
    {
        return this.buildLoadData((GlideUrl) object, width, height, options);
    }

    public LoadData buildLoadData(
            GlideUrl model, int width, int height, Options options
    )
    {
        GlideUrl url = model;
        if (this.modelCache != null)
        {
            // Entries are keyed by the model with both dimensions 0, so one entry serves every
            // requested size. On a miss the model is stored as its own value, so the next equal
            // model gets this instance back.
            final GlideUrl cached = (GlideUrl) this.modelCache.get(model, 0, 0);
            if (cached != null)
            {
                url = cached;
            }
            else
            {
                this.modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        final int timeout = (Integer) options.get(TIMEOUT);
        return new LoadData(url, new HttpUrlFetcher(url, timeout));
    }

    @Override
    public boolean handles(Object object)
    {
        return this.canHandle((GlideUrl) object);
    }

    public boolean canHandle(GlideUrl model)
    {
        return true;
    }

    public static class Factory
    implements ModelLoaderFactory
    {

        /**
         * Created once per factory, so every loader returned by build shares it.
         */
        private final ModelCache modelCache = new ModelCache(500L);

        @Override
        public void teardown()
        {

        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories)
        {
            return new HttpUrlLoader(this.modelCache);
        }

    }

}
