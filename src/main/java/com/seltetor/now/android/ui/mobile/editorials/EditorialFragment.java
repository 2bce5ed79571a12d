/*
 * Reads the section's endpoint from the fragment arguments to build a fragment-scoped view model.
 * It creates a three-column grid RecyclerView in code. On every editorial state it flattens all
 * groups into one item list and installs a new adapter. A poster tap reads the item from the
 * tapped view and hands it to openShowPage, which labels analytics with the section name and
 * routes through NavigationRouter.
 */
package com.seltetor.now.android.ui.mobile.editorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.realm.data.EditorialItem;
import com.seltetor.now.android.utils.NavigationRouter;
import com.seltetor.now.android.viewmodels.cardlist.EditorialViewModelFactory;
import com.seltetor.now.android.viewmodels.cardlist.EditorialsViewModel;

import app.network.di.AnalyticsConfigHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Catch Up page of an "editorial" section: the editorial items found at the section's endpoint,
 * in a poster grid. A poster opens its show page.
 */
public class EditorialFragment extends Fragment {
    /**
     * newInstance writes both keys. onCreate reads the endpoint, and openShowPage reads the name.
     */
    private static final String ARG_NAME = "arg_name";
    private static final String ARG_ENDPOINT = "arg_endpoint";

    private EditorialsViewModel viewModel;
    private RecyclerView recyclerView;

    public static EditorialFragment newInstance(Section section) {
        EditorialFragment fragment = new EditorialFragment();
        // Name and endpoint travel as fragment arguments, so they are still there when the
        // framework recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_NAME, section.getName());
        args.putString(ARG_ENDPOINT, section.getEndPoint());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String endpoint = requireArguments().getString(ARG_ENDPOINT);
        // The view model is scoped to this fragment, so the same instance survives configuration
        // changes. The factory's endpoint is only used when that instance is first created.
        viewModel = new ViewModelProvider(this, new EditorialViewModelFactory(endpoint)).get(EditorialsViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout file is used: the whole view is a RecyclerView that fills its parent.
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle owner ends the observer when the view is destroyed.
        // This keeps observers from piling up when the view is recreated.
        viewModel.getEditorials().observe(getViewLifecycleOwner(), state -> {
            // Groups are walked in order and each group's items are appended. A null state, null
            // group list or null item list simply adds nothing. For example, groups holding 2,
            // null and 1 items give a grid of 3 posters; a null state gives an empty grid.
            List<EditorialItem> items = new ArrayList<>();
            if (state != null && state.getGroups() != null) {
                for (EditorialGroup group : state.getGroups()) {
                    if (group.getItems() != null) {
                        items.addAll(group.getItems());
                    }
                }
            }
            // A new adapter is built for each emission and replaces the previous one, so the grid
            // is redrawn from the latest state.
            EditorialAdapter adapter = new EditorialAdapter(items);
            adapter.setCatchUpListener(new BaseViewHolder.OnItemSelectedListener<CatchUpViewHolder>() {
                @Override
                public void onItemSelect(CatchUpViewHolder holder) {
                    // The cast expects the tapped item view's tag to hold the EditorialItem.
                    openShowPage((EditorialItem) holder.getItemView().getTag());
                }

                @Override
                public boolean onItemLongSelect(CatchUpViewHolder holder) {
                    // Long presses are not consumed.
                    return false;
                }
            });
            recyclerView.setAdapter(adapter);
        });
    }

    /**
     * A video opens by its video id, a programme by its programme id (both held in the title).
     */
    private void openShowPage(EditorialItem item) {
        AnalyticsListener.RequestParamsBuilder contentDiscovery = new AnalyticsListener.RequestParamsBuilder();
        // Analytics id is fixed to "Catch Up", and the type is the section name from the
        // arguments.
        contentDiscovery.setId("Catch Up");
        contentDiscovery.setType(requireArguments().getString(ARG_NAME));
        NavigationRouter router = new NavigationRouter(requireContext(), AnalyticsConfigHolder.getDeviceInfoService(), getParentFragmentManager());
        // The title goes in the video slot when the item is a video, and in the programme slot
        // when it is a programme. When neither flag is set, both slots are null. The third
        // argument is always false here.
        router.openShowPages(item.isVideo() ? item.getTitle() : null, item.isProgram() ? item.getTitle() : null, false, contentDiscovery);
    }
}
