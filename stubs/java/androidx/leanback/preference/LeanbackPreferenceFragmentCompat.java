package androidx.leanback.preference;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Stand-in for androidx.leanback:leanback-preference's LeanbackPreferenceFragmentCompat (the library
 * is not served here): the preference list under a title bar, in a frame with the library's ids
 * (main_frame, decor_title_container, decor_title). Preference callbacks go to the parent fragment,
 * the LeanbackSettingsFragmentCompat that hosts it.
 */
public abstract class LeanbackPreferenceFragmentCompat extends PreferenceFragmentCompat {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View list = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout frame = new LinearLayout(inflater.getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        frame.setId(R.id.main_frame);
        FrameLayout titleContainer = new FrameLayout(inflater.getContext());
        titleContainer.setId(R.id.decor_title_container);
        TextView title = new TextView(inflater.getContext());
        title.setId(R.id.decor_title);
        titleContainer.addView(title);
        frame.addView(titleContainer);
        frame.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return frame;
    }
}
