/*
 * A function object with no arguments that does nothing when invoked.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

private object PreviewEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
