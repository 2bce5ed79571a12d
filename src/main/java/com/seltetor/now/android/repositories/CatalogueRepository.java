package com.seltetor.now.android.repositories;

import com.seltetor.now.android.pojos.CatalogueList;

import g.b.z;

public interface CatalogueRepository {

    /**
     * Either page or pageSize null fetches the endpoint without paging parameters.
     */
    z<CatalogueList> getCatalogue(String catalogEndpoint, Integer page, Integer pageSize);
}
