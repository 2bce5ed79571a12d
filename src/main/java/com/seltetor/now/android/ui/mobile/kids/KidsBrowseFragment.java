/*
 * Base for the two kids tabs. It inflates a shared grid layout, takes its adapter from the
 * subclass, restores the grid's saved state, wraps the retry view in an ErrorPanel and then asks
 * the subclass to loadData. Subclasses fill their adapter and call updateEmptyState to switch
 * between the grid and an empty message, or call hideContent when the error panel takes over.
 * Glide image requests are paused and resumed with the fragment.
 */
package com.seltetor.now.android.ui.mobile.kids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.seltetor.now.android.ui.mobile.DimenIds;
import com.seltetor.now.android.ui.mobile.Ids;
import com.seltetor.now.android.ui.mobile.LayoutIds;
import com.seltetor.now.android.ui.widget.ErrorPanel;

public abstract class KidsBrowseFragment extends Fragment
{
    protected GridLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected ErrorPanel retryView;

    private RecyclerView.Adapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(LayoutIds.fragment_kids_browse, container, false);
        recyclerView = (RecyclerView) view.findViewById(Ids.kids_video_recyclerview);
        emptyView = (TextView) view.findViewById(Ids.fragment_kids_empty_result);
        // createAdapter runs here, after onCreate, so a subclass can build its adapter in onCreate
        // and simply return it.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);

        // The column count comes from an integer resource, so it can differ per screen
        // configuration.
        layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(DimenIds.poster_count));
        layoutManager.onRestoreInstanceState(savedInstanceState);

        recyclerView.setLayoutManager(layoutManager);
        View retry = view.findViewById(Ids.kids_browse_retry);
        retryView = new ErrorPanel(retry);

        // This runs last because subclasses attach listeners to retryView, which exists only from
        // the line above.
        loadData();

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Glide.with(this).resumeRequests();
    }

    protected abstract RecyclerView.Adapter createAdapter();
    protected abstract int getEmptyMessageResId();
    protected abstract void loadData();

    protected void hideContent()
    {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    protected void updateEmptyState()
    {
        // With zero items the grid is hidden and the subclass's message is shown; any other count
        // shows the grid and hides the message.
        if (adapter.getItemCount() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setText(getEmptyMessageResId());
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
