/*
 * Growable char buffer that appends strings and returns the gathered text from toString.
 */
package app.text;

import java.io.Serializable;

public final class TextAccumulator implements Serializable {
    private char[] chars;
    private int length;
    
    public TextAccumulator(int capacity) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Buffer capacity may not be negative");
        }
        this.chars = new char[capacity];
    }

    /**
     * Grows to the larger of twice the current size and the size needed. A 4-char buffer holding 4
     * chars that gets 10 more becomes max(8, 14) = 14. A zero-capacity buffer uses minCapacity,
     * since 0 << 1 is 0.
     */
    private void ensureCapacity(int minCapacity) {
        char[] newChars = new char[Math.max(chars.length << 1, minCapacity)];
        System.arraycopy(chars, 0, newChars, 0, length);
        chars = newChars;
    }

    public void append(String s) {
        // A null argument is stored as the four characters "null".
        if (s == null) {
            s = "null";
        }
        final int sLength = s.length();
        final int newLength = length + sLength;
        if (newLength > chars.length) {
            ensureCapacity(newLength);
        }
        s.getChars(0, sLength, chars, length);
        length = newLength;
    }

    @Override
    public String toString() {
        return new String(chars, 0, length);
    }
}
