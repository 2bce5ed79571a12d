package com.seltetor.now.android.repository.reporting.savebookmarknewrepository;

import com.seltetor.now.android.repository.remote.json.BookMarkResponseDto;

import io.reactivex.Single;

public interface BookmarkRepository {

    /**
     * Saves the position and emits the result through a Single. Each call carries its own video
     * id, genref and position.
     */
    Single<BookMarkResponseDto> getBookmark(String videoId, String genref,
                                          long timeInSeconds);
}
