package com.seltetor.now.android.menu;

import com.seltetor.now.android.presentation.base.MvpPresenter;

/**
 * {@link MenuPresenter} for retrieving menus
 */
public interface MenuPresenter extends MvpPresenter<MenuView> {
    /**
     * Request menus asynchronously. Returned data will be provided in {@link MenuView#showMenus}
     * if succeeded and {@link MenuView#showMenuError} otherwise.
     *
     */
    void requestMenus();

}
