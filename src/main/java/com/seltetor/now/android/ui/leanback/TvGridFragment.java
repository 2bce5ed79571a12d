/*
 * Shows the grid of a leanback VerticalGridPresenter inside this fragment's own layout and keeps
 * the selected position when the grid is rebound. setGridPresenter must be called before the view
 * is created, because onViewCreated builds the grid's view holder from it. setAdapter may come
 * before or after that, since refreshGrid binds only while a view holder exists. Selection events
 * pass through gridItemSelectedListener, which records the position and then forwards the event to
 * the caller's listener; refreshGrid restores that position after binding.
 */
package com.seltetor.now.android.ui.leanback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class TvGridFragment extends Fragment {

    /**
     * Null until setAdapter is called; whatever adapter is held here is bound on each refreshGrid.
     */
    private androidx.leanback.widget.ObjectAdapter adapter;
    /**
     * Non-null only between onViewCreated and onDestroyView; refreshGrid does nothing while it is
     * null.
     */
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    private VerticalGridPresenter gridPresenter;
    /**
     * -1 means no selection has been recorded, and refreshGrid then leaves the grid's own
     * selection alone. The value survives onDestroyView, so a recreated view selects the last item
     * again.
     */
    private int selectedPosition = -1;
    private androidx.leanback.widget.OnItemViewSelectedListener itemViewSelectedListener;
    private androidx.leanback.widget.OnItemViewClickedListener itemViewClickedListener;

    private final androidx.leanback.widget.OnItemViewSelectedListener gridItemSelectedListener =
            new androidx.leanback.widget.OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                    // The position comes from the grid view rather than from the item, so it is an
                    // adapter index; for example, selecting the third card stores 2.
                    int position = gridViewHolder.getGridView().getSelectedPosition();
                    timber.log.Timber.d("grid selected position %s", position);
                    saveSelectedPosition(position);

                    if (itemViewSelectedListener != null) {
                        itemViewSelectedListener.onItemSelected(itemViewHolder, item, rowViewHolder, row);
                    }
                }
            };

    private final androidx.leanback.widget.OnChildLaidOutListener childLaidOutListener =
            new androidx.leanback.widget.OnChildLaidOutListener() {
                @Override
                public void onChildLaidOut(ViewGroup parent, View view, int state, long id) {
                }
            };

    private void saveSelectedPosition(int position) {
        //saves the position of the selected item
        if (position != selectedPosition) {
            selectedPosition = position;
        }
    }

    private void refreshGrid() {
        if (gridViewHolder != null) {
            // Binding the whole adapter rebuilds the grid's items, after which the saved position,
            // if any, is selected again.
            gridPresenter.onBindViewHolder(gridViewHolder, adapter);

            if (selectedPosition != -1) {
                gridViewHolder.getGridView().setSelectedPosition(selectedPosition);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_grid_customisable, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gridViewHolder = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup gridDock = view.findViewById(R.id.browse_grid_dock);
        // The presenter's view is created with the dock as its parent and then added to it, so the
        // dock decides where the grid sits.
        gridViewHolder = gridPresenter.onCreateViewHolder((ViewGroup) gridDock);
        gridDock.addView(gridViewHolder.view);
        VerticalGridView grid = (VerticalGridView) gridViewHolder.getGridView();
        // Top padding comes from tv_browse_rows_margin_top, and the other three paddings stay as
        // they are.
        int paddingTop =
                (int) getResources().getDimension(R.dimen.tv_browse_rows_margin_top);
        grid.setPadding(grid.getPaddingLeft(), paddingTop, grid.getPaddingRight(), grid.getPaddingBottom());
        grid.setOnChildLaidOutListener(childLaidOutListener);

        // The grid's layout params are cast to FrameLayout params and widened to fill the dock
        // horizontally.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) grid.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        grid.setLayoutParams(params);

        // Binds any adapter that was set before the view existed.
        refreshGrid();
    }

    /**
     * Returns the Adapter associating the grid with its data source.
     */
    public androidx.leanback.widget.ObjectAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the adapter containing the grid's data source.  Incurs processing of the adapter
     * to create rows and views.  If the fragment's view has already been created, calling
     * this method causes the UI to be updated immediately.
     *
     * @param adapter The adapter to use for the grid.
     */
    public void setAdapter(androidx.leanback.widget.ObjectAdapter adapter) {
        this.adapter = adapter;
        refreshGrid();
    }

    /**
     * Sets the grid presenter.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        this.gridPresenter = gridPresenter;
        // The presenter always holds the internal selection listener, so the caller's selection
        // listener is reached only through it. A click listener set before this call is applied
        // here.
        this.gridPresenter.setOnItemViewSelectedListener(gridItemSelectedListener);
        if (itemViewClickedListener != null) {
            this.gridPresenter.setOnItemViewClickedListener(itemViewClickedListener);
        }
    }

    /**
     * Sets an item clicked listener on the fragment.
     */
    public void setOnItemViewClickedListener(androidx.leanback.widget.OnItemViewClickedListener listener) {
        // Stored so a presenter set later also receives it, and applied to the current presenter
        // now if there is one.
        itemViewClickedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(itemViewClickedListener);
        }
    }

    /**
     * Sets an item selection listener.
     */
    public void setOnItemViewSelectedListener(androidx.leanback.widget.OnItemViewSelectedListener listener) {
        // Only stored here; gridItemSelectedListener calls it after saving the position, so it can
        // be changed at any time without touching the presenter.
        itemViewSelectedListener = listener;
    }


}
