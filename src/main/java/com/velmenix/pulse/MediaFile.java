package com.velmenix.pulse;

import java.net.URL;

/**
 * Represents a Media file associated with the Ad.
 */
public class MediaFile {
    public MediaFile() {
    }

    /**
     * A copy of the other file's url and type.
     */
    public MediaFile(MediaFile other) {
        this.url = other.url;
        this.type = other.type;
    }

    /**
     * A malformed or null url leaves the url unset.
     */
    public MediaFile(String url, String type) {
        try {
            this.url = url != null ? new URL(url) : null;
        } catch (java.net.MalformedURLException e) {
            this.url = null;
        }
        this.type = type;
    }


    public URL getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public URL url;
    public String type;

    /**
     * Setters store values without checks, so null is accepted.
     */
    public void setUrl(URL url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }
}
