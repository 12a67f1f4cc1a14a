/*
 * Shows Paging load state as a RecyclerView row. The library calls onCreateViewHolder, which
 * builds a holder through the companion factory and passes it the optional retry callback;
 * onBindViewHolder then hands each new LoadState to bind. The holder shows a progress bar while
 * loading, and a retry button on error only when a callback exists.
 */
package com.lanredor.android.ui.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ItemPageLoadStateBinding

/**
 * Adapter that displays a page load State to the user.
 */
class PageLoadStateAdapter(
    private val retry: (() -> Unit)? = null,
) : LoadStateAdapter<PageLoadStateAdapter.LoadStateViewHolder>() {
    override fun onBindViewHolder(holder: LoadStateViewHolder, loadState: LoadState) =
        holder.bind(loadState)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        loadState: LoadState,
    ): LoadStateViewHolder = LoadStateViewHolder.create(parent, retry)

    /**
     * ViewHolder that displays the load progress and a retry button that calls [retry] when
     * clicked.
     */
    class LoadStateViewHolder(
        private val binding: ItemPageLoadStateBinding,
        private val retry: (() -> Unit)?
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(state: LoadState) {
            // Both Error and NotLoading hide the progress bar; only Loading shows it.
            binding.progressBar.visibility = if (state is LoadState.Loading) View.VISIBLE else View.GONE
            // Given an Error state but a null retry, the button stays GONE, so a tap that does
            // nothing is never offered.
            binding.retry.visibility = if (retry != null && state is LoadState.Error) View.VISIBLE else View.GONE
            // The listener is set again on every bind; the clicked view is ignored by
            // onRetryClick.
            binding.retry.setOnClickListener { onRetryClick(it) }
        }

        private fun onRetryClick(view: View) {
            retry?.invoke()
        }

        companion object {
            fun create(parent: ViewGroup, retry: (() -> Unit)?): LoadStateViewHolder {
                // attachToParent is false because RecyclerView attaches the item view itself.
                val binding = ItemPageLoadStateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return LoadStateViewHolder(binding, retry)
            }
        }
    }
}
