/*
 * Hosts the delete confirmation for a profile passed as the "arg_profile" extra and turns the
 * user's answer into the activity result. The activity and ProfileDeleteFragment share one
 * DeleteProfileViewModel scoped to the activity. When the fragment sets its delete result, the
 * observer here sets RESULT_OK for true or RESULT_CANCELED for false, then finishes.
 */
package com.seltetor.now.android.ui.leanback.profiles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.profiles.DeleteProfileViewModel;

public class ProfileDeleteActivity extends AppCompatActivity {

    public static Intent createIntent(Context context, Profile profile) {
        Intent intent = new Intent(context, ProfileDeleteActivity.class);
        intent.putExtra("arg_profile", profile);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_tv_profile_delete);
        // Skipped on recreation, where the fragment manager restores the fragment, so a second
        // copy is not stacked in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(IdRes.container, ProfileDeleteFragment.newInstance());
            transaction.commitNow();
        }
        // Scoped to this activity, the same owner ProfileDeleteFragment uses, so both see the same
        // delete result.
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        DeleteProfileViewModel viewModel = viewModelProvider.get(DeleteProfileViewModel.class);
        viewModel.getDeleteResult().observe(this, delete -> {
            setResult(delete ? RESULT_OK : RESULT_CANCELED);
            finish();
        });
    }
}
