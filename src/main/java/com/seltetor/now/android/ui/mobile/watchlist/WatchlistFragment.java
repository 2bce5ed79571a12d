/*
 * Shows the user's watchlist as a grid with endless paging, and from a deep link can first add or
 * remove an item through a watchlist URL. onCreateView binds views, then either loads the
 * catalogue directly or observes the update request and loads the catalogue only after the update
 * succeeds. Catalogue states go through loading, error and item handling; errors hide the content,
 * send login errors to the login screen and otherwise fill the retry panel. The scroll listeners
 * added in loadCatalogue call the catalogue model for more pages and are removed in onDestroyView.
 */
package com.seltetor.now.android.ui.mobile.watchlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.CatchupViewHolder;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.VideoItem;
import com.seltetor.now.android.ui.EndlessScrollListener;
import com.seltetor.now.android.ui.mobile.DimenIds;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.catchup.CatchupAdapter;
import com.seltetor.now.android.ui.mobile.login.ConnectLoginActivity;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.NavigationUtils;
import com.seltetor.now.android.utils.ScrollStateListener;
import com.seltetor.now.android.viewmodels.watchlist.CatalogueWatchlistHolderViewModel;
import com.seltetor.now.android.viewmodels.watchlist.WatchlistActionViewModel;
import com.seltetor.now.android.viewmodels.watchlist.WatchlistUpdateState;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import java.util.ArrayList;
import java.util.List;

public class WatchlistFragment extends Fragment {
  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  private View emptyView;

  private ErrorPanel retryScreen;
  /**
   * Starts with the id Catch Up in bindViews and is switched to Deep Link on the deep-link path.
   * It is passed to navigation and update calls, and a copy goes to analytics for each selection.
   */
  private AnalyticsListener.RequestParamsBuilder trackingBuilder;

  private CatalogueWatchlistHolderViewModel catalogueViewModel;
  private WatchlistActionViewModel watchlistViewModel;

  private ScrollStateListener pagingListener;
  private CatchupAdapter adapter;

  /**
   * EndlessScrollListener calls onLoadMore as the grid nears its end, and that asks the catalogue
   * model for the next page.
   */
  private RecyclerView.OnScrollListener scrollListener =
      new EndlessScrollListener() {
        @Override
        public void onLoadMore() {
          catalogueViewModel.fetchMore();
        }
      };

  /**
   * Argument keys here must match the ones read in onCreateView.
   */
  public static WatchlistFragment newInstance(
      String watchlistUrl, boolean deepLink, boolean addToWatchlist, boolean removeFromWatchlist) {
    Bundle args = new Bundle();
    args.putString("watchlist_url", watchlistUrl);
    args.putBoolean("deep_link", deepLink);
    args.putBoolean("arg_add_to_watchlist", addToWatchlist);
    args.putBoolean("arg_remove_from_watchlist", removeFromWatchlist);

    WatchlistFragment fragment = new WatchlistFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both models are scoped to this fragment, so they survive recreation of its view and keep
    // their last state.
    catalogueViewModel = new ViewModelProvider(this).get(CatalogueWatchlistHolderViewModel.class);
    watchlistViewModel = new ViewModelProvider(this).get(WatchlistActionViewModel.class);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
    super.onCreateView(inflater, container, args);
    View view = inflater.inflate(LayoutIds.fragment_watchlist, container, false);
    bindViews(view);

    // Without arguments nothing is loaded and the screen keeps its initial layout.
    Bundle arguments = getArguments();
    if (arguments != null) {
      final boolean deepLink = arguments.getBoolean("deep_link");
      final boolean addToWatchlist = arguments.getBoolean("arg_add_to_watchlist");
      final boolean removeFromWatchlist = arguments.getBoolean("arg_remove_from_watchlist");
      final String watchlistUrl = arguments.getString("watchlist_url");

      // The update is sent only for a deep link with a non-empty URL; every other case goes
      // straight to loading the catalogue.
      if (deepLink && !StringUtils.isEmpty(watchlistUrl)) {
        trackingBuilder.setId("Deep Link");

        watchlistViewModel
            .getUpdates()
            .observe(
                getViewLifecycleOwner(),
                dataState -> {
                  // While the update runs, the panel shows loading and nothing else happens.
                  boolean isLoading = dataState.isLoading();
                  retryScreen.setLoading(isLoading);
                  if (isLoading) {
                    return;
                  }

                  Throwable e = dataState.getError();
                  if (e != null) {
                    // After a failed update, retry sends the same add or remove request again
                    // instead of refreshing the catalogue.
                    retryScreen.setRetryClickListener(
                        v -> sendWatchlistUpdate(watchlistUrl, addToWatchlist, removeFromWatchlist));
                    showError(e);
                    return;
                  }

                  // Once the update succeeds, retry goes back to refreshing the catalogue and the
                  // catalogue is loaded.
                  retryScreen.setRetryClickListener(v -> catalogueViewModel.refresh());
                  loadCatalogue();
                });
        // A finished update is replayed to the observer above; only a missing or cancelled one is
        // sent.
        WatchlistUpdateState lastUpdate = watchlistViewModel.getUpdates().getValue();
        if (lastUpdate == null || lastUpdate.isLoading()) {
          sendWatchlistUpdate(watchlistUrl, addToWatchlist, removeFromWatchlist);
        }

      } else {
        loadCatalogue();
      }
    }

    return view;
  }

