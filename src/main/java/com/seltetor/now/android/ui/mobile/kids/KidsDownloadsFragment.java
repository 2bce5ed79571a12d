/*
 * Kids downloads tab driven by the shared DownloadListPresenter. The fragment attaches as the
 * presenter's view and requests the kids list on resume, then stops refreshing and detaches on
 * pause. The presenter pushes lists into showDownloads, which keeps only matching entries before
 * handing them to the adapter and updating the empty state. Taps go through PinDialogHelper with
 * request parameters tagged for this tab. The login and network-restriction callbacks open a login
 * screen or an alert.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.channels.adapters.DownloadAdapter;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.VideoViewHolder;
import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.presentation.downloads.list.DownloadListPresenter;
import com.seltetor.now.android.presentation.downloads.list.DownloadListView;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.utils.PinDialogHelper;
import com.google.android.exoplayer2.offline.StreamKey;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import org.threeten.bp.Duration;
import shared.ui.app.common.AppStrings;

public class KidsDownloadsFragment extends KidsBrowseFragment implements DownloadListView
{
    private DownloadListPresenter presenter;
    private DownloadAdapter downloadsAdapter;

    public static KidsBrowseFragment newInstance()
    {
        KidsBrowseFragment fragment = new KidsDownloadsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The presenter is taken from the app manager rather than created here, and this fragment
        // is attached to it only between onResume and onPause.
        presenter = AppComponents.getAppManager().getDownloadListPresenter();
        downloadsAdapter = new DownloadAdapter(new ArrayList<>());
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        return downloadsAdapter;
    }

    @Override
    protected int getEmptyMessageResId()
    {
        return AppStrings.kids_downloads_empty;
    }

    @Override
    public void onPause()
    {
        // Refresh is stopped and the view detached before super.onPause, so no list update reaches
        // this fragment once it is paused.
        presenter.stopRefresh();
        presenter.detachView();
        super.onPause();
    }

    @Override
    protected void loadData()
    {
        downloadsAdapter.setClickListener(new BaseViewHolder.OnItemSelectedListener<VideoViewHolder>()
        {
            @Override
            public void onItemSelect(VideoViewHolder itemHolder)
            {
                Timber.d("Video Id: %s", itemHolder.getContentId());

                AnalyticsListener.RequestParamsBuilder requestParamsBuilder = new AnalyticsListener.RequestParamsBuilder();
                requestParamsBuilder.setId("Kids");
                requestParamsBuilder.setType("My Videos");

                PinDialogHelper pinHelper = new PinDialogHelper(getActivity());
                // Unlike the catch-up tab, this tap makes no onVideoSelected analytics call; the
                // request parameters are only passed on to navigation.
                pinHelper.navigateFromListItemVideo(itemHolder.getKeys(), requestParamsBuilder);
            }

            @Override
            public boolean onItemLongSelect(VideoViewHolder itemHolder)
            {
                return false;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        presenter.attachView(this);
        // Loading starts on every resume, so returning to the tab reloads the list.
        presenter.loadDownloads(1);
    }

    @Override
    public void showPlayback(VideoMetadata metadata, Duration time, List<StreamKey> list)
    {

    }

    public void showLoading()
    {

    }

    public void hideLoading()
    {

    }

    @Override
    public void showDownloads(List<DownloadView> downloadViews)
    {
        // Keep only downloads from the kids catalogue with status 5
        List<DownloadView> kids = new ArrayList<>();
        for (DownloadView view : downloadViews)
        {
            Download download = view.getDownloadPOJO();
            String catalogueId = download.getVideoMetadata().getCategory();
            // The kids catalogue id is re-read for each item, and equals is called on it. A null
            // category therefore gives false and drops the item.
            String kidsId = AppComponents.getFeatureConfig().getKidsCatalogueId();

            // Both tests must pass; for example, a kids-catalogue download in state 4 is left out.
            if (kidsId.equals(catalogueId) && download.getDownloadState() == 5)
            {
                kids.add(view);
            }
        }

        // An empty filtered list makes updateEmptyState show the kids downloads empty message.
        downloadsAdapter.setItems(kids);
        updateEmptyState();
    }

    public void onDownloadsChanged()
    {

    }

    public void onDownloadUpdated(Download download)
    {
    }

    /** Reloads this tab's downloads (the kids tab, type 1). */
    @Override
    public void refreshList()
    {
        presenter.loadDownloads(1);
    }

    @Override
    public void showLoginRequired()
    {
        // This opens ConnectLoginActivity for a result, using request code 5432.
        startActivityForResult(new android.content.Intent(getContext(), com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity.class), 5432);
    }

    @Override
    public void showNetworkRestricted()
    {
        // The OK button has a null listener, so it only dismisses the dialog.
        com.seltetor.now.android.utils.DialogHelper.buildDialog(getActivity(),
                getString(com.seltetor.now.android.ui.mobile.Strings.error_resuming_due_to_no_wifi),
                getString(com.seltetor.now.android.ui.mobile.Strings.using_3g_data_not_allowed))
                .setPositiveButton(getString(com.seltetor.now.android.ui.mobile.Strings.ok), null)
                .create().show();
    }

    /** The kids tab offers no removal, so there is no renewal prompt here. */
    @Override
    public void showRenewalPrompt(Download download)
    {
    }
}
