package com.seltetor.now.android.repository.reporting.savebookmarknewrepository;

import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto;

import io.reactivex.Single;

public interface BookmarkRepository {

    /**
     * The result arrives through z. Each call carries its own bearer token and position.
     */
    Single<BookMarkResponseDto> getBookmark(String bearerToken, String contentBarID,
                                          long position);
}
