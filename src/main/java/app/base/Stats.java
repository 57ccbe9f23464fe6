package app.base;

import app.util.AppUtils;

/**
 * Usage counter: track() counts an event, report() logs the count so far, flush() logs and resets it.
 */
public final class Stats {
    private static int tracked;

    private Stats() {}

    public static synchronized void track() {
        tracked++;
    }

    public static synchronized void report() {
        AppUtils.logDebug("Stats", "tracked events: " + tracked);
    }

    public static synchronized void flush() {
        report();
        tracked = 0;
    }
}
