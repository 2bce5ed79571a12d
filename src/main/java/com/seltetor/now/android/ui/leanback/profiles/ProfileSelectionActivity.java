/*
 * Hosts ProfileSelectionFragment in the container, adding it only on a fresh start because a
 * restored fragment manager brings it back. startForResult launches the activity with no extras,
 * so the caller receives its result under requestCode.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

public class ProfileSelectionActivity extends AppCompatActivity {

    public static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, ProfileSelectionActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_tv_profile_selection);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(IdRes.container, ProfileSelectionFragment.newInstance());
            transaction.commitNow();
        }
    }
}
