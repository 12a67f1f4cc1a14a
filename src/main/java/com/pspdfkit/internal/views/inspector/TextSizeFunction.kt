/*
 * Applies a text size to an annotation, supplying the size of its page (null when the fragment has
 * no document) and the annotation configuration; returns setAnnotationTextSize's result.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils

internal class TextSizeFunction(
    private val value: Int,
    private val factory: AnnotationEditingInspectorFactory
) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean =
        PresentationUtils.setAnnotationTextSize(
            it,
            value,
            factory.controller.fragment.document?.getPageSize(it.pageIndex),
            factory.controller.fragment.annotationConfiguration
        )
}
