package com.velmenix.pulse;

import java.net.URL;

/**
 * Represents a Media file associated with the Ad.
 */
public class MediaFile {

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
