/*
 * Adapts a page composable that takes one argument to a pager's page callback, and drops the pager
 * scope.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable

internal class PerPageLayoutVerticalPage(private val content: @Composable (page: Int) -> Unit) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        content(page)
    }
}
