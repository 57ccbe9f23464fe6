/*
 * Adapts java.net.URL models by wrapping each one in a GlideUrl and passing the request unchanged
 * to a delegate loader. The Factory gets that delegate from the MultiModelLoaderFactory as the
 * loader for GlideUrl to InputStream. The result is whatever that delegate returns, including
 * null.
 */
package app.loader;

import java.io.InputStream;
import java.net.URL;

import app.option.Options;

import app.model.GlideUrl;
import app.model.ModelLoader;
import app.model.ModelLoaderFactory;
import app.model.MultiModelLoaderFactory;

/**
 * Loads an {@link InputStream} for a {@link URL} by wrapping it in a
 * {@link GlideUrl} and delegating to another loader.
 */
public class UrlLoader
implements ModelLoader
{

    private final ModelLoader delegate;

    public UrlLoader(ModelLoader delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public LoadData buildLoadData(
            Object object, int width, int height, Options options
    )
    {
        return this.buildLoadData((URL) object, width, height, options);
    }

    public LoadData buildLoadData(
            URL model, int width, int height, Options options
    )
    {
        // A new GlideUrl is made on each call; width, height and options pass through untouched.
        return this.delegate.buildLoadData(
                new GlideUrl(model), width, height, options
        );
    }

    @Override
    public boolean handles(Object object)
    {
        return this.canHandle((URL) object);
    }

    public boolean canHandle(URL model)
    {
        // Accepts every URL; whether it can actually be loaded is left to the delegate.
        return true;
    }

    public static class Factory
    implements ModelLoaderFactory
    {

        @Override
        public void teardown()
        {

        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory factories)
        {
            return new UrlLoader(
                    factories.build(GlideUrl.class, InputStream.class)
            );
        }

    }

}
