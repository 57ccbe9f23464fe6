package io.zentevan.opengl;

/**
 * A failure of the native renderer behind MLOpengl.
 */
public class JNIException extends Exception {
    public JNIException(String message) {
        super(message);
    }
}
