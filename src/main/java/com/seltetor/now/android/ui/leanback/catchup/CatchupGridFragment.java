/*
 * Shows catch-up cards in a leanback vertical grid under a row of filter buttons, driven by two
 * LiveData streams of CatalogueSectionsViewModel. The sections stream sets the category button,
 * which is always the first child of the row. The catalogue stream fills the grid and reconciles
 * one extra button per subsection. Picking an option in FilterOptionDialogFragment calls
 * selectSection or setEndpoint on the view model, whose next emissions redraw the screen. Login
 * errors open the login screen, and other errors show a retry panel that reloads sections.
 * Selecting a card near the end of the grid asks for the next page.
 */
package com.seltetor.now.android.ui.leanback.catchup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.lifecycle.ViewModelProvider;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.pojos.CatalogueList;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.FilterOption;
import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.presentation.base.Availability;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.leanback.CatchupDiffCallback;
import com.seltetor.now.android.ui.leanback.DimenIds;
import com.seltetor.now.android.ui.leanback.FilterOptionDialogFragment;
import com.seltetor.now.android.ui.leanback.IdRes;
import com.seltetor.now.android.ui.leanback.LayoutRes;
import com.seltetor.now.android.ui.leanback.StringRes;
import com.seltetor.now.android.ui.leanback.TvGridFragment;
import com.seltetor.now.android.ui.leanback.cards.CardRows;
import com.seltetor.now.android.ui.leanback.cards.CardTypePresenterSelector;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.Pair;
import com.seltetor.now.android.viewmodels.CatalogueSectionsViewModel;
import com.seltetor.now.android.viewmodels.CatalogueSectionsViewModelFactory;
import com.velraro.android.connectlitecontrols.exceptions.ConnectNotLoggedInException;
import com.velraro.android.connectlitecontrols.exceptions.CredentialsInvalidException;

import java.util.List;

import timber.log.Timber;
public class CatchupGridFragment extends TvGridFragment implements Availability {
    private CatalogueSectionsViewModel viewModel;
    private ViewGroup filterContainer;
    private ErrorPanel retryView;
    private Button categoryButton;
    private View gridDock;
    private View progressView;

    /**
     * Credential and not-logged-in errors send the user to login. Any other error hides the
     * filters, grid and spinner and lets ErrorHandler fill the retry panel.
     */
    private void showError(Throwable error) {
        FragmentActivity activity = requireActivity();
        if ((error instanceof CredentialsInvalidException)
                || (error instanceof ConnectNotLoggedInException)) {
            AppComponents.getAppManager().getNavigator(activity).openLogin(activity);
        } else {
            filterContainer.setVisibility(View.INVISIBLE);
            gridDock.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            ErrorHandler.applyErrorPanel(activity, error, retryView);
        }
    }

    /**
     * A null list is ignored. setItems with a DiffCallback lets ArrayObjectAdapter apply only the
     * changed cards rather than resetting the whole grid.
     */
    private void showCatchupDetails(List<CatchupDetails> catchupDetailsList) {
        if (catchupDetailsList == null) return;

        updateFilterVisibility();
        // Posting defers the adapter update to the view's message queue, after the current
        // observer callback returns.
        getView().post(() -> {
            ((ArrayObjectAdapter) getAdapter())
                    .setItems(CardRows.catchUpGroup(catchupDetailsList).getCards(), new CatchupDiffCallback());
        });
    }

    /**
     * The pair of all options and the selected one is stored as the button's tag and later read by
     * the click handler to fill the dialog. The text changes only when an option is selected, and
     * a null pair leaves the button untouched.
     */
    private <T extends FilterOption> void bindFilterButton(@Nullable Pair<List<T>, T> data, @NonNull Button view) {
        if (data != null) {
            if (data.second != null) {
                view.setText(data.second.getName());
            }
            view.setTag(data);
        }
    }

    private void setupGrid() {
        // Uses large zoom on focus with no focus dimmer, and takes the column count from a
        // resource.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_LARGE, false);
        gridPresenter.setNumberOfColumns(getResources().getInteger(DimenIds.tv_category_number_columns));

        setGridPresenter(gridPresenter);

        CardTypePresenterSelector cardPresenter = new CardTypePresenterSelector(getActivity());
        ArrayObjectAdapter cardRowAdapter = new ArrayObjectAdapter(cardPresenter);
        setAdapter(cardRowAdapter);

        setOnItemViewClickedListener(new CardSelectionListener());
    }

