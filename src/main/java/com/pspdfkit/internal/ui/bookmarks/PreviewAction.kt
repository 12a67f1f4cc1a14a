/*
 * Stateless no-op callback for any parameter that takes a () -> Unit.
 */
package com.pspdfkit.internal.ui.bookmarks

private object PreviewAction : () -> Unit {
    override fun invoke() {}
}
