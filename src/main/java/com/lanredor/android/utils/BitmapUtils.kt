package com.lanredor.android.utils

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.VectorDrawable
import android.net.Uri
import android.os.Build
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * This object holds process-wide state: the reference sizes, cached filters, shadow paints and
 * spare matrix. Every setter therefore affects all later callers.
 */
object BitmapUtils {
    /** The default height of the small reference bitmap.  */
    private val DEFAULT_SMALL_HEIGHT = 120
    /** The default width of the small reference bitmap.  */
    private val DEFAULT_SMALL_WIDTH = 90
    /** The default height of the large reference bitmap.  */
    private val DEFAULT_LARGE_WIDTH = 480
    /** The default width of the large reference bitmap.  */
    private val DEFAULT_LARGE_HEIGHT = 320
    /** The default height of the medium reference bitmap.  */
    private val DEFAULT_MEDIUM_HEIGHT = 280
    /** The default width of the medium reference bitmap.  */
    private val DEFAULT_MEDIUM_WIDTH = 180


    /** The height of the small reference bitmap.  */
    private var smallHeight = DEFAULT_SMALL_HEIGHT
    /** The width of the small reference bitmap.  */
    private var smallWidth = DEFAULT_SMALL_WIDTH
    /** The height of the large reference bitmap.  */
    private var largeWidth = DEFAULT_LARGE_WIDTH
    /** The width of the large reference bitmap.  */
    private var largeHeight = DEFAULT_LARGE_HEIGHT
    /** The height of the medium reference bitmap.  */
    private var mediumHeight = DEFAULT_MEDIUM_HEIGHT
    /** The width of the medium reference bitmap.  */
    private var mediumWidth = DEFAULT_MEDIUM_WIDTH


    /**
     * Built on first use, then reused by every later call.
     */
    private var invertFilter: ColorFilter? = null
    private var sepiaFilter: ColorFilter? = null


    private const val GRADIENT_OFFSET = 0.0f
    private const val SHADOW_WIDTH = 4.0f
    /**
     * This is black at about half alpha. TRANSPARENT_COLOR is zero, so cropBlankBorders treats a
     * pixel as transparent only when it is exactly 0x00000000.
     */
    private const val SHADOW_COLOR = 0x7f000000
    private const val TRANSPARENT_COLOR = 0x00000000

    private val leftShadowPaint: Paint = Paint()
    private val rightShadowPaint: Paint = Paint()
    private val middleShadowPaint: Paint = Paint()
    private val shadowLayerPaint: Paint = Paint()
    /**
     * Filtering smooths the scaled bitmap drawn in drawShadowed, and anti-aliasing smooths its
     * edges.
     */
    private val bitmapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val SHADOW_OFFSET = 12.0f
    /**
     * The literal is larger than Int.MAX_VALUE, so it is a Long. toInt() keeps the same ARGB bits:
     * black at alpha 0x99.
     */
    private val SHADOW_LAYER_COLOR = 0x99000000.toInt()

    private val MIDDLE_SHADOW_COLOR = 0x26000000

    private val TRANSPARENT_COLOR_START = 0x00000000
    private val SHADOW_FADE_COLOR = 0x4F000000
    private val MIDDLE_SHADOW_START = 5.0f
    private val MIDDLE_SHADOW_END = 13.0f
    private val TRANSPARENT_COLOR_EDGE = 0x00000000

    /**
     * Holds at most one spare Matrix for scaleWithShadow. It is null while a caller has taken it.
     */
    @Volatile
    private var cachedMatrix: Matrix? = null

