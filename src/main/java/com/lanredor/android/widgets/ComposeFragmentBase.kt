/*
 * Gives fragments a Compose body: onCreateView hosts the subclass's renderBody inside PreviewHost
 * in a ComposeView, wrapped in a NestedScrollView when isScrollEnabled is true. It creates a
 * BooksPresenter for the presenter field and supplies empty or fixed answers for the remaining
 * base-class hooks.
 */
package com.lanredor.android.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.NestedScrollView
import com.lanredor.android.ui.PreviewHost
import com.goat.kotlinbase.presenter.impl.BooksPresenter

abstract class ComposeFragmentBase : BaseBottomSheetDialog<BooksPresenter>() {

    @Composable
    abstract fun renderBody()

    open val isScrollEnabled: Boolean
        // To override if we want the body to be scrollable
        get() = false

    /**
     * Assigns a new BooksPresenter each time it is called, rather than reusing an existing one.
     */
    override fun createPresenter() {
        presenter = BooksPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = ComposeView(requireContext()).apply {
            setContent {
                PreviewHost {
                    renderBody()
                }
            }
        }
        return if (isScrollEnabled) {
            NestedScrollView(requireContext()).apply {
                addView(
                    view, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
            }
        } else {
            view
        }
    }

    /**
     * The presenter-detach hook and the show and hide callbacks are left empty, and the retry
     * count is fixed at zero.
     */
    override fun detachPresenter() {}

    override fun getRetryCount() = 0

    override fun onShown() {}

    override fun onHidden() {}

    override val isShowListenerEnabled = false
}
