/*
 * Extensions for rectangles: the center point, swapping top and bottom, and normalizing so top
 * holds the larger value.
 */
package com.pspdfkit.internal.utilities

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.model.PdfRect

val RectF.center: PointF get() = PointF((left + right) / 2f, (top + bottom) / 2f)

fun RectF.flipVertical() {
    val top = top
    this.top = bottom
    bottom = top
}

fun RectF.sortPdfRect() {
    sort()
    // sort() leaves top <= bottom, so this flip swaps them: top 2, bottom 10 becomes top 10,
    // bottom 2.
    if (top < bottom) {
        flipVertical()
    }
}

fun RectF.toPdfRect(): PdfRect = PdfRect(left, top, right, bottom)
