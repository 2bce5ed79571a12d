package com.seltetor.now.android.ui.cardlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.seltetor.now.android.ui.IdRes
import com.seltetor.now.android.ui.LayoutIds
import fr.castorflex.android.circularprogressbar.CircularProgressBar

/**
 * Shows paging load state next to a CardAdapter and sends retry requests back to that adapter.
 */
class LoadStateAdapter2(
    private val pagingAdapter: CardAdapter
) : LoadStateAdapter<LoadStateAdapter2.LoadStateViewHolder>() {

    override fun onBindViewHolder(
        holder: LoadStateViewHolder,
        loadState: LoadState
    ) {
        holder.bindLoadState(loadState)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        loadState: LoadState
    ) = LoadStateViewHolder(parent) {
        // Each view holder retries through the same paging adapter that this adapter was built
        // with.
        pagingAdapter.retry()
    }


    inner class LoadStateViewHolder (
        parent: ViewGroup,
        retryCallback: () -> Unit
    ) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            LayoutIds.load_state_layout, parent, false)
    ) {
        private val progressBar: CircularProgressBar =
            itemView.findViewById(IdRes.circular_progress_bar)
        private val retryButton: Button = itemView.findViewById(IdRes.b_retry)

        init {
            retryButton.setOnClickListener {
                onRetryClicked(it)
            }
        }

        /**
         * This is assigned after the init block, but the click listener reads it only on a click,
         * when construction is already complete.
         */
        private val retryCallback: () -> Unit = retryCallback

        private fun onRetryClicked(view: View) {
            retryCallback()
        }

        fun bindLoadState(loadState: LoadState) {
            // LoadState.NotLoading hides both the spinner and the retry button.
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
}
