@file:JvmName("FreeTextAnnotationExtensions")

package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.FreeTextAnnotationUtils
import com.pspdfkit.utils.Size
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

/**
 * Gets the size that is needed to fit the contents, including padding.
 *
 * @param maxWidth The maximum width of the text box. This is only used if the width is to be deducted based on
 * the contents, as it might affect when a text line break can occur and line breaks are reflected in the returned size.
 * @return The size that is neede to fit the content in the given text settings.
 */
fun FreeTextAnnotation.getContentsSize(maxWidth: Float = Float.MAX_VALUE, paint: TextPaint? = null): Size{
    // Setup a TextPaint object similarly to the FreeTextAnnotationView.
    val textPaint = paint ?: TextPaint().apply {
        // With no font name the paint keeps its default typeface. A name with no matching font, or
        // a match without a default typeface, falls back to the default annotation font.
        fontName?.let {
            val systemFontManager = Modules.getSystemFontManager()
            val fontPair = systemFontManager.getFontByName(it)
            if (fontPair == null || fontPair.defaultTypeface == null) {
                typeface = (systemFontManager.defaultAnnotationFont.value as Font).defaultTypeface
            } else {
                typeface = fontPair.defaultTypeface
            }
        }
        textSize = this@getContentsSize.textSize
        isAntiAlias = true
    }

    // Create a text layout to calculate the width and height of the text.
    val textLayout = getTextLayout(contents ?: "", textPaint, maxWidth.toInt())

    // A single-line box takes its height from the font metrics rather than the layout. Multi-line
    // boxes measure from the first line's top to the last line's bottom.
    val multiLine = textLayout.lineCount > 1
    val contentHeight = if (multiLine) {
        textLayout.getLineBottom(textLayout.lineCount - 1) - textLayout.getLineTop(0).toFloat()
    } else {
        abs(textPaint.fontMetrics.top) + textPaint.fontMetrics.bottom
    }

    // Find the maximum width out of all the lines.
    var contentWidth = (textLayout.getLineRight(0) - textLayout.getLineLeft(0)).toFloat()

    for (i in 1 until textLayout.lineCount) {
        contentWidth = max(contentWidth, (textLayout.getLineRight(i) - textLayout.getLineLeft(i)).toFloat())
    }

    val padding = getPadding()
    // Multi-line text gets 5 extra units on top. Single-line text gets none.
    val coreTopPadding = getCoreTopPadding(multiLine, textLayout.getLineBottom(0).toFloat(),textSize)

    // An extra tenth of the text size is added to the width. Example: textSize 20, borderWidth 2
    // gives padding 4, so width is content + 8 + 2.
    return Size(
        contentWidth + (padding * 2) + 0.1f * textSize,
        contentHeight + (padding * 2) + coreTopPadding
    )
}

/**
 * Gets the minimal size a free text annotation with the given border width and text size can be set to.
 */
fun getMinimalFreeTextSize(borderWidth: Float, textSize: Float): Float {
    // Example: border 4 and text size 12 give 8 * 2 + 12 = 28.
    return (getFreeTextPadding(borderWidth) * 2) + textSize
}

/**
 * Example: border 0 or 0.5 gives 1.5, and border 4 gives 6.
 */
internal fun getFreeTextMargin(borderWidth: Float): Float {
    // 1.5 times the border width. In case of no or a thinner border, a border width of 1 is used.
    return max(borderWidth, 1f) * 1.5f
}

/**
 * Example: border 4 gives 6 + 2 = 8.
 */
private fun getFreeTextPadding(borderWidth: Float): Float {
    return getFreeTextMargin(borderWidth) + (borderWidth / 2)
}

/** Returns the padding between the border and the text of this annotation. */
fun FreeTextAnnotation.getPadding(): Float {
    return getFreeTextPadding(borderWidth)
}

/** Returns the core padding that is added to the view */
fun getCoreTopPadding(isMultiLine: Boolean, lineBottom: Float, textSize: Float): Float {
    return if (isMultiLine) {
        5f
    } else {
        0f
    }
}

