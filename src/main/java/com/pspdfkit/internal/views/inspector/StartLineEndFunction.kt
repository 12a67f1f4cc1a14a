/*
 * Changes only the start line-end of an annotation, keeping its current end; when setLineEnds
 * reports success, that end is stored in the shared reference.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.PresentationUtils
import kotlin.jvm.internal.Ref

internal class StartLineEndFunction(
    private val value: LineEndType,
    private val lineEnd2: Ref.ObjectRef<LineEndType?>
) :
    (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean {
        val currentLineEnds = PresentationUtils.getLineEnds(it)
        if (currentLineEnds != null) {
            return PresentationUtils.setLineEnds(it, value, currentLineEnds.second!!).also {
                if (it) {
                    lineEnd2.element = currentLineEnds.second
                }
            }
        }
        // Without current line ends, nothing is set and false is returned.
        return false
    }
}
