/*
 * Fills the live TV search tab. It shows TV guide hits from the shared SearchViewModel in a
 * vertical list. A tap opens the item by title through the app navigator and records the selection
 * for analytics. The adapter and layout manager are built once and reused on each call from the
 * base class.
 */
package com.seltetor.now.android.ui.mobile.search;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.channels.adapters.SearchResultsAdapter;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.repository.realm.data.EditorialItem;

import shared.ui.common.res.AppStrings;

import java.util.List;

import timber.log.Timber;
/**
 * Fragment for search result items from the TV guide.
 */
public class TvGuideFragment extends SearchResultsFragment {
    /**
     * A typed field for the adapter. The base class stores the same object in its own adapter
     * field, taken from createAdapter in onCreateView.
     */
    private SearchResultsAdapter adapter;
    /**
     * Built like the catch-up tab's builder but with type "TV Guide", and passed with every
     * tracked selection from this tab.
     */
    private AnalyticsListener.RequestParamsBuilder eventBuilder;

    public TvGuideFragment() {
        AnalyticsListener.RequestParamsBuilder builder = new AnalyticsListener.RequestParamsBuilder();
        builder.setId("Search");
        builder.setType("TV Guide");
        eventBuilder = builder;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Created lazily so the cast in setupClickListener receives the instance already attached
        // to the RecyclerView.
        if (adapter == null) {
            adapter = new SearchResultsAdapter();
        }
        return adapter;
    }

    @Override
    public String getEmptyMessage() {
        // The query is filled into the TV guide empty-state string, read when the list turns out
        // empty.
        return getString(AppStrings.search_empty_tvguide, viewModel.getQuery().getValue());
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        }
        return layoutManager;
    }

    @Override
    public List<EditorialItem> getEditorialItems() {
        // Returns null until a result with a TV guide list exists; the base class shows that as an
        // empty list.
        if (viewModel.getSearchResults() != null && viewModel.getSearchResults().getValue() != null && viewModel.getSearchResults().getValue().tvGuideResults != null) {
            return viewModel.getSearchResults().getValue().tvGuideResults;
        }
        return null;
    }

    @Override
    public void setupClickListener() {
        SearchResultsAdapter tempSearchResultsAdapter = (SearchResultsAdapter) createAdapter();
        tempSearchResultsAdapter.setListener(new BaseViewHolder.OnItemSelectedListener<SearchResultsAdapter.ResultViewHolder>() {
            @Override
            public boolean onItemLongSelect(SearchResultsAdapter.ResultViewHolder holder) {
                return false;
            }

            @Override
            public void onItemSelect(SearchResultsAdapter.ResultViewHolder holder) {
                // The holder's tag is expected to hold the EditorialItem bound to the row.
                EditorialItem item = (EditorialItem) holder.itemView.getTag();
                Timber.d("onSelected() called with: item = [" + item + "]");
                FragmentActivity activity = getActivity();
                // The item is opened by its title alone, with the other two arguments null; the
                // selection is tracked after navigation is requested.
                AppComponents.getAppManager().getNavigator(activity).openTvGuideItem(item.getTitle(), null, null);
                AppComponents.getAppManager().getAnalytics().trackItemSelected(item, eventBuilder);
            }
        });
    }
}
