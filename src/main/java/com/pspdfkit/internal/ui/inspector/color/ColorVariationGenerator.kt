package com.pspdfkit.internal.ui.inspector.color

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.graphics.ColorUtils
import androidx.annotation.ColorInt

/**
 * Generates color variations based on an input color
 */
@StabilityInferred(parameters = 1)
internal class ColorVariationGenerator {

    companion object {
        private const val MIN_LIGHTNESS = 0.1f
        private const val MID_LIGHTNESS = 0.5f
        private const val MAX_LIGHTNESS_GRAY = 1.0f
        private const val MAX_LIGHTNESS = 0.9f
        private const val HUE_RANGE = 160f
    }

    /**
     * Generates a list of color variations based on the input.
     * - For grayscale colors: generates a uniform grayscale pattern
     * - For colors: varies lightness while preserving hue and saturation, then varies hue
     *
     * @param inputColor The source color to generate variations from
     * @param size The number of variations to generate
     * @return List of generated color variations
     */
    fun generateVariations(@ColorInt inputColor: Int, size: Int): List<Int> {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(inputColor, hsl)

        // If the input color is grayscale (saturation = 0), generate grayscale variations
        if (hsl[1] == 0f) {
            return generateGrayscalePattern(size)
        }

        // Regular color generation for non-grayscale inputs
        val variations = ArrayList<Int>()

        var startLightness = hsl[2]
        // Very dark or very light inputs restart from the midpoint, so both lightness halves keep
        // a usable range.
        if (startLightness <= MIN_LIGHTNESS || startLightness >= MAX_LIGHTNESS) {
            startLightness = MID_LIGHTNESS
        }

        // Generate lightness variations first.
        val lowerHalf = size / 2
        // With size 10 and start lightness 0.5, lowerHalf is 5. The lower step is 0.08 and the
        // upper step is 0.1, giving 0.1, 0.18, 0.26, 0.34, 0.42, 0.5, 0.6, 0.7, 0.8, 0.9.
        val lightnessLowerIncrement = (startLightness - MIN_LIGHTNESS) / lowerHalf
        val lightnessUpperIncrement = (MAX_LIGHTNESS - startLightness) / (size - lowerHalf - 1)

        var currentLightness = MIN_LIGHTNESS
        for (i in 0 until size) {
            val hslCopy = hsl.copyOf()
            hslCopy[2] = currentLightness
            variations.add(ColorUtils.HSLToColor(hslCopy))

            currentLightness += if (i < lowerHalf) {
                lightnessLowerIncrement
            } else {
                lightnessUpperIncrement
            }
        }

        // Generate hue variations next.
        val degreesPerStep = HUE_RANGE / size
        // With size 10, the step is 16 degrees, so hues run from hue - 80 to hue + 64. Adding 360
        // keeps negative hues inside 0 to 360.
        var currentHue = hsl[0] - HUE_RANGE / 2f
        for (i in 0 until size) {
            val hslCopy = hsl.copyOf()
            hslCopy[0] = (currentHue + 360) % 360f
            variations.add(ColorUtils.HSLToColor(hslCopy))
            currentHue += degreesPerStep
        }

        // Color inputs return 2 * size entries: the lightness ramp followed by the hue ramp.
        return variations
    }

    private fun generateGrayscalePattern(size: Int): List<Int> {
        val variations = mutableListOf<Int>()
        // With size 5, the step is 0.25, giving lightness 0, 0.25, 0.5, 0.75 and 1, from black to
        // white. Only size entries are returned here.
        val step = 1f / (size - 1)
        var currentLightness = 0f
        repeat(size) {
            val lightness = currentLightness
            val grayColor = ColorUtils.HSLToColor(floatArrayOf(0f, 0f, lightness))
            variations.add(grayColor)
            currentLightness += step
        }

        return variations
    }
}
