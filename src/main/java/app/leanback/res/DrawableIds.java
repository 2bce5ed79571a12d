/*
 * Holds int identifiers named after action backgrounds, card shadows, control buttons, playback
 * and search icons, and text dot images, as public static final fields. Values run without a gap
 * from 2131231325 to 2131231374, in the same order as the alphabetical names. Six of them are
 * blank finals set by the static block, which makes them run-time reads rather than inlined
 * constants.
 */
package app.leanback.res;

public final class DrawableIds {
    public static final int lb_action_bg = 2131231325;
    public static final int lb_action_bg_focused = 2131231326;
    public static final int lb_background = 2131231327;
    public static final int lb_card_foreground = 2131231328;
    public static final int lb_card_shadow_focused = 2131231329;
    public static final int lb_card_shadow_normal = 2131231330;
    public static final int lb_control_button_primary = 2131231331;
    public static final int lb_control_button_secondary = 2131231332;
    public static final int lb_headers_right_fading = 2131231333;
    public static final int lb_ic_actions_right_arrow = 2131231334;
    public static final int lb_ic_cc = 2131231335;
    public static final int lb_ic_fast_forward = 2131231336;
    public static final int lb_ic_fast_rewind = 2131231337;
    public static final int lb_ic_guidedactions_item_chevron = 2131231338;
    public static final int lb_ic_hq = 2131231339;
    /**
     * Given 2131231340 in the static block, between lb_ic_hq's 2131231339 and lb_ic_loop's
     * 2131231341. Unlike its neighbours, it is read at run time and cannot be a switch case label.
     */
    public static final int lb_ic_in_app_search;
    public static final int lb_ic_loop = 2131231341;
    public static final int lb_ic_loop_one = 2131231342;
    public static final int lb_ic_more = 2131231343;
    public static final int lb_ic_nav_arrow;
    public static final int lb_ic_pause = 2131231345;
    public static final int lb_ic_pip = 2131231346;
    public static final int lb_ic_play = 2131231347;
    public static final int lb_ic_play_fit = 2131231348;
    public static final int lb_ic_playback_loop = 2131231349;
    public static final int lb_ic_replay = 2131231350;
    public static final int lb_ic_sad_cloud = 2131231351;
    public static final int lb_ic_search_mic;
    public static final int lb_ic_search_mic_out;
    public static final int lb_ic_shuffle = 2131231354;
    public static final int lb_ic_skip_next = 2131231355;
    public static final int lb_ic_skip_previous = 2131231356;
    public static final int lb_ic_stop = 2131231357;
    public static final int lb_ic_thumb_down = 2131231358;
    public static final int lb_ic_thumb_down_outline = 2131231359;
    public static final int lb_ic_thumb_up = 2131231360;
    public static final int lb_ic_thumb_up_outline = 2131231361;
    public static final int lb_in_app_search_bg = 2131231362;
    public static final int lb_in_app_search_shadow_focused = 2131231363;
    public static final int lb_in_app_search_shadow_normal = 2131231364;
    public static final int lb_onboarding_start_button_background = 2131231365;
    public static final int lb_playback_now_playing_bar = 2131231366;
    public static final int lb_playback_progress_bar = 2131231367;
    public static final int lb_search_orb = 2131231368;
    public static final int lb_selectable_item_rounded_rect = 2131231369;
    public static final int lb_speech_orb = 2131231370;
    /**
     * lb_text_dot_one and lb_text_dot_two take 2131231371 and 2131231373 from the static block,
     * interleaving with the small variants' 2131231372 and 2131231374.
     */
    public static final int lb_text_dot_one;
    public static final int lb_text_dot_one_small = 2131231372;
    public static final int lb_text_dot_two;
    public static final int lb_text_dot_two_small = 2131231374;

    static {
        // Supplies each of the six numbers the initializers skip exactly once, as definite
        // assignment requires.
        lb_ic_in_app_search = 2131231340;
        lb_ic_nav_arrow = 2131231344;
        lb_ic_search_mic = 2131231352;
        lb_ic_search_mic_out = 2131231353;
        lb_text_dot_one = 2131231371;
        lb_text_dot_two = 2131231373;
    }
}
