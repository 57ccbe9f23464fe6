/*
 * Callback that receives a single string result.
 */
package app.dialog;

public interface StringCallback {
    void apply(String result);
}
