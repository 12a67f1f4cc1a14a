/*
 * Immutable bundle of viewer display settings, with defaults for scrolling, thumbnails, immersive
 * mode, page fitting and zoom.
 */
package com.pspdfkit.configuration.compose

import androidx.annotation.FloatRange
import com.pspdfkit.configuration.activity.ThumbnailBarMode
import com.pspdfkit.configuration.page.PageFitMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode

/**
 * To change a setting, copy with new fields; the 1 to 15 range on startZoom is only an annotation
 * hint and is not checked here.
 */
data class SdkConfiguration(
    val scrollDirection: PageScrollDirection? = PageScrollDirection.HORIZONTAL,
    val thumbnailGridEnabled: Boolean = false,
    val thumbnailBarMode: ThumbnailBarMode? = ThumbnailBarMode.THUMBNAIL_BAR_MODE_FLOATING,
    val immersiveMode: Boolean = true,
    val selectedIndex: Int = 0,
    val pageFitMode: PageFitMode = PageFitMode.FIT_TO_SCREEN,
    val pageScrollMode: PageScrollMode = PageScrollMode.PER_PAGE,
    @FloatRange(from = 1.0, to = 15.0) val startZoom: Float = 1.0f,
    val pageZoom: PageZoom = PageZoom()
)