    /**
     * The gradients below start at x = 0 in local coordinates. addFrame therefore translates the
     * canvas before each drawRect instead of offsetting the rectangles.
     */
    init {

        // Create paints use to draw shadows.

        leftShadowPaint.setShader(
                LinearGradient(
                        GRADIENT_OFFSET, 0.0f, SHADOW_WIDTH, 0.0f,
                        SHADOW_COLOR, TRANSPARENT_COLOR, Shader.TileMode.CLAMP
                )
        )
        rightShadowPaint.setShader(
                LinearGradient(
                        GRADIENT_OFFSET, 0.0f, SHADOW_WIDTH, 0.0f,
                        TRANSPARENT_COLOR_START, SHADOW_FADE_COLOR, Shader.TileMode.CLAMP
                )
        )

        // Peaks at x = 9, halfway between 5 and 13, with alpha 0x26, and fades to transparent at
        // both ends.
        middleShadowPaint.setShader(
                LinearGradient(
                        MIDDLE_SHADOW_START,
                        0.0f,
                        MIDDLE_SHADOW_END,
                        0.0f,
                        intArrayOf(TRANSPARENT_COLOR_EDGE, MIDDLE_SHADOW_COLOR, TRANSPARENT_COLOR_EDGE),
                        floatArrayOf(0.0f, 0.5f, 1.0f),
                        Shader.TileMode.CLAMP
                )
        )
        // Blur radius 6 (half of SHADOW_OFFSET) with zero offset, so the shadow spreads evenly
        // around the filled rectangle.
        shadowLayerPaint.setShadowLayer(SHADOW_OFFSET / 2.0f, 0.0f, 0.0f, SHADOW_LAYER_COLOR)
        shadowLayerPaint.isAntiAlias = true
        shadowLayerPaint.isFilterBitmap = true
        shadowLayerPaint.color = Color.BLACK
        shadowLayerPaint.style = Paint.Style.FILL

    }

    /**
     * VectorDrawable exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun vectorToBitmap(vectorDrawable: VectorDrawable): Bitmap {
        // Sized from the drawable's intrinsic size, not from any reference size.
        val bitmap = Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val c = Canvas(bitmap)
        vectorDrawable.setBounds(0, 0, c.width, c.height)
        vectorDrawable.draw(c)
        return bitmap
    }

    /**
     * Loads and return a new bitmap from the given resource id.
     *
     * @param context    the application context
     * @param resourceID the bitmap resource id
     * @return the new bitmap object, or null if the file can't be loaded
     */
    fun loadBitmapResource(context: Context, resourceID: Int): Bitmap? {
        // Stays null when the resource is missing, or when the drawable is neither a
        // VectorDrawable nor a BitmapDrawable, because the failed cast below is caught.
        var bm: Bitmap? = null
        try {
            val drawable = ContextCompat.getDrawable(context, resourceID)
            if (drawable is VectorDrawable) {
                bm = vectorToBitmap(drawable)
            } else {
                // For a BitmapDrawable, the drawable's own bitmap is returned.
                bm = (drawable as BitmapDrawable).bitmap
            }
        } catch (e: Exception) {
        }

        return bm
    }

    /**
     * Converts the given bitmap to grayscale and return it.
     *
     * @param bm the bitmap to convert
     * @return the converted bitmap
     */
    fun toGrayscale(bm: Bitmap?): Bitmap? {
        // Changes the bitmap in place and returns the same instance. Canvas(bm) needs a mutable
        // bitmap.
        if (null != bm) {
            val canvas = Canvas(bm)
            val paint = Paint()
            paint.setColorFilter(getGrayscaleFilter())
            canvas.drawBitmap(bm, 0.0f, 0.0f, paint)
        }
        return bm
    }

    /**
     * Converts the given bitmap to sepia and return it.
     *
     * @param bm the bitmap to convert
     * @return the converted bitmap
     */
    fun toSepia(bm: Bitmap?): Bitmap? {
        // Same in-place rule as toGrayscale: the bitmap must be mutable.
        if (null != bm) {
            val canvas = Canvas(bm)
            val paint = Paint()
            paint.setColorFilter(getSepiaFilter())
            canvas.drawBitmap(bm, 0.0f, 0.0f, paint)
        }
        return bm
    }

    /**
     * Scale the given bitmap to the large reference size, respecting the
     * aspect ratio of the given bitmap.
     *
     * @param bitmap the input bitmap
     * @return the scaled bitmap
     */
    fun scaleToLargeBounds(bitmap: Bitmap?): Bitmap? {
        // Returns null for a null input, or when allocating the scaled bitmap runs out of memory.
        var scaled: Bitmap? = null
        if (null != bitmap) {
            try {
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                val ratio =
                        Math.min(largeHeight / bitmapWidth.toFloat(), largeWidth / bitmapHeight.toFloat())
                if (1.0f == ratio) {
                    // No need to scale
                    return bitmap
                }
                val width = (ratio * bitmapWidth).toInt()
                val height = (ratio * bitmapHeight).toInt()
                scaled = Bitmap.createScaledBitmap(bitmap, width, height, false)
            } catch (e: OutOfMemoryError) {
            }

        }
        return scaled
    }

