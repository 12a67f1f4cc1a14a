/*
 * A mutable rectangle whose y axis points up, copyable from and to RectF. Height is top minus
 * bottom, so top 700 and bottom 100 give 600.
 */
package com.pspdfkit.internal.model

import android.graphics.RectF

data class PdfRect(var left: Float = 0.0f, var top: Float = 0.0f, var right: Float = 0.0f, var bottom: Float = 0.0f) {

    fun height(): Float {
        return this.top - this.bottom
    }

    fun set(left: Float, top: Float, right: Float, bottom: Float) {
        this.left = left
        this.top = top
        this.right = right
        this.bottom = bottom
    }

    fun set(src: RectF) {
        this.left = src.left
        this.top = src.top
        this.right = src.right
        this.bottom = src.bottom
    }

    /**
     * Fields copy unchanged, so the RectF's top keeps the larger y value.
     */
    fun toRectF(): RectF {
        return RectF(this.left, this.top, this.right, this.bottom)
    }

    fun width(): Float {
        return this.right - this.left
    }
}
