/*
 * Holds a fixed table of public static final int identifiers, one per named attribute, and no
 * behaviour beyond an empty constructor. Most fields get their value in the declaration. The rest
 * are blank finals that the static block at the end assigns, and the language requires exactly one
 * assignment for each, so dropping or duplicating a line there stops compilation. With the
 * static-block values slotted in among the inline ones, the values rise strictly in declaration
 * order and never repeat. Gaps appear where no field claims a number. Callers read the values as
 * AttrIds.name and never need an instance.
 */
package attrs;

/**
 * Declared abstract, so it cannot be created with new. Its public constructor can be reached only
 * from a subclass constructor, and every member is static, so nothing here depends on an instance.
 */
public abstract class AttrIds
{

    /**
     * Lowest value in the table, and every later field, whether inline or assigned in the static
     * block, holds a larger one. An inline initializer like this is a compile-time constant, so
     * the compiler copies the number into each class that reads it. Those classes keep the old
     * number until they are recompiled if it changes here.
     */
    public static final int actionBarDivider = 2130903040;
    public static final int actionBarItemBackground = 2130903041;
    /**
     * Blank final with no initializer here, so the static block must assign it. It gets 2130903042
     * there, which falls between actionBarItemBackground (2130903041) and actionBarSize
     * (2130903043). Such a field is not a compile-time constant: reads happen at run time, trigger
     * class initialization, and the field cannot be used as a switch case label.
     */
    public static final int actionBarPopupTheme;
    public static final int actionBarSize;
    public static final int actionBarSplitStyle = 2130903044;
    /**
     * Blank final that the static block sets to 2130903045, one above actionBarSplitStyle and one
     * below actionBarTabBarStyle.
     */
    public static final int actionBarStyle;
    public static final int actionBarTabBarStyle = 2130903046;
    public static final int actionBarTabStyle = 2130903047;
    public static final int actionBarTabTextStyle = 2130903048;
    /**
     * actionBarTheme and actionBarWidgetTheme are both blank finals, set to 2130903049 and
     * 2130903050 in the static block. That fills the run between actionBarTabTextStyle
     * (2130903048) and actionButtonStyle (2130903051).
     */
    public static final int actionBarTheme;
    public static final int actionBarWidgetTheme;
    public static final int actionButtonStyle = 2130903051;
    public static final int actionDropDownStyle = 2130903052;
    public static final int actionLayout = 2130903053;
    public static final int actionMenuTextAppearance = 2130903054;
    public static final int actionMenuTextColor = 2130903055;
    public static final int actionModeBackground = 2130903056;
    public static final int actionModeCloseButtonStyle = 2130903057;
    public static final int actionModeCloseContentDescription = 2130903058;
    public static final int actionModeCloseDrawable = 2130903059;
    public static final int actionModeCopyDrawable = 2130903060;
    public static final int actionModeCutDrawable = 2130903061;
    public static final int actionModeFindDrawable = 2130903062;
    public static final int actionModePasteDrawable = 2130903063;
    /**
     * Blank final set to 2130903064 in the static block, the single slot left free between the
     * inline values 2130903063 and 2130903065 around it.
     */
    public static final int actionModePopupWindowStyle;
    public static final int actionModeSelectAllDrawable = 2130903065;
    public static final int actionModeShareDrawable = 2130903066;
    public static final int actionModeSplitBackground = 2130903067;
    /**
     * Blank final set to 2130903068, between actionModeSplitBackground (2130903067) and
     * actionModeTheme (2130903069).
     */
    public static final int actionModeStyle;
    public static final int actionModeTheme = 2130903069;
    public static final int actionModeWebSearchDrawable = 2130903070;
    /**
     * Both overflow fields are blank finals, set to 2130903071 and 2130903072. They sit between
     * actionModeWebSearchDrawable (2130903070) and actionProviderClass (2130903073).
     */
    public static final int actionOverflowButtonStyle;
    public static final int actionOverflowMenuStyle;
    public static final int actionProviderClass = 2130903073;
    /**
     * The numbering skips 2130903074 here and no field in the table holds it, so a gap does not by
     * itself mean a field lacks an assignment.
     */
    public static final int actionViewClass = 2130903075;
    public static final int activityChooserViewStyle = 2130903076;
    /**
     * Values jump from 2130903076 to 2130903081 here. The three alert dialog blank finals that
     * follow take 2130903082 to 2130903084 from the static block, and allowStacking resumes at
     * 2130903085.
     */
    public static final int alertDialogButtonGroupStyle = 2130903081;
    public static final int alertDialogCenterButtons;
    public static final int alertDialogStyle;
    public static final int alertDialogTheme;
    public static final int allowStacking = 2130903085;
    public static final int alphabeticModifiers = 2130903087;
    public static final int arrowHeadLength = 2130903096;
    public static final int arrowShaftLength = 2130903097;
    /**
     * Blank final set to 2130903099, between arrowShaftLength (2130903097) and autoSizeMaxTextSize
     * (2130903101).
     */
    public static final int autoCompleteTextViewStyle;
    public static final int autoSizeMaxTextSize = 2130903101;
    public static final int autoSizeMinTextSize = 2130903102;
    public static final int autoSizePresetSizes = 2130903103;
    public static final int autoSizeStepGranularity = 2130903104;
    public static final int autoSizeTextType = 2130903105;
    public static final int background = 2130903107;
    public static final int backgroundSplit = 2130903114;
    public static final int backgroundStacked = 2130903115;
    public static final int backgroundTint = 2130903116;
    public static final int backgroundTintMode = 2130903117;
    public static final int barLength = 2130903133;
    public static final int borderlessButtonStyle = 2130903150;
    public static final int buttonBarButtonStyle = 2130903169;
    public static final int buttonBarNegativeButtonStyle = 2130903170;
    public static final int buttonBarNeutralButtonStyle = 2130903171;
    public static final int buttonBarPositiveButtonStyle = 2130903172;
    public static final int buttonBarStyle = 2130903173;
    public static final int buttonCompat = 2130903174;
    public static final int buttonGravity = 2130903175;
    public static final int buttonIconDimen = 2130903177;
    public static final int buttonPanelSideLayout = 2130903180;
    /**
     * Blank final set to 2130903182, between buttonPanelSideLayout (2130903180) and
     * buttonStyleSmall (2130903183).
     */
    public static final int buttonStyle;
    public static final int buttonStyleSmall = 2130903183;
    public static final int buttonTint = 2130903184;
    public static final int buttonTintMode = 2130903185;
    public static final int checkMarkCompat = 2130903196;
    public static final int checkMarkTint = 2130903197;
    public static final int checkMarkTintMode = 2130903198;
    /**
     * checkboxStyle gets 2130903199 and checkedTextViewStyle gets 2130903210 in the static block,
     * both above checkMarkTintMode (2130903198) and below closeIcon (2130903243).
     */
    public static final int checkboxStyle;
    public static final int checkedTextViewStyle;
    public static final int closeIcon = 2130903243;
    public static final int closeItemLayout = 2130903250;
    public static final int collapseContentDescription = 2130903251;
    public static final int collapseIcon = 2130903252;
    public static final int color = 2130903262;
    /**
     * The color blank finals interleave with the inline color values. colorAccent's 2130903263
     * sits between color and colorBackgroundFloating. colorButtonNormal and the three colorControl
     * fields take 2130903265 to 2130903269, just below colorError at 2130903270.
     */
    public static final int colorAccent;
    public static final int colorBackgroundFloating = 2130903264;
    public static final int colorButtonNormal;
    public static final int colorControlActivated;
    public static final int colorControlHighlight;
    public static final int colorControlNormal;
    public static final int colorError = 2130903270;
    /**
     * Blank final set to 2130903295, two below colorPrimaryDark. colorSwitchThumbNormal follows at
     * 2130903319, still below commitIcon.
     */
    public static final int colorPrimary;
    public static final int colorPrimaryDark = 2130903297;
    public static final int colorSwitchThumbNormal;
    public static final int commitIcon = 2130903329;
    public static final int contentDescription = 2130903337;
    public static final int contentInsetEnd = 2130903338;
    public static final int contentInsetEndWithActions = 2130903339;
    public static final int contentInsetLeft = 2130903340;
    public static final int contentInsetRight = 2130903341;
    public static final int contentInsetStart = 2130903342;
    public static final int contentInsetStartWithNavigation = 2130903343;
    public static final int controlBackground = 2130903353;
    public static final int customNavigationLayout = 2130903382;
    public static final int defaultQueryHint = 2130903392;
    public static final int dialogCornerRadius = 2130903398;
    public static final int dialogPreferredPadding = 2130903399;
    /**
     * Blank final set to 2130903400, between dialogPreferredPadding (2130903399) and
     * displayOptions (2130903401).
     */
    public static final int dialogTheme;
    public static final int displayOptions = 2130903401;
    public static final int divider = 2130903402;
    public static final int dividerHorizontal = 2130903404;
    public static final int dividerPadding = 2130903407;
    public static final int dividerVertical = 2130903409;
    public static final int drawableBottomCompat = 2130903423;
    public static final int drawableEndCompat = 2130903424;
    public static final int drawableLeftCompat = 2130903425;
    public static final int drawableRightCompat = 2130903426;
    public static final int drawableSize = 2130903427;
    public static final int drawableStartCompat = 2130903428;
    public static final int drawableTint = 2130903429;
    public static final int drawableTintMode = 2130903430;
    public static final int drawableTopCompat = 2130903431;
    /**
     * drawerArrowStyle and dropDownListViewStyle are blank finals set to 2130903432 and
     * 2130903435. They sit just after drawableTopCompat (2130903431) and before
     * dropdownListPreferredItemHeight (2130903436).
     */
    public static final int drawerArrowStyle;
    public static final int dropDownListViewStyle;
    public static final int dropdownListPreferredItemHeight = 2130903436;
    public static final int editTextBackground = 2130903439;
    public static final int editTextColor = 2130903440;
    public static final int editTextStyle;
    public static final int elevation = 2130903442;
    public static final int emojiCompatEnabled = 2130903446;
    public static final int expandActivityOverflowButtonDrawable = 2130903469;
    public static final int firstBaselineToTopHeight = 2130903518;
    public static final int fontFamily = 2130903554;
    public static final int fontVariationSettings = 2130903563;
    public static final int gapBetweenBars = 2130903569;
    public static final int goIcon = 2130903571;
    public static final int height = 2130903575;
    public static final int hideOnContentScroll = 2130903583;
    /**
     * Blank final set to 2130903589, one below homeLayout. Three lines below, imageButtonStyle
     * likewise gets 2130903605, between iconifiedByDefault and indeterminateProgressStyle.
     */
    public static final int homeAsUpIndicator;
    public static final int homeLayout = 2130903590;
    public static final int icon = 2130903594;
    public static final int iconTint = 2130903600;
    public static final int iconTintMode = 2130903601;
    public static final int iconifiedByDefault = 2130903602;
    public static final int imageButtonStyle;
    public static final int indeterminateProgressStyle = 2130903607;
    public static final int initialActivityCount = 2130903613;
    public static final int isLightTheme = 2130903615;
    public static final int itemPadding = 2130903629;
    public static final int lastBaselineToBottomHeight = 2130903655;
    public static final int layout = 2130903657;
    public static final int lineHeight = 2130903727;
    public static final int listChoiceBackgroundIndicator = 2130903730;
    public static final int listChoiceIndicatorMultipleAnimated = 2130903731;
    public static final int listChoiceIndicatorSingleAnimated = 2130903732;
    public static final int listDividerAlertDialog = 2130903733;
    public static final int listItemLayout = 2130903734;
    public static final int listLayout = 2130903735;
    /**
     * listMenuViewStyle and listPopupWindowStyle take 2130903736 and 2130903737 from the static
     * block. Together with the inline fields around them, they complete the unbroken run from
     * 2130903730 to 2130903745.
     */
    public static final int listMenuViewStyle;
    public static final int listPopupWindowStyle;
    public static final int listPreferredItemHeight = 2130903738;
    public static final int listPreferredItemHeightLarge = 2130903739;
    public static final int listPreferredItemHeightSmall = 2130903740;
    public static final int listPreferredItemPaddingEnd = 2130903741;
    public static final int listPreferredItemPaddingLeft = 2130903742;
    public static final int listPreferredItemPaddingRight = 2130903743;
    public static final int listPreferredItemPaddingStart = 2130903744;
    public static final int logo = 2130903745;
    public static final int logoDescription = 2130903747;
    public static final int maxButtonHeight = 2130903811;
    public static final int measureWithLargestChild = 2130903818;
    public static final int menu = 2130903819;
    public static final int multiChoiceItemLayout = 2130903871;
    public static final int navigationContentDescription = 2130903872;
    public static final int navigationIcon = 2130903873;
    public static final int navigationMode = 2130903875;
    public static final int numericModifiers = 2130903882;
    public static final int overlapAnchor = 2130903890;
    public static final int paddingBottomNoButtons = 2130903892;
    public static final int paddingEnd = 2130903894;
    public static final int paddingStart = 2130903897;
    public static final int paddingTopNoTitle = 2130903898;
    public static final int panelBackground = 2130903900;
    /**
     * Blank final set to 2130903901, between panelBackground (2130903900) and panelMenuListWidth
     * (2130903902).
     */
    public static final int panelMenuListTheme;
    public static final int panelMenuListWidth = 2130903902;
    public static final int popupMenuStyle = 2130903921;
    public static final int popupTheme = 2130903922;
    public static final int popupWindowStyle = 2130903923;
    public static final int preserveIconSpacing = 2130903927;
    public static final int progressBarPadding = 2130903929;
    public static final int progressBarStyle = 2130903930;
    public static final int queryBackground = 2130903932;
    public static final int queryHint = 2130903933;
    /**
     * radioButtonStyle gets 2130903936 and ratingBarStyle 2130903938, placing both between
     * queryHint (2130903933) and ratingBarStyleIndicator (2130903939).
     */
    public static final int radioButtonStyle;
    public static final int ratingBarStyle;
    public static final int ratingBarStyleIndicator = 2130903939;
    public static final int ratingBarStyleSmall = 2130903940;
    public static final int searchHintIcon = 2130903958;
    public static final int searchIcon = 2130903959;
    /**
     * searchViewStyle and seekBarStyle take 2130903961 and 2130903962, between searchIcon and
     * selectableItemBackground.
     */
    public static final int searchViewStyle;
    public static final int seekBarStyle;
    public static final int selectableItemBackground = 2130903963;
    public static final int selectableItemBackgroundBorderless = 2130903964;
    public static final int showAsAction = 2130903982;
    public static final int showDividers = 2130903984;
    public static final int showText = 2130903987;
    public static final int showTitle = 2130903988;
    public static final int singleChoiceItemLayout = 2130903996;
    public static final int spinBars = 2130904005;
    public static final int spinnerDropDownItemStyle = 2130904006;
    /**
     * Blank final set to 2130904007, between spinnerDropDownItemStyle and splitTrack. switchStyle
     * below follows the same pattern with 2130904052.
     */
    public static final int spinnerStyle;
    public static final int splitTrack = 2130904008;
    public static final int srcCompat = 2130904009;
    public static final int state_above_anchor = 2130904019;
    public static final int subMenuArrow = 2130904034;
    public static final int submitBackground = 2130904039;
    public static final int subtitle = 2130904040;
    public static final int subtitleTextAppearance = 2130904042;
    public static final int subtitleTextColor = 2130904043;
    public static final int subtitleTextStyle = 2130904044;
    public static final int suggestionRowLayout = 2130904048;
    public static final int switchMinWidth = 2130904050;
    public static final int switchPadding = 2130904051;
    public static final int switchStyle;
    public static final int switchTextAppearance = 2130904053;
    public static final int textAllCaps = 2130904087;
    public static final int textAppearanceLargePopupMenu = 2130904110;
    public static final int textAppearanceListItem = 2130904112;
    public static final int textAppearanceListItemSecondary = 2130904113;
    public static final int textAppearanceListItemSmall = 2130904114;
    public static final int textAppearancePopupMenuHeader = 2130904116;
    public static final int textAppearanceSearchResultSubtitle = 2130904117;
    public static final int textAppearanceSearchResultTitle = 2130904118;
    public static final int textAppearanceSmallPopupMenu = 2130904119;
    public static final int textColorAlertDialogListItem = 2130904125;
    /**
     * Blank final set to 2130904126, one above textColorAlertDialogListItem and below textLocale.
     */
    public static final int textColorSearchUrl;
    public static final int textLocale = 2130904136;
    public static final int theme = 2130904138;
    public static final int thickness = 2130904139;
    public static final int thumbTextPadding = 2130904148;
    public static final int thumbTint = 2130904149;
    public static final int thumbTintMode = 2130904150;
    public static final int tickMark = 2130904154;
    public static final int tickMarkTint = 2130904155;
    public static final int tickMarkTintMode = 2130904156;
    public static final int tint = 2130904160;
    public static final int tintMode = 2130904161;
    public static final int title = 2130904163;
    public static final int titleMargin = 2130904167;
    public static final int titleMarginBottom = 2130904168;
    public static final int titleMarginEnd = 2130904169;
    public static final int titleMarginStart = 2130904170;
    public static final int titleMarginTop = 2130904171;
    public static final int titleMargins = 2130904172;
    public static final int titleTextAppearance = 2130904174;
    public static final int titleTextColor = 2130904175;
    public static final int titleTextStyle = 2130904177;
    /**
     * The two toolbar blank finals take 2130904180 and 2130904181, just under
     * tooltipForegroundColor at 2130904183.
     */
    public static final int toolbarNavigationButtonStyle;
    public static final int toolbarStyle;
    public static final int tooltipForegroundColor = 2130904183;
    public static final int tooltipFrameBackground = 2130904184;
    public static final int tooltipText = 2130904186;
    public static final int track = 2130904191;
    public static final int trackTint = 2130904201;
    public static final int trackTintMode = 2130904202;
    public static final int viewInflaterClass = 2130904218;
    public static final int voiceIcon = 2130904220;
    public static final int windowActionBar = 2130904227;
    public static final int windowActionBarOverlay = 2130904228;
    public static final int windowActionModeOverlay = 2130904229;
    public static final int windowFixedHeightMajor = 2130904230;
    public static final int windowFixedHeightMinor = 2130904231;
    public static final int windowFixedWidthMajor = 2130904232;
    public static final int windowFixedWidthMinor = 2130904233;
    public static final int windowMinWidthMajor = 2130904234;
    public static final int windowMinWidthMinor = 2130904235;
    /**
     * Highest value in the table. It closes the consecutive window run that starts at
     * windowActionBar (2130904227).
     */
    public static final int windowNoTitle = 2130904236;

