package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

/** No-op list item callback used by the annotations list preview. */
internal object AnnotationsListComposablePreviewLambda2 : Function1<ListItem, Unit> {
    /**
     * Ignores the item, so the preview needs no real handler.
     */
    override fun invoke(it: ListItem) = Unit
}
