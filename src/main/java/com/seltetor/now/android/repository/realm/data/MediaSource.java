/*
 * Abstract type whose subclasses each supply a url through getUrl.
 */
package com.seltetor.now.android.repository.realm.data;

public abstract class MediaSource {

    public abstract String getUrl();

}
