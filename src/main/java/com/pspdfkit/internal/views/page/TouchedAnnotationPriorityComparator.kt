package com.pspdfkit.internal.views.page

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import java.util.Comparator

/**
 * Comparator that sorts widget annotations after all other annotations,
 * so that non-widget annotations take precedence when touched.
 */
internal class TouchedAnnotationPriorityComparator : Comparator<Annotation> {

    fun isWidget(annotation: Annotation): Boolean {
        return AnnotationType.WIDGET == annotation.type
    }

    override fun compare(o1: Annotation, o2: Annotation): Int {
        // Two widgets or two non-widgets compare equal, so a stable sort keeps their existing
        // order.
        return when {
            isWidget(o1) && !isWidget(o2) -> 1
            !isWidget(o1) && isWidget(o2) -> -1
            else -> 0
        }
    }
}
