/*
 * Builds the downloads pager with two tabs, then attaches a presenter whose quota callbacks write
 * each tab's count into the adapter. When a tab reports changed downloads, the presenter reloads
 * the download info. Order matters in onCreate: the adapter exists before the presenter is
 * attached, because showDownloadQuota writes to the adapter. The presenter is detached again in
 * onDestroy.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.note.stopwatch.R;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.model.DownloadLimitStatus;
import com.seltetor.now.android.presentation.downloads.DownloadsChangeListener;
import com.seltetor.now.android.presentation.downloads.DownloadsPresenter;
import com.seltetor.now.android.presentation.downloads.DownloadsView;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;

import java.util.Arrays;

/**
 * The downloads screen: a tab for this device's downloads (type 1) and one for the other
 * devices' (type 2), paged by DownloadsPagerAdapter. It is the host that both tabs call when their
 * downloads change (DownloadsChangeListener) and the view of DownloadsPresenter, whose quota events
 * give each tab's count.
 */
public class DownloadsActivity extends BaseActivity implements DownloadsChangeListener, DownloadsView {

    private DownloadsPagerAdapter adapter;

    private DownloadsPresenter presenter;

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

        adapter = new DownloadsPagerAdapter(getSupportFragmentManager());
        // The type ids are paired by position with the titles: 1 with "this device" and 2 with
        // "other devices". The type argument of showDownloadQuota picks which tab's count changes.
        adapter.setTabs(new int[]{1, 2}, Arrays.asList(getString(R.string.mobile_downloads_this_device),
                getString(R.string.mobile_downloads_other_devices)));
        ViewPager pager = findViewById(R.id.mobile_downloads_pager);
        pager.setAdapter(adapter);
        TabLayout tabs = findViewById(R.id.mobile_downloads_tabs);
        // TabLayout takes its tab titles from the adapter. Counts set later only show after the
        // adapter is notified.
        tabs.setupWithViewPager(pager);
        inflateBottomNavigation();
        // The presenter gets the session manager and a freshly created download store.
        presenter = new DownloadsPresenter(AppComponents.getAppManager().getSessionManager(),
                AppComponents.getAppManager().createDownloadStore());
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy stops the presenter from calling back into an activity
        // that is being torn down.
        presenter.detachView();
        super.onDestroy();
    }

    /** A tab's pull-to-refresh: the limit status is loaded again, whose EmptyState ends the tabs' refreshing. */
    @Override
    public void onDownloadsChanged() {
        presenter.setShouldFetch(true);
        presenter.loadDownloadInfo();
    }

    @Override
    public void showDownloadQuota(int used, int type) {
        // The count is stored for the tab of that type, then notifyDataSetChanged makes the pager
        // and tabs read the titles again. For example, showDownloadQuota(3, 2) sets the "other
        // devices" tab's count to 3.
        adapter.setTabCount(type, used);
        adapter.notifyDataSetChanged();
    }

    /**
     * The remaining view callbacks are empty, so loading, errors and limit status are not shown on
     * this screen.
     */
    @Override
    public void showLoading(boolean loading) {
    }

    @Override
    public void showCredentialsError() {
    }

    @Override
    public void showDownloadStatus(DownloadLimitStatus downloadLimitStatus) {
    }

    @Override
    public void showDownloadAllowed(boolean loggedIn, boolean allowed) {
    }

    @Override
    public void showNetworkError() {
    }

    @Override
    public void showSubscriptionError() {
    }
}
