/*
 * Presenter contract for a BookmarkView; loadBookmark takes the genref key and the video id.
 */
package com.seltetor.now.android.bookmark;

import com.seltetor.now.android.presentation.base.MvpPresenter;

public interface BookmarkPresenterContract extends MvpPresenter<BookmarkView> {
    void loadBookmark(String genref, String videoId);
}
