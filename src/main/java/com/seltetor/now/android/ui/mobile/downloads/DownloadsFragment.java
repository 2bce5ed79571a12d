/*
 * Shows the downloads of one tab as a list, or an empty-state panel when there are none, and
 * passes row taps on to a DownloadListPresenter. The fragment type from the newInstance arguments
 * picks the tab index that the presenter loads on every onResume. The presenter answers through
 * the DownloadListView methods, such as showDownloads, showPlayback and showRenewalPrompt. A
 * presenter is built and attached in onCreateView and detached in onDestroyView, and its refresh
 * is stopped in onPause. Pull-to-refresh and confirmed deletions notify the host activity through
 * DownloadsChangeListener.
 */
package com.seltetor.now.android.ui.mobile.downloads;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.SessionManager;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;
import com.seltetor.now.android.channel.DownloadQuotaEvent;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.bookmark.BookmarkStorage;
import com.seltetor.now.android.player.text.VideoTextFormatter;
import com.seltetor.now.android.common.events.EventBus;
import com.seltetor.now.android.model.DownloadView;
import com.seltetor.now.android.presentation.downloads.DownloadsChangeListener;
import com.seltetor.now.android.presentation.downloads.list.DownloadListPresenter;
import com.seltetor.now.android.presentation.downloads.list.DownloadListPresenterImpl;
import com.seltetor.now.android.presentation.downloads.list.DownloadListView;
import com.seltetor.now.android.presentation.video.exo.PlayerHelper;
import com.seltetor.now.android.presentation.video.exo.VideoMetadata;
import com.seltetor.now.android.presentation.widgets.DrawableDividerItemDecoration;
import com.seltetor.now.android.repository.realm.data.Download;
import com.seltetor.now.android.ui.mobile.Drawables;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.mobile.player.PlayerActivity;
import com.seltetor.now.android.utils.DialogHelper;
import com.google.android.exoplayer2.offline.StreamKey;

import app.network.di.AnalyticsConfigHolder;

import java.util.Collections;
import java.util.List;

public class DownloadsFragment extends Fragment implements DownloadListView
{
	private RecyclerView recyclerView;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Overwritten in onCreateView from the arg_fragment_type argument; it tags the
	 * DownloadQuotaEvent posted by showDownloads and is mapped to a presenter index by
	 * getTabIndex.
	 */
	private int fragmentType = 1;

	//empty view to display when there are no downloads
	private View noDownloadsView;

	private DownloadListPresenter presenter;

	private SessionManager authManager;

    private DownloadsAdapter adapter;

	private DownloadsChangeListener callbacks;

	private BookmarkStorage bookmarkStorage;

	/**
	 * Handles the pause, resume and retry button of a row. The presenter handles the tap first,
	 * then an analytics event is named by the download's state, checked in the order failed,
	 * paused, downloading; a download in none of these states sends no event.
	 */
	private View.OnClickListener statusClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
            // Taps that reach a detached fragment, or one not added to an activity, are ignored,
            // so the handler only runs while a host activity is present.
            if (isDetached())
                return;

