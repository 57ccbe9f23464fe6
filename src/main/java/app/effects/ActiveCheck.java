package app.effects;

/**
 * Tells whether a screen is still active (started and not stopped), so late callbacks can skip it.
 */
public interface ActiveCheck {
    boolean isActive();
}