    /**
     * Runs once, when the class is initialized, and gives each blank final above its only
     * assignment. A new field declared without an initializer needs a line here, and a field that
     * already has an inline value must not get one.
     */
    static
    {
        // The lines follow declaration order. The order does not affect the results, because no
        // assignment reads another field.
        actionBarPopupTheme = 2130903042;
        actionBarSize = 2130903043;
        actionBarStyle = 2130903045;
        actionBarTheme = 2130903049;
        actionBarWidgetTheme = 2130903050;
        actionModePopupWindowStyle = 2130903064;
        actionModeStyle = 2130903068;
        actionOverflowButtonStyle = 2130903071;
        actionOverflowMenuStyle = 2130903072;
        alertDialogCenterButtons = 2130903082;
        alertDialogStyle = 2130903083;
        alertDialogTheme = 2130903084;
        autoCompleteTextViewStyle = 2130903099;
        buttonStyle = 2130903182;
        checkboxStyle = 2130903199;
        checkedTextViewStyle = 2130903210;
        colorAccent = 2130903263;
        colorButtonNormal = 2130903265;
        colorControlActivated = 2130903267;
        colorControlHighlight = 2130903268;
        colorControlNormal = 2130903269;
        colorPrimary = 2130903295;
        colorSwitchThumbNormal = 2130903319;
        dialogTheme = 2130903400;
        drawerArrowStyle = 2130903432;
        dropDownListViewStyle = 2130903435;
        editTextStyle = 2130903441;
        homeAsUpIndicator = 2130903589;
        imageButtonStyle = 2130903605;
        listMenuViewStyle = 2130903736;
        listPopupWindowStyle = 2130903737;
        panelMenuListTheme = 2130903901;
        radioButtonStyle = 2130903936;
        ratingBarStyle = 2130903938;
        searchViewStyle = 2130903961;
        seekBarStyle = 2130903962;
        spinnerStyle = 2130904007;
        switchStyle = 2130904052;
        textColorSearchUrl = 2130904126;
        toolbarNavigationButtonStyle = 2130904180;
        toolbarStyle = 2130904181;
    }

    /**
     * Empty constructor. Because the class is abstract, it runs only as part of constructing a
     * subclass.
     */
    public AttrIds()
    {
    }
}
