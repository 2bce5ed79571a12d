/*
 * Supplies the header or footer row that Paging shows for a load state, inflated from
 * load_state_layout. Since bind draws nothing from the state, the row only takes up space while
 * LoadStateAdapter displays it, which by default is while loading or after an error.
 */
package com.seltetor.now.android.ui.mobile.editorials

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.ui.mobile.R

class ContinueWatchingLoadStateAdapter :
    LoadStateAdapter<ContinueWatchingLoadStateAdapter.LoadStateViewHolder>() {
    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        loadState: LoadState,
    ): LoadStateViewHolder {
        // The retry callback passed here does nothing.
        return LoadStateViewHolder(parent) {}
    }

    inner class LoadStateViewHolder(
        parent: ViewGroup,
        retryCallback: () -> Unit,
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.load_state_layout, parent, false)
    ) {
        fun bind(loadState: LoadState) {
            // The load state is not rendered
        }
    }
}
