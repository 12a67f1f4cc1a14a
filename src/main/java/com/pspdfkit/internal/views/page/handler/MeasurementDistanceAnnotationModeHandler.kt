/*
 * Builds the line shape for either a distance measurement or a scale calibration, and the handler
 * always registers as a line-annotation page mode. Which of the two it does is decided once by
 * comparing the passed tool with MEASUREMENT_SCALE_CALIBRATION, and that tool is also what
 * getAnnotationTool reports. For calibration, the line is drawn in the theme's primary color and
 * uses the default measurement configuration rather than the user's selection. A calibration line
 * may also be dragged past the page bounds and is selected right after creation. It is wrapped so
 * that it produces a calibration line annotation. Otherwise the line keeps the handler's color and
 * selected configuration and becomes an ordinary LineAnnotationShape.
 */
package com.pspdfkit.internal.views.page.handler

import android.graphics.PointF
import android.util.TypedValue
import com.pspdfkit.R
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.annotations.shapes.LineShape
import com.pspdfkit.internal.annotations.shapes.annotations.LineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles the creation of a measurement distance annotation.
 *
 * @param handler Reference to the [AnnotationCreationSpecialModeHandler] containing various utilities for creating annotations.
 * @param toolVariant The variant of this [AnnotationTool].
 */
internal class MeasurementDistanceAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    private val annotationTool: AnnotationTool
) : BaseShapeAnnotationModeHandler<LineAnnotationShape>(handler, toolVariant) {

    /**
     * This is fixed at construction because annotationTool is a val. It decides out-of-bounds
     * dragging, immediate selection and which shape createNewDrawnShape builds.
     */
    private val isCalibration = annotationTool == AnnotationTool.MEASUREMENT_SCALE_CALIBRATION

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.LINE_ANNOTATIONS

    override fun getAnnotationTool(): AnnotationTool {
        return annotationTool
    }

    override fun allowOutOfPageBoundsDragOperation(): Boolean {
        return isCalibration
    }

    override fun shouldSelectCreatedAnnotationImmediately(): Boolean {
        return isCalibration
    }

    override fun createNewDrawnShape(): LineAnnotationShape {
        val shape = LineShape(
            handler.color,
            handler.fillColor,
            handler.thickness,
            handler.alpha,
            handler.borderStylePreset,
            handler.lineEnds
        )
        return if (isCalibration) {
            // Override the color with a primary color.
            val defaultColor = TypedValue()
            // Passing true resolves attribute references, so data holds the final color rather
            // than a reference.
            handler.context.theme.resolveAttribute(R.attr.colorPrimary, defaultColor, true)
            shape.color = defaultColor.data

            // Calibration uses the default measurement configuration.
            val defaultConfiguration = MeasurementValueConfiguration.defaultConfiguration()
            shape.setMeasurementProperties(
                MeasurementProperties(
                    defaultConfiguration.scale,
                    defaultConfiguration.precision,
                    MeasurementMode.DISTANCE,
                    handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                )
            )
            CalibrationLineAnnotationShape(shape)
        } else {
            // Propagate selected measurement properties.
            val measurementValueConfiguration = handler.measurementValueConfiguration
            shape.setMeasurementProperties(
                MeasurementProperties(
                    measurementValueConfiguration.scale,
                    measurementValueConfiguration.precision,
                    MeasurementMode.DISTANCE,
                    handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                )
            )
            LineAnnotationShape(shape)
        }
    }

    /**
     * Angular guides are drawn only when both endpoints are known; if either is null, nothing is
     * drawn.
     */
    override fun drawExtendedGuideLines(start: PointF?, end: PointF?) {
        if (start != null && end != null) {
            angularGuides.drawGuides(start, end)
        }
    }

    /**
     * Keeps all LineAnnotationShape behavior but replaces the annotation factory. The committed
     * annotation is built by createCalibrationLineAnnotation from the same page index and
     * endpoints.
     */
    class CalibrationLineAnnotationShape(shape: LineShape) : LineAnnotationShape(shape) {

        override fun createLineAnnotation(pageIndex: Int, start: PointF, end: PointF): LineAnnotation {
            return LineAnnotation.createCalibrationLineAnnotation(pageIndex, start, end)
        }
    }
}
