package com.seltetor.now.android.common;

import java.util.UUID;

/**
 * Class comment.
 */
public class Constants {
    public static final UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
    public static final long defaultOffset = org.threeten.bp.Duration.ofHours(1L).toMillis();

    /**
     * Both fields start as TRUE. This assignment runs first, and the later debugFlagOverride
     * declaration has no initializer, so adding one there would overwrite this value.
     */
    public static Boolean debugEnabled = debugFlagOverride = Boolean.TRUE;
    public static int code = 67;
    public static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    public static String blankPage = "about:blank";
    public static String jsInterfaceName = "android_javascript_interface";
    public static String jsTalkMethodName = "talkToJS";

    public static String bookmarkUpdatedEvent = "BookmarkUpdatedEvent";
    public static String playerClosedEvent = "PlayerClosedEvent";
    public static String playerErrorEvent = "PlayerErrorEvent";
    public static String tryThisShowPagesEvent = "TryThisShowPagesEvent";

    /**
     * Five minutes: 5 * 60 * 1000 = 300,000 ms.
     */
    public static final Long timeoutMillis = 5 * 60 * 1000L;
    public static final Float seekThreshold = 125f;
    public static final Float tolerance = 10f;
    public static final Float maxValue = 100f;
    public static Boolean debugFlagOverride;
    public static final int SCROLL_SPEED_NORMAL = 100;
    public static final int SCROLL_SPEED_FAST = 25;

    /** Consent for strictly necessary data, given by using the app (monitoring starts as GRANTED). */
    public static final boolean CONSENT_FOR_STRICTLY_NECESSARY = true;

    /** Width in dp of one column of the channel-group poster grid (3 columns on a 360 dp phone). */
    public static final int CHANNEL_COL_WIDTH = 120;
}
