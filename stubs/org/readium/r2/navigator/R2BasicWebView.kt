/*
 * Stand-in for Readium 2.0's R2BasicWebView and R2WebView (org.readium.kotlin-toolkit navigator,
 * which no registry serves): the members the app calls, written from its callers. It is no web
 * view: the page's text is shown plainly, and the ReadiumCSS user variables set on it are applied
 * to the text: font size, font, colours (the appearance's or the user's own), text alignment.
 */
package org.readium.r2.navigator

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

open class R2BasicWebView(context: Context) : AppCompatTextView(context) {

    private val properties = mutableMapOf<String, String>()

    private val baseTextSize = textSize

    /** In scroll mode the page scrolls and is not turned by taps. */
    val isScrolled: Boolean get() = properties["--USER__scroll"] == "readium-scroll-on"

    fun setProperty(key: String, value: String) {
        properties[key] = value
        apply()
    }

    fun removeProperty(key: String) {
        properties.remove(key)
        apply()
    }

    private fun apply() {
        val fontSize = properties["--USER__fontSize"]?.removeSuffix("%")?.toFloatOrNull() ?: 100f
        setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, baseTextSize * fontSize / 100f)
        // ReadiumCSS's appearances: default, night and sepia; the user's colours win over them.
        val (text, background) = when (properties["--USER__appearance"]) {
            "readium-night-on" -> "#FEFEFE" to "#000000"
            "readium-sepia-on" -> "#121212" to "#FAF4E8"
            else -> "#121212" to "#FFFFFF"
        }
        setTextColor(Color.parseColor(properties["--USER__textColor"] ?: text))
        setBackgroundColor(Color.parseColor(properties["--USER__backgroundColor"] ?: background))
        // The app's fonts are its assets fonts/<family name without spaces or dashes>.ttf.
        typeface = properties["--USER__fontFamily"].takeIf { properties["--USER__fontOverride"] == "readium-font-on" }
            ?.let { Typeface.createFromAsset(context.assets, "fonts/" + it.replace(" ", "").replace("-", "") + ".ttf") }
            ?: Typeface.DEFAULT
        gravity = when (properties["--USER__textAlign"]) {
            "right" -> Gravity.END
            else -> Gravity.START
        }
    }
}

/** The web view of a reflowable page. */
class R2WebView(context: Context) : R2BasicWebView(context)
