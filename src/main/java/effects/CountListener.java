package effects;

/** Told when the count of new community activities changes (CommunityActivityFragment). */
public interface CountListener {
    void onCountChanged();
}
