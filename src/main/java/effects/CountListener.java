package effects;

/**
 * Told when the count of new community activities changes (the drawer badge).
 */
public interface CountListener {
    void onCountChanged();
}
