/*
 * Builds a ComposeView that renders the given content, which is an empty lambda by default.
 */
package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

/**
 * Creates a [ComposeView] that shows the given [content].
 */
internal fun createComposeView(
    context: Context,
    content: @Composable () -> Unit = {}
): ComposeView {
    return ComposeView(context).apply {
        // The composition is disposed when the view tree's lifecycle is destroyed, not on window
        // detach, so reattaching the view keeps it.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            content()
        }
    }
}