			if(isAdded())
            {
                Download download = (Download) v.getTag();
                presenter.onItemClicked(download);

				if (download.isFailed())
					AppComponents.getAppManager().requireTrackingManager().trackEvent(download.getVideoMetadata().getTitle(), "Retry", "Downloads");
				else if (download.isPaused())
                    AppComponents.getAppManager().requireTrackingManager().trackEvent(download.getVideoMetadata().getTitle(), "Resume", "Downloads");
                else if (download.isDownloading())
                    AppComponents.getAppManager().requireTrackingManager().trackEvent(download.getVideoMetadata().getTitle(), "Pause", "Downloads");
            }
		}
	};

	/**
	 * Handles the primary tap of a row. If the licence has been acquired, the presenter plays the
	 * download; otherwise the navigator opens the show page for its media id. A view with no
	 * Download tag is ignored.
	 */
	private View.OnClickListener actionClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
            if (isDetached())
                return;

			if(isAdded()) {
                Download download = (Download) v.getTag();
                if (download == null)
                    return;

                if (download.isLicenceAcquired())
                    presenter.playDownload(download);
                else
                    AppComponents.getAppManager().getNavigator(requireActivity()).openShowPages(download.getVideoMetadata().getMediaId(), null, false, new RequestParamsBuilder());
            }
		}
	};

	//delete download
	private View.OnClickListener deleteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
            if (isDetached())
                return;

            if(isAdded()) {
                Download download = (Download) v.getTag();
                // Deletion does not happen here; the only deleteDownload call in this fragment is
                // in the confirmation dialog of showRenewalPrompt.
                presenter.requestLicenseInfo(download);
                AppComponents.getAppManager().requireTrackingManager().trackEvent(download.getVideoMetadata().getTitle(), "Delete", "Downloads");
            }
		}
	};

	/**
	 * Stores the tab type under arg_fragment_type, which onCreateView reads back;
	 * DownloadsPagerAdapter calls this with 1, 3 or 4.
	 */
	public static DownloadsFragment newInstance(int type)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("arg_fragment_type", type);
		DownloadsFragment frag = new DownloadsFragment();
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Request a refresh in the UI.
	 */
	private void refreshDownloads()
	{
		timber.log.Timber.d("refreshDownloadStatus() called");
		// callbacks is cleared in onDetach, so a refresh requested after that is dropped rather than
		// throwing.
		if (callbacks != null) {
			callbacks.onDownloadsChanged();
		}
	}

	/**
	 * Called only from showDownloads with a non-empty list; the adapter is diffed first, then the
	 * empty panel is hidden and the list views are shown.
	 */
	private void showDownloadList(List<DownloadView> items)
	{
		adapter.setItems(items);
		noDownloadsView.setVisibility(View.GONE);
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.VISIBLE);
	}

	private void showEmptyState()
	{
        // The swipe layout becomes INVISIBLE rather than GONE, so it keeps its space in the layout
        // while the empty-state view is showing.
        noDownloadsView.setVisibility(View.VISIBLE);
		//show empty state view
		swipeRefreshLayout.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.GONE);
	}

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements
        // DownloadsChangeListener, so every activity hosting this fragment must implement it.
        callbacks = (DownloadsChangeListener) context;
    }

    @Override
    public void showLoginRequired()
    {
        startActivityForResult(new Intent(getContext(), ConnectLoginActivity.class), 5432);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
	{
		final View root = inflater.inflate(LayoutIds.fragment_downloads_current_device, container, false);
		final ServiceModule appManager = AppComponents.getAppManager();
		Bundle bundle = getArguments();
		bookmarkStorage = appManager.getBookmarkStorage();
		// getArguments must be non-null here, so the fragment must be created through newInstance;
		// a missing key yields 0, which getTabIndex maps to index 0.
		fragmentType = bundle.getInt("arg_fragment_type");
		authManager = appManager.getSessionManager();
		noDownloadsView = root.findViewById(Ids.downloads_no_downloads_view);
		recyclerView = (RecyclerView) root.findViewById(Ids.downloads_recyclerview_downloaditems);

		Button browseButton = (Button) root.findViewById(Ids.downloads_no_downloads_browse_catchup_button);
		TextView noDownloadsTextView = (TextView) root.findViewById(Ids.downloads_no_downloads_text);

		// Connectivity is checked once, when the view is created. With a connection, the empty
		// state gets its text and a button that opens the CATCHUP section; without one, the button
		// is hidden and the text keeps its layout value.
		if (NetworkUtils.isConnected(requireContext()))
		{
			noDownloadsTextView.setText(getString(Strings.label_no_downloads_and_internet_available));

			browseButton.setOnClickListener(v -> {
                AppComponents.getAppManager().requireTrackingManager().trackEvent("", "Browse Catch Up", "Downloads");
                AppComponents.getAppManager().getNavigator(requireActivity()).openSection("CATCHUP");
            });
		}
		else
			browseButton.setVisibility(View.GONE);

        // Starts with a null list, which the adapter turns into an empty one; rows appear once the
        // presenter calls showDownloads.
        adapter = new DownloadsAdapter(null, getActivity(),
				deleteClickListener, statusClickListener,  actionClickListener);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));

		Drawable dividerDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(requireContext(), Drawables.list_item_divider);
		recyclerView.addItemDecoration(new DrawableDividerItemDecoration(dividerDrawable));

		recyclerView.setAdapter(adapter);

		swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(Ids.current_downloads_pull_to_refresh);
		// For a logged-out user the spinner is cleared at once; for a logged-in user it keeps
		// spinning until refreshList clears it.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			final boolean isLoggedIn = authManager.isLoggedIn();
			//if user is logged in, we refresh the downloads but if not then we just take out the
			//refreshing symbol
			if (isLoggedIn) {
				refreshDownloads();
			}
			else {
				swipeRefreshLayout.setRefreshing(false);
			}
		});

		// A new presenter is built and attached each time the view is created. It is detached in
		// onDestroyView.
		presenter = new DownloadListPresenterImpl(authManager,
                AnalyticsConfigHolder.provideSettingsRepository(), new NetworkUtils(appManager.getAppContext()), appManager.createDownloadStore());

		presenter.attachView(this);

		return root;
	}

    @Override
    public void showPlayback(VideoMetadata metadata, org.threeten.bp.Duration currentPos, List<StreamKey> keys)
    {
        FragmentActivity context = getActivity();
        if (context != null)
        {
            try {
                // Running player tasks are ended before a new PlayerActivity starts; a failure
                // there is only logged, and playback still starts.
                PlayerHelper.finishPlayerTasks();
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }

			RequestParamsBuilder builder = new RequestParamsBuilder();
			builder.setId("Downloads");
            PlayerActivity.start(context, metadata,
        		builder, null, currentPos,
        		keys, Collections.emptyList());
        }
    }

    @Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Pairs with attachView in onCreateView; the next onCreateView builds and attaches a fresh
		// presenter.
		presenter.detachView();
	}

    @Override
    public void onDetach()
    {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void showNetworkRestricted()
    {
        // The OK button only sends an analytics event, and the AlertDialog then closes itself.
        androidx.appcompat.app.AlertDialog.Builder builder = DialogHelper.buildDialog(getActivity(),
                getString(Strings.error_resuming_due_to_no_wifi),
                getString(Strings.using_3g_data_not_allowed));
        builder.setPositiveButton(getString(Strings.ok), (dialogInterface, which) -> AppComponents.getAppManager().requireTrackingManager().trackEvent("Error Resuming Download", "Ok", "Downloads"));
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
	public void onPause()
	{
		// The presenter's refresh is stopped before super.onPause runs.
		presenter.stopRefresh();

		super.onPause();
	}

	@Override
	public void showDownloads(List<DownloadView> items)
    {
        // The tab's item count is posted before the list is updated, with 0 for a null list; for
        // example, three downloads in tab type 3 post type 3 with count 3.
        EventBus.getInstance()
                .post(new DownloadQuotaEvent(fragmentType, items != null ? items.size() : 0));

		if (items == null || items.size() == 0)
		{
			showEmptyState();
		}
		else
		{
			showDownloadList(items);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
        // Downloads reload every time onResume runs, using the index from getTabIndex.
        presenter.loadDownloads(getTabIndex());
    }

    // maps the fragment type to the index the presenter loads
    private int getTabIndex()
    {
        // Type 1 maps to index 1 and type 3 to index 2; any other type maps to 0, including 4 and
        // the 0 read when the argument is missing.
        if (this.fragmentType == 1) {
            return 1;
        }
        else if (this.fragmentType == 3) {
            return 2;
        }

        return 0;
    }

	@Override
	public void onStart()
	{
		super.onStart();
        // The value from getActivity() must be an AppCompatActivity or null; null skips the token refresh.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null)
        {
            return;
        }
        // A token provider is created on each onStart and asked to schedule a refresh.
        AppComponents.getAppManager().createTokenProvider().scheduleRefresh();
	}

	@Override
	public void refreshList()
	{
		// Only stops the pull-to-refresh spinner; the list itself changes through showDownloads.
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Asks the user to confirm deleting the download.
	 *
	 * @param download The download.
	 */
	@Override
	public void showRenewalPrompt(final Download download)
	{
		if (download == null)
		{
			timber.log.Timber.e("Empty video id. Nothing to remove or show dialog.");
			return;
		}
        androidx.appcompat.app.AlertDialog.Builder builder = DialogHelper.buildDialog(getActivity(), getString(Strings.delete_download),
                getString(Strings.sure_you_want_to_delete, VideoTextFormatter.videoTitle(download)));
        builder.setPositiveButton(getString(Strings.ok), (dialog, which) -> {
            // The fragment may have been detached while the dialog was open, so the handler
            // returns before touching the presenter.
            if(isDetached() || !isAdded()){
                return;
            }

			AppComponents.getAppManager().requireTrackingManager().trackEvent("Delete Download", "Ok", "Downloads");
            // State 5 sends a delete event, which also reports whether the server state is 3;
            // every other state is tracked as a cancel.
            if(download.getDownloadState() != 5){
                AppComponents.getAppManager().requireTrackingManager().trackDownloadCancel("Downloads", "Cancel", download.getVideoMetadata().getGenRefId());
            }else{
				AppComponents.getAppManager().requireTrackingManager().trackDownloadDelete(
						"Downloads",
						"Delete",
						download.getVideoMetadata().getGenRefId(),
						download.getServerDownloadState() == 3
                );
            }

            // The presenter deletes the download, the bookmark stored under its genRefId is
            // removed, and the host is told that downloads changed.
            presenter.deleteDownload(download);
			bookmarkStorage.remove(download.getVideoMetadata().getGenRefId());
			refreshDownloads();
        });
        // Cancel only records an analytics event; nothing is deleted.
        builder.setNegativeButton(Strings.cancel, (dialog, which) -> AppComponents.getAppManager().requireTrackingManager().trackEvent("", "Cancel", "Downloads"));
		androidx.appcompat.app.AlertDialog dialog = builder.create();
		dialog.show();
	}
}