    /**
     * Both observers show progress while loading and act only once loading ends. They either route
     * the error or hide the retry panel and bind the data.
     */
    private void observeViewModel() {
        viewModel.getSections().observe(getViewLifecycleOwner(), sectionsOutcome -> {
            final Throwable error = sectionsOutcome.getError();
            boolean loading = sectionsOutcome.isLoading();
            // Each emission runs showProgress, which also re-checks filter visibility from the
            // category button's tag.
            showProgress(loading);
            if (!loading) {
                if (error != null) {
                    showError(error);
                } else {
                    retryView.hide();

                    // The tag set here is what makes updateFilterVisibility show the filter row.
                    bindFilterButton(new Pair<>(
                            sectionsOutcome.getSections(),
                            sectionsOutcome.getSelectedSection()),
                        categoryButton);
                }
            }
        });

        viewModel.getCatalogueState().observe(getViewLifecycleOwner(), catalogueDataState -> {
            final Throwable error = catalogueDataState.getError();
            boolean loading = catalogueDataState.isLoading();
            showProgress(loading);
            if (!loading) {
                if (error != null) {
                    showError(error);
                } else {
                    retryView.hide();

                    showCatchupDetails(catalogueDataState.getItems());

                    List<CatalogueList.Subsection> subsections = catalogueDataState.getSubsections();

                    // Child 0 is always categoryButton, so the subsection buttons occupy indices 1
                    // to lastIndex. Example: 4 children and 1 subsection give lastIndex 3 and
                    // excess 2, so two buttons are removed from the end, leaving the category
                    // button and one subsection button.
                    int lastIndex = filterContainer.getChildCount() - 1;
                    int excess = lastIndex - subsections.size();
                    // Example in the other direction: 2 children and 3 subsections give excess -2,
                    // so nothing is removed. The loop below reuses child 1 and creates two new
                    // buttons.
                    for (int index = excess; index > 0; index--) {
                        filterContainer.removeViewAt(filterContainer.getChildCount() - 1);
                    }

                    for (int subsectionIndex = 0; subsectionIndex < subsections.size(); subsectionIndex++) {
                        CatalogueList.Subsection subsection = subsections.get(subsectionIndex);
                        Timber.v("Adding subsection: %s", subsection.getName());
                        List<CatalogueList.SubsectionItem> subsectionItems = subsection.getItems();
                        CatalogueList.SubsectionItem activeItem = null;
                        // The first active item wins, and with none active activeItem stays null.
                        for (CatalogueList.SubsectionItem activeSubsectionItem : subsectionItems) {
                            if (activeSubsectionItem.getActive()) {
                                activeItem = activeSubsectionItem;
                                break;
                            }
                        }

                        final Button button;
                        int buttonIndex = subsectionIndex + 1;
                        // An existing button keeps its old text unless bindFilterButton finds an
                        // active item. A new button is named after the active item, or after the
                        // subsection when none is active.
                        if (buttonIndex < filterContainer.getChildCount()) {
                            button = (Button) filterContainer.getChildAt(buttonIndex);
                        } else {
                            String buttonName = activeItem != null
                                    ? activeItem.getName()
                                    : subsection.getName();
                            button = createFilterButton(getContext(), buttonName, filterContainer);
                        }
                        bindFilterButton(new Pair<>(subsectionItems, activeItem), button);
                        // The listener is replaced on every emission. It reads the tag at click
                        // time, so it uses the latest options, and choosing one relabels the
                        // button and sends its endpoint to the view model.
                        button.setOnClickListener(view -> {
                            //noinspection unchecked
                            Pair<List<CatalogueList.SubsectionItem>, CatalogueList.SubsectionItem> subsectionDataSource = (Pair) button.getTag();
                            FilterOptionDialogFragment.showFilterOptions(subsectionDataSource, filterOption -> {
                                        CatalogueList.SubsectionItem selection = (CatalogueList.SubsectionItem) filterOption;
                                        button.setText(selection.getName());
                                        viewModel.setEndpoint(selection.getEndpoint());
                                    }, getChildFragmentManager(),
                                    subsection.getName());
                        });
                        // Only newly created buttons have no parent, so reused buttons are not
                        // added twice.
                        if (button.getParent() == null) {
                            filterContainer.addView(button);
                        }
                    }
                }
            }
        });
    }

