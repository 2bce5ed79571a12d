package com.velmenix.pulse;

import java.net.URL;

/**
 * A VAST ad category: its text and the authority (taxonomy URL) it is taken from.
 */
public class Category {
    private String type;
    private URL url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