/** Returns the line height factor that we use in the core. */
fun getCoreLineHeightFactor(annotation: Annotation): Float {
    // Without a native annotation the factor is 1. Example: a native factor of 1.2 gives 1.032.
    return annotation.internal?.nativeAnnotation?.lineHeightFactor?.let { it * 0.86f } ?: 1f
}

/**
 * Gets the rectangle that represents the dimensions of the text box of this annotation.
 */
fun FreeTextAnnotation.getTextBoxRect(reuseBbox: RectF): RectF {
    val insets = textInsets
    val boundingBox = getBoundingBox(reuseBbox)

    // Page rectangles here have top above bottom, so the top inset is subtracted and the bottom
    // inset added.
    return RectF(
        boundingBox.left + insets.left,
        boundingBox.top - insets.top,
        boundingBox.right - insets.right,
        boundingBox.bottom + insets.bottom
    )
}

/**
 * Gets the size of the text box of this annotation.
 */
fun FreeTextAnnotation.getTextBoxSize(reuseBbox: RectF): Size {
    val actualBoundingBox = getBoundingBox(reuseBbox)
    val insets = textInsets

    // Sort will inverse flipped bounds so only positive sizes will be returned.
    actualBoundingBox.sort()
    // Width and height are measured after sorting, so insets are subtracted from positive extents.
    return Size(
        actualBoundingBox.width() - (insets.left + insets.right),
        actualBoundingBox.height() - (insets.top + insets.bottom)
    )
}


/**
 * Get a [DynamicLayout] instance setup with our internal text rendering settings.
 */
fun FreeTextAnnotation.getTextLayout(contents: CharSequence, textPaint: TextPaint, maxWidth: Int): DynamicLayout {
    // The maxWidth should be at least 1 to avoid creating an invalid text layout.
    val safeMaxWidth = max(1, maxWidth)
    // Both branches use the same multiplier, no extra spacing and no font padding, so measured
    // sizes match across API levels.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        DynamicLayout.Builder.obtain(contents, textPaint, safeMaxWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setTextDirection(TextDirectionHeuristics.LTR)
            .setLineSpacing(.0f, getCoreLineHeightFactor(this))
            .setIncludePad(false)
            .setUseLineSpacingFromFallbacks(true)
            .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
            .setJustificationMode(Layout.JUSTIFICATION_MODE_NONE)
            .setEllipsize(null)
            .build()
    } else {
        DynamicLayout(contents, textPaint, safeMaxWidth, Layout.Alignment.ALIGN_NORMAL, getCoreLineHeightFactor(this), .0f, false)
    }
}

/**
 * Callout points are ordered end, then knee, then start when there are three; otherwise index 1 is
 * the start.
 */
