package com.seltetor.now.android.api;

import io.reactivex.Observable;

import java.util.HashMap;

/**
 * Fetches bookmarks for the current user, either one video at a time or as a map keyed by
 * genref.
 */
public interface MetadataApi {
    Observable<com.seltetor.now.android.repository.realm.data.BookMark> fetchMetadata(String contentId, String genRef);
    Observable<HashMap<String,com.seltetor.now.android.repository.realm.data.BookMark>> fetchMetadataMap(String genRefIds, HashMap<String,String> sourceMap);
}
