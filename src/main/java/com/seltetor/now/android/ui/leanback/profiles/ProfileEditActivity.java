/*
 * Hosts ProfileEditFragment, which reads the profile from the "arg_profile" extra of this
 * activity's intent. createIntent only builds that intent, while startForResult builds the same
 * intent and launches it, so the caller receives the result the fragment sets. The fragment is
 * added only on a fresh start, because on recreation the fragment manager restores it.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;

public class ProfileEditActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, Profile profile) {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        intent.putExtra("arg_profile", profile);
        return intent;
    }

    /**
     * Takes an Activity because startActivityForResult is an Activity method; requestCode comes
     * back with the result.
     */
    public static void startForResult(Activity context, Profile profile, int requestCode) {
        Intent intent = new Intent(context, ProfileEditActivity.class);
        intent.putExtra("arg_profile", profile);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_tv_profile_edit);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(IdRes.container, ProfileEditFragment.newInstance());
            transaction.commitNow();
        }
    }
}
