// Stand-in for the rarepebble colorpicker library (com.rarepebble:colorpicker, not on Maven
// Central): the picker's current colour, as its observers see it.
package com.rarepebble.colorpicker;

public class ObservableColor {
    private int color;

    ObservableColor(int color) {
        this.color = color;
    }

    void set(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
