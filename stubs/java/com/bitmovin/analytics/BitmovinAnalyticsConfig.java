// Stand-in for Bitmovin's analytics configuration (com.bitmovin.analytics:collector-exoplayer, an
// analytics SDK that is not served here): holds the licence key and the video and custom fields
// that ExoVideoPlayer sets before attaching a collector.
package com.bitmovin.analytics;

/**
 * Bitmovin's class carries many more settings, such as custom data fields past the fourth and a
 * CDN provider; this stub holds only these nine values.
 */
public class BitmovinAnalyticsConfig {

    private final String key;
    private String videoId;
    private String title;
    private String customData1;
    private String customData2;
    private String customData3;
    private String customData4;
    private String customUserId;
    private boolean isLive;

    public BitmovinAnalyticsConfig(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCustomData1() {
        return customData1;
    }

    public void setCustomData1(String customData1) {
        this.customData1 = customData1;
    }

    public String getCustomData2() {
        return customData2;
    }

    public void setCustomData2(String customData2) {
        this.customData2 = customData2;
    }

    public String getCustomData3() {
        return customData3;
    }

    public void setCustomData3(String customData3) {
        this.customData3 = customData3;
    }

    public String getCustomData4() {
        return customData4;
    }

    public void setCustomData4(String customData4) {
        this.customData4 = customData4;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    public boolean isLive() {
        return isLive;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }
}
