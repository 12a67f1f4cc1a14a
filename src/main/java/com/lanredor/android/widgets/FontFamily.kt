package com.lanredor.android.widgets

import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A font the reader offers; [file] is its file under assets/fonts, none for the publication's own
 * font (the first, "Original").
 */
@Parcelize
data class FontFamily(val name: String, val file: String?) : Parcelable {

    /** The CSS font-family name given to the pages. */
    fun familyName(): String = name

    fun getTypeface(context: Context): Typeface =
        file?.let { Typeface.createFromAsset(context.assets, "fonts/$it") } ?: Typeface.DEFAULT

    fun loadTypeface(context: Context): Typeface = getTypeface(context)

    companion object {
        /** In the order of R.array.font_list; the settings keep a font by its index here. */
        fun all(): List<FontFamily> = listOf(
            FontFamily("Original", null),
            FontFamily("PT Serif", "PTSerif.ttf"),
            FontFamily("Literata", "Literata.ttf"),
            FontFamily("Vollkorn", "Vollkorn.ttf"),
            FontFamily("Source Sans Pro", "SourceSansPro.ttf"),
            FontFamily("Atkinson Hyperlegible", "AtkinsonHyperlegible.ttf"),
            FontFamily("iA Writer Duospace", "iAWriterDuospace.ttf"),
            FontFamily("OpenDyslexic", "OpenDyslexic.ttf"),
            FontFamily("Accessible-DfA", "AccessibleDfA.ttf"),
        )
    }
}
