/*
 * Holds a flat table of named int values, each a public static final field of an abstract class
 * with no methods, for other code to read by name. Most fields are constant variables initialized
 * where declared, so the compiler copies their numbers into any class that reads them. The rest
 * are blank finals that the static initializer at the end assigns, so reading one of those loads
 * and initializes this class and fetches the number at run time. In declaration order,
 * static-block fields included, every value shares the upper half 0x7f07 and the values rise from
 * 0x7f07002f to 0x7f0703a5, skipping some numbers, so no two fields are equal.
 */
package app.resources;

/**
 * Being abstract, the class cannot be created with new, and nothing in it needs an instance, since
 * every member is static and is read as DrawableIds.name. An abstract class still has an implicit
 * constructor, so a subclass could be declared, and these fields would also be reachable through
 * it.
 */
public abstract class DrawableIds {

	/**
	 * Lowest value in the class: 0x7f07002f is 2131165231 in decimal (0x7f070000 is 2131165184,
	 * plus 0x2f, which is 47). Because the top byte 0x7f is below 0x80, this and every other value
	 * here is a positive int, so comparing them as signed ints matches their hex order.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f07002f;

	/**
	 * From here through 0x7f0700bf each declared value, static-block ones included, is one more
	 * than the one before. That does not hold for the whole table, so each identifier has to be
	 * read through its own field rather than computed by adding an offset to another one.
	 */
	public static final int abc_action_bar_item_background_material = 0x7f070030;

	public static final int abc_btn_borderless_material = 0x7f070031;

	public static final int abc_btn_check_material = 0x7f070032;

	public static final int abc_btn_check_material_anim = 0x7f070033;

	/**
	 * The digits in a name carry no numeric meaning for the value: this name ends in 000 and the
	 * next in 015, yet their values, 0x7f070034 and 0x7f070035, differ by exactly one.
	 */
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070034;

	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070035;

	public static final int abc_btn_colored_material = 0x7f070036;

	public static final int abc_btn_default_mtrl_shape = 0x7f070037;

	public static final int abc_btn_radio_material = 0x7f070038;

	public static final int abc_btn_radio_material_anim = 0x7f070039;

	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07003a;

	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07003b;

	/**
	 * Likewise the 00001 and 00012 endings of these two names sit on the consecutive values
	 * 0x7f07003c and 0x7f07003d.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07003c;

	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07003d;

	/**
	 * Declaration order matches value order throughout the class, so a field added between two
	 * neighbours needs a number strictly between theirs to keep that order; this also makes an
	 * accidental duplicate easy to spot.
	 */
	public static final int abc_cab_background_internal_bg = 0x7f07003e;

	public static final int abc_cab_background_top_material = 0x7f07003f;

	public static final int abc_cab_background_top_mtrl_alpha = 0x7f070040;

	public static final int abc_control_background_material = 0x7f070041;

	public static final int abc_dialog_material_background = 0x7f070042;

	public static final int abc_edit_text_material = 0x7f070043;

	public static final int abc_ic_ab_back_material = 0x7f070044;

	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070045;

	public static final int abc_ic_clear_material = 0x7f070046;

	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070047;

	public static final int abc_ic_go_search_api_material = 0x7f070048;

	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070049;

	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07004a;

	public static final int abc_ic_menu_overflow_material = 0x7f07004b;

	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07004c;

	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07004d;

	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07004e;

	public static final int abc_ic_search_api_material = 0x7f07004f;

	public static final int abc_ic_voice_search_api_material = 0x7f070050;

	public static final int abc_item_background_holo_dark = 0x7f070051;

	public static final int abc_item_background_holo_light = 0x7f070052;

	public static final int abc_list_divider_material = 0x7f070053;

	public static final int abc_list_divider_mtrl_alpha = 0x7f070054;

	public static final int abc_list_focused_holo = 0x7f070055;

	public static final int abc_list_longpressed_holo = 0x7f070056;

	public static final int abc_list_pressed_holo_dark = 0x7f070057;

	public static final int abc_list_pressed_holo_light = 0x7f070058;

	public static final int abc_list_selector_background_transition_holo_dark = 0x7f070059;

	public static final int abc_list_selector_background_transition_holo_light = 0x7f07005a;

	public static final int abc_list_selector_disabled_holo_dark = 0x7f07005b;

	public static final int abc_list_selector_disabled_holo_light = 0x7f07005c;

	public static final int abc_list_selector_holo_dark = 0x7f07005d;

	public static final int abc_list_selector_holo_light = 0x7f07005e;

	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07005f;

	public static final int abc_popup_background_mtrl_mult = 0x7f070060;

	public static final int abc_ratingbar_indicator_material = 0x7f070061;

	public static final int abc_ratingbar_material = 0x7f070062;

	public static final int abc_ratingbar_small_material = 0x7f070063;

	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070064;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070065;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070066;

	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070067;

	public static final int abc_scrubber_track_mtrl_alpha = 0x7f070068;

	public static final int abc_seekbar_thumb_material = 0x7f070069;

	public static final int abc_seekbar_tick_mark_material = 0x7f07006a;

	public static final int abc_seekbar_track_material = 0x7f07006b;

	public static final int abc_spinner_mtrl_am_alpha = 0x7f07006c;

	public static final int abc_spinner_textfield_background_material = 0x7f07006d;

	public static final int abc_star_black_48dp = 0x7f07006e;

	public static final int abc_star_half_black_48dp = 0x7f07006f;

	public static final int abc_switch_thumb_material = 0x7f070070;

	public static final int abc_switch_track_mtrl_alpha = 0x7f070071;

	public static final int abc_tab_indicator_material = 0x7f070072;

	public static final int abc_tab_indicator_mtrl_alpha = 0x7f070073;

	public static final int abc_text_cursor_material = 0x7f070074;

	public static final int abc_text_select_handle_left_mtrl = 0x7f070075;

	public static final int abc_text_select_handle_middle_mtrl = 0x7f070076;

	public static final int abc_text_select_handle_right_mtrl = 0x7f070077;

	public static final int abc_textfield_activated_mtrl_alpha = 0x7f070078;

	public static final int abc_textfield_default_mtrl_alpha = 0x7f070079;

	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07007a;

	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07007b;

	public static final int abc_textfield_search_material = 0x7f07007c;

	/**
	 * abc_vector_test at 0x7f07007d is the last name with the abc_ prefix, and the next field
	 * continues the count at 0x7f07007e, so the prefix marks no separate numeric range.
	 */
	public static final int abc_vector_test = 0x7f07007d;

	public static final int actionbar_translucent = 0x7f07007e;

	/**
	 * add, add_btn, add_disabled and add_pushed hold the four consecutive values 0x7f07007f
	 * through 0x7f070082. The shared stem is naming only; nothing in the class links the variants,
	 * so each must be referenced by its own field.
	 */
	public static final int add = 0x7f07007f;

	public static final int add_btn = 0x7f070080;

	public static final int add_disabled = 0x7f070081;

	public static final int add_pushed = 0x7f070082;

	/**
	 * The two admob_ names differ only in their suffix and hold 0x7f070083 and 0x7f070084. They
	 * are the last in-place values before two blank finals that the static block fills with the
	 * next two numbers.
	 */
	public static final int admob_close_button_black_circle_white_cross = 0x7f070083;

	public static final int admob_close_button_white_circle_black_cross = 0x7f070084;

	/**
	 * Blank final that the static block sets to 0x7f070085, one above the preceding field. Since
	 * it is not a constant variable it cannot serve as a case label in a switch, and any read from
	 * another class first triggers initialization of this class.
	 */
	public static final int alert_icon;

	/**
	 * Also a blank final, later set to 0x7f070086; audio_ambient then resumes in-place values at
	 * 0x7f070087, so the static-block numbers fill exactly the places where these declarations
	 * stand.
	 */
	public static final int amazonandroid;

