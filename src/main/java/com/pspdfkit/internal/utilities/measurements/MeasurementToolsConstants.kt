package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.AnnotationType
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.EnumSet

/**
 * Constants used by the measurement tools.
 */
object MeasurementToolsConstants {

    /**
     * The zoom amount used by the magnifier.
     */
    const val magnifierZoomAmount = 2f
    /**
     * The minimum scale value that is accepted for a new scale.
     */
    const val minimumScaleValue = 0.00001f
    /**
     * A list of all the annotation types that are used by the measurements tools.
     */
    val measurementAnnotationTypes: EnumSet<AnnotationType> = EnumSet.of(AnnotationType.LINE,
        AnnotationType.POLYLINE,
        AnnotationType.POLYGON,
        AnnotationType.CIRCLE,
        AnnotationType.SQUARE)

    /**
     * The pattern allows at most five fraction digits, drops trailing zeros and never uses an
     * exponent. For example, 1.234567 becomes "1.23457" with HALF_UP rounding.
     */
    private val scaleUiFormatter = DecimalFormat("#.#####").apply {
        roundingMode = RoundingMode.HALF_UP
    }

    /**
     * This must match the five optional fraction digits in the formatter pattern.
     */
    const val scaleUiDecimalPlaces = 5

    const val scaleUiMaxDigits = 50

    /**
     * Formats a float in such a way as to prevent presenting scientific notation to the user.
     */
    @JvmStatic
    fun formatScaleUiTextField(input: Float) : String {
        return scaleUiFormatter.format(input)
    }
}
