package com.seltetor.now.android.ui.mobile.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.note.stopwatch.R;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.settings.MainPreferenceFragment;

/**
 * The "More" tab of the bottom navigation: the settings list (MainPreferenceFragment). Deep links
 * to the profile editor, my account and Showmax reach it through deepLinkTask.
 */
public class MoreActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, MoreActivity.class);
        context.startActivity(starter);
    }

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
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mobile_more_content, new MainPreferenceFragment())
                    .commit();
        }
        inflateBottomNavigation();
    }
}