	/**
	 * Each audio_ stem here is followed by its _press name at the next value, for example
	 * audio_ambient at 0x7f070087 and audio_ambient_press at 0x7f070088.
	 */
	public static final int audio_ambient = 0x7f070087;

	public static final int audio_ambient_press = 0x7f070088;

	public static final int audio_children = 0x7f070089;

	public static final int audio_children_press = 0x7f07008a;

	public static final int audio_christmas = 0x7f07008b;

	public static final int audio_christmas_press = 0x7f07008c;

	public static final int audio_classical = 0x7f07008d;

	public static final int audio_classical_press = 0x7f07008e;

	public static final int audio_country = 0x7f07008f;

	public static final int audio_country_press = 0x7f070090;

	public static final int audio_folk = 0x7f070091;

	public static final int audio_folk_press = 0x7f070092;

	public static final int audio_horror = 0x7f070093;

	public static final int audio_horror_press = 0x7f070094;

	public static final int audio_instrumental = 0x7f070095;

	public static final int audio_instrumental_press = 0x7f070096;

	public static final int audio_jazz = 0x7f070097;

	public static final int audio_jazz_press = 0x7f070098;

	public static final int audio_misc = 0x7f070099;

	public static final int audio_misc_press = 0x7f07009a;

	public static final int audio_new_year = 0x7f07009b;

	public static final int audio_new_year_press = 0x7f07009c;

	public static final int audio_rock = 0x7f07009d;

	public static final int audio_rock_press = 0x7f07009e;

	public static final int audio_romantic = 0x7f07009f;

	public static final int audio_romantic_press = 0x7f0700a0;

	/**
	 * audio_selection breaks the stem-and-press pairing because it has no _press partner:
	 * 0x7f0700a1 plus one is 0x7f0700a2, which is audio_sfx, so a _press value derived by adding
	 * one would land on the wrong field from here on.
	 */
	public static final int audio_selection = 0x7f0700a1;

	public static final int audio_sfx = 0x7f0700a2;

	public static final int audio_sfx_press = 0x7f0700a3;

	public static final int avatar_thumb_shape = 0x7f0700a4;

	public static final int avd_hide_password = 0x7f0700a5;

	public static final int avd_show_password = 0x7f0700a6;

	/**
	 * Blank final set to 0x7f0700a7 in the static block, between avd_show_password at 0x7f0700a6
	 * and bold at 0x7f0700a8.
	 */
	public static final int blue_check;

	public static final int bold = 0x7f0700a8;

	/**
	 * Each 2x name holds the value one above its base name, as bold 0x7f0700a8 and bold2x
	 * 0x7f0700a9; italic, strikethrough and underline follow the same layout further down, but
	 * every value is still its own field.
	 */
	public static final int bold2x = 0x7f0700a9;

	public static final int border = 0x7f0700aa;

	/**
	 * brightless has no _disabled name while brightplus does, so the brightless group spans three
	 * values, 0x7f0700ab to 0x7f0700ad, and the brightplus group four, 0x7f0700ae to 0x7f0700b1;
	 * the set of variants per stem is not uniform.
	 */
	public static final int brightless = 0x7f0700ab;

	public static final int brightless_btn = 0x7f0700ac;

	public static final int brightless_pushed = 0x7f0700ad;

	public static final int brightplus = 0x7f0700ae;

	public static final int brightplus_btn = 0x7f0700af;

	public static final int brightplus_disabled = 0x7f0700b0;

	public static final int brightplus_pushed = 0x7f0700b1;

	/**
	 * The btn_audio_ names reuse the audio_ stems but take their own run of fourteen values,
	 * 0x7f0700b2 through 0x7f0700bf, so btn_audio_jazz (0x7f0700ba) and audio_jazz (0x7f070097)
	 * are unrelated numbers.
	 */
	public static final int btn_audio_ambient = 0x7f0700b2;

	public static final int btn_audio_children = 0x7f0700b3;

	public static final int btn_audio_christmas = 0x7f0700b4;

	public static final int btn_audio_classical = 0x7f0700b5;

	public static final int btn_audio_country = 0x7f0700b6;

	public static final int btn_audio_folk = 0x7f0700b7;

	public static final int btn_audio_horror = 0x7f0700b8;

	public static final int btn_audio_instrumental = 0x7f0700b9;

	public static final int btn_audio_jazz = 0x7f0700ba;

	public static final int btn_audio_misc = 0x7f0700bb;

	public static final int btn_audio_new_year = 0x7f0700bc;

	public static final int btn_audio_rock = 0x7f0700bd;

	public static final int btn_audio_romantic = 0x7f0700be;

	public static final int btn_audio_sfx = 0x7f0700bf;

	/**
	 * Values jump here from 0x7f0700bf to 0x7f0700c4; the four numbers in between belong to no
	 * field of this class, the first of several places where the sequence is not contiguous.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f0700c4;

	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0700c5;

	public static final int btn_checkbox_unchecked_mtrl = 0x7f0700c6;

	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0700c7;

	public static final int btn_comment = 0x7f0700c8;

	public static final int btn_like = 0x7f0700c9;

	public static final int btn_radio_off_mtrl = 0x7f0700ca;

	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0700cb;

	public static final int btn_radio_on_mtrl = 0x7f0700cc;

	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0700cd;

	public static final int btn_refilter = 0x7f0700ce;

	public static final int btn_refilter_view_original = 0x7f0700cf;

	public static final int btn_share = 0x7f0700d0;

	/**
	 * button holds 0x7f0700d1, and the next value declared, set in the static block for
	 * button_activity, is 0x7f0700d3, so even fields with adjacent names can be two apart.
	 */
	public static final int button = 0x7f0700d1;

	/**
	 * Blank final assigned 0x7f0700d3 in the static block; with button_activity_follow at
	 * 0x7f0700d4 it forms a pair of run-time values inside an otherwise constant stretch.
	 */
	public static final int button_activity;

	public static final int button_activity_follow;

	/**
	 * After those two static-block values the in-place run resumes at 0x7f0700d7, passing over
	 * 0x7f0700d5 and 0x7f0700d6.
	 */
	public static final int button_bubble_big = 0x7f0700d7;

	public static final int button_bubble_big_pressed = 0x7f0700d8;

	public static final int button_camera = 0x7f0700d9;

	public static final int button_camera_pressed = 0x7f0700da;

	public static final int button_choose_photo = 0x7f0700db;

	public static final int button_choose_photo_pushed = 0x7f0700dc;

	public static final int button_choosephoto = 0x7f0700dd;

	public static final int button_draw = 0x7f0700de;

	public static final int button_elevation = 0x7f0700df;

	/**
	 * Blank final set to 0x7f0700e0. button_face_big just below is a constant variable, so a
	 * switch over these values can use that one as a case label but not this one.
	 */
	public static final int button_explorer;

	public static final int button_face_big = 0x7f0700e1;

	public static final int button_face_big_pressed = 0x7f0700e2;

	/**
	 * Blank final set to 0x7f0700e3, between button_face_big_pressed at 0x7f0700e2 and
	 * button_gallery at 0x7f0700e4.
	 */
	public static final int button_follow;

	public static final int button_gallery = 0x7f0700e4;

	public static final int button_gallery_pressed = 0x7f0700e5;

	public static final int button_gallery_video = 0x7f0700e6;

	public static final int button_gallery_video_pressed = 0x7f0700e7;

	public static final int button_go = 0x7f0700e8;

	public static final int button_go_pressed = 0x7f0700e9;

	public static final int button_image_big = 0x7f0700ea;

	public static final int button_image_big_pressed = 0x7f0700eb;

	public static final int button_mask = 0x7f0700ec;

	public static final int button_mask_pressed = 0x7f0700ed;

	public static final int button_options = 0x7f0700ee;

