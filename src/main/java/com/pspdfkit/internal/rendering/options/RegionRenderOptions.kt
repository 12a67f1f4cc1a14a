package com.pspdfkit.internal.rendering.options

import android.graphics.Point
import android.util.Size

/**
 * Options relevant when rendering only a specific region of a document.
 *
 * @property offset The offset of the region to render.
 * @property fullPageSize The full size of the page to be rendered.
 */
internal data class RegionRenderOptions(val offset: Point = Point(0, 0), val fullPageSize: Size = Size(0, 0))
