/*
 * Kids catch-up tab. In onCreate a fragment-scoped CatalogueViewModel is pointed at the kids cache
 * endpoint, and the grid follows that view model's state LiveData. Finished states that carry an
 * error go to the error panel, and all other finished states replace the adapter's items and
 * refresh the empty state. Scrolling near the end asks the view model for more items, and the
 * retry button reloads it; both results arrive through the same observer.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.api.AnalyticsListener;
import com.seltetor.now.android.listholders.BaseViewHolder;
import com.seltetor.now.android.listholders.CatchupViewHolder;
import com.seltetor.now.android.pojos.CatchupDetails;
import com.seltetor.now.android.ui.EndlessScrollListener;
import com.seltetor.now.android.ui.errors.ErrorHandler;
import com.seltetor.now.android.ui.mobile.catchup.CatchupAdapter;
import com.seltetor.now.android.utils.PinDialogHelper;
import com.seltetor.now.android.viewmodels.CatalogueViewModel;

import timber.log.Timber;
import app.network.di.NetworkModule;
import shared.ui.app.common.AppLayouts;
import shared.ui.app.common.AppStrings;

import java.util.List;

public class KidsCatchupFragment extends KidsBrowseFragment
{
    private CatchupAdapter catchupAdapter;
    private CatalogueViewModel viewModel;
    /**
     * onLoadMore is fired from the grid's scroll callbacks, and the loaded page comes back through
     * the state observer rather than from this call.
     */
    private EndlessScrollListener scrollListener = new EndlessScrollListener()
    {
        @Override
        public void onLoadMore()
        {
            viewModel.loadMore();
        }
    };

    public static KidsCatchupFragment newInstance()
    {
        KidsCatchupFragment fragment = new KidsCatchupFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter is built here so it exists before the base onCreateView calls createAdapter.
        catchupAdapter = new CatchupAdapter(null, AppLayouts.kids_list_item_video_poster);
        viewModel = new ViewModelProvider(this).get(CatalogueViewModel.class);
        String endpoint = NetworkModule.AnalyticsConfigHolder.provideLocalDatabase().getKidsCacheUrl();
        viewModel.setEndpoint(endpoint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This is added after super returns because recyclerView is assigned only inside the base
        // onCreateView.
        recyclerView.addOnScrollListener(scrollListener);

        // Observing with the view lifecycle stops updates when the view is destroyed, and each new
        // view registers again.
        viewModel.getState().observe(getViewLifecycleOwner(), state ->
        {
            // Loading states are skipped, and the retry panel's progress state is cleared only by
            // showError or showCatalogue.
            if (state.isLoading()) return;
            Throwable error = state.getError();
            if (error != null)
            {
                showError(error);
            }
            else
            {
                showCatalogue(state.getItems());
            }
        });
        return view;
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        return catchupAdapter;
    }

    @Override
    protected int getEmptyMessageResId()
    {
        return AppStrings.catch_up_no_items_in_category;
    }

    @Override
    protected void loadData()
    {
        catchupAdapter.setClickListener(new BaseViewHolder.OnItemSelectedListener<CatchupViewHolder>()
        {
            @Override
            public void onItemSelect(CatchupViewHolder itemHolder)
            {
                Timber.d("Video Id: %s", itemHolder.getContentId());

                AnalyticsListener.RequestParamsBuilder requestParamsBuilder = new AnalyticsListener.RequestParamsBuilder();
                requestParamsBuilder.setId("Kids");
                requestParamsBuilder.setType("New");

                // The item view's tag must hold this row's CatchupDetails, or the cast fails.
                CatchupDetails details = (CatchupDetails) itemHolder.itemView.getTag();
                PinDialogHelper pinHelper = new PinDialogHelper(getActivity());
                pinHelper.navigateFromListItemVideo(itemHolder.getKeys(), requestParamsBuilder);

                AppComponents.getAppManager().getAnalytics().onVideoSelected(details.video, requestParamsBuilder, details.program);
            }

            @Override
            public boolean onItemLongSelect(CatchupViewHolder itemHolder)
            {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        retryView.setRetryClickListener(v -> {
            // This shows the panel's progress state, and the outcome of the reload lands in the
            // state observer.
            retryView.setLoading(true);
            viewModel.reload();
        });
    }

    public void showError(Throwable cause)
    {
        Timber.d("onCatalogue loaded");
        FragmentActivity activity = getActivity();
        // The error is skipped when the fragment has no activity, because the error panel is
        // applied with one.
        if (activity != null)
        {
            retryView.setLoading(false);
            hideContent();
            ErrorHandler.applyErrorPanel(activity, cause, retryView);
        }
    }

    public void showCatalogue(List<CatchupDetails> catalogueItems)
    {
        retryView.setLoading(false);
        retryView.hide();
        catchupAdapter.setItems(catalogueItems);
        // This runs after setItems so that the count it checks is the size of the new list.
        updateEmptyState();
    }
}