	public static final int button_options_pressed = 0x7f0700ef;

	public static final int button_picture_big = 0x7f0700f0;

	public static final int button_picture_big_pressed = 0x7f0700f1;

	/**
	 * Blank final set to 0x7f0700f2; button_pushed follows at 0x7f0700f3 and button_rechoose at
	 * 0x7f0700f5, one more gap in the sequence.
	 */
	public static final int button_profile;

	public static final int button_pushed = 0x7f0700f3;

	public static final int button_rechoose = 0x7f0700f5;

	public static final int button_rechoose_pressed = 0x7f0700f6;

	public static final int button_selector = 0x7f0700f7;

	/**
	 * Blank final set to 0x7f0700f8, between button_selector at 0x7f0700f7 and button_social at
	 * 0x7f0700f9.
	 */
	public static final int button_selector_grid;

	public static final int button_social = 0x7f0700f9;

	public static final int button_social_pressed = 0x7f0700fa;

	/**
	 * Blank final set to 0x7f0700fb, directly before the button_text_big group that starts at
	 * 0x7f0700fc.
	 */
	public static final int button_tag;

	public static final int button_text_big = 0x7f0700fc;

	public static final int button_text_big_disabled = 0x7f0700fd;

	public static final int button_text_big_pressed = 0x7f0700fe;

	public static final int button_unlock_big = 0x7f0700ff;

	public static final int button_unlock_big_pressed = 0x7f070100;

	public static final int button_video_big = 0x7f070101;

	public static final int button_video_big_pressed = 0x7f070102;

	public static final int button_videocam = 0x7f070103;

	public static final int button_videocam_pressed = 0x7f070104;

	/**
	 * camera is 0x7f070107 while the previous field holds 0x7f070104, another spot where two
	 * numbers are passed over.
	 */
	public static final int camera = 0x7f070107;

	public static final int camera_back = 0x7f070108;

	public static final int camera_crop = 0x7f070109;

	public static final int camera_front = 0x7f07010a;

	public static final int cancel = 0x7f07010b;

	public static final int cancel_btn = 0x7f07010c;

	public static final int cancel_disabled = 0x7f07010d;

	public static final int cancel_pushed = 0x7f07010e;

	public static final int capture_button_videocam = 0x7f07010f;

	public static final int capture_button_videocam_disabled = 0x7f070110;

	public static final int capture_button_videocam_pressed = 0x7f070111;

	public static final int card_background = 0x7f070112;

	/**
	 * The category_ names form one run with no gaps, 0x7f070113 through 0x7f070133, all of them
	 * assigned in place.
	 */
	public static final int category_abstract = 0x7f070113;

	public static final int category_animals = 0x7f070114;

	public static final int category_billboard = 0x7f070115;

	public static final int category_birthday = 0x7f070116;

	public static final int category_buildings = 0x7f070117;

	public static final int category_children = 0x7f070118;

	public static final int category_christmas = 0x7f070119;

	public static final int category_easter = 0x7f07011a;

	public static final int category_fathers_day = 0x7f07011b;

	public static final int category_food = 0x7f07011c;

	public static final int category_frame = 0x7f07011d;

	public static final int category_halloween = 0x7f07011e;

	public static final int category_hearts = 0x7f07011f;

	public static final int category_holidays = 0x7f070120;

	public static final int category_love = 0x7f070121;

	public static final int category_memorial = 0x7f070122;

	public static final int category_misc = 0x7f070123;

	public static final int category_mothers_day = 0x7f070124;

	public static final int category_movies = 0x7f070125;

	public static final int category_multiple = 0x7f070126;

	public static final int category_museum = 0x7f070127;

	public static final int category_music = 0x7f070128;

	public static final int category_nature = 0x7f070129;

	public static final int category_new_year = 0x7f07012a;

	public static final int category_patriotic = 0x7f07012b;

	public static final int category_religion = 0x7f07012c;

	public static final int category_shop = 0x7f07012d;

	public static final int category_signs = 0x7f07012e;

	public static final int category_space = 0x7f07012f;

	public static final int category_sports = 0x7f070130;

	public static final int category_st_patrick = 0x7f070131;

	public static final int category_street = 0x7f070132;

	public static final int category_texture = 0x7f070133;

	public static final int checker_background = 0x7f070134;

	public static final int close = 0x7f070135;

	public static final int close2_btn = 0x7f070136;

	public static final int close_btn = 0x7f070137;

	public static final int close_pushed = 0x7f070138;

	/**
	 * The clut_ names take nine consecutive values, 0x7f070139 to 0x7f070141; the digits in
	 * clut_60s are part of the name, not an offset.
	 */
	public static final int clut_60s = 0x7f070139;

	public static final int clut_analog = 0x7f07013a;

	public static final int clut_cold = 0x7f07013b;

	public static final int clut_lomo = 0x7f07013c;

	public static final int clut_summer = 0x7f07013d;

	public static final int clut_sunny = 0x7f07013e;

	public static final int clut_sutro = 0x7f07013f;

	public static final int clut_vivid = 0x7f070140;

	public static final int clut_warm = 0x7f070141;

	public static final int comment_community = 0x7f070142;

	public static final int comment_community_disabled = 0x7f070143;

	public static final int comment_community_press = 0x7f070144;

	public static final int comment_shape = 0x7f070145;

	public static final int comment_shape_bottom = 0x7f070146;

	public static final int common_full_open_on_phone = 0x7f070147;

	/**
	 * The common_google_signin_btn_ names take eighteen consecutive values, 0x7f070148 through
	 * 0x7f070159: nine for the icon set followed by nine for the text set, with both sets listing
	 * their variants in the same order.
	 */
	public static final int common_google_signin_btn_icon_dark = 0x7f070148;

	public static final int common_google_signin_btn_icon_dark_focused = 0x7f070149;

	public static final int common_google_signin_btn_icon_dark_normal = 0x7f07014a;

	public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f07014b;

	public static final int common_google_signin_btn_icon_disabled = 0x7f07014c;

	public static final int common_google_signin_btn_icon_light = 0x7f07014d;

	public static final int common_google_signin_btn_icon_light_focused = 0x7f07014e;

	public static final int common_google_signin_btn_icon_light_normal = 0x7f07014f;

	public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070150;

	public static final int common_google_signin_btn_text_dark = 0x7f070151;

	public static final int common_google_signin_btn_text_dark_focused = 0x7f070152;

	public static final int common_google_signin_btn_text_dark_normal = 0x7f070153;

	public static final int common_google_signin_btn_text_dark_normal_background = 0x7f070154;

	public static final int common_google_signin_btn_text_disabled = 0x7f070155;

	public static final int common_google_signin_btn_text_light = 0x7f070156;

	public static final int common_google_signin_btn_text_light_focused = 0x7f070157;

	public static final int common_google_signin_btn_text_light_normal = 0x7f070158;

	public static final int common_google_signin_btn_text_light_normal_background = 0x7f070159;

	/**
	 * contrless and contrplus repeat the layout of brightless and brightplus: three variants for
	 * the first stem (0x7f07015a to 0x7f07015c) and four for the second (0x7f07015d to
	 * 0x7f070160).
	 */
	public static final int contrless = 0x7f07015a;

	public static final int contrless_btn = 0x7f07015b;

	public static final int contrless_pushed = 0x7f07015c;

	public static final int contrplus = 0x7f07015d;

	public static final int contrplus_btn = 0x7f07015e;

	public static final int contrplus_disabled = 0x7f07015f;

	public static final int contrplus_pushed = 0x7f070160;

	public static final int crop_background = 0x7f070161;

	public static final int crop_tiled_background = 0x7f070162;

	public static final int cutout = 0x7f070163;

	public static final int cutout_btn = 0x7f070164;

	public static final int cutout_disabled = 0x7f070165;

	public static final int cutout_pushed = 0x7f070166;

