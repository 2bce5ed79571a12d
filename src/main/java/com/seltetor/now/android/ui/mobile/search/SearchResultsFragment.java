/*
 * Base class for each search results tab. It inflates a list and a message view, lets the subclass
 * choose the adapter, the layout and which result list to show, and keeps that list in step with
 * the activity's SearchViewModel. New results redraw the list or show the empty message, while a
 * loading signal clears the list and keeps the message hidden.
 */
package com.seltetor.now.android.ui.mobile.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.search.SearchResults;
import com.seltetor.now.android.search.SearchViewModel;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment for a tab of search results.
 */
public abstract class SearchResultsFragment extends Fragment {
    protected RecyclerView recyclerView;
    private TextView messageView;
    protected RecyclerView.Adapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected SearchViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragment_search_results, container, false);
        // The activity is the owner, so every tab and the activity share one view model.
        viewModel = new ViewModelProvider(getActivity()).get(SearchViewModel.class);
        recyclerView = (RecyclerView) rootView.findViewById(Ids.search_results);
        messageView = (TextView) rootView.findViewById(Ids.search_message);

        // The layout manager and adapter are set up first, then setupClickListener, which depends
        // on createAdapter returning that same adapter.
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        setEmptyStateVisible(false);
        setupClickListener();
        // Shows results the view model already holds, for example when the pager rebuilds this
        // view, without waiting for the next change.
        if (getEditorialItems() != null) {
            updateList(getEditorialItems(), false);
        }
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), new Observer<SearchResults>() {
            @Override
            public void onChanged(SearchResults searchResults) {
                if (searchResults != null) {
                    // Null values are ignored. getEditorialItems reads the view model again rather
                    // than using the object passed in.
                    updateList(getEditorialItems(), false);
                }
            }
        });
        viewModel.getLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading != null && isLoading) {
                    // Only true is acted on; results arrive through the other observer.
                    updateList(null, true);
                }
            }
        });

        return rootView;
    }

    public abstract RecyclerView.Adapter createAdapter();

    public abstract String getEmptyMessage();

    public abstract RecyclerView.LayoutManager createLayoutManager();

    public abstract List<EditorialItem> getEditorialItems();

    public abstract void setupClickListener();

    public void setEmptyStateVisible(boolean visible) {
        // The list becomes INVISIBLE rather than GONE, so it keeps its place in the layout while
        // the message is shown.
        recyclerView.setVisibility((visible) ? View.INVISIBLE : View.VISIBLE);
        messageView.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    public void updateList(List<EditorialItem> result, boolean isLoading) {
        if (result == null) {
            // Null becomes an empty list, so the adapter is cleared and the empty check below
            // still works.
            result = new ArrayList<>();
        }
        // Updates are skipped while detached, since getString needs an attached activity. The cast
        // assumes every subclass adapter is a ListAdapter, whose submitList diffs the new list
        // against the old one.
        if (isAdded() && getActivity() != null) {
            ((ListAdapter) adapter).submitList(result);
            // While loading, the empty message stays hidden: loading with null gives an empty list
            // and no message.
            if (!isLoading) {
                boolean empty = result.isEmpty();
                if (empty) {
                    messageView.setText(getEmptyMessage());
                    setEmptyStateVisible(true);
                } else {
                    setEmptyStateVisible(false);
                }
            } else {
                setEmptyStateVisible(false);
            }
        }
    }
}
