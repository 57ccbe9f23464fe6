/*
 * Groups ResourceDecoder entries under string keys and answers lookups in a key order that
 * setOrder can change. keys holds the order and entries holds the list for each key; register
 * appends to a key's list and adds the key at the end if it is new. Both finders walk keys in that
 * order, so results come grouped by key and, within a key, in registration order. All public
 * methods lock the registry.
 */
package app.registry;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EncoderRegistry {
    private final List keys = new ArrayList();
    private final Map entries = new HashMap();

    private static class Entry {
        private final Class resourceClass;
        final Class transcodeClass;
        final ResourceDecoder encoder;

        public Entry(Class resourceClass, Class transcodeClass, ResourceDecoder encoder) {
            this.resourceClass = resourceClass;
            this.transcodeClass = transcodeClass;
            this.encoder = encoder;
        }

        public boolean matches(Class requestedResourceClass, Class requestedTranscodeClass) {
            // The entry's resource class must be the requested one or a supertype of it, while its
            // transcode class must be the requested one or a subtype; e.g. an entry for Object to
            // String matches a request for String to CharSequence.
            return resourceClass.isAssignableFrom(requestedResourceClass) && requestedTranscodeClass.isAssignableFrom(transcodeClass);
        }
    }

    private synchronized List getOrAddList(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
        List list = (List) entries.get(key);
        if (list == null) {
            list = new ArrayList();
            entries.put(key, list);
        }
        return list;
    }

    public synchronized void register(String key, ResourceDecoder encoder, Class resourceClass, Class transcodeClass) {
        getOrAddList(key).add(new Entry(resourceClass, transcodeClass, encoder));
    }

    public synchronized List findEncoders(Class resourceClass, Class transcodeClass) {
        List encoders;
        encoders = new ArrayList();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            List<Entry> entriesForKey = (List) entries.get((String) iterator.next());
            // A key named in setOrder but never registered has no list, hence the null check.
            if (entriesForKey != null) {
                for (Entry entry : entriesForKey) {
                    if (entry.matches(resourceClass, transcodeClass)) {
                        encoders.add(entry.encoder);
                    }
                }
            }
        }
        return encoders;
    }

    public synchronized List findDecoders(Class resourceClass, Class transcodeClass) {
        List transcodeClasses;
        transcodeClasses = new ArrayList();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            List<Entry> entriesForKey = (List) entries.get((String) iterator.next());
            if (entriesForKey != null) {
                for (Entry entry : entriesForKey) {
                    if (entry.matches(resourceClass, transcodeClass)) {
                        // Each transcode class is listed once, at the position of its first
                        // matching entry.
                        if (!transcodeClasses.contains(entry.transcodeClass)) {
                            transcodeClasses.add(entry.transcodeClass);
                        }
                    }
                }
            }
        }
        return transcodeClasses;
    }

    /**
     * Puts the given keys first in the given order, then each earlier key not in that list in its
     * old order; with keys [a, b, c], setOrder([c, x]) leaves [c, x, a, b].
     */
    public synchronized void setOrder(List orderedKeys) {
        List previous = new ArrayList(keys);
        keys.clear();
        Iterator iterator = orderedKeys.iterator();
        while (iterator.hasNext()) {
            keys.add((String) iterator.next());
        }
        Iterator previousIterator = previous.iterator();
        while (previousIterator.hasNext()) {
            String oldComponent = (String) previousIterator.next();
            if (!orderedKeys.contains(oldComponent)) {
                keys.add(oldComponent);
            }
        }
    }
}