    /**
     * INVISIBLE keeps the row's layout space, so the grid does not shift when filters appear.
     */
    private void updateFilterVisibility() {
        if (categoryButton.getTag() != null) {
            filterContainer.setVisibility(View.VISIBLE);
        } else {
            filterContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The grid dock and the spinner swap visibility, and the retry panel is always hidden here.
     */
    private void showProgress(boolean isVisible) {
        updateFilterVisibility();
        progressView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        gridDock.setVisibility(isVisible ? View.INVISIBLE : View.VISIBLE);
        retryView.hide();
    }

    @NonNull
    private Button createFilterButton(Context context, String name, ViewGroup parent) {
        Button button = (Button) LayoutInflater.from(context).inflate(LayoutRes.tv_filter_option_button, parent, false);
        button.setText(name);
        return button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to this fragment, so it survives configuration changes together
        // with its loaded pages.
        viewModel = new ViewModelProvider(this, new CatalogueSectionsViewModelFactory("grid")).get(CatalogueSectionsViewModel.class);

        setupGrid();

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                ArrayObjectAdapter cardRowAdapter = (ArrayObjectAdapter) getAdapter();
                // Example: with 100 cards, selecting index 60 gives 100 >= 100 and loads more,
                // while index 59 gives 99 and does not. An item missing from the adapter gives -1
                // and triggers loading once there are 39 or fewer cards.
                int selectedCardIndex = cardRowAdapter.indexOf((Card) item);
                int cardCount = cardRowAdapter.size();
                Timber.v("selected card index: %s, size: %s", selectedCardIndex, cardCount);
                // Load the next page once the selection is within 40 cards of the end
                if (selectedCardIndex + 40 >= cardCount) {
                    viewModel.loadMore();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_tv_grid_customisable, container, false);

        // Observers are registered before the view fields below are assigned. LiveData delivers
        // only once the view lifecycle is at least started, after this method returns, so the
        // fields are set by then.
        observeViewModel();

        FragmentActivity activity = requireActivity();

        View retryPanelContainer = rootView.findViewById(IdRes.catchup_grid_retry_screen);
        retryView = new ErrorPanel(retryPanelContainer);
        retryView.setRetryClickListener(v -> {
            viewModel.reloadSections();
        });

        filterContainer = rootView.findViewById(IdRes.horizontal_linear_list);
        progressView = rootView.findViewById(IdRes.catalogue_progress);
        gridDock = rootView.findViewById(IdRes.browse_grid_dock);

        // Created with no text and no tag, so the filter row stays invisible until the sections
        // stream binds it.
        categoryButton = createFilterButton(activity, null, filterContainer);
        filterContainer.addView(categoryButton);
        // Picking a section reloads the catalogue through the view model and records the section
        // name as the analytics category.
        categoryButton.setOnClickListener(view -> {
            //noinspection unchecked
            Pair<List<Section>, Section> filter = (Pair<List<Section>, Section>) categoryButton.getTag();
            FilterOptionDialogFragment.showFilterOptions(filter, filterOption -> {
                        Section section = (Section) filterOption;
                        viewModel.selectSection(section);

                        AppComponents.getAppManager().getAnalytics().setCurrentCategory(section.getName());

                    }, getChildFragmentManager(),
                    getString(StringRes.tv_catch_up_categories_headings));
        });

        updateFilterVisibility();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resets the analytics category each time the fragment starts.
        AppComponents.getAppManager().getAnalytics().setCurrentCategory(null);
    }

    /**
     * Moves focus to the filter row and returns true if it did not have focus. It returns false
     * when the row already has it.
     */
    @Override
    public boolean isAvailable() {
        if (!filterContainer.hasFocus()) {
            filterContainer.requestFocus();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignores anything that is not a catch-up Card. For a catch-up card it builds analytics
     * parameters, reports the click with the card's video and program, then opens the detail
     * screen with the same parameters.
     */
    private final class CardSelectionListener implements OnItemViewClickedListener {

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object cardObject, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (!(cardObject instanceof Card)) return;
            Card card = (Card) cardObject;
            if (card.getType() != Card.Type.CATCH_UP) return;

            AnalyticsListener.RequestParamsBuilder params = new AnalyticsListener.RequestParamsBuilder();
            params.setId("Catch Up");
            // The type is the current category button text, so it names the selected section or is
            // empty before sections load.
            params.setType(categoryButton.getText().toString());
            params.setName(row != null ? row.getHeaderItem().getName() : null);

            CatchupDetails details = (CatchupDetails) card.getData();
            AppComponents.getAppManager().getAnalytics().trackCardClick(details.video, params, details.program);

            AppComponents.getAppManager().getNavigator(requireActivity()).openVideoDetail(card, params);
        }
    }

}
