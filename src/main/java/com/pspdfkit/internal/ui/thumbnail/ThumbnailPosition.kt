/*
 * Pairs a page index with its thumbnail's horizontal offset and size.
 */
package com.pspdfkit.internal.ui.thumbnail

import com.pspdfkit.utils.Size

internal data class ThumbnailPosition(val pageIndex: Int, val thumbnailPositionX: Int, val thumbnailSize: Size)
