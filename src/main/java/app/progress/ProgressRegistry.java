package app.progress;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners (screens) that follow background progress; kept by MLApplication.
 */
public class ProgressRegistry {
    private final List<Object> listeners = new ArrayList<>();

    public synchronized void register(Object listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }
}
