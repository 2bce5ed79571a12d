/*
 * Hosts the search results screen: a ViewPager with catch-up at position 0 and live TV at position
 * 1, a toolbar SearchView for new queries, and progress and error panels. It is the view for
 * SearchPresenter, which runs searches and calls back showProgress, showResults or showError. The
 * query, the selected tab and the published results live in SearchViewModel, and the tab fragments
 * read that same activity-scoped instance. selectTab keeps the view model's tab name and the pager
 * position in step, using the names "catch_up" and "live_tv".
 */
package com.seltetor.now.android.ui.mobile.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.common.network.NetworkUtils;
import com.seltetor.now.android.search.SearchPresenter;
import com.seltetor.now.android.search.SearchResults;
import com.seltetor.now.android.search.SearchViewModel;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.presentation.base.ActionItem;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.BaseActivity;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.mobile.MenuIds;
import com.seltetor.now.android.ui.mobile.Strings;
import com.seltetor.now.android.ui.widget.ErrorPanel;
import com.seltetor.now.android.utils.ViewUtils;
import com.seltetor.now.settings.repository.AppPreferences;
import com.google.android.material.tabs.TabLayout;
import com.startapp.sdk.adsbase.StartAppAd;

import app.network.di.AnalyticsConfigHolder;

import java.io.IOException;

import timber.log.Timber;
public class SearchResultActivity extends BaseActivity implements com.seltetor.now.android.search.SearchView {

    private ViewPager viewPager;
    private Toolbar toolbar;
    private View progressView;
    private ErrorPanel errorView;
    private SearchView searchView;
    /**
     * Obtained from the app manager rather than created here. It is attached in onCreate and
     * detached in onDestroy so callbacks stop once the activity is gone.
     */
    private SearchPresenter presenter;
    private SearchViewModel viewModel;


