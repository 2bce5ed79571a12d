/*
 * Opens the profile editor for one profile, which is passed to the activity as the arg_profile
 * extra. Callers either build the intent with createIntent or launch it directly for a result with
 * startForResult; both put the profile under the same key. The analytics current profile is
 * cleared each time the screen starts.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;

/**
 * Edit the selected profile.
 */
public class ProfileEditActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, Profile profile) {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        intent.putExtra("arg_profile", profile);
        return intent;
    }

    public static void startForResult(Activity activity, Profile profile, int requestCode) {
        Intent intent = new Intent(activity, ProfileEditActivity.class);
        intent.putExtra("arg_profile", profile);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_profile);

        // The fragment is added only on first creation; on recreation the saved fragment is
        // restored instead.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(Ids.container, ProfileEditFragment.newInstance());
            transaction.commitNow();
        }
    }

    /*
     * Clear the profile tracked by analytics.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return to this screen from another one.
        AppComponents.getAppManager().getAnalytics().setCurrentProfile(null);
    }
}