    /**
     * Scale the given bitmap to the medium reference size, respecting the
     * aspect ratio of the given bitmap.
     *
     * @param bitmap the input bitmap
     * @return the scaled bitmap
     */
    fun scaleToMediumBounds(bitmap: Bitmap): Bitmap? {
        // Width is passed before height, the order scaleToFit expects.
        return scaleToFit(bitmap, mediumWidth, mediumHeight)
    }

    /**
     * Scale the given bitmap to fit the given reference size, respecting the
     * aspect ratio of the given bitmap.
     *
     * @param bitmap   the input bitmap
     * @param maxWidth  the max width
     * @param maxHeight the max height
     * @return the scaled bitmap
     */
    fun scaleToFit(bitmap: Bitmap?, maxWidth: Int, maxHeight: Int): Bitmap? {
        // Returns null for a null input or on OutOfMemoryError. Returns the input itself when no
        // scaling is needed, otherwise a new bitmap.
        var scaled: Bitmap? = null
        if (null != bitmap) {
            try {
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                // The smaller factor makes both sides fit, and it can exceed 1 and enlarge.
                // Example: 360x560 into 180x280 gives 0.5, so 180x280; 100x100 gives 1.8, so
                // 180x180.
                val ratio =
                        Math.min(maxWidth / bitmapWidth.toFloat(), maxHeight / bitmapHeight.toFloat())
                // Only an exact factor of 1 skips work. The same instance is then returned, not a
                // copy.
                if (1.0f == ratio) {
                    // No need to scale
                    return bitmap
                }
                // toInt() truncates, so a side can end up a pixel short of its bound.
                val width = (ratio * bitmapWidth).toInt()
                val height = (ratio * bitmapHeight).toInt()
                // Scaled without bilinear filtering.
                scaled = Bitmap.createScaledBitmap(bitmap, width, height, false)
            } catch (e: OutOfMemoryError) {
            }

        }
        return scaled
    }

    /**
     * Converts the input bitmap into a thumbnail, using the reference
     * small bitmap as the reference for the resulting bitmap size.
     *
     * @param bitmap the bitmap to convert
     * @return the new thumbnail bitmap
     */
    fun toThumbnail(bitmap: Bitmap): Bitmap {
        // The result is larger than smallWidth x smallHeight by the shadow margin added in
        // addFrame.
        return addFrame(bitmap, smallWidth, smallHeight)
    }

