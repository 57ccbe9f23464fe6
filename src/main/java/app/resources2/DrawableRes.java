/*
 * Maps 824 names to distinct positive int values, each held in a public static final field of an
 * abstract class that has no methods and no mutable state. Callers read a field by name and pass
 * the number on. The fields are declared in strictly ascending value order, from 2131165231 to
 * 2131166117, so no two fields share a value. All but four get their values from constant
 * initializers, and the compiler copies those values into every class that refers to them. The
 * other four (drawer_frame, param_collapse, param_expand and watermark) are blank finals set in
 * the static block at the end, so callers read them at run time.
 */
package app.resources2;

/**
 * Being abstract, the class cannot be created with new, and all access goes through the class
 * name. Reading a constant-initialized field does not initialize this class, because the value is
 * already copied into the caller. Reading drawer_frame, param_collapse, param_expand or watermark
 * does trigger initialization, so the static block runs before the first such read returns.
 */
public abstract class DrawableRes {
  /**
   * From this field through btn_audio_sfx the values rise by exactly one per field: 145 fields
   * cover 2131165231 to 2131165375 with no value skipped. Inside an unbroken run like this, a
   * position can be turned into a value by addition. For example, the third field is 2131165231 +
   * 2 = 2131165233, which is abc_btn_borderless_material. The run ends at btn_audio_sfx, so such
   * arithmetic must not cross past it. Because this is a constant variable, callers only see a
   * changed value after they are recompiled.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165231;
  public static final int abc_action_bar_item_background_material = 2131165232;
  public static final int abc_btn_borderless_material = 2131165233;
  public static final int abc_btn_check_material = 2131165234;
  /**
   * The _anim field comes one value after its base: abc_btn_check_material is 2131165234 and
   * abc_btn_check_material_anim is 2131165235. abc_btn_radio_material and its _anim field follow
   * the same pattern at 2131165240 and 2131165241. This is only a result of declaration order, so
   * read the named field rather than adding one.
   */
  public static final int abc_btn_check_material_anim = 2131165235;
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165236;
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165237;
  public static final int abc_btn_colored_material = 2131165238;
  public static final int abc_btn_default_mtrl_shape = 2131165239;
  public static final int abc_btn_radio_material = 2131165240;
  public static final int abc_btn_radio_material_anim = 2131165241;
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165242;
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165243;
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165244;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165245;
  public static final int abc_cab_background_internal_bg = 2131165246;
  public static final int abc_cab_background_top_material = 2131165247;
  public static final int abc_cab_background_top_mtrl_alpha = 2131165248;
  public static final int abc_control_background_material = 2131165249;
  public static final int abc_dialog_material_background = 2131165250;
  public static final int abc_edit_text_material = 2131165251;
  public static final int abc_ic_ab_back_material = 2131165252;
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165253;
  public static final int abc_ic_clear_material = 2131165254;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165255;
  public static final int abc_ic_go_search_api_material = 2131165256;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165257;
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165258;
  public static final int abc_ic_menu_overflow_material = 2131165259;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165260;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165261;
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165262;
  public static final int abc_ic_search_api_material = 2131165263;
  public static final int abc_ic_voice_search_api_material = 2131165264;
  public static final int abc_item_background_holo_dark = 2131165265;
  public static final int abc_item_background_holo_light = 2131165266;
  public static final int abc_list_divider_material = 2131165267;
  public static final int abc_list_divider_mtrl_alpha = 2131165268;
  public static final int abc_list_focused_holo = 2131165269;
  public static final int abc_list_longpressed_holo = 2131165270;
  public static final int abc_list_pressed_holo_dark = 2131165271;
  public static final int abc_list_pressed_holo_light = 2131165272;
  public static final int abc_list_selector_background_transition_holo_dark = 2131165273;
  public static final int abc_list_selector_background_transition_holo_light = 2131165274;
  public static final int abc_list_selector_disabled_holo_dark = 2131165275;
  public static final int abc_list_selector_disabled_holo_light = 2131165276;
  public static final int abc_list_selector_holo_dark = 2131165277;
  public static final int abc_list_selector_holo_light = 2131165278;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165279;
  public static final int abc_popup_background_mtrl_mult = 2131165280;
  public static final int abc_ratingbar_indicator_material = 2131165281;
  public static final int abc_ratingbar_material = 2131165282;
  public static final int abc_ratingbar_small_material = 2131165283;
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165284;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165285;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165286;
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165287;
  public static final int abc_scrubber_track_mtrl_alpha = 2131165288;
  public static final int abc_seekbar_thumb_material = 2131165289;
  public static final int abc_seekbar_tick_mark_material = 2131165290;
  public static final int abc_seekbar_track_material = 2131165291;
  public static final int abc_spinner_mtrl_am_alpha = 2131165292;
  public static final int abc_spinner_textfield_background_material = 2131165293;
  public static final int abc_star_black_48dp = 2131165294;
  public static final int abc_star_half_black_48dp = 2131165295;
  public static final int abc_switch_thumb_material = 2131165296;
  public static final int abc_switch_track_mtrl_alpha = 2131165297;
  public static final int abc_tab_indicator_material = 2131165298;
  public static final int abc_tab_indicator_mtrl_alpha = 2131165299;
  public static final int abc_text_cursor_material = 2131165300;
  public static final int abc_text_select_handle_left_mtrl = 2131165301;
  public static final int abc_text_select_handle_middle_mtrl = 2131165302;
  public static final int abc_text_select_handle_right_mtrl = 2131165303;
  public static final int abc_textfield_activated_mtrl_alpha = 2131165304;
  public static final int abc_textfield_default_mtrl_alpha = 2131165305;
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165306;
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165307;
  public static final int abc_textfield_search_material = 2131165308;
  public static final int abc_vector_test = 2131165309;
  public static final int actionbar_translucent = 2131165310;
  public static final int add = 2131165311;
  public static final int add_btn = 2131165312;
  public static final int add_disabled = 2131165313;
  public static final int add_pushed = 2131165314;
  public static final int admob_close_button_black_circle_white_cross = 2131165315;
  public static final int admob_close_button_white_circle_black_cross = 2131165316;
  public static final int alert_icon = 2131165317;
  public static final int amazonandroid = 2131165318;
  /**
   * Each audio_ genre is a base field followed by a _press field one higher, for example
   * audio_ambient 2131165319 and audio_ambient_press 2131165320. Up to audio_romantic every base
   * value is odd. audio_selection then takes 2131165345 without a _press partner, so audio_sfx
   * lands on the even value 2131165346. Any code that finds a base by checking parity, or that
   * steps by two from audio_ambient, gets the wrong field for audio_sfx.
   */
  public static final int audio_ambient = 2131165319;
  public static final int audio_ambient_press = 2131165320;
  public static final int audio_children = 2131165321;
  public static final int audio_children_press = 2131165322;
  public static final int audio_christmas = 2131165323;
  public static final int audio_christmas_press = 2131165324;
  public static final int audio_classical = 2131165325;
  public static final int audio_classical_press = 2131165326;
  public static final int audio_country = 2131165327;
  public static final int audio_country_press = 2131165328;
  public static final int audio_folk = 2131165329;
  public static final int audio_folk_press = 2131165330;
  public static final int audio_horror = 2131165331;
  public static final int audio_horror_press = 2131165332;
  public static final int audio_instrumental = 2131165333;
  public static final int audio_instrumental_press = 2131165334;
  public static final int audio_jazz = 2131165335;
  public static final int audio_jazz_press = 2131165336;
  public static final int audio_misc = 2131165337;
  public static final int audio_misc_press = 2131165338;
  public static final int audio_new_year = 2131165339;
  public static final int audio_new_year_press = 2131165340;
  public static final int audio_rock = 2131165341;
  public static final int audio_rock_press = 2131165342;
  public static final int audio_romantic = 2131165343;
  public static final int audio_romantic_press = 2131165344;
  public static final int audio_selection = 2131165345;
  public static final int audio_sfx = 2131165346;
  public static final int audio_sfx_press = 2131165347;
  public static final int avatar_thumb_shape = 2131165348;
  public static final int avd_hide_password = 2131165349;
  public static final int avd_show_password = 2131165350;
  public static final int blue_check = 2131165351;
  public static final int bold = 2131165352;
  public static final int bold2x = 2131165353;
  public static final int border = 2131165354;
  /**
   * brightless has only _btn and _pushed companions, so its three values run from 2131165355 to
   * 2131165357 and end on _pushed. brightplus below has four fields, with _disabled third. As a
   * result, the value two above a base is _pushed for brightless but _disabled for brightplus
   * (2131165358 + 2 = 2131165360). Companions must be picked by field name, not by offset.
   */
  public static final int brightless = 2131165355;
  public static final int brightless_btn = 2131165356;
  public static final int brightless_pushed = 2131165357;
  public static final int brightplus = 2131165358;
  public static final int brightplus_btn = 2131165359;
  public static final int brightplus_disabled = 2131165360;
  public static final int brightplus_pushed = 2131165361;
  /**
   * The fourteen btn_audio_ fields name the same fourteen genres as the audio_ pairs above, in the
   * same order. However, they step by one while the audio_ bases step by two, so there is no fixed
   * offset between the families. btn_audio_ambient minus audio_ambient is 2131165362 - 2131165319
   * = 43, while btn_audio_children minus audio_children is 2131165363 - 2131165321 = 42.
   * Translating between the two families therefore needs an explicit table or switch over the
   * named fields.
   */
  public static final int btn_audio_ambient = 2131165362;
  public static final int btn_audio_children = 2131165363;
  public static final int btn_audio_christmas = 2131165364;
  public static final int btn_audio_classical = 2131165365;
  public static final int btn_audio_country = 2131165366;
  public static final int btn_audio_folk = 2131165367;
  public static final int btn_audio_horror = 2131165368;
  public static final int btn_audio_instrumental = 2131165369;
  public static final int btn_audio_jazz = 2131165370;
  public static final int btn_audio_misc = 2131165371;
  public static final int btn_audio_new_year = 2131165372;
  public static final int btn_audio_rock = 2131165373;
  public static final int btn_audio_romantic = 2131165374;
  public static final int btn_audio_sfx = 2131165375;
  /**
   * The value sequence breaks here for the first time. btn_audio_sfx is 2131165375 and this field
   * is 2131165380, a step of 5, so no field in the class holds 2131165376 through 2131165379.
   * Range checks or index arithmetic over these values must allow for breaks like this, which
   * recur throughout the class.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165380;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165381;
  public static final int btn_checkbox_unchecked_mtrl = 2131165382;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165383;
  public static final int btn_comment = 2131165384;
  public static final int btn_like = 2131165385;
  public static final int btn_radio_off_mtrl = 2131165386;
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165387;
  public static final int btn_radio_on_mtrl = 2131165388;
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165389;
  public static final int btn_refilter = 2131165390;
  public static final int btn_refilter_view_original = 2131165391;
  public static final int btn_share = 2131165392;
  /**
   * button is 2131165393 and button_activity is 2131165395, and button_activity_follow
   * (2131165396) is followed by button_bubble_big at 2131165399. Together with the step from
   * button_pushed (2131165427) to button_rechoose (2131165429), this button_ block holds several
   * breaks, so its fields cannot be reached by counting from button.
   */
  public static final int button = 2131165393;
  public static final int button_activity = 2131165395;
  public static final int button_activity_follow = 2131165396;
  /**
   * Most of the following button_ entries are a base and a _pressed field one higher, as with
   * button_bubble_big 2131165399 and button_bubble_big_pressed 2131165400. button_choose_photo
   * pairs with _pushed instead. button_text_big has a _disabled field between the base and
   * _pressed, which moves _pressed to base + 2: 2131165436 to 2131165438.
   */
  public static final int button_bubble_big = 2131165399;
  public static final int button_bubble_big_pressed = 2131165400;
  public static final int button_camera = 2131165401;
  public static final int button_camera_pressed = 2131165402;
  public static final int button_choose_photo = 2131165403;
  public static final int button_choose_photo_pushed = 2131165404;
  public static final int button_choosephoto = 2131165405;
  public static final int button_draw = 2131165406;
  public static final int button_elevation = 2131165407;
  public static final int button_explorer = 2131165408;
  public static final int button_face_big = 2131165409;
  public static final int button_face_big_pressed = 2131165410;
  public static final int button_follow = 2131165411;
  public static final int button_gallery = 2131165412;
  public static final int button_gallery_pressed = 2131165413;
  public static final int button_gallery_video = 2131165414;
  public static final int button_gallery_video_pressed = 2131165415;
  public static final int button_go = 2131165416;
  public static final int button_go_pressed = 2131165417;
  public static final int button_image_big = 2131165418;
  public static final int button_image_big_pressed = 2131165419;
  public static final int button_mask = 2131165420;
  public static final int button_mask_pressed = 2131165421;
  public static final int button_options = 2131165422;
  public static final int button_options_pressed = 2131165423;
  public static final int button_picture_big = 2131165424;
  public static final int button_picture_big_pressed = 2131165425;
  public static final int button_profile = 2131165426;
  public static final int button_pushed = 2131165427;
  public static final int button_rechoose = 2131165429;
  public static final int button_rechoose_pressed = 2131165430;
  public static final int button_selector = 2131165431;
  public static final int button_selector_grid = 2131165432;
  public static final int button_social = 2131165433;
  public static final int button_social_pressed = 2131165434;
  public static final int button_tag = 2131165435;
  public static final int button_text_big = 2131165436;
  public static final int button_text_big_disabled = 2131165437;
  public static final int button_text_big_pressed = 2131165438;
  public static final int button_unlock_big = 2131165439;
  public static final int button_unlock_big_pressed = 2131165440;
  public static final int button_video_big = 2131165441;
  public static final int button_video_big_pressed = 2131165442;
  public static final int button_videocam = 2131165443;
  public static final int button_videocam_pressed = 2131165444;
  public static final int camera = 2131165447;
  public static final int camera_back = 2131165448;
  public static final int camera_crop = 2131165449;
  public static final int camera_front = 2131165450;
  /**
   * cancel opens a four-field group laid out as base, _btn, _disabled, _pushed on the consecutive
   * values 2131165451 to 2131165454. The same layout is used by add, cutout, delete, dup, expandh,
   * fliph, flipv, hue, rotleft, rotright, sat, skewh, skewv, toback, tofront, transparency, zoomin
   * and the menu_close, menu_cut, menu_down and menu_edit groups. settings and undo_icon follow it
   * with _pressed in place of _pushed. Within each of these groups _disabled is base + 2, but the
   * groups are not evenly spaced from one another.
   */
  public static final int cancel = 2131165451;
  public static final int cancel_btn = 2131165452;
  public static final int cancel_disabled = 2131165453;
  public static final int cancel_pushed = 2131165454;
  public static final int capture_button_videocam = 2131165455;
  public static final int capture_button_videocam_disabled = 2131165456;
  public static final int capture_button_videocam_pressed = 2131165457;
  public static final int card_background = 2131165458;
  /**
   * The 33 category_ fields are contiguous, from 2131165459 to 2131165491. An index i from 0 to 32
   * therefore maps to category_abstract + i in declared order; for example, index 6 gives
   * 2131165465, which is category_christmas. Inserting or removing a category_ field between these
   * values would shift every later index.
   */
  public static final int category_abstract = 2131165459;
  public static final int category_animals = 2131165460;
  public static final int category_billboard = 2131165461;
  public static final int category_birthday = 2131165462;
  public static final int category_buildings = 2131165463;
  public static final int category_children = 2131165464;
  public static final int category_christmas = 2131165465;
  public static final int category_easter = 2131165466;
  public static final int category_fathers_day = 2131165467;
  public static final int category_food = 2131165468;
  public static final int category_frame = 2131165469;
  public static final int category_halloween = 2131165470;
  public static final int category_hearts = 2131165471;
  public static final int category_holidays = 2131165472;
  public static final int category_love = 2131165473;
  public static final int category_memorial = 2131165474;
  public static final int category_misc = 2131165475;
  public static final int category_mothers_day = 2131165476;
  public static final int category_movies = 2131165477;
  public static final int category_multiple = 2131165478;
  public static final int category_museum = 2131165479;
  public static final int category_music = 2131165480;
  public static final int category_nature = 2131165481;
  public static final int category_new_year = 2131165482;
  public static final int category_patriotic = 2131165483;
  public static final int category_religion = 2131165484;
  public static final int category_shop = 2131165485;
  public static final int category_signs = 2131165486;
  public static final int category_space = 2131165487;
  public static final int category_sports = 2131165488;
  public static final int category_st_patrick = 2131165489;
  public static final int category_street = 2131165490;
  public static final int category_texture = 2131165491;
  public static final int checker_background = 2131165492;
  /**
   * close2_btn is declared between close and close_btn, so close_btn is base + 2 (2131165495), and
   * close_pushed is base + 3 (2131165496). This differs from the base, _btn, _disabled, _pushed
   * layout of the other groups, and there is no close_disabled.
   */
  public static final int close = 2131165493;
  public static final int close2_btn = 2131165494;
  public static final int close_btn = 2131165495;
  public static final int close_pushed = 2131165496;
  /**
   * The nine clut_ fields are contiguous, from 2131165497 to 2131165505, in the order declared.
   * Code that walks them by adding 0 to 8 to clut_60s stays inside the family. The next value,
   * 2131165506, already belongs to comment_community.
   */
  public static final int clut_60s = 2131165497;
  public static final int clut_analog = 2131165498;
  public static final int clut_cold = 2131165499;
  public static final int clut_lomo = 2131165500;
  public static final int clut_summer = 2131165501;
  public static final int clut_sunny = 2131165502;
  public static final int clut_sutro = 2131165503;
  public static final int clut_vivid = 2131165504;
  public static final int clut_warm = 2131165505;
  /**
   * comment_community, _disabled and _press occupy 2131165506 to 2131165508. The pressed variant
   * uses the suffix _press here, whereas many other groups use _pushed or _pressed. A lookup that
   * builds names from a fixed suffix must use the spelling each field actually has.
   */
  public static final int comment_community = 2131165506;
  public static final int comment_community_disabled = 2131165507;
  public static final int comment_community_press = 2131165508;
  public static final int comment_shape = 2131165509;
  public static final int comment_shape_bottom = 2131165510;
  public static final int common_full_open_on_phone = 2131165511;
  /**
   * The 18 common_google_signin_btn_ fields are contiguous, from 2131165512 to 2131165529. The
   * icon half is dark base, _focused, _normal, _normal_background, then a single _disabled, then
   * the same four for light. The text half repeats the pattern. In both halves the light set is
   * the dark set plus 5: for example, icon_light 2131165517 = icon_dark 2131165512 + 5, and
   * text_light 2131165526 = text_dark 2131165521 + 5.
   */
  public static final int common_google_signin_btn_icon_dark = 2131165512;
  public static final int common_google_signin_btn_icon_dark_focused = 2131165513;
  public static final int common_google_signin_btn_icon_dark_normal = 2131165514;
  public static final int common_google_signin_btn_icon_dark_normal_background = 2131165515;
  public static final int common_google_signin_btn_icon_disabled = 2131165516;
  public static final int common_google_signin_btn_icon_light = 2131165517;
  public static final int common_google_signin_btn_icon_light_focused = 2131165518;
  public static final int common_google_signin_btn_icon_light_normal = 2131165519;
  public static final int common_google_signin_btn_icon_light_normal_background = 2131165520;
  public static final int common_google_signin_btn_text_dark = 2131165521;
  public static final int common_google_signin_btn_text_dark_focused = 2131165522;
  public static final int common_google_signin_btn_text_dark_normal = 2131165523;
  public static final int common_google_signin_btn_text_dark_normal_background = 2131165524;
  public static final int common_google_signin_btn_text_disabled = 2131165525;
  public static final int common_google_signin_btn_text_light = 2131165526;
  public static final int common_google_signin_btn_text_light_focused = 2131165527;
  public static final int common_google_signin_btn_text_light_normal = 2131165528;
  public static final int common_google_signin_btn_text_light_normal_background = 2131165529;
  /**
   * contrless and contrplus copy the shapes of brightless (three fields) and brightplus (four
   * fields). Each contr value lies exactly 175 above its bright counterpart: contrless 2131165530
   * - brightless 2131165355 = 175, and contrplus_pushed 2131165536 - brightplus_pushed 2131165361
   * = 175. That offset only holds while nothing is declared between the two families, so prefer
   * the named fields.
   */
  public static final int contrless = 2131165530;
  public static final int contrless_btn = 2131165531;
  public static final int contrless_pushed = 2131165532;
  public static final int contrplus = 2131165533;
  public static final int contrplus_btn = 2131165534;
  public static final int contrplus_disabled = 2131165535;
  public static final int contrplus_pushed = 2131165536;
  public static final int crop_background = 2131165537;
  public static final int crop_tiled_background = 2131165538;
  public static final int cutout = 2131165539;
  public static final int cutout_btn = 2131165540;
  public static final int cutout_disabled = 2131165541;
  public static final int cutout_pushed = 2131165542;
  /**
   * The 18 default_ fields are contiguous, from 2131165543 to 2131165560. Code that picks one of
   * them by index can add 0 to 17 to default_cat and stay inside the family; default_tiger is
   * default_cat + 17.
   */
  public static final int default_cat = 2131165543;
  public static final int default_city = 2131165544;
  public static final int default_dog = 2131165545;
  public static final int default_fish = 2131165546;
  public static final int default_flowers = 2131165547;
  public static final int default_fruit = 2131165548;
  public static final int default_girl = 2131165549;
  public static final int default_goldengate = 2131165550;
  public static final int default_grapes = 2131165551;
  public static final int default_guitar = 2131165552;
  public static final int default_oldcar = 2131165553;
  public static final int default_parrot = 2131165554;
  public static final int default_preset = 2131165555;
  public static final int default_profile = 2131165556;
  public static final int default_random = 2131165557;
  public static final int default_rose = 2131165558;
  public static final int default_stare = 2131165559;
  public static final int default_tiger = 2131165560;
  public static final int delete = 2131165561;
  public static final int delete_btn = 2131165562;
  public static final int delete_disabled = 2131165563;
  public static final int delete_pushed = 2131165564;
  public static final int design_fab_background = 2131165565;
  public static final int design_ic_visibility = 2131165566;
  public static final int design_ic_visibility_off = 2131165567;
  public static final int design_password_eye = 2131165568;
  public static final int design_snackbar_background = 2131165569;
  public static final int dialog_bg = 2131165570;
  public static final int dot_background = 2131165571;
  public static final int dotted_line_shape = 2131165572;
  /**
   * The drawer_ block spans 2131165573 to 2131165661, which is 89 values, but declares 77 fields;
   * the 12 unused values include 2131165577 and 2131165581. Counting from drawer_3d therefore
   * lands on the wrong field quickly. For example, drawer_3d + 5 is 2131165578, which is
   * drawer_artistic, the fifth field of the block, not the sixth.
   */
  public static final int drawer_3d = 2131165573;
  public static final int drawer_activity = 2131165574;
  public static final int drawer_activity_disabled = 2131165575;
  public static final int drawer_android = 2131165576;
  public static final int drawer_artistic = 2131165578;
  public static final int drawer_bokeh = 2131165579;
  public static final int drawer_brush = 2131165580;
  public static final int drawer_cardopt = 2131165582;
  public static final int drawer_cardoptions = 2131165583;
  public static final int drawer_cardoptions_pressed = 2131165584;
  public static final int drawer_close = 2131165585;
  public static final int drawer_collapse = 2131165586;
  public static final int drawer_combo = 2131165587;
  public static final int drawer_comment = 2131165589;
  public static final int drawer_community = 2131165590;
  public static final int drawer_community_disabled = 2131165591;
  public static final int drawer_community_tab = 2131165592;
  public static final int drawer_crop_free = 2131165593;
  public static final int drawer_crop_menu = 2131165594;
  public static final int drawer_crop_original = 2131165595;
  public static final int drawer_crop_square = 2131165596;
  public static final int drawer_custom_style = 2131165597;
  public static final int drawer_cut = 2131165598;
  public static final int drawer_expand = 2131165600;
  public static final int drawer_featured = 2131165601;
  public static final int drawer_file = 2131165602;
  public static final int drawer_filter = 2131165603;
  public static final int drawer_fire_element = 2131165605;
  public static final int drawer_folder = 2131165607;
  public static final int drawer_follow = 2131165608;
  public static final int drawer_follow_activity = 2131165609;
  public static final int drawer_follow_activity_disabled = 2131165610;
  public static final int drawer_follow_disabled = 2131165611;
  /**
   * This blank final gets 2131165612 in the static block, which keeps the ascending order between
   * drawer_follow_disabled (2131165611) and drawer_gift (2131165614). Because it is not a constant
   * expression, it cannot serve as a switch case label or an annotation element value. On the
   * other hand, callers pick up a changed value without being recompiled. A read that happens
   * while this class is still being initialized, through a circular initialization path, sees 0.
   */
  public static final int drawer_frame;
  public static final int drawer_gift = 2131165614;
  public static final int drawer_gift_today = 2131165615;
  public static final int drawer_group2 = 2131165616;
  public static final int drawer_home = 2131165618;
  public static final int drawer_instagram = 2131165619;
  public static final int drawer_like = 2131165620;
  public static final int drawer_lock = 2131165621;
  /**
   * The drawer_menu_ fields run from 2131165622 to 2131165634 without a break.
   * drawer_menu_settings then jumps to 2131165636, so the family is not contiguous from its first
   * to its last field.
   */
  public static final int drawer_menu_delete = 2131165622;
  public static final int drawer_menu_go = 2131165623;
  public static final int drawer_menu_group2 = 2131165624;
  public static final int drawer_menu_help = 2131165625;
  public static final int drawer_menu_info = 2131165626;
  public static final int drawer_menu_options = 2131165627;
  public static final int drawer_menu_restore = 2131165628;
  public static final int drawer_menu_save = 2131165629;
  public static final int drawer_menu_save2 = 2131165630;
  public static final int drawer_menu_search = 2131165631;
  public static final int drawer_menu_search_black = 2131165632;
  public static final int drawer_menu_search_community = 2131165633;
  public static final int drawer_menu_send = 2131165634;
  public static final int drawer_menu_settings = 2131165636;
  public static final int drawer_menu_settings2 = 2131165637;
  public static final int drawer_menu_share = 2131165638;
  public static final int drawer_menu_star = 2131165639;
  public static final int drawer_menu_thumbs = 2131165640;
  public static final int drawer_menu_unlock = 2131165641;
  public static final int drawer_menu_wallpaper = 2131165642;
  public static final int drawer_mosaic = 2131165643;
  public static final int drawer_order = 2131165644;
  public static final int drawer_patterns = 2131165645;
  public static final int drawer_picture = 2131165646;
  public static final int drawer_pressed = 2131165647;
  public static final int drawer_profile = 2131165648;
  public static final int drawer_profile_disabled = 2131165649;
  public static final int drawer_rechoose = 2131165650;
  public static final int drawer_related = 2131165651;
  public static final int drawer_settings = 2131165652;
  public static final int drawer_shadow = 2131165654;
  public static final int drawer_shared_style = 2131165655;
  public static final int drawer_star = 2131165656;
  public static final int drawer_text = 2131165658;
  public static final int drawer_time = 2131165660;
  public static final int drawer_tutorial = 2131165661;
  public static final int dup = 2131165663;
  public static final int dup_btn = 2131165664;
  public static final int dup_disabled = 2131165665;
  public static final int dup_pushed = 2131165666;
  public static final int edit_btn = 2131165667;
  /**
   * expandh has the four-field layout, but expandv adds a fifth field, expandv_pushed2, at
   * 2131165677. As a result expandv spans base through base + 4 (2131165673 to 2131165677), and
   * code that assumes four fields per group is off by one after it.
   */
  public static final int expandh = 2131165668;
  public static final int expandh_btn = 2131165669;
  public static final int expandh_disabled = 2131165670;
  public static final int expandh_pushed = 2131165671;
  public static final int expandlist_selector = 2131165672;
  public static final int expandv = 2131165673;
  public static final int expandv_btn = 2131165674;
  public static final int expandv_disabled = 2131165675;
  public static final int expandv_pushed = 2131165676;
  public static final int expandv_pushed2 = 2131165677;
  /**
   * This is the widest step between neighbouring values in the class: expandv_pushed2 is
   * 2131165677 and fab_bg_mini is 2131165700, 23 apart. No field holds any value in between.
   */
  public static final int fab_bg_mini = 2131165700;
  public static final int fab_bg_normal = 2131165701;
  public static final int fab_label_background = 2131165702;
  public static final int facebook = 2131165703;
  public static final int fav_icon = 2131165704;
  public static final int fav_labelcorner = 2131165705;
  public static final int favorites = 2131165706;
  public static final int fcp_btn = 2131165707;
  public static final int fcp_btn_pushed = 2131165708;
  public static final int fcp_selector = 2131165709;
  public static final int featured = 2131165710;
  public static final int filter = 2131165711;
  public static final int filter_btn = 2131165712;
  public static final int filter_pushed = 2131165713;
  /**
   * flipped_ref sits between the two flip groups, so flipv is fliph + 5 (2131165719 = 2131165714 +
   * 5), not + 4. Mirroring one flip direction to the other by a fixed offset of four would return
   * fliph_pushed's neighbour, flipped_ref, instead of flipv.
   */
  public static final int fliph = 2131165714;
  public static final int fliph_btn = 2131165715;
  public static final int fliph_disabled = 2131165716;
  public static final int fliph_pushed = 2131165717;
  public static final int flipped_ref = 2131165718;
  public static final int flipv = 2131165719;
  public static final int flipv_btn = 2131165720;
  public static final int flipv_disabled = 2131165721;
  public static final int flipv_pushed = 2131165722;
  public static final int follow_shape = 2131165723;
  public static final int follow_shape_invert = 2131165724;
  public static final int gallery = 2131165725;
  public static final int geometry_shadow = 2131165727;
  public static final int go_button = 2131165728;
  public static final int go_button_invert = 2131165729;
  public static final int googleg_disabled_color_18 = 2131165730;
  public static final int googleg_standard_color_18 = 2131165731;
  public static final int gradient = 2131165732;
  public static final int green_check = 2131165733;
  public static final int header_bg = 2131165734;
  /**
   * hidepanel has base, _btn, _pushed and _pushed2 on 2131165735 to 2131165738, with no _disabled
   * field. showpanel below repeats this layout at 2131166030 to 2131166033, so each showpanel
   * value is its hidepanel counterpart plus 295.
   */
  public static final int hidepanel = 2131165735;
  public static final int hidepanel_btn = 2131165736;
  public static final int hidepanel_pushed = 2131165737;
  public static final int hidepanel_pushed2 = 2131165738;
  public static final int hue = 2131165739;
  public static final int hue_btn = 2131165740;
  public static final int hue_disabled = 2131165741;
  public static final int hue_pushed = 2131165742;
  /**
   * The 18 ic_ fields are contiguous, from 2131165743 to 2131165760. The icon_ fields continue
   * directly from 2131165761 through icon_sv at 2131165773, so the two prefixes together form one
   * unbroken run of 31 values.
   */
  public static final int ic_action_collapse = 2131165743;
  public static final int ic_action_expand = 2131165744;
  public static final int ic_action_search = 2131165745;
  public static final int ic_arrow_back_black_24 = 2131165746;
  public static final int ic_chevron_right_24dp = 2131165747;
  public static final int ic_clear_black_24 = 2131165748;
  public static final int ic_clock_black_24dp = 2131165749;
  public static final int ic_keyboard_black_24dp = 2131165750;
  public static final int ic_launcher = 2131165751;
  public static final int ic_m3_chip_check = 2131165752;
  public static final int ic_m3_chip_checked_circle = 2131165753;
  public static final int ic_m3_chip_close = 2131165754;
  public static final int ic_mtrl_checked_circle = 2131165755;
  public static final int ic_mtrl_chip_checked_black = 2131165756;
  public static final int ic_mtrl_chip_checked_circle = 2131165757;
  public static final int ic_mtrl_chip_close_circle = 2131165758;
  public static final int ic_search_black_24 = 2131165759;
  public static final int ic_undobar_undo = 2131165760;
  public static final int icon = 2131165761;
  public static final int icon_favorite = 2131165762;
  public static final int icon_favorite_disabled = 2131165763;
  public static final int icon_large = 2131165764;
  public static final int icon_pf = 2131165765;
  public static final int icon_pm = 2131165766;
  public static final int icon_pnt = 2131165767;
  public static final int icon_ps = 2131165768;
  public static final int icon_ptl = 2131165769;
  public static final int icon_px = 2131165770;
  public static final int icon_sb = 2131165771;
  public static final int icon_sp = 2131165772;
  public static final int icon_sv = 2131165773;
  public static final int italic = 2131165774;
  public static final int italic2x = 2131165775;
  public static final int item_selector_transparent_default = 2131165776;
  public static final int left_arrow = 2131165777;
  /**
   * The like_ group is like_empty, like_empty_disabled, like_empty_press, like_empty_white and
   * like_fill, on 2131165778 to 2131165782. The filled variant is the last of the five, four above
   * like_empty.
   */
  public static final int like_empty = 2131165778;
  public static final int like_empty_disabled = 2131165779;
  public static final int like_empty_press = 2131165780;
  public static final int like_empty_white = 2131165781;
  public static final int like_fill = 2131165782;
  public static final int list_card_background = 2131165783;
  public static final int list_card_selector = 2131165784;
  /**
   * lock3 is 2131165786, two above list_card_selector (2131165784). Its counterpart unlock3 is
   * 2131166103, far down the list, so the two cannot be derived from each other.
   */
  public static final int lock3 = 2131165786;
  public static final int lock_full_watermark = 2131165787;
  public static final int logo = 2131165788;
  public static final int logo_big = 2131165789;
  /**
   * The m3_ fields start at 2131165792, three above logo_big (2131165789), and run contiguously to
   * 2131165802. The material_ fields continue from 2131165803 to 2131165812.
   */
  public static final int m3_appbar_background = 2131165792;
  public static final int m3_avd_hide_password = 2131165793;
  public static final int m3_avd_show_password = 2131165794;
  public static final int m3_password_eye = 2131165795;
  public static final int m3_popupmenu_background_overlay = 2131165796;
  public static final int m3_radiobutton_ripple = 2131165797;
  public static final int m3_selection_control_ripple = 2131165798;
  public static final int m3_tabs_background = 2131165799;
  public static final int m3_tabs_line_indicator = 2131165800;
  public static final int m3_tabs_rounded_line_indicator = 2131165801;
  public static final int m3_tabs_transparent_background = 2131165802;
  public static final int material_cursor_drawable = 2131165803;
  public static final int material_ic_calendar_black_24dp = 2131165804;
  public static final int material_ic_clear_black_24dp = 2131165805;
  public static final int material_ic_edit_black_24dp = 2131165806;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165807;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165808;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165809;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165810;
  public static final int material_ic_menu_arrow_down_black_24dp = 2131165811;
  public static final int material_ic_menu_arrow_up_black_24dp = 2131165812;
  /**
   * The menu_ block starts at 2131165813. It contains the four-field groups menu_close, menu_cut
   * and menu_down, then steps from menu_down_pushed (2131165829) to menu_edit (2131165832),
   * leaving two values unused before the last quartet.
   */
  public static final int menu_add = 2131165813;
  public static final int menu_add_big = 2131165814;
  public static final int menu_back = 2131165815;
  public static final int menu_bubble = 2131165816;
  public static final int menu_cats = 2131165817;
  public static final int menu_close = 2131165818;
  public static final int menu_close_btn = 2131165819;
  public static final int menu_close_disabled = 2131165820;
  public static final int menu_close_pushed = 2131165821;
  public static final int menu_cut = 2131165822;
  public static final int menu_cut_btn = 2131165823;
  public static final int menu_cut_disabled = 2131165824;
  public static final int menu_cut_pushed = 2131165825;
  public static final int menu_down = 2131165826;
  public static final int menu_down_btn = 2131165827;
  public static final int menu_down_disabled = 2131165828;
  public static final int menu_down_pushed = 2131165829;
  public static final int menu_edit = 2131165832;
  public static final int menu_edit_btn = 2131165833;
  public static final int menu_edit_disabled = 2131165834;
  public static final int menu_edit_pushed = 2131165835;
  public static final int menu_effect = 2131165836;
  public static final int menu_go = 2131165837;
  public static final int menu_hd = 2131165838;
  public static final int menu_lock = 2131165839;
  public static final int menu_next = 2131165840;
  public static final int menu_next_darkgray = 2131165841;
  public static final int menu_nextoptions = 2131165842;
  public static final int menu_otherapps = 2131165843;
  public static final int menu_refresh = 2131165844;
  public static final int menu_reuse = 2131165845;
  public static final int menu_search = 2131165846;
  public static final int menu_send = 2131165847;
  public static final int menu_settings = 2131165848;
  public static final int menu_share = 2131165849;
  public static final int menu_shopping = 2131165850;
  /**
   * menu_tag has only a _disabled partner, one value higher (2131165851 and 2131165852), and no
   * _btn or _pushed field.
   */
  public static final int menu_tag = 2131165851;
  public static final int menu_tag_disabled = 2131165852;
  public static final int menu_text = 2131165853;
  public static final int menu_three_dots = 2131165854;
  public static final int menu_unlock = 2131165855;
  public static final int menu_user = 2131165856;
  public static final int menu_users = 2131165857;
  public static final int menu_wallpaper = 2131165858;
  /**
   * These two fields are out of alphabetical order among their neighbours but in numeric order,
   * 2131165859 and 2131165860, between menu_wallpaper (2131165858) and move (2131165861).
   * Declaration order in this class follows value, not name, so placing a field by its name could
   * break the ascending sequence.
   */
  public static final int zentevan_icon = 2131165859;
  public static final int zentevan_icon_white = 2131165860;
  public static final int move = 2131165861;
  public static final int move_btn = 2131165862;
  public static final int move_press = 2131165863;
  /**
   * The 37 mtrl_ fields are contiguous, from 2131165864 to 2131165900. The mtrl_switch_thumb_
   * variants inside them are named by state pairs as they stand; there is no rule for computing
   * one from another.
   */
  public static final int mtrl_bottomsheet_drag_handle = 2131165864;
  public static final int mtrl_checkbox_button = 2131165865;
  public static final int mtrl_checkbox_button_checked_unchecked = 2131165866;
  public static final int mtrl_checkbox_button_icon = 2131165867;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 2131165868;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 2131165869;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 2131165870;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165871;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 2131165872;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165873;
  public static final int mtrl_checkbox_button_unchecked_checked = 2131165874;
  public static final int mtrl_dialog_background = 2131165875;
  public static final int mtrl_dropdown_arrow = 2131165876;
  public static final int mtrl_ic_arrow_drop_down = 2131165877;
  public static final int mtrl_ic_arrow_drop_up = 2131165878;
  public static final int mtrl_ic_cancel = 2131165879;
  public static final int mtrl_ic_check_mark = 2131165880;
  public static final int mtrl_ic_checkbox_checked = 2131165881;
  public static final int mtrl_ic_checkbox_unchecked = 2131165882;
  public static final int mtrl_ic_error = 2131165883;
  public static final int mtrl_ic_indeterminate = 2131165884;
  public static final int mtrl_navigation_bar_item_background = 2131165885;
  public static final int mtrl_popupmenu_background = 2131165886;
  public static final int mtrl_popupmenu_background_overlay = 2131165887;
  public static final int mtrl_switch_thumb = 2131165888;
  public static final int mtrl_switch_thumb_checked = 2131165889;
  public static final int mtrl_switch_thumb_checked_pressed = 2131165890;
  public static final int mtrl_switch_thumb_checked_unchecked = 2131165891;
  public static final int mtrl_switch_thumb_pressed = 2131165892;
  public static final int mtrl_switch_thumb_pressed_checked = 2131165893;
  public static final int mtrl_switch_thumb_pressed_unchecked = 2131165894;
  public static final int mtrl_switch_thumb_unchecked = 2131165895;
  public static final int mtrl_switch_thumb_unchecked_checked = 2131165896;
  public static final int mtrl_switch_thumb_unchecked_pressed = 2131165897;
  public static final int mtrl_switch_track = 2131165898;
  public static final int mtrl_switch_track_decoration = 2131165899;
  public static final int mtrl_tabs_default_indicator = 2131165900;
  public static final int navigation_empty_icon = 2131165901;
  public static final int new_labelcorner = 2131165902;
  public static final int news_count_rectangle = 2131165903;
  public static final int no_audio = 2131165904;
  public static final int no_bubble = 2131165905;
  public static final int no_profile = 2131165906;
  public static final int no_thumb = 2131165907;
  public static final int no_thumb2 = 2131165908;
  public static final int no_thumb_transparent = 2131165909;
  public static final int nonselecteditem_dot = 2131165910;
  public static final int notif_icon = 2131165911;
  /**
   * The 13 notification_ and notify_ fields run contiguously, from 2131165912 to 2131165924,
   * ending with notify_panel_notification_icon_bg.
   */
  public static final int notification_action_background = 2131165912;
  public static final int notification_bg = 2131165913;
  public static final int notification_bg_low = 2131165914;
  public static final int notification_bg_low_normal = 2131165915;
  public static final int notification_bg_low_pressed = 2131165916;
  public static final int notification_bg_normal = 2131165917;
  public static final int notification_bg_normal_pressed = 2131165918;
  public static final int notification_icon_background = 2131165919;
  public static final int notification_overlay = 2131165920;
  public static final int notification_template_icon_bg = 2131165921;
  public static final int notification_template_icon_low_bg = 2131165922;
  public static final int notification_tile_bg = 2131165923;
  public static final int notify_panel_notification_icon_bg = 2131165924;
  public static final int ops_featured = 2131165925;
  public static final int options_border = 2131165926;
  public static final int panel_button_background = 2131165927;
  /**
   * param_collapse and param_expand are blank finals that the static block sets to 2131165928 and
   * 2131165929. This places them between panel_button_background (2131165927) and pause
   * (2131165930). Like drawer_frame, they are unusable as case labels, and reading them
   * initializes the class.
   */
  public static final int param_collapse;
  public static final int param_expand;
  public static final int pause = 2131165930;
  /**
   * From pickphoto_button_camera (2131165932) through pnnt_gem_white (2131165958), 27 fields
   * occupy 27 consecutive values across the pickphoto_, pickvideo_, picturebubble_, picturetext_,
   * picturevideo_, play and pnnt_ prefixes. pause (2131165930) is followed by an unused value
   * before this run.
   */
  public static final int pickphoto_button_camera = 2131165932;
  public static final int pickphoto_button_gallery = 2131165933;
  public static final int pickphoto_button_gallery_video = 2131165934;
  public static final int pickphoto_button_go = 2131165935;
  public static final int pickphoto_button_mask = 2131165936;
  public static final int pickphoto_button_options = 2131165937;
  public static final int pickphoto_button_social = 2131165938;
  public static final int pickphoto_button_videocam = 2131165939;
  public static final int pickphoto_info = 2131165940;
  public static final int pickphoto_outline_star = 2131165941;
  public static final int pickphoto_play = 2131165942;
  public static final int pickphoto_star = 2131165943;
  public static final int pickvideo_rechoose_button = 2131165944;
  public static final int picturebubble_button_bubble = 2131165945;
  public static final int picturebubble_button_picture = 2131165946;
  public static final int picturetext_button_photo = 2131165947;
  public static final int picturetext_button_text = 2131165948;
  public static final int picturevideo_button_picture = 2131165949;
  public static final int picturevideo_button_video = 2131165950;
  public static final int play = 2131165951;
  public static final int play_animation = 2131165952;
  public static final int play_appbutton = 2131165953;
  public static final int play_press = 2131165954;
  public static final int playandroid = 2131165955;
  public static final int plus_icon = 2131165956;
  public static final int pnnt_gem = 2131165957;
  public static final int pnnt_gem_white = 2131165958;
  /**
   * preview_button_locked is 2131165960 and recycle_bg is 2131165965, a step of 5, so no field
   * holds 2131165961 through 2131165964.
   */
  public static final int preview_button_locked = 2131165960;
  public static final int recycle_bg = 2131165965;
  public static final int recycle_bg_colored = 2131165966;
  /**
   * The refilter group mixes suffixes: refilter_btn_pushed, refilter_press and
   * refilter_view_original_press, alongside _disabled and _selector, on 2131165967 to 2131165975.
   * Code that assembles these names must use each spelling exactly as declared.
   */
  public static final int refilter = 2131165967;
  public static final int refilter_btn = 2131165968;
  public static final int refilter_btn_pushed = 2131165969;
  public static final int refilter_disabled = 2131165970;
  public static final int refilter_press = 2131165971;
  public static final int refilter_selector = 2131165972;
  public static final int refilter_view_original = 2131165973;
  public static final int refilter_view_original_disabled = 2131165974;
  public static final int refilter_view_original_press = 2131165975;
  public static final int refilterto = 2131165976;
  public static final int refresh = 2131165977;
  public static final int refresh_button = 2131165978;
  public static final int refresh_pressed = 2131165979;
  public static final int remove_btn = 2131165980;
  public static final int remove_btn2 = 2131165981;
  public static final int report = 2131165982;
  public static final int right_arrow = 2131165983;
  /**
   * These three fields are spelled riple_ as declared. A search or reflective lookup for the
   * prefix ripple_ matches only the eight ripple_ fields that follow, 2131165987 to 2131165994.
   */
  public static final int riple_edit_profile_community_button = 2131165984;
  public static final int riple_follow_community_button = 2131165985;
  public static final int riple_unfollow_community_button = 2131165986;
  public static final int ripple_fab = 2131165987;
  public static final int ripple_image_profile = 2131165988;
  public static final int ripple_refilter = 2131165989;
  public static final int ripple_selector = 2131165990;
  public static final int ripple_selector_card = 2131165991;
  public static final int ripple_selector_grid = 2131165992;
  public static final int ripple_selector_without_padding = 2131165993;
  public static final int ripple_tab_profile_following_followers = 2131165994;
  public static final int rotleft = 2131165995;
  public static final int rotleft_btn = 2131165996;
  public static final int rotleft_disabled = 2131165997;
  public static final int rotleft_pushed = 2131165998;
  public static final int rotright = 2131165999;
  public static final int rotright_btn = 2131166000;
  public static final int rotright_disabled = 2131166001;
  public static final int rotright_pushed = 2131166002;
  public static final int roundcornershape = 2131166003;
  public static final int roundcornershape2 = 2131166004;
  public static final int rounded_progress_bg = 2131166005;
  public static final int sat = 2131166006;
  public static final int sat_btn = 2131166007;
  public static final int sat_disabled = 2131166008;
  public static final int sat_pushed = 2131166009;
  /**
   * select_picture is 2131166011 and selected_item is 2131166013, so nothing holds 2131166012
   * between them.
   */
  public static final int search = 2131166010;
  public static final int select_picture = 2131166011;
  public static final int selected_item = 2131166013;
  public static final int selected_item_without_padding = 2131166014;
  public static final int selecteditem_dot = 2131166015;
  public static final int selector_follow_color_community = 2131166016;
  public static final int selector_follow_community = 2131166017;
  public static final int selector_tab_activity_community = 2131166018;
  public static final int selector_tab_profile_following_followers = 2131166019;
  public static final int separator = 2131166020;
  public static final int separator2 = 2131166021;
  public static final int settings = 2131166022;
  public static final int settings_btn = 2131166023;
  public static final int settings_disabled = 2131166024;
  public static final int settings_pressed = 2131166025;
  public static final int share = 2131166026;
  public static final int share_disabled = 2131166027;
  public static final int share_featured = 2131166028;
  public static final int share_press = 2131166029;
  public static final int showpanel = 2131166030;
  public static final int showpanel_btn = 2131166031;
  public static final int showpanel_pushed = 2131166032;
  public static final int showpanel_pushed2 = 2131166033;
  public static final int skewh = 2131166034;
  public static final int skewh_btn = 2131166035;
  public static final int skewh_disabled = 2131166036;
  public static final int skewh_pushed = 2131166037;
  public static final int skewv = 2131166038;
  public static final int skewv_btn = 2131166039;
  public static final int skewv_disabled = 2131166040;
  public static final int skewv_pushed = 2131166041;
  /**
   * splash_drawable is 2131166047, six above skewv_pushed (2131166041). This break separates the
   * skew groups from the rest of the list.
   */
  public static final int splash_drawable = 2131166047;
  public static final int spring_dot_background = 2131166048;
  public static final int spring_dot_stroke_background = 2131166049;
  /**
   * stop has _disabled and _pressed but no _btn, so stop_pressed is base + 2 (2131166052), where a
   * four-field group would have _disabled.
   */
  public static final int stop = 2131166050;
  public static final int stop_disabled = 2131166051;
  public static final int stop_pressed = 2131166052;
  /**
   * The text-style entries come as a plain field followed by a 2x field one higher: strikethrough
   * 2131166053 and strikethrough2x 2131166054. bold, italic, underline, underline_double and
   * underline_error follow the same pattern, but underline_error has a third field,
   * underline_errorcopy2x, at 2131166094.
   */
  public static final int strikethrough = 2131166053;
  public static final int strikethrough2x = 2131166054;
  public static final int tab_activity_community = 2131166055;
  public static final int tab_bg_selector = 2131166056;
  public static final int tab_indicator_ab = 2131166057;
  public static final int tab_profile_community = 2131166058;
  /**
   * tab_text_selector is declared between the selected and unselected trios. As a result
   * tab_unselected is tab_selected + 4 (2131166063 = 2131166059 + 4), not + 3, and every
   * unselected variant is its selected counterpart plus 4.
   */
  public static final int tab_selected = 2131166059;
  public static final int tab_selected_focused = 2131166060;
  public static final int tab_selected_pressed = 2131166061;
  public static final int tab_text_selector = 2131166062;
  public static final int tab_unselected = 2131166063;
  public static final int tab_unselected_focused = 2131166064;
  public static final int tab_unselected_pressed = 2131166065;
  public static final int test_level_drawable = 2131166066;
  public static final int texfield_searchview_holo_light = 2131166067;
  public static final int text_baloon = 2131166068;
  public static final int textfield_search_default_holo_light = 2131166069;
  public static final int textfield_search_selected_holo_light = 2131166070;
  public static final int thumbnail_border = 2131166071;
  public static final int toback = 2131166072;
  public static final int toback_btn = 2131166073;
  public static final int toback_disabled = 2131166074;
  public static final int toback_pushed = 2131166075;
  public static final int tofront = 2131166076;
  public static final int tofront_btn = 2131166077;
  public static final int tofront_disabled = 2131166078;
  public static final int tofront_pushed = 2131166079;
  public static final int tooltip_frame_dark = 2131166080;
  public static final int tooltip_frame_light = 2131166081;
  public static final int transparency = 2131166082;
  public static final int transparency_btn = 2131166083;
  public static final int transparency_disabled = 2131166084;
  public static final int transparency_pushed = 2131166085;
  public static final int tutorial_bg = 2131166086;
  public static final int tutorial_item_without_padding = 2131166087;
  public static final int underline = 2131166088;
  public static final int underline2x = 2131166089;
  public static final int underline_double = 2131166090;
  public static final int underline_double2x = 2131166091;
  public static final int underline_error = 2131166092;
  public static final int underline_error2x = 2131166093;
  public static final int underline_errorcopy2x = 2131166094;
  public static final int undo_icon = 2131166095;
  public static final int undo_icon_btn = 2131166096;
  public static final int undo_icon_disabled = 2131166097;
  public static final int undo_icon_pressed = 2131166098;
  /**
   * undobar, undobar_button, undobar_button_focused and undobar_button_pressed occupy 2131166099
   * to 2131166102. They are separate from the undo_icon group just above them.
   */
  public static final int undobar = 2131166099;
  public static final int undobar_button = 2131166100;
  public static final int undobar_button_focused = 2131166101;
  public static final int undobar_button_pressed = 2131166102;
  public static final int unlock3 = 2131166103;
  /**
   * videocam, videocam_capture_button and videocam_stop_button are 2131166104 to 2131166106. The
   * capture_button_videocam group declared earlier holds unrelated values from 2131165455 to
   * 2131165457.
   */
  public static final int videocam = 2131166104;
  public static final int videocam_capture_button = 2131166105;
  public static final int videocam_stop_button = 2131166106;
  public static final int warning_sign = 2131166107;
  /**
   * watermark is a blank final that the static block sets to 2131166108, filling the slot between
   * warning_sign (2131166107) and white_preset (2131166109). Unlike lock_full_watermark, it is
   * read at run time and cannot be a case label.
   */
  public static final int watermark;
  public static final int white_preset = 2131166109;
  public static final int worm_dot_background = 2131166110;
  public static final int worm_dot_stroke_background = 2131166111;
  /**
   * zoomin has the full four-field layout on 2131166112 to 2131166115, while zoomout has only a
   * base and a _pushed field, 2131166116 and 2131166117. There is no zoomout_btn or
   * zoomout_disabled.
   */
  public static final int zoomin = 2131166112;
  public static final int zoomin_btn = 2131166113;
  public static final int zoomin_disabled = 2131166114;
  public static final int zoomin_pushed = 2131166115;
  public static final int zoomout = 2131166116;
  /**
   * This is the largest value in the class, 2131166117, which is 16317530 below Integer.MAX_VALUE
   * (2147483647). Every value is therefore positive, but adding two of them in int arithmetic
   * overflows to a negative number. A field added later keeps the ascending order only if its
   * value exceeds this one.
   */
  public static final int zoomout_pushed = 2131166117;

  // Assigned at class initialization, so these are not compile-time constants
  static {
    // The four assignments run once, in this order, when the class is initialized. Because each
    // target is a blank final, the compiler requires exactly one assignment to each of them on
    // every path through this block. Dropping a line or assigning one of these fields twice is a
    // compile error.
    drawer_frame = 2131165612;
    // 2131165928 places param_collapse directly after panel_button_background (2131165927) in the
    // ascending sequence.
    param_collapse = 2131165928;
    param_expand = 2131165929;
    // 2131166108 places watermark directly between warning_sign (2131166107) and white_preset
    // (2131166109).
    watermark = 2131166108;
  }
}
