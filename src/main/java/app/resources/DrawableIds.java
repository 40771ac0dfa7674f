/*
 * Maps names to fixed int identifiers, one per public static final field, for callers to pass
 * wherever an int id is expected. Most fields are compile-time constants, so javac copies their
 * values into each class that reads them, and changing a value here means rebuilding those classes
 * too. Three fields are blank finals set in the static block instead, so reads of them go through
 * this class at run time and load it on first use. Values rise strictly from top to bottom, so no
 * two fields share an id.
 */
package app.resources;

/**
 * Declared final and holding only static fields, so it cannot be subclassed; no constructor is
 * declared, so the compiler's implicit public one is the only one.
 */
public final class DrawableIds {

    /**
     * Starts an unbroken run in which each value is one more than the one above it, from
     * 2131165218 here to 2131165296 at abc_vector_test, 79 fields in all.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131165218;
    public final static int abc_action_bar_item_background_material = 2131165219;
    public final static int abc_btn_borderless_material = 2131165220;
    public final static int abc_btn_check_material = 2131165221;
    public final static int abc_btn_check_material_anim = 2131165222;
    public final static int abc_btn_check_to_on_mtrl_000 = 2131165223;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131165224;
    public final static int abc_btn_colored_material = 2131165225;
    public final static int abc_btn_default_mtrl_shape = 2131165226;
    public final static int abc_btn_radio_material = 2131165227;
    public final static int abc_btn_radio_material_anim = 2131165228;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131165229;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131165230;
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131165231;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131165232;
    public final static int abc_cab_background_internal_bg = 2131165233;
    public final static int abc_cab_background_top_material = 2131165234;
    public final static int abc_cab_background_top_mtrl_alpha = 2131165235;
    public final static int abc_control_background_material = 2131165236;
    public final static int abc_dialog_material_background = 2131165237;
    public final static int abc_edit_text_material = 2131165238;
    public final static int abc_ic_ab_back_material = 2131165239;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131165240;
    public final static int abc_ic_clear_material = 2131165241;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131165242;
    public final static int abc_ic_go_search_api_material = 2131165243;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131165244;
    public final static int abc_ic_menu_cut_mtrl_alpha = 2131165245;
    public final static int abc_ic_menu_overflow_material = 2131165246;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131165247;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131165248;
    public final static int abc_ic_menu_share_mtrl_alpha = 2131165249;
    public final static int abc_ic_search_api_material = 2131165250;
    public final static int abc_ic_voice_search_api_material = 2131165251;
    public final static int abc_item_background_holo_dark = 2131165252;
    public final static int abc_item_background_holo_light = 2131165253;
    public final static int abc_list_divider_material = 2131165254;
    public final static int abc_list_divider_mtrl_alpha = 2131165255;
    public final static int abc_list_focused_holo = 2131165256;
    public final static int abc_list_longpressed_holo = 2131165257;
    public final static int abc_list_pressed_holo_dark = 2131165258;
    public final static int abc_list_pressed_holo_light = 2131165259;
    public final static int abc_list_selector_background_transition_holo_dark = 2131165260;
    public final static int abc_list_selector_background_transition_holo_light = 2131165261;
    public final static int abc_list_selector_disabled_holo_dark = 2131165262;
    public final static int abc_list_selector_disabled_holo_light = 2131165263;
    public final static int abc_list_selector_holo_dark = 2131165264;
    public final static int abc_list_selector_holo_light = 2131165265;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131165266;
    public final static int abc_popup_background_mtrl_mult = 2131165267;
    public final static int abc_ratingbar_indicator_material = 2131165268;
    public final static int abc_ratingbar_material = 2131165269;
    public final static int abc_ratingbar_small_material = 2131165270;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131165271;
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131165272;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131165273;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131165274;
    public final static int abc_scrubber_track_mtrl_alpha = 2131165275;
    public final static int abc_seekbar_thumb_material = 2131165276;
    public final static int abc_seekbar_tick_mark_material = 2131165277;
    public final static int abc_seekbar_track_material = 2131165278;
    public final static int abc_spinner_mtrl_am_alpha = 2131165279;
    public final static int abc_spinner_textfield_background_material = 2131165280;
    public final static int abc_star_black_48dp = 2131165281;
    public final static int abc_star_half_black_48dp = 2131165282;
    public final static int abc_switch_thumb_material = 2131165283;
    public final static int abc_switch_track_mtrl_alpha = 2131165284;
    public final static int abc_tab_indicator_material = 2131165285;
    public final static int abc_tab_indicator_mtrl_alpha = 2131165286;
    public final static int abc_text_cursor_material = 2131165287;
    public final static int abc_text_select_handle_left_mtrl = 2131165288;
    public final static int abc_text_select_handle_middle_mtrl = 2131165289;
    public final static int abc_text_select_handle_right_mtrl = 2131165290;
    public final static int abc_textfield_activated_mtrl_alpha = 2131165291;
    public final static int abc_textfield_default_mtrl_alpha = 2131165292;
    public final static int abc_textfield_search_activated_mtrl_alpha = 2131165293;
    public final static int abc_textfield_search_default_mtrl_alpha = 2131165294;
    public final static int abc_textfield_search_material = 2131165295;
    public final static int abc_vector_test = 2131165296;
    /**
     * The value 2131165297 is skipped just above this field, the first gap in the sequence; no
     * field in this class holds it.
     */
    public final static int admob_close_button_black_circle_white_cross = 2131165298;
    public final static int admob_close_button_white_circle_black_cross = 2131165299;
    public final static int avd_hide_password = 2131165300;
    public final static int avd_show_password = 2131165301;
    /**
     * Blank final with no initializer, so the static block must assign it exactly once, here to
     * 2131165302, which sits between 2131165301 above and 2131165317 below. Because it is not a
     * compile-time constant, it cannot be used as a case label in a switch, unlike the
     * literal-initialized fields.
     */
    public final static int background_progress;
    /**
     * Resumes at 2131165317, leaving 2131165303 to 2131165316 unheld by any field; the eight btn_
     * fields then run consecutively to 2131165324.
     */
    public final static int btn_checkbox_checked_mtrl = 2131165317;
    public final static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165318;
    public final static int btn_checkbox_unchecked_mtrl = 2131165319;
    public final static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165320;
    public final static int btn_radio_off_mtrl = 2131165321;
    public final static int btn_radio_off_to_on_mtrl_animation = 2131165322;
    public final static int btn_radio_on_mtrl = 2131165323;
    public final static int btn_radio_on_to_off_mtrl_animation = 2131165324;
    /**
     * Skips 2131165325; the 19 fields from here run without a break up to 2131165344.
     */
    public final static int common_full_open_on_phone = 2131165326;
    public final static int common_google_signin_btn_icon_dark = 2131165327;
    public final static int common_google_signin_btn_icon_dark_focused = 2131165328;
    public final static int common_google_signin_btn_icon_dark_normal = 2131165329;
    public final static int common_google_signin_btn_icon_dark_normal_background = 2131165330;
    public final static int common_google_signin_btn_icon_disabled = 2131165331;
    public final static int common_google_signin_btn_icon_light = 2131165332;
    public final static int common_google_signin_btn_icon_light_focused = 2131165333;
    public final static int common_google_signin_btn_icon_light_normal = 2131165334;
    public final static int common_google_signin_btn_icon_light_normal_background = 2131165335;
    public final static int common_google_signin_btn_text_dark = 2131165336;
    public final static int common_google_signin_btn_text_dark_focused = 2131165337;
    public final static int common_google_signin_btn_text_dark_normal = 2131165338;
    public final static int common_google_signin_btn_text_dark_normal_background = 2131165339;
    public final static int common_google_signin_btn_text_disabled = 2131165340;
    public final static int common_google_signin_btn_text_light = 2131165341;
    public final static int common_google_signin_btn_text_light_focused = 2131165342;
    public final static int common_google_signin_btn_text_light_normal = 2131165343;
    public final static int common_google_signin_btn_text_light_normal_background = 2131165344;
    /**
     * Jumps from 2131165344 to 2131165353, then five consecutive values follow up to 2131165357.
     */
    public final static int design_fab_background = 2131165353;
    public final static int design_ic_visibility = 2131165354;
    public final static int design_ic_visibility_off = 2131165355;
    public final static int design_password_eye = 2131165356;
    public final static int design_snackbar_background = 2131165357;
    /**
     * The 97 values from 2131165358 through 2131165454 belong to no field here; this pair then
     * takes 2131165455 and 2131165456.
     */
    public final static int googleg_disabled_color_18 = 2131165455;
    public final static int googleg_standard_color_18 = 2131165456;
    /**
     * The values 2131165457 and 2131165459 are skipped on either side of this field.
     */
    public final static int ic_arrow_down_24dp = 2131165458;
    public final static int ic_clock_black_24dp = 2131165460;
    public final static int ic_keyboard_black_24dp = 2131165461;
    /**
     * Set to 2131165462 in the static block, between ic_keyboard_black_24dp at 2131165461 and
     * ic_m3_chip_check at 2131165463, so the ascending order holds even though this field is not a
     * compile-time constant.
     */
    public final static int ic_location_notification;
    public final static int ic_m3_chip_check = 2131165463;
    public final static int ic_m3_chip_checked_circle = 2131165464;
    public final static int ic_m3_chip_close = 2131165465;
    public final static int ic_mtrl_checked_circle = 2131165466;
    public final static int ic_mtrl_chip_checked_black = 2131165467;
    public final static int ic_mtrl_chip_checked_circle = 2131165468;
    public final static int ic_mtrl_chip_close_circle = 2131165469;
    /**
     * Assigned 2131165471 in the static block, above ic_mtrl_chip_close_circle at 2131165469 and
     * below m3_appbar_background at 2131165475; 2131165470 and 2131165472 to 2131165474 are held
     * by no field.
     */
    public final static int large_background_progress;
    public final static int m3_appbar_background = 2131165475;
    public final static int m3_popupmenu_background_overlay = 2131165476;
    public final static int m3_radiobutton_ripple = 2131165477;
    public final static int m3_selection_control_ripple = 2131165478;
    public final static int m3_tabs_background = 2131165479;
    public final static int m3_tabs_line_indicator = 2131165480;
    public final static int m3_tabs_rounded_line_indicator = 2131165481;
    public final static int m3_tabs_transparent_background = 2131165482;
    /**
     * The value 2131165483 is skipped before this field; the ten fields from here run
     * consecutively to 2131165493.
     */
    public final static int material_cursor_drawable = 2131165484;
    public final static int material_ic_calendar_black_24dp = 2131165485;
    public final static int material_ic_clear_black_24dp = 2131165486;
    public final static int material_ic_edit_black_24dp = 2131165487;
    public final static int material_ic_keyboard_arrow_left_black_24dp = 2131165488;
    public final static int material_ic_keyboard_arrow_next_black_24dp = 2131165489;
    public final static int material_ic_keyboard_arrow_previous_black_24dp = 2131165490;
    public final static int material_ic_keyboard_arrow_right_black_24dp = 2131165491;
    public final static int material_ic_menu_arrow_down_black_24dp = 2131165492;
    public final static int material_ic_menu_arrow_up_black_24dp = 2131165493;
    /**
     * Resumes at 2131165496 after skipping two values, then runs 37 fields without a gap up to
     * 2131165532.
     */
    public final static int mtrl_bottomsheet_drag_handle = 2131165496;
    public final static int mtrl_checkbox_button = 2131165497;
    public final static int mtrl_checkbox_button_checked_unchecked = 2131165498;
    public final static int mtrl_checkbox_button_icon = 2131165499;
    public final static int mtrl_checkbox_button_icon_checked_indeterminate = 2131165500;
    public final static int mtrl_checkbox_button_icon_checked_unchecked = 2131165501;
    public final static int mtrl_checkbox_button_icon_indeterminate_checked = 2131165502;
    public final static int mtrl_checkbox_button_icon_indeterminate_unchecked = 2131165503;
    public final static int mtrl_checkbox_button_icon_unchecked_checked = 2131165504;
    public final static int mtrl_checkbox_button_icon_unchecked_indeterminate = 2131165505;
    public final static int mtrl_checkbox_button_unchecked_checked = 2131165506;
    public final static int mtrl_dialog_background = 2131165507;
    public final static int mtrl_dropdown_arrow = 2131165508;
    public final static int mtrl_ic_arrow_drop_down = 2131165509;
    public final static int mtrl_ic_arrow_drop_up = 2131165510;
    public final static int mtrl_ic_cancel = 2131165511;
    public final static int mtrl_ic_check_mark = 2131165512;
    public final static int mtrl_ic_checkbox_checked = 2131165513;
    public final static int mtrl_ic_checkbox_unchecked = 2131165514;
    public final static int mtrl_ic_error = 2131165515;
    public final static int mtrl_ic_indeterminate = 2131165516;
    public final static int mtrl_navigation_bar_item_background = 2131165517;
    public final static int mtrl_popupmenu_background = 2131165518;
    public final static int mtrl_popupmenu_background_overlay = 2131165519;
    public final static int mtrl_switch_thumb = 2131165520;
    public final static int mtrl_switch_thumb_checked = 2131165521;
    public final static int mtrl_switch_thumb_checked_pressed = 2131165522;
    public final static int mtrl_switch_thumb_checked_unchecked = 2131165523;
    public final static int mtrl_switch_thumb_pressed = 2131165524;
    public final static int mtrl_switch_thumb_pressed_checked = 2131165525;
    public final static int mtrl_switch_thumb_pressed_unchecked = 2131165526;
    public final static int mtrl_switch_thumb_unchecked = 2131165527;
    public final static int mtrl_switch_thumb_unchecked_checked = 2131165528;
    public final static int mtrl_switch_thumb_unchecked_pressed = 2131165529;
    public final static int mtrl_switch_track = 2131165530;
    public final static int mtrl_switch_track_decoration = 2131165531;
    public final static int mtrl_tabs_default_indicator = 2131165532;
    /**
     * Two-value gaps sit before this field and before the next, at 2131165533 to 2131165534 and
     * 2131165536 to 2131165537.
     */
    public final static int navigation_empty_icon = 2131165535;
    public final static int notification_action_background = 2131165538;
    public final static int notification_bg = 2131165539;
    public final static int notification_bg_low = 2131165540;
    public final static int notification_bg_low_normal = 2131165541;
    public final static int notification_bg_low_pressed = 2131165542;
    public final static int notification_bg_normal = 2131165543;
    public final static int notification_bg_normal_pressed = 2131165544;
    /**
     * The values 2131165545 and 2131165546 are skipped before this field, and 2131165548 and
     * 2131165549 after it; 2131165550 to 2131165553 then run consecutively.
     */
    public final static int notification_icon_background = 2131165547;
    public final static int notification_template_icon_bg = 2131165550;
    public final static int notification_template_icon_low_bg = 2131165551;
    public final static int notification_tile_bg = 2131165552;
    public final static int notify_panel_notification_icon_bg = 2131165553;
    /**
     * After 2131165553 the sequence jumps to 2131165591 here and then to 2131165779 on the next
     * field; the 187 values skipped there form the widest gap in the table.
     */
    public final static int preference_list_divider_material = 2131165591;
    public final static int test_level_drawable = 2131165779;
    /**
     * These last two fields hold the largest values, 2131165782 and 2131165783; 2131165780 and
     * 2131165781 are skipped before them.
     */
    public final static int tooltip_frame_dark = 2131165782;
    public final static int tooltip_frame_light = 2131165783;

    // Assigned at class initialization, so these are read at run time rather than inlined as constants
    static {
        // Removing any of these three assignments leaves a blank final unassigned, which javac
        // rejects. A static initializer placed above this block that read these fields would see
        // 0, because int statics hold zero until assigned.
        background_progress = 2131165302;
        ic_location_notification = 2131165462;
        large_background_progress = 2131165471;
    }

}
