/*
 * Hosts the delete-profile confirmation and turns the user's answer into the activity result. The
 * fragment writes true or false to the activity-scoped DeleteProfileViewModel. This activity
 * observes that value, sets RESULT_OK for true or RESULT_CANCELED for false, and finishes.
 */
package com.seltetor.now.android.ui.mobile.profiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.profiles.DeleteProfileViewModel;

public class ProfileDeleteActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, Profile profile) {
        Intent intent = new Intent(context, ProfileDeleteActivity.class);
        // The profile is put under arg_profile, which ProfileDeleteFragment reads back with
        // getSerializableExtra.
        intent.putExtra("arg_profile", profile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_profile_delete);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(Ids.container, ProfileDeleteFragment.newInstance());
            transaction.commitNow();
        }

        // Scoped to this activity, so it is the same instance that the fragment gets through
        // requireActivity().
        DeleteProfileViewModel viewModel = new ViewModelProvider(this).get(DeleteProfileViewModel.class);

        viewModel.getDeleteResult().observe(this, confirmed -> {
            setResult(confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            finish();
        });
    }
}
