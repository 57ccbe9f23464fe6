/*
 * Loads text from URLs through HttpUtils.getContent and can keep each answer in a cache file that
 * CacheCleaner picks from the URL and parameters. getXmlWithTtl serves that file while it is
 * younger than ttl milliseconds; otherwise it fetches, rewrites the file on a non-empty answer,
 * and falls back to the stale file when the fetch returns nothing. fetchXml and fetchXmlWeb never
 * touch the cache. The no-argument constructor leaves the cache null, so only those two are usable
 * on such an instance.
 */
package app.net;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;

import app.cache.CacheCleaner;
import app.util.AppUtils;

public class XmlLoader
{
    /**
     * Null when built with the no-argument constructor; every cache-based method dereferences it.
     */
    CacheCleaner cache;

    public XmlLoader(Context ctx) {
        cache = CacheCleaner.getInstance(ctx);
    }

    public XmlLoader() {};

    /**
     * Joins lines with no separator, so line breaks are dropped. A null reader, an IOException or
     * an OutOfMemoryError gives "". The reader is closed in every case once reading starts.
     */
    private String readAll(BufferedReader r)
    {
        StringBuilder queBuffer = new StringBuilder();

        if (r != null) {
            String line = "";
            try {
                while ((line = r.readLine()) != null) {
                    queBuffer.append(line);
                }
            }
            catch (IOException | OutOfMemoryError ignored) {
                AppUtils.logError("XmlLoader","Error in reading r");
                queBuffer.setLength(0);
            } finally {
                try {
                    r.close();
                } catch (IOException e) {
                    AppUtils.logError("XmlLoader","Error in closing r");
                }
            }
        }

        return queBuffer.toString();
    }

    /**
     * An existing file that cannot be opened leaves r null, so it yields "", while a missing file
     * yields null.
     */
    private String loadFromFile(File f, String url) {
        BufferedReader r = null;

        if (f != null && f.exists()) {
            try {
                FileInputStream in = new FileInputStream(f);
                r = new BufferedReader(new InputStreamReader(in));
            }
            catch (FileNotFoundException e) {
                AppUtils.logErrorWithThrowable("XmlLoader","Exception in cache file search ",e);
            }

            AppUtils.logDebug("XmlLoader","XML from file: " + f.getName()+" url "+url);

            return readAll(r);
        }

        return null;
    }

    /**
     * Only a non-empty answer is written, so a failed fetch keeps the old file available as the
     * stale fallback.
     */
    private String fetchAndCache(File f, String url, LinkedHashMap<String, String> params){
        String s = fetchXmlWeb(url, params);
        if (s != null && !s.equals("")) {
            AppUtils.logDebug("XmlLoader", "responseFromWeb, url: " + url);
            if (!cache.hasCacheDir())
                cache.createCacheDir();

            cache.writeToFile(f, s);
        }
        return s;
    }

    public String fetchXml(String url) {return fetchXmlWeb(url, null);}

    public void clearCache(String FILE_NAME_BASE){removeCacheFile(FILE_NAME_BASE, null);}

    public String getXml(String FILE_NAME_BASE, long ttl) {return getXmlWithTtl(FILE_NAME_BASE, null, ttl);}

    public void removeCacheFile(String FILE_NAME_BASE, LinkedHashMap<String, String> params) {
        File f = cache.getCacheFile(FILE_NAME_BASE, params);
        if (f!=null && f.exists())
            f.delete();
    }

    /**
     * A file counts as expired when lastModified + ttl is below now. For example, 1000 + 500 <
     * 1600 means a fetch. For a missing file, File.lastModified returns 0, so it is treated as
     * expired for any ttl short of the current time.
     */
    public String getXmlWithTtl(String url, LinkedHashMap<String, String> params, long ttl) {
        AppUtils.logDebug("XmlLoader", "GET " + url+" ttl "+ttl);
        String response = "";
        if (cache == null) {
            throw new IllegalArgumentException("Using cache getXML with empty constructor");
        }

        File f = cache.getCacheFile(url, params);
        AppUtils.logDebug("XmlLoader", "XML file " + f);

        boolean fetchFromWeb = false;
        if (f != null && (f.lastModified() + ttl) < (System.currentTimeMillis()) ) {
            fetchFromWeb = true;
            AppUtils.logDebug("XmlLoader", "Marked as expired xml for " + url+" ttl "+ttl+" "+f.lastModified() + ttl+"<"+(System.currentTimeMillis()));
        }

        // The assignment inside the condition keeps the cached text for the return. An empty file
        // falls through to a network fetch just like an expired one.
        if (!fetchFromWeb && (response = loadFromFile(f, url))!=null && !response.equals("")) {
            AppUtils.logDebug("XmlLoader", "Restored from xml cache " + url);
            return response;
        } else {
            response = fetchAndCache(f, url, params);
            if (response == null || response.equals("")) {
                AppUtils.logDebug("XmlLoader", "Restored (but expired) from xml cache " + url);
                // May return null or "" when the fetch failed and no usable cache file exists.
                return loadFromFile(f, url);
            }
        }
        return response;
    }

    /**
     * Passes the parameters unchanged to HttpUtils.getContent and returns its answer as is, which
     * callers treat as failed when null or empty.
     */
    public String fetchXmlWeb(final String url, final LinkedHashMap<String, String> postDataParams)
    {
        String response = HttpUtils.getContent(url, postDataParams);
        AppUtils.logSilent("XmlLoader"," "+url+" response "+response);
        return response;
    }
}