    /**
     * Removes the blank borders in the input bitmap.
     *
     * @param bitmap the bitmap to crop
     * @return the new bitmap without borders, or the original bitmap if no
     * border is found
     */
    fun cropBlankBorders(bitmap: Bitmap): Bitmap {
        // Every pixel is read with getPixel at least once, so the cost grows with width x height.
        val width = bitmap.width
        val height = bitmap.height

        // First we count the blank (transparent or white) pixels. If more than
        // half of the bitmap is blank, it's not cropped.
        var count = 0
        var i = 0
        while (i < width) {
            var j = 0
            while (j < height) {
                val p = bitmap.getPixel(i, j)
                // Blank means exactly 0x00000000 or opaque white. Near-white or partly transparent
                // pixels count as content.
                if (p == TRANSPARENT_COLOR || p == Color.WHITE) {
                    ++count
                }
                ++j
            }
            ++i
        }
        // Example: a 100x100 bitmap with 5001 blank pixels gives 10000 < 10002 and is returned
        // unchanged. With exactly 5000 blank pixels it is still cropped.
        if (width * height < 2 * count) {
            // More than half blank, not cropped.
            return bitmap
        }


        // Counts leading all-blank columns and stops at the first column with any content.
        var left = 0
        var blank: Boolean
        i = 0
        while (i < width) {
            blank = true
            var j = 0
            while (j < height) {
                val p = bitmap.getPixel(i, j)
                if (p == TRANSPARENT_COLOR || p == Color.WHITE) {
                    ++j
                } else {
                    blank = false
                    break
                }
            }
            if (blank) {
                ++left
                ++i
            } else {
                break
            }
        }

        // right is exclusive: it ends one past the last column with content.
        var right = width
        i = width - 1
        while (i >= 0) {
            blank = true
            var j = 0
            while (j < height) {
                val p = bitmap.getPixel(i, j)
                if (p == TRANSPARENT_COLOR || p == Color.WHITE) {
                    ++j
                } else {
                    blank = false
                    break
                }
            }
            if (blank) {
                --right
                --i
            } else {
                break
            }
        }

        // Only columns from left to right are checked, since the trimmed columns are entirely
        // blank.
        var top = 0
        var j = 0
        while (j < height) {
            blank = true
            var i = left
            while (i < right) {
                val p = bitmap.getPixel(i, j)
                if (p == TRANSPARENT_COLOR || p == Color.WHITE) {
                    ++i
                } else {
                    blank = false
                    break
                }
            }
            if (blank) {
                ++top
                ++j
            } else {
                break
            }
        }

        // bottom is exclusive, like right.
        var bottom = height
        var j1 = height - 1
        while (j1 >= 0) {
            blank = true
            var i = left
            while (i < right) {
                val p = bitmap.getPixel(i, j1)
                if (p == TRANSPARENT_COLOR || p == Color.WHITE) {
                    ++i
                } else {
                    blank = false
                    break
                }
            }
            if (blank) {
                --bottom
                --j1
            } else {
                break
            }
        }

        val w = right - left
        val h = bottom - top
        // Returns the input itself when nothing is trimmed or the bounds collapse. Otherwise
        // returns a new w x h bitmap.
        return if (0 == left && 0 == top && width == right && height == bottom || w <= 0 || h <= 0) {
            // Don't crop if not necessary
            bitmap
        } else {
            Bitmap.createBitmap(bitmap, left, top, w, h)
        }
    }

