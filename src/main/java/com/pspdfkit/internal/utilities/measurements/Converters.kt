/*
 * Converts measurement values between length units by going through meters: the source unit's
 * factor takes the value into meters and the target unit's factor takes it out again. Area values
 * apply each factor twice. Unknown units raise IllegalArgumentException.
 */
package com.pspdfkit.internal.utilities.measurements

import com.pspdfkit.annotations.measurements.Scale.UnitTo

internal object Converters {

    private const val IN_TO_MM = 25.4f
    private const val MI_TO_M = 1609.344f
    private const val YD_TO_M = 0.9144027f
    private const val FT_TO_M = 0.3048f
    private const val IN_TO_M = 0.025400002f
    private const val MM_TO_M = 0.001f
    private const val CM_TO_M = 0.01f
    private const val KM_TO_M = 1_000f

    private const val M_TO_KM = 0.001f
    private const val M_TO_CM = 100f
    private const val M_TO_MM = 1_000f
    private const val M_TO_IN = 39.3701f
    private const val M_TO_FT = 3.28084f
    private const val M_TO_YD = 1.09361f
    private const val M_TO_MI = 0.0006213712f

    /**
     * Each factor multiplies a value in the keyed unit to give meters; fromMeters holds the
     * reverse factors, so every accepted unit needs an entry in both maps.
     */
    private val toMeters = mapOf(
        UnitTo.IN to IN_TO_M,
        UnitTo.FT to FT_TO_M,
        UnitTo.YD to YD_TO_M,
        UnitTo.MI to MI_TO_M,
        UnitTo.MM to MM_TO_M,
        UnitTo.CM to CM_TO_M,
        UnitTo.M to 1f,
        UnitTo.KM to KM_TO_M,
    )

    private val fromMeters = mapOf(
        UnitTo.IN to M_TO_IN,
        UnitTo.FT to M_TO_FT,
        UnitTo.YD to M_TO_YD,
        UnitTo.MI to M_TO_MI,
        UnitTo.MM to M_TO_MM,
        UnitTo.CM to M_TO_CM,
        UnitTo.M to 1f,
        UnitTo.KM to M_TO_KM,
    )

    fun convertUnit(from: UnitTo, to: UnitTo, value: Float, toSquare: Boolean): Float {
        if (from == to) {
            return value
        }

        // Convert to base unit and then to the target unit.
        val toMeter = toMeters[from] ?: throw IllegalArgumentException("Unrecognised unit $from")
        val fromMeter = fromMeters[to] ?: throw IllegalArgumentException("Unrecognised unit $to")

        // Example: 2 ft to in gives 2 × 0.3048 = 0.6096 m, then × 39.3701 ≈ 24.0; with toSquare, 1
        // sq ft becomes 0.3048 × 0.3048 ≈ 0.0929 sq m before the outward step.
        var result = value * toMeter
        if (toSquare) {
            result *= toMeter
        }

        result *= fromMeter
        if (toSquare) {
            result *= fromMeter
        }
        return result
    }
}
