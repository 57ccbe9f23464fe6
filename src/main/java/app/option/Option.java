/*
 * Defines a named option: a non-empty key, a default value, and an updater that writes the key
 * bytes and a supplied value into a MessageDigest. Identity rests on the key alone. Only of
 * accepts a custom updater; keyOnly and withValue install a shared no-op one.
 */
package app.option;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;
import java.security.MessageDigest;

public final class Option {
    public interface Updater {
        void update(byte[] keyBytes, Object obj, MessageDigest messageDigest);
    }

    /**
     * Ignores every argument, so options made by keyOnly or withValue add nothing to a digest.
     */
    private static final Updater NO_OP_UPDATER = new Updater() {
        @Override
        public void update(byte[] keyBytes, Object o, MessageDigest messageDigest) {
        }
    };

    private final String key;
    private final Object value;
    private final Updater updater;
    /**
     * Volatile so that an array cached by one thread is seen by others; two threads may both
     * encode on first use, but both store equal bytes.
     */
    private volatile byte[] keyBytes;

    private Option(String key, Object value, Updater updater) {
        // Glide's checkNotEmpty rejects a null or empty key and checkNotNull rejects a null
        // updater.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = (Updater) Preconditions.checkNotNull(updater);
    }

    // Encoded lazily and cached, since the key never changes
    private byte[] getKeyBytes() {
        if (keyBytes == null) {
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    /**
     * Only the key is compared, so two options with one key but different defaults or updaters are
     * equal; hashCode uses the key too, keeping the two consistent.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Option) {
            Option otherOption = (Option) other;
            return key.equals(otherOption.key);
        }
        return false;
    }

    public static Option of(String key, Object value, Updater updater) {
        return new Option(key, value, updater);
    }

    private static Updater defaultUpdater() {
        return NO_OP_UPDATER;
    }

    public static Option keyOnly(String key) {
        return new Option(key, null, defaultUpdater());
    }

    public static Option withValue(String fais, Object value) {
        return new Option(fais, value, defaultUpdater());
    }

    public Object getValue() {
        return value;
    }

    /**
     * The updater gets the given value, not this option's default.
     */
    public void update(Object value, MessageDigest messageDigest) {
        updater.update(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }
}
