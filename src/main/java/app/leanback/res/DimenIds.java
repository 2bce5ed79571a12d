/*
 * Holds int identifiers named after layout sizes, margins, paddings, text sizes, durations and
 * similar measures, one public static final field per name. The class does nothing but supply
 * these numbers to other code. Most fields get their number from an initializer, which makes them
 * compile-time constants that Java inlines at each use. The rest are blank finals filled in by the
 * static block at the end, which runs once when the class is first initialized. Names run in
 * alphabetical order, the numbers rise in the same order, and each value is distinct within the
 * class.
 */
package app.leanback.res;

/**
 * Declared final with no explicit constructor, so it cannot be subclassed but still has the
 * implicit public no-argument constructor. An instance carries no state, since every member is
 * static.
 */
public final class DimenIds {
    /**
     * Fields written with a literal initializer, like this one, are constant variables. A class
     * that reads lb_action_1_line_height has 2131165531 fixed into it when it is compiled, and the
     * read does not trigger initialization of DimenIds. Changing the number here therefore has no
     * effect on such a reader until that reader is recompiled too.
     */
    public static final int lb_action_1_line_height = 2131165531;
    public static final int lb_action_2_lines_height = 2131165532;
    public static final int lb_action_button_corner_radius = 2131165533;
    public static final int lb_action_icon_margin = 2131165534;
    public static final int lb_action_padding_horizontal = 2131165535;
    public static final int lb_action_text_size = 2131165536;
    public static final int lb_action_with_icon_padding_end = 2131165537;
    public static final int lb_action_with_icon_padding_start = 2131165538;
    public static final int lb_basic_card_content_text_size = 2131165539;
    public static final int lb_basic_card_info_badge_margin = 2131165540;
    public static final int lb_basic_card_info_badge_size = 2131165541;
    public static final int lb_basic_card_info_height = 2131165542;
    public static final int lb_basic_card_info_height_no_content = 2131165543;
    public static final int lb_basic_card_info_padding_bottom = 2131165544;
    public static final int lb_basic_card_info_padding_horizontal = 2131165545;
    public static final int lb_basic_card_info_padding_top = 2131165546;
    public static final int lb_basic_card_info_text_margin = 2131165547;
    public static final int lb_basic_card_main_height = 2131165548;
    public static final int lb_basic_card_main_width = 2131165549;
    public static final int lb_basic_card_title_text_size = 2131165550;
    /**
     * This and the next field are blank finals assigned 2131165551 and 2131165552 in the static
     * block. Those are the two numbers between lb_basic_card_title_text_size's 2131165550 and the
     * 2131165553 that follows. Because they are not constant variables, every read happens at run
     * time, and the first read runs the static initializer. Neither can serve as a switch case
     * label or as an annotation element value.
     */
    public static final int lb_browse_expanded_row_no_hovercard_bottom_padding;
    public static final int lb_browse_expanded_selected_row_top_padding;
    public static final int lb_browse_header_description_text_size = 2131165553;
    public static final int lb_browse_header_fading_length = 2131165554;
    public static final int lb_browse_header_height = 2131165555;
    public static final int lb_browse_header_padding_end = 2131165556;
    /**
     * Blank finals again, taking 2131165557 and 2131165558 from the static block to fill the space
     * between 2131165556 and 2131165559. Java's definite-assignment rules require the static block
     * to assign each exactly once, so dropping or duplicating either assignment stops compilation.
     */
    public static final int lb_browse_header_select_duration;
    public static final int lb_browse_header_select_scale;
    public static final int lb_browse_header_text_size = 2131165559;
    public static final int lb_browse_headers_vertical_spacing = 2131165560;
    public static final int lb_browse_headers_width = 2131165561;
    public static final int lb_browse_headers_z = 2131165562;
    public static final int lb_browse_item_horizontal_spacing = 2131165563;
    public static final int lb_browse_item_vertical_spacing = 2131165564;
    public static final int lb_browse_padding_bottom = 2131165565;
    public static final int lb_browse_padding_end = 2131165566;
    public static final int lb_browse_padding_start = 2131165567;
    public static final int lb_browse_padding_top = 2131165568;
    public static final int lb_browse_row_hovercard_description_font_size = 2131165569;
    public static final int lb_browse_row_hovercard_max_width = 2131165570;
    public static final int lb_browse_row_hovercard_title_font_size = 2131165571;
    public static final int lb_browse_rows_fading_edge = 2131165572;
    /**
     * These two receive 2131165573 and 2131165574, and lb_browse_selected_row_top_padding below
     * receives 2131165576. That keeps the run from 2131165572 to 2131165577 free of repeats or
     * holes.
     */
    public static final int lb_browse_rows_margin_start;
    public static final int lb_browse_rows_margin_top;
    public static final int lb_browse_section_header_text_size = 2131165575;
    public static final int lb_browse_selected_row_top_padding;
    public static final int lb_browse_title_height = 2131165577;
    public static final int lb_browse_title_icon_height = 2131165578;
    public static final int lb_browse_title_icon_max_width = 2131165579;
    public static final int lb_browse_title_text_size = 2131165580;
    /**
     * The sequence jumps here from 2131165580 to 2131165584, so 2131165581 through 2131165583
     * belong to no field in this class. The alphabetical order of names still lines up with the
     * rising numbers across the jump.
     */
    public static final int lb_control_button_diameter = 2131165584;
    public static final int lb_control_button_height = 2131165585;
    public static final int lb_control_button_secondary_diameter = 2131165586;
    public static final int lb_control_button_secondary_height = 2131165587;
    public static final int lb_control_button_text_size = 2131165588;
    public static final int lb_control_icon_height = 2131165589;
    /**
     * Filled in as 2131165590 by the static block, just after lb_control_icon_height's 2131165589
     * and before the 2131165591 of the next field.
     */
    public static final int lb_control_icon_width;
    public static final int lb_details_cover_drawable_parallax_movement = 2131165591;
    /**
     * The description fields alternate between initializers and static-block assignments. Body
     * line spacing takes 2131165592; title baseline and title line spacing take 2131165595 and
     * 2131165596; the two under-baseline margins take 2131165601 and 2131165602. Together these
     * keep the block 2131165591 through 2131165604 contiguous.
     */
    public static final int lb_details_description_body_line_spacing;
    public static final int lb_details_description_body_text_size = 2131165593;
    public static final int lb_details_description_subtitle_text_size = 2131165594;
    public static final int lb_details_description_title_baseline;
    public static final int lb_details_description_title_line_spacing;
    public static final int lb_details_description_title_padding_adjust_bottom = 2131165597;
    public static final int lb_details_description_title_padding_adjust_top = 2131165598;
    public static final int lb_details_description_title_resized_text_size = 2131165599;
    public static final int lb_details_description_title_text_size = 2131165600;
    public static final int lb_details_description_under_subtitle_baseline_margin;
    public static final int lb_details_description_under_title_baseline_margin;
    public static final int lb_details_overview_action_items_spacing = 2131165603;
    public static final int lb_details_overview_action_select_duration = 2131165604;
    public static final int lb_details_overview_actions_fade_size = 2131165605;
    public static final int lb_details_overview_actions_height = 2131165606;
    public static final int lb_details_overview_actions_padding_end = 2131165607;
    public static final int lb_details_overview_actions_padding_start = 2131165608;
    public static final int lb_details_overview_description_margin_bottom = 2131165609;
    public static final int lb_details_overview_description_margin_end = 2131165610;
    public static final int lb_details_overview_description_margin_start = 2131165611;
    public static final int lb_details_overview_description_margin_top = 2131165612;
    public static final int lb_details_overview_height_large = 2131165613;
    public static final int lb_details_overview_height_small = 2131165614;
    public static final int lb_details_overview_image_margin_horizontal = 2131165615;
    public static final int lb_details_overview_image_margin_vertical = 2131165616;
    public static final int lb_details_overview_margin_bottom = 2131165617;
    public static final int lb_details_overview_margin_end = 2131165618;
    public static final int lb_details_overview_margin_start = 2131165619;
    public static final int lb_details_overview_z = 2131165620;
    public static final int lb_details_rows_align_top = 2131165621;
    public static final int lb_details_v2_actions_height = 2131165622;
    public static final int lb_details_v2_align_pos_for_actions = 2131165623;
    public static final int lb_details_v2_align_pos_for_description = 2131165624;
    public static final int lb_details_v2_blank_height = 2131165625;
    public static final int lb_details_v2_card_height = 2131165626;
    public static final int lb_details_v2_description_margin_end = 2131165627;
    public static final int lb_details_v2_description_margin_start = 2131165628;
    public static final int lb_details_v2_description_margin_top = 2131165629;
    public static final int lb_details_v2_left = 2131165630;
    public static final int lb_details_v2_logo_margin_start = 2131165631;
    public static final int lb_details_v2_logo_max_height = 2131165632;
    public static final int lb_details_v2_logo_max_width = 2131165633;
    public static final int lb_error_image_max_height = 2131165634;
    public static final int lb_error_message_max_width = 2131165635;
    public static final int lb_error_message_text_size = 2131165636;
    public static final int lb_error_under_image_baseline_margin = 2131165637;
    public static final int lb_error_under_message_baseline_margin = 2131165638;
    public static final int lb_guidedactions_elevation = 2131165639;
    public static final int lb_guidedactions_item_bottom_padding = 2131165640;
    public static final int lb_guidedactions_item_checkmark_diameter = 2131165641;
    public static final int lb_guidedactions_item_delimiter_padding = 2131165642;
    public static final int lb_guidedactions_item_description_font_size = 2131165643;
    public static final int lb_guidedactions_item_disabled_chevron_alpha = 2131165644;
    /**
     * The disabled and unselected text alpha fields (2131165645, 2131165646, 2131165657,
     * 2131165658) are static-block assignments. Comparing against them with == works at run time,
     * but unlike the neighbouring chevron alpha fields, which have initializers, they cannot
     * appear in switch case labels.
     */
    public static final int lb_guidedactions_item_disabled_description_text_alpha;
    public static final int lb_guidedactions_item_disabled_text_alpha;
    public static final int lb_guidedactions_item_enabled_chevron_alpha = 2131165647;
    public static final int lb_guidedactions_item_end_padding = 2131165648;
    public static final int lb_guidedactions_item_icon_height = 2131165649;
    public static final int lb_guidedactions_item_icon_width = 2131165650;
    public static final int lb_guidedactions_item_space_between_title_and_description = 2131165651;
    public static final int lb_guidedactions_item_start_padding = 2131165652;
    public static final int lb_guidedactions_item_text_width = 2131165653;
    public static final int lb_guidedactions_item_text_width_no_icon = 2131165654;
    public static final int lb_guidedactions_item_title_font_size = 2131165655;
    public static final int lb_guidedactions_item_top_padding = 2131165656;
    public static final int lb_guidedactions_item_unselected_description_text_alpha;
    public static final int lb_guidedactions_item_unselected_text_alpha;
    public static final int lb_guidedactions_list_padding_end = 2131165659;
    public static final int lb_guidedactions_list_padding_start = 2131165660;
    public static final int lb_guidedactions_list_vertical_spacing = 2131165661;
    public static final int lb_guidedactions_section_shadow_width = 2131165662;
    public static final int lb_guidedactions_sublist_bottom_margin = 2131165663;
    public static final int lb_guidedactions_sublist_padding_bottom = 2131165664;
    public static final int lb_guidedactions_sublist_padding_top = 2131165665;
    public static final int lb_guidedactions_vertical_padding = 2131165666;
    public static final int lb_guidedactions_width_weight = 2131165667;
    public static final int lb_guidedactions_width_weight_two_panels = 2131165668;
    public static final int lb_guidedbuttonactions_width_weight = 2131165669;
    public static final int lb_guidedstep_height_weight = 2131165670;
    public static final int lb_guidedstep_height_weight_translucent = 2131165671;
    public static final int lb_guidedstep_keyline = 2131165672;
    public static final int lb_guidedstep_slide_ime_distance = 2131165673;
    public static final int lb_list_row_height = 2131165674;
    public static final int lb_material_shadow_details_z = 2131165675;
    /**
     * The focused and normal shadow fields are set to 2131165676 and 2131165677 in the static
     * block, directly after lb_material_shadow_details_z's 2131165675.
     */
    public static final int lb_material_shadow_focused_z;
    public static final int lb_material_shadow_normal_z;
    public static final int lb_onboarding_content_margin_bottom = 2131165678;
    public static final int lb_onboarding_content_margin_top = 2131165679;
    public static final int lb_onboarding_content_width = 2131165680;
    public static final int lb_onboarding_header_height = 2131165681;
    public static final int lb_onboarding_header_margin_top = 2131165682;
    public static final int lb_onboarding_navigation_height = 2131165683;
    public static final int lb_onboarding_start_button_height = 2131165684;
    public static final int lb_onboarding_start_button_margin_bottom = 2131165685;
    public static final int lb_onboarding_start_button_translation_offset = 2131165686;
    /**
     * All six page indicator fields are blank finals, given 2131165689 through 2131165694 in
     * declaration order. The previous field ends at 2131165686, so 2131165687 and 2131165688 are
     * used by no field here.
     */
    public static final int lb_page_indicator_arrow_gap;
    public static final int lb_page_indicator_arrow_radius;
    public static final int lb_page_indicator_arrow_shadow_offset;
    public static final int lb_page_indicator_arrow_shadow_radius;
    public static final int lb_page_indicator_dot_gap;
    public static final int lb_page_indicator_dot_radius;
    /**
     * Playback values run from 2131165695 to 2131165744 without a hole. The static block supplies
     * the numbers the initializers skip, such as 2131165698 for the default child margin and
     * 2131165702 for the controls' bottom padding.
     */
    public static final int lb_playback_controls_card_height = 2131165695;
    public static final int lb_playback_controls_child_margin_bigger = 2131165696;
    public static final int lb_playback_controls_child_margin_biggest = 2131165697;
    public static final int lb_playback_controls_child_margin_default;
    public static final int lb_playback_controls_margin_bottom = 2131165699;
    public static final int lb_playback_controls_margin_end = 2131165700;
    public static final int lb_playback_controls_margin_start = 2131165701;
    public static final int lb_playback_controls_padding_bottom;
    public static final int lb_playback_controls_time_text_size = 2131165703;
    public static final int lb_playback_controls_z = 2131165704;
    public static final int lb_playback_current_time_margin_start = 2131165705;
    public static final int lb_playback_description_margin_end = 2131165706;
    public static final int lb_playback_description_margin_start = 2131165707;
    public static final int lb_playback_description_margin_top = 2131165708;
    public static final int lb_playback_major_fade_translate_y;
    public static final int lb_playback_media_item_radio_icon_size = 2131165710;
    public static final int lb_playback_media_radio_width_with_padding = 2131165711;
    public static final int lb_playback_media_row_details_selector_width = 2131165712;
    public static final int lb_playback_media_row_horizontal_padding = 2131165713;
    public static final int lb_playback_media_row_radio_selector_width = 2131165714;
    public static final int lb_playback_media_row_selector_round_rect_radius = 2131165715;
    public static final int lb_playback_media_row_separator_height = 2131165716;
    public static final int lb_playback_minor_fade_translate_y;
    public static final int lb_playback_now_playing_bar_height = 2131165718;
    public static final int lb_playback_now_playing_bar_left_margin = 2131165719;
    public static final int lb_playback_now_playing_bar_margin = 2131165720;
    public static final int lb_playback_now_playing_bar_top_margin = 2131165721;
    public static final int lb_playback_now_playing_bar_width = 2131165722;
    public static final int lb_playback_now_playing_view_size = 2131165723;
    public static final int lb_playback_other_rows_center_to_bottom;
    public static final int lb_playback_play_icon_size = 2131165725;
    public static final int lb_playback_time_padding_top = 2131165726;
    public static final int lb_playback_total_time_margin_end = 2131165727;
    public static final int lb_playback_transport_control_info_margin_bottom = 2131165728;
    public static final int lb_playback_transport_control_row_padding_bottom = 2131165729;
    public static final int lb_playback_transport_controlbar_margin_start = 2131165730;
    /**
     * The hero thumbnail sizes take 2131165731 and 2131165732, and the three progress bar fields
     * below take 2131165735 through 2131165737. The image height and image margin between them
     * keep their initializers, 2131165733 and 2131165734.
     */
    public static final int lb_playback_transport_hero_thumbs_height;
    public static final int lb_playback_transport_hero_thumbs_width;
    public static final int lb_playback_transport_image_height = 2131165733;
    public static final int lb_playback_transport_image_margin_end = 2131165734;
    public static final int lb_playback_transport_progressbar_active_bar_height;
    public static final int lb_playback_transport_progressbar_active_radius;
    public static final int lb_playback_transport_progressbar_bar_height;
    public static final int lb_playback_transport_progressbar_height = 2131165738;
    public static final int lb_playback_transport_thumbs_bottom_margin = 2131165739;
    public static final int lb_playback_transport_thumbs_height;
    public static final int lb_playback_transport_thumbs_margin;
    public static final int lb_playback_transport_thumbs_width;
    public static final int lb_playback_transport_time_margin = 2131165743;
    public static final int lb_playback_transport_time_margin_top = 2131165744;
    /**
     * Set to 2131165765 in the static block. The number before it is 2131165744, so 2131165745
     * through 2131165764 are not assigned to any field in this class.
     */
    public static final int lb_rounded_rect_corner_radius;
    public static final int lb_search_bar_edit_text_margin_start = 2131165766;
    /**
     * Receives 2131165767, between the edit text margin's 2131165766 and the hint margin's
     * 2131165768.
     */
    public static final int lb_search_bar_height;
    public static final int lb_search_bar_hint_margin_start = 2131165768;
    public static final int lb_search_bar_icon_height = 2131165769;
    public static final int lb_search_bar_icon_margin_start = 2131165770;
    public static final int lb_search_bar_icon_width = 2131165771;
    public static final int lb_search_bar_inner_margin_bottom = 2131165772;
    public static final int lb_search_bar_inner_margin_top = 2131165773;
    public static final int lb_search_bar_items_height = 2131165774;
    public static final int lb_search_bar_items_layout_margin_top = 2131165775;
    public static final int lb_search_bar_items_margin_start = 2131165776;
    public static final int lb_search_bar_items_width = 2131165777;
    public static final int lb_search_bar_padding_start = 2131165778;
    public static final int lb_search_bar_padding_top = 2131165779;
    public static final int lb_search_bar_speech_orb_margin_start = 2131165780;
    public static final int lb_search_bar_speech_orb_size = 2131165781;
    public static final int lb_search_bar_text_size = 2131165782;
    public static final int lb_search_bar_unfocused_text_size = 2131165783;
    public static final int lb_search_browse_row_padding_start = 2131165784;
    /**
     * The rows-align and focused-orb fields become 2131165785 and 2131165786.
     * lb_search_orb_unfocused_z becomes 2131165792, after the orb size's 2131165791.
     */
    public static final int lb_search_browse_rows_align_top;
    public static final int lb_search_orb_focused_z;
    public static final int lb_search_orb_margin_bottom = 2131165787;
    public static final int lb_search_orb_margin_end = 2131165788;
    public static final int lb_search_orb_margin_start = 2131165789;
    public static final int lb_search_orb_margin_top = 2131165790;
    public static final int lb_search_orb_size = 2131165791;
    public static final int lb_search_orb_unfocused_z;
    /**
     * 2131165793 is skipped before this value. After it the numbers jump to 2131166265 for the
     * picker fields, 471 higher, and the numbers in between belong to no field here.
     */
    public static final int lb_vertical_grid_padding_bottom = 2131165794;
    public static final int picker_column_horizontal_padding = 2131166265;
    /**
     * The last blank final, assigned 2131166266 so that the picker and pinpicker fields occupy
     * 2131166265 through 2131166269 consecutively.
     */
    public static final int picker_item_height;
    public static final int picker_item_spacing = 2131166267;
    public static final int picker_separator_horizontal_padding = 2131166268;
    public static final int pinpicker_text_size = 2131166269;

