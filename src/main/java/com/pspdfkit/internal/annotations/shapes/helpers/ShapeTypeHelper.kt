/*
 * Classifies annotation types and tools. LINE, POLYLINE and POLYGON count as line-based
 * annotations, and the five measurement tools count as measurement tools. Every other value yields
 * false.
 */
package com.pspdfkit.internal.annotations.shapes.helpers

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal fun isBaseLineAnnotation(type: AnnotationType): Boolean =
    when (type) {
        AnnotationType.LINE, AnnotationType.POLYLINE, AnnotationType.POLYGON -> true
        else -> false
    }

internal fun isMeasurementTool(tool: AnnotationTool): Boolean =
    when (tool) {
        AnnotationTool.MEASUREMENT_DISTANCE,
        AnnotationTool.MEASUREMENT_PERIMETER,
        AnnotationTool.MEASUREMENT_AREA_RECT,
        AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
        AnnotationTool.MEASUREMENT_AREA_POLYGON -> true
        else -> false
    }