	/**
	 * Most default_ names are blank finals filled in the static block; only default_fish
	 * (0x7f07016a), default_guitar (0x7f070170), default_preset (0x7f070173) and default_tiger
	 * (0x7f070178) are constant variables, so only those four are inlined into callers or usable
	 * as case labels. This one is set to 0x7f070167.
	 */
	public static final int default_cat;

	public static final int default_city;

	public static final int default_dog;

	/**
	 * In place at 0x7f07016a, directly after default_dog's static-block value 0x7f070169, so the
	 * numbers stay unbroken whichever way each field is assigned.
	 */
	public static final int default_fish = 0x7f07016a;

	public static final int default_flowers;

	public static final int default_fruit;

	public static final int default_girl;

	public static final int default_goldengate;

	public static final int default_grapes;

	/**
	 * default_guitar at 0x7f070170 sits between default_grapes (0x7f07016f) and default_oldcar
	 * (0x7f070171), both assigned in the static block.
	 */
	public static final int default_guitar = 0x7f070170;

	public static final int default_oldcar;

	public static final int default_parrot;

	/**
	 * default_preset, at 0x7f070173, separates default_parrot at 0x7f070172 from default_profile
	 * at 0x7f070174.
	 */
	public static final int default_preset = 0x7f070173;

	public static final int default_profile;

	public static final int default_random;

	public static final int default_rose;

	public static final int default_stare;

	public static final int default_tiger = 0x7f070178;

	/**
	 * Blank final set to 0x7f070179, one below delete_btn, so delete, delete_btn, delete_disabled
	 * and delete_pushed still hold the four consecutive values 0x7f070179 to 0x7f07017c even
	 * though the first is assigned at run time.
	 */
	public static final int delete;

	public static final int delete_btn = 0x7f07017a;

	public static final int delete_disabled = 0x7f07017b;

	public static final int delete_pushed = 0x7f07017c;

	public static final int design_fab_background = 0x7f07017d;

	public static final int design_ic_visibility = 0x7f07017e;

	public static final int design_ic_visibility_off = 0x7f07017f;

	public static final int design_password_eye = 0x7f070180;

	public static final int design_snackbar_background = 0x7f070181;

	public static final int dialog_bg = 0x7f070182;

	public static final int dot_background = 0x7f070183;

	public static final int dotted_line_shape = 0x7f070184;

	public static final int drawer_3d = 0x7f070185;

	public static final int drawer_activity = 0x7f070186;

	public static final int drawer_activity_disabled = 0x7f070187;

	/**
	 * Blank final set to 0x7f070188; the next field, drawer_artistic, starts at 0x7f07018a.
	 */
	public static final int drawer_android;

	public static final int drawer_artistic = 0x7f07018a;

	public static final int drawer_bokeh = 0x7f07018b;

	public static final int drawer_brush = 0x7f07018c;

	/**
	 * Among the drawer_ names the sequence passes over single numbers several times, for example
	 * from drawer_brush at 0x7f07018c to drawer_cardopt at 0x7f07018e, and from drawer_combo at
	 * 0x7f070193 to drawer_comment at 0x7f070195.
	 */
	public static final int drawer_cardopt = 0x7f07018e;

	public static final int drawer_cardoptions = 0x7f07018f;

	public static final int drawer_cardoptions_pressed = 0x7f070190;

	public static final int drawer_close = 0x7f070191;

	public static final int drawer_collapse = 0x7f070192;

	public static final int drawer_combo = 0x7f070193;

	public static final int drawer_comment = 0x7f070195;

	/**
	 * Blank final set to 0x7f070196, one above drawer_comment and one below
	 * drawer_community_disabled at 0x7f070197.
	 */
	public static final int drawer_community;

	public static final int drawer_community_disabled = 0x7f070197;

	public static final int drawer_community_tab = 0x7f070198;

	public static final int drawer_crop_free = 0x7f070199;

	public static final int drawer_crop_menu = 0x7f07019a;

	public static final int drawer_crop_original = 0x7f07019b;

	public static final int drawer_crop_square = 0x7f07019c;

	public static final int drawer_custom_style = 0x7f07019d;

	public static final int drawer_cut = 0x7f07019e;

	public static final int drawer_expand = 0x7f0701a0;

	public static final int drawer_featured = 0x7f0701a1;

	public static final int drawer_file = 0x7f0701a2;

	public static final int drawer_filter = 0x7f0701a3;

	public static final int drawer_fire_element = 0x7f0701a5;

	public static final int drawer_folder = 0x7f0701a7;

	public static final int drawer_follow = 0x7f0701a8;

	public static final int drawer_follow_activity = 0x7f0701a9;

	public static final int drawer_follow_activity_disabled = 0x7f0701aa;

	public static final int drawer_follow_disabled = 0x7f0701ab;

	public static final int drawer_frame = 0x7f0701ac;

	public static final int drawer_gift = 0x7f0701ae;

	public static final int drawer_gift_today = 0x7f0701af;

	public static final int drawer_group2 = 0x7f0701b0;

	/**
	 * Blank final set to 0x7f0701b2; drawer_group2 above holds 0x7f0701b0.
	 */
	public static final int drawer_home;

	public static final int drawer_instagram = 0x7f0701b3;

	public static final int drawer_like = 0x7f0701b4;

	public static final int drawer_lock = 0x7f0701b5;

	public static final int drawer_menu_delete = 0x7f0701b6;

	/**
	 * Blank final set to 0x7f0701b7, between drawer_menu_delete at 0x7f0701b6 and
	 * drawer_menu_group2 at 0x7f0701b8.
	 */
	public static final int drawer_menu_go;

	public static final int drawer_menu_group2 = 0x7f0701b8;

	public static final int drawer_menu_help = 0x7f0701b9;

	public static final int drawer_menu_info = 0x7f0701ba;

	public static final int drawer_menu_options = 0x7f0701bb;

	public static final int drawer_menu_restore = 0x7f0701bc;

	public static final int drawer_menu_save = 0x7f0701bd;

	public static final int drawer_menu_save2 = 0x7f0701be;

	/**
	 * Blank final set to 0x7f0701bf; the two longer search names that follow take 0x7f0701c0 and
	 * 0x7f0701c1.
	 */
	public static final int drawer_menu_search;

	public static final int drawer_menu_search_black = 0x7f0701c0;

	public static final int drawer_menu_search_community = 0x7f0701c1;

	public static final int drawer_menu_send = 0x7f0701c2;

	public static final int drawer_menu_settings = 0x7f0701c4;

	public static final int drawer_menu_settings2 = 0x7f0701c5;

	public static final int drawer_menu_share = 0x7f0701c6;

	public static final int drawer_menu_star = 0x7f0701c7;

	public static final int drawer_menu_thumbs = 0x7f0701c8;

	/**
	 * Blank final set to 0x7f0701c9, between drawer_menu_thumbs at 0x7f0701c8 and
	 * drawer_menu_wallpaper at 0x7f0701ca.
	 */
	public static final int drawer_menu_unlock;

	public static final int drawer_menu_wallpaper = 0x7f0701ca;

	public static final int drawer_mosaic = 0x7f0701cb;

	public static final int drawer_order = 0x7f0701cc;

	public static final int drawer_patterns = 0x7f0701cd;

	public static final int drawer_picture = 0x7f0701ce;

	public static final int drawer_pressed = 0x7f0701cf;

	public static final int drawer_profile = 0x7f0701d0;

	public static final int drawer_profile_disabled = 0x7f0701d1;

	public static final int drawer_rechoose = 0x7f0701d2;

	public static final int drawer_related = 0x7f0701d3;

	/**
	 * drawer_settings and drawer_shadow are both blank finals, set to 0x7f0701d4 and 0x7f0701d6,
	 * with drawer_shared_style in place at 0x7f0701d7 right after them.
	 */
	public static final int drawer_settings;

