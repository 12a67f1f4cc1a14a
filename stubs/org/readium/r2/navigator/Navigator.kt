/*
 * Stand-in for Readium's Navigator, Selection and Decoration (org.readium.kotlin-toolkit, which no registry
 * serves): the members the app calls, written from its callers.
 */
package org.readium.r2.navigator

import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.ColorInt
import kotlinx.coroutines.flow.StateFlow
import kotlinx.parcelize.Parcelize
import org.readium.r2.shared.publication.Locator

/** Renders a publication and moves through it. */
interface Navigator {

    /** Where the navigator is in the publication. */
    val currentLocator: StateFlow<Locator>

    /** Moves to [locator]; false when it is not in the publication. */
    fun go(locator: Locator, animated: Boolean = false, completion: () -> Unit = {}): Boolean

    /** Moves to the next page, or the next resource at the end of one; false at the end. */
    fun goForward(animated: Boolean = false, completion: () -> Unit = {}): Boolean

    /** Moves to the previous page, or the previous resource at the start of one; false at the start. */
    fun goBackward(animated: Boolean = false, completion: () -> Unit = {}): Boolean
}

/** A passage of text the user selected. */
data class Selection(val locator: Locator)

/** A mark drawn over a passage of a publication: a highlight, an underline, ... */
data class Decoration(
    val id: String,
    val locator: Locator,
    val style: Style,
    val extras: Bundle = Bundle(),
) {
    interface Style : Parcelable {
        @Parcelize
        data class Highlight(@ColorInt val tint: Int, val isActive: Boolean = false) : Style

        @Parcelize
        data class Underline(@ColorInt val tint: Int, val isActive: Boolean = false) : Style
    }
}
