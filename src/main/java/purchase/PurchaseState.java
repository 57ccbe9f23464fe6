package purchase;

/**
 * What the user owns. This build is the free version: effects stay locked until a purchase is
 * recorded with setPurchased.
 */
public final class PurchaseState {
    /** The free build (the full build is a separate app, "...full"). */
    public static boolean freeVersion = true;
    public static boolean locked = true;
    public static boolean unlocked = false;

    private PurchaseState() {}

    public static void setPurchased(boolean purchased) {
        locked = !purchased;
        unlocked = purchased;
    }
}