	public static final int drawer_shadow;

	public static final int drawer_shared_style = 0x7f0701d7;

	public static final int drawer_star = 0x7f0701d8;

	public static final int drawer_text = 0x7f0701da;

	public static final int drawer_time = 0x7f0701dc;

	/**
	 * Blank final set to 0x7f0701dd; dup then resumes in-place values at 0x7f0701df.
	 */
	public static final int drawer_tutorial;

	public static final int dup = 0x7f0701df;

	public static final int dup_btn = 0x7f0701e0;

	public static final int dup_disabled = 0x7f0701e1;

	public static final int dup_pushed = 0x7f0701e2;

	/**
	 * Blank final set to 0x7f0701e3, directly before the expandh group at 0x7f0701e4 to
	 * 0x7f0701e7.
	 */
	public static final int edit_btn;

	public static final int expandh = 0x7f0701e4;

	public static final int expandh_btn = 0x7f0701e5;

	public static final int expandh_disabled = 0x7f0701e6;

	public static final int expandh_pushed = 0x7f0701e7;

	public static final int expandlist_selector = 0x7f0701e8;

	public static final int expandv = 0x7f0701e9;

	public static final int expandv_btn = 0x7f0701ea;

	public static final int expandv_disabled = 0x7f0701eb;

	public static final int expandv_pushed = 0x7f0701ec;

	/**
	 * expandv has five variants, ending with expandv_pushed2 at 0x7f0701ed, while expandh has
	 * four, so the two groups are not mirror images.
	 */
	public static final int expandv_pushed2 = 0x7f0701ed;

	/**
	 * The widest jump in the table: from expandv_pushed2 at 0x7f0701ed straight to 0x7f070204,
	 * leaving 22 numbers that no field of this class holds.
	 */
	public static final int fab_bg_mini = 0x7f070204;

	public static final int fab_bg_normal = 0x7f070205;

	public static final int fab_label_background = 0x7f070206;

	public static final int facebook = 0x7f070207;

	public static final int fav_icon = 0x7f070208;

	public static final int fav_labelcorner = 0x7f070209;

	public static final int favorites = 0x7f07020a;

	public static final int fcp_btn = 0x7f07020b;

	public static final int fcp_btn_pushed = 0x7f07020c;

	public static final int fcp_selector = 0x7f07020d;

	public static final int featured = 0x7f07020e;

	public static final int filter = 0x7f07020f;

	public static final int filter_btn = 0x7f070210;

	public static final int filter_pushed = 0x7f070211;

	public static final int fliph = 0x7f070212;

	public static final int fliph_btn = 0x7f070213;

	public static final int fliph_disabled = 0x7f070214;

	public static final int fliph_pushed = 0x7f070215;

	public static final int flipped_ref = 0x7f070216;

	public static final int flipv = 0x7f070217;

	public static final int flipv_btn = 0x7f070218;

	public static final int flipv_disabled = 0x7f070219;

	public static final int flipv_pushed = 0x7f07021a;

	public static final int follow_shape = 0x7f07021b;

	public static final int follow_shape_invert = 0x7f07021c;

	public static final int gallery = 0x7f07021d;

	public static final int geometry_shadow = 0x7f07021f;

	public static final int go_button = 0x7f070220;

	public static final int go_button_invert = 0x7f070221;

	public static final int googleg_disabled_color_18 = 0x7f070222;

	public static final int googleg_standard_color_18 = 0x7f070223;

	public static final int gradient = 0x7f070224;

	/**
	 * Blank final set to 0x7f070225, between gradient at 0x7f070224 and header_bg at 0x7f070226.
	 */
	public static final int green_check;

	public static final int header_bg = 0x7f070226;

	public static final int hidepanel = 0x7f070227;

	public static final int hidepanel_btn = 0x7f070228;

	public static final int hidepanel_pushed = 0x7f070229;

	public static final int hidepanel_pushed2 = 0x7f07022a;

	public static final int hue = 0x7f07022b;

	public static final int hue_btn = 0x7f07022c;

	public static final int hue_disabled = 0x7f07022d;

	public static final int hue_pushed = 0x7f07022e;

	/**
	 * ic_action_collapse and ic_action_expand are blank finals set to 0x7f07022f and 0x7f070230;
	 * ic_action_search, in place at 0x7f070231, follows them directly.
	 */
	public static final int ic_action_collapse;

	public static final int ic_action_expand;

	public static final int ic_action_search = 0x7f070231;

	public static final int ic_arrow_back_black_24 = 0x7f070232;

	public static final int ic_chevron_right_24dp = 0x7f070233;

	public static final int ic_clear_black_24 = 0x7f070234;

	public static final int ic_clock_black_24dp = 0x7f070235;

	public static final int ic_keyboard_black_24dp = 0x7f070236;

	public static final int ic_launcher = 0x7f070237;

	public static final int ic_m3_chip_check = 0x7f070238;

	public static final int ic_m3_chip_checked_circle = 0x7f070239;

	public static final int ic_m3_chip_close = 0x7f07023a;

	public static final int ic_mtrl_checked_circle = 0x7f07023b;

	public static final int ic_mtrl_chip_checked_black = 0x7f07023c;

	public static final int ic_mtrl_chip_checked_circle = 0x7f07023d;

	public static final int ic_mtrl_chip_close_circle = 0x7f07023e;

	public static final int ic_search_black_24 = 0x7f07023f;

	public static final int ic_undobar_undo = 0x7f070240;

	public static final int icon = 0x7f070241;

	/**
	 * Blank final set to 0x7f070242, while icon_favorite_disabled next to it is a constant
	 * variable at 0x7f070243.
	 */
	public static final int icon_favorite;

	public static final int icon_favorite_disabled = 0x7f070243;

	public static final int icon_large = 0x7f070244;

	/**
	 * icon_pf through icon_sv are nine blank finals that the static block fills with the
	 * consecutive values 0x7f070245 to 0x7f07024d, in the same order as declared here.
	 */
	public static final int icon_pf;

	public static final int icon_pm;

	public static final int icon_pnt;

	public static final int icon_ps;

	public static final int icon_ptl;

	public static final int icon_px;

	public static final int icon_sb;

	public static final int icon_sp;

	public static final int icon_sv;

	public static final int italic = 0x7f07024e;

	public static final int italic2x = 0x7f07024f;

	public static final int item_selector_transparent_default = 0x7f070250;

	public static final int left_arrow = 0x7f070251;

	public static final int like_empty = 0x7f070252;

	public static final int like_empty_disabled = 0x7f070253;

	public static final int like_empty_press = 0x7f070254;

	public static final int like_empty_white = 0x7f070255;

	public static final int like_fill = 0x7f070256;

	public static final int list_card_background = 0x7f070257;

	public static final int list_card_selector = 0x7f070258;

	/**
	 * lock3 holds 0x7f07025a, following list_card_selector at 0x7f070258.
	 */
	public static final int lock3 = 0x7f07025a;

	public static final int lock_full_watermark = 0x7f07025b;

	/**
	 * Blank final set to 0x7f07025c, with logo_big in place at 0x7f07025d.
	 */
	public static final int logo;

	public static final int logo_big = 0x7f07025d;

	/**
	 * The m3_ names begin at 0x7f070260, after a skip from logo_big's 0x7f07025d.
	 */
	public static final int m3_appbar_background = 0x7f070260;

	public static final int m3_avd_hide_password = 0x7f070261;

	public static final int m3_avd_show_password = 0x7f070262;

	public static final int m3_password_eye = 0x7f070263;

	public static final int m3_popupmenu_background_overlay = 0x7f070264;

	public static final int m3_radiobutton_ripple = 0x7f070265;

	public static final int m3_selection_control_ripple = 0x7f070266;

	public static final int m3_tabs_background = 0x7f070267;

