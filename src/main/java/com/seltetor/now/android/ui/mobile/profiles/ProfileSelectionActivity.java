/*
 * Hosts ProfileSelectionFragment, launched for a result with a boolean extra that tells it whether
 * to force edit mode. The back key closes the screen only when the fragment reports an error.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;

/**
 * Select a profile.
 *
 */
public class ProfileSelectionActivity extends AppCompatActivity {

    public static void start(Activity activity, int requestCode) {
        startWithEditMode(activity, requestCode, false);
    }

    /**
     * canEdit travels as a boolean extra; start always passes false.
     */
    public static void startWithEditMode(Activity activity, int requestCode, boolean canEdit) {
        Intent intent = new Intent(activity, ProfileSelectionActivity.class);
        intent.putExtra("arg_profile_selection_fragment_forced_edit_mode", canEdit);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does nothing unless the fragment exists and hasError()
        // returns true.
        ProfileSelectionFragment fr = (ProfileSelectionFragment) getSupportFragmentManager().findFragmentById(Ids.container);
        if (fr != null && fr.hasError()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_profile);

        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(Ids.container, ProfileSelectionFragment.newInstance());
            transaction.commitNow();
        }
    }
}
