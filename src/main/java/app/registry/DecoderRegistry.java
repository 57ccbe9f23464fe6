/*
 * Keeps ResourceEncoders keyed by data class in registration order and returns the first one whose
 * class accepts the requested class; both public methods lock the registry.
 */
package app.registry;

import com.bumptech.glide.load.ResourceEncoder;

import java.util.ArrayList;
import java.util.List;

public class DecoderRegistry {
    private final List entries = new ArrayList();

    private static final class Entry {
        private final Class dataClass;
        final ResourceEncoder decoder;

        Entry(Class dataClass, ResourceEncoder decoder) {
            this.dataClass = dataClass;
            this.decoder = decoder;
        }

        boolean matches(Class requestedDataClass) {
            return dataClass.isAssignableFrom(requestedDataClass);
        }
    }

    public synchronized void add(Class dataClass, ResourceEncoder decoder) {
        entries.add(new Entry(dataClass, decoder));
    }

    public synchronized ResourceEncoder get(Class dataClass) {
        int size = entries.size();
        // First match wins: after add(Object.class, a) then add(String.class, b),
        // get(String.class) returns a; with no match the result is null.
        for (int i = 0; i < size; i++) {
            Entry entry = (Entry) entries.get(i);
            if (entry.matches(dataClass)) {
                return entry.decoder;
            }
        }
        return null;
    }
}
