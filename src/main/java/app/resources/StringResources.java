/*
 * Holds 1190 named int constants and nothing else: no methods, no instance fields and no mutable
 * state, so there is no call order to respect. Other code reads a value by writing the class name
 * and field, and can compare, store or switch on that number instead of writing the literal. The
 * values rise strictly from the first field to the last, in the same order as the lines. Fifteen
 * numbers inside that range are skipped, so no two fields share a value and each value maps back
 * to at most one name.
 */
package app.resources;

/**
 * Declared abstract, so new StringResources() does not compile, but every member is static and is
 * reached through the class name without an instance. Each field is a public static final int with
 * a literal initializer, which makes it a constant expression. Java copies such values into the
 * classes that use them when those classes are compiled, so changing a number here has no effect
 * on an already compiled caller until that caller is rebuilt. Being constant expressions, the
 * fields can also serve as case labels in a switch statement.
 */
public abstract class StringResources {
    /**
     * The range starts at 2131820544 and each following line is normally exactly one higher. Names
     * run in character-code order rather than dictionary order: upper-case letters sort before the
     * underscore, and the underscore sorts before lower-case letters. That is why APIchanged,
     * whose second character is upper-case, comes ahead of every name beginning with a lower-case
     * letter such as abc_action_bar_home_description, which is 2131820545.
     */
    public static final int APIchanged = 2131820544;
    public static final int abc_action_bar_home_description = 2131820545;
    public static final int abc_action_bar_up_description = 2131820546;
    public static final int abc_action_menu_overflow_description = 2131820547;
    public static final int abc_action_mode_done = 2131820548;
    public static final int abc_activity_chooser_view_see_all = 2131820549;
    public static final int abc_activitychooserview_choose_application = 2131820550;
    public static final int abc_capital_off = 2131820551;
    public static final int abc_capital_on = 2131820552;
    public static final int abc_menu_alt_shortcut_label = 2131820553;
    public static final int abc_menu_ctrl_shortcut_label = 2131820554;
    public static final int abc_menu_delete_shortcut_label = 2131820555;
    public static final int abc_menu_enter_shortcut_label = 2131820556;
    public static final int abc_menu_function_shortcut_label = 2131820557;
    public static final int abc_menu_meta_shortcut_label = 2131820558;
    public static final int abc_menu_shift_shortcut_label = 2131820559;
    public static final int abc_menu_space_shortcut_label = 2131820560;
    public static final int abc_menu_sym_shortcut_label = 2131820561;
    public static final int abc_prepend_shortcut_label = 2131820562;
    public static final int abc_search_hint = 2131820563;
    public static final int abc_searchview_description_clear = 2131820564;
    public static final int abc_searchview_description_query = 2131820565;
    public static final int abc_searchview_description_search = 2131820566;
    public static final int abc_searchview_description_submit = 2131820567;
    public static final int abc_searchview_description_voice = 2131820568;
    public static final int abc_shareactionprovider_share_with = 2131820569;
    public static final int abc_shareactionprovider_share_with_application = 2131820570;
    public static final int abc_toolbar_collapse_description = 2131820571;
    public static final int abstract_cat = 2131820572;
    public static final int accept_user_policy = 2131820573;
    public static final int account = 2131820574;
    public static final int account_sign_in = 2131820575;
    public static final int action_canceled = 2131820576;
    public static final int activity_adapter_description = 2131820577;
    public static final int activity_adapter_title = 2131820578;
    public static final int add = 2131820579;
    public static final int add_bubble = 2131820580;
    public static final int add_comment = 2131820581;
    public static final int add_effect = 2131820582;
    public static final int add_face = 2131820583;
    public static final int add_favorite = 2131820584;
    public static final int add_images = 2131820585;
    public static final int add_loop = 2131820586;
    public static final int add_message2 = 2131820587;
    public static final int add_montage = 2131820588;
    public static final int add_other_text = 2131820589;
    public static final int add_photo = 2131820590;
    public static final int add_style_description = 2131820591;
    public static final int add_style_title = 2131820592;
    public static final int add_sumar = 2131820593;
    public static final int add_text = 2131820594;
    public static final int add_text_color = 2131820595;
    public static final int add_text_text = 2131820596;
    public static final int added = 2131820597;
    public static final int addition = 2131820598;
    public static final int adjust_photo = 2131820599;
    public static final int adjust_save = 2131820600;
    public static final int ads_turned_off = 2131820601;
    public static final int advanced_settings = 2131820602;
    public static final int alert_channel_description = 2131820603;
    public static final int alert_channel_name = 2131820604;
    public static final int alignment = 2131820605;
    public static final int alive = 2131820606;
    public static final int allow_public_refilter = 2131820607;
    public static final int allow_refilter = 2131820608;
    public static final int already_saved = 2131820609;
    public static final int already_unlocked = 2131820610;
    /**
     * This placement shows the character-code ordering at work. alwaysHD (2131820611) follows
     * already_unlocked (2131820610), because at the third character 'r' sorts before 'w'. It
     * precedes amazon_need_to_install2 (2131820612), because at the second character 'l' sorts
     * before 'm'.
     */
    public static final int alwaysHD = 2131820611;
    public static final int amazon_need_to_install2 = 2131820612;
    public static final int amazon_not_found = 2131820613;
    public static final int and = 2131820614;
    public static final int android_test_canceled = 2131820615;
    public static final int android_test_item_unavailable = 2131820616;
    public static final int android_test_purchased = 2131820617;
    public static final int android_test_refunded = 2131820618;
    public static final int androidx_startup = 2131820619;
    public static final int animals = 2131820620;
    public static final int animated = 2131820621;
    public static final int animation = 2131820622;
    public static final int anonymous_feedback = 2131820623;
    public static final int app_name = 2131820624;
    public static final int app_not_installed = 2131820625;
    public static final int appbar_scrolling_view_behavior = 2131820626;
    public static final int applying_effect = 2131820627;
    public static final int appmarket_error = 2131820628;
    public static final int apps_channel_description = 2131820629;
    public static final int apps_channel_name = 2131820630;
    public static final int apps_use_libs = 2131820631;
    public static final int area = 2131820632;
    public static final int artistic = 2131820633;
    public static final int aspect_ratio = 2131820634;
    public static final int audio_error_check = 2131820635;
    public static final int audio_loop = 2131820636;
    public static final int audio_small = 2131820637;
    public static final int authentication_alert = 2131820638;
    public static final int author = 2131820639;
    public static final int autumn = 2131820640;
    public static final int average = 2131820641;
    public static final int back = 2131820642;
    public static final int back_to_font_presets = 2131820643;
    public static final int back_warning = 2131820644;
    public static final int background = 2131820645;
    public static final int backgrounds = 2131820646;
    public static final int backup = 2131820647;
    public static final int backup_favorites = 2131820648;
    public static final int bad_extension_error = 2131820649;
    public static final int bad_version = 2131820650;
    public static final int ball = 2131820651;
    public static final int become_a_pro = 2131820652;
    public static final int big_image_please_wait = 2131820653;
    public static final int billboard = 2131820654;
    public static final int bio = 2131820655;
    public static final int birthday = 2131820656;
    public static final int black = 2131820657;
    public static final int black_and_white = 2131820658;
    public static final int block = 2131820659;
    public static final int block_user = 2131820660;
    public static final int block_user_content = 2131820661;
    public static final int block_user_title = 2131820662;
    public static final int blue = 2131820663;
    public static final int blur = 2131820664;
    public static final int body = 2131820665;
    public static final int bokeh = 2131820666;
    public static final int borders = 2131820667;
    public static final int bottom = 2131820668;
    public static final int bottom_sheet_behavior = 2131820669;
    public static final int bottom_up = 2131820670;
    public static final int bottomsheet_action_collapse = 2131820671;
    public static final int bottomsheet_action_expand = 2131820672;
    public static final int bottomsheet_action_expand_halfway = 2131820673;
    public static final int bottomsheet_drag_handle_clicked = 2131820674;
    public static final int bottomsheet_drag_handle_content_description = 2131820675;
    public static final int bought = 2131820676;
    public static final int brightness = 2131820677;
    public static final int browse_by = 2131820678;
    public static final int browse_category = 2131820679;
    public static final int browse_cats = 2131820680;
    public static final int brush_intensity = 2131820681;
    public static final int brush_size = 2131820682;
    public static final int brushes = 2131820683;
    public static final int btn_camera = 2131820684;
    public static final int btn_facebook = 2131820685;
    public static final int btn_gallery = 2131820686;
    public static final int btn_go = 2131820687;
    public static final int btn_social = 2131820688;
    public static final int bubble = 2131820689;
    public static final int building = 2131820690;
    public static final int bumpmap = 2131820691;
    public static final int burn = 2131820692;
    public static final int by = 2131820693;
    /**
     * c3d (2131820694) follows by (2131820693), because 'b' sorts before 'c'. A digit inside a
     * name does not change the rule: the comparison is still made character by character.
     */
    public static final int c3d = 2131820694;
    public static final int cache_cleared = 2131820695;
    /**
     * The number 2131820696 is skipped. cache_cleared is 2131820695 and cancel is 2131820697, so
     * code that looks a name up by the skipped number finds no field. Because of such gaps, the
     * formula first value plus line position gives the wrong answer from this point on. For
     * example, cancel is 153 above 2131820544 but is the 153rd field after APIchanged counting
     * from zero only once the gap is included.
     */
    public static final int cancel = 2131820697;
    public static final int cancel_style = 2131820698;
    public static final int cancel_title = 2131820699;
    public static final int canceled = 2131820700;
    public static final int card = 2131820701;
    public static final int categories = 2131820702;
    public static final int celebration = 2131820703;
    public static final int center = 2131820704;
    public static final int center_photo = 2131820705;
    public static final int change = 2131820706;
    public static final int change_image_profile = 2131820707;
    public static final int change_password = 2131820708;
    public static final int change_thumb_size = 2131820709;
    public static final int change_video_size = 2131820710;
    public static final int char_limit_warning = 2131820711;
    public static final int character_counter_content_description = 2131820712;
    public static final int character_counter_overflowed_content_description = 2131820713;
    public static final int character_counter_pattern = 2131820714;
    public static final int check_creation = 2131820715;
    public static final int child = 2131820716;
    public static final int children = 2131820717;
    public static final int choose = 2131820718;
    public static final int choose_align = 2131820719;
    public static final int choose_animation = 2131820720;
    public static final int choose_backdrop = 2131820721;
    public static final int choose_backgrounds = 2131820722;
    public static final int choose_category = 2131820723;
    public static final int choose_effect = 2131820724;
    public static final int choose_font = 2131820725;
    public static final int choose_image_refilter = 2131820726;
    public static final int choose_montage = 2131820727;
    public static final int choose_option = 2131820728;
    public static final int choose_photo2 = 2131820729;
    public static final int choose_photo_from = 2131820730;
    public static final int choose_photos = 2131820731;
    public static final int choose_server = 2131820732;
    public static final int choose_short = 2131820733;
    public static final int choose_stickers = 2131820734;
    public static final int choose_video_from = 2131820735;
    public static final int chooseaudio = 2131820736;
    public static final int choosebackdrop = 2131820737;
    public static final int choosebubble = 2131820738;
    public static final int choosecat = 2131820739;
    public static final int choosefilter = 2131820740;
    public static final int chooseframe = 2131820741;
    public static final int choosefrom = 2131820742;
    public static final int christmas = 2131820743;
    public static final int circles = 2131820744;
    public static final int circleslayout = 2131820745;
    public static final int circular = 2131820746;
    public static final int classic = 2131820747;
    public static final int clear_cache = 2131820748;
    public static final int clear_favorites = 2131820749;
    public static final int clear_text_end_icon_content_description = 2131820750;
    public static final int clipboard_bar_text = 2131820751;
    public static final int clipboard_text = 2131820752;
    public static final int close = 2131820753;
    public static final int cold = 2131820754;
    public static final int collection_1 = 2131820755;
    public static final int collection_2 = 2131820756;
    public static final int color = 2131820757;
    public static final int color2 = 2131820758;
    public static final int colorburn = 2131820759;
    public static final int colordodge = 2131820760;
    public static final int colorize = 2131820761;
    public static final int colors = 2131820762;
    /**
     * The number 2131820763 is skipped between colors (2131820762) and combos (2131820764). This
     * is the second gap, so from here on a field's value is two more than its zero-based position
     * added to 2131820544.
     */
    public static final int combos = 2131820764;
    public static final int comment = 2131820765;
    public static final int comments = 2131820766;
    public static final int common_google_play_services_enable_button = 2131820767;
    public static final int common_google_play_services_enable_text = 2131820768;
    public static final int common_google_play_services_enable_title = 2131820769;
    public static final int common_google_play_services_install_button = 2131820770;
    public static final int common_google_play_services_install_text = 2131820771;
    public static final int common_google_play_services_install_title = 2131820772;
    public static final int common_google_play_services_notification_channel_name = 2131820773;
    public static final int common_google_play_services_notification_ticker = 2131820774;
    public static final int common_google_play_services_unknown_issue = 2131820775;
    public static final int common_google_play_services_unsupported_text = 2131820776;
    public static final int common_google_play_services_update_button = 2131820777;
    public static final int common_google_play_services_update_text = 2131820778;
    public static final int common_google_play_services_update_title = 2131820779;
    public static final int common_google_play_services_updating_text = 2131820780;
    public static final int common_google_play_services_wear_update_text = 2131820781;
    public static final int common_open_on_phone = 2131820782;
    public static final int common_signin_button_text = 2131820783;
    public static final int common_signin_button_text_long = 2131820784;
    public static final int community = 2131820785;
    public static final int community_channel_description = 2131820786;
    public static final int compose = 2131820787;
    public static final int composition = 2131820788;
    public static final int confirm = 2131820789;
    public static final int confirm_password = 2131820790;
    public static final int congrats_subscription = 2131820791;
    public static final int contact_us = 2131820792;
    public static final int contrast = 2131820793;
    public static final int cool = 2131820794;
    public static final int copy_toast_msg = 2131820795;
    public static final int copyblack = 2131820796;
    public static final int copyblue = 2131820797;
    public static final int copycyan = 2131820798;
    public static final int copygreen = 2131820799;
    public static final int copymagenta = 2131820800;
    public static final int copyred = 2131820801;
    public static final int copyyellow = 2131820802;
    public static final int create = 2131820803;
    public static final int create_account = 2131820804;
    public static final int create_image = 2131820805;
    public static final int create_picture = 2131820806;
    public static final int create_video = 2131820807;
    public static final int created_by = 2131820808;
    public static final int created_with = 2131820809;
    public static final int creation = 2131820810;
    public static final int creation_refilters = 2131820811;
    public static final int creations = 2131820812;
    public static final int crop = 2131820813;
    public static final int crop_image = 2131820814;
    public static final int crop_square_effect_hint = 2131820815;
    public static final int custom = 2131820816;
    public static final int custom_styles = 2131820817;
    public static final int customize = 2131820818;
    public static final int cutout = 2131820819;
    public static final int cutout_effect = 2131820820;
    public static final int cutouts = 2131820821;
    public static final int dark = 2131820822;
    public static final int darken = 2131820823;
    public static final int debug_country = 2131820824;
    public static final int debug_dialog = 2131820825;
    public static final int debug_effid = 2131820826;
    public static final int debug_leaks = 2131820827;
    public static final int debug_local_community = 2131820828;
    public static final int debug_log = 2131820829;
    public static final int debug_mem = 2131820830;
    public static final int debug_notif = 2131820831;
    public static final int debug_offline = 2131820832;
    public static final int debug_server = 2131820833;
    public static final int debug_video = 2131820834;
    public static final int decorations = 2131820835;
    /**
     * The number 2131820836 is skipped between decorations (2131820835) and delete (2131820837).
     * This is the third gap counted from the top.
     */
    public static final int delete = 2131820837;
    public static final int depth_options = 2131820838;
    public static final int description = 2131820839;
    public static final int details = 2131820840;
    public static final int detecting_faces = 2131820841;
    public static final int device = 2131820842;
    public static final int diagonal = 2131820843;
    public static final int diagonalstripes = 2131820844;
    public static final int diamond = 2131820845;
    public static final int difference = 2131820846;
    public static final int diffuse = 2131820847;
    public static final int direction = 2131820848;
    public static final int disallow_public_refilter = 2131820849;
    public static final int discount = 2131820850;
    public static final int divide = 2131820851;
    public static final int dodge = 2131820852;
    public static final int done = 2131820853;
    public static final int dont_show_again = 2131820854;
    public static final int download = 2131820855;
    public static final int download_effect_confirmation = 2131820856;
    public static final int download_effect_confirmation_mb = 2131820857;
    public static final int download_failed = 2131820858;
    public static final int download_mobile_data = 2131820859;
    public static final int downloading = 2131820860;
    public static final int drawer_close = 2131820861;
    public static final int drawer_open = 2131820862;
    public static final int duration = 2131820863;
    public static final int easter = 2131820864;
    public static final int edit = 2131820865;
    public static final int edit_profile = 2131820866;
    public static final int effect_channel_description = 2131820867;
    public static final int effect_channel_name = 2131820868;
    public static final int effect_error = 2131820869;
    public static final int effect_failed = 2131820870;
    public static final int effect_name = 2131820871;
    public static final int effect_needs_area = 2131820872;
    public static final int effect_no_preview = 2131820873;
    public static final int effect_no_preview_apply = 2131820874;
    public static final int effect_options = 2131820875;
    public static final int effect_selected = 2131820876;
    public static final int effects = 2131820877;
    public static final int elapsed = 2131820878;
    public static final int email = 2131820879;
    public static final int email_already_taken = 2131820880;
    public static final int empty = 2131820881;
    public static final int empty_favs = 2131820882;
    public static final int empty_userstyle = 2131820883;
    public static final int empty_userstyle_title = 2131820884;
    public static final int enable = 2131820885;
    public static final int enable_hd = 2131820886;
    public static final int enabled_video = 2131820887;
    public static final int enqueued = 2131820888;
    public static final int enter_title = 2131820889;
    public static final int erase = 2131820890;
    public static final int erase_favorite_message = 2131820891;
    public static final int error_a11y_label = 2131820892;
    public static final int error_download_frame = 2131820893;
    public static final int error_effect_msg = 2131820894;
    public static final int error_generating_image = 2131820895;
    public static final int error_icon_content_description = 2131820896;
    public static final int error_internet = 2131820897;
    public static final int error_loading_please_save = 2131820898;
    public static final int error_password_entry = 2131820899;
    public static final int error_password_formed = 2131820900;
    public static final int error_password_title = 2131820901;
    public static final int error_profile = 2131820902;
    public static final int error_short = 2131820903;
    public static final int error_video = 2131820904;
    public static final int exception_process = 2131820905;
    public static final int exclusion = 2131820906;
    public static final int exit = 2131820907;
    public static final int expand = 2131820908;
    /**
     * expandH (2131820909) and expandV (2131820910) come right after expand (2131820908). When one
     * name is a prefix of another, the shorter name sorts first. Between the two longer names, 'H'
     * sorts before 'V'.
     */
    public static final int expandH = 2131820909;
    public static final int expandV = 2131820910;
    public static final int explore = 2131820911;
    public static final int explore_adapter_description = 2131820912;
    public static final int explore_adapter_title = 2131820913;
    public static final int exposed_dropdown_menu_content_description = 2131820914;
    public static final int external_storage_off = 2131820915;
    public static final int extra_large = 2131820916;
    public static final int eyes = 2131820917;
    public static final int fab_transformation_scrim_behavior = 2131820918;
    public static final int fab_transformation_sheet_behavior = 2131820919;
    public static final int face = 2131820920;
    public static final int face_not_found = 2131820921;
    public static final int face_not_found_msg = 2131820922;
    /**
     * The number 2131820923 is skipped between face_not_found_msg (2131820922) and facebook_likes
     * (2131820924). This is the fourth gap.
     */
    public static final int facebook_likes = 2131820924;
    public static final int facebook_login = 2131820925;
    public static final int facebook_logout = 2131820926;
    public static final int facebook_page = 2131820927;
    public static final int faces = 2131820928;
    public static final int fail_prepare_media = 2131820929;
    public static final int fail_retrieve_videos = 2131820930;
    public static final int failed = 2131820931;
    public static final int failed_purchase = 2131820932;
    public static final int failed_style = 2131820933;
    public static final int fall = 2131820934;
    public static final int fallback_menu_item_copy_link = 2131820935;
    public static final int fallback_menu_item_open_in_browser = 2131820936;
    public static final int fallback_menu_item_share_link = 2131820937;
    public static final int fast = 2131820938;
    public static final int fathersday = 2131820939;
    public static final int favorite = 2131820940;
    public static final int favorite_added = 2131820941;
    public static final int favorite_removed = 2131820942;
    public static final int favorites = 2131820943;
    public static final int favorites_backup_dialog = 2131820944;
    public static final int favorites_cleared = 2131820945;
    public static final int favorites_refreshed = 2131820946;
    public static final int favorites_removed_not_shared = 2131820947;
    public static final int favorites_removed_not_shared_num = 2131820948;
    public static final int favorites_restored = 2131820949;
    public static final int favorites_restored_dialog = 2131820950;
    public static final int favorites_stored = 2131820951;
    public static final int fb_login_protocol_scheme = 2131820952;
    public static final int fcm_fallback_notification_channel_label = 2131820953;
    public static final int featured = 2131820954;
    public static final int featured_item_indicator = 2131820955;
    public static final int featured_today = 2131820956;
    public static final int featured_users = 2131820957;
    public static final int feedback = 2131820958;
    public static final int feedback_rate = 2131820959;
    public static final int ffwd = 2131820960;
    public static final int fill = 2131820961;
    public static final int filter = 2131820962;
    public static final int filtered = 2131820963;
    public static final int filters = 2131820964;
    public static final int finger1 = 2131820965;
    public static final int finger2 = 2131820966;
    public static final int finger3 = 2131820967;
    public static final int finger4 = 2131820968;
    public static final int finger_face = 2131820969;
    public static final int finish = 2131820970;
    /**
     * The number 2131820971 is skipped between finish (2131820970) and floats (2131820972). This
     * is the fifth gap.
     */
    public static final int floats = 2131820972;
    public static final int follow = 2131820973;
    public static final int follow_adapter_description = 2131820974;
    public static final int follow_adapter_title = 2131820975;
    public static final int follow_button = 2131820976;
    public static final int followed = 2131820977;
    public static final int followers = 2131820978;
    public static final int followers_activity = 2131820979;
    public static final int followers_adapter_description = 2131820980;
    public static final int followings_adapter_description = 2131820981;
    public static final int font = 2131820982;
    public static final int font_color = 2131820983;
    public static final int font_preset = 2131820984;
    public static final int food = 2131820985;
    public static final int frame = 2131820986;
    public static final int frame_enabled = 2131820987;
    public static final int frames = 2131820988;
    public static final int free = 2131820989;
    public static final int free_premium = 2131820990;
    public static final int free_today = 2131820991;
    public static final int front = 2131820992;
    public static final int full_area_mode = 2131820993;
    public static final int full_hd = 2131820994;
    public static final int full_length = 2131820995;
    public static final int full_screen = 2131820996;
    public static final int fullsize = 2131820997;
    public static final int fullsize_frame = 2131820998;
    /**
     * The number 2131820999 is skipped before game (2131821000), whose predecessor fullsize_frame
     * is 2131820998. The next line skips another number, 2131821001, so game is the only value
     * between two gaps.
     */
    public static final int game = 2131821000;
    public static final int gcm_fallback_notification_channel_label = 2131821002;
    public static final int geometric = 2131821003;
    public static final int get_full_version2 = 2131821004;
    /**
     * Two consecutive numbers, 2131821005 and 2131821006, are skipped. get_full_version2 is
     * 2131821004 and get_full_version_noAds is 2131821007, a difference of 3 across a single line.
     */
    public static final int get_full_version_noAds = 2131821007;
    public static final int get_full_version_noLogo = 2131821008;
    public static final int get_full_version_presets = 2131821009;
    public static final int get_full_version_short = 2131821010;
    public static final int getting_image = 2131821011;
    public static final int getting_text = 2131821012;
    public static final int giant = 2131821013;
    public static final int glass = 2131821014;
    public static final int glossy = 2131821015;
    public static final int good_choice = 2131821016;
    /**
     * The widest gap in the range is here: four numbers, 2131821017 through 2131821020, are
     * skipped. good_choice is 2131821016 and gp_not_support is 2131821021, so code that assumes
     * neighbouring lines differ by one would be off by four at this point.
     */
    public static final int gp_not_support = 2131821021;
    public static final int gp_problem = 2131821022;
    public static final int gps_error_message = 2131821023;
    public static final int gps_error_title = 2131821024;
    public static final int gradient = 2131821025;
    public static final int green = 2131821026;
    public static final int grey = 2131821027;
    public static final int halloween = 2131821028;
    public static final int hardlight = 2131821029;
    public static final int has_commented = 2131821030;
    public static final int has_followed = 2131821031;
    public static final int has_liked = 2131821032;
    public static final int has_published = 2131821033;
    public static final int has_refiltered = 2131821034;
    public static final int hd = 2131821035;
    public static final int hd_offer_description2 = 2131821036;
    public static final int hd_offer_title2 = 2131821037;
    public static final int hd_ok = 2131821038;
    public static final int hd_online = 2131821039;
    public static final int hd_please_wait = 2131821040;
    public static final int headshoulder = 2131821041;
    public static final int hearts = 2131821042;
    public static final int help_video = 2131821043;
    public static final int hide_bottom_view_on_scroll_behavior = 2131821044;
    public static final int hide_panel = 2131821045;
    public static final int high = 2131821046;
    public static final int highest = 2131821047;
    public static final int hint_resolution = 2131821048;
    public static final int holidays = 2131821049;
    public static final int home = 2131821050;
    public static final int horror = 2131821051;
    public static final int hue = 2131821052;
    public static final int icon_content_description = 2131821053;
    public static final int image_format = 2131821054;
    public static final int image_not_found = 2131821055;
    public static final int image_quality = 2131821056;
    public static final int incompatible_effect = 2131821057;
    public static final int info = 2131821058;
    public static final int info_channel_description = 2131821059;
    public static final int info_channel_name = 2131821060;
    public static final int input = 2131821061;
    public static final int input_image = 2131821062;
    public static final int insert_sdcard = 2131821063;
    public static final int insert_search_text_here = 2131821064;
    public static final int insert_value = 2131821065;
    public static final int intensity = 2131821066;
    public static final int internal_error_occurred = 2131821067;
    public static final int internet_action = 2131821068;
    public static final int internet_title_required = 2131821069;
    public static final int invalid_bg = 2131821070;
    public static final int invalid_bio = 2131821071;
    public static final int invalid_email = 2131821072;
    public static final int invalid_password_lenght = 2131821073;
    public static final int invalid_username = 2131821074;
    public static final int invalid_username_or_password = 2131821075;
    public static final int invalid_value = 2131821076;
    public static final int invert = 2131821077;
    public static final int invert_text = 2131821078;
    public static final int invitation_text = 2131821079;
    public static final int invite_friends = 2131821080;
    public static final int item_locked = 2131821081;
    public static final int item_online = 2131821082;
    public static final int item_view_role_description = 2131821083;
    public static final int iterations = 2131821084;
    public static final int join_community = 2131821085;
    public static final int joining = 2131821086;
    public static final int keep_training = 2131821087;
    public static final int keep_waiting = 2131821088;
    public static final int landscape_fullscreen = 2131821089;
    public static final int large = 2131821090;
    public static final int last_chosen = 2131821091;
    public static final int last_chosen_cat = 2131821092;
    public static final int learn_more = 2131821093;
    public static final int left = 2131821094;
    public static final int left_right = 2131821095;
    public static final int library = 2131821096;
    public static final int license_check = 2131821097;
    public static final int license_check_error = 2131821098;
    public static final int license_check_retry = 2131821099;
    public static final int license_error = 2131821100;
    public static final int licensed = 2131821101;
    public static final int lighten = 2131821102;
    public static final int lights = 2131821103;
    public static final int like = 2131821104;
    public static final int like_error = 2131821105;
    public static final int like_in_facebook = 2131821106;
    public static final int likes_adapter_description = 2131821107;
    public static final int likes_title = 2131821108;
    public static final int limit_upload = 2131821109;
    public static final int linearburn = 2131821110;
    public static final int lineardodge = 2131821111;
    public static final int liquid = 2131821112;
    public static final int loading = 2131821113;
    public static final int loading_ads = 2131821114;
    public static final int loading_effect = 2131821115;
    public static final int loading_image = 2131821116;
    /**
     * localAPI (2131821117) comes before local_proccesing_text (2131821118) because the upper-case
     * 'A' has a lower character code than the underscore. It comes after loading_image
     * (2131821116) because, at the fourth character, 'a' sorts before 'c'.
     */
    public static final int localAPI = 2131821117;
    public static final int local_proccesing_text = 2131821118;
    public static final int locate_fav_backup_file = 2131821119;
    /**
     * The number 2131821120 is skipped between locate_fav_backup_file (2131821119) and
     * lock_fullversion (2131821121). This is the thirteenth skipped number counted from the top.
     */
    public static final int lock_fullversion = 2131821121;
    public static final int logging_in = 2131821122;
    public static final int logging_out = 2131821123;
    public static final int long_press_mark = 2131821124;
    public static final int lorem_ipsum = 2131821125;
    public static final int love = 2131821126;
    public static final int low = 2131821127;
    public static final int lowest = 2131821128;
    public static final int luminize = 2131821129;
    public static final int m3_ref_typeface_brand_medium = 2131821130;
    public static final int m3_ref_typeface_brand_regular = 2131821131;
    public static final int m3_ref_typeface_plain_medium = 2131821132;
    public static final int m3_ref_typeface_plain_regular = 2131821133;
    public static final int m3_sys_motion_easing_emphasized = 2131821134;
    public static final int m3_sys_motion_easing_emphasized_accelerate = 2131821135;
    public static final int m3_sys_motion_easing_emphasized_decelerate = 2131821136;
    public static final int m3_sys_motion_easing_emphasized_path_data = 2131821137;
    public static final int m3_sys_motion_easing_legacy = 2131821138;
    public static final int m3_sys_motion_easing_legacy_accelerate = 2131821139;
    public static final int m3_sys_motion_easing_legacy_decelerate = 2131821140;
    public static final int m3_sys_motion_easing_linear = 2131821141;
    public static final int m3_sys_motion_easing_standard = 2131821142;
    public static final int m3_sys_motion_easing_standard_accelerate = 2131821143;
    public static final int m3_sys_motion_easing_standard_decelerate = 2131821144;
    public static final int made_with = 2131821145;
    public static final int main = 2131821146;
    public static final int main_menu = 2131821147;
    public static final int many_open_windows = 2131821148;
    public static final int mask_intensity = 2131821149;
    public static final int material = 2131821150;
    public static final int material_clock_display_divider = 2131821151;
    public static final int material_clock_toggle_content_description = 2131821152;
    public static final int material_hour_24h_suffix = 2131821153;
    public static final int material_hour_selection = 2131821154;
    public static final int material_hour_suffix = 2131821155;
    public static final int material_minute_selection = 2131821156;
    public static final int material_minute_suffix = 2131821157;
    public static final int material_motion_easing_accelerated = 2131821158;
    public static final int material_motion_easing_decelerated = 2131821159;
    public static final int material_motion_easing_emphasized = 2131821160;
    public static final int material_motion_easing_linear = 2131821161;
    public static final int material_motion_easing_standard = 2131821162;
    public static final int material_slider_range_end = 2131821163;
    public static final int material_slider_range_start = 2131821164;
    public static final int material_slider_value = 2131821165;
    public static final int material_timepicker_am = 2131821166;
    public static final int material_timepicker_clock_mode_description = 2131821167;
    public static final int material_timepicker_hour = 2131821168;
    public static final int material_timepicker_minute = 2131821169;
    public static final int material_timepicker_pm = 2131821170;
    public static final int material_timepicker_select_time = 2131821171;
    public static final int material_timepicker_text_input_mode_description = 2131821172;
    public static final int medium = 2131821173;
    public static final int memorial = 2131821174;
    public static final int memory_issue = 2131821175;
    public static final int men = 2131821176;
    public static final int menu_favorites = 2131821177;
    public static final int merge_photo = 2131821178;
    public static final int merging = 2131821179;
    public static final int metal = 2131821180;
    public static final int minus = 2131821181;
    public static final int misc = 2131821182;
    public static final int mix = 2131821183;
    public static final int modern = 2131821184;
    public static final int moments_ago = 2131821185;
    public static final int monthly = 2131821186;
    public static final int more = 2131821187;
    public static final int more_info = 2131821188;
    public static final int more_info2 = 2131821189;
    public static final int more_photos_unlock = 2131821190;
    public static final int mosaic = 2131821191;
    public static final int most_popular = 2131821192;
    public static final int mothersday = 2131821193;
    public static final int mouth = 2131821194;
    public static final int movement = 2131821195;
    public static final int movies = 2131821196;
    public static final int msg_added = 2131821197;
    public static final int mtrl_badge_numberless_content_description = 2131821198;
    public static final int mtrl_checkbox_button_icon_path_checked = 2131821199;
    public static final int mtrl_checkbox_button_icon_path_group_name = 2131821200;
    public static final int mtrl_checkbox_button_icon_path_indeterminate = 2131821201;
    public static final int mtrl_checkbox_button_icon_path_name = 2131821202;
    public static final int mtrl_checkbox_button_path_checked = 2131821203;
    public static final int mtrl_checkbox_button_path_group_name = 2131821204;
    public static final int mtrl_checkbox_button_path_name = 2131821205;
    public static final int mtrl_checkbox_button_path_unchecked = 2131821206;
    public static final int mtrl_checkbox_state_description_checked = 2131821207;
    public static final int mtrl_checkbox_state_description_indeterminate = 2131821208;
    public static final int mtrl_checkbox_state_description_unchecked = 2131821209;
    public static final int mtrl_chip_close_icon_content_description = 2131821210;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131821211;
    public static final int mtrl_exceed_max_badge_number_suffix = 2131821212;
    public static final int mtrl_picker_a11y_next_month = 2131821213;
    public static final int mtrl_picker_a11y_prev_month = 2131821214;
    public static final int mtrl_picker_announce_current_range_selection = 2131821215;
    public static final int mtrl_picker_announce_current_selection = 2131821216;
    public static final int mtrl_picker_announce_current_selection_none = 2131821217;
    public static final int mtrl_picker_cancel = 2131821218;
    public static final int mtrl_picker_confirm = 2131821219;
    public static final int mtrl_picker_date_header_selected = 2131821220;
    public static final int mtrl_picker_date_header_title = 2131821221;
    public static final int mtrl_picker_date_header_unselected = 2131821222;
    public static final int mtrl_picker_day_of_week_column_header = 2131821223;
    public static final int mtrl_picker_end_date_description = 2131821224;
    public static final int mtrl_picker_invalid_format = 2131821225;
    public static final int mtrl_picker_invalid_format_example = 2131821226;
    public static final int mtrl_picker_invalid_format_use = 2131821227;
    public static final int mtrl_picker_invalid_range = 2131821228;
    public static final int mtrl_picker_navigate_to_current_year_description = 2131821229;
    public static final int mtrl_picker_navigate_to_year_description = 2131821230;
    public static final int mtrl_picker_out_of_range = 2131821231;
    public static final int mtrl_picker_range_header_only_end_selected = 2131821232;
    public static final int mtrl_picker_range_header_only_start_selected = 2131821233;
    public static final int mtrl_picker_range_header_selected = 2131821234;
    public static final int mtrl_picker_range_header_title = 2131821235;
    public static final int mtrl_picker_range_header_unselected = 2131821236;
    public static final int mtrl_picker_save = 2131821237;
    public static final int mtrl_picker_start_date_description = 2131821238;
    public static final int mtrl_picker_text_input_date_hint = 2131821239;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131821240;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131821241;
    public static final int mtrl_picker_text_input_day_abbr = 2131821242;
    public static final int mtrl_picker_text_input_month_abbr = 2131821243;
    public static final int mtrl_picker_text_input_year_abbr = 2131821244;
    public static final int mtrl_picker_today_description = 2131821245;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131821246;
    public static final int mtrl_picker_toggle_to_day_selection = 2131821247;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131821248;
    public static final int mtrl_picker_toggle_to_year_selection = 2131821249;
    public static final int mtrl_switch_thumb_group_name = 2131821250;
    public static final int mtrl_switch_thumb_path_checked = 2131821251;
    public static final int mtrl_switch_thumb_path_morphing = 2131821252;
    public static final int mtrl_switch_thumb_path_name = 2131821253;
    public static final int mtrl_switch_thumb_path_pressed = 2131821254;
    public static final int mtrl_switch_thumb_path_unchecked = 2131821255;
    public static final int mtrl_switch_track_decoration_path = 2131821256;
    public static final int mtrl_switch_track_path = 2131821257;
    public static final int mtrl_timepicker_cancel = 2131821258;
    public static final int mtrl_timepicker_confirm = 2131821259;
    public static final int multiple = 2131821260;
    public static final int multiply = 2131821261;
    public static final int museum = 2131821262;
    public static final int music = 2131821263;
    public static final int music_size = 2131821264;
    public static final int my_projects = 2131821265;
    public static final int name = 2131821266;
    public static final int name_project = 2131821267;
    public static final int native_body = 2131821268;
    public static final int native_headline = 2131821269;
    public static final int native_media_view = 2131821270;
    public static final int nature = 2131821271;
    public static final int need_to_install = 2131821272;
    public static final int need_to_install2 = 2131821273;
    public static final int negation = 2131821274;
    public static final int neon = 2131821275;
    public static final int new_ = 2131821276;
    public static final int new_additions = 2131821277;
    public static final int new_password = 2131821278;
    public static final int new_popular = 2131821279;
    public static final int new_project = 2131821280;
    public static final int new_year = 2131821281;
    public static final int next_work_alert = 2131821282;
    public static final int nice_work = 2131821283;
    public static final int no = 2131821284;
    public static final int no_camera = 2131821285;
    public static final int no_extension_error = 2131821286;
    public static final int no_fav1 = 2131821287;
    public static final int no_fav2 = 2131821288;
    public static final int no_fav3 = 2131821289;
    public static final int no_front_camera = 2131821290;
    public static final int no_gallery_detected = 2131821291;
    public static final int no_internet = 2131821292;
    public static final int no_internet_title = 2131821293;
    public static final int no_message_warning = 2131821294;
    public static final int no_more_contrib = 2131821295;
    public static final int no_resolution_expected = 2131821296;
    public static final int no_thanks = 2131821297;
    public static final int no_title_warning = 2131821298;
    public static final int noise = 2131821299;
    public static final int none = 2131821300;
    public static final int normal = 2131821301;
    public static final int nose = 2131821302;
    public static final int not_config = 2131821303;
    public static final int not_keep_ratio = 2131821304;
    public static final int not_licensed = 2131821305;
    public static final int not_save = 2131821306;
    public static final int not_shared = 2131821307;
    public static final int not_shared_msg = 2131821308;
    public static final int not_showing_full_image = 2131821309;
    public static final int notification_type = 2131821310;
    public static final int notifications = 2131821311;
    public static final int notifs_disabled = 2131821312;
    public static final int notifs_disabled_community = 2131821313;
    public static final int notifs_disabled_in_this_device = 2131821314;
    public static final int notifs_enabled = 2131821315;
    public static final int notify_done = 2131821316;
    public static final int notify_ready = 2131821317;
    public static final int offline_mode = 2131821318;
    public static final int offline_notification_text = 2131821319;
    public static final int offline_notification_title = 2131821320;
    public static final int offline_only = 2131821321;
    public static final int offline_opt_in_confirm = 2131821322;
    public static final int offline_opt_in_confirmation = 2131821323;
    public static final int offline_opt_in_decline = 2131821324;
    public static final int offline_opt_in_message = 2131821325;
    public static final int offline_opt_in_title = 2131821326;
    public static final int ok = 2131821327;
    public static final int ok2 = 2131821328;
    public static final int ok_normal = 2131821329;
    public static final int ok_password_changed = 2131821330;
    public static final int old_paper = 2131821331;
    public static final int on_hold = 2131821332;
    public static final int online = 2131821333;
    public static final int only_available_offline_mode = 2131821334;
    public static final int oops = 2131821335;
    public static final int open = 2131821336;
    public static final int opticaldeformation = 2131821337;
    public static final int opticalgrid = 2131821338;
    public static final int options = 2131821339;
    public static final int options_only_offline = 2131821340;
    public static final int or = 2131821341;
    public static final int orange = 2131821342;
    public static final int order_print = 2131821343;
    public static final int original = 2131821344;
    public static final int original_ratio = 2131821345;
    public static final int other_apps = 2131821346;
    public static final int other_options = 2131821347;
    public static final int output = 2131821348;
    public static final int output_size = 2131821349;
    public static final int output_size_change_info = 2131821350;
    public static final int overlap = 2131821351;
    public static final int overlay = 2131821352;
    public static final int overwrite = 2131821353;
    public static final int package_name = 2131821354;
    public static final int painnt_not_available = 2131821355;
    public static final int painnt_not_available_title = 2131821356;
    public static final int paint = 2131821357;
    public static final int paint_area = 2131821358;
    public static final int paint_crop = 2131821359;
    public static final int paintle_ad = 2131821360;
    public static final int panel = 2131821361;
    public static final int particles = 2131821362;
    public static final int party = 2131821363;
    public static final int password = 2131821364;
    public static final int password_changed_successfully = 2131821365;
    public static final int password_must_not_be_empty = 2131821366;
    public static final int password_toggle_content_description = 2131821367;
    public static final int passwords_dont_match = 2131821368;
    public static final int path_password_eye = 2131821369;
    public static final int path_password_eye_mask_strike_through = 2131821370;
    public static final int path_password_eye_mask_visible = 2131821371;
    public static final int path_password_strike_through = 2131821372;
    public static final int patriot = 2131821373;
    public static final int patriotic = 2131821374;
    public static final int patterns = 2131821375;
    public static final int pending = 2131821376;
    public static final int pending_purchase = 2131821377;
    public static final int permission_audio_rejected = 2131821378;
    public static final int permission_camera_rejected = 2131821379;
    public static final int permission_get_account_rejected = 2131821380;
    public static final int permission_notifs_rejected = 2131821381;
    public static final int permission_read_rejected = 2131821382;
    public static final int permission_write_rejected = 2131821383;
    public static final int personalized = 2131821384;
    public static final int phoenix = 2131821385;
    public static final int photo = 2131821386;
    public static final int photo_issue = 2131821387;
    public static final int photo_options = 2131821388;
    public static final int photofacer_ad = 2131821389;
    public static final int photomontager_ad = 2131821390;
    public static final int picasa_error = 2131821391;
    public static final int pick_color = 2131821392;
    public static final int pickphoto_choose_photo = 2131821393;
    public static final int pink = 2131821394;
    public static final int pinlight = 2131821395;
    public static final int plain_color = 2131821396;
    public static final int plasma = 2131821397;
    public static final int play = 2131821398;
    public static final int play_error = 2131821399;
    public static final int play_not_found = 2131821400;
    public static final int please_wait = 2131821401;
    public static final int plus = 2131821402;
    public static final int policy = 2131821403;
    public static final int policy_msg1 = 2131821404;
    public static final int policy_msg2 = 2131821405;
    public static final int policy_msg3 = 2131821406;
    public static final int popular = 2131821407;
    public static final int portrait_fullscreen = 2131821408;
    public static final int post_instagram = 2131821409;
    public static final int postpone = 2131821410;
    public static final int posts = 2131821411;
    public static final int premium = 2131821412;
    public static final int preset = 2131821413;
    public static final int preview = 2131821414;
    public static final int print_cancel = 2131821415;
    public static final int print_offer_description2 = 2131821416;
    public static final int print_offer_title2 = 2131821417;
    public static final int print_ok = 2131821418;
    public static final int problem_down_effect = 2131821419;
    public static final int problems = 2131821420;
    public static final int processing = 2131821421;
    public static final int processing_preview = 2131821422;
    public static final int profile_adapter_description = 2131821423;
    public static final int profile_adapter_title = 2131821424;
    public static final int profile_picture = 2131821425;
    /**
     * The number 2131821426 is skipped between profile_picture (2131821425) and
     * promo_channel_description (2131821427). This is the last of the fifteen gaps, so every field
     * below this line differs by exactly one from the line before it.
     */
    public static final int promo_channel_description = 2131821427;
    public static final int promo_channel_name = 2131821428;
    public static final int psychedelic = 2131821429;
    public static final int purchase_in_progress = 2131821430;
    public static final int purchased = 2131821431;
    public static final int q4k = 2131821432;
    public static final int quick_preview_mode = 2131821433;
    public static final int radial = 2131821434;
    public static final int random = 2131821435;
    public static final int rate1 = 2131821436;
    public static final int rate2 = 2131821437;
    public static final int rate_verb = 2131821438;
    public static final int rays = 2131821439;
    public static final int read_error = 2131821440;
    public static final int ready = 2131821441;
    public static final int ready2 = 2131821442;
    public static final int recent = 2131821443;
    public static final int red = 2131821444;
    public static final int refilter = 2131821445;
    public static final int refilter_disabled = 2131821446;
    public static final int refilter_finish = 2131821447;
    public static final int refilter_mode_exit_message = 2131821448;
    public static final int refilter_mode_exit_title = 2131821449;
    public static final int refilter_state = 2131821450;
    public static final int reflect = 2131821451;
    public static final int refresh = 2131821452;
    public static final int refresh_favorites = 2131821453;
    public static final int refunded = 2131821454;
    public static final int related_effects = 2131821455;
    public static final int related_nofound = 2131821456;
    public static final int religious = 2131821457;
    public static final int remind_later = 2131821458;
    public static final int remove = 2131821459;
    public static final int remove_current = 2131821460;
    public static final int remove_current2 = 2131821461;
    public static final int remove_current3 = 2131821462;
    public static final int remove_favorite = 2131821463;
    public static final int remove_style = 2131821464;
    public static final int remove_title = 2131821465;
    public static final int removed = 2131821466;
    public static final int rename = 2131821467;
    public static final int rendering = 2131821468;
    public static final int replace_bg = 2131821469;
    public static final int report_comment = 2131821470;
    public static final int report_confirmation_message = 2131821471;
    public static final int report_creation = 2131821472;
    public static final int report_inappropriate = 2131821473;
    public static final int report_ok = 2131821474;
    public static final int report_style = 2131821475;
    public static final int report_user = 2131821476;
    public static final int required_permission_camera = 2131821477;
    public static final int required_permission_get_account = 2131821478;
    public static final int required_permission_notifs = 2131821479;
    public static final int required_permission_read_storage = 2131821480;
    public static final int required_permission_record_audio = 2131821481;
    public static final int required_permission_write_storage = 2131821482;
    public static final int reset = 2131821483;
    public static final int resolution = 2131821484;
    public static final int resources_failed_download = 2131821485;
    public static final int restore = 2131821486;
    public static final int restore_favorites = 2131821487;
    public static final int retrieve_account_desc = 2131821488;
    public static final int retrieve_account_title = 2131821489;
    public static final int retry = 2131821490;
    public static final int review_license = 2131821491;
    public static final int rewind = 2131821492;
    public static final int right = 2131821493;
    public static final int right_left = 2131821494;
    public static final int rotate = 2131821495;
    public static final int s1 = 2131821496;
    public static final int s2 = 2131821497;
    public static final int s3 = 2131821498;
    public static final int s4 = 2131821499;
    public static final int s5 = 2131821500;
    public static final int s6 = 2131821501;
    public static final int s7 = 2131821502;
    public static final int saturate = 2131821503;
    public static final int saturation = 2131821504;
    public static final int save = 2131821505;
    public static final int save_before_exit = 2131821506;
    public static final int save_favorites = 2131821507;
    public static final int save_options = 2131821508;
    public static final int save_photo_always = 2131821509;
    public static final int save_share = 2131821510;
    public static final int save_to = 2131821511;
    public static final int save_warning = 2131821512;
    public static final int saved = 2131821513;
    public static final int saving = 2131821514;
    public static final int screen = 2131821515;
    public static final int search = 2131821516;
    public static final int search_adapter_description = 2131821517;
    public static final int search_adapter_title = 2131821518;
    public static final int search_database = 2131821519;
    public static final int search_empty_description = 2131821520;
    public static final int search_empty_title = 2131821521;
    public static final int search_examples = 2131821522;
    public static final int search_menu_title = 2131821523;
    public static final int searchbar_scrolling_view_behavior = 2131821524;
    public static final int searchview_clear_text_content_description = 2131821525;
    public static final int searchview_navigation_content_description = 2131821526;
    public static final int select_error = 2131821527;
    public static final int select_font_preset = 2131821528;
    public static final int select_min_photos = 2131821529;
    public static final int select_photo_first = 2131821530;
    public static final int select_preset = 2131821531;
    public static final int select_server_first = 2131821532;
    public static final int select_text_area = 2131821533;
    public static final int select_video_first = 2131821534;
    public static final int selected_input = 2131821535;
    public static final int send_email = 2131821536;
    public static final int send_feedback = 2131821537;
    public static final int send_issues_and_suggestions = 2131821538;
    public static final int send_love = 2131821539;
    public static final int send_stars_to_amazon_store = 2131821540;
    public static final int send_stars_to_google_play = 2131821541;
    /**
     * The names from serverAPI through serverSearch (2131821542 to 2131821548) sort ahead of
     * server_error (2131821549). Each of them continues with an upper-case letter after "server",
     * and upper-case letters sort before the underscore.
     */
    public static final int serverAPI = 2131821542;
    public static final int serverAssets = 2131821543;
    public static final int serverCDN = 2131821544;
    public static final int serverLB = 2131821545;
    public static final int serverNotif = 2131821546;
    public static final int serverRender = 2131821547;
    public static final int serverSearch = 2131821548;
    public static final int server_error = 2131821549;
    public static final int server_error_text = 2131821550;
    public static final int setting_change_info = 2131821551;
    public static final int settings = 2131821552;
    public static final int shadow = 2131821553;
    public static final int shadow_color = 2131821554;
    public static final int shadow_size = 2131821555;
    public static final int shape = 2131821556;
    public static final int share = 2131821557;
    public static final int share_anonymous_app_usage = 2131821558;
    public static final int share_collage = 2131821559;
    public static final int share_effect = 2131821560;
    public static final int share_image = 2131821561;
    public static final int share_more = 2131821562;
    public static final int share_style_alert = 2131821563;
    public static final int share_text = 2131821564;
    public static final int share_this_effect = 2131821565;
    public static final int share_this_style = 2131821566;
    public static final int share_video = 2131821567;
    public static final int shared_styles = 2131821568;
    public static final int sharing = 2131821569;
    public static final int sharp = 2131821570;
    public static final int shop = 2131821571;
    public static final int show_comments = 2131821572;
    public static final int show_leaks = 2131821573;
    public static final int show_panel = 2131821574;
    public static final int side_sheet_accessibility_pane_title = 2131821575;
    public static final int side_sheet_behavior = 2131821576;
    public static final int sign_up = 2131821577;
    public static final int signs = 2131821578;
    public static final int silent = 2131821579;
    public static final int size = 2131821580;
    public static final int sketch = 2131821581;
    public static final int skewH = 2131821582;
    public static final int skewV = 2131821583;
    public static final int skip = 2131821584;
    public static final int slide = 2131821585;
    public static final int slow = 2131821586;
    public static final int small = 2131821587;
    public static final int snack_activities_follow = 2131821588;
    public static final int snack_activities_profile = 2131821589;
    public static final int snack_explore = 2131821590;
    public static final int snack_followers = 2131821591;
    public static final int snack_profile = 2131821592;
    public static final int soft = 2131821593;
    public static final int softlight = 2131821594;
    public static final int solid = 2131821595;
    public static final int space = 2131821596;
    public static final int speed = 2131821597;
    public static final int spin = 2131821598;
    public static final int split = 2131821599;
    public static final int sport = 2131821600;
    public static final int square_ratio = 2131821601;
    public static final int st_patricks = 2131821602;
    public static final int start = 2131821603;
    public static final int started = 2131821604;
    public static final int state = 2131821605;
    public static final int status_bar_notification_info_overflow = 2131821606;
    public static final int sticker = 2131821607;
    public static final int stop = 2131821608;
    public static final int stop_center = 2131821609;
    public static final int stop_error = 2131821610;
    public static final int stop_job = 2131821611;
    public static final int street = 2131821612;
    public static final int stripes = 2131821613;
    public static final int stroke = 2131821614;
    public static final int stroke_color = 2131821615;
    public static final int stroke_size = 2131821616;
    public static final int strong = 2131821617;
    public static final int style_permission = 2131821618;
    public static final int style_template = 2131821619;
    public static final int subcategories = 2131821620;
    public static final int submit_public_community = 2131821621;
    public static final int submit_public_gallery = 2131821622;
    public static final int subs_offer_description = 2131821623;
    public static final int subs_offer_title = 2131821624;
    public static final int subscribed = 2131821625;
    public static final int subscribed_users_only = 2131821626;
    public static final int subscribed_users_only_amazon = 2131821627;
    public static final int subscription = 2131821628;
    public static final int subscription_only = 2131821629;
    public static final int subscription_only_amazon = 2131821630;
    public static final int subtract = 2131821631;
    public static final int success = 2131821632;
    public static final int summer = 2131821633;
    public static final int superbanner_ad = 2131821634;
    /**
     * zalrotix_ad (2131821635) sits between superbanner_ad (2131821634) and sure_confirm
     * (2131821636) and is numbered by its line position, not by its name. So the rule that values
     * increase line by line holds here even though the name ordering does not. Code should find
     * this field by name or by value, not by assuming alphabetical placement.
     */
    public static final int zalrotix_ad = 2131821635;
    public static final int sure_confirm = 2131821636;
    public static final int sure_confirm2 = 2131821637;
    /**
     * suscribed (2131821638) and subscribed (2131821625) are separate fields with different
     * values. Passing one where the other is expected would therefore compare as unequal.
     */
    public static final int suscribed = 2131821638;
    /**
     * t3D (2131821639) is the first name starting with 't'. It comes before tab_activity
     * (2131821640) because the digit '3' sorts before the letter 'a'.
     */
    public static final int t3D = 2131821639;
    public static final int tab_activity = 2131821640;
    public static final int tab_following = 2131821641;
    public static final int tab_profile = 2131821642;
    public static final int tag_adapter_description = 2131821643;
    public static final int tags = 2131821644;
    public static final int tap_to_choose_photo = 2131821645;
    public static final int tap_to_view = 2131821646;
    public static final int tap_to_view_original = 2131821647;
    public static final int tapping_not_helpful = 2131821648;
    public static final int temperature = 2131821649;
    public static final int testing_license = 2131821650;
    public static final int text = 2131821651;
    public static final int text_not_supported_on_videos = 2131821652;
    public static final int text_options = 2131821653;
    public static final int text_position = 2131821654;
    public static final int text_share_effect = 2131821655;
    public static final int texture = 2131821656;
    public static final int textures = 2131821657;
    public static final int theme = 2131821658;
    public static final int thumb_car = 2131821659;
    public static final int thumb_city = 2131821660;
    public static final int thumb_default = 2131821661;
    public static final int thumb_fruits = 2131821662;
    public static final int thumb_girl = 2131821663;
    public static final int thumb_parrot = 2131821664;
    public static final int thumb_rose = 2131821665;
    public static final int thumbnail = 2131821666;
    public static final int thumbnails = 2131821667;
    public static final int tile_size = 2131821668;
    public static final int timeout = 2131821669;
    public static final int title = 2131821670;
    public static final int top = 2131821671;
    public static final int toptriangles = 2131821672;
    public static final int total_uses = 2131821673;
    public static final int transform = 2131821674;
    public static final int transparency = 2131821675;
    public static final int travel = 2131821676;
    public static final int trim_video = 2131821677;
    public static final int trippy = 2131821678;
    public static final int try_our_apps = 2131821679;
    public static final int try_reducing_output = 2131821680;
    public static final int turn_off_watermark = 2131821681;
    public static final int tutorials = 2131821682;
    public static final int type = 2131821683;
    public static final int undo = 2131821684;
    public static final int unexpected_error = 2131821685;
    public static final int unfollow = 2131821686;
    public static final int unfollow_alert = 2131821687;
    public static final int unknown = 2131821688;
    public static final int unlock_everything = 2131821689;
    public static final int unlock_everything_forever = 2131821690;
    public static final int unlock_everything_month = 2131821691;
    public static final int unlock_large_sizes = 2131821692;
    public static final int unlock_unlimit_photos = 2131821693;
    public static final int unregistering_notifications = 2131821694;
    public static final int unshare_this_style = 2131821695;
    public static final int up_bottom = 2131821696;
    public static final int updating_favorites = 2131821697;
    public static final int upload_original_image = 2131821698;
    public static final int uploading = 2131821699;
    public static final int uploading_state = 2131821700;
    public static final int use = 2131821701;
    public static final int use_as_mask = 2131821702;
    public static final int use_effect = 2131821703;
    public static final int use_in_other = 2131821704;
    public static final int user_contrib = 2131821705;
    public static final int username = 2131821706;
    public static final int username_already_taken = 2131821707;
    public static final int users_creations = 2131821708;
    public static final int valentine = 2131821709;
    public static final int video_format = 2131821710;
    public static final int video_options = 2131821711;
    public static final int video_ready_look = 2131821712;
    public static final int video_render = 2131821713;
    public static final int video_saved = 2131821714;
    public static final int video_texture = 2131821715;
    public static final int view_favorites = 2131821716;
    public static final int view_photomontager = 2131821717;
    public static final int vividlight = 2131821718;
    public static final int wait = 2131821719;
    public static final int walk_through = 2131821720;
    public static final int wallpaper = 2131821721;
    public static final int wallpaper_error = 2131821722;
    public static final int wallpaper_set = 2131821723;
    public static final int warm = 2131821724;
    public static final int warning_bigger_text_area = 2131821725;
    public static final int warning_font_text = 2131821726;
    public static final int warning_text_area = 2131821727;
    public static final int warning_tile_size = 2131821728;
    public static final int watermark = 2131821729;
    public static final int watermark_label_prefix = 2131821730;
    public static final int wave = 2131821731;
    public static final int waves = 2131821732;
    public static final int wedding = 2131821733;
    public static final int weekly = 2131821734;
    public static final int whole = 2131821735;
    public static final int winter = 2131821736;
    public static final int women = 2131821737;
    public static final int world = 2131821738;
    public static final int write_message = 2131821739;
    public static final int xor = 2131821740;
    public static final int xpattern = 2131821741;
    public static final int yearly = 2131821742;
    public static final int yellow = 2131821743;
    public static final int yes = 2131821744;
    public static final int you_can_pinch = 2131821745;
    public static final int you_have = 2131821746;
    public static final int zebra = 2131821747;
    /**
     * The range ends at 2131821748, which is 1204 above the first value 2131820544. That span
     * holds 1205 numbers, of which 1190 are used and 15 are skipped. Integer.MAX_VALUE is
     * 2147483647, so 15661899 more values fit after this one before an int would overflow and wrap
     * to a negative number.
     */
    public static final int zoom = 2131821748;
}