internal fun FreeTextAnnotation.positionCallOutPoints() {
    if(callOutPoints.isEmpty()) return // nothing to do

    // Reposition the point at the text box and the knee point based on the current text box and the callout end.
    val points = callOutPoints
    val textRect = getTextBoxRect(RectF())
    val textCenter = PointF(textRect.centerX(), textRect.centerY())
    val calloutEnd = points[0]
    val knee: PointF?
    val calloutStart: PointF
    if (points.size == 3) {
        knee = points[1]
        calloutStart = points[2]
    } else {
        calloutStart = points[1]
        knee = null
    }

    // The angle from the text center to the callout end is normalised to [0, 360). With y growing
    // upward, 45 to 135 degrees means the end lies above the box.
    val angle = (Math.toDegrees(atan2(
        (calloutEnd.y - textCenter.y).toDouble(),
        (calloutEnd.x - textCenter.x).toDouble()
    )) + 360) % 360

    if (angle > 45 && angle <= 135) {
        // The callout end is located above the text box.
        calloutStart.set(textRect.centerX(), textRect.top)
        // The knee sits halfway between start and end along the leg's axis. Example: start y 100
        // and end y 200 put the knee at y 150.
        knee?.set(calloutStart.x, calloutStart.y - (calloutStart.y - calloutEnd.y) / 2)
    } else if (angle > 135 && angle <= 225) {
        // The callout end is located at the left hand side of the text box.
        calloutStart.set(textRect.left, textRect.centerY())
        knee?.set(calloutStart.x - (calloutStart.x - calloutEnd.x) / 2, calloutStart.y)
    } else if (angle > 225 && angle <= 315) {
        // The callout end is located below the text box.
        calloutStart.set(textRect.centerX(), textRect.bottom)
        knee?.set(calloutStart.x, calloutStart.y - (calloutStart.y - calloutEnd.y) / 2)
    } else {
        // The callout end is located at the right hand side of the text box.
        calloutStart.set(textRect.right, textRect.centerY())
        knee?.set(calloutStart.x - (calloutStart.x - calloutEnd.x) / 2, calloutStart.y)
    }

    // Add padding to avoid overlapping between the lines and the text box.
    val padding = 15 + getFreeTextMargin(borderWidth)
    // Each side grows only as far as needed to keep the callout end at least padding inside the
    // box. Sides the end doesn't reach stay at the text box.
    val paddingLeft = max(textRect.left - (calloutEnd.x - padding), 0f)
    val paddingTop = max(calloutEnd.y + padding - textRect.top, 0f)
    val paddingRight = max(calloutEnd.x + padding - textRect.right, 0f)
    val paddingBottom = max(textRect.bottom - (calloutEnd.y - padding), 0f)

    boundingBox =
        RectF(textRect.left - paddingLeft, textRect.top + paddingTop, textRect.right + paddingRight, textRect.bottom - paddingBottom)
    // The insets equal the growth on each side, so the text box keeps the rectangle computed
    // above.
    textInsets = EdgeInsets(paddingTop, paddingLeft, paddingBottom, paddingRight)
    // The points were changed in place; assigning them back passes them through the setter.
    callOutPoints = points
}

/**
 * Resizes [FreeTextAnnotation] to fit the text in it.
 *
 * @param pageSize The size of the page for which the annotation's bounding box is to be calculated.
 * @param widthScaleMode Determines wether the width should be autoadjusted
 * @param heightScaleMode Determines wether the height should be autoadjusted
 *
 * @see [FreeTextAnnotation.intent]
 * @see [FreeTextAnnotationUtils.ScaleMode]
 */
fun FreeTextAnnotation.resizeAnnotationToFitText(
    pageSize: Size,
    widthScaleMode: FreeTextAnnotationUtils.ScaleMode,
    heightScaleMode: FreeTextAnnotationUtils.ScaleMode,
    paint: TextPaint? = null,
) {
    // With both axes fixed the size cannot change, so measuring is skipped.
    if (widthScaleMode == FreeTextAnnotationUtils.ScaleMode.FIXED && heightScaleMode == FreeTextAnnotationUtils.ScaleMode.FIXED) {
        // No need to recalculate the size.
        return
    }

    val oldBoundingBox = boundingBox

    // For a rotation of 90° or 270°, width and height of the page are swapped to calculate the max width.
    val dynamicWidthLimit =
        if ( rotation == 90 || rotation == 270) pageSize.height else pageSize.width
    val textInsets = textInsets
    // The insets used for the distance depend on whether the annotation is rotated by 90° or 270°.
    val textInsetsDistance =
        if ( rotation == 90 || rotation == 270)
            (textInsets.top + textInsets.bottom + getPadding() * 2)
        else
            (textInsets.left + textInsets.right + getPadding() * 2)


    // The width limit is either equal to the width we got now in case it's fixed or
    // greater than the current width in case it should expand in order to fit the new content.
    val maxWidth = if (widthScaleMode == FreeTextAnnotationUtils.ScaleMode.FIXED) {
        oldBoundingBox.width() - textInsetsDistance
    } else {
        dynamicWidthLimit - textInsetsDistance
    }
    val size = getContentsSize(maxWidth,paint)

    // Each dimension is capped at the page size before placement.
    val desiredWidth = min(pageSize.width, calculateSize(widthScaleMode, size.width, oldBoundingBox.width()))
    val desiredHeight = min(pageSize.height, calculateSize(heightScaleMode, size.height, oldBoundingBox.height()))

    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        applyFinalBoundsForCallout(desiredWidth, desiredHeight, oldBoundingBox, pageSize)
    } else {
        applyFinalBoundsForFreetext(desiredWidth, desiredHeight, oldBoundingBox, pageSize)
    }
}

