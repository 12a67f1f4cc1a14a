package com.pspdfkit.internal.utilities.measurements

import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.internal.core.scaleToNativeMeasurementScale
import com.pspdfkit.internal.jni.NativeMeasurementCalculator
import com.pspdfkit.internal.utilities.TransformationUtils
import com.pspdfkit.internal.utilities.toArrayList
import kotlin.math.abs

/**
 * Converts [Scale.UnitTo] to a presentable unit string.
 */
fun getUnitString(mode: MeasurementMode, unitTo: Scale.UnitTo): String {
    return when (mode) {
        // Area values get a squared unit suffix; every unit is separated from the number by a thin
        // space (U+2009).
        MeasurementMode.AREA -> "\u2009${unitTo}²"
        else -> "\u2009${unitTo}"
    }
}

/**
 * Creates a [Scale], with a modified [Scale.valueFrom] value.
 */
fun createScaleWithNewValueFrom(valueFrom: Float, originalScale: Scale): Scale {
    return Scale(valueFrom, originalScale.unitFrom, originalScale.valueTo, originalScale.unitTo)
}

/**
 * Creates a [Scale], with a modified [Scale.unitFrom] value.
 */
fun createScaleWithNewUnitFrom(unitFrom: Scale.UnitFrom, originalScale: Scale): Scale {
    return Scale(originalScale.valueFrom, unitFrom, originalScale.valueTo, originalScale.unitTo)
}

/**
 * Creates a [Scale], with a modified [Scale.valueTo] value.
 */
fun createScaleWithNewValueTo(valueTo: Float, originalScale: Scale): Scale {
    return Scale(originalScale.valueFrom, originalScale.unitFrom, valueTo, originalScale.unitTo)
}

/**
 * Creates a [Scale], with a modified [Scale.unitTo] value.
 */
fun createScaleWithNewUnitTo(unitTo: Scale.UnitTo, originalScale: Scale): Scale {
    return Scale(originalScale.valueFrom, originalScale.unitFrom, originalScale.valueTo, unitTo)
}

/**
 * Returns a [MeasurementMode] that should be used with the given [AnnotationType].
 */
internal fun getMeasurementModeFromAnnotationType(annotationType: AnnotationType): MeasurementMode? {
    return when (annotationType) {
        AnnotationType.LINE -> MeasurementMode.DISTANCE
        AnnotationType.POLYLINE -> MeasurementMode.PERIMETER
        AnnotationType.POLYGON, AnnotationType.CIRCLE, AnnotationType.SQUARE -> MeasurementMode.AREA
        else -> null
    }
}

/**
 * Converts a list of view space points to a measurement label value.
 */
internal fun viewPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    zoomScale: Float,
    viewPoints: List<PointF>,
    viewPointsToPdfPointsTransformationMatrix: Matrix
): MeasurementLabelValue? {

    // An empty list yields no label instead of reaching the matrix conversion and the native
    // calculator.
    if (viewPoints.isEmpty()) {
        return null
    }

    val pdfPoints = mutableListOf<PointF>()
    // Point order is kept, because distance and area both depend on the order of the vertices.
    for (point in viewPoints) {
        val pdfPoint = TransformationUtils.getUnscaledViewPointAsPdfPoint(point, viewPointsToPdfPointsTransformationMatrix, zoomScale)
        pdfPoints.add(pdfPoint)
    }
    return pdfPointsToMeasurementLabelValue(measurementProperties, pdfPoints)
}

/**
 * Converts a list of pdf points to a measurement label value.
 */
internal fun pdfPointsToMeasurementLabelValue(
    measurementProperties: MeasurementProperties,
    pdfPoints: List<PointF>
): MeasurementLabelValue? {

    if (pdfPoints.isEmpty()) {
        return null
    }

    val scale = measurementProperties.scale
    // The perimeter mode is measured the same way as the distance mode.
    val measurementValue = when (measurementProperties.mode) {
        // This `when` is an expression over the mode enum, so a new MeasurementMode will not
        // compile until it gets a branch here.
        MeasurementMode.DISTANCE, MeasurementMode.PERIMETER -> NativeMeasurementCalculator.getMeasurementDistance(
            pdfPoints.toArrayList(),
            scaleToNativeMeasurementScale(scale)
        )
        MeasurementMode.AREA -> NativeMeasurementCalculator.getMeasurementArea(
            pdfPoints.toArrayList(),
            scaleToNativeMeasurementScale(scale)
        )
    }

    // A NaN result is shown as 0 so the label never reads "NaN". Infinite values are not changed.
    val measurementValueSafe = if (measurementValue.isNaN()) 0.0 else measurementValue

    // The formatted label and the stored value both come from this one Float, so they always
    // agree.
    val measurementValueFloat = measurementValueSafe.toFloat()

    val formattedValue = Formatter.format(measurementProperties, measurementValueFloat)
    return MeasurementLabelValue(formattedValue, measurementValueFloat)
}

/**
 * Returns the area label value of a circle, calculated from its bounding box size.
 */
internal fun circleSizeToAreaLabelValue(
    measurementProperties: MeasurementProperties,
    width: Float,
    height: Float
): MeasurementLabelValue {
    val valueFrom = measurementProperties.scale
    // Absolute sizes are passed, so a negative width or height gives the same area as the positive
    // one. Unlike the point-based path, a NaN result is not replaced here.
    val scaledCircleSize = NativeMeasurementCalculator.getMeasurementCircularArea(abs(width.toDouble()), abs(height.toDouble()), scaleToNativeMeasurementScale(valueFrom))
    val scaledCircleSizeFloat = scaledCircleSize.toFloat()
    val formatted = Formatter.format(measurementProperties, scaledCircleSizeFloat)
    return MeasurementLabelValue(formatted, scaledCircleSizeFloat)
}

/**
 * Only SQUARE and CIRCLE take their value from the bounding box. POLYGON is also an area mode, but
 * it is measured from its points.
 */
internal fun isMeasurementValueBasedOnBoundingBox(annotationType: AnnotationType) = annotationType == AnnotationType.SQUARE || annotationType == AnnotationType.CIRCLE
