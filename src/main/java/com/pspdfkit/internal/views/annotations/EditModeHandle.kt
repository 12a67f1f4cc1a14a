package com.pspdfkit.internal.views.annotations

/**
 * Represents the current edit mode handle. Either of [scaleHandle] and [editHandle] may be left on its default value.
 * @param scaleHandle the position of the scale handle in the [AnnotationSelectionLayout], so either one of
 * TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, or null if none is set.
 * @param [editHandle]: the position of the touched edit handle for an annotation, or -1 if none is set.
 */
internal data class EditModeHandle(
    val scaleHandle: AnnotationSelectionLayout.ScaleHandle? = null,
    val editHandle: Int = -1
)
