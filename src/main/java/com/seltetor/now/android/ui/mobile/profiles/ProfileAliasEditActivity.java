package com.seltetor.now.android.ui.mobile.profiles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seltetor.now.android.model.profiles.Profile;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;

/**
 * Edit the profile name.
 *
 */
public class ProfileAliasEditActivity extends AppCompatActivity {

    /**
     * Create the intent to edit the profile alias.
     *
     * @param activity The activity context.
     * @param profile  The profile to edit.
     * @return Intent to edit the profile.
     */
    public static Intent createIntent(Activity activity, Profile profile) {
        // AliasEditFragment reads the current alias under this key and returns the edited one
        // under the same key.
        final Intent intent = new Intent(activity, ProfileAliasEditActivity.class);
        intent.putExtra("profile.alias.edit.fragment.alias", profile.getAlias());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_alias_edit_profile);
        // The fragment is added only on first creation; after recreation the restored one is kept,
        // so none is duplicated.
        if (savedInstanceState == null) {
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(Ids.container, AliasEditFragment.newInstance());
            transaction.commitNow();
        }
    }
}
