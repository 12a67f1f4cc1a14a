/*
 * Requested zoom factor, from 1 to 15, for one page index.
 */
package com.pspdfkit.configuration.compose

import androidx.annotation.FloatRange

data class PageZoom(
    @FloatRange(from = 1.0, to = 15.0) val zoomBy: Float = 1.0f,
    val pageIndex: Int = 0
)