	public static final int m3_tabs_line_indicator = 0x7f070268;

	public static final int m3_tabs_rounded_line_indicator = 0x7f070269;

	public static final int m3_tabs_transparent_background = 0x7f07026a;

	public static final int material_cursor_drawable = 0x7f07026b;

	public static final int material_ic_calendar_black_24dp = 0x7f07026c;

	public static final int material_ic_clear_black_24dp = 0x7f07026d;

	public static final int material_ic_edit_black_24dp = 0x7f07026e;

	public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f07026f;

	public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070270;

	public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f070271;

	public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f070272;

	public static final int material_ic_menu_arrow_down_black_24dp = 0x7f070273;

	public static final int material_ic_menu_arrow_up_black_24dp = 0x7f070274;

	public static final int menu_add = 0x7f070275;

	public static final int menu_add_big = 0x7f070276;

	public static final int menu_back = 0x7f070277;

	public static final int menu_bubble = 0x7f070278;

	public static final int menu_cats = 0x7f070279;

	public static final int menu_close = 0x7f07027a;

	public static final int menu_close_btn = 0x7f07027b;

	public static final int menu_close_disabled = 0x7f07027c;

	public static final int menu_close_pushed = 0x7f07027d;

	public static final int menu_cut = 0x7f07027e;

	public static final int menu_cut_btn = 0x7f07027f;

	public static final int menu_cut_disabled = 0x7f070280;

	public static final int menu_cut_pushed = 0x7f070281;

	public static final int menu_down = 0x7f070282;

	public static final int menu_down_btn = 0x7f070283;

	public static final int menu_down_disabled = 0x7f070284;

	public static final int menu_down_pushed = 0x7f070285;

	/**
	 * menu_edit jumps to 0x7f070288 from menu_down_pushed at 0x7f070285.
	 */
	public static final int menu_edit = 0x7f070288;

	public static final int menu_edit_btn = 0x7f070289;

	public static final int menu_edit_disabled = 0x7f07028a;

	public static final int menu_edit_pushed = 0x7f07028b;

	public static final int menu_effect = 0x7f07028c;

	public static final int menu_go = 0x7f07028d;

	public static final int menu_hd = 0x7f07028e;

	public static final int menu_lock = 0x7f07028f;

	public static final int menu_next = 0x7f070290;

	public static final int menu_next_darkgray = 0x7f070291;

	public static final int menu_nextoptions = 0x7f070292;

	public static final int menu_otherapps = 0x7f070293;

	public static final int menu_refresh = 0x7f070294;

	public static final int menu_reuse = 0x7f070295;

	public static final int menu_search = 0x7f070296;

	public static final int menu_send = 0x7f070297;

	public static final int menu_settings = 0x7f070298;

	public static final int menu_share = 0x7f070299;

	public static final int menu_shopping = 0x7f07029a;

	public static final int menu_tag = 0x7f07029b;

	public static final int menu_tag_disabled = 0x7f07029c;

	public static final int menu_text = 0x7f07029d;

	public static final int menu_three_dots = 0x7f07029e;

	public static final int menu_unlock = 0x7f07029f;

	public static final int menu_user = 0x7f0702a0;

	public static final int menu_users = 0x7f0702a1;

	public static final int menu_wallpaper = 0x7f0702a2;

	/**
	 * Name order departs from alphabetical order here while value order still holds: zentevan_icon
	 * (0x7f0702a3) comes after menu_wallpaper (0x7f0702a2) and before move (0x7f0702a5), so the
	 * table is ordered by value, not by name.
	 */
	public static final int zentevan_icon = 0x7f0702a3;

	/**
	 * Blank final set to 0x7f0702a4, the only number between zentevan_icon and move.
	 */
	public static final int zentevan_icon_white;

	public static final int move = 0x7f0702a5;

	public static final int move_btn = 0x7f0702a6;

	public static final int move_press = 0x7f0702a7;

	public static final int mtrl_bottomsheet_drag_handle = 0x7f0702a8;

	/**
	 * The mtrl_checkbox_ names run without gaps from 0x7f0702a9 to 0x7f0702b2.
	 */
	public static final int mtrl_checkbox_button = 0x7f0702a9;

	public static final int mtrl_checkbox_button_checked_unchecked = 0x7f0702aa;

	public static final int mtrl_checkbox_button_icon = 0x7f0702ab;

	public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f0702ac;

	public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f0702ad;

	public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f0702ae;

	public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f0702af;

	public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f0702b0;

	public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f0702b1;

	public static final int mtrl_checkbox_button_unchecked_checked = 0x7f0702b2;

	public static final int mtrl_dialog_background = 0x7f0702b3;

	public static final int mtrl_dropdown_arrow = 0x7f0702b4;

	public static final int mtrl_ic_arrow_drop_down = 0x7f0702b5;

	public static final int mtrl_ic_arrow_drop_up = 0x7f0702b6;

	public static final int mtrl_ic_cancel = 0x7f0702b7;

	public static final int mtrl_ic_check_mark = 0x7f0702b8;

	public static final int mtrl_ic_checkbox_checked = 0x7f0702b9;

	public static final int mtrl_ic_checkbox_unchecked = 0x7f0702ba;

	public static final int mtrl_ic_error = 0x7f0702bb;

	public static final int mtrl_ic_indeterminate = 0x7f0702bc;

	public static final int mtrl_navigation_bar_item_background = 0x7f0702bd;

	public static final int mtrl_popupmenu_background = 0x7f0702be;

	public static final int mtrl_popupmenu_background_overlay = 0x7f0702bf;

	/**
	 * mtrl_switch_thumb through mtrl_switch_thumb_unchecked_pressed take ten consecutive values,
	 * 0x7f0702c0 to 0x7f0702c9.
	 */
	public static final int mtrl_switch_thumb = 0x7f0702c0;

	public static final int mtrl_switch_thumb_checked = 0x7f0702c1;

	public static final int mtrl_switch_thumb_checked_pressed = 0x7f0702c2;

	public static final int mtrl_switch_thumb_checked_unchecked = 0x7f0702c3;

	public static final int mtrl_switch_thumb_pressed = 0x7f0702c4;

	public static final int mtrl_switch_thumb_pressed_checked = 0x7f0702c5;

	public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f0702c6;

	public static final int mtrl_switch_thumb_unchecked = 0x7f0702c7;

	public static final int mtrl_switch_thumb_unchecked_checked = 0x7f0702c8;

	public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f0702c9;

	public static final int mtrl_switch_track = 0x7f0702ca;

	public static final int mtrl_switch_track_decoration = 0x7f0702cb;

	public static final int mtrl_tabs_default_indicator = 0x7f0702cc;

	public static final int navigation_empty_icon = 0x7f0702cd;

	public static final int new_labelcorner = 0x7f0702ce;

	public static final int news_count_rectangle = 0x7f0702cf;

	public static final int no_audio = 0x7f0702d0;

	public static final int no_bubble = 0x7f0702d1;

	public static final int no_profile = 0x7f0702d2;

	/**
	 * Blank final set to 0x7f0702d3; with no_thumb2 in place at 0x7f0702d4 and
	 * no_thumb_transparent, another blank final, at 0x7f0702d5, run-time and in-place assignment
	 * alternate across three consecutive values.
	 */
	public static final int no_thumb;

	public static final int no_thumb2 = 0x7f0702d4;

	public static final int no_thumb_transparent;

	public static final int nonselecteditem_dot = 0x7f0702d6;

	/**
	 * Blank final set to 0x7f0702d7, directly before the notification_ run that starts at
	 * 0x7f0702d8.
	 */
	public static final int notif_icon;

	public static final int notification_action_background = 0x7f0702d8;

	public static final int notification_bg = 0x7f0702d9;

	public static final int notification_bg_low = 0x7f0702da;