    static {
        // Runs once, while DimenIds is being initialized. Each statement is an independent store
        // of a literal that reads no other field, so their relative order has no effect on the
        // results. Each blank final above must still appear here exactly once.
        lb_browse_expanded_row_no_hovercard_bottom_padding = 2131165551;
        lb_browse_expanded_selected_row_top_padding = 2131165552;
        lb_browse_header_select_duration = 2131165557;
        lb_browse_header_select_scale = 2131165558;
        lb_browse_rows_margin_start = 2131165573;
        lb_browse_rows_margin_top = 2131165574;
        lb_browse_selected_row_top_padding = 2131165576;
        lb_control_icon_width = 2131165590;
        lb_details_description_body_line_spacing = 2131165592;
        lb_details_description_title_baseline = 2131165595;
        lb_details_description_title_line_spacing = 2131165596;
        lb_details_description_under_subtitle_baseline_margin = 2131165601;
        lb_details_description_under_title_baseline_margin = 2131165602;
        lb_guidedactions_item_disabled_description_text_alpha = 2131165645;
        lb_guidedactions_item_disabled_text_alpha = 2131165646;
        lb_guidedactions_item_unselected_description_text_alpha = 2131165657;
        lb_guidedactions_item_unselected_text_alpha = 2131165658;
        lb_material_shadow_focused_z = 2131165676;
        lb_material_shadow_normal_z = 2131165677;
        lb_page_indicator_arrow_gap = 2131165689;
        lb_page_indicator_arrow_radius = 2131165690;
        lb_page_indicator_arrow_shadow_offset = 2131165691;
        lb_page_indicator_arrow_shadow_radius = 2131165692;
        lb_page_indicator_dot_gap = 2131165693;
        lb_page_indicator_dot_radius = 2131165694;
        // Assignments follow the declaration order of their fields, so each one can be checked
        // against its field by scanning both lists in step.
        lb_playback_controls_child_margin_default = 2131165698;
        lb_playback_controls_padding_bottom = 2131165702;
        lb_playback_major_fade_translate_y = 2131165709;
        lb_playback_minor_fade_translate_y = 2131165717;
        lb_playback_other_rows_center_to_bottom = 2131165724;
        lb_playback_transport_hero_thumbs_height = 2131165731;
        lb_playback_transport_hero_thumbs_width = 2131165732;
        lb_playback_transport_progressbar_active_bar_height = 2131165735;
        lb_playback_transport_progressbar_active_radius = 2131165736;
        lb_playback_transport_progressbar_bar_height = 2131165737;
        lb_playback_transport_thumbs_height = 2131165740;
        lb_playback_transport_thumbs_margin = 2131165741;
        lb_playback_transport_thumbs_width = 2131165742;
        lb_rounded_rect_corner_radius = 2131165765;
        lb_search_bar_height = 2131165767;
        lb_search_browse_rows_align_top = 2131165785;
        lb_search_orb_focused_z = 2131165786;
        lb_search_orb_unfocused_z = 2131165792;
        picker_item_height = 2131166266;
    }
}
