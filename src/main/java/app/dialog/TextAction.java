/*
 * Pairs a mutable text label with an action that subclasses supply by implementing perform.
 */
package app.dialog;

public abstract class TextAction {
    private String text;

    public TextAction(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }
    public String getText() {
        return this.text;
    }

    public abstract void perform();
}
