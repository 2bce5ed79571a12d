package com.seltetor.now.android.menu;

import app.channel.model.ChannelMetadata;

import com.seltetor.now.android.presentation.base.MvpView;

import java.util.List;

/**
 * Holds menus to load
 */
public interface MenuView extends MvpView {
    /**
     * Called when menus have been loaded successfully
     *
     * @param menus menus to draw in a view
     */
    void showMenus(List<ChannelMetadata> menus);

    /**
     * When an error occurs
     *
     * @param t Throwable
     */
    void showMenuError(Throwable t);
}
