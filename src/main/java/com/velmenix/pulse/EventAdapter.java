/*
 * Listener base class with empty callbacks, so subclasses override only those they need.
 */
package com.velmenix.pulse;

import java.net.URL;

public class EventAdapter{
    public EventAdapter(){}
    public void onUrlResolved(URL u){}
    public void onMessage(String msg){}
}
