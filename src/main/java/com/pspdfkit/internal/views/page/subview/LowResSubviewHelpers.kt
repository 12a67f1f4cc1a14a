package com.pspdfkit.internal.views.page.subview

import com.pspdfkit.internal.datastructures.InternalSize
import com.pspdfkit.internal.datastructures.area
import com.pspdfkit.internal.datastructures.times
import kotlin.math.sqrt

internal object LowResSubviewHelpers {
    /**
     * Calculates the size that bitmap should have for this page view and maximum affordable total
     * pixel count. Keeps the aspect ratio of the view.
     */
    @JvmStatic
    fun calculateLowResBitmapSize(pageViewSize: InternalSize, maxPixelCount: Int): InternalSize {
        // Prevent NaN and infinity.
        if (pageViewSize.area() == 0 || maxPixelCount == 0) return InternalSize.zero

        val pageViewArea = pageViewSize.width * pageViewSize.height

        // No need for resizing if it is already optimal.
        if (pageViewArea <= maxPixelCount) return pageViewSize

        // Scaling both sides by the square root scales the area by the ratio. For example,
        // 1000x2000 with a 500,000 cap gives factor 0.5, so the result is 500x1000.
        val factor = sqrt(maxPixelCount.toFloat() / pageViewArea.toFloat())

        return pageViewSize * factor
    }
}
