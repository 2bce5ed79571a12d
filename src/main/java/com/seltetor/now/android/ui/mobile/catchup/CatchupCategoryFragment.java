/*
 * Shows one catalogue section as a three-column grid fed by a fragment-scoped CatalogueViewModel,
 * which is asked for more items as scrolling nears the end. Only the section name and endpoint
 * travel in the arguments; onCreate rebuilds a Section from them and points the view model at that
 * endpoint. Each finished, error-free state replaces the grid items and publishes any subsections
 * to an activity-scoped SubsectionViewModel that the activity's other fragments share. A pick from
 * that shared model is matched back to this section by name before the endpoint is switched.
 */
package com.seltetor.now.android.ui.mobile.catchup;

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

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.CatchupViewHolder;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.pojos.Section;
import com.seltetor.now.android.ui.EndlessScrollListener;
import com.seltetor.now.android.utils.NavigationUtils;
import com.seltetor.now.android.viewmodels.CatalogueViewModel;
import com.seltetor.now.android.viewmodels.SubsectionViewModel;

/**
 * Catch Up page of a catalogue section: the section's catalogue in a poster grid, paged as the
 * list nears its end. The subsections that come with the catalogue fill the Catch Up filter
 * drawer; a filter or sort picked there for this section reloads the page from its endpoint.
 */
public class CatchupCategoryFragment extends Fragment {
    private static final String ARG_NAME = "arg_name";
    private static final String ARG_ENDPOINT = "arg_endpoint";

    private Section section;
    private CatalogueViewModel viewModel;
    private SubsectionViewModel subsectionViewModel;
    private CatchupAdapter catchupAdapter;

    /**
     * Only the name and endpoint are stored, so any other Section fields are lost when the
     * fragment is rebuilt from its arguments.
     */
    public static CatchupCategoryFragment newInstance(Section section) {
        CatchupCategoryFragment fragment = new CatchupCategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, section.getName());
        args.putString(ARG_ENDPOINT, section.getEndPoint());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        section = new Section();
        section.setName(args.getString(ARG_NAME));
        section.setEndPoint(args.getString(ARG_ENDPOINT));

        // The adapter is created once per fragment instance in onCreate. It therefore outlives the
        // recreation of the view and keeps its items while the view is rebuilt.
        catchupAdapter = new CatchupAdapter(null);
        viewModel = new ViewModelProvider(this).get(CatalogueViewModel.class);
        viewModel.setEndpoint(section.getEndPoint());
        // This view model is scoped to the activity, not to this fragment, so the subsection list
        // and the drawer pick are shared by every fragment that gets it from the activity.
        subsectionViewModel = new ViewModelProvider(requireActivity()).get(SubsectionViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        recyclerView.setAdapter(catchupAdapter);
        // Each time the scroll listener reports that the end is near, the view model is asked for
        // the next page; paging and repeated calls are left to the view model.
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                viewModel.loadMore();
            }
        });
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        catchupAdapter.setClickListener(new BaseViewHolder.OnItemSelectedListener<CatchupViewHolder>() {
            @Override
            public void onItemSelect(CatchupViewHolder holder) {
                AnalyticsListener.RequestParamsBuilder requestParamsBuilder = new AnalyticsListener.RequestParamsBuilder();
                // The analytics parameters name the page as Catch Up and give this section's name
                // as the type. The same builder goes to navigation and to the video-selected
                // event.
                requestParamsBuilder.setId("Catch Up");
                requestParamsBuilder.setType(section.getName());
                // Relies on the view holder having put a CatchupDetails in its item view's tag;
                // its video and program feed the analytics call below.
                CatchupDetails details = (CatchupDetails) holder.itemView.getTag();
                // As the kids grid: the title opens its Show Page.
                new NavigationUtils(getActivity()).navigateFromListItemVideo(holder.getKeys(), requestParamsBuilder);
                AppComponents.getAppManager().getAnalytics().onVideoSelected(details.video, requestParamsBuilder, details.program);
            }

            @Override
            public boolean onItemLongSelect(CatchupViewHolder holder) {
                return false;
            }
        });

        viewModel.getState().observe(getViewLifecycleOwner(), state -> {
            // Loading states are skipped and error states change nothing, so the grid keeps its
            // last items until a successful state arrives.
            if (state.isLoading()) return;
            if (state.getError() == null) {
                catchupAdapter.setItems(state.getItems());
                if (state.getSubsections() != null) {
                    // The section is passed along so the shared model knows which section these
                    // subsections belong to; a null subsection list skips the call entirely.
                    subsectionViewModel.setSubsections(section, state.getSubsections());
                }
            }
        });

        // A filter or sort chosen in the drawer while this section is selected reloads the page.
        subsectionViewModel.getSelectedItem().observe(getViewLifecycleOwner(), selected -> {
            if (selected == null || selected.first == null || selected.second == null) return;
            // Because the pick is shared across sections, only one whose section name matches this
            // section's reloads this page.
            if (StringUtils.equalsNullSafe(selected.first.getName(), section.getName())) {
                viewModel.setEndpoint(selected.second.getEndpoint());
            }
        });
    }
}
