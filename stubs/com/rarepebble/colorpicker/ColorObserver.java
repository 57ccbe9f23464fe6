// Stand-in for the rarepebble colorpicker library: told when the picked colour changes.
package com.rarepebble.colorpicker;

public interface ColorObserver {
    void updateColor(ObservableColor observableColor);
}
