package com.pspdfkit.internal.views.annotations.selection

import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.views.annotations.AnnotationSelectionLayout.ScaleHandle

/**
 * Geometry helpers shared by the selection rotation code; the handle lists are in clockwise screen
 * order starting at the top-left.
 */
internal class RotationHelper {

    companion object {

        @JvmStatic
        internal val cornerScaleHandles = listOf(
            ScaleHandle.TOP_LEFT,
            ScaleHandle.TOP_RIGHT,
            ScaleHandle.BOTTOM_RIGHT,
            ScaleHandle.BOTTOM_LEFT
        )

        @JvmStatic
        internal val sideScaleHandles = listOf(
            ScaleHandle.TOP_CENTER,
            ScaleHandle.CENTER_RIGHT,
            ScaleHandle.BOTTOM_CENTER,
            ScaleHandle.CENTER_LEFT
        )

        /**
         * Infers the content size of the annotation from its bounding box. Width and height are swapped when the
         * combined annotation and page rotation is 90 or 270 degrees.
         */
        fun inferContentSizeForAnnotation(annotation: Annotation): RectF {
            val boundingBox = annotation.boundingBox
            // Sorting makes width and height non-negative even when the stored box has top below
            // bottom.
            boundingBox.sort()
            // Only exactly 90 or 270 after the modulo swaps the sides. For example, 270 + 180 =
            // 450 gives 90, so they swap. Any other value, including a negative remainder, keeps
            // the box as is.
            val totalRotation = (annotation.internal.rotation + annotation.internal.pageRotation) % 360
            val (width, height) = when (totalRotation) {
                90, 270 -> boundingBox.height() to boundingBox.width()
                else -> boundingBox.width() to boundingBox.height()
            }
            return RectF(0f, 0f, width, height)
        }

        /**
         * @param pageRotation The rotation of the page to which the annotation belongs.
         * @return If the page rotation is 0, the corner offset will be 0. If the page
         * rotation is 90, the corner offset will be 3. If the page rotation is 180,
         * the corner offset will be 2. If the page rotation is 270, the corner offset
         * will be 1.
         */
        @JvmStatic
        fun getPageRotationCornerOffset(pageRotation: Int) = when (pageRotation) {
            // Equals (4 - pageRotation / 90) % 4. Rotations that are not a multiple of 90 fall
            // back to 0.
            0 -> 0
            90 -> 3
            180 -> 2
            270 -> 1
            else -> 0
        }
    }
}
