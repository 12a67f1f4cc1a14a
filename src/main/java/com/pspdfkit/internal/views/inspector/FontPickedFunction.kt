/*
 * Applies a picked font to an annotation, passing the size of its page (null when the fragment has
 * no document) and the fragment's annotation configuration; the result is whatever
 * setAnnotationFont returns.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.ui.fonts.Font

internal class FontPickedFunction(
    private val selectedFont: Font,
    private val factory: AnnotationEditingInspectorFactory
) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean =
        PresentationUtils.setAnnotationFont(
            it,
            selectedFont,
            factory.controller.fragment.document?.getPageSize(it.pageIndex),
            factory.controller.fragment.annotationConfiguration
        )
}
