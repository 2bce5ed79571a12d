/*
 * Holds named int constants in a final class; each value is a compile-time constant, so any code
 * that reads one has it copied in when it is compiled.
 */
package com.seltetor.now.android.ui.leanback;

/**
 * Only static constants are declared here, and with no constructor written, Java supplies a
 * default public one.
 */
public final class ArrayIds {

    public static final int cast_expanded_controller_control_buttons = 2130903040;
    public static final int cast_expanded_controller_default_control_buttons = 2130903041;
    public static final int cast_mini_controller_default_control_buttons = 2130903042;
    public static final int exo_controls_playback_speeds = 2130903043;
    public static final int reminder_options = 2130903044;
    public static final int reminder_options_text = 2130903045;
    public static final int settings_bitrate = 2130903046;
    public static final int settings_bitrate_classifications = 2130903047;
    public static final int settings_bitrate_subtitles = 2130903048;
    public static final int settings_bitrate_values = 2130903049;
    public static final int settings_timeout = 2130903050;
    public static final int settings_timeout_values = 2130903051;
    public static final int share_messages_no_channel = 2130903052;
    public static final int share_messages_with_channels_array = 2130903053;

    /**
     * Separated from the rest only by a blank line, so it is read the same way as the others.
     */
    public static final int tv_settings_options = 2130903054;
}
