// Stand-in for the Google Play licensing library (LVL): stored data that does not decode.
package com.google.android.vending.licensing;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
