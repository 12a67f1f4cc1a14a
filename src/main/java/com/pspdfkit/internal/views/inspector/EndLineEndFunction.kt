/*
 * Changes only the end line-end of an annotation, passing its current start back unchanged; when
 * setLineEnds reports success, that start is stored in the shared reference.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.internal.utilities.PresentationUtils
import kotlin.jvm.internal.Ref

internal class EndLineEndFunction(
    private val value: LineEndType,
    private val lineEnd1: Ref.ObjectRef<LineEndType?>
) : (Annotation) -> Boolean {
    override fun invoke(it: Annotation): Boolean {
        val currentLineEnds = PresentationUtils.getLineEnds(it)
        if (currentLineEnds != null) {
            return PresentationUtils.setLineEnds(it, currentLineEnds.first!!, value).also {
                if (it) {
                    lineEnd1.element = currentLineEnds.first
                }
            }
        }
        // With no line ends to read, nothing changes and false is returned.
        return false
    }
}