    /**
     * Loads a bitmap from the given file URI.
     *
     * @param uri the file URI
     * @return the decoded bitmap, or null if not possible
     */
    fun loadFromFileUri(uri: String): Bitmap? {
        // Only a file: URI is accepted. Any other URI throws IllegalArgumentException to the
        // caller, because only OutOfMemoryError is caught here.
        var bitmap: Bitmap? = null
        try {
            if (!URLUtil.isFileUrl(uri)) {
                throw IllegalArgumentException()
            }
            // The path drops the scheme, leaving the file system path. decodeFile gives null if
            // the file can't be decoded.
            bitmap = BitmapFactory.decodeFile(Uri.parse(uri).path)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Downloads a bitmap from the given URL.
     *
     * @param path the URL
     * @return the decoded bitmap, or null if not possible
     */
    fun downloadBitmap(path: String): Bitmap? {
        // Returns null on any exception (malformed URL, network error) and for every status other
        // than 200.
        var bitmap: Bitmap? = null
        try {

            val url = URL(path)

            val connection = url.openConnection() as HttpURLConnection
            try {
                // This bounds only the connect step, at 5000 ms.
                connection.connectTimeout = 5000
                connection.requestMethod = "GET"
                val response = connection.responseCode
                val stream: InputStream
                if (response == HttpURLConnection.HTTP_OK) {
                    stream = connection.inputStream
                    // decodeStream gives null if the body is not a decodable image.
                    bitmap = stream.use { BitmapFactory.decodeStream(it) }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

    fun getLargeHeight(): Int {
        return largeHeight
    }

    fun getLargeWidth(): Int {
        return largeWidth
    }

    /**
     * A new filter is created on every call, unlike the invert and sepia filters.
     */
    fun getGrayscaleFilter(): ColorFilter {
        val cm = ColorMatrix()
        cm.setSaturation(0.0f)
        return ColorMatrixColorFilter(cm)
    }

    fun getInvertFilter(): ColorFilter {
        if (null == invertFilter) {
            // Each colour channel becomes 255 minus itself and alpha is kept, so red 200 becomes
            // 55.
            val colorMatrix = ColorMatrix(floatArrayOf(
                    -1f, 0f, 0f, 0f, 255f, // red
                    0f, -1f, 0f, 0f, 255f, // green
                    0f, 0f, -1f, 0f, 255f, // blue
                    0f, 0f, 0f, 1f, 0f  // alpha
            ))
            invertFilter = ColorMatrixColorFilter(colorMatrix)
        }
        return invertFilter as ColorFilter
    }

    fun getSepiaFilter(): ColorFilter {
        if (null == sepiaFilter) {
            // Each row weights the source red, green and blue, and alpha is kept. Row sums are
            // 1.281, 1.113 and 0.847, so white becomes about (255, 255, 216) after clamping.
            val colorMatrix = ColorMatrix(floatArrayOf(
                    0.373f, 0.739f, 0.169f, 0f, 0f, // red
                    0.319f, 0.656f, 0.138f, 0f, 0f, // green
                    0.242f, 0.504f, 0.101f, 0f, 0f, // blue
                    0f, 0f, 0f, 1f, 0f  // alpha
            ))
            sepiaFilter = ColorMatrixColorFilter(colorMatrix)
        }
        return sepiaFilter as ColorFilter
    }

    fun getSmallHeight(): Int {
        return smallHeight
    }

    fun getSmallWidth(): Int {
        return smallWidth
    }

    /**
     * Inverts the colors of the given bitmap and return it.
     *
     * @param bm the bitmap to convert
     * @return the converted bitmap
     */
    fun invertColors(bm: Bitmap?): Bitmap? {
        if (null != bm) {
            val canvas = Canvas(bm)
            val paint = Paint()
            paint.setColorFilter(getInvertFilter())
            canvas.drawBitmap(bm, 0.0f, 0.0f, paint)
        }
        return bm
    }

    /**
     * Sets the large reference bitmap size.
     *
     * @param height the bitmap width
     * @param width  the bitmap height
     */
    fun setLargeSize(height: Int, width: Int) {
        // Unlike setMediumSize and setSmallSize, height is the first parameter here.
        largeHeight = height
        largeWidth = width
    }

    /**
     * Sets the medium reference bitmap size.
     *
     * @param width  the bitmap width
     * @param height the bitmap height
     */
    fun setMediumSize(width: Int, height: Int) {
        mediumHeight = height
        mediumWidth = width
    }

    /**
     * Sets the small reference bitmap size.
     *
     * @param width  the bitmap width
     * @param height the bitmap height
     */
    fun setSmallSize(width: Int, height: Int) {
        smallHeight = height
        smallWidth = width
    }

    /**
     * Draw shadow of the given input bitmap on the output bitmap.
     *
     * @param input      the input bitmap
     * @param left       the left position of the drawn region in the input bitmap
     * @param top        the top position of the drawn region in the input bitmap
     * @param width      the width of the drawn region
     * @param height     the height of the drawn region
     * @param matrix     the used matrix for translation and scale
     * @param shadowSize the shadow size
     * @param clip       true to clip the output bitmap to a fitting size
     * @param paint      the shadow paint to draw shadow
     * @return the resulting output bitmap
     */
    private fun drawShadowed(input: Bitmap, left: Int, top: Int, width: Int, height: Int,
                             matrix: Matrix?, shadowSize: Float, clip: Boolean, paint: Paint): Bitmap {
        val canvas = Canvas()
        canvas.translate(shadowSize / 2.0f, shadowSize / 2.0f)

        val rect = Rect(left, top, left + width, top + height)
        val rectF = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())

        var output: Bitmap
        var shadowPaint: Paint? = null
        // A null or identity matrix means no scaling, and then no shadow rectangle is drawn.
        if (null != matrix && !matrix.isIdentity) {
            // We have a scale transform, so we change the output bitmap size
            val scaleRect = RectF()
            matrix.mapRect(scaleRect, rectF)
            // Width grows by the full shadow size. Height grows by half of it when clip is true,
            // otherwise by the full size. Example from addFrame: 60x120 with shadow 12 and clip
            // gives 72x126.
            output = Bitmap.createBitmap(Math.round(scaleRect.width()) + shadowSize.toInt(),
                    Math.round(scaleRect.height()) + (if (clip) shadowSize / 2.0f else shadowSize).toInt(),
                    Bitmap.Config.ARGB_8888)
            canvas.translate(-scaleRect.left, -scaleRect.top)
            canvas.concat(matrix)
            shadowPaint = paint
        } else {
            // Use the existing width/height
            output = Bitmap.createBitmap(width + shadowSize.toInt(),
                    height + (if (clip) shadowSize / 2.0f else shadowSize).toInt(), Bitmap.Config.ARGB_8888)
        }

        canvas.setBitmap(output)
        // Without a transform there is no shadow paint to draw with
        if (null != shadowPaint) {
            // The filled rectangle lies under the bitmap, so only its blurred shadow layer shows
            // at the edges.
            canvas.drawRect(0.0f, 0.0f, width.toFloat(), height.toFloat(), shadowPaint)
        }
        // Copies the source region rect onto rectF, which the concatenated matrix then scales when
        // present.
        canvas.drawBitmap(input, rect, rectF, bitmapPaint)

        return output
    }

    /**
     * Add a frame to the input bitmap using predefined shadow paints.
     *
     * @param input  the input bitmap
     * @param width  the desired width of the frame
     * @param height the desired height of the frame
     * @return the output bitmap
     */
    private fun addFrame(input: Bitmap, width: Int, height: Int): Bitmap {
        val bitmapWidth = input.getWidth().toFloat()
        val bitmapHeight = input.getHeight().toFloat()
        // Example: a 300x600 input into 90x120 gives min(0.3, 0.2) = 0.2. The image becomes 60x120
        // and the output bitmap 72x126.
        val ratio = Math.min(width / bitmapWidth, height / bitmapHeight)
        val bitmapWidthResult = (bitmapWidth * ratio).toInt()
        val bitmapHeightResult = (bitmapHeight * ratio).toInt()

        val output = scaleWithShadow(input, bitmapWidthResult, bitmapHeightResult, SHADOW_OFFSET,
                true, shadowLayerPaint)

        // Draw other light shadows
        val canvas = Canvas(output)
        // Moves the origin in by half the shadow size on both axes, because the band gradients are
        // defined from x = 0.
        canvas.translate(SHADOW_OFFSET / 2.0f, SHADOW_OFFSET / 2.0f)

        // Draw the left shadow with gradient
        canvas.drawRect(GRADIENT_OFFSET, 0.0f, SHADOW_WIDTH,
                bitmapHeightResult.toFloat(), leftShadowPaint)

        // Draw the inside line of left shadow
        canvas.drawRect(MIDDLE_SHADOW_START, 0.0f, MIDDLE_SHADOW_END,
                bitmapHeightResult.toFloat(), middleShadowPaint)

        // Draw the right shadow
        canvas.translate(bitmapWidthResult - (SHADOW_WIDTH - GRADIENT_OFFSET), 0.0f)
        // After translating by bitmapWidthResult - 4, this band covers the last 4 pixels of the
        // image width and darkens toward the right.
        canvas.drawRect(GRADIENT_OFFSET, 0.0f, SHADOW_WIDTH,
                bitmapHeightResult.toFloat(), rightShadowPaint)

        return output
    }

    /**
     * Scales the given bitmap to the given dimension using drop shadow.
     *
     * @param input      the given input bitmap
     * @param width      the desired dimension
     * @param height     the desired dimension
     * @param shadowSize the shadow size
     * @param clip       true if the bitmap will be be clipped to a fitting size
     * @param paint      the shadow paint to draw shadow
     * @return the output bitmap
     */
    private fun scaleWithShadow(input: Bitmap, width: Int, height: Int, shadowSize: Float,
                                clip: Boolean, paint: Paint): Bitmap {
        var matrix: Matrix?
        // Take the cached matrix, if any, so it is reused
        synchronized(Bitmap::class.java) {
            // Taking the matrix and clearing the field under one lock means two threads never
            // share a Matrix. A concurrent caller finds null and makes its own.
            matrix = cachedMatrix
            cachedMatrix = null
        }

        if (null == matrix) {
            matrix = Matrix()
        }

        val scaleMatrix = matrix
        val width0 = input.width
        val height0 = input.height

        // Each axis is scaled separately, so a target that does not keep the input's aspect ratio
        // distorts it.
        scaleMatrix!!.setScale(width / width0.toFloat(), height / height0.toFloat())

        val result = drawShadowed(input, 0, 0, width0, height0, scaleMatrix, shadowSize, clip, paint)

        // Returns the matrix for reuse. If another thread stored one in the meantime, that one is
        // replaced.
        synchronized(Bitmap::class.java) { cachedMatrix = scaleMatrix }

        return result
    }

}
