/*
 * Keeps a map from Option to value and acts as a Key: updateDigest passes each stored Option with
 * its paired object to Option.update, while equals and hashCode delegate to the map. set stores a
 * value and returns this, so calls can be chained.
 */
package app.option;

import app.common.HashArrayMap;
import java.security.MessageDigest;

public final class Options implements Key {
    private final androidx.collection.a_2 values = new HashArrayMap();

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            updateWith((Option) values.i(i), values.m(i), messageDigest);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    private static void updateWith(Option key, Object value, MessageDigest messageDigest) {
        key.update(value, messageDigest);
    }

    // Falls back to the option's own value when none was set here
    public Object get(Option key) {
        // Testing containsKey rather than the result of get means an option explicitly set to null
        // yields null, not its default.
        return values.containsKey(key) ? values.get(key) : key.getValue();
    }

    public void putAll(Options other) {
        values.j(other.values);
    }

    public Options set(Option key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
