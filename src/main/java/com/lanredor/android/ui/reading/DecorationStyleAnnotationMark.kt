/*
 * Parcelable decoration style for an annotation's note mark, holding only its tint color.
 */
package com.lanredor.android.ui.reading

import androidx.annotation.ColorInt
import kotlinx.parcelize.Parcelize
import org.readium.r2.navigator.Decoration

@Parcelize
data class DecorationStyleAnnotationMark(
    @ColorInt val color: Int,
) : Decoration.Style
