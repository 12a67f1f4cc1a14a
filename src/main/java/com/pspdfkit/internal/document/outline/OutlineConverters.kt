/*
 * Converts a FlatBuffer-serialized outline tree into the public OutlineElement tree. parseOutline
 * wraps the bytes, reads the root element and turns each of its children into a top-level entry.
 * parse then recurses depth-first through the children. The document is consulted at every level:
 * its outline state can override the expanded flag, and it supplies page labels for go-to actions.
 * An element without a title yields null, so it and its whole subtree are left out.
 */
package com.pspdfkit.internal.document.outline

import android.graphics.Color
import android.graphics.Typeface
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.document.OutlineElementState
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters
import com.pspdfkit.internal.model.InternalPdfDocument
import java.nio.ByteBuffer

/**
 * Builds one element and, recursively, its subtree. A null result tells the caller to skip this
 * element, so untitled nodes never reach a children list.
 */
private fun parse(
        document: InternalPdfDocument,
        element: com.pspdfkit.internal.fbs.OutlineElement,
): OutlineElement? {
    // Ignore outline elements without a valid title;
    val title = element.title() ?: return null
    val builder = OutlineElement.Builder(title)
    // A document-wide COLLAPSED or EXPANDED state wins over the PDF's own flag. For example,
    // COLLAPSED yields false even for an element stored as expanded.
    val isExpanded =
            when (document.outlineElementState) {
                OutlineElementState.COLLAPSED -> false
                OutlineElementState.EXPANDED -> true
                else ->
                        // We default to the expanded / collapsed states set in the PDF.
                        element.isExpanded
            }
    builder.setExpanded(isExpanded)
    // Elements stored without a color are shown in black.
    builder.setColor(element.color()?.aarrggbb()?.toInt() ?: Color.BLACK)
    // The combined bold-and-italic case must be tested first, because either single-flag branch
    // would otherwise match and drop the other style.
    val style =
            if (element.isBoldStyle && element.isItalicStyle) {
                Typeface.BOLD_ITALIC
            } else if (element.isBoldStyle) {
                Typeface.BOLD
            } else if (element.isItalicStyle) {
                Typeface.ITALIC
            } else {
                Typeface.NORMAL
            }
    builder.setStyle(style)
    var action: Action? = null
    if (element.action() != null) {
        action = ActionFlatbufferConverters.toAction(element.action())
        builder.setAction(action)
    }
    // Only go-to actions carry a target page, so only they get a page label, looked up from the
    // document by that page index.
    if (action != null && action.type == ActionType.GOTO && action is GoToAction) {
        val gotoAction = action as GoToAction
        builder.setPageLabel(document.getPageLabel(gotoAction.pageIndex, false))
    }
    // The capacity is the stored child count, but the final list can be shorter because untitled
    // children are skipped.
    val children = ArrayList<OutlineElement>(element.childrenLength())
    for (i in 0 until element.childrenLength()) {
        val child = element.children(i)
        val parsedChild = parse(document, child)
        if (parsedChild != null) {
            children.add(parsedChild)
        }
    }
    builder.setChildren(children)
    return builder.build()
}

/** Converts a serialized FlatBuffer outline into a list of [OutlineElement]s. */
fun parseOutline(document: InternalPdfDocument, serializedOutline: ByteArray?): List<OutlineElement> {
    // Null or zero-length input returns an empty list without touching the FlatBuffer parser.
    if (serializedOutline == null || serializedOutline.isEmpty()) {
        return ArrayList()
    }
    val rootOutlineElementFbs =
            com.pspdfkit.internal.fbs.OutlineElement.getRootAsOutlineElement(
                    ByteBuffer.wrap(serializedOutline))
    val result = ArrayList<OutlineElement>()
    // The root element itself is never returned, and only its children become top-level entries.
    if (rootOutlineElementFbs != null && rootOutlineElementFbs.childrenLength() > 0) {
        for (i in 0 until rootOutlineElementFbs.childrenLength()) {
            val element = rootOutlineElementFbs.children(i)
            val parsedElement = parse(document, element)
            if (parsedElement != null) {
                result.add(parsedElement)
            }
        }
    }
    return result
}
