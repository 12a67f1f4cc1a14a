/*
 * Builds the in-progress shape for the area measurement polygon tool, and the handler registers as
 * a polygon page mode. Each new shape is a polygon that takes the creation handler's current
 * color, fill, thickness, alpha and border preset. It gets AREA measurement properties: scale and
 * precision come from the handler's measurement value configuration, and the secondary unit comes
 * from the fragment's document. When the magnifier is dismissed, the measurement text is shown or
 * hidden according to drawing progress.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.PolygonShape
import com.pspdfkit.internal.annotations.shapes.Shape
import com.pspdfkit.internal.annotations.shapes.annotations.PolygonAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles the creation of measurement area polygon annotations.
 *
 * @param handler Reference to the [AnnotationCreationSpecialModeHandler] containing various utilities for creating annotations.
 * @param toolVariant The variant of this [AnnotationTool].
 */
internal class MeasurementAreaPolygonAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant
) : BasePolygonAnnotationModeHandler<PolygonAnnotationShape?>(handler, toolVariant) {

    override val pageModeHandlerType: PageModeHandlerType
        get() = PageModeHandlerType.POLYGON_ANNOTATIONS

    override fun getAnnotationTool(): AnnotationTool = AnnotationTool.MEASUREMENT_AREA_POLYGON

    override fun getNewShapeInstance(): PolygonAnnotationShape {
        return PolygonAnnotationShape(
            PolygonShape(
                handler.color,
                handler.fillColor,
                handler.thickness,
                handler.alpha,
                handler.borderStylePreset
            ).apply {
                val measurementValueConfiguration = handler.measurementValueConfiguration
                // Scale and precision are read when each new shape is created. The secondary unit
                // is null when the fragment has no document or the internal document lookup gives
                // null.
                measurementProperties = MeasurementProperties(
                    measurementValueConfiguration.scale,
                    measurementValueConfiguration.precision,
                    MeasurementMode.AREA,
                    handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                )
            }
        )
    }

    /**
     * The base dismissal runs first. The text is then shown only for a finished shape, so while
     * points are still being added it stays hidden. If no shape is being drawn, the safe call
     * makes this a no-op.
     */
    override fun dismissMagnifierForMeasurementAnnotations() {
        super.dismissMagnifierForMeasurementAnnotations()
        // Measurement text is hidden while the shape is still being drawn.
        (currentlyDrawnShape as PolygonAnnotationShape?)?.showMeasurementText(
            currentlyDrawnShape?.drawingProgress != Shape.DrawingProgress.IN_PROGRESS
        )
    }
}
