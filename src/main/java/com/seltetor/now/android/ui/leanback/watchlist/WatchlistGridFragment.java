/*
 * Shows the user's watchlist of catch-up items as a leanback vertical grid that loads more pages
 * as the selection nears its end. Catalogue state from CatalogueWatchlistHolderViewModel decides
 * what is shown: progress first, then either an auth redirect or the error panel, or the cards.
 * onCreate builds the grid adapter, which the selection listener and showCatchupItems both cast to
 * ArrayObjectAdapter. onCreateView registers the observer and binds the views it uses. Clicking a
 * catch-up card sends analytics and opens the video detail screen.
 */
package com.seltetor.now.android.ui.leanback.watchlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.presentation.base.Availability;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.CatchupDiffCallback;
import com.seltetor.now.android.ui.leanback.DimenIds;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.TvGridFragment;
import com.seltetor.now.android.ui.leanback.cards.CardTypePresenterSelector;
import com.seltetor.now.android.ui.leanback.cards.CardRows;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.viewmodels.watchlist.CatalogueWatchlistHolderViewModel;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import java.util.List;

import timber.log.Timber;
public class WatchlistGridFragment extends TvGridFragment implements Availability {

    private CatalogueWatchlistHolderViewModel viewModel;
    private ErrorPanel errorPanel;
    private View progressView;
    private View gridDockView;
    /**
     * Set after the first list is shown, so focus is requested only once per fragment instance and
     * later refreshes do not move it.
     */
    private boolean focusRequested;
    private TextView emptyMessageView;
    private String referrer;

    public static WatchlistGridFragment newInstance(String referrer) {
        final Bundle bundle = new Bundle();
        // The referrer is read back from arguments in onCreate and sent with the screen analytics
        // in onStart.
        bundle.putString("arg_referrer", referrer);

        final WatchlistGridFragment fragment = new WatchlistGridFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CatalogueWatchlistHolderViewModel.class);

        // Must run before the selection listener fires, because that listener casts getAdapter()
        // to the ArrayObjectAdapter set up here.
        setupGrid();

        // push the horizon
        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                ArrayObjectAdapter adapter = (ArrayObjectAdapter) getAdapter();
                // The cast works because the adapter only holds Cards built by CardRows. If a card
                // is not found, indexOf gives -1, and that only fires the fetch when the adapter
                // holds 39 items or fewer.
                int index = adapter.indexOf((Card) item);
                int size = adapter.size();

                Timber.v("selected card index: %s, size: %s", index, size);
                // Requests the next page once the selected card is within 40 positions of the end;
                // with size 100 this starts at index 60. It fires on every such selection, so
                // fetchMore gets repeated calls.
                if (index + 40 >= size) {
                    viewModel.fetchMore();
                }
            }
        });

        final Bundle arguments = getArguments();
        if (arguments != null) {
            referrer = arguments.getString("arg_referrer");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(LayoutRes.fragment_tv_watchlist_grid, container, false);
        // The observer is registered before the fields below are assigned. LiveData only delivers
        // to a lifecycle owner that has reached STARTED, which comes after onCreateView returns,
        // so the fields are set by the time the observer first runs.
        observeState();

        View retryLayout = layout.findViewById(IdRes.catchup_grid_retry_screen);
        errorPanel = new ErrorPanel(retryLayout);
        // Retry asks the view model to refresh, and the next loading state hides the panel through
        // showProgress.
        errorPanel.setRetryClickListener(v -> viewModel.refresh());

        progressView = layout.findViewById(IdRes.catalogue_progress);
        gridDockView = layout.findViewById(IdRes.browse_grid_dock);
        emptyMessageView = (TextView)layout.findViewById(IdRes.empty_watchlist_message_textview);

        return layout;
    }

    //region error handling
    private void handleError(Throwable error) {
        FragmentActivity activity = requireActivity();
        // Auth failures open the login screen and leave the grid as it is. Every other error hides
        // the grid and progress and fills the error panel.
        if (error instanceof CredentialsInvalidException || error instanceof ConnectNotLoggedInException) {
            AppComponents.getAppManager().getNavigator(activity).openLogin(activity);
        } else {
            gridDockView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            ErrorHandler.applyErrorPanel(activity, error, errorPanel);
        }

    }
    //endregion

    private void showCatchupItems(List<CatchupDetails> items) {

        emptyMessageView.setVisibility(items.isEmpty()? View.VISIBLE : View.GONE);

        final View view = getView();
        // The adapter update is posted to run after the current frame work. setItems with the diff
        // callback changes only the cards that differ.
        view.post(() -> {
            ((ArrayObjectAdapter) getAdapter()).setItems(CardRows.catchUpGroup(items).getCards(), new CatchupDiffCallback());
            if (!focusRequested) {
                view.requestFocus();
                focusRequested = true;
            }
        });
    }

    private void setupGrid() {
        // Cards zoom strongly on focus. The false argument turns off the presenter's focus dimmer,
        // and the column count comes from a resource.
        VerticalGridPresenter presenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false);
        presenter.setNumberOfColumns(getResources().getInteger(DimenIds.tv_category_number_columns));
        setGridPresenter(presenter);

        CardTypePresenterSelector catchupCardPresenter = new CardTypePresenterSelector(getActivity());
        setAdapter(new ArrayObjectAdapter(catchupCardPresenter));
        setOnItemViewClickedListener(new CardClickListener());
    }

    private void observeState() {
        viewModel.getCatalogue().observe(getViewLifecycleOwner(), state -> {
            Throwable error = state.getError();
            boolean isLoading = state.isLoading();

            // showProgress runs on every state and always hides the error panel. An error state
            // then shows the panel again through handleError.
            showProgress(isLoading);

            if (isLoading) {
                return;
            }

            if (error != null) {
                handleError(error);
                return;
            }

            showCatchupItems(state.getItems());
        });
    }

    private void showProgress(boolean progress) {
        progressView.setVisibility(progress? View.VISIBLE : View.INVISIBLE);
        gridDockView.setVisibility(progress? View.INVISIBLE : View.VISIBLE);
        errorPanel.hide();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking runs on every start, so coming back from a detail screen records the watchlist
        // screen again.
        AppComponents.getAppManager().getAnalytics().trackWatchlistScreen(referrer);
    }

    private final class CardClickListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only catch-up cards are handled, and any other item or card type is ignored.
            if (!(item instanceof Card)) {
                return;
            }

            final Card card = (Card) item;
            if (card.getType() != Card.Type.CATCH_UP) {
                return;
            }

            AnalyticsListener.RequestParamsBuilder requestParamsBuilder = new AnalyticsListener.RequestParamsBuilder();
            requestParamsBuilder.setId("Catch Up");
            // The row name is added to the analytics only when the click comes from a row, and
            // null is sent otherwise.
            requestParamsBuilder.setName(row != null ? row.getHeaderItem().getName() : null);

            // The cast assumes every catch-up card carries CatchupDetails as its data, whose video
            // and program go to analytics.
            CatchupDetails catchupDetails = (CatchupDetails)card.getData();

            AppComponents.getAppManager().getAnalytics().trackCatchupClicked(catchupDetails.video, requestParamsBuilder, catchupDetails.program);

            AppComponents.getAppManager().getNavigator(requireActivity()).openVideoDetail(card, requestParamsBuilder);
        }
    }
}
