/*
 * Loads the list of Section items through an RxJava 2 Single.
 */
package com.seltetor.now.android.api;

import com.seltetor.now.android.pojos.Section;

import io.reactivex.Single;

import java.util.List;

public interface SectionApi {
   Single<List<Section>> getSections();
}
