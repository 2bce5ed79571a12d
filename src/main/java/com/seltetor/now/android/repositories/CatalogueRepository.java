/*
 * Contract for fetching one catalogue endpoint, optionally paged, as a single asynchronous result.
 */
package com.seltetor.now.android.repositories;

import com.seltetor.now.android.pojos.CatalogueList;

import io.reactivex.Single;

public interface CatalogueRepository {

    Single<CatalogueList> getCatalogue(String catalogEndpoint, Integer page, Integer pageSize);
}
