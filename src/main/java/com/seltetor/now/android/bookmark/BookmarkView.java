/*
 * View side of the bookmark feature; showBookmark receives each bookmark the presenter resolves.
 */
package com.seltetor.now.android.bookmark;

import com.seltetor.now.android.presentation.base.MvpView;
import com.seltetor.now.android.repository.realm.data.BookMark;

public interface BookmarkView extends MvpView {
    void showBookmark(final BookMark bookmark);
}
