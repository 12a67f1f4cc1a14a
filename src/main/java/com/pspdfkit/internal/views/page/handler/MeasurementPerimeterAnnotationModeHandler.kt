/*
 * Builds polyline shapes for the perimeter measurement tool, and the handler registers as a
 * polyline page mode. Each shape takes the handler's color, fill, thickness, alpha, border preset
 * and line ends. It also gets PERIMETER measurement properties, with scale and precision from the
 * handler's measurement value configuration and the secondary unit from the fragment's document. A
 * double tap ends the current drawing through finishShapeDrawing.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolylineShape
import com.pspdfkit.internal.annotations.shapes.annotations.PolylineAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles the creation of a measurement perimeter polyline annotation.
 *
 * @param handler Reference to the [AnnotationCreationSpecialModeHandler] containing various utilities for creating annotations.
 * @param toolVariant The variant of this [AnnotationTool].
 */
internal class MeasurementPerimeterAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) : BasePolygonAnnotationModeHandler<PolylineAnnotationShape?>(handler, toolVariant) {

    override fun getAnnotationTool(): AnnotationTool = AnnotationTool.MEASUREMENT_PERIMETER

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.POLYLINE_ANNOTATIONS

    /**
     * The tap coordinates are ignored, and returning true always marks the double tap as consumed
     * after drawing is finished.
     */
    override fun onDoubleTap(x: Float, y: Float): Boolean {
        finishShapeDrawing()
        return true
    }

    override fun getNewShapeInstance(): PolylineAnnotationShape {
        return PolylineAnnotationShape(
            PolylineShape(
                handler.color,
                handler.fillColor,
                handler.thickness,
                handler.alpha,
                handler.borderStylePreset,
                handler.lineEnds
            ).also { shape: PolylineShape ->
                val measurementValueConfiguration = handler.measurementValueConfiguration
                // The secondary unit is null when the fragment has no document loaded.
                shape.measurementProperties = MeasurementProperties(
                    measurementValueConfiguration.scale,
                    measurementValueConfiguration.precision,
                    MeasurementMode.PERIMETER,
                    handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                )
            }
        )
    }
}
