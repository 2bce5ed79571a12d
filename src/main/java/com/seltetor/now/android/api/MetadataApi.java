package com.seltetor.now.android.api;

import io.reactivex.Observable;

import java.util.HashMap;

/**
 * Fetches bookmarks from a URL the caller supplies, either one at a time or as a map keyed by
 * string.
 */
public interface MetadataApi {
    Observable<com.seltetor.now.android.repository.realm.data.BookMark> fetchMetadata(String url, String accountToken);
    Observable<HashMap<String,com.seltetor.now.android.repository.realm.data.BookMark>> fetchMetadataMap(String url, HashMap<String,String> params);
}
