/*
 * View contract with one callback that applies a named setting's string value.
 */
package com.seltetor.now.android.feedback;

import com.seltetor.now.android.presentation.base.MvpView;

public interface SettingsView extends MvpView {

    void applySettings(String setting, String value);
}
