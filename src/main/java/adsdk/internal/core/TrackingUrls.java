/*
 * Holds the URLs pinged for one tracking event and whether that event has fired.
 */
package adsdk.internal.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TrackingUrls {
    public ArrayList<URL> urls = new ArrayList();
    public ArrayList<URL> extraUrls = new ArrayList();
    public boolean fired = false;
    
    /**
     * Builds a new list with urls first, then extraUrls.
     */
    public List<URL> getUrls() {
        ArrayList returnVal = (ArrayList<URL>) urls.clone();
        returnVal.addAll(extraUrls);
        return returnVal;
    }
    
}
