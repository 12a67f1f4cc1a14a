/*
 * Renders one line of text into an ARGB_8888 bitmap sized to the measured text.
 */
package com.pspdfkit.internal.utilities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import androidx.annotation.FloatRange

fun textAsBitmap(text: String, textSize: Float, color: Int, font: Typeface, @FloatRange(from = 0.0, to = 1.0) alpha: Float): Bitmap {
    // An alpha outside 0..1 throws here, so the annotation is not the only check.
    if (alpha.toDouble() !in 0.0..1.0) {
        throw IllegalArgumentException("TextToBitmapUtils: Text alpha must be between 0 and 1.")
    }
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.textSize = textSize
        this.color = color
        typeface = font
        this.alpha = (alpha * 255).toInt()
    }
    // ascent() is negative, so negating it gives the baseline's distance from the bitmap top;
    // drawing at that y keeps ascenders inside.
    val baseLineHeight = -paint.ascent()
    // Adding 0.5 before toInt rounds to the nearest pixel, so a width of 12.6 becomes 13.
    val lineWidth = (paint.measureText(text) + 0.5f).toInt() // round
    val lineHeight = (paint.descent() + baseLineHeight + 0.5f).toInt()
    val image: Bitmap = Bitmap.createBitmap(lineWidth, lineHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(image)
    canvas.drawText(text, 0f, baseLineHeight, paint)

    return image
}
