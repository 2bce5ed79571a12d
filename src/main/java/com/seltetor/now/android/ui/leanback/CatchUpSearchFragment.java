/*
 * Runs a leanback search screen that shows only catch-up results. Typed or spoken queries go to a
 * shared SearchPresenter, which reports back through showResults, showError and showProgress.
 * Result rows are added to one ArrayObjectAdapter that the search fragment reads through
 * getResultsAdapter. A click on a catch-up card opens its detail screen and records the selection.
 * onCreateView stacks a progress bar on the stock search layout, and keyboardShown links a
 * submitted query to one later isAvailable call that hides the soft keyboard.
 */
package com.seltetor.now.android.ui.leanback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.ServiceModule;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.api.FeatureFlags;
import com.seltetor.now.android.model.tv.Card;
import com.seltetor.now.android.presentation.base.Availability;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.search.SearchPresenter;
import com.seltetor.now.android.search.SearchResults;
import com.seltetor.now.android.search.SearchView;
import com.seltetor.now.android.ui.leanback.cards.CardRows;
import com.seltetor.now.android.ui.leanback.cards.CardGroup;

public class CatchUpSearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider, SearchView, androidx.leanback.widget.OnItemViewClickedListener, Availability {

    SearchPresenter searchPresenter;
    FeatureFlags voiceSearchGate;
    private ArrayObjectAdapter resultsAdapter;
    private FrameLayout rootFrame;
    private View progressBar;
    /**
     * True from a submitted query until the next isAvailable call.
     */
    private boolean keyboardShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The adapter is built before this is passed to setSearchResultProvider and setOnItemViewClickedListener, so getResultsAdapter never
        // returns null once onCreate has run.
        resultsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(this);

        ServiceModule serviceModule = AppComponents.getAppManager();
        searchPresenter = serviceModule.getSearchPresenter();
        // The view is attached before any search can start and is detached in onDestroy, before super.onDestroy.
        searchPresenter.attachView(this);
        voiceSearchGate = serviceModule.createPermissionChecker(getActivity());
        startVoiceSearch();
    }

    /**
     * Installs a speech callback only when isSubscribed() returns false. Otherwise no callback is
     * set here and the search fragment's own speech handling stays in place. The callback starts
     * the recognizer intent with request code 123, which onActivityResult matches. A device
     * without a recognizer activity only logs the error.
     */
    private void startVoiceSearch() {
        if (!voiceSearchGate.isSubscribed()) {
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        startActivityForResult(getRecognizerIntent(), 123);
                    } catch (ActivityNotFoundException e) {
                        timber.log.Timber.e(e, "Cannot find activity for speech recognizer");
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful result carries the recognized text, and setSearchQuery(data, true) fills in
        // the query and submits it. On cancel or failure, focus returns to the speech orb only
        // when no rows are shown, so focus is left alone while results are on screen.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                setSearchQuery(data, true);
            } else if (!hasResults()){
                timber.log.Timber.d("Voice search canceled");
                getView().findViewById(R.id.lb_search_bar_speech_orb).requestFocus();
            }
        }
    }

    /**
     * Counts rows, not cards. Each showResults call adds at most one row.
     */
    public boolean hasResults() {

        return resultsAdapter.size() > 0;
    }


    /**
     * Appends at most one row, and only when there are catch-up results. tvGuideResults are
     * counted in the log and never shown. Clearing old rows is left to the query callbacks, which
     * empty the adapter before each search. The progress bar is hidden even when nothing was
     * added.
     */
    @Override
    public void showResults(SearchResults results) {

        timber.log.Timber.d("showResults() called with: [livetv:" + results.tvGuideResults.size() + "]" +
                "[catchup:" + results.catchUpResults.size() + "]");

        if (!results.catchUpResults.isEmpty()) {
            CardGroup group = CardRows.editorialGroup(getString(R.string.search_catchup), results.catchUpResults, Card.Type.CATCH_UP);
            resultsAdapter.add(CardRows.createRow(getActivity(), group));
        }
        showProgress(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The stock search layout's root is cast to FrameLayout so the progress bar can be stacked
        // over it. The cast fails if that root is another view type.
        rootFrame = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false and then added to rootFrame rather than to container,
        // so it overlays the search UI.
        progressBar = inflater.inflate(R.layout.tv_progress_bar_layout, container, false);
        rootFrame.addView(progressBar);

        return rootFrame;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Only Card items are handled, and of those only CATCH_UP cards. Any other click does
        // nothing.
        if (!(item instanceof Card)) {
            return;
        }

        Card card = (Card) item;

        if (card.getType() == Card.Type.CATCH_UP) {
            // The same builder, with id "Search" and type "Catch Up", goes to both navigation and
            // tracking, so both describe the selection the same way.
            AnalyticsListener.RequestParamsBuilder builder = new AnalyticsListener.RequestParamsBuilder();
            builder.setId("Search");
            builder.setType("Catch Up");

            AppComponents.getAppManager().getNavigator(getActivity()).openVideoDetail(card, builder);

            // The cast assumes a CATCH_UP card holds an EditorialItem. Any other data type throws
            // ClassCastException.
            EditorialItem media = (EditorialItem) card.getData();
            AppComponents.getAppManager().requireTrackingManager().trackItemSelected(media, builder);
        }
    }

    @Override
    public void onDestroy() {
        searchPresenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Old rows are removed before the new search starts, so an empty query leaves an empty
        // list rather than stale results.
        resultsAdapter.clear();
        if (!TextUtils.isEmpty(query)) {
            searchPresenter.search(query);
        }
        // Set even for an empty query, so the next isAvailable call still hides the keyboard.
        keyboardShown = true;
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Same clearing rule as onQueryTextSubmit, but keyboardShown is not touched.
        resultsAdapter.clear();
        if (!TextUtils.isEmpty(newQuery)) {
            searchPresenter.search(newQuery);
        }
        return true;
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return resultsAdapter;
    }

    @Override
    public void showError(Throwable error) {
        // An error only ends the progress state. Existing rows and the query are left as they are.
        showProgress(false);
    }

    @Override
    public void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space. progressBar is
        // assigned in onCreateView, so this needs the view to exist.
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isAvailable() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns true only once per onQueryTextSubmit call: it hides the keyboard using the progress bar's window
        // token and resets the flag. Otherwise it returns false.
        if (keyboardShown) {
            inputMethodManager.hideSoftInputFromWindow(progressBar.getWindowToken(), 0);
            keyboardShown = false;
            return true;
        }
        return false;
    }
}
