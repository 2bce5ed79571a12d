/*
 * Fills the about settings screen with the app version, inserted into the tv_settings_app_version
 * string, and the terms URL. Both values are read from the config held by
 * NetworkModule.AnalyticsConfigHolder.
 */
package com.seltetor.now.android.ui.leanback.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.network.di.NetworkModule;

import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;

public class AboutFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_tv_settings_about, container, false);
        TextView appVersionTextView = view.findViewById(IdRes.appVersionTextView);
        TextView tcsURLTextView = view.findViewById(IdRes.tcsURLTextView);
        // The version name is the format argument of the string resource; the terms URL is set as
        // plain text.
        appVersionTextView.setText(getString(StringRes.tv_settings_app_version, NetworkModule.AnalyticsConfigHolder.getConfig().getVersionName()));
        tcsURLTextView.setText(NetworkModule.AnalyticsConfigHolder.getConfig().getTcsUrl());
        return view;
    }
}
