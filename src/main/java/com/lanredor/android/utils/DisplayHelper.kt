/*
 * Turns raw values into display text and images: a fraction becomes a percentage string, a
 * language code becomes a localized name from string resources, and a count becomes a bitmap
 * drawable rendered from an inflated chip layout. The functions share no state and can be called
 * in any order. The last two need a Context to reach resources and the layout inflater.
 */
package com.lanredor.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.lanredor.android.R
import java.util.Locale

object DisplayHelper {

    /**
     * Treats the input as a fraction, so 0.1234 gives "12.3%" with one decimal and the default
     * locale's separator. Exactly 0.0 short-cuts to "0%" with no decimal.
     */
    fun formatProgression(progression: Double): String {
        return if (progression == 0.0) {
            "0%"
        } else {
            String.format(Locale.getDefault(), "%.1f", (progression * 100)) + '%'
        }
    }

    fun localizeLanguageName(context: Context, language: String) : String {
        // Matching is exact and case-sensitive on ten codes. Anything else, such as "EN" or
        // "pt-BR", is returned unchanged.
        return if ("en" == language) {
            context.resources.getString(R.string.en)
        }
        else if ("fr" == language) {
            context.resources.getString(R.string.fr)
        }
        else if ("es" == language) {
            context.resources.getString(R.string.es)
        }
        else if ("it" == language) {
            context.resources.getString(R.string.it)
        }
        else if ("de" == language) {
            context.resources.getString(R.string.de)
        }
        else if ("zh" == language) {
            context.resources.getString(R.string.zh)
        }
        else if ("ja" == language) {
            context.resources.getString(R.string.ja)
        }
        else if ("nl" == language) {
            context.resources.getString(R.string.nl)
        }
        else if ("no" == language) {
            context.resources.getString(R.string.no)
        }
        else if ("pt" == language) {
            context.resources.getString(R.string.pt)
        }
        else {
            language
        }
    }

    // Renders a chip showing the given count into a drawable
    fun createChipDrawable(count: String, context: Context): Drawable {
        val chipTextView = LayoutInflater.from(context).inflate(R.layout.item_chip_icon, null) as TextView
        chipTextView.text = count
        chipTextView.isDrawingCacheEnabled = true //enable cache
        // UNSPECIFIED lets the text view take its natural size. The layout call that follows is
        // needed before the drawing cache holds any pixels.
        chipTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)) //configure the view size
        chipTextView.layout( 0, 0, chipTextView.measuredWidth,
            chipTextView.measuredHeight)
        val bitmap: Bitmap = Bitmap.createBitmap(chipTextView.drawingCache)
        chipTextView.destroyDrawingCache()
        val bitmapDrawable = BitmapDrawable(bitmap)
        // Bounds are set to the bitmap's own size so the caller can draw the drawable without
        // sizing it first.
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.minimumWidth, bitmapDrawable.minimumHeight)
        return bitmapDrawable

    }

}
