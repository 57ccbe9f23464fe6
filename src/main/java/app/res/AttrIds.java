/*
 * Holds int identifiers for attribute resources as public static final fields in an abstract class
 * with no other members.
 */
package app.res;

/**
 * Attribute resource IDs.
 */
public abstract class AttrIds
{

    public static final int alpha = 2130903086;

    public static final int coordinatorLayoutStyle;

    public static final int font = 2130903553;

    public static final int fontProviderAuthority = 2130903555;

    public static final int fontProviderCerts = 2130903556;

    public static final int fontProviderFetchStrategy = 2130903557;

    public static final int fontProviderFetchTimeout = 2130903558;

    public static final int fontProviderPackage = 2130903559;

    public static final int fontProviderQuery = 2130903560;

    public static final int fontStyle = 2130903562;

    public static final int fontVariationSettings = 2130903563;

    public static final int fontWeight = 2130903564;

    public static final int keylines = 2130903650;

    public static final int layout_anchor = 2130903661;

    public static final int layout_anchorGravity = 2130903662;

    public static final int layout_behavior = 2130903663;

    public static final int layout_dodgeInsetEdges = 2130903708;

    public static final int layout_insetEdge = 2130903717;

    public static final int layout_keyline = 2130903718;

    public static final int statusBarBackground = 2130904028;

    public static final int ttcIndex = 2130904211;

    /**
     * coordinatorLayoutStyle is assigned here rather than at its declaration, so it is not a
     * compile-time constant. Classes that read it get the value at run time instead of a copy
     * inlined when they were compiled.
     */
    static
    {
        coordinatorLayoutStyle = 2130903354;
    }

}