	public static final int notification_bg_low_normal = 0x7f0702db;

	public static final int notification_bg_low_pressed = 0x7f0702dc;

	public static final int notification_bg_normal = 0x7f0702dd;

	public static final int notification_bg_normal_pressed = 0x7f0702de;

	public static final int notification_icon_background = 0x7f0702df;

	public static final int notification_overlay = 0x7f0702e0;

	public static final int notification_template_icon_bg = 0x7f0702e1;

	public static final int notification_template_icon_low_bg = 0x7f0702e2;

	public static final int notification_tile_bg = 0x7f0702e3;

	public static final int notify_panel_notification_icon_bg = 0x7f0702e4;

	public static final int ops_featured = 0x7f0702e5;

	public static final int options_border = 0x7f0702e6;

	public static final int panel_button_background = 0x7f0702e7;

	public static final int param_collapse = 0x7f0702e8;

	public static final int param_expand = 0x7f0702e9;

	/**
	 * pause holds 0x7f0702ea, and the next field starts at 0x7f0702ec.
	 */
	public static final int pause = 0x7f0702ea;

	public static final int pickphoto_button_camera = 0x7f0702ec;

	public static final int pickphoto_button_gallery = 0x7f0702ed;

	public static final int pickphoto_button_gallery_video = 0x7f0702ee;

	public static final int pickphoto_button_go = 0x7f0702ef;

	public static final int pickphoto_button_mask = 0x7f0702f0;

	public static final int pickphoto_button_options = 0x7f0702f1;

	public static final int pickphoto_button_social = 0x7f0702f2;

	public static final int pickphoto_button_videocam = 0x7f0702f3;

	public static final int pickphoto_info = 0x7f0702f4;

	public static final int pickphoto_outline_star = 0x7f0702f5;

	public static final int pickphoto_play = 0x7f0702f6;

	public static final int pickphoto_star = 0x7f0702f7;

	public static final int pickvideo_rechoose_button = 0x7f0702f8;

	public static final int picturebubble_button_bubble = 0x7f0702f9;

	public static final int picturebubble_button_picture = 0x7f0702fa;

	public static final int picturetext_button_photo = 0x7f0702fb;

	public static final int picturetext_button_text = 0x7f0702fc;

	public static final int picturevideo_button_picture = 0x7f0702fd;

	public static final int picturevideo_button_video = 0x7f0702fe;

	public static final int play = 0x7f0702ff;

	public static final int play_animation = 0x7f070300;

	public static final int play_appbutton = 0x7f070301;

	public static final int play_press = 0x7f070302;

	/**
	 * Blank final set to 0x7f070303, between play_press at 0x7f070302 and plus_icon at 0x7f070304.
	 */
	public static final int playandroid;

	public static final int plus_icon = 0x7f070304;

	public static final int pnnt_gem = 0x7f070305;

	public static final int pnnt_gem_white = 0x7f070306;

	/**
	 * preview_button_locked at 0x7f070308 follows pnnt_gem_white at 0x7f070306, and recycle_bg
	 * then jumps to 0x7f07030d.
	 */
	public static final int preview_button_locked = 0x7f070308;

	public static final int recycle_bg = 0x7f07030d;

	public static final int recycle_bg_colored = 0x7f07030e;

	public static final int refilter = 0x7f07030f;

	public static final int refilter_btn = 0x7f070310;

	public static final int refilter_btn_pushed = 0x7f070311;

	public static final int refilter_disabled = 0x7f070312;

	public static final int refilter_press = 0x7f070313;

	public static final int refilter_selector = 0x7f070314;

	public static final int refilter_view_original = 0x7f070315;

	public static final int refilter_view_original_disabled = 0x7f070316;

	public static final int refilter_view_original_press = 0x7f070317;

	public static final int refilterto = 0x7f070318;

	public static final int refresh = 0x7f070319;

	public static final int refresh_button = 0x7f07031a;

	public static final int refresh_pressed = 0x7f07031b;

	/**
	 * Blank final set to 0x7f07031c, one below remove_btn2 at 0x7f07031d.
	 */
	public static final int remove_btn;

	public static final int remove_btn2 = 0x7f07031d;

	public static final int report = 0x7f07031e;

	public static final int right_arrow = 0x7f07031f;

	public static final int riple_edit_profile_community_button = 0x7f070320;

	public static final int riple_follow_community_button = 0x7f070321;

	public static final int riple_unfollow_community_button = 0x7f070322;

	public static final int ripple_fab = 0x7f070323;

	public static final int ripple_image_profile = 0x7f070324;

	public static final int ripple_refilter = 0x7f070325;

	public static final int ripple_selector = 0x7f070326;

	public static final int ripple_selector_card = 0x7f070327;

	public static final int ripple_selector_grid = 0x7f070328;

	public static final int ripple_selector_without_padding = 0x7f070329;

	public static final int ripple_tab_profile_following_followers = 0x7f07032a;

	public static final int rotleft = 0x7f07032b;

	public static final int rotleft_btn = 0x7f07032c;

	public static final int rotleft_disabled = 0x7f07032d;

	public static final int rotleft_pushed = 0x7f07032e;

	public static final int rotright = 0x7f07032f;

	public static final int rotright_btn = 0x7f070330;

	public static final int rotright_disabled = 0x7f070331;

	public static final int rotright_pushed = 0x7f070332;

	public static final int roundcornershape = 0x7f070333;

	public static final int roundcornershape2 = 0x7f070334;

	public static final int rounded_progress_bg = 0x7f070335;

	public static final int sat = 0x7f070336;

	public static final int sat_btn = 0x7f070337;

	public static final int sat_disabled = 0x7f070338;

	public static final int sat_pushed = 0x7f070339;

	public static final int search = 0x7f07033a;

	public static final int select_picture = 0x7f07033b;

	/**
	 * selected_item at 0x7f07033d follows select_picture at 0x7f07033b.
	 */
	public static final int selected_item = 0x7f07033d;

	public static final int selected_item_without_padding = 0x7f07033e;

	public static final int selecteditem_dot = 0x7f07033f;

	public static final int selector_follow_color_community = 0x7f070340;

	public static final int selector_follow_community = 0x7f070341;

	public static final int selector_tab_activity_community = 0x7f070342;

	public static final int selector_tab_profile_following_followers = 0x7f070343;

	public static final int separator = 0x7f070344;

	public static final int separator2 = 0x7f070345;

	public static final int settings = 0x7f070346;

	public static final int settings_btn = 0x7f070347;

	public static final int settings_disabled = 0x7f070348;

	public static final int settings_pressed = 0x7f070349;

	public static final int share = 0x7f07034a;

	public static final int share_disabled = 0x7f07034b;

	public static final int share_featured = 0x7f07034c;

	public static final int share_press = 0x7f07034d;

	public static final int showpanel = 0x7f07034e;

	public static final int showpanel_btn = 0x7f07034f;

	public static final int showpanel_pushed = 0x7f070350;

	public static final int showpanel_pushed2 = 0x7f070351;

	public static final int skewh = 0x7f070352;

	public static final int skewh_btn = 0x7f070353;

	public static final int skewh_disabled = 0x7f070354;

	public static final int skewh_pushed = 0x7f070355;

	public static final int skewv = 0x7f070356;

	public static final int skewv_btn = 0x7f070357;

	public static final int skewv_disabled = 0x7f070358;

	public static final int skewv_pushed = 0x7f070359;

	/**
	 * splash_drawable jumps to 0x7f07035f from skewv_pushed at 0x7f070359, passing over five
	 * numbers, 0x7f07035a to 0x7f07035e.
	 */
	public static final int splash_drawable = 0x7f07035f;

	public static final int spring_dot_background = 0x7f070360;

	public static final int spring_dot_stroke_background = 0x7f070361;

	public static final int stop = 0x7f070362;

	public static final int stop_disabled = 0x7f070363;

