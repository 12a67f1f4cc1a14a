/*
 * Configures the shared text markup base for strikeout: the STRIKEOUT tool, its page mode handler
 * type and a factory that builds an empty StrikeOutAnnotation for a page index. Selection handling
 * is left to the base classes.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.StrikeOutAnnotation
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Responsible for handling global touch events and creating a new annotation.
 */
internal class StrikeoutAnnotationModeHandler : TextMarkupAnnotationModeHandler {

  constructor(handler: AnnotationCreationSpecialModeHandler, toolVariant: AnnotationToolVariant) : super(
      handler = handler,
      toolVariant = toolVariant,
      tool = AnnotationTool.STRIKEOUT,
      type = PageModeHandlerType.STRIKEOUT_ANNOTATIONS,
      annotationCreator = { index: Int -> StrikeOutAnnotation(index, emptyList()) }
  )
}
