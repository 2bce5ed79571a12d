package com.seltetor.now.android.config2;

public final class SettingsIds {
    /**
     * Four named int constants with no methods or state; each value is a compile-time constant.
     */
    public static final int settings_bitrate = 0x7f030006;

    public static final int settings_bitrate_classifications = 0x7f030007;

    public static final int settings_bitrate_subtitles = 0x7f030008;

    public static final int settings_bitrate_values = 0x7f030009;
}
