/*
 * A function object that accepts a nullable picker item and ignores it.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import com.pspdfkit.annotations.stamps.StampPickerItem

private object PreviewItemAction : (StampPickerItem?) -> Unit {
    override fun invoke(item: StampPickerItem?) {
    }
}
