package com.pspdfkit.internal.views.page.handler.utils

import android.graphics.Paint
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.ui.inspector.EraserThemeConfiguration
import com.pspdfkit.internal.utilities.DrawingUtils
import com.pspdfkit.internal.views.annotations.ShapeAnnotationView
import kotlin.jvm.JvmStatic

/**
 * Provides eraser tools for [AnnotationCreationSpecialModeHandler] eraser.
 */
internal object EraserToolsProvider {

    /**
     * Returns view used for drawing stroked annotations over extracted annotation when eraser is
     * active.
     */
    @JvmStatic
    fun getExtractedAnnotationsView(handler: AnnotationCreationSpecialModeHandler): ShapeAnnotationView {
        val configuration: PdfConfiguration = handler.configuration
        // A new view is created on every call, built from the handler's context and configuration.
        return ShapeAnnotationView(handler.context, configuration, null)
    }

    /**
     * Returns paint used for drawing eraser circle on screen.
     */
    @JvmStatic
    fun getEraserCirclePaint(handler: AnnotationCreationSpecialModeHandler): Paint {
        val paint = Paint()
        paint.style = Paint.Style.FILL
        // A new paint is built per call; it fills with the eraser theme's outline colour.
        paint.color = EraserThemeConfiguration(handler.context).eraserOutlineColor
        paint.isAntiAlias = true
        paint.isDither = true
        // Applies the grayscale and colour inversion settings of the configuration to the circle.
        paint.colorFilter = DrawingUtils.getColorFilter(handler.configuration.isToGrayscale, handler.configuration.isInvertColors)
        return paint
    }
}
