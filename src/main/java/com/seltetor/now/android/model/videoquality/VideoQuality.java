/*
 * Immutable quality choice: all six fields are final and set only by the full constructor, to
 * which the no-arg constructor delegates.
 */
package com.seltetor.now.android.model.videoquality;

/**
 * A streaming quality choice from the settings_bitrate arrays: value is the maximum bitrate.
 */
public class VideoQuality {
    private final int id;
    private final String title;
    private final String classification;
    private final String subtitle;
    /**
     * Held as a long, so bitrates above 2,147,483,647 fit without overflow.
     */
    private final long value;
    private final boolean isDefault;

    /**
     * Yields id 0, null title, classification and subtitle, value 0 and isDefault false.
     */
    public VideoQuality() {
        this(0, null, null, null, 0, false);
    }

    public VideoQuality(int id, String title, String classification, String subtitle, long value, boolean isDefault) {
        this.id = id;
        this.title = title;
        this.classification = classification;
        this.subtitle = subtitle;
        this.value = value;
        this.isDefault = isDefault;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getClassification() {
        return classification;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getValue() {
        return value;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
