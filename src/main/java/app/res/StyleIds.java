/*
 * Holds int identifiers for style resources as public static final fields in an abstract class
 * with no other members.
 */
package app.res;

/**
 * Style resource IDs.
 */
public abstract class StyleIds
{

    public static final int TextAppearance_Compat_Notification = 2131886567;

    public static final int TextAppearance_Compat_Notification_Info = 2131886568;

    public static final int TextAppearance_Compat_Notification_Line2 = 2131886570;

    public static final int TextAppearance_Compat_Notification_Time = 2131886573;

    public static final int TextAppearance_Compat_Notification_Title = 2131886575;

    public static final int Widget_Compat_NotificationActionContainer = 2131886950;

    public static final int Widget_Compat_NotificationActionText = 2131886951;

    public static final int Widget_Support_CoordinatorLayout;

    /**
     * Assigned in the static block, so unlike the other fields it is not a compile-time constant
     * and is read at run time instead of being inlined.
     */
    static
    {
        Widget_Support_CoordinatorLayout = 2131887250;
    }

}
