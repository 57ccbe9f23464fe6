/*
 * Holds Android attribute resource IDs as static int constants, and every value shares the upper
 * half 0x7f03.
 */
package resources;

public abstract class StyleAttrs {
    public static final int alpha = 0x7f03002e;
    /**
     * This is assigned in the static block, so unlike the others it is no compile-time constant
     * and cannot serve as a switch case label.
     */
    public static final int drawerLayoutStyle;
    public static final int elevation = 0x7f030192;
    public static final int font = 0x7f030201;
    public static final int fontProviderAuthority = 0x7f030203;
    public static final int fontProviderCerts = 0x7f030204;
    public static final int fontProviderFetchStrategy = 0x7f030205;
    public static final int fontProviderFetchTimeout = 0x7f030206;
    public static final int fontProviderPackage = 0x7f030207;
    public static final int fontProviderQuery = 0x7f030208;
    public static final int fontStyle = 0x7f03020a;
    public static final int fontVariationSettings = 0x7f03020b;
    public static final int fontWeight = 0x7f03020c;
    public static final int ttcIndex = 0x7f030493;

    static {
        drawerLayoutStyle = 0x7f03018a;
    }
}
