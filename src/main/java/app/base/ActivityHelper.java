package app.base;

/**
 * What the drawer shell asks of the app's main activity.
 */
public interface ActivityHelper {
    /** The activity that shows a community profile. */
    Class getProfileActivityClass();
}