    @Override
    public int getActivityType() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_search_results);

        // Scoped to this activity, so it survives recreation and each tab fragment receives this
        // same instance.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        presenter = AppComponents.getAppManager().getSearchPresenter();
        presenter.attachView(this);
        addMiniController(Ids.cast_minicontroller);

        viewPager = findViewById(Ids.search_results_view_pager);
        progressView = findViewById(Ids.search_results_progress);
        // The adapter must be set before the selectTab calls below, because they move the pager to
        // a given item.
        SearchResultsPagerAdapter searchResultsPagerAdapter = new SearchResultsPagerAdapter(getSupportFragmentManager(), SearchResultActivity.this, viewModel);
        viewPager.setAdapter(searchResultsPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes write the tab name back to the view model, so a recreated activity
                // reopens on the page last shown.
                if (position == 0) {
                    selectTab("catch_up");
                } else {
                    selectTab("live_tv");
                }
            }
        });
        errorView = new ErrorPanel(findViewById(Ids.search_results_retry));
        // Retry repeats the search with the stored query. With no query yet, nothing happens and
        // the error panel stays up.
        errorView.setRetryClickListener(view -> {
            if (viewModel.getQuery().getValue() != null) {
                presenter.search(viewModel.getQuery().getValue());
            }
        });
        String query = viewModel.getQuery().getValue();
        // The tab is chosen from the view model value first (kept across recreation), then the
        // intent extra, then catch-up as the default. A non-empty name that is neither "live_tv"
        // nor "catch_up" matches no branch, so the pager stays where it is.
        String selectedSearchTab = viewModel.getSelectedTab().getValue();
        // Else the tab that openCatchUp/openLiveTv asked for.
        if (StringUtils.isEmpty(selectedSearchTab)) {
            selectedSearchTab = getIntent().getStringExtra("selected_search_tab");
        }
        if (!StringUtils.isEmpty(selectedSearchTab)) {
            if (selectedSearchTab.equals("live_tv")) {
                selectTab("live_tv");
            } else if (selectedSearchTab.equals("catch_up")) {
                selectTab("catch_up");
            }
        } else {
            selectTab("catch_up");
        }

        toolbar = findViewById(Ids.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if (!StringUtils.isEmpty(query)) {
            // The title is set only when a query exists; a query of "news", for example, fills the
            // search_with_query string with "news".
            toolbar.setTitle(getString(Strings.search_with_query, query));
        }

        TabLayout tabLayout = findViewById(Ids.tab_layout_search);
        // Tab labels come from the pager adapter's getPageTitle, which reads the tab titles held
        // in the view model.
        tabLayout.setupWithViewPager(viewPager);
        ViewUtils.setDefaultBackground(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.search_result_menu, menu);

        MenuItem switchMenuItem = menu.findItem(Ids.menu_search);
        // The toolbar click below reads the searchView field at tap time to expand the item and
        // refill the stored query.
        searchView = (SearchView) switchMenuItem.getActionView();
        toolbar.setOnClickListener(v -> {
            // Any exception is swallowed here, including the one raised when a tap arrives after
            // onPause has set searchView to null.
            try {
                switchMenuItem.expandActionView();
                searchView.setQuery(viewModel.getQuery().getValue(), false);
            } catch (Exception e) {
                // ignored
            }
        });
        if (searchView != null) {
            // Expanding at once and calling setIconified(false) shows the field open with the
            // current query; the false argument to setQuery fills the text without submitting it.
            switchMenuItem.expandActionView();
            if (viewModel.getQuery().getValue() != null) {
                searchView.setQuery(viewModel.getQuery().getValue(), false);
            }

            searchView.setIconified(false);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Every keystroke updates the stored query, but only submit runs a search.
                    // Clearing the text calls startSearch(true) and returns true to mark the
                    // change as handled.
                    viewModel.setQuery(newText);
                    if (TextUtils.isEmpty(newText)) {
                        viewModel.startSearch(true);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    viewModel.setQuery(query);
                    // The query is stored before searching, so retry and the empty messages use
                    // the submitted text.
                    presenter.search(query);
                    return true;
                }
            });

        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaching before super makes the presenter drop this view while the activity is still
        // valid.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // StartAppAd shows an ad each time the activity pauses.
        StartAppAd.showAd(this);

        if (searchView != null) {
            // Dropping the listener stops text changes from reaching the view model; only
            // onCreateOptionsMenu sets up a SearchView and listener again.
            searchView.setOnQueryTextListener(null);
            searchView = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppComponents.getAppManager().getAnalytics().trackScreen("Search");
    }

    @Override
    public void showError(Throwable e) {
        Timber.e(e, "Search Error");
        showProgress(false);

        // An IOException while the device reports no connection is treated as offline: the panel
        // shows a phone number from settings and a message that includes the query. Any other
        // error goes to ErrorHandler, which fills the panel and may return an intent, which is
        // then started.
        if (e instanceof IOException && !NetworkUtils.isConnected(getApplicationContext())) {
            AppPreferences appPreferences = AnalyticsConfigHolder.provideSettingsRepository();
            errorView.setAlertIconText(appPreferences.getPhoneNumber());
            errorView.setRetryMessage(getString(Strings.search_no_internet_message, viewModel.getQuery().getValue()));
            errorView.showError();
        } else {
            ActionItem actionItem = ErrorHandler.applyErrorPanel(this, e, errorView);
            if (actionItem.getIntent() != null) {
                startActivity(actionItem.getIntent());
            }
        }
        // The pager is hidden in both branches, so earlier results do not show behind the error
        // panel.
        viewPager.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showProgress(boolean show) {
        // Progress and results swap visibility. Starting progress also hides any earlier error,
        // while ending progress leaves the error panel as it is.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (show) {
            errorView.hide();
        }
    }

    /**
     * onCreate reads this extra only when the view model holds no tab yet, so it decides the first
     * tab of a fresh activity.
     */
    public static void openCatchUp(Context context) {
        final Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("selected_search_tab", "catch_up");
        context.startActivity(intent);
    }

    public static void openLiveTv(Context context) {
        final Intent intent = new Intent(context, SearchResultActivity.class);
        intent.putExtra("selected_search_tab", "live_tv");
        context.startActivity(intent);
    }

    @Override
    public void showResults(SearchResults results) {
        // Both result lists are dereferenced here, so the presenter must pass non-null lists.
        Timber.d("showResults() [catchup: %d] [TVGuide: %d]", results.catchUpResults.size(), results.tvGuideResults.size());
        // The tab switches only when exactly one list has items: no catch-up hits with some TV
        // guide hits opens live TV, and the reverse opens catch-up. When both or neither have
        // items, the current tab stays.
        if (results.catchUpResults.isEmpty() && !results.tvGuideResults.isEmpty()) {
            selectTab("live_tv");
        } else if (!results.catchUpResults.isEmpty() && results.tvGuideResults.isEmpty()) {
            selectTab("catch_up");
        }
        // Publishing updates the shared results, and each fragment's observer then redraws its own
        // list.
        viewModel.publishResults(results);
    }

    private void selectTab(String selectedSearchTab) {
        viewModel.setSelectedTab(selectedSearchTab);
        // Position 0 is catch-up and 1 is live TV, matching the fragment order in
        // SearchResultsPagerAdapter. The view model keeps the name even when it matches neither.
        if (selectedSearchTab.equals("catch_up")) {
            viewPager.setCurrentItem(0);
        } else if (selectedSearchTab.equals("live_tv")) {
            viewPager.setCurrentItem(1);
        }
    }
}
