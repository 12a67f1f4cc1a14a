package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.HighlightAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles the creation of a highlight annotation.
 * @param handler Reference to the [AnnotationCreationSpecialModeHandler] containing various utilities for creating annotations.
 * @param toolVariant The variant of this [AnnotationTool].
 */
internal open class HighlightAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) : TextMarkupAnnotationModeHandler(
    handler,
    toolVariant,
    AnnotationTool.HIGHLIGHT,
    PageModeHandlerType.HIGHLIGHT_ANNOTATIONS,
    { pageIndex -> HighlightAnnotation(pageIndex, emptyList()) }
)
