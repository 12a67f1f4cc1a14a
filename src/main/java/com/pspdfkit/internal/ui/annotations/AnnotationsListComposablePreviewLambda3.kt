package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

/** No-op callback taking two list items and an index, used by the annotations list preview. */
internal object AnnotationsListComposablePreviewLambda3 : Function3<ListItem, ListItem, Int, Unit> {
    /**
     * Ignores both items and the index, so preview interactions change nothing.
     */
    override fun invoke(
        first: ListItem,
        second: ListItem,
        index: Int,
    ) = Unit
}
