package com.velmenix.pulse;

import java.net.URL;

/**
 * An ad resource created from a URL.
 */
public class UrlSource implements AdResource {

    /**
     * The URL argument is not kept, so the instance carries no state.
     */
    public UrlSource(URL url) {
    }
}
