/*
 * Hosts the settings fragment, adding it only on first creation. It then observes the menu view
 * model and appends a settings row for every section past the first four of the filtered, sorted
 * menu. Rows are keyed by section id, so repeated menu results do not add them twice. deepLinkTask
 * builds a one-intent stack that carries the extras plus a deep-link flag.
 */
package com.seltetor.now.android.ui.mobile.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.note.stopwatch.R;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.menu.MenuViewModel;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.settings.MainPreferenceFragment;
import com.seltetor.now.android.utils.NavigationItems;

import app.channel.model.ChannelMetadata;

import java.util.List;

/**
 * The "More" tab of the bottom navigation: the settings list (MainPreferenceFragment), led by the
 * menu's sections past the bar's four. Deep links
 * to the profile editor, my account and Showmax reach it through deepLinkTask.
 */
public class MoreActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, MoreActivity.class);
        context.startActivity(starter);
    }

    /**
     * The stack holds only this activity's intent, with the given extras and "is_deep_link_flag"
     * set to true.
     */
    public static TaskStackBuilder deepLinkTask(Context context, Bundle extras) {
        Intent intent = new Intent(context, MoreActivity.class);
        intent.putExtras(extras);
        intent.putExtra("is_deep_link_flag", true);
        return TaskStackBuilder.create(context).addNextIntent(intent);
    }

    @Override
    public int getActivityType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_more_activity);
        addMiniController(Ids.cast_minicontroller);
        // After recreation the fragment manager restores the fragment itself. Replacing it again
        // would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mobile_more_content, new MainPreferenceFragment())
                    .commit();
        }
        inflateBottomNavigation();
        listSections();
    }

    /**
     * A row for each section of the menu that the bottom bar has no room for, first in the settings
     * list; a row opens its section.
     */
    private void listSections() {
        // The activity is the lifecycle owner, so this runs for every menu result while the
        // activity is active.
        new ViewModelProvider(this).get(MenuViewModel.class).getMenus().observe(this, result -> {
            PreferenceFragmentCompat settings = (PreferenceFragmentCompat) getSupportFragmentManager().findFragmentById(R.id.mobile_more_content);
            // If the data, the fragment or its preference screen is missing, this result adds no
            // rows.
            if (result.getData() == null || settings == null || settings.getPreferenceScreen() == null) {
                return;
            }
            List<ChannelMetadata> items = NavigationItems.filterAndSort(result.getData(), getResources());
            // Starting at index 4 skips the first four items. With 6 items, only indices 4 and 5
            // become rows.
            for (int i = 4; i < items.size(); i++) {
                ChannelMetadata item = items.get(i);
                // Looking up the section id first makes a section that already has a row get
                // skipped.
                if (settings.findPreference(item.getId()) == null) {
                    Preference row = new Preference(this);
                    row.setKey(item.getId());
                    row.setTitle(item.getLabel());
                    row.setIcon(item.getPosition());
                    // The order is always negative and rises with i. For 6 items the rows get -2
                    // and -1, so they keep menu order and come before preferences with
                    // non-negative order.
                    row.setOrder(i - items.size());
                    row.setOnPreferenceClickListener(preference -> {
                        // The section label is looked up from its id and the navigator opens that
                        // section. Returning true marks the click handled.
                        AppComponents.getAppManager().getNavigator(this).openSection(NavigationItems.getLabel(item.getId()));
                        return true;
                    });
                    settings.getPreferenceScreen().addPreference(row);
                }
            }
        });
    }
}
