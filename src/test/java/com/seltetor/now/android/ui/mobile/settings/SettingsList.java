package com.seltetor.now.android.ui.mobile.settings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.note.stopwatch.R;
import com.seltetor.now.android.ui.leanback.TvScreens;
import com.seltetor.now.android.ui.mobile.PhoneScreens;

import java.util.ArrayList;
import java.util.List;

/** The settings list as the phone home's "More" tab opens it, and its rows. */
final class SettingsList {

    private SettingsList() {
    }

    /** The More screen, opened from the phone home's bottom navigation. */
    static Activity more() {
        Activity home = PhoneScreens.home();
        return PhoneScreens.tab(home, home.getString(R.string.nav_more));
    }

    static PreferenceFragmentCompat list(Activity screen) {
        return (PreferenceFragmentCompat) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentById(screen instanceof SettingsActivity ? R.id.activity_settings_fragment : R.id.mobile_more_content);
    }

    /** Taps the row of the preference with this key; returns the screen it opens. */
    static Activity open(Activity screen, String key) throws InterruptedException {
        PreferenceFragmentCompat list = list(screen);
        list.scrollToPreference(key);
        RecyclerView rows = list.getListView();
        View row = rows.findContainingItemView(TvScreens.childWithText(rows, list.findPreference(key).getTitle().toString()));
        row.performClick();
        return PhoneScreens.next(screen);
    }

    /** The titles of the rows on screen, top first. */
    static List<String> titles(Activity screen) {
        RecyclerView rows = list(screen).getListView();
        PhoneScreens.settle(() -> rows.getChildCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(android.R.id.title);
            titles.add(title.getText().toString());
        }
        return titles;
    }
}
