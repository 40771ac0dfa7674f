/*
 * Declares a table of named int constants and nothing else: 578 public static final fields, each
 * set to a hex literal, with no methods and no mutable state. The values form one unbroken run
 * that rises by one per field in declaration order, from 0x7f080022 for the first field to
 * 0x7f080263 for the last. The fields are listed in ascending character order of their names, so
 * any field's value is 0x7f080022 plus its zero-based position in the list. Callers read the
 * fields directly, and nothing has to be set up or called first.
 */
package app.render;

/** Drawable resource ids. */
public final class DrawableIds {

    /**
     * First entry of the run, at position 0, so it holds the base value 0x7f080022 exactly. Every
     * later value is this base plus the field's position. The upper sixteen bits stay 0x7f08 for
     * all 578 entries, because the largest offset, 577, only raises the low half to 0x0263. Each
     * field is a constant variable with a literal initializer, so Java resolves its value into any
     * class that reads it when that class is compiled. Changing a number here therefore means
     * recompiling those readers too.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080022;
    public static final int abc_action_bar_item_background_material = 0x7f080023;
    public static final int abc_btn_borderless_material = 0x7f080024;
    public static final int abc_btn_check_material = 0x7f080025;
    /**
     * Names are sorted by plain character order, so a name that is a prefix of another comes
     * first. For example, abc_btn_check_material (0x7f080025) sits directly before
     * abc_btn_check_material_anim (0x7f080026). A new name keeps this rule only if it goes in at
     * its sorted spot. If the run is kept unbroken, every value after that spot then moves up by
     * one.
     */
    public static final int abc_btn_check_material_anim = 0x7f080026;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f080027;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f080028;
    public static final int abc_btn_colored_material = 0x7f080029;
    public static final int abc_btn_default_mtrl_shape = 0x7f08002a;
    public static final int abc_btn_radio_material = 0x7f08002b;
    public static final int abc_btn_radio_material_anim = 0x7f08002c;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08002d;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f08002e;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f08002f;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080030;
    /**
     * Every value lies between 0x7f080022 and 0x7f080263, which is below 0x80000000. Each one is
     * therefore a positive Java int, and 0 and negative numbers never appear among them.
     */
    public static final int abc_cab_background_internal_bg = 0x7f080031;
    public static final int abc_cab_background_top_material = 0x7f080032;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080033;
    public static final int abc_control_background_material = 0x7f080034;
    public static final int abc_dialog_material_background = 0x7f080035;
    public static final int abc_edit_text_material = 0x7f080036;
    public static final int abc_ic_ab_back_material = 0x7f080037;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f080038;
    public static final int abc_ic_clear_material = 0x7f080039;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08003a;
    public static final int abc_ic_go_search_api_material = 0x7f08003b;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08003c;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f08003d;
    public static final int abc_ic_menu_overflow_material = 0x7f08003e;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08003f;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080040;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080041;
    public static final int abc_ic_search_api_material = 0x7f080042;
    public static final int abc_ic_voice_search_api_material = 0x7f080043;
    /**
     * No two fields share a value, because each step adds exactly one. Any group of these
     * constants can therefore serve together as case labels in one switch statement, where the
     * language would reject duplicate labels.
     */
    public static final int abc_item_background_holo_dark = 0x7f080044;
    public static final int abc_item_background_holo_light = 0x7f080045;
    public static final int abc_list_divider_material = 0x7f080046;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080047;
    public static final int abc_list_focused_holo = 0x7f080048;
    public static final int abc_list_longpressed_holo = 0x7f080049;
    public static final int abc_list_pressed_holo_dark = 0x7f08004a;
    public static final int abc_list_pressed_holo_light = 0x7f08004b;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f08004c;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08004d;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08004e;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08004f;
    public static final int abc_list_selector_holo_dark = 0x7f080050;
    public static final int abc_list_selector_holo_light = 0x7f080051;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080052;
    public static final int abc_popup_background_mtrl_mult = 0x7f080053;
    public static final int abc_ratingbar_indicator_material = 0x7f080054;
    public static final int abc_ratingbar_material = 0x7f080055;
    public static final int abc_ratingbar_small_material = 0x7f080056;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080057;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080058;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080059;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f08005a;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f08005b;
    public static final int abc_seekbar_thumb_material = 0x7f08005c;
    public static final int abc_seekbar_tick_mark_material = 0x7f08005d;
    public static final int abc_seekbar_track_material = 0x7f08005e;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08005f;
    public static final int abc_spinner_textfield_background_material = 0x7f080060;
    public static final int abc_star_black_48dp = 0x7f080061;
    public static final int abc_star_half_black_48dp = 0x7f080062;
    public static final int abc_switch_thumb_material = 0x7f080063;
    public static final int abc_switch_track_mtrl_alpha = 0x7f080064;
    public static final int abc_tab_indicator_material = 0x7f080065;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080066;
    public static final int abc_text_cursor_material = 0x7f080067;
    public static final int abc_text_select_handle_left_mtrl = 0x7f080068;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f080069;
    public static final int abc_text_select_handle_right_mtrl = 0x7f08006a;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f08006b;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08006c;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08006d;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08006e;
    public static final int abc_textfield_search_material = 0x7f08006f;
    public static final int abc_vector_test = 0x7f080070;
    /**
     * The abc_ names end just above at 0x7f080070, position 78, and action_bar follows at
     * 0x7f080071. It comes next only because 'abc' sorts before 'act' ('b' is below 'c'); the
     * values themselves mark no grouping.
     */
    public static final int action_bar = 0x7f080071;
    public static final int admob_close_button_black_circle_white_cross = 0x7f080072;
    public static final int admob_close_button_white_circle_black_cross = 0x7f080073;
    public static final int avd_hide_password = 0x7f080074;
    public static final int avd_show_password = 0x7f080075;
    public static final int background_progress = 0x7f080076;
    public static final int banner_bombs = 0x7f080077;
    public static final int banner_buy = 0x7f080078;
    public static final int banner_easy = 0x7f080079;
    public static final int banner_medium = 0x7f08007a;
    public static final int banner_rateus = 0x7f08007b;
    public static final int banner_removeads = 0x7f08007c;
    public static final int banner_share = 0x7f08007d;
    /**
     * Worked example of the position rule: bomb is at position 92, so its low byte is 0x22 + 92 =
     * 34 + 92 = 126 = 0x7e, giving 0x7f08007e. The names bomb_none2 and bombs_bomb follow it
     * because '_' (0x5f) sorts below 's' (0x73).
     */
    public static final int bomb = 0x7f08007e;
    public static final int bomb_none2 = 0x7f08007f;
    public static final int bombs_bomb = 0x7f080080;
    public static final int bombs_buy = 0x7f080081;
    public static final int bombs_die = 0x7f080082;
    public static final int bombs_rate = 0x7f080083;
    public static final int bombs_share = 0x7f080084;
    public static final int btn_checkbox_checked_mtrl = 0x7f080085;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080086;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080087;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080088;
    public static final int btn_radio_off_mtrl = 0x7f080089;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08008a;
    public static final int btn_radio_on_mtrl = 0x7f08008b;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08008c;
    public static final int city_pig = 0x7f08008d;
    public static final int common_full_open_on_phone = 0x7f08008e;
    public static final int common_google_signin_btn_icon_dark = 0x7f08008f;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f080090;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f080091;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080092;
    public static final int common_google_signin_btn_icon_disabled = 0x7f080093;
    public static final int common_google_signin_btn_icon_light = 0x7f080094;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f080095;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f080096;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f080097;
    public static final int common_google_signin_btn_text_dark = 0x7f080098;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f080099;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f08009a;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08009b;
    public static final int common_google_signin_btn_text_disabled = 0x7f08009c;
    public static final int common_google_signin_btn_text_light = 0x7f08009d;
    public static final int common_google_signin_btn_text_light_focused = 0x7f08009e;
    public static final int common_google_signin_btn_text_light_normal = 0x7f08009f;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800a0;
    /**
     * The eight credits_ entries run from 0x7f0800a1 to 0x7f0800a8. Their values follow name order
     * only, which is why credits_end comes before credits_start ('e' is below 's').
     */
    public static final int credits_animations = 0x7f0800a1;
    public static final int credits_ela = 0x7f0800a2;
    public static final int credits_end = 0x7f0800a3;
    public static final int credits_micha = 0x7f0800a4;
    public static final int credits_start = 0x7f0800a5;
    public static final int credits_story = 0x7f0800a6;
    public static final int credits_svein = 0x7f0800a7;
    public static final int credits_thanks = 0x7f0800a8;
    public static final int design_fab_background = 0x7f0800a9;
    public static final int design_ic_visibility = 0x7f0800aa;
    public static final int design_ic_visibility_off = 0x7f0800ab;
    public static final int design_password_eye = 0x7f0800ac;
    public static final int design_snackbar_background = 0x7f0800ad;
    /**
     * The fields difficulty0, difficulty1 and difficulty2 are adjacent, so difficulty0 + n gives
     * difficulty n for n from 0 to 2 (0x7f0800ae, 0x7f0800af, 0x7f0800b0). Adding 3 does not stop
     * past the digits: it lands on difficulty_locked (0x7f0800b1), which sorts after them because
     * '_' is above every digit.
     */
    public static final int difficulty0 = 0x7f0800ae;
    public static final int difficulty1 = 0x7f0800af;
    public static final int difficulty2 = 0x7f0800b0;
    public static final int difficulty_locked = 0x7f0800b1;
    /**
     * First of the gl_ names, which run through gl_truffle_fast at 0x7f08010e. They share only a
     * name prefix, so their range would split if a name sorting between two of them were added.
     */
    public static final int gl_blood_anim3 = 0x7f0800b2;
    public static final int gl_city_berghain = 0x7f0800b3;
    public static final int gl_city_berghain_entry = 0x7f0800b4;
    public static final int gl_city_berghain_exit = 0x7f0800b5;
    public static final int gl_city_berlin = 0x7f0800b6;
    public static final int gl_city_dallas = 0x7f0800b7;
    public static final int gl_city_heaven = 0x7f0800b8;
    public static final int gl_city_heaven_entry = 0x7f0800b9;
    public static final int gl_city_heaven_exit = 0x7f0800ba;
    public static final int gl_city_newyork = 0x7f0800bb;
    public static final int gl_city_oslo = 0x7f0800bc;
    public static final int gl_city_rio1 = 0x7f0800bd;
    public static final int gl_city_rio2 = 0x7f0800be;
    public static final int gl_city_sidney = 0x7f0800bf;
    public static final int gl_city_tajmahal = 0x7f0800c0;
    public static final int gl_city_telaviv = 0x7f0800c1;
    public static final int gl_earth_anim = 0x7f0800c2;
    public static final int gl_earth_anim_old = 0x7f0800c3;
    public static final int gl_enemy_anim = 0x7f0800c4;
    public static final int gl_explosion = 0x7f0800c5;
    /**
     * Each obstacle number has a base name plus suffixed variants, but the sets of variants
     * differ. Numbers 1 to 4 have _berghain, _heaven and _insideheaven, 5 and 6 lack _berghain, 7
     * has only _heaven, and 8 has none. The gap from gl_obstacleN to the next number is therefore
     * 4 for N from 1 to 4 (0x7f0800c6 to 0x7f0800ca, for instance), then 3, 3 and 2 for N = 5, 6
     * and 7.
     */
    public static final int gl_obstacle1 = 0x7f0800c6;
    public static final int gl_obstacle1_berghain = 0x7f0800c7;
    public static final int gl_obstacle1_heaven = 0x7f0800c8;
    public static final int gl_obstacle1_insideheaven = 0x7f0800c9;
    public static final int gl_obstacle2 = 0x7f0800ca;
    public static final int gl_obstacle2_berghain = 0x7f0800cb;
    public static final int gl_obstacle2_heaven = 0x7f0800cc;
    public static final int gl_obstacle2_insideheaven = 0x7f0800cd;
    public static final int gl_obstacle3 = 0x7f0800ce;
    public static final int gl_obstacle3_berghain = 0x7f0800cf;
    public static final int gl_obstacle3_heaven = 0x7f0800d0;
    public static final int gl_obstacle3_insideheaven = 0x7f0800d1;
    public static final int gl_obstacle4 = 0x7f0800d2;
    public static final int gl_obstacle4_berghain = 0x7f0800d3;
    public static final int gl_obstacle4_heaven = 0x7f0800d4;
    public static final int gl_obstacle4_insideheaven = 0x7f0800d5;
    public static final int gl_obstacle5 = 0x7f0800d6;
    public static final int gl_obstacle5_heaven = 0x7f0800d7;
    public static final int gl_obstacle5_insideheaven = 0x7f0800d8;
    public static final int gl_obstacle6 = 0x7f0800d9;
    public static final int gl_obstacle6_heaven = 0x7f0800da;
    public static final int gl_obstacle6_insideheaven = 0x7f0800db;
    public static final int gl_obstacle7 = 0x7f0800dc;
    public static final int gl_obstacle7_heaven = 0x7f0800dd;
    public static final int gl_obstacle8 = 0x7f0800de;
    public static final int gl_pig_anim = 0x7f0800df;
    /**
     * These 44 entries run from 0x7f0800e0 to 0x7f08010b. Their two-digit suffixes have gaps (00
     * to 06, 10 to 16, and so on up to 56, then 60), but their values have none. The value
     * therefore cannot be worked out from the suffix read as a number. The extra entry _00_singlet
     * also sits between _00 and _01, at 0x7f0800e1, which shifts every later entry by one.
     */
    public static final int gl_startscreen_pig2_00 = 0x7f0800e0;
    public static final int gl_startscreen_pig2_00_singlet = 0x7f0800e1;
    public static final int gl_startscreen_pig2_01 = 0x7f0800e2;
    public static final int gl_startscreen_pig2_02 = 0x7f0800e3;
    public static final int gl_startscreen_pig2_03 = 0x7f0800e4;
    public static final int gl_startscreen_pig2_04 = 0x7f0800e5;
    public static final int gl_startscreen_pig2_05 = 0x7f0800e6;
    public static final int gl_startscreen_pig2_06 = 0x7f0800e7;
    public static final int gl_startscreen_pig2_10 = 0x7f0800e8;
    public static final int gl_startscreen_pig2_11 = 0x7f0800e9;
    public static final int gl_startscreen_pig2_12 = 0x7f0800ea;
    public static final int gl_startscreen_pig2_13 = 0x7f0800eb;
    public static final int gl_startscreen_pig2_14 = 0x7f0800ec;
    public static final int gl_startscreen_pig2_15 = 0x7f0800ed;
    public static final int gl_startscreen_pig2_16 = 0x7f0800ee;
    public static final int gl_startscreen_pig2_20 = 0x7f0800ef;
    public static final int gl_startscreen_pig2_21 = 0x7f0800f0;
    public static final int gl_startscreen_pig2_22 = 0x7f0800f1;
    public static final int gl_startscreen_pig2_23 = 0x7f0800f2;
    public static final int gl_startscreen_pig2_24 = 0x7f0800f3;
    public static final int gl_startscreen_pig2_25 = 0x7f0800f4;
    public static final int gl_startscreen_pig2_26 = 0x7f0800f5;
    public static final int gl_startscreen_pig2_30 = 0x7f0800f6;
    public static final int gl_startscreen_pig2_31 = 0x7f0800f7;
    public static final int gl_startscreen_pig2_32 = 0x7f0800f8;
    public static final int gl_startscreen_pig2_33 = 0x7f0800f9;
    public static final int gl_startscreen_pig2_34 = 0x7f0800fa;
    public static final int gl_startscreen_pig2_35 = 0x7f0800fb;
    public static final int gl_startscreen_pig2_36 = 0x7f0800fc;
    public static final int gl_startscreen_pig2_40 = 0x7f0800fd;
    public static final int gl_startscreen_pig2_41 = 0x7f0800fe;
    public static final int gl_startscreen_pig2_42 = 0x7f0800ff;
    public static final int gl_startscreen_pig2_43 = 0x7f080100;
    public static final int gl_startscreen_pig2_44 = 0x7f080101;
    public static final int gl_startscreen_pig2_45 = 0x7f080102;
    public static final int gl_startscreen_pig2_46 = 0x7f080103;
    public static final int gl_startscreen_pig2_50 = 0x7f080104;
    public static final int gl_startscreen_pig2_51 = 0x7f080105;
    public static final int gl_startscreen_pig2_52 = 0x7f080106;
    public static final int gl_startscreen_pig2_53 = 0x7f080107;
    public static final int gl_startscreen_pig2_54 = 0x7f080108;
    public static final int gl_startscreen_pig2_55 = 0x7f080109;
    public static final int gl_startscreen_pig2_56 = 0x7f08010a;
    public static final int gl_startscreen_pig2_60 = 0x7f08010b;
    public static final int gl_texture_earth = 0x7f08010c;
    public static final int gl_truffle = 0x7f08010d;
    public static final int gl_truffle_fast = 0x7f08010e;
    public static final int googleg_disabled_color_18 = 0x7f08010f;
    public static final int googleg_standard_color_18 = 0x7f080110;
    public static final int help = 0x7f080111;
    public static final int ic_arrow_down_24dp = 0x7f080112;
    public static final int ic_banner = 0x7f080113;
    public static final int ic_clock_black_24dp = 0x7f080114;
    public static final int ic_keyboard_black_24dp = 0x7f080115;
    public static final int ic_location_notification = 0x7f080116;
    public static final int ic_m3_chip_check = 0x7f080117;
    public static final int ic_m3_chip_checked_circle = 0x7f080118;
    public static final int ic_m3_chip_close = 0x7f080119;
    public static final int ic_mtrl_checked_circle = 0x7f08011a;
    public static final int ic_mtrl_chip_checked_black = 0x7f08011b;
    public static final int ic_mtrl_chip_checked_circle = 0x7f08011c;
    public static final int ic_mtrl_chip_close_circle = 0x7f08011d;
    public static final int ic_verified_user_black_24dp = 0x7f08011e;
    public static final int large_background_progress = 0x7f08011f;
    public static final int leaderboard = 0x7f080120;
    public static final int left = 0x7f080121;
    public static final int left_black = 0x7f080122;
    /**
     * The m3_ names (0x7f080123 to 0x7f08012a) sort before marker (0x7f08012b) because '3' (0x33)
     * is below 'a' (0x61).
     */
    public static final int m3_appbar_background = 0x7f080123;
    public static final int m3_popupmenu_background_overlay = 0x7f080124;
    public static final int m3_radiobutton_ripple = 0x7f080125;
    public static final int m3_selection_control_ripple = 0x7f080126;
    public static final int m3_tabs_background = 0x7f080127;
    public static final int m3_tabs_line_indicator = 0x7f080128;
    public static final int m3_tabs_rounded_line_indicator = 0x7f080129;
    public static final int m3_tabs_transparent_background = 0x7f08012a;
    public static final int marker = 0x7f08012b;
    public static final int material_cursor_drawable = 0x7f08012c;
    public static final int material_ic_calendar_black_24dp = 0x7f08012d;
    public static final int material_ic_clear_black_24dp = 0x7f08012e;
    public static final int material_ic_edit_black_24dp = 0x7f08012f;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f080130;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080131;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080132;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080133;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080134;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080135;
    public static final int menu = 0x7f080136;
    public static final int menu_out = 0x7f080137;
    public static final int mtrl_bottomsheet_drag_handle = 0x7f080138;
    public static final int mtrl_checkbox_button = 0x7f080139;
    public static final int mtrl_checkbox_button_checked_unchecked = 0x7f08013a;
    public static final int mtrl_checkbox_button_icon = 0x7f08013b;
    public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f08013c;
    public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08013d;
    public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08013e;
    public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08013f;
    public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f080140;
    public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f080141;
    public static final int mtrl_checkbox_button_unchecked_checked = 0x7f080142;
    public static final int mtrl_dialog_background = 0x7f080143;
    public static final int mtrl_dropdown_arrow = 0x7f080144;
    public static final int mtrl_ic_arrow_drop_down = 0x7f080145;
    public static final int mtrl_ic_arrow_drop_up = 0x7f080146;
    public static final int mtrl_ic_cancel = 0x7f080147;
    public static final int mtrl_ic_check_mark = 0x7f080148;
    public static final int mtrl_ic_checkbox_checked = 0x7f080149;
    public static final int mtrl_ic_checkbox_unchecked = 0x7f08014a;
    public static final int mtrl_ic_error = 0x7f08014b;
    public static final int mtrl_ic_indeterminate = 0x7f08014c;
    public static final int mtrl_navigation_bar_item_background = 0x7f08014d;
    public static final int mtrl_popupmenu_background = 0x7f08014e;
    public static final int mtrl_popupmenu_background_overlay = 0x7f08014f;
    /**
     * The ten mtrl_switch_thumb entries take 0x7f080150 to 0x7f080159. Their suffix order is
     * alphabetical, so pressed, checked and unchecked variants are interleaved rather than grouped
     * by state.
     */
    public static final int mtrl_switch_thumb = 0x7f080150;
    public static final int mtrl_switch_thumb_checked = 0x7f080151;
    public static final int mtrl_switch_thumb_checked_pressed = 0x7f080152;
    public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080153;
    public static final int mtrl_switch_thumb_pressed = 0x7f080154;
    public static final int mtrl_switch_thumb_pressed_checked = 0x7f080155;
    public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080156;
    public static final int mtrl_switch_thumb_unchecked = 0x7f080157;
    public static final int mtrl_switch_thumb_unchecked_checked = 0x7f080158;
    public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f080159;
    public static final int mtrl_switch_track = 0x7f08015a;
    public static final int mtrl_switch_track_decoration = 0x7f08015b;
    public static final int mtrl_tabs_default_indicator = 0x7f08015c;
    /**
     * In each of the four off/on pairs (music, sound, options_notification and options_vibration),
     * off is listed first because 'f' sorts below 'n'. In every one of them the on value is the
     * off value plus one; here music_off is 0x7f08015d and music_on is 0x7f08015e.
     */
    public static final int music_off = 0x7f08015d;
    public static final int music_on = 0x7f08015e;
    public static final int navigation_empty_icon = 0x7f08015f;
    public static final int next_new = 0x7f080160;
    /**
     * The name notification and its fifteen suffixed names come before
     * notify_panel_notification_icon_bg (0x7f080171). The split falls at the sixth character,
     * where 'i' sorts below 'y'.
     */
    public static final int notification = 0x7f080161;
    public static final int notification_action_background = 0x7f080162;
    public static final int notification_bg = 0x7f080163;
    public static final int notification_bg_low = 0x7f080164;
    public static final int notification_bg_low_normal = 0x7f080165;
    public static final int notification_bg_low_pressed = 0x7f080166;
    public static final int notification_bg_normal = 0x7f080167;
    public static final int notification_bg_normal_pressed = 0x7f080168;
    public static final int notification_bomb_image_0 = 0x7f080169;
    public static final int notification_bomb_image_thumbnail = 0x7f08016a;
    public static final int notification_icon_background = 0x7f08016b;
    public static final int notification_image = 0x7f08016c;
    public static final int notification_image_thumbnail = 0x7f08016d;
    public static final int notification_template_icon_bg = 0x7f08016e;
    public static final int notification_template_icon_low_bg = 0x7f08016f;
    public static final int notification_tile_bg = 0x7f080170;
    public static final int notify_panel_notification_icon_bg = 0x7f080171;
    /**
     * The options_ names run from 0x7f080172 to options_vibration_on at 0x7f080192, 33 entries in
     * all. Among them are the fourteen numbered level entries and the two levelx entries.
     */
    public static final int options_achievements = 0x7f080172;
    public static final int options_buy = 0x7f080173;
    public static final int options_contact = 0x7f080174;
    public static final int options_facebook = 0x7f080175;
    public static final int options_info = 0x7f080176;
    public static final int options_instagram = 0x7f080177;
    public static final int options_leaderboard = 0x7f080178;
    public static final int options_legal = 0x7f080179;
    /**
     * The value of options_levelN cannot be found by adding N - 1 to this one. The fields
     * options_level10 to options_level14 sort between options_level1 and options_level2. As a
     * result, options_level2 is 0x7f080180, which is six more than options_level1 at 0x7f08017a.
     */
    public static final int options_level1 = 0x7f08017a;
    public static final int options_level10 = 0x7f08017b;
    public static final int options_level11 = 0x7f08017c;
    public static final int options_level12 = 0x7f08017d;
    public static final int options_level13 = 0x7f08017e;
    public static final int options_level14 = 0x7f08017f;
    /**
     * The entries options_level2 to options_level9 are consecutive (0x7f080180 to 0x7f080187).
     * Within that span, level n equals options_level2 + (n - 2); for example, level5 is 0x180 + 3
     * = 0x183 in the low half.
     */
    public static final int options_level2 = 0x7f080180;
    public static final int options_level3 = 0x7f080181;
    public static final int options_level4 = 0x7f080182;
    public static final int options_level5 = 0x7f080183;
    public static final int options_level6 = 0x7f080184;
    public static final int options_level7 = 0x7f080185;
    public static final int options_level8 = 0x7f080186;
    public static final int options_level9 = 0x7f080187;
    /**
     * options_levels follows options_level9 because 's' (0x73) is above '9' (0x39). The two levelx
     * entries come after it because 'x' is above 's'.
     */
    public static final int options_levels = 0x7f080188;
    public static final int options_levelx1 = 0x7f080189;
    public static final int options_levelx2 = 0x7f08018a;
    public static final int options_notification_off = 0x7f08018b;
    public static final int options_notification_on = 0x7f08018c;
    public static final int options_rate = 0x7f08018d;
    public static final int options_share = 0x7f08018e;
    public static final int options_shop = 0x7f08018f;
    public static final int options_twitter = 0x7f080190;
    public static final int options_vibration_off = 0x7f080191;
    public static final int options_vibration_on = 0x7f080192;
    public static final int pig_lose = 0x7f080193;
    public static final int pig_share = 0x7f080194;
    public static final int pig_title = 0x7f080195;
    public static final int pig_win = 0x7f080196;
    public static final int preference_list_divider_material = 0x7f080197;
    public static final int previous_new = 0x7f080198;
    public static final int ravie_dead = 0x7f080199;
    public static final int ravie_lucky = 0x7f08019a;
    public static final int retry = 0x7f08019b;
    public static final int right = 0x7f08019c;
    public static final int right_black = 0x7f08019d;
    public static final int share = 0x7f08019e;
    public static final int share2 = 0x7f08019f;
    public static final int shop2 = 0x7f0801a0;
    public static final int skip = 0x7f0801a1;
    public static final int skip_white = 0x7f0801a2;
    public static final int skiplevel = 0x7f0801a3;
    public static final int sound_off = 0x7f0801a4;
    public static final int sound_on = 0x7f0801a5;
    public static final int star = 0x7f0801a6;
    public static final int start_intro = 0x7f0801a7;
    public static final int start_title = 0x7f0801a8;
    /**
     * The story entries span 0x7f0801a9 to 0x7f080251, 169 fields in fourteen numbered groups.
     * Because sorting is by character, groups 10 to 14 come before group 1. For instance,
     * story10_1 precedes story1_1 because '0' (0x30) sorts below '_' (0x5f).
     */
    public static final int story10_1 = 0x7f0801a9;
    /**
     * Inside a group the second number also sorts as text, so story10_10 to story10_17 (0x7f0801aa
     * to 0x7f0801b1) sit between story10_1 and story10_2. That makes story10_2 equal to story10_1
     * + 9 (0x1a9 + 9 = 0x1b2), not story10_1 + 1.
     */
    public static final int story10_10 = 0x7f0801aa;
    public static final int story10_11 = 0x7f0801ab;
    public static final int story10_12 = 0x7f0801ac;
    public static final int story10_13 = 0x7f0801ad;
    public static final int story10_14 = 0x7f0801ae;
    public static final int story10_15 = 0x7f0801af;
    public static final int story10_16 = 0x7f0801b0;
    public static final int story10_17 = 0x7f0801b1;
    public static final int story10_2 = 0x7f0801b2;
    public static final int story10_3 = 0x7f0801b3;
    public static final int story10_4 = 0x7f0801b4;
    public static final int story10_5 = 0x7f0801b5;
    public static final int story10_6 = 0x7f0801b6;
    public static final int story10_7 = 0x7f0801b7;
    public static final int story10_8 = 0x7f0801b8;
    public static final int story10_9 = 0x7f0801b9;
    public static final int story11_1 = 0x7f0801ba;
    public static final int story11_10 = 0x7f0801bb;
    public static final int story11_11 = 0x7f0801bc;
    public static final int story11_12 = 0x7f0801bd;
    public static final int story11_13 = 0x7f0801be;
    public static final int story11_14 = 0x7f0801bf;
    public static final int story11_15 = 0x7f0801c0;
    public static final int story11_16 = 0x7f0801c1;
    public static final int story11_2 = 0x7f0801c2;
    public static final int story11_3 = 0x7f0801c3;
    public static final int story11_4 = 0x7f0801c4;
    public static final int story11_5 = 0x7f0801c5;
    public static final int story11_6 = 0x7f0801c6;
    public static final int story11_7 = 0x7f0801c7;
    public static final int story11_8 = 0x7f0801c8;
    public static final int story11_9 = 0x7f0801c9;
    public static final int story12_1 = 0x7f0801ca;
    public static final int story12_10 = 0x7f0801cb;
    public static final int story12_11 = 0x7f0801cc;
    public static final int story12_12 = 0x7f0801cd;
    public static final int story12_13 = 0x7f0801ce;
    public static final int story12_14 = 0x7f0801cf;
    public static final int story12_15 = 0x7f0801d0;
    public static final int story12_16 = 0x7f0801d1;
    public static final int story12_17 = 0x7f0801d2;
    public static final int story12_2 = 0x7f0801d3;
    public static final int story12_3 = 0x7f0801d4;
    public static final int story12_4 = 0x7f0801d5;
    public static final int story12_5 = 0x7f0801d6;
    public static final int story12_6 = 0x7f0801d7;
    public static final int story12_7 = 0x7f0801d8;
    public static final int story12_8 = 0x7f0801d9;
    public static final int story12_9 = 0x7f0801da;
    /**
     * The groups are not the same size. Groups 10 to 14 hold 17, 16, 17, 10 and 18 entries, and
     * groups 1 to 9 hold 9, 7, 7, 10, 15, 11, 8, 11 and 13. The start of a group therefore cannot
     * be found by multiplying its number by a fixed size.
     */
    public static final int story13_1 = 0x7f0801db;
    public static final int story13_10 = 0x7f0801dc;
    public static final int story13_2 = 0x7f0801dd;
    public static final int story13_3 = 0x7f0801de;
    public static final int story13_4 = 0x7f0801df;
    public static final int story13_5 = 0x7f0801e0;
    public static final int story13_6 = 0x7f0801e1;
    public static final int story13_7 = 0x7f0801e2;
    public static final int story13_8 = 0x7f0801e3;
    public static final int story13_9 = 0x7f0801e4;
    public static final int story14_1 = 0x7f0801e5;
    public static final int story14_10 = 0x7f0801e6;
    public static final int story14_11 = 0x7f0801e7;
    public static final int story14_12 = 0x7f0801e8;
    public static final int story14_13 = 0x7f0801e9;
    public static final int story14_14 = 0x7f0801ea;
    public static final int story14_15 = 0x7f0801eb;
    public static final int story14_16 = 0x7f0801ec;
    public static final int story14_17 = 0x7f0801ed;
    public static final int story14_2 = 0x7f0801ee;
    public static final int story14_3 = 0x7f0801ef;
    public static final int story14_4 = 0x7f0801f0;
    public static final int story14_5 = 0x7f0801f1;
    public static final int story14_6 = 0x7f0801f2;
    public static final int story14_7 = 0x7f0801f3;
    public static final int story14_8 = 0x7f0801f4;
    public static final int story14_9 = 0x7f0801f5;
    /**
     * story14_last sorts after story14_9 because 'l' is above '9', which makes it the final entry
     * of group 14 at 0x7f0801f6. story1_1 follows at 0x7f0801f7.
     */
    public static final int story14_last = 0x7f0801f6;
    public static final int story1_1 = 0x7f0801f7;
    public static final int story1_2 = 0x7f0801f8;
    public static final int story1_3 = 0x7f0801f9;
    public static final int story1_4 = 0x7f0801fa;
    public static final int story1_5 = 0x7f0801fb;
    public static final int story1_6 = 0x7f0801fc;
    public static final int story1_7 = 0x7f0801fd;
    public static final int story1_8 = 0x7f0801fe;
    public static final int story1_9 = 0x7f0801ff;
    /**
     * story1_9 is 0x7f0801ff and story2_1 is 0x7f080200, so the run carries across a byte boundary
     * here. Adding one to 0x01ff gives 0x0200, which means the low byte alone does not keep the
     * entries in order.
     */
    public static final int story2_1 = 0x7f080200;
    public static final int story2_2 = 0x7f080201;
    public static final int story2_3 = 0x7f080202;
    public static final int story2_4 = 0x7f080203;
    public static final int story2_5 = 0x7f080204;
    public static final int story2_6 = 0x7f080205;
    public static final int story2_7 = 0x7f080206;
    public static final int story3_1 = 0x7f080207;
    public static final int story3_2 = 0x7f080208;
    public static final int story3_3 = 0x7f080209;
    public static final int story3_4 = 0x7f08020a;
    public static final int story3_5 = 0x7f08020b;
    public static final int story3_6 = 0x7f08020c;
    public static final int story3_7 = 0x7f08020d;
    public static final int story4_1 = 0x7f08020e;
    public static final int story4_2 = 0x7f08020f;
    public static final int story4_3 = 0x7f080210;
    public static final int story4_4 = 0x7f080211;
    public static final int story4_5 = 0x7f080212;
    public static final int story4_6 = 0x7f080213;
    public static final int story4_7 = 0x7f080214;
    public static final int story4_8 = 0x7f080215;
    /**
     * Group 4 ends with two entries that share the story4_9 stem and differ only in their suffix.
     * Each still gets its own consecutive value (0x7f080216 and 0x7f080217), and no plain story4_9
     * constant exists.
     */
    public static final int story4_9_new_york = 0x7f080216;
    public static final int story4_9_tromso = 0x7f080217;
    public static final int story5_1 = 0x7f080218;
    public static final int story5_10 = 0x7f080219;
    /**
     * Positions 11 and 12 of group 5 each have two suffixed entries, and position 13 has one.
     * Together with story5_10, these six fields sit between story5_1 (0x7f080218) and story5_2
     * (0x7f08021f), a gap of 7.
     */
    public static final int story5_11_meeting_cow = 0x7f08021a;
    public static final int story5_11_meeting_svein = 0x7f08021b;
    public static final int story5_12_meeting_cow = 0x7f08021c;
    public static final int story5_12_meeting_svein = 0x7f08021d;
    public static final int story5_13_meeting_svein = 0x7f08021e;
    public static final int story5_2 = 0x7f08021f;
    public static final int story5_3 = 0x7f080220;
    public static final int story5_4 = 0x7f080221;
    public static final int story5_5 = 0x7f080222;
    public static final int story5_6 = 0x7f080223;
    public static final int story5_7 = 0x7f080224;
    public static final int story5_8 = 0x7f080225;
    public static final int story5_9 = 0x7f080226;
    public static final int story6_1 = 0x7f080227;
    /**
     * story6_10_last_date (0x7f080228) sorts between story6_1 and story6_2 because its character
     * after '1' is '0', which is below '_'. Group 6 ends with two story6_9 entries, with last_date
     * (0x7f080230) ahead of new_date (0x7f080231) because 'l' is below 'n'.
     */
    public static final int story6_10_last_date = 0x7f080228;
    public static final int story6_2 = 0x7f080229;
    public static final int story6_3 = 0x7f08022a;
    public static final int story6_4 = 0x7f08022b;
    public static final int story6_5 = 0x7f08022c;
    public static final int story6_6 = 0x7f08022d;
    public static final int story6_7 = 0x7f08022e;
    public static final int story6_8 = 0x7f08022f;
    public static final int story6_9_last_date = 0x7f080230;
    public static final int story6_9_new_date = 0x7f080231;
    public static final int story7_1 = 0x7f080232;
    public static final int story7_2 = 0x7f080233;
    public static final int story7_3 = 0x7f080234;
    public static final int story7_4 = 0x7f080235;
    public static final int story7_5 = 0x7f080236;
    public static final int story7_6 = 0x7f080237;
    public static final int story7_7 = 0x7f080238;
    public static final int story7_8 = 0x7f080239;
    public static final int story8_1 = 0x7f08023a;
    public static final int story8_10 = 0x7f08023b;
    public static final int story8_11 = 0x7f08023c;
    public static final int story8_2 = 0x7f08023d;
    public static final int story8_3 = 0x7f08023e;
    public static final int story8_4 = 0x7f08023f;
    public static final int story8_5 = 0x7f080240;
    public static final int story8_6 = 0x7f080241;
    public static final int story8_7 = 0x7f080242;
    public static final int story8_8 = 0x7f080243;
    public static final int story8_9 = 0x7f080244;
    /**
     * Group 9 is the final story group and ends with story9_9 at 0x7f080251. Group numbers also
     * sort as text, so group 9 follows group 8 here but comes after group 14 in the list as a
     * whole.
     */
    public static final int story9_1 = 0x7f080245;
    public static final int story9_10 = 0x7f080246;
    public static final int story9_11 = 0x7f080247;
    public static final int story9_12 = 0x7f080248;
    public static final int story9_13 = 0x7f080249;
    public static final int story9_2 = 0x7f08024a;
    public static final int story9_3 = 0x7f08024b;
    public static final int story9_4 = 0x7f08024c;
    public static final int story9_5 = 0x7f08024d;
    public static final int story9_6 = 0x7f08024e;
    public static final int story9_7 = 0x7f08024f;
    public static final int story9_8 = 0x7f080250;
    public static final int story9_9 = 0x7f080251;
    /**
     * swipe (0x7f080252) follows the story block because 'w' is above 't' at the second character.
     */
    public static final int swipe = 0x7f080252;
    public static final int test_level_drawable = 0x7f080253;
    /**
     * tile_black and tile_white are adjacent (0x7f080254 and 0x7f080255), so the white value is
     * the black value plus one.
     */
    public static final int tile_black = 0x7f080254;
    public static final int tile_white = 0x7f080255;
    public static final int tooltip_frame_dark = 0x7f080256;
    public static final int tooltip_frame_light = 0x7f080257;
    /**
     * The tutorial names run from 0x7f080258 to tutorial_truffle_slow at 0x7f080262, 11 entries.
     * The bare name tutorial comes first because a prefix sorts before any longer name that starts
     * with it.
     */
    public static final int tutorial = 0x7f080258;
    public static final int tutorial_arrow_left = 0x7f080259;
    public static final int tutorial_arrow_right = 0x7f08025a;
    public static final int tutorial_bomb = 0x7f08025b;
    public static final int tutorial_left_hover = 0x7f08025c;
    public static final int tutorial_left_tap = 0x7f08025d;
    public static final int tutorial_right_hover = 0x7f08025e;
    public static final int tutorial_right_tap = 0x7f08025f;
    public static final int tutorial_start = 0x7f080260;
    public static final int tutorial_truffle_fast = 0x7f080261;
    public static final int tutorial_truffle_slow = 0x7f080262;
    /**
     * Last entry, at position 577: 0x22 + 577 = 0x22 + 0x241 = 0x263, giving 0x7f080263. A new
     * name that sorts after tv_play can take 0x7f080264 without moving any existing value. A name
     * that sorts anywhere earlier would shift every value after it if the run is to stay unbroken.
     */
    public static final int tv_play = 0x7f080263;
}
