/*
 * Turns a measurement value into display text using the units and precision in
 * MeasurementProperties. The public format renders the primary value. When a secondary unit is
 * set, it converts the value with Converters and appends that result in parentheses. Decimal
 * precisions go through shared HALF_UP DecimalFormat instances. Inch-fraction precisions split
 * feet and yard values into their parts and add a reduced fraction, using single-character glyphs
 * where one exists.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.MeasurementMode
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale.UnitTo
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat

internal class Formatter {
    companion object FormatterCompanion {
        val whole: DecimalFormat
        val oneDp: DecimalFormat
        val twoDp: DecimalFormat
        val threeDp: DecimalFormat
        val fourDp: DecimalFormat

        /**
         * HALF_UP replaces DecimalFormat's default HALF_EVEN, so 1.25 at one decimal shows as 1.3
         * rather than 1.2; the # patterns drop trailing zeros, so 2.50 prints as 2.5.
         */
        init {
            whole = DecimalFormat("#")
            oneDp = DecimalFormat("#.#")
            twoDp = DecimalFormat("#.##")
            threeDp = DecimalFormat("#.###")
            fourDp = DecimalFormat("#.####")
            whole.roundingMode = RoundingMode.HALF_UP
            oneDp.roundingMode = RoundingMode.HALF_UP
            twoDp.roundingMode = RoundingMode.HALF_UP
            threeDp.roundingMode = RoundingMode.HALF_UP
            fourDp.roundingMode = RoundingMode.HALF_UP
        }

        /**
         * A secondary unit falls back to inches when none is set, while the primary unit always
         * comes from the scale's target unit.
         */
        private fun getUnit(properties: MeasurementProperties, isSecondary: Boolean): String {
            val unit: UnitTo = if (isSecondary) {
                properties.secondaryUnit?.unit ?: UnitTo.IN
            } else {
                properties.scale.unitTo
            }
            return getUnitString(properties.mode, unit)
        }

        /**
         * Expects secondaryUnit to be non-null, which format checks before calling; in area mode
         * the conversion treats the units as squared.
         */
        private fun getSecondaryValue(properties: MeasurementProperties, value: Float): Float {
            return Converters.convertUnit(
                properties.scale.unitTo,
                properties.secondaryUnit!!.unit,
                value,
                properties.mode == MeasurementMode.AREA
            )
        }

        fun format(properties: MeasurementProperties, value: Float): String {
            val primaryMeasurement = format(properties, value, false)
            properties.secondaryUnit?.let { _ ->
                val secondaryMeasurement = format(properties, getSecondaryValue(properties, value), true)
                return "$primaryMeasurement ($secondaryMeasurement)"
            }

            return primaryMeasurement
        }

        /**
         * Secondary precision defaults to two decimals; fraction precisions pass a denominator of
         * 1, 2, 4, 8 or 16 and build their own unit suffix.
         */
        private fun format(properties: MeasurementProperties, value: Float, isSecondary: Boolean): String {
            val precision = if (isSecondary) properties.secondaryUnit?.precision ?: MeasurementPrecision.TWO_DP else properties.precision
            return when (precision) {
                MeasurementPrecision.WHOLE -> whole.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.ONE_DP -> oneDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.TWO_DP -> twoDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.THREE_DP -> threeDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.FOUR_DP -> fourDp.format(value) + getUnit(properties, isSecondary)
                MeasurementPrecision.WHOLE_INCH -> getFraction(properties, value, 1, isSecondary)
                MeasurementPrecision.HALVES_INCH -> getFraction(properties, value, 2, isSecondary)
                MeasurementPrecision.QUARTERS_INCH -> getFraction(properties, value, 4, isSecondary)
                MeasurementPrecision.EIGHTHS_INCH -> getFraction(properties, value, 8, isSecondary)
                MeasurementPrecision.SIXTEENTHS_INCH -> getFraction(properties, value, 16, isSecondary)
            }
        }

        private fun getFraction(properties: MeasurementProperties, value: Float, fractionDenominator: Int, isSecondary: Boolean): String {
            val unit: UnitTo = if (isSecondary) {
                properties.secondaryUnit?.unit ?: UnitTo.IN
            } else {
                properties.scale.unitTo
            }
            return formatFraction(properties.mode, unit, value, fractionDenominator)
        }

        /**
         * Area values ignore the fraction denominator and always print with two decimals.
         */
        private fun formatFraction(mode: MeasurementMode, unitTo: UnitTo, value: Float, fractionDenominator: Int): String {
            if (mode === MeasurementMode.AREA) {
                return twoDp.format(value) + getUnitString(mode, unitTo)
            }
            // Example in feet, 5.75 with sixteenths: inches are 0.75 × 12 = 9 with nothing left
            // over and feet are 5, giving 5'-9". In yards, 2.5 gives 1 foot and 6 inches, printed
            // as 2 yd 1'-6" with thin spaces.
            var fractionalPart = value % 1
            var integerPart = value.toInt()
            var feet = 0
            var yards = 0

            integerPart = when (unitTo) {
                UnitTo.FT -> {
                    fractionalPart *= 12f
                    val wholeInches = fractionalPart.toInt()
                    fractionalPart %= 1
                    feet = integerPart
                    wholeInches
                }
                // This branch leaves fractionalPart holding whole inches plus the fraction (for
                // example 6.0) and relies on getFractionString to take value % 1 again.
                UnitTo.YD -> {
                    fractionalPart *= 3f
                    feet = fractionalPart.toInt()
                    fractionalPart = fractionalPart % 1 * 12f
                    yards = integerPart
                    fractionalPart.toInt()
                }
                else -> {
                    integerPart
                }
            }

            // A zero whole-inch count is dropped, so a pure fraction prints as ½ rather than 0½.
            var measurement = if (integerPart != 0) integerPart.toString() else ""
            val fraction = getFractionString(fractionalPart, fractionDenominator)
            if (measurement.isEmpty()) {
                measurement = ""
            }

            if (fraction.isNotEmpty()) {
                measurement += fraction
            }

            val yardsString = if (yards != 0) "${yards}\u2009yd\u2009" else ""
            // Feet get a trailing hyphen only when inches follow, for example 5'-9" versus 5'.
            var feetString = if (feet != 0) if (measurement.isNotEmpty()) "${feet}'-" else "$feet'" else ""
            val inchesString = if (measurement.isNotEmpty()) "$measurement\"" else ""
            // Units other than inches, feet and yards keep the whole-plus-fraction text and append
            // the mode's unit string instead of inch marks.
            return when (unitTo) {
                UnitTo.IN -> inchesString
                UnitTo.FT -> feetString + inchesString
                UnitTo.YD -> yardsString + feetString + inchesString
                else -> measurement + getUnitString(mode, unitTo)
            }
        }

        /**
         * The numerator is truncated, not rounded: 3.99 in quarters gives n = 3, shown as ¾.
         * Example: 0.375 with 16 gives 6/16, which gcd 2 reduces to 3/8, shown as ⅜.
         */
        private fun getFractionString(value: Float, fractionDenominator: Int): String {
            var fractionalPart = value % 1
            var n = (fractionalPart * fractionDenominator).toInt()
            var d = fractionDenominator.toInt()
            var sub = ""
            if (fractionalPart > 0) {
                val gcd: Int = BigInteger.valueOf(n.toLong()).gcd(BigInteger.valueOf(d.toLong())).toInt()
                if (gcd > 1) {
                    d /= gcd
                    n /= gcd
                }
                sub = if (n != d) formatFraction("$n/$d") else ""
            }
            // A zero numerator yields no text, so whole values print without a fraction.
            return if (n == 0) "" else sub
        }

        /**
         * Fractions missing from fractionToFormatted, such as 3/16, are printed as plain digits
         * after a thin space.
         */
        private fun formatFraction(measurement: String): String {
            val formattedString = fractionToFormatted[measurement]
            return formattedString ?: ("\u2009" + measurement)
        }

        val fractionToFormatted: Map<String, String> = mapOf(
            "1/2" to "½",
            "1/4" to "¼",
            "3/4" to "¾",
            "1/8" to "⅛",
            "3/8" to "⅜",
            "5/8" to "⅝",
            "7/8" to "⅞"
        )
    }
}
