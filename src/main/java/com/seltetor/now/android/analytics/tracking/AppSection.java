/*
 * Names the app sections reported with analytics events. Each constant exposes its fixed section
 * label through getValue(), so SEARCH returns its search-section label string.
 */
package com.seltetor.now.android.analytics.tracking;

public enum AppSection {
    HOME("dstv.section.home"),
    LIVETV("dstv.section.livetv"),
    TVGUIDE("dstv.section.tvguide"),
    CATCHUP("dstv.section.catchup"),
    KIDS("dstv.section.kids"),
    DOWNLOADS("dstv.section.downloads"),
    SETTINGS("dstv.section.settings"),
    SEARCH("dstv.section.search");

    private final String value;

    AppSection(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
