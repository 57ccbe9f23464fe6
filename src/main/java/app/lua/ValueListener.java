/*
 * Receives typed values pushed by a producer; most setters pair an integer variable id with an
 * int, long, string, float or bitmap value.
 */
package app.lua;

import android.graphics.Bitmap;

/**
 * Receives values identified by an integer variable id.
 */
public interface ValueListener {
    void setIntValue(int intValue);
    void setIntPair(int first, int second);
    void setStringValue(int variableName, String value);

    void setLongValue(int variableName, long longValue);

    void setBitmapValue(int variableName, Bitmap bitmap);

    void setFloatValue(int variableName, float value);
}
