package com.pspdfkit.internal.ui.annotations

import com.pspdfkit.internal.views.outline.annotations.ListItem

/** No-op list item callback used by the annotations list preview. */
internal object AnnotationsListComposablePreviewLambda1 : Function1<ListItem, Unit> {
    /**
     * Ignores the item, so preview interactions have no effect.
     */
    override fun invoke(it: ListItem) = Unit
}
