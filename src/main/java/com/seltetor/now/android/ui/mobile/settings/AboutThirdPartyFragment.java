/*
 * Shows the third-party technology notice as HTML text with tappable links. onCreateView inflates
 * the layout, and onViewCreated parses the string resource into spans and enables link handling.
 */
package com.seltetor.now.android.ui.mobile.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;

import timber.log.Timber;
public class AboutThirdPartyFragment extends Fragment {
    /**
     * Inflate the view for the fragment based on layout XML
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_third_party_tech, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure here, in the view lookup, the cast or the HTML parsing, is logged instead of
        // crashing the screen, and the view stays as inflated.
        try {
            TextView thirdPartyTextView = (TextView) view.findViewById(Ids.text_view_third_party);

            //use Html.fromHtml() to use <a hrefs in res file to make clickable links
            thirdPartyTextView.setText(Html.fromHtml(getString(Strings.third_party_tech)));
            // LinkMovementMethod makes the link spans from fromHtml respond to taps. Without it
            // the links would render but not be clickable.
            thirdPartyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception exception) {
            Timber.e(exception, "Third party text failed to load");
        }
    }
}
