package com.seltetor.now.android.ui.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.note.stopwatch.R;
import com.seltetor.now.android.ui.mobile.editorials.CardListFragment;

/**
 * The mobile home screen: the home rows (CardListFragment) above the bottom navigation. The
 * navigation router opens it for HOME and puts it under the Show Page in notification tasks.
 */
public class MainActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getActivityType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_main_activity);
        addMiniController(Ids.cast_minicontroller);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mobile_main_content, new CardListFragment())
                    .commit();
        }
        inflateBottomNavigation();
        updateBackgroundImage();
    }
}
