/*
 * Groups named int constants in one final class with no methods or state, so any code in the
 * program can refer to these values by name; each value is a compile-time constant.
 */
package com.seltetor.now.android.config2;

public final class ConfigIds {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;

    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;

    public static final int enable_system_alarm_service_default = 0x7f050005;

    public static final int enable_system_foreground_service_default = 0x7f050006;

    public static final int enable_system_job_service_default = 0x7f050007;

    public static final int isTablet = 0x7f050008;

    public static final int workmanager_test_configuration = 0x7f05001c;
}
