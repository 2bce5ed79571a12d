/*
 * Declares the screen callbacks for the user's downloads: loading, the list, generic and
 * credential errors, login prompts and refresh requests.
 */
package com.seltetor.now.android.presentation.downloads.user;

import com.seltetor.now.android.model.UserDownload;
import com.seltetor.now.android.presentation.base.MvpView;

import java.util.List;

public interface UserDownloadsView extends MvpView {
    void showCredentialsError();

    void showUserDownloads(List<UserDownload> userDownloads);

    void showError(Throwable e);

    void showLoginRequired();

    void showLoading();

    void refreshView();
}
