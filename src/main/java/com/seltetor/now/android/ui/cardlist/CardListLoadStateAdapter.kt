package com.seltetor.now.android.ui.cardlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.ui.R
import fr.castorflex.android.circularprogressbar.CircularProgressBar

/**
 * Shows paging load state next to a paged list (the outer list of rows, or a row's CardAdapter)
 * and sends retry requests back to that list's adapter.
 */
class CardListLoadStateAdapter(private val pagingAdapter: PagingDataAdapter<*, *>) :
    LoadStateAdapter<CardListLoadStateAdapter.LoadStateViewHolder>()
{

    inner class LoadStateViewHolder(
        parent: ViewGroup,
        private val retryCallback: () -> Unit
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.load_state_layout, parent, false)
    ) {
        private val progressBar: CircularProgressBar =
            itemView.findViewById(R.id.circular_progress_bar)
        private val retryButton: Button = itemView.findViewById(R.id.b_retry)

        /**
         * The click listener is set once per holder. The retry callback is fixed when the holder
         * is created.
         */
        init {
            retryButton.setOnClickListener { onRetryClick(this, it) }
        }

        private fun onRetryClick(holder: LoadStateViewHolder, view: View) {
            retryCallback()
        }

        /**
         * The spinner shows only while Loading and the retry button only on Error. NotLoading
         * hides both.
         */
        // LoadState.NotLoading hides both the spinner and the retry button.
        fun showLoadState(loadState: LoadState) {
            if (loadState is LoadState.Loading) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }

            if (loadState is LoadState.Error) {
                retryButton.visibility = View.VISIBLE
            } else {
                retryButton.visibility = View.GONE
            }
        }
    }

    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) {
        holder.showLoadState(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): LoadStateViewHolder {
        // retry() re-runs the outer adapter's last failed load.
        // Each view holder retries through the same paging adapter that this adapter was built
        // with.
        return LoadStateViewHolder(parent) {
            pagingAdapter.retry()
        }
    }
}
