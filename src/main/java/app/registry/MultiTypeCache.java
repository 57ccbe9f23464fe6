/*
 * Caches Glide LoadPaths by data, resource and transcode class, and stores a shared default path
 * when the caller has none, so a cached miss differs from an empty slot.
 */
package app.registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class MultiTypeCache {
    private static final LoadPath defaultResult = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(new DecodePath(Object.class, Object.class, Object.class, Collections.emptyList(), new UnitTranscoder(), null)), null);
    private final ArrayMap cache = new ArrayMap();
    /**
     * Holds at most one spare key; get takes it with getAndSet(null) so concurrent callers never
     * mutate the same key, and hands it back afterwards.
     */
    private final AtomicReference reusableKey = new AtomicReference();

    private MultiClassKey obtainKey(Class dataClass, Class resourceClass, Class transcodeClass) {
        MultiClassKey key = (MultiClassKey) this.reusableKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    public LoadPath get(Class dataClass, Class resourceClass, Class transcodeClass) {
        MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
        LoadPath result;
        synchronized (this.cache) {
            result = (LoadPath) this.cache.get(key);
        }
        this.reusableKey.set(key);
        return result;
    }

    public void put(Class dataClass, Class resourceClass, Class transcodeClass, LoadPath loadPath) {
        synchronized (this.cache) {
            ArrayMap map = this.cache;
            // A new key is needed because the map keeps it, and the reusable one is overwritten by
            // the next get.
            MultiClassKey key = new MultiClassKey(dataClass, resourceClass, transcodeClass);
            // A null path is stored as defaultResult, so get returns null only for triples never
            // put, and isDefault marks a cached no-path answer.
            if (loadPath == null) {
                loadPath = defaultResult;
            }
            map.put(key, loadPath);
        }
    }

    public boolean isDefault(LoadPath loadPath) {
        return defaultResult.equals(loadPath);
    }
}
