/*
 * Shows a footer for the paging list's load state: a spinner while loading and a retry button
 * after an error. Retry taps go back to the channel paging adapter, which repeats the failed load.
 */
package com.seltetor.now.android.ui.mobile.channels

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.ui.mobile.Ids
import com.seltetor.now.android.ui.mobile.LayoutIds
import fr.castorflex.android.circularprogressbar.CircularProgressBar

class ChannelLoadStateAdapter(
    private val pagingAdapter: ChannelItemsPagingAdapter
) : LoadStateAdapter<ChannelLoadStateAdapter.LoadStateViewHolder>() {
    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState) =
        LoadStateViewHolder(parent) { pagingAdapter.retry() }

    inner class LoadStateViewHolder(
        parent: ViewGroup,
        private val retryCallback: () -> Unit
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(LayoutIds.load_state_layout, parent, false)
    ) {
        private val progressBar: CircularProgressBar = itemView.findViewById<CircularProgressBar>(Ids.cpLoader)
        private val retryButton: Button = itemView.findViewById<Button>(Ids.btnRetry)

        init {
            retryButton.setOnClickListener { onRetryClicked(it) }
        }

        private fun onRetryClicked(view: View) = retryCallback()

        fun bind(loadState: LoadState) {
            // In the NotLoading state both views are hidden; spinner and button never show
            // together because a state is only one of Loading or Error.
            progressBar.isVisible = loadState is LoadState.Loading
            retryButton.isVisible = loadState is LoadState.Error
        }
    }

}
