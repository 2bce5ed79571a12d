/*
 * Shows editorial groups from EditorialsViewModel as card rows in a leanback browse screen and
 * routes card clicks. In onCreate the fragment sets up view models, branding, the rows adapter and
 * the click listener. onCreateView then adds a progress bar and an error panel over the browse
 * content and starts observing state. Each state toggles progress. An error goes to login, a
 * discover-more panel or a retry panel; data first tries to patch existing rows in place and
 * otherwise rebuilds them all. A see-all card posts a NavItem to the activity-scoped
 * NavigationViewModel; any other card logs analytics and then opens a detail screen or playback.
 */
package com.seltetor.now.android.ui.leanback;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.DiffCallback;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener.RequestParamsBuilder;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.menu.NavItem;
import com.seltetor.now.android.menu.NavigationViewModel;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.repository.common.MissingConnectIdException;
import com.seltetor.now.android.repository.common.UserNotEligibileException;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.cards.CardRows;
import com.seltetor.now.android.ui.leanback.cards.CardRowPresenterSelector;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.Navigator;
import com.seltetor.now.android.viewmodels.cardlist.EditorialState;
import com.seltetor.now.android.viewmodels.cardlist.EditorialViewModelFactory;
import com.seltetor.now.android.viewmodels.cardlist.EditorialsViewModel;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import app.common.ui.res.AppStrings;
import app.network.di.AnalyticsConfigHolder;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EditorialsBrowseFragment extends BrowseContainerFragment {
    private EditorialsViewModel editorialsViewModel;
    private NavigationViewModel navigationViewModel;

    private FrameLayout browseFrame;
    private ProgressBar progressBar;
    private ErrorPanel retryScreen;
    /**
     * Holds one ListRow per shown group; it is created in onCreate, emptied on every error path,
     * and either rebuilt or patched in place by updateEditorials.
     */
    private ArrayObjectAdapter rowsAdapter;

    /**
     * Configures inherited browse chrome only; it reads no state, so it can run before any view
     * exists.
     */
    private void setupBranding() {
        // headers disabled
        setHeadersState(HEADERS_DISABLED);
        setBadgeDrawable(ContextCompat.getDrawable(requireActivity(), DrawableIds.ic_logo_dstvnow_leanback));
        setHeadersTransitionOnBackEnabled(false);
        setBrandColor(getResources().getColor(ColorIds.app_primary_color));
    }

    private void observeEditorials() {
        // Called from onCreateView because the callback touches browseFrame, progressBar and retryScreen,
        // which only exist once onCreateView has built the view.
        editorialsViewModel.getEditorials().observe(getViewLifecycleOwner(), state -> {
            timber.log.Timber.v("editorials state: progress=%s, error=%s, data=%s", state.isLoading(), state.getError() != null, state.getGroups() != null);
            // This runs for every state, including error and data states, and showProgress also
            // hides the retry panel. A previous error panel is therefore cleared before the new
            // state is handled.
            showProgress(state.isLoading());

            // A loading state ignores any error or groups it carries; for example, isLoading true
            // with an error shows only the progress bar.
            if (state.isLoading()) {
                return;
            }

            if (state.getError() != null) {
                handleError(state.getError());
            } else {
                updateEditorials(state);
            }
        });
    }

    private void showErrorState(String iconText, String text, String buttonText, View.OnClickListener listener) {
        // Must come first: showProgress(false) makes browseFrame visible and hides the panel, and
        // the two lines below then override that. In the reverse order the panel would be hidden
        // again.
        showProgress(false);

        retryScreen.setAlertIconText(iconText);
        retryScreen.setRetryMessage(text);
        retryScreen.setRetryText(buttonText);
        retryScreen.setRetryClickListener(listener);

        browseFrame.setVisibility(View.INVISIBLE);
        retryScreen.showError();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleError(Throwable throwable) {
        // Rows are cleared before any branch, so login, discover-more and retry all leave an empty
        // browse list.
        clearRows();

        if (throwable instanceof ConnectNotLoggedInException || throwable instanceof CredentialsInvalidException) {
            final Navigator navigator = AppComponents.getAppManager().getNavigator(requireActivity());
            navigator.openLogin(requireActivity());
            return;
        }

        if (throwable instanceof MissingConnectIdException || throwable instanceof UserNotEligibileException) {
            showDiscoverMore(true);
            return;
        }

        // ErrorHandler fills the builder from the throwable; the built item supplies the icon
        // text, the message and whether to offer network settings.
        ActionItem.ActionItemBuilder builder = new ActionItem.ActionItemBuilder();
        ErrorHandler.populateActionItem(builder, throwable, requireActivity());
        ActionItem item = builder.build();

        // Replaces the retry listener set in onCreateView; both listeners refresh the editorials.
        showErrorState(item.getKey(),
                item.getLabel().toString(),
                getString(StringIds.retry_button_text),
                view -> {
                    showProgress(true);
                    editorialsViewModel.refreshEditorials();
                });

        // The network-settings link is added only after showErrorState has shown the panel.
        if (item.isVisible()) {
            retryScreen.showNetworkSettings(requireActivity());
        }
    }

    private void clearRows() {
        rowsAdapter.clear();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showDiscoverMore(boolean show) {
        // With show false this only empties the rows; every call in this class passes true.
        clearRows();

        if (!show) {
            return;
        }

        showErrorState(getString(StringIds.discover_more),
                getString(StringIds.discover_more_description),
                getString(StringIds.eligibility_link_your_account),
                view -> {
                    showProgress(true);
                    editorialsViewModel.refreshEditorials();
                });
    }

    private void showProgress(final boolean showProgress) {
        // true gives browseFrame GONE and the progress bar VISIBLE; false gives the reverse. The
        // retry panel is hidden in both cases.
        browseFrame.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        retryScreen.hide();
    }

    private void setupRowsAdapter() {
        CardRowPresenterSelector presenter = new CardRowPresenterSelector();
        // The selector picks a presenter for each row object, so catch-up and channel rows added
        // later can render differently.
        rowsAdapter = new ArrayObjectAdapter(presenter);
        setAdapter(rowsAdapter);
    }

    private void updateEditorials(EditorialState state) {
        List<EditorialGroup> editorials = state.getGroups();

        if (tryPartialUpdate(editorials, state.getUpdatedGroups())) {
            return;
        }

        // A full rebuild starts from empty. Groups with null or empty items are skipped, catch-up
        // or my-list groups become catch-up rows, TV groups become channel rows, and any other
        // group is dropped. Example: [catch-up with 3 items, empty group, neither type] gives one
        // row.
        clearRows();

        List<Object> rows = new LinkedList<>();

        for (EditorialGroup editorial : editorials) {
            if (editorial.getItems() == null || editorial.getItems().isEmpty()) {
                continue;
            }

            if (editorial.isCatchup() || editorial.isMyList()) {
                rows.add(CardRows.catchUpRow(getContext(), editorial));
            } else if (editorial.isTv()) {
                rows.add(CardRows.channelRow(getContext(), editorial));
            }
        }

        // All rows are inserted in one batch at index 0 of the now-empty adapter.
        rowsAdapter.addAll(0, rows);
    }

    private boolean tryPartialUpdate(List<EditorialGroup> editorials, List<EditorialGroup> updatedEditorials) {
        int currentRowCount = rowsAdapter.size();

        // Because a rebuild skips empty or unsupported groups, any skipped group makes the counts
        // differ. Example: 5 groups with one empty give 4 rows, so this returns false and a full
        // rebuild follows.
        if (editorials.size() != currentRowCount) {
            return false;
        }

        if (updatedEditorials != null) {
            // When updated groups are supplied, only those are patched; otherwise every group is
            // matched and patched.
            editorials = updatedEditorials;
        }

        Map<String, Integer> rowPositionMap = new HashMap<>();

        // Keys each row's index by the value from getHeaderItem().getName(), which is matched against group titles.
        // With duplicate titles, the later row wins.
        for (int i = 0; i < currentRowCount; ++i) {
            final Row row = (Row) rowsAdapter.get(i);

            if (row instanceof androidx.leanback.widget.ListRow) {
                final androidx.leanback.widget.ListRow listRow = (androidx.leanback.widget.ListRow) row;
                rowPositionMap.put(listRow.getHeaderItem().getName(), i);
            }
        }

        // This check runs before any row is touched, so an unknown title leaves every row as it
        // was.
        for (EditorialGroup editorial : editorials) {
            if (!rowPositionMap.containsKey(editorial.getTitle())) {
                timber.log.Timber.e("Got partial editorial update for editorial that doesn't exists, stop partial update");
                return false;
            }
        }

        for (EditorialGroup editorial : editorials) {
            timber.log.Timber.v("Partial editorial updated for %s", editorial.getTitle());

            // Unboxing cannot hit a missing key here because the loop above checked every title.
            int updateRowIndex = rowPositionMap.get(editorial.getTitle());
            androidx.leanback.widget.ListRow newRow = null;

            if (editorial.getItems() != null && !editorial.getItems().isEmpty()) {
                if (editorial.isCatchup() || editorial.isMyList()) {
                    newRow = (androidx.leanback.widget.ListRow) CardRows.catchUpRow(getContext(), editorial);
                } else if (editorial.isTv()) {
                    newRow = (androidx.leanback.widget.ListRow) CardRows.channelRow(getContext(), editorial);
                }
            }

            // An emptied or unsupported group falls back to a full rebuild.
            if (newRow == null) {
                // Rows patched earlier in this loop are not undone, but the caller then clears and
                // rebuilds everything, so nothing is left half-updated.
                return false;
            }

            final androidx.leanback.widget.ListRow currentRow = (androidx.leanback.widget.ListRow) rowsAdapter.get(updateRowIndex);

            // Both casts assume each row's adapter is an ArrayObjectAdapter.
            final ArrayObjectAdapter currentAdapter = (ArrayObjectAdapter) currentRow.getAdapter();
            final ArrayObjectAdapter newAdapter = (ArrayObjectAdapter) newRow.getAdapter();

            // With a DiffCallback, setItems diffs old cards against new ones. Cards matched by
            // content id are kept in place and reported as changed, because areContentsTheSame
            // always returns false; unmatched cards are removed or inserted.
            currentAdapter.setItems(newAdapter.unmodifiableList(), new DiffCallback() {
                @Override
                public boolean areContentsTheSame(Object oldItem, Object newItem) {
                    return false;
                }

                // Cards match when their editorial items share a content id
                @Override
                public boolean areItemsTheSame(Object oldItem, Object newItem) {
                    final Card oldCard = (Card) oldItem;
                    final Card newCard = (Card) newItem;

                    final EditorialItem oldData = (EditorialItem) oldCard.getData();
                    final EditorialItem newData = (EditorialItem) newCard.getData();

                    // If exactly one card has data they differ; if both have none, they count as
                    // the same item.
                    if ((oldData == null) ^ (newData == null)) {
                        return false;
                    } else if (oldData == null) {
                        return true;
                    } else {
                        return StringUtils.equalsNullSafe(oldData.getContentId(), newData.getContentId());
                    }
                }
            });
        }

        // Reached only when every listed group had a matching row and produced a new row.
        return true;
    }

    private final class CardClickListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder rowViewHolder, Object item, RowPresenter.ViewHolder listRowViewHolder, Row row) {
            final Card card = (Card) item;
            final Card.Type type = card.getType();

            // A see-all card returns here before any analytics call and only posts a NavItem named
            // after the clicked row's header.
            if (type == Card.Type.SEE_ALL_MY_LIST) {
                final NavItem navItem = new NavItem(StringIds.nav_my_list, -1);
                navItem.setName(row.getHeaderItem().getName());

                navigationViewModel.setNavItem(navItem);
                return;
            }

            // Analytics and navigation share these params: a fixed id of Home and the clicked
            // row's header name.
            final RequestParamsBuilder paramsBuilder = new RequestParamsBuilder();
            paramsBuilder.setId("Home");
            paramsBuilder.setName(row.getHeaderItem().getName());

            final Navigator navigator = AppComponents.getAppManager().getNavigator(requireActivity());
            final EditorialItem editorial = (EditorialItem) card.getData();
            // Logged before the type is checked, so cards of unsupported types are still reported.
            AppComponents.getAppManager().getAnalytics().onEditorialSelected(editorial, paramsBuilder);

            if (type == Card.Type.CATCH_UP) {
                navigator.openVideoDetail(card, paramsBuilder);
            } else if (type == Card.Type.CHANNEL) {
                // A channel card plays only if its editorial description is non-empty; otherwise a
                // short toast is shown and no navigation happens.
                if (StringUtils.isEmpty(editorial.getDescription())) {
                    Toast.makeText(getContext(), AppStrings.error_editorials_no_stream_url, Toast.LENGTH_SHORT).show();
                    return;
                }
                navigator.playEditorialItem(editorial, paramsBuilder);
            } else {
                // Any other card type is only logged.
                timber.log.Timber.e("CardType not supported. Ignore");
            }
        }
    }

    private void setupItemClickListener() {
        setOnItemViewClickedListener(new CardClickListener());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory receives the home URL from the cache store. The view model is scoped to this
        // fragment, so it and its state outlive view recreation.
        editorialsViewModel = new ViewModelProvider(this, new EditorialViewModelFactory(AppComponents.getAppManager().getCacheStore().getHomeUrl())).get(EditorialsViewModel.class);
        // Scoped to requireActivity() rather than this fragment, unlike editorialsViewModel, so the value set
        // on card click reaches whatever else reads it there.
        navigationViewModel = new ViewModelProvider(requireActivity()).get(NavigationViewModel.class);

        setupBranding();
        // Must run before onCreateView starts observing, since error and data handling use rowsAdapter.
        setupRowsAdapter();
        setupItemClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root returned by super is cast to ViewGroup further down so the overlays can be
        // added to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        browseFrame = (FrameLayout) view.findViewById(ViewIds.browse_frame);

        // Inflated with attachToRoot false and added by hand below, so the container's layout
        // params apply without attaching twice.
        progressBar = (ProgressBar) inflater.inflate(LayoutIds.tv_progress_bar_layout, container, false);

        ViewGroup errorContainer = (ViewGroup) inflater.inflate(LayoutIds.tv_retry_screen, container, false);
        retryScreen = new ErrorPanel(errorContainer);
        // Default retry action: show progress, then refresh. handleError and showDiscoverMore
        // replace it with listeners that do the same.
        retryScreen.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(true);
                editorialsViewModel.refreshEditorials();
            }
        });

        ViewGroup pageContainer = (ViewGroup) view;
        // Added after the browse content, so both overlays draw above it; showProgress and
        // showErrorState switch between them.
        pageContainer.addView(progressBar);
        pageContainer.addView(errorContainer);

        observeEditorials();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen reports another view; the argument is
        // null.
        AppComponents.getAppManager().getAnalytics().onHomeScreenViewed(null);
    }
}
