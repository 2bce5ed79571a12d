/*
 * Hosts RemoteConfigFragment in a container view. The static start method launches this activity
 * from a given Context.
 */
package com.seltetor.now.android.ui.remoteconfig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.seltetor.now.android.ui.IdRes;
import com.seltetor.now.android.ui.LayoutIds;

public class RemoteConfigActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, RemoteConfigActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.remote_config_activity);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one. commitNow applies the replace before onCreate
        // returns.
        if (savedInstanceState == null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.replace(IdRes.container, RemoteConfigFragment.newInstance());
            tx.commitNow();
        }
    }
}
