package com.seltetor.now.android.ui.mobile.downloads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.note.stopwatch.R;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;

import java.util.Arrays;

/**
 * The downloads screen: a tab for this device's downloads (type 1) and one for the other
 * devices' (type 2), paged by DownloadsPagerAdapter.
 */
public class DownloadsActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, DownloadsActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getActivityType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_downloads_activity);
        addMiniController(Ids.cast_minicontroller);

        DownloadsPagerAdapter adapter = new DownloadsPagerAdapter(getSupportFragmentManager());
        adapter.setTabs(new int[]{1, 2}, Arrays.asList(getString(R.string.mobile_downloads_this_device),
                getString(R.string.mobile_downloads_other_devices)));
        ViewPager pager = findViewById(R.id.mobile_downloads_pager);
        pager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.mobile_downloads_tabs);
        tabs.setupWithViewPager(pager);
        inflateBottomNavigation();
    }
}
