/*
 * Returns the page count captured at construction on every call.
 */
package com.pspdfkit.compose.ui

internal class PerPageLayoutPageCount(private val pageCount: Int) : () -> Int {
    override operator fun invoke() = pageCount
}
