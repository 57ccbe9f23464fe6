package app.resources;

import com.zalrotix.R;

/**
 * The styleable of com.obvotra.components.views.CustomPanelLayout.
 */
public abstract class Styleable {
    public static final int[] CustomPanelButtonLayout = R.styleable.CustomPanelButtonLayout;
    public static final int CustomPanelButtonLayout_rowNumber = R.styleable.CustomPanelButtonLayout_rowNumber;
    public static final int CustomPanelButtonLayout_rowSize = R.styleable.CustomPanelButtonLayout_rowSize;
}
