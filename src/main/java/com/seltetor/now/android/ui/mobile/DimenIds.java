/*
 * Holds named int constants and no logic. Most fields get their value in the declaration, which
 * makes them compile-time constants that javac copies into every class reading them, so a changed
 * number reaches those classes only after they are recompiled. Seven fields are blank finals set
 * in the static block instead. They are read at run time and load DimenIds on first use.
 */
package com.seltetor.now.android.ui.mobile;

/**
 * Read in declaration order, the values strictly increase from 2131492864 to 2131492972, whether a
 * field is set inline or in the static block.
 */
public final class DimenIds {
    public static final int abc_config_activityDefaultDur = 2131492864;
    public static final int abc_config_activityShortDur = 2131492865;
    public static final int app_bar_elevation_anim_duration = 2131492866;
    /**
     * avatar_edit_spacing, avatar_grid_spacing and avatar_more_spacing have no initializer here.
     * The static block gives them 2131492867 to 2131492869, filling the run between
     * app_bar_elevation_anim_duration (2131492866) and bottom_sheet_slide_duration (2131492870).
     * Because they are not constant variables, they cannot be switch case labels or appear where
     * Java demands a constant expression, unlike the inline-initialized fields.
     */
    public static final int avatar_edit_spacing;
    public static final int avatar_grid_spacing;
    public static final int avatar_more_spacing;
    public static final int bottom_sheet_slide_duration = 2131492870;
    public static final int cancel_button_image_alpha = 2131492871;
    public static final int cast_libraries_material_featurehighlight_pulse_base_alpha = 2131492872;
    public static final int config_mediumAnimTime = 2131492873;
    public static final int config_tooltipAnimTime = 2131492874;
    public static final int cpb_default_max_sweep_angle = 2131492875;
    public static final int cpb_default_min_sweep_angle = 2131492876;
    public static final int cpb_max_sweep_angle = 2131492877;
    public static final int cpb_min_sweep_angle = 2131492878;
    public static final int default_circle_indicator_orientation = 2131492879;
    public static final int design_snackbar_text_max_lines = 2131492880;
    public static final int design_tab_indicator_anim_duration_ms = 2131492881;
    public static final int download_service_foreground_id = 2131492882;
    public static final int exo_media_button_opacity_percentage_disabled = 2131492883;
    public static final int exo_media_button_opacity_percentage_enabled = 2131492884;
    public static final int google_play_services_version = 2131492885;
    public static final int hide_password_duration = 2131492886;
    public static final int lb_browse_headers_transition_delay = 2131492887;
    public static final int lb_browse_headers_transition_duration = 2131492888;
    public static final int lb_browse_rows_anim_duration = 2131492889;
    public static final int lb_card_activated_animation_duration = 2131492890;
    public static final int lb_card_selected_animation_delay = 2131492891;
    public static final int lb_card_selected_animation_duration = 2131492892;
    public static final int lb_details_description_body_max_lines = 2131492893;
    public static final int lb_details_description_body_min_lines = 2131492894;
    public static final int lb_details_description_subtitle_max_lines = 2131492895;
    public static final int lb_details_description_title_max_lines = 2131492896;
    public static final int lb_error_message_max_lines = 2131492897;
    public static final int lb_guidedactions_item_animation_duration = 2131492898;
    public static final int lb_guidedactions_item_description_min_lines = 2131492899;
    public static final int lb_guidedactions_item_title_max_lines = 2131492900;
    public static final int lb_guidedactions_item_title_min_lines = 2131492901;
    public static final int lb_guidedstep_activity_background_fade_duration_ms = 2131492902;
    public static final int lb_onboarding_header_description_delay = 2131492903;
    public static final int lb_onboarding_header_title_delay = 2131492904;
    public static final int lb_playback_bg_fade_in_ms = 2131492905;
    public static final int lb_playback_bg_fade_out_ms = 2131492906;
    public static final int lb_playback_controls_fade_in_ms = 2131492907;
    public static final int lb_playback_controls_fade_out_ms = 2131492908;
    public static final int lb_playback_controls_show_time_ms = 2131492909;
    public static final int lb_playback_controls_tickle_timeout_ms = 2131492910;
    public static final int lb_playback_description_fade_in_ms = 2131492911;
    public static final int lb_playback_description_fade_out_ms = 2131492912;
    public static final int lb_playback_rows_fade_delay_ms = 2131492913;
    public static final int lb_playback_rows_fade_in_ms = 2131492914;
    public static final int lb_playback_rows_fade_out_ms = 2131492915;
    public static final int lb_search_bar_speech_mode_background_alpha = 2131492916;
    public static final int lb_search_bar_text_mode_background_alpha = 2131492917;
    public static final int lb_search_orb_pulse_duration_ms = 2131492918;
    public static final int lb_search_orb_scale_duration_ms = 2131492919;
    /**
     * live_tv_channel_row_count is blank here and becomes 2131492920 in the static block. That
     * places it between lb_search_orb_scale_duration_ms (2131492919) and livetv_default_timeout
     * (2131492921).
     */
    public static final int live_tv_channel_row_count;
    public static final int livetv_default_timeout = 2131492921;
    /**
     * Numbering jumps from 2131492921 to 2131492937 here, and no field in this class uses the
     * fifteen values in between.
     */
    public static final int material_motion_duration_long_1 = 2131492937;
    public static final int material_motion_duration_long_2 = 2131492938;
    public static final int material_motion_duration_medium_1 = 2131492939;
    public static final int material_motion_duration_medium_2 = 2131492940;
    public static final int material_motion_duration_short_1 = 2131492941;
    public static final int material_motion_duration_short_2 = 2131492942;
    public static final int material_motion_path = 2131492943;
    public static final int mr_cast_volume_slider_layout_animation_duration_ms = 2131492944;
    public static final int mr_controller_volume_group_list_animation_duration_ms = 2131492945;
    public static final int mr_controller_volume_group_list_fade_in_duration_ms = 2131492946;
    public static final int mr_controller_volume_group_list_fade_out_duration_ms = 2131492947;
    public static final int mr_update_routes_delay_ms = 2131492948;
    public static final int mtrl_badge_max_character_count = 2131492949;
    public static final int mtrl_btn_anim_delay_ms = 2131492950;
    public static final int mtrl_btn_anim_duration_ms = 2131492951;
    public static final int mtrl_calendar_header_orientation = 2131492952;
    public static final int mtrl_calendar_selection_text_lines = 2131492953;
    public static final int mtrl_calendar_year_selector_span = 2131492954;
    public static final int mtrl_card_anim_delay_ms = 2131492955;
    public static final int mtrl_card_anim_duration_ms = 2131492956;
    public static final int mtrl_chip_anim_duration = 2131492957;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131492958;
    /**
     * A second jump, from 2131492958 to 2131492962, leaves 2131492959 to 2131492961 unused by this
     * class.
     */
    public static final int otp_verification_max_characters = 2131492962;
    /**
     * poster_count and profile_selection_column_count get 2131492963 and 2131492964 in the static
     * block. They sit directly after otp_verification_max_characters (2131492962) and before
     * progress_60 (2131492965).
     */
    public static final int poster_count;
    public static final int profile_selection_column_count;
    public static final int progress_60 = 2131492965;
    public static final int show_pages_port_episode_synopsis_max_line = 2131492966;
    public static final int show_password_duration = 2131492967;
    public static final int slideEdgeEnd = 2131492968;
    public static final int slideEdgeStart = 2131492969;
    public static final int status_bar_notification_info_maxnum = 2131492970;
    public static final int tv_category_number_columns = 2131492971;
    /**
     * tv_guide_channel_selection_grid_count takes 2131492972 from the static block. This is the
     * largest value in the class, one past tv_category_number_columns.
     */
    public static final int tv_guide_channel_selection_grid_count;

    static {
        // Each blank final above must be assigned exactly once in this block or the class will not
        // compile. The block runs a single time, when DimenIds is first initialized.
        avatar_edit_spacing = 2131492867;
        avatar_grid_spacing = 2131492868;
        avatar_more_spacing = 2131492869;
        live_tv_channel_row_count = 2131492920;
        poster_count = 2131492963;
        profile_selection_column_count = 2131492964;
        tv_guide_channel_selection_grid_count = 2131492972;
    }
}