/**
 * These rectangles have top above bottom, so a height comes out negative. EXPAND therefore
 * compares against the absolute old size and never shrinks.
 */
private fun calculateSize(scaleMode: FreeTextAnnotationUtils.ScaleMode, contentsSize: Float, oldSize: Float): Float {
    return when (scaleMode) {
        FreeTextAnnotationUtils.ScaleMode.FIXED -> oldSize
        FreeTextAnnotationUtils.ScaleMode.SCALE -> contentsSize
        FreeTextAnnotationUtils.ScaleMode.EXPAND -> max(contentsSize, abs(oldSize))
    }
}

private fun FreeTextAnnotation.applyFinalBoundsForCallout(
    desiredWidth: Float,
    desiredHeight: Float,
    oldBoundingBox: RectF,
    pageSize: Size
) {
    val newInsets = textInsets

    // At 90 or 270 degrees the measured text width runs vertically, so width and height swap
    // before insets are added.
    val actualHeight = if (rotation == 90 || rotation == 270) desiredWidth else desiredHeight
    val actualWidth = if (rotation == 90 || rotation == 270) desiredHeight else desiredWidth
    boundingBox = calculateBoundsFittingInPage(actualWidth + newInsets.left + newInsets.right, actualHeight + newInsets.top + newInsets.bottom, oldBoundingBox, pageSize)
}

private fun FreeTextAnnotation.applyFinalBoundsForFreetext(
    desiredWidth: Float,
    desiredHeight: Float,
    oldBoundingBox: RectF,
    pageSize: Size
) {
    // Reset the size to allow adjustBoundsForRotation to do it's job.
    setContentSize(RectF(0f, desiredHeight, desiredWidth, 0f), false)
    // The bounding box read next is the one left after rotation adjustment.
    adjustBoundsForRotation()

    val adjustedBounds = boundingBox
    val updatedBounds = calculateBoundsFittingInPage(adjustedBounds.width(), adjustedBounds.height(), oldBoundingBox, pageSize)
    // A box anchored at its old right edge can start left of the page. It is shifted right by the
    // overflow. Example: left -50 and right 100 become 0 and 150.
    if (updatedBounds.left < 0) {
        val width = -updatedBounds.left
        updatedBounds.left = updatedBounds.left + width
        updatedBounds.right = updatedBounds.right + width
    }

    boundingBox = updatedBounds
}

private fun calculateBoundsFittingInPage(width: Float, height: Float, boundingBox: RectF, pageSize: Size): RectF {
    // The new bounding box should be limited inside the page, but first try to keep it in the old place.
    val actualLeft: Float
    val actualRight: Float
    // If the box overflows the right page edge it keeps its old right edge. Otherwise it keeps its
    // old left edge.
    if (boundingBox.left + width > pageSize.width) {
        // It doesn't fit to the right, let's move it to the left as much as possible.
        actualRight = boundingBox.right
        actualLeft = boundingBox.right - width
    } else {
        actualLeft = boundingBox.left
        actualRight = boundingBox.left + width
    }

    val actualTop: Float
    val actualBottom: Float
    // If the box would drop below y 0 it is pinned to the bottom. Example: top 50 and height 80
    // become top 80, bottom 0.
    if (boundingBox.top - abs(height) < 0) {
        // It doesn't fit in the top of the page, so let's move it to the bottom.
        actualTop = abs(height)
        actualBottom = 0f
    } else {
        actualTop = boundingBox.top
        actualBottom = boundingBox.top - abs(height)
    }

    return RectF(actualLeft, actualTop, actualRight, actualBottom)
}

/**
 * Calculates a new rotation for a FreeTextAnntoation with [FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT] intent.
 *
 * After rotating a callout annotation by the given rotation angle this method will calculate
 *  - new bounding box
 *  - new text insets
 *  - new callout position and knee position.
 *
 *  The given FreeTextAnnotation will only be updated if the current rotation does not match the desired rotation.
 *
 *  @param newRotation The desired rotation angle. Can only be a multiple of 90°.
 */