  /**
   * An empty VideoItem is sent because only the URL identifies the target. If both flags are true,
   * the add is sent and then the remove; if neither is true, no request is sent.
   */
  private void sendWatchlistUpdate(
      String watchlistUrl, boolean addToWatchlist, boolean removeFromWatchlist) {
    if (addToWatchlist) {
      timber.log.Timber.d("adding to watchlist url: [%s]", watchlistUrl);
      watchlistViewModel.addToWatchlist(watchlistUrl, new VideoItem(), null, trackingBuilder);
    }

    if (removeFromWatchlist) {
      timber.log.Timber.d("removing from watchlist url: [%s]", watchlistUrl);
      watchlistViewModel.removeFromWatchlist(watchlistUrl, new VideoItem(), null);
    }
  }

  @Override
  public void onDestroyView() {
    // Removing these listeners is harmless even if loadCatalogue never added them.
    recyclerView.removeOnScrollListener(pagingListener);
    recyclerView.removeOnScrollListener(scrollListener);
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    // Image loads for this fragment are paused while it is not in the foreground and resumed in
    // onResume.
    GlideAccessor.getForFragment(this).pauseRequests();

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    GlideAccessor.getForFragment(this).resumeRequests();
  }

  /**
   * Must run before anything that uses recyclerView, retryScreen, adapter or trackingBuilder;
   * onCreateView calls it right after inflating.
   */
  private void bindViews(View rootView) {
    recyclerView = rootView.findViewById(Ids.fragment_watchlist_gridview);
    progressBar = rootView.findViewById(Ids.fragment_browse_progress_loading);

    emptyView = rootView.findViewById(Ids.empty_watchlist);
    // The number of grid columns comes from an integer resource, so it can differ by device
    // configuration.
    final GridLayoutManager layoutManager =
        new GridLayoutManager(getActivity(), getResources().getInteger(DimenIds.poster_count));
    recyclerView.setLayoutManager(layoutManager);

    View retryScreen = rootView.findViewById(Ids.catchup_category_retry_screen);
    this.retryScreen = new ErrorPanel(retryScreen);
    // Retry refreshes the catalogue by default; the deep-link observer can point it at the update
    // request instead.
    this.retryScreen.setRetryClickListener(v -> catalogueViewModel.refresh());

    AnalyticsListener.RequestParamsBuilder paramsBuilder =
        new AnalyticsListener.RequestParamsBuilder();
    paramsBuilder.setId("Catch Up");
    trackingBuilder = paramsBuilder;

    pagingListener =
        new ScrollStateListener(getContext()) {
          @Override
          public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
          }
        };

    // The adapter starts empty and is filled by showCatalogue.
    adapter = new CatchupAdapter(new ArrayList<>());
    recyclerView.setAdapter(adapter);
  }

  private void loadCatalogue() {
    // Paging listeners are added only here, so no page is fetched before the catalogue is
    // observed.
    recyclerView.addOnScrollListener(pagingListener);
    recyclerView.addOnScrollListener(scrollListener);

    adapter.setClickListener(
        new BaseViewHolder.OnItemSelectedListener<CatchupViewHolder>() {
          @Override
          public void onItemSelect(CatchupViewHolder viewHolder) {
            // This depends on the item view's tag holding a CatchupDetails; the cast throws if it
            // holds anything else.
            final CatchupDetails catchupDetails = (CatchupDetails) viewHolder.itemView.getTag();
            new NavigationUtils(getActivity())
                .navigateFromListItemVideo(viewHolder.getKeys(), trackingBuilder);
            AppComponents.getAppManager()
                .getAnalytics()
                .trackVideoSelected(
                    catchupDetails.video, trackingBuilder.copy(), catchupDetails.program);
          }

          @Override
          public boolean onItemLongSelect(CatchupViewHolder viewHolder) {
            // Returning false leaves long presses unhandled.
            return false;
          }
        });

    catalogueViewModel
        .getCatalogue()
        .observe(
            getViewLifecycleOwner(),
            dataState -> {
              // Each state first updates the panel's loading display; errors and items are handled
              // only once loading has finished.
              boolean isLoading = dataState.isLoading();
              retryScreen.setLoading(isLoading);
              if (isLoading) {
                return;
              }

              Throwable e = dataState.getError();
              if (e != null) {
                showError(e);
                return;
              }

              showCatalogue(dataState.getItems());
            });
  }

  /**
   * Content, empty view and progress are hidden first, so the error panel is the only thing shown.
   * If the fragment is no longer attached to an activity, nothing more happens.
   */
  private void showError(Throwable throwable) {
    recyclerView.setVisibility(View.GONE);
    emptyView.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);

    FragmentActivity fragmentActivity = getActivity();
    if (fragmentActivity == null) {
      return;
    }
    // Not-logged-in and invalid-credential errors open the login screen instead of the retry
    // panel.
    if (throwable instanceof ConnectNotLoggedInException
        || throwable instanceof CredentialsInvalidException) {
      ConnectLoginActivity.start(fragmentActivity);
      return;
    }
    ErrorHandler.applyErrorPanel(fragmentActivity, throwable, retryScreen);
  }

  /**
   * The adapter gets the list before visibility changes. An empty list hides the grid and shows
   * the empty view; otherwise the grid is shown.
   */
  private void showCatalogue(List<CatchupDetails> items) {
    timber.log.Timber.d("catalogue loaded %s", items.size());

    hideLoading();

    adapter.setItems(items);

    if (items.isEmpty()) {
      recyclerView.setVisibility(View.GONE);
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
    }
  }

  private void hideLoading() {
    progressBar.setVisibility(View.GONE);
    retryScreen.hide();
  }
}
