/*
 * Shows the terms and conditions page in a WebView, using the same layout and steps as the FAQ
 * fragment. Once the view exists it loads the terms URL from the network config, with JavaScript
 * left at the WebView default.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;

import app.network.di.NetworkModule;

public class AboutTermsAndConditionsFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_settings_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView mWebView = view.findViewById(Ids.webview_settings);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = mWebView.getSettings();
        // UTF-8 applies to pages that don't declare their own encoding.
        settings.setDefaultTextEncodingName("UTF-8");
        mWebView.loadUrl(NetworkModule.INSTANCE.getConfig().getTermsUrl());
        mWebView.invalidate();
        // Software layer rendering is set after loadUrl, in the same order as the FAQ fragment.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }
}