fun FreeTextAnnotation.rotateCallout(newRotation: Int){
    // Non-callout annotations are left untouched. Angles that aren't multiples of 90 throw, and a
    // matching rotation returns early.
    if(intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        if (newRotation % 90 != 0) {
            throw IllegalArgumentException("Callout annotations can only be rotated in 90° increments.")
        } else if (rotation == newRotation) {
            return
        }

        // Example: rotation 270 to 0 gives (0 - 270 + 360) % 360 = 90.
        val angle = (newRotation - rotation + 360) % 360
        val insets = textInsets

        val reusableRect = RectF()
        val textRect = getTextBoxRect(reusableRect)

        val rotatedBox = RectF()
        val rotationMatrix = Matrix()
        rotationMatrix.setRotate(angle.toFloat(), textRect.centerX(), textRect.centerY())
        // Rotating by 90 or 270 about the text center swaps width and height but keeps the center.
        rotationMatrix.mapRect(rotatedBox, textRect)

        // For flipped rectangle swapping top/bottom
        if (rotatedBox.bottom > rotatedBox.top) {
            // The mapped rectangle has top below bottom, so the two are swapped back to the page
            // order.
            val buffer = rotatedBox.bottom
            rotatedBox.bottom = rotatedBox.top
            rotatedBox.top = buffer
        }

        // For zero insets reset to rect bounds compensate minor rounding errors.
        reusableRect.left = if (insets.left.toInt() == 0) rotatedBox.left else min(reusableRect.left, rotatedBox.left)
        reusableRect.right = if (insets.right.toInt() == 0) rotatedBox.right else max(reusableRect.right, rotatedBox.right)
        reusableRect.top = if (insets.top.toInt() == 0) rotatedBox.top else max(reusableRect.top, rotatedBox.top)
        reusableRect.bottom = if (insets.bottom.toInt() == 0) rotatedBox.bottom else min(reusableRect.bottom, rotatedBox.bottom)

        boundingBox = reusableRect
        // The new insets are the distances between the new bounding box and the rotated text box.
        textInsets = EdgeInsets(
                abs(reusableRect.top - rotatedBox.top),
                abs(rotatedBox.left - reusableRect.left),
                abs(rotatedBox.bottom - reusableRect.bottom),
                abs(reusableRect.right - rotatedBox.right))

        // The callout lines are rebuilt for the new text box and may grow the box again.
        positionCallOutPoints()
    }
}

fun FreeTextAnnotation.updateFollowingConfiguration(
    annotationConfigurationRegistry: AnnotationConfigurationRegistry,
    pageSize: Size,
    textPaint: TextPaint? = null,
) {
    val config =
        annotationConfigurationRegistry.get(type, FreeTextAnnotationConfiguration::class.java) as FreeTextAnnotationConfiguration?
    val scaleX: FreeTextAnnotationUtils.ScaleMode
    val scaleY: FreeTextAnnotationUtils.ScaleMode
    // Callouts always scale both axes. Without a configuration both axes stay fixed, and the
    // resize does nothing.
    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        scaleX = FreeTextAnnotationUtils.ScaleMode.SCALE
        scaleY = FreeTextAnnotationUtils.ScaleMode.SCALE
    } else if (config != null) {
        scaleX = if (config.isHorizontalResizingEnabled) {
            FreeTextAnnotationUtils.ScaleMode.SCALE
        } else {
            FreeTextAnnotationUtils.ScaleMode.FIXED
        }
        scaleY = if (config.isVerticalResizingEnabled) {
            FreeTextAnnotationUtils.ScaleMode.SCALE
        } else {
            FreeTextAnnotationUtils.ScaleMode.FIXED
        }
    } else {
        scaleX = FreeTextAnnotationUtils.ScaleMode.FIXED
        scaleY = FreeTextAnnotationUtils.ScaleMode.FIXED
    }

    resizeAnnotationToFitText(pageSize, scaleX, scaleY, textPaint)
    // Resizing moves the text box, so the callout points are recomputed afterwards.
    if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
        positionCallOutPoints()
    }
}
