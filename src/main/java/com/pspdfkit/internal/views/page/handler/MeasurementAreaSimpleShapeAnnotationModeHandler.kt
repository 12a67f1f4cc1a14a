/*
 * Builds the in-progress shape for the area measurement rectangle and ellipse tools, and the
 * single type parameter chooses between them. CIRCLE maps to the ellipse tool and the circle
 * page-mode type, and it never shows the magnifier. Every other type maps to the rect tool and the
 * square page-mode type, and keeps the base magnifier behavior. Each new shape copies the
 * handler's current styling and the given type, and gets AREA measurement properties from the
 * handler's configuration and the document's secondary unit.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.internal.annotations.shapes.SimpleShape
import com.pspdfkit.internal.annotations.shapes.annotations.SimpleAnnotationShape
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * Handles the creation of a measurement area rectangle and ellipse annotations.
 *
 * @param handler Reference to the [AnnotationCreationSpecialModeHandler] containing various utilities for creating annotations.
 * @param toolVariant The variant of this [AnnotationTool].
 * @param type The type of the shape.
 */
internal class MeasurementAreaSimpleShapeAnnotationModeHandler(
    handler: AnnotationCreationSpecialModeHandler,
    toolVariant: AnnotationToolVariant,
    val type: SimpleShape.Type
) : VariantAwareBaseShapeAnnotationModeHandler<SimpleAnnotationShape>(handler, toolVariant) {

    /**
     * Any type other than CIRCLE falls through to the square handler type, matching the RECT tool
     * chosen below.
     */
    override val pageModeHandlerType: PageModeHandlerType
        get() {
            return if (type == SimpleShape.Type.CIRCLE) {
                PageModeHandlerType.CIRCLE_ANNOTATIONS
            } else {
                PageModeHandlerType.SQUARE_ANNOTATIONS
            }
        }

    override fun getAnnotationTool(): AnnotationTool {
        return if (type == SimpleShape.Type.CIRCLE) {
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE
        } else {
            AnnotationTool.MEASUREMENT_AREA_RECT
        }
    }

    /**
     * Ellipses always return false, and every other type defers to the base class decision.
     */
    override fun shouldShowMagnifier(): Boolean {
        return if (type == SimpleShape.Type.CIRCLE) false else super.shouldShowMagnifier()
    }

    override fun createNewDrawnShape(): SimpleAnnotationShape {
        return SimpleAnnotationShape(
            SimpleShape(
                handler.color,
                handler.fillColor,
                handler.thickness,
                handler.alpha,
                handler.borderStylePreset,
                type
            ).also { shape: SimpleShape ->
                // Propagate selected measurement properties.
                val measurementValueConfiguration = handler.measurementValueConfiguration
                // The secondary unit is null when the fragment has no document loaded.
                shape.measurementProperties = MeasurementProperties(
                    measurementValueConfiguration.scale,
                    measurementValueConfiguration.precision,
                    MeasurementMode.AREA,
                    handler.fragment.document?.asInternalDocument()?.secondaryMeasurementUnit
                )
            }
        )
    }
}
