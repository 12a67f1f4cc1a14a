/*
 * Maps an annotation's vertical text alignment to the matching vertical Gravity flag. Java callers
 * see these functions in the BaseEditTextViewExtensions class.
 */
@file:JvmName("BaseEditTextViewExtensions")

package com.pspdfkit.internal.utilities

import android.view.Gravity
import com.pspdfkit.annotations.VerticalTextAlignment

internal fun convertTextVerticalAlignmentToGravity(verticalTextAlignment: VerticalTextAlignment): Int {
    // The when is exhaustive, so a new enum constant will not compile until it is mapped here.
    return when (verticalTextAlignment) {
        VerticalTextAlignment.TOP -> Gravity.TOP
        VerticalTextAlignment.CENTER -> Gravity.CENTER_VERTICAL
        VerticalTextAlignment.BOTTOM -> Gravity.BOTTOM
    }
}
