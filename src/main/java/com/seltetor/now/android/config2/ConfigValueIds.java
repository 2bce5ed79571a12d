package com.seltetor.now.android.config2;

public final class ConfigValueIds {
    /**
     * Named int constants in one final class with no methods or state; each value is a
     * compile-time constant, so callers can use it by name wherever a constant expression is
     * required.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0c0000;

    public static final int abc_config_activityShortDur = 0x7f0c0001;

    public static final int cancel_button_image_alpha = 0x7f0c0007;

    public static final int config_tooltipAnimTime = 0x7f0c000a;

    public static final int google_play_services_version = 0x7f0c0015;

    public static final int livetv_default_timeout = 0x7f0c0039;

    public static final int status_bar_notification_info_maxnum = 0x7f0c006a;
}
