/*
 * Static helpers for null-tolerant equality and chained hashing, where combineHash(1, 5) gives 1 *
 * 37 + 5 = 42.
 */
package app.text;

public abstract class HashUtil {
    public static int combineHash(int seed, int hash) {
        return seed * 37 + hash;
    }

    public static int addObjectHash(int hash, Object o) {
        return combineHash(hash, o != null ? o.hashCode() : 0);
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
