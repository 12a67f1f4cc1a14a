/*
 * Draws a blurred drop shadow for a fixed-size rounded rectangle (100×48 dp, corner radius 38 dp).
 * It first paints a translucent black silhouette into an offscreen bitmap that is padded by the
 * blur radius. It then blurs that bitmap with RenderScript's intrinsic blur. The host view must
 * call onAttachedToWindow before drawing so the scripts exist, and onDetachedFromWindow to release
 * them. Changing the elevation rebuilds the silhouette and clears the cached result, so the next
 * onDraw blurs again.
 */
package com.pspdfkit.internal.views.magnifier

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import com.pspdfkit.internal.utilities.ViewUtils

internal open class RoundRectElevation(private val view: View) {
    private var maxElevation: Float
    private var customElevation: Float

    private lateinit var blurredBitmap: Bitmap
    private var blurredBitmapRect: RectF? = null
    private var shadowBitmap: Bitmap? = null
    private var renderScript: RenderScript? = null
    private var blurScript: ScriptIntrinsicBlur? = null

    private val width: Float
    private val height: Float
    private val roundCornerRadius: Float
    private var blurRadius: Float
    private val bitmapRect: RectF
    private val paint: Paint

    init {
        val context: Context = view.context
        // The blur radius scales linearly with elevation against a 24 dp maximum. The default 4 dp
        // gives 4/24 × 25 ≈ 4.17.
        customElevation = ViewUtils.dpToPx(context, 4f).toFloat()
        width = ViewUtils.dpToPx(context, 100f).toFloat()
        height = ViewUtils.dpToPx(context, 48f).toFloat()
        roundCornerRadius = ViewUtils.dpToPx(context, 38f).toFloat()
        maxElevation = ViewUtils.dpToPx(context, 24f).toFloat()
        blurRadius = customElevation / maxElevation * 25f

        paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.style = Paint.Style.FILL
            // SRC_IN with black turns every drawn pixel black while keeping its coverage. Alpha
            // 102 of 255 makes the silhouette about 40% opaque.
            it.colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
            it.alpha = 102
        }

        bitmapRect = RectF(0f, 0f, width, height)
        generateSilhouetteBitmap()
    }

    private fun generateSilhouetteBitmap() {
        // The bitmap is padded on every side by the truncated blur radius, so the blur has room to
        // spread. With width 100 px and a radius of 4.17, the bitmap is 100 + 4 × 2 = 108 px wide,
        // and the rect spans 4.17 to 104.17.
        val shadowBitmapWidth = width + blurRadius.toInt() * 2
        val shadowBitmapHeight = height + blurRadius.toInt() * 2

        blurredBitmap = Bitmap.createBitmap(shadowBitmapWidth.toInt(), shadowBitmapHeight.toInt(), Bitmap.Config.ARGB_8888)

        val bitmapCanvas = Canvas(blurredBitmap)

        val shadowRect = RectF()
        shadowRect.left = blurRadius
        shadowRect.top = blurRadius
        shadowRect.right = blurRadius + width
        shadowRect.bottom = blurRadius + height
        bitmapCanvas.drawRoundRect(shadowRect, roundCornerRadius, roundCornerRadius, paint)

        blurredBitmapRect = shadowRect
    }

    private val actualBlurRadius: Float
        get() {
            // The value is clamped to 0.1–25 because ScriptIntrinsicBlur accepts only radii
            // greater than 0 and at most 25.
            return (customElevation / maxElevation * 25f).coerceIn(0.1f, 25f)
        }

    private fun getShadowBitmap(bitmap: Bitmap): Bitmap? {
        if (blurRadius == 0f) {
            return bitmap
        }
        // Before onAttachedToWindow there is no RenderScript, so this returns null; onDraw leaves
        // the cache empty and tries again on the next draw.
        if (renderScript == null) return null

        val bitmapAllocation = Allocation.createFromBitmap(renderScript, bitmap)
        val outAllocation = Allocation.createTyped(renderScript, bitmapAllocation.type)

        blurScript?.setRadius(blurRadius)
        blurScript?.setInput(bitmapAllocation)
        blurScript?.forEach(outAllocation)
        // The blurred output is copied back into the input bitmap, so blurredBitmap itself becomes
        // blurred and the returned value is the same object.
        outAllocation.copyTo(bitmap)

        bitmapAllocation.destroy()
        outAllocation.destroy()

        return bitmap
    }

    fun invalidate() {
        generateSilhouetteBitmap()
        // A new silhouette has just been drawn unblurred, so clearing the cache makes the next
        // onDraw blur it once.
        shadowBitmap = null
    }

    fun onAttachedToWindow() {
        renderScript = RenderScript.create(view.context)
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
    }

    fun onDetachedFromWindow() {
        blurScript?.destroy()
        renderScript?.destroy()
    }

    fun onDraw(canvas: Canvas, x: Float, y: Float) {
        if (shadowBitmap == null) {
            shadowBitmap = getShadowBitmap(blurredBitmap)
        }

        // Subtracting the full radius horizontally but only half vertically centres the shadow
        // left to right and shifts it down by half the blur radius.
        canvas.drawBitmap(blurredBitmap, x - blurRadius, y - blurRadius / 2, null)
    }

    fun setElevation(elevationPx: Float) {
        customElevation = elevationPx
        // The radius is recomputed from the new elevation with clamping before the bitmap is
        // rebuilt at the padded size.
        blurRadius = actualBlurRadius
        generateSilhouetteBitmap()

        invalidate()
        view.invalidate()
    }

    fun setElevationDp(elevationDp: Float) {
        setElevation(ViewUtils.dpToPx(view.context, elevationDp).toFloat())
    }
}
