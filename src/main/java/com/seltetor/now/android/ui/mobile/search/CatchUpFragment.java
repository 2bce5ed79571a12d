/*
 * Fills the catch-up search tab. The shared SearchViewModel supplies the list, and a grid of
 * editorial cards shows it. A tap sends a search analytics event, opens the video and records the
 * selection. The base class calls createLayoutManager, createAdapter, setupClickListener and
 * getEditorialItems, in that order, when it builds its view.
 */
package com.seltetor.now.android.ui.mobile.search;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.analytics.tracking.AnalyticsEvent;
import com.seltetor.now.android.analytics.tracking.AppSection;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.mobile.editorials.CatchUpViewHolder;
import com.seltetor.now.android.ui.mobile.editorials.EditorialAdapter;
import com.seltetor.now.android.utils.NavigationUtils;

import shared.ui.common.res.AppIntegers;
import shared.ui.common.res.AppStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search results tab for catch up items.
 */
public class CatchUpFragment extends SearchResultsFragment {

    /**
     * Built once in the constructor with id "Search" and type "Catch Up". On every tap the same
     * builder goes to both navigation and item tracking.
     */
    private AnalyticsListener.RequestParamsBuilder eventBuilder;

    public CatchUpFragment() {
        AnalyticsListener.RequestParamsBuilder builder = new AnalyticsListener.RequestParamsBuilder();
        builder.setId("Search");
        builder.setType("Catch Up");
        eventBuilder = builder;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        // Created lazily so that setupClickListener, which calls createAdapter again, gets the
        // adapter the base class already attached to the RecyclerView rather than a new one.
        if (adapter == null) {
            adapter = new EditorialAdapter(new ArrayList<>());
        }
        return adapter;
    }

    @Override
    public String getEmptyMessage() {
        // The current query is filled into the empty-state string, so the message shows whatever
        // the view model holds when the list turns out empty.
        return getString(AppStrings.search_empty_catchup, viewModel.getQuery().getValue());
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        if (layoutManager == null) {
            // The column count comes from a resource integer, so it can differ between screen
            // configurations.
            layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(AppIntegers.poster_count));

        }
        return layoutManager;
    }

    @Override
    public List<EditorialItem> getEditorialItems() {
        // Each link of the chain is checked. Before any search finishes, or when no catch-up list
        // came back, the method returns null, and the base class turns that into an empty list.
        if (viewModel.getSearchResults() != null && viewModel.getSearchResults().getValue() != null && viewModel.getSearchResults().getValue().catchUpResults != null) {
            return viewModel.getSearchResults().getValue().catchUpResults;
        }
        return null;
    }

    @Override
    public void setupClickListener() {
        // The cast holds because createAdapter only ever builds an EditorialAdapter here.
        EditorialAdapter tmpEditorialAdapter = (EditorialAdapter) createAdapter();
        tmpEditorialAdapter.setCatchUpListener(new BaseViewHolder.OnItemSelectedListener<CatchUpViewHolder>() {
            @Override
            public boolean onItemLongSelect(CatchUpViewHolder holder) {
                return false;
            }

            @Override
            public void onItemSelect(CatchUpViewHolder holder) {
                // The holder's tag is expected to be the EditorialItem bound to that card.
                EditorialItem tag = (EditorialItem) holder.itemView.getTag();
                // Tracking runs first, so the event carries the query that was active at the
                // moment of the tap.
                trackSelection(tag, viewModel.getQuery().getValue());
                NavigationUtils utils = new NavigationUtils(getActivity());
                utils.navigateFromListItemVideo(holder.buildTrackingData(), eventBuilder);
                AppComponents.getAppManager().getAnalytics().trackItemSelected(tag, eventBuilder);
            }
        });
    }

    protected void trackSelection(EditorialItem tag, String query) {
        HashMap<String, Object> keysAndValues = new HashMap<>();

        // Each key is the analytics variable name its value is reported under with the
        // SEARCH_RESULT_SELECTED event in the CATCHUP section.
        keysAndValues.put("dstv.search.querytext", query);
        String title = tag.getTitle();
        keysAndValues.put("dstv.video.search.selectedtitle", title);
        keysAndValues.put("dstv.video.genrefid", tag.getTitle());

        AppComponents.getAppManager().getAnalytics().trackEvent(AnalyticsEvent.SEARCH_RESULT_SELECTED, AppSection.CATCHUP, keysAndValues);
    }
}