	public static final int stop_pressed = 0x7f070364;

	public static final int strikethrough = 0x7f070365;

	public static final int strikethrough2x = 0x7f070366;

	public static final int tab_activity_community = 0x7f070367;

	public static final int tab_bg_selector = 0x7f070368;

	public static final int tab_indicator_ab = 0x7f070369;

	public static final int tab_profile_community = 0x7f07036a;

	public static final int tab_selected = 0x7f07036b;

	public static final int tab_selected_focused = 0x7f07036c;

	public static final int tab_selected_pressed = 0x7f07036d;

	public static final int tab_text_selector = 0x7f07036e;

	public static final int tab_unselected = 0x7f07036f;

	public static final int tab_unselected_focused = 0x7f070370;

	public static final int tab_unselected_pressed = 0x7f070371;

	public static final int test_level_drawable = 0x7f070372;

	/**
	 * Blank final set to 0x7f070373, between test_level_drawable at 0x7f070372 and text_baloon at
	 * 0x7f070374.
	 */
	public static final int texfield_searchview_holo_light;

	public static final int text_baloon = 0x7f070374;

	public static final int textfield_search_default_holo_light = 0x7f070375;

	public static final int textfield_search_selected_holo_light = 0x7f070376;

	public static final int thumbnail_border = 0x7f070377;

	public static final int toback = 0x7f070378;

	public static final int toback_btn = 0x7f070379;

	public static final int toback_disabled = 0x7f07037a;

	public static final int toback_pushed = 0x7f07037b;

	public static final int tofront = 0x7f07037c;

	public static final int tofront_btn = 0x7f07037d;

	public static final int tofront_disabled = 0x7f07037e;

	public static final int tofront_pushed = 0x7f07037f;

	public static final int tooltip_frame_dark = 0x7f070380;

	public static final int tooltip_frame_light = 0x7f070381;

	public static final int transparency = 0x7f070382;

	public static final int transparency_btn = 0x7f070383;

	public static final int transparency_disabled = 0x7f070384;

	public static final int transparency_pushed = 0x7f070385;

	public static final int tutorial_bg = 0x7f070386;

	public static final int tutorial_item_without_padding = 0x7f070387;

	public static final int underline = 0x7f070388;

	public static final int underline2x = 0x7f070389;

	public static final int underline_double = 0x7f07038a;

	public static final int underline_double2x = 0x7f07038b;

	public static final int underline_error = 0x7f07038c;

	public static final int underline_error2x = 0x7f07038d;

	public static final int underline_errorcopy2x = 0x7f07038e;

	public static final int undo_icon = 0x7f07038f;

	public static final int undo_icon_btn = 0x7f070390;

	public static final int undo_icon_disabled = 0x7f070391;

	public static final int undo_icon_pressed = 0x7f070392;

	public static final int undobar = 0x7f070393;

	public static final int undobar_button = 0x7f070394;

	public static final int undobar_button_focused = 0x7f070395;

	public static final int undobar_button_pressed = 0x7f070396;

	public static final int unlock3 = 0x7f070397;

	public static final int videocam = 0x7f070398;

	public static final int videocam_capture_button = 0x7f070399;

	public static final int videocam_stop_button = 0x7f07039a;

	public static final int warning_sign = 0x7f07039b;

	public static final int watermark = 0x7f07039c;

	public static final int white_preset = 0x7f07039d;

	public static final int worm_dot_background = 0x7f07039e;

	public static final int worm_dot_stroke_background = 0x7f07039f;

	public static final int zoomin = 0x7f0703a0;

	public static final int zoomin_btn = 0x7f0703a1;

	public static final int zoomin_disabled = 0x7f0703a2;

	public static final int zoomin_pushed = 0x7f0703a3;

	/**
	 * zoomout has only a _pushed variant, unlike zoomin, which has _btn, _disabled and _pushed as
	 * well.
	 */
	public static final int zoomout = 0x7f0703a4;

	/**
	 * Highest value in the class: 0x7f0703a5 is 2131166117 in decimal, 886 above the lowest,
	 * 0x7f07002f. A field added after this one needs a higher number to keep the ascending order.
	 */
	public static final int zoomout_pushed = 0x7f0703a5;

	// Assigned at class initialization, so these are not compile-time constants.
	static {
		// Runs once, when the class is initialized, before another class can read any of these
		// fields. Java requires each blank static final to be definitely assigned exactly once
		// here, so removing an assignment or repeating one is a compile error; the assignments
		// follow the declaration order of those fields.
		alert_icon = 0x7f070085;
		amazonandroid = 0x7f070086;
		blue_check = 0x7f0700a7;
		// These numbers are read from this class when used rather than copied into callers at
		// compile time, so changing one here takes effect in callers without recompiling them,
		// unlike the in-place values above.
		button_activity = 0x7f0700d3;
		button_activity_follow = 0x7f0700d4;
		button_explorer = 0x7f0700e0;
		button_follow = 0x7f0700e3;
		button_profile = 0x7f0700f2;
		button_selector_grid = 0x7f0700f8;
		button_tag = 0x7f0700fb;
		// default_cat, default_city and default_dog take 0x7f070167 to 0x7f070169, ending just
		// below the in-place default_fish at 0x7f07016a.
		default_cat = 0x7f070167;
		default_city = 0x7f070168;
		default_dog = 0x7f070169;
		default_flowers = 0x7f07016b;
		default_fruit = 0x7f07016c;
		default_girl = 0x7f07016d;
		default_goldengate = 0x7f07016e;
		default_grapes = 0x7f07016f;
		default_oldcar = 0x7f070171;
		default_parrot = 0x7f070172;
		// From default_profile to default_stare four consecutive values, 0x7f070174 to 0x7f070177,
		// are assigned, ending one below the in-place default_tiger.
		default_profile = 0x7f070174;
		default_random = 0x7f070175;
		default_rose = 0x7f070176;
		default_stare = 0x7f070177;
		delete = 0x7f070179;
		// drawer_android is the first of nine drawer_ blank finals set here; each lands in a place
		// between in-place drawer_ values above.
		drawer_android = 0x7f070188;
		drawer_community = 0x7f070196;
		drawer_home = 0x7f0701b2;
		drawer_menu_go = 0x7f0701b7;
		drawer_menu_search = 0x7f0701bf;
		drawer_menu_unlock = 0x7f0701c9;
		drawer_settings = 0x7f0701d4;
		drawer_shadow = 0x7f0701d6;
		drawer_tutorial = 0x7f0701dd;
		edit_btn = 0x7f0701e3;
		green_check = 0x7f070225;
		ic_action_collapse = 0x7f07022f;
		ic_action_expand = 0x7f070230;
		icon_favorite = 0x7f070242;
		// icon_pf through icon_sv receive nine consecutive values, 0x7f070245 to 0x7f07024d, the
		// longest unbroken run set in this block.
		icon_pf = 0x7f070245;
		icon_pm = 0x7f070246;
		icon_pnt = 0x7f070247;
		icon_ps = 0x7f070248;
		icon_ptl = 0x7f070249;
		icon_px = 0x7f07024a;
		icon_sb = 0x7f07024b;
		icon_sp = 0x7f07024c;
		icon_sv = 0x7f07024d;
		logo = 0x7f07025c;
		// zentevan_icon_white takes 0x7f0702a4, one above zentevan_icon's in-place value.
		zentevan_icon_white = 0x7f0702a4;
		no_thumb = 0x7f0702d3;
		no_thumb_transparent = 0x7f0702d5;
		notif_icon = 0x7f0702d7;
		playandroid = 0x7f070303;
		remove_btn = 0x7f07031c;
		// Last assignment in the block; 0x7f070373 is the highest number set here, and once the
		// block completes every field of the class holds its final value.
		texfield_searchview_holo_light = 0x7f070373;
	}

}
