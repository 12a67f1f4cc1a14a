/*
 * Stand-in for PhotoView (com.github.chrisbanes:PhotoView, a zoomable ImageView, which Maven
 * Central does not serve): a plain ImageView that shows its image whole; no pinch zoom.
 */
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        scaleType = ScaleType.FIT_CENTER
    }
}
